<%-- A helpdesk pool's settings (the helpdesk pools list, jpid = its pool): active, languages, the page
     templates of the inquiry form, confirmation, task view and overview, the e-mails to the contact, the
     sign-in (LDAP, external database), who creates helpdesk tasks per role. Posted as
     event=saveHelpdeskPool to servlet/Helpdesk, which comes back with event=stored
     (and error=cannotActivate). Every field is posted: the handler sets each metatag it names. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List, cz.zenvovan.helpdesk.middle.HelpdeskPool, cz.zenvovan.helpdesk.handler.event.SaveHelpdeskPoolEvent, org.apache.struts.webapp.example.LabelValueBean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean-1.0.2" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic-1.0.2" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/helpdesk.tld" prefix="hd" %>
<%!
	/** the metatag a form field of the pool is stored in (SaveHelpdeskPoolEvent, SaveHelpdeskPoolHandler) */
	static String mt(String param) {
		if (param.equals("depoformcz")) return "6";
		if (param.equals("wwwHtmlCz")) return "10";
		if (param.equals("allowedCz")) return "16";
		for (int i = 0; i < SaveHelpdeskPoolEvent.METATAG_PARAMS.length; i++) {
			if (SaveHelpdeskPoolEvent.METATAG_PARAMS[i].equals(param)) return "" + SaveHelpdeskPoolEvent.METATAG_IDS[i];
		}
		return "0";
	}
%>
<logic:notPresent name="user" scope="session"><logic:redirect href="../index.do"/></logic:notPresent>
<%
	String jpid = request.getParameter("jpid");
	// per language (cs, de, en): message key, field kind (t text, a text area, on check box), form fields
	String[][] perLang = { { "hd.pool.allowed", "on", "allowedCz", "allowedDe", "allowedEn" },
			{ "hd.pool.form", "a", "depoformcz", "depoformde", "depoformen" },
			{ "hd.pool.stored", "a", "wwwHtmlCz", "wwwHtmlDe", "wwwHtmlEn" },
			{ "hd.pool.header", "a", "headerCz", "headerDe", "headerEn" },
			{ "hd.pool.comment", "a", "commentCz", "commentDe", "commentEn" },
			{ "hd.pool.footer", "a", "footerCz", "footerDe", "footerEn" },
			{ "hd.pool.overviewTop", "a", "hdOverviewTopCz", "hdOverviewTopDe", "hdOverviewTopEn" },
			{ "hd.pool.overviewLine", "a", "hdOverviewLineCz", "hdOverviewLineDe", "hdOverviewLineEn" },
			{ "hd.pool.overviewBottom", "a", "hdOverviewBottomCz", "hdOverviewBottomDe", "hdOverviewBottomEn" },
			{ "hd.pool.loginPage", "a", "hdLoginPageCz", "hdLoginPageDe", "hdLoginPageEn" },
			{ "hd.pool.submitText", "t", "submitText", "submitTextDe", "submitTextEn" },
			{ "hd.pool.errormsg", "a", "errormsgcz", "errormsgde", "errormsgen" },
			{ "hd.pool.subject", "t", "subjectCz", "subjectDe", "subjectEn" },
			{ "hd.pool.emailText", "a", "emailTextNotifCz", "emailTextNotifDe", "emailTextNotifEn" },
			{ "hd.pool.emailHtml", "a", "emailHtmlNotifCz", "emailHtmlNotifDe", "emailHtmlNotifEn" },
			{ "hd.pool.notifText", "a", "notifTextCz", "notifTextDe", "notifTextEn" } };
	// single fields: message key, kind (t, a, on, 1 = check box of the value 1), form field; "" = a heading
	String[][] fields = { { "hd.pool.mail", "" }, { "hd.pool.from", "t", "fromAddress" }, { "hd.pool.emailTextNotif", "t", "emailTextNotif" },
			{ "hd.pool.emailHtmlNotif", "t", "emailHtmlNotif" }, { "hd.pool.notifTextHtml", "t", "notifTextHtml" },
			{ "hd.pool.externalLink", "t", "externalLink" },
			{ "hd.pool.signIn", "" }, { "hd.pool.needLogin", "1", "hdNeedLogin" }, { "hd.pool.anonymDenied", "1", "hdAnonymAccessDenied" },
			{ "customer.config.ldapActive", "1", "ldapActive" }, { "hd.pool.authName", "t", "ldapAuthenticationName" },
			{ "customer.config.ldapHostname", "t", "ldapURL" }, { "customer.config.ldapLogin", "t", "ldapLogin" },
			{ "customer.config.ldapPassword", "t", "ldapPassword" }, { "customer.config.ldapBase", "t", "ldapSearchBase" },
			{ "customer.config.ldapSearch", "t", "ldapSearchPattern" }, { "customer.config.ldapSearchUser", "t", "ldapSearchUserPattern" },
			{ "customer.config.ldapUseDN", "1", "ldapUseDN" }, { "customer.config.ldapMapLogin", "t", "ldapMapLogin" },
			{ "customer.config.ldapMapFirstname", "t", "ldapMapFirstname" }, { "customer.config.ldapMapLastname", "t", "ldapMapLastname" },
			{ "customer.config.ldapMapEmail", "t", "ldapMapEmail" }, { "customer.config.ldapMapPhone", "t", "ldapMapPhone" },
			{ "hd.pool.mapCompany", "t", "ldapMapCompany" }, { "hd.pool.mapNote", "t", "ldapMapNote" },
			{ "hd.pool.dbActive", "1", "dbActive" }, { "hd.pool.authName", "t", "dbAuthenticationName" },
			{ "hd.pool.dbDriver", "t", "dbDriver" }, { "hd.pool.dbConnect", "t", "dbConnect" },
			{ "customer.config.ldapLogin", "t", "dbLogin" }, { "customer.config.ldapPassword", "t", "dbPassword" },
			{ "hd.pool.dbSearchLogin", "t", "dbSearchLoginPattern" }, { "customer.config.ldapSearch", "t", "dbSearchPattern" },
			{ "customer.config.ldapSearchUser", "t", "dbSearchUserPattern" }, { "customer.config.ldapMapLogin", "t", "dbMapLogin" },
			{ "customer.config.ldapMapFirstname", "t", "dbMapFirstname" }, { "customer.config.ldapMapLastname", "t", "dbMapLastname" },
			{ "customer.config.ldapMapEmail", "t", "dbMapEmail" }, { "customer.config.ldapMapPhone", "t", "dbMapPhone" },
			{ "hd.pool.mapCompany", "t", "dbMapCompany" }, { "hd.pool.mapNote", "t", "dbMapNote" } };
	String[][] required = { { "requiredName", "hd.field.name" }, { "requiredEmail", "user.email" }, { "requiredPhone", "user.phone" },
			{ "requiredSubject", "hd.field.subject" }, { "requiredDesc", "hd.field.description" },
			{ "requiredAttachment", "hd.field.attachment" }, { "requiredCompany", "hd.field.company" }, { "requiredPriority", "job.priority.label" } };
	String[][] roles = { { "C", "2", "jobpool.role.jobmaster" }, { "CM", "16", "jobpool.role.jobmastermanager" },
			{ "D", "8", "jobpool.role.developer" }, { "SM", "4", "jobpool.role.manager" } };
