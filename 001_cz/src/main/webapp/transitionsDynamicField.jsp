<%-- Value-to-value transitions of the dynamic field in the session (loadTransitionsDfOnDfValue; a pop-up
     window of the field's editor): when they are on, a task's edit page offers only the values a
     ticked row/column allows from the current value. TransitionsDfOnDFValueStoredServlet keeps them on
     the field (saved with it) and ends in winclose2.jsp. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List, cz.zenvovan.helpdesk.beans.LabelBean, cz.zenvovan.jobpool.beans.DfOnDfTransitionsBean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<hd:loadTransitionsDfOnDfValue/>
<%
	List values = (List) pageContext.getAttribute("DfLabelBeans");
	DfOnDfTransitionsBean transitions = (DfOnDfTransitionsBean) pageContext.getAttribute("DfOnDfTransitionsBean");
	boolean active = ((Boolean) pageContext.getAttribute("active")).booleanValue();
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="dynamicField.transitions"/></title>
</head>
<body>
<h1><bean:message key="dynamicField.transitions"/></h1>
<form action="<%= request.getContextPath() %>/servlet/TransitionsDfOnDFValueStoredServlet" method="post" enctype="multipart/form-data">
<p><select name="active"><option value="1"<%= active ? " selected" : "" %>><bean:message key="dynamicField.transitions.on"/></option>
<option value="0"<%= active ? "" : " selected" %>><bean:message key="dynamicField.transitions.off"/></option></select></p>
<table id="transitions" border="1" cellspacing="0" cellpadding="3">
<tr><th><bean:message key="dynamicField.transitions.from"/></th><% for (Object t : values) { %><th><%= ((LabelBean) t).getValue() %></th><% } %></tr>
<% for (Object s : values) { LabelBean from = (LabelBean) s; %>
<tr><th><%= from.getValue() %></th><% for (Object t : values) { LabelBean to = (LabelBean) t; %><td><% if (from.getIdLabel() != to.getIdLabel()) {
	String src = String.valueOf(from.getIdLabel()), dst = String.valueOf(to.getIdLabel()); %><input type="checkbox" name="transition[<%= src %>][<%= dst %>]"<%= transitions.isTransition(src, dst) ? " checked" : "" %>><% } %></td><% } %></tr>
<% } %>
</table>
<p><input type="submit" value="<bean:message key="button.save"/>"></p>
</form>
</body>
</html>
