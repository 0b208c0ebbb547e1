/*
 * JAXB binding for the noiseDiode element. The four optional attributes are read into and written
 * from the fields directly. Each getter returns a fixed default when its attribute is absent, and
 * passing null to a setter brings that default back on the next get.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "noiseDiode")
public class NoiseDiode {

    @XmlAttribute
    protected Double dutyCycle;
    @XmlAttribute
    protected Double periodMilliSec;
    @XmlAttribute
    protected Double phase;
    @XmlAttribute
    protected EnableDisableType status;


    /**
     * Unboxes the stored value, or returns 50.0 when the attribute is absent, so callers cannot
     * tell an explicit 50 from a missing one.
     */
    public double getDutyCycle() {
        if (dutyCycle == null) {
            return  50.;
        } else {
            return dutyCycle;
        }
    }


    public void setDutyCycle(Double value) {
        this.dutyCycle = value;
    }


    /**
     * Returns 9.6 when the attribute is absent.
     */
    public double getPeriodMilliSec() {
        if (periodMilliSec == null) {
            return  9.6;
        } else {
            return periodMilliSec;
        }
    }


    public void setPeriodMilliSec(Double value) {
        this.periodMilliSec = value;
    }


    public double getPhase() {
        if (phase == null) {
            return  0.;
        } else {
            return phase;
        }
    }

    public void setPhase(Double value) {
        this.phase = value;
    }

    /**
     * Never returns null: a missing status reads as ENABLE.
     */
    public EnableDisableType getStatus() {
        if (status == null) {
            return EnableDisableType.ENABLE;
        } else {
            return status;
        }
    }


        public void setStatus(EnableDisableType value) {
        this.status = value;
    }

}
