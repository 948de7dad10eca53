<%-- A notification rule (EditNotificationAction, saved by saveNotification.do): the event and condition
     under which a changed task sends the mail, the recipients, and the subject and text with their
     replacements (Replacement: <#task.x> values and <#block:Name[condition]>..<#endBlock> blocks). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html-1.0.2" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="notification.edit.title"/></title>
</head>
<body>
<h1><bean:message key="notification.edit.title"/></h1>
<p><a href="listNotifications.do"><bean:message key="notification.list.title"/></a></p>
<html:form action="/saveNotification">
<logic:present name="notificationForm" property="id"><html:hidden property="id"/></logic:present>
<html:hidden property="customerId"/>
<table>
<tr><td><bean:message key="customer.status"/></td><td><html:select property="status">
<html:option value="1"><bean:message key="status.active"/></html:option>
<html:option value="2"><bean:message key="status.inactive"/></html:option></html:select></td></tr>
<tr><td><bean:message key="notification.conditions"/></td><td><html:textarea property="conditions" rows="3" cols="60"/><br>
<bean:message key="notification.conditions.help"/></td></tr>
<tr><td><bean:message key="notification.mailTo"/></td><td><html:text property="mailTo" size="60"/><br>
<bean:message key="notification.mailTo.help"/><br>
<label><html:checkbox property="ownAction"/> <bean:message key="notification.ownAction"/></label></td></tr>
<tr><td><bean:message key="notification.mailSubject"/></td><td><html:text property="mailSubject" size="60"/></td></tr>
<tr><td><bean:message key="notification.mailBody"/></td><td><html:textarea property="mailBody" rows="10" cols="60"/><br>
<bean:message key="notification.mailBody.help"/></td></tr>
<tr><td></td><td><html:submit><bean:message key="button.save"/></html:submit></td></tr>
</table>
</html:form>
</body>
</html>
