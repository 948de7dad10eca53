<?xml version="1.0" encoding="UTF-8"?>
<!-- The task of ExportTaskServlet (list?idDetailTask=..), written into its ZIP as exportTask.csv: the task,
     then its comments with the names of their attachments (the ZIP holds the files beside it). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="text" encoding="UTF-8"/>

    <xsl:template match="/">
        <xsl:for-each select="/PoolsAndTasks/Tasks/Task">
            <xsl:text>ID;Pool;Task;State;Priority;Deadline;Created by;Taken by;Description&#10;</xsl:text>
            <xsl:value-of select="@SequenceID"/>;<xsl:value-of select="/PoolsAndTasks/Pools/Pool[@ID = current()/@PoolID]/Name"/>;<xsl:value-of select="translate(Name, ';', ',')"/>;<xsl:value-of select="@StateID"/>;<xsl:value-of select="Priority/Label"/>;<xsl:if test="Deadline"><xsl:value-of select="concat(Deadline/@Day, '.', Deadline/@Month, '.', Deadline/@Year)"/></xsl:if>;<xsl:value-of select="CreatedBy"/>;<xsl:value-of select="TakenBy"/>;<xsl:value-of select="translate(Description, ';&#10;&#13;', ',  ')"/>
            <xsl:text>&#10;&#10;Created;Created by;State;Comment;Attachment&#10;</xsl:text>
            <xsl:for-each select="Comments/Comment">
                <xsl:value-of select="concat(Created/@Day, '.', Created/@Month, '.', Created/@Year)"/>;<xsl:value-of select="CreatedBy"/>;<xsl:value-of select="@StateID"/>;<xsl:value-of select="translate(Text, ';&#10;&#13;', ',  ')"/>;<xsl:value-of select="UploadPath"/>
                <xsl:text>&#10;</xsl:text>
            </xsl:for-each>
        </xsl:for-each>
    </xsl:template>
</xsl:stylesheet>
