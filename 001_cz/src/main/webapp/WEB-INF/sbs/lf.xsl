<?xml version="1.0" encoding="UTF-8"?>
<!-- The task list: SBScript (/list?xsl=lf.xsl&format=html) renders its <PoolsAndTasks> with this
     stylesheet. User/@LangId 1 English, 2 Czech, 3 German. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8"/>
    <xsl:variable name="lang" select="/PoolsAndTasks/User/@LangId"/>
    <xsl:variable name="archive" select="/PoolsAndTasks/Settings/Filter/@Archive = 'true'"/>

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
                <xsl:apply-templates select="Error"/>
                <xsl:apply-templates select="Tasks"/>
                <xsl:apply-templates select="Paging"/>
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
            <xsl:if test="User/@Role = 1 or User/@IsAdmin = 1">
                <a href="listJobpools.do"><xsl:call-template name="text"><xsl:with-param name="en">Pools</xsl:with-param><xsl:with-param name="cs">Pooly</xsl:with-param><xsl:with-param name="de">Pools</xsl:with-param></xsl:call-template></a> | </xsl:if>
            <xsl:if test="User/@Role = 1 or User/@IsAdmin = 1">
                <a href="listTaskpoolPop3Mapping.do"><xsl:call-template name="text"><xsl:with-param name="en">E-mail senders</xsl:with-param><xsl:with-param name="cs">E-mailoví odesílatelé</xsl:with-param><xsl:with-param name="de">E-Mail-Absender</xsl:with-param></xsl:call-template></a> | </xsl:if>
            <a href="editUser.do?action=Edit&amp;id={$me}" target="_blank"><xsl:call-template name="text"><xsl:with-param name="en">My profile</xsl:with-param><xsl:with-param name="cs">Můj profil</xsl:with-param><xsl:with-param name="de">Mein Profil</xsl:with-param></xsl:call-template></a>
        </p>
        <xsl:if test="Pools/Pool">
            <p id="pools">
                <xsl:call-template name="text"><xsl:with-param name="en">Active pool: </xsl:with-param><xsl:with-param name="cs">Aktivní pool: </xsl:with-param><xsl:with-param name="de">Aktiver Pool: </xsl:with-param></xsl:call-template>
                <xsl:for-each select="Pools/Pool">
                    <xsl:if test="position() > 1"> | </xsl:if>
                    <a href="changeJobpool.do?archiv=0&amp;id={@ID}"><xsl:value-of select="Name"/></a>
                </xsl:for-each>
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
                <th>#</th>
                <th><xsl:call-template name="text"><xsl:with-param name="en">Pool</xsl:with-param><xsl:with-param name="cs">Pool</xsl:with-param><xsl:with-param name="de">Pool</xsl:with-param></xsl:call-template></th>
                <th><xsl:call-template name="text"><xsl:with-param name="en">Task</xsl:with-param><xsl:with-param name="cs">Úkol</xsl:with-param><xsl:with-param name="de">Aufgabe</xsl:with-param></xsl:call-template></th>
                <th><xsl:call-template name="text"><xsl:with-param name="en">State</xsl:with-param><xsl:with-param name="cs">Stav</xsl:with-param><xsl:with-param name="de">Status</xsl:with-param></xsl:call-template></th>
                <th><xsl:call-template name="text"><xsl:with-param name="en">Priority</xsl:with-param><xsl:with-param name="cs">Priorita</xsl:with-param><xsl:with-param name="de">Priorität</xsl:with-param></xsl:call-template></th>
                <th><xsl:call-template name="text"><xsl:with-param name="en">Deadline</xsl:with-param><xsl:with-param name="cs">Termín</xsl:with-param><xsl:with-param name="de">Termin</xsl:with-param></xsl:call-template></th>
                <th><xsl:call-template name="text"><xsl:with-param name="en">Created by</xsl:with-param><xsl:with-param name="cs">Zadal</xsl:with-param><xsl:with-param name="de">Erstellt von</xsl:with-param></xsl:call-template></th>
                <th><xsl:call-template name="text"><xsl:with-param name="en">Taken by</xsl:with-param><xsl:with-param name="cs">Řeší</xsl:with-param><xsl:with-param name="de">Bearbeitet von</xsl:with-param></xsl:call-template></th>
            </tr>
            <xsl:for-each select="Task">
                <tr class="{@StateClass}">
                    <td><xsl:value-of select="@SequenceID"/></td>
                    <td><xsl:value-of select="/PoolsAndTasks/Pools/Pool[@ID = current()/@PoolID]/Name"/></td>
                    <td><a href="showJob.do?id={@ID}"><xsl:value-of select="Name"/></a></td>
                    <td><xsl:call-template name="state"><xsl:with-param name="id" select="@StateID"/></xsl:call-template></td>
                    <td><xsl:value-of select="Priority/Label"/></td>
                    <td><xsl:if test="Deadline"><xsl:value-of select="concat(Deadline/@Day, '.', Deadline/@Month, '.', Deadline/@Year)"/></xsl:if></td>
                    <td><xsl:value-of select="CreatedBy"/></td>
                    <td><xsl:value-of select="TakenBy"/></td>
                </tr>
            </xsl:for-each>
        </table>
        <p><xsl:call-template name="text"><xsl:with-param name="en">Tasks in the filter: </xsl:with-param><xsl:with-param name="cs">Úkolů ve filtru: </xsl:with-param><xsl:with-param name="de">Aufgaben im Filter: </xsl:with-param></xsl:call-template><xsl:value-of select="@CountInFilter"/></p>
    </xsl:template>

    <xsl:template match="Paging">
        <xsl:if test="@LastPage > 1">
            <p id="paging">
                <a href="list?xsl=lf.xsl&amp;format=html&amp;page={@PrevPage}">&lt;&lt;</a>
                <xsl:text> </xsl:text><xsl:value-of select="@PageToShow"/> / <xsl:value-of select="@LastPage"/><xsl:text> </xsl:text>
                <a href="list?xsl=lf.xsl&amp;format=html&amp;page={@NextPage}">&gt;&gt;</a>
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
