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
 * <p>Java class for vciReject element declaration.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "refMessage",
    "report",
    "vciLog",
    "comment"
})
@XmlRootElement(name = "vciReject")
public class VciReject {

    // A single optional refMessage; null leaves the element out.
    protected RefMessage refMessage;
    protected List<String> report;
    protected List<VciLog> vciLog;
    protected List<MsgCommentType> comment;
    // actTime and timeStamp are separate attributes with no check between them.
    @XmlAttribute(name = "actTime")
    protected XMLGregorianCalendar actTime;
    @XmlAttribute(name = "alertId")
    protected String alertId;
    @XmlAttribute(name = "notaBene")
    protected String notaBene;
    @XmlAttribute(name = "desc")
    protected String desc;
    // Primitive int, so an absent attribute reads as 0.
    @XmlAttribute(name = "msgId", required = true)
    protected int msgId;
    @XmlAttribute(name = "timeStamp")
    protected XMLGregorianCalendar timeStamp;
    // Whitespace in the version is collapsed by the adapter on read and write.
    @XmlAttribute(name = "version")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String version;

    /**
     * Gets the value of the refMessage property.
     * 
     * @return
     *     possible object is
     *     {@link RefMessage }
     *     
     */
    public RefMessage getRefMessage() {
        return refMessage;
    }

    /**
     * Sets the value of the refMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link RefMessage }
     *     
     */
    public void setRefMessage(RefMessage value) {
        this.refMessage = value;
    }

    /**
     * Gets the value of the report property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the report property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getReport().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getReport() {
        // Lazy creation keeps the getter from returning null.
        if (report == null) {
            report = new ArrayList<String>();
        }
        return this.report;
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
        // The live list is returned, so additions show up in the marshalled output.
        if (vciLog == null) {
            vciLog = new ArrayList<VciLog>();
        }
        return this.vciLog;
    }

    /**
     * Gets the value of the comment property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the comment property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getComment().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link MsgCommentType }
     * 
     * 
     */
    public List<MsgCommentType> getComment() {
        // An empty list marshals to no comment elements.
        if (comment == null) {
            comment = new ArrayList<MsgCommentType>();
        }
        return this.comment;
    }

    /**
     * Gets the value of the actTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getActTime() {
        return actTime;
    }

    /**
     * Sets the value of the actTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setActTime(XMLGregorianCalendar value) {
        this.actTime = value;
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
        return alertId;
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
     * Gets the value of the notaBene property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNotaBene() {
        return notaBene;
    }

    /**
     * Sets the value of the notaBene property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNotaBene(String value) {
        this.notaBene = value;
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
        // The default "3.21.1" is only returned by the getter; the field stays null, so the
        // attribute is left out of the output.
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
