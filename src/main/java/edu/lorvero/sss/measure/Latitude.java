/*
 * Holds a latitude as an EquatorialArc angle whose value forceCompliance folds into the range from
 * minus to plus a quarter circle. Parsing builds degree/minute/second text, sets the angle from it
 * and then folds it. The direction queries compare raw values and read their sign through the
 * increasesNorthward flag, which decides whether larger values mean north.
 */
package edu.lorvero.sss.measure;

import edu.lorvero.sss.util.StringSettable;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import javax.xml.bind.annotation.XmlAttribute;

public class Latitude extends EquatorialArc<Latitude> implements StringSettable<Latitude> {

	private static final long serialVersionUID = 1L;
	/**
	 * 34 significant digits, the DECIMAL128 precision, rounded half up.
	 */
	private static final MathContext PRECISION =
		new MathContext(MathContext.DECIMAL128.getPrecision(), RoundingMode.HALF_UP);
	private static final BigDecimal DEFAULT_VALUE = new BigDecimal("0.0", PRECISION);
	private static final ArcUnits DEFAULT_UNITS = ArcUnits.DEGREE;

	/**
	 * Affects only the north/south queries; the stored value never changes with it.
	 */
	private boolean increasesNorthward = true;

	public Latitude() { super(DEFAULT_VALUE, DEFAULT_UNITS); }

	public Latitude(Angle latitude) { super(latitude); }

	public Latitude(BigDecimal degrees) { super(degrees, ArcUnits.DEGREE); }

	public Latitude(String degrees) { this(new BigDecimal(degrees)); }

	public Latitude(BigDecimal magnitude, ArcUnits units) {
		super(magnitude, units);
	}

	public Latitude(String magnitude, ArcUnits units) {
		this(new BigDecimal(magnitude), units);
	}

	/**
	 * Folds in two stages. First the value is brought strictly inside plus or minus a half circle,
	 * with exactly plus or minus 180 degrees becoming 0. Then values past a pole are reflected
	 * back: 100 becomes 180 - 100 = 80, and 200 becomes -160 and then -180 + 160 = -20.
	 */
	@Override
	void forceCompliance(Angle angle) {
		angle.normalize();
		ArcUnits units = angle.getUnits();
		BigDecimal value = angle.getValue();
		BigDecimal halfCircle = units.toHalfCircle();
		BigDecimal fullCircle = units.toFullCircle();
		int posComp = value.compareTo(halfCircle);
		int negComp = value.compareTo(halfCircle.negate());
		if (posComp == 0 || negComp == 0) {
			value = BigDecimal.ZERO;
		} else if (posComp > 0) {
			value = value.subtract(fullCircle);
		} else if (negComp < 0) {
			value = value.add(fullCircle);
		}
		// assertion: -halfcircle < value < halfcircle

		BigDecimal quarterCircle = units.toQuarterCircle();
		if (value.compareTo(quarterCircle) > 0) {
			value = halfCircle.subtract(value);
		} else if (value.compareTo(quarterCircle.negate()) < 0) {
			value = halfCircle.negate().subtract(value);
		}
		angle.set(value, units);
	}

	public void reset() { set(DEFAULT_VALUE, DEFAULT_UNITS); }

	@XmlAttribute(required = false)
	public void setIncreasesNorthward(boolean northIsUp) {
		this.increasesNorthward = northIsUp;
	}

	public boolean getIncreasesNorthward() { return increasesNorthward; }

	/**
	 * Equal values make both isNorthOf and isSouthOf false.
	 */
	public boolean isNorthOf(Latitude other) {
		int comp = this.getValue().compareTo(other.getValue());
		return increasesNorthward ? comp > 0 : comp < 0;
	}

	public boolean isSouthOf(Latitude other) {
		int comp = this.getValue().compareTo(other.getValue());
		return increasesNorthward ? comp < 0 : comp > 0;
	}

	public boolean isNorthOfEquator() {
		int signum = getValue().signum();
		return increasesNorthward ? signum > 0 : signum < 0;
	}

	public boolean isSouthOfEquator() {
		int signum = getValue().signum();
		return increasesNorthward ? signum < 0 : signum > 0;
	}

	/**
	 * True only for exactly plus or minus a quarter circle in the angle's current units.
	 */
	public boolean isPole() {
		BigDecimal qtrCircle = getUnits().toQuarterCircle();
		return getValue().abs().compareTo(qtrCircle) == 0;
	}

	/**
	 * Which pole is north depends on increasesNorthward.
	 */
	public boolean isNorthPole() {
		return isPole() && isNorthOfEquator();
	}

	public boolean isSouthPole() {
		return isPole() && isSouthOfEquator();
	}

	public boolean isEquator() { return getValue().signum() == 0; }

	/**
	 * Allows between 0 and 999 fractional digits of seconds.
	 */
	public String toString(String separator) {
		return toString(separator, 0, 999);
	}

	/**
	 * Pads degrees and minutes to two digits, so 5 becomes 05. Seconds get a leading zero when
	 * they have a single integer digit, so 5 becomes 05 and 5.25 becomes 05.25, while 12.5 is left
	 * unchanged.
	 */
	public String toString(String separator,
						   int minFracDigits, int maxFracDigits)
	{
		Number[] dms = toDms();
		String[] text =
			Angle.xmsText(dms[0].longValue(), dms[1].longValue(),
						  new BigDecimal(dms[2].toString()), minFracDigits, maxFracDigits);
		String sign = text[0];
		String degrees = text[1];
		String minutes = text[2];
		String seconds = text[3];
		StringBuilder buff = new StringBuilder();
		buff.append(sign);
		if (degrees.length() == 1) { buff.append('0'); }
		buff.append(degrees).append(separator);
		if (minutes.length() == 1) { buff.append('0'); }
		buff.append(minutes).append(separator);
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
	 * The text is always read as degrees, arc minutes and arc seconds, in that order.
	 */
	public static Latitude parse(String text) {
		Latitude newLatitude = new Latitude();
		Angle angle = newLatitude.getAngle();
		String angleText =
			makeAngleText(text,
						  ArcUnits.DEGREE, ArcUnits.ARC_MINUTE, ArcUnits.ARC_SECOND);
		angle.set(angleText);
		newLatitude.forceCompliance(angle);
		return newLatitude;
	}

	@Override
	public Latitude set(String text) {
		// Copies only the value and units, so this object's increasesNorthward flag is kept.
		Latitude temp = parse(text);
		set(temp.getValue(), temp.getUnits());
		return this;
	}

}
