package edu.lorvero.sss.model.resource.evla.realfast;

import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;

/**
 * Decides whether a WIDAR configuration counts as a real fast resource.
 */
public interface RealFastEvaluator {
    /**
    * @param resource The configuration to evaluate. 
    */
    public boolean isRealFastResource(EvlaWidarConfiguration resource);
}
