/*
 * JAXB type for one baseline board pair entry, carrying its number and quality as required
 * attributes. It is not a root element and is read as part of a quadrant's list.
 */
package edu.lorvero.evla.widar.blbpStatus;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "baselineBoardPair")
public class BaselineBoardPair {

    /**
     * Primitive, so it is 0 until set; the provider code treats it as a pair number from 0 to 15
     * within a quadrant.
     */
    @XmlAttribute(name = "number", required = true)
    protected int number;
    @XmlAttribute(name = "quality", required = true)
    protected BlbpQuality quality;
    
    public int getNumber() {
        return number;
    }
    
    public void setNumber(int value) {
        this.number = value;
    }
    
    public BlbpQuality getQuality() {
        return quality;
    }
    
    public void setQuality(BlbpQuality value) {
        this.quality = value;
    }
    
}
