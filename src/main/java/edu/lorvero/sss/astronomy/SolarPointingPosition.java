package edu.lorvero.sss.astronomy;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An ephemeris table of pointings on the sun, as read by the "ASE" reader,
 * {@link JplSolarEphemerisTableReader}. It is used and validated like any ephemeris table and
 * differs from one only by its type.
 */
@XmlRootElement
public class SolarPointingPosition extends EphemerisTable {

    @Override
    public SkyPositionType getType() {
        // Only the type differs; storage, lookup and validation all come from EphemerisTable.
        return SkyPositionType.SOLAR_POINTING;
    }
}
