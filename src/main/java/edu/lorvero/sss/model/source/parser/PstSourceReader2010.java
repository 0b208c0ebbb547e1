package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.astronomy.VelocityConvention;
import edu.lorvero.sss.astronomy.VelocityFrame;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceVelocity;
import edu.lorvero.sss.model.source.Subsource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Parses one semicolon-delimited catalog line per call to read and keeps the parsed values until
 * the next call, when fillSource copies them into a Source.
 */
class PstSourceReader2010 extends PstSourceLineReader {

    /**
     * The field delimiter for a file in this format.
     */
    static final String FIELD_DELIM = ";";

    /**
     * This delimiter is used in fields that allow for multiple values,
     * such as the groups field.
     */
    static final String MULTI_VALUE_DELIM = ",";

    /**
     * Expected number of columns, including empty ones.
     */
    private static final int REQUIRED_COL_COUNT_2013 = 10;

    // Per-line, temporary values.
    private String sourceName;
    /**
     * This one list is cleared and refilled for every line, so getGroupNames hands out a copy
     * rather than this list.
     */
    private List<String> groups = new ArrayList<String>();
    private CelestialCoordinateSystem coordSys;
    private Epoch equinox;
    private Longitude longitude;
    private Latitude latitude;
    private VelocityFrame restFrame;
    private VelocityConvention convention;
    private BigDecimal speed;
    private String calibratorFlag;
    /**
     * True only when frame, convention and speed were all non-empty on the current line;
     * fillSource adds a velocity only then.
     */
    private boolean haveVelocityTrio;

    /**
     * Clears out all the per-line values and readies the importer
     * to receive the next line of data from the source file.
     *
     * @param lineNum The line number to which next line will correspond.
     */
    private void reset(int lineNum) {
        // Every per-line field goes back to null so that a short line cannot inherit values from
        // the line before it.
        sourceName = null;
        coordSys = null;
        equinox = null;
        longitude = null;
        latitude = null;
        restFrame = null;
        convention = null;
        speed = null;
        calibratorFlag = null;
        haveVelocityTrio = false;
        groups.clear();
        lineNumber = lineNum;
        // Errors are cleared here so that the result of read reflects only the current line.
        errors.clear();
    }

    /**
     * Fills the source parameter with data entered from the most
     * recently imported line of data.
     *
     * @param source The source to be filled.
     */
    @Override
    void fillSource(Source source) {
        // Fill the source.
        source.setName(sourceName);
        Subsource ss = source.getCentralSubsource();
        SimpleSkyPosition position
            = new SimpleSkyPosition(coordSys, equinox);
        position.setLongitude(longitude);
        position.setLatitude(latitude);
        ss.setPosition(position);
        // A line with no velocity fields leaves the central subsource's velocity list untouched.
        if (haveVelocityTrio) {
            SourceVelocity velocity = new SourceVelocity();
            velocity.setConvention(convention);
            velocity.setRestFrame(restFrame);
            LinearVelocityUnits units = LinearVelocityUnits.KILOMETERS_PER_SECOND;
            // Redshift is a unitless ratio, so its speed is stored in Z units; all other
            // conventions use km/s.
            if (convention!=null && convention.equals(VelocityConvention.REDSHIFT)) {
                units = LinearVelocityUnits.Z;
            }
            velocity.setRadialVelocity(new LinearVelocity(speed, units));
            ss.getVelocities().add(velocity);
        }
        // Only a recognized Y/y/N/n flag is stored, and it keeps the case it had in the file.
        if (calibratorFlag != null) {
            source.getUserDefinedValues().put("pst.calibratorFlag", calibratorFlag);
        }

    }

    /**
     * Retrieve the list of names of the groups to which this source
     * was a member in the import data. 
     *
     * @return Group names.
     */
    @Override
    List<String> getGroupNames() {
        return new ArrayList<String>(groups);
    }

