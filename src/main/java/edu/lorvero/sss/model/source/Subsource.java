/*
 * Models one named component of a source: a sky position plus lists of velocity and brightness
 * entries, mapped to XML through JAXB annotations. Brightness lookups filter the list by frequency
 * and polarization into a sorted set, then by valid time. Velocity and frequency-shift
 * calculations use only the first velocity entry and fall back to defaults when the list is empty.
 * The constructor sets up non-null lists and a non-null position, which lookup, cloning, equality
 * and hashing all rely on. Equality and hashing cover only position, velocities and brightnesses,
 * while ordering covers only the name.
 */
package edu.lorvero.sss.model.source;

import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.EphemerisTable;
import edu.lorvero.sss.astronomy.PolynomialPosition;
import edu.lorvero.sss.astronomy.PolynomialPositionTable;
import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.astronomy.SolarPointingPosition;
import edu.lorvero.sss.astronomy.SolarSystemBodyPosition;
import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.astronomy.VelocityConvention;
import edu.lorvero.sss.astronomy.VelocityFrame;
import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.ValueEquality;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.validation.Validatable;
import edu.lorvero.sss.validation.Validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = { "position", "velocities", "brightnesses" })
public class Subsource implements Identifiable, Cloneable, Validatable, Comparable<Subsource>, ValueEquality<Subsource> {

	// Default name set by initialize(). setName keeps the current name when passed null or an
	// empty string.
	private final static String NO_NAME = "None";

	@XmlAttribute
	private long id;
	private String name;
	private SkyPosition position;
	private List<SourceVelocity> velocities;
	private List<SourceBrightness> brightnesses;

	// Reset to null whenever the id is cleared or the object is cloned. Nothing else here reads
	// it.
	private Long rowVersion = null;

	@SuppressWarnings("unchecked")
	public Subsource() {
		super();
		// Passing null makes each setter install a fresh empty ArrayList, so getVelocities() and
		// getBrightnesses() return a list from the start.
		setVelocities(null);
		setBrightnesses(null);
		initialize();
	}

	public Subsource(String name) {
		this();
		// setName ignores a null or empty name, so new Subsource(null) keeps the default name.
		setName(name);
	}

	private void initialize() {
		setId(Identifiable.UNIDENTIFIED);
		setName(NO_NAME);
		initializePosition();
	}

	private void initializePosition() {
		setPosition(new SimpleSkyPosition());
	}

	public void reset() {
		// The lists are cleared in place rather than replaced, so a caller still holding one of
		// them sees it empty. initialize() then restores the default id, name and position.
		getVelocities().clear();
		getBrightnesses().clear();
		initialize();
	}

	public void resetPosition() {
		initializePosition();
	}

	public boolean isMoving() {
		boolean result = false;
		// Call isMoving() on the position object, some of which have varying coordinates
		result = this.getPosition().isMoving();
		return result;
	}

	@Override
	public Long getId() {
		return id;
	}

	private void setId(Long newId) {
		id = newId;
	}

	@Override
	public void clearId() {
		// Clears the id here, on the position and on each brightness. The velocity entries are
		// left as they are.
		setId(Identifiable.UNIDENTIFIED);
		rowVersion = null;
		getPosition().clearId();
		for (SourceBrightness sb : getBrightnesses()) {
			sb.clearId();
		}
	}

	@XmlAttribute(required = true)
	public void setName(String newName) {
		// Null or empty input is ignored and leaves the current name. Any other name must pass
		// ModelUtility's legality check; otherwise the exception it builds is thrown and the name
		// stays unchanged.
		if ((newName != null) && (!newName.isEmpty())) {
			@SuppressWarnings("unchecked")
			ModelUtility mu = ModelUtility.getSharedInstance();
			if (!mu.isLegalName(newName)) {
				throw mu.illegalNameException(newName);
			}
			name = newName;
		}
	}

	public String getName() {
		return name;
	}

	public Validator getValidator() {
		return new SubsourceValidator();
	}

	private void setBrightnesses(List<SourceBrightness> replacements) {
		brightnesses = (replacements == null) ? new ArrayList<SourceBrightness>() : replacements;
	}

