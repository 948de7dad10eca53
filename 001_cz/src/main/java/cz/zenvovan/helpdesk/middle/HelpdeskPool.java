/*
 * Declares the settings of a helpdesk pool as getter and setter pairs. They cover mail account
 * data; per-language (Cz, De, En) texts and layouts for error pages, notifications,
 * acknowledgements, submit buttons and sent-mail subjects; allowed and default languages;
 * mandatory form fields; description box size; and the linked jobpool id. Rights and defaults are
 * exchanged as maps with Integer keys, and several of them can also be set from four strings named
 * user, admin, smCreate and smOrWhcCreate.
 */
package cz.zenvovan.helpdesk.middle;

import java.util.List;
import java.util.Map;

import org.apache.struts.webapp.example.LabelValueBean;

/**
 * Represents the Helpdesk Pool.
 */
public interface HelpdeskPool extends AbstractComponent {

    /**
     * Mail account settings, including the password and the active flag, are all passed as
     * strings.
     */
    public String getEmailStatus();
    public void setEmailStatus(String emailStatus);
    
    public String getEmailPop3();
    public void setEmailPop3(String emailPop3);
    
    public String getEmailLogin();
    public void setEmailLogin(String emailLogin);
    
    public String getEmailPassword();
    public void setEmailPassword(String emailPassword);
    
    /**
     * Layout texts come in three variants, one per language suffix Cz, De and En; the same pattern
     * recurs below for notification, acknowledgement, submit button and sent-mail subject texts.
     */
    public String getErrorPageLayoutCz();
    public void setErrorPageLayoutCz(String errorPageLayoutCz);
    
    public String getErrorPageLayoutDe();
    public void setErrorPageLayoutDe(String errorPageLayoutDe);
    
    public String getErrorPageLayoutEn();
    public void setErrorPageLayoutEn(String errorPageLayoutEn);
    
    public String getEmailActive();
    public void setEmailActive(String emailActive);
    
    /**
     * Whether each language is allowed is held as a string per language, next to the default
     * language.
     */
    public String getLangAllowedCz();
    public void setLangAllowedCz(String langAllowedCz);
    
    public String getLangDefault();
    public void setLangDefault(String langDefault);
    
    public String getWebInterfaceEnabled();
    public void setWebInterfaceEnabled(String webInterfaceEnabled);
    
    public String getLangAllowedDe();
    public void setLangAllowedDe(String langAllowedDe);
    
    public String getLangAllowedEn();

    public void setLangAllowedEn(String langAllowedEn);
    
    /**
     * Each mandatory-field setting is a string per form field: name, email, phone, subject,
     * description and appendix.
     */
    public String getMandatoryFieldName();

    public void setMandatoryFieldName(String mandatoryFieldName);
    
    public String getMandatoryFieldEmail();

    public void setMandatoryFieldEmail(String mandatoryFieldEmail);
    
    public String getMandatoryFieldPhone();

    public void setMandatoryFieldPhone(String mandatoryFieldPhone);
    
    public String getMandatoryFieldSubject();

    public void setMandatoryFieldSubject(String mandatoryFieldSubject);
    
    public String getMandatoryFieldDescription();

    public void setMandatoryFieldDescription(String mandatoryFieldDescription);
    
    public String getMandatoryFieldAppendix();

    public void setMandatoryFieldAppendix(String mandatoryFieldAppendix);

    /**
     * A plain notification text sits beside its three language variants.
     */
    public String getEmailTextNotif();

    public void setEmailTextNotif(String emailTextNotif);

    public String getEmailTextNotifCz();

    public void setEmailTextNotifCz(String emailTextNotifCz);

    public String getEmailTextNotifDe();

    public void setEmailTextNotifDe(String emailTextNotifDe);

    public String getEmailTextNotifEn();

    public void setEmailTextNotifEn(String emailTextNotifEn);

    public String getEmailAcknowledgementFormat();

    public void setEmailAcknowledgementFormat(String emailAcknowledgementFormat);

    public String getNotificationLayoutCz();

    public void setNotificationLayoutCz(String notificationLayoutCz);

    public String getNotificationLayoutDe();

    public void setNotificationLayoutDe(String notificationLayoutDe);

    public String getNotificationLayoutEn();

    public void setNotificationLayoutEn(String notificationLayoutEn);
    
    /**
     * The lower-case j in getjobpoolId and setjobpoolId is part of the name and must be used
     * exactly as written.
     */
    public int getjobpoolId();

    public void setjobpoolId(int jobpoolId);

    /**
     * Width and height of the description input are, with the jobpool id, the only int settings.
     */
    public int getDescriptionWidth();

    public void setDescriptionWidth(int descriptionWidth);

