/*
 * File-based brightness whose distribution type is set to FITS_FILE on construction.
 */
package edu.lorvero.sss.model.source;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FitsFileBrightness extends FileBasedBrightness {
    FitsFileBrightness() {
        setDistributionType(BrightnessDistribution.FITS_FILE);
    }
}
