/*
 * Binds the gating element: a required epoch and period plus optional gate width, two derivative
 * counts, and a status. Two getters apply defaults, 0.5 for the width and DISABLE for the status,
 * while the derivative getters return null when absent.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "gating")
public class Gating {

// ---------------------------------- fields ----------------------------------

    @XmlAttribute(required = true)
    protected XMLGregorianCalendar epoch;
    /**
     * firstDerivative and secondDerivative are Integer wrappers, so an absent attribute stays
     * null. Unboxing it to int throws NullPointerException.
     */
    @XmlAttribute
    protected Integer firstDerivative;
    @XmlAttribute
    protected Double gateWidth;
    /**
     * A primitive period defaults to 0.0 until the attribute is read or set.
     */
    @XmlAttribute(required = true)
    protected double period;
    @XmlAttribute
    protected Integer secondDerivative;
    @XmlAttribute
    protected EnableDisableType status;

// ---------------------------------- Accessors -------------------------------

    public XMLGregorianCalendar getEpoch() {
        return epoch;
    }

    public void setEpoch(XMLGregorianCalendar value) {
        this.epoch = value;
    }

    public Integer getFirstDerivative() {
        return firstDerivative;
    }

    public void setFirstDerivative(Integer value) {
        this.firstDerivative = value;
    }

    public double getGateWidth() {
        if (gateWidth == null) {
            // A missing gateWidth yields 0.5, so gateWidth null and gateWidth 0.5 return the same
            // number here.
            return 5.0E-1;
        } else {
            return gateWidth;
        }
    }

    public void setGateWidth(Double value) {
        this.gateWidth = value;
    }

    public double getPeriod() {
        return period;
    }

    public void setPeriod(double value) {
        this.period = value;
    }

    public Integer getSecondDerivative() {
        return secondDerivative;
    }

    public void setSecondDerivative(Integer value) {
        this.secondDerivative = value;
    }

    public EnableDisableType getStatus() {
        if (status == null) {
            // A missing status reads as DISABLE. The field itself stays null, so marshalling this
            // object writes no status attribute.
            return EnableDisableType.DISABLE;
        } else {
            return status;
        }
    }

    public void setStatus(EnableDisableType value) {
        this.status = value;
    }

} // END public class Gating
