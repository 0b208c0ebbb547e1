/*
 * JAXB bean for a wpp element: a required numeric id plus an optional correlation type,
 * integration factor, spectral channel count and enable status, all carried as attributes. JAXB
 * reads and writes the fields directly, and the optional ones are wrapper types so that an absent
 * attribute stays null.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "wpp")
public class Wpp {

    @XmlAttribute
    protected CorrelationType correlation;
    /**
     * Primitive, so an id that was never set cannot be told apart from an id of 0.
     */
    @XmlAttribute(required = true)
    protected int id;
    @XmlAttribute
    protected Integer integFactor;
    @XmlAttribute
    protected Integer spectralChannels;
    @XmlAttribute
    protected EnableDisableType status;
    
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
    
    /**
     * Returns null, not zero, when the attribute is absent.
     */
    public Integer getIntegFactor() {
        return integFactor;
    }
    
    public void setIntegFactor(Integer value) {
        this.integFactor = value;
    }
    
    public Integer getSpectralChannels() {
        return spectralChannels;
    }
    
    public void setSpectralChannels(Integer value) {
        this.spectralChannels = value;
    }
    
    public EnableDisableType getStatus() {
        return status;
    }
    
    public void setStatus(EnableDisableType value) {
        this.status = value;
    }
    
}
