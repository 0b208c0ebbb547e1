/*
 * Covers the shared XmlUtility, which canonicalizes and compares documents, a simplified
 * comparison that disregards ids, and the escaping and unescaping of markup as text in
 * XMLTransform.
 */
package edu.lorvero.sss.xml;

import static org.junit.Assert.*;

import org.junit.Test;

public class XmlUtilityTest
{
    private final XmlUtility util = XmlUtility.getSharedInstance();

    /** Documents with the same content compare equal once canonicalized. */
    @Test
    public void comparesCanonicalXml() throws Exception
    {
        String left = "<?xml version=\"1.0\"?><a y='2' x=\"1\"><!-- note --><b/></a>";
        String right = "<a x=\"1\" y=\"2\"><b></b></a>";
        // Canonicalizing drops the declaration and the comment, sorts the attributes, uses double
        // quotes and writes the empty element as an open and close pair.
        assertEquals("<a x=\"1\" y=\"2\"><b></b></a>", util.canonicalize(left));
        assertTrue(util.compareCanonicalXml(left, right));
        // A single differing attribute value makes the canonical forms unequal.
        assertFalse(util.compareCanonicalXml(left, "<a x=\"1\" y=\"3\"><b/></a>"));
    }

    @Test
    public void simplifiedComparisonIgnoresIdsOnly()
    {
        // Only the id and xmlId values differ between the two documents, so the simplified
        // comparison passes.
        String left = "<project id=\"12\" name=\"P\"><block xmlId=\"progBlock-1\" size=\"3\"/></project>";
        String right = "<project id=\"99\" name=\"P\"><block xmlId=\"progBlock-2\" size=\"3\"/></project>";
        XmlAssert.assertSimplifiedXmlEquals(left, right);
        try
        {
            XmlAssert.assertSimplifiedXmlEquals(left, right.replace("size=\"3\"", "size=\"4\""));
            fail("differing sizes compared equal");
        }
        catch (AssertionError expected)
        {
            // A difference outside the ids still fails.
        }
    }

    @Test
    public void transformRoundTripsMarkupAsText()
    {
        String message = "<vci:subArray name=\"a&b\">it's</vci:subArray>";
        String encoded = XMLTransform.encode(message);
        // All five markup characters, the angle brackets, ampersand and both quote marks, become
        // entity references.
        assertEquals("&lt;vci:subArray name=&quot;a&amp;b&quot;&gt;it&apos;s&lt;/vci:subArray&gt;", encoded);
        assertEquals(message, XMLTransform.decode(encoded));
        // Decoding undoes one level of escaping only, so a doubly escaped entity comes back
        // escaped once.
        assertEquals("&lt;", XMLTransform.decode("&amp;lt;"));
    }
}
