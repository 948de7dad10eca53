<%-- A helpdesk pool's e-mail sender (servlet/Pop3mappingServlet, the customer's administrator): the sender
     address of a helpdesk user of the directory or the external database (authId ldap / database), whose mails
     become tasks with him as the helpdesk contact; create, update, delete. Opened from the helpdesk pool page
     and linked back to it. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="cz.zenvovan.jobpool.beans.Pop3Mapping" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="pop3ldap.title"/></title>
</head>
<body>
<h1><bean:message key="pop3ldap.title"/></h1>
<logic:present name="create" scope="request"><p id="created"><bean:message key="pop3ldap.created"/></p></logic:present>
<logic:present name="update" scope="request"><p id="saved"><bean:message key="saved"/></p></logic:present>
<logic:present name="delete" scope="request"><p id="deleted"><bean:message key="pop3ldap.deleted"/></p></logic:present>
<logic:present name="error" scope="request"><p id="error"><bean:message key='<%= "pop3ldap.error." + request.getAttribute("error") %>'/></p></logic:present>
<logic:present name="pop3ldap" scope="request">
<% Pop3Mapping p = (Pop3Mapping) request.getAttribute("pop3ldap"); %>
<form action="Pop3mappingServlet" method="post">
<input type="hidden" name="action" value="<%= p.getId() > 0 ? "update" : "create" %>">
<input type="hidden" name="authId" value="<bean:write name="authId" scope="request"/>">
<input type="hidden" name="pool" value="<bean:write name="pool" scope="request"/>">
<input type="hidden" name="id" value="<%= p.getId() %>">
<table>
<tr><td><bean:message key="pop3ldap.user"/></td><td><select name="ldapUserId"><logic:present name="data" scope="request">
<logic:iterate id="login" name="data" scope="request" type="java.lang.String">
<option value="<bean:write name="login"/>"<%= login.equals(p.getLdapUserId()) ? " selected" : "" %>><bean:write name="login"/></option></logic:iterate>
</logic:present><logic:notPresent name="data" scope="request"><option><bean:write name="pop3ldap" property="ldapUserId"/></option></logic:notPresent></select></td></tr>
<tr><td><bean:message key="user.email"/></td><td><input type="text" name="email" value="<bean:write name="pop3ldap" property="email"/>"></td></tr>
<tr><td><bean:message key="pop3ldap.lang"/></td><td><select name="langId">
<option value="cs"<%= "cs".equals(p.getLangId()) ? " selected" : "" %>>Čeština</option>
<option value="en"<%= "en".equals(p.getLangId()) ? " selected" : "" %>>English</option>
<option value="de"<%= "de".equals(p.getLangId()) ? " selected" : "" %>>Deutsch</option></select></td></tr>
</table>
<input type="submit" value="<bean:message key="button.save"/>">
</form>
<logic:greaterThan name="pop3ldap" property="id" value="0">
<form action="Pop3mappingServlet" method="post">
<input type="hidden" name="action" value="delete">
<input type="hidden" name="authId" value="<bean:write name="authId" scope="request"/>">
<input type="hidden" name="pool" value="<bean:write name="pool" scope="request"/>">
<input type="hidden" name="id" value="<%= p.getId() %>">
<input type="submit" value="<bean:message key="button.delete"/>">
</form>
</logic:greaterThan>
</logic:present>
<p><a href="../helpdesk/editPool.jsp?jpid=<bean:write name="pool" scope="request"/>"><bean:message key="pop3ldap.back"/></a></p>
</body>
</html>
