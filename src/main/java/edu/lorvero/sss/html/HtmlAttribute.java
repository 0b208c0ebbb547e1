package edu.lorvero.sss.html;

import javax.swing.text.html.HTML;

/**
 * Represents one attribute of an HTML element: a known HTML attribute and its value.
 *
 */
public class HtmlAttribute
{
   private final HTML.Attribute attribute;
   private final String         value;

   /**
    * @param name The attribute name, e.g. "colspan"; case is ignored.
    * @param value The attribute value; null is kept as an empty string.
    * @throws IllegalArgumentException if the name is not that of an HTML attribute.
    */
   public HtmlAttribute (String name, String value)
   {
      // The name is lowercased before the lookup, so "COLSPAN" and "colspan" give the same key. A
      // null name is rejected like an unknown one.
      attribute = (name == null) ? null : HTML.getAttributeKey(name.toLowerCase());
      if (attribute == null)
         throw new IllegalArgumentException("Unknown HTML attribute '" + name + "'.");

      // The value is never null, so equals, hashCode and toString need no null checks.
      this.value = (value == null) ? "" : value;
   }

   public HTML.Attribute getAttribute () { return attribute; }

   public String getValue () { return value; }

   @Override public boolean equals (Object o)
   {
      if (o == this)
         return true;

      if (!(o instanceof HtmlAttribute))
         return false;

      HtmlAttribute other = (HtmlAttribute) o;

      return attribute.equals(other.attribute) && value.equals(other.value);
   }

   @Override public int hashCode ()
   {
      int result = 17;
      result = 37 * result + attribute.hashCode();
      result = 37 * result + value.hashCode();
      return result;
   }

   /**
    * @return The attribute as written in HTML, e.g. {@code colspan="2"}.
    */
   @Override public String toString ()
   {
      // Double quotes become &quot; so that the value cannot close its quoted string early.
      return attribute.toString() + "=\"" + value.replace("\"", "&quot;") + "\"";
   }
}
