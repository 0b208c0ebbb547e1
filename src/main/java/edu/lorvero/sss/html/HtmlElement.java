package edu.lorvero.sss.html;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.HTML;

import edu.lorvero.sss.util.StringUtil;

/**
 * Base of the HTML elements of this package: a tag with its attributes, which
 * subclasses give content.
 *
 */
public abstract class HtmlElement
{
   HTML.Tag                           tag;
   /**
    * Keyed by attribute, so an element holds at most one value for each attribute.
    */
   Map<HTML.Attribute, HtmlAttribute> attributes;

   public HtmlElement (HTML.Tag elementTag)
   {
      tag = elementTag;
      attributes = new HashMap<HTML.Attribute, HtmlAttribute>();
   }

   /**
    * @return True if this element is written as a single tag without content,
    * e.g. {@code <br/>}; false if it has a start tag, content and an end tag.
    */
   public abstract boolean isSimple ();

   /**
    * Adds the attribute, replacing any value this element already has for it.
    *
    * @param attribute The attribute to add; null is ignored.
    */
   public void addAttribute (HtmlAttribute attribute)
   {
      if (attribute != null)
         attributes.put(attribute.getAttribute(), attribute);
   }

   /**
    * @param attribute The attribute whose value is wanted.
    * @return The value of the attribute, or an empty string if this element
    * does not have it.
    */
   public String getAttributeValue (HTML.Attribute attribute)
   {
      HtmlAttribute attr = attributes.get(attribute);
      return (attr == null) ? "" : attr.getValue();
   }

   /**
    * Writes this element as HTML, indented by {@code padding} spaces for each level of depth.
    *
    * @param device The Writer to which the element will be written.
    * @param padding Number of spaces per level of depth.
    * @param depth Nesting level of this element.
    * @param endWithNewLine Whether a line break is written after the end tag.
    * @throws IOException
    */
   public void writeHtmlTo (Writer device, int padding, int depth, boolean endWithNewLine) throws IOException
   {
      device.write(getPadding(padding, depth));
      device.write('<');
      device.write(tag.toString());
      // Attributes are written in HashMap order, which need not be the order in which they were
      // added.
      for (HtmlAttribute attr : attributes.values())
      {
         device.write(' ');
         device.write(attr.toString());
      }

      // Simple elements are written in XML style, e.g. <br/>.
      if (isSimple())
         device.write("/>");
      else
      {
         device.write('>');
         writeContentsAsHtml(device, padding, depth);
         device.write("</");
         device.write(tag.toString());
         device.write('>');
      }

      if (endWithNewLine)
         device.write(StringUtil.EOL);
   }

   /**
    * Writes what lies between the start and end tags of this element.
    */
   abstract void writeContentsAsHtml (Writer device, int padding, int depth) throws IOException;

   /**
    * @return The spaces that indent an element at the given depth.
    */
   static String getPadding (int padding, int depth)
   {
      StringBuilder buff = new StringBuilder();
      // padding times depth spaces, e.g. padding 3 at depth 2 gives 6. Zero or negative values
      // give none.
      for (int i = padding * depth; i > 0; --i)
         buff.append(' ');
      return buff.toString();
   }

   /**
    * Replaces each non-breaking space (U+00A0) in the buffer with the given text.
    */
   static void replaceUnicodeNbspWith (StringBuilder buff, String replacement)
   {
      // The search resumes after the inserted text, so a replacement that itself contains U+00A0
      // is not replaced again and cannot loop forever.
      for (int i = buff.indexOf("\u00A0"); i >= 0; i = buff.indexOf("\u00A0", i + replacement.length()))
         buff.replace(i, i + 1, replacement);
   }

   /**
    * Returns the text with its markup characters (&amp;, &lt; and &gt;) written as entities.
    */
   static String escapeText (String text)
   {
      // & must be replaced first, or the & of each &lt; and &gt; would be escaped again. Quotes
      // are not escaped.
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
   }
}
