<%@ page contentType="text/plain; charset=UTF-8" import="o5.aeiou.teledata.Record" %><%@ taglib uri="/WEB-INF/tld/aeiou.tld" prefix="ec" %><ec:iterateImageCategories cycle="cat">category <%= ((Record)pageContext.getAttribute("ec.Record:cat")).getField("Name") %>
</ec:iterateImageCategories><ec:iterateImages cycle="img" category="category">image <%= ((Record)pageContext.getAttribute("ec.Record:img")).getField("Title") %>
</ec:iterateImages><ec:iterateGlossary cycle="term">term <%= ((Record)pageContext.getAttribute("ec.Record:term")).getField("Lang1") %>
</ec:iterateGlossary>