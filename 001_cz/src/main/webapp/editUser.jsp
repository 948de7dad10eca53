<%-- A user (EditUserAction, saved by SaveUserAction; a pop-up window): create, edit, or the user's own
     profile: name, password, contact, state, language, remember-me time, notifications. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html-1.0.2" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="edituser.txt"/></title>
</head>
<body>
<h1><bean:message key="edituser.txt"/></h1>
<logic:present name="saved" scope="request"><p id="saved"><bean:message key="saved"/></p></logic:present>
<html:errors/>
<html:form action="/saveUser">
<html:hidden property="action"/>
<html:hidden property="id"/>
<table>
<tr><td><bean:message key="login.username"/></td><td><html:text property="username"/></td></tr>
<tr><td><bean:message key="login.password"/></td><td><html:password property="password" redisplay="false"/></td></tr>
<tr><td><bean:message key="user.password2"/></td><td><html:password property="password2" redisplay="false"/></td></tr>
<tr><td><bean:message key="user.firstname"/></td><td><html:text property="firstname"/></td></tr>
<tr><td><bean:message key="user.lastname"/></td><td><html:text property="lastname"/></td></tr>
<tr><td><bean:message key="user.email"/></td><td><html:text property="email"/></td></tr>
<tr><td><bean:message key="user.phone"/></td><td><html:text property="phone"/></td></tr>
<tr><td><bean:message key="customer.status"/></td><td><html:select property="statusid"><html:options collection="statuslist" property="value" labelProperty="label"/></html:select></td></tr>
<tr><td><bean:message key="login.language"/></td><td><html:select property="langid"><html:options collection="langlist" property="value" labelProperty="label"/></html:select></td></tr>
<tr><td><bean:message key="user.timeOfRememberMe"/></td><td><html:text property="timeOfRememberMe"/> <label><html:checkbox property="automaticLogin"/> <bean:message key="user.automaticLogin"/></label></td></tr>
<tr><td><bean:message key="user.notifType"/></td><td><html:select property="notifType">
<html:option value="1"><bean:message key="notif.type.1"/></html:option>
<html:option value="2"><bean:message key="notif.type.2"/></html:option>
<html:option value="4"><bean:message key="notif.type.4"/></html:option></html:select>
<label><html:checkbox property="ownnotif"/> <bean:message key="user.ownnotif"/></label></td></tr>
<tr><td><bean:message key="user.notifInterval"/></td><td><html:select property="notifInterval"><html:options collection="intervallist" property="value" labelProperty="label"/></html:select>
<html:text property="notifStart" size="5"/> - <html:text property="notifStop" size="5"/></td></tr>
<tr><td><bean:message key="user.ldapSync"/></td><td><html:checkbox property="ldapSync"/></td></tr>
<tr><td></td><td><html:submit><bean:message key="button.save"/></html:submit></td></tr>
</table>
</html:form>
<logic:notEqual name="userForm" property="id" value="0">
<p><a href="editJobpoolUserU.do?userId=<bean:write name="userForm" property="id"/>"><bean:message key="user.notifications"/></a> |
<a href="ShowUserInPoolsServlet?id=<bean:write name="userForm" property="id"/>"><bean:message key="jobpool.pool_members"/></a></p>
</logic:notEqual>
</body>
</html>
