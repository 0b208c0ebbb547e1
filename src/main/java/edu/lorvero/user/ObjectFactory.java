package edu.lorvero.user;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the edu.lorvero.user package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{


    /**
     * The QName pairs the shared namespace with the local name user and is reused by createUser.
     */
    private final static QName _User_QNAME = new QName("http://www.lorvero.edu/namespaces/nrao", "user");

    /**
     * Creates a new ObjectFactory that can be used to create new instances of
     * the schema derived classes in this package.
     * 
     */
    public ObjectFactory()
    {
        // Nothing to do
    }

    /**
     * Create a new EmailAddress object.
     * 
     * @return the object created
     */
    public EmailAddress createEmailAddress()
    {
        return new EmailAddress();
    }

    /**
     * Create a new AccountInfo object.
     * 
     * @return the object created
     */
    public AccountInfo createAccountInfo()
    {
        return new AccountInfo();
    }

    /**
     * Create a new MiscInfo.UserNote object.
     * 
     * @return the object created
     */
    public MiscInfo.UserNote createMiscInfoUserNote()
    {
        return new MiscInfo.UserNote();
    }

    /**
     * Create a new UserGroup object.
     * 
     * @return the object created
     */
    public UserGroup createUserGroup()
    {
        return new UserGroup();
    }

    /**
     * Create a new UserType object.
     * 
     * @return the object created
     */
    public UserType createUserType()
    {
        return new UserType();
    }

    /**
     * Create a new AffiliationInfo object.
     * 
     * @return the object created
     */
    public AffiliationInfo createAffiliationInfo()
    {
        return new AffiliationInfo();
    }

    /**
     * Create a new ContactInfo.EmailAddresses object.
     * 
     * @return the object created
     */
    public ContactInfo.EmailAddresses createContactInfoEmailAddresses()
    {
        return new ContactInfo.EmailAddresses();
    }

    /**
     * Create a new ContactInfo.PostalAddresses object.
     * 
     * @return the object created
     */
    public ContactInfo.PostalAddresses createContactInfoPostalAddresses()
    {
        return new ContactInfo.PostalAddresses();
    }

    /**
     * Create a new PostalAddress object.
     * 
     * @return the object created
     */
    public PostalAddress createPostalAddress()
    {
        return new PostalAddress();
    }

    /**
     * Create a new UserType.Name object.
     * 
     * @return the object created
     */
    public UserType.Name createUserTypeName()
    {
        return new UserType.Name();
    }

    /**
     * Create a new MiscInfo object.
     * 
     * @return the object created
     */
    public MiscInfo createMiscInfo()
    {
        return new MiscInfo();
    }

    /**
     * Create a new Affiliation object.
     * 
     * @return the object created
     */
    public Affiliation createAffiliation()
    {
        return new Affiliation();
    }

    /**
     * Create a new ContactInfo object.
     * 
     * @return the object created
     */
    public ContactInfo createContactInfo()
    {
        return new ContactInfo();
    }

    /**
     * Create a new ContactInfo.PhoneNumbers object.
     * 
     * @return the object created
     */
    public ContactInfo.PhoneNumbers createContactInfoPhoneNumbers()
    {
        return new ContactInfo.PhoneNumbers();
    }

    /**
     * Create a new PhoneNumber object.
     * 
     * @return the object created
     */
    public PhoneNumber createPhoneNumber()
    {
        return new PhoneNumber();
    }

    /**
     * Create a new QueryResult object.
     * 
     * @return the object created
     */
    public QueryResult createQueryResult()
    {
        return new QueryResult();
    }

    /**
     * Create a JAXBElement instance of user.
     * 
     * @param value
     *            Java instance representing xml element's value.
     * @return the new instance of {@link JAXBElement }{@code <}{@link UserType }{@code >}
     */
    @XmlElementDecl(namespace = "http://www.lorvero.edu/namespaces/nrao", name = "user")
    public JAXBElement<UserType> createUser(UserType value)
    {
        // The null scope marks a global element declaration, so the element is written as a
        // top-level user element.
        return new JAXBElement<UserType>(_User_QNAME, UserType.class, null, value);
    }

} // end class ObjectFactory
