<%-- Login page (forwards "lindex" and "login"); on an empty database the first-run form instead. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html-1.0.2" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="login.title"/></title>
</head>
<body>
<h1><bean:message key="index.title"/></h1>

<logic:present name="tablesEmpty" scope="request">
<h2><bean:message key="firstrun.title"/></h2>
<p><bean:message key="firstrun.text"/></p>
<form action="index.do" method="post">
<table>
<tr><td><bean:message key="firstrun.customer"/></td><td><input type="text" name="customer"></td></tr>
<tr><td><bean:message key="firstrun.email"/></td><td><input type="text" name="email"></td></tr>
<tr><td></td><td><input type="submit" value="<bean:message key="firstrun.submit"/>"></td></tr>
</table>
</form>
</logic:present>

<logic:notPresent name="tablesEmpty" scope="request">
<h2><bean:message key="login.title"/></h2>
<html:errors/>
<form action="login.do" method="post">
<table>
<tr><td><bean:message key="login.username"/></td><td><input type="text" name="username"></td></tr>
<tr><td><bean:message key="login.password"/></td><td><input type="password" name="password"></td></tr>
<logic:present name="dcode" scope="session">
<input type="hidden" name="code" value="<bean:write name="dcode" scope="session"/>">
</logic:present>
<logic:notPresent name="dcode" scope="session">
<tr><td><bean:message key="login.code"/></td><td><input type="text" name="code" value="<bean:write name="code" scope="session" ignore="true"/>"></td></tr>
</logic:notPresent>
<tr><td></td><td><label><input type="checkbox" name="rememberMe" value="true"> <bean:message key="login.rememberMe"/></label></td></tr>
<tr><td></td><td><input type="submit" value="<bean:message key="login.submit"/>"></td></tr>
</table>
</form>
<p><a href="editRegister.do"><bean:message key="login.register"/></a></p>
</logic:notPresent>

<p><bean:message key="login.language"/>:
<a href="index.do?lang=1">English</a> |
<a href="index.do?lang=2">Čeština</a> |
<a href="index.do?lang=3">Deutsch</a></p>
</body>
</html>
