package edu.lorvero.user;

import java.io.Reader;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Reads and writes user documents, whose root is the user element of the nrao namespace.
 */
public class UserUtil {

    /**
     * Built on first use from the package's ObjectFactory, which declares the user element.
     */
    private static JAXBContext jaxb;

    private UserUtil() {
    }

    /**
     * Synchronized so that two first calls cannot both build a context. The context is shared, but
     * each call makes its own marshaller or unmarshaller.
     */
    private static synchronized JAXBContext getContext() throws JAXBException {
        if (jaxb == null) {
            jaxb = JAXBContext.newInstance(ObjectFactory.class);
        }
        return jaxb;
    }

    /**
     * A document whose root is not a user element fails with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public static UserType makeUserFromXml(Reader reader) throws JAXBException {
        JAXBElement<UserType> element =
            (JAXBElement<UserType>) getContext().createUnmarshaller().unmarshal(reader);
        return element.getValue();
    }

    public static void writeUserAsXmlTo(Writer writer, UserType userType) throws JAXBException {
        Marshaller marshaller = getContext().createMarshaller();
        // Formatted output is indented XML; it adds whitespace only between elements.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // The createUser wrapper supplies the user root element name for the output.
        marshaller.marshal(new ObjectFactory().createUser(userType), writer);
    }

}
