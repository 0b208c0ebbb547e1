/*
 * Tests an HTML table model that parses a table out of a page, lays its row and column spans out
 * on a grid, expands spans into repeated cells and compresses equal neighbours back into spans.
 * Text output writes every grid position, so spanned cells repeat there, and the HTML of a table
 * must match that of its expanded-then-compressed form. Anchors, escaped entities, ragged rows,
 * oversized row spans and unknown attribute names are covered too.
 */
package edu.lorvero.sss.html;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.text.html.HTML;

import org.junit.Test;

public class HtmlTableTest
{
   /**
    * The page holds text before the table, a header cell spanning two columns, a cell spanning two
    * rows, an entity, a link and a line break, one of each feature the parser and text output must
    * handle.
    */
   private static final String PAGE = "<html><body><p>Catalog</p><table border=\"1\">"
      + "<thead><tr><th colspan=\"2\">Source</th><th>Flux</th></tr></thead><tbody>"
      + "<tr><td rowspan=\"2\">3C&nbsp;286</td><td><a href=\"http://example.org/j1331\">J1331+3030</a></td><td>14.9</td></tr>"
      + "<tr><td>X:1.2<br>S:3.4</td><td>n/a</td></tr></tbody></table></body></html>";

   private static String text (HtmlTable table) throws Exception
   {
      StringWriter out = new StringWriter();
      // Each row ends with the newline and each cell, the last included, is followed by the bar,
      // as the expected strings show.
      table.writeTextTo(out, "\n", "|");
      return out.toString();
   }

   /** A table is parsed from HTML, its spans expanded and compressed, and written as text. */
   @Test public void parsesExpandsCompressesAndWritesTable () throws Exception
   {
      HtmlTable table = new HtmlTable();
      table.readHtmlFrom(new StringReader(PAGE), 0);
      assertEquals("[]", table.getParsingErrors().toString());
      assertEquals(1, table.getRows(HtmlTableRow.Type.HEADER).size());
      assertEquals("1", table.getAttributeValue(HTML.Attribute.BORDER));

      // The nbsp entity comes out as a space, cell markup is kept with br written as br/, and the
      // spanning cells repeat in every position they cover.
      String expected = "Source|Source|Flux|\n"
         + "3C 286|<a href=\"http://example.org/j1331\">J1331+3030</a>|14.9|\n"
         + "3C 286|X:1.2<br/>S:3.4|n/a|\n";
      assertEquals(expected, text(table));

      HtmlTable expanded = table.toExpandedTable();
      // After expansion the last row has three cells, because the rowspan cell is copied into it.
      assertEquals(3, expanded.getRows().get(2).size());
      HtmlTableCell source1 = expanded.getRows().get(0).getCells().get(0), source2 = expanded.getRows().get(0).getCells().get(1);
      assertEquals(1, source2.getPositionInRow());
      // The two copies of the header cell that spanned two columns hash alike yet sit at positions
      // 0 and 1.
      assertEquals(source1.hashCode(), source2.hashCode());
      // The copy expansion placed in the third row carries a row span of 1.
      assertEquals(1, expanded.getRows().get(2).getCells().get(0).getRowSpan());
      HtmlTable compressed = expanded.toCompressedTable();
      StringWriter original = new StringWriter(), recompressed = new StringWriter();
      table.writeHtmlTo(original, 2, 0, true);
      compressed.writeHtmlTo(recompressed, 2, 0, true);
      // Compressing the expanded table restores the original spans, shown by identical HTML
      // output.
      assertEquals(original.toString(), recompressed.toString());

      HtmlAnchor anchor = HtmlAnchor.parse(table.getRows().get(1).getCells().get(1).getUnparsedContents().toString());
      assertEquals("J1331+3030", anchor.getDisplayText());
      assertEquals("http://example.org/j1331", anchor.getAttributeValue(HTML.Attribute.HREF));

      HtmlTable escaped = new HtmlTable();
      escaped.readHtmlFrom(new StringReader("<table><tr><td><a href=\"x\">S &lt; 1</a></td></tr></table>"), 0);
      // The entity in the anchor text is decoded, so the display text holds a literal less-than
      // sign.
      assertEquals("S < 1", HtmlAnchor.parse(escaped.getRows().get(0).getCells().get(0).getUnparsedContents().toString()).getDisplayText());
   }

   @Test public void gridFillsRaggedRowsAndClipsRowSpans ()
   {
      HtmlTable table = new HtmlTable();
      HtmlTableRow top = new HtmlTableRow(), bottom = new HtmlTableRow();
      HtmlTableCell tall = new HtmlTableCell("A");
      // A row span of 5 in a table of only two rows; the grid must clip it to the rows that exist.
      tall.addAttribute(new HtmlAttribute("ROWSPAN", "5"));
      top.addCell(tall);
      top.addCell(new HtmlTableCell("B"));
      top.addCell(new HtmlTableCell("C"));
      bottom.addCell(new HtmlTableCell("D"));
      table.addRow(top);
      table.addRow(bottom);

      // The grid has 2 rows and 3 columns, the width of the widest row.
      HtmlCellGrid grid = HtmlCellGrid.buildFrom(table);
      assertEquals(2, grid.getRowCount());
      assertEquals(3, grid.getColumnCount());
      // Row 1, column 0 is covered by the tall cell, so the grid holds that same object there; D
      // shifts to column 1 and the missing column 2 is filled with an empty cell.
      assertSame(tall, grid.getCell(1, 0));
      assertEquals("D", grid.getCell(1, 1).getUnparsedContents().toString());
      assertEquals("", grid.getCell(1, 2).getUnparsedContents().toString());
   }

   @Test public void compressionJoinsEqualNeighbours () throws Exception
   {
      HtmlTable table = new HtmlTable();
      // Comma-separated text of three rows: a a b, a a c, d e c.
      table.readTextFrom(new StringReader("a,a,b\na,a,c\nd,e,c\n"), ",");
      HtmlTable compressed = table.toCompressedTable();
      // The four a's in the top-left 2x2 block become one cell with column span 2 and row span 2.
      assertEquals(2, compressed.getRows().get(0).getCells().get(0).getColumnSpan());
      assertEquals(2, compressed.getRows().get(0).getCells().get(0).getRowSpan());
      // Row 1 keeps only c, merged with the c below into a row span of 2, since the a block above
      // covers its first two columns.
      assertEquals(2, compressed.getRows().get(1).getCells().get(0).getRowSpan());
      assertEquals(1, compressed.getRows().get(1).size());
      // Text output expands spans again, so it matches the uncompressed table.
      assertEquals(text(table), text(compressed));
   }

   @Test public void anchorOfPlainTextIsAllItsText ()
   {
      HtmlAnchor anchor = HtmlAnchor.parse("0001+192");
      assertEquals("0001+192", anchor.getDisplayText());
      // Plain text has no href, and the missing attribute reads as an empty string rather than
      // null.
      assertEquals("", anchor.getAttributeValue(HTML.Attribute.HREF));
   }

   @Test(expected = IllegalArgumentException.class)
   public void unknownAttributeIsRejected ()
   {
      // Attribute names are checked on construction, so an unknown one throws at once.
      new HtmlAttribute("no-such-attribute", "1");
   }
}
