<%-- Progress of the export of a customer (the ExportCustomer servlet's thread writes the customer's data
     as XML files and its files into a ZIP under logos/): stop while it runs, done when it has finished. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="cz.zenvovan.helpdesk.access.ExportCustomer" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<% if (ExportCustomer.RUNNING.equals(ExportCustomer.status)) { %><meta http-equiv="refresh" content="2"><% } %>
<title><bean:message key="index.title"/> - <bean:message key="customer.export"/></title>
</head>
<body>
<h1><bean:message key="customer.export"/></h1>
<p id="status"><%= ExportCustomer.status %></p>
<ul>
<% for (Object line : ExportCustomer.getOutput().toArray()) { %><li><%= line %></li><% } %>
</ul>
<% if (ExportCustomer.RUNNING.equals(ExportCustomer.status)) { %>
<p><a href="ExportCustomer?stop=1"><bean:message key="customer.export.stop"/></a></p>
<% } else if (ExportCustomer.DONE.equals(ExportCustomer.status)) { %>
<p><a href="ExportCustomer?done=1"><bean:message key="customer.export.done"/></a></p>
<% } %>
<p><a href="listCustomer.do"><bean:message key="customer.list.title"/></a></p>
</body>
</html>
