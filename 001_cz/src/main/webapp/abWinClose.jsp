<%-- End page of the pop-up windows of the address book and the customer's settings: closes the window
     and reloads the page that opened it. Reached at /servlet/ and at the root. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/></title>
<script type="text/javascript">
if (window.opener && !window.opener.closed) window.opener.location.reload();
window.close();
</script>
</head>
<body>
<p id="winclose"><bean:message key="winclose.text"/></p>
<p><a href="<%= request.getContextPath() %>/index.do"><bean:message key="index.title"/></a></p>
</body>
</html>
