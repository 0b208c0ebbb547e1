/*
 * Binds a cbeOutputQueue element: its text content becomes value, and its optional action
 * attribute is read as a QueueActionType.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "cbeOutputQueue")
public class CbeOutputQueue {

    @XmlValue
    protected String value;
    @XmlAttribute
    protected QueueActionType action;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public QueueActionType getAction() {
        return action;
    }

    public void setAction(QueueActionType value) {
        this.action = value;
    }

}