%>
<hd:initDependentComponent jpid="<%= jpid %>" ref="editPoolComponent" type="helpdeskPool"/>
<hd:initLogoForHelpdesk jpid="<%= jpid %>"/>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="index.title"/> - <bean:message key="hd.pool.title"/></title>
<script type="text/javascript">function openWin(url) { window.open(url); }</script>
</head>
<body>
<h1><bean:message key="hd.pool.title"/>: <hd:poolName id="<%= jpid %>"/></h1>
<% if ("stored".equals(request.getParameter("event"))) { %><p id="saved"><bean:message key="saved"/></p><% } %>
<% if ("cannotActivate".equals(request.getParameter("error"))) { %><p id="cannotActivate"><bean:message key="hd.pool.cannotActivate"/></p><% } %>
<p><bean:message key="hd.pool.links"/>: <hd:extraLink ref="editPoolComponent" lang="cs"/> | <hd:extraLink ref="editPoolComponent" lang="en"/> |
<hd:extraLink ref="editPoolComponent" lang="de"/> | <hd:extraTaskLink ref="editPoolComponent" lang="cs"/>
<hd:hasMetatagContent ref="editPoolComponent" metatag="301">| <bean:message key="hd.pool.ldapLink"/>: <hd:extraLoginLDAPLink ref="editPoolComponent"/></hd:hasMetatagContent></p>
<p><bean:message key="hd.pool.senders"/>: <a href="../servlet/Pop3mappingServlet?action=show&amp;authId=ldap&amp;pool=<%= jpid %>"><bean:message key="hd.pool.senders.ldap"/></a> |
<a href="../servlet/Pop3mappingServlet?action=show&amp;authId=database&amp;pool=<%= jpid %>"><bean:message key="hd.pool.senders.database"/></a></p>
<form method="post" action="../servlet/Helpdesk">
<input type="hidden" name="event" value="saveHelpdeskPool">
<input type="hidden" name="ref" value="editPoolComponent">
<input type="hidden" name="jpid" value="<%= jpid %>">
<table>
<tr><th colspan="2"><bean:message key="hd.pool.extranet"/></th></tr>
<tr><td><bean:message key="hd.pool.active"/></td><td><input type="checkbox" name="wwwActive" value="1" <hd:readMetatagContent ref="editPoolComponent" metatag="18" if="1" then="checked"/>></td></tr>
<tr><td><bean:message key="hd.pool.defaultLang"/></td><td><select name="defaultLang"><% String[] langs = { "cs", "en", "de" }; for (int l = 0; l < 3; l++) { %>
<option value="<%= langs[l] %>" <hd:readMetatagContent ref="editPoolComponent" metatag="17" if="<%= langs[l] %>" then="selected"/>><%= langs[l] %></option><% } %></select></td></tr>
<tr><td></td><td><table><tr><td></td><th>cs</th><th>de</th><th>en</th></tr>
<% for (int r = 0; r < perLang.length; r++) { %><tr><td><bean:message key="<%= perLang[r][0] %>"/></td>
<% for (int l = 2; l < 5; l++) { String f = perLang[r][l]; %><td><% if (perLang[r][1].equals("a")) { %><textarea name="<%= f %>" rows="4" cols="40"><hd:readMetatagContent ref="editPoolComponent" metatag="<%= mt(f) %>"/></textarea><% }
	else if (perLang[r][1].equals("t")) { %><input name="<%= f %>" value="<hd:readMetatagContent ref="editPoolComponent" metatag="<%= mt(f) %>"/>"><% }
	else { %><input type="checkbox" name="<%= f %>" value="on" <hd:readMetatagContent ref="editPoolComponent" metatag="<%= mt(f) %>" if="on" then="checked"/>><% } %></td>
<% } %></tr>
<% } %></table></td></tr>
<tr><td><bean:message key="hd.pool.required"/></td><td><% for (int r = 0; r < required.length; r++) { %><label><input type="checkbox" name="<%= required[r][0] %>" value="on"
<hd:readMetatagContent ref="editPoolComponent" metatag="<%= mt(required[r][0]) %>" if="on" then="checked"/>> <bean:message key="<%= required[r][1] %>"/></label>
<% } %></td></tr>
<tr><td><bean:message key="hd.pool.textSize"/></td><td><% String[] sizes = { "textWidth", "textHeight", "textWidth2", "textHeight2", "textWidth3", "textHeight3" };
	for (int s = 0; s < sizes.length; s++) { %><input name="<%= sizes[s] %>" size="3" value="<hd:readMetatagContent ref="editPoolComponent" metatag="<%= mt(sizes[s]) %>"/>"> <% } %></td></tr>
