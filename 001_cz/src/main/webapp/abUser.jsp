<%-- Address book administration (ABAdminServlet, at /servlet/): per user of the customer, the rights of
     his pool roles or rights of his own (unticking "rights of his roles" enables them), saved by UpdateUser. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="ab.admin.title"/></title>
<script type="text/javascript">
function toogleCheckbox(id) { var own = !document.getElementsByName(id + '_inherit')[0].checked; document.getElementById(id + '_set').value = own ? 1 : 0; var r = ['read', 'create', 'edit', 'delete']; for (var i = 0; i < r.length; i++) document.getElementById(id + '_' + r[i]).disabled = !own; }
</script>
</head>
<body>
<h1><bean:message key="ab.admin.title"/> - <bean:message key="ab.admin.users"/></h1>
<%@ include file="abAdminMenu.jspf" %>
<form action="ABAdminServlet" method="post"><input type="hidden" name="action" value="UpdateUser">
<table id="users" border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="ab.inherit"/></th><th><bean:message key="ab.right.read"/></th><th><bean:message key="ab.right.create"/></th>
<th><bean:message key="ab.right.edit"/></th><th><bean:message key="ab.right.delete"/></th></tr>
<% String[] lists = { "users_active", "users_closed" };
   for (int l = 0; l < lists.length; l++) { %>
<logic:iterate id="u" name="<%= lists[l] %>" property="list" scope="request">
<tr><td><bean:write name="u" property="fullname"/> (<bean:write name="u" property="username"/>)</td>
<td><hd:aBAdminUserCheckbox ref="u" type="inherit"/> <hd:aBAdminUserInPool ref="u"/></td>
<td><hd:aBAdminUserCheckbox ref="u" type="read"/></td><td><hd:aBAdminUserCheckbox ref="u" type="create"/></td>
<td><hd:aBAdminUserCheckbox ref="u" type="edit"/></td><td><hd:aBAdminUserCheckbox ref="u" type="delete"/></td></tr>
</logic:iterate>
<% } %>
</table>
<p><input type="submit" value="<bean:message key="button.save"/>"></p>
</form>
</body>
</html>
