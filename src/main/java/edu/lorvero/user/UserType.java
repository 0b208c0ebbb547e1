package edu.lorvero.user;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * propOrder lists child elements only. The attributes id, globalid, vo_id_Placeholder and domestic
 * carry no order and are left out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userType", namespace = "http://www.lorvero.edu/namespaces/nrao", propOrder = {
    "name",
    "contactInfo",
    "affiliationInfo",
    "miscInfo",
    "accountInfo",
    "userGroup"
})
public class UserType {

    // name is optional, so getName may return null. User.getFormalName handles that case.
    @XmlElement(namespace = "http://www.lorvero.edu/namespaces/nrao")
    protected Name name;
    // Required only in the schema. User.getDefaultPhoneNumber and getDefaultEmail still guard
    // against a null contactInfo.
    @XmlElement(name = "contact-info", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
    protected ContactInfo contactInfo;
    @XmlElement(name = "affiliation-info", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
    protected AffiliationInfo affiliationInfo;
    @XmlElement(name = "misc-info", namespace = "http://www.lorvero.edu/namespaces/nrao")
    protected MiscInfo miscInfo;
    // Required in the schema like contact-info and affiliation-info. misc-info and name may be
    // omitted.
    @XmlElement(name = "account-info", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
    protected AccountInfo accountInfo;
    // Each group is a repeated user-group element with no wrapper element around the list.
    @XmlElement(name = "user-group", namespace = "http://www.lorvero.edu/namespaces/nrao")
    protected List<UserGroup> userGroup;
    // The id is kept as a collapsed-token string, so surrounding whitespace in the attribute is
    // dropped on read.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String id;
    // globalid is spelled in lower case both in XML and in the accessors. User exposes it as
    // getGlobalId.
    @XmlAttribute(name = "globalid")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String globalid;
    // The attribute name vo_id_Placeholder is mixed case with underscores and must match documents
    // exactly.
    @XmlAttribute(name = "vo_id_Placeholder")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String voIdPlaceholder;
    // This is a Boolean wrapper: null means the attribute was absent, which is distinct from
    // false.
    @XmlAttribute(name = "domestic")
    protected Boolean domestic;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     *         {@link Name }
     */
    public Name getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link Name }
     */
    public void setName(Name value) {
        this.name = value;
    }

    /**
     * Gets the value of the contactInfo property.
     *
     * @return possible object is
     *         {@link ContactInfo }
     */
    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    /**
     * Sets the value of the contactInfo property.
     *
     * @param value allowed object is
     *              {@link ContactInfo }
     */
    public void setContactInfo(ContactInfo value) {
        this.contactInfo = value;
    }

    /**
     * Gets the value of the affiliationInfo property.
     *
     * @return possible object is
     *         {@link AffiliationInfo }
     */
    public AffiliationInfo getAffiliationInfo() {
        return affiliationInfo;
    }

    /**
     * Sets the value of the affiliationInfo property.
     *
     * @param value allowed object is
     *              {@link AffiliationInfo }
     */
    public void setAffiliationInfo(AffiliationInfo value) {
        this.affiliationInfo = value;
    }

    /**
     * Gets the value of the miscInfo property.
     *
     * @return possible object is
     *         {@link MiscInfo }
     */
    public MiscInfo getMiscInfo() {
        return miscInfo;
    }

    /**
     * Sets the value of the miscInfo property.
     *
     * @param value allowed object is
     *              {@link MiscInfo }
     */
    public void setMiscInfo(MiscInfo value) {
        this.miscInfo = value;
    }

    /**
     * Gets the value of the accountInfo property.
     *
     * @return possible object is
     *         {@link AccountInfo }
     */
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * Sets the value of the accountInfo property.
     *
     * @param value allowed object is
     *              {@link AccountInfo }
     */
    public void setAccountInfo(AccountInfo value) {
        this.accountInfo = value;
    }

    /**
     * Gets the value of the userGroup property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the userGroup property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUserGroup().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link UserGroup }
     *
     * @return
     */
    public List<UserGroup> getUserGroup() {
        // The list is created lazily. User.isMemberOf and getGroups iterate it without a null
        // check.
        if (userGroup == null) {
            userGroup = new ArrayList<UserGroup>();
        }
        return this.userGroup;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the globalid property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getGlobalid() {
        return globalid;
    }

    /**
     * Sets the value of the globalid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setGlobalid(String value) {
        this.globalid = value;
    }

    /**
     * Gets the value of the voIdPlaceholder property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getVoIdPlaceholder() {
        return voIdPlaceholder;
    }

    /**
     * Sets the value of the voIdPlaceholder property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVoIdPlaceholder(String value) {
        this.voIdPlaceholder = value;
    }

    /**
     * Gets the value of the domestic property.
     *
     * @return possible object is
     *         {@link Boolean }
     */
    public Boolean isDomestic() {
        // Returns null when the domestic attribute was absent.
        return domestic;
    }

    /**
     * Sets the value of the domestic property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setDomestic(Boolean value) {
        this.domestic = value;
    }

    // This nested type is anonymous. Its XML order puts preferred-name last, unlike getFormalName,
    // which prints it before the last name.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "prefix",
        "firstName",
        "middleName",
        "lastName",
        "suffix",
        "preferredName"
    })
    public static class Name {

        @XmlElement(namespace = "http://www.lorvero.edu/namespaces/nrao")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String prefix;
        // first-name and last-name are required only in the schema. getFormalName still skips them
        // when null.
        @XmlElement(name = "first-name", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String firstName;
        @XmlElement(name = "middle-name", namespace = "http://www.lorvero.edu/namespaces/nrao")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String middleName;
        @XmlElement(name = "last-name", namespace = "http://www.lorvero.edu/namespaces/nrao", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String lastName;
        @XmlElement(namespace = "http://www.lorvero.edu/namespaces/nrao")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String suffix;
        // The preferred name is optional. getFormalName quotes it only when it is non-empty.
        @XmlElement(name = "preferred-name", namespace = "http://www.lorvero.edu/namespaces/nrao")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String preferredName;

        /**
         * Gets the value of the prefix property.
         *
         * @return possible object is
         *         {@link String }
         */
        public String getPrefix() {
            return prefix;
        }

        /**
         * Sets the value of the prefix property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setPrefix(String value) {
            this.prefix = value;
        }

        /**
         * Gets the value of the firstName property.
         *
         * @return possible object is
         *         {@link String }
         */
        public String getFirstName() {
            return firstName;
        }

        /**
         * Sets the value of the firstName property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setFirstName(String value) {
            this.firstName = value;
        }

        /**
         * Gets the value of the middleName property.
         *
         * @return possible object is
         *         {@link String }
         */
        public String getMiddleName() {
            return middleName;
        }

        /**
         * Sets the value of the middleName property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setMiddleName(String value) {
            this.middleName = value;
        }

        /**
         * Gets the value of the lastName property.
         *
         * @return possible object is
         *         {@link String }
         */
        public String getLastName() {
            return lastName;
        }

        /**
         * Sets the value of the lastName property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setLastName(String value) {
            this.lastName = value;
        }

        /**
         * Gets the value of the suffix property.
         *
         * @return possible object is
         *         {@link String }
         */
        public String getSuffix() {
            return suffix;
        }

        /**
         * Sets the value of the suffix property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setSuffix(String value) {
            this.suffix = value;
        }

        /**
         * Gets the value of the preferredName property.
         *
         * @return possible object is
         *         {@link String }
         */
        public String getPreferredName() {
            return preferredName;
        }

        /**
         * Sets the value of the preferredName property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setPreferredName(String value) {
            this.preferredName = value;
        }

    }

}
