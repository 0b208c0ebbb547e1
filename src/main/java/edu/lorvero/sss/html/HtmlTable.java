package edu.lorvero.sss.html;

import edu.lorvero.sss.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Represents an HTML table.
 *
 */
public class HtmlTable extends HtmlElement
{
   URL parentPage;
   List<HtmlTableRow> rows = new ArrayList<HtmlTableRow>();
   List<String> parsingErrors = new ArrayList<String>();

   public HtmlTable() { super(HTML.Tag.TABLE); }

   @Override public boolean isSimple() { return false; }

   public URL getParentPage() { return parentPage; }

   public void addRow (HtmlTableRow newRow)
   {
      if ((newRow != null) && (newRow.parentTable != this))
      {
         if (newRow.parentTable != null)
            newRow.parentTable.removeRow(newRow);

         rows.add(newRow);
         newRow.parentTable = this;
      }
   }

   public boolean removeRow (HtmlTableRow unwantedRow)
   {
      boolean removed;
      if ((unwantedRow != null) && rows.contains(unwantedRow))
      {
         removed = rows.remove(unwantedRow);
         unwantedRow.parentTable = null;
      }
      else
         removed = false;

      return removed;
   }

   public int removeEmptyRows ()
   {
      int oldRowCount = rows.size();
      // Walks backwards so that removing row r never shifts an index still to be visited; a
      // forward loop would skip the row after each removal.
      for (int r = oldRowCount - 1; r >= 0; --r)
         if (rows.get(r).cells.size() == 0)
            rows.remove(r);

      // Number of rows dropped, for example 5 rows with 2 empty gives 2.
      return oldRowCount - rows.size();
   }

   /**
    * Returns a copy, so adding to or removing from the list leaves this table unchanged; the rows
    * themselves are shared.
    */
   public List<HtmlTableRow> getRows () { return new ArrayList<HtmlTableRow>(rows); }

   public List<HtmlTableRow> getRows (HtmlTableRow.Type desiredType)
   {
      ArrayList<HtmlTableRow> selection = new ArrayList<HtmlTableRow>();
      for (HtmlTableRow row : rows)
         if (row.getType().equals(desiredType))
            selection.add(row);

      return selection;
   }

   /**
    * Returns the rows in this table divided into the three sections corresponding
    * to the three types of rows.
    *
    * @return A three element list, with index = header = 0, data = 1, and footer = 2.
    */
   public List<List<HtmlTableRow>> getRowsInSections ()
   {
      ArrayList<HtmlTableRow> headers = new ArrayList<HtmlTableRow>();
      ArrayList<HtmlTableRow> data    = new ArrayList<HtmlTableRow>();
      ArrayList<HtmlTableRow> footers = new ArrayList<HtmlTableRow>();

      for (HtmlTableRow row : rows)
         switch (row.type)
         {
            case HEADER: headers.add(row); break;
            case DATA:   data.add(row);    break;
            case FOOTER: footers.add(row); break;
            default:
               // Reached only if a new row type is added to HtmlTableRow.Type without a case here.
               throw new RuntimeException("PROGRAMMER ERROR: Unknown HtmlTableRow.Type found [" + row.type +  "].");
         }

      List<List<HtmlTableRow>> masterList = new ArrayList<List<HtmlTableRow>>();
      masterList.add(headers);
      masterList.add(data);
      masterList.add(footers);
      return masterList;
   }

   public int size () { return rows.size(); }

   @Override void writeContentsAsHtml (final Writer device, final int padding, int depth) throws IOException
   {
      List<List<HtmlTableRow>> sections = getRowsInSections();
      boolean haveHeaders = sections.get(0).size() > 0;
      boolean haveData    = sections.get(1).size()  > 0;
      boolean haveFooters = sections.get(2).size()  > 0;
      // A table with only data rows is written without any section tags, so the rows sit directly
      // inside the table element.
      boolean writeSectionTags = haveHeaders || haveFooters;

      final int sectionDepth = depth + 1;
      // Rows go one level deeper when they are wrapped in thead, tfoot or tbody; with only data
      // rows they sit one level below the table.
      final int   dataDepth  = writeSectionTags ? depth + 2 : depth + 1;

      device.write(StringUtil.EOL);

      if (haveHeaders) // do thead
      {
         startSection("thead", device, padding, sectionDepth);
         for (HtmlTableRow row : sections.get(0))
            row.writeHtmlTo(device, padding, dataDepth, true);
         endSection("thead", device, padding, sectionDepth);
      }

      // The tfoot is written before tbody, so the output order is thead, tfoot, tbody, whatever
      // the row order in this table.
      if (haveFooters) // do tfoot
      {
         startSection("tfoot", device, padding, sectionDepth);
         for (HtmlTableRow row : sections.get(2))
            row.writeHtmlTo(device, padding, dataDepth, true);
         endSection("tfoot", device, padding, sectionDepth);
      }

      // If we have rows of data or don't have headers/footers, only print a
      // <tbody> if necessary, which is when headers or footers are present.
      if (haveData)
      {
         if (writeSectionTags)
            startSection("tbody", device, padding, sectionDepth);
         for (HtmlTableRow row : sections.get(1))
            row.writeHtmlTo(device, padding, dataDepth, true);
         if (writeSectionTags)
            endSection("tbody", device, padding, sectionDepth);
      }

      device.write(getPadding(padding, depth));
   }

   void startSection (String sectionName, Writer device, int padding, int depth) throws IOException
   {
      device.write(getPadding(padding, depth));
      device.write('<');
      device.write(sectionName);
      device.write('>');
      device.write(StringUtil.EOL);
   }

