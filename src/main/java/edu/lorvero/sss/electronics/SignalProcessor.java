package edu.lorvero.sss.electronics;

/**
 * Interface implemented by devices that <em>process</em> the signal
 * provided by their source.
 * 
 */
public interface SignalProcessor {
    
    /**
     * Executes the operation of this signal-processing device.
     */
    void execute();
    
    /**
     * Executes processor objects along the signal chain that starts with
     * this device, up to but <em>not</em> including the given processor.
     * 
     * @param firstUnexecutedDevice Boundary of the signal chain that should
     *     not be executed. If <code>null</code>, it is assumed that no
     *     boundary is wanted, and thus every device in the chain will be
     *     executed.
     * 
     * @see #executeFromStartOfChainUpTo(SignalProcessor)
     * @see #execute()
     */
    void executeUpTo(SignalProcessor firstUnexecutedDevice);
    
    /**
     * Executes all signal processors along the signal
     * chain that leads to this device, starting at the beginning of the
     * chain, up to, but not including, the given processor.
     * <p>
     * This <u>may</u> be a more expensive operation than
     * {@link #executeUpTo(SignalProcessor)} for a particular processor,
     * since it may require a search back along the processors that provide
     * this processor with its signal.
     * 
     * @param firstUnexecutedDevice Boundary of the signal chain that should
     *     not be executed. If <code>null</code>, it is assumed that no
     *     boundary is wanted, and thus every device in the chain will be
     *     executed.
     * 
     * @see #executeUpTo(SignalProcessor)
     * @see #execute()
     */
    void executeFromStartOfChainUpTo(SignalProcessor firstUnexecutedDevice);
    
}
