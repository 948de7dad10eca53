/*
 * Holds int constants only, grouped by name prefix: METATAG_ and METATAGID_ values, one
 * VIRTUALTAGID_ value, and COMPONENTTYPE_ values. No methods or state exist, and the class is
 * abstract, so it is never instantiated itself and callers read the fields statically. Each field
 * is a compile-time constant, so the Java compiler copies its number into every class that uses
 * it, and changing a value here only reaches those classes once they are recompiled. Numbers
 * repeat across groups, and once within the METATAGID_ group, so a bare int does not identify its
 * constant by itself.
 */
package cz.zenvovan.helpdesk.metadata;

public abstract class ComponentConstants
{
	/**
	 * METATAG_ values run from 1 to 24 without a gap in declaration order, which makes this the
	 * one block of the class that is both contiguous and sorted.
	 */
	public static final int METATAG_TEST = 1;
	public static final int METATAG_EMAILSTATUS = 2;
	public static final int METATAG_POP3 = 3;
	public static final int METATAG_LOGINNAME = 4;
	public static final int METATAG_PASSWORD = 5;
	public static final int METATAG_DEPOFORMCZ = 6;
	public static final int METATAG_NAME = 7;
	public static final int METATAG_EMAIL = 8;
	public static final int METATAG_POOLID = 9;
	public static final int METATAG_WWWHTMLCZ = 10;
	public static final int METATAG_PHONE = 11;
	public static final int METATAG_SUBJECT = 12;
	public static final int METATAG_DESCRIPTION = 13;
	public static final int METATAG_ATTACHMENT = 14;
	public static final int METATAG_EMAILACTIVE = 15;
	public static final int METATAG_ALLOWEDCZ = 16;
	public static final int METATAG_DEFAULTLANG = 17;
	public static final int METATAG_WWWACTIVE = 18;
	public static final int METATAG_ALLOWEDDE = 19;
	public static final int METATAG_ALLOWEDEN = 20;
	public static final int METATAG_WWWHTMLDE = 21;
	public static final int METATAG_WWWHTMLEN = 22;
	public static final int METATAG_DEPOFORMDE = 23;
	public static final int METATAG_DEPOFORMEN = 24;
	/**
	 * These two break the 1 to 24 run: 25 to 35 and 37 to 62 are not used by any METATAG_
	 * constant, so code must not treat the METATAG_ group as one contiguous range.
	 */
	public static final int METATAG_HD_ACK_BODY = 36;
	public static final int METATAG_HD_NOTIF_BODY = 63;

	/**
	 * The LDAP_ values lie between 300 and 337 but share that span with HD_, HI_ and AB_USER_
	 * entries. Declaration order is not numeric order, for example 326 and 327 come between 305
	 * and 306.
	 */
	public static final int METATAGID_LDAP_ACTIVE = 300;
	public static final int METATAGID_LDAP_URL = 301;
	public static final int METATAGID_LDAP_LOGIN = 302;
	public static final int METATAGID_LDAP_PASSWORD = 303;
	public static final int METATAGID_LDAP_SEARCH_BASE = 304;
	public static final int METATAGID_LDAP_SEARCH_PATTERN = 305;
    public static final int METATAGID_LDAP_SEARCH_USER_PATTERN = 326;
    public static final int METATAGID_LDAP_USE_DN = 327;
	public static final int METATAGID_LDAP_MAP_FIRSTNAME = 306;
	public static final int METATAGID_LDAP_MAP_LASTNAME = 307;
	public static final int METATAGID_LDAP_MAP_EMAIL = 308;
	public static final int METATAGID_LDAP_MAP_PHONE = 309;
	public static final int METATAGID_LDAP_MAP_COMPANY = 310;
    public static final int METATAGID_LDAP_MAP_LOGIN = 328;
    /**
     * 334 to 336 follow the HD_ values 330 to 333 declared just below, so in the 330s LDAP_ and
     * HD_ numbers alternate rather than forming a block per prefix.
     */
    public static final int METATAGID_LDAP_AUTHENTICATION_NAME = 334;
    public static final int METATAGID_HD_ANONYM_ACCESS_DENIED = 335;
    public static final int METATAGID_HD_AUTHENTICATION_ORDER = 336;
    public static final int METATAGID_HD_NEED_LOGIN = 330;
    public static final int METATAGID_HD_LOGIN_PAGE_CZ = 331;
    public static final int METATAGID_HD_LOGIN_PAGE_EN = 332;
    public static final int METATAGID_HD_LOGIN_PAGE_DE = 333;

