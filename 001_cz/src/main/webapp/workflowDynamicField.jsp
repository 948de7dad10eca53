<%-- Workflow rules of the dynamic field in the session (loadWfGovernedByDf; a pop-up window of the field's
     editor): a value set on a task moves it to a state (WfOnDf_), a task entering a state changes the value
     (DfOnWf_). WorkflowGovernedByDFStoredServlet replaces all rules of the field (saved with it) by the
     ones posted, read in the order of their names, and ends in winclose2.jsp: so each form here posts the
     rules that stay, the one to add or without the one to remove. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.HashMap, java.util.Map, cz.zenvovan.jobpool.beans.DfOnWfDbBean, cz.zenvovan.helpdesk.beans.DynamicFieldBean, cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean, cz.zenvovan.jobpool.beans.DfOnWfBean, cz.zenvovan.jobpool.beans.User, cz.zenvovan.jobpool.beans.WfOnDfBean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<hd:loadWfGovernedByDf/>
<%!
	// the task states (Graph.getSourceState) and their names as ShowJobStateTag gives them
	static final String[][] STATES = { { "0", "state.created" }, { "1", "state.just_created" }, { "3", "state.wait_for_assign" },
			{ "4", "state.createdfor" }, { "10", "state.taken" }, { "13", "state.returned" }, { "16", "state.assigned" },
			{ "20", "state.finished" }, { "23", "state.returnedpm" }, { "25", "state.approved" }, { "30", "state.confirmed" },
			{ "35", "state.invoiced" }, { "40", "state.inactivated" }, { "50", "state.archived" }, { "201", "state.wait_for_info" },
			{ "202", "state.new_conditions" } };

	/** Hidden fields of all rules but the one named skip ("wf:<value>" or "df:<state>:<value>"). */
	static String rules(DfOnWfBean dfOnWf, WfOnDfBean wfOnDf, String skip) {
		StringBuffer sb = new StringBuffer();
		int n = 0;
		for (DfOnWfDbBean rule : dfOnWf.getItemsAsList()) {
			if (!skip.equals("df:" + rule.getTargetWfState() + ":" + rule.getSourceDfValue())) {
				sb.append(hidden("DfOnWf_" + n + "_1", rule.getSourceDfValue())).append(hidden("DfOnWf_" + n + "_2", rule.getTargetDfValue()))
						.append(hidden("DfOnWf_" + n++ + "_3", String.valueOf(rule.getTargetWfState())));
			}
		}
		n = 0;
		for (Map.Entry<String, Integer> rule : wfOnDf.getItems().entrySet()) {
			if (!skip.equals("wf:" + rule.getKey())) {
				sb.append(hidden("WfOnDf_" + n + "_1", rule.getKey())).append(hidden("WfOnDf_" + n++ + "_2", String.valueOf(rule.getValue())));
			}
		}
		return sb.toString();
	}

	static String hidden(String name, String value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">";
	}
%>
<%
	DynamicFieldBean field = (DynamicFieldBean) session.getAttribute("dynamicField");
	DfOnWfBean dfOnWf = (DfOnWfBean) pageContext.getAttribute("DfOnWfBean");
	WfOnDfBean wfOnDf = (WfOnDfBean) pageContext.getAttribute("WfOnDfBean");
	int lang = ((User) session.getAttribute("user")).getLangid();
	String action = request.getContextPath() + "/servlet/WorkflowGovernedByDFStoredServlet";
	// labels of the values, and the options of a value's selection
	Map<String, String> labels = new HashMap<String, String>();
	StringBuffer values = new StringBuffer();
	for (Object o : field.getOptions()) {
		OptionDynamicFieldBean option = (OptionDynamicFieldBean) o;
		labels.put(option.getOptionIdent(), option.getLabel(lang).getValue());
		values.append("<option value=\"" + option.getOptionIdent() + "\">" + option.getLabel(lang).getValue() + "</option>");
	}
	int dfRules = dfOnWf.getItemsAsList().size();
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="dynamicField.workflow"/></title>
</head>
<body>
<h1><bean:message key="dynamicField.workflow"/></h1>
<h2><bean:message key="dynamicField.workflow.wfOnDf"/></h2>
<table id="wfOnDf" border="1" cellspacing="0" cellpadding="3">
<% for (Map.Entry<String, Integer> rule : wfOnDf.getItems().entrySet()) { %>
<tr><td><%= labels.get(rule.getKey()) %></td><td><% for (int s = 0; s < STATES.length; s++) if (STATES[s][0].equals(String.valueOf(rule.getValue()))) { %><bean:message key="<%= STATES[s][1] %>"/><% } %></td>
<td><form action="<%= action %>" method="post" enctype="multipart/form-data"><%= rules(dfOnWf, wfOnDf, "wf:" + rule.getKey()) %><input type="submit" value="<bean:message key="button.delete"/>"></form></td></tr>
<% } %>
</table>
<form action="<%= action %>" method="post" enctype="multipart/form-data"><%= rules(dfOnWf, wfOnDf, "") %>
<% int n = wfOnDf.getItems().size(); %>
<select name="WfOnDf_<%= n %>_1"><%= values %></select> &rarr;
<select name="WfOnDf_<%= n %>_2"><% for (int s = 0; s < STATES.length; s++) { %><option value="<%= STATES[s][0] %>"><bean:message key="<%= STATES[s][1] %>"/></option><% } %></select>
<input type="submit" value="<bean:message key="dynamicField.workflow.add"/>"></form>

<h2><bean:message key="dynamicField.workflow.dfOnWf"/></h2>
<table id="dfOnWf" border="1" cellspacing="0" cellpadding="3">
<% for (DfOnWfDbBean rule : dfOnWf.getItemsAsList()) { %>
<tr><td><% for (int s = 0; s < STATES.length; s++) if (STATES[s][0].equals(String.valueOf(rule.getTargetWfState()))) { %><bean:message key="<%= STATES[s][1] %>"/><% } %></td>
<td><%= labels.get(rule.getSourceDfValue()) %> &rarr; <%= labels.get(rule.getTargetDfValue()) %></td>
<td><form action="<%= action %>" method="post" enctype="multipart/form-data"><%= rules(dfOnWf, wfOnDf, "df:" + rule.getTargetWfState() + ":" + rule.getSourceDfValue()) %><input type="submit" value="<bean:message key="button.delete"/>"></form></td></tr>
<% } %>
</table>
<form action="<%= action %>" method="post" enctype="multipart/form-data"><%= rules(dfOnWf, wfOnDf, "") %>
<select name="DfOnWf_<%= dfRules %>_3"><% for (int s = 0; s < STATES.length; s++) { %><option value="<%= STATES[s][0] %>"><bean:message key="<%= STATES[s][1] %>"/></option><% } %></select>:
<select name="DfOnWf_<%= dfRules %>_1"><%= values %></select> &rarr; <select name="DfOnWf_<%= dfRules %>_2"><%= values %></select>
<input type="submit" value="<bean:message key="dynamicField.workflow.add"/>"></form>
</body>
</html>
