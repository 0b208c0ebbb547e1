/*
 * Wraps a JAXB-bound UserType and adds logic on top of it: group membership checks, a formatted
 * display name, default phone and email lookups that fall back to "unknown", and a
 * semicolon-delimited summary. Every delegate getter and setter forwards to the one wrapped
 * UserType, so that object is the only state. Instances come from the no-argument constructor,
 * from wrapping a given UserType, from each entry of a QueryResult, or from XML parsed by
 * UserUtil. writeAsXmlTo sends the same UserType back out.
 */
package edu.lorvero.user;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The only state; all delegate methods read and write through it, and fromXml replaces it
     * wholesale.
     */
    private UserType userType;

    public User() {
        userType = new UserType();
        // Start with empty info objects so callers need not check them for null.
        this.setContactInfo(new ContactInfo());
        // These three calls must follow setContactInfo, because getContactInfo reads back the
        // object just stored and would return null before that.
        this.getContactInfo().setEmailAddresses(
            new ContactInfo.EmailAddresses());
        this.getContactInfo().setPhoneNumbers(
            new ContactInfo.PhoneNumbers());
        this.getContactInfo().setPostalAddresses(
            new ContactInfo.PostalAddresses());
        this.setAccountInfo(new AccountInfo());
        this.setMiscInfo(new MiscInfo());
        this.setAffiliationInfo(new AffiliationInfo());
        this.setName(new UserType.Name());
    }

    /**
     * Keeps the given reference without copying, so later setter calls on this User also change
     * the caller's UserType.
     */
    public User(UserType userType) {
        if (userType == null)
            throw new IllegalArgumentException(
                "null is not an acceptable UserType");
        this.userType = userType;
    }

    /**
     * Linear scan of the wrapped user groups, using an exact, case-sensitive comparison of group
     * names.
     */
    public boolean isMemberOf(String groupName) {
        for (UserGroup ug : userType.getUserGroup()) {
            if (ug.getGroupName().equals(groupName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares by group.toString(), so this matches only a group whose stored name equals that
     * text exactly.
     */
    public boolean isMemberOf(KnownGroup group) {
        return isMemberOf(group.toString());
    }

    /**
     * Builds a fresh list of names in stored order, so adding to it does not change the user's
     * groups.
     */
    public List<String> getGroups() {
        List<String> groups = new ArrayList<String>();
        for (UserGroup ug : userType.getUserGroup()) {
            groups.add(ug.getGroupName());
        }
        return groups;
    }

    /**
     * Each piece is appended with a trailing separator and the result is trimmed. For example,
     * prefix Dr, first Ada, middle king, preferred Addie, last Lovelace and no suffix give Dr. Ada
     * K. "Addie" Lovelace.
     */
    public String getFormalName() {
        if (this.getName() == null)
            return "Unknown User";

        StringBuffer sb = new StringBuffer();

        if (this.getName().getPrefix() != null && !this.getName().getPrefix().isEmpty())
            sb.append(this.getName().getPrefix() + ". ");

        if (this.getName().getFirstName() != null)
            sb.append(this.getName().getFirstName() + " ");

        if (this.getName().getMiddleName() != null &&
            this.getName().getMiddleName().length() > 0) {
            // Only the first character of the middle name is kept, upper-cased, as an initial.
            char c = this.getName().getMiddleName().toUpperCase().charAt(0);
            sb.append("" + c + ". ");
        }

        if (this.getName().getPreferredName() != null &&
            this.getName().getPreferredName().length() > 0)
            sb.append("\"" + this.getName().getPreferredName() + "\" ");

        if (this.getName().getLastName() != null)
            sb.append(this.getName().getLastName() + " ");

        if (this.getName().getSuffix() != null)
            sb.append(this.getName().getSuffix());

        // trim drops the space left after the last part when no suffix follows.
        return sb.toString().trim();
    }

    /**
     * Walks contact info, then the phone container, then its default entry; a null at any step
     * leaves the result as unknown.
     */
    public String getDefaultPhoneNumber() {
        String phoneNum = "unknown";
        ContactInfo ci = this.getContactInfo();
        if (ci != null) {
            ContactInfo.PhoneNumbers nums = ci.getPhoneNumbers();
            if (nums != null) {
                PhoneNumber num = nums.getDefaultPhoneNumber();
                if (num != null && num.getNumber() != null) {
                    phoneNum = num.getNumber();
                }
            }
        }
        return phoneNum;
    }

    /**
     * Same null-guarded walk as the phone lookup, over the email container.
     */
    public String getDefaultEmail() {
        String email = "unknown";
        ContactInfo ci = this.getContactInfo();
        if (ci != null) {
            ContactInfo.EmailAddresses addrs = ci.getEmailAddresses();
            if (addrs != null) {
                EmailAddress addr = addrs.getDefaultEmailAddress();
                if (addr != null && addr.getAddr() != null) {
                    email = addr.getAddr();
                }
            }
        }
        return email;
    }

    /**
     * A null result gives an empty list; each UserType is wrapped in order and shared with the
     * query result, not copied.
     */
    public static List<User> fromQuery(QueryResult queryResult) {
        List<User> users = new ArrayList<User>();
        if (queryResult != null) {
            for (UserType ut : queryResult.getUser()) {
                users.add(new User(ut));
            }
        }
        return users;
    }

    public static User fromXml(Reader reader) throws JAXBException {
        // The defaults built by the no-argument constructor are discarded when the parsed UserType
        // replaces them.
        User newUser = new User();
        newUser.userType = UserUtil.makeUserFromXml(reader);
        return newUser;
    }

    public void writeAsXmlTo(Writer writer) throws JAXBException {
        UserUtil.writeUserAsXmlTo(writer, userType);
    }

    private static final char DELIM = ';';

    /**
     * Format is globalId;last,first;phone;email; with a trailing delimiter. For example
     * 42;Lovelace,Ada;unknown;unknown; and a missing name prints null,null.
     */
    @Override
    public String toString() {
        UserType.Name name = getName();
        StringBuilder buff = new StringBuilder();
        buff.append(getGlobalId());
        buff.append(DELIM);
        buff.append(name == null ? null : name.lastName).append(',').append(name == null ? null : name.firstName);
        buff.append(DELIM);
        buff.append(getDefaultPhoneNumber());
        buff.append(DELIM);
        buff.append(getDefaultEmail());
        buff.append(DELIM);

        return buff.toString();
    }

    // delegate methods
    public String getId() {
        return userType.getId();
    }

    /**
     * Maps to the all-lowercase globalid property of the wrapped UserType.
     */
    public String getGlobalId() {
        return userType.getGlobalid();
    }
    
    public UserType.Name getName() {
        return userType.getName();
    }

    public ContactInfo getContactInfo() {
        return userType.getContactInfo();
    }

    public AffiliationInfo getAffiliationInfo() {
        return userType.getAffiliationInfo();
    }

    public MiscInfo getMiscInfo() {
        return userType.getMiscInfo();
    }

    public AccountInfo getAccountInfo() {
        return userType.getAccountInfo();
    }

    public List<UserGroup> getUserGroup() {
        return userType.getUserGroup();
    }

    public boolean isDomestic() {
        return userType.isDomestic();
    }

    public String getVoIdPlaceholder() {
        return userType.getVoIdPlaceholder();
    }

    public void setId(String value) {
        userType.setId(value);
    }

    public void setGlobalId(String value) {
        userType.setGlobalid(value);
    }

    public void setName(UserType.Name value) {
        userType.setName(value);
    }

    public void setContactInfo(ContactInfo value) {
        userType.setContactInfo(value);
    }

    public void setAffiliationInfo(AffiliationInfo value) {
        userType.setAffiliationInfo(value);
    }

    public void setMiscInfo(MiscInfo value) {
        userType.setMiscInfo(value);
    }

    public void setAccountInfo(AccountInfo value) {
        userType.setAccountInfo(value);
    }

    public void setDomestic(boolean value) {
        userType.setDomestic(value);
    }

    public void setVoIdPlaceholder(String value) {
        userType.setVoIdPlaceholder(value);
    }

}
