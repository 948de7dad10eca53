<%-- Customers of the application (ListCustomerAction, administrator): paged and ordered; edit, delete,
     export, a new customer and the licence generator. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="cz.zenvovan.jobpool.beans.Customer, cz.zenvovan.jobpool.logic.Customers" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%
	Customers customers = (Customers) request.getAttribute("customers");
	String order = request.getParameter("orderColumn") == null ? "name" : request.getParameter("orderColumn");
	String type = "DESC".equals(request.getParameter("orderType")) ? "DESC" : "ASC";
	String other = "ASC".equals(type) ? "DESC" : "ASC";
	java.text.SimpleDateFormat date = new java.text.SimpleDateFormat("d.M.yyyy");
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="customer.list.title"/></title>
</head>
<body>
<h1><bean:message key="customer.list.title"/></h1>
<p><a href="editCustomer.do?action=Create" target="_blank"><bean:message key="customer.new"/></a> |
<a href="editGenCustomer.do" target="_blank"><bean:message key="customer.generate"/></a> |
<a href="list?xsl=lf.xsl&amp;format=html"><bean:message key="list.title"/></a></p>
<table id="customers" border="1" cellspacing="0" cellpadding="3">
<tr>
<th><a href="listCustomer.do?orderColumn=name&amp;orderType=<%= order.equals("name") ? other : "ASC" %>"><bean:message key="customer.name"/></a></th>
<th><a href="listCustomer.do?orderColumn=code&amp;orderType=<%= order.equals("code") ? other : "ASC" %>"><bean:message key="customer.code"/></a></th>
<th><bean:message key="customer.status"/></th>
<th><bean:message key="customer.users"/></th>
<th><bean:message key="customer.devUsers"/></th>
<th><bean:message key="customer.jobpools"/></th>
<th><bean:message key="customer.hdpools"/></th>
<th><a href="listCustomer.do?orderColumn=expirationDate&amp;orderType=<%= order.equals("expirationDate") ? other : "ASC" %>"><bean:message key="customer.expirationDate"/></a></th>
<th></th>
</tr>
<logic:iterate id="c" name="customerslist" scope="request" type="cz.zenvovan.jobpool.beans.Customer">
<tr>
<td><a href="editCustomer.do?action=Edit&amp;id=<bean:write name="c" property="id"/>" target="_blank"><bean:write name="c" property="name"/></a></td>
<td><bean:write name="c" property="code" ignore="true"/></td>
<td><logic:equal name="c" property="statusid" value="1"><bean:message key="status.active"/></logic:equal><logic:notEqual name="c" property="statusid" value="1"><bean:message key="status.closed"/></logic:notEqual></td>
<td><bean:write name="c" property="curUsers"/> / <bean:write name="c" property="users"/></td>
<td><bean:write name="c" property="curDevUsers"/> / <bean:write name="c" property="devUsers"/></td>
<td><bean:write name="c" property="curJobpools"/> / <bean:write name="c" property="jobpools"/></td>
<td><bean:write name="c" property="curHdpools"/> / <bean:write name="c" property="hdpools"/></td>
<td><%= c.getExpirationDate() == null ? "" : date.format(new java.util.Date(c.getExpirationDate().longValue())) %></td>
<td><a href="deleteCustomer.do?cid=<bean:write name="c" property="id"/>&amp;page=<%= customers.getPage() %>"><bean:message key="button.delete"/></a> |
<a href="ExportCustomer?id=<bean:write name="c" property="id"/>"><bean:message key="customer.export"/></a></td>
</tr>
</logic:iterate>
</table>
<p id="paging"><bean:message key="paging.page"/>:
<% for (int p = 1; p <= customers.getLastPage(); p++) {
	if (p == customers.getPage()) { %><b><%= p %></b> <% } else { %><a href="listCustomer.do?page=<%= p %>&amp;orderColumn=<%= order %>&amp;orderType=<%= type %>"><%= p %></a> <% }
} %></p>
</body>
</html>
