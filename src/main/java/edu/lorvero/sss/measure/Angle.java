package edu.lorvero.sss.measure;

import edu.lorvero.sss.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * An angle quantity whose default units are degrees. Negative values are allowed and mean
 * clockwise rotation, so the sign is kept through normalizing and formatting.
 */
public class Angle extends Qty<Angle, ArcUnits> {
    private static final long serialVersionUID = 1L;

    public Angle() {
    }

    public Angle(BigDecimal degrees) {
        super(degrees);
    }

    public Angle(String degrees) {
        super(degrees);
    }

    public Angle(BigDecimal value, ArcUnits units) {
        super(value, units);
    }

    public Angle(String value, ArcUnits units) {
        super(value, units);
    }

    public static Angle makeFullCircle() {
        return CIRCLE_FULL.clone();
    }
    /**
     * Shared constant also used by compareToFullCircle; the factory hands out a clone so callers
     * cannot change the value that comparison relies on.
     */
    private static Angle CIRCLE_FULL = new Angle("360.0");

    public static Angle makeHalfCircle() {
        return CIRCLE_HALF.clone();
    }
    /**
     * Like the full circle, this is handed out only as clones and is the reference for
     * compareToHalfCircle.
     */
    private static Angle CIRCLE_HALF = new Angle("180.0");

    public static Angle makeQuarterCircle() {
        return CIRCLE_QUARTER.clone();
    }
    private static Angle CIRCLE_QUARTER = new Angle("90.0");

    /**
     * Construct a new angle using the no-argument constructor.
     * 
     * @return a new angle instance
     */
    Angle newQuantity() {
        return new Angle();
    }

    ArcUnits getDefaultUnits() {
        return ArcUnits.DEGREE;
    }

    ArcUnits getStandardUnits() {
        return ArcUnits.STANDARD;
    }

    /**
     * Always returns true.
     * 
     * @return true
     */
    public boolean allowsNegativeValues() {
        return true;
    }

    public int getFullCircles() {
        // The quotient keeps the scale of the value and is rounded down at that scale before
        // intValue drops the fraction; the sign is ignored. For example 725 degrees at scale 0
        // gives 725 / 360 = 2.01, rounded to 2, so 2 circles.
        BigDecimal numberOfCircles = getValue().abs().divide(getUnits().toFullCircle(), RoundingMode.DOWN);
        return numberOfCircles.intValue();
    }

    public boolean isClockwise() {
        return isNegative();
    }

    /**
     * Flips the sense of rotation while keeping the same end position and the same count of whole
     * circles, changing this angle in place. For example 30 becomes -330, -30 becomes 330, and 750
     * becomes -1050.
     */
    public Angle reverseDirection() {
        BigDecimal fullCircle = getUnits().toFullCircle();
        BigDecimal rotations = new BigDecimal(getFullCircles());
        // At least one whole circle: work on a normalized copy so the part under a circle is
        // flipped on its own, then put the whole circles back on the side of zero where the
        // flipped remainder now lies.
        if (rotations.signum() > 0) {
            Angle temp = this.clone();
            boolean originallyNegative = temp.isNegative();
            // These angle(s) are more than one circle.
            // First, eliminate all of the complete circle fractions.
            temp.normalize();
            // Second, reverse the direction of the reduced angle(s).
            temp.reverseDirection();
            // Third, multiply the number of complete circle(s) by one circle.
            BigDecimal angle2 = rotations.multiply(fullCircle);
            // Finally, add back the number of complete circle(s) measurement.
            if (originallyNegative) {
                // For example -750: the copy normalizes to -30, flips to 330, and 720 is added to
                // give 1050.
                this.setValue(temp.getValue().add(angle2));
            } else {
                this.setValue(temp.getValue().subtract(angle2));
            }
        } else if (this.getValue().compareTo(fullCircle) == 0) {
            this.setValue(fullCircle.negate());
        } else if (this.getValue().signum() != 0) {
            // Under one circle the magnitude becomes a circle minus the old magnitude and the sign
            // flips; zero is left unchanged.
            boolean negate = this.getValue().signum() > 0;
            BigDecimal absValue = fullCircle.subtract(this.getValue().abs());
            this.setValue(negate ? absValue.negate() : absValue);
        }
        return this;
    }

