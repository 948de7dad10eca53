<%-- The address book's companies (ABServlet, action ShowCompany): name, categories, numbers of addresses
     and persons; a new company in a pop-up window. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="ab.title"/></title>
</head>
<body>
<h1><bean:message key="ab.title"/></h1>
<p><hd:aBAccess type="create"><a href="AB?action=CreateCompany&amp;type=create" target="_blank"><bean:message key="ab.company.new"/></a> |</hd:aBAccess>
<a href="list?xsl=lf.xsl&amp;format=html"><bean:message key="list.title"/></a></p>
<table id="companies" border="1" cellspacing="0" cellpadding="3">
<tr><th><bean:message key="customer.name"/></th><th><bean:message key="ab.categories"/></th><th><bean:message key="ab.addresses"/></th><th><bean:message key="ab.persons"/></th></tr>
<logic:iterate id="c" name="data" scope="request">
<tr><td><a href="AB?action=ShowDetailCompany&amp;id=<bean:write name="c" property="id"/>"><bean:write name="c" property="name"/></a></td>
<td><logic:iterate id="t" name="c" property="categories"><bean:write name="t" property="name"/> </logic:iterate></td>
<td><bean:write name="c" property="addressCount"/></td><td><bean:write name="c" property="personCount"/></td></tr>
</logic:iterate>
</table>
</body>
</html>
