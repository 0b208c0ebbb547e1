package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "vciReporting")
public class VciReporting {

    /**
     * Both destination attributes are optional and no check ties them together or to transmit.
     */
    @XmlAttribute(name = "destIpAddress")
    protected String destIpAddress;
    /**
     * A boxed Integer lets an absent port stay null instead of 0; no range check is made on the
     * value.
     */
    @XmlAttribute(name = "destPort")
    protected Integer destPort;
    /**
     * Required attribute; a null value is only caught if schema validation is turned on.
     */
    @XmlAttribute(name = "transmit", required = true)
    protected YesNoType transmit;

    /**
     * Gets the value of the destIpAddress property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDestIpAddress() {
        return destIpAddress;
    }

    /**
     * Sets the value of the destIpAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDestIpAddress(String value) {
        this.destIpAddress = value;
    }

    /**
     * Gets the value of the destPort property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getDestPort() {
        return destPort;
    }

    /**
     * Sets the value of the destPort property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setDestPort(Integer value) {
        this.destPort = value;
    }

    /**
     * Gets the value of the transmit property.
     * 
     * @return
     *     possible object is
     *     {@link YesNoType }
     *     
     */
    public YesNoType getTransmit() {
        return transmit;
    }

    /**
     * Sets the value of the transmit property.
     * 
     * @param value
     *     allowed object is
     *     {@link YesNoType }
     *     
     */
    public void setTransmit(YesNoType value) {
        this.transmit = value;
    }

}
