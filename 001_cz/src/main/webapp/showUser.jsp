<%-- Another user of a pool, as an ordinary user sees him (EditUserAction, forward "show"). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="jobpool.user"/></title>
</head>
<body>
<h1><bean:write name="userForm" property="firstname" ignore="true"/> <bean:write name="userForm" property="lastname" ignore="true"/></h1>
<table>
<tr><td><bean:message key="login.username"/></td><td><bean:write name="userForm" property="username" ignore="true"/></td></tr>
<tr><td><bean:message key="user.email"/></td><td><bean:write name="userForm" property="email" ignore="true"/></td></tr>
<tr><td><bean:message key="user.phone"/></td><td><bean:write name="userForm" property="phone" ignore="true"/></td></tr>
</table>
<p><a href="javascript:window.close()"><bean:message key="button.close"/></a></p>
</body>
</html>
