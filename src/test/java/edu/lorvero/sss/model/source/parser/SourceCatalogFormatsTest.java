/*
 * Tests the source catalog readers and writers for the PST, XML, GBT, CARMA flux history, VLBA
 * flat file and VLA calibrator page formats. Each test feeds an in-memory string to a reader's
 * read method, which returns true only when no errors were found, and then checks getCatalog and
 * the error list. A reader can be reused, and each read replaces both the catalog and the errors
 * from the read before, which the GBT tests rely on. Readers come either from
 * SourceCatalogTextFormat or from direct construction.
 */
package edu.lorvero.sss.model.source.parser;

import static org.junit.Assert.*;

import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.measure.FluxDensityUnits;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.model.source.DescriptiveBrightness;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceBrightness;
import edu.lorvero.sss.model.source.SourceCatalog;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.junit.Test;

public class SourceCatalogFormatsTest
{
   private static final String PST = "*Mine\n# comment\n\n"
      + "3C286; flux, targets; EQUATORIAL; J2000; 13:31:08.288; +30:30:32.96; ; ; ; Y;\n"
      + "NGC4258; targets; EQUATORIAL; J2000; 12:18:57.5; +47:18:14; LSRK; RADIO; 448; ;\n";

   /**
    * Throws from List.get if the latest read produced no sources.
    */
   private static Source first (SourceCatalogReader reader) throws Exception
   {
      return reader.getCatalog().getSources().get(0);
   }

   /**
    * Compares brightnesses in jansky whatever unit the reader stored them in.
    */
   private static double jy (SourceBrightness sb)
   {
      return sb.getPeakFluxDensity().toUnits(FluxDensityUnits.JANSKY).doubleValue();
   }

   /** Readers and writers picked by format; PST and XML written and read back alike. */
   @Test public void pstAndXmlRoundTripThroughFormats () throws Exception
   {
      SourceCatalogReader pst = SourceCatalogTextFormat.valueOf("PST").makeNewReader();
      // Passing the error list as the message means a failed read shows what the reader reported.
      assertTrue(pst.getErrors().toString(), pst.read(new StringReader(PST)));
      SourceCatalog read = pst.getCatalog();
      assertEquals("Mine", read.getName());

      // Writing to PST and reading that output back checks that the writer's output is valid PST.
      StringWriter pstOut = new StringWriter();
      assertTrue(SourceCatalogTextFormat.PST.makeNewWriter().write(read, pstOut));
      SourceCatalogReader again = SourceCatalogTextFormat.PST.makeNewReader();
      assertTrue(again.getErrors().toString(), again.read(new StringReader(pstOut.toString())));

      // The catalog that went through PST twice is then written to XML and read back, so the final
      // catalog has crossed both formats.
      StringWriter xmlOut = new StringWriter();
      assertTrue(SourceCatalogTextFormat.XML.makeNewWriter().write(again.getCatalog(), xmlOut));
      SourceCatalogReader xml = SourceCatalogTextFormat.XML.makeNewReader();
      assertTrue(xml.getErrors().toString(), xml.read(new StringReader(xmlOut.toString())));

      SourceCatalog back = xml.getCatalog();
      List<Source> sources = back.getSources();
      assertEquals("NGC4258", sources.get(1).getName());
      // valueEquals compares each source against the catalog first parsed from the fixture, so
      // nothing was lost on the way.
      for (int s = 0; s < 2; s++)
         assertTrue(sources.get(s).valueEquals(read.getSources().get(s)));
      // 3C286 was listed under "flux, targets", so it must sit in two groups.
      assertEquals(2, back.getGroupsThatContain(sources.get(0)).size());
      assertEquals("Y", sources.get(0).getUserDefinedValues().get("pst.calibratorFlag"));
      // GBT can be read but has no writer, and makeNewWriter returns null for it.
      assertNull(SourceCatalogTextFormat.GBT.makeNewWriter());
   }

