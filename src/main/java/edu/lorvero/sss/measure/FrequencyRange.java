package edu.lorvero.sss.measure;

import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.math.RealInterval;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A closed range of frequencies, from a low frequency up to and including a high one. A range
 * may have zero width, as for a single tone. The two ends may be in different units.
 * <p>
 * The getters hand out copies, so changing a frequency obtained from a range never changes the
 * range; the methods that change a range return it for chaining.
 * </p>
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = {"storedLow", "storedHigh"})
public class FrequencyRange implements Cloneable, Comparable<FrequencyRange>, Serializable {

	private static final long serialVersionUID = 1L;

	private static final BigDecimal TWO = new BigDecimal("2");

	// set keeps low no greater than high, compared across units. JAXB reading stores both ends as
	// given.
	private Frequency low;
	private Frequency high;

	/**
	 * From zero to an infinite frequency: every frequency.
	 */
	public FrequencyRange() {
		this(new Frequency(), new Frequency(MathUtil.getInfiniteValue(1)));
	}

	/**
	 * Zero width at the given frequency.
	 */
	public FrequencyRange(Frequency frequency) {
		// set clones each argument, so the two ends are separate objects even though one frequency
		// is passed.
		this(frequency, frequency);
	}

	/**
	 * @see #set(Frequency, Frequency)
	 */
	public FrequencyRange(Frequency first, Frequency second) {
		set(first, second);
	}

	/**
	 * Sets both ends from copies of the given frequencies, which may come in either order: 8 and
	 * 7 GHz make the range 7 to 8 GHz.
	 */
	public FrequencyRange set(Frequency first, Frequency second) {
		// When the ends are equal, as with 1 GHz and 1000 MHz, the first one becomes low.
		if (first.compareTo(second) <= 0) {
			low = first.clone();
			high = second.clone();
		} else {
			low = second.clone();
			high = first.clone();
		}
		return this;
	}

	/**
	 * Sets the ends so that the range has the given width, centered on the given frequency. The
	 * low end may fall below zero, so that the width is kept for a caller to shift the range.
	 */
	public FrequencyRange setCenterAndWidth(Frequency center, Frequency width) {
		// Each input is cloned, so center and width are left unchanged.
		Frequency halfWidth = width.clone().divideBy(TWO);
		Frequency low = center.clone();
		// Only the low copy may go negative: center 1 GHz with width 4 GHz gives -1 to 3 GHz. set
		// clones it, and clones keep the setting, so the low end can hold -1 GHz.
		low.setAllowNegativeValues(true);
		return set(low.subtract(halfWidth), center.clone().add(halfWidth));
	}

	/**
	 * Back to the default, from zero to an infinite frequency.
	 */
	public void reset() {
		set(new Frequency(), new Frequency(MathUtil.getInfiniteValue(1)));
	}

	public Frequency getLowFrequency() { return low.clone(); }

	public Frequency getHighFrequency() { return high.clone(); }

	/**
	 * @return the frequency halfway between the ends, in the units of the low end.
	 */
	public Frequency getCenterFrequency() {
		// The sum takes the low end's units: 1 GHz and 3000 MHz give 4 GHz, then 2 GHz.
		return low.clone().add(high).divideBy(TWO);
	}

	/**
	 * @return the high end less the low end, in the units of the low end.
	 */
	public Frequency getWidth() {
		// For example, 1 GHz to 3000 MHz gives 2 GHz.
		return high.clone().subtract(low);
	}

	/**
	 * Converts both ends to the given units; the range stays the same.
	 */
	public FrequencyRange convertTo(FrequencyUnits units) {
		low.convertTo(units);
		high.convertTo(units);
		return this;
	}

	/**
	 * Multiplies both ends by the factor, as a frequency multiplier does.
	 */
	public FrequencyRange multiplyBy(BigDecimal factor) {
		low.multiplyBy(factor);
		high.multiplyBy(factor);
		return this;
	}

	/**
	 * Moves both ends up by the given amount; the width stays the same.
	 */
	public FrequencyRange shiftUpBy(Frequency amount) {
		low.add(amount);
		high.add(amount);
		return this;
	}

	/**
	 * @return true if the frequency lies within the range, its ends included.
	 */
	public boolean contains(Frequency frequency) {
		return contains(frequency, RealInterval.IntervalType.CLOSED);
	}

	/**
	 * The interval type says whether the low and the high end are inside the range.
	 */
	public boolean contains(Frequency frequency, RealInterval.IntervalType type) {
		int lowComp = frequency.compareTo(low);
		int highComp = frequency.compareTo(high);
		// && binds tighter than ||. An end is passed when the frequency lies strictly inside it,
		// or when it is equal and the type includes that end.
		return (lowComp > 0 || lowComp == 0 && type.containsLowEndPoint()) &&
			(highComp < 0 || highComp == 0 && type.containsHighEndPoint());
	}

	/**
	 * @return true if the other range lies wholly within this one; ends may coincide.
	 */
	public boolean contains(FrequencyRange other) {
		return contains(other.low) && contains(other.high);
	}

	/**
	 * @return true if the two ranges share at least one frequency, so ranges that meet at an end
	 *         overlap.
	 */
	public boolean overlaps(FrequencyRange other) {
		// The ends are closed, so 1-2 GHz and 2-3 GHz overlap at 2 GHz.
		return low.compareTo(other.high) <= 0 && other.low.compareTo(high) <= 0;
	}

