/*
 * Checks that a VciRequest carrying a message id, a subarray and a monitor-control block survives
 * a JAXB round trip. The request is marshalled to a string with a context built from the package
 * name, read back, and its fields compared with those set.
 */
package ca.selmetor.widar.jaxb.vci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

public class VciRequestTest {

    @Test
    public void requestMarshalsAndReadsBack() throws Exception {
        VciRequest request = new VciRequest();
        request.setMsgId(42);
        SubArray subArray = new SubArray();
        subArray.setActivationId("act-1");
        subArray.setConfigId("cfg-1");
        subArray.setAction(SubarrayActionType.CREATE);
        request.setSubArray(subArray);
        CmMonitorControl control = new CmMonitorControl();
        control.setQuery(YesNoType.YES);
        control.setCmDeleteSubarray(new CmDeleteSubarray());
        request.setCmMonitorControl(control);

        // A context built from a package name finds the classes through that package's
        // ObjectFactory or jaxb.index.
        JAXBContext jaxb = JAXBContext.newInstance("ca.selmetor.widar.jaxb.vci");
        StringWriter xml = new StringWriter();
        jaxb.createMarshaller().marshal(request, xml);
        // The cast holds only while VciRequest is itself a root element; if unmarshal returned a
        // JAXBElement instead, it would fail.
        VciRequest read =
            (VciRequest) jaxb.createUnmarshaller().unmarshal(new StringReader(xml.toString()));

        assertEquals(42, read.getMsgId());
        assertEquals("cfg-1", read.getSubArray().getConfigId());
        assertEquals(SubarrayActionType.CREATE, read.getSubArray().getAction());
        assertEquals(YesNoType.YES, read.getCmMonitorControl().getQuery());
        // CmDeleteSubarray was set empty, so only its presence is checked.
        assertNotNull(read.getCmMonitorControl().getCmDeleteSubarray());
    }
}
