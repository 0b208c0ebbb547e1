package edu.lorvero.sss.xml;

import javax.xml.transform.TransformerException;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides methods for comparing objects that can be converted to XML.
 * All comparisons are done using the canonicalized XML representation of the objects.
 */
public class XmlAssert
{

    /** Class logger */
    private static final Logger log = LoggerFactory.getLogger(XmlAssert.class);

    /**
     * Compares the simplified XML representation of the objects.
     * 
     * @param message message to display if comparison fails
     * @param left one side of comparison
     * @param right other side of comparison
     * 
     * @see XmlUtility
     */
    public static void assertSimplifiedXmlEquals(String message, String left, String right)
    {
        // Simplification runs before canonicalization, so id attributes are gone before the
        // strings are compared; a failure in either step becomes a test failure, not an exception.
        try
        {
            XmlAssert.assertXmlEquals(
                message,
                XmlUtility.getSharedInstance().simplifyXml(left),
                XmlUtility.getSharedInstance().simplifyXml(right));
        }
        catch (TransformerException ex)
        {
            // Assert.fail throws AssertionError, so a transformer error reports as a failed
            // assertion carrying the transformer's message.
            Assert.fail("Unable to simplify XML; msg = " + ex.getMessage());
        }
    }

    /**
     * Compares the simplified XML representation of the objects.
     * 
     * @param left one side of comparison
     * @param right other side of comparison
     * 
     * @see XmlUtility
     */
    public static void assertSimplifiedXmlEquals(String left, String right)
    {
        // A null message gives JUnit's default failure text with no prefix.
        XmlAssert.assertSimplifiedXmlEquals(null, left, right);
    }

    /**
     * Compares the simplified XML representation of the objects.
     * 
     * @param message message to display if comparison fails
     * @param left one side of comparison
     * @param right other side of comparison
     * 
     * @see XmlUtility
     */
    public static void assertSimplifiedXmlEquals(String message, XmlSerializable left, XmlSerializable right)
    {
        try
        {
            // Both objects are serialized before any comparison, so an error serializing either
            // side fails the test before simplification begins.
            XmlAssert.assertSimplifiedXmlEquals(message, left.toXml(), right.toXml());
        }
        catch (XmlSerializationException ex)
        {
            Assert.fail("Unable to convert object to XML; msg = " + ex.getMessage());
        }
    }

    /**
     * Compares the simplified XML representation of the objects.
     * 
     * @param left one side of comparison
     * @param right other side of comparison
     * 
     * @see XmlUtility
     */
    public static void assertSimplifiedXmlEquals(XmlSerializable left, XmlSerializable right)
    {
        // Delegates with a null message, so JUnit prints only the expected and actual canonical
        // strings.
        XmlAssert.assertSimplifiedXmlEquals(null, left, right);
    }

    /**
     * Compares the canonicalized XML string using JUnit's Assert.
     * 
     * @param message message to display if comparison fails
     * @param left one side of comparison
     * @param right other side of comparison
     */
    public static void assertXmlEquals(String message, String left, String right)
    {
        try
        {
            // The left side is passed as JUnit's expected value and the right as the actual value,
            // which sets how a mismatch is labelled.
            Assert.assertEquals(
                message,
                XmlUtility.getSharedInstance().canonicalize(left),
                XmlUtility.getSharedInstance().canonicalize(right));
        }
        catch (XMLSecurityException | RuntimeException ex)
        {
            Assert.fail("Unable to canonicalize XML; msg = " + ex.getMessage());
        }
    }

    /**
     * Compares the canonicalized XML string using JUnit's Assert.
     * 
     * @param left one side of comparison
     * @param right other side of comparison
     */
    public static void assertXmlEquals(String left, String right)
    {
        XmlAssert.assertXmlEquals(null, left, right);
    }

    /**
     * Compares the canonicalized XML string using JUnit's Assert.
     * 
     * @param message message to display if comparison fails
     * @param left one side of comparison
     * @param right other side of comparison
     */
    public static void assertXmlEquals(String message, XmlSerializable left, XmlSerializable right)
    {
        try
        {
            // A null left or right object throws NullPointerException here, and that is not
            // caught.
            XmlAssert.assertXmlEquals(message, left.toXml(), right.toXml());
        }
        catch (XmlSerializationException ex)
        {
            Assert.fail("Unable to serialize XML; msg = " + ex.getMessage());
        }
    }

    /**
     * Compares the canonicalized XML string using JUnit's Assert.
     * 
     * @param left one side of comparison
     * @param right other side of comparison
     */
    public static void assertXmlEquals(XmlSerializable left, XmlSerializable right)
    {
        try
        {
            // This repeats the message overload with a null message rather than calling it.
            XmlAssert.assertXmlEquals(null, left.toXml(), right.toXml());
        }
        catch (XmlSerializationException ex)
        {
            Assert.fail("Unable to serialize XML; msg = " + ex.getMessage());
        }
    }

} // end class XmlAssert
