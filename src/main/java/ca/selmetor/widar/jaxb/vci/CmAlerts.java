/*
 * Binds the cmAlerts element, which carries a single transmit attribute of YesNoType.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "cmAlerts")
public class CmAlerts {

    @XmlAttribute(required = true)
    protected YesNoType transmit;

    public YesNoType getTransmit() {
        return transmit;
    }

    public void setTransmit(YesNoType value) {
        this.transmit = value;
    }

}
