/*
 * Adds shape properties (minor and major axis diameters and position angle) to the descriptive
 * brightness properties and exposes them to JAXB as XML elements. The propOrder fixes their output
 * order. The overrides only delegate, so the values stay stored in the superclass.
 */
package edu.lorvero.sss.model.source;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {"minorAxisDiameter", "majorAxisDiameter", "positionAngle"})
public abstract class AreaBrightness extends DescriptiveBrightness {
	// Package-private, so only classes in this package can extend it, as the Gaussian and disk
	// kinds do.
	AreaBrightness() { }
	
	@Override
	@XmlElement
	public void setMajorAxisDiameter(double majorDiameter) {
		super.setMajorAxisDiameter(majorDiameter);
	}

	@Override
	@XmlElement
	public void setMinorAxisDiameter(double minorDiameter) {
		super.setMinorAxisDiameter(minorDiameter);
	}

	@Override
	@XmlElement
	public void setPositionAngle(double decimalDegrees) {
		super.setPositionAngle(decimalDegrees);
	}

	@Override
	public double getMajorAxisDiameter() {
		return super.getMajorAxisDiameter();
	}

	@Override
	public double getMinorAxisDiameter() {
		return super.getMinorAxisDiameter();
	}

	@Override
	public double getPositionAngle() {
		return super.getPositionAngle();
	}
}
