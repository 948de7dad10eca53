<?xml version="1.0" encoding="UTF-8"?>
<!-- The statistics of the tasks of a filter (servlet/AjaxHtmlStatistics, Statistics.getStaticticsXml): for the
     developer (StatisticsR), the service manager (StatisticsSM) or the submitter (StatisticsC) a table of the
     tasks by state, each row by priority (0-5) before and after the deadline and in all, and a table of the
     tasks waiting for information or new conditions. @LangId 1 English, 2 Czech, 3 German. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8"/>
    <xsl:variable name="lang" select="/*/@LangId"/>

    <xsl:template name="text">
        <xsl:param name="en"/><xsl:param name="cs"/><xsl:param name="de"/>
        <xsl:choose>
            <xsl:when test="$lang = 2"><xsl:value-of select="$cs"/></xsl:when>
            <xsl:when test="$lang = 3"><xsl:value-of select="$de"/></xsl:when>
            <xsl:otherwise><xsl:value-of select="$en"/></xsl:otherwise>
        </xsl:choose>
    </xsl:template>

    <xsl:template match="/*">
        <html>
            <head><title>Taskpool - <xsl:call-template name="text"><xsl:with-param name="en">Statistics</xsl:with-param><xsl:with-param name="cs">Statistika</xsl:with-param><xsl:with-param name="de">Statistik</xsl:with-param></xsl:call-template></title></head>
            <body>
                <h1><xsl:call-template name="text"><xsl:with-param name="en">Statistics</xsl:with-param><xsl:with-param name="cs">Statistika</xsl:with-param><xsl:with-param name="de">Statistik</xsl:with-param></xsl:call-template></h1>
                <xsl:apply-templates select="*"/>
            </body>
        </html>
    </xsl:template>

    <xsl:template match="/*/*">
        <table id="{local-name()}" border="1" cellspacing="0" cellpadding="3">
            <tr>
                <th rowspan="2"></th>
                <th colspan="6"><xsl:call-template name="text"><xsl:with-param name="en">Before the deadline, by priority</xsl:with-param><xsl:with-param name="cs">Před termínem, podle priority</xsl:with-param><xsl:with-param name="de">Vor dem Termin, nach Priorität</xsl:with-param></xsl:call-template></th>
                <th colspan="6"><xsl:call-template name="text"><xsl:with-param name="en">After the deadline, by priority</xsl:with-param><xsl:with-param name="cs">Po termínu, podle priority</xsl:with-param><xsl:with-param name="de">Nach dem Termin, nach Priorität</xsl:with-param></xsl:call-template></th>
                <th rowspan="2"><xsl:call-template name="text"><xsl:with-param name="en">All</xsl:with-param><xsl:with-param name="cs">Celkem</xsl:with-param><xsl:with-param name="de">Gesamt</xsl:with-param></xsl:call-template></th>
            </tr>
            <tr><th>0</th><th>1</th><th>2</th><th>3</th><th>4</th><th>5</th><th>0</th><th>1</th><th>2</th><th>3</th><th>4</th><th>5</th></tr>
            <xsl:for-each select="Row">
                <tr>
                    <th><xsl:call-template name="row"><xsl:with-param name="n" select="position()"/><xsl:with-param name="last" select="position() = last()"/></xsl:call-template></th>
                    <xsl:for-each select="Column"><td><xsl:value-of select="."/></td></xsl:for-each>
                </tr>
            </xsl:for-each>
        </table>
    </xsl:template>

    <!-- name of the n-th row of the table: the states its role counts (Statistics.REALISATOR_*, SERVICEMANAGER_*, CUSTOMER_*) -->
    <xsl:template name="row">
        <xsl:param name="n"/><xsl:param name="last"/>
        <xsl:variable name="id">
            <xsl:choose>
                <xsl:when test="$last">all</xsl:when>
                <xsl:when test="local-name(..) = 'returnedState'"><xsl:value-of select="substring-before(substring-after(' 1:info 2:cond ', concat(' ', $n, ':')), ' ')"/></xsl:when>
                <xsl:when test="local-name(..) = 'RealisatorStatistics'"><xsl:value-of select="substring-before(substring-after(' 1:assign 2:taken 3:approved 4:confirm 5:invoice ', concat(' ', $n, ':')), ' ')"/></xsl:when>
                <xsl:when test="local-name(..) = 'ServiceManagerStatistics'"><xsl:value-of select="substring-before(substring-after(' 1:new 2:created 3:assign 4:taken 5:approved 6:confirm 7:invoice ', concat(' ', $n, ':')), ' ')"/></xsl:when>
                <xsl:otherwise><xsl:value-of select="substring-before(substring-after(' 1:new 2:created 3:confirm 4:invoice ', concat(' ', $n, ':')), ' ')"/></xsl:otherwise>
            </xsl:choose>
        </xsl:variable>
        <xsl:choose>
            <xsl:when test="$id = 'all'"><xsl:call-template name="text"><xsl:with-param name="en">All</xsl:with-param><xsl:with-param name="cs">Celkem</xsl:with-param><xsl:with-param name="de">Gesamt</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 'new'"><xsl:call-template name="text"><xsl:with-param name="en">Waiting for approval</xsl:with-param><xsl:with-param name="cs">Čeká na schválení</xsl:with-param><xsl:with-param name="de">Wartet auf Freigabe</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 'created'"><xsl:call-template name="text"><xsl:with-param name="en">Approved for realisation</xsl:with-param><xsl:with-param name="cs">Schváleno k realizaci</xsl:with-param><xsl:with-param name="de">Zur Umsetzung freigegeben</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 'assign'"><xsl:call-template name="text"><xsl:with-param name="en">Waiting for assignment</xsl:with-param><xsl:with-param name="cs">Čeká na přidělení</xsl:with-param><xsl:with-param name="de">Wartet auf Zuweisung</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 'taken'"><xsl:call-template name="text"><xsl:with-param name="en">In work</xsl:with-param><xsl:with-param name="cs">V řešení</xsl:with-param><xsl:with-param name="de">In Arbeit</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 'approved'"><xsl:call-template name="text"><xsl:with-param name="en">To be checked</xsl:with-param><xsl:with-param name="cs">Ke kontrole</xsl:with-param><xsl:with-param name="de">Zu prüfen</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 'confirm'"><xsl:call-template name="text"><xsl:with-param name="en">To be confirmed</xsl:with-param><xsl:with-param name="cs">K potvrzení</xsl:with-param><xsl:with-param name="de">Zu bestätigen</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 'invoice'"><xsl:call-template name="text"><xsl:with-param name="en">To be invoiced</xsl:with-param><xsl:with-param name="cs">K fakturaci</xsl:with-param><xsl:with-param name="de">Abzurechnen</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:when test="$id = 'info'"><xsl:call-template name="text"><xsl:with-param name="en">Waiting for information</xsl:with-param><xsl:with-param name="cs">Čeká na informace</xsl:with-param><xsl:with-param name="de">Wartet auf Informationen</xsl:with-param></xsl:call-template></xsl:when>
            <xsl:otherwise><xsl:call-template name="text"><xsl:with-param name="en">New conditions</xsl:with-param><xsl:with-param name="cs">Nové podmínky</xsl:with-param><xsl:with-param name="de">Neue Bedingungen</xsl:with-param></xsl:call-template></xsl:otherwise>
        </xsl:choose>
    </xsl:template>
</xsl:stylesheet>
