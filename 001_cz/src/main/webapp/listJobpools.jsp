<%-- Pools (ListJobpoolsAction, administrators): active and closed; edit, the pool's tasks, the members'
     notification settings. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="customer.jobpools"/></title>
</head>
<body>
<h1><bean:message key="customer.jobpools"/></h1>
<p><a href="editJobpool.do?action=Create" target="_blank"><bean:message key="pool.new"/></a> |
<a href="list?xsl=lf.xsl&amp;format=html"><bean:message key="list.title"/></a></p>
<h2><bean:message key="status.active"/></h2>
<table id="active" border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="jp" name="jobpools_active" scope="request">
<tr><td><a href="editJobpool.do?action=Edit&amp;id=<bean:write name="jp" property="id"/>" target="_blank"><bean:write name="jp" property="name"/></a></td>
<td><bean:write name="jp" property="category" ignore="true"/></td>
<td><a href="changeJobpool.do?archiv=0&amp;id=<bean:write name="jp" property="id"/>"><bean:message key="list.title"/></a> |
<a href="editJobpoolUserJ.do?jobpoolId=<bean:write name="jp" property="id"/>" target="_blank"><bean:message key="pool.notifications"/></a></td></tr>
</logic:iterate>
</table>
<h2><bean:message key="status.closed"/></h2>
<table id="closed" border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="jp" name="jobpools_closed" scope="request">
<tr><td><a href="editJobpool.do?action=Edit&amp;id=<bean:write name="jp" property="id"/>" target="_blank"><bean:write name="jp" property="name"/></a></td>
<td><bean:write name="jp" property="category" ignore="true"/></td>
<td><a href="changeJobpool.do?archiv=0&amp;id=<bean:write name="jp" property="id"/>"><bean:message key="list.title"/></a> |
<a href="editJobpoolUserJ.do?jobpoolId=<bean:write name="jp" property="id"/>" target="_blank"><bean:message key="pool.notifications"/></a></td></tr>
</logic:iterate>
</table>
</body>
</html>
