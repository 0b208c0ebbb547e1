/*
 * JAXB-bound baseline element holding only XML attributes, which JAXB reads and writes through the
 * fields rather than the plain accessors. Only stationOne and status are required; the other four
 * attributes are optional.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "baseline")
public class Baseline {

    /**
     * Optional attributes use Integer, so an absent attribute stays null and its getter returns
     * null with no default substituted.
     */
    @XmlAttribute
    protected Integer bbA;
    @XmlAttribute
    protected Integer bbB;
    /**
     * Primitive int, so an instance never given a value reports 0 rather than null.
     */
    @XmlAttribute(required = true)
    protected int stationOne;
    @XmlAttribute
    protected Integer stationTwo;
    /**
     * Required enum attribute, but nothing here enforces it; it stays null until set or
     * unmarshalled.
     */
    @XmlAttribute(required = true)
    protected EnableDisableType status;
    @XmlAttribute
    protected Integer subband;

    public Integer getBbA() {
        return bbA;
    }

    public void setBbA(Integer value) {
        this.bbA = value;
    }

    public Integer getBbB() {
        return bbB;
    }

    public void setBbB(Integer value) {
        this.bbB = value;
    }

    public int getStationOne() {
        return stationOne;
    }

    public void setStationOne(int value) {
        this.stationOne = value;
    }

    public Integer getStationTwo() {
        return stationTwo;
    }

    public void setStationTwo(Integer value) {
        this.stationTwo = value;
    }

    public EnableDisableType getStatus() {
        return status;
    }

    public void setStatus(EnableDisableType value) {
        this.status = value;
    }

    public Integer getSubband() {
        return subband;
    }

    public void setSubband(Integer value) {
        this.subband = value;
    }

}
