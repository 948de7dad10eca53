<%-- The users who get a filter (initUserListForFilter; from the filter list, a pop-up window): per active and
     closed user his pools and roles, whether he has the filter and sees it in his task list; saved by
     UserFilterStoredServlet?action=access, which shows this page again at /servlet/. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<hd:initUserListForFilter/>
<% String[][] parts = { { "userFilterListActive", "Active", "status.active" }, { "userFilterListClosed", "NotActive", "status.closed" } }; %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="filter.users"/></title>
</head>
<body>
<h1><bean:message key="filter.users"/>: <bean:write name="filter" property="name"/></h1>
<form action="<%= request.getContextPath() %>/servlet/UserFilterStoredServlet?action=access" method="post" enctype="multipart/form-data">
<input type="hidden" name="idFilter" value="<%= request.getParameter("id_filtru") %>">
<% for (int p = 0; p < parts.length; p++) { String s = parts[p][1]; %>
<h2><bean:message key="<%= parts[p][2] %>"/></h2>
<table id="<%= parts[p][0] %>" border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="filter.access"/></th><th><bean:message key="filter.shown"/></th><th></th></tr>
<logic:iterate id="u" name="<%= parts[p][0] %>" type="cz.zenvovan.helpdesk.beans.UserFilterBean" indexId="i">
<tr><td><input type="hidden" name="idUserFilter<%= s + i %>" value="<%= u.getComponentId() %>"><input type="hidden" name="idUser<%= s + i %>" value="<%= u.getIdUser() %>"><%= u.getUsername() %></td>
<td><input type="checkbox" name="access<%= s + i %>"<%= "1".equals(u.getAccess()) ? " checked" : "" %>></td>
<td><input type="checkbox" name="visible<%= s + i %>"<%= "1".equals(u.getVisible()) ? " checked" : "" %>></td>
<td><logic:iterate id="jp" name="u" property="jobsList" type="cz.zenvovan.helpdesk.beans.UserJobpoolBean"><%= jp.getPoolName() %> (<%= jp.getRole() %>) </logic:iterate></td></tr>
</logic:iterate>
</table>
<% } %>
<p><input type="submit" value="<bean:message key="button.save"/>"></p>
</form>
</body>
</html>
