<%-- Filters of the customer's users (initFiltersList; administrators): the pools' system filters of active
     and closed pools, the administrator's and the users' filters; edit, the users who get one, delete. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<hd:initFiltersList/>
<%
	String[][] parts = { { "systemFilterListActive", "filter.system.active" }, { "systemFilterListNotActive", "filter.system.closed" },
			{ "adminFilterList", "filter.admin" }, { "userFilterList", "filter.user" } };
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="filter.list.title"/></title>
</head>
<body>
<h1><bean:message key="filter.list.title"/></h1>
<p><a href="editFilter.jsp?action=Create&amp;where=admin" target="_blank"><bean:message key="filter.new"/></a> |
<a href="list?xsl=lf.xsl&amp;format=html"><bean:message key="list.title"/></a></p>
<% for (int p = 0; p < parts.length; p++) { %>
<h2><bean:message key="<%= parts[p][1] %>"/></h2>
<table id="<%= parts[p][0] %>" border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="f" name="<%= parts[p][0] %>" type="cz.zenvovan.helpdesk.beans.FilterBean">
<tr><td><a href="editFilter.jsp?action=Edit&amp;id_filtru=<%= f.getIdFilter() %>&amp;where=admin" target="_blank"><bean:write name="f" property="name"/></a></td>
<td><hd:showUserOwnerFilter idUser="<%= Integer.parseInt(f.getCreator()) %>"/></td>
<td><a href="listUserForFilter.jsp?id_filtru=<%= f.getIdFilter() %>" target="_blank"><bean:message key="filter.users"/></a> |
<a href="DeleteFilterServlet?id_filtru=<%= f.getIdFilter() %>"><bean:message key="button.delete"/></a></td></tr>
</logic:iterate>
</table>
<% } %>
</body>
</html>
