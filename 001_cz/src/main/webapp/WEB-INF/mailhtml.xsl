<?xml version="1.0" encoding="UTF-8"?>
<!-- HTML part of the task e-mails: <Mail LangId><Task><Comment>..</Comment>..</Task>..</Mail>
     (see mailform.xml); LangId 1 English, 2 Czech, 3 German. The immediate mail's <Mail> is the source
     itself (MailForming), in no document; the digest's is a document's: "Mail", not "/Mail". -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8"/>
    <xsl:variable name="lang" select="@LangId | Mail/@LangId"/>

    <xsl:template name="row">
        <xsl:param name="en"/><xsl:param name="cs"/><xsl:param name="de"/><xsl:param name="value"/>
        <tr>
            <th align="left" valign="top">
                <xsl:choose>
                    <xsl:when test="$lang = 2"><xsl:value-of select="$cs"/></xsl:when>
                    <xsl:when test="$lang = 3"><xsl:value-of select="$de"/></xsl:when>
                    <xsl:otherwise><xsl:value-of select="$en"/></xsl:otherwise>
                </xsl:choose>
            </th>
            <td><xsl:copy-of select="$value"/></td>
        </tr>
    </xsl:template>

    <xsl:template match="Mail">
        <html>
            <head><title>Taskpool</title></head>
            <body>
                <xsl:for-each select="Task">
                    <xsl:for-each select="Comment">
                        <h3><xsl:value-of select="ACTION"/></h3>
                        <table border="0" cellpadding="2">
                            <xsl:apply-templates select="*[not(self::ACTION)]"/>
                        </table>
                    </xsl:for-each>
                    <hr/>
                </xsl:for-each>
            </body>
        </html>
    </xsl:template>

    <xsl:template match="URGENT">
        <tr><td colspan="2"><b style="color: red">
            <xsl:choose>
                <xsl:when test="$lang = 2">URGENTNÍ</xsl:when>
                <xsl:when test="$lang = 3">DRINGEND</xsl:when>
                <xsl:otherwise>URGENT</xsl:otherwise>
            </xsl:choose>
        </b></td></tr>
    </xsl:template>
    <xsl:template match="JOBPOOL_NAME">
        <xsl:call-template name="row"><xsl:with-param name="en">Pool</xsl:with-param><xsl:with-param name="cs">Pool</xsl:with-param><xsl:with-param name="de">Pool</xsl:with-param><xsl:with-param name="value" select="string(.)"/></xsl:call-template>
    </xsl:template>
    <xsl:template match="TASK">
        <xsl:call-template name="row"><xsl:with-param name="en">Task</xsl:with-param><xsl:with-param name="cs">Úkol</xsl:with-param><xsl:with-param name="de">Aufgabe</xsl:with-param><xsl:with-param name="value" select="concat('#', JOB_SEQ_ID, ' ', TASK_NAME)"/></xsl:call-template>
    </xsl:template>
    <xsl:template match="MAIL_BY">
        <xsl:call-template name="row"><xsl:with-param name="en">By</xsl:with-param><xsl:with-param name="cs">Kdo</xsl:with-param><xsl:with-param name="de">Von</xsl:with-param><xsl:with-param name="value" select="string(.)"/></xsl:call-template>
    </xsl:template>
    <xsl:template match="DATE">
        <xsl:call-template name="row"><xsl:with-param name="en">Date</xsl:with-param><xsl:with-param name="cs">Datum</xsl:with-param><xsl:with-param name="de">Datum</xsl:with-param><xsl:with-param name="value" select="string(.)"/></xsl:call-template>
    </xsl:template>
    <xsl:template match="DESCRIPTION">
        <xsl:call-template name="row"><xsl:with-param name="en">Description</xsl:with-param><xsl:with-param name="cs">Popis</xsl:with-param><xsl:with-param name="de">Beschreibung</xsl:with-param><xsl:with-param name="value"><pre><xsl:value-of select="."/></pre></xsl:with-param></xsl:call-template>
    </xsl:template>
    <xsl:template match="PRIORITY">
        <xsl:call-template name="row"><xsl:with-param name="en">Priority</xsl:with-param><xsl:with-param name="cs">Priorita</xsl:with-param><xsl:with-param name="de">Priorität</xsl:with-param><xsl:with-param name="value" select="string(.)"/></xsl:call-template>
    </xsl:template>
    <xsl:template match="PRIORITY_CHANGE">
        <xsl:call-template name="row"><xsl:with-param name="en">Priority</xsl:with-param><xsl:with-param name="cs">Priorita</xsl:with-param><xsl:with-param name="de">Priorität</xsl:with-param><xsl:with-param name="value" select="concat(PRIORITY_OLD, ' -&gt; ', PRIORITY_NEW)"/></xsl:call-template>
    </xsl:template>
    <xsl:template match="CONDITIONS">
        <xsl:if test="DEADLINE">
            <xsl:call-template name="row"><xsl:with-param name="en">Deadline</xsl:with-param><xsl:with-param name="cs">Termín</xsl:with-param><xsl:with-param name="de">Termin</xsl:with-param><xsl:with-param name="value" select="string(DEADLINE)"/></xsl:call-template>
        </xsl:if>
        <xsl:if test="PRICE">
            <xsl:call-template name="row"><xsl:with-param name="en">Price</xsl:with-param><xsl:with-param name="cs">Cena</xsl:with-param><xsl:with-param name="de">Preis</xsl:with-param><xsl:with-param name="value" select="concat(PRICE, ' ', CURRENCY)"/></xsl:call-template>
        </xsl:if>
    </xsl:template>
    <xsl:template match="COMMENT">
        <xsl:call-template name="row"><xsl:with-param name="en">Comment</xsl:with-param><xsl:with-param name="cs">Komentář</xsl:with-param><xsl:with-param name="de">Kommentar</xsl:with-param><xsl:with-param name="value"><pre><xsl:value-of select="."/></pre></xsl:with-param></xsl:call-template>
    </xsl:template>
    <xsl:template match="ATTACHMENT|URL|LINK">
        <xsl:call-template name="row">
            <xsl:with-param name="en"><xsl:choose><xsl:when test="self::ATTACHMENT">Attachment</xsl:when><xsl:when test="self::URL">URL</xsl:when><xsl:otherwise>Link</xsl:otherwise></xsl:choose></xsl:with-param>
            <xsl:with-param name="cs"><xsl:choose><xsl:when test="self::ATTACHMENT">Příloha</xsl:when><xsl:when test="self::URL">URL</xsl:when><xsl:otherwise>Odkaz</xsl:otherwise></xsl:choose></xsl:with-param>
            <xsl:with-param name="de"><xsl:choose><xsl:when test="self::ATTACHMENT">Anhang</xsl:when><xsl:when test="self::URL">URL</xsl:when><xsl:otherwise>Link</xsl:otherwise></xsl:choose></xsl:with-param>
            <xsl:with-param name="value"><a href="{.}"><xsl:value-of select="."/></a></xsl:with-param>
        </xsl:call-template>
    </xsl:template>
    <xsl:template match="DYNAMIC_FIELD">
        <xsl:for-each select="FIELD">
            <tr><th align="left" valign="top"><xsl:value-of select="@name"/></th><td><xsl:value-of select="@value"/></td></tr>
        </xsl:for-each>
    </xsl:template>
    <xsl:template match="*">
        <tr><td colspan="2"><xsl:value-of select="."/></td></tr>
    </xsl:template>
</xsl:stylesheet>
