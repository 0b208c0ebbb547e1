package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.FluxDensity;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.source.BrightnessDistribution;
import edu.lorvero.sss.model.source.DescriptiveBrightness;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceBrightness;
import edu.lorvero.sss.model.source.SourceCatalog;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an SSS Source Catalog from a page of the VLA calibrator database: the HTML rendering of
 * the VLA calibrator list, in which each calibrator is written as
 * <pre>
 * 1331+305   J2000  A 13h31m08.288060s  30d30'32.958850"  Aug01  3C286
 * 1328+307   B1950  A 13h28m49.657700s  30d45'58.640000"
 * -----------------------------------------------------
 * BAND        A B C D    FLUX(Jy)    UVMIN(kL)  UVMAX(kL)
 * =====================================================
 *  20cm    L  P P P P      15.00                       &lt;a href="..."&gt;plot&lt;/a&gt;
 *   6cm    C  P P P P       7.50
 *   2cm    U  S P P P       3.40                  400
 * </pre>
 * A name line gives the IAU name, equinox, position code, RA, Dec, position reference and
 * alternative name; the J2000 line starts a new calibrator. A band line gives the wavelength, the
 * band code, the quality of the calibrator in the A, B, C and D configurations (P, S, W, X or ?),
 * its flux density and the shortest and longest usable baselines; anchors on a band line link to
 * plots. Tags elsewhere are ignored, and all other lines are skipped.
 * <p>
 * Each calibrator becomes a Source named by its J2000 IAU name, with the B1950 and alternative
 * names as aliases and the J2000 position. Its qualities and usable baselines become user-defined
 * values under the keys that Source.makeUdvKeyVlaCalibQuality, makeUdvKeyVlaUvMin and
 * makeUdvKeyVlaUvMax make, its flux densities become point brightnesses (Stokes I) valid over the
 * band, and the whole record is kept as a historical record that VlaHistoricalCalibratorData
 * reads back.
 * </p>
 */
public class VlaCalibDbHtmlReader extends AbstractSourceCatalogReader {

    private static final String ORIGIN_ENTRY = "origin=VLA.Calibrator.Catalog";
    private static final String[] CONFIGURATIONS = { "A", "B", "C", "D" };

    /**
     * The bands of the VLA calibrator list by band code; U is Ku and A is Ka, as on the VLA.
     */
    private static final Map<String, ReceiverBand> BANDS = new HashMap<String, ReceiverBand>();

    static {
        BANDS.put("4", ReceiverBand.EVLA_4);
        BANDS.put("P", ReceiverBand.EVLA_P);
        BANDS.put("L", ReceiverBand.EVLA_L);
        BANDS.put("S", ReceiverBand.EVLA_S);
        BANDS.put("C", ReceiverBand.EVLA_C);
        BANDS.put("X", ReceiverBand.EVLA_X);
        BANDS.put("U", ReceiverBand.EVLA_Ku);
        BANDS.put("K", ReceiverBand.EVLA_K);
        BANDS.put("A", ReceiverBand.EVLA_Ka);
        BANDS.put("Q", ReceiverBand.EVLA_Q);
    }

    private static final Pattern BREAK_TAG = Pattern.compile("(?i)<br\\s*/?>");
    private static final Pattern ANCHOR = Pattern.compile("(?is)<a\\s[^>]*?href\\s*=\\s*[\"']?([^\"'\\s>]*)[^>]*>.*?</a>");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final Pattern TOKEN = Pattern.compile("\\S+");
    private static final Pattern WAVELENGTH = Pattern.compile("[0-9.]+cm");

    private LineNumberReader dataReader;

    /**
     * The calibrator being read: its source and the entries of its historical record, in order.
     */
    private Source source;
    private List<String> record;
    private boolean haveB1950;

    /**
     * Where the UVMIN and UVMAX headings start on the latest BAND heading line; -1 before one is
     * seen.
     */
    private int uvMinColumn;
    private int uvMaxColumn;

    private int lineNumber;

