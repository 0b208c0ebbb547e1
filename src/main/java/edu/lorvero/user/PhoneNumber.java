package edu.lorvero.user;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes the fields directly. The getters and setters below are
 * not called during marshalling or unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "phoneNumber", namespace = "http://www.lorvero.edu/namespaces/nrao", propOrder = {
    "description"
})
public class PhoneNumber {

    // Each list entry becomes its own description element in the nrao namespace. Marking it
    // required affects only the schema: the field itself can still be null.
    @XmlElement(namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
    protected List<PhoneType> description;
    // The number is written as an XML attribute rather than an element, so it has no place in
    // propOrder.
    @XmlAttribute(name = "number")
    protected String number;

    /**
     * Gets the value of the description property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the description property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDescription().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PhoneType }
     *
     * @return
     */
    public List<PhoneType> getDescription() {
        // The list is created on first access, so callers never get null, even when the document
        // had no description element.
        if (description == null) {
            description = new ArrayList<PhoneType>();
        }
        return this.description;
    }

    /**
     * Gets the value of the number property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getNumber() {
        return number;
    }

    /**
     * Sets the value of the number property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNumber(String value) {
        this.number = value;
    }

}
