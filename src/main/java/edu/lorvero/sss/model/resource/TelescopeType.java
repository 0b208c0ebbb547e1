package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.model.resource.evla.EvlaAntennaElectronics;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The telescopes a resource can be made for, with the receivers, backends, electronics and
 * location of each.
 * <p>
 * The EVLA and the VLA, the same array before its expansion, share the EVLA electronics model;
 * the other telescopes get electronics that merely record which receivers are in use. The VLA had
 * no S or Ka band receivers and only the VLA correlator; the EVLA has both correlators, although
 * the VLA correlator is no longer fit for use.
 * </p>
 */
public enum TelescopeType implements ReceiverProvider {
    EVLA,
    VLA,
    GBT,
    OTHER;

    /**
     * The default telescope is the EVLA.
     */
    public static TelescopeType getDefault() {
        return EVLA;
    }

    /**
     * The receivers of this telescope; GBT and OTHER have none. The set is a copy.
     */
    @Override
    public Set<ReceiverBand> getReceivers() {
        // Starting empty is what gives GBT, OTHER and any new telescope no receivers.
        Set<ReceiverBand> receivers = EnumSet.noneOf(ReceiverBand.class);

        switch (this) {
            case EVLA:
                // allOf means a newly added ReceiverBand becomes an EVLA receiver at once, and a
                // VLA one unless removed below.
                receivers = EnumSet.allOf(ReceiverBand.class);
                break;
            case VLA:
                receivers = EnumSet.allOf(ReceiverBand.class);
                receivers.remove(ReceiverBand.EVLA_S);
                receivers.remove(ReceiverBand.EVLA_Ka);
                break;
            default:
                break;
        }

        return receivers;
    }

    /**
     * The sets of receivers that can observe at the same time. The 4 and P bands share one feed
     * system, so the EVLA and the VLA can use them together. The list is a copy.
     */
    @Override
    public List<Set<ReceiverBand>> getValidReceiverCombinations() {
        // A new list on every call; GBT and OTHER get an empty list, so no two of their receivers
        // count as combinable.
        List<Set<ReceiverBand>> combinations = new ArrayList<Set<ReceiverBand>>();

        if (this == EVLA || this == VLA) {
            combinations.add(EnumSet.of(ReceiverBand.EVLA_4, ReceiverBand.EVLA_P));
        }

        return combinations;
    }

    /**
     * The correlators a resource for this telescope may have. The list is a copy.
     */
    public List<CorrelatorName> getBackendTypes() {
        List<CorrelatorName> backends = new ArrayList<CorrelatorName>();

        switch (this) {
            case EVLA:
                backends.add(CorrelatorName.WIDAR);
                backends.add(CorrelatorName.VLA);
                break;
            case VLA:
                backends.add(CorrelatorName.VLA);
                break;
            default:
                break;
        }

        return backends;
    }

    /**
     * Makes new antenna electronics for this telescope: the EVLA model for the EVLA and the VLA,
     * otherwise electronics configured for the telescope's first receiver, if it has any.
     */
    public AntennaElectronics makeElectronics() {
        // A new object on every call, so two resources never share electronics.
        return (this == EVLA || this == VLA) ? new EvlaAntennaElectronics()
                                             : new NullAntennaElectronics(this);
    }

    /**
     * The location of this telescope; the EVLA and the VLA share the array center. OTHER has no
     * known location and gives the position at zero longitude and latitude.
     */
    public EarthPosition getLocation() {
        switch (this) {
            case EVLA:
            case VLA:
                return EarthPosition.VLA();
            case GBT:
                return EarthPosition.GBT();
            default:
                // Covers OTHER and any telescope added later without a known site.
                return new EarthPosition();
        }
    }

