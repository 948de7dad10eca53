<%-- A pool (EditJobpoolAction, saved by SaveJobpoolAction; a pop-up window): name, state, logo, the members by
     role (a role's members come selected, the customer's other users below them), the workflow switches,
     the rights per role and task state, priorities, e-mail and POP3, notification defaults, the dynamic
     fields and connector modules used by the pool. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html-1.0.2" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%
	// the columns of the rights: roles (form property suffix, message key)
	String[][] roles = { { "Customer", "C", "jobpool.role.jobmaster" }, { "CustomerManager", "CM", "jobpool.role.jobmastermanager" },
			{ "ServiceManager", "SM", "jobpool.role.manager" }, { "Developer", "D", "jobpool.role.developer" } };
	// the rows of the deadline and price rights (the task states of JobpoolForm.transformRight), of the priority right
	String[] states = { "pool.right.create", "state.just_created", "state.created", "state.wait_for_assign", "state.taken",
			"state.finished", "state.approved", "state.confirmed", "state.archived", "state.wait_for_info", "state.new_conditions", "pool.right.list" };
	String[] prioStates = { "pool.right.create", "state.created", "state.taken", "state.wait_for_assign", "state.finished",
			"state.approved", "state.confirmed", "state.invoiced", "state.wait_for_info", "state.new_conditions", "pool.right.list" };
	// the columns of a dynamic field's access (HelpdeskUsedDynamicField.statusList between "visible" and "in the overview")
	String[] fieldStates = { "state.created", "state.taken", "state.finished", "state.approved", "state.confirmed", "state.invoiced",
			"pool.state.new", "state.just_created", "state.wait_for_assign", "state.wait_for_info", "state.new_conditions" };
	String[][] fieldRoles = { { "accessZad", "jobpool.role.jobmaster" }, { "accessManZad", "jobpool.role.jobmastermanager" },
			{ "accessSerMan", "jobpool.role.manager" }, { "accessReal", "jobpool.role.developer" } };
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="pool.edit.title"/></title>
</head>
<body>
<h1><bean:message key="pool.edit.title"/></h1>
<logic:present name="saved" scope="request"><p id="saved"><bean:message key="saved"/></p></logic:present>
<html:errors/>
<logic:present name="jobpool" scope="request">
<p><img src="<bean:write name="jobpool" property="logo"/>" alt=""> |
<a href="editJobpoolUserJ.do?jobpoolId=<bean:write name="jobpool" property="id"/>"><bean:message key="pool.notifications"/></a> |
<a href="servlet/ExportPool?id=<bean:write name="jobpool" property="id"/>" target="_blank"><bean:message key="pool.export"/></a></p>
</logic:present>
<html:form action="/saveJobpool" enctype="multipart/form-data">
<html:hidden property="action"/>
<html:hidden property="id"/>
<table>
<tr><td><bean:message key="customer.name"/></td><td><html:text property="name"/></td></tr>
<tr><td><bean:message key="pool.category"/></td><td><html:text property="category"/></td></tr>
<tr><td><bean:message key="customer.status"/></td><td><html:select property="statusId"><html:options collection="statuslist" property="value" labelProperty="label"/></html:select></td></tr>
<tr><td><bean:message key="pool.type"/></td><td><html:text property="type" size="3"/></td></tr>
<tr><td><bean:message key="customer.logo"/></td><td><html:file property="theFile"/> <label><html:checkbox property="deleteLogo"/> <bean:message key="customer.deleteLogo"/></label></td></tr>

