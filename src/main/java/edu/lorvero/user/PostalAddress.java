package edu.lorvero.user;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * propOrder fixes the element order on output. Renaming a field without renaming it here makes
 * JAXB refuse to build the context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "postalAddress", namespace = "http://www.lorvero.edu/namespaces/nrao", propOrder = {
    "addressType",
    "streetline",
    "city",
    "state",
    "region",
    "country",
    "postalCode"
})
public class PostalAddress {

    // The XML name is hyphenated while the Java field is camel case. Changing the element name
    // stops existing documents from binding to this field.
    @XmlElement(name = "address-type", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
    protected List<PostalAddrType> addressType;
    // Each street line is a separate streetline element, and the list keeps them in document
    // order.
    @XmlElement(namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
    protected List<String> streetline;
    // CollapsedStringAdapter trims the value and collapses inner whitespace runs to one space when
    // reading. For example, "  New   York " becomes "New York".
    @XmlElement(namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String city;
    // This element is optional and stays null when absent. The same applies to region and
    // postal-code.
    @XmlElement(namespace = "http://www.lorvero.edu/namespaces/nrao")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String state;
    @XmlElement(namespace = "http://www.lorvero.edu/namespaces/nrao")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String region;
    // Required only in the schema; the field can still be null when built in code or read from a
    // loose document.
    @XmlElement(namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String country;
    // Postal codes are also collapsed as tokens, so spaces inside a code shrink to single spaces
    // but are not removed.
    @XmlElement(name = "postal-code", namespace = "http://www.lorvero.edu/namespaces/nrao")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String postalCode;

    /**
     * Gets the value of the addressType property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the addressType property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAddressType().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PostalAddrType }
     *
     * @return
     */
    public List<PostalAddrType> getAddressType() {
        // The list is created lazily, so adding an address type never needs a null check.
        if (addressType == null) {
            addressType = new ArrayList<PostalAddrType>();
        }
        return this.addressType;
    }

    /**
     * Gets the value of the streetline property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the streetline property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStreetline().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     * @return
     */
    public List<String> getStreetline() {
        // The list is created lazily. An address with no street lines returns an empty list, not
        // null.
        if (streetline == null) {
            streetline = new ArrayList<String>();
        }
        return this.streetline;
    }

    /**
     * Gets the value of the city property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getCity() {
        return city;
    }

    /**
     * Sets the value of the city property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCity(String value) {
        this.city = value;
    }

    /**
     * Gets the value of the state property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getState() {
        return state;
    }

    /**
     * Sets the value of the state property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setState(String value) {
        this.state = value;
    }

    /**
     * Gets the value of the region property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getRegion() {
        return region;
    }

    /**
     * Sets the value of the region property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRegion(String value) {
        this.region = value;
    }

    /**
     * Gets the value of the country property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getCountry() {
        return country;
    }

    /**
     * Sets the value of the country property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCountry(String value) {
        this.country = value;
    }

    /**
     * Gets the value of the postalCode property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Sets the value of the postalCode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPostalCode(String value) {
        this.postalCode = value;
    }

}
