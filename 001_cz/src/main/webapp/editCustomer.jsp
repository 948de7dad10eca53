<%-- A customer (EditCustomerAction, saved by SaveCustomerAction; a pop-up window): name, code, own user
     names, state, responsible user, logo, URL; the licence limits and expiry date for the administrator,
     or an imported licence file whose key must match (the stored key is only shown: a posted key field
     would replace the file's key). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html-1.0.2" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/jobpool.tld" prefix="jp" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="customer.edit.title"/></title>
</head>
<body>
<h1><bean:message key="customer.edit.title"/></h1>
<html:errors/>
<html:form action="/saveCustomer" enctype="multipart/form-data">
<html:hidden property="action"/>
<html:hidden property="id"/>
<table>
<tr><td><bean:message key="customer.name"/></td><td><html:text property="name"/></td></tr>
<tr><td><bean:message key="customer.code"/></td><td><html:text property="code"/> <label><html:checkbox property="ownUsername"/> <bean:message key="customer.ownUsername"/></label></td></tr>
<tr><td><bean:message key="customer.status"/></td><td><html:select property="statusid"><html:option value="1"><bean:message key="status.active"/></html:option><html:option value="2"><bean:message key="status.closed"/></html:option></html:select></td></tr>
<tr><td><bean:message key="customer.user"/></td><td><html:select property="userid"><html:option value="0">-</html:option><html:options collection="userlist" property="value" labelProperty="label"/></html:select></td></tr>
<tr><td><bean:message key="customer.logo"/></td><td><html:file property="theFile"/> <label><html:checkbox property="deleteLogo"/> <bean:message key="customer.deleteLogo"/></label></td></tr>
<tr><td><bean:message key="customer.url"/></td><td><html:text property="url"/></td></tr>
<tr><td colspan="2"><label><html:radio property="type" value="0"/> <bean:message key="customer.type.limits"/></label></td></tr>
<jp:isAdmin>
<tr><td><bean:message key="customer.users"/></td><td><html:text property="users"/></td></tr>
<tr><td><bean:message key="customer.devUsers"/></td><td><html:text property="devUsers"/></td></tr>
<tr><td><bean:message key="customer.jobpools"/></td><td><html:text property="jobpools"/></td></tr>
<tr><td><bean:message key="customer.hdpools"/></td><td><html:text property="hdpools"/></td></tr>
<tr><td><bean:message key="customer.jobs"/></td><td><html:text property="jobs"/></td></tr>
<tr><td><bean:message key="customer.expirationDate"/> (d.M.yyyy)</td><td><html:text property="expirationDateString"/></td></tr>
</jp:isAdmin>
<tr><td colspan="2"><label><html:radio property="type" value="1"/> <bean:message key="customer.type.licence"/></label></td></tr>
<tr><td><bean:message key="customer.licenceFile"/></td><td><html:file property="licenceFile"/></td></tr>
<tr><td><bean:message key="customer.hash"/></td><td><bean:write name="customerForm" property="hash" ignore="true"/></td></tr>
<tr><td></td><td><html:submit><bean:message key="button.save"/></html:submit></td></tr>
</table>
</html:form>
<logic:present name="jobpoolslist" scope="request">
<h2><bean:message key="customer.jobpools"/></h2>
<ul>
<logic:iterate id="jp" name="jobpoolslist" scope="request">
<li><bean:write name="jp" property="name"/></li>
</logic:iterate>
</ul>
</logic:present>
</body>
</html>
