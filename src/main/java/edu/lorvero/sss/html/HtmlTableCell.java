package edu.lorvero.sss.html;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.HTML;

/**
 * Represents an HTML table cell element, both data and headers.
 *
 */
public class HtmlTableCell extends HtmlElement implements Cloneable
{
   public enum Type { HEADER, DATA };

   Type           type;
   HtmlTableRow   parentRow;
   StringBuilder  unparsedContents;

   public HtmlTableCell () { this(Type.DATA); }

   public HtmlTableCell (String contents)
   {
      this(Type.DATA);
      // A null contents is appended as the text "null".
      unparsedContents.append(contents);
   }

   public HtmlTableCell (Type cellType)
   {
      super(HTML.Tag.TD);
      setType(cellType);
      parentRow = null;
      unparsedContents = new StringBuilder();
   }

   public HtmlTableCell (Type cellType, String contents)
   {
      this(cellType);
      unparsedContents.append(contents);
   }

   @Override public boolean isSimple ()  { return false; }

   public HtmlTableRow getParentRow () { return parentRow; }

   /**
    * Returns the position of this cell in its row.
    *
    * @return Cell position, or -1 if the cell doesn't have a parent yet.
    */
   public int getPositionInRow ()
   {
      // Compares by identity, so an earlier cell that is equal but separate is not taken for this one.
      if (parentRow == null)
         return -1;
      int index = 0;
      for (Object cell : parentRow.cells)
      {
         if (cell == this)
            return index;
         index++;
      }
      return -1;
   }

   /**
    * Sets the cell to the specified type (header or data). If the type is
    * null, then the cell type is set to DATA.
    * 
    * @param newType The cell type.
    */
   public final void setType (Type newType)
   {
      type = newType == null ? Type.DATA : newType;
      // The tag follows the type: DATA is written as td and HEADER as th.
      if (type.equals(Type.DATA))
         tag = HTML.Tag.TD;
      else if (type.equals(Type.HEADER))
         tag = HTML.Tag.TH;
      else
         throw new RuntimeException("PROGRAMMER ERROR: No HTML.Tag mapping for unknown HtmlTableCell.Type = "
                  + type);
   }
   
   public Type getType ()  {  return type; }

   /**
    * Returns a reference to the internal storage for the unparsed
    * contents of this cell. This reference can be used to effectively
    * set the contents of this cell, for example using standard String
    * methods.
    */
   public StringBuilder getUnparsedContents () { return unparsedContents; }

   /**
    * Gets the column span for this cell: the number of cells in the W-E
    * direction that are covered by this cell. Note that the HTML standard
    * specifies that this value cannot be less than 1.
    *
    * @return The number of columns in the cell.
    */
   public int getColumnSpan () { return getSpan(getAttributeValue(HTML.Attribute.COLSPAN)); }

   /**
    * Gets the row span for this cell: the number of cells in the N-S
    * direction that are covered by this cell. Note that the HTML standard
    * specifies that this value cannot be less than 1.
    *
    * @return The number of rows in the cell.
    */
   public int getRowSpan () { return getSpan(getAttributeValue(HTML.Attribute.ROWSPAN)); }

   private int getSpan (String text)
   {
      int span;

      // Missing, non-numeric or empty span text all count as 1; a numeric 0 or a negative value is
      // returned as it is.
      if (text.length() > 0)
         try
         {
            span = Integer.parseInt(text);
         }
         catch (NumberFormatException ex)
         {
            span = 1;
         }
      else
         span = 1;

      return span;
   }

   /**
    * Gets the numeric component of the cell width, i.e. without a trailing unit
    * qualifier like %, px, etc.
    * 
    * @return The numeric component, or -1 if the width is not present
    */
   public int getWidthMagnitude ()
   {
      String widthText = getAttributeValue(HTML.Attribute.WIDTH);
      int value;

      try
      {
         // Every non-digit is stripped, so "50%" gives 50 and "12.5px" gives 125; no digits means
         // parseInt fails and -1 is returned.
         String justNum = widthText.replaceAll("\\D", "").trim();
         value = Integer.parseInt(justNum);
      }
      catch (NumberFormatException ex)
      {
         value = -1;
      }

      return value;
   }

