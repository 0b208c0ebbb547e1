/*
 * Parses one ';'-separated PST source line into a name, an equatorial position, one velocity and a
 * list of group names, holding them in fields until fillSource copies them into a Source. Each
 * call to read starts with reset, which clears both the parsed values and the error list, so a
 * caller must take fillSource, getGroupNames and errors for a line before reading the next.
 * Columns are handled in order starting with the name, so later error messages can include it. A
 * line with missing or bad columns still yields partial values plus errors, and read reports
 * whether any error was recorded.
 */
package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.astronomy.VelocityConvention;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceVelocity;
import edu.lorvero.sss.model.source.Subsource;

import java.util.ArrayList;
import java.util.List;

/**
 *  The "elements" part of the line, separated by ";" denotes the source
 * attributes:
 * 
 *      [0]: name
 *      [1]: RA
 *      [2]: Dec
 *      [3]: Epoch
 *      [4]: [kilometers/sec.]
 *      [5]: [z]
 *      [6]: List of comma-separated group names
 * 
 * Tabs and commas are treated as ';' as well.
 */
class PstSourceReader extends PstSourceLineReader {
    private static final String DELIM = ";";
    
    private String sourceName;
    private Longitude ra;
    private Latitude dec;
    private Epoch epoch;
    private SourceVelocity velocity;
    /**
     * Filled by setGroups and cleared on each reset; callers receive copies through getGroupNames.
     */
    private List<String> groups = new ArrayList<String>();
    
    /**
     * Clears the state of this reader.  lineNum is the line number of the
     * text being read; it is used when reporting errors.
     */
    private void reset(int lineNum) {
        sourceName = null;
        ra = null;
        dec = null;
        epoch = null;
        velocity = null;
        groups.clear();
        
        lineNumber = lineNum;
        // Errors belong to one line only; the catalog reader copies them out before the next read
        // clears them.
        errors.clear();
    }
    
    /**
     * Populates a source with the data from this reader.
     * 
     * @param source the source to fill in.
     */
    void fillSource(Source source) {
        source.setName(sourceName);
        
        Subsource ss = source.getCentralSubsource();

        // Positions from this format are always equatorial, with RA as longitude and Dec as
        // latitude.
        SimpleSkyPosition position = new SimpleSkyPosition(
                CelestialCoordinateSystem.EQUATORIAL, epoch);
        position.setLongitude(ra);
        position.setLatitude(dec);
        
        ss.setPosition(position);
        ss.getVelocities().add(velocity);
    }
    
    List<String> getGroupNames() {
        // Returned as a copy so that the next reset, which clears groups, does not empty a list
        // the caller still holds.
        return new ArrayList<String>(groups);
    }
    
    boolean read(String line, int lineNum) {
        reset(lineNum);
        
        String[] tokens = tokenize(line);
        
        int colCount = tokens.length;
        
        // Each column is only parsed when present, so a short line fills the leading fields and
        // leaves the rest null, while the tokenize error marks the line as bad.
        if (colCount > 0) sourceName = tokens[0];
        if (colCount > 1) setRa(tokens[1]);
        if (colCount > 2) setDec(tokens[2]);
        if (colCount > 3) setEpoch(tokens[3]);
        // With exactly five columns the redshift defaults to a blank, so only the km/s value is
        // considered.
        if (colCount > 4) setVelocity(tokens[4], (colCount > 5 ? tokens[5] : " "));
        if (colCount > 6) setGroups(tokens[6]);
        
        return (errors.size() == 0);
    }
    
