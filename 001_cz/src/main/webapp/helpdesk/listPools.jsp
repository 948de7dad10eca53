<%-- The customer's helpdesk pools (the main page's menu, the customer's administrator): each with its settings
     (editPool.jsp), its public inquiry page and its inquiries; the customer's ABC rules. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<logic:notPresent name="user" scope="session"><logic:redirect href="../index.do"/></logic:notPresent>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="hd.pools.title"/></title>
</head>
<body>
<h1><bean:message key="hd.pools.title"/></h1>
<p><a href="editAbc.jsp" target="_blank"><bean:message key="abc.title"/></a> |
<a href="../list?xsl=lf.xsl&amp;format=html"><bean:message key="list.title"/></a></p>
<p id="pools"><hd:componentLoop type="helpdeskPool"/></p>
</body>
</html>
