<%-- A dynamic field (initDynamicField, which keeps it in the session until it is saved; the field list opens it
     with new=1, DynamicFieldStoredServlet shows it again at /servlet/ after saving or with its error): name,
     label per language, type, default value, limits; its options, value-to-value transitions and workflow
     rules are set in pop-up windows on the field in the session and saved with it. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="cz.zenvovan.helpdesk.beans.DynamicFieldBean, cz.zenvovan.helpdesk.beans.LabelBean, cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean, cz.zenvovan.jobpool.beans.User" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<hd:initDynamicField url="<%= request.getQueryString() %>"/>
<%
	String base = request.getContextPath() + "/";
	DynamicFieldBean field = (DynamicFieldBean) session.getAttribute("dynamicField");
	int lang = ((User) session.getAttribute("user")).getLangid();
	int[] types = { 1, 2, 3, 4, 5, 9, 10, 11, 12 };
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="dynamicField.edit.title"/></title>
</head>
<body>
<h1><bean:message key="dynamicField.edit.title"/></h1>
<logic:present parameter="error"><p id="error"><bean:message key="<%= request.getParameter(\"error\") %>"/></p></logic:present>
<logic:present parameter="saved"><p id="saved"><bean:message key="dynamicField.saved"/></p></logic:present>
<form id="dynamicField" action="<%= base %>servlet/DynamicFieldStoredServlet" method="post" enctype="multipart/form-data">
<input type="hidden" name="action" value="<%= request.getParameter("action") %>">
<input type="hidden" name="idField" value="<%= field.getId() %>">
<table>
<tr><td><bean:message key="dynamicField.name"/></td><td><input type="text" name="name" value="<%= field.getName() == null ? "" : field.getName() %>"></td></tr>
<logic:iterate id="l" name="langsList" type="org.apache.struts.webapp.example.LabelValueBean">
<% LabelBean label = (LabelBean) field.getLabels().get(l.getValue()); %>
<tr><td><bean:message key="dynamicField.label"/> (<%= l.getLabel() %>)</td><td><input type="text" name="<%= l.getValue() %>lang" value="<%= label == null || label.getValue() == null ? "" : label.getValue() %>"></td></tr>
</logic:iterate>
<tr><td><bean:message key="dynamicField.type"/></td><td><select name="type"><% for (int t = 0; t < types.length; t++) { %>
<option value="<%= types[t] %>"<%= field.getType() == types[t] ? " selected" : "" %>><bean:message key="<%= \"dynamicField.type.\" + types[t] %>"/></option><% } %></select></td></tr>
<tr><td><bean:message key="dynamicField.defaultValue"/></td><td><input type="text" name="defaultValue" value="<%= field.getDefaultValue() == null ? "" : field.getDefaultValue() %>"></td></tr>
<tr><td><bean:message key="dynamicField.limits"/></td><td><input type="text" name="limit1" size="4" value="<%= field.getLimit1() %>"> <input type="text" name="limit2" size="4" value="<%= field.getLimit2() %>"></td></tr>
<tr><td></td><td><input type="submit" value="<bean:message key="button.save"/>"></td></tr>
</table>
</form>
<h2><bean:message key="dynamicField.options"/></h2>
<table id="options" border="1" cellspacing="0" cellpadding="3">
<% for (Object o : field.getOptions()) { OptionDynamicFieldBean option = (OptionDynamicFieldBean) o; %>
<tr><td><%= option.getSort() %></td><td><%= option.getOptionIdent() %></td>
<td><a href="<%= base %>editOptionDynamicField.jsp?action=Edit&amp;idOption=<%= option.getOptionIdent() %>" target="_blank"><%= option.getLabel(lang).getValue() %></a></td>
<td><% if (option.isActive()) { %><bean:message key="status.active"/><% } %></td></tr>
<% } %>
</table>
<p><a href="<%= base %>editOptionDynamicField.jsp?action=Create" target="_blank"><bean:message key="dynamicField.option.new"/></a> |
<a href="<%= base %>transitionsDynamicField.jsp" target="_blank"><bean:message key="dynamicField.transitions"/></a> |
<a href="<%= base %>workflowDynamicField.jsp" target="_blank"><bean:message key="dynamicField.workflow"/></a> |
<a href="<%= base %>listDynamicFields.jsp"><bean:message key="dynamicField.list.title"/></a></p>
</body>
</html>