	@XmlElementWrapper
	@XmlElementRefs({ @XmlElementRef(type = SourceBrightness.class),
			@XmlElementRef(type = PointBrightness.class),
			@XmlElementRef(type = GaussianBrightness.class),
			@XmlElementRef(type = DiskBrightness.class),
			@XmlElementRef(type = CleanFileBrightness.class),
			@XmlElementRef(type = FitsFileBrightness.class),
			@XmlElementRef(type = UnknownBrightness.class) })
	public List<SourceBrightness> getBrightnesses() {
		return brightnesses;
	}

	public SortedSet<SourceBrightness> getBrightnesses(Frequency frequency, StokesParameter polarization) {
		// The TreeSet orders matches by SourceBrightness's natural ordering, and entries that
		// compare as equal collapse into one. getBrightness depends on this order to pick its
		// result.
		SortedSet<SourceBrightness> result = new TreeSet<SourceBrightness>();
		SourceBrightnessFilter filter = new SourceBrightnessFilter();
		filter.setFrequency(frequency);
		filter.setPolarization(polarization);

		for (SourceBrightness sb : this.getBrightnesses()) {
			if (filter.allows(sb)) {
				result.add(sb);
			}
		}
		return result;
	}

	// Retrieve all brightnesses for all polarizations of a particular frequency and time
	public Map<StokesParameter, SourceBrightness> getBrightnesses(Frequency frequency, Date time) {
		Map<StokesParameter, SourceBrightness> result = new HashMap<StokesParameter, SourceBrightness>();

		// Runs one full filter pass per Stokes parameter. Parameters with no brightness valid at
		// that time are left out, so the map can be empty but never holds a null value.
		for (StokesParameter polar : StokesParameter.values()) {
			SourceBrightness sb = getBrightness(frequency, time, polar);

			if (sb != null) {
				result.put(polar, sb);
			}
		}

		return result;
	}

	// NOTE that the SourceBrightness returned may be one of multiple brightnesses LISTED for a particular
	// frequency and polarization pair that was entered -- only one of these is returned when they overlap.
	// The "first" one, based on the ordering defined by SourceBrightness as per TreeSet order,
	// is the one that you get if there are multiple matches for a given time.
	public SourceBrightness getBrightness(Frequency frequency, Date time, StokesParameter polarization) {
		SourceBrightness result = null;
		for (SourceBrightness sb : this.getBrightnesses(frequency, polarization)) {
			if (sb.getValidTime().contains(time)) {
				result = sb;
				break;
			}
		}

		// Stays null when no brightness for the frequency and polarization covers the time.
		return result;
	}

	private void setVelocities(List<SourceVelocity> replacements) {
		velocities = (replacements == null) ? new ArrayList<SourceVelocity>() : replacements;
	}

	@XmlElementWrapper
	@XmlElement(name = "velocity")
	public List<SourceVelocity> getVelocities() {
		return velocities;
	}

	// NOTE that the SourceVelocity returned may not be the definitive
	// one -- this depends on whether the list contained multiple
	// that applied to this frequency and which was accessed first
	// (the list order is arbitrary sequence of order in which
	// the velocities were initially added to the list).
	public SourceVelocity getVelocity(Frequency frequency) {
		SourceVelocity result = null;
		for (SourceVelocity sv : getVelocities()) {
			if (sv.getValidFrequency().contains(frequency)) {
				result = sv;
				break;
			}
		}
		return result;
	}

	public LinearVelocity calcVelocityRelativeTo(EarthPosition observer, Date dateTime)
			throws CoordinateConversionException {
		// Only the first velocity entry counts. With no entries, the frame defaults to GEOCENTRIC
		// and the source's own velocity is a default-constructed LinearVelocity.
		SourceVelocity sv = getVelocities().isEmpty() ? null : getVelocities().get(0);
		VelocityFrame refFrame = (sv == null) ? VelocityFrame.GEOCENTRIC : sv.getRestFrame();

		// The observer's velocity relative to this position in the source's rest frame,
		// added to the source's own radial velocity
		LinearVelocity observerVelocity = observer.calcVelocityRelativeTo(this.getPosition(), dateTime, refFrame);
		LinearVelocity sourceVelocity = (sv == null) ? new LinearVelocity() : sv.getRadialVelocity();
		return sourceVelocity.add(observerVelocity);
	}

