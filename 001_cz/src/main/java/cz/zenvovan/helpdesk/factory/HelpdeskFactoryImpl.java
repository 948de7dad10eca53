/*
 * Maps fully qualified interface names to implementation objects: callers pass a name such as the
 * metadata Content interface and get back the matching implementation, created fresh on each call.
 * Three lookups split the names by kind: data access objects, plain objects, and objects built
 * from one constructor argument. A name not listed in the method called yields null. The component
 * builder is the exception: it is stored state set through setComponentBuilder and handed back as
 * it is, never created here.
 */
package cz.zenvovan.helpdesk.factory;

import cz.zenvovan.helpdesk.access.ComponentAccessIbatis;
import cz.zenvovan.helpdesk.access.ContentAccessIbatis;
import cz.zenvovan.helpdesk.access.MetaindexAccessIbatis;
import cz.zenvovan.helpdesk.access.MetatagAccessIbatis;
import cz.zenvovan.helpdesk.access.MetatagsetAccessIbatis;
import cz.zenvovan.helpdesk.access.MetatagsetComposingAccessIbatis;
import cz.zenvovan.helpdesk.index.IndexImpl;
import cz.zenvovan.helpdesk.index.KeywordImpl;
import cz.zenvovan.helpdesk.logging.LoggerImpl;
import cz.zenvovan.helpdesk.messaging.MessageDispatcherImpl;
import cz.zenvovan.helpdesk.messaging.MessageImpl;
import cz.zenvovan.helpdesk.metadata.ComponentIbatis;
import cz.zenvovan.helpdesk.metadata.ContentIbatis;
import cz.zenvovan.helpdesk.metadata.MetaindexIbatis;
import cz.zenvovan.helpdesk.metadata.MetatagEnumImpl;
import cz.zenvovan.helpdesk.metadata.MetatagIbatis;
import cz.zenvovan.helpdesk.metadata.MetatagsetIbatis;
import cz.zenvovan.helpdesk.middle.AbcComponentImpl;
import cz.zenvovan.helpdesk.middle.AddressBookAccessRoleImpl;
import cz.zenvovan.helpdesk.middle.AddressBookAccessUserImpl;
import cz.zenvovan.helpdesk.middle.AddressHistoryImpl;
import cz.zenvovan.helpdesk.middle.AddressImpl;
import cz.zenvovan.helpdesk.middle.CategoryObjectImpl;
import cz.zenvovan.helpdesk.middle.CategoryTypeImpl;
import cz.zenvovan.helpdesk.middle.CompanyImpl;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.FilterIndexImpl;
import cz.zenvovan.helpdesk.middle.FilterIndexScheduledImpl;
import cz.zenvovan.helpdesk.middle.HelpDeskPoolObjectImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskCommentImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskCommentMappingImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskConfigImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicFieldImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicLabelImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskFilterImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskInquiryImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskLabelImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskMappingImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskOptionDynamicFieldImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskPoolImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskUsedDynamicFieldImpl;
import cz.zenvovan.helpdesk.middle.HelpdeskUserFilterImpl;
import cz.zenvovan.helpdesk.middle.PersonImpl;
import cz.zenvovan.helpdesk.middle.TestImpl;
import cz.zenvovan.jobpool.beans.CustomerConfigureComponent;
import cz.zenvovan.webservice.ConnectorConfigureComponentImpl;

/**
 * Specialized factory for creating of known helpdesk objects.
 */
public class HelpdeskFactoryImpl extends HelpdeskFactory {
    /**
     * Starts as null, including on the shared instance the base class creates, so
     * getComponentBuilder and newObject for the ComponentBuilder name return null until
     * setComponentBuilder has been called on that same instance. setComponentBuilder is not
     * declared on HelpdeskFactory, so callers holding the abstract type must cast to reach it.
     */
    private ComponentBuilder builder;

    /**
     * Protected, so outside this package only subclasses can construct it; the base class builds
     * the shared instance through it with no builder set.
     */
    protected HelpdeskFactoryImpl() {
    }

    /**
     * Declared on the abstract type, unlike the setter, so any holder of a HelpdeskFactory can
     * read the builder.
     */
    public ComponentBuilder getComponentBuilder() {
        return builder;
    }

    /**
     * Affects this instance only; passing null makes later builder lookups return null again.
     */
    public void setComponentBuilder(ComponentBuilder builder) {
        this.builder = builder;
    }

    /**
     * Compares className by exact, case-sensitive equals against the six access interface names
     * and returns a new ...Ibatis object for the first match. A null className throws
     * NullPointerException at the first equals. A metadata name such as the Content interface
     * returns null here because only newObject lists it.
     */
    public Object newAccess(String className) {
        if (className.equals("cz.zenvovan.helpdesk.access.ComponentAccess")) {
            return new ComponentAccessIbatis();
        } else if (className.equals("cz.zenvovan.helpdesk.access.ContentAccess")) {
            return new ContentAccessIbatis();
        } else if (className.equals("cz.zenvovan.helpdesk.access.MetaindexAccess")) {
            return new MetaindexAccessIbatis();
        } else if (className.equals("cz.zenvovan.helpdesk.access.MetatagsetAccess")) {
            return new MetatagsetAccessIbatis();
        } else if (className.equals("cz.zenvovan.helpdesk.access.MetatagAccess")) {
            return new MetatagAccessIbatis();
        } else if (className.equals("cz.zenvovan.helpdesk.access.MetatagsetComposingAccess")) {
            return new MetatagsetComposingAccessIbatis();
        }

        // Unknown names fall through to null, so callers casting the result must check for it.
        return null;
    }


