/*
 * Represents a brightness whose distribution type is UNKNOWN. It stores a single diameter in both
 * the major and minor axes and reads it back from the major axis.
 */
package edu.lorvero.sss.model.source;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class UnknownBrightness extends DescriptiveBrightness {

	UnknownBrightness() {
		super();
		setDistributionType(BrightnessDistribution.UNKNOWN);
	}

	@XmlElement
	public void setDiameter(double diameter) {
		super.setMajorAxisDiameter(diameter);
		super.setMinorAxisDiameter(diameter);
	}

	double getDiameter() {
		return getMajorAxisDiameter();
	}
}
