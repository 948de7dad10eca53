<%-- The filters a user has (initUserFiltersList): shown in his task list or hidden
     (UserFilterStoredServlet?action=visible, which shows this page again at /servlet/); his own ones are
     edited and deleted here. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<hd:initUserFiltersList/>
<% String base = request.getContextPath() + "/"; %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="filter.my.title"/></title>
</head>
<body>
<h1><bean:message key="filter.my.title"/></h1>
<p><a href="<%= base %>editFilter.jsp?action=Create&amp;where=user" target="_blank"><bean:message key="filter.new"/></a> |
<a href="<%= base %>list?xsl=lf.xsl&amp;format=html"><bean:message key="list.title"/></a></p>
<table id="filters" border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="f" name="filterList" type="cz.zenvovan.helpdesk.beans.FilterBean">
<tr><td><a href="<%= base %>editFilter.jsp?action=Edit&amp;id_filtru=<%= f.getIdFilter() %>&amp;where=<%= f.getType() == 1 ? "admin" : "user" %>" target="_blank"><bean:write name="f" property="name"/></a></td>
<td><% if ("1".equals(f.getVisible())) { %><bean:message key="filter.shown"/>
<a href="<%= base %>servlet/UserFilterStoredServlet?action=visible&amp;id=<%= f.getIdUserFilter() %>&amp;data=1"><bean:message key="filter.hide"/></a>
<% } else { %><bean:message key="filter.hidden"/>
<a href="<%= base %>servlet/UserFilterStoredServlet?action=visible&amp;id=<%= f.getIdUserFilter() %>&amp;data=0"><bean:message key="filter.show"/></a><% } %></td>
<td><hd:isUserOwnerFilter id="<%= String.valueOf(f.getIdFilter()) %>" type="<%= String.valueOf(f.getType()) %>">
<a href="<%= base %>DeleteFilterServlet?id_filtru=<%= f.getIdFilter() %>&amp;userList=1"><bean:message key="button.delete"/></a></hd:isUserOwnerFilter></td></tr>
</logic:iterate>
</table>
</body>
</html>