   /**
    * Gets the width unit qualifier for this cell, i.e. a trailing unit qualifier
    * like %, px, etc.
    *
    * @return The unit qualifier, or an empty string if the width is not present
    * or is unqualified.
    */
   public String getWidthSuffix ()
   {
      String widthText = getAttributeValue(HTML.Attribute.WIDTH);
      // Only digits are removed, so "12.5px" gives ".px".
      return widthText.replaceAll("\\d", "").trim();
   }

   @Override void writeContentsAsHtml (final Writer device, final int padding, final int depth) throws IOException
   {
      // Works on a copy so that turning U+00A0 into &nbsp; leaves the stored contents alone.
      StringBuilder buff = new StringBuilder(unparsedContents);
      replaceUnicodeNbspWith(buff, "&nbsp;");
      device.write(buff.toString());
   }

   @Override public boolean equals (Object o)
   {
      if (o == this)
         return true;

      if (o == null)
         return false;

      // Exact class match, so a subclass is never equal to this class.
      if (!o.getClass().equals(this.getClass()))
         return false;

      HtmlTableCell other = (HtmlTableCell) o;

      return  type.equals(other.type) &&
              attributes.equals(other.attributes) &&
              unparsedContents.toString().equals(other.unparsedContents.toString());
   }

   /**
    * Determines if this cell is equal to the specified cell, but ignoring
    * the span attributes.
    * 
    * @param other The cell to check.
    * @return True if the only difference between the cells is in the span
    * attributes; false otherwise.
    */
   public boolean equalsIgnoreSpans (HtmlTableCell other)
   {
      // A null other throws NullPointerException here.
      if (type.equals(other.type) &&
          unparsedContents.toString().equals(other.unparsedContents.toString()))
      {
         // Copies are made so that removing the span keys leaves both cells' attributes untouched.
         Map<HTML.Attribute, HtmlAttribute> thisAttr = new HashMap<HTML.Attribute, HtmlAttribute>(attributes);
         Map<HTML.Attribute, HtmlAttribute> otherAttr = new HashMap<HTML.Attribute, HtmlAttribute>(other.attributes);

         thisAttr.remove(HTML.Attribute.COLSPAN);
         otherAttr.remove(HTML.Attribute.COLSPAN);
         thisAttr.remove(HTML.Attribute.ROWSPAN);
         otherAttr.remove(HTML.Attribute.ROWSPAN);

         return thisAttr.equals(otherAttr);
      }
      
      return false;
   }

   /**
    * Determines if this cell is equal to the specified cell, but ignoring
    * the specified attribute.
    * 
    * @param other The cell to check.
    * @param attribute The attribute whose value should be ignored in the comparison.
    * @return True if the only difference between the cells is in that attribute; false otherwise.
    */
   public boolean equalsIgnoreAttribute (HtmlTableCell other, HTML.Attribute attribute)
   {
      if (type.equals(other.type) &&
          unparsedContents.toString().equals(other.unparsedContents.toString()))
      {
         Map<HTML.Attribute, HtmlAttribute> thisAttr = new HashMap<HTML.Attribute, HtmlAttribute>(attributes);
         Map<HTML.Attribute, HtmlAttribute> otherAttr = new HashMap<HTML.Attribute, HtmlAttribute>(other.attributes);

         thisAttr.remove(attribute);
         otherAttr.remove(attribute);

         return thisAttr.equals(otherAttr);
      }
      
      return false;
   }


   @Override public int hashCode ()
   {
      int result = 17;
      result = 37 * result + type.hashCode();
      result = 37 * result + attributes.hashCode();
      // StringBuilder does not override hashCode, so the text is hashed, as equals compares the text.
      result = 37 * result + unparsedContents.toString().hashCode();
      return result;
   }


   @Override public HtmlTableCell clone ()
   {
      HtmlTableCell clone = null;
      try
      {
         clone = (HtmlTableCell) super.clone();
         // The clone has no parent and gets its own contents and attribute map, so editing it
         // leaves the original alone; the attribute values themselves are shared.
         clone.parentRow = null;
         clone.unparsedContents = new StringBuilder(unparsedContents);
         clone.attributes = new HashMap<HTML.Attribute, HtmlAttribute>(attributes);
      }
      catch (Exception ex)
      {
         throw new RuntimeException(ex);
      }

      return clone;
   }
}