    /**
     * Prepares the state for one read; a null destination gets a new catalog.
     */
    private void reset(Reader in, SourceCatalog destination) {
        dataReader = new LineNumberReader(in);
        // A given destination keeps its entries, and calibrators are appended to it.
        catalog = (destination == null) ? new SourceCatalog() : destination;
        source = null;
        record = null;
        haveB1950 = false;
        uvMinColumn = -1;
        uvMaxColumn = -1;
        readWasSuccessful = false;
        errors.clear();
    }

    @Override
    public boolean read(Reader in, SourceCatalog destination) {
        reset(in, destination);

        String htmlLine = getNextLine();
        while (htmlLine != null) {
            // After readLine, LineNumberReader counts the line just read, starting from 1.
            lineNumber = dataReader.getLineNumber();
            // A line broken by <br> tags is read as several lines with the same number.
            for (String part : BREAK_TAG.split(htmlLine, -1)) {
                readLine(part);
            }
            htmlLine = getNextLine();
        }
        // The last calibrator has no later J2000 line to close it, so it is finished here.
        finishSource();

        try {
            // This closes the Reader that the caller passed in.
            dataReader.close();
        } catch (IOException ioe) {
            putError(0, "Error closing Reader: " + ioe.getMessage());
        }

        // Any recorded error makes the read fail, including I/O errors that a later retry got
        // past.
        readWasSuccessful = getErrorCount() == 0;
        return readWasSuccessful;
    }

    /**
     * Sorts one line of HTML into a name line, a BAND heading, a band line or something to skip.
     */
    private void readLine(String htmlLine) {
        // The anchors are taken out whole, display text included, so that only the table's own
        // columns remain.
        List<String> links = new ArrayList<String>();
        Matcher anchor = ANCHOR.matcher(htmlLine);
        while (anchor.find()) {
            links.add(decode(anchor.group(1)));
        }
        // Anchors go before other tags. Otherwise their display text, such as "plot", would stay
        // as an extra column token. Decoding comes after tag removal, so a decoded "<" cannot
        // start a tag.
        String text = decode(TAG.matcher(ANCHOR.matcher(htmlLine).replaceAll("")).replaceAll(""));

        List<String> tokens = new ArrayList<String>();
        List<Integer> starts = new ArrayList<Integer>();
        Matcher token = TOKEN.matcher(text);
        while (token.find()) {
            tokens.add(token.group());
            starts.add(token.start());
        }

        // A band line has a one-letter band code as its second token, so it never passes this
        // test.
        if (tokens.size() >= 5 && (tokens.get(1).equals("J2000") || tokens.get(1).equals("B1950"))) {
            readNameLine(tokens);
        } else if (!tokens.isEmpty() && tokens.get(0).equals("BAND")) {
            // Positions are measured in the same decoded text as the band-line token starts, so
            // the two can be compared. They stay in force for all later calibrators until the next
            // BAND line.
            uvMinColumn = text.indexOf("UVMIN");
            uvMaxColumn = text.indexOf("UVMAX");
        } else if (tokens.size() >= 7 && WAVELENGTH.matcher(tokens.get(0)).matches() && tokens.get(1).length() == 1) {
            readBandLine(tokens, starts, links);
        }
    }