    /**
     * The default local oscillator settings for each receiver, keyed by the LO name, e.g.
     * "L302-1". The EVLA electronics apply them when they are configured for a band, until a
     * tuning sets the LOs. They put the basebands about the middle of the band's nominal range.
     * Only the EVLA has plans. The map and its frequencies are copies.
     */
    public Map<ReceiverBand, Map<String, Frequency>> getTuningPlan() {
        Map<ReceiverBand, Map<String, Frequency>> plans =
            new EnumMap<ReceiverBand, Map<String, Frequency>>(ReceiverBand.class);

        // Only the EVLA has plans; the VLA gets an empty map even though it uses the same
        // electronics model.
        if (this == EVLA) {
            // Row layout: index 0 is the band, then odd indexes hold LO names and the following
            // even indexes their frequencies. A row must have odd length, or row[lo + 1] runs past
            // the end; a misplaced type fails the casts. The EVLA_X row has 5 entries, so lo takes
            // 1 and 3.
            for (Object[] row : EVLA_TUNING_PLANS) {
                // A TreeMap keeps LO names sorted, e.g. "L301-1" before "L302-1", whatever order
                // the row lists them in.
                Map<String, Frequency> plan = new TreeMap<String, Frequency>();
                for (int lo = 1; lo < row.length; lo += 2) {
                    plan.put((String) row[lo], new Frequency((String) row[lo + 1]));
                }
                // A band listed twice would keep only its last row.
                plans.put((ReceiverBand) row[0], plan);
            }
        }

        return plans;
    }

    /**
     * Each row is a band followed by pairs of LO name and frequency in GHz. Up to Ku, where the
     * samplers default to 8 bits, these are the settings the band's tuner chooses for A0/C0 and
     * B0/D0 centered 0.512 GHz below and above the middle of the nominal range, or both on the
     * middle for the 4, P, L and S bands (the 4 and P bands then reach 0 to 1.024 GHz); an LO the
     * tuner leaves alone is left out. K, Ka and Q default to 3 bits: their four basebands lie side
     * by side, B/D below A/C, over about 8 GHz (18.2-26.0, 28.1-36.9 and 41.0-49.0 GHz).
     */
    private static final Object[][] EVLA_TUNING_PLANS = {
        { ReceiverBand.EVLA_4,  "L301-1", "11.904", "L301-2", "11.904",
                                "L302-1", "12.752", "L302-2", "12.752" },
        { ReceiverBand.EVLA_P,  "L301-1", "11.904", "L301-2", "11.904",
                                "L302-1", "12.752", "L302-2", "12.752" },
        { ReceiverBand.EVLA_L,  "L301-1", "11.904", "L301-2", "11.904",
                                "L302-1", "12.964", "L302-2", "12.964" },
        { ReceiverBand.EVLA_S,  "L301-1", "12.928", "L301-2", "12.928",
                                "L302-1", "12.488", "L302-2", "12.488" },
        { ReceiverBand.EVLA_C,  "L301-1", "15.488", "L301-2", "16.512",
                                "L302-1", "12.560", "L302-2", "12.560" },
        { ReceiverBand.EVLA_X,  "L302-1", "12.048", "L302-2", "13.072" },
        { ReceiverBand.EVLA_Ku, "L301-1", "12.160", "L301-2", "12.672",
                                "L302-1", "12.392", "L302-2", "12.392" },
        { ReceiverBand.EVLA_K,  "L301-1", "17.024", "L301-2", "11.904",
                                "L302-1", "14.096", "L302-2", "11.856",
                                "L302-3", "12.096", "L302-4", "13.856" },
        { ReceiverBand.EVLA_Ka, "L301-1", "14.976", "L301-2", "12.416",
                                "L302-1", "13.976", "L302-2", "12.000",
                                "L302-3", "11.976", "L302-4", "14.000" },
        { ReceiverBand.EVLA_Q,  "L301-1", "19.072", "L301-2", "12.160",
                                "L302-1", "14.264", "L302-2", "12.200",
                                "L302-3", "12.264", "L302-4", "14.200" },
    };
}
