<%-- The contact of a helpdesk task (a pop-up window from the task's detail; taskId = the task): name,
     company, phone, e-mail, note, preferred language; saved by SaveHelpdeskContact, which ends on
     winclose.jsp. loadHelpdeskUserInfo gives them only to a member of the task's pool. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<% String taskId = request.getParameter("taskId"); %>
<hd:loadHelpdeskUserInfo taskId="<%= taskId %>"/>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="hd.contact.title"/></title>
</head>
<body>
<h1><bean:message key="hd.contact.title"/></h1>
<logic:notPresent name="hdName" scope="page"><p id="noRight"><bean:message key="hd.contact.noRight"/></p></logic:notPresent>
<logic:present name="hdName" scope="page">
<form method="post" action="../SaveHelpdeskContact">
<input type="hidden" name="taskId" value="<%= taskId %>">
<table>
<tr><td><bean:message key="hd.field.name"/></td><td><input name="hdName" value="<bean:write name="hdName"/>"></td></tr>
<tr><td><bean:message key="hd.field.company"/></td><td><input name="hdCompany" value="<bean:write name="hdCompany"/>"></td></tr>
<tr><td><bean:message key="user.phone"/></td><td><input name="hdPhone" value="<bean:write name="hdPhone"/>"></td></tr>
<tr><td><bean:message key="user.email"/></td><td><input name="hdEmail" value="<bean:write name="hdEmail"/>"></td></tr>
<tr><td><bean:message key="hd.contact.note"/></td><td><textarea name="hdNote" rows="4" cols="40"><bean:write name="hdNote"/></textarea></td></tr>
<tr><td><bean:message key="hd.contact.prefLang"/></td><td><select name="hdPrefLang"><% String[] langs = { "cs", "en", "de" }; for (int l = 0; l < 3; l++) { %>
<option value="<%= langs[l] %>" <logic:equal name="hdPrefLang" value="<%= langs[l] %>">selected</logic:equal>><%= langs[l] %></option><% } %></select></td></tr>
</table>
<input type="submit" value="<bean:message key="button.save"/>">
</form>
</logic:present>
</body>
</html>