	public Frequency calcShiftedFrequency(Frequency restFreq, EarthPosition observer, Date dateTime)
			throws CoordinateConversionException {
		LinearVelocity totalVelocity = calcVelocityRelativeTo(observer, dateTime);
		VelocityConvention convention = VelocityConvention.RADIO;
		// The convention comes from the same first velocity entry that calcVelocityRelativeTo
		// used, or is RADIO when there is none.
		if (!getVelocities().isEmpty()) {
			convention = getVelocities().get(0).getConvention();
		}
		BigDecimal shiftFactor = convention.getFrequencyShiftFactor(totalVelocity);
		Frequency result = restFreq.clone().multiplyBy(shiftFactor);

		return result;
	}

	public void setPosition(SkyPosition newPosition) {
		// Null is ignored, so the position set by the constructor or an earlier call stays.
		// isMoving, clearId, cloneSource, equals and hashCode all dereference it without a null
		// check.
		if (newPosition != null) {
			position = newPosition;
		}
	}

	@XmlElementRefs({ @XmlElementRef(type = SimpleSkyPosition.class),
			@XmlElementRef(type = EphemerisTable.class),
			@XmlElementRef(type = PolynomialPosition.class),
			@XmlElementRef(type = PolynomialPositionTable.class),
			@XmlElementRef(type = SolarSystemBodyPosition.class),
			@XmlElementRef(type = SolarPointingPosition.class) })
	public SkyPosition getPosition() {
		return position;
	}

	public Object clone() {
		return cloneSource();
	}

	public Subsource cloneSource() {
		Subsource clone = null;
		try {
			// super.clone() copies fields shallowly, so the steps below replace the shared
			// position and lists with element-by-element copies. The name string needs no copy
			// because strings are immutable. The copy starts with no id and no row version.
			clone = (Subsource) super.clone();
			clone.setId(Identifiable.UNIDENTIFIED);
			clone.rowVersion = null;
			clone.setPosition(getPosition().cloneSkyPosition());

			ArrayList<SourceVelocity> clonedVelocities = new ArrayList<SourceVelocity>();
			for (SourceVelocity sv : getVelocities()) {
				clonedVelocities.add(sv.clone());
			}
			clone.setVelocities(clonedVelocities);

			ArrayList<SourceBrightness> clonedBrightnesses = new ArrayList<SourceBrightness>();
			for (SourceBrightness sb : getBrightnesses()) {
				clonedBrightnesses.add(sb.clone());
			}
			clone.setBrightnesses(clonedBrightnesses);
			return clone;
		} catch (Exception ex) {
			// Any exception from the copying steps is rethrown wrapped in an unchecked
			// RuntimeException.
			throw new RuntimeException(ex);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object o) {
		// Always reflexive
		if (o == this) {
			return true;
		}

		// Never equal to null
		if (o == null) {
			return false;
		}

		// Never equal to an object with a different type
		if (!o.getClass().equals(getClass())) {
			return false;
		}

		return valueEquals((Subsource) o);
	}

	@SuppressWarnings("unchecked")
	public boolean valueEquals(Subsource other) {

		// Name, id and row version take no part in value equality. Two subsources with different
		// names but the same position, velocities and brightnesses are equal.
		if (!other.getPosition().equals(getPosition())) {
			return false;
		}

		// List.equals compares element by element in order, so the same entries in a different
		// order make the subsources unequal.
		if (!other.getVelocities().equals(getVelocities())) {
			return false;
		}

		if (!other.getBrightnesses().equals(getBrightnesses())) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Hashes exactly the three parts valueEquals compares, so equal objects get equal hash
		// codes.
		result = 37 * result + getPosition().hashCode();
		result = 37 * result + getVelocities().hashCode();
		result = 37 * result + getBrightnesses().hashCode();

		return result;
	}

	/**
	 * - Return -1 if this < other - Return 0 if this == other - Return +1 if
	 * this > other
	 */
	@Override
	// Sorts alphabetically, except keeping the center one first...
	public int compareTo(Subsource other) {
		String thisName = this.getName();
		String otherName = other.getName();

		// Any spelling of CENTER sorts ahead of every other name: "center" against "Alpha" gives
		// -1, and the reverse gives +1. When the two names match ignoring case, this rule is
		// skipped and the case-sensitive comparison decides, so "CENTER" sorts before "center".
		if (!thisName.equalsIgnoreCase(otherName)) {
			if (thisName.equalsIgnoreCase("CENTER")) {
				return -1;
			}
			if (otherName.equalsIgnoreCase("CENTER")) {
				return +1;
			}
		}

		// Ordering uses only the name, which equals and hashCode ignore.
		return thisName.compareTo(otherName);
	}
}
