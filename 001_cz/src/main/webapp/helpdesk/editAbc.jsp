<%-- The customer's ABC rules (from the helpdesk pools list; SaveAbc saves them for the customer's administrator
     only): the active and the inactive rules with edit and delete, "check now" that runs them, the form of a rule
     (id = the rule edited). A rule is a condition in the script language on a task ("task") and a mail to send
     when it holds. After a refused save SaveAbc comes back with what was entered and error=abc.error.missingValue
     (decodeParameters reads them). Posted multipart to servlet/SaveAbc, which comes back through "redirect". --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Map, org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<%!
	/** a value entered before a refused save, for an HTML page */
	static String entered(Map parameters, String name) {
		Object v = parameters.get(name);
		return v == null ? "" : ResponseUtils.filter(v.toString());
	}
%>
<logic:notPresent name="user" scope="session"><logic:redirect href="../index.do"/></logic:notPresent>
<hd:decodeParameters/>
<%
	Map parameters = (Map) pageContext.getAttribute("parameters");
	String error = (String) parameters.get("error");
	String id = parameters.get("id") != null ? entered(parameters, "id") : "0";
	String back = "&amp;redirect=../helpdesk/editAbc.jsp";
	// the rule's texts: form field, metatag, message key
	String[][] fields = { { "cname", "242", "abc.name" }, { "condition", "240", "abc.condition" }, { "custom1", "244", "abc.to" },
			{ "custom2", "245", "abc.subject" }, { "custom3", "246", "abc.body" }, { "custom5", "248", "abc.custom5" } };
	String[][] langs = { { "2", "cs" }, { "1", "en" }, { "3", "de" } };
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="abc.title"/></title>
</head>
<body>
<h1><bean:message key="abc.title"/></h1>
<% if (error != null) { %><p id="error"><bean:message key="<%= error %>"/></p><% } %>
<p><a href="../servlet/SaveAbc?action=check<%= back %>"><bean:message key="abc.check"/></a> |
<a href="editAbc.jsp"><bean:message key="abc.new"/></a> | <a href="listPools.jsp"><bean:message key="hd.pools.title"/></a></p>
<% for (int a = 0; a < 2; a++) { %>
<h2><bean:message key="<%= a == 0 ? \"abc.active\" : \"abc.inactive\" %>"/></h2>
<table id="<%= a == 0 ? "active" : "inactive" %>" border="1" cellspacing="0" cellpadding="3">
<hd:abcIterator active="<%= a == 0 ? \"true\" : \"false\" %>"><tr><td><a href="editAbc.jsp?id=<hd:componentMetatag id="0"/>"><hd:componentMetatag id="242"/></a></td>
<td><hd:componentMetatag id="240"/></td><td><a href="../servlet/SaveAbc?action=delete&amp;id=<hd:componentMetatag id="0"/><%= back %>"><bean:message key="button.delete"/></a></td></tr>
</hd:abcIterator></table>
<% } %>
<h2><bean:message key="<%= id.equals(\"0\") ? \"abc.new\" : \"abc.edit\" %>"/></h2>
<form method="post" enctype="multipart/form-data" action="../servlet/SaveAbc">
<input type="hidden" name="objectid" value="<%= id %>">
<input type="hidden" name="redirect" value="../helpdesk/editAbc.jsp">
<hd:abcRow id="<%= error == null ? id : \"0\" %>">
<table>
<% for (int f = 0; f < fields.length; f++) { %><tr><td><bean:message key="<%= fields[f][2] %>"/></td><td><textarea name="<%= fields[f][0] %>" rows="2" cols="60"><%
	if (error != null) { %><%= entered(parameters, fields[f][0]) %><% } else { %><hd:componentMetatag id="<%= fields[f][1] %>"/><% } %></textarea></td></tr>
<% } %>
<tr><td></td><td><select name="custom4"><option value=""><bean:message key="abc.body"/></option>
<option value="html" <hd:componentMetatagIf id="247" test="html" true="selected" false=""/>><bean:message key="abc.html"/></option></select></td></tr>
<tr><td><bean:message key="abc.language"/></td><td><select name="langId"><% for (int l = 0; l < langs.length; l++) { %>
<option value="<%= langs[l][0] %>" <hd:componentMetatagIf id="326" test="<%= langs[l][0] %>" true="selected" false=""/>><%= langs[l][1] %></option><% } %></select></td></tr>
<tr><td><bean:message key="abc.commentType"/></td><td><select name="commentType"><% for (int t = 0; t < 3; t++) { %>
<option value="<%= t %>" <hd:componentMetatagIf id="6030" test="<%= \"\" + t %>" true="selected" false=""/>><bean:message key="<%= \"abc.commentType.\" + t %>"/></option><% } %></select></td></tr>
<tr><td><bean:message key="customer.status"/></td><td><select name="active"><option value="0"><bean:message key="abc.activeSwitch"/></option>
<option value="1" <hd:componentMetatagIf id="6029" test="1" true="selected" false=""/>><bean:message key="abc.inactiveSwitch"/></option></select></td></tr>
</table>
</hd:abcRow>
<input type="submit" value="<bean:message key="button.save"/>">
</form>
</body>
</html>
