<%-- Self-registration (EditRegisterAction, posted to RegisterAction): a new customer with its first user. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html-1.0.2" prefix="html" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="register.title"/></title>
</head>
<body>
<h1><bean:message key="register.title"/></h1>
<html:form action="/register">
<table>
<tr><td><bean:message key="firstrun.customer"/></td><td><html:text property="name"/></td></tr>
<tr><td><bean:message key="login.username"/></td><td><html:text property="username"/></td></tr>
<tr><td><bean:message key="login.password"/></td><td><html:password property="password" redisplay="false"/></td></tr>
<tr><td><bean:message key="user.firstname"/></td><td><html:text property="firstname"/></td></tr>
<tr><td><bean:message key="user.lastname"/></td><td><html:text property="lastname"/></td></tr>
<tr><td><bean:message key="user.email"/></td><td><html:text property="email"/></td></tr>
<tr><td><bean:message key="user.phone"/></td><td><html:text property="phone"/></td></tr>
<tr><td><bean:message key="login.language"/></td><td><html:select property="langid"><html:options collection="langlist" property="value" labelProperty="label"/></html:select></td></tr>
<tr><td></td><td><html:submit><bean:message key="register.submit"/></html:submit></td></tr>
</table>
</html:form>
<p><a href="index.do"><bean:message key="login.title"/></a></p>
</body>
</html>