<tr><td><bean:message key="hd.pool.hdNotif"/></td><td><% for (int b = 1; b <= 4; b *= 2) { %><label><input type="checkbox" name="hdNotifSetting" value="<%= b %>"
<hd:readMetatagContent ref="editPoolComponent" metatag="6015" if="" andValue="<%= b %>" then="checked"/>> <bean:message key="<%= \"hd.pool.hdNotif.\" + b %>"/></label> <% } %></td></tr>
<% for (int r = 0; r < fields.length; r++) { String f = fields[r].length > 2 ? fields[r][2] : null; %>
<% if (f == null) { %><tr><th colspan="2"><bean:message key="<%= fields[r][0] %>"/></th></tr><% } else { %><tr><td><bean:message key="<%= fields[r][0] %>"/></td><td><%
	if (fields[r][1].equals("t")) { %><input name="<%= f %>" size="60" value="<hd:readMetatagContent ref="editPoolComponent" metatag="<%= mt(f) %>"/>"><% }
	else { %><input type="checkbox" name="<%= f %>" value="1" <hd:readMetatagContent ref="editPoolComponent" metatag="<%= mt(f) %>" if="1" then="checked"/>><% } %></td></tr><% } %>
<% } %>
<tr><td><bean:message key="hd.pool.authOrder"/></td><td><%
	List order = ((HelpdeskPool) session.getAttribute("HDComponent:editPoolComponent")).getOrderedAuthenticationOptions(true);
	String[] methods = { "anonym", "ldap", "database" };
	for (int o = 0; o < order.size(); o++) { %><select name="hdAuthenticationOrder"><% for (int m = 0; m < methods.length; m++) { %><option<%=
		methods[m].equals(((LabelValueBean) order.get(o)).getValue()) ? " selected" : "" %>><%= methods[m] %></option><% } %></select> <% } %></td></tr>
<tr><td><bean:message key="hd.pool.createTask"/></td><td><% for (int r = 0; r < roles.length; r++) { %><label><input type="checkbox" name="createHDTaskPerTP_<%= roles[r][0] %>"
<hd:isEnabledCreatingHelpdeskTaskPerTaskpool index="<%= roles[r][1] %>"/>> <bean:message key="<%= roles[r][2] %>"/></label> <% } %></td></tr>
</table>
<input type="submit" value="<bean:message key="button.save"/>">
</form>
<p><a href="listPools.jsp"><bean:message key="hd.pools.title"/></a></p>
</body>
</html>
