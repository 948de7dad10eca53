<%-- A new address of a company or one to edit (ABServlet, actions CreateAddress / ShowDetailAddressForUpdate;
     a pop-up window): its data and categories; saved by CreateAddress / UpdateAddress. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="ab.address"/></title>
</head>
<body>
<h1><bean:message key="ab.address"/></h1>
<logic:present name="error" scope="request"><p id="error"><bean:message key='<%= (String) request.getAttribute("error") %>'/></p></logic:present>
<logic:present name="data" scope="request">
<form action="AB" method="post">
<logic:equal name="type" value="create" scope="request"><input type="hidden" name="action" value="CreateAddress">
<input type="hidden" name="cid" value="<bean:write name="data" property="companyId"/>"></logic:equal>
<logic:equal name="type" value="update" scope="request"><input type="hidden" name="action" value="UpdateAddress">
<input type="hidden" name="id" value="<bean:write name="data" property="id"/>"></logic:equal>
<table>
<tr><td><bean:message key="ab.address.type"/></td><td><input type="text" name="type" value="<bean:write name="data" property="type"/>"></td></tr>
<tr><td><bean:message key="ab.address.street"/></td><td><input type="text" name="street" value="<bean:write name="data" property="street"/>"></td></tr>
<tr><td><bean:message key="ab.address.no"/></td><td><input type="text" name="no" value="<bean:write name="data" property="no"/>"></td></tr>
<tr><td><bean:message key="ab.address.zip"/></td><td><input type="text" name="zip" value="<bean:write name="data" property="zip"/>"></td></tr>
<tr><td><bean:message key="ab.address.country"/></td><td><input type="text" name="country" value="<bean:write name="data" property="country"/>"></td></tr>
<tr><td><bean:message key="ab.address.www"/></td><td><input type="text" name="www" value="<bean:write name="data" property="www"/>"></td></tr>
<tr><td><bean:message key="user.email"/></td><td><input type="text" name="email" value="<bean:write name="data" property="email"/>"></td></tr>
<tr><td><bean:message key="user.phone"/></td><td><input type="text" name="phone" value="<bean:write name="data" property="phone"/>"></td></tr>
<tr><td><bean:message key="ab.fax"/></td><td><input type="text" name="fax" value="<bean:write name="data" property="fax"/>"></td></tr>
<tr><td><bean:message key="ab.idRef"/></td><td><input type="text" name="addressIdRef" value="<bean:write name="data" property="addressIdRef"/>"></td></tr>
<tr><td><bean:message key="ab.comment"/></td><td><textarea name="comment"><bean:write name="data" property="comment"/></textarea></td></tr>
<%@ include file="abEditCategories.jspf" %>
<tr><td></td><td><input type="submit" value="<bean:message key="button.save"/>"></td></tr>
</table>
</form>
</logic:present>
</body>
</html>
