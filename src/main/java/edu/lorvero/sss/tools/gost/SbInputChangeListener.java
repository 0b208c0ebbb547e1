package edu.lorvero.sss.tools.gost;

/**
 * Listener notified when subband inputs are updated.
 */
public interface SbInputChangeListener {

    /**
     * Called after subband inputs change so listeners can refresh.
     */
    void sbInputsUpdated();
}