<tr><th colspan="2"><bean:message key="jobpool.pool_members"/></th></tr>
<%
	String[][] members = { { "manager", "pms", "jobpool.role.manager" }, { "jobmastermanager", "jmms", "jobpool.role.jobmastermanager" },
			{ "developer", "devs", "jobpool.role.developer" }, { "jobmaster", "jms", "jobpool.role.jobmaster" } };
	for (int r = 0; r < members.length; r++) {
%>
<tr><td><bean:message key="<%= members[r][2] %>"/></td><td><select name="<%= members[r][0] %>" multiple size="5">
<logic:iterate id="u" name="<%= members[r][1] %>" scope="session"><option value="<bean:write name="u" property="value"/>" selected><bean:write name="u" property="label"/></option>
</logic:iterate><logic:iterate id="u" name="others" scope="session"><option value="<bean:write name="u" property="value"/>"><bean:write name="u" property="label"/></option>
</logic:iterate></select></td></tr>
<% } %>

<tr><th colspan="2"><bean:message key="pool.workflow"/></th></tr>
<tr><td><bean:message key="pool.canBeTaken"/></td><td><html:text property="canBeTaken" size="3"/> <label><html:checkbox property="canBeAssigned"/> <bean:message key="pool.canBeAssigned"/></label>
<label><html:checkbox property="developerCanAssignOwner"/> <bean:message key="pool.developerCanAssignOwner"/></label></td></tr>
<tr><td><bean:message key="pool.returnTo"/></td><td><html:text property="returnTo" size="3"/></td></tr>
<tr><td></td><td><label><html:checkbox property="poolType"/> <bean:message key="pool.poolType"/></label>
<label><html:checkbox property="shortLoop"/> <bean:message key="pool.shortLoop"/></label>
<label><html:checkbox property="invoiceLoop"/> <bean:message key="pool.invoiceLoop"/></label>
<label><html:checkbox property="devCanCreate"/> <bean:message key="pool.devCanCreate"/></label></td></tr>
<tr><td><bean:message key="pool.approvals"/></td><td><label><html:checkbox property="smApproveReal" value="true"/> <bean:message key="pool.smApproveReal"/></label>
<label><html:checkbox property="cmApproveReal"/> <bean:message key="pool.cmApproveReal"/></label>
<label><html:checkbox property="impConfirmAss" value="true"/> <bean:message key="pool.impConfirmAss"/></label>
<label><html:checkbox property="cusConfirmCon" value="true"/> <bean:message key="pool.cusConfirmCon"/></label></td></tr>
<tr><td><bean:message key="pool.cancel"/></td><td><label><html:checkbox property="smCanCancel"/> <bean:message key="pool.smCanCancel"/></label>
<label><html:checkbox property="cmCannotCancel"/> <bean:message key="pool.cmCannotCancel"/></label>
<label><html:checkbox property="custCannotCancel"/> <bean:message key="pool.custCannotCancel"/></label></td></tr>
<tr><td><bean:message key="pool.days"/></td><td><html:text property="days" size="3"/> <label><html:checkbox property="autoArchiv"/> <bean:message key="pool.autoArchiv"/></label></td></tr>
<tr><td><bean:message key="pool.prop"/></td><td><bean:message key="jobpool.role.jobmaster"/> <html:text property="propZad" size="3"/>
<bean:message key="jobpool.role.developer"/> <html:text property="propDev" size="3"/> <html:text property="propDevS" size="3"/></td></tr>
<tr><td><bean:message key="pool.statistics"/></td><td><html:checkbox property="showStatistics"/> <html:text property="showStatJbm" size="3"/> <html:text property="showStatDev" size="3"/></td></tr>
<tr><td><bean:message key="pool.firstItemOfListTasks"/></td><td><html:text property="firstItemOfListTasks"/></td></tr>
<tr><td><bean:message key="pool.see"/></td><td><table><tr><td></td><% for (int c = 0; c < 4; c++) { %><th><bean:message key="<%= roles[c][2] %>"/></th><% } %></tr>
<%
	String[][] see = { { "jbm", "jobpool.role.jobmaster" }, { "jbmng", "jobpool.role.jobmastermanager" }, { "prjmng", "jobpool.role.manager" }, { "dev", "jobpool.role.developer" } };
	String[] seen = { "Jbm", "Jbmng", "Prjmng", "Dev" };
	for (int r = 0; r < 4; r++) {
%><tr><td><bean:message key="<%= see[r][1] %>"/></td><% for (int c = 0; c < 4; c++) { %><td><html:checkbox property="<%= see[r][0] + \"See\" + seen[c] %>"/></td><% } %></tr>
<% } %></table></td></tr>

