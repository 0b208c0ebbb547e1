/*
 * Parses one fixed-column line of a VLBA flat source list into a Source with an equatorial J2000
 * position, per-band point brightnesses, and user-defined reference and suitability values. Each
 * read() call resets shared state, slices the line into the TextField list by 1-relative column
 * ranges, and then converts those strings into the source. Problems become ParseErrors tagged with
 * the line number and source name rather than thrown exceptions. The error list is cleared and the
 * source replaced on every read(), so results must be taken before the next line is read.
 * textCouldBeData() lets a caller skip blank and comment lines before calling read().
 */
package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.FluxDensity;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.model.source.BrightnessDistribution;
import edu.lorvero.sss.model.source.DescriptiveBrightness;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceBrightness;
import edu.lorvero.sss.model.source.Subsource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * <p>Read VLBA *flat* sources file.  Each VLBA source has these attributes:</p>
 *
 * <ol>
 * <li>J2000 name</li>
 * <li>IVAS name</li>
 * <li>Position at J2000 epoch</li>
 * <li>Error bars on position</li>
 * <li>Total and peak flux at X (3.6 cm) and S (13 cm) bands</li>
 * <li>Category:  C for calibrator, N for non-calibrator, U for
 *     unreliable coordinates, K for possible VERA 22 GHz calibrator</li>
 * <li>Name of source from which coordinates (position/flux) were derived</li>
 * <li>Modification code</li>
 * <li>Modification date</li>
 * </ol>
 */
class VlbaSourceReader implements SourceReader {
    static final String COMMENT_PREFIX = "#";
    /**
     * Column definitions in the same order as the index constants; the same TextField objects are
     * reused for every line.
     */
    List<TextField> textFields;
    Source source;
    /**
     * Errors for the current line only; reset() clears this list in place rather than replacing
     * it.
     */
    List<ParseError> errors = new ArrayList<ParseError>();
    /**
     * Stamped onto each ParseError; it is -1 only between reset() and the assignment in read().
     */
    int lineNumber;

    //--- Indexes into text fields list.  Must be in same order as fields are added in initTextFields().
    static final int NAME_J2000 = 0;
    static final int NAME_IVAS = 1;
    static final int RIGHT_ASC = 2;
    static final int DECLINATION = 3;
    static final int RA_ERR = 4;
    static final int DEC_ERR = 5;
    static final int FLUX_X_TOTAL = 6;
    static final int FLUX_X_PEAK = 7;
    static final int FLUX_S_TOTAL = 8;
    static final int FLUX_S_PEAK = 9;
    static final int CATEGORY = 10;
    static final int CAT_NAME = 11;
    static final int MOD_CODE = 12;
    static final int MOD_DATE = 13;
    // End indexes into text fields list.

    public VlbaSourceReader() {
        textFields = new ArrayList<TextField>();
        initTextFields();
    }

    /**
     * Field values go back to empty so that a line ending before a column starts leaves that
     * column empty instead of carrying over the previous line's text.
     */
    private void reset() {
        source = new Source();
        errors.clear();
        lineNumber = -1;
        for (TextField tf : textFields) {
            tf.value = "";
        }
    }

    /**
     * Returns true only when no parse error was recorded, but the source is still filled and the
     * raw line still kept as a note when it returns false.
     */
    boolean read(String line, int lineNumber, String histRecPrefix) {
        reset();
        this.lineNumber = lineNumber;
        splitIntoColumns(line);
        // Must come after splitIntoColumns, because fillSource works only from the field values.
        fillSource();
        source.getNotes().add(line);  // Tack original data line onto source as note.

        return errors.size() == 0;
    }

