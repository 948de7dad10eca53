<%-- One comment of a task's history (ShowCommentAction, R:history; a pop-up window): its text, the link to
     its attachment and its URL. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="job.comment"/></title>
</head>
<body>
<h1><bean:message key="job.comment"/></h1>
<p><bean:write name="history" property="created"/></p>
<div id="comment"><bean:write name="history" property="comments" filter="false" ignore="true"/></div>
<logic:notEqual name="history" property="uploadPath" value="logos/null">
<p><a href="file.do?id=<bean:write name="history" property="id"/>"><bean:write name="history" property="uploadDesc"/></a></p>
</logic:notEqual>
<logic:present name="history" property="jobURL"><logic:notEqual name="history" property="jobURL" value="">
<p><a href="<bean:write name="history" property="jobURL"/>" target="_blank"><bean:write name="history" property="jobURL"/></a></p>
</logic:notEqual></logic:present>
<p><a href="javascript:window.close()"><bean:message key="button.close"/></a></p>
</body>
</html>
