<%-- Address book administration (ABAdminServlet, at /servlet/): the customer's categories of companies,
     addresses and persons: create, rename, delete. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="ab.admin.title"/></title>
</head>
<body>
<h1><bean:message key="ab.admin.title"/> - <bean:message key="ab.categories"/></h1>
<%@ include file="abAdminMenu.jspf" %>
<logic:present name="error" scope="request"><p id="error"><bean:message key='<%= (String) request.getAttribute("error") %>'/></p></logic:present>
<table id="categories">
<logic:iterate id="c" name="data" scope="request">
<tr><td><form action="ABAdminServlet" method="post"><input type="hidden" name="action" value="UpdateCategory">
<input type="hidden" name="id" value="<bean:write name="c" property="componentId"/>">
<input type="text" name="name" value="<bean:write name="c" property="name"/>">
<input type="submit" value="<bean:message key="button.save"/>"></form></td>
<td><a href="ABAdminServlet?action=DeleteCategory&amp;id=<bean:write name="c" property="componentId"/>"><bean:message key="button.delete"/></a></td></tr>
</logic:iterate>
</table>
<form action="ABAdminServlet" method="post"><input type="hidden" name="action" value="CreateCategory">
<input type="text" name="name"> <input type="submit" value="<bean:message key="ab.category.new"/>"></form>
</body>
</html>
