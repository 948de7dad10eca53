<%-- Address book administration (ABAdminServlet, at /servlet/): the rights of each role in the customer's
     active and closed pools (checkboxes <pool>_<role>_read|create|edit|delete), saved by UpdateRole. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.Map, cz.zenvovan.helpdesk.beans.AddressBookAccessRoleBean, cz.zenvovan.jobpool.beans.Role" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%!
	static final int[] ROLES = { Role.JOBMASTER, Role.JOBMASTERMANAGER, Role.PROJECTMANAGER, Role.DEVELOPER };
	static final String[] ROLE_KEYS = { "jobpool.role.jobmaster", "jobpool.role.jobmastermanager", "jobpool.role.manager", "jobpool.role.developer" };

	/** the checkbox of one right of a role in a pool, checked as the role's rights say */
	static String box(int pool, int role, String right, int value) {
		return "<input type=\"checkbox\" name=\"" + pool + "_" + role + "_" + right + "\" value=\"1\"" + (value > 0 ? " checked" : "") + ">";
	}
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="ab.admin.title"/></title>
</head>
<body>
<h1><bean:message key="ab.admin.title"/> - <bean:message key="ab.admin.roles"/></h1>
<%@ include file="abAdminMenu.jspf" %>
<% Map data = (Map) request.getAttribute("data"); %>
<form action="ABAdminServlet" method="post"><input type="hidden" name="action" value="UpdateRole">
<table id="roles" border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th></th><th><bean:message key="ab.right.read"/></th><th><bean:message key="ab.right.create"/></th>
<th><bean:message key="ab.right.edit"/></th><th><bean:message key="ab.right.delete"/></th></tr>
<% String[] lists = { "jobpools_active", "jobpools_closed" };
   for (int l = 0; l < lists.length; l++) { %>
<logic:iterate id="jp" name="<%= lists[l] %>" scope="request" type="cz.zenvovan.jobpool.beans.Jobpool">
<% for (int r = 0; r < ROLES.length; r++) {
	AddressBookAccessRoleBean b = (AddressBookAccessRoleBean) data.get(jp.getId() + "_" + ROLES[r]);
	if (b == null) b = new AddressBookAccessRoleBean(); %>
<tr><td><bean:write name="jp" property="name"/></td><td><bean:message key="<%= ROLE_KEYS[r] %>"/></td>
<td><%= box(jp.getId(), ROLES[r], "read", b.getAccRead()) %></td><td><%= box(jp.getId(), ROLES[r], "create", b.getAccCreate()) %></td>
<td><%= box(jp.getId(), ROLES[r], "edit", b.getAccEdit()) %></td><td><%= box(jp.getId(), ROLES[r], "delete", b.getAccDelete()) %></td></tr>
<% } %>
</logic:iterate>
<% } %>
</table>
<p><input type="submit" value="<bean:message key="button.save"/>"></p>
</form>
</body>
</html>
