/*
 * Base for connectors that, on init, register themselves with their ConnectorManager and make sure
 * a system dynamic field with the configured name exists for them. When no field of that name is
 * stored, the configured bean is saved as a new system field of the module's customer; when one
 * exists, its labels, type, default value and limits are overwritten from the configured bean. The
 * manager must be set before init, the builder only when a field bean is set, and the module only
 * when a new field is created.
 */
package cz.zenvovan.webservice;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.LabelBean;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;
import cz.zenvovan.webservice.beans.Module;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractConnector implements Connector {

    ComponentBuilder componentBuilder;

    /**
     * Dynamic Fields Bean in that is defined DynamicFieldString
     */
    DynamicFieldBean dynamicFieldBean;
    
    /**
     * Connector manager of that is this connector member
     */
    ConnectorManager connectorManager;

    /**
     * Module in that is this Connector Defined
     */
    Module module;

    /**
     * Register connector and create or update its system dynamic field
     */
    public void init() throws DynamicFieldException {
        try {
            // Registration happens first, so the connector stays registered even when the field
            // handling below fails.
            getConnectorManager().addConnector(this);
                        
            if (getDynamicFieldBean() != null) {
                Map<Integer, String> conds = new HashMap<Integer, String>();
                // 289: condition on the dynamic field name
                conds.put(289, (getDynamicFieldBean().getName()));
                Collection fieldCollection = getComponentBuilder().getHelpdeskDynamicFieldCollection(conds);
                // No stored field matches the name, so the configured bean itself is marked as
                // system, given the module's customer id and stored as a new field.
                if (fieldCollection.size() == 0) {
                    dynamicFieldBean.setSystem(true);
                    dynamicFieldBean.setIdCustomer(module.getCustomerId());
                    HelpdeskDynamicField helpdeskDynamicField = getComponentBuilder().getHelpdeskDynamicField();
                    helpdeskDynamicField.setFromBean(dynamicFieldBean);
                    helpdeskDynamicField.saveLabels();
                    helpdeskDynamicField.store();
                } else {
                    for (Object o1 : fieldCollection) {
                        Integer id = (Integer) o1;
                        HelpdeskDynamicField helpdeskDynamicField = getComponentBuilder().getHelpdeskDynamicField(id.intValue());
                        if(!helpdeskDynamicField.isSystem()) {
                            // A non-system field with the same name is left untouched; this
                            // exception reaches the catch at the end of init, which logs it, so
                            // init still returns normally.
                            throw new DynamicFieldException("Dynamic Field is defined with this name");
                        }
                        helpdeskDynamicField.loadLabels();
                        // This local variable shadows the field: from here on dynamicFieldBean is
                        // the stored field's bean, while getDynamicFieldBean() still returns the
                        // configured one.
                        DynamicFieldBean dynamicFieldBean = helpdeskDynamicField.getAsBean();

                        //Update original labels.
                        Map newLabels = new HashMap(getDynamicFieldBean().getLabels());
                        // Configured labels are keyed by language id as a string; each one
                        // matching a stored label updates that label's value and is removed from
                        // the copy. Example: stored languages 1 and 2, configured 2 and 3: label 2
                        // gets the new value, 1 stays, and 3 is left over to be added below.
                        for (Object o2 : dynamicFieldBean.getLabels().values()) {
                            LabelBean labelBean = (LabelBean) o2;
                            LabelBean newLabel = (LabelBean) newLabels.remove(String.valueOf(labelBean.getIdLang()));
                            if (newLabel != null) {
                                labelBean.setValue(newLabel.getValue());
                            }
                        }
                        
                        //Add new labels
                        if (newLabels.size() > 0) {
                            for (Object o2 : newLabels.values()) {
                                dynamicFieldBean.addLabel((LabelBean)o2);
                            }
                        }
                    
                        dynamicFieldBean.setType(getDynamicFieldBean().getType());
                        dynamicFieldBean.setDefaultValue(getDynamicFieldBean().getDefaultValue());
                        
                        dynamicFieldBean.setLimit1(getDynamicFieldBean().getLimit1());
                        dynamicFieldBean.setLimit2(getDynamicFieldBean().getLimit2());

                        helpdeskDynamicField.setFromBean(dynamicFieldBean);
                        helpdeskDynamicField.saveLabels();
                        helpdeskDynamicField.store();
                    }
                }
            }
        } catch (Exception e) {
            log.error("Database error", e);
        }
    }

    public ConnectorManager getConnectorManager() {
        return connectorManager;
    }

    public void setConnectorManager(ConnectorManager connectorManager) {
        this.connectorManager = connectorManager;
    }

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public DynamicFieldBean getDynamicFieldBean() {
        return dynamicFieldBean;
    }

    public void setDynamicFieldBean(DynamicFieldBean dynamicFieldBean) {
        this.dynamicFieldBean = dynamicFieldBean;
    }

    public ComponentBuilder getComponentBuilder() {
        return componentBuilder;
    }

    public void setComponentBuilder(ComponentBuilder componentBuilder) {
        this.componentBuilder = componentBuilder;
    }
}
