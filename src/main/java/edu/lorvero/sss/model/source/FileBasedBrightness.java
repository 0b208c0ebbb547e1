/*
 * Base for brightness described by an external file. It exposes the file URL as a JAXB element and
 * stores it in SourceBrightness.
 */
package edu.lorvero.sss.model.source;

import java.net.URL;

import javax.xml.bind.annotation.XmlElement;

public abstract class FileBasedBrightness extends SourceBrightness {
    FileBasedBrightness() {
        // Nothing needed
    }

    @Override
    @XmlElement
    public void setBrightnessFile(URL fileUrl) {
        super.setBrightnessFile(fileUrl);
    }

    @Override
    public URL getBrightnessFile() {
        return super.getBrightnessFile();
    }
}