	/**
	 * Several DB_ values equal the LDAP_ value with the same suffix plus 100: ACTIVE 300 and 400,
	 * LOGIN 302 and 402, SEARCH_USER_PATTERN 326 and 426, MAP_LOGIN 328 and 428,
	 * AUTHENTICATION_NAME 334 and 434. Others do not follow this, such as DB_DRIVER 401 beside
	 * LDAP_URL 301.
	 */
	public static final int METATAGID_DB_ACTIVE = 400;
	public static final int METATAGID_DB_DRIVER= 401;
	public static final int METATAGID_DB_LOGIN = 402;
	public static final int METATAGID_DB_PASSWORD = 403;
	public static final int METATAGID_DB_CONNECT = 404;
	public static final int METATAGID_DB_SEARCH_PATTERN = 405;
    /**
     * 411 has no LDAP_ counterpart at 311, because 311 is HI_USER_ID_EXTERN.
     */
    public static final int METATAGID_DB_SEARCH_LOGGIN_PATTERN = 411;
    public static final int METATAGID_DB_SEARCH_USER_PATTERN = 426;
    public static final int METATAGID_DB_MAP_FIRSTNAME = 406;
	public static final int METATAGID_DB_MAP_LASTNAME = 407;
	public static final int METATAGID_DB_MAP_EMAIL = 408;
	public static final int METATAGID_DB_MAP_PHONE = 409;
	public static final int METATAGID_DB_MAP_COMPANY = 410;
    public static final int METATAGID_DB_MAP_LOGIN = 428;
    public static final int METATAGID_DB_AUTHENTICATION_NAME = 434;

    /**
     * The four HI_ values 311, 312, 313 and 329 sit inside the LDAP_ span instead of forming a
     * range of their own.
     */
    public static final int METATAGID_HI_USER_ID_EXTERN = 311;
    public static final int METATAGID_HI_USER_AUTHENTICATION_IDENT = 329;
	public static final int METATAGID_HI_PLACE = 312;
	public static final int METATAGID_HI_HANDOVER = 313;

	/**
	 * Nine consecutive values 315 to 323 in three triples TOP, LINE and BOTTOM, each ordered CZ,
	 * EN, DE, so a value equals 315 plus 3 times the part index plus the language index; for
	 * example LINE_EN is 315 + 3 + 1 = 319 and BOTTOM_DE is 315 + 6 + 2 = 323.
	 */
	public static final int METATAGID_HD_OVERVIEW_TOP_CZ = 315;
	public static final int METATAGID_HD_OVERVIEW_TOP_EN = 316;
	public static final int METATAGID_HD_OVERVIEW_TOP_DE = 317;
	public static final int METATAGID_HD_OVERVIEW_LINE_CZ = 318;
	public static final int METATAGID_HD_OVERVIEW_LINE_EN = 319;
	public static final int METATAGID_HD_OVERVIEW_LINE_DE = 320;
	public static final int METATAGID_HD_OVERVIEW_BOTTOM_CZ = 321;
	public static final int METATAGID_HD_OVERVIEW_BOTTOM_EN = 322;
	public static final int METATAGID_HD_OVERVIEW_BOTTOM_DE = 323;

	/**
	 * CT_CUSTID 289 is not next to CT_NAME 247; it sits between the P_ run ending at 288 and the
	 * AB_ROLE_ run starting at 290.
	 */
	public static final int METATAGID_CT_NAME = 247;
	public static final int METATAGID_CT_CUSTID = 289;

