/*
 * Tests the validators of resources, VLA configurations and resource catalogs, each of which
 * returns a list of ValidationFailure for a given purpose. certify runs the target's own validator
 * with CERTIFY_READY_TO_USE, and other checks use SAVE_IN_REPOSITORY. assertFailure compares a
 * failure's severity and a fragment of its message.
 */
package edu.lorvero.sss.model.resource;

import static org.junit.Assert.*;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.resource.evla.EvlaAntennaElectronics;
import edu.lorvero.sss.model.resource.evla.Vex2OptReader;
import edu.lorvero.sss.model.resource.vla.IFPair;
import edu.lorvero.sss.model.resource.vla.VlaConfiguration;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.ValidationFailure;
import edu.lorvero.sss.validation.Validatable;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.io.StringReader;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ResourceValidationTest
{
    private static List<ValidationFailure> certify(Validatable target) {
        // Each target supplies its validator and is then passed to that validator as the object to
        // check.
        return target.getValidator().validate(target, ValidationPurpose.CERTIFY_READY_TO_USE);
    }

    private static void assertFailure(FailureSeverity severity, String text, ValidationFailure failure) {
        assertEquals(severity, failure.getSeverity());
        // The whole message is the assertion text, so a mismatch shows it in full.
        assertTrue(failure.getDisplayMessage(), failure.getDisplayMessage().contains(text));
    }

    /** A vex2opt resource is ready to use; one on the VLA correlator is refused, though it may be saved. */
    @Test
    public void validatesResource() throws Exception {
        // A single resource read from vex2opt text with one baseband; an empty failure list means
        // it is ready to use.
        Resource widar = Vex2OptReader.readResources(new StringReader(
            "VERSION; 1;\nr; C; 1.0; None; A0/C0,5.0,8,128,1,DUAL;\n"), null).get(0);
        assertTrue(certify(widar).isEmpty());

        Resource vla = new Resource("old");
        // The returned backend is not used; after this call, certify reports the VLA correlator
        // error.
        vla.getBackend(CorrelatorName.VLA);
        List<ValidationFailure> failures = certify(vla);
        assertEquals(1, failures.size());
        assertFailure(FailureSeverity.ERROR, "the EVLA does not support the VLA Correlator any longer", failures.get(0));
        // The same resource passes SAVE_IN_REPOSITORY with no failures, so the correlator check
        // applies to certification and not to saving.
        assertTrue(vla.getValidator().validate(vla, ValidationPurpose.SAVE_IN_REPOSITORY).isEmpty());

        // a tuning the receiver cannot reach is reported for the resource
        Resource bare = new Resource("bare");
        ((EvlaAntennaElectronics) bare.getAntennaElectronics()).tuneTo(new Date(),
            new TuningSpecification("A0/C0", new Frequency("20.0")), new TuningSpecification("B0/D0", new Frequency("1.5")));
        // A0/C0 is tuned to 20.0 GHz and B0/D0 to 1.5 GHz. Only the 20.0 GHz tuning fails, and it
        // is reported even when saving.
        failures = bare.getValidator().validate(bare, ValidationPurpose.SAVE_IN_REPOSITORY);
        assertEquals(1, failures.size());
        assertFailure(FailureSeverity.ERROR, "20.0GHz is not contained in the frequency range", failures.get(0));
    }

    /** VLA configurations: IFs in an extended receiver range warn, outside the band or spread too far are errors. */
    @Test
    public void validatesVlaConfiguration() {
        Resource resource = new Resource("vla");
        // L band is set before the backend is fetched, so the IF frequencies below are judged
        // against that receiver.
        resource.getAntennaElectronics().configureFor(ReceiverBand.EVLA_L);
        VlaConfiguration vla = (VlaConfiguration) resource.getBackend(CorrelatorName.VLA);
        vla.setCentralFrequency(IFPair.AC, new Frequency("2.09"));
        vla.setCentralFrequency(IFPair.BD, new Frequency("2.09"));
        // Both IF pairs at 2.09 GHz give two failures, the first of them a warning.
        List<ValidationFailure> failures = certify(vla);
        assertEquals(2, failures.size());
        assertFailure(FailureSeverity.WARNING, "35.0MHz is in this receiver's extended reduced-performance range", failures.get(0));

        // Moving BD to 5.0 GHz makes the first failure an error for BD, and the count stays at
        // two.
        vla.setCentralFrequency(IFPair.BD, new Frequency("5.0"));
        failures = certify(vla);
        assertEquals(2, failures.size());
        assertFailure(FailureSeverity.ERROR, "for IF pair BD overlaps the receiver's extended", failures.get(0));

        resource.getAntennaElectronics().configureFor(ReceiverBand.EVLA_Ka);
        vla.setCentralFrequency(IFPair.AC, new Frequency("40.0"));
        vla.setCentralFrequency(IFPair.BD, new Frequency("29.0"));
        // On Ka band, 40.0 and 29.0 GHz lie 11 GHz apart, more than the 10.0 GHz the message
        // requires.
        assertFailure(FailureSeverity.ERROR, "central sky frequencies within 10.0GHz of each other", certify(vla).get(0));
    }

    /** A resource catalog read with two groups of one name is an error. */
    @Test
    public void validatesResourceCatalog() throws Exception {
        // JAXB reads the catalog from XML that has two resourceGroup elements both named g.
        ResourceCatalog catalog = ModelUtility.getSharedInstance().getJaxbUtility().readObjectAsXmlFrom(new StringReader(
            "<sss:resourceCatalog name='cat' xmlns:sss='http://www.lorvero.edu/namespaces/sss'>"
            + "<sss:resourceGroup name='g'/><sss:resourceGroup name='g'/></sss:resourceCatalog>"),
            ResourceCatalog.class, null);
        List<ValidationFailure> failures = new ResourceCatalogValidator().validate(catalog, ValidationPurpose.SAVE_IN_REPOSITORY);
        assertEquals(1, failures.size());
        assertFailure(FailureSeverity.ERROR, "Catalog cat contains groups with identical names", failures.get(0));
        // The message counts the repeated name: g(2) for two groups.
        assertTrue(failures.get(0).getDisplayMessage().contains("g(2)"));
    }
}