    /**
     * Make sure that we have at least MIN_COL_COUNT columns, trying
     * to take missing values into account.
     */
    private String[] tokenize(String line) {
        final int MIN_COL_COUNT = 6;
        final String CONSEC_DELIM = DELIM + DELIM;
        final String SPACED_CONSEC_DELIM = DELIM + " " + DELIM;
        
        // Tabs and commas become ';', so a comma-separated group list splits into extra pieces;
        // the split limit of seven keeps everything from the seventh column onward, all group
        // names included, in the last token.
        line = line.replaceAll("\t", DELIM);
        line = line.replaceAll(",", DELIM);

        // An empty field between two delimiters becomes a single space, which setVelocity trims
        // away. For example 'A;12:00:00;-30:00:00;J2000;;0.5' gives tokens 'A', '12:00:00',
        // '-30:00:00', 'J2000', ' ', '0.5', so the velocity is read as redshift 0.5.
        line = line.replaceAll(CONSEC_DELIM, SPACED_CONSEC_DELIM);        

        String[] tokens = line.split(DELIM, MIN_COL_COUNT + 1);

        // split always returns at least one element, so tokens[0] exists even for a line with no
        // delimiter.
        if (tokens.length < MIN_COL_COUNT)
            putError(tokens[0] + ": Found " + tokens.length + " columns.  " +
                    "Expected minimum of " + MIN_COL_COUNT);
        
        return tokens;
    }
    
    private void setEpoch(String text) {
        if (text == null)
            putError(sourceName + ": Found NULL equinox.");
            
        else {
            try {
                epoch = Epoch.fromString(text);
            } catch (Exception ex) {
                putError(sourceName + ": Trouble parsing " + text +
                        " as equinox: " + ex.getMessage());
            }
        }
    }
    
    private void setRa(String text) {
        if (text == null)
            putError(sourceName + ": Found NULL RA.");
            
        else {
            try {
                ra = Longitude.parse(text);
            } catch (Exception ex) {
                putError(sourceName + ": Trouble parsing " + text +
                        " as RA: " + ex.getMessage());
            }
        }
    }
    
    private void setDec(String text) {
        if (text == null)
            putError(sourceName + ": Found NULL Declination.");
            
        else {
            try {
                dec = Latitude.parse(text);
            } catch (Exception ex) {
                putError(sourceName + ": Trouble parsing " + text +
                        " as Dec: " + ex.getMessage());
            }
        }
    }
    
    private void setVelocity(String kms, String redshift) {
        kms = kms.trim();
        redshift = redshift.trim();
        
        // Exactly one of the two velocity columns must be non-blank; both or neither records an
        // error and leaves velocity null.
        if (kms.length() > 0) {
            if (redshift.length() > 0)
                putError(sourceName + ": Found both a km/s velocity (" + kms +
                        ") and a redshift (" + redshift + "); only one is allowed.");
            else
                setVelocityKms(kms);
        } else {
            if (redshift.length() == 0)
                putError(sourceName +
                        ": Found neither km/s nor redshift velocity.");
            else
                setVelocityRedshift(redshift);
        }
    }
    
    private void setVelocityKms(String kms) {
        try {
            // velocity is assigned before the value is parsed, so if the LinearVelocity
            // constructor throws NumberFormatException it stays set with a convention but no
            // radial velocity.
            velocity = new SourceVelocity();
            // km/s values are taken in the radio convention.
            velocity.setConvention(VelocityConvention.RADIO);
            velocity.setRadialVelocity(new LinearVelocity(kms,
                    LinearVelocityUnits.KILOMETERS_PER_SECOND));
        } catch (NumberFormatException ex) {
            putError(sourceName + ": Could not parse '" + kms +
                    "' as a km/s velocity value.");
        }
    }
    
    private void setVelocityRedshift(String redshift) {
        try {
            velocity = new SourceVelocity();
            velocity.setConvention(VelocityConvention.REDSHIFT);
            velocity.setRadialVelocity(new LinearVelocity(redshift,
                    LinearVelocityUnits.Z));
        } catch (NumberFormatException ex) {
            putError(sourceName + ": Could not parse '" + redshift +
                    "' as a redshift value.");
        }
    }
    
    private void setGroups(String groupText) {
        // groupText is the last token and may still hold ';' between names, from commas, tabs or
        // later columns; blank pieces, such as those left by a trailing comma, are dropped.
        String[] groupNames = groupText.split(DELIM);
        
        for (String name : groupNames) {
            name = name.trim();
            
            if (name.length() > 0)
                groups.add(name);
        }
    }
}
