package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.util.EnumerationUtility;
import edu.lorvero.sss.util.StringUtil;

/**
 * Enumerated type for the intents of a scan.  Each intent carries an abbreviation and
 * the name of the matching SDM intent.
 */
public enum ScanIntent {

    OBSERVE_TARGET("ObsTgt",           "OBSERVE_TARGET"), // Normal observation

    CALIBRATE_BANDPASS("CalBP",        "CALIBRATE_BANDPASS"),  // Bandpass calibration
    CALIBRATE_FLUX_DENSITY_SCALE("CalFlux", "CALIBRATE_FLUX"), // Flux density scale cal
    CALIBRATE_COMPLEX_GAIN("CalGain",  "CALIBRATE_PHASE"),     // Atm./complex gain in antenna based interferometry

    CALIBRATE_POLARIZATION_ANGLE("CalPolAng", "CALIBRATE_POL_ANGLE") ,   // Determination of polarization angle
    CALIBRATE_POLARIZATION_LEAKAGE("CalPolLeak", "CALIBRATE_POL_LEAKAGE"), // Polarization leakage calibration

    DETERMINE_ANTENNA_POSITIONS("DetPos", "CALIBRATE_ANTENNA_POSITIONS"),

    CALIBRATE_OFFSET_POINTING("CalOffPtg", "CALIBRATE_POINTING"),
    DETERMINE_AUTOPHASE("DetAutoPh", "CALIBRATE_ANTENNA_PHASE"),
    /**
     * This constant returns fixed text. Every other constant is formatted by enumToString.
     */
    MEASURE_RFI("MsrRFI", "MEASURE_RFI") { public String toString(){ return "Measure RFI"; } },
    CALIBRATE_DELAY("CalDelay",        "CALIBRATE_DELAY"),
    DETERMINE_ANTENNA_GLOBAL_POINTING_MODEL("CalGlbPtg", "POINTING_MODEL"),
    MAP_ANTENNA_SURFACE("MapSurf",     "MAP_ANTENNA_SURFACE"),
    CALIBRATE_FOCUS("CalFocus",        "CALIBRATE_FOCUS"),
    DETERMINE_SINGLE_DISH_POINTING("DetSDPtg", "UNSPECIFIED"),
    DETERMINE_OPACITY_TIPPING_STYLE("DetTau", "DO_SKYDIP"),
    OBSERVE_PULSAR("ObsPsr",           "UNSPECIFIED"),
    TIME_PULSAR("TimePsr",             "UNSPECIFIED"),

    CALIBRATE_AMPLITUDE("CalAmp", "CALIBRATE_AMPLI"),
    CALIBRATE_PHASE("CalPhase", "CALIBRATE_PHASE"),

    SET_ATTENUATOR_GAIN("SetAtnGain",  "SYSTEM_CONFIGURATION"),   // Receiver attenuator setting calibration

    OTHER("Other", "UNSPECIFIED");

    private String abbr;
    private String sdmText;

    ScanIntent( String abbreviation, String sdmName )
    {
        this.abbr = abbreviation;
        this.sdmText = sdmName;
    }

    /**
     * Returns the intent to use when it is impossible to infer exactly what the intent is.
     * Currently, <code>OBSERVE_TARGET</code> is returned.
     * @return the intent used as a default
     */
    public static ScanIntent getDefault()
    {
        return OBSERVE_TARGET;
    }

    public String getAbbreviation()
    {
        return this.abbr;
    }

    public String getSdmText()
    {
        return this.sdmText;
    }

    @Override
    public String toString()
    {
        return EnumerationUtility.getSharedInstance().enumToString( this );
    }

    /**
     * Attempt to find the intent matching <code>text</code>, first by name and then,
     * ignoring case, by abbreviation.
     * @param text string name to derive the associated <code>ScanIntent</code> from
     * @return the intent matching <code>text</code> or null if none is found
     */
    public static ScanIntent fromString( String text )
    {
        // Name matching is tried first. Only when it fails is the normalized text compared,
        // ignoring case, against abbreviations in declaration order. The first match wins.
        ScanIntent result = EnumerationUtility.getSharedInstance().enumFromString( ScanIntent.class, text );
        if ( result == null )
        {
            text = StringUtil.getInstance().normalizeString( text );
            for( ScanIntent si : ScanIntent.values() )
            {
                if ( text.equalsIgnoreCase( si.getAbbreviation() ) )
                {
                    result = si;
                    break;
                }
            }
        }

        return result;
    }
}
