/*
 * Stateless helpers and string constants used to compose the text of a Python observing script:
 * fixed names of script variables and calls, quoted list literals, left or right padding,
 * zero-padded numbers, and polynomial source positions. Position data is formatted from a clone
 * converted to radians, radians per day and astronomical units per day. Every member is static and
 * the private constructor prevents instances.
 */
package edu.lorvero.sss.model.script;

import edu.lorvero.sss.astronomy.PolynomialPosition;
import edu.lorvero.sss.astronomy.VelocityConvention;
import edu.lorvero.sss.math.Polynomial;
import edu.lorvero.sss.math.PolynomialTerm;
import edu.lorvero.sss.measure.AngularVelocityUnits;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.DistanceUnits;
import edu.lorvero.sss.measure.JulianDate;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.util.StringUtil;

import java.math.BigDecimal;
import java.util.List;

public class ScriptUtility {

    /**
     * Target units for the velocity coefficients written by makePolyPosData.
     */
    private static final AngularVelocityUnits RADIANS_PER_DAY =
        AngularVelocityUnits.from( ArcUnits.RADIAN, TimeUnits.DAY );
    private static final LinearVelocityUnits AU_PER_DAY =
        LinearVelocityUnits.from( DistanceUnits.ASTRONOMICAL_UNIT,
                TimeUnits.DAY );

    public static final String ADD_INTENT = "intents.addIntent('";
    public static final String BLOCK_SEPARATOR = "#############################";
    public static final String FILE_NAME_START = "vciFileNameStart";
    public static final String SETTER_START = "callSet";
    /**
     * Built from SETTER_START, giving "callSetSource"; HANDLE_VCI likewise gives
     * "callSetWidarSetup".
     */
    public static final String HANDLE_SRC = SETTER_START + "Source";
    public static final String HANDLE_LOIF = "setLoIfSetup";
    public static final String HANDLE_REQUANTIZERS = "callRequantizers";
    public static final String HANDLE_VCI = SETTER_START + "WidarSetup";
    public static final String LOIF_NAME_PREV = "loifNamePrev";
    public static final String LOIF_NAME = "loifName";
    public static final String LOIFS = "loifs";
    public static final String LOIF_COUNTS = "loifCounts";
    public static final String NOISE_TUBE_OFF = "setNoiseTubeOff()";
    public static final String NOISE_TUBE_ON = "setNoiseTubeOn()";
    public static final String NO_REF_POINTING = "subarray.noRefPointing()";
    public static final String PYTHON_INDENT = "  ";
    public static final String REF_POINTING = "subarray.useRefPointing(refPtg)";
    public static final String SCAN_DUR_EQ = "scanDur = ";
    public static final String SCAN_NUM = "# Scan num. ";
    public static final String SCAN_NUM_ASSIGN = "scanNum = ";
    public static final String SCAN_NUM_ASSIGN_ZERO = "scanNum = 0";
    public static final String SCAN_NUM_INCREMENT = "scanNum += 1";
    public static final String SET_SOLAR = "setSolar";
    public static final String SRC_LAST = "srcLAST";
    public static final String SRC_NAME_PREV = "srcNamePrev";
    public static final String SUB_ARRAY = "subarray";
    public static final String VCI_FILE = "vciFile";
    public static final String VCI_FILE_PREV = "vciFilePrev";
    public static final String VCI_FILE_SUFFIX = "vciFileSuffix = '";

