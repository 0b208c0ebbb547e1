/*
 * Area brightness whose distribution type is set to GAUSSIAN on construction.
 */
package edu.lorvero.sss.model.source;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class GaussianBrightness extends AreaBrightness {
    GaussianBrightness() {
        setDistributionType(BrightnessDistribution.GAUSSIAN);
    }
}
