package edu.lorvero.sss.measure;

import edu.lorvero.sss.util.StringSettable;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * A longitude, right ascension, hour angle or azimuth: an arc that always lies from zero up to,
 * but not including, a full circle. Its default units are degrees, but its text form is in hours,
 * minutes and seconds.
 */
public class Longitude extends EquatorialArc<Longitude> implements StringSettable<Longitude> {

	private static final long serialVersionUID = 1L;
	private static final MathContext PRECISION =
		new MathContext(MathContext.DECIMAL128.getPrecision(), RoundingMode.HALF_UP);
	/**
	 * This uses 34-digit precision, rounding half up.
	 */
	private static final BigDecimal DEFAULT_VALUE = new BigDecimal("0.0", PRECISION);
	private static final ArcUnits DEFAULT_UNITS = ArcUnits.DEGREE;

	public Longitude() { super(DEFAULT_VALUE, DEFAULT_UNITS); }

	public Longitude(Angle longitude) { super(longitude); }

	public Longitude(BigDecimal degrees) { super(degrees, ArcUnits.DEGREE); }

	public Longitude(String degrees) { this(new BigDecimal(degrees)); }

	public Longitude(BigDecimal magnitude, ArcUnits units) {
		super(magnitude, units);
	}

	public Longitude(String magnitude, ArcUnits units) {
		this(new BigDecimal(magnitude), units);
	}

	/**
	 * This brings the angle into the range from zero up to a full circle, so -30 degrees becomes
	 * 330 and 370 becomes 10.
	 */
	@Override
	void forceCompliance(Angle angle) {
		angle.convertToPositiveNormal();
		// A tiny negative value plus a full circle can round to a whole circle, which is zero.
		if (angle.getValue().compareTo(angle.getUnits().toFullCircle()) >= 0) {
			angle.setValue(BigDecimal.ZERO);
		}
	}

	public void reset() { set(DEFAULT_VALUE, DEFAULT_UNITS); }

	/**
	 * Formats the longitude as hours, minutes and seconds with the given separator, such as
	 * "05:07:09.5" for a separator of ":".
	 */
	public String toString(String separator) {
		// The bounds of 0 and 999 fraction digits put no fixed number of places on the seconds.
		return toString(separator, 0, 999);
	}

	public String toString(String separator,
						   int minFracDigits, int maxFracDigits)
	{
		Number[] hms = toHms();
		String[] text =
			Angle.xmsText(hms[0].longValue(), hms[1].longValue(),
						  new BigDecimal(hms[2].toString()), minFracDigits, maxFracDigits);
		String hours = text[1];
		String minutes = text[2];
		String seconds = text[3];
		StringBuilder buff = new StringBuilder();
		// Hours and minutes are zero-padded to two digits, so 5 becomes "05".
		if (hours.length() == 1) { buff.append('0'); }
		buff.append(hours).append(separator);
		if (minutes.length() == 1) { buff.append('0'); }
		buff.append(minutes).append(separator);
		// Seconds with one whole digit get a leading zero, so "5" becomes "05" and "5.25" becomes
		// "05.25".
		int dpPos = seconds.indexOf('.');
		if (dpPos == -1 && seconds.length() == 1 ||
			dpPos == 1)
		{
			buff.append('0');
		}
		buff.append(seconds);
		return buff.toString();
	}

	/**
	 * Sexagesimal text separated by colons or blanks is read as hours, minutes and seconds, so
	 * "12:30:00" is 187.5 degrees. Text with units symbols, such as "-107d 37' 03.819\"" or
	 * "12h 30m 00s", is read in those units, and a plain number in degrees.
	 */
	public static Longitude parse(String text) {
		Longitude newLongitude = new Longitude();
		Angle angle = newLongitude.getAngle();
		String angleText =
			makeAngleText(text,
						  ArcUnits.HOUR, ArcUnits.MINUTE, ArcUnits.SECOND);
		angle.set(angleText);
		// This brings the parsed angle into range, so "-107d 37' 03.819\"" ends up as about 252.38
		// degrees.
		newLongitude.forceCompliance(angle);
		return newLongitude;
	}

	@Override
	public Longitude set(String text) {
		// Parsing into a separate object first means that text which fails to parse throws before
		// this one is changed.
		Longitude temp = parse(text);
		set(temp.getValue(), temp.getUnits());
		return this;
	}

}