    /**
     * Reads a single line from the catalog.
     *
     * @param line The line to be interpreted.
     * @param lineNum The line's number within the catalog.
     *
     * @return true if the line was successfully parsed; else false.
     */
    @Override
    boolean read(String line, int lineNum) {
        // This must run first: the setters below append to the error list and fill the per-line
        // fields.
        reset(lineNum);

        String[] tokens = tokenize(line);
        int colCount = tokens.length;

        // split always returns at least one element, even for an empty line, so this test always
        // passes.
        if (colCount>0) {
            // The name is set first because the error messages from the later setters include
            // sourceName; without a name they read "null: ...".
            setName(tokens[0]);
        }
        if (colCount>1) {
            setGroups(tokens[1]);
        }
        if (colCount>2) {
            setCoordSys(tokens[2]);
        }
        if (colCount>3) {
            setEpoch(tokens[3]);
        }
        if (colCount>4) {
            setLongitude(tokens[4]);
        }
        if (colCount>5) {
            setLatitude(tokens[5]);
        }

        // A line with too few columns still reaches setVelocity with empty strings, which gives no
        // trio and no velocity error.
        String frame = "";
        String conv = "";
        String v = "";
        if (colCount>6) {
            frame = tokens[6];
        }
        if (colCount>7) {
            conv = tokens[7];
        }
        if (colCount>8) {
            v = tokens[8];
        }
        setVelocity(frame, conv, v);

        if (colCount>9) {
            setPstCalibratorFlag(tokens[9]);
        }

        // Every problem has already been logged with a fallback value in place, so false means the
        // line had errors, not that nothing was filled.
        return errors.size()==0;
    }

    /**
     * Splits the given line into its various field values and does
     * some minimal error checking.
     *
     * @param line The line to be parsed.
     *
     * @return Various field values of line.
     */
    private String[] tokenize(String line) {
        // The -1 limit keeps trailing empty strings, so blank trailing columns still count toward
        // the column total.
        String[] tokens = line.split("\\" + FIELD_DELIM, -1);
        // Each line is expected to end with the delimiter. For example, "a;b;c;d;e;f;g;h;i;j;"
        // splits into 11 tokens and counts as 10 columns, while the same line without the final
        // ";" counts as 9 and logs an error.
        int tokenCount = tokens.length - 1; // The final column is not counted.

        // Check the number of fields.
        if (tokenCount!=REQUIRED_COL_COUNT_2013) {
            // The check runs before trimming, so the name in this message can still carry
            // surrounding whitespace.
            putError(tokens[0] + ": Found " + (tokens.length-1) + " columns; "
                + "expected " + REQUIRED_COL_COUNT_2013 + ".");
        }

        // Remove any whitespace from around values.
        for (int t=tokens.length-1; t>=0; t--) {
            tokens[t] = tokens[t].trim();
        }

        return tokens;
    }

    /**
     * Looks at the given text as the source name.
     *
     * @param text The text to evaluate.
     */
    private void setName(String text) {
        if (text==null || text.length()==0)
            putError("No source name found.");
        else
            this.sourceName = text;
    }

    /**
     * Looks at the given text as a comma separated list of group names.
     *
     * @param groupText The text listing the group names.
     */
    private void setGroups(String groupText) {
        // Empty entries are dropped and duplicates are kept, so " a,,b ,a" gives [a, b, a] and a
        // blank field gives no groups.
        String[] groupNames = groupText.split(MULTI_VALUE_DELIM);
        for (String name : groupNames) {
            name = name.trim();
            if (name.length() > 0) {
                groups.add(name);
            }
        }
    }

    /**
     * Looks at the given text as a celestial coordinate system.
     * To ensure that a source is definitely created when a line is
     * given, some sensible default is set; this value is likely to
     * change should an error be logged.
     *
     * @param text The text to evaluate.
     */
    private void setCoordSys(String text) {
        // A blank coordinate system is allowed and falls back to the default without an error;
        // only unrecognized text is an error.
        if (text==null || text.length()==0)
            this.coordSys = CelestialCoordinateSystem.getDefault();
        else {
            this.coordSys = CelestialCoordinateSystem.fromString(text);
            if (this.coordSys == null) {
                putError(sourceName + ": Did not recognize '" + text
                    + "' as coordinate system. Expected one of "
                    + "[ecliptic, equatorial, galactic].");
                this.coordSys = CelestialCoordinateSystem.getDefault();
            }
        }
    }

    /**
     * Looks at the given text as an epoch (e.g. J2000)
     * To ensure that a source is definitely created when a line is
     * given, some sensible default is set; this value is likely to
     * change should an error be logged.
     *
     * @param text The text to evaluate.
     */
    private void setEpoch(String text) {
        if (text==null || text.length()==0)
             this.equinox = Epoch.getDefault();
        else {
            this.equinox = Epoch.fromString(text);
            if (this.equinox == null) {
                putError(sourceName + ": Did not recognize '" + text
                    + "' as an epoch. Expected one of [J2000, B1950].");
                this.equinox = Epoch.getDefault();
            }
        }
    }

