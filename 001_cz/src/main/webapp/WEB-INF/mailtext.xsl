<?xml version="1.0" encoding="UTF-8"?>
<!-- Text part of the task e-mails: <Mail LangId><Task><Comment>..</Comment>..</Task>..</Mail>
     (see mailform.xml); LangId 1 English, 2 Czech, 3 German. The immediate mail's <Mail> is the source
     itself (MailForming), in no document; the digest's is a document's: "Mail", not "/Mail". -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="text" encoding="UTF-8"/>
    <xsl:variable name="lang" select="@LangId | Mail/@LangId"/>

    <xsl:template name="label">
        <xsl:param name="en"/><xsl:param name="cs"/><xsl:param name="de"/>
        <xsl:choose>
            <xsl:when test="$lang = 2"><xsl:value-of select="$cs"/></xsl:when>
            <xsl:when test="$lang = 3"><xsl:value-of select="$de"/></xsl:when>
            <xsl:otherwise><xsl:value-of select="$en"/></xsl:otherwise>
        </xsl:choose>
        <xsl:text>: </xsl:text>
    </xsl:template>

    <xsl:template match="Mail">
        <xsl:for-each select="Task">
            <xsl:for-each select="Comment">
                <xsl:apply-templates select="*"/>
                <xsl:text>&#10;</xsl:text>
            </xsl:for-each>
            <xsl:text>----------------------------------------&#10;</xsl:text>
        </xsl:for-each>
    </xsl:template>

    <xsl:template match="ACTION">
        <xsl:value-of select="."/><xsl:text>&#10;</xsl:text>
    </xsl:template>
    <xsl:template match="URGENT">
        <xsl:choose>
            <xsl:when test="$lang = 2">URGENTNÍ</xsl:when>
            <xsl:when test="$lang = 3">DRINGEND</xsl:when>
            <xsl:otherwise>URGENT</xsl:otherwise>
        </xsl:choose>
        <xsl:text>&#10;</xsl:text>
    </xsl:template>
    <xsl:template match="JOBPOOL_NAME">
        <xsl:call-template name="label"><xsl:with-param name="en">Pool</xsl:with-param><xsl:with-param name="cs">Pool</xsl:with-param><xsl:with-param name="de">Pool</xsl:with-param></xsl:call-template>
        <xsl:value-of select="."/><xsl:text>&#10;</xsl:text>
    </xsl:template>
    <xsl:template match="TASK">
        <xsl:call-template name="label"><xsl:with-param name="en">Task</xsl:with-param><xsl:with-param name="cs">Úkol</xsl:with-param><xsl:with-param name="de">Aufgabe</xsl:with-param></xsl:call-template>
        <xsl:text>#</xsl:text><xsl:value-of select="JOB_SEQ_ID"/><xsl:text> </xsl:text><xsl:value-of select="TASK_NAME"/><xsl:text>&#10;</xsl:text>
    </xsl:template>
    <xsl:template match="MAIL_BY">
        <xsl:call-template name="label"><xsl:with-param name="en">By</xsl:with-param><xsl:with-param name="cs">Kdo</xsl:with-param><xsl:with-param name="de">Von</xsl:with-param></xsl:call-template>
        <xsl:value-of select="."/><xsl:text>&#10;</xsl:text>
    </xsl:template>
    <xsl:template match="DATE">
        <xsl:call-template name="label"><xsl:with-param name="en">Date</xsl:with-param><xsl:with-param name="cs">Datum</xsl:with-param><xsl:with-param name="de">Datum</xsl:with-param></xsl:call-template>
        <xsl:value-of select="."/><xsl:text>&#10;</xsl:text>
    </xsl:template>
    <xsl:template match="DESCRIPTION">
        <xsl:call-template name="label"><xsl:with-param name="en">Description</xsl:with-param><xsl:with-param name="cs">Popis</xsl:with-param><xsl:with-param name="de">Beschreibung</xsl:with-param></xsl:call-template>
        <xsl:text>&#10;</xsl:text><xsl:value-of select="."/><xsl:text>&#10;</xsl:text>
    </xsl:template>
    <xsl:template match="PRIORITY">
        <xsl:call-template name="label"><xsl:with-param name="en">Priority</xsl:with-param><xsl:with-param name="cs">Priorita</xsl:with-param><xsl:with-param name="de">Priorität</xsl:with-param></xsl:call-template>
        <xsl:value-of select="."/><xsl:text>&#10;</xsl:text>
    </xsl:template>
    <xsl:template match="PRIORITY_CHANGE">
        <xsl:call-template name="label"><xsl:with-param name="en">Priority</xsl:with-param><xsl:with-param name="cs">Priorita</xsl:with-param><xsl:with-param name="de">Priorität</xsl:with-param></xsl:call-template>
        <xsl:value-of select="PRIORITY_OLD"/><xsl:text> -&gt; </xsl:text><xsl:value-of select="PRIORITY_NEW"/><xsl:text>&#10;</xsl:text>
    </xsl:template>
    <xsl:template match="CONDITIONS">
        <xsl:if test="DEADLINE">
            <xsl:call-template name="label"><xsl:with-param name="en">Deadline</xsl:with-param><xsl:with-param name="cs">Termín</xsl:with-param><xsl:with-param name="de">Termin</xsl:with-param></xsl:call-template>
            <xsl:value-of select="DEADLINE"/><xsl:text>&#10;</xsl:text>
        </xsl:if>
        <xsl:if test="PRICE">
            <xsl:call-template name="label"><xsl:with-param name="en">Price</xsl:with-param><xsl:with-param name="cs">Cena</xsl:with-param><xsl:with-param name="de">Preis</xsl:with-param></xsl:call-template>
            <xsl:value-of select="PRICE"/><xsl:text> </xsl:text><xsl:value-of select="CURRENCY"/><xsl:text>&#10;</xsl:text>
        </xsl:if>
    </xsl:template>
    <xsl:template match="COMMENT">
        <xsl:call-template name="label"><xsl:with-param name="en">Comment</xsl:with-param><xsl:with-param name="cs">Komentář</xsl:with-param><xsl:with-param name="de">Kommentar</xsl:with-param></xsl:call-template>
        <xsl:text>&#10;</xsl:text><xsl:value-of select="."/><xsl:text>&#10;</xsl:text>
    </xsl:template>
    <xsl:template match="ATTACHMENT">
        <xsl:call-template name="label"><xsl:with-param name="en">Attachment</xsl:with-param><xsl:with-param name="cs">Příloha</xsl:with-param><xsl:with-param name="de">Anhang</xsl:with-param></xsl:call-template>
        <xsl:value-of select="."/><xsl:text>&#10;</xsl:text>
    </xsl:template>
    <xsl:template match="URL">
        <xsl:text>URL: </xsl:text><xsl:value-of select="."/><xsl:text>&#10;</xsl:text>
    </xsl:template>
    <xsl:template match="DYNAMIC_FIELD">
        <xsl:for-each select="FIELD">
            <xsl:value-of select="@name"/><xsl:text>: </xsl:text><xsl:value-of select="@value"/><xsl:text>&#10;</xsl:text>
        </xsl:for-each>
    </xsl:template>
    <xsl:template match="LINK">
        <xsl:call-template name="label"><xsl:with-param name="en">Link</xsl:with-param><xsl:with-param name="cs">Odkaz</xsl:with-param><xsl:with-param name="de">Link</xsl:with-param></xsl:call-template>
        <xsl:value-of select="."/><xsl:text>&#10;</xsl:text>
    </xsl:template>
    <xsl:template match="*">
        <xsl:value-of select="."/><xsl:text>&#10;</xsl:text>
    </xsl:template>
</xsl:stylesheet>
