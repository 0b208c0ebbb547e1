package edu.lorvero.sss.model.resource.evla.realfast;

import edu.lorvero.sss.model.resource.ResourceCatalogProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class allows the application to retrieve a real fast evaluator that can answer question about the real fast-ness of 
 * an EvlaWidarConfiguration instance. Its objective is to decouple the question from the implementation.
 * 
 * The RealFastEvaluator is created lazily, the first time it is requested.
 * 
 * It follows the Singleton design pattern.
 *
 */
public class RealFastEvaluatorFactory {
    /**
     * Lazy, unsynchronised singleton; two threads calling getInstance at once may each create an
     * instance.
     */
    private static RealFastEvaluatorFactory factory = null;
    private static final Logger LOG = LoggerFactory.getLogger(RealFastEvaluatorFactory.class);
    
    private ResourceCatalogProvider provider = null;
    private RealFastEvaluator evaluator = null;
    
    /**
     * Creates the single factory on first call and returns the same one afterwards.
     */
    public static RealFastEvaluatorFactory getInstance() {
        if (factory == null) {
            factory = new RealFastEvaluatorFactory();
        }
        return factory;
    }
    
    private RealFastEvaluatorFactory() {}

    /**
     * This method returns the evaluator to the User.
     * 
     * @return RealFastEvaluator The evaluator that answers questions about the real fast-ness of an EvlaWidarConfiguration.
     */
    public RealFastEvaluator getEvaluator() {
        if (provider == null) {
        }
        // Built once per provider; if no provider was set, the evaluator is built with null and
        // keeps it until setResourceProvider is called.
        if (evaluator == null) {
            evaluator = new RealFastEvaluatorWhiteList(provider);
        }
        
        return evaluator;
    }
    /**
     * This method sets the provider the factory will use to build its evaluator. If it has been used previously, it resets
     * the evaluator instance to null.
     * 
     * @param provider The ResourceCatalogProvider instance implementation from which the evaluator will draw the resources needed to build its data.
     */
    public void setResourceProvider(ResourceCatalogProvider provider) {
        this.provider = provider;
        // Dropping the cached evaluator forces the next getEvaluator call to build one over the
        // new provider.
        this.evaluator = null; 
    }
    /**
     * This method returns whether a resource catalog provider has been set.
     * 
     * @return boolean True if a provider set; false otherwise.
     */
    public boolean isResourceProvider() {
        boolean providerExists = false;
        if (this.provider != null) {
            providerExists = true;
        }
        return providerExists;
    }
}