    /**
     * Same exact-match scheme as newAccess, over the metadata, index, logging, messaging, middle,
     * web-service and jobpool names. Every branch creates a new object except the ComponentBuilder
     * branch. Example: newObject("cz.zenvovan.helpdesk.middle.Person") returns a new PersonImpl,
     * while newObject("cz.zenvovan.helpdesk.metadata.MetatagEnum") returns null because that name
     * is handled only by the two-argument overload.
     */
    public Object newObject(String className) {
        if (className.equals("cz.zenvovan.helpdesk.metadata.Component")) {
            return new ComponentIbatis();
        } else if (className.equals("cz.zenvovan.helpdesk.metadata.Content")) {
            return new ContentIbatis();
        } else if (className.equals("cz.zenvovan.helpdesk.metadata.Metaindex")) {
            return new MetaindexIbatis();
        } else if (className.equals("cz.zenvovan.helpdesk.metadata.Metatag")) {
            return new MetatagIbatis();
        } else if (className.equals("cz.zenvovan.helpdesk.metadata.Metatagset")) {
            return new MetatagsetIbatis();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.ComponentBuilder")) {
            // Returns the stored builder reference itself, so every caller gets the same object;
            // it is null until setComponentBuilder runs.
            return builder;

        } else if (className.equals("cz.zenvovan.helpdesk.index.Keyword")) {
            return new KeywordImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.index.Index")) {
            return new IndexImpl();

        } else if (className.equals("cz.zenvovan.helpdesk.logging.Logger")) {
            return new LoggerImpl();

        } else if (className.equals("cz.zenvovan.helpdesk.messaging.MessageDispatcher")) {
            return new MessageDispatcherImpl();

        } else if (className.equals("cz.zenvovan.helpdesk.middle.Test")) {
            return new TestImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.HelpdeskPool")) {
            return new HelpdeskPoolImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.HelpdeskInquiry")) {
            return new HelpdeskInquiryImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.HelpdeskComment")) {
            return new HelpdeskCommentImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.HelpdeskUserFilter")) {
            return new HelpdeskUserFilterImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.HelpdeskFilter")) {
            return new HelpdeskFilterImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.HelpdeskLabel")) {
            return new HelpdeskLabelImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.HelpdeskMapping")) {
            return new HelpdeskMappingImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.HelpdeskCommentMapping")) {
            return new HelpdeskCommentMappingImpl();


        } else if (className.equals("cz.zenvovan.helpdesk.middle.HelpdeskConfig")) {
            return new HelpdeskConfigImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.FilterIndex")) {
            return new FilterIndexImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.FilterIndexScheduled")) {
            return new FilterIndexScheduledImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.HelpdeskDynamicField")) {
            return new HelpdeskDynamicFieldImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.HelpdeskUsedDynamicField")) {
            return new HelpdeskUsedDynamicFieldImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.HelpdeskOptionDynamicField")) {
            return new HelpdeskOptionDynamicFieldImpl();
        } else if (className.equals("cz.zenvovan.helpdesk.middle.HelpdeskDynamicLabel")) {
            return new HelpdeskDynamicLabelImpl();


        } else if (className.equals("cz.zenvovan.helpdesk.middle.CategoryType")) {
            return new CategoryTypeImpl();

        } else if (className.equals("cz.zenvovan.helpdesk.middle.CategoryObject")) {
            return new CategoryObjectImpl();

        } else if (className.equals("cz.zenvovan.helpdesk.middle.Address")) {
            return new AddressImpl();

        } else if (className.equals("cz.zenvovan.helpdesk.middle.AddressHistory")) {
            return new AddressHistoryImpl();

        } else if (className.equals("cz.zenvovan.helpdesk.middle.HelpDeskPoolObject")) {
            return new HelpDeskPoolObjectImpl();

        } else if (className.equals("cz.zenvovan.helpdesk.middle.Company")) {
            return new CompanyImpl();

        } else if (className.equals("cz.zenvovan.helpdesk.middle.Person")) {
            return new PersonImpl();

        } else if (className.equals("cz.zenvovan.helpdesk.middle.AbcComponent")) {
            return new AbcComponentImpl();

        } else if (className.equals("cz.zenvovan.helpdesk.middle.AddressBookAccessRole")) {
            return new AddressBookAccessRoleImpl();

        } else if (className.equals("cz.zenvovan.helpdesk.middle.AddressBookAccessUser")) {
            return new AddressBookAccessUserImpl();
        }


        // web-service connector
        else if (className.equals("cz.zenvovan.webservice.ConnectorConfigureComponent")) {
            return new ConnectorConfigureComponentImpl();
        }

        // customer jobpool
        else if (className.equals("cz.zenvovan.jobpool.beans.CustomerConfigureComponent")) {
            // The only branch whose created class has the same name as the requested one, so the
            // key and the returned type coincide.
            return new CustomerConfigureComponent();
        }

        // Reached for any name not listed above, including names that only newAccess or the
        // two-argument overload handle.
        return null;
    }

    /**
     * Handles the names whose implementations take one constructor argument and passes param to
     * that constructor unchanged; what a null or wrongly typed param does depends on those
     * constructors. Any other name, including ones newObject(String) knows, returns null without
     * using param.
     */
    public Object newObject(String className, Object param) {
        if (className.equals("cz.zenvovan.helpdesk.metadata.MetatagEnum")) {
            return new MetatagEnumImpl(param);
        } else if (className.equals("cz.zenvovan.helpdesk.messaging.Message")) {
            return new MessageImpl(param);
        }

        return null;
    }

}
