/*
 * Models a scan that visits a list of pointing positions described in a celestial coordinate
 * system, either as absolute positions or as offsets. Positions can come from a named standard
 * pattern through PointingPattern, which supplies offsets at multiplier 1.0 together with the
 * pattern's coordinate system. Setters replace null with defaults, so equals, hashCode and
 * toSummaryString can dereference every field. create builds the scan through Scan.createFor and
 * accepts only a mode whose scan class is PointingScan.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.validation.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class PointingScan extends Scan {
	
	private List<PointingPosition> positions;			// data on positions other than source center
	private PositionType positionType;				// are positions absolute or relative to source?
	private CelestialCoordinateSystem coordinateSystem;	// sky coordinate system positions are relative to
	
	public PointingScan() {
		positions = new ArrayList<PointingPosition>();
		// Starts as OFFSET, not PositionType.getDefault(), which returns ABSOLUTE.
		positionType = PositionType.OFFSET;
		coordinateSystem = CelestialCoordinateSystem.getDefault();
	}
	
	public void setPositions(String nameOfStandardPattern, TimeDuration timeAtPosition) {
		// This may reparse the pattern XML when the cached copy is missing or at least five
		// minutes old.
		PointingPattern pp = PointingPattern.getPattern(nameOfStandardPattern);
		if(pp != null) {
			setPositions(pp.makeOffsets(timeAtPosition, 1.0D));
			setCoordinateSystem(pp.getCoordinateSystem());
		}else {
			// An unknown pattern name leaves an empty position list and the default coordinate
			// system.
			setPositions((List<PointingPosition>)null);
			setCoordinateSystem(CelestialCoordinateSystem.getDefault());
		}			
		// The position type is set to OFFSET whether or not the pattern was found.
		this.setPositionType(PositionType.OFFSET);
	}
	
	public void setPositions(List<PointingPosition> replacementList) {
		// The given list is stored as is, not copied, so later changes by the caller show up in
		// this scan.
		positions = (replacementList == null) ? new ArrayList<PointingPosition>() : replacementList;
	}
	
	@XmlElementWrapper
	@XmlElement(name = "pointingPosition")
	public List<PointingPosition> getPositions() {
		return positions;
	}
	public void setPositionType(PositionType posType) {
		positionType = (posType == null) ? PositionType.OFFSET : posType;
	}
	public PositionType getPositionType() {
		return positionType;
	}
	public void setCoordinateSystem(CelestialCoordinateSystem system) {
		coordinateSystem = (system == null) ? CelestialCoordinateSystem.getDefault() :
										system;
	}
	public CelestialCoordinateSystem getCoordinateSystem() {
		return coordinateSystem;
	}
	
	public String toSummaryString() {
		StringBuilder buff = new StringBuilder(super.toSummaryString());
		buff.append(", posType=").append(positionType);
		buff.append(", coordSys=").append(coordinateSystem);
		buff.append(", posCnt=").append(positions.size());
		return buff.toString();
	}
	
	public PointingScan clone() {
		PointingScan clone = null;
		try {
			clone = (PointingScan)super.clone();
			// super.clone shares the positions list, so a new list of cloned positions is built to
			// keep edits to the copy off the original.
			clone.positions = new ArrayList<PointingPosition>();
			for(PointingPosition pp : this.positions) {
				clone.positions.add(pp.clone());
			}
		}catch(Exception ex) {
			throw new RuntimeException(ex);
		}
		return clone;
	}
	
	public boolean equals(Object o) {
		if(o == this) return true;
		if(!( super.equals(o) )) return false;
		
		PointingScan other = (PointingScan)o;
		// The positions are compared with List.equals, so the same positions in a different order
		// are not equal.
		return other.positionType.equals(this.positionType) &&
			   other.coordinateSystem.equals(this.coordinateSystem) &&
			   other.positions.equals(this.positions);
	}
	
	public int hashCode() {
		int result = 37 * super.hashCode();
		result = 37 * result + positionType.hashCode();
		result = 37 * result + coordinateSystem.hashCode();
		result = 37 * result + positions.hashCode();
		return result;
	}
	
	// static methods
	public static SortedSet<String> getNamesOfStandardPatterns() {
		return PointingPattern.getPatternNames();
	}
	
	public static PointingScan create(
			ScanMode scanMode,
			String nameOfStandardPattern,
			TimeDuration timeAtPosition
			) {
		PointingScan result = null;
		// When the cast below fails, the ClassCastException becomes an IllegalArgumentException
		// naming the mode and the class it produced.
		Scan scan = Scan.createFor(scanMode);
		try {
			result = (PointingScan)scan;
		}catch(ClassCastException ex) {
			throw new IllegalArgumentException(
					"Cannot make pointing scan for mode " + scanMode + "; that mode gives class " +
					scan.getClass().getSimpleName()
			);
		}
		result.setPositions(nameOfStandardPattern, timeAtPosition);
		return result;
	}
	
	@Override
	@XmlTransient
	public Validator getValidator() {
		return new PointingScanValidator();
	}
}
