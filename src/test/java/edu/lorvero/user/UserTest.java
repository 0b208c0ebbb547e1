/*
 * Builds a user with a name, a default email address, a default phone number and a group, then
 * writes the user to XML and reads it back with fromXml. The checks confirm that each part
 * survives the round trip, including the type tags on the email and phone entries. Users built
 * from an empty UserType fall back to default texts for their formal name and string form.
 */
package edu.lorvero.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class UserTest {

    @Test
    public void writtenUserReadsBack() throws Exception {
        User user = new User();
        user.setId("17");
        user.getName().setFirstName("Ann");
        user.getName().setLastName("Ray");
        EmailAddress email = new EmailAddress();
        email.setAddr("ann@example.org");
        // Email and phone descriptions are lists of type tags; one tag is added to each.
        email.getDescription().add(EmailType.OFFICE);
        user.getContactInfo().getEmailAddresses().setDefaultEmailAddress(email);
        PhoneNumber phone = new PhoneNumber();
        phone.setNumber("555-0100");
        phone.getDescription().add(PhoneType.HOME);
        user.getContactInfo().getPhoneNumbers().setDefaultPhoneNumber(phone);
        UserGroup group = new UserGroup();
        group.setGroupName("observers");
        user.getUserGroup().add(group);

        StringWriter xml = new StringWriter();
        user.writeAsXmlTo(xml);
        User read = User.fromXml(new StringReader(xml.toString()));

        assertEquals("17", read.getId());
        // The formal name joins the first and last names with a single space.
        assertEquals("Ann Ray", read.getFormalName());
        assertEquals("ann@example.org", read.getDefaultEmail());
        ContactInfo contact = read.getContactInfo();
        assertEquals(EmailType.OFFICE,
            contact.getEmailAddresses().getDefaultEmailAddress().getDescription().get(0));
        assertEquals(PhoneType.HOME,
            contact.getPhoneNumbers().getDefaultPhoneNumber().getDescription().get(0));
        // Group membership is checked by group name after reading the XML back.
        assertEquals(true, read.isMemberOf("observers"));
        // A user from a query may have no name element.
        assertEquals("Unknown User", new User(new UserType()).getFormalName());
        // With no data, the string form ends in unknown placeholder fields.
        assertTrue(new User(new UserType()).toString().endsWith(";unknown;unknown;"));
    }
}
