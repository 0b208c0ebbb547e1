package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Attribute-only element: every field maps to an attribute of activationTrigger.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "activationTrigger")
public class ActivationTrigger {

    /**
     * Required by the annotation, but nothing here checks it; a missing attribute unmarshals as
     * null.
     */
    @XmlAttribute(required = true)
    protected String activationId;
    @XmlAttribute
    protected XMLGregorianCalendar activationTime;
    @XmlAttribute
    protected Integer fastSwitching;
    @XmlAttribute
    protected XMLGregorianCalendar mappingTime;
    /**
     * Integer with no default, unlike the int msgId in ActivationReport, so null means absent.
     */
    @XmlAttribute
    protected Integer msgId;
    @XmlAttribute
    protected YesNoType query;
    @XmlAttribute
    protected Integer rollback;
    @XmlAttribute
    protected XMLGregorianCalendar timeStamp;

    /**
     * Gets the value of the activationId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getActivationId() {
        return activationId;
    }

    /**
     * Sets the value of the activationId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setActivationId(String value) {
        this.activationId = value;
    }

    /**
     * Gets the value of the activationTime property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getActivationTime() {
        return activationTime;
    }

    /**
     * Sets the value of the activationTime property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setActivationTime(XMLGregorianCalendar value) {
        this.activationTime = value;
    }

    /**
     * Gets the value of the fastSwitching property.
     */
    public int getFastSwitching() {
        // Absent fastSwitching reads as 0. The field stays null, so the attribute is still omitted
        // on output.
        if (fastSwitching == null) {
            return  0;
        } else {
            return fastSwitching;
        }
    }

    /**
     * Sets the value of the fastSwitching property.
     */
    public void setFastSwitching(Integer value) {
        // Passing null restores the 0 that getFastSwitching reports.
        this.fastSwitching = value;
    }

    /**
     * Gets the value of the mappingTime property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getMappingTime() {
        return mappingTime;
    }

    /**
     * Sets the value of the mappingTime property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setMappingTime(XMLGregorianCalendar value) {
        this.mappingTime = value;
    }

    /**
     * Gets the value of the msgId property.
     */
    public Integer getMsgId() {
        return msgId;
    }

    /**
     * Sets the value of the msgId property.
     */
    public void setMsgId(Integer value) {
        this.msgId = value;
    }

    /**
     * Gets the value of the query property.
     *
     * @return possible object is
     * {@link YesNoType }
     */
    public YesNoType getQuery() {
        // Absent query reads as NO without storing it; a set value is returned unchanged.
        if (query == null) {
            return YesNoType.NO;
        } else {
            return query;
        }
    }

    /**
     * Sets the value of the query property.
     *
     * @param value allowed object is
     *              {@link YesNoType }
     */
    public void setQuery(YesNoType value) {
        this.query = value;
    }

    /**
     * Gets the value of the rollback property.
     */
    public int getRollback() {
        // Absent rollback reads as 0. The field stays null until setRollback is called, and null
        // clears it again.
        if (rollback == null) {
            return 0;
        } else {
            return rollback;
        }
    }

    /**
     * Sets the value of the rollback property.
     */
    public void setRollback(Integer value) {
        this.rollback = value;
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

}
