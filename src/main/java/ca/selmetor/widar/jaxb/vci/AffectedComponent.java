package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * All five fields are plain string attributes with no defaults, so every getter may return null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "affectedComponent")
public class AffectedComponent {

    /**
     * Named clazz because class is a Java keyword; the XML attribute name stays class.
     */
    @XmlAttribute(name = "class")
    protected String clazz;
    /**
     * componentID and componentType are marked required, but they unmarshal as null when missing;
     * no check is made here.
     */
    @XmlAttribute(required = true)
    protected String componentID;
    @XmlAttribute(required = true)
    protected String componentType;
    /**
     * method and thread are optional and stay null when absent.
     */
    @XmlAttribute
    protected String method;
    @XmlAttribute
    protected String thread;

    /**
     * Gets the value of the clazz property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getClazz() {
        return clazz;
    }

    /**
     * Sets the value of the clazz property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setClazz(String value) {
        this.clazz = value;
    }

    /**
     * Gets the value of the componentID property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getComponentID() {
        return componentID;
    }

    /**
     * Sets the value of the componentID property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setComponentID(String value) {
        this.componentID = value;
    }

    /**
     * Gets the value of the componentType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getComponentType() {
        return componentType;
    }

    /**
     * Sets the value of the componentType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setComponentType(String value) {
        this.componentType = value;
    }

    /**
     * Gets the value of the method property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMethod() {
        return method;
    }

    /**
     * Sets the value of the method property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMethod(String value) {
        this.method = value;
    }

    /**
     * Gets the value of the thread property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getThread() {
        return thread;
    }

    /**
     * Sets the value of the thread property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setThread(String value) {
        this.thread = value;
    }

}