    /**
     * Counts leading whitespace characters and returns that prefix. Example: "  x = 1" gives two
     * spaces, and a line of only whitespace is returned whole.
     */
    public static String getLeadingWhitespace( String line ) {
        int i = 0;
        for( ; i < line.length() && Character.isWhitespace(line.charAt(i)); i++ ) {
            //  Let all the work be done by the for loop.
        }
        return i==0 ? "" : line.substring(0,i);
    }
    /**
     * Quotes each element's toString in single quotes with no escaping. Example: a list of a and b
     * gives "['a', 'b']".
     */
    public static String makePythonArray( List<?> things ) {
        StringBuilder py = new StringBuilder("[");

        for( Object thing : things ) {
            py.append("'").append(thing.toString()).append("', ");
        }
        int len = py.length();
        // The trailing ", " is cut only when an element was appended, so an empty list gives "[]".
        if( len > 1 ) {
            py.delete(py.length()-2,len);
        }
        py.append(']');

        return py.toString();
    }
    /**
     * Right-aligns s in a field of width. Example: "7" with width 3 appends "  7". A string at
     * least as long as width is appended with no padding.
     */
    public static void padBegAndAppend( StringBuilder buff, String s, int width ) {
        for( int p = s.length(); p < width; p++ ) {
            buff.append(' ');
        }
        buff.append(s);
    }
    /**
     * The loop runs through p == width, so at least one trailing space is always added. Example:
     * "ab" with width 3 appends "ab" and then two spaces.
     */
    public static void appendAndPadEnd( StringBuilder buff, String s, int width ) {
        buff.append(s);
        for( int p = s.length(); p <= width; p++ ) {
            buff.append(' ');
        }
    }
    /**
     * Produces three coefficient lines (ra, dec, dist) followed by the reference time as a
     * modified Julian date, each ending in StringUtil.EOL.
     */
    public static String makePolyPosData( PolynomialPosition polyPos ) {
        // Clone to avoid permanent change in data values.
        PolynomialPosition pos = (PolynomialPosition) polyPos.clone();
        pos.convertLongitudeVelocityTo(ScriptUtility.RADIANS_PER_DAY);
        pos.convertLatitudeVelocityTo(ScriptUtility.RADIANS_PER_DAY);
        pos.convertRadialVelocityTo(ScriptUtility.AU_PER_DAY);

        final String RA = "ra     ";
        final String DEC = "dec    ";
        final String DIST = "dist   ";
        StringBuilder buff = new StringBuilder();

        appendCoeffArray( buff, RA, pos.getLongitudeAtTimeZero().toUnits(ArcUnits.RADIAN),
                pos.getLongitudeMotion() );
        appendCoeffArray( buff, DEC, pos.getLatitudeAtTimeZero().toUnits(ArcUnits.RADIAN),
                pos.getLatitudeMotion() );
        appendCoeffArray( buff, DIST, pos.getDistanceAtTimeZero().toUnits(DistanceUnits.ASTRONOMICAL_UNIT),
                pos.getRadialMotion() );
        buff.append("refTime = ").
            append(new JulianDate(pos.getReferenceTime()).modifiedValue().doubleValue()).
            append(StringUtil.EOL);

        return buff.toString();
    }
    /**
     * Writes the time-zero value first, then the coefficients of terms 1 through the polynomial's
     * order. So an order-2 motion gives three numbers, and order 0 gives only the time-zero value.
     */
    public static void appendCoeffArray( StringBuilder dest, String varName,
            BigDecimal coeff0, Polynomial motionTerms ) {
        dest.append(varName).append(" = [").append(coeff0.doubleValue());
        int lastTerm = motionTerms.order();
        for( int i = 1; i <= lastTerm; i++ ) {
            PolynomialTerm t = motionTerms.getNonNullTerm(i);
            dest.append(", ").append(t.getCoefficient().doubleValue());
        }
        dest.append(']').append(StringUtil.EOL);
    }
    /**
     * Returns 'V' for the radio convention and 'Z' for any other convention.
     */
    public static char freqVelSwitch( VelocityConvention vc ) {
        return vc.equals(VelocityConvention.RADIO) ? 'V' : 'Z';
    }
    /**
     * Zero-pads a non-negative number to length digits, using log10 to count its digits. Example:
     * (5, 3) gives "005". A number longer than length is not truncated, so (1234, 3) gives "1234".
     */
    public static String numToText( int num, int length ) {
        int digits = num == 0 ? 1 : 1 + (int)Math.log10(num);
        StringBuilder buff = new StringBuilder();
        for( int padding = length - digits; padding > 0; padding-- ) {
            buff.append('0');
        }
        buff.append(num);
        return buff.toString();
    }

    /**
     * Private so the class cannot be instantiated.
     */
    private ScriptUtility() { }
}
