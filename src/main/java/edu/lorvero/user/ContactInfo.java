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
 * Java class for contact-info complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="contact-info">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}email-addresses"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}postal-addresses" minOccurs="0"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}phone-numbers" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
    { "emailAddresses", "postalAddresses", "phoneNumbers" })
@XmlRootElement(name = "contact-info", namespace = "http://www.lorvero.edu/namespaces/nrao")
public class ContactInfo
{

    // email-addresses is required, while the postal-addresses and phone-numbers wrappers may be
    // null and are then omitted.
    @XmlElement(name = "email-addresses", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
    protected ContactInfo.EmailAddresses emailAddresses;
    // The field order follows propOrder, which sets the element order in the output; postal
    // addresses come before phone numbers.
    @XmlElement(name = "postal-addresses", namespace = "http://www.lorvero.edu/namespaces/nrao")
    protected ContactInfo.PostalAddresses postalAddresses;
    @XmlElement(name = "phone-numbers", namespace = "http://www.lorvero.edu/namespaces/nrao")
    protected ContactInfo.PhoneNumbers phoneNumbers;

    /**
     * Gets the value of the emailAddresses property.
     * 
     * <p>
     * Possible object is
     * {@link ContactInfo.EmailAddresses }
     * 
     */
    public ContactInfo.EmailAddresses getEmailAddresses()
    {
        return emailAddresses;
    }

    /**
     * Sets the value of the emailAddresses property.
     * 
     * <p>
     * Allowed object is
     * {@link ContactInfo.EmailAddresses }
     * 
     */
    public void setEmailAddresses(ContactInfo.EmailAddresses value)
    {
        this.emailAddresses = value;
    }

    /**
     * Gets the value of the postalAddresses property.
     * 
     * <p>
     * Possible object is
     * {@link ContactInfo.PostalAddresses }
     * 
     */
    public ContactInfo.PostalAddresses getPostalAddresses()
    {
        return postalAddresses;
    }

    /**
     * Sets the value of the postalAddresses property.
     * 
     * <p>
     * Allowed object is
     * {@link ContactInfo.PostalAddresses }
     * 
     */
    public void setPostalAddresses(ContactInfo.PostalAddresses value)
    {
        this.postalAddresses = value;
    }

    /**
     * Gets the value of the phoneNumbers property.
     * 
     * <p>
     * Possible object is
     * {@link ContactInfo.PhoneNumbers }
     * 
     */
    public ContactInfo.PhoneNumbers getPhoneNumbers()
    {
        return phoneNumbers;
    }

    /**
     * Sets the value of the phoneNumbers property.
     * 
     * <p>
     * Allowed object is
     * {@link ContactInfo.PhoneNumbers }
     * 
     */
    public void setPhoneNumbers(ContactInfo.PhoneNumbers value)
    {
        this.phoneNumbers = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained within
     * this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}default-email-address"/>
     *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}additional-email-address" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder =
        { "defaultEmailAddress", "additionalEmailAddress" })
    public static class EmailAddresses
    {

        // A required default address plus an open list keeps one primary address apart from the
        // rest.
        @XmlElement(name = "default-email-address", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
        protected EmailAddress defaultEmailAddress;
        // The list field starts null and is created on first access through its getter.
        @XmlElement(name = "additional-email-address", namespace = "http://www.lorvero.edu/namespaces/nrao")
        protected List<EmailAddress> additionalEmailAddress;

        /**
         * Gets the value of the defaultEmailAddress property.
         * 
         * <p>
         * Possible object is
         * {@link EmailAddress }
         * 
         */
        public EmailAddress getDefaultEmailAddress()
        {
            return defaultEmailAddress;
        }

        /**
         * Sets the value of the defaultEmailAddress property.
         * 
         * <p>
         * Allowed object is
         * {@link EmailAddress }
         * 
         */
        public void setDefaultEmailAddress(EmailAddress value)
        {
            this.defaultEmailAddress = value;
        }

        /**
         * Gets the value of the additionalEmailAddress property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the additionalEmailAddress property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getAdditionalEmailAddress().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link EmailAddress }
         * 
         * 
         */
        public List<EmailAddress> getAdditionalEmailAddress()
        {
            // Lazy creation means a getter call on an unmarshalled object with no additional
            // addresses leaves an empty list.
            if (additionalEmailAddress == null)
            {
                additionalEmailAddress = new ArrayList<EmailAddress>();
            }
            return this.additionalEmailAddress;
        }

    }


    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained within
     * this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}default-phone-number"/>
     *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}additional-phone-number" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder =
        { "defaultPhoneNumber", "additionalPhoneNumber" })
    public static class PhoneNumbers
    {

        // A default phone number is required whenever this wrapper is present.
        @XmlElement(name = "default-phone-number", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
        protected PhoneNumber defaultPhoneNumber;
        @XmlElement(name = "additional-phone-number", namespace = "http://www.lorvero.edu/namespaces/nrao")
        protected List<PhoneNumber> additionalPhoneNumber;

        /**
         * Gets the value of the defaultPhoneNumber property.
         * 
         * <p>
         * Possible object is
         * {@link PhoneNumber }
         * 
         */
        public PhoneNumber getDefaultPhoneNumber()
        {
            return defaultPhoneNumber;
        }

        /**
         * Sets the value of the defaultPhoneNumber property.
         * 
         * <p>
         * Allowed object is
         * {@link PhoneNumber }
         * 
         */
        public void setDefaultPhoneNumber(PhoneNumber value)
        {
            this.defaultPhoneNumber = value;
        }

        /**
         * Gets the value of the additionalPhoneNumber property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the additionalPhoneNumber property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getAdditionalPhoneNumber().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link PhoneNumber }
         * 
         * 
         */
        public List<PhoneNumber> getAdditionalPhoneNumber()
        {
            // This getter never returns null; the list is made the first time it is read.
            if (additionalPhoneNumber == null)
            {
                additionalPhoneNumber = new ArrayList<PhoneNumber>();
            }
            return this.additionalPhoneNumber;
        }

    }


    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained within
     * this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}default-postal-address"/>
     *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}additional-postal-address" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder =
        { "defaultPostalAddress", "additionalPostalAddress" })
    public static class PostalAddresses
    {

        // The default postal address is required when this wrapper is present, but the class does
        // not enforce it.
        @XmlElement(name = "default-postal-address", namespace = "http://www.lorvero.edu/namespaces/nrao",
            required = true)
        protected PostalAddress defaultPostalAddress;
        @XmlElement(name = "additional-postal-address", namespace = "http://www.lorvero.edu/namespaces/nrao")
        protected List<PostalAddress> additionalPostalAddress;

        /**
         * Gets the value of the defaultPostalAddress property.
         * 
         * <p>
         * Possible object is
         * {@link PostalAddress }
         * 
         */
        public PostalAddress getDefaultPostalAddress()
        {
            return defaultPostalAddress;
        }

        /**
         * Sets the value of the defaultPostalAddress property.
         * 
         * <p>
         * Allowed object is
         * {@link PostalAddress }
         * 
         */
        public void setDefaultPostalAddress(PostalAddress value)
        {
            this.defaultPostalAddress = value;
        }

        /**
         * Gets the value of the additionalPostalAddress property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the additionalPostalAddress property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getAdditionalPostalAddress().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link PostalAddress }
         * 
         * 
         */
        public List<PostalAddress> getAdditionalPostalAddress()
        {
            // Edits to the returned list change this object directly, since no copy is made.
            if (additionalPostalAddress == null)
            {
                additionalPostalAddress = new ArrayList<PostalAddress>();
            }
            return this.additionalPostalAddress;
        }

    }

}
