package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for vciRequest element declaration.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "stationHw",
    "subArray",
    "activationTrigger",
    "cmMonitorControl"
})
@XmlRootElement(name = "vciRequest")
public class VciRequest {

    // Several stationHw entries may be given but only one subArray and one cmMonitorControl.
    protected List<StationHw> stationHw;
    protected SubArray subArray;
    protected List<ActivationTrigger> activationTrigger;
    protected CmMonitorControl cmMonitorControl;
    @XmlAttribute(name = "desc")
    protected String desc;
    // Primitive int, so an absent msgId reads as 0.
    @XmlAttribute(name = "msgId", required = true)
    protected int msgId;
    @XmlAttribute(name = "timeStamp")
    protected XMLGregorianCalendar timeStamp;
    // Whitespace in the version is collapsed on read and write.
    @XmlAttribute(name = "version")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String version;

    /**
     * Gets the value of the stationHw property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the stationHw property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getStationHw().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StationHw }
     * 
     * 
     */
    public List<StationHw> getStationHw() {
        // Lazy creation keeps the getter from returning null.
        if (stationHw == null) {
            stationHw = new ArrayList<StationHw>();
        }
        return this.stationHw;
    }

    /**
     * Gets the value of the subArray property.
     * 
     * @return
     *     possible object is
     *     {@link SubArray }
     *     
     */
    public SubArray getSubArray() {
        return subArray;
    }

    /**
     * Sets the value of the subArray property.
     * 
     * @param value
     *     allowed object is
     *     {@link SubArray }
     *     
     */
    public void setSubArray(SubArray value) {
        this.subArray = value;
    }

    /**
     * Gets the value of the activationTrigger property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the activationTrigger property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getActivationTrigger().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ActivationTrigger }
     * 
     * 
     */
    public List<ActivationTrigger> getActivationTrigger() {
        // The live list is returned; there is no setter, so items are only added through it.
        if (activationTrigger == null) {
            activationTrigger = new ArrayList<ActivationTrigger>();
        }
        return this.activationTrigger;
    }

    /**
     * Gets the value of the cmMonitorControl property.
     * 
     * @return
     *     possible object is
     *     {@link CmMonitorControl }
     *     
     */
    public CmMonitorControl getCmMonitorControl() {
        return cmMonitorControl;
    }

    /**
     * Sets the value of the cmMonitorControl property.
     * 
     * @param value
     *     allowed object is
     *     {@link CmMonitorControl }
     *     
     */
    public void setCmMonitorControl(CmMonitorControl value) {
        this.cmMonitorControl = value;
    }

    /**
     * Gets the value of the desc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDesc() {
        return desc;
    }

    /**
     * Sets the value of the desc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDesc(String value) {
        this.desc = value;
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

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        // The getter falls back to "3.21.1" while the field stays null, so no version attribute is
        // written.
        if (version == null) {
            return "3.21.1";
        } else {
            return version;
        }
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
