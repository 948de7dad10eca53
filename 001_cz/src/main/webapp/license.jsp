<%-- The licence of the customer allows no more users, developers or pools (forward "license"). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="license.title"/></title>
</head>
<body>
<h1><bean:message key="license.title"/></h1>
<p id="license"><bean:message key="license.text"/></p>
<p><a href="javascript:window.close()"><bean:message key="button.close"/></a> | <a href="index.do"><bean:message key="index.title"/></a></p>
</body>
</html>