	/**
	 * @return true if any range covered by the spectrum overlaps this one.
	 */
	public boolean overlaps(FrequencySpectrum spectrum) {
		for (FrequencyRange covered : spectrum.getCoveredRanges()) {
			if (overlaps(covered)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Narrows this range to the part it shares with the other. Ranges that meet only at an end
	 * leave zero width at that frequency, and ranges that do not overlap at all leave zero width
	 * at zero.
	 */
	public FrequencyRange intersectWith(FrequencyRange other) {
		if (overlaps(other)) {
			// The larger low end and the smaller high end bound the overlap. set clones them, so
			// no end is shared with the other range.
			Frequency newLow = (low.compareTo(other.low) >= 0) ? low : other.low;
			Frequency newHigh = (high.compareTo(other.high) <= 0) ? high : other.high;
			set(newLow, newHigh);
		} else {
			// Zero in the low end's units, given to set as both ends.
			Frequency zero = new Frequency(BigDecimal.ZERO, low.getUnits());
			set(zero, zero);
		}
		return this;
	}

	/**
	 * @return a new range holding the part this range shares with the other.
	 * @see #intersectWith(FrequencyRange)
	 */
	public FrequencyRange getOverlapWith(FrequencyRange other) {
		return clone().intersectWith(other);
	}

	/**
	 * @return a new spectrum holding the parts of the spectrum that overlap this range.
	 */
	public FrequencySpectrum getOverlapWith(FrequencySpectrum spectrum) {
		return spectrum.clone().intersectWith(this);
	}

	/**
	 * @return the range between the two ranges, from the high end of the lower one to the low
	 *         end of the higher one; zero width at the nearer end of the other range when they
	 *         overlap.
	 */
	public FrequencyRange getGapBetween(FrequencyRange other) {
		if (high.compareTo(other.low) < 0) {
			// The gap runs from this high end up to the other's low end: 1-2 and 3-4 GHz give 2-3
			// GHz.
			return new FrequencyRange(high, other.low);
		} else if (other.high.compareTo(low) < 0) {
			return new FrequencyRange(other.high, low);
		} else {
			// The ranges overlap here. With 1-3 and 2-5 GHz, the other low end of 2 GHz is inside,
			// giving zero width at 2 GHz. With 0-2 GHz, the other high end, 2 GHz, is used.
			Frequency inside = contains(other.low) ? other.low : other.high;
			return new FrequencyRange(inside);
		}
	}

	/**
	 * @return the parts of the other range that lie outside this one, lowest first: none when
	 *         this range contains the other, and the whole other range when they do not overlap.
	 *         The 0.5-2.5 GHz range less 1-2 GHz gives 0.5-1 and 2-2.5 GHz.
	 */
	public List<FrequencyRange> getComplementIn(FrequencyRange other) {
		List<FrequencyRange> parts = new ArrayList<FrequencyRange>();
		if (!overlaps(other)) {
			// A copy, so changing a returned part never changes the other range.
			parts.add(other.clone());
		} else {
			// The parts are closed, so each keeps the end it shares with this range: 0.5-1 GHz
			// includes 1 GHz.
			if (other.low.compareTo(low) < 0) {
				parts.add(new FrequencyRange(other.low, low));
			}
			if (high.compareTo(other.high) < 0) {
				parts.add(new FrequencyRange(high, other.high));
			}
		}
		return parts;
	}

	@Override
	public FrequencyRange clone() {
		try {
			FrequencyRange clone = (FrequencyRange)super.clone();
			// The ends are cloned so the two ranges share no Frequency.
			clone.low = low.clone();
			clone.high = high.clone();
			return clone;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Ranges are equal when their ends are, whatever their units.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) { return true; }
		if (o == null || !o.getClass().equals(getClass())) { return false; }
		FrequencyRange other = (FrequencyRange)o;
		return low.equals(other.low) && high.equals(other.high);
	}

	@Override
	public int hashCode() {
		int result = 0x11;
		// Uses standard units with trailing zeros stripped, so 1 GHz and 1000 MHz, which are
		// equal, hash alike. BigDecimal's own hash differs for 1.0 and 1.00.
		result = 0x25 * result + low.toStandardUnits().stripTrailingZeros().hashCode();
		result = 0x25 * result + high.toStandardUnits().stripTrailingZeros().hashCode();
		return result;
	}

	/**
	 * Orders by the low end, then by the high end. A null range is less than this one.
	 */
	@Override
	public int compareTo(FrequencyRange other) {
		if (other == null) { return 1; }
		// Ties on the low end fall to the high end: 1-2 GHz sorts before 1-3 GHz.
		int answer = low.compareTo(other.low);
		return (answer != 0) ? answer : high.compareTo(other.high);
	}

	/**
	 * @return the two ends, e.g. "[1.0GHz, 2.0GHz]".
	 */
	@Override
	public String toString() {
		return "[" + low + ", " + high + "]";
	}

	@XmlElement(name = "lowFrequency", required = true)
	private Frequency getStoredLow() { return low; }

	// JAXB sets the ends directly, without the ordering or copying that set does.
	private void setStoredLow(Frequency f) { low = f; }

	@XmlElement(name = "highFrequency", required = true)
	private Frequency getStoredHigh() { return high; }

	private void setStoredHigh(Frequency f) { high = f; }
}
