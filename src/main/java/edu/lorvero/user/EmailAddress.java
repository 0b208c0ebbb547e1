package edu.lorvero.user;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for emailAddress complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="emailAddress">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}description" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="addr" type="{http://www.lorvero.edu/namespaces/nrao}addr" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "emailAddress", namespace = "http://www.lorvero.edu/namespaces/nrao", propOrder =
    { "description" })
public class EmailAddress
{

    // The schema needs at least one description, but an empty list still marshals here without
    // error.
    @XmlElement(namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
    protected List<EmailType> description;
    // addr is written as an attribute with no whitespace adapter, so its text is kept as given.
    @XmlAttribute(name = "addr")
    protected String addr;

    /**
     * Gets the value of the description property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the description property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getDescription().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EmailType }
     * 
     * 
     */
    public List<EmailType> getDescription()
    {
        // The list is created on first access, so getDescription always returns a non-null live
        // list.
        if (description == null)
        {
            description = new ArrayList<EmailType>();
        }
        return this.description;
    }

    /**
     * Gets the value of the addr property.
     * 
     * <p>
     * Possible object is
     * {@link String }
     * 
     */
    public String getAddr()
    {
        return addr;
    }

    /**
     * Sets the value of the addr property.
     * 
     * <p>
     * Allowed object is
     * {@link String }
     * 
     */
    public void setAddr(String value)
    {
        this.addr = value;
    }

}