    /**
     * Looks at the given text as a longitude value.
     * To ensure that a source is definitely created when a line is
     * given, some sensible default is set; this value is likely to
     * change should an error be logged.
     *
     * @param text The text to interpret as a longitude/right ascension
     * value.
     */
    private void setLongitude(String text) {
        // Unlike the coordinate system and epoch, a blank longitude is an error; the empty
        // Longitude only lets fillSource still build a position.
        if (text==null || text.length()==0) {
            putError(sourceName + ": Found empty longitude.");
            this.longitude = new Longitude();
        }
        else {
            try {
                longitude = Longitude.parse(text);
            }
            catch (Exception ex) {
                putError(sourceName + ": Did not recognize '" + text
                         + "' as a longitude: " + ex.getMessage());
                this.longitude = new Longitude();
            }
        }
    }

    /**
     * Looks at the given text as a latitude value.
     * To ensure that a source is definitely created when a line is
     * given, some sensible default is set; this value is likely to
     * change should an error be logged.
     *
     * @param text The text to interpret as a latitude/declination
     * value.
     */
    private void setLatitude(String text) {
        if (text==null || text.length()==0) {
            putError(sourceName + ": Found empty latitude.");
            this.latitude = new Latitude();
        }
        else {
            try {
                latitude = Latitude.parse(text);
            }
            catch (Exception ex) {
                putError(sourceName + ": Did not recognize '" + text
                         + "' as a latitude: " + ex.getMessage());
                this.latitude = new Latitude();
            }
        }
    }

    /**
     * Looks at the given texts as the fields for a source velocity.
     *
     * @param frameText The velocity reference frame.
     * @param convText The velocity convention.
     * @param speedText The speed/velocity value.
     */
    private void setVelocity(String frameText, String convText, String speedText) {
        // If even one is specified, all must be specified.
        boolean haveFrame = (frameText!=null && frameText.length()>0);
        boolean haveConv = (convText!=null && convText.length()>0);
        boolean haveSpeed = (speedText!=null && speedText.length()>0);
        // This must be set before the three setters below, because each of them reads it.
        this.haveVelocityTrio = (haveFrame && haveConv && haveSpeed);
        boolean haveSomething = (haveFrame || haveConv || haveSpeed);
        // A partial trio is reported once here; the individual setters do not report the missing
        // parts because haveVelocityTrio is false.
        if (haveSomething && !haveVelocityTrio) {
            putError(sourceName + ": Either all three velocity fields must be "
                              + "specified or all must be left blank.");
        }

        // These still run on a partial or empty trio, so any values that are present are validated
        // and the fields get their defaults.
        setRestFrame(frameText);
        setVeloConv(convText);
        setSpeed(speedText);
    }

    /**
     * Looks at the given text as a pst calibrator flag value. The value
     * is Y|y|N|n; a recognized value is stored unchanged as the
     * calibratorFlag string.
     *
     * @param flagText The text to interpret as a calibrator flag value.
     */
    private void setPstCalibratorFlag(String flagText) {
        // Only codes 0 and 1 keep the text, and only code 3 logs an error. Any other code leaves
        // the flag null with no error.
        int b = textToBoolean(flagText);
        calibratorFlag = (b==BOOL_NO || b==BOOL_YES) ? flagText : null;
        if (b==BOOL_CRAP) {
            putError(sourceName + ": Expected one of Y, y, N, or n "
                + "in column 10 (isCalibrator) but found '" + flagText + "'.");
        }
    }

    /**
     * The only reference frames supported by this PstSourceCatalogParser.
     */
    private static final HashSet<VelocityFrame> VALID_FRAMES
        = new HashSet<VelocityFrame>();

    /**
     * The comma-separated list of the valid velocity reference frames that
     * can be used with this PstSourceCatalogParser class.
     */
    private static final StringBuilder VALID_FRAMES_TEXT = new StringBuilder();

    /**
     * Static initializer for the valid frames: only the kinematic LSR, the
     * geocentric, the barycentric, and the topocentric frames are considered
     * valid.
     */
    static {
        VALID_FRAMES.add(VelocityFrame.BARYCENTRIC);
        VALID_FRAMES.add(VelocityFrame.GEOCENTRIC);
        VALID_FRAMES.add(VelocityFrame.LSR_KINEMATIC);
        VALID_FRAMES.add(VelocityFrame.TOPOCENTRIC);

        // HashSet iteration order decides the order of frames in this message, not the order in
        // which they were added above.
        boolean first = true;
        for (VelocityFrame f : VALID_FRAMES) {
            if (!first) {
                VALID_FRAMES_TEXT.append(", ");
            }
            VALID_FRAMES_TEXT.append(f.toString().toUpperCase())
                     .append(" (").append(f.getAbbreviation()).append(')');
            first = false;
        }
    }

