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
 * Child elements are written in propOrder order: every refMessage, then every report, vciLog and
 * comment entry. Reordering propOrder changes the output element order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "refMessage",
        "report",
        "vciLog",
        "comment"
})
@XmlRootElement(name = "activationReport")
public class ActivationReport {

    // The four lists stay null until first read through their getters, so a document without these
    // elements allocates nothing.
    protected List<RefMessage> refMessage;
    protected List<String> report;
    protected List<VciLog> vciLog;
    protected List<MsgCommentType> comment;
    @XmlAttribute
    protected XMLGregorianCalendar forActTime;
    @XmlAttribute
    protected String notaBene;
    @XmlAttribute
    protected String desc;
    // A primitive, so a missing attribute reads as 0 and a value is always written on output.
    @XmlAttribute(required = true)
    protected int msgId;
    @XmlAttribute
    protected XMLGregorianCalendar timeStamp;
    // CollapsedStringAdapter trims the attribute and collapses inner whitespace runs to single
    // spaces on read.
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String version;

    // Returns the stored list, creating it on first call, so it never returns null. There is no
    // setter: add entries through this list.
    public List<RefMessage> getRefMessage() {
        if (refMessage == null) {
            refMessage = new ArrayList<>();
        }
        return refMessage;
    }

    public List<String> getReport() {
        if (report == null) {
            report = new ArrayList<>();
        }
        return report;
    }

    public List<VciLog> getVciLog() {
        if (vciLog == null) {
            vciLog = new ArrayList<>();
        }
        return vciLog;
    }

    public List<MsgCommentType> getComment() {
        if (comment == null) {
            comment = new ArrayList<>();
        }
        return comment;
    }

    /**
     * Gets the value of the forActTime property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getForActTime() {
        return forActTime;
    }

    /**
     * Sets the value of the forActTime property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setForActTime(XMLGregorianCalendar value) {
        this.forActTime = value;
    }

    /**
     * Gets the value of the notaBene property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNotaBene() {
        return notaBene;
    }

    /**
     * Sets the value of the notaBene property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNotaBene(String value) {
        this.notaBene = value;
    }

    /**
     * Gets the value of the desc property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDesc() {
        return desc;
    }

    /**
     * Sets the value of the desc property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDesc(String value) {
        this.desc = value;
    }

    /**
     * Gets the value of the msgId property.
     */
    public int getMsgId() {
        return msgId;
    }

    /**
     * Sets the value of the msgId property.
     */
    public void setMsgId(int value) {
        this.msgId = value;
    }

    /**
     * Gets the value of the timeStamp property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getTimeStamp() {
        return timeStamp;
    }

    /**
     * Sets the value of the timeStamp property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setTimeStamp(XMLGregorianCalendar value) {
        this.timeStamp = value;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVersion() {
        // A missing version reads as 3.21.1 without being stored, so marshalling leaves the
        // attribute out until setVersion is called.
        if (version == null) {
            return "3.21.1";
        } else {
            return version;
        }
    }

    /**
     * Sets the value of the version property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
