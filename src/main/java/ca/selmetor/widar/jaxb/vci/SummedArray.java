package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}blbPair" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}cc" minOccurs="0"/>
 *         &lt;element ref="{}vdif" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="applyIntegInHw" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="autoIntegration" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="continuousInteg" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="excludeStations" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
 *       &lt;attribute name="headroom6dB" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="integTime" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
 *       &lt;attribute name="modifyExcludeStations" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="sid" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedShort" />
 *       &lt;attribute name="zeroFillInvalidData" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "blbPair",
    "cc",
    "vdif"
})
@XmlRootElement(name = "summedArray")
public class SummedArray {

    // Element order on output is blbPair entries, then cc, then vdif, as fixed by propOrder.
    protected List<BlbPair> blbPair;
    protected Cc cc;
    protected Vdif vdif;
    @XmlAttribute
    protected Boolean applyIntegInHw;
    @XmlAttribute
    protected Boolean autoIntegration;
    @XmlAttribute
    protected Boolean continuousInteg;
    // excludeStations is bound as an XML list attribute, so the whole list is written as one
    // space-separated value. For example, stations 3, 7 and 12 become excludeStations="3 7 12".
    @XmlAttribute
    protected List<Integer> excludeStations;
    // The Java field is headroom6DB, but the XML attribute name is explicitly headroom6dB.
    // Renaming the field does not change the XML, and changing this name does.
    @XmlAttribute(name = "headroom6dB")
    protected Boolean headroom6DB;
    // The schema type is positiveInteger, but Integer does not enforce that. Zero or negative
    // values are only rejected by schema validation.
    @XmlAttribute
    protected Integer integTime;
    @XmlAttribute
    protected Boolean modifyExcludeStations;
    // sid is an unsignedShort in the schema, held in an int so the full range 0 to 65535 fits
    // without sign problems.
    @XmlAttribute(required = true)
    protected int sid;
    @XmlAttribute
    protected Boolean zeroFillInvalidData;

    /**
     * Gets the value of the blbPair property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the blbPair property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getBlbPair().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link BlbPair }
     * 
     * 
     * @return
     *     The value of the blbPair property.
     */
    public List<BlbPair> getBlbPair() {
        // This getter creates the list on first use and never returns null. An empty list produces
        // no blbPair elements.
        if (blbPair == null) {
            blbPair = new ArrayList<BlbPair>();
        }
        return blbPair;
    }

    /**
     * Gets the value of the cc property.
     * 
     * @return
     *     possible object is
     *     {@link Cc }
     *     
     */
    public Cc getCc() {
        return cc;
    }

    /**
     * Sets the value of the cc property.
     * 
     * @param value
     *     allowed object is
     *     {@link Cc }
     *     
     */
    public void setCc(Cc value) {
        this.cc = value;
    }

    /**
     * Gets the value of the vdif property.
     * 
     * @return
     *     possible object is
     *     {@link Vdif }
     *     
     */
    public Vdif getVdif() {
        return vdif;
    }

    /**
     * Sets the value of the vdif property.
     * 
     * @param value
     *     allowed object is
     *     {@link Vdif }
     *     
     */
    public void setVdif(Vdif value) {
        this.vdif = value;
    }

    /**
     * Gets the value of the applyIntegInHw property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isApplyIntegInHw() {
        // Boolean getters here use the "is" prefix but return a wrapper. They return null when the
        // attribute is absent, so unboxing without a check throws.
        return applyIntegInHw;
    }

    /**
     * Sets the value of the applyIntegInHw property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setApplyIntegInHw(Boolean value) {
        this.applyIntegInHw = value;
    }

    /**
     * Gets the value of the autoIntegration property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAutoIntegration() {
        return autoIntegration;
    }

    /**
     * Sets the value of the autoIntegration property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAutoIntegration(Boolean value) {
        this.autoIntegration = value;
    }

    /**
     * Gets the value of the continuousInteg property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isContinuousInteg() {
        return continuousInteg;
    }

    /**
     * Sets the value of the continuousInteg property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setContinuousInteg(Boolean value) {
        this.continuousInteg = value;
    }

    /**
     * Gets the value of the excludeStations property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the excludeStations property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getExcludeStations().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Integer }
     * 
     * 
     * @return
     *     The value of the excludeStations property.
     */
    public List<Integer> getExcludeStations() {
        // excludeStations is created on first access. If it is still empty at marshal time, no
        // values are written.
        if (excludeStations == null) {
            excludeStations = new ArrayList<Integer>();
        }
        return excludeStations;
    }

    /**
     * Gets the value of the headroom6DB property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isHeadroom6DB() {
        return headroom6DB;
    }

    /**
     * Sets the value of the headroom6DB property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setHeadroom6DB(Boolean value) {
        this.headroom6DB = value;
    }

    /**
     * Gets the value of the integTime property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getIntegTime() {
        return integTime;
    }

    /**
     * Sets the value of the integTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setIntegTime(Integer value) {
        this.integTime = value;
    }

    /**
     * Gets the value of the modifyExcludeStations property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isModifyExcludeStations() {
        return modifyExcludeStations;
    }

    /**
     * Sets the value of the modifyExcludeStations property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setModifyExcludeStations(Boolean value) {
        this.modifyExcludeStations = value;
    }

    /**
     * Gets the value of the sid property.
     * 
     */
    public int getSid() {
        return sid;
    }

    /**
     * Sets the value of the sid property.
     * 
     */
    public void setSid(int value) {
        this.sid = value;
    }

    /**
     * Gets the value of the zeroFillInvalidData property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isZeroFillInvalidData() {
        return zeroFillInvalidData;
    }

    /**
     * Sets the value of the zeroFillInvalidData property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setZeroFillInvalidData(Boolean value) {
        this.zeroFillInvalidData = value;
    }

}
