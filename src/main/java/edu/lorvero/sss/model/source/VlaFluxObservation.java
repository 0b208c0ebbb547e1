/*
 * Holds one flux measurement as public fields and turns it into a pair of point brightnesses for
 * the LL and RR polarizations. Both brightnesses share a frequency range from ac_freq to bd_freq
 * and a valid time that starts at the observation start, worked out from the day count and a start
 * angle. toString, equals and hashCode each cover every field, and clone is shallow.
 */
package edu.lorvero.sss.model.source;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.FluxDensity;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.measure.TimeUnits;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class VlaFluxObservation implements Cloneable {

	public String Source;
	public double mjad;
	public String correlator_mode;
	public double el_end;
	public double obs_start;
	public double obs_end;
	public double time_obs;
	public double ac_freq;
	public double bd_freq;
	public double ac_flux;
	public double ac_flux_stddev;
	public double bd_flux;
	public double bd_flux_stddev;

	SourceBrightness[] makeBrightnesses() {
		final int LEFT = 0;
		final int RIGHT = 1;

		// The array's runtime type is PointBrightness[] even though the method returns
		// SourceBrightness[], so storing any other brightness subtype into the returned array
		// throws ArrayStoreException.
		PointBrightness[] result = new PointBrightness[2];
		result[LEFT] = (PointBrightness) SourceBrightness
				.createBrightness(BrightnessDistribution.POINT);
		result[LEFT].setPolarization(StokesParameter.LL);
		TimeInterval ti = new TimeInterval();
		// Only the start is changed; the end keeps whatever a new TimeInterval holds. The int cast
		// drops any fraction of the day count, since the time of day comes from obs_start instead.
		ti.set(getDateFromMjad((int) mjad, obs_start), ti.getEnd());
		result[LEFT].setValidTime(ti);
		// new BigDecimal(double) keeps the exact binary value of the double, while
		// BigDecimal.valueOf below uses its shortest decimal string. For 0.1, the first gives a
		// long expansion and the second gives 0.1.
		FrequencyRange fr = new FrequencyRange(new Frequency(new BigDecimal(ac_freq)),
				new Frequency(new BigDecimal(bd_freq)));
		result[LEFT].setValidFrequency(fr);
		result[LEFT].setPeakFluxDensity(new FluxDensity(BigDecimal.valueOf(bd_flux)));

		// RR starts as a clone of LL, taking over its valid time and frequency range. Then only
		// its polarization and peak flux are changed.
		result[RIGHT] = (PointBrightness) result[LEFT].clone();
		result[RIGHT].setPolarization(StokesParameter.RR);
		result[RIGHT].setPeakFluxDensity(new FluxDensity(BigDecimal.valueOf(ac_flux)));

		return result;
	}

	// The obs_start parameter is an Angle in radians,
	// measured from midnight of the given day
	private Date getDateFromMjad(int mjad, double rads) {
		// The angle is converted to hours, then split into whole hours, minutes and seconds. Each
		// part is added in turn to the day reached from the day count.
		Angle startTime = new Angle(BigDecimal.valueOf(rads), ArcUnits.RADIAN);
		double startHour = startTime.toUnits(ArcUnits.HOUR).doubleValue();
		TimeDuration start = new TimeDuration(BigDecimal.valueOf(startHour));
		int hour = (int) start.getIntegralPart(TimeUnits.HOUR);
		int min = (int) start.getIntegralPart(TimeUnits.MINUTE);
		int sec = start.getPart(TimeUnits.SECOND).intValue();

		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Calendar months are zero-based, so 10 selects the eleventh month. The time zone is set
		// to UTC before the fields, so the base midnight is UTC midnight.
		c.set(1858, 10, 17, 0, 0, 0); // the MJD epoch is November 17, 1858
		// add() on DAY_OF_YEAR carries over into later years, so a count of many thousands of days
		// lands in the right year.
		c.add(Calendar.DAY_OF_YEAR, mjad);
		c.add(Calendar.HOUR_OF_DAY, hour);
		c.add(Calendar.MINUTE, min);
		c.add(Calendar.SECOND, sec);
		return c.getTime();
	}

	@Override
	public String toString() {
		// Produces key=value pairs after a fixed heading, each ending in a semicolon, e.g. VLA
		// FLUX OBSERVATION;Source=X;mjad=...;.
		StringBuilder buff = new StringBuilder();
		final String DELIM = ";";
		buff.append("VLA FLUX OBSERVATION").append(DELIM);
		buff.append("Source=").append(Source).append(DELIM);
		buff.append("mjad=").append(mjad).append(DELIM);
		buff.append("correlator_mode=").append(correlator_mode).append(DELIM);
		buff.append("el_end=").append(el_end).append(DELIM);
		buff.append("obs_start=").append(obs_start).append(DELIM);
		buff.append("obs_end=").append(obs_end).append(DELIM);
		buff.append("time_obs=").append(time_obs).append(DELIM);
		buff.append("ac_freq=").append(ac_freq).append(DELIM);
		buff.append("bd_freq=").append(bd_freq).append(DELIM);
		buff.append("ac_flux=").append(ac_flux).append(DELIM);
		buff.append("ac_flux_stddev=").append(ac_flux_stddev).append(DELIM);
		buff.append("bd_flux=").append(bd_flux).append(DELIM);
		buff.append("bd_flux_stddev=").append(bd_flux_stddev).append(DELIM);

		return buff.toString();
	}

	/**
	 * Returns a shallow copy of this observation.
	 */
	public VlaFluxObservation clone() {
		// Every field is a primitive or an immutable String, so the shallow copy shares no mutable
		// state with the original.
		VlaFluxObservation clone = null;
		try {
			clone = (VlaFluxObservation) super.clone();
			return clone;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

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

		VlaFluxObservation other = (VlaFluxObservation) o;

		// The two strings are compared ignoring case, and each double is compared by exact value
		// with !=.
		if (!other.Source.equalsIgnoreCase(this.Source)) {
			return false;
		}
		if (!other.correlator_mode.equalsIgnoreCase(this.correlator_mode)) {
			return false;
		}
		if (other.mjad != this.mjad) {
			return false;
		}
		if (other.el_end != this.el_end) {
			return false;
		}
		if (other.obs_start != this.obs_start) {
			return false;
		}
		if (other.obs_end != this.obs_end) {
			return false;
		}
		if (other.time_obs != this.time_obs) {
			return false;
		}
		if (other.ac_freq != this.ac_freq) {
			return false;
		}
		if (other.bd_freq != this.bd_freq) {
			return false;
		}
		if (other.ac_flux != this.ac_flux) {
			return false;
		}
		if (other.bd_flux != this.bd_flux) {
			return false;
		}
		if (other.ac_flux_stddev != this.ac_flux_stddev) {
			return false;
		}
		if (other.bd_flux_stddev != this.bd_flux_stddev) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Combines the same fields that equals compares, using the 17 and 37 multiply-and-add
		// scheme. Each double is hashed through its Double wrapper.
		result = 37 * result + Source.hashCode();
		result = 37 * result + correlator_mode.hashCode();
		result = 37 * result + new Double(mjad).hashCode();
		result = 37 * result + new Double(el_end).hashCode();
		result = 37 * result + new Double(obs_start).hashCode();
		result = 37 * result + new Double(obs_end).hashCode();
		result = 37 * result + new Double(time_obs).hashCode();
		result = 37 * result + new Double(ac_freq).hashCode();
		result = 37 * result + new Double(bd_freq).hashCode();
		result = 37 * result + new Double(ac_flux).hashCode();
		result = 37 * result + new Double(bd_flux).hashCode();
		result = 37 * result + new Double(ac_flux_stddev).hashCode();
		result = 37 * result + new Double(bd_flux_stddev).hashCode();

		return result;
	}
}
