package edu.lorvero.sss.html;

import java.util.Enumeration;
import java.util.List;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Handles table-related tags to create an HtmlTable.
 *
 */
public class HtmlTableTagHandler extends HTMLEditorKit.ParserCallback
{
   private HtmlTable       table;
   private List<HtmlTable> tableList;
   private int             desiredIndex;
   private int             currentIndex;
   private boolean         readThisTable;
   private int             tableDepth;
   private HtmlTableRow    row;
   private HtmlTableCell    cell;
   /**
    * thead, tbody and tfoot are toggled from the parser's tag.ignore errors, because the Swing
    * parser reports these tags as errors instead of as start and end tags.
    */
   private boolean         thead; // true if currently in a <thead> ... </thead> section
   private boolean         tbody; // true if currently in a <tbody> ... </tbody> section
   private boolean         tfoot; // true if currently in a <tfoot> ... </tfoot> section
   private boolean         parsingIsDone;

   public HtmlTableTagHandler (int tableOccurrenceToRead, HtmlTable destination)
   {
      init();
      desiredIndex = tableOccurrenceToRead;
      table = destination;
      tableList = null;
   }

   public HtmlTableTagHandler (List<HtmlTable> destination)
   {
      init();
      // -1 never matches currentIndex, so in list mode every top-level table is read.
      desiredIndex = -1;
      table = null;
      tableList = destination;
   }

   // Makes everything ready for use. Note that table & tableList must be set elsewhere.
   private void init ()
   {
      readThisTable = false;
      currentIndex = -1;
      tableDepth = 0;
      row = null;
      cell = null;
      thead = tbody = tfoot = false;
      parsingIsDone = false;
   }

   public void reset ()  { init(); }

   /**
    * Resets to read from the specified HTML table occurrence
    * (zero-based).
    *
    * @param tableOccurrenceToRead The occurrence number of the HTML
    * table to read, where the first table is 0, the second is 1, etc.
    * @param destination Table to populate with the specified data.
    */
   public void reset (int tableOccurrenceToRead, HtmlTable destination)
   {
      reset();
      desiredIndex = tableOccurrenceToRead;
      table = destination;
      tableList = null;
   }

   /**
    * Resets to read all HTML tables.
    *
    * @param destination Future home for the read tables.
    */
   public void reset (List<HtmlTable> destination)
   {
      reset();
      desiredIndex = -1;
      table = null;
      tableList = destination;
   }

   @Override public void handleStartTag (HTML.Tag tag, MutableAttributeSet attrs, int pos)
   {
      // Any callback after flush starts a fresh parse, so one handler can be reused across
      // documents.
      if (parsingIsDone)
         reset();

      if (tag.equals(HTML.Tag.TABLE))
         handleTableStartTag(tag, attrs, pos);
      else if (tag.equals(HTML.Tag.TR))
         handleRowStartTag(tag, attrs, pos);
      else if (tag.equals(HTML.Tag.TD) || tag.equals(HTML.Tag.TH))
         handleCellStartTag(tag, attrs, pos);
      else
         handleOtherStartTag(tag, attrs, pos);
   }

   private void handleTableStartTag (HTML.Tag tag, MutableAttributeSet attrs, int pos)
   {
      ++tableDepth;
      // Only depth-1 tables are counted; nested tables are kept as raw markup inside the current
      // cell.
      if (tableDepth == 1) // Found a new table
      {
         ++currentIndex;
         handleNewTable(attrs);
      }
      else // Nested table
         addStartTagToCell(tag, attrs, pos, false);
   }

   private void handleRowStartTag (HTML.Tag tag, MutableAttributeSet attrs, int pos)
   {
      if (tableDepth < 1)
         throw new RuntimeException("PROGRAMMER ERROR: table should be open if we're handling a row.");

      if (tableDepth == 1) // new top-level row
      {
         if (readThisTable)
         {
            // A row is created only if none is open, so a repeated tr without a closing tag adds
            // attributes to the same row.
            if (row == null)
            {
               row = new HtmlTableRow();
               row.setType(getRowType());
               table.addRow(row);
            }
            setAttributes(row, attrs);
         }
      }
      else // row in a nested table
         addStartTagToCell(tag, attrs, pos, false);
   }

   private void handleNewTable (MutableAttributeSet attrs)
   {
      if (tableList != null)
      {
         table = new HtmlTable();
         setAttributes(table, attrs);
         tableList.add(table);
         readThisTable = true;
      }
      else if (currentIndex == desiredIndex)
      {
         setAttributes(table, attrs);
         readThisTable = true;
      }      
   }

   private void handleCellStartTag (HTML.Tag tag, MutableAttributeSet attrs, int pos)
   {
      if (tableDepth < 1)
         throw new RuntimeException("PROGRAMMER ERROR: table & row should be open if we're handling a cell.");

      if (tableDepth == 1) // new top-level cell
      {
         if (readThisTable)
         {
            if (cell == null)
            {
               cell = new HtmlTableCell(tag.equals(HTML.Tag.TH) ? HtmlTableCell.Type.HEADER : HtmlTableCell.Type.DATA);
               // Throws NullPointerException if a cell starts before any tr in the table being
               // read.
               row.addCell(cell);
            }
            setAttributes(cell, attrs);
         }
      }
      else if (tableDepth > 1) // new cell in a nested table
         addStartTagToCell(tag, attrs, pos, false);
   }

   private void handleOtherStartTag (HTML.Tag tag, MutableAttributeSet attrs, int pos)
   {
      // assume this is text or skipped data inside a cell, not row cell
      addStartTagToCell(tag, attrs, pos, false);
   }

