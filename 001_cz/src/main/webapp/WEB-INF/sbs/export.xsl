<?xml version="1.0" encoding="UTF-8"?>
<!-- Export of the task list as CSV (list?xsl=export.xsl&format=csv); TemplatesImpl copies it as the
     default template of a new customer. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="text" encoding="UTF-8"/>

    <xsl:template match="/">
        <xsl:text>ID;Pool;Task;State;Priority;Deadline;Created by;Taken by&#10;</xsl:text>
        <xsl:for-each select="/PoolsAndTasks/Tasks/Task">
            <xsl:value-of select="@SequenceID"/>;<xsl:value-of select="/PoolsAndTasks/Pools/Pool[@ID = current()/@PoolID]/Name"/>;<xsl:value-of select="translate(Name, ';', ',')"/>;<xsl:value-of select="@StateID"/>;<xsl:value-of select="Priority/Label"/>;<xsl:if test="Deadline"><xsl:value-of select="concat(Deadline/@Day, '.', Deadline/@Month, '.', Deadline/@Year)"/></xsl:if>;<xsl:value-of select="CreatedBy"/>;<xsl:value-of select="TakenBy"/>
            <xsl:text>&#10;</xsl:text>
        </xsl:for-each>
    </xsl:template>
</xsl:stylesheet>
