<?xml version="1.0" encoding="UTF-8"?>
<!-- ProForm page (PredicateToXmlServlet): the form of the grammar's form, field, fieldOption and
     validation goals, posted to dataToPredicate with its submit actions as buttons (inputAction),
     and the view of the stored records. Field types: text, listbox; client validation: required. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8"/>

    <xsl:template match="/Root">
        <html>
            <head>
                <title>Taskpool - <xsl:value-of select="Form/@FormLabel | View/@ViewLabel"/></title>
            </head>
            <body>
                <p><a href="index.do">Taskpool</a></p>
                <xsl:apply-templates select="Form"/>
                <xsl:apply-templates select="View"/>
            </body>
        </html>
    </xsl:template>

    <xsl:template match="Form">
        <h1><xsl:value-of select="@FormLabel"/></h1>
        <xsl:if test="@ErrorMessage != ''"><p class="error"><xsl:value-of select="@ErrorMessage"/></p></xsl:if>
        <form method="post" action="dataToPredicate">
            <input type="hidden" name="inputId" value="{@RecordId}"/>
            <table>
                <xsl:for-each select="Field">
                    <tr><td><xsl:value-of select="Label"/></td><td><xsl:apply-templates select="."/></td></tr>
                </xsl:for-each>
            </table>
            <xsl:for-each select="/Root/Actions/Action[@Type = 'submit']">
                <button type="submit" name="inputAction" value="{@Id}"><xsl:value-of select="Label"/></button>
            </xsl:for-each>
        </form>
    </xsl:template>

    <xsl:template match="Field[@Type = 'text']">
        <input type="text" name="{@Name}" value="{Value}">
            <xsl:if test="../Validations/Validation[@FieldId = current()/@Name and @Type = 'required']">
                <xsl:attribute name="required">required</xsl:attribute>
            </xsl:if>
        </input>
    </xsl:template>

    <xsl:template match="Field[@Type = 'listbox']">
        <select name="{@Name}">
            <xsl:for-each select="Options/Option">
                <option value="{Value}">
                    <xsl:if test="Value = ../../Value"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                    <xsl:value-of select="Label"/>
                </option>
            </xsl:for-each>
        </select>
    </xsl:template>

    <xsl:template match="View">
        <h2><xsl:value-of select="@ViewLabel"/></h2>
        <table border="1">
            <tr><xsl:for-each select="Metadata/Column"><th><xsl:value-of select="Label"/></th></xsl:for-each></tr>
            <xsl:for-each select="Rows/Row">
                <xsl:variable name="values" select="Values"/>
                <tr><xsl:for-each select="../../Metadata/Column"><td><xsl:value-of select="$values/Value[@Id = current()/@Id]"/></td></xsl:for-each></tr>
            </xsl:for-each>
        </table>
    </xsl:template>
</xsl:stylesheet>
