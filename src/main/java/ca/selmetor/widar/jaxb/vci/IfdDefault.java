/*
 * Binds the ifdDefault element: a required algorithm mode, plus an optional integer delay and
 * random-on flag. None of the getters supplies a default.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ifdDefault")
public class IfdDefault {

// ---------------------------------- fields ----------------------------------

    @XmlAttribute
    protected Integer delay;
    /**
     * mode is the only required attribute. The delay and randomOn attributes may be absent and
     * then read as null.
     */
    @XmlAttribute(required = true)
    protected InterFrameDelayAlgType mode;
    @XmlAttribute
    protected YesNoType randomOn;

// ---------------------------------- Accessors -------------------------------

    public Integer getDelay() {
        // Returns null when the delay attribute is absent. Callers unboxing to int must check
        // first.
        return delay;
    }

    public void setDelay(Integer value) {
        this.delay = value;
    }

    public InterFrameDelayAlgType getMode() {
        return mode;
    }

    public void setMode(InterFrameDelayAlgType value) {
        this.mode = value;
    }

    public YesNoType getRandomOn() {
        return randomOn;
    }

    public void setRandomOn(YesNoType value) {
        this.randomOn = value;
    }

} // END public class IfdDefault
