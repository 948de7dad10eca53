<%-- Database update (forwards "update" and "pleaseRestartApp"): the update user starts the update
     (initUpdateDB, user and password update.* of taskpool.properties) and sees its output. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<hd:initUpdateDB/>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="update.title"/></title>
</head>
<body>
<h1><bean:message key="update.title"/></h1>
<p><bean:message key="update.text"/></p>
<logic:present name="updateGO" scope="application">
<h2><bean:message key="update.output"/></h2>
<ul id="output"><logic:iterate id="line" name="updateGO" property="out" scope="application"><li><bean:write name="line"/></li></logic:iterate></ul>
<p><a href="update.jsp?done=1"><bean:message key="update.done"/></a></p>
</logic:present>
<logic:notPresent name="updateGO" scope="application">
<p><bean:write name="UpdateAccessDenied" scope="application" ignore="true"/>
<bean:write name="UpdateInfo" scope="application" ignore="true"/></p>
<form action="update.jsp" method="post">
<table>
<tr><td><bean:message key="login.username"/></td><td><input type="text" name="usernameupdate"></td></tr>
<tr><td><bean:message key="login.password"/></td><td><input type="password" name="passwordupdate"></td></tr>
<tr><td><bean:message key="update.version"/></td><td><input type="text" name="version"></td></tr>
<tr><td></td><td><input type="submit" value="<bean:message key="update.submit"/>"></td></tr>
</table>
</form>
</logic:notPresent>
</body>
</html>
