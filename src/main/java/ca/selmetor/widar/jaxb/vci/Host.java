/*
 * Binds the host element: a required host type, plus an optional destination IPv4 address and
 * instance string. Each value is returned exactly as it was stored.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "host")
public class Host {

// ---------------------------------- fields ----------------------------------

    @XmlAttribute(name = "destIP4address")
    protected String destIP4Address;
    @XmlAttribute
    protected String instance;
    /**
     * The type attribute is required, while destIP4Address and instance are optional and stay null
     * when absent.
     */
    @XmlAttribute(required = true)
    protected HostType type;

// ---------------------------------- Accessors -------------------------------

    public String getDestIP4Address() {
        // The XML attribute is spelled destIP4address with a lowercase 'a', while the Java names
        // use a capital A. Renaming the getter has no effect on the XML name, which comes only
        // from the annotation.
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

} // END public class Host
