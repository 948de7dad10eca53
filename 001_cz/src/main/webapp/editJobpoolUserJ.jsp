<%-- Notification settings of the users of one pool (EditJobpoolUserJAction, saved by SaveJobpoolUserUAction;
     a pop-up window): choose the user, then how he is notified of the pool's tasks. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html-1.0.2" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="pool.notifications"/></title>
</head>
<body>
<h1><bean:message key="pool.notifications"/>: <bean:write name="notif_jobpool" property="name" scope="session"/></h1>
<form action="editJobpoolUserJ.do" method="get">
<input type="hidden" name="jobpoolId" value="<bean:write name="jobpoolUserForm" property="jobpoolId"/>">
<html:select property="userId" name="jobpoolUserForm"><html:options collection="notif_users" property="value" labelProperty="label"/></html:select>
<input type="submit" value="<bean:message key="pool.choose"/>">
</form>
<html:errors/>
<logic:present name="notif_user" scope="session">
<h2><bean:write name="notif_user" property="fullname" scope="session"/></h2>
<%@ include file="jobpoolUserForm.jspf" %>
</logic:present>
</body>
</html>
