package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.model.resource.TelescopeConfiguration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One arm of the EVLA's Y. Its pads are named after the arm's initial and their station number,
 * e.g. E01 to E72 on the East arm. Each configuration occupies nine stations per arm: D the
 * numbers 1 to 9, C every second number up to 18, B every fourth up to 36 and A every eighth up
 * to 72.
 */
public class EvlaAntennaArrayArm {

    /**
     * The union of the stations of D (1-9), C (2-18 by 2), B (4-36 by 4) and A (8-72 by 8): 9 + 5
     * + 5 + 5 = 24 pads.
     */
    private static final int[] STATION_NUMBERS =
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 14, 16, 18, 20, 24, 28, 32, 36, 40, 48, 56, 64, 72};

    private static final int PADS_PER_CONFIGURATION = 9;
    /**
     * A letter's index gives the station step 1 << index: D 1, C 2, B 4, A 8.
     */
    private static final String CONFIGURATION_LETTERS = "DCBA";
    static final String HYBRID_MARK = "n";
    private static final String TRANSITION_MARK = "to";

    private final EvlaAntennaArray array;

    // package visibility; read by EvlaAntennaArray
    final List<EvlaAntennaPad> padsAll;

    EvlaAntennaArrayArm(String armName, EvlaAntennaArray owner) {
        array = owner;
        padsAll = new ArrayList<EvlaAntennaPad>();
        // Only the first character of the arm name is used; an empty name throws.
        char initial = armName.charAt(0);
        for (int station : STATION_NUMBERS) {
            // Zero-padding makes station 1 "E01"; getOccupiedPads parses the digits after the
            // initial back to 1.
            padsAll.add(new EvlaAntennaPad(String.format("%c%02d", initial, station)));
        }
    }

    /**
     * A new list of this arm's pads, ordered outward from the array center. The caller may change
     * the list without touching the arm.
     */
    public List<EvlaAntennaPad> getPads() {
        refreshPadData();
        List<EvlaAntennaPad> pads = new ArrayList<EvlaAntennaPad>(padsAll);
        // Distances are read after refreshPadData, so they are current when sorting.
        pads.sort(Comparator.comparingDouble(pad -> pad.metersFromCenter));
        return pads;
    }

    /**
     * Null if this arm has no pad of that name.
     */
    public EvlaAntennaPad getPad(String padName) {
        refreshPadData();
        for (EvlaAntennaPad pad : padsAll) {
            if (pad.getName().equals(padName)) {
                return pad;
            }
        }
        return null;
    }

    /**
     * The pad on which the named antenna stands, or null if it stands on none of this arm's pads.
     */
    public EvlaAntennaPad findAntenna(String antennaName) {
        refreshPadData();
        for (EvlaAntennaPad pad : padsAll) {
            if (pad.hasAntenna() && pad.antennaName.equals(antennaName)) {
                return pad;
            }
        }
        return null;
    }

    /**
     * The pads this arm's antennas stand on in the given configuration. A hybrid such as BnA puts
     * the North arm in the second configuration and the other arms in the first; a move such as
     * CtoCnB counts the pads of both ends. ANY occupies every pad.
     */
    public List<EvlaAntennaPad> getOccupiedPads(TelescopeConfiguration cfg) {
        refreshPadData();
        List<EvlaAntennaPad> occupied = new ArrayList<EvlaAntennaPad>();

        if (TelescopeConfiguration.ANY.equals(cfg)) {
            occupied.addAll(padsAll);
        }
        else if (cfg != null) {
            // Names are VLA_ followed by the configuration code, e.g. VLA_DnCtoD.
            String code = cfg.name().substring(cfg.name().indexOf('_') + 1);
            List<Integer> stations = new ArrayList<Integer>();
            for (String end : code.split(TRANSITION_MARK)) {
                addStationsOf(getArmConfiguration(end), stations);
            }
            for (EvlaAntennaPad pad : padsAll) {
                if (stations.contains(Integer.valueOf(pad.getName().substring(1)))) {
                    occupied.add(pad);
                }
            }
        }
        return occupied;
    }

    /**
     * The configuration of this arm within a configuration code such as "B" or "BnA": the letter
     * before the hybrid mark.
     */
    String getArmConfiguration(String code) {
        int hybrid = code.indexOf(HYBRID_MARK);
        return (hybrid < 0) ? code : code.substring(0, hybrid);
    }

    private void addStationsOf(String configurationLetter, List<Integer> stations) {
        // D uses every station number, C every second, B every fourth and A every eighth.
        int letterIndex = CONFIGURATION_LETTERS.indexOf(configurationLetter);
        // The length check rejects "" and strings like "CB", which indexOf would otherwise find
        // within "DCBA".
        if (configurationLetter.length() == 1 && letterIndex >= 0) {
            int step = 1 << letterIndex;
            for (int i = 1; i <= PADS_PER_CONFIGURATION; i++) {
                stations.add(i * step);
            }
        }
    }

    private void refreshPadData() {
        if (array.padDataIsStale()) {
            array.updatePadData();
        }
    }
}
