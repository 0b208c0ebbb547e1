/*
 * Tests JaxbUtility reading and writing the Sesame JAXB classes, both with and without schema
 * checking, and XmlWrapper's dynamic proxy over an XML document. The utility looks for a default
 * schema unless told not to, and a schema passed in makes the read fail with JAXBException when
 * the input breaks it.
 */
package edu.lorvero.sss.util;

import static org.junit.Assert.*;

import edu.lorvero.sss.astronomy.sesame.PmVector;
import edu.lorvero.sss.astronomy.sesame.Resolver;
import edu.lorvero.sss.astronomy.sesame.Sesame;
import edu.lorvero.sss.xml.XmlAssert;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

public class JaxbUtilityTest
{
    /**
     * Tags are packed with no whitespace between them, so the fixture can be compared with written
     * output once whitespace between tags is stripped.
     */
    private static final String SESAME =
        "<Sesame><Target option=\"NSVA\"><name>M31</name><Resolver name=\"S=Simbad\">"
        + "<oname>M  31</oname><jradeg>10.68470833</jradeg><jdedeg>41.26875000</jdedeg>"
        + "<pm><v>1.5</v><pmRA>-0.31</pmRA><pmDE>1.47</pmDE></pm><mag band=\"V\"><v>3.44</v></mag>"
        + "</Resolver></Target></Sesame>";

    /** An object is read from XML and written back unchanged. */
    @Test
    public void readsAndWritesObjectAsXml() throws Exception
    {
        JaxbUtility jaxb = new JaxbUtility();
        // Without this setting, writing fails because no default schema is found; the next test
        // shows that failure.
        jaxb.setLookForDefaultSchema(false);

        Sesame sesame = jaxb.readObjectAsXmlFrom(new StringReader(SESAME), Sesame.class, null);
        Resolver resolver = sesame.getTarget().get(0).getResolver().get(0);
        // The resolver's children are kept as one list of JAXBElements in document order: oname at
        // 0, jradeg at 1, jdedeg at 2, pm at 3 and mag at 4.
        List<JAXBElement<?>> items = resolver.getINFOOrERROROrOtype();
        assertEquals(new BigDecimal("10.68470833"), items.get(1).getValue());
        assertTrue(items.get(3).getValue() instanceof PmVector);

        String written = jaxb.objectToXmlString(sesame);
        // The regex removes the whitespace that the writer puts between tags.
        XmlAssert.assertXmlEquals(SESAME, written.replaceAll(">\\s+<", "><"));
    }

    @Test
    public void failsWhenNoDefaultSchemaIsFound()
    {
        try
        {
            new JaxbUtility().objectToXmlString(new Sesame());
            fail("wrote without a schema");
        }
        catch (JAXBException ex)
        {
            assertTrue(ex.getMessage().startsWith("Could not find a default schema file"));
        }
    }

    @Test(expected = JAXBException.class)
    public void rejectsXmlThatBreaksTheGivenSchema() throws Exception
    {
        // The schema declares Sesame as an empty complex type, so the Target child in SESAME
        // breaks it.
        String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
            + "<xs:element name='Sesame'><xs:complexType/></xs:element></xs:schema>";
        Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
            .newSchema(new StreamSource(new StringReader(xsd)));
        new JaxbUtility().readObjectAsXmlFrom(new StringReader(SESAME), Sesame.class, schema);
    }

    public interface Settings { boolean isActive(); }

    /** An XML-backed proxy answers is-getters, and a commit writes the text after other content. */
    @Test
    public void xmlWrapperReadsFlagsAndCommitsValues() throws Exception
    {
        // Binds the interface to the element found by "/s", with each pair naming a property and
        // the element that backs it. isActive is answered from the text "true" in Active.
        Settings settings = XmlWrapper.getInstanceOf(Settings.class, new InputSource(new StringReader(
            "<s><Active>true</Active><Name>\n  <!-- n -->old</Name></s>")), "/s",
            new String[][] { { "Active", "Active" }, { "Name", "Name" } });
        assertTrue(settings.isActive());
        // The proxy's invocation handler is the XmlWrapper, which provides set and commit.
        XmlWrapper wrapper = (XmlWrapper) Proxy.getInvocationHandler(settings);
        wrapper.set("Name", Arrays.asList("new"));
        wrapper.commit();
        // After the commit, the comment node inside Name must still be there, with "new" directly
        // after it in place of "old".
        assertTrue(wrapper.toString(), wrapper.toString().contains("<!-- n -->new</Name>"));
    }
}