    // Call this when text fields have been populated.
    private void fillSource() {
        // The name is set first so that errors recorded by the later steps include it in their
        // message.
        source.setName(textFields.get(NAME_J2000).value);
        source.getAliases().add(textFields.get(NAME_IVAS).value);
        Subsource ss = source.getCentralSubsource();

        ss.setPosition(fillSourcePosition());

        // Measured flux is *not* the same as estimated brightness, but it is best we have to work
        // with.

        TextField tf = textFields.get(FLUX_S_PEAK);
        BigDecimal flux = parseReal(tf.value, tf.name);
        // A negative value yields null, which omits that flux; zero and positive values are kept.
        FluxDensity peak = flux.signum() >= 0  ?  new FluxDensity(flux) : null;

        tf = textFields.get(FLUX_S_TOTAL);
        flux = parseReal(tf.value, tf.name);
        FluxDensity total = flux.signum() >= 0  ?  new FluxDensity(flux) : null;
        // S is added before X, so when both bands have flux the brightness list holds S first.
        addBrightness(ss, "S", total, peak);

        tf = textFields.get(FLUX_X_PEAK);
        flux = parseReal(tf.value, tf.name);
        peak = flux.signum() >= 0  ?  new FluxDensity(flux) : null;

        tf = textFields.get(FLUX_X_TOTAL);
        flux = parseReal(tf.value, tf.name);
        total = flux.signum() >= 0  ?  new FluxDensity(flux) : null;
        addBrightness(ss, "X", total, peak);

        SortedMap<String, String> udvs = source.getUserDefinedValues();
        udvs.put("Reference", textFields.get(CAT_NAME).value);
        // Holds null when the category code was not recognised, with an error already recorded.
        udvs.put("Suitability", getCalibratorCategory());
    }

    private SkyPosition fillSourcePosition() {
        SimpleSkyPosition skyPos = new SimpleSkyPosition();
        skyPos.setCoordinateSystem(CelestialCoordinateSystem.EQUATORIAL);
        skyPos.setEpoch(Epoch.J2000);

        // A failed Right Ascension parse records an error and leaves the longitude unset, then
        // declination is still tried, so one line can report both problems.
        try {
            skyPos.setLongitude(Longitude.parse(textFields.get(RIGHT_ASC).value));
        }
        catch (Exception ex) {
            putError("Trouble parsing " + textFields.get(RIGHT_ASC).value + " as Right Ascension.  Msg: " + ex.getMessage());
        }

        try {
            skyPos.setLatitude(Latitude.parse(textFields.get(DECLINATION).value));
        }
        catch (Exception ex) {
            putError("Trouble parsing " + textFields.get(DECLINATION).value + " as Declination.  Msg: " + ex.getMessage());
        }

        TextField tf = textFields.get(RA_ERR);
        BigDecimal positionError = parseReal(tf.value, tf.name);
        // Errors are read as milliarcseconds; a column that fails to parse becomes a zero
        // uncertainty after parseReal records an error.
        skyPos.setLongitudeUncertainty(new Longitude(positionError, ArcUnits.MILLI_ARC_SECOND));

        tf = textFields.get(DEC_ERR);
        positionError = parseReal(tf.value, tf.name);
        skyPos.setLatitudeUncertainty(new Latitude(positionError, ArcUnits.MILLI_ARC_SECOND));

        skyPos.setOriginOfInformation(textFields.get(CAT_NAME).value);

        return skyPos;
    }

    private void addBrightness(Subsource ss, String bandCode, FluxDensity fluxTot, FluxDensity fluxPeak) {
        // With both fluxes missing, the band gets no brightness entry at all.
        if (fluxTot == null  &&  fluxPeak == null)
            return;  // Nothing to add.

        DescriptiveBrightness sb = (DescriptiveBrightness)SourceBrightness.createBrightness(BrightnessDistribution.POINT);

        if (fluxTot != null)
            sb.setTotalFluxDensity(fluxTot);

        if (fluxPeak != null)
            sb.setPeakFluxDensity(fluxPeak);

        // X band is given 8.0 to 8.8 GHz and S band 2.15 to 2.35 GHz as the valid frequency range.
        if (bandCode.equals("X"))
            sb.setValidFrequency(new FrequencyRange(new Frequency("8.0", FrequencyUnits.GIGAHERTZ),
                                                    new Frequency("8.8", FrequencyUnits.GIGAHERTZ)));
        else if (bandCode.equals("S"))
            sb.setValidFrequency(new FrequencyRange(new Frequency("2.15", FrequencyUnits.GIGAHERTZ),
                                                    new Frequency("2.35", FrequencyUnits.GIGAHERTZ)));
        else {
            // fillSource passes only "S" or "X"; any other code records an error and adds nothing.
            putError("Found unexpected band code '" + bandCode + "'.");
            return;
        }

        sb.setPolarization(StokesParameter.I);

        ss.getBrightnesses().add(sb);
    }

