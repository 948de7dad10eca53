<%-- The detail of a task (ShowJobAction, R:id): its state, dynamic fields and history with the attachments,
     the inline change of its name and description, links to edit it, take it and its helpdesk contact, its exports;
     in a pool synchronized with MarkTime its MarkTime task and the form that opens it in MarkTime. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List, java.util.Locale, cz.zenvovan.jobpool.beans.*, cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain, cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/jobpool.tld" prefix="jp" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<%
	TaskpoolLowLevelDomain domain = TaskpoolLowLevelDomain.getInstance();
	User logged = (User) session.getAttribute("user");
	Job job = domain.getJobs().getJob(Integer.parseInt((String) request.getAttribute("id")));
	int role = job == null ? -1 : ((AccessList) session.getAttribute("access")).getJobpoolRight(job.getJobpoolId());
	Jobpool pool = null;
	List history = null;
	if (role >= 0) {
		job.completeUserBeans();
		pool = domain.getJobpools().getJobpool(job.getJobpoolId(), false, 0, null);
		history = domain.getHistoryStates().list(job.getId(), job.getJobpoolId(), role, (Locale) session.getAttribute("org.apache.struts.action.LOCALE"), logged.getLangid(), true);
		request.setAttribute("job", job);
		request.setAttribute("jobpool", pool);
	}
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="showjob.title"/></title>
</head>
<body>
<p><a href="showJobpool.do"><bean:message key="list.title"/></a></p>
<% if (role < 0) { %>
<p id="notfound"><bean:message key="showjob.notfound"/></p>
<% } else { %>
<h1 id="name">#<%= job.getJobSeqId() %> <bean:write name="job" property="name"/></h1>
<% if (Boolean.TRUE.equals(pool.getCanChangeTaskName(role))) { %>
<form action="servlet/SaveJobNameServlet" method="post" target="_blank"><input type="hidden" name="jobId" value="<%= job.getId() %>">
<input type="text" name="name" size="60" value="<bean:write name="job" property="name"/>"> <input type="submit" value="<bean:message key="button.save"/>"></form>
<% } %>
<table>
<tr><td><bean:message key="job.pool"/></td><td><bean:write name="jobpool" property="name"/></td></tr>
<tr><td><bean:message key="job.state"/></td><td class="<jp:getState/>"><jp:showJobState/></td></tr>
<tr><td><bean:message key="job.deadline"/></td><td><bean:write name="job" property="deadline"/></td></tr>
<tr><td><bean:message key="job.created_by"/></td><td><%= job.getCreatedBy().getId() == 0 ? job.getHelpdeskUserName() : job.getCreatedBy().getFirstname() + " " + job.getCreatedBy().getLastname() %></td></tr>
<tr><td><bean:message key="job.taken_by"/></td><td><%= job.getTakenBy() == null || job.getTakenBy().getId() == 0 ? "" : job.getTakenBy().getFirstname() + " " + job.getTakenBy().getLastname() %></td></tr>
<hd:loadDynamicFieldForView/>
<logic:present name="fields">
<% List values = (List) pageContext.getAttribute("fieldsValues"); int i = 0; %>
<logic:iterate id="f" name="fields" type="cz.zenvovan.helpdesk.beans.DynamicFieldBean">
<% Object value = values.get(i++), label = value; for (Object o : f.getOptions()) { OptionDynamicFieldBean option = (OptionDynamicFieldBean) o; if (option.getOptionIdent().equals(value)) label = option.getShowLabel(); } %>
<tr><td><bean:write name="f" property="showLabel"/></td><td><%= label %></td></tr>
</logic:iterate>
</logic:present>
<% if (pool.getMarktimeSyncState() != 0) { %>
<tr><td><bean:message key="showjob.marktime"/></td><td><bean:write name="job" property="marktimeTaskId"/>
<jsp:include page="/servlet/AjaxMarktimeFormServlet"><jsp:param name="action" value="CREATE_TASK"/><jsp:param name="taskId" value="<%= String.valueOf(job.getId()) %>"/></jsp:include>
<a href="javascript:document.marktimeForm.submit()"><bean:message key="showjob.marktime.open"/></a></td></tr>
<% } %>
</table>
<h2><bean:message key="job.description"/></h2>
<pre id="description"><bean:write name="job" property="description"/></pre>
<% if (Boolean.TRUE.equals(pool.getCanChangeTaskDescription(role))) { %>
<form action="servlet/SaveJobDescriptionServlet" method="post" target="_blank"><input type="hidden" name="jobId" value="<%= job.getId() %>">
<textarea name="description" rows="4" cols="60"><bean:write name="job" property="description"/></textarea> <input type="submit" value="<bean:message key="button.save"/>"></form>
<% } %>
<p><a href="editJob.do?id=<%= job.getId() %>" target="_blank"><bean:message key="showjob.edit"/></a>
<jp:isDeveloper><jp:isJobNotTaken><jp:canBeTaken value="yes">| <a href="takeJob.do?id=<%= job.getId() %>"><bean:message key="showjob.take"/></a></jp:canBeTaken>
<jp:canBeTaken value="inorder">| <a href="takeJob.do?pid=<%= job.getJobpoolId() %>"><bean:message key="showjob.next"/></a></jp:canBeTaken></jp:isJobNotTaken></jp:isDeveloper>
<% if (job.getCreatedBy().getId() == 0) { %>| <a href="helpdesk/editContact.jsp?taskId=<%= job.getId() %>" target="_blank"><bean:message key="showjob.contact"/></a><% } %></p>
<% List pools = new java.util.ArrayList(); pools.add(new Integer(job.getJobpoolId())); %>
<p id="export"><a href="ExportTaskServlet?idDetailTask=<%= job.getId() %>"><bean:message key="export.task"/></a>
<logic:iterate id="t" collection="<%= domain.getTemplates().getTemplateByUser(logged, pools, String.valueOf(job.getId())) %>" type="cz.zenvovan.jobpool.beans.Template">| <a href="ExportServlet?templateId=<%= t.getId() %>&amp;idDetailTask=<%= job.getId() %>"<%= t.isOpenNewWindow() ? " target=\"_blank\"" : "" %>><bean:write name="t" property="name"/></a>
</logic:iterate></p>
<h2><bean:message key="showjob.history"/></h2>
<table id="history" border="1" cellspacing="0" cellpadding="3">
<%
	boolean customerSide = role == Role.JOBMASTER || role == Role.JOBMASTERMANAGER;
	for (int i = 0; i < history.size(); i++) {
		HistoryState h = (HistoryState) history.get(i);
		// hidden comments: 1 for the customers' side, 2 for the service's side
		if ((h.getPubId() == 1 && !customerSide) || (h.getPubId() == 2 && customerSide))
			continue;
		h.completeUserBeans();
%>
<tr><td><%= h.getCreated() %></td>
<td><%= h.getCreatedBy() == null || h.getCreatedBy().getId() == 0 ? "" : h.getCreatedBy().getFirstname() + " " + h.getCreatedBy().getLastname() %></td>
<td><bean:message key="<%= HistoryState.getActionName(new Integer(h.getStateId()), new Integer(h.getCondId()), Boolean.valueOf(h.getAssignedTo() != null && h.getAssignedTo().getId() != 0)) %>"/></td>
<td><%= Utils.isEmpty(h.getComments()) ? "" : cz.zenvovan.jobpool.logic.utils.Str.nl2br(h.getComments()) %>
<% if (!Utils.isEmpty(h.getUploadPath())) { %> <a href="file.do?id=<%= h.getId() %>"><%= h.getUploadDesc() %></a><% } %>
<% if (!Utils.isEmpty(h.getJobURL())) { %> <a href="<%= h.getJobURL() %>" target="_blank"><%= h.getJobURL() %></a><% } %></td>
<td><a href="showComment.do?id=<%= h.getId() %>" target="_blank"><bean:message key="showjob.comment"/></a></td></tr>
<% } %>
</table>
<% } %>
</body>
</html>
