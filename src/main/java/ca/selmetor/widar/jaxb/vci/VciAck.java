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
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}refMessage" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}report" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}vciLog" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}comment" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="desc" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="msgId" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="timeStamp" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *       &lt;attribute name="version" type="{http://www.w3.org/2001/XMLSchema}token" fixed="3.21.1" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "refMessage",
    "report",
    "vciLog",
    "comment"
})
@XmlRootElement(name = "vciAck")
public class VciAck {

    // This class has the same child elements and order as VciAccept but lacks the actTime and
    // notaBene attributes.
    protected List<RefMessage> refMessage;
    protected List<String> report;
    protected List<VciLog> vciLog;
    protected List<MsgCommentType> comment;
    @XmlAttribute
    protected String desc;
    // msgId is an unsignedInt held in a signed int. Values above 2147483647 cannot be represented.
    @XmlAttribute(required = true)
    protected int msgId;
    @XmlAttribute
    protected XMLGregorianCalendar timeStamp;
    // version has the same handling as in VciAccept: whitespace is collapsed on read, and a null
    // field is omitted on write.
    @XmlAttribute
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
     * @return
     *     The value of the refMessage property.
     */
    public List<RefMessage> getRefMessage() {
        // This getter creates the list on first use and never returns null.
        if (refMessage == null) {
            refMessage = new ArrayList<RefMessage>();
        }
        return refMessage;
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
     * @return
     *     The value of the report property.
     */
    public List<String> getReport() {
        if (report == null) {
            report = new ArrayList<String>();
        }
        return report;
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
     * @return
     *     The value of the vciLog property.
     */
    public List<VciLog> getVciLog() {
        if (vciLog == null) {
            vciLog = new ArrayList<VciLog>();
        }
        return vciLog;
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
     * @return
     *     The value of the comment property.
     */
    public List<MsgCommentType> getComment() {
        // The comment list is created lazily, so callers can add to it without a null check.
        if (comment == null) {
            comment = new ArrayList<MsgCommentType>();
        }
        return comment;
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
        // A null version reports "3.21.1" without storing it, so the attribute stays absent from
        // marshalled output.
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
