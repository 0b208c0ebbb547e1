<?xml version="1.0" encoding="UTF-8"?>
<!--
  Copies an XML document unchanged except for its id attributes: the database ids ("id")
  and the document-local XML ids ("xmlId") that every serialized object carries.
  XmlUtility.simplifyXml applies it so that objects can be compared without their ids.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@id|@xmlId"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

</xsl:stylesheet>
