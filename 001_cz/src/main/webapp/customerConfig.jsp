<%-- The customer's LDAP settings (CustomerConfigServlet, at /servlet/; a pop-up window), saved by
     action=UpdateConfig. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="customer.config.title"/></title>
</head>
<body>
<h1><bean:message key="customer.config.title"/></h1>
<form action="CustomerConfigServlet" method="post">
<input type="hidden" name="action" value="UpdateConfig">
<table>
<tr><td><bean:message key="customer.config.ldapActive"/></td><td><input type="checkbox" name="ldapActive" value="true"<logic:equal name="data" property="ldapActive" value="true"> checked</logic:equal>></td></tr>
<tr><td><bean:message key="customer.config.ldapHostname"/></td><td><input type="text" name="ldapHostname" value="<bean:write name="data" property="ldapHostname" ignore="true"/>"></td></tr>
<tr><td><bean:message key="customer.config.ldapLogin"/></td><td><input type="text" name="ldapLogin" value="<bean:write name="data" property="ldapLogin" ignore="true"/>"></td></tr>
<tr><td><bean:message key="customer.config.ldapPassword"/></td><td><input type="password" name="ldapPassword" value="<bean:write name="data" property="ldapPassword" ignore="true"/>"></td></tr>
<tr><td><bean:message key="customer.config.ldapBase"/></td><td><input type="text" name="ldapBase" value="<bean:write name="data" property="ldapBase" ignore="true"/>"></td></tr>
<tr><td><bean:message key="customer.config.ldapSearch"/></td><td><input type="text" name="ldapSearch" value="<bean:write name="data" property="ldapSearch" ignore="true"/>"></td></tr>
<tr><td><bean:message key="customer.config.ldapSearchUser"/></td><td><input type="text" name="ldapSearchUser" value="<bean:write name="data" property="ldapSearchUser" ignore="true"/>"></td></tr>
<tr><td><bean:message key="customer.config.ldapUseDN"/></td><td><input type="checkbox" name="ldapUseDN" value="true"<logic:equal name="data" property="ldapUseDN" value="true"> checked</logic:equal>></td></tr>
<tr><td><bean:message key="customer.config.ldapMapLogin"/></td><td><input type="text" name="ldapMapLogin" value="<bean:write name="data" property="ldapMapLogin" ignore="true"/>"></td></tr>
<tr><td><bean:message key="customer.config.ldapMapFirstname"/></td><td><input type="text" name="ldapMapFirstname" value="<bean:write name="data" property="ldapMapFirstname" ignore="true"/>"></td></tr>
<tr><td><bean:message key="customer.config.ldapMapLastname"/></td><td><input type="text" name="ldapMapLastname" value="<bean:write name="data" property="ldapMapLastname" ignore="true"/>"></td></tr>
<tr><td><bean:message key="customer.config.ldapMapPhone"/></td><td><input type="text" name="ldapMapPhone" value="<bean:write name="data" property="ldapMapPhone" ignore="true"/>"></td></tr>
<tr><td><bean:message key="customer.config.ldapMapEmail"/></td><td><input type="text" name="ldapMapEmail" value="<bean:write name="data" property="ldapMapEmail" ignore="true"/>"></td></tr>
<tr><td></td><td><input type="submit" value="<bean:message key="button.save"/>"></td></tr>
</table>
</form>
<p><a href="LDAPSynchronizationServlet" target="_blank"><bean:message key="ldap.sync.title"/></a></p>
</body>
</html>
