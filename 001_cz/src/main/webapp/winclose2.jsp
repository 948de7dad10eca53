<%-- End page of the pop-up windows (forward "winclose2": the task is not in the active pool): closes the
     window and shows the task list in the window that opened it; the dynamic field's editor, whose pop-ups
     end here too, stays to be saved. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/></title>
<script type="text/javascript">
if (window.opener && !window.opener.closed && !window.opener.document.getElementById('dynamicField')) window.opener.location.href = '<%= request.getContextPath() %>/showJobpool.do';
window.close();
</script>
</head>
<body>
<p id="winclose"><bean:message key="winclose.text"/></p>
<p><a href="<%= request.getContextPath() %>/showJobpool.do"><bean:message key="index.title"/></a></p>
</body>
</html>
