<%-- The customer's e-mail senders (ListTaskpoolPop3Mapping, the customer's administrator): which sender address
     belongs to which user, whose tasks the mail intake creates in his name. saveTaskpoolPop3Mapping.do creates
     (id 0), changes (id > 0), deletes (id > 0 without a user) and maps all users by their e-mail (id -1). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html-1.0.2" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="pop3mapping.title"/></title>
</head>
<body>
<h1><bean:message key="pop3mapping.title"/></h1>
<p><a href="list?xsl=lf.xsl&amp;format=html"><bean:message key="list.title"/></a></p>
<html:errors/>
<table id="mappings" border="1" cellspacing="0" cellpadding="3">
<tr><th><bean:message key="user.email"/>, <bean:message key="pop3mapping.user"/></th><th></th></tr>
<logic:iterate id="m" name="mappings" scope="request" type="cz.zenvovan.jobpool.beans.TaskpoolPop3Mapping">
<tr><td><form action="saveTaskpoolPop3Mapping.do" method="post"><input type="hidden" name="id" value="<bean:write name="m" property="id"/>">
<input type="text" name="email" value="<bean:write name="m" property="email"/>">
<select name="userId"><logic:iterate id="u" name="usersList" scope="request">
<option value="<bean:write name="u" property="id"/>"<logic:equal name="u" property="id" value="<%= String.valueOf(m.getUserId()) %>"> selected</logic:equal>><bean:write name="u" property="fullname"/></option></logic:iterate>
</select> <input type="submit" value="<bean:message key="button.save"/>"></form></td>
<td><form action="saveTaskpoolPop3Mapping.do" method="post"><input type="hidden" name="id" value="<bean:write name="m" property="id"/>">
<input type="submit" value="<bean:message key="button.delete"/>"></form></td></tr>
</logic:iterate>
</table>
<h2><bean:message key="pop3mapping.new"/></h2>
<html:form action="/saveTaskpoolPop3Mapping">
<input type="hidden" name="id" value="0">
<bean:message key="user.email"/> <html:text property="email"/>
<bean:message key="pop3mapping.user"/> <html:select property="userId"><html:options collection="usersList" property="id" labelProperty="fullname"/></html:select>
<html:submit><bean:message key="button.save"/></html:submit>
</html:form>
<form action="saveTaskpoolPop3Mapping.do" method="post"><input type="hidden" name="id" value="-1">
<input type="submit" value="<bean:message key="pop3mapping.automap"/>"></form>
</body>
</html>
