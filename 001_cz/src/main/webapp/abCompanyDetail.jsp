<%-- A company of the address book (ABServlet, action ShowDetailCompany) with its categories, addresses and
     persons; edit and new ones in pop-up windows, delete, as the user's rights allow. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="ab.company"/></title>
</head>
<body>
<p><a href="AB"><bean:message key="ab.title"/></a></p>
<logic:present name="data" scope="request">
<bean:define id="cid" name="data" property="id" scope="request"/>
<h1><bean:write name="data" property="name"/></h1>
<p><hd:aBAccess type="edit"><a href="AB?action=ShowDetailCompanyForUpdate&amp;id=<%= cid %>" target="_blank"><bean:message key="ab.edit"/></a></hd:aBAccess>
<hd:aBAccess type="delete"><a href="AB?action=DeleteCompany&amp;id=<%= cid %>"><bean:message key="button.delete"/></a></hd:aBAccess></p>
<table id="company">
<tr><td><bean:message key="ab.company.companyNumber"/></td><td><bean:write name="data" property="companyNumber"/></td></tr>
<tr><td><bean:message key="ab.company.vatId"/></td><td><bean:write name="data" property="vatId"/></td></tr>
<tr><td><bean:message key="ab.idRef"/></td><td><bean:write name="data" property="customerIdRef"/></td></tr>
<tr><td><bean:message key="ab.comment"/></td><td><bean:write name="data" property="comment"/></td></tr>
<tr><td><bean:message key="ab.categories"/></td><td id="categories"><logic:iterate id="t" name="categories" scope="request"><bean:write name="t" property="name"/> </logic:iterate></td></tr>
</table>

<h2><bean:message key="ab.addresses"/></h2>
<p><hd:aBAccess type="create"><a href="AB?action=CreateAddress&amp;cid=<%= cid %>&amp;atype=create" target="_blank"><bean:message key="ab.address.new"/></a></hd:aBAccess></p>
<table id="addresses" border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="a" name="dataA" scope="request">
<bean:define id="aid" name="a" property="id"/>
<tr><td><a href="AB?action=ShowDetailAddress&amp;id=<%= aid %>"><bean:write name="a" property="street"/> <bean:write name="a" property="no"/></a></td>
<td><bean:write name="a" property="zip"/></td><td><bean:write name="a" property="country"/></td>
<td><hd:aBAccess type="edit"><a href="AB?action=ShowDetailAddressForUpdate&amp;id=<%= aid %>" target="_blank"><bean:message key="ab.edit"/></a></hd:aBAccess>
<hd:aBAccess type="delete"><a href="AB?action=DeleteAddress&amp;id=<%= aid %>"><bean:message key="button.delete"/></a></hd:aBAccess></td></tr>
</logic:iterate>
</table>

<h2><bean:message key="ab.persons"/></h2>
<p><hd:aBAccess type="create"><a href="AB?action=CreatePerson&amp;cid=<%= cid %>&amp;atype=create" target="_blank"><bean:message key="ab.person.new"/></a></hd:aBAccess></p>
<table id="persons" border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="p" name="dataP" scope="request">
<bean:define id="pid" name="p" property="id"/>
<tr><td><a href="AB?action=ShowDetailPerson&amp;id=<%= pid %>"><bean:write name="p" property="title"/> <bean:write name="p" property="name"/> <bean:write name="p" property="surname"/></a></td>
<td><bean:write name="p" property="function"/></td><td><bean:write name="p" property="email"/></td>
<td><hd:aBAccess type="edit"><a href="AB?action=ShowDetailPersonForUpdate&amp;id=<%= pid %>" target="_blank"><bean:message key="ab.edit"/></a></hd:aBAccess>
<hd:aBAccess type="delete"><a href="AB?action=DeletePerson&amp;id=<%= pid %>"><bean:message key="button.delete"/></a></hd:aBAccess></td></tr>
</logic:iterate>
</table>
</logic:present>
</body>
</html>
