/*
 * Stores a help-desk pool's configuration as numbered metatag slots on the base component,
 * exposing each slot through typed getters and setters. Plain text settings are kept verbatim.
 * Integer settings go through getMetatagAsInt and setMetatagAsInt. Per-role permission and default
 * maps are flattened into one space-separated "roleId=value" string per slot and parsed back on
 * read. When a stored map string is missing or malformed, a static factory rebuilds a default map
 * keyed by the four role ids 2, 16, 8 and 4. The static createRolesMap helpers are shared by all
 * those defaults.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.struts.webapp.example.LabelValueBean;

/**
 * All state lives in the inherited metatag store, so the slot number in each accessor is the only
 * link between a getter and its setter; reusing a number makes two properties overwrite each
 * other.
 */
public class HelpdeskPoolImpl extends AbstractComponentImpl implements HelpdeskPool{

    @Override
    public int getComponentType(){
        return 2;
    }

    public static HelpdeskPool getHelpdeskPoolByJobpoolId(int jpid){
        // Delegates the lookup to the component builder from a new factory instance, so this
        // method holds no cache of its own.
        ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
        return builder.getHelpdeskPoolByJpid(jpid);
    }
    
    /**
     * Each String pair from here on reads or writes one metatag slot; the getter applies no
     * default and the setter stores its argument unchanged.
     */
    public String getEmailStatus() {
        return getMetatag(2);
    }

    public void setEmailStatus(String s) {
        setMetatag(2, s);
    }

    public String getEmailPop3() {
        return getMetatag(3);
    }

    public void setEmailPop3(String s) {
        setMetatag(3, s);
    }

    public String getEmailLogin() {
        return getMetatag(4);
    }

    public void setEmailLogin(String s) {
        setMetatag(4, s);
    }

    public String getEmailPassword() {
        return getMetatag(5);
    }

    public void setEmailPassword(String s) {
        setMetatag(5, s);
    }

    public String getErrorPageLayoutCz() {
        return getMetatag(6);
    }

    public void setErrorPageLayoutCz(String s) {
        setMetatag(6, s);
    }

    public String getWwwHtmlCz() {
        return getMetatag(10);
    }

    public void setWwwHtmlCz(String s) {
        setMetatag(10, s);
    }

    public String getEmailActive() {
        return getMetatag(15);
    }

    public void setEmailActive(String s) {
        setMetatag(15, s);
    }

    public String getLangAllowedCz() {
        return getMetatag(16);
    }

    public void setLangAllowedCz(String s) {
        setMetatag(16, s);
    }

    public String getLangDefault() {
        return getMetatag(17);
    }

    public void setLangDefault(String s) {
        setMetatag(17, s);
    }

    public String getWebInterfaceEnabled() {
        return getMetatag(18);
    }

    public void setWebInterfaceEnabled(String s) {
        setMetatag(18, s);
    }

    public String getLangAllowedDe() {
        return getMetatag(19);
    }

    public void setLangAllowedDe(String s) {
        setMetatag(19, s);
    }

    public String getLangAllowedEn() {
        return getMetatag(20);
    }

    public void setLangAllowedEn(String s) {
        setMetatag(20, s);
    }

    public String getWwwHtmlDe() {
        return getMetatag(21);
    }

    public void setWwwHtmlDe(String s) {
        setMetatag(21, s);
    }

    public String getWwwHtmlEn() {
        return getMetatag(22);
    }

    public void setWwwHtmlEn(String s) {
        setMetatag(22, s);
    }

    public String getErrorPageLayoutDe() {
        return getMetatag(23);
    }

    public void setErrorPageLayoutDe(String s) {
        setMetatag(23, s);
    }

    public String getErrorPageLayoutEn() {
        return getMetatag(24);
    }

    public void setErrorPageLayoutEn(String s) {
        setMetatag(24, s);
    }

    public String getMandatoryFieldName() {
        return getMetatag(25);
    }

    public void setMandatoryFieldName(String s) {
        setMetatag(25, s);
    }

    public String getMandatoryFieldEmail() {
        return getMetatag(26);
    }

    public void setMandatoryFieldEmail(String s) {
        setMetatag(26, s);
    }

    public String getMandatoryFieldPhone() {
        return getMetatag(27);
    }

    public void setMandatoryFieldPhone(String s) {
        setMetatag(27, s);
    }

