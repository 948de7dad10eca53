<%-- A task (EditJobAction; a pop-up window): the choice of the pool (init=1, forward "successDisabled"),
     a new task (successC, saved by saveJob.do) or a comment and a change of its state (successE, saved by
     saveEditJob.do): one button per transition that the workflow allows in the task's state (S:actions). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List, java.util.Map, cz.zenvovan.helpdesk.beans.DynamicFieldBean, cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean, cz.zenvovan.jobpool.forms.JobForm" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html-1.0.2" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<%
	JobForm jobForm = (JobForm) request.getAttribute("jobForm");
	Map actions = (Map) session.getAttribute("actions");
	boolean create = "Create".equals(jobForm.getAction());
	String title = create ? "editjob.title.create" : "editjob.title.edit";
	String save = create ? "/saveJob" : "/saveEditJob";
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="<%= title %>"/></title>
</head>
<body>
<h1><bean:message key="<%= title %>"/></h1>
<html:errors/>
<% if (create && jobForm.getJobpoolid() == 0) { %>
<form action="editJob.do" method="get">
<input type="hidden" name="action" value="Create">
<input type="hidden" name="helpdesk" value="<%= jobForm.isCreateByHd() %>">
<bean:message key="job.pool"/>: <select name="jobpoolId"><logic:iterate id="p" name="pools" scope="session" type="org.apache.struts.webapp.example.LabelValueBean">
<option value="<bean:write name="p" property="value"/>"><bean:write name="p" property="label"/></option></logic:iterate></select>
<input type="submit" value="<bean:message key="job.button.choose"/>">
</form>
<% } else { %>
<html:form action="<%= save %>" enctype="multipart/form-data">
<html:hidden property="action"/>
<html:hidden property="id"/>
<html:hidden property="jobpoolid"/>
<table>
<tr><td><bean:message key="job.pool"/></td><td><bean:write name="jobpool" property="name" scope="session"/></td></tr>
<% if (create) { %>
<html:hidden property="createByHd"/>
<tr><td><bean:message key="job.name"/></td><td><html:text property="name" size="60"/></td></tr>
<tr><td><bean:message key="job.description"/></td><td><html:textarea property="description" rows="6" cols="60"/></td></tr>
<tr><td><bean:message key="job.deadline"/></td><td><html:text property="deadline"/> <label><html:checkbox property="urgent"/> <bean:message key="job.urgent"/></label></td></tr>
<tr><td><bean:message key="job.price"/></td><td><html:text property="price"/> <html:text property="currency" size="5"/></td></tr>
<% if (actions.containsKey("createdFor")) { %>
<tr><td><bean:message key="job.for_customer"/></td><td><html:select property="jobmasterId"><html:options collection="custs" property="value" labelProperty="label"/></html:select></td></tr>
<% } if (actions.containsKey("assigned") || actions.containsKey("waitForAssign")) { %>
<tr><td><bean:message key="job.assign_to"/></td><td><html:select property="initAssignedTo"><html:options collection="devs" property="value" labelProperty="label"/></html:select></td></tr>
<% } %>
<logic:equal name="jobForm" property="createByHd" value="true">
<tr><td><bean:message key="job.helpdesk.name"/></td><td><html:text property="helpdeskUserName"/></td></tr>
<tr><td><bean:message key="job.helpdesk.company"/></td><td><html:text property="helpdeskCompany"/></td></tr>
<tr><td><bean:message key="user.email"/></td><td><html:text property="helpdeskEmail"/></td></tr>
<tr><td><bean:message key="user.phone"/></td><td><html:text property="helpdeskPhone"/></td></tr>
<tr><td><bean:message key="login.language"/></td><td><html:select property="helpdeskPrefLang">
<logic:equal name="jobForm" property="helpdeskLangEn" value="true"><html:option value="en">English</html:option></logic:equal>
<logic:equal name="jobForm" property="helpdeskLangCz" value="true"><html:option value="cz">Čeština</html:option></logic:equal>
<logic:equal name="jobForm" property="helpdeskLangDe" value="true"><html:option value="de">Deutsch</html:option></logic:equal></html:select></td></tr>
<tr><td><bean:message key="job.helpdesk.authentication"/></td><td><html:select property="helpdeskAuthentication"><html:options collection="helpdeskAuthenticationColl" property="value" labelProperty="label"/></html:select>
<bean:message key="job.helpdesk.userId"/> <html:text property="helpdeskUserId"/></td></tr>
<tr><td><bean:message key="job.helpdesk.note"/></td><td><html:textarea property="helpdeskNote" rows="3" cols="60"/></td></tr>
</logic:equal>
<% } else { %>
<tr><td><bean:message key="job.name"/></td><td><bean:write name="jobForm" property="name"/></td></tr>
<tr><td><bean:message key="job.description"/></td><td><bean:write name="jobForm" property="description"/></td></tr>
<% if (actions.containsKey("canChangeCond")) { %>
<tr><td><bean:message key="job.deadline"/></td><td><html:text property="deadline"/></td></tr>
<tr><td><bean:message key="job.price"/></td><td><html:text property="price2"/> <html:text property="currency" size="5"/></td></tr>
<% } if (actions.containsKey("assigned") || actions.containsKey("waitForAssign")) { %>
<tr><td><bean:message key="job.assign_to"/></td><td><html:select property="userId"><html:options collection="devs" property="value" labelProperty="label"/></html:select></td></tr>
<% } if (actions.containsKey("invoice")) { %>
<tr><td><bean:message key="job.invoice"/></td><td><html:text property="invoice"/> <bean:message key="job.price"/> <html:text property="price"/> <bean:message key="job.dph"/> <html:text property="dph"/></td></tr>
<% } %>
<logic:present name="hdNotifCheckbox" scope="request">
<tr><td></td><td><label><input type="checkbox" name="sendHdNotif"> <bean:message key="job.sendHdNotif"/></label></td></tr>
</logic:present>
<input type="hidden" name="multiStateId" value="-2">
<% } %>
<tr><td><bean:message key="job.priority.label"/></td><td><html:select property="priority"><html:options collection="avaiblePriorities" property="value" labelProperty="label"/></html:select></td></tr>
<hd:loadDynamicFieldForWrite/>
<%
	List fields = (List) pageContext.getAttribute("fields");
	boolean[] editable = (boolean[]) pageContext.getAttribute("editable");
	for (int i = 0; fields != null && i < fields.size(); i++) {
		DynamicFieldBean f = (DynamicFieldBean) fields.get(i);
		String value = i < jobForm.getDynamicFieldValueList().size() ? jobForm.getDynamicFieldValue(i) : f.getDefaultValue();
%>
<tr><td><%= f.getShowLabel() %><input type="hidden" name="dynamicFieldId[<%= i %>]" value="<%= f.getId() %>"></td><td>
<% if (!editable[i]) { %><input type="hidden" name="dynamicFieldValue[<%= i %>]" value="<%= value %>"><%= value %>
<% } else if (f.getOptions().size() > 0) { %><select name="dynamicFieldValue[<%= i %>]"><% for (Object o : f.getOptions()) { OptionDynamicFieldBean option = (OptionDynamicFieldBean) o; %>
<option value="<%= option.getOptionIdent() %>"<%= option.getOptionIdent().equals(value) ? " selected" : "" %>><%= option.getShowLabel() %></option><% } %></select>
<% } else if (f.getType() == 3) { %><input type="checkbox" name="dynamicFieldValue[<%= i %>]"<%= "on".equals(value) ? " checked" : "" %>>
<% } else { %><input type="text" name="dynamicFieldValue[<%= i %>]" value="<%= value == null ? "" : value %>">
<% } %></td></tr>
<% } %>
<tr><td><bean:message key="job.attachment"/></td><td><html:file property="theFile"/> <bean:message key="job.attachment.desc"/> <html:text property="uploadDesc"/></td></tr>
<tr><td><bean:message key="job.url"/></td><td><html:text property="url" size="60"/></td></tr>
<tr><td><bean:message key="job.comment"/></td><td><html:textarea property="comment" rows="4" cols="60"/></td></tr>
<tr><td></td><td>
<% if (create) { %>
<input type="submit" value="<bean:message key="job.button.create"/>">
<% } else {
	if (Boolean.TRUE.equals(request.getAttribute("canPlainComment"))) { %>
<button type="submit" name="stateId" value="-1"><bean:message key="job.button.comment"/></button>
<% } if (Boolean.TRUE.equals(request.getAttribute("canHiddenComment"))) { %>
<button type="submit" name="stateId" value="-3"><bean:message key="job.button.hidden"/></button>
<% } if (actions.containsKey("canChangeCond")) { %>
<button type="submit" name="stateId" value="60"><bean:message key="job.button.conditions"/></button>
<% }
	// the transitions of the workflow: flag of EditJobAction, target state, its name
	String[][] buttons = { { "approveReal", "0", "state.created" }, { "createdFor", "4", "state.createdfor" },
			{ "just_created", "1", "state.just_created" }, { "waitForAssign", "3", "state.wait_for_assign" },
			{ "assigned", "16", "state.assigned" }, { "finish", "20", "state.finished" },
			{ "notconfirm0", "13", "state.returned" }, { "notconfirm1", "23", "state.returnedpm" },
			{ "approve", "25", "state.approved" }, { "confirm", "30", "state.confirmed" },
			{ "invoice", "35", "state.invoiced" }, { "waitForInfo", "201", "state.wait_for_info" },
			{ "newConditions", "202", "state.new_conditions" }, { "disable", "40", "state.disabled" },
			{ "archive", "50", "state.archived" } };
	for (int i = 0; i < buttons.length; i++) {
		if (actions.containsKey(buttons[i][0])) { %>
<button type="submit" name="stateId" value="<%= buttons[i][1] %>"><bean:message key="<%= buttons[i][2] %>"/></button>
<% } } } %>
</td></tr>
</table>
</html:form>
<logic:equal name="jobForm" property="createByHd" value="true">
<form action="servlet/LoadHelpdeskAuthenticationUsers" method="get" target="_blank">
<input type="hidden" name="jobpoolid" value="<bean:write name="jobForm" property="jobpoolid"/>">
<bean:message key="job.helpdesk.search"/>: <select name="helpdeskAuthentication"><logic:iterate id="auth" name="helpdeskAuthenticationColl" scope="session"><option value="<bean:write name="auth" property="value"/>"><bean:write name="auth" property="label"/></option></logic:iterate></select>
<input type="text" name="query"> <input type="submit" value="<bean:message key="job.helpdesk.search"/>">
</form>
</logic:equal>
<%
	// answers that carry a condition: flag, state, condition, name
	String[][] answers = { { "accept_reject_task", "16", "8", "state.imp_accepted_ass" }, { "accept_reject_task", "0", "9", "state.imp_reject_ass" },
			{ "wait_getInfo", "-5", "1", "state.info_given" }, { "wait_takeBack", "-5", "2", "state.taken_back" },
			{ "cond_approve", "-5", "4", "state.new_cond_accepted" }, { "cond_approve", "-5", "5", "state.new_cond_rejected" },
			{ "cond_takeBack", "-5", "6", "state.new_cond_taken_back" } };
	for (int i = 0; !create && i < answers.length; i++) {
		if (actions.containsKey(answers[i][0])) { %>
<form action="saveEditJob.do" method="post">
<input type="hidden" name="action" value="Edit"><input type="hidden" name="id" value="<%= jobForm.getId() %>"><input type="hidden" name="jobpoolid" value="<%= jobForm.getJobpoolid() %>">
<input type="hidden" name="stateId" value="<%= answers[i][1] %>"><input type="hidden" name="condId" value="<%= answers[i][2] %>">
<input type="text" name="comment" size="40"> <input type="submit" value="<bean:message key="<%= answers[i][3] %>"/>">
</form>
<% } } } %>
</body>
</html>
