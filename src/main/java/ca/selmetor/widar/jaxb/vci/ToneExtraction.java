package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The toneExtraction element contains information about the Tone Extraction.
 * 
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *       &lt;/sequence>
 *       &lt;attribute name="dwellTime" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
 *       &lt;attribute name="numTones" use="required" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" />
 *       &lt;attribute name="destination" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="integFactor" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
 *       &lt;attribute name="status" use="required" type="{}enableDisableType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "toneExtraction")
public class ToneExtraction {

    /**
     * dwellTime is optional and returns null when absent. Its schema type is positiveInteger,
     * which Integer does not enforce.
     */
    @XmlAttribute
    protected Integer dwellTime;
    /**
     * numTones is a nonNegativeInteger in the schema, so 0 is valid. A missing attribute also
     * reads as 0, so the two cases cannot be told apart here.
     */
    @XmlAttribute(required = true)
    protected int numTones;
    @XmlAttribute
    protected String destination;
    @XmlAttribute
    protected Integer integFactor;
    /**
     * status is required by the schema, but it stays null if it is missing and validation is not
     * used.
     */
    @XmlAttribute(required = true)
    protected EnableDisableType status;

    /**
     * Gets the value of the dwellTime property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getDwellTime() {
        return dwellTime;
    }

    /**
     * Sets the value of the dwellTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setDwellTime(Integer value) {
        this.dwellTime = value;
    }

    /**
     * Gets the value of the numTones property.
     * 
     */
    public int getNumTones() {
        return numTones;
    }

    /**
     * Sets the value of the numTones property.
     * 
     */
    public void setNumTones(int value) {
        this.numTones = value;
    }

    /**
     * Gets the value of the destination property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDestination() {
        return destination;
    }

    /**
     * Sets the value of the destination property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDestination(String value) {
        this.destination = value;
    }

    /**
     * Gets the value of the integFactor property.
     * 
     */
    public int getIntegFactor() {
        // An absent integFactor reads as 10. Because the return type is a primitive int, this
        // getter never yields null, unlike setIntegFactor, which accepts null to restore the
        // default.
        if (integFactor == null) {
            return  10;
        } else {
            return integFactor;
        }
    }

    /**
     * Sets the value of the integFactor property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setIntegFactor(Integer value) {
        this.integFactor = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link EnableDisableType }
     *     
     */
    public EnableDisableType getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link EnableDisableType }
     *     
     */
    public void setStatus(EnableDisableType value) {
        this.status = value;
    }

}
