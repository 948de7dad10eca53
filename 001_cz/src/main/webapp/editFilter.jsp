<%-- A filter of the task list (initFilter; a pop-up window; FilterStoredServlet shows it again at /servlet/
     after saving, or with its error and the values sent): name, archive, type (an administrator's filter,
     where=admin), first item, condition and sorting in the script language. Saved only by its owner
     (isSaveVisible). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<hd:initFilter/>
<% String base = request.getContextPath() + "/"; %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="filter.edit.title"/></title>
</head>
<body>
<h1><bean:message key="filter.edit.title"/></h1>
<logic:present parameter="error"><p id="error"><bean:message key="<%= request.getParameter(\"error\") %>"/></p></logic:present>
<logic:present parameter="saved"><p id="saved"><bean:message key="filter.saved"/></p></logic:present>
<form action="<%= base %>servlet/FilterStoredServlet" method="post" enctype="multipart/form-data">
<input type="hidden" name="action" value="<bean:write name="action"/>">
<input type="hidden" name="id_filtru" value="<bean:write name="id_filtru" ignore="true"/>">
<input type="hidden" name="where" value="<bean:write name="where" ignore="true"/>">
<table>
<tr><td><hd:isShowNewName><bean:message key="filter.newName"/></hd:isShowNewName><logic:equal parameter="action" value="Create"><bean:message key="filter.name"/></logic:equal></td>
<td><input type="text" name="name" value="<bean:write name="name"/>"></td></tr>
<tr><td><bean:message key="filter.archive"/></td><td><input type="checkbox" name="archive"<logic:equal name="archive" value="true"> checked</logic:equal>></td></tr>
<hd:isUserAdmin>
<tr><td><bean:message key="filter.type"/></td><td><select name="typea">
<option value="1"<logic:equal name="type" value="1"> selected</logic:equal>><bean:message key="filter.admin"/></option>
<option value="2"<logic:equal name="type" value="2"> selected</logic:equal>><bean:message key="filter.user"/></option></select></td></tr>
</hd:isUserAdmin>
<logic:equal parameter="where" value="user"><input type="hidden" name="typea" value="2"></logic:equal>
<tr><td><bean:message key="pool.firstItemOfListTasks"/></td><td><input type="text" name="firstItemOfListTasks" value="<bean:write name="firstItemOfListTasks"/>"></td></tr>
<tr><td><bean:message key="filter.condition"/></td><td><textarea name="condition" rows="4" cols="60"><bean:write name="condition"/></textarea></td></tr>
<tr><td><bean:message key="filter.sorting"/></td><td><textarea name="sorting" rows="2" cols="60"><bean:write name="sorting"/></textarea></td></tr>
<tr><td><bean:message key="filter.featureStructure"/></td><td><input type="text" name="featureStructure" value="<bean:write name="featureStructure" ignore="true"/>"></td></tr>
<hd:isSaveVisible><tr><td></td><td><input type="submit" value="<bean:message key="button.save"/>"></td></tr></hd:isSaveVisible>
</table>
</form>
<logic:present name="id_filtru"><hd:isUserAdmin><p><a href="<%= base %>listUserForFilter.jsp?id_filtru=<bean:write name="id_filtru"/>"><bean:message key="filter.users"/></a></p></hd:isUserAdmin></logic:present>
</body>
</html>
