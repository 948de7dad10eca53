<%-- Users of the customer (ListUsersAction, administrators): active and closed; edit, pools, switch to a user
     of the same customer (SwitchIdentityAction accepts no other). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="user.list.title"/></title>
</head>
<body>
<% cz.zenvovan.jobpool.beans.User logged = (cz.zenvovan.jobpool.beans.User) session.getAttribute("user"); %>
<h1><bean:message key="user.list.title"/></h1>
<p><a href="editUser.do?action=Create" target="_blank"><bean:message key="user.new"/></a> |
<a href="list?xsl=lf.xsl&amp;format=html"><bean:message key="list.title"/></a></p>
<h2><bean:message key="status.active"/></h2>
<table id="active" border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="u" name="users_active" scope="request">
<tr><td><a href="editUser.do?action=Edit&amp;id=<bean:write name="u" property="id"/>" target="_blank"><bean:write name="u" property="fullname"/></a></td>
<td><bean:write name="u" property="username"/></td><td><bean:write name="u" property="email" ignore="true"/></td>
<td><a href="ShowUserInPoolsServlet?id=<bean:write name="u" property="id"/>" target="_blank"><bean:message key="jobpool.pool_members"/></a>
<logic:equal name="u" property="customerId" value="<%= String.valueOf(logged.getCustomerId()) %>">| <a href="switchIdentity.do?id=<bean:write name="u" property="id"/>"><bean:message key="user.switch"/></a></logic:equal></td></tr>
</logic:iterate>
</table>
<h2><bean:message key="status.closed"/></h2>
<table id="closed" border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="u" name="users_closed" scope="request">
<tr><td><a href="editUser.do?action=Edit&amp;id=<bean:write name="u" property="id"/>" target="_blank"><bean:write name="u" property="fullname"/></a></td>
<td><bean:write name="u" property="username"/></td><td><bean:write name="u" property="email" ignore="true"/></td></tr>
</logic:iterate>
</table>
</body>
</html>
