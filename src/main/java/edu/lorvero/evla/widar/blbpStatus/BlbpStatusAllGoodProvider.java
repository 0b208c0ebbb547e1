package edu.lorvero.evla.widar.blbpStatus;

/**
 * Provider with no XML behind it: every query falls back to the all-good answers of the base
 * class.
 */
public class BlbpStatusAllGoodProvider extends BlbpStatusProviderAbs {
    
    public BlbpStatusAllGoodProvider() {
        // A null config makes the base class report every BLBP as good.
        super("Ideal Correlator", null);
    }
    
    /**
     * This implementation ignores the client's call and returns true.
     * 
     * @param dataSourceName ignored
     * 
     * @return true
     */
    @Override
    public final boolean setDataSource(String dataSourceName) {
        return true;
    }
    
}
