<%-- Error page (forwards "errorpage" and "errorPage"): no database, or the start failed. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="errorpage.title"/></title>
</head>
<body>
<h1><bean:message key="errorpage.title"/></h1>
<p><bean:message key="errorpage.text"/></p>
<p><a href="index.do"><bean:message key="index.title"/></a></p>
</body>
</html>
