/*
 * Tests frequency range arithmetic (overlap at a shared edge, gap and complement) and a spectrum
 * that merges touching ranges, measures its span and coverage and finds the smallest gap to a
 * range.
 */
package edu.lorvero.sss.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrequencyRangeTest {

    private static FrequencyRange ghz(String low, String high) {
        return new FrequencyRange(new Frequency(low), new Frequency(high));
    }

    @Test
    public void rangesMeetingAtAnEdgeOverlapWithZeroWidth() {
        FrequencyRange band = ghz("1.0", "2.0");
        assertTrue(band.overlaps(ghz("2.0", "3.0")));
        // Ranges sharing only the edge 2.0 GHz count as overlapping, with an overlap of zero
        // width.
        assertEquals(0, band.getOverlapWith(ghz("2.0", "3.0")).getWidth().getValue().signum());
        // The gap runs from the first range's top, 2.0, to the second's bottom, 3.5.
        assertEquals(ghz("2.0", "3.5"), band.getGapBetween(ghz("3.5", "4.0")));
        // Taking 1.0-2.0 out of 0.5-2.5 leaves the two pieces on either side.
        assertEquals("[[0.5GHz, 1.0GHz], [2.0GHz, 2.5GHz]]", band.getComplementIn(ghz("0.5", "2.5")).toString());
    }

    @Test
    public void spectrumMergesRangesAndMeasuresItsGaps() {
        FrequencySpectrum spectrum = new FrequencySpectrum()
            .addCoveredRange(ghz("4.0", "5.0"))
            .addCoveredRange(ghz("1.0", "2.0"))
            .addCoveredRange(new FrequencyRange(new Frequency("2000", FrequencyUnits.MEGAHERTZ), new Frequency("3.0")));
        // 1-2 GHz and 2000 MHz-3 GHz touch and merge into 1-3 GHz despite the mixed units, leaving
        // two ranges together with 4-5.
        assertEquals(2, spectrum.getCoveredRanges().size());
        assertEquals(ghz("1.0", "5.0"), spectrum.getSpan());
        // 2 + 1 = 3 GHz covered out of the 4 GHz span from 1 to 5 gives 0.75.
        assertEquals(0.75, spectrum.getFractionCovered(), 1e-12);
        // 3.5-3.7 lies in the uncovered 3-4 gap; the covered edge at 4.0 is 0.3 away against 0.5
        // to 3.0, so the gap returned is 3.7-4.0.
        assertEquals(ghz("3.7", "4.0"), spectrum.getSmallestGapTo(ghz("3.5", "3.7")));
    }
}
