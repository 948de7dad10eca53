<%-- The licence generator (EditGenCustomerAction, administrator): the limits and expiry date of a
     licence, posted to ShowGenCustomerAction, which shows its key. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html-1.0.2" prefix="html" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="customer.generate"/></title>
</head>
<body>
<h1><bean:message key="customer.generate"/></h1>
<html:errors/>
<html:form action="/showGenCustomer">
<input type="hidden" name="generate" value="true">
<input type="hidden" name="userid" value="<bean:write name="user" property="id" scope="session"/>">
<table>
<tr><td><bean:message key="customer.name"/></td><td><html:text property="name"/></td></tr>
<tr><td><bean:message key="customer.users"/></td><td><html:text property="users"/></td></tr>
<tr><td><bean:message key="customer.devUsers"/></td><td><html:text property="devUsers"/></td></tr>
<tr><td><bean:message key="customer.jobpools"/></td><td><html:text property="jobpools"/></td></tr>
<tr><td><bean:message key="customer.hdpools"/></td><td><html:text property="hdpools"/></td></tr>
<tr><td><bean:message key="customer.expirationDate"/> (d.M.yyyy)</td><td><html:text property="expirationDateString"/></td></tr>
<tr><td></td><td><html:submit><bean:message key="customer.generate.submit"/></html:submit></td></tr>
</table>
</html:form>
</body>
</html>
