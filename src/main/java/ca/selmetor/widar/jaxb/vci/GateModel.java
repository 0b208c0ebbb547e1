/*
 * Binds the gateModel element, which holds three attributes: a required epoch timestamp, a
 * required period, and an optional gate width. The width getter supplies 0.5 when it is absent.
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
@XmlRootElement(name = "gateModel")
public class GateModel {

// ---------------------------------- fields ----------------------------------

    @XmlAttribute(required = true)
    protected XMLGregorianCalendar epoch;
    @XmlAttribute
    protected Double gateWidth;
    /**
     * A primitive double can never be null, so an unset period reads as 0.0 and is
     * indistinguishable from an explicit zero.
     */
    @XmlAttribute(required = true)
    protected double period;

// ---------------------------------- Accessors -------------------------------

    public XMLGregorianCalendar getEpoch() {
        return epoch;
    }

    public void setEpoch(XMLGregorianCalendar value) {
        this.epoch = value;
    }

    public double getGateWidth() {
        if (gateWidth == null) {
            // An absent gateWidth attribute reads as 0.5. Because the getter returns a primitive,
            // callers cannot tell a missing value from an explicit 0.5. Only setGateWidth(null)
            // restores the default.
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

} // END public class GateModel
