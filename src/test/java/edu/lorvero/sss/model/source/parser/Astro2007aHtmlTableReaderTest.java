/*
 * Checks Astro2007aHtmlTableReader against the astro2007a.html resource beside this test. Links,
 * image links and brightness files from the table rows are added to matching sources of a catalog,
 * and repeated calls add nothing.
 */
package edu.lorvero.sss.model.source.parser;

import static org.junit.Assert.*;

import edu.lorvero.sss.model.source.CleanFileBrightness;
import edu.lorvero.sss.model.source.FitsFileBrightness;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceBrightness;
import edu.lorvero.sss.model.source.SourceCatalog;

import java.util.List;

import org.junit.Test;

public class Astro2007aHtmlTableReaderTest
{
   /** A catalog's sources gain the links, images and brightness files of their table rows. */
   @Test public void enrichesCatalogFromTable () throws Exception
   {
      SourceCatalog catalog = new SourceCatalog("mine");
      Source listed = new Source("J1331+3030"), other = new Source("3C84");
      catalog.addItem(listed);
      catalog.addItem(other);
      // The table is loaded from the class-path resource URL; the second argument is 1.
      Astro2007aHtmlTableReader table = new Astro2007aHtmlTableReader(
         getClass().getResource("astro2007a.html").toString(), 1);

      assertTrue(table.addLinksTo(catalog));
      assertTrue(table.addImageLinksTo(catalog));
      assertTrue(table.addFileBrightnessesTo(catalog));
      // Each repeated call returns false, and the counts below still show one link, two image
      // links and two files; with ||, all three calls run only while each returns false.
      assertFalse(table.addImageLinksTo(catalog) || table.addLinksTo(listed) || table.addFileBrightnessesTo(catalog));

      assertEquals("[http://example.org/J1331+3030.html]", listed.getLinks().toString());
      assertEquals(2, listed.getImageLinks().size());
      assertEquals("http://example.org/1328+307.ps", listed.getImageLinks().get(0).getImageLocation().toString());
      assertEquals("map", listed.getImageLinks().get(1).getDisplayName());
      List<SourceBrightness> files = listed.getCentralSubsource().getBrightnesses();
      assertEquals(2, files.size());
      assertEquals("http://example.org/x.cc", ((CleanFileBrightness) files.get(0)).getBrightnessFile().toString());
      assertTrue(files.get(1) instanceof FitsFileBrightness);
      // The other source, 3C84, is left without links.
      assertTrue(other.getLinks().isEmpty());
   }
}
