<?xml version="1.0" encoding="UTF-8"?>
<!-- The task list: SBScript (/list?xsl=lf.xsl&format=html) renders its <PoolsAndTasks> with this
     stylesheet. User/@LangId 1 English, 2 Czech, 3 German. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8"/>
    <xsl:variable name="lang" select="/PoolsAndTasks/User/@LangId"/>
    <xsl:variable name="archive" select="/PoolsAndTasks/Settings/Filter/@Archive = 'true'"/>
    <!-- the list as SortLinkTag addresses it (showJobpool.do / showArchiv.do), and the parameters that keep
         the archive and the quick filter on the next page -->
    <xsl:variable name="list"><xsl:choose><xsl:when test="$archive">showArchiv.do</xsl:when><xsl:otherwise>showJobpool.do</xsl:otherwise></xsl:choose></xsl:variable>
    <xsl:variable name="keep"><xsl:if test="$archive">&amp;ar=1</xsl:if><xsl:if test="/PoolsAndTasks/Settings/@QFActive = 2">&amp;qf=2</xsl:if></xsl:variable>

    <xsl:template name="text">
        <xsl:param name="en"/><xsl:param name="cs"/><xsl:param name="de"/>
        <xsl:choose>
            <xsl:when test="$lang = 2"><xsl:value-of select="$cs"/></xsl:when>
            <xsl:when test="$lang = 3"><xsl:value-of select="$de"/></xsl:when>
            <xsl:otherwise><xsl:value-of select="$en"/></xsl:otherwise>
        </xsl:choose>
    </xsl:template>

    <xsl:template match="/PoolsAndTasks">
        <html>
            <head>
                <title>Taskpool - <xsl:call-template name="text"><xsl:with-param name="en">Tasks</xsl:with-param><xsl:with-param name="cs">Úkoly</xsl:with-param><xsl:with-param name="de">Aufgaben</xsl:with-param></xsl:call-template></title>
            </head>
            <body>
                <h1>Taskpool - <xsl:value-of select="Settings/Customer/Name"/></h1>
                <p id="user">
                    <xsl:value-of select="User/Firstname"/><xsl:text> </xsl:text><xsl:value-of select="User/Lastname"/>
                    <xsl:text> | </xsl:text>
                    <a href="logout.do"><xsl:call-template name="text"><xsl:with-param name="en">Log out</xsl:with-param><xsl:with-param name="cs">Odhlásit</xsl:with-param><xsl:with-param name="de">Abmelden</xsl:with-param></xsl:call-template></a>
                </p>
                <xsl:call-template name="menu"/>
                <xsl:apply-templates select="Filters"/>
                <xsl:apply-templates select="Root/Form"/>
                <xsl:apply-templates select="Error"/>
                <xsl:apply-templates select="Tasks"/>
                <xsl:apply-templates select="Templates[Template]"/>
                <xsl:apply-templates select="Paging"/>
                <xsl:apply-templates select="Statistics"/>
            </body>
        </html>
    </xsl:template>

    <!-- the menu: the screens that the user's access allows (User/@Role 1: administrator of the
         application, User/@IsAdmin 1: administrator of the customer) -->
    <xsl:template name="menu">
        <xsl:variable name="me" select="User/@ID"/>
        <p id="menu">
            <xsl:if test="User/@Role = 1">
                <a href="listCustomer.do"><xsl:call-template name="text"><xsl:with-param name="en">Customers</xsl:with-param><xsl:with-param name="cs">Zákazníci</xsl:with-param><xsl:with-param name="de">Kunden</xsl:with-param></xsl:call-template></a> | </xsl:if>
            <xsl:if test="User/@IsAdmin = 1">
                <a href="editCustomer.do?action=Edit&amp;id={Settings/Customer/@CustomerID}" target="_blank"><xsl:call-template name="text"><xsl:with-param name="en">My company</xsl:with-param><xsl:with-param name="cs">Moje firma</xsl:with-param><xsl:with-param name="de">Meine Firma</xsl:with-param></xsl:call-template></a> |
                <a href="servlet/CustomerConfigServlet" target="_blank"><xsl:call-template name="text"><xsl:with-param name="en">LDAP settings</xsl:with-param><xsl:with-param name="cs">Nastavení LDAP</xsl:with-param><xsl:with-param name="de">LDAP-Einstellungen</xsl:with-param></xsl:call-template></a> | </xsl:if>
            <xsl:if test="User/@Role = 1 or User/@IsAdmin = 1">
                <a href="listUsers.do"><xsl:call-template name="text"><xsl:with-param name="en">Users</xsl:with-param><xsl:with-param name="cs">Uživatelé</xsl:with-param><xsl:with-param name="de">Benutzer</xsl:with-param></xsl:call-template></a> | </xsl:if>
            <a href="predicateToXml?inputId=0&amp;inputAction=order"><xsl:call-template name="text"><xsl:with-param name="en">Orders</xsl:with-param><xsl:with-param name="cs">Objednávky</xsl:with-param><xsl:with-param name="de">Bestellungen</xsl:with-param></xsl:call-template></a> |
            <xsl:if test="User/@IsAdmin = 1">
                <a href="listTemplates.do"><xsl:call-template name="text"><xsl:with-param name="en">Export templates</xsl:with-param><xsl:with-param name="cs">Exportní šablony</xsl:with-param><xsl:with-param name="de">Exportvorlagen</xsl:with-param></xsl:call-template></a> |
                <a href="listUserFiles.do?action=LIST"><xsl:call-template name="text"><xsl:with-param name="en">Files</xsl:with-param><xsl:with-param name="cs">Soubory</xsl:with-param><xsl:with-param name="de">Dateien</xsl:with-param></xsl:call-template></a> | </xsl:if>
            <xsl:if test="User/@Role = 1 or User/@IsAdmin = 1">
                <a href="listJobpools.do"><xsl:call-template name="text"><xsl:with-param name="en">Pools</xsl:with-param><xsl:with-param name="cs">Pooly</xsl:with-param><xsl:with-param name="de">Pools</xsl:with-param></xsl:call-template></a> | </xsl:if>
            <xsl:if test="User/@isAb = 'true'">
                <a href="AB"><xsl:call-template name="text"><xsl:with-param name="en">Address book</xsl:with-param><xsl:with-param name="cs">Adresář</xsl:with-param><xsl:with-param name="de">Adressbuch</xsl:with-param></xsl:call-template></a> | </xsl:if>
            <xsl:if test="User/@Role = 1 or User/@IsAdmin = 1">
                <a href="servlet/ABAdminServlet"><xsl:call-template name="text"><xsl:with-param name="en">Address book administration</xsl:with-param><xsl:with-param name="cs">Správa adresáře</xsl:with-param><xsl:with-param name="de">Adressbuchverwaltung</xsl:with-param></xsl:call-template></a> | </xsl:if>
            <a href="listAutotask.do"><xsl:call-template name="text"><xsl:with-param name="en">Autotasks</xsl:with-param><xsl:with-param name="cs">Automatické úkoly</xsl:with-param><xsl:with-param name="de">Automatische Aufgaben</xsl:with-param></xsl:call-template></a> |
            <xsl:if test="User/@IsAdmin = 1">
                <a href="listNotifications.do"><xsl:call-template name="text"><xsl:with-param name="en">Notification rules</xsl:with-param><xsl:with-param name="cs">Pravidla upozornění</xsl:with-param><xsl:with-param name="de">Benachrichtigungsregeln</xsl:with-param></xsl:call-template></a> | </xsl:if>
            <xsl:if test="User/@IsAdmin = 1">
                <a href="helpdesk/listPools.jsp"><xsl:call-template name="text"><xsl:with-param name="en">Helpdesk pools</xsl:with-param><xsl:with-param name="cs">Helpdeskové pooly</xsl:with-param><xsl:with-param name="de">Helpdesk-Pools</xsl:with-param></xsl:call-template></a> | </xsl:if>
            <xsl:if test="User/@Role = 1 or User/@IsAdmin = 1">
                <a href="listTaskpoolPop3Mapping.do"><xsl:call-template name="text"><xsl:with-param name="en">E-mail senders</xsl:with-param><xsl:with-param name="cs">E-mailoví odesílatelé</xsl:with-param><xsl:with-param name="de">E-Mail-Absender</xsl:with-param></xsl:call-template></a> | </xsl:if>
            <a href="listUserFilters.jsp"><xsl:call-template name="text"><xsl:with-param name="en">My filters</xsl:with-param><xsl:with-param name="cs">Moje filtry</xsl:with-param><xsl:with-param name="de">Meine Filter</xsl:with-param></xsl:call-template></a> |
            <xsl:if test="User/@Role = 1 or User/@IsAdmin = 1">
                <a href="listFilters.jsp"><xsl:call-template name="text"><xsl:with-param name="en">Filters</xsl:with-param><xsl:with-param name="cs">Filtry</xsl:with-param><xsl:with-param name="de">Filter</xsl:with-param></xsl:call-template></a> | </xsl:if>
            <xsl:if test="User/@IsAdmin = 1">
                <a href="listDynamicFields.jsp"><xsl:call-template name="text"><xsl:with-param name="en">Dynamic fields</xsl:with-param><xsl:with-param name="cs">Dynamické položky</xsl:with-param><xsl:with-param name="de">Dynamische Felder</xsl:with-param></xsl:call-template></a> | </xsl:if>
            <a href="editUser.do?action=Edit&amp;id={$me}" target="_blank"><xsl:call-template name="text"><xsl:with-param name="en">My profile</xsl:with-param><xsl:with-param name="cs">Můj profil</xsl:with-param><xsl:with-param name="de">Mein Profil</xsl:with-param></xsl:call-template></a>
        </p>
        <xsl:if test="Pools/Pool">
            <p id="pools">
                <xsl:call-template name="text"><xsl:with-param name="en">Active pool: </xsl:with-param><xsl:with-param name="cs">Aktivní pool: </xsl:with-param><xsl:with-param name="de">Aktiver Pool: </xsl:with-param></xsl:call-template>
                <xsl:for-each select="Pools/Pool">
                    <xsl:if test="position() > 1"> | </xsl:if>
                    <a href="changeJobpool.do?archiv=0&amp;id={@ID}"><xsl:value-of select="Name"/></a>
                    <xsl:if test="@CanCreate = 'true'"> (<a href="editJob.do?action=Create&amp;jobpoolId={@ID}" target="_blank"><xsl:call-template name="text"><xsl:with-param name="en">new task</xsl:with-param><xsl:with-param name="cs">nový úkol</xsl:with-param><xsl:with-param name="de">neue Aufgabe</xsl:with-param></xsl:call-template></a>)</xsl:if>
                    <xsl:if test="@CanCreateAutotask = 'true' and @CanCreate = 'true'"> (<a href="editAutotask.do?action=Create&amp;pool={@ID}" target="_blank"><xsl:call-template name="text"><xsl:with-param name="en">new autotask</xsl:with-param><xsl:with-param name="cs">nový automatický úkol</xsl:with-param><xsl:with-param name="de">neue automatische Aufgabe</xsl:with-param></xsl:call-template></a>)</xsl:if>
                    <xsl:if test="Users/User[@ID = $me]/@Role = 8"> (<a href="takeJob.do?pid={@ID}"><xsl:call-template name="text"><xsl:with-param name="en">next task</xsl:with-param><xsl:with-param name="cs">další úkol</xsl:with-param><xsl:with-param name="de">nächste Aufgabe</xsl:with-param></xsl:call-template></a>)</xsl:if>
                </xsl:for-each>
                <xsl:if test="Pools/Pool/@CanCreateHd = 'true'"> | <a href="editJob.do?action=Create&amp;init=1&amp;helpdesk=true&amp;jobpoolId=0" target="_blank"><xsl:call-template name="text"><xsl:with-param name="en">New helpdesk task</xsl:with-param><xsl:with-param name="cs">Nový úkol helpdesku</xsl:with-param><xsl:with-param name="de">Neue Helpdesk-Aufgabe</xsl:with-param></xsl:call-template></a></xsl:if>
            </p>
            <p id="identities">
                <xsl:call-template name="text"><xsl:with-param name="en">Switch to: </xsl:with-param><xsl:with-param name="cs">Přepnout na: </xsl:with-param><xsl:with-param name="de">Wechseln zu: </xsl:with-param></xsl:call-template>
                <xsl:for-each select="Pools/Pool/Users/User[@ID != $me and @Status = 1 and not(@ID = preceding::Pool/Users/User/@ID)]">
                    <xsl:if test="position() > 1"> | </xsl:if>
                    <a href="switchIdentity.do?id={@ID}"><xsl:value-of select="."/></a>
                </xsl:for-each>
            </p>
        </xsl:if>
    </xsl:template>

    <xsl:template match="Filters">
        <p id="filters">
            <xsl:for-each select="Filter">
                <xsl:if test="position() > 1"> | </xsl:if>
                <xsl:choose>
                    <xsl:when test="@ID = /PoolsAndTasks/Settings/Filter/@ID"><b><xsl:value-of select="Name"/></b></xsl:when>
                    <xsl:otherwise><a href="list?xsl=lf.xsl&amp;format=html&amp;filter={@ID}"><xsl:value-of select="Name"/></a></xsl:otherwise>
                </xsl:choose>
            </xsl:for-each>
            <xsl:text> | </xsl:text>
            <xsl:choose>
                <xsl:when test="$archive"><a href="list?xsl=lf.xsl&amp;format=html"><xsl:call-template name="text"><xsl:with-param name="en">Current tasks</xsl:with-param><xsl:with-param name="cs">Aktuální úkoly</xsl:with-param><xsl:with-param name="de">Aktuelle Aufgaben</xsl:with-param></xsl:call-template></a></xsl:when>
                <xsl:otherwise><a href="list?xsl=lf.xsl&amp;format=html&amp;ar=1"><xsl:call-template name="text"><xsl:with-param name="en">Archive</xsl:with-param><xsl:with-param name="cs">Archiv</xsl:with-param><xsl:with-param name="de">Archiv</xsl:with-param></xsl:call-template></a></xsl:otherwise>
            </xsl:choose>
        </p>
        <form id="search" action="list" method="get">
            <input type="hidden" name="xsl" value="lf.xsl"/><input type="hidden" name="format" value="html"/>
            <xsl:if test="$archive"><input type="hidden" name="ar" value="1"/></xsl:if>
            <input type="text" name="fsw" value="{/PoolsAndTasks/Settings/@FulltextSearch}"/>
            <input type="submit"><xsl:attribute name="value"><xsl:call-template name="text"><xsl:with-param name="en">Search</xsl:with-param><xsl:with-param name="cs">Hledat</xsl:with-param><xsl:with-param name="de">Suchen</xsl:with-param></xsl:call-template></xsl:attribute></input>
            <xsl:text> </xsl:text>
            <select name="tasksToShow">
                <xsl:call-template name="perPage"><xsl:with-param name="n" select="10"/></xsl:call-template>
                <xsl:call-template name="perPage"><xsl:with-param name="n" select="20"/></xsl:call-template>
                <xsl:call-template name="perPage"><xsl:with-param name="n" select="50"/></xsl:call-template>
                <xsl:call-template name="perPage"><xsl:with-param name="n" select="100"/></xsl:call-template>
            </select>
            <xsl:call-template name="text"><xsl:with-param name="en"> tasks a page</xsl:with-param><xsl:with-param name="cs"> úkolů na stránku</xsl:with-param><xsl:with-param name="de"> Aufgaben pro Seite</xsl:with-param></xsl:call-template>
        </form>
    </xsl:template>

    <xsl:template name="perPage">
        <xsl:param name="n"/>
        <option value="{$n}"><xsl:if test="/PoolsAndTasks/Paging/@TasksToShow = $n"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="$n"/></option>
    </xsl:template>

    <!-- the quick filter (SBScript.processQuickFilter): a field counts when its box is ticked -->
    <xsl:template match="Form">
        <form id="quickfilter" action="list" method="post">
            <input type="hidden" name="method" value="processQuickFilter"/><input type="hidden" name="format" value="html"/>
            <xsl:for-each select="Field[@Type = 'hidden']"><input type="hidden" name="{@Name}" value="{Value}"/></xsl:for-each>
            <table>
                <xsl:for-each select="Field[@Type != 'hidden']">
                    <xsl:variable name="name" select="@Name"/>
                    <tr>
                        <td><input type="checkbox" name="{@Name}Check" value="true"><xsl:if test="Value"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input>
                            <input type="hidden" name="{@Name}_DataType" value="{@DataType}"/>
                            <xsl:choose><xsl:when test="string(Label)"><xsl:value-of select="Label"/></xsl:when><xsl:otherwise><xsl:value-of select="substring-after(@Name, '.')"/></xsl:otherwise></xsl:choose></td>
                        <td><xsl:choose>
                            <xsl:when test="@Type = 'checkboxes'">
                                <xsl:for-each select="Options/Option">
                                    <label><input type="checkbox" name="{$name}{Value}_temporaryCheck" value="{Value}"/><xsl:call-template name="state"><xsl:with-param name="id" select="Value"/></xsl:call-template></label><xsl:text> </xsl:text>
                                </xsl:for-each>
                            </xsl:when>
                            <xsl:when test="@Type = 'userList'">
                                <select name="{@Name}"><xsl:for-each select="/PoolsAndTasks/Pools/Pool/Users/User[not(@ID = preceding::User/@ID)]"><option value="{@ID}"><xsl:value-of select="."/></option></xsl:for-each></select>
                            </xsl:when>
                            <xsl:when test="@Type = 'combobox'">
                                <select name="{@Name}"><xsl:for-each select="Options/Option"><option value="{Value}"><xsl:value-of select="Label"/></option></xsl:for-each></select>
                            </xsl:when>
                            <xsl:otherwise>
                                <xsl:if test="@Logic = 'logicAndBetween'">
                                    <select name="{@Name}_logic"><option value="eq">=</option><option value="lt">&lt;</option><option value="gt">&gt;</option><option value="non">&lt;&gt;</option><option value="between">&lt; &gt;</option></select>
                                </xsl:if>
                                <input type="text" name="{@Name}" value="{Value[@i = 0]}"/>
                                <xsl:if test="@Logic = 'logicAndBetween'"><input type="text" name="{@Name}_1" value="{Value[@i = 1]}"/></xsl:if>
                            </xsl:otherwise>
                        </xsl:choose></td>
                    </tr>
                </xsl:for-each>
            </table>
            <input type="submit"><xsl:attribute name="value"><xsl:call-template name="text"><xsl:with-param name="en">Quick filter</xsl:with-param><xsl:with-param name="cs">Rychlý filtr</xsl:with-param><xsl:with-param name="de">Schnellfilter</xsl:with-param></xsl:call-template></xsl:attribute></input>
            <xsl:if test="/PoolsAndTasks/Settings/@QFActive > 0"> <a href="list?xsl=lf.xsl&amp;format=html&amp;qf=0"><xsl:call-template name="text"><xsl:with-param name="en">off</xsl:with-param><xsl:with-param name="cs">vypnout</xsl:with-param><xsl:with-param name="de">aus</xsl:with-param></xsl:call-template></a></xsl:if>
        </form>
    </xsl:template>

    <xsl:template match="Error">
        <p class="error">
            <xsl:call-template name="text"><xsl:with-param name="en">The tasks of the filter cannot be listed: </xsl:with-param><xsl:with-param name="cs">Úkoly filtru nelze vypsat: </xsl:with-param><xsl:with-param name="de">Die Aufgaben des Filters können nicht aufgelistet werden: </xsl:with-param></xsl:call-template>
            <xsl:value-of select="@Filter"/>
        </p>
    </xsl:template>

    <xsl:template match="Tasks">
        <table id="tasks" border="1" cellspacing="0" cellpadding="3">
            <tr>
                <th><a href="{$list}?sort1=2{$keep}">#</a></th>
                <th><xsl:call-template name="text"><xsl:with-param name="en">Pool</xsl:with-param><xsl:with-param name="cs">Pool</xsl:with-param><xsl:with-param name="de">Pool</xsl:with-param></xsl:call-template></th>
                <th><a href="{$list}?sort1=4{$keep}"><xsl:call-template name="text"><xsl:with-param name="en">Task</xsl:with-param><xsl:with-param name="cs">Úkol</xsl:with-param><xsl:with-param name="de">Aufgabe</xsl:with-param></xsl:call-template></a></th>
                <th><a href="{$list}?sort1=1{$keep}"><xsl:call-template name="text"><xsl:with-param name="en">State</xsl:with-param><xsl:with-param name="cs">Stav</xsl:with-param><xsl:with-param name="de">Status</xsl:with-param></xsl:call-template></a></th>
                <th><a href="{$list}?sort1=12{$keep}"><xsl:call-template name="text"><xsl:with-param name="en">Priority</xsl:with-param><xsl:with-param name="cs">Priorita</xsl:with-param><xsl:with-param name="de">Priorität</xsl:with-param></xsl:call-template></a></th>
                <th><a href="{$list}?sort1=8{$keep}"><xsl:call-template name="text"><xsl:with-param name="en">Deadline</xsl:with-param><xsl:with-param name="cs">Termín</xsl:with-param><xsl:with-param name="de">Termin</xsl:with-param></xsl:call-template></a></th>
                <th><a href="{$list}?sort1=6{$keep}"><xsl:call-template name="text"><xsl:with-param name="en">Created by</xsl:with-param><xsl:with-param name="cs">Zadal</xsl:with-param><xsl:with-param name="de">Erstellt von</xsl:with-param></xsl:call-template></a></th>
                <th><a href="{$list}?sort1=11{$keep}"><xsl:call-template name="text"><xsl:with-param name="en">Taken by</xsl:with-param><xsl:with-param name="cs">Řeší</xsl:with-param><xsl:with-param name="de">Bearbeitet von</xsl:with-param></xsl:call-template></a></th>
            </tr>
            <xsl:for-each select="Task">
                <tr class="{@StateClass}">
                    <td><xsl:value-of select="@SequenceID"/></td>
                    <td><xsl:value-of select="/PoolsAndTasks/Pools/Pool[@ID = current()/@PoolID]/Name"/></td>
                    <td><a href="showJob.do?id={@ID}"><xsl:value-of select="Name"/></a>
                        (<a href="list?xsl=lf.xsl&amp;format=html&amp;idDetailTask={@ID}{$keep}"><xsl:call-template name="text"><xsl:with-param name="en">detail</xsl:with-param><xsl:with-param name="cs">detail</xsl:with-param><xsl:with-param name="de">Detail</xsl:with-param></xsl:call-template></a>)
                        <xsl:if test="@CanBeTaken = 'true'"> (<a href="takeJob.do?id={@ID}"><xsl:call-template name="text"><xsl:with-param name="en">take</xsl:with-param><xsl:with-param name="cs">převzít</xsl:with-param><xsl:with-param name="de">übernehmen</xsl:with-param></xsl:call-template></a>)</xsl:if></td>
                    <td><xsl:call-template name="state"><xsl:with-param name="id" select="@StateID"/></xsl:call-template></td>
                    <td><xsl:value-of select="Priority/Label"/></td>
                    <td><xsl:if test="Deadline"><xsl:value-of select="concat(Deadline/@Day, '.', Deadline/@Month, '.', Deadline/@Year)"/></xsl:if></td>
                    <td><xsl:value-of select="CreatedBy"/></td>
                    <td><xsl:value-of select="TakenBy"/></td>
                </tr>
                <tr>
                    <td></td>
                    <td colspan="7"><xsl:value-of select="Description"/>
                        <xsl:for-each select="DynamicFields/Field[@ShowInListTasks = 'true']"><br/><xsl:value-of select="concat(Name, ': ', Value)"/></xsl:for-each>
                        <xsl:apply-templates select="Comments/Comment[@Hidden = 0 or (@Hidden = 1 and (../../@UserRoleId = 2 or ../../@UserRoleId = 16)) or (@Hidden = 2 and (../../@UserRoleId = 4 or ../../@UserRoleId = 8))]"/></td>
                </tr>
            </xsl:for-each>
        </table>
        <p><xsl:call-template name="text"><xsl:with-param name="en">Tasks in the filter: </xsl:with-param><xsl:with-param name="cs">Úkolů ve filtru: </xsl:with-param><xsl:with-param name="de">Aufgaben im Filter: </xsl:with-param></xsl:call-template><xsl:value-of select="@CountInFilter"/></p>
    </xsl:template>

    <!-- the export templates offered (ExportServlet): the list's page, or the task shown alone -->
    <xsl:template match="Templates">
        <xsl:variable name="detail"><xsl:if test="../Tasks/@CountInFilter = 1">&amp;idDetailTask=<xsl:value-of select="../Tasks/Task/@ID"/></xsl:if></xsl:variable>
        <p id="export">Export:
            <xsl:for-each select="Template">
                <xsl:if test="position() > 1"> | </xsl:if>
                <a href="ExportServlet?templateId={ID}&amp;page={../../Paging/@PageToShow}{$keep}{$detail}"><xsl:if test="@openNewWindow = 'true'"><xsl:attribute name="target">_blank</xsl:attribute></xsl:if><xsl:value-of select="Name"/></a>
            </xsl:for-each>
        </p>
    </xsl:template>

    <!-- a comment of the task (hidden comments only to their side: 1 the customers', 2 the service's) -->
    <xsl:template match="Comment">
        <br/><xsl:value-of select="concat(Created/@Day, '.', Created/@Month, '.', Created/@Year, ' ', CreatedBy, ': ')"/>
        <xsl:if test="@StateID >= 0 and @StateID != 55 and @StateID != 60 and (@StateID &lt; 100 or @StateID > 200)"><xsl:call-template name="state"><xsl:with-param name="id" select="@StateID"/></xsl:call-template><xsl:text> </xsl:text></xsl:if>
        <xsl:value-of select="Text"/>
        <xsl:if test="UploadPath"><xsl:text> </xsl:text><a href="file.do?id={@ID}"><xsl:value-of select="UploadDesc"/></a></xsl:if>
    </xsl:template>

    <!-- the statistics of the tasks of the filter (servlet/AjaxHtmlStatistics) as one of the roles sees them -->
    <xsl:template match="Statistics">
        <form id="statistics" action="servlet/AjaxHtmlStatistics" method="post" target="_blank">
            <input type="hidden" name="dynamicFieldIds" value="{DynamicFieldIds}"/>
            <input type="hidden" name="useArchive" value="{UseArchive}"/>
            <input type="hidden" name="where" value="{Where}"/>
            <select name="role">
                <option value="8"><xsl:call-template name="text"><xsl:with-param name="en">Developer</xsl:with-param><xsl:with-param name="cs">Řešitel</xsl:with-param><xsl:with-param name="de">Entwickler</xsl:with-param></xsl:call-template></option>
                <option value="4"><xsl:call-template name="text"><xsl:with-param name="en">Service manager</xsl:with-param><xsl:with-param name="cs">Manažer služby</xsl:with-param><xsl:with-param name="de">Service-Manager</xsl:with-param></xsl:call-template></option>
                <option value="2"><xsl:call-template name="text"><xsl:with-param name="en">Submitter</xsl:with-param><xsl:with-param name="cs">Zadavatel</xsl:with-param><xsl:with-param name="de">Auftraggeber</xsl:with-param></xsl:call-template></option>
            </select>
            <input type="submit"><xsl:attribute name="value"><xsl:call-template name="text"><xsl:with-param name="en">Statistics</xsl:with-param><xsl:with-param name="cs">Statistika</xsl:with-param><xsl:with-param name="de">Statistik</xsl:with-param></xsl:call-template></xsl:attribute></input>
        </form>
    </xsl:template>

    <xsl:template match="Paging">
        <xsl:if test="@LastPage > 1">
            <p id="paging">
                <a href="list?xsl=lf.xsl&amp;format=html&amp;page={@PrevPage}{$keep}">&lt;&lt;</a>
                <xsl:text> </xsl:text><xsl:value-of select="@PageToShow"/> / <xsl:value-of select="@LastPage"/><xsl:text> </xsl:text>
                <a href="list?xsl=lf.xsl&amp;format=html&amp;page={@NextPage}{$keep}">&gt;&gt;</a>
            </p>
        </xsl:if>
    </xsl:template>

    <!-- name of a task state (the state ids of Graph.getSourceState) -->
    <xsl:template name="state">
        <xsl:param name="id"/>
        <xsl:choose>
            <xsl:when test="$id = 0"><xsl:call-template name="text"><xsl:with-param name="en">Approved for realisation</xsl:with-param><xsl:with-param name="cs">Schváleno k realizaci</xsl:with-param><xsl:with-param name="de">Zur Umsetzung freigegeben</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 1"><xsl:call-template name="text"><xsl:with-param name="en">Waiting for approval</xsl:with-param><xsl:with-param name="cs">Čeká na schválení</xsl:with-param><xsl:with-param name="de">Wartet auf Freigabe</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 3"><xsl:call-template name="text"><xsl:with-param name="en">Waiting for assignment</xsl:with-param><xsl:with-param name="cs">Čeká na přidělení</xsl:with-param><xsl:with-param name="de">Wartet auf Zuweisung</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 4"><xsl:call-template name="text"><xsl:with-param name="en">Created for a developer</xsl:with-param><xsl:with-param name="cs">Vytvořeno pro řešitele</xsl:with-param><xsl:with-param name="de">Für einen Entwickler erstellt</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 10"><xsl:call-template name="text"><xsl:with-param name="en">Taken</xsl:with-param><xsl:with-param name="cs">Převzato</xsl:with-param><xsl:with-param name="de">Übernommen</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 13"><xsl:call-template name="text"><xsl:with-param name="en">Returned</xsl:with-param><xsl:with-param name="cs">Vráceno</xsl:with-param><xsl:with-param name="de">Zurückgegeben</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 16"><xsl:call-template name="text"><xsl:with-param name="en">Assigned</xsl:with-param><xsl:with-param name="cs">Přiděleno</xsl:with-param><xsl:with-param name="de">Zugewiesen</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 20"><xsl:call-template name="text"><xsl:with-param name="en">Finished</xsl:with-param><xsl:with-param name="cs">Dokončeno</xsl:with-param><xsl:with-param name="de">Erledigt</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 23"><xsl:call-template name="text"><xsl:with-param name="en">Returned to the service manager</xsl:with-param><xsl:with-param name="cs">Vráceno manažerovi služby</xsl:with-param><xsl:with-param name="de">An den Service-Manager zurückgegeben</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 25"><xsl:call-template name="text"><xsl:with-param name="en">Approved</xsl:with-param><xsl:with-param name="cs">Schváleno</xsl:with-param><xsl:with-param name="de">Genehmigt</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 30"><xsl:call-template name="text"><xsl:with-param name="en">Confirmed</xsl:with-param><xsl:with-param name="cs">Potvrzeno</xsl:with-param><xsl:with-param name="de">Bestätigt</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 35"><xsl:call-template name="text"><xsl:with-param name="en">Invoiced</xsl:with-param><xsl:with-param name="cs">Fakturováno</xsl:with-param><xsl:with-param name="de">Abgerechnet</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 40"><xsl:call-template name="text"><xsl:with-param name="en">Cancelled</xsl:with-param><xsl:with-param name="cs">Zrušeno</xsl:with-param><xsl:with-param name="de">Storniert</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 50"><xsl:call-template name="text"><xsl:with-param name="en">Archived</xsl:with-param><xsl:with-param name="cs">Archivováno</xsl:with-param><xsl:with-param name="de">Archiviert</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 201"><xsl:call-template name="text"><xsl:with-param name="en">Waiting for information</xsl:with-param><xsl:with-param name="cs">Čeká na informace</xsl:with-param><xsl:with-param name="de">Wartet auf Informationen</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 202"><xsl:call-template name="text"><xsl:with-param name="en">New conditions</xsl:with-param><xsl:with-param name="cs">Nové podmínky</xsl:with-param><xsl:with-param name="de">Neue Bedingungen</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:otherwise><xsl:value-of select="$id"/></xsl:otherwise>
        </xsl:choose>
    </xsl:template>
</xsl:stylesheet>
