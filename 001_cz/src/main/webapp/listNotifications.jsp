<%-- Notification rules of the customer (ListNotificationsAction, the customer's administrator): active and
     inactive ones; each is edited (editNotification.do), deactivated or activated and deleted
     (editActionNotification.do). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="notification.list.title"/></title>
</head>
<body>
<h1><bean:message key="notification.list.title"/></h1>
<p><a href="editNotification.do"><bean:message key="notification.new"/></a> |
<a href="list?xsl=lf.xsl&amp;format=html"><bean:message key="list.title"/></a></p>
<%
	// the rules, the table's id, its title, the action that switches a rule and its name
	String[][] parts = { { "activeNotifications", "active", "status.active", "deactive", "notification.deactivate" },
			{ "inactiveNotifications", "inactive", "status.inactive", "active", "notification.activate" } };
	for (int i = 0; i < parts.length; i++) {
%>
<h2><bean:message key="<%= parts[i][2] %>"/></h2>
<table id="<%= parts[i][1] %>" border="1" cellspacing="0" cellpadding="3">
<tr><th><bean:message key="notification.mailSubject"/></th><th><bean:message key="notification.conditions"/></th>
<th><bean:message key="notification.mailTo"/></th><th></th></tr>
<logic:iterate id="n" name="<%= parts[i][0] %>" scope="request">
<tr><td><a href="editNotification.do?id=<bean:write name="n" property="id"/>"><bean:write name="n" property="mailSubject"/></a></td>
<td><bean:write name="n" property="conditions"/></td><td><bean:write name="n" property="mailTo"/></td>
<td><a href="editActionNotification.do?action=<%= parts[i][3] %>&amp;id=<bean:write name="n" property="id"/>"><bean:message key="<%= parts[i][4] %>"/></a> |
<a href="editActionNotification.do?action=delete&amp;id=<bean:write name="n" property="id"/>"><bean:message key="button.delete"/></a></td></tr>
</logic:iterate>
</table>
<% } %>
</body>
</html>
