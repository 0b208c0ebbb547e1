package edu.lorvero.sss.astronomy;

/**
 * Reads the "ASE" tables: JPL Horizons observer tables whose target is the sun, in the same row
 * layout as {@link JplEphemerisTableReader}. A table made by this reader is a
 * {@link SolarPointingPosition}; when an existing table is given, its rows are added to it as
 * they are.
 */
public class JplSolarEphemerisTableReader extends JplEphemerisTableReader {

    public JplSolarEphemerisTableReader() {
    }

    @Override
    EphemerisTable makeTable() {
        // Only tables made here are SolarPointingPosition; a table passed to read keeps its own
        // class.
        EphemerisTable table = new SolarPointingPosition();
        table.setOriginOfInformation("JPL Horizons solar ephemeris");
        return table;
    }
}
