package edu.lorvero.sss.html;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.html.HTML;

/**
 * The cells of an HTML table laid out on a rectangular grid, the way a browser
 * places them: a cell that spans several rows or columns fills every grid position
 * it covers, and positions that no cell covers hold empty data cells.
 *
 */
public class HtmlCellGrid
{
   private HtmlTable                 sourceTable;
   private List<HtmlTableRow>        sourceRows;
   private List<List<HtmlTableCell>> grid;
   private int                       columnCount;

   private HtmlCellGrid () { }

   /**
    * Lays out the cells of the table. A row span reaching past the last row of the
    * table stops at the last row, and a span below 1 counts as 1.
    *
    * @param table The table to lay out.
    * @return The grid of the table's cells.
    */
   public static HtmlCellGrid buildFrom (HtmlTable table)
   {
      HtmlCellGrid result = new HtmlCellGrid();
      result.sourceTable = table;
      result.sourceRows  = table.getRows();
      result.grid        = new ArrayList<List<HtmlTableCell>>();

      // Every row exists before layout starts, because row spans write into rows that have not
      // been reached yet.
      int rowCount = result.sourceRows.size();
      for (int r = 0; r < rowCount; ++r)
         result.grid.add(new ArrayList<HtmlTableCell>());

      for (int r = 0; r < rowCount; ++r)
      {
         List<HtmlTableCell> gridRow = result.grid.get(r);
         int c = 0;
         for (HtmlTableCell cell : result.sourceRows.get(r).cells)
         {
            // Skip the positions already filled by row spans from the rows above.
            while ((c < gridRow.size()) && (gridRow.get(c) != null))
               ++c;

            // Column spans are not capped; a wide cell simply makes its row longer.
            int colSpan = Math.max(1, cell.getColumnSpan());
            // Example: with rowCount 3, a cell in row 1 with rowspan 5 gives lastRow 3, so it
            // fills rows 1 and 2.
            int lastRow = Math.min(rowCount, r + Math.max(1, cell.getRowSpan()));
            for (int rr = r; rr < lastRow; ++rr)
               for (int cc = c; cc < c + colSpan; ++cc)
                  put(result.grid.get(rr), cc, cell);

            // The next cell starts after this span, and the while loop above then skips spans
            // coming from earlier rows.
            c += colSpan;
         }
      }

      // The width is that of the longest row; shorter rows are padded below.
      for (List<HtmlTableCell> gridRow : result.grid)
         result.columnCount = Math.max(result.columnCount, gridRow.size());

      for (List<HtmlTableCell> gridRow : result.grid)
      {
         // Each gap gets its own new empty cell, so no two gaps share an instance.
         for (int c = 0; c < result.columnCount; ++c)
            if ((c >= gridRow.size()) || (gridRow.get(c) == null))
               put(gridRow, c, new HtmlTableCell());
      }

      return result;
   }

   private static void put (List<HtmlTableCell> gridRow, int column, HtmlTableCell cell)
   {
      // Positions skipped over stay null until a cell or the padding fills them.
      while (gridRow.size() <= column)
         gridRow.add(null);
      gridRow.set(column, cell);
   }

   public int getRowCount () { return grid.size(); }

   public int getColumnCount () { return columnCount; }

   /**
    * @return The cell covering the grid position; a spanning cell is returned
    * for each position it covers.
    */
   public HtmlTableCell getCell (int row, int column) { return grid.get(row).get(column); }

   /**
    * Makes a table with one cell for each grid position: each spanning cell is
    * replaced by copies of itself, without span attributes, in every position it covers.
    *
    * @return The new, expanded table.
    */
   public HtmlTable makeExpandedTable ()
   {
      HtmlTable table = makeEmptyTable();

      for (int r = 0; r < getRowCount(); ++r)
      {
         HtmlTableRow row = makeEmptyRow(r);
         for (int c = 0; c < columnCount; ++c)
            row.addCell(copyWithSpans(getCell(r, c), 1, 1));
         table.addRow(row);
      }

      return table;
   }

   /**
    * Makes a table in which neighbouring grid positions holding cells that are equal,
    * apart from their spans, are joined into one spanning cell. Working row by row
    * from the top left, each cell first takes in as many columns to its right as it can,
    * then as many of the rows below, of the same row type, as match it in all those columns.
    *
    * @return The new, compressed table.
    */
   public HtmlTable makeCompressedTable ()
   {
      HtmlTable table = makeEmptyTable();
      int rowCount = getRowCount();
      // Marks the positions already written as part of an earlier cell's span.
      boolean[][] covered = new boolean[rowCount][columnCount];

      for (int r = 0; r < rowCount; ++r)
      {
         HtmlTableRow row = makeEmptyRow(r);
         for (int c = 0; c < columnCount; ++c)
         {
            if (covered[r][c])
               continue;

            HtmlTableCell first = getCell(r, c);

            int colSpan = 1;
            // Example: if a whole 2x2 grid holds equal cells, the first cell takes colspan 2 here
            // and rowspan 2 below, and row 1 is left empty.
            while ((c + colSpan < columnCount) && !covered[r][c + colSpan] &&
                   first.equalsIgnoreSpans(getCell(r, c + colSpan)))
               ++colSpan;

            int rowSpan = 1;
            // Rows of different types are never joined, even when their cells match.
            while ((r + rowSpan < rowCount) &&
                   sourceRows.get(r + rowSpan).getType().equals(sourceRows.get(r).getType()) &&
                   rowMatches(r + rowSpan, c, colSpan, first, covered))
               ++rowSpan;

            // Marks the whole rectangle, so that later rows skip it.
            for (int rr = r; rr < r + rowSpan; ++rr)
               for (int cc = c; cc < c + colSpan; ++cc)
                  covered[rr][cc] = true;

            row.addCell(copyWithSpans(first, colSpan, rowSpan));
         }
         // A row whose positions are all covered is still added, with no cells, so the row count
         // stays the same.
         table.addRow(row);
      }

      return table;
   }

   private boolean rowMatches (int r, int firstColumn, int colSpan, HtmlTableCell cell, boolean[][] covered)
   {
      for (int c = firstColumn; c < firstColumn + colSpan; ++c)
         if (covered[r][c] || !cell.equalsIgnoreSpans(getCell(r, c)))
            return false;
      return true;
   }

   private HtmlTable makeEmptyTable ()
   {
      HtmlTable table = new HtmlTable();
      table.parentPage = sourceTable.parentPage;
      // HtmlAttribute has only final fields, so the new table can share its attribute objects with
      // the source.
      table.attributes.putAll(sourceTable.attributes);
      return table;
   }

   private HtmlTableRow makeEmptyRow (int r)
   {
      HtmlTableRow source = sourceRows.get(r);
      HtmlTableRow row = new HtmlTableRow(source.getType());
      row.attributes.putAll(source.attributes);
      return row;
   }

   private static HtmlTableCell copyWithSpans (HtmlTableCell cell, int colSpan, int rowSpan)
   {
      HtmlTableCell copy = cell.clone();
      // The old spans are dropped so that only the new ones apply. A span of 1 is written as no
      // attribute at all.
      copy.attributes.remove(HTML.Attribute.COLSPAN);
      copy.attributes.remove(HTML.Attribute.ROWSPAN);
      if (colSpan > 1)
         copy.addAttribute(new HtmlAttribute(HTML.Attribute.COLSPAN.toString(), Integer.toString(colSpan)));
      if (rowSpan > 1)
         copy.addAttribute(new HtmlAttribute(HTML.Attribute.ROWSPAN.toString(), Integer.toString(rowSpan)));
      return copy;
   }
}
