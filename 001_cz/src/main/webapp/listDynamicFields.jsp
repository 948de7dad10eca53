<%-- The customer's dynamic fields (initDynamicFieldsList; the customer's administrator): label, name, type,
     options and the pools that use them; each opens its editor with a fresh copy (new=1). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<hd:initDynamicFieldsList/>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="dynamicField.list.title"/></title>
</head>
<body>
<h1><bean:message key="dynamicField.list.title"/></h1>
<p><a href="editDynamicField.jsp?action=Create&amp;new=1"><bean:message key="dynamicField.new"/></a> |
<a href="list?xsl=lf.xsl&amp;format=html"><bean:message key="list.title"/></a></p>
<table id="fields" border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="f" name="dynamicFields" type="cz.zenvovan.helpdesk.beans.DynamicFieldBean">
<tr><td><a href="editDynamicField.jsp?action=Edit&amp;idField=<%= f.getId() %>&amp;new=1"><bean:write name="f" property="showLabel"/></a></td>
<td><bean:write name="f" property="name"/></td><td><bean:message key="<%= \"dynamicField.type.\" + f.getType() %>"/></td>
<td><logic:iterate id="o" name="f" property="options"><bean:write name="o" property="showLabel"/> </logic:iterate></td>
<td><logic:iterate id="pool" name="f" property="pools"><bean:write name="pool"/> </logic:iterate></td></tr>
</logic:iterate>
</table>
</body>
</html>
