<%-- Shown while the application starts or updates (forward "servicesystem"); tries the start again. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<meta http-equiv="refresh" content="5; URL=index.do">
<title><bean:message key="index.title"/> - <bean:message key="servicesystem.title"/></title>
</head>
<body>
<h1><bean:message key="servicesystem.title"/></h1>
<p><bean:message key="servicesystem.text"/></p>
</body>
</html>