    /**
     * Columns: IAU name, equinox, position code, RA, Dec, then the position reference and the
     * alternative name when given.
     */
    private void readNameLine(List<String> tokens) {
        String equinox = tokens.get(1);
        if (equinox.equals("J2000")) {
            // A J2000 line always starts a new calibrator, so the one before it is added to the
            // catalog first.
            finishSource();
            source = new Source(tokens.get(0));
            record = new ArrayList<String>();
            record.add(ORIGIN_ENTRY);
            haveB1950 = false;
            readPosition(tokens.get(3), tokens.get(4));
        } else if (source == null || haveB1950) {
            // Returns before any putEntry, so the record is not changed.
            putError("Found a B1950 line for " + tokens.get(0) + " without a J2000 line before it.");
            return;
        } else {
            haveB1950 = true;
            source.getAliases().add(tokens.get(0));
        }

        putEntry(equinox + ".IAU.NAME", tokens.get(0));
        putEntry(equinox + ".POS.CODE", tokens.get(2));
        putEntry(equinox + ".RA", tokens.get(3));
        putEntry(equinox + ".DEC", tokens.get(4));
        if (tokens.size() > 5) {
            putEntry(equinox + ".POS.REF", tokens.get(5));
        }
        if (tokens.size() > 6) {
            // An alternative name may hold blanks. Its tokens are joined with single spaces.
            String altName = join(tokens, 6);
            putEntry(equinox + ".ALT.NAME", altName);
            // An alternative name given on both lines becomes only one alias.
            if (!source.getAliases().contains(altName)) {
                source.getAliases().add(altName);
            }
        }
    }

    private void readPosition(String ra, String dec) {
        SimpleSkyPosition skyPos = new SimpleSkyPosition(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000);
        try {
            skyPos.setLongitude(Longitude.parse(ra));
        } catch (Exception ex) {
            // A failed coordinate is reported, but the position is still set and reading goes on.
            putError("Trouble parsing " + ra + " as Right Ascension of " + source.getName() + ".  Msg: " + ex.getMessage());
        }
        try {
            skyPos.setLatitude(Latitude.parse(dec));
        } catch (Exception ex) {
            putError("Trouble parsing " + dec + " as Declination of " + source.getName() + ".  Msg: " + ex.getMessage());
        }
        source.getCentralSubsource().setPosition(skyPos);
    }

    /**
     * Columns: wavelength, band code, the qualities for A, B, C and D configurations, flux
     * density, then UVMIN and UVMAX when given. Without a BAND heading to place them, a single
     * value after the flux density is taken as UVMIN.
     */
    private void readBandLine(List<String> tokens, List<Integer> starts, List<String> links) {
        String code = tokens.get(1);
        if (source == null) {
            putError("Found a band line for band " + code + " before any calibrator.");
            return;
        }
        ReceiverBand band = BANDS.get(code);
        if (band == null) {
            putError("Found unexpected band code '" + code + "' for " + source.getName() + ".");
            return;
        }

        String prefix = "BAND." + code;
        SortedMap<String, String> udvs = source.getUserDefinedValues();
        putEntry(prefix + ".WAVELENGTH", tokens.get(0));
        for (int c = 0; c < CONFIGURATIONS.length; c++) {
            String quality = tokens.get(2 + c);
            putEntry(prefix + ".QUALITY." + CONFIGURATIONS[c], quality);
            udvs.put(Source.makeUdvKeyVlaCalibQuality(code, CONFIGURATIONS[c]), quality);
        }

        String flux = tokens.get(6);
        putEntry(prefix + ".FLUX", flux);
        addBrightness(band, flux);

        String uvMin = null;
        String uvMax = null;
        for (int t = 7; t < tokens.size(); t++) {
            boolean isMax;
            if (uvMinColumn >= 0 && uvMaxColumn > uvMinColumn) {
                // A token is UVMAX if it starts at or past the midpoint between the two headings.
                // Example: UVMIN at 40 and UVMAX at 51 give 45, so a token at 48 is UVMAX and one
                // at 41 is UVMIN.
                isMax = starts.get(t) >= (uvMinColumn + uvMaxColumn) / 2;
            } else {
                // Without headings, the first extra token is UVMIN and any later one is UVMAX. If
                // there are more, the last one wins.
                isMax = (uvMin != null);
            }
            if (isMax) {
                uvMax = tokens.get(t);
            } else {
                uvMin = tokens.get(t);
            }
        }
        if (uvMin != null) {
            putEntry(prefix + ".UV.MIN", uvMin);
            udvs.put(Source.makeUdvKeyVlaUvMin(code), uvMin);
        }
        if (uvMax != null) {
            putEntry(prefix + ".UV.MAX", uvMax);
            udvs.put(Source.makeUdvKeyVlaUvMax(code), uvMax);
        }

        // At most two plot links are recorded per band line, as PLOT.1 and PLOT.2.
        for (int p = 0; p < links.size() && p < 2; p++) {
            putEntry(prefix + ".PLOT." + (p + 1), links.get(p));
        }
    }

