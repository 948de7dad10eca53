<%-- An autotask (EditAutotaskAction, saved by saveAutotask.do; a pop-up window): the pool, name,
     description and priority of the task it creates, the submitter it is created for and its assignee
     where the workflow's first transition offers them (S:actions), the start, the period, the end and
     the days to the task's deadline. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.Map" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html-1.0.2" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<% Map actions = (Map) session.getAttribute("actions"); %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="autotask.edit.title"/></title>
</head>
<body>
<h1><bean:message key="autotask.edit.title"/></h1>
<html:form action="/saveAutotask">
<html:hidden property="action"/>
<html:hidden property="id"/>
<table>
<tr><td><bean:message key="job.pool"/></td><td><html:select property="pool"><html:options collection="pools" property="value" labelProperty="label"/></html:select></td></tr>
<tr><td><bean:message key="job.name"/></td><td><html:text property="name" size="60"/></td></tr>
<tr><td><bean:message key="job.description"/></td><td><html:textarea property="description" rows="6" cols="60"/></td></tr>
<% if (actions.containsKey("createdFor")) { %>
<tr><td><bean:message key="job.for_customer"/></td><td><html:select property="creatorFor"><html:options collection="custs" property="value" labelProperty="label"/></html:select></td></tr>
<% } if (actions.containsKey("assigned")) { %>
<tr><td><bean:message key="job.assign_to"/></td><td><html:select property="taken"><html:options collection="devs" property="value" labelProperty="label"/></html:select></td></tr>
<% } %>
<tr><td><bean:message key="job.priority.label"/></td><td><html:select property="priority"><html:options collection="avaiblePriorities" property="value" labelProperty="label"/></html:select></td></tr>
<tr><td><bean:message key="autotask.start"/></td><td><html:text property="startDate"/></td></tr>
<tr><td><bean:message key="autotask.period"/></td><td>
<label><html:radio property="freqType" value="1"/> <bean:message key="autotask.daily"/></label> <html:text property="freqDailyDayStr" size="3"/><br>
<label><html:radio property="freqType" value="2"/> <bean:message key="autotask.weekly"/></label> <html:text property="freqWeeklyWeekStr" size="3"/>
<% String[] days = { "Mo", "Tu", "We", "Th", "Fr", "Sa", "Su" };
	for (int i = 0; i < days.length; i++) { %><label><input type="checkbox" name="<%= "freqWeekly" + days[i] %>" value="1"<logic:equal name="autotaskForm" property='<%= "freqWeekly" + days[i] %>' value="1"> checked="checked"</logic:equal>> <bean:message key='<%= "autotask.day." + days[i] %>'/></label> <% } %><br>
<label><html:radio property="freqType" value="3"/> <bean:message key="autotask.monthly"/></label> <html:text property="freqMonthlyDayStr" size="3"/> <html:text property="freqMonthlyMonthStr" size="3"/><br>
<label><html:radio property="freqType" value="4"/> <bean:message key="autotask.yearly"/></label> <html:text property="freqAnuallyDayStr" size="3"/> <html:text property="freqAnuallyMonth" size="3"/>
</td></tr>
<tr><td><bean:message key="autotask.end"/></td><td>
<label><html:radio property="rangeType" value="1"/> <bean:message key="autotask.range.1"/></label><br>
<label><html:radio property="rangeType" value="2"/> <bean:message key="autotask.range.2"/></label> <html:text property="rangeLimitCountStr" size="3"/><br>
<label><html:radio property="rangeType" value="3"/> <bean:message key="autotask.range.3"/></label> <html:text property="rangeLimitDate"/>
</td></tr>
<tr><td><bean:message key="autotask.deadline"/></td><td><html:text property="deadlineStr" size="3"/></td></tr>
<tr><td><bean:message key="customer.status"/></td><td><html:select property="active">
<html:option value="1"><bean:message key="status.active"/></html:option>
<html:option value="2"><bean:message key="status.inactive"/></html:option></html:select></td></tr>
<tr><td></td><td><html:submit><bean:message key="button.save"/></html:submit></td></tr>
</table>
</html:form>
</body>
</html>
