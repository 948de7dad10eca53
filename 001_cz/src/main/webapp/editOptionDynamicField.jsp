<%-- An option of the dynamic field in the session (initOptionDynamicField; a pop-up window of the field's
     editor): label per language, extended label, identifier, order, active. OptionDynamicFieldStoredServlet
     adds it to the field (saved with the field) and shows this page again at /servlet/ with saved=1 or its
     error. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="cz.zenvovan.helpdesk.beans.LabelBean, cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<hd:initOptionDynamicField url="<%= request.getQueryString() %>"/>
<%
	String base = request.getContextPath() + "/";
	OptionDynamicFieldBean option = (OptionDynamicFieldBean) pageContext.getAttribute("optionDynamicField");
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="dynamicField.option.title"/></title>
</head>
<body>
<h1><bean:message key="dynamicField.option.title"/></h1>
<logic:present parameter="error"><p id="error"><bean:message key="<%= request.getParameter(\"error\") %>"/></p></logic:present>
<logic:present parameter="saved"><p id="saved"><bean:message key="dynamicField.option.saved"/></p>
<p><a href="<%= base %>editOptionDynamicField.jsp?action=Create"><bean:message key="dynamicField.option.new"/></a></p></logic:present>
<logic:notPresent parameter="saved">
<form action="<%= base %>servlet/OptionDynamicFieldStoredServlet" method="post" enctype="multipart/form-data">
<input type="hidden" name="action" value="<%= request.getParameter("action") %>">
<input type="hidden" name="idOptionField" value="<%= option.getId() %>">
<input type="hidden" name="oldSort" value="<%= request.getAttribute("oldSort") %>">
<table>
<logic:iterate id="l" name="langsList" type="org.apache.struts.webapp.example.LabelValueBean">
<% LabelBean label = option.getLabels().get(Integer.valueOf(l.getValue())); %>
<tr><td><bean:message key="dynamicField.label"/> (<%= l.getLabel() %>)</td><td><input type="text" name="label<%= l.getValue() %>" value="<%= label == null || label.getValue() == null ? "" : label.getValue() %>"></td></tr>
</logic:iterate>
<tr><td><bean:message key="dynamicField.option.extendedLabel"/></td><td><input type="text" name="extendedLabel" value="<%= option.getExtendedLabel() == null ? "" : option.getExtendedLabel() %>"></td></tr>
<tr><td><bean:message key="dynamicField.option.ident"/></td><td><input type="text" name="optionIdent" value="<%= option.getOptionIdent() %>"></td></tr>
<tr><td><bean:message key="dynamicField.option.sort"/></td><td><input type="text" name="sort" value="<%= option.getSort() %>"></td></tr>
<tr><td><bean:message key="status.active"/></td><td><input type="checkbox" name="active"<%= option.isActive() ? " checked" : "" %>></td></tr>
<tr><td></td><td><input type="submit" value="<bean:message key="button.save"/>"></td></tr>
</table>
</form>
</logic:notPresent>
</body>
</html>
