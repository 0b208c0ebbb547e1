/*
 * Binds the pp element, with three required attributes: a correlation type, an id and a spectral
 * channel count.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "pp")
public class Pp {

    @XmlAttribute(required = true)
    protected CorrelationType correlation;
    /**
     * id and spectralChannels are primitive, so unset values read as 0, while an unset correlation
     * reads as null.
     */
    @XmlAttribute(required = true)
    protected int id;
    @XmlAttribute(required = true)
    protected int spectralChannels;


    public CorrelationType getCorrelation() {
        return correlation;
    }


    public void setCorrelation(CorrelationType value) {
        this.correlation = value;
    }


    public int getId() {
        return id;
    }


    public void setId(int value) {
        this.id = value;
    }


    public int getSpectralChannels() {
        return spectralChannels;
    }


    public void setSpectralChannels(int value) {
        this.spectralChannels = value;
    }

}
