package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.DistanceUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.Longitude;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>
 * Reads the "JPL" tables: observer tables from the JPL Horizons system with the quantities
 * astrometric R.A. and DEC (1) and observer range and range rate (20), angles in the default
 * sexagesimal form. Only the rows between the {@code $$SOE} and {@code $$EOE} lines are read; the
 * header and footer around them are skipped. A row looks like
 * </p>
 * <pre>
 *  2010-Jan-01 00:00 Cm  09 26 16.95 +19 08 31.5  0.76497512983393  -14.4529337
 * </pre>
 * <p>
 * that is, the UT date and time (seconds optional), the optional solar and lunar presence marks,
 * R.A. in hours, minutes and seconds, DEC in degrees, minutes and seconds, the range (delta) in
 * astronomical units and the range rate (deldot) in km/s. Each row becomes one
 * {@link EphemerisTableEntry}; the positions are equatorial J2000.
 * </p>
 */
public class JplEphemerisTableReader implements EphemerisTableReader {

    /**
     * Both markers are matched at the start of the trimmed line, so text after them is allowed.
     */
    static final String START_OF_EPHEMERIS = "$$SOE";
    static final String END_OF_EPHEMERIS = "$$EOE";

    /** Three angle fields each for R.A. and DEC, then range and range rate. */
    private static final int NUMBERS_PER_ROW = 8;

    /**
     * BigDecimal keeps the sexagesimal sums exact; only the time of day uses double.
     */
    private static final BigDecimal SIXTY = new BigDecimal("60");
    private static final BigDecimal FIFTEEN = new BigDecimal("15");

    public JplEphemerisTableReader() {
    }

    @Override
    public EphemerisTable read(String filename) throws IOException {
        return read(filename, makeTable());
    }

    @Override
    public EphemerisTable read(String filename, EphemerisTable updatable) throws IOException {
        // Closed in the finally block even when a row fails to parse.
        InputStream in = new FileInputStream(filename);
        try {
            return read(in, updatable);
        } finally {
            in.close();
        }
    }

    @Override
    public EphemerisTable read(InputStream input) throws IOException {
        return read(input, makeTable());
    }

