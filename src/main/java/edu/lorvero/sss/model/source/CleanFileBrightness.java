/*
 * File-based brightness whose distribution type is set to CLEAN components when it is constructed.
 */
package edu.lorvero.sss.model.source;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CleanFileBrightness extends FileBasedBrightness {
    CleanFileBrightness() {
        setDistributionType(BrightnessDistribution.CLEAN_COMPONENTS_FILE);
    }
}
