/*
 * Binds the radarMode element. destination reads as null when absent, duration reads as 0, and the
 * required status reads as null.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "radarMode")
public class RadarMode {

    @XmlAttribute
    protected String destination;
    @XmlAttribute
    protected Integer duration;
    @XmlAttribute(required = true)
    protected OnOffType status;


    public String getDestination() {
        return destination;
    }


    public void setDestination(String value) {
        this.destination = value;
    }


    /**
     * A missing duration reads as 0; because the setter takes Integer, passing null restores that
     * default.
     */
    public int getDuration() {
        if (duration == null) {
            return  0;
        } else {
            return duration;
        }
    }


    public void setDuration(Integer value) {
        this.duration = value;
    }


    /**
     * Required, but no default is applied, so this returns null until set.
     */
    public OnOffType getStatus() {
        return status;
    }


    public void setStatus(OnOffType value) {
        this.status = value;
    }

}