   @Test public void readsGbtCatalog () throws Exception
   {
      // The first line sets the catalog type, and the COORDMODE line shows that a trailing '#'
      // comment is dropped. HEAD names the columns of the data rows, and VELDEF VRAD-LSR makes the
      // velocity use the radio convention.
      SourceCatalogReader gbt = SourceCatalogTextFormat.GBT.makeNewReader();
      assertTrue(gbt.getErrors().toString(), gbt.read(new StringReader("catalogType=GBT\n"
         + "COORDMODE=J2000  # comment\nVELDEF=VRAD-LSR\nHEAD=NAME RA DEC VEL\n"
         + "W3OH 02:27:03.8 +61:52:25 -45.0\n")));
      Source w3oh = first(gbt);
      assertEquals("W3OH", w3oh.getName());
      assertEquals("02:27:03.8", w3oh.getPosition().getLongitude().toString(":"));
      assertEquals("Radio", w3oh.getCentralSubsource().getVelocities().get(0).getConvention().toString());
      // Without a HEAD line the row is read as name, RA and Dec, and COORDMODE=B1950 sets the
      // epoch of the position.
      assertTrue(gbt.getErrors().toString(), gbt.read(new StringReader("COORDMODE=B1950\n3C286 13:28:49.66 +30:45:58.6\n")));
      assertEquals(Epoch.B1950, first(gbt).getPosition().getEpoch());

      // A catalog holding only comments is empty, not an error.
      assertTrue(gbt.getErrors().toString(), gbt.read(new StringReader("# nothing yet\n")));
      assertTrue(gbt.getCatalog().getSources().isEmpty());
   }

   @Test public void readsCarmaFluxHistory () throws Exception
   {
      CarmaSourceCatalogReader carma = new CarmaSourceCatalogReader();
      // The first header row names the columns, and the data columns after DATE and FREQ give the
      // source names in order: 3C286, then 3C84. The first data row has values under both sources,
      // while the second has a value only under the 3C84 column.
      assertTrue(carma.getErrors().toString(), carma.read(new StringReader("Fluxes\n"
         + "DATE      FREQ      3C286     3C84\n"
         + "Date      Freq      3C286     3C84\n"
         + "----------------\nexternal\n----------------\n"
         + "20080101  95.0*     1.23 0.05 18.0\n"
         + "20080201  230.0               12.5\n----------------\n")));
      List<Source> sources = carma.getCatalog().getSources();
      assertEquals("3C286", sources.get(0).getName());
      assertEquals(1, sources.get(0).getCentralSubsource().getBrightnesses().size());
      // Index 1 is 3C84's second brightness, which comes from the 230.0 row.
      SourceBrightness sb = sources.get(1).getCentralSubsource().getBrightnesses().get(1);
      assertEquals(12.5, jy(sb), 0);
      assertTrue(sb.getValidFrequency().contains(new Frequency("230.0")));
   }

   @Test public void readsVlbaFlatFile () throws Exception
   {
      // Builds a fixed-width row with left-justified fields of widths 12, 10, 17, 17, five of 6,
      // then 7, 2 and 4. Values are padded to their column widths because the reader finds fields
      // by position.
      String line = String.format("%-12s%-10s%-17s%-17s%-6s%-6s%-6s%-6s%-6s%-7s%-2s%-4s",
         "J1331+3030", "1328+307", "13:31:08.28806", "+30:30:32.9589", "0.10", "0.12",
         "1.40", "1.10", "<0.5", "-1.0", "C", "GSFC");
      VlbaSourceCatalogReader vlba = new VlbaSourceCatalogReader();
      assertTrue(vlba.getErrors().toString(), vlba.read(new StringReader("# VLBA\n" + line + "\n")));
      Source source = first(vlba);
      assertEquals("J1331+3030", source.getName());
      assertEquals("1328+307", source.getAliases().get(0));
      assertEquals("Calibrator", source.getUserDefinedValues().get("Suitability"));
      List<SourceBrightness> sbs = source.getCentralSubsource().getBrightnesses();
      assertEquals(2, sbs.size());
      // The "<0.5" field yields a DescriptiveBrightness with total flux 0.5, placed ahead of the
      // numeric brightness of 1.1 Jy.
      assertEquals(0.5, ((DescriptiveBrightness) sbs.get(0)).getTotalFluxDensity().getValue().doubleValue(), 0);
      assertEquals(1.1, jy(sbs.get(1)), 0);
   }

