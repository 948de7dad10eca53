<%-- The key of a licence (ShowGenCustomerAction, administrator), and the licence file that
     editCustomer.jsp imports. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<bean:define id="cust" name="cust" scope="request" type="cz.zenvovan.jobpool.beans.Customer"/>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="customer.generate"/></title>
</head>
<body>
<h1><bean:message key="customer.generate"/></h1>
<table>
<tr><td><bean:message key="customer.name"/></td><td><bean:write name="cust" property="name"/></td></tr>
<tr><td><bean:message key="customer.users"/></td><td><bean:write name="cust" property="users"/></td></tr>
<tr><td><bean:message key="customer.devUsers"/></td><td><bean:write name="cust" property="devUsers"/></td></tr>
<tr><td><bean:message key="customer.jobpools"/></td><td><bean:write name="cust" property="jobpools"/></td></tr>
<tr><td><bean:message key="customer.hdpools"/></td><td><bean:write name="cust" property="hdpools"/></td></tr>
<tr><td><bean:message key="customer.expirationDate"/></td><td><%= cust.getExpirationDate() == null ? "" : new java.text.SimpleDateFormat("d.M.yyyy").format(new java.util.Date(cust.getExpirationDate().longValue())) %></td></tr>
<tr><td><bean:message key="customer.hash"/></td><td id="hash"><bean:write name="cust" property="hash"/></td></tr>
</table>
<h2><bean:message key="customer.licenceFile"/></h2>
<pre id="licence">licenceName=<bean:write name="cust" property="name"/>
users=<bean:write name="cust" property="users"/>
devUsers=<bean:write name="cust" property="devUsers"/>
pools=<bean:write name="cust" property="jobpools"/>
helpdeskPools=<bean:write name="cust" property="hdpools"/>
expirationDate=<%= cust.getExpirationDate() == null ? "" : new java.text.SimpleDateFormat("d.M.yyyy").format(new java.util.Date(cust.getExpirationDate().longValue())) %>
hashCode=<bean:write name="cust" property="hash"/></pre>
<p><a href="javascript:window.close()"><bean:message key="button.close"/></a></p>
</body>
</html>