    /**
     * Normalize the angle by subtracting any full circles.
     * 
     * @return this Angle for chaining additional calls
     */
    public Angle normalize() {
        // Removes whole circles toward zero and keeps the sign, so 725 becomes 5 and -725 becomes
        // -5; how many circles are removed follows getFullCircles and its rounding.
        int fullCircles = getFullCircles();
        if (fullCircles > 0) {
            BigDecimal circleSize = getUnits().toFullCircle();
            BigDecimal excess = circleSize.multiply(new BigDecimal(fullCircles));
            // The excess takes the value's sign so the subtraction always moves the value toward
            // zero.
            if (getValue().signum() < 0) {
                excess = excess.negate();
            }
            this.setValue(this.getValue().subtract(excess));
        }
        return this;
    }

    /**
     * Normalize this angle and, if it is negative, add one full circle.
     * 
     * @return this Angle for chaining additional calls
     */
    public Angle convertToPositiveNormal() {
        normalize();
        if (this.getValue().signum() < 0) {
            // For example -30 degrees becomes 330.
            this.setValue(this.getValue().add(getUnits().toFullCircle()));
        }
        return this;
    }

    /**
     * Normalize this angle and, if it is positive, subtract one full circle.
     * 
     * @return this Angle for chaining additional calls
     */
    public Angle convertToNegativeNormal() {
        normalize();
        if (this.getValue().signum() > 0) {
            // For example 30 degrees becomes -330.
            this.setValue(this.getValue().subtract(getUnits().toFullCircle()));
        }
        return this;
    }

    /**
     * Normalize this angle and, if its magnitude exceeds a half circle, reverse its direction.
     * 
     * @return this Angle for chaining additional calls
     */
    public Angle convertToMinAbsValueNormal() {
        normalize();
        // Only a magnitude strictly over a half circle is flipped, so 180 and -180 stay as they
        // are while 200 becomes -160.
        if (this.getValue().abs().compareTo(getUnits().toHalfCircle()) > 0) {
            reverseDirection();
        }
        return this;
    }

    /**
     * Convert this angle to a 3-element array containing the equivalent degrees, arc-minutes, and arc-seconds.
     * 
     * @return an array of length 3
     */
    public Number[] toDms() {
        return getUnits().convertToDms(getValue());
    }

    /**
     * Convert this angle to a 3-element array containing the equivalent hours, minutes, and seconds.
     * 
     * @return an array of length 3
     */
    public Number[] toHms() {
        return getUnits().convertToHms(getValue());
    }

    /**
     * Compute the trigonometric cosine of this angle.
     * 
     * @return the cosine of this angle
     */
    public double cosine() {
        // Trigonometry goes through a double in radians, so any BigDecimal precision beyond a
        // double is lost.
        return Math.cos(this.toUnits(ArcUnits.RADIAN).doubleValue());
    }

    /**
     * Compute the trigonometric sine of this angle.
     * 
     * @return the sine of this angle
     */
    public double sine() {
        return Math.sin(this.toUnits(ArcUnits.RADIAN).doubleValue());
    }

    /**
     * Compute the trigonometric tangent of this angle.
     * 
     * @return the tangent of this angle
     */
    public double tangent() {
        return Math.tan(this.toUnits(ArcUnits.RADIAN).doubleValue());
    }

    /**
     * Compute the trigonometric secant of this angle.
     * 
     * @return the secant of this angle
     */
    public double secant() {
        double d = this.cosine();
        // Only an exactly zero double cosine yields infinity, and that infinity is always
        // positive.
        return d != 0 ? 1.0 / d : Double.POSITIVE_INFINITY;
    }

    /**
     * Compute the trigonometric cosecant of this angle.
     * 
     * @return the cosecant of this angle
     */
    public double cosecant() {
        double d = this.sine();
        // Same rule as secant: an exactly zero sine gives positive infinity.
        return d != 0 ? 1.0 / d : Double.POSITIVE_INFINITY;
    }