    public String getMandatoryFieldSubject() {
        return getMetatag(28);
    }

    public void setMandatoryFieldSubject(String s) {
        setMetatag(28, s);
    }

    public String getMandatoryFieldDescription() {
        return getMetatag(29);
    }

    public void setMandatoryFieldDescription(String s) {
        setMetatag(29, s);
    }

    public String getMandatoryFieldAppendix() {
        return getMetatag(30);
    }

    public void setMandatoryFieldAppendix(String s) {
        setMetatag(30, s);
    }

    public String getEmailTextNotif() {
        return getMetatag(31);
    }

    public void setEmailTextNotif(String s) {
        setMetatag(31, s);
    }

    public String getEmailTextNotifCz() {
        return getMetatag(32);
    }

    public void setEmailTextNotifCz(String s) {
        setMetatag(32, s);
    }

    public String getEmailTextNotifDe() {
        return getMetatag(33);
    }

    public void setEmailTextNotifDe(String s) {
        setMetatag(33, s);
    }

    public String getEmailTextNotifEn() {
        return getMetatag(34);
    }

    public void setEmailTextNotifEn(String s) {
        setMetatag(34, s);
    }

    public String getEmailAcknowledgementFormat() {
        return getMetatag(35);
    }

    public void setEmailAcknowledgementFormat(String s) {
        setMetatag(35, s);
    }

    public String getNotificationLayoutCz() {
        return getMetatag(36);
    }

    public void setNotificationLayoutCz(String s) {
        setMetatag(36, s);
    }

    public String getNotificationLayoutDe() {
        return getMetatag(37);
    }

    public void setNotificationLayoutDe(String s) {
        setMetatag(37, s);
    }

    public String getNotificationLayoutEn() {
        return getMetatag(38);
    }

    public void setNotificationLayoutEn(String s) {
        setMetatag(38, s);
    }

    public String getCommunicationHistoryLayoutCz() {
        return getMetatag(39);
    }

    public void setCommunicationHistoryLayoutCz(String s) {
        setMetatag(39, s);
    }

    public String getCommunicationHistoryLayoutDe() {
        return getMetatag(40);
    }

    public void setCommunicationHistoryLayoutDe(String s) {
        setMetatag(40, s);
    }

    public String getCommunicationHistoryLayoutEn() {
        return getMetatag(41);
    }

    public void setCommunicationHistoryLayoutEn(String s) {
        setMetatag(41, s);
    }

    public String getCommunicationHistoryCommentsLayoutCz() {
        return getMetatag(42);
    }

    public void setCommunicationHistoryCommentsLayoutCz(String s) {
        setMetatag(42, s);
    }

    public String getCommunicationHistoryCommentsLayoutDe() {
        return getMetatag(43);
    }

    public void setCommunicationHistoryCommentsLayoutDe(String s) {
        setMetatag(43, s);
    }

    public String getCommunicationHistoryCommentsLayoutEn() {
        return getMetatag(44);
    }

    public void setCommunicationHistoryCommentsLayoutEn(String s) {
        setMetatag(44, s);
    }

    public String getCommunicationHistoryFooterLayoutCz() {
        return getMetatag(45);
    }

    public void setCommunicationHistoryFooterLayoutCz(String s) {
        setMetatag(45, s);
    }

    public String getCommunicationHistoryFooterLayoutDe(String locale) {
        return getMetatag(46);
    }

    public void setCommunicationHistoryFooterLayoutDe(String s) {
        setMetatag(46, s);
    }

    public String getCommunicationHistoryFooterLayoutEn() {
        return getMetatag(47);
    }

    public void setCommunicationHistoryFooterLayoutEn(String s) {
        setMetatag(47, s);
    }


    /**
     * Integer settings from here to the width and height pairs use the int variants of the metatag
     * accessors, so conversion and missing-value handling happen in the base class.
     */
    public int getjobpoolId() {
        return getMetatagAsInt(52);
    }

    public void setjobpoolId(int i) {
        setMetatagAsInt(52, i);
    }

    /**
     * Description, comment and footer comment sizes occupy consecutive slots 56 to 61, in width
     * then height order.
     */
    public int getDescriptionWidth() {
        return getMetatagAsInt(56);
    }

    public void setDescriptionWidth(int i) {
        setMetatagAsInt(56, i);
    }

