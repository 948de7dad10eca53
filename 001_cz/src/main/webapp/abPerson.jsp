<%-- A person of a company (ABServlet, action ShowDetailPerson) with its own and the company's categories;
     edit in a pop-up window. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="ab.person"/></title>
</head>
<body>
<h1><bean:message key="ab.person"/></h1>
<p><a href="AB?action=ShowDetailCompany&amp;id=<bean:write name="data" property="companyId"/>"><bean:message key="ab.company"/></a>
<hd:aBAccess type="edit">| <a href="AB?action=ShowDetailPersonForUpdate&amp;id=<bean:write name="data" property="id"/>" target="_blank"><bean:message key="ab.edit"/></a></hd:aBAccess></p>
<table id="person">
<tr><td><bean:message key="ab.person.title"/></td><td><bean:write name="data" property="title"/></td></tr>
<tr><td><bean:message key="user.firstname"/></td><td><bean:write name="data" property="name"/></td></tr>
<tr><td><bean:message key="user.lastname"/></td><td><bean:write name="data" property="surname"/></td></tr>
<tr><td><bean:message key="ab.person.titleAfter"/></td><td><bean:write name="data" property="titleAfter"/></td></tr>
<tr><td><bean:message key="ab.person.function"/></td><td><bean:write name="data" property="function"/></td></tr>
<tr><td><bean:message key="ab.person.gender"/></td><td><bean:write name="data" property="gender"/></td></tr>
<tr><td><bean:message key="user.phone"/></td><td><bean:write name="data" property="phone"/></td></tr>
<tr><td><bean:message key="ab.fax"/></td><td><bean:write name="data" property="fax"/></td></tr>
<tr><td><bean:message key="ab.person.mobile"/></td><td><bean:write name="data" property="mobile"/></td></tr>
<tr><td><bean:message key="user.email"/></td><td><bean:write name="data" property="email"/></td></tr>
<tr><td><bean:message key="ab.idRef"/></td><td><bean:write name="data" property="personIdRef"/></td></tr>
<tr><td><bean:message key="ab.comment"/></td><td><bean:write name="data" property="comment"/></td></tr>
<tr><td><bean:message key="ab.categories"/></td><td id="categories"><logic:iterate id="category" name="categories" scope="request">
<bean:write name="category" property="name"/> <hd:aBIsCategoryInherited ref="category" type="view"><bean:message key="ab.inherited"/></hd:aBIsCategoryInherited><br>
</logic:iterate></td></tr>
</table>
</body>
</html>
