<%-- A failed export (ExportServlet): the template and the exception it leaves in the application context. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="export.error.title"/></title>
</head>
<body>
<h1><bean:message key="export.error.title"/></h1>
<p><bean:message key="template.edit.title"/>: <bean:write name="template" property="name" scope="application"/></p>
<pre id="exception"><bean:write name="exception" scope="application"/></pre>
<p><a href="list?xsl=lf.xsl&amp;format=html"><bean:message key="list.title"/></a></p>
</body>
</html>
