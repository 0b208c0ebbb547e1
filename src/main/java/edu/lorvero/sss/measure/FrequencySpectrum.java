package edu.lorvero.sss.measure;

import java.io.Serializable;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A set of covered frequencies, kept as separate ranges in increasing order. Ranges added to it
 * that overlap or meet a covered range are merged with it, so covering 1-2 GHz and 2-3 GHz
 * leaves the single range 1-3 GHz. The spaces between the covered ranges are its gaps.
 */
public class FrequencySpectrum implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private SortedSet<FrequencyRange> coveredRanges = new TreeSet<FrequencyRange>();

	/**
	 * Adds a copy of the range, merged with every covered range it overlaps.
	 */
	public FrequencySpectrum addCoveredRange(FrequencyRange range) {
		// The copy is widened in place by set() below, so the caller's range is never changed.
		FrequencyRange merged = range.clone();
		// A new set is built instead of removing from coveredRanges while iterating over it. A
		// range that overlaps two covered ranges absorbs both: 1-2 and 3-4 GHz plus 1.5-3.5 GHz
		// leave 1-4 GHz.
		SortedSet<FrequencyRange> newRanges = new TreeSet<FrequencyRange>();
		for (FrequencyRange covered : coveredRanges) {
			// The test is against the range as widened so far, not as it was given.
			if (covered.overlaps(merged)) {
				Frequency low = min(covered.getLowFrequency(), merged.getLowFrequency());
				Frequency high = max(covered.getHighFrequency(), merged.getHighFrequency());
				merged.set(low, high);
			} else {
				newRanges.add(covered);
			}
		}
		newRanges.add(merged);
		coveredRanges = newRanges;
		return this;
	}

	private static Frequency min(Frequency a, Frequency b) { return a.compareTo(b) <= 0 ? a : b; }

	private static Frequency max(Frequency a, Frequency b) { return a.compareTo(b) >= 0 ? a : b; }

	/**
	 * @return copies of the covered ranges, lowest first.
	 */
	public SortedSet<FrequencyRange> getCoveredRanges() {
		// Copies keep callers from changing a range while it sits in the TreeSet, which would
		// spoil the set's order.
		SortedSet<FrequencyRange> copies = new TreeSet<FrequencyRange>();
		for (FrequencyRange covered : coveredRanges) {
			copies.add(covered.clone());
		}
		return copies;
	}

	/**
	 * @return the range from the lowest covered frequency to the highest, gaps included; the
	 *         default range if nothing is covered.
	 */
	public FrequencyRange getSpan() {
		if (coveredRanges.isEmpty()) {
			return new FrequencyRange();
		}
		// The covered ranges do not overlap, so the last one holds the highest frequency.
		return new FrequencyRange(coveredRanges.first().getLowFrequency(),
								  coveredRanges.last().getHighFrequency());
	}

	/**
	 * @return the total width of the covered ranges, gaps left out.
	 */
	public Frequency getAmountCovered() {
		Frequency total = new Frequency();
		for (FrequencyRange covered : coveredRanges) {
			total.add(covered.getWidth());
		}
		return total;
	}

	/**
	 * @return the covered part of the span: 1.0 when there are no gaps. A span of zero width
	 *         counts as fully covered, and an empty spectrum as not covered at all.
	 */
	public double getFractionCovered() {
		if (coveredRanges.isEmpty()) {
			return 0.0;
		}
		Frequency spanWidth = getSpan().getWidth();
		// Without this check, a span of zero width would be a division by zero.
		if (spanWidth.getValue().signum() == 0) {
			return 1.0;
		}
		// Covering 1-2 and 3-4 GHz gives 2 GHz over a span of 3 GHz, about 0.667.
		return getAmountCovered().dividedBy(spanWidth).doubleValue();
	}

	/**
	 * @return the part of the given range that this spectrum covers: 1.0 when it covers all of
	 *         it. A range of zero width counts as covered if it lies in a covered range.
	 */
	public double getAmountCoveredAsFractionOf(FrequencyRange range) {
		Frequency width = range.getWidth();
		if (width.getValue().signum() == 0) {
			return range.overlaps(this) ? 1.0 : 0.0;
		}
		// Covering 1-2 and 3-5 GHz, the range 0-4 GHz has 2 GHz of its 4 covered, giving 0.5.
		Frequency covered = range.getOverlapWith(this).getAmountCovered();
		return covered.dividedBy(width).doubleValue();
	}

	/**
	 * @return the smallest of the gaps between the covered ranges and the given range; zero width
	 *         if the range overlaps a covered range, and null if nothing is covered.
	 */
	public FrequencyRange getSmallestGapTo(FrequencyRange range) {
		FrequencyRange smallest = null;
		for (FrequencyRange covered : coveredRanges) {
			FrequencyRange gap = covered.getGapBetween(range);
			// Strictly less keeps the earlier, lower covered range when two gaps are equally wide.
			if (smallest == null || gap.getWidth().compareTo(smallest.getWidth()) < 0) {
				smallest = gap;
			}
		}
		return smallest;
	}

	/**
	 * Narrows every covered range to the part it shares with the given range, and drops the
	 * covered ranges that do not overlap it.
	 */
	public FrequencySpectrum intersectWith(FrequencyRange range) {
		SortedSet<FrequencyRange> newRanges = new TreeSet<FrequencyRange>();
		for (FrequencyRange covered : coveredRanges) {
			if (covered.overlaps(range)) {
				newRanges.add(covered.intersectWith(range));
			}
		}
		coveredRanges = newRanges;
		return this;
	}

	/**
	 * Removes every covered range.
	 */
	public void clear() {
		coveredRanges.clear();
	}

	@Override
	public FrequencySpectrum clone() {
		try {
			FrequencySpectrum clone = (FrequencySpectrum)super.clone();
			// Each clone gets its own range objects, so changing one spectrum never touches the
			// other.
			clone.coveredRanges = getCoveredRanges();
			return clone;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) { return true; }
		// Comparing classes means an instance of a subclass never equals one of this class.
		if (o == null || !o.getClass().equals(getClass())) { return false; }
		return coveredRanges.equals(((FrequencySpectrum)o).coveredRanges);
	}

	@Override
	public int hashCode() { return coveredRanges.hashCode(); }

	@Override
	public String toString() { return coveredRanges.toString(); }
}
