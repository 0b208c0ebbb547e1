/*
 * Describes one pointing position: longitude and latitude angles, the time spent there, and the
 * kind of time that duration counts. The constructor and every setter replace null with a default,
 * so the fields are never null. That lets equals, hashCode, toString and clone dereference them
 * without checks. clone copies both angles and the duration, and shares the enum value.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.TimeDuration;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

public class PointingPosition implements Cloneable {
	/**
	 * Used both by the constructor and whenever setDurationType receives null.
	 */
	private static final ScanTimeType DEFAULT_TYPE = ScanTimeType.ON_SOURCE_SIDEREAL;
	
	private Angle latitude;
	private Angle longitude;
	private TimeDuration timeAtPosition;
	private ScanTimeType durationType;
	
	public PointingPosition() {
		this.longitude = new Angle();
		this.latitude = new Angle();
		this.timeAtPosition = new TimeDuration();
		this.durationType = DEFAULT_TYPE;
	}
	
	public void setLatitude(Angle latitude) {
		this.latitude = (latitude == null) ? new Angle() : latitude; 
	}
	
	public Angle getLatitude() {
		return latitude;
	}
	
	public void setLongitude(Angle longitude) {
		this.longitude = (longitude == null) ? new Angle() : longitude; 
	}

	public Angle getLongitude() {
		return longitude;
	}

	public void setTimeAtPosition(TimeDuration duration) {
		timeAtPosition = ( duration == null ) ? new TimeDuration() : duration;
	}
	
	public TimeDuration getTimeAtPosition() {
		return timeAtPosition;
	}
	
	@XmlAttribute(required = true)
	public void setDurationType(ScanTimeType newType) {
		if(newType == null) {
			newType = DEFAULT_TYPE;
		}
		// A type that is not a duration is rejected with IllegalArgumentException, and the
		// previous type is kept.
		if(!newType.isDuration()) {
			throw new IllegalArgumentException(
					"newType '" + newType + "' must be a duration type."
					);
		}
		this.durationType = newType;
	}
	
	public ScanTimeType getDurationType() {
		return durationType;
	}
	
	@XmlTransient
	public void setTimeSpec(ScanTimeSpecification newSpec) {
		// The type is set first, so a spec whose type is not a duration throws before the time is
		// changed.
		setDurationType(newSpec.getTimeType());
		setTimeAtPosition(newSpec.getDuration());
	}

	public ScanTimeSpecification getTimeSpec() {
		// Builds a new specification from the current fields on every call.
		ScanTimeSpecification spec = new ScanTimeSpecification();
		spec.set(durationType, timeAtPosition);
		return spec;
	}
	
	public String toString() {
		StringBuilder buff = new StringBuilder();
		buff.append(this.longitude);
		buff.append(',').append(this.latitude);
		buff.append(',').append(this.timeAtPosition);
		buff.append(',').append(this.durationType);
		return buff.toString();
	}	

	public PointingPosition clone() {
		PointingPosition clone = null;
		try {
			clone = (PointingPosition)super.clone();
			clone.latitude = this.latitude.clone();
			clone.longitude = this.longitude.clone();
			clone.timeAtPosition = this.timeAtPosition.clone();
			
		}catch(Exception ex) {
			throw new RuntimeException(ex);
		}
		return clone;
	}
	
	public boolean equals(Object o) {
		if(o == null) return false;
		if(o == this) return true;
		// Requires the exact same class, so an instance of a subclass never equals a plain
		// PointingPosition.
		if(!o.getClass().equals(this.getClass())) return false;
		
		PointingPosition other = (PointingPosition)o;
		return	this.durationType.equals(other.durationType) &&
				this.latitude.equals(other.latitude) &&
				this.longitude.equals(other.longitude) &&
				this.timeAtPosition.equals(other.timeAtPosition);
	}
	
	/**
	 * Hashes the same four fields that equals compares, so equal positions get equal hashes.
	 */
	public int hashCode() {
		int result = 17;
		result = 37 * result + latitude.hashCode();
		result = 37 * result + longitude.hashCode();
		result = 37 * result + durationType.hashCode();
		result = 37 * result + timeAtPosition.hashCode();
		return result;
	}
}
