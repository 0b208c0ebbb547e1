/*
 * Resolves astronomical source names and checks the returned coordinates. One test reads the
 * position found for a known name and expects no errors; the other expects an exception for a name
 * that resolves to nothing.
 */
package edu.lorvero.sss.util;

import static org.junit.Assert.assertEquals;

import edu.lorvero.sss.astronomy.sesame.Resolver;

import java.math.BigDecimal;

import javax.xml.bind.JAXBElement;

import org.junit.Test;

/**
 * Names resolved through the Sesame service, here its stand-in stubs/sesame_stub.py,
 * reached with -Djdk.net.hosts.file=stubs/hosts.
 */
public class SourceNameResolverTest {

    @Test
    public void resolvesAKnownName() throws Exception {
        SourceNameResolver resolver = new SourceNameResolver("3C 286");
        Resolver r = resolver.getData().getTarget().get(0).getResolver().get(0);
        BigDecimal ra = null;
        BigDecimal dec = null;
        // The resolver's results arrive as a mixed list of JAXB elements; the element local names
        // jradeg and jdedeg pick out the two coordinates.
        for (JAXBElement<?> e : r.getINFOOrERROROrOtype()) {
            if (e.getName().getLocalPart().equals("jradeg")) ra = (BigDecimal) e.getValue();
            if (e.getName().getLocalPart().equals("jdedeg")) dec = (BigDecimal) e.getValue();
        }
        // Both coordinates are compared in degrees with a tolerance of 1e-5.
        assertEquals(202.78453, ra.doubleValue(), 1e-5);
        assertEquals(30.50916, dec.doubleValue(), 1e-5);
        assertEquals(0, resolver.getErrors().size());
    }

    @Test(expected = SourceNotFoundException.class)
    public void refusesAnUnknownName() throws Exception {
        new SourceNameResolver().lookup("No Such Source 123");
    }
}
