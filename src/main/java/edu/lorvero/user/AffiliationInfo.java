package edu.lorvero.user;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for affiliation-info complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="affiliation-info">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}default-affiliation"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}additional-affiliation" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
    { "defaultAffiliation", "additionalAffiliation" })
@XmlRootElement(name = "affiliation-info", namespace = "http://www.lorvero.edu/namespaces/nrao")
public class AffiliationInfo
{

    // Only the default affiliation is required; any others go in the additional list.
    @XmlElement(name = "default-affiliation", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
    protected Affiliation defaultAffiliation;
    // A null list and an empty list both marshal with no additional-affiliation elements.
    @XmlElement(name = "additional-affiliation", namespace = "http://www.lorvero.edu/namespaces/nrao")
    protected List<Affiliation> additionalAffiliation;

    /**
     * Gets the value of the defaultAffiliation property.
     * 
     * <p>
     * Possible object is
     * {@link Affiliation }
     * 
     */
    public Affiliation getDefaultAffiliation()
    {
        return defaultAffiliation;
    }

    /**
     * Sets the value of the defaultAffiliation property.
     * 
     * <p>
     * Allowed object is
     * {@link Affiliation }
     * 
     */
    public void setDefaultAffiliation(Affiliation value)
    {
        this.defaultAffiliation = value;
    }

    /**
     * Gets the value of the additionalAffiliation property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the additionalAffiliation property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAdditionalAffiliation().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Affiliation }
     * 
     * 
     */
    public List<Affiliation> getAdditionalAffiliation()
    {
        // The list is created lazily, so this getter never returns null and callers add to it
        // directly.
        if (additionalAffiliation == null)
        {
            additionalAffiliation = new ArrayList<Affiliation>();
        }
        // The returned list is the field itself, so changes to it show up in the next marshal.
        return this.additionalAffiliation;
    }

}
