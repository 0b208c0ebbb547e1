/*
 * JAXB bean for the widarHost element, holding three attributes: a destination IPv4 address, an
 * instance string and a required host type.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "widarHost")
public class WidarHost {

    /**
     * The Java field name differs in case from the XML attribute, so the explicit name keeps the
     * mapping to destIP4address.
     */
    @XmlAttribute(name = "destIP4address")
    protected String destIP4Address;
    @XmlAttribute
    protected String instance;
    /**
     * Marked required, but as an object reference it is null until it is set or unmarshalled.
     */
    @XmlAttribute(required = true)
    protected HostType type;
    
    public String getDestIP4Address() {
        return destIP4Address;
    }
    
    public void setDestIP4Address(String value) {
        this.destIP4Address = value;
    }
    
    public String getInstance() {
        return instance;
    }
    
    public void setInstance(String value) {
        this.instance = value;
    }
    
    public HostType getType() {
        return type;
    }
    
    public void setType(HostType value) {
        this.type = value;
    }
    
}
