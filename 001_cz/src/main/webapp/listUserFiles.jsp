<%-- Files of the customer (ListUserFilesAction, its administrator), e.g. for export templates: each with its
     address (GetUserFileServlet), upload (overwriting only when asked), delete. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.net.URLEncoder, cz.zenvovan.jobpool.beans.User" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html-1.0.2" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%
	String base = request.getAttribute("customerUrl") + "/servlet/GetUserFileServlet?customerId=" + ((User) session.getAttribute("user")).getCustomerId() + "&amp;filename=";
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="userfile.title"/></title>
</head>
<body>
<h1><bean:message key="userfile.title"/></h1>
<p><a href="list?xsl=lf.xsl&amp;format=html"><bean:message key="list.title"/></a></p>
<html:errors/>
<logic:present name="actionInfo" scope="request"><p id="info"><bean:write name="actionInfo" scope="request"/></p></logic:present>
<table id="files" border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="f" name="filenames" scope="request" type="java.lang.String">
<tr><td><bean:write name="f"/></td><td><a href="<%= base + URLEncoder.encode(f, "UTF-8") %>"><%= base + URLEncoder.encode(f, "UTF-8") %></a></td>
<td><a href="listUserFiles.do?action=DELETE&amp;userFilename=<%= URLEncoder.encode(f, "UTF-8") %>"><bean:message key="button.delete"/></a></td></tr>
</logic:iterate>
</table>
<html:form action="/listUserFiles" enctype="multipart/form-data">
<input type="hidden" name="action" value="UPLOAD">
<html:file property="userFile"/> <label><html:checkbox property="overwrite"/> <bean:message key="userfile.overwrite"/></label>
<html:submit><bean:message key="userfile.upload"/></html:submit>
</html:form>
</body>
</html>
