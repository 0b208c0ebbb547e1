/*
 * Descriptive brightness with no shape fields, whose distribution type is set to POINT on
 * construction.
 */
package edu.lorvero.sss.model.source;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PointBrightness extends DescriptiveBrightness {
    PointBrightness() {
        setDistributionType(BrightnessDistribution.POINT);
    }
}
