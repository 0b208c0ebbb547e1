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
 * <p>Java class for vciNack element declaration.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "refMessage",
    "report",
    "vciLog",
    "comment"
})
@XmlRootElement(name = "vciNack")
public class VciNack {

    // Only one refMessage is allowed here, unlike VciReport, which holds a list of them.
    protected RefMessage refMessage;
    protected List<String> report;
    protected List<VciLog> vciLog;
    protected List<MsgCommentType> comment;
    @XmlAttribute(name = "alertId")
    protected String alertId;
    @XmlAttribute(name = "desc")
    protected String desc;
    // As a primitive int, a missing msgId unmarshals to 0.
    @XmlAttribute(name = "msgId", required = true)
    protected int msgId;
    @XmlAttribute(name = "timeStamp")
    protected XMLGregorianCalendar timeStamp;
    // The collapsing adapter trims the text and folds inner whitespace runs into single spaces
    // when the version is read or written.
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
        // The getter never returns null; an empty list produces no report elements.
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
        if (comment == null) {
            comment = new ArrayList<MsgCommentType>();
        }
        return this.comment;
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
        // A missing version attribute reads as "3.21.1", but the field stays null, so nothing is
        // written for it on marshalling.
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