<tr><th colspan="2"><bean:message key="pool.rights"/></th></tr>
<tr><td></td><td><table><tr><td></td><% for (int c = 0; c < 4; c++) { %><th><bean:message key="<%= roles[c][2] %>"/></th><% } %></tr>
<%
	String[] switches = { "canChangeTaskName", "canChangeTaskDescription", "canPlainComment", "canHiddenComment", "canCreateAutotask" };
	for (int r = 0; r < switches.length; r++) {
%><tr><td><bean:message key="<%= \"pool.\" + switches[r] %>"/></td><% for (int c = 0; c < 4; c++) { %><td><html:checkbox property="<%= switches[r] + roles[c][1] %>"/></td><% } %></tr>
<% } %><tr><td><bean:message key="pool.defaultComment"/></td><% for (int c = 0; c < 4; c++) { %><td><label><html:radio property="<%= \"defaultComment\" + roles[c][1] %>" value="-1"/> <bean:message key="pool.canPlainComment"/></label>
<label><html:radio property="<%= \"defaultComment\" + roles[c][1] %>" value="-3"/> <bean:message key="pool.canHiddenComment"/></label></td><% } %></tr>
</table></td></tr>
<%
	String[] rights = { "deadline", "price", "priority" };
	for (int k = 0; k < rights.length; k++) {
		String[] rows = k < 2 ? states : prioStates;
%>
<tr><td><bean:message key="<%= \"pool.right.\" + rights[k] %>"/></td><td><table><tr><td></td><% for (int c = 0; c < 4; c++) { %><th><bean:message key="<%= roles[c][2] %>"/></th><% } %></tr>
<% for (int r = 0; r < rows.length; r++) { %><tr><td><bean:message key="<%= rows[r] %>"/></td><% for (int c = 0; c < 4; c++) { %><td><html:checkbox property="<%= rights[k] + \"Right\" + roles[c][0] + \"Indexed[\" + r + \"]\" %>" value="true"/></td><% } %></tr>
<% } %></table></td></tr>
<% } %>

<tr><th colspan="2"><bean:message key="job.priority.label"/></th></tr>
<tr><td><bean:message key="pool.maxPriority"/></td><td><html:text property="maxPriority" size="3"/>
<bean:message key="pool.formatPriority"/> <html:text property="formatPriorityOverview" size="8"/> <html:text property="formatPriorityDetail" size="8"/></td></tr>
<logic:iterate id="label" name="jobpoolForm" property="englishPriorityLabels" indexId="i">
<tr><td><%= i %></td><td>en <html:text property="<%= \"englishPriorityLabel[\" + i + \"]\" %>"/> cs <html:text property="<%= \"czechPriorityLabel[\" + i + \"]\" %>"/>
de <html:text property="<%= \"germanPriorityLabel[\" + i + \"]\" %>"/></td></tr>
</logic:iterate>

