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
 * <p>Java class for vciReport element declaration.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "refMessage",
    "report",
    "vciLog",
    "comment"
})
@XmlRootElement(name = "vciReport")
public class VciReport {

    // Unlike VciNack and VciReject, a report may point to several referenced messages, so this is
    // a list.
    protected List<RefMessage> refMessage;
    protected List<String> report;
    protected List<VciLog> vciLog;
    protected List<MsgCommentType> comment;
    @XmlAttribute(name = "forActTime")
    protected XMLGregorianCalendar forActTime;
    @XmlAttribute(name = "notaBene")
    protected String notaBene;
    @XmlAttribute(name = "desc")
    protected String desc;
    // Primitive int, so a missing msgId reads as 0.
    @XmlAttribute(name = "msgId", required = true)
    protected int msgId;
    @XmlAttribute(name = "timeStamp")
    protected XMLGregorianCalendar timeStamp;
    // Whitespace in the version is collapsed on read and write.
    @XmlAttribute(name = "version")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String version;

    /**
     * Gets the value of the refMessage property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the refMessage property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRefMessage().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link RefMessage }
     * 
     * 
     */
    public List<RefMessage> getRefMessage() {
        // Lazy creation; callers add references through the returned live list.
        if (refMessage == null) {
            refMessage = new ArrayList<RefMessage>();
        }
        return this.refMessage;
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
        // The getter never returns null.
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
        // Nested logs are added through this live list.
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
     * Gets the value of the forActTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getForActTime() {
        return forActTime;
    }

    /**
     * Sets the value of the forActTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setForActTime(XMLGregorianCalendar value) {
        this.forActTime = value;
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
        // "3.21.1" is returned only when no version was set or read; the null field is not written
        // out.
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
