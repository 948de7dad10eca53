<%-- An export template (EditTemplateAction, saved by SaveTemplateAction; a pop-up window): name, format
     (pdf and rtf: an XSL giving XSL-FO), encoding, state, the XSL as a file or as text, where it is offered
     (task list, task detail) and in which pools to which roles. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html-1.0.2" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="template.edit.title"/></title>
</head>
<body>
<h1><bean:message key="template.edit.title"/></h1>
<html:errors/>
<logic:notEqual name="templateForm" property="id" value="0">
<p><a href="servlet/GetTemplateServlet?id=<bean:write name="templateForm" property="id"/>"><bean:message key="template.download"/></a></p>
</logic:notEqual>
<html:form action="/saveTemplate" enctype="multipart/form-data">
<html:hidden property="id"/>
<html:hidden property="customerId"/>
<table>
<tr><td><bean:message key="customer.name"/></td><td><html:text property="name"/></td></tr>
<tr><td><bean:message key="template.format"/></td><td><html:text property="format" size="5"/> (html, csv, xml, pdf, rtf)</td></tr>
<tr><td><bean:message key="template.encoding"/></td><td><html:text property="encoding" size="12"/></td></tr>
<tr><td><bean:message key="customer.status"/></td><td><html:select property="status"><html:option value="1"><bean:message key="template.status.1"/></html:option>
<html:option value="2"><bean:message key="template.status.2"/></html:option><html:option value="3"><bean:message key="template.status.3"/></html:option></html:select></td></tr>
<tr><td><bean:message key="template.offered"/></td><td><label><html:checkbox property="inOverview"/> <bean:message key="template.inOverview"/></label>
<label><html:checkbox property="inDetail"/> <bean:message key="template.inDetail"/></label></td></tr>
<tr><td><bean:message key="template.source"/></td><td><html:file property="sourceFile"/></td></tr>
<tr><td></td><td><label><html:checkbox property="changeSourceText"/> <bean:message key="template.changeSourceText"/></label><br>
<html:textarea property="sourceText" rows="15" cols="80"/></td></tr>
</table>
<table id="using" border="1" cellspacing="0" cellpadding="3">
<tr><th><bean:message key="customer.jobpools"/></th><th><bean:message key="template.use"/></th><th><bean:message key="jobpool.role.jobmaster"/></th>
<th><bean:message key="jobpool.role.jobmastermanager"/></th><th><bean:message key="jobpool.role.developer"/></th><th><bean:message key="jobpool.role.manager"/></th></tr>
<logic:iterate id="ut" name="templateForm" property="usingList" type="cz.zenvovan.jobpool.beans.UseTemplate">
<tr><td><bean:write name="ut" property="pool.name"/></td>
<%
	String[] names = { "use", "showCustomer", "showCustomerManager", "showDeveloper", "showServiceManager" };
	boolean[] on = { ut.isUse(), ut.isShowCustomer(), ut.isShowCustomerManager(), ut.isShowDeveloper(), ut.isShowServiceManager() };
	for (int i = 0; i < names.length; i++) {
%><td><input type="checkbox" name="<%= names[i] %>" value="<%= ut.getPoolId() %>"<%= on[i] ? " checked" : "" %>></td><% } %></tr>
</logic:iterate>
</table>
<p><html:submit><bean:message key="button.save"/></html:submit></p>
</html:form>
</body>
</html>
