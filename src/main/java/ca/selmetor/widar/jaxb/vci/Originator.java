/*
 * Binds the attributes of an originator element. All six are plain strings mapped field by field,
 * and each getter returns null for an absent attribute because no defaults are applied.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "originator")
public class Originator {

    /**
     * The field is named clazz because class is a Java keyword; the annotation's name keeps the
     * XML attribute spelled class.
     */
    @XmlAttribute(name = "class")
    protected String clazz;
    /**
     * Marked required, but nothing in this class rejects null, so an unset componentID or
     * componentType stays null.
     */
    @XmlAttribute(required = true)
    protected String componentID;
    @XmlAttribute(required = true)
    protected String componentType;
    @XmlAttribute
    protected String logger;
    @XmlAttribute
    protected String method;
    @XmlAttribute
    protected String thread;


    public String getClazz() {
        return clazz;
    }


    public void setClazz(String value) {
        this.clazz = value;
    }


    public String getComponentID() {
        return componentID;
    }


    public void setComponentID(String value) {
        this.componentID = value;
    }


    public String getComponentType() {
        return componentType;
    }


    public void setComponentType(String value) {
        this.componentType = value;
    }


    public String getLogger() {
        return logger;
    }


    public void setLogger(String value) {
        this.logger = value;
    }


    public String getMethod() {
        return method;
    }


    public void setMethod(String value) {
        this.method = value;
    }


    public String getThread() {
        return thread;
    }


    public void setThread(String value) {
        this.thread = value;
    }
}
