/*
 * Checks the source sort keys and the brightness lookup of a subsource. A small catalog read from
 * text is re-sorted in place by each key and read back as a string of names, so every sort starts
 * from the previous order. Keys are reconfigured between sorts to show that new settings take
 * effect on the next sort.
 */
package edu.lorvero.sss.model.source.sort;

import static org.junit.Assert.*;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.FluxDensity;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.source.BrightnessDistribution;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceBrightness;
import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.model.source.SourceCatalogEntry;
import edu.lorvero.sss.model.source.Subsource;
import edu.lorvero.sss.model.source.parser.PstSourceCatalogReader;
import edu.lorvero.sss.sort.SortOrder;

import java.io.StringReader;
import java.util.Comparator;
import java.util.Date;
import java.util.SortedSet;

import org.junit.Test;

public class SourceSortTest
{
   private static SourceBrightness point (ReceiverBand band, String jy, StokesParameter stokes)
   {
      // A point brightness with the given peak flux and Stokes parameter, valid over the widest
      // frequency range of the band and, unless set later, with no valid time.
      SourceBrightness sb = SourceBrightness.createBrightness(BrightnessDistribution.POINT);
      sb.setValidFrequency(band.getWidestRange().clone());
      sb.setPeakFluxDensity(new FluxDensity(jy));
      sb.setPolarization(stokes);
      return sb;
   }

   private static String order (SourceCatalog catalog, Comparator<SourceCatalogEntry> key)
   {
      // Sorts the catalog itself, so the next call starts from this order.
      catalog.sort(key);
      StringBuilder names = new StringBuilder();
      for (SourceCatalogEntry entry : catalog.getItems())
         names.append(entry.getName());
      return names.toString();
   }

   /** A catalog sorted by name, flux in a band, longitude, latitude and distance from a position. */
   @Test public void sortsCatalogByEachKey () throws Exception
   {
      PstSourceCatalogReader reader = new PstSourceCatalogReader();
      // Positions: A at 1h, +50; B at 2h, +10; C at 3h, -20.
      assertTrue(reader.read(new StringReader("B; ; EQUATORIAL; J2000; 02:00:00; +10:00:00; ; ; ; ;\n"
         + "A; ; EQUATORIAL; J2000; 01:00:00; +50:00:00; ; ; ; ;\n"
         + "C; ; EQUATORIAL; J2000; 03:00:00; -20:00:00; ; ; ; ;\n")));
      SourceCatalog catalog = reader.getCatalog();
      Source a = catalog.findSourceByName("A").get(0), c = catalog.findSourceByName("C").get(0);
      a.getCentralSubsource().getBrightnesses().add(point(ReceiverBand.EVLA_X, "2", StokesParameter.I));
      catalog.findSourceByName("B").get(0).getCentralSubsource().getBrightnesses()
             .add(point(ReceiverBand.EVLA_X, "5", StokesParameter.I));
      // A and B have X-band flux of 2 and 5, while C has only L-band flux.
      c.getCentralSubsource().getBrightnesses().add(point(ReceiverBand.EVLA_L, "9", StokesParameter.I));

      assertEquals("ABC", order(catalog, new SourceNameSortKey()));

      SourceFluxSortKey flux = new SourceFluxSortKey();
      flux.setOrder(SortOrder.DESCENDING);
      // Descending X-band flux: B (5), A (2), then C, whose X-band flux counts as 0.
      assertEquals("BAC", order(catalog, flux));
      assertEquals(0.0, flux.getFluxDensity(c).getValue().doubleValue(), 0);
      flux.setReceiverBand(ReceiverBand.EVLA_L);
      // Switching the band to L puts C, with 9, first.
      assertEquals("C", order(catalog, flux).substring(0, 1));

      SourceLongitudeSortKey ra = new SourceLongitudeSortKey();
      ra.setQueryTime(new Date(1262304000000L));
      ra.setOrder(SortOrder.ASCENDING);
      // In equatorial coordinates the right ascensions 1h, 2h and 3h give ABC.
      assertEquals("ABC", order(catalog, ra));
      // New conversion parameters or a new fixed time take effect on the next sort.
      ra.setConversionParameters(CelestialCoordinateSystem.ECLIPTIC, Epoch.J2000);
      assertEquals("BCA", order(catalog, ra));
      ra.setConversionParameters(CelestialCoordinateSystem.HORIZONTAL, Epoch.J2000);
      assertEquals("ABC", order(catalog, ra));
      ra.setQueryTime(new Date(1262304000000L + 6 * 3600000L));
      // Moving the query time six hours later turns the horizontal order into CBA.
      assertEquals("CBA", order(catalog, ra));
      SourceLatitudeSortKey dec = new SourceLatitudeSortKey();
      dec.setOrder(SortOrder.ASCENDING);
      // Ascending declination: -20, +10, +50.
      assertEquals("CBA", order(catalog, dec));

      SourceProximitySortKey near = new SourceProximitySortKey();
      near.setCentralPosition(c.getPosition());
      near.setOrder(SortOrder.ASCENDING);
      // From C: C itself at 0, then B, one hour of RA and 30 degrees of declination away, then A,
      // farther in both.
      assertEquals("CBA", order(catalog, near));
      assertEquals(0.0, near.getSeparationInDegrees(c), 1e-6);
   }

   /** The brightness filter passes only brightnesses of the asked frequency, polarization and time. */
   @Test public void brightnessFilterSelectsByFrequencyPolarizationAndTime ()
   {
      Subsource ss = new Source("A").getCentralSubsource();
      SourceBrightness xI = point(ReceiverBand.EVLA_X, "2", StokesParameter.I);
      SourceBrightness xV = point(ReceiverBand.EVLA_X, "1", StokesParameter.V);
      SourceBrightness lI = point(ReceiverBand.EVLA_L, "9", StokesParameter.I);
      xI.setValidTime(new TimeInterval(new Date(0), new Date(1000)));
      ss.getBrightnesses().add(xI);
      ss.getBrightnesses().add(xV);
      ss.getBrightnesses().add(lI);
      FrequencyRange x = ReceiverBand.EVLA_X.getWidestRange();

      SortedSet<SourceBrightness> xStokesI = ss.getBrightnesses(x.getCenterFrequency(), StokesParameter.I);
      // Of the three, only xI is both in the X band and Stokes I: xV is Stokes V and lI is valid
      // only in the L band.
      assertEquals(1, xStokesI.size());
      assertSame(xI, xStokesI.first());
      assertSame(xI, ss.getBrightness(x.getCenterFrequency(), new Date(500), StokesParameter.I));
      // At 5000 ms xI is outside its valid time and nothing else matches, so null comes back
      // rather than another brightness.
      assertNull(ss.getBrightness(x.getCenterFrequency(), new Date(5000), StokesParameter.I));
      // lI has no valid time set and still matches the current date.
      assertSame(lI, ss.getBrightness(new Frequency("1.4"), new Date(), StokesParameter.I));
   }
}
