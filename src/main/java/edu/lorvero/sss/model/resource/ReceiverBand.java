package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.util.EnumerationUtility;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The receiver bands of the EVLA, from the 4 band up to the Q band.
 * <p>
 * Each band has three nested frequency ranges: the nominal range the receiver is built for, the
 * widest range it can still be used in (the outermost of its extended ranges), and the tuning
 * limits of the LO/IF system behind it. The tuning limits are those that EvlaAntennaElectronics
 * uses for the band, taken over both the 3-bit and the 8-bit samplers.
 * </p>
 */
public enum ReceiverBand {
    /**
     * Columns are display name, VLA frequency name, nominal low and high, extended low and high,
     * and tuning low and high, all in GHz. The 4 and P bands have linear feeds.
     */
    EVLA_4 ("4",  "4", "0.058",  "0.084",  "0.054",  "0.086",  "0.000",  "1.152",  true),
    /**
     * Keep each row nested: nominal inside extended inside tuning. For example, P is 0.224–0.480
     * inside 0.200–0.500 inside 0.000–1.152.
     */
    EVLA_P ("P",  "P", "0.224",  "0.480",  "0.200",  "0.500",  "0.000",  "1.152",  true),
    EVLA_L ("L",  "L", "1.000",  "2.000",  "0.900",  "2.100",  "0.000",  "3.000",  false),
    EVLA_S ("S",  "S", "2.000",  "4.000",  "1.800",  "4.200",  "1.000",  "6.000",  false),
    EVLA_C ("C",  "C", "4.000",  "8.000",  "3.600",  "8.400",  "2.000",  "10.000", false),
    /**
     * X shows the nesting with the closest margins: nominal 8–12 GHz, extended 7.6–12.4, tuning
     * 7.5–12.5.
     */
    EVLA_X ("X",  "X", "8.000",  "12.000", "7.600",  "12.400", "7.500",  "12.500", false),
    /**
     * The extended and tuning ranges share the 11.5 GHz low edge, so nesting allows equal edges.
     */
    EVLA_Ku("Ku", "U", "12.000", "18.000", "11.500", "18.600", "11.500", "19.500", false),
    EVLA_K ("K",  "K", "18.000", "26.500", "17.150", "27.350", "16.000", "28.000", false),
    EVLA_Ka("Ka", "A", "26.500", "40.000", "25.200", "41.200", "24.660", "41.268", false),
    EVLA_Q ("Q",  "Q", "40.000", "50.000", "39.000", "50.400", "38.000", "50.484", false);

    /**
     * Orders bands by frequency: by the low edge of the nominal range, then by its high edge.
     */
    public static final Comparator<ReceiverBand> LOW_TO_HIGH_COMPARATOR =
        new Comparator<ReceiverBand>() {
            @Override
            public int compare(ReceiverBand a, ReceiverBand b) {
                FrequencyRange rangeA = a.nominalRange;
                FrequencyRange rangeB = b.nominalRange;
                // The nominal low edges of all bands differ, so the high-edge tie-break never
                // decides for these rows. The resulting order matches declaration order.
                int result = rangeA.getLowFrequency().compareTo(rangeB.getLowFrequency());
                if (result == 0)
                    result = rangeA.getHighFrequency().compareTo(rangeB.getHighFrequency());
                return result;
            }
        };

    /**
     * The name of the one extended range each band is given.
     */
    private static final String EXTENDED_RANGE_NAME = "reduced-performance";

    private final String          displayName;
    private final String          frequencyName;
    private final FrequencyRange  nominalRange;
    private final List<NamedRange> extendedRanges;
    private final FrequencyRange  tuningLimits;
    private final boolean         linearFeeds;

    ReceiverBand(String dispName, String freqName, String nominalLow, String nominalHigh,
                 String extendedLow, String extendedHigh, String tuningLow, String tuningHigh,
                 boolean linear) {
        displayName   = dispName;
        frequencyName = freqName;
        nominalRange  = new FrequencyRange(new Frequency(nominalLow), new Frequency(nominalHigh));
        // Each extended range contains the one before it, starting from the nominal range.
        extendedRanges = new ArrayList<NamedRange>();
        // Only one extended range is built, so getWidestRange always returns it rather than the
        // nominal range.
        extendedRanges.add(new NamedRange(EXTENDED_RANGE_NAME,
                new FrequencyRange(new Frequency(extendedLow), new Frequency(extendedHigh))));
        tuningLimits  = new FrequencyRange(new Frequency(tuningLow), new Frequency(tuningHigh));
        linearFeeds   = linear;
    }

    /**
     * Returns the band whose name or display text matches the given text, ignoring case, or null
     * if none does. For example, "EVLA_Ku" gives EVLA_Ku.
     */
    public static ReceiverBand fromString(String text) {
        return EnumerationUtility.getSharedInstance().enumFromString(ReceiverBand.class, text);
    }

    /**
     * The short name of the band, e.g. "X" or "Ku".
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * The one-letter name the VLA gives the band; it differs from the display name only for Ku
     * ("U") and Ka ("A").
     */
    public String getFrequencyName() {
        return frequencyName;
    }

    /**
     * Every band is a receiver of the EVLA.
     */
    public TelescopeType getTelescope() {
        return TelescopeType.EVLA;
    }

    /**
     * The polarizations of the band's feeds: X and Y for the linear 4 and P bands, R and L for
     * all others. The set is a copy.
     */
    public Set<PolarizationType> getPolarizations() {
        return linearFeeds ? EnumSet.of(PolarizationType.X, PolarizationType.Y)
                           : EnumSet.of(PolarizationType.R, PolarizationType.L);
    }

    /**
     * The range the receiver is built for. The range is a copy.
     */
    public FrequencyRange getNominalRange() {
        // A clone, so callers cannot alter the stored range.
        return nominalRange.clone();
    }

    /**
     * The ranges beyond the nominal one in which the receiver still works, with reduced
     * performance, ordered from the innermost outward. The list and its ranges are copies.
     */
    public List<NamedRange> getExtendedRanges() {
        // The NamedRange objects themselves are shared, but each getRange hands out a fresh clone.
        return new ArrayList<NamedRange>(extendedRanges);
    }

    /**
     * The outermost extended range, or the nominal range if there is none. The range is a copy.
     */
    public FrequencyRange getWidestRange() {
        // The last entry is the outermost, since the list runs from the innermost outward.
        return extendedRanges.isEmpty() ? getNominalRange()
                                        : extendedRanges.get(extendedRanges.size() - 1).getRange();
    }

    /**
     * The sky frequencies the LO/IF system can deliver for this band, e.g. 7.5 to 12.5 GHz for
     * X. The range is a copy.
     */
    public FrequencyRange getTuningLimits() {
        return tuningLimits.clone();
    }

    /**
     * A frequency range with a name, such as one of a receiver's extended ranges.
     */
    public static class NamedRange {
        private final String         name;
        private final FrequencyRange range;

        NamedRange(String name, FrequencyRange range) {
            this.name  = name;
            this.range = range;
        }

        public String getName() {
            return name;
        }

        /**
         * The range is a copy.
         */
        public FrequencyRange getRange() {
            return range.clone();
        }
    }
}
