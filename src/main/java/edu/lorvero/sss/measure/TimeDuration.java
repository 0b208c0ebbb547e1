package edu.lorvero.sss.measure;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A length of time whose default units are hours. Negative values are not allowed.
 * <p>
 * Besides a value with units ("10m", "99h"), a duration may be written with colons: "mm:ss" or
 * "hh:mm:ss", the last part possibly with a fraction.
 * </p>
 */
public class TimeDuration extends Qty<TimeDuration, TimeUnits> {
    private static final long serialVersionUID = 1L;

    public TimeDuration() {
    }

    public TimeDuration(BigDecimal hours) {
        super(hours);
    }

    public TimeDuration(String hours) {
        super(hours);
    }

    public TimeDuration(BigDecimal value, TimeUnits units) {
        super(value, units);
    }

    public TimeDuration(String value, TimeUnits units) {
        super(value, units);
    }

    @Override
    TimeDuration newQuantity() {
        return new TimeDuration();
    }

    @Override
    TimeUnits getDefaultUnits() {
        return TimeUnits.HOUR;
    }

    @Override
    TimeUnits getStandardUnits() {
        return TimeUnits.STANDARD;
    }

    @Override
    public boolean allowsNegativeValues() {
        return false;
    }

    /**
     * @return this duration in whole units of the given kind, the fraction dropped, e.g. 150 for
     *         2.5 hours in minutes
     */
    public long toWholeUnits(TimeUnits units) {
        // longValue drops the fraction, so 2.9 hours asked for in hours gives 2.
        return toUnits(units).longValue();
    }

    /**
     * Returns the part of this duration that is in the given units once the whole units of the
     * next larger kind are taken out. For 1h 30m 15.5s the part in seconds is 15.5 and the part in
     * minutes is 30.2583...
     * 
     * @param units
     *            the units of the part
     * @return the part, e.g. the seconds within the minute
     */
    public BigDecimal getPart(TimeUnits units) {
        BigDecimal part = toUnits(units);
        // The units are declared from the smallest to the largest.
        TimeUnits[] all = TimeUnits.values();
        // Years, the last constant, have no larger kind, so their part is the whole duration in
        // years.
        if (units.ordinal() + 1 < all.length) {
            // The divisor is how many of these units make one of the next kind, e.g. 60 seconds to
            // the minute, so 5415.5 seconds leaves 15.5.
            part = part.remainder(all[units.ordinal() + 1].toUnits(units));
        }
        return part;
    }

    /**
     * @return the whole units of {@link #getPart(TimeUnits)}, e.g. 30 minutes for 1h 30m 15.5s
     */
    public long getIntegralPart(TimeUnits units) {
        return getPart(units).longValue();
    }

    /**
     * Converts this duration into the largest units in which it is at least one, e.g. 0.0002
     * seconds into 200 microseconds.
     * 
     * @return this duration
     */
    public TimeDuration normalize() {
        return UnitsHelper.normalize(this, TimeUnits.values());
    }

    /**
     * Formats this duration as hours, minutes and seconds, e.g. "00:02:30.0". Hours are not folded
     * into days.
     * 
     * @param separator
     *            the text between the parts, e.g. ":"
     * @param minFracDigits
     *            the minimum number of fraction digits of the seconds
     * @param maxFracDigits
     *            the maximum number of fraction digits of the seconds; seconds that round up to 60
     *            carry into the minutes
     * @return the formatted duration
     */
    public String toString(String separator, int minFracDigits, int maxFracDigits) {
        // An arc-second of right ascension is a second of time, so ArcUnits does the splitting.
        Number[] hms = ArcUnits.SECOND.convertToHms(toUnits(TimeUnits.SECOND));
        // The seconds go through their text, so whatever Number type the split returns becomes a
        // BigDecimal with the digits it prints.
        String[] text = Angle.xmsText(hms[0].longValue(), hms[1].longValue(), new BigDecimal(hms[2].toString()),
                minFracDigits, maxFracDigits);
        StringBuilder buff = new StringBuilder();
        // text[0] holds the sign, and only "-" adds anything.
        if ("-".equals(text[0])) {
            buff.append('-');
        }
        // Each part has at least two digits before any decimal point, e.g. "07.5".
        for (int i = 1; i <= 3; i++) {
            int dpPos = text[i].indexOf('.');
            // A part has one digit before the point when it has no point and is one character
            // long, or when its point is second. So "7" becomes "07" and "7.5" becomes "07.5",
            // while "123" hours stay as they are.
            if ((dpPos == -1 && text[i].length() == 1) || dpPos == 1) {
                buff.append('0');
            }
            buff.append(text[i]);
            if (i < 3) {
                buff.append(separator);
            }
        }
        return buff.toString();
    }

    /**
     * Also reads the colon forms "mm:ss" and "hh:mm:ss", into seconds.
     */
    @Override
    void parseQuantity(String durationString, TimeUnits defaultUnits) {
        // Any colon selects this form, and the default units are then ignored.
        if (durationString.contains(":")) {
            BigDecimal seconds = BigDecimal.ZERO;
            BigDecimal sixty = new BigDecimal("60");
            // The last part is seconds and each part before it counts sixty times as much.
            for (String part : durationString.trim().split(":", -1)) {
                // For "1:02:03.5" this gives (1 × 60 + 2) × 60 + 3.5 = 3723.5 seconds. The limit
                // -1 keeps empty parts, so "10:" fails to parse instead of reading as "10".
                seconds = seconds.multiply(sixty).add(new BigDecimal(part.trim()));
            }
            set(seconds, TimeUnits.SECOND);
        } else {
            super.parseQuantity(durationString, defaultUnits);
        }
    }

    /**
     * Parses the text into a new duration, using the default units if the text has none.
     */
    public static TimeDuration parse(String durationString) {
        return parse(durationString, null);
    }

    /**
     * Parses the text into a new duration, using the given units if the text has none.
     */
    public static TimeDuration parse(String durationString, TimeUnits defaultUnits) {
        return Qty.parse(new TimeDuration(), durationString, defaultUnits);
    }

    /**
     * JAXB writes the units as a required "units" attribute through this private getter and setter
     * pair.
     */
    @XmlAttribute(name = "units", required = true)
    private TimeUnits getStoredUnits() {
        return getUnits();
    }

    private void setStoredUnits(TimeUnits u) {
        setUnits(u);
    }
}