   private void addStartTagToCell (HTML.Tag tag, MutableAttributeSet attrs, int pos, boolean isSimpleTag)
   {
      // Markup outside a top-level cell is dropped.
      if (cell == null) // ignore
         return;

      StringBuilder buff = cell.getUnparsedContents();
      buff.append('<').append(tag.toString());

      Enumeration<?> names = attrs.getAttributeNames();
      while (names.hasMoreElements())
      {
         Object attrName = names.nextElement();
         buff.append(' ')
             .append(attrName.toString())
             .append("=\"")
             .append(attrs.getAttribute(attrName).toString())
             .append("\"");
      }

      if (isSimpleTag)
         buff.append("/>");
      else
         buff.append('>');
   }

   @Override public void handleEndTag (HTML.Tag tag, int pos)
   {
      if (parsingIsDone)
         reset();

      if (tag.equals(HTML.Tag.TABLE))
         handleTableEndTag(tag, pos);
      else if (tag.equals(HTML.Tag.TR))
         handleRowEndTag(tag, pos);
      else if (tag.equals(HTML.Tag.TD) || tag.equals(HTML.Tag.TH))
         handleCellEndTag(tag, pos);
      else
         handleOtherEndTag(tag, pos);
   }

   private void handleTableEndTag (HTML.Tag tag, int pos)
   {
      if (tableDepth <= 0)
         throw new RuntimeException("PROGRAMMER ERROR: table depth will be < 0.");

      // Closing a nested table only appends its end tag to the cell; the outer table keeps being
      // read.
      if (tableDepth > 1)
         handleOtherEndTag(tag, pos);
      else
         readThisTable = false;
      
      --tableDepth;
   }

   private void handleRowEndTag (HTML.Tag tag, int pos)
   {
      if (tableDepth > 1)
         handleOtherEndTag(tag, pos);
      else
         row = null;
   }

   private void handleCellEndTag (HTML.Tag tag, int pos)
   {
      if (tableDepth > 1)
         handleOtherEndTag(tag, pos);
      else
         cell = null;
   }

   private void handleOtherEndTag (HTML.Tag tag, int pos)
   {
      if (cell != null)
         cell.getUnparsedContents().append("</").append(tag.toString()).append(">");
   }

   @Override public void handleSimpleTag (HTML.Tag tag, MutableAttributeSet attrs, int pos)
   {
      if (parsingIsDone)
         reset();

      // Data within a cell presumably
      addStartTagToCell(tag, attrs, pos, true);
   }

   @Override public void handleText (final char[] data, int pos)
   {
      if (parsingIsDone)
         reset();

      // Text is stored beside markup, so its markup characters are kept as entities.
      if (cell != null)
         cell.getUnparsedContents().append(HtmlElement.escapeText(new String(data)));
   }

   /**
    * Called when the parsing is complete.
    */
   @Override public void flush () { parsingIsDone = true; }

   /**
    * Records the specified error, provided it occurred while parsing
    * the required table.
    *
    * @param errMsg The error message to record.
    * @param pos The location of the error.
    */
   @Override public void handleError (String errMsg, final int pos)
   {
      if (parsingIsDone)
         reset();

      boolean putError = false;
      // Errors about table, tr, th or td attributes are not recorded; other attribute errors are
      // recorded only while the wanted table is being read.
      if (errMsg.startsWith("invalid.tagattclass"))   // Invalid tag attribute of some kind
      {
         // Question marks and spaces are stripped from the message first, so "tag.ignore thead ? ?"
         // leaves "thead".
         String text = errMsg.replaceAll("[?\\s]", "");
         text = text.substring("invalid.tagattclass".length());
         if (!text.equalsIgnoreCase("table") &&
             !text.equalsIgnoreCase("tr")    &&
             !text.equalsIgnoreCase("th")    &&
             !text.equalsIgnoreCase("td"))
            putError = readThisTable;
      }
      else if (errMsg.startsWith("tag.ignore"))   // Unknown tag is ignored
      {
         String text = errMsg.replaceAll("[?\\s]", "");
         text = text.substring("tag.ignore".length());
         if (text.equalsIgnoreCase("thead"))
            thead = !thead;
         else if (text.equalsIgnoreCase("tbody"))
            tbody = !tbody;
         else if (text.equalsIgnoreCase("tfoot"))
            tfoot = !tfoot;
         else
            putError = readThisTable;
      }
      else
         putError = readThisTable;

      if (putError)
         table.parsingErrors.add(errMsg + " at character " + pos + " [source=java's DocumentParser].");
   }

   private void setAttributes (HtmlElement element, MutableAttributeSet attributes)
   {
      Enumeration<?> names = attributes.getAttributeNames();

      while (names.hasMoreElements())
      {
         Object attrName = names.nextElement();

         try
         {
            element.addAttribute(new HtmlAttribute(attrName.toString(), attributes.getAttribute(attrName).toString()));
         }
         catch (IllegalArgumentException ex)
         {
            if (readThisTable)
               table.parsingErrors.add(ex.getMessage());
         }
      }
   }

   private HtmlTableRow.Type getRowType ()
   {
      HtmlTableRow.Type result = null;
      // Bit mask: thead=1, tbody=2, tfoot=4, so for example thead inside an open tbody gives 3.
      int type = 0;
      if (thead) ++type;
      if (tbody) type += 2;
      if (tfoot) type += 4;

      switch (type)
      {
         case 0: case 2: // no section, or tbody alone
            result = HtmlTableRow.Type.DATA; break;
         case 1:
            result = HtmlTableRow.Type.HEADER; break;
         case 4:
            result = HtmlTableRow.Type.FOOTER; break;
         default:
            table.parsingErrors.add("More than one of thead, tbody, and tfoot are true; type value = " + type);
            result = HtmlTableRow.Type.DATA; // Arbitrary choice
      }

      return result;
   }
}
