package edu.lorvero.sss.vex2opt;

import edu.lorvero.sss.util.JaxbUtility;

import java.io.FileNotFoundException;
import java.io.Reader;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.validation.Schema;

import org.xml.sax.SAXException;

/**
 * Reads vex2opt XML documents, validated against vex2opt.xsd, which lies beside this class on the
 * CLASSPATH.
 */
public class Vex2OptUtil {

    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static Vex2OptUtil instance;

    private final JaxbUtility jaxbUtil;
    private final Schema schema;

    /**
     * A missing or unreadable schema is fatal, since no document is read without it.
     */
    private Vex2OptUtil() throws FileNotFoundException, SAXException {
        jaxbUtil = new JaxbUtility();
        // A null base URL makes the schema load from the CLASSPATH, relative to this class.
        jaxbUtil.setBaseUrlForSchemaFiles(null);
        // Parsed once here, so every readFrom reuses the same Schema.
        schema = jaxbUtil.getSchema("vex2opt.xsd", Vex2OptUtil.class);
    }

    /**
     * The instance is built on the first call and kept; the schema is parsed only then.
     */
    public static synchronized Vex2OptUtil getInstance()
            throws FileNotFoundException, SAXException {
        if (instance == null) {
            // If the constructor throws, instance stays null and the next call tries again.
            instance = new Vex2OptUtil();
        }
        return instance;
    }

    /**
     * A document that does not conform to the schema throws, with the validation message in the
     * exception or its cause.
     */
    public Vex2Opt readFrom(Reader in) throws JAXBException, XMLStreamException {
        // Every caller shares the one JaxbUtility and Schema built in the constructor.
        return jaxbUtil.readObjectAsXmlFrom(in, Vex2Opt.class, schema);
    }
}
