package edu.lorvero.sss.measure;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * An angle that a subclass keeps inside its own range, such as a latitude folded into plus or
 * minus a quarter circle or a longitude brought into one full circle. The angle is held inside
 * this object, and every change of value goes through forceCompliance, so a value outside the
 * range never stays.
 *
 * @param <A> the class that extends this one, so chained calls keep that type.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class EquatorialArc<A extends EquatorialArc<A>>
	implements Cloneable, Comparable<A>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not shared with other objects: the constructors and clone each build their own Angle, and
	 * toAngle hands out a copy.
	 */
	private Angle angle;

	/**
	 * The subclass's forceCompliance runs here, before the subclass's own fields are set, so it
	 * must not depend on them.
	 */
	EquatorialArc(BigDecimal magnitude, ArcUnits units) {
		angle = new Angle(magnitude, units);
		// Applied at once, so an arc is in range from the moment it is constructed.
		forceCompliance(angle);
	}

	/**
	 * The angle is copied, so later changes to it do not reach this arc.
	 */
	EquatorialArc(Angle angle) {
		this(angle.getValue(), angle.getUnits());
	}

	/**
	 * Brings the angle, in place, into the range the subclass allows.
	 */
	abstract void forceCompliance(Angle angle);

	/**
	 * The angle held inside; changing it bypasses forceCompliance.
	 */
	Angle getAngle() { return angle; }

	/**
	 * @return a new angle with this arc's value and units.
	 */
	public Angle toAngle() { return new Angle(angle.getValue(), angle.getUnits()); }

	public BigDecimal getValue() { return angle.getValue(); }

	public ArcUnits getUnits() { return angle.getUnits(); }

	@SuppressWarnings("unchecked")
	public A set(BigDecimal value, ArcUnits units) {
		angle.set(value, units);
		// Runs after every change, so the range holds between calls. Returning this keeps the
		// subclass type for chaining.
		forceCompliance(angle);
		return (A)this;
	}

	public BigDecimal toUnits(ArcUnits otherUnits) { return angle.toUnits(otherUnits); }

	/**
	 * The sum is brought back into range, so a latitude of 80 degrees plus 20 becomes 80 again
	 * (past the pole) and a longitude of 350 plus 20 becomes 10.
	 */
	@SuppressWarnings("unchecked")
	public A add(Angle other) {
		angle.add(other);
		forceCompliance(angle);
		return (A)this;
	}

	/**
	 * The amount is in the given units, which need not be this arc's units.
	 */
	public A add(BigDecimal amount, ArcUnits amountUnits) {
		return add(new Angle(amount, amountUnits));
	}

	@SuppressWarnings("unchecked")
	public A subtract(Angle other) {
		angle.subtract(other);
		forceCompliance(angle);
		return (A)this;
	}

	/**
	 * Rounds the value, in its current units, to the given number of decimal places.
	 */
	@SuppressWarnings("unchecked")
	public A round(int dp) {
		angle.round(dp);
		// Rounding can carry a value onto or past an end of the range, so compliance runs again.
		forceCompliance(angle);
		return (A)this;
	}

	public Number[] toDms() { return angle.toDms(); }

	public Number[] toHms() { return angle.toHms(); }

	public String toStringHms() { return angle.toStringHms(); }

	public String toStringDms() { return angle.toStringDms(); }

	/**
	 * Rewrites sexagesimal text whose two or three parts are separated by colons or blanks, such
	 * as "12:30:00.5" or "-34 04 43.497", with the given units symbols after the parts, so that
	 * Angle can parse it: with hours, minutes and seconds the first becomes "12h30m00.5s". Any
	 * other text, such as a plain number or text that already carries units symbols, comes back
	 * trimmed and unchanged.
	 */
	static String makeAngleText(String text,
								ArcUnits firstUnits, ArcUnits secondUnits, ArcUnits thirdUnits)
	{
		String trimmed = text.trim();
		// The parts are split at colons, with optional blanks around them, or at runs of blanks:
		// "12:30:00.5" gives 12, 30 and 00.5. Trimming first keeps a leading blank from making an
		// empty first part.
		String[] parts = trimmed.split("\\s*:\\s*|\\s+");
		if (parts.length < 2 || parts.length > 3) {
			return trimmed;
		}
		for (String part : parts) {
			// Each part must be a plain signed number ending in a digit, so "12." or "12h" leaves
			// the text unchanged. Any part may carry a sign.
			if (!part.matches("[+-]?\\d*\\.?\\d+")) {
				return trimmed;
			}
		}
		StringBuilder buff = new StringBuilder();
		buff.append(parts[0]).append(firstUnits.getSymbol());
		buff.append(parts[1]).append(secondUnits.getSymbol());
		if (parts.length == 3) {
			buff.append(parts[2]).append(thirdUnits.getSymbol());
		}
		return buff.toString();
	}

	@Override
	public String toString() { return angle.toString(); }

	/**
	 * The copy holds its own angle.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public A clone() {
		try {
			EquatorialArc<A> clone = (EquatorialArc<A>)super.clone();
			// super.clone copies the reference; a fresh angle keeps the two arcs apart.
			clone.angle = toAngle();
			return (A)clone;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Arcs of the same class are equal when their angles are, whatever their units.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) { return true; }
		// The classes must match exactly, so two subclasses holding the same angle are not equal.
		if (o == null || !o.getClass().equals(getClass())) { return false; }
		return angle.equals(((EquatorialArc<?>)o).angle);
	}

	@Override
	public int hashCode() { return angle.hashCode(); }

	/**
	 * The other arc is compared in this arc's units. A null arc is less than this one.
	 */
	@Override
	public int compareTo(A other) {
		if (other == null) { return 1; }
		return angle.compareTo(((EquatorialArc<A>)other).angle);
	}

	/**
	 * JAXB writes the value and the units as attributes, as Angle does. Reading sets them without
	 * forceCompliance, because the value may arrive before its units.
	 */
	@XmlAttribute(name = "value", required = true)
	private BigDecimal getStoredValue() { return angle.getValue().stripTrailingZeros(); }

	/**
	 * Takes the value as written. Writing strips trailing zeros, so 45.000 is read back as 45.
	 */
	private void setStoredValue(BigDecimal v) { angle.setValue(v); }

	@XmlAttribute(name = "units", required = true)
	private ArcUnits getStoredUnits() { return angle.getUnits(); }

	private void setStoredUnits(ArcUnits u) { angle.setUnits(u); }
}
