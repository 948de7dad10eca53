<%-- A new company or a company to edit (ABServlet, actions CreateCompany / ShowDetailCompanyForUpdate; a
     pop-up window): its data and categories; saved by CreateCompany / UpdateCompany. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="ab.company"/></title>
</head>
<body>
<h1><bean:message key="ab.company"/></h1>
<logic:present name="error" scope="request"><p id="error"><bean:message key='<%= (String) request.getAttribute("error") %>'/></p></logic:present>
<logic:present name="data" scope="request">
<form action="AB" method="post">
<logic:equal name="type" value="create" scope="request"><input type="hidden" name="action" value="CreateCompany"></logic:equal>
<logic:equal name="type" value="update" scope="request"><input type="hidden" name="action" value="UpdateCompany">
<input type="hidden" name="id" value="<bean:write name="data" property="id"/>"></logic:equal>
<table>
<tr><td><bean:message key="customer.name"/></td><td><input type="text" name="name" value="<bean:write name="data" property="name"/>"></td></tr>
<tr><td><bean:message key="ab.company.companyNumber"/></td><td><input type="text" name="companyNumber" value="<bean:write name="data" property="companyNumber"/>"></td></tr>
<tr><td><bean:message key="ab.company.vatId"/></td><td><input type="text" name="vatId" value="<bean:write name="data" property="vatId"/>"></td></tr>
<tr><td><bean:message key="ab.idRef"/></td><td><input type="text" name="customerIdRef" value="<bean:write name="data" property="customerIdRef"/>"></td></tr>
<tr><td><bean:message key="ab.comment"/></td><td><textarea name="comment"><bean:write name="data" property="comment"/></textarea></td></tr>
<%@ include file="abEditCategories.jspf" %>
<tr><td></td><td><input type="submit" value="<bean:message key="button.save"/>"></td></tr>
</table>
</form>
</logic:present>
</body>
</html>
