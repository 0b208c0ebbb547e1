/*
 * Area brightness with the DISK distribution type that also serializes a limb-darkening value,
 * checking it before storing.
 */
package edu.lorvero.sss.model.source;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DiskBrightness extends AreaBrightness {
    DiskBrightness() {
        setDistributionType(BrightnessDistribution.DISK);
    }

    @Override
    @XmlElement
    public void setLimbDarkening(double darkening) {
        // A NaN darkening throws IllegalArgumentException and leaves the stored value unchanged.
        if (Double.isNaN(darkening)) {
            throw new IllegalArgumentException(
                "Darkening must be a non-negative number. Attempt to set to " + darkening
            );
        }

        super.setLimbDarkening(darkening);
    }

    @Override
    public double getLimbDarkening() {
        return super.getLimbDarkening();
    }
}
