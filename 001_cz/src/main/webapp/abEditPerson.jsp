<%-- A new person of a company or one to edit (ABServlet, actions CreatePerson / ShowDetailPersonForUpdate;
     a pop-up window): its data and categories; saved by CreatePerson / UpdatePerson. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="ab.person"/></title>
</head>
<body>
<h1><bean:message key="ab.person"/></h1>
<logic:present name="error" scope="request"><p id="error"><bean:message key='<%= (String) request.getAttribute("error") %>'/></p></logic:present>
<logic:present name="data" scope="request">
<form action="AB" method="post">
<logic:equal name="type" value="create" scope="request"><input type="hidden" name="action" value="CreatePerson">
<input type="hidden" name="cid" value="<bean:write name="data" property="companyId"/>"></logic:equal>
<logic:equal name="type" value="update" scope="request"><input type="hidden" name="action" value="UpdatePerson">
<input type="hidden" name="id" value="<bean:write name="data" property="id"/>"></logic:equal>
<table>
<tr><td><bean:message key="ab.person.title"/></td><td><input type="text" name="title" value="<bean:write name="data" property="title"/>"></td></tr>
<tr><td><bean:message key="user.firstname"/></td><td><input type="text" name="name" value="<bean:write name="data" property="name"/>"></td></tr>
<tr><td><bean:message key="user.lastname"/></td><td><input type="text" name="surname" value="<bean:write name="data" property="surname"/>"></td></tr>
<tr><td><bean:message key="ab.person.titleAfter"/></td><td><input type="text" name="titleAfter" value="<bean:write name="data" property="titleAfter"/>"></td></tr>
<tr><td><bean:message key="ab.person.function"/></td><td><input type="text" name="function" value="<bean:write name="data" property="function"/>"></td></tr>
<tr><td><bean:message key="ab.person.gender"/></td><td><input type="text" name="gender" value="<bean:write name="data" property="gender"/>"></td></tr>
<tr><td><bean:message key="user.phone"/></td><td><input type="text" name="phone" value="<bean:write name="data" property="phone"/>"></td></tr>
<tr><td><bean:message key="ab.fax"/></td><td><input type="text" name="fax" value="<bean:write name="data" property="fax"/>"></td></tr>
<tr><td><bean:message key="ab.person.mobile"/></td><td><input type="text" name="mobile" value="<bean:write name="data" property="mobile"/>"></td></tr>
<tr><td><bean:message key="user.email"/></td><td><input type="text" name="email" value="<bean:write name="data" property="email"/>"></td></tr>
<tr><td><bean:message key="ab.idRef"/></td><td><input type="text" name="personIdRef" value="<bean:write name="data" property="personIdRef"/>"></td></tr>
<tr><td><bean:message key="ab.comment"/></td><td><textarea name="comment"><bean:write name="data" property="comment"/></textarea></td></tr>
<%@ include file="abEditCategories.jspf" %>
<tr><td></td><td><input type="submit" value="<bean:message key="button.save"/>"></td></tr>
</table>
</form>
</logic:present>
</body>
</html>