   void endSection (String sectionName, Writer device, int padding, int depth) throws IOException
   {
      device.write(getPadding(padding, depth));
      device.write("</");
      device.write(sectionName);
      device.write('>');
      device.write(StringUtil.EOL);
   }

   /**
    * Writes the table to a Writer device in text format using
    * the specified delimiters.
    *
    * @param device The Writer to which the table will be written.
    * @param rowDelimiter The string that will be written after the end of each row.
    * @param columnDelimiter The string that will be written after the end of each
    * column.
    * @throws IOException
    */
   public void writeTextTo (Writer device, String rowDelimiter, String columnDelimiter) throws IOException
   {
      // The grid places spanned cells in every grid position they cover, so spanned content can
      // appear more than once in the text.
      HtmlCellGrid grid = HtmlCellGrid.buildFrom(this);
      StringBuilder buff = new StringBuilder();

      int rows = grid.getRowCount();
      int cols = grid.getColumnCount();
      for (int r = 0; r < rows; r++)
      {
         for (int c = 0; c < cols; c++)
         {
            // The buffer is reused per cell, so it is emptied before each cell's contents go in.
            buff.delete(0, buff.length());
            buff.append(grid.getCell(r, c).getUnparsedContents());
            // Non-breaking spaces become plain spaces in text output, unlike HTML output, which
            // writes them as &nbsp;.
            replaceUnicodeNbspWith(buff, " ");
            device.write(buff.toString());
            // The column delimiter also follows the last column, and the row delimiter follows the
            // last row.
            device.write(columnDelimiter);
         }
         device.write(rowDelimiter);
      }
   }

   /**
    * Scans an HTML source and creates HtmlTables from the source. The created
    * tables will be added to a List whose reference is returned by this method.
    * If the source HTML has no HTML tables, then an empty List will be returned.
    *
    * Note: this method doesn't extract any parsing errors. If you want to get the
    * errors, you'll have to do that yourself.
    *
    * @param source The source of the HTML from which the table(s) will be extracted.
    * @return A list of HtmlTables.
    * @throws IOException if the source is bad.
    */
   public static List<HtmlTable> createFromHtml (Reader source) throws IOException
   {
      ArrayList<HtmlTable> tables = new ArrayList<HtmlTable>();

      // A null source gives an empty list rather than an exception.
      if (source != null)
      {
         ParserDelegator parser = new ParserDelegator();
         HTMLEditorKit.ParserCallback tagHandler = new HtmlTableTagHandler(tables);
         parser.parse(source, tagHandler, true);
      }

      return tables;
   }

   /**
    * Populates this table with the specified HTML source.
    *
    * @param source Source for the data
    * @param tableIndex Index of desired table if the source has more than one HTML table
    * @throws IOException
    */
   public void readHtmlFrom (final Reader source, final int tableIndex) throws IOException
   {
      // Errors from any earlier read are dropped, so only this read's errors remain.
      parsingErrors.clear();
      if (source == null)
         parsingErrors.add("Tried to read from NULL source.");
      else
      {
         ParserDelegator parser = new ParserDelegator();
         HTMLEditorKit.ParserCallback tagHandler = new HtmlTableTagHandler(tableIndex, this);
         // The handler adds rows to this table without clearing existing ones, so reading twice
         // appends.
         parser.parse(source, tagHandler, true);
      }
   }

   /**
    * If an HTML document has more than one table, then you can retrieve parsing errors with this method
    * after you read a table with
    * {@link edu.lorvero.sss.html.HtmlTable#readHtmlFrom(java.io.Reader,int) }
    *
    * @return A list of parsing errors (probably unrecoverable!)
    */
   public List<String> getParsingErrors () { return new ArrayList<String>(parsingErrors); }

   /**
    * Adds rows to this table using the specified text, which is split into
    * columns using the specified separator. This method will not clear any existing rows from the
    * internal data storage.
    *
    * @param reader Reader from which text data will be read.
    * @param columnSeparator Regular expression specifying what character(s) separate columns of data.
    * @throws IOException
    */
   public void readTextFrom (Reader reader, String columnSeparator) throws IOException
   {
      BufferedReader source = new BufferedReader(reader);
      String line;

      while ((line = source.readLine()) != null)
      {
         HtmlTableRow newRow = new HtmlTableRow();
         // Uses String.split, so trailing empty columns are dropped, for example "a,b,," with ","
         // gives two cells.
         String[] columnText = line.split(columnSeparator);
         for (int c = 0; c < columnText.length; ++c)
            newRow.addCell(new HtmlTableCell(columnText[c]));
         // Each text line becomes a DATA row; an empty line still becomes a row with one empty
         // cell.
         addRow(newRow);
      }
   }

   /**
    * Transcodes the table into an "expanded" version, which means
    * cell spans are expanded into nSpan cells with the content
    * replicated in each span.
    *
    * @return New HtmlTable that is the expanded version of this.
    */
   public HtmlTable toExpandedTable ()
   {
      return HtmlCellGrid.buildFrom(this).makeExpandedTable();
   }

   /**
    * If possible, transcodes the table into a "compressed" version,
    * which means cell spans are used to minimize the number of cells
    * in the table.
    *
    * @return New HtmlTable that is the compressed version of this.
    */
   public HtmlTable toCompressedTable ()
   {
      return HtmlCellGrid.buildFrom(this).makeCompressedTable();
   }
}