    public int getDescriptionHeight() {
        return getMetatagAsInt(57);
    }

    public void setDescriptionHeight(int i) {
        setMetatagAsInt(57, i);
    }

    public int getCommentWidth() {
        return getMetatagAsInt(58);
    }

    public void setCommentWidth(int i) {
        setMetatagAsInt(58, i);
    }

    public int getCommentHeight() {
        return getMetatagAsInt(59);
    }

    public void setCommentHeight(int i) {
        setMetatagAsInt(59, i);
    }

    public int getFooterCommentWidth() {
       return getMetatagAsInt(60);

    }

    public void setFooterCommentWidth(int i) {
        setMetatagAsInt(60, i);
    }

    public int getFooterCommentHeight() {
        return getMetatagAsInt(61);
    }

    public void setFooterCommentHeight(int i) {
        setMetatagAsInt(61, i);
    }

    public String getSubmitButtonCz() {
        return getMetatag(62);
    }

    public void setSubmitButtonCz(String s) {
        setMetatag(62, s);
    }

    public String getNotifText1() {
        return getMetatag(63);
    }

    public void setNotifText1(String s) {
        setMetatag(63, s);
    }

    public String getNotifText2() {
        return getMetatag(64);
    }

    public void setNotifText2(String s) {
        setMetatag(64, s);
    }

    public String getNotifText3() {
        return getMetatag(65);
    }

    public void setNotifText3(String s) {
       setMetatag(65, s);
    }

    public String getSubmitButtonDe() {
        return getMetatag(66);
    }

    public void setSubmitButtonDe(String s) {
        setMetatag(66, s);
    }

    public String getSubmitButtonEn() {
        return getMetatag(67);
    }

    public void setSubmitButtonEn(String s) {
        setMetatag(67, s);
    }

    public String getEmailNotificationFormat(){
        return getMetatag(68);
    }

    public void setEmailNotificationFormat(String s)  {
        setMetatag(68, s);
    }

    public String getExternalLinkPlaceholder() {
        return getMetatag(69);
    }

    public void setExternalLinkPlaceholder(String s) {
        setMetatag(69, s);
    }

    public String getEmailAcknowledgementLayoutCz(){
        return getMetatag(70);
    }

    public void setEmailAcknowledgementLayoutCz(String value){
        setMetatag(70,value);
    }

    public String getEmailAcknowledgementLayoutDe(){
        return getMetatag(71);
    }

    public void setEmailAcknowledgementLayoutDe(String value){
        setMetatag(71,value);
    }

    public String getEmailAcknowledgementLayoutEn(){
        return getMetatag(72);
    }

    public void setEmailAcknowledgementLayoutEn(String value){
        setMetatag(72, value);
    }


    public String getSentEmailSubjectCz() {
        return getMetatag(73);
    }

    public void setSentEmailSubjectCZ(String s) {
        setMetatag(73, s);
    }

    public String getSentEmailSubjectDe() {
        return getMetatag(74);
    }

    public void setSentEmailSubjectDe(String s) {
        setMetatag(74, s);
    }

    public String getSentEmailSubjectEn() {
        return getMetatag(75);
    }

    public void setSentEmailSubjectEn(String s) {
        setMetatag(75, s);
    }

    /**
     * Unlike the other text getters, this one has a fallback: when Utils.isEmpty reports slot 76
     * empty, it returns the "email.from" entry of the task pool resource bundle. The setter never
     * writes that fallback back.
     */
    public String getSentEmailFrom() {
        String f = getMetatag(76);
        return (!Utils.isEmpty(f)) ? f : TaskpoolProperties.getResourceBundle().getString("email.from");
    }

    public void setSentEmailFrom(String s) {
        setMetatag(76,s);
    }

    public String getSmCanCreate(){
        return getMetatag(77);
    }

    public void setSmCanCreate(String s){
        setMetatag(77, s);
    }



    /**
     * Serialises the map as "roleId=value" tokens joined by single spaces, with the trailing space
     * trimmed. For example, {2=true, 4=false} becomes "2=true 4=false", with token order following
     * the HashMap key set. An empty map stores "", which the getter cannot parse, so the next read
     * returns the defaults.
     */
    public void setCanChangeTaskName(Map<Integer, Boolean> map){
        String s = "";
        for( Integer roleId: map.keySet()){
            s += roleId + "=" + map.get(roleId)+" ";
        }
        setMetatag(6022, s.trim());
    }

