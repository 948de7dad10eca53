<%-- Deleting a customer (DeleteCustomerAction, administrator): asks first; then DeleteCustomerTag
     starts the DeleteCustomerThread, and the page shows its progress until it is done. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/jobpool.tld" prefix="jp" %>
<logic:present parameter="confirm"><jp:deleteCustomer/></logic:present>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<logic:present name="deleteGO" scope="application"><logic:equal name="deleteGO" scope="application" property="complete" value="false">
<meta http-equiv="refresh" content="2; URL=deleteCustomer.do?confirm=1">
</logic:equal></logic:present>
<title><bean:message key="index.title"/> - <bean:message key="customer.delete.title"/></title>
</head>
<body>
<h1><bean:message key="customer.delete.title"/></h1>
<logic:notPresent parameter="confirm">
<logic:notPresent name="deleteGO" scope="application">
<bean:parameter id="cid" name="cid" value="0"/>
<p><bean:message key="customer.delete.ask"/></p>
<p><a href="deleteCustomer.do?confirm=1&amp;cid=<bean:write name="cid"/>"><bean:message key="button.delete"/></a> |
<a href="listCustomer.do"><bean:message key="button.cancel"/></a></p>
</logic:notPresent>
</logic:notPresent>
<logic:present name="deleteGO" scope="application">
<bean:define id="deleting" name="deleteGO" scope="application"/>
<ul id="progress">
<logic:iterate id="line" name="deleting" property="out"><li><bean:write name="line"/></li></logic:iterate>
</ul>
<logic:equal name="deleting" property="complete" value="true">
<p><a href="deleteCustomer.do?confirm=1&amp;accept=1"><bean:message key="customer.delete.accept"/></a></p>
</logic:equal>
</logic:present>
<logic:notPresent name="deleteGO" scope="application">
<logic:present parameter="confirm">
<p id="deleted"><bean:message key="customer.delete.done"/> <a href="listCustomer.do"><bean:message key="customer.list.title"/></a></p>
</logic:present>
</logic:notPresent>
</body>
</html>