    /**
     * A flux density of "?" or similar (no digits) adds no brightness; other text that is not a
     * number is an error.
     */
    private void addBrightness(ReceiverBand band, String fluxText) {
        // Example: "?" adds nothing and no error, but "1.2e" is reported as an error.
        if (!fluxText.matches(".*[0-9].*")) {
            return;
        }
        BigDecimal janskys;
        try {
            janskys = new BigDecimal(fluxText);
        } catch (NumberFormatException ex) {
            putError("Trouble parsing " + fluxText + " as the flux density of " + source.getName() +
                     " in band " + band.getDisplayName() + ".");
            return;
        }

        DescriptiveBrightness sb = (DescriptiveBrightness) SourceBrightness.createBrightness(BrightnessDistribution.POINT);
        sb.setPolarization(StokesParameter.I);
        sb.setValidFrequency(band.getWidestRange().clone());
        // The calibrators are nearly points, so the one flux density serves as peak and total.
        sb.setTotalFluxDensity(new FluxDensity(janskys));
        sb.setPeakFluxDensity(new FluxDensity(janskys));
        source.getCentralSubsource().getBrightnesses().add(sb);
    }

    /**
     * Adds the calibrator being read, with its historical record, to the catalog.
     */
    private void finishSource() {
        if (source == null) {
            return;
        }
        // Example: the prefix followed by
        // "origin=VLA.Calibrator.Catalog;J2000.IAU.NAME=1331+305;...".
        StringBuilder buff = new StringBuilder(histRecPrefix);
        for (int e = 0; e < record.size(); e++) {
            if (e > 0) {
                buff.append(';');
            }
            buff.append(record.get(e));
        }
        source.getHistoricalRecords().add(buff.toString());
        if (sourceInfoOrigin != null) {
            source.setOriginOfInformation(sourceInfoOrigin);
        }
        catalog.addItem(source);
        // Cleared so a second call adds no duplicate. The next band line without a J2000 line is
        // then reported as an error.
        source = null;
        record = null;
    }

    // VlaHistoricalCalibratorData splits the record at ';' and '=', so those characters are
    // percent-encoded in values, as in a URL.
    private void putEntry(String key, String value) {
        // Example: the value "a=b;c" is stored as "a%3Db%3Bc".
        record.add(key + "=" + value.replace(";", "%3B").replace("=", "%3D"));
    }

    private static String join(List<String> tokens, int from) {
        StringBuilder buff = new StringBuilder(tokens.get(from));
        for (int t = from + 1; t < tokens.size(); t++) {
            buff.append(' ').append(tokens.get(t));
        }
        return buff.toString();
    }

    /**
     * Replaces the character entities a calibrator page uses; a no-break space becomes a space.
     */
    private static String decode(String html) {
        return html.replace("&nbsp;", " ").replace("\u00A0", " ")
                   .replace("&quot;", "\"").replace("&#34;", "\"")
                   .replace("&#39;", "'").replace("&apos;", "'")
                   .replace("&lt;", "<").replace("&gt;", ">")
                   .replace("&amp;", "&");
    }

    private void putError(String message) {
        putError(lineNumber, message);
    }

    /**
     * Returns null at end of input. Each IOException is recorded and the read is retried, up to
     * 100 times.
     */
    private String getNextLine() {
        int attempt = 0;
        // After 100 failed reads, the RuntimeException ends the whole read, and read returns
        // nothing.
        while (++attempt <= 100) {
            try {
                return dataReader.readLine();
            } catch (IOException ex) {
                putError(dataReader.getLineNumber(), "I/O Exception: " + ex.getMessage());
            }
        }

        throw new RuntimeException("Failed " + attempt + " times while attempting to read a line.");
    }
}
