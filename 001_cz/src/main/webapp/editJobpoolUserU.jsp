<%-- Notification settings of one user in each of his pools (EditJobpoolUserUAction, saved by
     SaveJobpoolUserUAction; a pop-up window): choose the pool, then how the user is notified of its tasks.
     It also shows the errors of a save from the pool's page (editJobpoolUserJ.jsp), which sets no pool list. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html-1.0.2" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="user.notifications"/></title>
</head>
<body>
<h1><bean:message key="user.notifications"/>: <bean:write name="notif_user" property="fullname" scope="session"/></h1>
<logic:present name="notif_jobpools" scope="session">
<form action="editJobpoolUserU.do" method="get">
<input type="hidden" name="userId" value="<bean:write name="jobpoolUserForm" property="userId"/>">
<html:select property="jobpoolId" name="jobpoolUserForm"><html:options collection="notif_jobpools" property="value" labelProperty="label"/></html:select>
<input type="submit" value="<bean:message key="pool.choose"/>">
</form>
</logic:present>
<html:errors/>
<logic:present name="notif_jobpool" scope="session">
<h2><bean:write name="notif_jobpool" property="name" scope="session"/></h2>
<% if (Boolean.FALSE.equals(session.getAttribute("canRealChangeNotif"))) { %><p id="noRight"><bean:message key="pool.notifications.noRight"/></p><% } %>
<%@ include file="jobpoolUserForm.jspf" %>
</logic:present>
</body>
</html>