    public int getDescriptionHeight();

    public void setDescriptionHeight(int descriptionHeight);

    public String getSubmitButtonCz();

    public void setSubmitButtonCz(String submitButtonCz);

    public String getSubmitButtonDe();

    public void setSubmitButtonDe(String submitButtonDe);

    public String getSubmitButtonEn();

    public void setSubmitButtonEn(String submitButtonEn);
    
    public String getEmailNotificationFormat();
    
    public void setEmailNotificationFormat(String emailNotificationFormat);
    
    public String getExternalLinkPlaceholder();
    
    public void setExternalLinkPlaceholder(String externalLinkPlaceholder);
    
    public String getEmailAcknowledgementLayoutCz();
    
    public void setEmailAcknowledgementLayoutCz(String emailAcknowledgementLayout);
    public String getEmailAcknowledgementLayoutDe();
    
    public void setEmailAcknowledgementLayoutDe(String emailAcknowledgementLayout);
    public String getEmailAcknowledgementLayoutEn();
    
    public void setEmailAcknowledgementLayoutEn(String emailAcknowledgementLayout);

    public String getSentEmailSubjectCz();
    
    public void setSentEmailSubjectCZ(String defaultValue);
    
    public String getSentEmailSubjectDe();
    
    public void setSentEmailSubjectDe(String defaultValue);
    
    public String getSentEmailSubjectEn();
    
    public void setSentEmailSubjectEn(String defaultValue);
    
    public String getSentEmailFrom();
    
    public void setSentEmailFrom(String value);
    
    public String getSmCanCreate();
    
    public void setSmCanCreate(String value);
    
    /**
     * Rights maps pair an Integer key with a Boolean; the interface does not fix what the keys
     * stand for.
     */
    public void setCanChangeTaskName(Map<Integer,Boolean> rights);
    
    public Map<Integer,Boolean> getCanChangeTaskName();
    
    public void setCanChangeTaskDescription(Map<Integer,Boolean> rights);
    
    public Map<Integer,Boolean> getCanChangeTaskDescription();
    
    public String getFormatPriorityOverview();
    
    public void setFormatPriorityOverview(String format);
    
    public String getFormatPriorityDetail();
    
    public void setFormatPriorityDetail(String format);
    
    public Map<Integer,Boolean> getPriceRightCreating();
    
    public void setPriceRightCreating(Map<Integer,Boolean> rights);
    
    public Map<Integer,Boolean> getDeadlineRightCreating();
    
    public void setDeadlineRightCreating(Map<Integer,Boolean> rights);

    /**
     * Despite the is prefix this returns a map, the counterpart of both
     * setCreateHelpdeskTaskPerTaskpool overloads.
     */
    public Map<Integer,Boolean> isCreateHelpdeskTaskPerTaskpool();
    
    /**
     * This overload takes one string per named argument instead of a ready map; hidden comment,
     * plain comment, default comment and autotask rights offer the same choice.
     */
    public void setCreateHelpdeskTaskPerTaskpool(String user,
            String admin,
            String smCreate,
            String smOrWhcCreate);
    
    public void setCreateHelpdeskTaskPerTaskpool(
            Map<Integer,Boolean> createTaskPerTaskpool);
    
    public Map<Integer,Boolean> getCanHiddenComment();
    
    public void setCanHiddenComment(Map<Integer,Boolean> canHiddenComment);
    
    public void setCanHiddenComment(String user,
            String admin,
            String smCreate,
            String smOrWhcCreate);
    
    public Map<Integer,Boolean> getCanPlainComment();
    
    public void setCanPlainComment(Map<Integer,Boolean> canPlainComment);
    
    public void setCanPlainComment(String user,
            String admin,
            String smCreate,
            String smOrWhcCreate);
    
    /**
     * Unlike the rights maps, default comment values are Integers rather than Booleans.
     */
    public Map<Integer,Integer> getDefaultComment();

    public void setDefaultComment(Map<Integer,Integer> defaultComment);
    
    public void setDefaultComment(String user,
            String admin,
            String smCreate,
            String smOrWhcCreate);
    
    /**
     * Both methods return the authentication options in order, one as an HTML string and one as a
     * list of label/value beans, each taking a translated flag.
     */
    public String getOrderedAuthenticationOptionsHTML(boolean translated);
    
    public List<LabelValueBean> getOrderedAuthenticationOptions(boolean translated);
    
    public void setCanCreateAutotask(Map<Integer,Boolean> canCreateAutotask);
    
    public Map<Integer,Boolean> getCanCreateAutotask();
    
    public void setCanCreateAutotask(String user,
            String admin,
            String smCreate,
            String smOrWhcCreate);
}
