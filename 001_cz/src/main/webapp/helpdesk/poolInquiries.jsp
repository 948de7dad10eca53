<%-- The inquiries of a helpdesk pool (the helpdesk pools list; id = the pool's component): the inquiry
     components of the pool (metatag 9) as componentLoop prints them. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<logic:notPresent name="user" scope="session"><logic:redirect href="../index.do"/></logic:notPresent>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="hd.pool.inquiries"/></title>
</head>
<body>
<h1><bean:message key="hd.pool.inquiries"/></h1>
<p id="inquiries"><hd:componentLoop type="helpdeskInquiry" father="<%= request.getParameter(\"id\") %>"/></p>
<p><a href="listPools.jsp"><bean:message key="hd.pools.title"/></a></p>
</body>
</html>