    private String getCalibratorCategory() {
        String category = null;

        // An empty category field falls through to the error below.
        String catText = textFields.get(CATEGORY).value;
        // Only the first character counts, case-insensitively, so "c" and "Cx" both map to
        // Calibrator; empty text becomes a space and hits the default branch.
        char cat = catText.isEmpty() ? ' ' : catText.toUpperCase().charAt(0);
        switch (cat) {
            case 'C':
                category = "Calibrator";
                break;
            case 'N':
                category = "Non-calibrator";
                break;
            case 'U':
                category = "Unreliable coordinates";
                break;
            case 'K':
                category = "Possible VERA 22 GHz calibrator";
                break;
            default:
                putError("Unrecognized category code '" + textFields.get(CATEGORY).value + "'.  Expected 'C', 'N', 'U', or 'K'.");
        }

        return category;
    }

    boolean textCouldBeData(String line) {
        return !lineIsEmpty(line)  &&  !lineIsComment(line);
    }

    /**
     * Leading whitespace before "#" is allowed; null and "" are not comments.
     */
    boolean lineIsComment(String line) {
        if (line == null  ||  line.equals(""))
            return false;

        return line.trim().startsWith(COMMENT_PREFIX);
    }

    boolean lineIsEmpty(String line) {
        // A line of only spaces or tabs also counts as empty.
        return (line == null  ||  line.equals("")  ||  line.replaceAll("\\s", "").length() == 0);
    }

    private BigDecimal parseReal(String text, String colName) {
        text = text.trim();
        BigDecimal result;
        try {
            //---Leading "<" is ignored.
            if (text.startsWith("<"))
                text = text.substring(1);

            result = new BigDecimal(text);
        }
        catch (NumberFormatException ex) {
            putError("Column " + colName + ": Trouble parsing " + text + " as real number; using 0.0.  Msg: " + ex.getMessage());
            result = BigDecimal.ZERO;
        }

        return result;
    }

    private void putError(String message) {
        // Messages take the form "SOURCE J0000+0000. ..." using whatever name has been set so far.
        errors.add(new ParseError(lineNumber, "SOURCE " + source.getName() + ". " + message));
    }

    private void splitIntoColumns(String line) {
        for (TextField tf : textFields)
            tf.read(line);
    }

    private void initTextFields() {
        // Ranges are 1-relative and inclusive, so "RA" spans columns 23 through 38, sixteen
        // characters.
        textFields.add(new TextField("J2000 Name", 1, 10));
        textFields.add(new TextField("IVAS Name", 13, 20));
        textFields.add(new TextField("RA",  23, 38));
        textFields.add(new TextField("Dec", 40, 55));
        textFields.add(new TextField("E/W Err", 57, 61));
        textFields.add(new TextField("N/S Err", 63, 67));
        textFields.add(new TextField("Flux X Total", 69, 73));           // (3.6 cm)
        textFields.add(new TextField("Flux X Peak", 75, 79));            // (3.6 cm)
        textFields.add(new TextField("Flux S Total", 81, 85));           // (13.0 cm)
        textFields.add(new TextField("Flux S Peak", 87, 91));            // (13.0 cm)
        textFields.add(new TextField("Category", 94, 94));
        textFields.add(new TextField("Cat Name", 96, 99));               // Abbrev name of original catalog
        textFields.add(new TextField("Mod Code", 101, 101));
        textFields.add(new TextField("Mod Date", 102, 111));
    }

    // --------------------------------------------------------------------------
    // Inner class to encapsulate nuances that come with a field in the database:
    //   Field name.
    //   Starting and ending positions (1-relative).
    //   Value as read.
    // --------------------------------------------------------------------------

    class TextField
    {
        String name;
        int fromPos;
        int thruPos;
        String value;

        TextField(String colName, int from, int thru) {
            name = colName;
            fromPos = from;
            thruPos = thru;
            value = "";
        }

        void read(String line) {
            int lineLen = line.length();
            // For a 30-character line, RA (23..38) takes substring(22, 30), eight characters; a
            // column starting past the end keeps its reset value of "".
            if (fromPos <= lineLen)
                value = line.substring(fromPos - 1, Math.min(thruPos, lineLen));
        }
    }
}
