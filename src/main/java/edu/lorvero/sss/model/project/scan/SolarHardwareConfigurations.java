package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.util.EnumerationUtility;

/*
   No Sun - 0, No Solar Hardware In LoIF path
   Quiet Sun - 1, Solar Attenuators with Low Noise Internal Cal
   Active Sun - 2, Solar Attenuators with High Noise Internal Cal
   HNA Sun - 3, Noise Reverse Coupler Setup (L-band Only)
*/

public enum SolarHardwareConfigurations
{
    /**
     * The int is the ID that fromInt matches; keep the two in step when adding a value.
     */
    NO_SUN("LoIfSetup.NO_SUN", 0, "No Solar Hardware In LoIF path"),
    QUIET_SUN("LoIfSetup.QUIET_SUN", 1, "Solar Attenuators with Low Noise Internal Cal"),
    ACTIVE_SUN("LoIfSetup.ACTIVE_SUN", 2, "Solar Attenuators with High Noise Internal Cal"),
    HNA_SUN("LoIfSetup.HNA_SUN", 3, "Noise Reverse Coupler Setup (L-band Only)");


    private String nmsDesignation;
    private int solarCfgID;
    private String description;


    SolarHardwareConfigurations(String nmsDesignation, int configID, String uiDescription)
    {
        this.nmsDesignation = nmsDesignation;
        solarCfgID          = configID;
        description         = uiDescription;
    }

    public String getNmsDesignation()
    {
        return nmsDesignation;
    }

    public int getSolarCfgID()
    {
        return solarCfgID;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Uses the shared enum text, not the description, so changing it changes the text other code
     * reads back.
     */
    @Override
    public String toString()
    {
        return EnumerationUtility.getSharedInstance().enumToString( this );
    }

    public static SolarHardwareConfigurations fromInt( int config )
    {
        switch( config )
        {
        case 0:
            return NO_SUN;
        case 1:
            return QUIET_SUN;
        case 2:
            return ACTIVE_SUN;
        case 3:
            return HNA_SUN;
        default:
            return NO_SUN;
        }
    }
}
