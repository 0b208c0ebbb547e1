package edu.lorvero.sss.model.resource.evla.realfast;

import edu.lorvero.sss.model.RepositoryException;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.ResourceCatalog;
import edu.lorvero.sss.model.resource.ResourceCatalogProvider;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the real fast white list from the resource catalog once and caches it.
 */
public class WhiteListSupplier {
    private List<EvlaWidarConfiguration> whiteList;
    private final ResourceCatalogProvider DAO;
    private static final Logger LOG = LoggerFactory.getLogger(WhiteListSupplier.class);
    
    public WhiteListSupplier(ResourceCatalogProvider resourceProvider) {
        this.DAO = resourceProvider;
        this.whiteList = null;
    }

    /**
     * This method returns the white list of WIDAR configurations, taken from the resources of the NRAO
     * default catalog. Since the list is requested repeatedly, the resources are retrieved only once,
     * the first time the method is run.
     * 
     * @return List<EvlaWidarConfiguration> whiteList The list of EvlaWidarConfiguration objects that constitute the white list of resources used when the question is asked.
     */
    public List<EvlaWidarConfiguration> getWhiteList() {
        // Without a provider this returns null; with one it returns a list, empty if the catalog
        // read failed.
        if (this.whiteList == null && DAO != null) {
            this.whiteList = new ArrayList<EvlaWidarConfiguration>();
            try {
                // The list is set before the read, so a failure leaves an empty cached list and
                // the catalog is not read again.
                final ResourceCatalog nraoDefaults = DAO.findCatalogById(1770L);
                List<Resource> resrcs = nraoDefaults.getAllResources();
                resrcs.stream().forEach(r -> {
                    // Only WIDAR backends are kept; a resource without one adds a single null
                    // entry.
                    EvlaWidarConfiguration ewc = (EvlaWidarConfiguration) r.getBackend(CorrelatorName.WIDAR);
                    // Skips configurations already present by equals, so repeats across resources
                    // appear once.
                    if (!this.whiteList.contains(ewc)) {
                        this.whiteList.add(ewc);
                    }});
            } catch (RepositoryException ex) {
                LOG.error("Could not get NRAO Default Catalog: " + ex.getMessage());
            }
        }
        
        return this.whiteList;
    }
}