	/**
	 * CO_ 248 to 250, AH_ 251 to 255 and HDPO_ 256 to 258 together make one gap-free run starting
	 * right after CT_NAME 247.
	 */
	public static final int METATAGID_CO_CATEGORY_ID = 248;
	public static final int METATAGID_CO_OBJECT_ID = 249;
	public static final int METATAGID_CO_STATUS = 250;

	public static final int METATAGID_AH_OBJECT_ID = 251;
	public static final int METATAGID_AH_METATAG_ID = 252;
	public static final int METATAGID_AH_CHANGED_BY_TYPE = 253;
	public static final int METATAGID_AH_CHANGED_BY_ID = 254;
	public static final int METATAGID_AH_NEW_VALUE = 255;

	public static final int METATAGID_HDPO_HELPDESKPOOLS_ID = 256;
	public static final int METATAGID_HDPO_OBJECT_ID = 257;
	public static final int METATAGID_HDPO_STATUS = 258;
	
	/**
	 * C_ values 259 to 263 continue that run; C_CUSTOMER_ID 324 lies far outside it, next to
	 * P_ADDRESS_ID 325.
	 */
	public static final int METATAGID_C_NAME = 259;
	public static final int METATAGID_C_COMPANY_NUMBER = 260;
	public static final int METATAGID_C_VAT_ID = 261;
	public static final int METATAGID_C_COMMENT = 262;
	public static final int METATAGID_C_CUSTOMER_ID_REF = 263;
    public static final int METATAGID_C_CUSTOMER_ID = 324;

	/**
	 * The twelve A_ values form the consecutive run 264 to 275, continuing directly after
	 * C_CUSTOMER_ID_REF 263.
	 */
	public static final int METATAGID_A_TYPE = 264;
	public static final int METATAGID_A_STREET = 265;
	public static final int METATAGID_A_NO = 266;
	public static final int METATAGID_A_ZIP = 267;
	public static final int METATAGID_A_COUNTRY = 268;
	public static final int METATAGID_A_WWW = 269;
	public static final int METATAGID_A_EMAIL = 270;
	public static final int METATAGID_A_PHONE = 271;
	public static final int METATAGID_A_FAX = 272;
	public static final int METATAGID_A_COMMENT = 273;
	public static final int METATAGID_A_COMPANY_ID = 274;
	public static final int METATAGID_A_ADDRESS_ID_REF = 275;
	
	/**
	 * P_ values 276 to 288 run on from the A_ block; P_ADDRESS_ID 325 is outside that run, so the
	 * P_ group has no single range.
	 */
	public static final int METATAGID_P_TITLE = 276;
	public static final int METATAGID_P_NAME = 277;
	public static final int METATAGID_P_SURNAME = 278;
	public static final int METATAGID_P_TITLE_AFTER = 279;
	public static final int METATAGID_P_FUNCTION = 280;
	public static final int METATAGID_P_GENDER = 281;
	public static final int METATAGID_P_PHONE = 282;
	public static final int METATAGID_P_FAX = 283;
	public static final int METATAGID_P_EMAIL = 284;
	public static final int METATAGID_P_MOBILE = 285;
	public static final int METATAGID_P_COMMENT = 286;
	public static final int METATAGID_P_PERSON_ID_REF = 287;
	public static final int METATAGID_P_COMPANY_ID = 288;
    public static final int METATAGID_P_ADDRESS_ID = 325;

	/**
	 * AB_ROLE_ 290 to 295 and AB_USER_ 296 to 299 are consecutive.
	 */
	public static final int METATAGID_AB_ROLE_POOL_ID = 290;
	public static final int METATAGID_AB_ROLE_ROLE_ID = 291;
	public static final int METATAGID_AB_ROLE_ACC_READ = 292;
	public static final int METATAGID_AB_ROLE_ACC_CREATE = 293;
	public static final int METATAGID_AB_ROLE_ACC_EDIT = 294;
	public static final int METATAGID_AB_ROLE_ACC_DELETE = 295;

