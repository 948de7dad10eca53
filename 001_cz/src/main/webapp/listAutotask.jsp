<%-- Autotasks (ListAutotaskAction): the customer's administrator sees those of the whole customer, other
     users their own; active, inactive and done ones, each opened in its editor (editAutotask.do). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="autotask.list.title"/></title>
</head>
<body>
<h1><bean:message key="autotask.list.title"/></h1>
<p><a href="list?xsl=lf.xsl&amp;format=html"><bean:message key="list.title"/></a></p>
<%
	String[][] parts = { { "at_active", "active", "status.active" }, { "at_not_active", "inactive", "status.inactive" },
			{ "at_done", "done", "autotask.done" } };
	for (int i = 0; i < parts.length; i++) {
%>
<h2><bean:message key="<%= parts[i][2] %>"/></h2>
<table id="<%= parts[i][1] %>" border="1" cellspacing="0" cellpadding="3">
<tr><th><bean:message key="job.name"/></th><th><bean:message key="job.pool"/></th><th><bean:message key="autotask.nextRun"/></th>
<th><bean:message key="autotask.nextDeadline"/></th><th><bean:message key="autotask.creator"/></th></tr>
<logic:iterate id="at" name="<%= parts[i][0] %>" scope="request">
<tr><td><a href="editAutotask.do?id=<bean:write name="at" property="id"/>" target="_blank"><bean:write name="at" property="name"/></a></td>
<td><bean:write name="at" property="poolName" ignore="true"/></td><td><bean:write name="at" property="nextRunStr"/></td>
<td><bean:write name="at" property="nextDeadlineStr"/></td><td><logic:present name="at" property="creatorUser"><bean:write name="at" property="creatorUser.fullname"/></logic:present></td></tr>
</logic:iterate>
</table>
<% } %>
</body>
</html>
