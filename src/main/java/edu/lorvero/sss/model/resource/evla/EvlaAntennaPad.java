package edu.lorvero.sss.model.resource.evla;

/**
 * One antenna pad of the EVLA. The array fills in the pad's position and the name of the antenna
 * standing on it, if any, when it refreshes its pad data.
 */
public class EvlaAntennaPad {

    private String name;

    // package visibility; set by EvlaAntennaArray
    String antennaName;
    /**
     * The position fields stay 0 until the array fills them in, so a zero here can mean a position
     * that has not been set yet.
     */
    double metersFromCenter;
    double xMeters;
    double yMeters;
    double zMeters;

    EvlaAntennaPad(String padName) {
        name = padName;
        // null means no antenna is known on this pad; hasAntenna depends on it.
        antennaName = null;
    }

    public String getName() {
        return name;
    }

    /**
     * True once the array has learned of an antenna standing on this pad.
     */
    public boolean hasAntenna() {
        return antennaName != null;
    }
}