<tr><th colspan="2"><bean:message key="user.email"/></th></tr>
<tr><td><bean:message key="user.email"/></td><td><html:text property="email"/></td></tr>
<tr><td><bean:message key="pool.pop3"/></td><td><label><input type="checkbox" name="pop3Active" value="1"<logic:equal name="jobpoolForm" property="pop3Active" value="1"> checked="checked"</logic:equal>> <bean:message key="pool.pop3Active"/></label>
<html:text property="pop3Host"/> <bean:message key="customer.config.ldapLogin"/> <html:text property="pop3Login"/>
<bean:message key="login.password"/> <html:password property="pop3Password"/>
<logic:present name="jobpoolForm" property="pop3LastTimeException"><logic:notEqual name="jobpoolForm" property="pop3LastTimeException" value="">
<bean:define id="pop3Error" name="jobpoolForm" property="pop3LastTimeException" type="java.lang.String"/>
<br><span id="pop3Error"><bean:message key="pool.pop3Error"/> <%= cz.zenvovan.jobpool.beans.Utils.SQL2Date(cz.zenvovan.jobpool.beans.Utils.Date2SQL(Long.parseLong(pop3Error)), true) %></span>
</logic:notEqual></logic:present></td></tr>
<tr><td><bean:message key="pool.notifSubject"/></td><td><html:text property="notifSubject" size="60"/></td></tr>
<tr><td><bean:message key="user.notifType"/></td><td><html:select property="notifType">
<html:option value="1"><bean:message key="notif.type.1"/></html:option>
<html:option value="2"><bean:message key="notif.type.2"/></html:option>
<html:option value="4"><bean:message key="notif.type.4"/></html:option></html:select>
<label><html:checkbox property="ownnotif"/> <bean:message key="user.ownnotif"/></label>
<label><html:checkbox property="canRealChangeNotif" value="true"/> <bean:message key="pool.canRealChangeNotif"/></label></td></tr>
<tr><td><bean:message key="user.notifInterval"/></td><td><html:select property="notifInterval"><html:options collection="intervallist" property="value" labelProperty="label"/></html:select>
<html:text property="notifStart" size="5"/> - <html:text property="notifStop" size="5"/></td></tr>
<tr><td><bean:message key="pool.marktime"/></td><td><html:text property="marktimeSyncState" size="3"/> <html:text property="marktimeTemplateId"/></td></tr>

<tr><th colspan="2"><bean:message key="pool.fields"/></th></tr>
<tr><td></td><td><table border="1" cellspacing="0"><tr><td></td><td></td><td></td><td><bean:message key="pool.field.visible"/></td>
<% for (int s = 0; s < fieldStates.length; s++) { %><td><bean:message key="<%= fieldStates[s] %>"/></td><% } %><td><bean:message key="pool.field.overview"/></td></tr>
<logic:iterate id="fieldName" name="name" scope="session" indexId="f">
<tr><td><html:hidden property="<%= \"dynamicFieldId[\" + f + \"]\" %>"/><html:hidden property="<%= \"usedDynamicFieldId[\" + f + \"]\" %>"/>
<html:checkbox property="<%= \"dynamicFieldUsedCheckBox[\" + f + \"]\" %>"/> <bean:write name="fieldName"/></td>
<td><bean:message key="pool.field.sort"/> <html:text property="<%= \"dynamicFieldSort[\" + f + \"]\" %>" size="3"/></td><td colspan="<%= fieldStates.length + 3 %>"></td></tr>
<% for (int r = 0; r < fieldRoles.length; r++) { %><tr><td></td><td></td><td><bean:message key="<%= fieldRoles[r][1] %>"/></td>
<% for (int s = 0; s < fieldStates.length + 2; s++) { %><td><html:checkbox property="<%= fieldRoles[r][0] + \"[\" + (f.intValue() * (fieldStates.length + 2) + s) + \"]\" %>" value="true"/></td><% } %></tr>
<% } %></logic:iterate>
</table></td></tr>

<tr><th colspan="2"><bean:message key="pool.modules"/></th></tr>
<logic:iterate id="moduleLabel" name="moduleLabels" scope="session" indexId="m">
<tr><td></td><td><html:hidden property="<%= \"moduleName[\" + m + \"]\" %>"/><label><html:checkbox property="<%= \"module[\" + m + \"]\" %>"/> <bean:write name="moduleLabel"/></label></td></tr>
</logic:iterate>

<tr><td></td><td><html:submit><bean:message key="button.save"/></html:submit></td></tr>
</table>
</html:form>
</body>
</html>