	public static final int METATAGID_AB_USER_USER_ID = 296;
	public static final int METATAGID_AB_USER_ACC_READ = 297;
	public static final int METATAGID_AB_USER_ACC_CREATE = 298;
	public static final int METATAGID_AB_USER_ACC_EDIT = 299;
	/**
	 * This is 314 rather than the next number 300, which LDAP_ACTIVE already holds.
	 */
	public static final int METATAGID_AB_USER_ACC_DELETE = 314;
	
	/**
	 * POOL_WF_ values 5000 to 5010 are consecutive; the PRICE_RIGHT block 5003 to 5006 and the
	 * DEAD_RIGHT block 5007 to 5010 both use the suffix order CUS, IMP, CUM, SEM.
	 */
	public static final int METATAGID_POOL_WF_SM_APPROVE_REAL = 5000;
	public static final int METATAGID_POOL_WF_IMP_APPROVE_ASS = 5001;
	public static final int METATAGID_POOL_WF_CUS_APPROVE_CON = 5002;
	public static final int METATAGID_POOL_WF_PRICE_RIGHT_CUS = 5003;
	public static final int METATAGID_POOL_WF_PRICE_RIGHT_IMP = 5004;
	public static final int METATAGID_POOL_WF_PRICE_RIGHT_CUM = 5005;
	public static final int METATAGID_POOL_WF_PRICE_RIGHT_SEM = 5006;
	public static final int METATAGID_POOL_WF_DEAD_RIGHT_CUS = 5007;
	public static final int METATAGID_POOL_WF_DEAD_RIGHT_IMP = 5008;
	public static final int METATAGID_POOL_WF_DEAD_RIGHT_CUM = 5009;
	public static final int METATAGID_POOL_WF_DEAD_RIGHT_SEM = 5010;
	/**
	 * Shares the value 6005 with CONNECTOR_CONFIGURE_POOL_ID, so a switch statement cannot list
	 * both as separate case labels and a comparison by number cannot tell them apart.
	 */
	public static final int METATAGID_POOL_CATEGORY = 6005;
        
	/**
	 * TASK_WF_ and HISTORY_WF_ together use 5011 to 5021, declared out of numeric order; 5016 is
	 * taken by no constant in this class.
	 */
	public static final int METATAGID_TASK_WF_PREV_STATE = 5011;
	public static final int METATAGID_TASK_WF_CURRENCY = 5012;
    public static final int METATAGID_TASK_WF_PRICE2 = 5021;
	public static final int METATAGID_TASK_WF_NEW_PRICE = 5018;
    public static final int METATAGID_TASK_WF_NEW_CURRENCY = 5019;
	public static final int METATAGID_TASK_WF_NEW_DEADLINE = 5020;
	
	public static final int METATAGID_HISTORY_WF_CURRENCY = 5013;
	public static final int METATAGID_HISTORY_WF_PRICE = 5014;
	public static final int METATAGID_HISTORY_WF_COND_ID = 5017;
	public static final int METATAGID_HISTORY_WF_DEADLINE = 5015;
	
	/**
	 * The helpdesk settings from here on use 6000 to 6039; 6009 to 6014 are not used, and 6005 is
	 * the only number assigned twice.
	 */
	public static final int METATAGID_INQUIRY_HANDOVER = 6000;
	public static final int METATAGID_INQUIRY_TIMESTAMP_APPROVED = 6001;
	public static final int METATAGID_INQUIRY_TIMESTAMP_FINISHED = 6002;
    
	public static final int METATAGID_FILTER_ARCHIVE = 6003;
	/**
	 * 6017 differs from FIRST_ITEM_OF_LIST_TASKS 6016 below, though the names differ only by the
	 * FILTER_ part.
	 */
	public static final int METATAGID_FILTER_FIRST_ITEM_OF_LIST_TASKS = 6017;
	
	/**
	 * The only VIRTUALTAGID_ constant; 7000 is larger than every METATAGID_ value except 9999.
	 */
	public static final int VIRTUALTAGID_TODEADLINE = 7000;
	
	public static final int METATAGID_HD_NOTIF_SETTING = 6015;

	public static final int METATAGID_FIRST_ITEM_OF_LIST_TASKS = 6016;
	