    /**
     * Compute the trigonometric cotangent of this angle.
     * 
     * @return the cotangent of this angle
     */
    public double cotangent() {
        double d = this.tangent();
        // A zero tangent, as at zero degrees, gives positive infinity.
        return d != 0 ? 1.0 / d : Double.POSITIVE_INFINITY;
    }

    /**
     * Compute the inverse trigonometric cosine of the given value.
     * 
     * @param cosine
     *            a trigonometric cosine
     * @return the angle corresponding to the given cosine
     */
    public static Angle arcCosine(double cosine) {
        // The result is in radians, from 0 to pi. An argument outside -1 to 1 gives NaN, which
        // BigDecimal.valueOf rejects with a NumberFormatException.
        return new Angle(BigDecimal.valueOf(Math.acos(cosine)), ArcUnits.RADIAN);
    }

    /**
     * Compute the inverse trigonometric sine of the given value.
     * 
     * @param sine
     *            a trigonometric sine
     * @return the angle corresponding to the given sine
     */
    public static Angle arcSine(double sine) {
        // The result lies from -pi/2 to pi/2 radians; an argument outside -1 to 1 fails as in
        // arcCosine.
        return new Angle(BigDecimal.valueOf(Math.asin(sine)), ArcUnits.RADIAN);
    }

    /**
     * Compute the inverse trigonometric tangent of the given value.
     * 
     * @param tangent
     *            a trigonometric tangent
     * @return the angle corresponding to the given tangent
     */
    public static Angle arcTangent(double tangent) {
        // The result lies between -pi/2 and pi/2 radians; any finite argument works, but NaN fails
        // as in arcCosine.
        return new Angle(BigDecimal.valueOf(Math.atan(tangent)), ArcUnits.RADIAN);
    }

    /**
     * Create an angle from a unit-qualified angular value.
     * 
     * @param angleString
     *            an angle value qualified by the units
     * @return an Angle instance
     */
    public static Angle parse(String angleString) {
        return parse(new Angle(), angleString, null);
    }

    /**
     * Create an angle from a unit-qualified angular value.
     * 
     * @param angleString
     *            an angle value qualified by the units
     * @param defaultUnits
     *            the units of the value if not explicitly provided in the input string
     * @return an Angle instance
     */
    public static Angle parse(String angleString, ArcUnits defaultUnits) {
        return parse(new Angle(), angleString, defaultUnits);
    }

    /**
     * Extract a numeric value and units from a string and delegate the setting of the value and associated units to an
     * instance of this class. In addition to the general format handled by the super-class, this method will also allow
     * for values specified in hours/minutes/seconds notation as well as degrees/arc-minutes/arc-seconds notation.
     * 
     * @param angleString
     *            the angular value and optionally the units that correspond to the number
     * @param defaultUnits
     *            if the units are not included in the angleString, the default units to apply
     */
    void parseQuantity(String angleString, ArcUnits defaultUnits) {
        // All whitespace is removed first so spaced sexagesimal text keeps its numbers next to
        // their symbols and the trailing-character check sees the last symbol at the end. The
        // general parser also receives the stripped text.
        angleString = angleString.replaceAll("\\s", "");
        if (parseXms(angleString)) {
            return;
        } else {
            super.parseQuantity(angleString, defaultUnits);
        }
    }

