/*
 * Holds class-wide values shared by the OSRO tools. It keeps a list of receiver bands, copied once
 * from the EVLA telescope type when the class loads, and three fixed frequencies of 32, 128 and
 * 1024 MHz, each exposed through a static getter.
 */
package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.TelescopeType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class provides configuration which is global to the OSRO
 * implementation.
 * </p>
 */
public class OsroGlobalConfiguration {

    // ---------------

    private static final List<ReceiverBand> validReceivers =
            new ArrayList<ReceiverBand>(
                    TelescopeType.EVLA.getReceivers()
            );

    /**
     * Returns the static list itself, not a copy, so any change a caller makes to it is seen by
     * every later caller.
     */
    public static List<ReceiverBand>
    getValidReceivers() {
        return validReceivers;
    }

    // ---------------

    private static final Frequency c128Mhz = new Frequency(
            "128",
            FrequencyUnits.MEGAHERTZ);

    private static final Frequency c32Mhz = new Frequency(
            "32",
            FrequencyUnits.MEGAHERTZ);

    private static final Frequency c1024Mhz = new Frequency(
            "1024",
            FrequencyUnits.MEGAHERTZ);

    public static Frequency get128Mhz() {
        return c128Mhz;
    }

    public static Frequency get1024Mhz() {
        return c1024Mhz;
    }

    public static Frequency get32Mhz() {
        return c32Mhz;
    }

}