    /**
     * Splits the slot on spaces and each token on "=". For example, "2=true 16=false" yields
     * {2=true, 16=false}. Any exception discards every parsed entry and returns the defaults. That
     * happens on a null slot, which makes split throw, on an empty string, on a token without "=",
     * or on a non-numeric role id. A value other than "true" (case-insensitive) parses as false,
     * not as an error.
     */
    public Map<Integer,Boolean> getCanChangeTaskName(){
        try{
            Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
            String[] mapString = getMetatag(6022).split(" ");
            for(String s: mapString){
                String[] temp = s.split("=");
                map.put(Integer.valueOf(temp[0]), Boolean.valueOf(temp[1]));
            }
            return map;
        } catch(Exception e){
            return createMapCanChangeTaskValues();
        }
    }

    /**
     * Same encoding as the task name map, kept in slot 6021.
     */
    public void setCanChangeTaskDescription(Map<Integer, Boolean> map){
        String s = "";
        for( Integer roleId: map.keySet()){
            s += roleId + "=" + map.get(roleId)+" ";
        }
        setMetatag(6021, s.trim());
    }

    /**
     * Same parsing and same default map as getCanChangeTaskName, read from slot 6021.
     */
    public Map<Integer,Boolean> getCanChangeTaskDescription(){
        try{
            Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
            String[] mapString = getMetatag(6021).split(" ");
            for(String s: mapString){
                String[] temp = s.split("=");
                map.put(Integer.valueOf(temp[0]), Boolean.valueOf(temp[1]));
            }
            return map;
        } catch(Exception e){
            return createMapCanChangeTaskValues();
        }
    }

    /**
     * Default for both change-task maps: roles 2, 16 and 8 false, role 4 true.
     */
    public static Map<Integer,Boolean> createMapCanChangeTaskValues(){
        return createRolesMap(false, false, false, true);
    }
    
    /**
     * A null or empty slot 6023 reads as "number". An explicitly stored empty string therefore
     * reads back as "number" too.
     */
    public String getFormatPriorityOverview(){
        String s = getMetatag(6023);
        if (s == null || s.equals( "")){
            s = "number";
        }
        return s;
    }
    
    public void setFormatPriorityOverview(String formatPriorityOverview){
        setMetatag(6023, formatPriorityOverview);
    }

    /**
     * Same "number" fallback as the overview format, read from slot 6024.
     */
    public String getFormatPriorityDetail(){
        String s = getMetatag(6024);
        if (s == null || s.equals( "")){
            s = "number";
        }
        return s;
    }
    
    public void setFormatPriorityDetail(String formatPriorityDetail){
        setMetatag(6024, formatPriorityDetail);
    }

    /**
     * Parses slot 6025 like the other role maps; on any parse failure every role defaults to
     * false.
     */
    public Map<Integer,Boolean> getPriceRightCreating(){
        try{
            Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
            String[] mapString = getMetatag(6025).split(" ");
            for(String s: mapString){
                String[] temp = s.split("=");
                map.put(Integer.valueOf(temp[0]), Boolean.valueOf(temp[1]));
            }
            return map;
        } catch(Exception e){
            return createPriceRightCreatingMap();
        }
    }

    /**
     * Writes slot 6025 in the "roleId=value" form that getPriceRightCreating parses.
     */
    public void setPriceRightCreating(Map<Integer,Boolean> map){
        String s = "";
        for( Integer roleId: map.keySet()){
            s += roleId + "=" + map.get(roleId)+" ";
        }
        setMetatag(6025, s.trim());
    }

    /**
     * Parses slot 6026; on failure every role defaults to true, the opposite of the price map.
     */
    public Map<Integer,Boolean> getDeadlineRightCreating() {
        try{
            Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
            String[] mapString = getMetatag(6026).split(" ");
            for(String s: mapString){
                String[] temp = s.split("=");
                map.put(Integer.valueOf(temp[0]), Boolean.valueOf(temp[1]));
            }
            return map;
        } catch(Exception e){
            return createDeadlineRightCreatingMap();
        }
    }