   private static final String VLA = "<html><body><pre>\n"
      + "1331+305   J2000  A 13h31m08.288060s  30d30'32.958850\"  Aug01  3C286\n"
      + "1328+307   B1950  A 13h28m49.657700s  30d45'58.640000\"\n"
      + "-----------------------------------------------------\n"
      + "BAND        A B C D    FLUX(Jy)    UVMIN(kL)  UVMAX(kL)\n"
      + "=====================================================\n"
      + " 20cm    L  P P P P      15.00                       <a href=\"http://example.org/p\">plot</a>\n"
      + "  2cm    U  S P P P       3.40                  400\n";

   @Test public void readsVlaCalibratorPage () throws Exception
   {
      SourceCatalogReader vla = SourceCatalogTextFormat.VLA.makeNewReader();
      assertTrue(vla.getErrors().toString(), vla.read(new StringReader(VLA + "</pre></body></html>\n")));
      Source source = first(vla);
      assertEquals("1331+305", source.getName());
      assertEquals("[3C286, 1328+307]", source.getAliases().toString());
      // The U row has 'S' under configuration A and 400 in the UVMAX column. Its blank UVMIN
      // column stores no value at all.
      assertEquals("S", source.getUserDefinedValues().get(Source.makeUdvKeyVlaCalibQuality("U", "A")));
      assertEquals("400", source.getUserDefinedValues().get(Source.makeUdvKeyVlaUvMax("U")));
      assertNull(source.getUserDefinedValues().get(Source.makeUdvKeyVlaUvMin("U")));
      assertEquals(15.0, jy(source.getCentralSubsource().getBrightnesses().get(0)), 0);
      // The link on the L-band row is kept as a historical record and is not used as a value.
      assertTrue(source.getHistoricalRecords().get(0).contains("BAND.L.PLOT.1=http://example.org/p"));
   }

   /** A bad line still yields its source; its errors carry the line number and fail the read. */
   @Test public void badLinesAreReportedWithTheirLineNumbers () throws Exception
   {
      PstSourceCatalogReader pst = new PstSourceCatalogReader();
      assertFalse(pst.read(new StringReader(PST + "3C286; ; EQUATORIAL; J2000; 1:0:0; 2:0:0; LSRK; ; ; maybe;\n"
         + "Short; ; ; ; 1:0:0; 2:0:0;\n")));
      assertEquals(4, pst.getCatalog().getSources().size());
      assertEquals("Line 6: 3C286: Either all three velocity fields must be specified or all must be left blank.",
                   pst.getError(0));
      assertEquals("Line 6: 3C286: Expected one of Y, y, N, or n in column 10 (isCalibrator) but found 'maybe'.",
                   pst.getError(1));
      assertEquals("Line 6: Source name '3C286' was found more than once.  This is not allowed.",
                   pst.getError(2));
      assertEquals("Line 7: Short: Found 6 columns; expected 10.", pst.getError(3));
      assertEquals(4, pst.getErrorCount());

      SourceCatalogReader vla = new VlaCalibDbHtmlReader();
      assertFalse(vla.read(new StringReader(VLA + " 90cm    Z  P P P P       1.00\n")));
      assertEquals("Line 9: Found unexpected band code 'Z' for 1331+305.", vla.getError(0));

      SourceCatalogReader gbt = new GbtSourceCatalogReader();
      assertFalse(gbt.read(new StringReader("catalogType=VLA\nX 1:0:0 2:0:0\n")));
      assertEquals("Line 1: Expected GBT but found 'VLA'.", gbt.getError(0));
      // With GALACTIC, the default columns reject a four-column row, and they also reject RA.
      assertFalse(gbt.read(new StringReader("COORDMODE=GALACTIC\nX 1:0:0 2:0:0 5\n")));
      assertEquals("Line 2: Expected A line with 3 columns. but found 'X 1:0:0 2:0:0 5'.", gbt.getError(0));
      assertEquals("Line 2: RA is not a valid column for the current COORDMODE.", gbt.getError(1));
      // An unreadable coordinate is an error, not a user-defined value.
      assertFalse(gbt.read(new StringReader("X 1:0:0 north\n")));
      // The source is still created, so first(gbt) does not throw.
      assertNull(first(gbt).getUserDefinedValues().get("DEC"));

      SourceCatalogReader xml = SourceCatalogTextFormat.XML.makeNewReader();
      // A root element that never closes is reported as a single error.
      assertFalse(xml.read(new StringReader("<sourceCatalog>")));
      assertEquals(1, xml.getErrorCount());
   }
}