    /**
     * Adds the rows of the stream to the given table, which keeps the entries it already has. The
     * stream is read to its end but not closed.
     *
     * @throws IOException if the stream has no {@code $$SOE} line or a row cannot be read.
     */
    @Override
    public EphemerisTable read(InputStream input, EphemerisTable updatable) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(input, StandardCharsets.US_ASCII));
        // Every SOE / EOE block in the stream is read; lines after an EOE are skipped until the
        // next SOE.
        boolean inRows = false;
        boolean foundStart = false;
        int lineNumber = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            String trimmed = line.trim();
            if (trimmed.startsWith(START_OF_EPHEMERIS)) {
                inRows = true;
                foundStart = true;
            } else if (trimmed.startsWith(END_OF_EPHEMERIS)) {
                inRows = false;
            } else if (inRows && (trimmed.length() > 0)) {
                // Rows go into the table one by one, so a failing row leaves the rows before it
                // added. Blank lines in the block are skipped.
                updatable.add(parseRow(trimmed, lineNumber));
            }
        }
        // A start line with no end line reads to the end of the stream; a block with no rows
        // leaves the table unchanged.
        if (!foundStart) {
            throw new IOException("No " + START_OF_EPHEMERIS + " line found; this is not a JPL "
                    + "Horizons ephemeris table.");
        }
        return updatable;
    }

    /**
     * The table that the one-argument read methods fill.
     */
    EphemerisTable makeTable() {
        EphemerisTable table = new EphemerisTable();
        table.setOriginOfInformation("JPL Horizons");
        return table;
    }

    /**
     * Turns one row into an entry. Words between the time and the first number are the presence
     * marks and are skipped.
     */
    private EphemerisTableEntry parseRow(String row, int lineNumber) throws IOException {
        // The row is already trimmed, so fields[0] is the date and not an empty string.
        String[] fields = row.split("\\s+");
        try {
            // A row with fewer than two fields fails here on the array index, which the catch
            // below reports with the line number.
            Date time = parseTime(fields[0], fields[1]);
            List<String> numbers = new ArrayList<String>();
            // Once the first number is found every later field is taken, whatever it holds; fields
            // after the eighth are ignored. In the class example "Cm" is skipped and "09" starts
            // the numbers.
            for (int f = 2; (f < fields.length) && (numbers.size() < NUMBERS_PER_ROW); f++) {
                if (!numbers.isEmpty() || isNumber(fields[f])) {
                    numbers.add(fields[f]);
                }
            }
            if (numbers.size() < NUMBERS_PER_ROW) {
                throw new IOException("expected " + NUMBERS_PER_ROW + " numbers after the time");
            }

            EphemerisTableEntry entry = new EphemerisTableEntry(time);
            // R.A. seconds of time are fifteen seconds of arc each.
            BigDecimal raSeconds = sexagesimalToUnits(numbers.get(0), numbers.get(1),
                    numbers.get(2)).multiply(FIFTEEN);
            entry.setLongitude(new Longitude(raSeconds, ArcUnits.ARC_SECOND));
            // Example: +19 08 31.5 gives 68911.5 arcseconds.
            BigDecimal decSeconds = sexagesimalToUnits(numbers.get(3), numbers.get(4),
                    numbers.get(5));
            entry.setLatitude(new Latitude(decSeconds, ArcUnits.ARC_SECOND));
            entry.setDistance(new Distance(new BigDecimal(numbers.get(6)),
                    DistanceUnits.ASTRONOMICAL_UNIT));
            entry.setVelocity(new LinearVelocity(new BigDecimal(numbers.get(7)),
                    LinearVelocityUnits.KILOMETERS_PER_SECOND));
            return entry;
        } catch (Exception ex) {
            throw new IOException("Line " + lineNumber + ": cannot read ephemeris row '" + row
                    + "': " + ex.getMessage(), ex);
        }
    }

    private static boolean isNumber(String text) {
        // Plain decimals only: "1." matches, but ".5" and exponents do not.
        return text.matches("[-+]?\\d+(\\.\\d*)?");
    }

    /**
     * Parses a date such as 2010-Jan-01 and a time such as 00:00, 00:00:00 or 00:00:00.000, in
     * UT.
     */
    private static Date parseTime(String date, String time) throws ParseException {
        // A new format on each call, since SimpleDateFormat is not thread-safe. Locale.US reads
        // English month names such as "Jan"; strict parsing rejects days like 2010-Feb-30.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormat.setLenient(false);
        Date day = dateFormat.parse(date);

        String[] hms = time.split(":");
        if ((hms.length < 2) || (hms.length > 3)) {
            throw new ParseException("Unparseable time: \"" + time + "\"", 0);
        }
        // Hours and minutes are not range-checked, so "24:00" rolls into the next day. Example:
        // "12:30:15.5" is 45015.5 s, added as 45015500 ms.
        double seconds = Integer.parseInt(hms[0]) * 3600.0 + Integer.parseInt(hms[1]) * 60.0;
        if (hms.length == 3) {
            seconds += Double.parseDouble(hms[2]);
        }
        return new Date(day.getTime() + Math.round(seconds * 1000.0));
    }

    /**
     * Converts whole units, minutes and seconds to seconds, e.g. "-00 30 00" to -1800. The sign
     * is read from the text of the first field, so a negative zero keeps its sign.
     */
    private static BigDecimal sexagesimalToUnits(String units, String minutes, String seconds) {
        // The sign is applied to the whole sum: "-01 30 00" gives -5400, where a signed first
        // field alone would give -3600 + 1800.
        BigDecimal total = new BigDecimal(units).abs().multiply(SIXTY)
                .add(new BigDecimal(minutes)).multiply(SIXTY)
                .add(new BigDecimal(seconds));
        return units.startsWith("-") ? total.negate() : total;
    }
}