    /**
     * Writes slot 6026 in the same "roleId=value" form.
     */
    public void setDeadlineRightCreating(Map<Integer,Boolean> map) {
        String s = "";
        for( Integer roleId: map.keySet()){
            s += roleId + "=" + map.get(roleId)+" ";
        }
        setMetatag(6026, s.trim());
    }

    public static Map<Integer,Boolean> createDeadlineRightCreatingMap(){
        return createRolesMap(true);
    }


    public static Map<Integer,Boolean> createPriceRightCreatingMap(){
        return createRolesMap(false);
    }



    /**
     * Fixes the role id for each argument position: jm goes under 2, jmm under 16, d under 8 and
     * pm under 4. Every default map in this class is built with this key set.
     */
    public static Map<Integer,Boolean> createRolesMap(Boolean jm, Boolean jmm, Boolean d, Boolean pm){
        Map<Integer,Boolean> ret = new HashMap<Integer, Boolean>();
        ret.put(2, jm);
        ret.put(16, jmm);
        ret.put(8, d);
        ret.put(4, pm);
        return ret;
    }

    /**
     * Puts the same value under all four role ids.
     */
    public static Map<Integer,Boolean> createRolesMap(Boolean value){
        return createRolesMap(value,value,value,value);
    }

    /**
     * Despite the "is" prefix, this returns the parsed role map from slot 6027, falling back to
     * all false.
     */
    public Map<Integer,Boolean> isCreateHelpdeskTaskPerTaskpool(){
        try{
            Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
            String[] mapString = getMetatag(6027).split(" ");
            for(String s: mapString){
                String[] temp = s.split("=");
                map.put(Integer.valueOf(temp[0]), Boolean.valueOf(temp[1]));
            }
            return map;
        } catch(Exception e){
            return createHelpdeskTaskPerTaskpoolRolesMap();
        }

    }

    public void setCreateHelpdeskTaskPerTaskpool(Map<Integer,Boolean> map) {
        String s = "";
        for( Integer roleId: map.keySet()){
            s += roleId + "=" + map.get(roleId)+" ";
        }
        setMetatag(6027, s.trim());
    }

    /**
     * Converts form strings to booleans by exact comparison with "true": valueC goes under 2,
     * valueCM under 16, valueD under 8 and valueSM under 4. Null, "on" or "TRUE" all give false.
     * The result is written through the map setter into slot 6027.
     */
    public void setCreateHelpdeskTaskPerTaskpool(String valueC,String valueCM,  String valueD,  String valueSM){
       Map<Integer,Boolean> ret = new HashMap<Integer,Boolean>();
       ret.put(2, valueC != null &&  valueC.equals("true"));
       ret.put(16, valueCM != null && valueCM.equals("true"));
       ret.put(8, valueD != null && valueD.equals("true"));
       ret.put(4, valueSM != null && valueSM.equals("true"));
       setCreateHelpdeskTaskPerTaskpool(ret);
    }

    /**
     * Default used when slot 6027 cannot be parsed: every role false.
     */
    public static Map<Integer, Boolean> createHelpdeskTaskPerTaskpoolRolesMap() {
        return  createRolesMap(Boolean.valueOf(false));
    }
    
    /**
     * On a parse failure of slot 6034, this rebuilds the map from two other slots through
     * loadOldSettingHiddenComment, not from a constant default.
     */
    public Map<Integer,Boolean> getCanHiddenComment() {
        try{
            Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
            String[] mapString = getMetatag(6034).split(" ");
            for(String s: mapString){
                String[] temp = s.split("=");
                map.put(Integer.valueOf(temp[0]), Boolean.valueOf(temp[1]));
            }
            return map;
        } catch(Exception e){
            return loadOldSettingHiddenComment();
        }
    }
    /**
     * Builds a map with true for every role.
     */
    public static Map<Integer,Boolean> oldSettingHiddenComment(){
        return createRolesMap(Boolean.valueOf(true));
    }

