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
 * <p>Java class for vciResponse element declaration.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "vciAck",
    "vciNack",
    "vciAccept",
    "vciReject",
    "activationReport",
    "vciReport",
    "vciLog",
    "cmMonitorControl"
})
@XmlRootElement(name = "vciResponse")
public class VciResponse {

    // Each kind of reply is a list, so one response can carry any mix of acks, nacks, accepts,
    // rejects, reports and logs.
    protected List<VciAck> vciAck;
    protected List<VciNack> vciNack;
    protected List<VciAccept> vciAccept;
    protected List<VciReject> vciReject;
    protected List<ActivationReport> activationReport;
    protected List<VciReport> vciReport;
    protected List<VciLog> vciLog;
    // cmMonitorControl is the only single-valued child in the response.
    protected CmMonitorControl cmMonitorControl;
    @XmlAttribute(name = "alertId")
    protected String alertId;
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
     * Gets the value of the vciAck property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the vciAck property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getVciAck().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link VciAck }
     * 
     * 
     */
    public List<VciAck> getVciAck() {
        // Each list getter creates its list lazily, so none of them ever returns null.
        if (vciAck == null) {
            vciAck = new ArrayList<VciAck>();
        }
        return this.vciAck;
    }

    /**
     * Gets the value of the vciNack property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the vciNack property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getVciNack().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link VciNack }
     * 
     * 
     */
    public List<VciNack> getVciNack() {
        if (vciNack == null) {
            vciNack = new ArrayList<VciNack>();
        }
        return this.vciNack;
    }

    /**
     * Gets the value of the vciAccept property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the vciAccept property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getVciAccept().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link VciAccept }
     * 
     * 
     */
    public List<VciAccept> getVciAccept() {
        if (vciAccept == null) {
            vciAccept = new ArrayList<VciAccept>();
        }
        return this.vciAccept;
    }

    /**
     * Gets the value of the vciReject property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the vciReject property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getVciReject().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link VciReject }
     * 
     * 
     */
    public List<VciReject> getVciReject() {
        if (vciReject == null) {
            vciReject = new ArrayList<VciReject>();
        }
        return this.vciReject;
    }

    /**
     * Gets the value of the activationReport property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the activationReport property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getActivationReport().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ActivationReport }
     * 
     * 
     */
    public List<ActivationReport> getActivationReport() {
        if (activationReport == null) {
            activationReport = new ArrayList<ActivationReport>();
        }
        return this.activationReport;
    }

    /**
     * Gets the value of the vciReport property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the vciReport property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getVciReport().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link VciReport }
     * 
     * 
     */
    public List<VciReport> getVciReport() {
        if (vciReport == null) {
            vciReport = new ArrayList<VciReport>();
        }
        return this.vciReport;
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
        // Nested logs are added through this live list.
        if (vciLog == null) {
            vciLog = new ArrayList<VciLog>();
        }
        return this.vciLog;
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
     * Gets the value of the alertId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAlertId() {
        // Unlike the other message classes, a missing alertId reads as an empty string rather than
        // null; the field itself stays null and is not written out.
        if (alertId == null) {
            return "";
        } else {
            return alertId;
        }
    }

    /**
     * Sets the value of the alertId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAlertId(String value) {
        this.alertId = value;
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
        // "3.21.1" is returned only while the field is null; that default is never marshalled.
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
