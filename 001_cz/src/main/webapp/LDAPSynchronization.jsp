<%-- LDAP synchronization of the customer's users (LDAPSynchronizationServlet, at /servlet/; opened from
     the customer's LDAP settings). type init: the directory's users, start of the automatic run;
     manual: a directory user left by it (ldapUser) to create, skip or link to a user; missing: a
     synchronized user gone from the directory (tpUser) to skip, desynchronize or deactivate. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="ldap.sync.title"/></title>
</head>
<body>
<h1><bean:message key="ldap.sync.title"/></h1>
<logic:present name="error" scope="request"><p id="error"><bean:message key='<%= (String) request.getAttribute("error") %>'/></p></logic:present>
<table>
<tr><td><bean:message key="ldap.sync.all"/></td><td id="all"><bean:write name="all" scope="session"/></td></tr>
<logic:present name="total" scope="session"><tr><td><bean:message key="ldap.sync.auto"/></td><td id="total"><bean:write name="total" scope="session"/></td></tr></logic:present>
<logic:present name="updated" scope="session"><tr><td><bean:message key="ldap.sync.updated"/></td><td id="updated"><bean:write name="updated" scope="session"/></td></tr></logic:present>
</table>

<logic:equal name="type" value="init" scope="request">
<form action="LDAPSynchronizationServlet" method="post">
<input type="hidden" name="action" value="SyncAuto">
<input type="submit" value="<bean:message key="ldap.sync.start"/>">
</form>
</logic:equal>

<logic:equal name="type" value="manual" scope="request">
<h2><bean:message key="ldap.sync.user"/> <bean:write name="current" scope="session"/> / <bean:write name="all" scope="session"/></h2>
<table>
<tr><td><bean:message key="login.username"/></td><td id="login"><bean:write name="ldapUser" property="username"/></td></tr>
<tr><td><bean:message key="user.firstname"/></td><td><bean:write name="ldapUser" property="firstname"/></td></tr>
<tr><td><bean:message key="user.lastname"/></td><td><bean:write name="ldapUser" property="lastname"/></td></tr>
<tr><td><bean:message key="user.email"/></td><td><bean:write name="ldapUser" property="email"/></td></tr>
<tr><td><bean:message key="user.phone"/></td><td><bean:write name="ldapUser" property="phone"/></td></tr>
</table>
<form action="LDAPSynchronizationServlet" method="post">
<input type="hidden" name="action" value="SyncManual">
<p><input type="radio" name="subAction" value="Create" checked> <bean:message key="ldap.sync.create"/><br>
<input type="radio" name="subAction" value="Skip"> <bean:message key="ldap.sync.skip"/><br>
<input type="radio" name="subAction" value="Update"> <bean:message key="ldap.sync.link"/>
<select name="userId">
<optgroup label="<bean:message key="status.active"/>">
<logic:iterate id="u" name="users_active" scope="request">
<option value="<bean:write name="u" property="id"/>"><bean:write name="u" property="fullname"/> (<bean:write name="u" property="username"/>)</option>
</logic:iterate>
</optgroup>
<optgroup label="<bean:message key="status.closed"/>">
<logic:iterate id="u" name="users_closed" scope="request">
<option value="<bean:write name="u" property="id"/>"><bean:write name="u" property="fullname"/> (<bean:write name="u" property="username"/>)</option>
</logic:iterate>
</optgroup>
</select></p>
<input type="submit" value="<bean:message key="ldap.sync.next"/>">
</form>
</logic:equal>

<logic:equal name="type" value="missing" scope="request">
<logic:present name="tpUser" scope="request">
<h2><bean:message key="ldap.sync.gone"/> <bean:write name="current" scope="session"/> / <bean:write name="missing" scope="session"/></h2>
<table>
<tr><td><bean:message key="login.username"/></td><td id="tpLogin"><bean:write name="tpUser" property="username"/></td></tr>
<tr><td><bean:message key="user.firstname"/></td><td><bean:write name="tpUser" property="firstname"/></td></tr>
<tr><td><bean:message key="user.lastname"/></td><td><bean:write name="tpUser" property="lastname"/></td></tr>
<tr><td><bean:message key="user.email"/></td><td><bean:write name="tpUser" property="email" ignore="true"/></td></tr>
</table>
<form action="LDAPSynchronizationServlet" method="post">
<input type="hidden" name="action" value="SyncManualMissing">
<p><input type="radio" name="subAction" value="Skip" checked> <bean:message key="ldap.sync.skip"/><br>
<input type="radio" name="subAction" value="DeSync"> <bean:message key="ldap.sync.desync"/><br>
<input type="radio" name="subAction" value="DeActivate"> <bean:message key="ldap.sync.deactivate"/></p>
<input type="submit" value="<bean:message key="ldap.sync.next"/>">
</form>
</logic:present>
<logic:notPresent name="tpUser" scope="request"><p id="done"><bean:message key="ldap.sync.done"/></p></logic:notPresent>
</logic:equal>
</body>
</html>