    /**
     * The only velocity conventions supported by this PstSourceCatalogParser.
     */
    private static final HashSet<VelocityConvention> VALID_CONVENTIONS;

    /**
     * Static initializer for the valid velocity conventions supported by this
     * importer: optical, radio, and redshift.
     */
    static {
        HashSet<VelocityConvention> set = new HashSet<VelocityConvention>();
        set.add(VelocityConvention.OPTICAL);
        set.add(VelocityConvention.RADIO);
        set.add(VelocityConvention.REDSHIFT);
        // Its toString, "[...]" in hash order, is pasted directly into the error messages below.
        VALID_CONVENTIONS = set;
    }

    /**
     * Looks at the given text as a velocity reference frame.
     * To ensure that a source is definitely created when a line is
     * given, some sensible default is set; this value is likely to
     * change should an error be logged.
     *
     * @param text The text to interpret as a reference frame for
     * the radial velocity.
     */
    private void setRestFrame(String text) {
        if (text==null || text.length()==0) {
            if (this.haveVelocityTrio) {
                putError(sourceName + ": Found empty reference frame.");
            }
            this.restFrame = VelocityFrame.getDefault();
        }
        else {
            this.restFrame = VelocityFrame.fromString(text);

            // Getting null here isn't always an error; let's see
            // if the text indicates an acceptable frame.
            if (this.restFrame == null) {
                // A plain "LSR" is accepted and mapped to the kinematic LSR frame.
                if (text.equalsIgnoreCase("LSR")) {
                    this.restFrame = VelocityFrame.LSR_KINEMATIC;
                }
                else {
                    putError(sourceName + ": Did not recognize '" + text
                        + "' as a reference frame. Expected one of ["
                        + VALID_FRAMES_TEXT.toString() + "].");
                    this.restFrame = VelocityFrame.getDefault();
                }
            }
            // Or, perhaps the frame is not supported?
            else if (!VALID_FRAMES.contains(this.restFrame)) {
                // A recognized but unsupported frame is logged, yet it is kept rather than
                // replaced by the default.
                putError(sourceName + ": This catalog cannot currently accept a "
                    + "reference frame of " + text + ".  The valid options "
                    + "are " + VALID_FRAMES_TEXT.toString());
            }
        }
    }

    /**
     * Looks at the given text as a velocity convention (such as REDSHIFT or
     * OPTICAL).
     * To ensure that a source is definitely created when a line is
     * given, some sensible default is set; this value is likely to
     * change should an error be logged.
     *
     * @param text The text to interpret as a velocity convention.
     */
    private void setVeloConv(String text) {
        if (text==null || text.length()==0) {
            if (this.haveVelocityTrio) {
                putError(sourceName + ": Found empty velocity convention.");
            }
            this.convention = VelocityConvention.getDefault();
        }
        else {
            this.convention = VelocityConvention.fromString(text);
            if (this.convention == null) {
                putError(sourceName + ": Did not recognize '" + text
                    + "' as a velocity convention. Expected one of "
                    + VALID_CONVENTIONS.toString() + ".");
                this.convention = VelocityConvention.getDefault();
            }
            // Or, perhaps the convention is not supported?
            else if (!VALID_CONVENTIONS.contains(this.convention)) {
                // As with frames, an unsupported convention is logged but kept.
                putError(sourceName + ": This catalog cannot currently accept a "
                    + "velocity convention of " + text + ".  The valid options "
                    + "are " + VALID_CONVENTIONS.toString());
            }
        }
    }

    /**
     * Looks at the given text as a speed/velocity value.
     * To ensure that a source is definitely created when a line is
     * given, some sensible default is set; this value is likely to
     * change should an error be logged.
     *
     * @param text The text to interpret as a radial velocity.
     */
    private void setSpeed(String text) {
        if (text==null || text.length()==0) {
            if (this.haveVelocityTrio) {
                putError(sourceName + ": Found empty velocity value.");
            }
            // Zero is only a placeholder; fillSource never uses it unless all three velocity
            // fields were present.
            this.speed = BigDecimal.ZERO;
        }
        else {
            try {
                // BigDecimal accepts exponent forms such as "1.5e3" and throws
                // NumberFormatException for anything else, which is caught below.
                this.speed = new BigDecimal(text);
            }
            catch (Exception ex) {
                putError(sourceName + ": Trouble parsing '" + text
                         + "' as velocity value: " + ex.getMessage());
                this.speed = BigDecimal.ZERO;
            }
        }
    }
}
