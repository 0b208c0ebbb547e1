package edu.lorvero.sss.electronics;

/**
 * Interface implemented by devices that provide a signal.
 * 
 */
public interface SignalSource {

    /**
     * Gets the signal provided by this device. How this signal is produced is
     * up to the implementing class.
     * 
     * @returns the signal currently being provided by this device,
     *     <code>null</code> if no signal is available
     */
    Signal getSignal();
}
