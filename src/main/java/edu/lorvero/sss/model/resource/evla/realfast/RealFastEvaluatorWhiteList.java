package edu.lorvero.sss.model.resource.evla.realfast;

import edu.lorvero.sss.model.resource.ResourceCatalogProvider;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;

/**
 * This class answers the real fast question with the whitelist of resources it was initialized with.
 *
 */
public class RealFastEvaluatorWhiteList implements RealFastEvaluator {
    //TODO: implement the class
    private final WhiteListSupplier whiteListSupplier;
    
    /**
     * Constructor
     * 
     * @param provider The ResourceCatalogProvider instance from which to build a whitelist of resources.
     */
    public RealFastEvaluatorWhiteList(ResourceCatalogProvider provider) {
        // The supplier only stores the provider; the catalog is read when its list is first asked
        // for.
        this.whiteListSupplier = new WhiteListSupplier(provider);
    }
    
    /* (non-Javadoc)
     * @see edu.lorvero.sss.model.resource.evla.realfast.RealFastEvaluator#isRealFastResource(edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration)
     */
    public boolean isRealFastResource(EvlaWidarConfiguration resource) {
        // Always answers false; the supplier built above is not consulted.
        boolean realFastResource = false;
        
        return realFastResource;
    }

}