    /**
     * Handles parsing the angle value from text that is formatted with degrees, arc-minutes, and arc-seconds or
     * alternatively when hours, minutes, and seconds are used.
     * 
     * @param xmsString
     *            the textual representation of the angle
     * @return true if the text was successfully parsed, false if the angleString should be parsed using a different
     *         algorithm
     */
    private boolean parseXms(String xmsString) {
        // A notation counts only when at least two of its three symbols appear, so a value
        // carrying a single unit symbol is left to the general parser.
        int hmsCount = 0;
        if (xmsString.contains(ArcUnits.HOUR.getSymbol()))
            hmsCount++;
        if (xmsString.contains(ArcUnits.MINUTE.getSymbol()))
            hmsCount++;
        if (xmsString.contains(ArcUnits.SECOND.getSymbol()))
            hmsCount++;

        int dmsCount = 0;
        if (xmsString.contains(ArcUnits.DEGREE.getSymbol()))
            dmsCount++;
        if (xmsString.contains(ArcUnits.ARC_MINUTE.getSymbol()))
            dmsCount++;
        if (xmsString.contains(ArcUnits.ARC_SECOND.getSymbol()))
            dmsCount++;

        boolean isHms = (hmsCount > 1);
        boolean isDms = (dmsCount > 1);

        // Exactly one of the two notations must be recognized.
        if (isHms == isDms) {
            return false;
        }

        try {
            xmsString = xmsString.replaceAll("\\+", ""); // Strip the plus sign so it can't confuse the algorithm.

            if (isHms) {
                Number[] parts = parseXms(xmsString, ArcUnits.HOUR.getSymbol(), ArcUnits.MINUTE.getSymbol(),
                        ArcUnits.SECOND.getSymbol());
                // The value is kept in the notation's own seconds unit rather than converted to
                // degrees.
                ArcUnits u = ArcUnits.SECOND;
                setValue(ArcUnits.convertHmsTo(u, parts[0].intValue(), parts[1].intValue(),
                        new BigDecimal(parts[2].toString())));
                setUnits(u);
            } else {
                Number[] parts = parseXms(xmsString, ArcUnits.DEGREE.getSymbol(), ArcUnits.ARC_MINUTE.getSymbol(),
                        ArcUnits.ARC_SECOND.getSymbol());
                ArcUnits u = ArcUnits.ARC_SECOND;
                setValue(ArcUnits.convertDmsTo(u, parts[0].intValue(), parts[1].intValue(),
                        new BigDecimal(parts[2].toString())));
                setUnits(u);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Extract the three components of an angular value from a string. The text should be partitioned using the given
     * symbols, each of which terminates one of the three numeric parts.
     * 
     * @param xmsString
     *            the angular value partitioned into three parts
     * @param symbol1
     *            the symbol that terminates the first part
     * @param minutesSymbol
     *            the symbol that terminates the second part
     * @param secondsSymbol
     *            the symbol that terminates the third part
     * @return a 3-element array holding the first part, the second part and the seconds
     * @throws ParseException
     *             if characters follow the last symbol found
     */
    private Number[] parseXms(String xmsString, String symbol1, String minutesSymbol, String secondsSymbol) throws ParseException {
        // Each symbol ends one part and any part may be absent. The first two parts must be
        // integers, and the third may be decimal. Magnitudes are read without sign; a '-' anywhere
        // makes the angle negative, and the sign goes on the first non-zero part, so parts 0, 30,
        // 0 with a minus give [0, -30, 0].
        Number[] answer = new Number[3];
        int DorH = 0;
        int M = 0;
        BigDecimal S = BigDecimal.ZERO;
        String numberStr = null;
        int finalSymbolIndex = -1;
        boolean foundPreviousPart = false;
        boolean negative = xmsString.contains("-");
        int subStrStart = 0;
        int subStrEnd = xmsString.indexOf(symbol1);
        if (subStrEnd < 0) {
            foundPreviousPart = false;
        } else {
            numberStr = xmsString.substring(subStrStart, subStrEnd);
            DorH = Math.abs(Integer.parseInt(numberStr));
            finalSymbolIndex = subStrEnd;
            foundPreviousPart = true;
        }
        // A missing part leaves the start in place, so the next part's text begins right after the
        // last symbol found.
        if (foundPreviousPart) {
            subStrStart = subStrEnd + symbol1.length();
        }

        subStrEnd = xmsString.indexOf(minutesSymbol);
        if (subStrEnd < 0) {
            foundPreviousPart = false;
        } else {
            numberStr = xmsString.substring(subStrStart, subStrEnd);
            M = Math.abs(Integer.parseInt(numberStr));
            finalSymbolIndex = subStrEnd;
            foundPreviousPart = true;
        }
        if (foundPreviousPart) {
            subStrStart = subStrEnd + minutesSymbol.length();
        }

        subStrEnd = xmsString.indexOf(secondsSymbol);
        if (subStrEnd >= 0) {
            numberStr = xmsString.substring(subStrStart, subStrEnd);
            finalSymbolIndex = subStrEnd;

            S = new BigDecimal(numberStr).abs();
        }
        // The last symbol found must be the final character; a trailing number without a symbol is
        // rejected.
        if (finalSymbolIndex != xmsString.length() - 1) {
            throw new ParseException("Found extra characters at end of text '" + xmsString + "'.", subStrEnd);
        } else if (negative) {
            if (DorH != 0) {
                DorH = -DorH;
            } else if (M != 0) {
                M = -M;
            } else {
                // Also reached when all parts are zero, where negating zero changes nothing.
                S = S.negate();
            }
        }
        answer[0] = DorH;
        answer[1] = M;
        answer[2] = S;
        return answer;
    }

    /**
     * Format the angular value to an HTML string.
     */
    public String toStringHtml(int minFracDigits, int maxFracDigits) {
        return StringUtil.getInstance().formatNoScientificNotation(getValue(), minFracDigits, maxFracDigits)
                + getUnits().getHtmlSymbol();
    }

    /**
     * Convert this Angle to a sexagesimal string having the format "<format>{h} <format>{m} <format>{s}".
     * 
     * @return a human-friendly string representation of this Angle
     */
    public String toStringHms() {
        // A negative maximum means seconds are not rounded.
        return toStringHms(0, -1);
    }

    /**
     * Convert this Angle to a sexagesimal string having the format "<format>{h} <format>{m} <format>{s}" where the
     * number of digits after the decimal place of seconds is controlled by minFracionalDigits and
     * maxFractionalDigits. If maxFractionalDigits is negative, then seconds will be formatted with no scientific
     * notation.
     * 
     * @param minFracionalDigits
     *            the minimum number of fractional digits to display; if fewer than this number of digits exists, then
     *            zeros should be appended to the output string
     * @param maxFractionalDigits
     *            the maximum number of fractional digits to display in the format; if more than this number of digits
     *            exists, then rounding should occur
     * @return a human-friendly string representation of this Angle
     */
    public String toStringHms(int minFracionalDigits, int maxFractionalDigits) {
        Number[] hms = toHms();
        String[] text = xmsText(hms[0].longValue(), hms[1].longValue(), new BigDecimal(hms[2].toString()),
                minFracionalDigits, maxFractionalDigits);
        StringBuilder buff = new StringBuilder();
        // text[0] is "+" or "-"; only the minus is printed.
        if ("-".equals(text[0])) {
            buff.append('-');
        }
        buff.append(text[1]).append(ArcUnits.HOUR.getSymbol()).append(' ');
        buff.append(text[2]).append(ArcUnits.MINUTE.getSymbol()).append(' ');
        buff.append(text[3]).append(ArcUnits.SECOND.getSymbol());
        return buff.toString();
    }

    /**
     * Convert this Angle to a sexagesimal string having the format "<format>{d} <format>{m} <format>{s}".
     * 
     * @return a human-friendly string representation of this Angle
     */
    public String toStringDms() {
        return toStringDms(0, -1);
    }

    /**
     * Convert this Angle to a sexagesimal string having the format "<format>{d} <format>{m} <format>{s}" where the
     * number of digits after the decimal place of seconds is controlled by minFracionalDigits and
     * maxFractionalDigits. If maxFractionalDigits is negative, then seconds will be formatted with no scientific
     * notation.
     * 
     * @param minFracionalDigits
     *            the minimum number of fractional digits to display; if fewer than this number of digits exists, then
     *            zeros should be appended to the output string
     * @param maxFractionalDigits
     *            the maximum number of fractional digits to display in the format; if more than this number of digits
     *            exists, then rounding should occur
     * @return a human-friendly string representation of this Angle
     */
    public String toStringDms(int minFracionalDigits, int maxFractionalDigits) {
        return toStringDms(minFracionalDigits, maxFractionalDigits, false);
    }

    public String toStringDmsHtml(int minFracionalDigits, int maxFractionalDigits) {
        return toStringDms(minFracionalDigits, maxFractionalDigits, true);
    }

    private String toStringDms(int minFracionalDigits, int maxFractionalDigits, boolean htmlFriendly) {
        Number[] dms = toDms();
        String[] text = xmsText(dms[0].longValue(), dms[1].longValue(), new BigDecimal(dms[2].toString()),
                minFracionalDigits, maxFractionalDigits);
        String symbolDeg = htmlFriendly ? ArcUnits.DEGREE.getHtmlSymbol() : ArcUnits.DEGREE.getSymbol();
        String symbolMin = htmlFriendly ? ArcUnits.ARC_MINUTE.getHtmlSymbol() : ArcUnits.ARC_MINUTE.getSymbol();
        String symbolSec = htmlFriendly ? ArcUnits.ARC_SECOND.getHtmlSymbol() : ArcUnits.ARC_SECOND.getSymbol();
        StringBuilder buff = new StringBuilder();
        if ("-".equals(text[0])) {
            buff.append('-');
        }
        buff.append(text[1]).append(symbolDeg).append(' ');
        buff.append(text[2]).append(symbolMin).append(' ');
        buff.append(text[3]).append(symbolSec);
        return buff.toString();
    }

    /**
     * Create a 4-element array containing a String representation of the sign, the absolute value of the first two
     * parts of the three-part value, and a formatted value for the converted seconds (the third part).
     * 
     * @param x
     *            the first part
     * @param m
     *            the second part
     * @param s
     *            the third part
     * @param minFracionalDigits
     *            the minimum number of fractional digits to display; if fewer than this number of digits exists, then
     *            zeros should be appended to the output string
     * @param maxFractionalDigits
     *            the maximum number of fractional digits to display in the format; if more than this number of digits
     *            exists, then rounding should occur
     * @return a 4-element array
     */
    static String[] xmsText(long x, long m, BigDecimal s, int minFracionalDigits, int maxFractionalDigits) {
        // Returns the sign, the first and second parts as magnitudes, and the formatted seconds
        // magnitude. The sign comes from the first non-zero part, the same place the parser puts
        // it.
        String[] text = new String[4];
        char sign = '+';
        if (x < 0) {
            sign = '-';
            x = -x;
        } else if (x == 0) {
            if (m < 0) {
                sign = '-';
                m = -m;
            } else if (m == 0 && s.signum() < 0) {
                sign = '-';
                s = s.negate();
            }
        }

        // Rounding can push seconds to 60, so seconds carry into minutes and then minutes into the
        // first part. For example 1, 59, 59.999 with two digits becomes 2, 0, 0.00. The first part
        // is not wrapped, so 23, 59, 59.999 prints with a first part of 24. With a negative
        // maximum no carry is done.
        if (maxFractionalDigits >= 0) {
            double sec = s.setScale(maxFractionalDigits, RoundingMode.HALF_UP).doubleValue();
            if (sec == 60 || sec == -60) {
                s = BigDecimal.ZERO;
                m += 1;
            }
            if (m == 60 || m == -60) {
                m = 0;
                x += 1;
            }
        }
        text[0] = Character.toString(sign);
        text[1] = Long.toString(Math.abs(x));
        text[2] = Long.toString(Math.abs(m));
        text[3] = StringUtil.getInstance().formatNoScientificNotation(s.abs(), minFracionalDigits, maxFractionalDigits);
        return text;
    }

    /**
     * Compare this Angle to an angle of 360 degrees.
     * 
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than
     *         the specified object
     */
    public int compareToFullCircle() {
        return compareTo(CIRCLE_FULL);
    }

    /**
     * Compare this Angle to an angle of 180 degrees.
     * 
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than
     *         the specified object
     */
    public int compareToHalfCircle() {
        return compareTo(CIRCLE_HALF);
    }

    /**
     * Compare this Angle to an angle of 90 degrees.
     * 
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than
     *         the specified object
     */
    public int compareToQuarterCircle() {
        return compareTo(CIRCLE_QUARTER);
    }

    /**
     * JAXB writes the units as a required "units" attribute through this private getter and setter
     * pair.
     */
    @XmlAttribute(name = "units", required = true)
    private ArcUnits getStoredUnits() {
        return getUnits();
    }

    private void setStoredUnits(ArcUnits u) {
        setUnits(u);
    }
}
