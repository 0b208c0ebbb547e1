package edu.lorvero.sss.html;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.html.HTML;

/**
 * Represents an HTML table row element.
 *
 */
public class HtmlTableRow extends HtmlElement
{
   public enum Type { HEADER, DATA, FOOTER };

   Type              type;
   HtmlTable         parentTable;
   List<HtmlTableCell>  cells;

   public HtmlTableRow () { this(Type.DATA); }

   public HtmlTableRow (Type rowType)
   {
      super(HTML.Tag.TR);
      setType(rowType);
      parentTable = null;
      cells = new ArrayList<HtmlTableCell>();
   }

   @Override public boolean isSimple () { return false; }

   public HtmlTable getParentTable () { return parentTable; }

   /**
    * Returns the position of this row in its table.
    *
    * @return Row position, or -1 if the row doesn't have a parent yet.
    */
   public int getPositionInTable ()
   {
      // Uses indexOf, which compares with equals, so an equal but separate row earlier in the
      // table gives that row's index.
      return (parentTable == null) ? -1 : parentTable.rows.indexOf(this);
   }

   /**
    * Sets the row type. If the type is null, then data is assumed.
    * 
    * @param newType The row type.
    */
   public void setType (Type newType)  {  type = newType == null ? Type.DATA : newType; }
   
   public Type getType ()  {  return type; }

   public void addCell (HtmlTableCell newCell)
   {
      if ((newCell != null) && (newCell.parentRow != this))
      {
         if (newCell.parentRow != null)
            newCell.parentRow.removeCell(newCell);

         cells.add(newCell);
         newCell.parentRow = this;
      }
   }

   public boolean removeCell (HtmlTableCell unwantedCell)
   {
      boolean removed;
      if ((unwantedCell != null) && cells.contains(unwantedCell))
      {
         removed = cells.remove(unwantedCell);
         unwantedCell.parentRow = null;
      }
      else
         removed = false;

      return removed;
   }

   /**
    * Unlike removeCell(HtmlTableCell), this leaves the removed cell's parentRow link set.
    */
   public HtmlTableCell removeCell (int index)
   {
      return cells.remove(index);
   }

   public List<HtmlTableCell> getCells () { return new ArrayList<HtmlTableCell>(cells); }

   public int size () { return cells.size(); }

   @Override void writeContentsAsHtml (final Writer device, final int padding, final int depth) throws IOException
   {
      device.write(System.getProperty("line.separator"));

      for (HtmlTableCell cell : cells)
         cell.writeHtmlTo(device, padding, depth + 1, true);

      device.write(getPadding(padding, depth));
   }
}