    /**
     * Derives the map from slots 117 and 118, where only the exact string "1" counts as true. Slot
     * 117 sets roles 2 and 16; slot 118 sets roles 8 and 4. For example, 117="1" and 118="0" gives
     * {2=true, 16=true, 8=false, 4=false}.
     */
    private Map<Integer,Boolean> loadOldSettingHiddenComment(){
        Map<Integer,Boolean> ret = new HashMap<Integer,Boolean>();

        String valueD = getMetatag(118);
        String valueC = getMetatag(117);
        ret.put(2, valueC != null && valueC.equals("1"));
        ret.put(16, valueC != null && valueC.equals("1"));
        ret.put(8, valueD != null && valueD.equals("1"));
        ret.put(4, valueD != null && valueD.equals("1"));
        return ret;
    }
    /**
     * Writes slot 6034; once it holds a parsable string, the legacy slots 117 and 118 are no
     * longer consulted.
     */
    public void setCanHiddenComment(Map<Integer,Boolean> map) {
        String s = "";
        for( Integer roleId: map.keySet()){
            s += roleId + "=" + map.get(roleId)+" ";
        }
        setMetatag(6034, s.trim());
    }


    /**
     * Same exact "true" conversion and role order as the other four-string setters, stored in slot
     * 6034.
     */
    public void setCanHiddenComment(String valueC,String valueCM,  String valueD,  String valueSM){
       Map<Integer,Boolean> ret = new HashMap<Integer,Boolean>();
       ret.put(2, valueC != null && valueC.equals("true"));
       ret.put(16, valueCM != null && valueCM.equals("true"));
       ret.put(8, valueD != null && valueD.equals("true"));
       ret.put(4, valueSM != null && valueSM.equals("true"));
       setCanHiddenComment(ret);
    }

    /**
     * Parses slot 6033; on failure every role defaults to true.
     */
    public Map<Integer,Boolean> getCanPlainComment() {
        try{
            Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
            String[] mapString = getMetatag(6033).split(" ");
            for(String s: mapString){
                String[] temp = s.split("=");
                map.put(Integer.valueOf(temp[0]), Boolean.valueOf(temp[1]));
            }
            return map;
        } catch(Exception e){
            return oldSettingPlainComment();
        }
    }
    public static Map<Integer,Boolean> oldSettingPlainComment(){
        return createRolesMap(Boolean.valueOf(true));

    }
    /**
     * Writes slot 6033 in the "roleId=value" form.
     */
    public void setCanPlainComment(Map<Integer,Boolean> map) {
        String s = "";
        for( Integer roleId: map.keySet()){
            s += roleId + "=" + map.get(roleId)+" ";
        }
        setMetatag(6033, s.trim());
    }


    /**
     * Four-string variant for slot 6033, with the same "true" comparison and role order.
     */
    public void setCanPlainComment(String valueC,String valueCM,  String valueD,  String valueSM){
       Map<Integer,Boolean> ret = new HashMap<Integer,Boolean>();
       ret.put(2, valueC != null && valueC.equals("true"));
       ret.put(16, valueCM != null && valueCM.equals("true"));
       ret.put(8, valueD != null && valueD.equals("true"));
       ret.put(4, valueSM != null && valueSM.equals("true"));
       setCanPlainComment(ret);
    }
    /**
     * Same token format as the boolean maps, but values go through Integer.valueOf. A non-numeric
     * value therefore raises an exception and discards the whole map in favour of the all -1
     * default.
     */
    public Map<Integer,Integer> getDefaultComment() {
        try{
            Map<Integer, Integer> map = new HashMap<Integer, Integer>();
            String[] mapString = getMetatag(6032).split(" ");
            for(String s: mapString){
                String[] temp = s.split("=");
                map.put(Integer.valueOf(temp[0]), Integer.valueOf(temp[1]));
            }
            return map;
        } catch(Exception e){
            return oldDefaultComment();
        }
    }
    /**
     * Default comment setting: -1 for each of the four roles.
     */
    public static Map<Integer,Integer> oldDefaultComment(){
        Map<Integer,Integer> ret = new HashMap<Integer,Integer>();
        ret.put(2, -1);
        ret.put(16, -1);
        ret.put(8, -1);
        ret.put(4, -1);
       return ret;
    }
    /**
     * Writes slot 6032 as "roleId=int" tokens.
     */
    public void setDefaultComment(Map<Integer,Integer> map) {
        String s = "";
        for( Integer roleId: map.keySet()){
            s += roleId + "=" + map.get(roleId)+" ";
        }
        setMetatag(6032, s.trim());
    }


