/*
 * Checks that RealFastMatcherWidarConfiguration accepts a WIDAR configuration and its clone, and
 * rejects the clone once a polarization product is added or a baseband field is changed. It also
 * checks that WhiteListSupplier builds its list of distinct WIDAR configurations from the catalog
 * its ResourceCatalogProvider returns, and yields null with no provider. Each resource is parsed
 * from a single vex2opt line, and its WIDAR backend is taken from it.
 */
package edu.lorvero.sss.model.resource.evla.realfast;

import static org.junit.Assert.*;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.model.resource.CorrelationProductGroup;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.ResourceCatalog;
import edu.lorvero.sss.model.resource.ResourceCatalogProvider;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.Vex2OptReader;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;

public class RealFastMatcherTest
{
    /**
     * Prefixes the one resource line with the VERSION header the reader expects and returns the
     * first resource parsed; the second argument to readResources is null throughout.
     */
    private static Resource read(String name, String line) throws Exception {
        return Vex2OptReader.readResources(new StringReader("VERSION; 1;\n" + name + "; " + line + "\n"), null).get(0);
    }

    private static EvlaWidarConfiguration widar(Resource r) {
        // The cast assumes the WIDAR backend of a vex2opt resource is an EvlaWidarConfiguration,
        // which every test here relies on.
        return (EvlaWidarConfiguration) r.getBackend(CorrelatorName.WIDAR);
    }

    /** A configuration matches its copy; other products or another layout do not match. */
    @Test
    public void matchesWidarConfigurations() throws Exception {
        RealFastMatcherWidarConfiguration matcher = new RealFastMatcherWidarConfiguration();
        EvlaWidarConfiguration widar = widar(read("r", "X; 1.0; None; A0/C0,9.0,8,128,1,FULL; B0/D0,10.0,8,128,1,DUAL;"));
        EvlaWidarConfiguration copy = widar.cloneBackend();
        assertTrue(matcher.isRealFastMatch(widar, copy));

        // The clone is changed, not the original: adding RL to the first product group of the
        // first subband of B0/D0 in the copy is enough to break the match.
        CorrelationProductGroup group = copy.getWidarBaseband("B0/D0").getWidarSubbands()[0].getCorrelationProductGroups().get(0);
        group.addPolarizationProduct(StokesParameter.RL);
        assertFalse(matcher.isRealFastMatch(widar, copy));
        // This resource differs from the first only in the third field of A0/C0, 4 instead of 8.
        assertFalse(matcher.isRealFastMatch(widar,
            widar(read("r", "X; 1.0; None; A0/C0,9.0,4,128,1,FULL; B0/D0,10.0,8,128,1,DUAL;"))));
    }

    /** The white list holds each WIDAR configuration of the default catalog once; without a provider there is none. */
    @Test
    public void suppliesWhiteListFromCatalog() throws Exception {
        final ResourceCatalog catalog = new ResourceCatalog("defaults");
        catalog.addItem(read("a", "C; 1.0; None; A0/C0,5.0,8,128,1,FULL;"));
        catalog.addItem(read("b", "C; 1.0; None; A0/C0,5.0,8,128,1,FULL;"));
        catalog.addItem(read("c", "C; 1.0; None; A0/C0,5.0,8,128,1,DUAL;"));
        ResourceCatalogProvider provider = new ResourceCatalogProvider() {
            // The provider answers only for catalog id 1770, so the supplier finds nothing unless
            // it looks up that id; the other lookups return null.
            public ResourceCatalog findCatalogById(long id) { return id == 1770L ? catalog : null; }
            public List<ResourceCatalog> findCatalogsOwnedBy(long ownerId) { return null; }
            public List<ResourceCatalog> findPublicCatalogs() { return null; }
        };
        List<EvlaWidarConfiguration> whiteList = new WhiteListSupplier(provider).getWhiteList();
        // Resources a and b carry identical lines, so their configurations count once, and c
        // differs by DUAL: 2 entries.
        assertEquals(2, whiteList.size());
        assertNull(new WhiteListSupplier(null).getWhiteList());
    }
}
