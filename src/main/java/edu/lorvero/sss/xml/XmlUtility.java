package edu.lorvero.sss.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * This class provides utility methods for manipulating XML.
 */
public class XmlUtility
{

    /** Class logger */
    private static final Logger log = LoggerFactory.getLogger(XmlUtility.class);


    /** Shared instance of the XML utility. */
    private static final XmlUtility sharedInstance;

    // Static initialization for shared instance

    // Set up XML security
    static
    {
        // The XML security library must be initialized before any Canonicalizer is created; this
        // block precedes the one that builds the shared instance.
        Init.init();
    }

    // load the string for the XSL transformation
    private static String REMOVE_IDS_XSLT;

    /**
     * If the stylesheet is not found or cannot be read, only an error is logged and
     * REMOVE_IDS_XSLT stays null, so simplifyXml later fails instead of class loading.
     */
    static
    {
        try
        {
            InputStream stream = XmlUtility.class.getResourceAsStream("strip-ids.xsl");
            // The stylesheet resource is read as UTF-8 and must sit in the same package directory
            // as this class.
            REMOVE_IDS_XSLT = IOUtils.toString(stream, "UTF-8");
        }
        catch (IOException ex)
        {
            log.error("Unable to find strip-ids.xsl; TestUtility cannot initialize!", ex);
        }
    }

    // instantiate the shared object
    static
    {
        // Static blocks run in textual order, so the shared instance is created only after
        // security init and the stylesheet load.
        sharedInstance = new XmlUtility();
    }

    /**
     * Returns the shared instance of {@link XmlUtility}
     * 
     * @return the {@link XmlUtility} instance
     */
    public static XmlUtility getSharedInstance()
    {
        return XmlUtility.sharedInstance;
    }

    /**
     * Private constructor to ensure that only the shared instance exists for use
     * by the caller.
     */
    private XmlUtility()
    {
        // Nothing to do
    }

    /**
     * Removes the ID attributes from the given serialized XML string by applying
     * the strip-ids.xsl transformation, so that serialized objects can be compared
     * without regard to their ids.
     * 
     * @param xmlString The serialized XML string to be cleaned
     * @return A serialized String with the ID attributes removed
     * @throws TransformerException XML transformation fails
     */
    public String simplifyXml(String xmlString) throws TransformerException
    {
        // A new factory and transformer are built on every call, so nothing compiled is shared
        // between calls or threads.
        StreamSource xslt = new StreamSource(new StringReader(XmlUtility.REMOVE_IDS_XSLT));
        TransformerFactory transfat = TransformerFactory.newInstance();
        Transformer trans = transfat.newTransformer(xslt);

        StreamSource xml = new StreamSource(new StringReader(xmlString));
        // The input length is only an initial buffer size; the output may be shorter once ids are
        // removed.
        StringWriter output = new StringWriter(xmlString.length());
        StreamResult result = new StreamResult(output);
        trans.transform(xml, result);
        return output.toString();
    }

    /**
     * Returns the canonicalized form of the given XML string. Canonicalization
     * makes multiple documents with equal infosets have the same canonical form.
     * 
     * @param xml The XML to canonicalize
     * @return The canonicalized form of the given XML String
     * @throws XMLSecurityException Canonicalization fails
     */
    public String canonicalize(String xml) throws XMLSecurityException
    {
        try
        {
            // Comments are omitted, so two documents that differ only in XML comments canonicalize
            // to the same string.
            Canonicalizer c = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);

            // getBytes and new String both use UTF-8, matching the canonical output encoding.
            return new String(c.canonicalize(xml.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        }
        catch (IOException | ParserConfigurationException | SAXException ex)
        {
            log.error("Unable to canonicalize xml: " + xml, ex);
            // Parser errors are rethrown unchecked with the whole input XML in the message, which
            // can make failure text long.
            throw new RuntimeException("Unable to canonicalize XML: " + xml, ex);
        }
    }

    /**
     * Returns the canonicalized form of the given XML serializable.
     * 
     * @param object The object to canonicalize
     * @return The canonicalized form of the given object
     * @throws XMLSecurityException Canonicalization fails
     */
    public String canonicalize(XmlSerializable object) throws XMLSecurityException
    {
        try
        {
            return this.canonicalize(object.toXml());
        }
        catch (XmlSerializationException ex)
        {
            // Serialization failures are wrapped in XMLSecurityException so callers handle one
            // checked exception type.
            throw new XMLSecurityException(ex);
        }
    }

    /**
     * Returns true if the canonical values of both XML strings are the same.
     * 
     * @param left The first value for the comparison
     * @param right The second value for the comparison
     * @return True if the canonical values of both XML strings are the same
     * @throws XMLSecurityException Canonicalization fails
     */
    public boolean compareCanonicalXml(String left, String right) throws XMLSecurityException
    {
        // Both sides are canonicalized first, so an error on either side throws rather than
        // returning false.
        return this.canonicalize(left).equals(this.canonicalize(right));
    }

    /**
     * Returns true if the canonical values of both XML serializables are the same.
     * 
     * @param left The first value for the comparison
     * @param right The second value for the comparison
     * @return True if the canonical values of both XML serializables are the same
     * @throws XMLSecurityException Canonicalization fails
     */
    public boolean compareCanonicalXml(XmlSerializable left, XmlSerializable right) throws XMLSecurityException
    {
        try
        {
            // Both objects are serialized before either is canonicalized.
            return this.compareCanonicalXml(left.toXml(), right.toXml());
        }
        catch (XmlSerializationException ex)
        {
            throw new XMLSecurityException(ex);
        }
    }

} // end class XmlUtility