    /**
     * Each role gets -3 only when its string is exactly "-3"; anything else, including null,
     * becomes -1. For example, ("-3", null, "5", "-3") stores {2=-3, 16=-1, 8=-1, 4=-3}.
     */
    public void setDefaultComment(String valueC, String valueCM,  String valueD,  String valueSM){
       Map<Integer,Integer> ret = new HashMap<Integer,Integer>();
       ret.put(2, valueC != null && valueC.equals("-3")? -3:-1);
       ret.put(16, valueCM != null && valueCM.equals("-3")? -3:-1);
       ret.put(8, valueD != null && valueD.equals("-3")? -3:-1);
       ret.put(4, valueSM != null && valueSM.equals("-3")? -3:-1);

       setDefaultComment(ret);
    }

    /**
     * Emits one option element per entry, in the order getOrderedAuthenticationOptions returns.
     * The value goes in a single-quoted attribute and each element ends with a newline.
     */
    public String getOrderedAuthenticationOptionsHTML(boolean all){
        StringBuffer sb = new StringBuffer();
        List<LabelValueBean> list = getOrderedAuthenticationOptions(all);
        for(LabelValueBean lvb: list){
            sb.append("<option value='").append(lvb.getValue()).append("'>").append(lvb.getLabel()).append("</option>\n");
        }

        return sb.toString();
    }
    /**
     * Walks the stored order of method names and keeps each method only if it is enabled. Passing
     * all=true bypasses every enable check. Names other than the three handled ones are skipped.
     */
    public List<LabelValueBean> getOrderedAuthenticationOptions(boolean all){
        String values=getMetatag(336); //[anonym, ldap, database]
        if (Utils.isEmpty(values)) values="[anonym, ldap, database]";
        // Parsing of the bracketed list is left to Utils.listFromStringList.
        List<String> arr=Utils.listFromStringList(values);
        List<LabelValueBean> auth = new ArrayList<LabelValueBean>();
        for(String v:arr){
            // The database option needs slot 400 equal to 1 and the ldap option needs slot 300
            // equal to 1; their labels come from slots 434 and 334. For example, stored "[ldap,
            // anonym]" with slot 300=1 and slot 335=1 yields only ldap, unless all is true.
            if (v.equals("database") && (this.getMetatagAsInt(400)==1 || all)){
                auth.add(new LabelValueBean(this.getMetatag(434), "database"));
            }      else if (v.equals("ldap") && (this.getMetatagAsInt(300)==1 || all)){
                auth.add(new LabelValueBean(this.getMetatag(334), "ldap"));
            }
            //anonym
            if (v.equals("anonym") && (this.getMetatagAsInt(335)==0 || all)){
                // Anonymous access is kept when slot 335 is 0, and its label is the fixed text
                // "Anonym" rather than a metatag.
                auth.add(new LabelValueBean("Anonym", "anonym"));
            }
        }
        return auth;
    }

    /**
     * Default for the autotask map: every role true.
     */
    public static Map<Integer,Boolean> oldSettingCreateAutotask(){
        return createRolesMap(Boolean.valueOf(true));
    }
    /**
     * Parses slot 6039; on failure every role defaults to true through oldSettingCreateAutotask.
     */
    public Map<Integer,Boolean> getCanCreateAutotask() {
        try{
            Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
            String[] mapString = getMetatag(6039).split(" ");
            for(String s: mapString){
                String[] temp = s.split("=");
                map.put(Integer.valueOf(temp[0]), Boolean.valueOf(temp[1]));
            }
            return map;
        } catch(Exception e){
            return oldSettingCreateAutotask();
        }
    }
    /**
     * Writes slot 6039 in the "roleId=value" form.
     */
    public void setCanCreateAutotask(Map<Integer,Boolean> map) {
        String s = "";
        for( Integer roleId: map.keySet()){
            s += roleId + "=" + map.get(roleId)+" ";
        }
        setMetatag(6039, s.trim());
    }

    /**
     * Four-string variant for slot 6039; only an exact "true" enables a role.
     */
    public void setCanCreateAutotask(String valueC, String valueCM,  String valueD,  String valueSM){
       Map<Integer,Boolean> ret = new HashMap<Integer,Boolean>();
       ret.put(2, valueC != null && valueC.equals("true"));
       ret.put(16, valueCM != null && valueCM.equals("true"));
       ret.put(8, valueD != null && valueD.equals("true"));
       ret.put(4, valueSM != null && valueSM.equals("true"));
       setCanCreateAutotask(ret);
    }
}