	public static final int METATAGID_COMMENT_ID_BUNDLE = 6004;
	
	/**
	 * Same number as POOL_CATEGORY above; any lookup keyed by this int will also match that
	 * constant.
	 */
	public static final int METATAGID_CONNECTOR_CONFIGURE_POOL_ID = 6005;
	public static final int METATAGID_CONNECTOR_CONFIGURE_MODULE_NAME = 6006;
	public static final int METATAGID_CONNECTOR_CONFIGURE_IS_ENABLED = 6007;
	
	public static final int METATAGID_DYNAMIC_FIELD_IS_SYSTEM = 6008;
	
	/**
	 * CUSTOMER_CONFIGURE_ values 6100 to 6113 are consecutive. After CUST_ID their suffixes follow
	 * the LDAP_ group's order (ACTIVE, URL, LOGIN, PASSWORD, SEARCH_BASE, SEARCH_PATTERN, the DN
	 * and user pattern pair, then the MAP entries), but with no COMPANY or NOTE entry.
	 */
	public static final int METATAGID_CUSTOMER_CONFIGURE_CUST_ID = 6100;
	public static final int METATAGID_CUSTOMER_CONFIGURE_LDAP_ACTIVE = 6101;
	public static final int METATAGID_CUSTOMER_CONFIGURE_LDAP_URL = 6102;
	public static final int METATAGID_CUSTOMER_CONFIGURE_LDAP_LOGIN = 6103;
	public static final int METATAGID_CUSTOMER_CONFIGURE_LDAP_PASSWORD = 6104;
	public static final int METATAGID_CUSTOMER_CONFIGURE_LDAP_SEARCH_BASE = 6105;
	public static final int METATAGID_CUSTOMER_CONFIGURE_LDAP_SEARCH_PATTERN = 6106;
    public static final int METATAGID_CUSTOMER_CONFIGURE_LDAP_USE_DN_FOR_LOGIN = 6107;
    public static final int METATAGID_CUSTOMER_CONFIGURE_LDAP_SEARCH_USER_PATTERN = 6108;	
	public static final int METATAGID_CUSTOMER_CONFIGURE_LDAP_MAP_FIRSTNAME = 6109;
	public static final int METATAGID_CUSTOMER_CONFIGURE_LDAP_MAP_LASTNAME = 6110;
	public static final int METATAGID_CUSTOMER_CONFIGURE_LDAP_MAP_EMAIL = 6111;
    public static final int METATAGID_CUSTOMER_CONFIGURE_LDAP_MAP_PHONE = 6112;	
	public static final int METATAGID_CUSTOMER_CONFIGURE_LDAP_MAP_LOGIN = 6113;
	

	/**
	 * COMPONENTTYPE_ values 1 to 28 are consecutive with no repeats, yet they overlap METATAG_
	 * values 1 to 24, so 1 is both COMPONENTTYPE_TEST and METATAG_TEST and an int alone does not
	 * say which group it belongs to.
	 */
	public static final int COMPONENTTYPE_TEST = 1;
	public static final int COMPONENTTYPE_HDPOOL = 2;
	public static final int COMPONENTTYPE_HDINQUIRY = 3;
	public static final int COMPONENTTYPE_HDMAPPING = 4;
	public static final int COMPONENTTYPE_HDCOMMENT = 5;
	public static final int COMPONENTTYPE_HDFILTER = 6;
	public static final int COMPONENTTYPE_HDLABEL = 7;
	public static final int COMPONENTTYPE_HDCOMMENTMAPPING = 8;	
	public static final int COMPONENTTYPE_HDUSERFILTER = 9;
	public static final int COMPONENTTYPE_HDCONFIG = 10;	
	public static final int COMPONENTTYPE_HD_DYNAMIC_FIELD = 11;
	public static final int COMPONENTTYPE_HD_USED_DYNAMIC_FIELD = 12;
	public static final int COMPONENTTYPE_HD_OPTION_DYNAMIC_FIELD = 13;
	public static final int COMPONENTTYPE_FILTERINDEX = 14;
	public static final int COMPONENTTYPE_HD_DYNAMIC_LABEL = 15;
	public static final int COMPONENTTYPE_FILTERINDEXSCHEDULED = 16;
	public static final int COMPONENTTYPE_CATEGORY_TYPE = 17;
	public static final int COMPONENTTYPE_CATEGORY_OBJECT = 18;
	public static final int COMPONENTTYPE_HD_POOL_OBJECT = 19;
	
