<%-- An address of a company (ABServlet, action ShowDetailAddress) with its own and the company's categories;
     edit in a pop-up window. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="ab.address"/></title>
</head>
<body>
<h1><bean:message key="ab.address"/></h1>
<p><a href="AB?action=ShowDetailCompany&amp;id=<bean:write name="data" property="companyId"/>"><bean:message key="ab.company"/></a>
<hd:aBAccess type="edit">| <a href="AB?action=ShowDetailAddressForUpdate&amp;id=<bean:write name="data" property="id"/>" target="_blank"><bean:message key="ab.edit"/></a></hd:aBAccess></p>
<table id="address">
<tr><td><bean:message key="ab.address.type"/></td><td><bean:write name="data" property="type"/></td></tr>
<tr><td><bean:message key="ab.address.street"/></td><td><bean:write name="data" property="street"/></td></tr>
<tr><td><bean:message key="ab.address.no"/></td><td><bean:write name="data" property="no"/></td></tr>
<tr><td><bean:message key="ab.address.zip"/></td><td><bean:write name="data" property="zip"/></td></tr>
<tr><td><bean:message key="ab.address.country"/></td><td><bean:write name="data" property="country"/></td></tr>
<tr><td><bean:message key="ab.address.www"/></td><td><bean:write name="data" property="www"/></td></tr>
<tr><td><bean:message key="user.email"/></td><td><bean:write name="data" property="email"/></td></tr>
<tr><td><bean:message key="user.phone"/></td><td><bean:write name="data" property="phone"/></td></tr>
<tr><td><bean:message key="ab.fax"/></td><td><bean:write name="data" property="fax"/></td></tr>
<tr><td><bean:message key="ab.idRef"/></td><td><bean:write name="data" property="addressIdRef"/></td></tr>
<tr><td><bean:message key="ab.comment"/></td><td><bean:write name="data" property="comment"/></td></tr>
<tr><td><bean:message key="ab.categories"/></td><td id="categories"><logic:iterate id="category" name="categories" scope="request">
<bean:write name="category" property="name"/> <hd:aBIsCategoryInherited ref="category" type="view"><bean:message key="ab.inherited"/></hd:aBIsCategoryInherited><br>
</logic:iterate></td></tr>
</table>
</body>
</html>
