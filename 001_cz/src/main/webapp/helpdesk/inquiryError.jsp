<%-- An inquiry that could not be saved (servlet/Helpdesk, a required field of the pool is empty; id = the
     helpdesk pool, lang): the pool's error message in that language; back to the form as it was filled in. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<% String lang = request.getParameter("lang"); %>
<hd:initComponent id="<%= request.getParameter(\"id\") %>" ref="inquiryErrorPool" type="helpdeskPool"/>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>Helpdesk</title>
</head>
<body>
<p id="error"><bean:message key="hd.inquiry.error"/></p>
<p><hd:readMetatagContent ref="inquiryErrorPool" metatag="<%= \"de\".equals(lang) ? \"71\" : \"en\".equals(lang) ? \"72\" : \"70\" %>"/></p>
<p><a href="javascript:history.back()"><bean:message key="hd.inquiry.back"/></a></p>
</body>
</html>
