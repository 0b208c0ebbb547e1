package edu.lorvero.user;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for account-info complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="account-info">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}account-name" minOccurs="0"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}encrypted-password" minOccurs="0"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}entry-status"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}updated-on" minOccurs="0"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}updated-by" minOccurs="0"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}last-login" minOccurs="0"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}timezone" minOccurs="0"/>
 *         &lt;element ref="{http://www.lorvero.edu/namespaces/nrao}remember-login" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
    { "accountName", "encryptedPassword", "entryStatus", "updatedOn", "updatedBy", "lastLogin", "timezone",
            "rememberLogin" })
@XmlRootElement(name = "account-info", namespace = "http://www.lorvero.edu/namespaces/nrao")
public class AccountInfo
{

    // The collapsed-string adapter trims the account name and folds runs of whitespace to one
    // space when reading XML.
    @XmlElement(name = "account-name", namespace = "http://www.lorvero.edu/namespaces/nrao")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String accountName;
    // No whitespace adapter here, so the stored value keeps its text exactly as written.
    @XmlElement(name = "encrypted-password", namespace = "http://www.lorvero.edu/namespaces/nrao")
    protected String encryptedPassword;
    // entry-status is the only required element in this type; every other field may be left null
    // and is then omitted.
    @XmlElement(name = "entry-status", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
    protected String entryStatus;
    // dateTime values keep whatever timezone the calendar carries; none is normalized here.
    @XmlElement(name = "updated-on", namespace = "http://www.lorvero.edu/namespaces/nrao")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar updatedOn;
    // updated-by is collapsed like account-name, so spacing differences in the source are lost on
    // unmarshal.
    @XmlElement(name = "updated-by", namespace = "http://www.lorvero.edu/namespaces/nrao")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String updatedBy;
    @XmlElement(name = "last-login", namespace = "http://www.lorvero.edu/namespaces/nrao")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastLogin;
    // With no name given, the element name defaults to the field name, timezone.
    @XmlElement(namespace = "http://www.lorvero.edu/namespaces/nrao")
    protected String timezone;
    // This is a Boolean object, so null means the element is absent, not false.
    @XmlElement(name = "remember-login", namespace = "http://www.lorvero.edu/namespaces/nrao")
    protected Boolean rememberLogin;

    /**
     * Gets the value of the accountName property.
     * 
     * <p>
     * Possible object is
     * {@link String }
     * 
     */
    public String getAccountName()
    {
        return accountName;
    }

    /**
     * Sets the value of the accountName property.
     * 
     * <p>
     * Allowed object is
     * {@link String }
     * 
     */
    public void setAccountName(String value)
    {
        this.accountName = value;
    }

    /**
     * Gets the value of the encryptedPassword property.
     * 
     * <p>
     * Possible object is
     * {@link String }
     * 
     */
    public String getEncryptedPassword()
    {
        return encryptedPassword;
    }

    /**
     * Sets the value of the encryptedPassword property.
     * 
     * <p>
     * Allowed object is
     * {@link String }
     * 
     */
    public void setEncryptedPassword(String value)
    {
        this.encryptedPassword = value;
    }

    /**
     * Gets the value of the entryStatus property.
     * 
     * <p>
     * Possible object is
     * {@link String }
     * 
     */
    public String getEntryStatus()
    {
        return entryStatus;
    }

    /**
     * Sets the value of the entryStatus property.
     * 
     * <p>
     * Allowed object is
     * {@link String }
     * 
     */
    public void setEntryStatus(String value)
    {
        this.entryStatus = value;
    }

    /**
     * Gets the value of the updatedOn property.
     * 
     * <p>
     * Possible object is
     * {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getUpdatedOn()
    {
        return updatedOn;
    }

    /**
     * Sets the value of the updatedOn property.
     * 
     * <p>
     * Allowed object is
     * {@link XMLGregorianCalendar }
     * 
     */
    public void setUpdatedOn(XMLGregorianCalendar value)
    {
        this.updatedOn = value;
    }

    /**
     * Gets the value of the updatedBy property.
     * 
     * <p>
     * Possible object is
     * {@link String }
     * 
     */
    public String getUpdatedBy()
    {
        return updatedBy;
    }

    /**
     * Sets the value of the updatedBy property.
     * 
     * <p>
     * Allowed object is
     * {@link String }
     * 
     */
    public void setUpdatedBy(String value)
    {
        this.updatedBy = value;
    }

    /**
     * Gets the value of the lastLogin property.
     * 
     * <p>
     * Possible object is
     * {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getLastLogin()
    {
        return lastLogin;
    }

    /**
     * Sets the value of the lastLogin property.
     * 
     * <p>
     * Allowed object is
     * {@link XMLGregorianCalendar }
     * 
     */
    public void setLastLogin(XMLGregorianCalendar value)
    {
        this.lastLogin = value;
    }

    /**
     * Gets the value of the timezone property.
     * 
     * <p>
     * Possible object is
     * {@link String }
     * 
     */
    public String getTimezone()
    {
        return timezone;
    }

    /**
     * Sets the value of the timezone property.
     * 
     * <p>
     * Allowed object is
     * {@link String }
     * 
     */
    public void setTimezone(String value)
    {
        this.timezone = value;
    }

    /**
     * Gets the value of the rememberLogin property.
     * 
     * <p>
     * Possible object is
     * {@link Boolean }
     * 
     */
    public Boolean isRememberLogin()
    {
        // The getter follows the is- prefix JAXB uses for Boolean even though it can return null.
        return rememberLogin;
    }

    /**
     * Sets the value of the rememberLogin property.
     * 
     * <p>
     * Allowed object is
     * {@link Boolean }
     * 
     */
    public void setRememberLogin(Boolean value)
    {
        this.rememberLogin = value;
    }

}
