package edu.lorvero.user;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for affiliation complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="affiliation">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}formal-name"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" type="{http://www.w3.org/2001/XMLSchema}token" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "affiliation", namespace = "http://www.lorvero.edu/namespaces/nrao", propOrder =
    { "formalName" })
public class Affiliation
{

    // formal-name is required by the schema, but a null value is not rejected by this class.
    @XmlElement(name = "formal-name", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
    protected String formalName;
    // id is an attribute, not an element; the collapsed-string adapter trims it on unmarshal.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String id;

    /**
     * Gets the value of the formalName property.
     * 
     * <p>
     * Possible object is
     * {@link String }
     * 
     */
    public String getFormalName()
    {
        return formalName;
    }

    /**
     * Sets the value of the formalName property.
     * 
     * <p>
     * Allowed object is
     * {@link String }
     * 
     */
    public void setFormalName(String value)
    {
        this.formalName = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * <p>
     * Possible object is
     * {@link String }
     * 
     */
    public String getId()
    {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * <p>
     * Allowed object is
     * {@link String }
     * 
     */
    public void setId(String value)
    {
        this.id = value;
    }

}