	/**
	 * 20 to 28 continue directly after HD_POOL_OBJECT 19, so the whole COMPONENTTYPE_ group stays
	 * one unbroken range.
	 */
	public static final int COMPONENTTYPE_ADDRESS_HISTORY = 20;
	public static final int COMPONENTTYPE_COMPANY = 21;
	public static final int COMPONENTTYPE_ADDRESS = 22;
	public static final int COMPONENTTYPE_PERSON = 23;
	public static final int COMPONENTTYPE_ABC = 24;
	public static final int COMPONENTTYPE_ADDRESS_ROLE = 25;
	public static final int COMPONENTTYPE_ADDRESS_USER = 26;	
	public static final int COMPONENTTYPE_CONNECTOR_CONFIGURE  = 27;
	public static final int COMPONENTTYPE_CUSTOMER_CONFIGURE  = 28;


	/**
	 * 9999 is the largest value in the class and sits apart from every other range.
	 */
	public static final int METATAGID_DYNAMIC_FIELD_VISIBLED_IN_OVERVIEW = 9999;	

    /**
     * 6018 to 6039 continue the 6000s run with no repeats; LDAP_MAP_NOTE and DB_MAP_NOTE below are
     * the only values declared here that fall outside it.
     */
    public static final int METATAGID_NOTIFICATION_SUBJECT = 6018;	
    public static final int METATAGID_OPTION_EXTENDED_LABEL = 6019;
    public static final int METATAGID_DEVELOPER_CAN_ASSIGNED_OWNER_TASK = 6020;
    public static final int METATAGID_CAN_CHANGE_TASK_DESCRIPTION = 6021;	
    public static final int METATAGID_CAN_CHANGE_TASK_NAME = 6022;
 
    public static final int METATAGID_FORMAT_OF_PRIORITY_OVERVIEW = 6023;
    public static final int METATAGID_FORMAT_OF_PRIORITY_DETAIL = 6024;
    
    public static final int METATAGID_WF_PRICE_RIGHT_CREATING = 6025;
    public static final int METATAGID_WF_DEADLINE_RIGHT_CREATING = 6026;
    
    public static final int METATAGID_CREATE_HELPDESK_TASK_PER_TASKPOOL = 6027;
    public static final int METATAGID_CUSTOMER_MANAGER_APPROVED_IMPLEMETATION = 6028;
        
    public static final int METATAGID_ABC_ACTIVE = 6029;
    
    public static final int METATAGID_ABC_COMMENT_TYPE = 6030;

    public static final int METATAGID_DYNAMIC_FIELD_DF_TRANSITIONS = 6031;

    public static final int METATAGID_DEFAULT_COMMENT = 6032;

    public static final int METATAGID_CAN_PLAIN_COMMENT = 6033;

    public static final int METATAGID_CAN_HIDDEN_COMMENT = 6034;
    
    public static final int METATAGID_CUSTOMER_MANAGER_CANNOT_DEACTIVATED_TASK = 6035;    
    public static final int METATAGID_CUSTOMER_CANNOT_DEACTIVATED_TASK = 6036;

    /**
     * 337 and 437 belong numerically to the LDAP_ and DB_ spans declared near the top; where they
     * are declared has no effect on their value.
     */
    public static final int METATAGID_LDAP_MAP_NOTE = 337;
    public static final int METATAGID_DB_MAP_NOTE = 437;    
    public static final int METATAGID_OPTION_SORT = 6037;    
    public static final int METATAGID_POP3_LAST_TIME_EXCEPTION = 6038;
    public static final int METATAGID_CAN_CREATE_AUTOTASK = 6039;
}
