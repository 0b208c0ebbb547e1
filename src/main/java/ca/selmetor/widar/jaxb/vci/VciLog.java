package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "originator",
    "affectedComponent",
    "description",
    "property",
    "trowable",
    "vciLog"
})
@XmlRootElement(name = "vciLog")
public class VciLog {

    // Field access is used, so JAXB reads and writes these fields directly and the setters are
    // bypassed during marshalling and unmarshalling.
    @XmlElement(required = true)
    protected Originator originator;
    // Optional child; a null value means the element is simply left out of the XML.
    protected AffectedComponent affectedComponent;
    protected String description;
    // The list fields stay null until their getter is first called or JAXB fills them, so code
    // reading the field directly must handle null.
    protected List<Property> property;
    protected List<Trowable> trowable;
    // A log entry can nest further log entries of the same type, so a tree of logs may be built; a
    // cycle would make marshalling recurse without end.
    protected List<VciLog> vciLog;
    // Required attribute; JAXB does not reject a null here on marshalling unless schema validation
    // is turned on.
    @XmlAttribute(name = "code", required = true)
    protected String code;
    @XmlAttribute(name = "descriptor")
    protected LogDescriptorType descriptor;
    @XmlAttribute(name = "level", required = true)
    protected LogLevelType level;
    @XmlAttribute(name = "logger")
    protected String logger;
    // A primitive int cannot be null, so an absent msgId attribute reads as 0 and cannot be told
    // apart from an explicit 0.
    @XmlAttribute(name = "msgId", required = true)
    protected int msgId;
    @XmlAttribute(name = "timeStamp", required = true)
    protected XMLGregorianCalendar timeStamp;

    /**
     * Gets the value of the originator property.
     * 
     * @return
     *     possible object is
     *     {@link Originator }
     *     
     */
    public Originator getOriginator() {
        return originator;
    }

    /**
     * Sets the value of the originator property.
     * 
     * @param value
     *     allowed object is
     *     {@link Originator }
     *     
     */
    public void setOriginator(Originator value) {
        this.originator = value;
    }

    /**
     * Gets the value of the affectedComponent property.
     * 
     * @return
     *     possible object is
     *     {@link AffectedComponent }
     *     
     */
    public AffectedComponent getAffectedComponent() {
        return affectedComponent;
    }

    /**
     * Sets the value of the affectedComponent property.
     * 
     * @param value
     *     allowed object is
     *     {@link AffectedComponent }
     *     
     */
    public void setAffectedComponent(AffectedComponent value) {
        this.affectedComponent = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the property property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the property property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getProperty().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Property }
     * 
     * 
     */
    public List<Property> getProperty() {
        // Creating the list lazily means the getter never returns null and an empty list marshals
        // to no elements.
        if (property == null) {
            property = new ArrayList<Property>();
        }
        return this.property;
    }

    /**
     * Gets the value of the trowable property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the trowable property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getTrowable().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Trowable }
     * 
     * 
     */
    public List<Trowable> getTrowable() {
        // Same lazy creation as for property; the returned list is the one that gets marshalled.
        if (trowable == null) {
            trowable = new ArrayList<Trowable>();
        }
        return this.trowable;
    }

    /**
     * Gets the value of the vciLog property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the vciLog property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getVciLog().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link VciLog }
     * 
     * 
     */
    public List<VciLog> getVciLog() {
        // Callers add nested logs to this live list; replacing it is not possible because there is
        // no setter.
        if (vciLog == null) {
            vciLog = new ArrayList<VciLog>();
        }
        return this.vciLog;
    }

    /**
     * Gets the value of the code property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCode(String value) {
        this.code = value;
    }

    /**
     * Gets the value of the descriptor property.
     * 
     * @return
     *     possible object is
     *     {@link LogDescriptorType }
     *     
     */
    public LogDescriptorType getDescriptor() {
        return descriptor;
    }

    /**
     * Sets the value of the descriptor property.
     * 
     * @param value
     *     allowed object is
     *     {@link LogDescriptorType }
     *     
     */
    public void setDescriptor(LogDescriptorType value) {
        this.descriptor = value;
    }

    /**
     * Gets the value of the level property.
     * 
     * @return
     *     possible object is
     *     {@link LogLevelType }
     *     
     */
    public LogLevelType getLevel() {
        return level;
    }

    /**
     * Sets the value of the level property.
     * 
     * @param value
     *     allowed object is
     *     {@link LogLevelType }
     *     
     */
    public void setLevel(LogLevelType value) {
        this.level = value;
    }

    /**
     * Gets the value of the logger property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLogger() {
        return logger;
    }

    /**
     * Sets the value of the logger property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLogger(String value) {
        this.logger = value;
    }

    /**
     * Gets the value of the msgId property.
     * 
     */
    public int getMsgId() {
        return msgId;
    }

    /**
     * Sets the value of the msgId property.
     * 
     */
    public void setMsgId(int value) {
        this.msgId = value;
    }

    /**
     * Gets the value of the timeStamp property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getTimeStamp() {
        return timeStamp;
    }

    /**
     * Sets the value of the timeStamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setTimeStamp(XMLGregorianCalendar value) {
        this.timeStamp = value;
    }

}
