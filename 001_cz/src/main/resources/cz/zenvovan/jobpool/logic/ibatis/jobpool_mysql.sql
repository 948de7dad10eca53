-- Base schema of the Taskpool database for MariaDB/MySQL ("mysql").
-- Loaded by bin/database.sh into an empty database and by DBUpdates version 1.
-- Each statement ends with ";" at the end of a line; stored functions are single RETURN
-- expressions, so the file needs no DELIMITER.

-- ---------------------------------------------------------------- customers, users, pools

CREATE TABLE IF NOT EXISTS lang (
  id INT NOT NULL PRIMARY KEY,
  code VARCHAR(5) NOT NULL,
  name VARCHAR(50) NOT NULL
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS status (
  id INT NOT NULL,
  langId INT NOT NULL,
  name VARCHAR(50) NOT NULL,
  PRIMARY KEY (id, langId)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS customer (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  userId INT NOT NULL DEFAULT 0,
  name VARCHAR(255),
  code VARCHAR(50),
  statusid INT NOT NULL DEFAULT 1,
  users INT NOT NULL DEFAULT 0,
  devUsers INT NOT NULL DEFAULT 0,
  jobpools INT NOT NULL DEFAULT 0,
  hdpools INT NOT NULL DEFAULT 0,
  jobs INT NOT NULL DEFAULT 0,
  hash VARCHAR(64),
  expirationDate BIGINT,
  logo VARCHAR(255),
  url VARCHAR(255),
  ownUsername TINYINT(1) NOT NULL DEFAULT 0,
  createdDate DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS user (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  customerId INT NOT NULL DEFAULT 0,
  username VARCHAR(100),
  password VARCHAR(64),
  firstname VARCHAR(100),
  lastname VARCHAR(100),
  fullname VARCHAR(201) AS (CONCAT(IFNULL(firstname, ''), ' ', IFNULL(lastname, ''))) VIRTUAL,
  email VARCHAR(255),
  phone VARCHAR(50),
  cdate DATETIME DEFAULT CURRENT_TIMESTAMP,
  statusid INT NOT NULL DEFAULT 1,
  langid INT NOT NULL DEFAULT 1,
  activeJobpoolId INT NOT NULL DEFAULT 0,
  ownnotif TINYINT(1) NOT NULL DEFAULT 0,
  notifType INT NOT NULL DEFAULT 2,
  notifInterval INT NOT NULL DEFAULT 0,
  notifStart VARCHAR(5),
  notifStop VARCHAR(5),
  ldapSync TINYINT(1) NOT NULL DEFAULT 0,
  lastTasks TEXT,
  timeOfRememberMe INT NOT NULL DEFAULT 86400,
  automaticLogin TINYINT(1) NOT NULL DEFAULT 0,
  KEY user_username (username),
  KEY user_customer (customerId)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS jobpool (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  customerId INT NOT NULL DEFAULT 0,
  name VARCHAR(255),
  category VARCHAR(255),
  statusId INT NOT NULL DEFAULT 1,
  date DATETIME,
  email VARCHAR(255),
  days INT NOT NULL DEFAULT 0,
  type INT NOT NULL DEFAULT 0,
  ownnotif TINYINT(1) NOT NULL DEFAULT 0,
  notifType INT NOT NULL DEFAULT 2,
  notifInterval INT NOT NULL DEFAULT 0,
  notifStart VARCHAR(5),
  notifStop VARCHAR(5),
  poolType TINYINT(1) NOT NULL DEFAULT 0,
  invoiceLoop TINYINT(1) NOT NULL DEFAULT 0,
  shortLoop TINYINT(1) NOT NULL DEFAULT 0,
  cmApproveReal TINYINT(1) NOT NULL DEFAULT 0,
  smApproveReal TINYINT(1) NOT NULL DEFAULT 0,
  canBeTaken INT NOT NULL DEFAULT 0,
  canBeAssigned TINYINT(1) NOT NULL DEFAULT 0,
  returnTo INT NOT NULL DEFAULT 0,
  autoArchiv TINYINT(1) NOT NULL DEFAULT 0,
  propZad INT NOT NULL DEFAULT 0,
  propDev INT NOT NULL DEFAULT 0,
  propDevS INT NOT NULL DEFAULT 0,
  devCanCreate TINYINT(1) NOT NULL DEFAULT 0,
  marktimeSyncState INT NOT NULL DEFAULT 0,
  marktimeTemplateId VARCHAR(50),
  logo VARCHAR(255) NOT NULL DEFAULT '',
  KEY jobpool_customer (customerId)
) DEFAULT CHARSET=utf8;

-- roles: 1 administrator, 2 customer, 4 service manager, 8 developer, 16 customer manager
CREATE TABLE IF NOT EXISTS accesslist (
  userId INT NOT NULL,
  jobpoolId INT NOT NULL DEFAULT 0,
  roleId INT NOT NULL,
  KEY accesslist_user (userId),
  KEY accesslist_pool (jobpoolId, roleId)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS deadlineRight (
  jobpoolId INT NOT NULL,
  roleId INT NOT NULL,
  stateId INT NOT NULL,
  value TINYINT(1) NOT NULL DEFAULT 0,
  KEY deadlineRight_pool (jobpoolId, roleId, stateId)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS priceRight LIKE deadlineRight;

CREATE TABLE IF NOT EXISTS priorityRight LIKE deadlineRight;

CREATE TABLE IF NOT EXISTS jobpooluser (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  userId INT NOT NULL,
  jobpoolId INT NOT NULL,
  notifBy INT NOT NULL DEFAULT 1,
  notifType INT NOT NULL DEFAULT 2,
  notifInterval INT NOT NULL DEFAULT 0,
  notifStart VARCHAR(5),
  notifStop VARCHAR(5),
  ownnotif TINYINT(1) NOT NULL DEFAULT 0,
  UNIQUE KEY jobpooluser_user_pool (userId, jobpoolId)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS updatelog (
  version INT NOT NULL PRIMARY KEY,
  state VARCHAR(20),
  timeStart BIGINT,
  timeStop BIGINT,
  comment TEXT
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS logy (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  created DATETIME DEFAULT CURRENT_TIMESTAMP,
  category VARCHAR(100),
  developer VARCHAR(100),
  message TEXT
) DEFAULT CHARSET=utf8;

-- version 1 of the update log (DBUpdatesImpl) is this schema
INSERT IGNORE INTO updatelog (version, state, timeStart, timeStop, comment) VALUES (1, 'DONE_SUCCESSFUL', 0, 0, 'Base schema');

INSERT IGNORE INTO lang (id, code, name) VALUES (1, 'EN', 'English'), (2, 'CS', 'Česky'), (3, 'DE', 'Deutsch');

INSERT IGNORE INTO status (id, langId, name) VALUES
  (1, 1, 'active'), (2, 1, 'closed'),
  (1, 2, 'aktivní'), (2, 2, 'uzavřený'),
  (1, 3, 'aktiv'), (2, 3, 'geschlossen');

-- ---------------------------------------------------------------- tasks

-- states: 0 created, 1 just created, 2 new, 3 wait for assign, 4 created for, 10 taken, 13 returned,
-- 16 assigned, 20 finished, 23 approved returned, 25 approved, 30 confirmed, 35 invoiced,
-- 40 disabled, 50 archived, 201 wait for info, 202 new conditions; idx: see ChangeOrder.calculateIndex
CREATE TABLE IF NOT EXISTS job (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  jobSeqId INT NOT NULL DEFAULT 0,
  jobpoolId INT NOT NULL DEFAULT 0,
  name VARCHAR(255),
  description TEXT,
  stateId INT NOT NULL DEFAULT 0,
  prevState INT NOT NULL DEFAULT 0,
  idx INT NOT NULL DEFAULT 30,
  createdBy INT NOT NULL DEFAULT 0,
  createdDate DATETIME,
  takenBy INT NOT NULL DEFAULT 0,
  takenDate DATETIME,
  deadline DATETIME,
  priority INT NOT NULL DEFAULT 6,
  price VARCHAR(50),
  price2 VARCHAR(50),
  currency VARCHAR(10),
  dph VARCHAR(50),
  invoice VARCHAR(255),
  handover DATETIME,
  finished DATETIME,
  approved DATETIME,
  confirmed DATETIME,
  archived DATETIME,
  componentId INT NOT NULL DEFAULT 0,
  marktimeTaskId VARCHAR(50),
  marktimeTaskState INT NOT NULL DEFAULT 0,
  helpdeskUserName VARCHAR(255),
  helpdeskCompany VARCHAR(255),
  helpdeskPhone VARCHAR(100),
  helpdeskEmail VARCHAR(255),
  helpdeskPlace VARCHAR(255),
  helpdeskUserId VARCHAR(255),
  helpdeskNote TEXT,
  helpdeskPrefLang VARCHAR(10),
  helpdeskAuthentication VARCHAR(50),
  KEY job_pool (jobpoolId, jobSeqId),
  KEY job_component (componentId)
) DEFAULT CHARSET=utf8;

-- stateId: a job state, or -1 comment, -2 priority changed, -3 hidden comment, -4 just comment,
-- 55 dynamic field changed, 60 new deadline, 100/101 name/description changed, 102-104 MarkTime
CREATE TABLE IF NOT EXISTS historystate (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  jobId INT NOT NULL,
  stateId INT NOT NULL DEFAULT 0,
  condId INT NOT NULL DEFAULT 0,
  comments TEXT,
  uploadPath VARCHAR(255),
  uploadDesc VARCHAR(255),
  jobURL VARCHAR(255),
  created DATETIME,
  createdBy INT NOT NULL DEFAULT 0,
  assignedTo INT NOT NULL DEFAULT 0,
  deadline VARCHAR(30),
  priority INT NOT NULL DEFAULT 0,
  price VARCHAR(50),
  currency VARCHAR(10),
  pubId INT NOT NULL DEFAULT 0,
  dynFieldId INT NOT NULL DEFAULT 0,
  dynFieldValue TEXT,
  bundleId VARCHAR(64),
  componentId INT NOT NULL DEFAULT 0,
  KEY historystate_job (jobId, created),
  KEY historystate_bundle (bundleId)
) DEFAULT CHARSET=utf8;

-- valueDate: milliseconds since 1970
CREATE TABLE IF NOT EXISTS dynamicfieldvalue (
  jobId INT NOT NULL,
  dynamicFieldId INT NOT NULL,
  valueString TEXT,
  valueNumber DOUBLE,
  valueRadioSelect VARCHAR(255),
  valueDate BIGINT,
  PRIMARY KEY (jobId, dynamicFieldId),
  KEY dynamicfieldvalue_field (dynamicFieldId)
) DEFAULT CHARSET=utf8;

-- stateId -2: visible, -3: visible in overview, otherwise the access in that workflow state
CREATE TABLE IF NOT EXISTS useddynamicfield (
  jobpoolId INT NOT NULL,
  fieldId INT NOT NULL,
  roleId INT NOT NULL,
  stateId INT NOT NULL,
  value TINYINT(1) NOT NULL DEFAULT 0,
  sort INT NOT NULL DEFAULT 0,
  KEY useddynamicfield_pool (jobpoolId, fieldId)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS wfondf (
  dynamicFieldId INT NOT NULL,
  targetDfValue VARCHAR(255),
  targetWfState INT,
  KEY wfondf_field (dynamicFieldId)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS dfonwf (
  dynamicFieldId INT NOT NULL,
  targetWfState INT,
  sourceDfValue VARCHAR(255),
  targetDfValue VARCHAR(255),
  KEY dfonwf_field (dynamicFieldId)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS dfondftransition (
  dynamicFieldId INT NOT NULL,
  sourceDfValue VARCHAR(255),
  targetDfValue VARCHAR(255),
  KEY dfondftransition_field (dynamicFieldId)
) DEFAULT CHARSET=utf8;

-- mails of a digest waiting for their send time (BulkMailer)
CREATE TABLE IF NOT EXISTS emaillog (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  userId INT NOT NULL,
  jobpoolId INT NOT NULL,
  jobId INT NOT NULL DEFAULT 0,
  jobSeqId INT NOT NULL DEFAULT 0,
  title VARCHAR(255),
  body MEDIUMTEXT,
  created DATETIME DEFAULT CURRENT_TIMESTAMP,
  KEY emaillog_user_pool (userId, jobpoolId)
) DEFAULT CHARSET=utf8;

-- active: 1 active, 2 not active; done: 1 no more runs; triggerNextRun, triggerLastRun,
-- nextDeadline: milliseconds since 1970
CREATE TABLE IF NOT EXISTS autotask (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  description TEXT,
  pool INT NOT NULL DEFAULT 0,
  customer INT NOT NULL DEFAULT 0,
  creator INT NOT NULL DEFAULT 0,
  creatorFor INT NOT NULL DEFAULT 0,
  taken INT NOT NULL DEFAULT 0,
  priority INT NOT NULL DEFAULT 0,
  ruleName VARCHAR(255),
  active INT NOT NULL DEFAULT 0,
  done INT NOT NULL DEFAULT 0,
  freqType INT NOT NULL DEFAULT 0,
  freqDailyDay INT NOT NULL DEFAULT 0,
  freqWeeklyWeek INT NOT NULL DEFAULT 0,
  freqWeeklyMo INT NOT NULL DEFAULT 0,
  freqWeeklyTu INT NOT NULL DEFAULT 0,
  freqWeeklyWe INT NOT NULL DEFAULT 0,
  freqWeeklyTh INT NOT NULL DEFAULT 0,
  freqWeeklyFr INT NOT NULL DEFAULT 0,
  freqWeeklySa INT NOT NULL DEFAULT 0,
  freqWeeklySu INT NOT NULL DEFAULT 0,
  freqMonthlyDay INT NOT NULL DEFAULT 0,
  freqMonthlyMonth INT NOT NULL DEFAULT 0,
  freqAnuallyDay INT NOT NULL DEFAULT 0,
  freqAnuallyMonth INT NOT NULL DEFAULT 0,
  deadline INT NOT NULL DEFAULT 0,
  startDate VARCHAR(30),
  rangeType INT NOT NULL DEFAULT 0,
  rangeLimitCount INT NOT NULL DEFAULT 0,
  rangeLimitDate VARCHAR(30),
  triggerCount INT NOT NULL DEFAULT 0,
  triggerNextRun BIGINT NOT NULL DEFAULT 0,
  triggerLastRun BIGINT NOT NULL DEFAULT 0,
  nextDeadline BIGINT NOT NULL DEFAULT 0,
  KEY autotask_customer (customer)
) DEFAULT CHARSET=utf8;

-- status: 1 active, 2 inactive, 3 error
CREATE TABLE IF NOT EXISTS template (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  customerId INT NOT NULL,
  name VARCHAR(255),
  format VARCHAR(20),
  encoding VARCHAR(50),
  status INT NOT NULL DEFAULT 1,
  inDetail TINYINT(1) NOT NULL DEFAULT 0,
  inOverview TINYINT(1) NOT NULL DEFAULT 0,
  KEY template_customer (customerId)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS usetemplate (
  templateId INT NOT NULL,
  poolId INT NOT NULL,
  `use` TINYINT(1) NOT NULL DEFAULT 0,
  showCustomer TINYINT(1) NOT NULL DEFAULT 0,
  showCustomerManager TINYINT(1) NOT NULL DEFAULT 0,
  showDeveloper TINYINT(1) NOT NULL DEFAULT 0,
  showServiceManager TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (templateId, poolId)
) DEFAULT CHARSET=utf8;

-- status: 1 active, 2 inactive
CREATE TABLE IF NOT EXISTS notification (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  customerId INT NOT NULL,
  status INT NOT NULL DEFAULT 1,
  conditions TEXT,
  mailTo TEXT,
  ownAction TINYINT(1) NOT NULL DEFAULT 0,
  mailSubject VARCHAR(255),
  mailBody TEXT,
  KEY notification_customer (customerId, status)
) DEFAULT CHARSET=utf8;

-- helpdesk users' e-mail addresses in a pool; authenticationId 'ldap' or 'database'
CREATE TABLE IF NOT EXISTS pop3mapping (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  pool INT NOT NULL,
  email VARCHAR(255),
  ldapUserId VARCHAR(255),
  langId VARCHAR(10),
  authenticationId VARCHAR(20),
  status INT NOT NULL DEFAULT 0,
  KEY pop3mapping_pool (pool)
) DEFAULT CHARSET=utf8;

-- taskpool users' e-mail addresses (or domain endings) of a customer
CREATE TABLE IF NOT EXISTS taskpoolpop3mapping (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  customerId INT NOT NULL,
  userId INT NOT NULL,
  email VARCHAR(255) NOT NULL,
  UNIQUE KEY taskpoolpop3mapping_email (customerId, email)
) DEFAULT CHARSET=utf8;

-- Stored functions of the task list (Jobs.listTasks*; ListTasksBean, RecTransCondition).
-- sp_isVisibled: the value when the right row of the role allows it (or there is none), else the default.
CREATE FUNCTION IF NOT EXISTS sp_isVisibled(val VARCHAR(255), rightValue INT, def VARCHAR(255)) RETURNS VARCHAR(255) DETERMINISTIC RETURN IF(rightValue IS NULL OR rightValue <> 0, val, def);

-- sp_toDeadline: days from the handover (or from today if not handed over) to the deadline; < 0 overdue,
-- NULL without a (visible) deadline.
CREATE FUNCTION IF NOT EXISTS sp_toDeadline(deadline VARCHAR(255), handover VARCHAR(255)) RETURNS INT NOT DETERMINISTIC RETURN IF(deadline IS NULL OR deadline = '', NULL, DATEDIFF(deadline, IFNULL(NULLIF(handover, ''), NOW())));

-- sp_nullLast: sort key that puts empty values after the others.
CREATE FUNCTION IF NOT EXISTS sp_nullLast(val VARCHAR(255)) RETURNS INT DETERMINISTIC RETURN IF(val IS NULL OR val = '', 1, 0);

-- sp_dateCompare: (date - now) in whole days ('D'), hours ('H') or minutes ('M'); both in milliseconds.
CREATE FUNCTION IF NOT EXISTS sp_dateCompare(valueDate BIGINT, now BIGINT, unit CHAR(1)) RETURNS BIGINT DETERMINISTIC RETURN FLOOR((valueDate - now) / CASE unit WHEN 'D' THEN 86400000 WHEN 'H' THEN 3600000 ELSE 60000 END);

-- sp_sideTask: whose turn the task is for the logged user: 0 his turn and overdue, 1 his turn, 2 someone
-- else's turn, 3 closed. The turn follows the workflow state: a new task waits for the service manager
-- (or for a developer when tasks can be taken), an assigned or taken one for its developer, a finished one
-- for approval (service or customer manager, pool type) or for the creator's confirmation, a confirmed
-- one for invoicing (invoice loop), a question or new conditions (201, 202) for the creator.
CREATE FUNCTION IF NOT EXISTS sp_sideTask(stateId INT, invoiceLoop INT, shortLoop INT, poolType INT, roleId INT, cmApproveReal INT, smApproveReal INT, canBeTaken INT, createdBy INT, takenBy INT, toDeadline INT, loggedId INT) RETURNS INT DETERMINISTIC RETURN CASE WHEN stateId IN (35, 40, 50) OR (stateId = 30 AND invoiceLoop = 0) THEN 3 WHEN (CASE WHEN stateId IN (0, 2, 4) THEN roleId = 4 OR (roleId = 8 AND canBeTaken <> 0) WHEN stateId = 1 THEN roleId = 4 WHEN stateId IN (3, 10, 13, 16) THEN takenBy = loggedId WHEN stateId IN (20, 23) AND poolType <> 0 THEN (roleId = 16 AND cmApproveReal <> 0) OR (roleId = 4 AND (smApproveReal <> 0 OR cmApproveReal = 0)) WHEN stateId = 30 OR (invoiceLoop <> 0 AND shortLoop = 0 AND stateId IN (20, 23, 25)) THEN roleId = 4 ELSE createdBy = loggedId OR roleId = 16 END) THEN IF(toDeadline < 0, 0, 1) ELSE 2 END;

-- ---------------------------------------------------------------- component store

-- the published row of a component is its current version; each store adds a row with a new objectId
CREATE TABLE IF NOT EXISTS components (
  objectId INT NOT NULL PRIMARY KEY,
  componentId INT NOT NULL,
  version INT NOT NULL DEFAULT 1,
  typeId INT NOT NULL,
  name VARCHAR(255),
  published TINYINT(1) NOT NULL DEFAULT 1,
  conflict INT NOT NULL DEFAULT 0,
  created BIGINT,
  KEY components_component (componentId, published),
  KEY components_type (typeId, published)
) DEFAULT CHARSET=utf8;

-- content holds the first 100 characters of largeContent, for searching
CREATE TABLE IF NOT EXISTS contents (
  objectId INT NOT NULL,
  metatagId INT NOT NULL,
  content VARCHAR(100),
  largeContent LONGTEXT,
  isLarge TINYINT(1) NOT NULL DEFAULT 0,
  parent INT,
  PRIMARY KEY (objectId, metatagId),
  KEY contents_value (metatagId, content)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS contents_old (
  objectId INT NOT NULL,
  metatagId INT NOT NULL,
  content VARCHAR(100),
  largeContent LONGTEXT,
  isLarge TINYINT(1) NOT NULL DEFAULT 0,
  parent INT,
  KEY contents_old_object (objectId)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS metaindex (
  objectId INT NOT NULL,
  metatagId INT NOT NULL,
  pattern VARCHAR(99),
  precise TINYINT(1) NOT NULL DEFAULT 1,
  KEY metaindex_object (objectId),
  KEY metaindex_pattern (metatagId, pattern)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS metatags (
  id INT NOT NULL PRIMARY KEY,
  name VARCHAR(100)
) DEFAULT CHARSET=utf8;

-- a metatag set per component type (id = type id of ComponentBuilderImpl)
CREATE TABLE IF NOT EXISTS metatagsets (
  id INT NOT NULL PRIMARY KEY,
  name VARCHAR(100)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS metatagsetcomposing (
  metatagId INT NOT NULL,
  metatagsetId INT NOT NULL,
  PRIMARY KEY (metatagsetId, metatagId)
) DEFAULT CHARSET=utf8;

-- MarkTime calls and connector calls that failed and are tried again (params: serialized objects)
CREATE TABLE IF NOT EXISTS marktimequeue (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  company VARCHAR(255),
  username VARCHAR(100),
  date BIGINT,
  callId INT NOT NULL DEFAULT 0,
  count INT NOT NULL DEFAULT 0,
  params LONGBLOB
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS synchronization (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  connectorName VARCHAR(255),
  params LONGBLOB,
  date BIGINT,
  count INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8;

-- ProForm storage: one field of a record (category, id)
CREATE TABLE IF NOT EXISTS fields (
  category VARCHAR(100) NOT NULL,
  id VARCHAR(100) NOT NULL,
  field VARCHAR(100) NOT NULL,
  content TEXT,
  PRIMARY KEY (category, id, field),
  KEY fields_field (field)
) DEFAULT CHARSET=utf8;

-- metatags read and written by the component classes, and the set of each component type
-- (a component drops a metatag that is not in the set of its type)

INSERT IGNORE INTO metatags (id, name) VALUES
  (1, 'test'), (2, 'emailStatus'), (3, 'emailPop3'), (4, 'emailLogin'), (5, 'emailPassword'),
  (6, 'errorPageLayoutCz'), (7, 'name'), (8, 'email'), (9, 'poolid'), (10, 'wwwHtmlCz'),
  (11, 'phone'), (12, 'subject'), (13, 'description'), (14, 'attachment'), (15, 'emailActive'),
  (16, 'langAllowedCz'), (17, 'defaultLang'), (18, 'wwwActive'), (19, 'allowedDe'),
  (20, 'allowedEn'), (21, 'wwwHtmlDe'), (22, 'wwwHtmlEn'), (23, 'depoformde'), (24, 'depoformen'),
  (25, 'requiredName'), (26, 'requiredEmail'), (27, 'requiredPhone'), (28, 'requiredSubject'),
  (29, 'requiredDesc'), (30, 'requiredAttachment'), (31, 'emailTextNotif'),
  (32, 'emailTextNotifCz'), (33, 'emailTextNotifDe'), (34, 'emailTextNotifEn'),
  (35, 'emailHtmlNotif'), (36, 'emailHtmlNotifCz'), (37, 'emailHtmlNotifDe'),
  (38, 'emailHtmlNotifEn'), (39, 'headerCz'), (40, 'headerDe'), (41, 'headerEn'),
  (42, 'commentCz'), (43, 'commentDe'), (44, 'commentEn'), (45, 'footerCz'), (46, 'footerDe'),
  (47, 'footerEn'), (48, 'jobpoolId'), (49, 'helpdeskPoolId'), (50, 'date'), (51, 'dateMillis'),
  (52, 'jobpoolId'), (53, 'jid'), (56, 'textWidth'), (57, 'textHeight'), (58, 'textWidth2'),
  (59, 'textHeight2'), (60, 'textWidth3'), (61, 'textHeight3'), (62, 'submitText'),
  (63, 'notifTextCz'), (64, 'notifTextDe'), (65, 'notifTextEn'), (66, 'submitTextDe'),
  (67, 'submitTextEn'), (68, 'notifTextHtml'), (69, 'externalLink'), (70, 'errormsgcz'),
  (71, 'errormsgde'), (72, 'errormsgen'), (73, 'subjectCz'), (74, 'subjectDe'), (75, 'subjectEn'),
  (76, 'fromAddress'), (77, 'smCanCreate'), (79, 'showStatistics'), (81, 'requiredCompany'),
  (82, 'showStatJbm'), (83, 'showStatDev'), (84, 'jbmSeeJbm'), (85, 'jbmSeeJbmng'),
  (86, 'jbmSeePrjmng'), (87, 'jbmSeeDev'), (88, 'jbmngSeeJbm'), (89, 'jbmngSeeJbmng'),
  (90, 'jbmngSeePrjmng'), (91, 'jbmngSeeDev'), (92, 'prjmngSeeJbm'), (93, 'prjmngSeeJbmng'),
  (94, 'prjmngSeePrjmng'), (95, 'prjmngSeeDev'), (96, 'devSeeJbm'), (97, 'devSeeJbmng'),
  (98, 'devSeePrjmng'), (99, 'devSeeDev'), (100, 'priority'), (101, 'maxPriority'),
  (102, 'priorityLabelsCz'), (103, 'priorityLabelsEn'), (104, 'priorityLabelsDe'),
  (107, 'prioRights1'), (108, 'prioRights2'), (109, 'prioRights3'), (110, 'prioRights4'),
  (111, 'priority'), (115, 'canRealChangeNotif'), (116, 'public'), (117, 'hiddenCommentCustomer'),
  (118, 'hiddenCommentDeveloper'), (119, 'requiredPriority'), (200, 'name'),
  (201, 'featureStructure'), (202, 'name'), (203, 'value'), (206, 'language'),
  (207, 'historyStateId'), (208, 'commentId'), (209, 'condition'), (210, 'sorting'), (211, 'type'),
  (212, 'user'), (213, 'user_id'), (214, 'filter_id'), (215, 'access'), (216, 'visible'),
  (217, 'poolId'), (218, 'key'), (219, 'value'), (220, 'type'), (221, 'labels'), (222, 'sort'),
  (223, 'defaultValue'), (224, 'limit1'), (225, 'limit2'), (226, 'idDynamicField'),
  (227, 'idJobpool'), (228, 'active'), (229, 'visibles'), (230, 'accesses'), (231, 'optionIdent'),
  (232, 'active'), (233, 'labels'), (234, 'idCustomer'), (235, 'idDynamicField'),
  (236, 'filterId'), (237, 'taskId'), (238, 'matches'), (239, 'value'), (240, 'language'),
  (241, 'sort'), (242, 'valuesDynField'), (243, 'taskId'), (244, 'indexed'),
  (245, 'dynamicFieldId'), (246, 'dynamicFieldValue'), (247, 'name'), (248, 'categoryId'),
  (249, 'objectId'), (250, 'status'), (251, 'objectId'), (252, 'metatagId'),
  (253, 'changedByType'), (254, 'changedById'), (255, 'newValue'), (256, 'helpdeskPoolId'),
  (257, 'objectId'), (258, 'status'), (259, 'name'), (260, 'companyNumber'), (261, 'vatId'),
  (262, 'comment'), (263, 'customerIdRef'), (264, 'type'), (265, 'street'), (266, 'no'),
  (267, 'zip'), (268, 'country'), (269, 'www'), (270, 'email'), (271, 'phone'), (272, 'fax'),
  (273, 'comment'), (274, 'companyId'), (275, 'addressIdRef'), (276, 'title'), (277, 'name'),
  (278, 'surname'), (279, 'titleAfter'), (280, 'function'), (281, 'gender'), (282, 'phone'),
  (283, 'fax'), (284, 'email'), (285, 'mobile'), (286, 'comment'), (287, 'personIdRef'),
  (288, 'companyId'), (289, 'name'), (290, 'poolId'), (291, 'roleId'), (292, 'accRead'),
  (293, 'accCreate'), (294, 'accEdit'), (295, 'accDelete'), (296, 'userId'), (297, 'accRead'),
  (298, 'accCreate'), (299, 'accEdit'), (300, 'ldapActive'), (301, 'ldapURL'), (302, 'ldapLogin'),
  (303, 'ldapPassword'), (304, 'ldapSearchBase'), (305, 'ldapSearchPattern'),
  (306, 'ldapMapFirstname'), (307, 'ldapMapLastname'), (308, 'ldapMapEmail'),
  (309, 'ldapMapPhone'), (310, 'ldapMapCompany'), (314, 'accDelete'), (315, 'hdOverviewTopCz'),
  (316, 'hdOverviewTopEn'), (317, 'hdOverviewTopDe'), (318, 'hdOverviewLineCz'),
  (319, 'hdOverviewLineEn'), (320, 'hdOverviewLineDe'), (321, 'hdOverviewBottomCz'),
  (322, 'hdOverviewBottomEn'), (323, 'hdOverviewBottomDe'), (324, 'customerId'),
  (325, 'addressId'), (326, 'langId'), (327, 'ldapUseDN'), (328, 'ldapMapLogin'),
  (330, 'hdNeedLogin'), (331, 'hdLoginPageCz'), (332, 'hdLoginPageEn'), (333, 'hdLoginPageDe'),
  (334, 'ldapAuthenticationName'), (335, 'hdAnonymAccessDenied'),
  (336, 'orderedAuthenticationOptions'), (337, 'ldapMapNote'), (400, 'dbActive'),
  (401, 'dbDriver'), (402, 'dbLogin'), (403, 'dbPassword'), (404, 'dbConnect'),
  (405, 'dbSearchPattern'), (406, 'dbMapFirstname'), (407, 'dbMapLastname'), (408, 'dbMapEmail'),
  (409, 'dbMapPhone'), (410, 'dbMapCompany'), (411, 'dbSearchLoginPattern'),
  (426, 'dbSearchUserPattern'), (428, 'dbMapLogin'), (434, 'dbAuthenticationName'),
  (437, 'dbMapNote'), (5001, 'poolWfImpApproveAss'), (5002, 'poolWfCusApproveCon'),
  (5013, 'historyWfCurrency'), (5014, 'historyWfPrice'), (5015, 'historyWfDeadline'),
  (5017, 'historyWfCondId'), (6000, 'virtualTagToDeadline'), (6003, 'archive'), (6005, 'poolId'),
  (6006, 'moduleName'), (6007, 'enabled'), (6008, 'system'), (6015, 'hdNotifSetting'),
  (6016, 'firstItemOfListTasks'), (6017, 'firstItemOfListTasks'), (6018, 'notificationSubject'),
  (6019, 'extendedLabel'), (6020, 'developerCanAssignedOwnerTask'),
  (6021, 'canChangeTaskDescription'), (6022, 'canChangeTaskName'),
  (6023, 'formatPriorityOverview'), (6024, 'formatPriorityDetail'), (6025, 'wfPriceRightCreating'),
  (6026, 'wfDeadlineRightCreating'), (6027, 'createHelpdeskTaskPerTaskpool'), (6029, 'active'),
  (6030, 'commentType'), (6031, 'activeTransitions'), (6032, 'defaultComment'),
  (6033, 'canPlainComment'), (6034, 'canHiddenComment'),
  (6035, 'customerManagerCannotDeactivatedTask'), (6036, 'customerCannotDeactivatedTask'),
  (6037, 'sort'), (6038, 'pop3LastTimeException'), (6039, 'canCreateAutotask'),
  (6100, 'customerConfigureCustId'), (6101, 'customerConfigureLdapActive'),
  (6102, 'customerConfigureLdapUrl'), (6103, 'customerConfigureLdapLogin'),
  (6104, 'customerConfigureLdapPassword'), (6105, 'customerConfigureLdapSearchBase'),
  (6106, 'customerConfigureLdapSearchPattern'), (6107, 'customerConfigureLdapUseDnForLogin'),
  (6108, 'customerConfigureLdapSearchUserPattern'), (6109, 'customerConfigureLdapMapFirstname'),
  (6110, 'customerConfigureLdapMapLastname'), (6111, 'customerConfigureLdapMapEmail'),
  (6112, 'customerConfigureLdapMapPhone'), (6113, 'customerConfigureLdapMapLogin'),
  (9999, 'visiblesInOverview');

INSERT IGNORE INTO metatagsets (id, name) VALUES
  (1, 'Test'), (2, 'HelpdeskPool'), (3, 'HelpdeskInquiry'), (4, 'HelpdeskMapping'),
  (5, 'HelpdeskComment'), (6, 'HelpdeskFilter'), (7, 'HelpdeskLabel'),
  (8, 'HelpdeskCommentMapping'), (9, 'HelpdeskUserFilter'), (10, 'HelpdeskConfig'),
  (11, 'HelpdeskDynamicField'), (12, 'HelpdeskUsedDynamicField'),
  (13, 'HelpdeskOptionDynamicField'), (14, 'FilterIndex'), (15, 'HelpdeskDynamicLabel'),
  (16, 'FilterIndexScheduled'), (17, 'CategoryType'), (18, 'CategoryObject'),
  (19, 'HelpDeskPoolObject'), (20, 'AddressHistory'), (21, 'Company'), (22, 'Address'),
  (23, 'Person'), (24, 'AbcComponent'), (25, 'AddressBookAccessRole'),
  (26, 'AddressBookAccessUser'), (27, 'ConnectorConfigureComponent'),
  (28, 'CustomerConfigureComponent');

INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 1 FROM metatags WHERE
  id IN (1);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 2 FROM metatags WHERE
  id BETWEEN 2 AND 6 OR id BETWEEN 15 AND 47 OR id BETWEEN 56 AND 77 OR id BETWEEN 81 AND 99 OR id
  BETWEEN 101 AND 104 OR id BETWEEN 107 AND 110 OR id BETWEEN 300 AND 310 OR id BETWEEN 315 AND 323
  OR id BETWEEN 330 AND 337 OR id BETWEEN 400 AND 411 OR id BETWEEN 6020 AND 6027 OR id BETWEEN
  6032 AND 6036 OR id IN (10, 52, 79, 115, 117, 118, 119, 326, 327, 328, 426, 428, 434, 437, 5001,
  5002, 6015, 6016, 6018, 6038, 6039);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 3 FROM metatags WHERE
  id BETWEEN 11 AND 14 OR id IN (7, 8, 9, 50, 51, 53, 100, 242, 6000);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 4 FROM metatags WHERE
  id IN (48, 49);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 5 FROM metatags WHERE
  id IN (111, 116, 245, 246, 5013, 5014, 5015, 5017);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 6 FROM metatags WHERE
  id BETWEEN 209 AND 212 OR id IN (200, 201, 217, 6003, 6017);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 7 FROM metatags WHERE
  id IN (202, 203, 206);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 8 FROM metatags WHERE
  id IN (207, 208);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 9 FROM metatags WHERE
  id BETWEEN 213 AND 216;
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 10 FROM metatags WHERE
  id IN (218, 219);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 11 FROM metatags WHERE
  id BETWEEN 220 AND 225 OR id IN (234, 289, 6008, 6031);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 12 FROM metatags WHERE
  id BETWEEN 226 AND 230 OR id IN (241, 9999);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 13 FROM metatags WHERE
  id IN (231, 232, 233, 235, 6019, 6037);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 14 FROM metatags WHERE
  id IN (236, 237, 238);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 15 FROM metatags WHERE
  id IN (239, 240);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 16 FROM metatags WHERE
  id IN (243, 244);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 17 FROM metatags WHERE
  id IN (247, 289);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 18 FROM metatags WHERE
  id IN (248, 249, 250);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 19 FROM metatags WHERE
  id IN (256, 257, 258);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 20 FROM metatags WHERE
  id BETWEEN 251 AND 255;
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 21 FROM metatags WHERE
  id BETWEEN 259 AND 263 OR id IN (324);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 22 FROM metatags WHERE
  id BETWEEN 264 AND 275;
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 23 FROM metatags WHERE
  id BETWEEN 276 AND 288 OR id IN (325);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 24 FROM metatags WHERE
  id BETWEEN 239 AND 248 OR id IN (326, 6029, 6030);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 25 FROM metatags WHERE
  id BETWEEN 290 AND 295;
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 26 FROM metatags WHERE
  id BETWEEN 296 AND 299 OR id IN (314);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 27 FROM metatags WHERE
  id IN (6005, 6006, 6007);
INSERT IGNORE INTO metatagsetcomposing (metatagId, metatagsetId) SELECT id, 28 FROM metatags WHERE
  id BETWEEN 6100 AND 6113;
