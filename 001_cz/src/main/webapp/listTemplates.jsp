<%-- Export templates of the customer (ListTemplatesAction, its administrator): edit, download, delete. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="template.list.title"/></title>
</head>
<body>
<h1><bean:message key="template.list.title"/></h1>
<p><a href="editTemplate.do" target="_blank"><bean:message key="template.new"/></a> |
<a href="list?xsl=lf.xsl&amp;format=html"><bean:message key="list.title"/></a></p>
<table id="templates" border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="t" name="templates" scope="request" type="cz.zenvovan.jobpool.beans.Template">
<tr><td><a href="editTemplate.do?id=<bean:write name="t" property="id"/>" target="_blank"><bean:write name="t" property="name"/></a></td>
<td><bean:write name="t" property="format"/></td><td><bean:write name="t" property="encoding" ignore="true"/></td>
<td><bean:message key='<%= "template.status." + t.getStatus() %>'/></td>
<td><a href="servlet/GetTemplateServlet?id=<bean:write name="t" property="id"/>"><bean:message key="template.download"/></a> |
<a href="DeleteTemplateServlet?id=<bean:write name="t" property="id"/>" target="_blank"><bean:message key="button.delete"/></a></td></tr>
</logic:iterate>
</table>
</body>
</html>
