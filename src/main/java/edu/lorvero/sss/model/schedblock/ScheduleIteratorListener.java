package edu.lorvero.sss.model.schedblock;

/**
 * A listener for when a scheduling block is iterated.
 */


public interface ScheduleIteratorListener<S extends ScheduleIteratorState> 
{   
    /**
     * Called before the scheduling block iteration has been started
     * Scan Loop, and Scan iterations.
     * 
     * @throws ScheduleIteratorException
     */
    void beforeIterating(S iteratorState) 
    throws ScheduleIteratorException;
    
    
    /**
     * Called after the scheduling block iteration has finished
     * Scan Loop, and Scan iterations.
     * 
     * @throws ScheduleIteratorException
     */
    void afterIterating(S iteratorState)
    throws ScheduleIteratorException;
    
        
    /**
     * Called before the scan loop iteration has been started
     * Scan Loop, and Scan iterations. It is the first method 
     * called when a loop is reached but before any scans are processed.
     * 
     * @throws ScheduleIteratorException
     */
    void beforeScanLoop(S iteratorState)
    throws ScheduleIteratorException;
    
    
    /**
     * Called after the scan loop iteration has finished
     * Scan Loop, and Scan iterations.
     * 
     * @throws ScheduleIteratorException
     */
    void afterScanLoop(S iteratorState)
    throws ScheduleIteratorException;
    
    
    /**
     * Called before a subarray loop iteration has been started
     * Scan Loop, and Scan iterations.
     * 
     * @throws ScheduleIteratorException
     */
    void beforeSubarrayLoop(S iteratorState) 
    throws ScheduleIteratorException;
    
    
    /**
     * Called after a subarray  loop iteration has finished
     * Subarray Loop, and Scan iterations.
     * 
     * @throws ScheduleIteratorException
     */
    void afterSubarrayLoop(S iteratorState)
    throws ScheduleIteratorException;
    
    
    /**
     * Called before a loop iteration has been started.
     * Scan Loop, and Scan iterations. It is called for 
     * every loop iteration before and scans are processed
     * or other loops.
     * 
     * @throws ScheduleIteratorException
     */
    void beforeScanLoopIteration(S iteratorState)
    throws ScheduleIteratorException;
    
    
    /**
     * Called after a loop iteration has finished.
     * Scan Loop, and Scan iterations. It is called for 
     * every loop iteration after all scans are processed
     * or other loops.
     * 
     * @throws ScheduleIteratorException
     */
    void afterScanLoopIteration(S iteratorState)
    throws ScheduleIteratorException;
  
    
    /**
     * Called before first scan inside a bracketed loop element
     * 
     * @throws ScheduleIteratorException
     */
    void beforeBracketedElement(S iterationState) 
    throws ScheduleIteratorException;
    
    
    /**
     * Called after last scan inside a bracketed loop element
     * 
     * @throws ScheduleIteratorException
     */
    void afterBracketedElement(S iterationState)
    throws ScheduleIteratorException;
    
    
    /**
     * Called before a scan is processed.
     * 
     * @throws ScheduleIteratorException
     */
    void beforeScan(S iteratorState)   
    throws ScheduleIteratorException;
    
    
    /**
     * Called to process a scan.
     * 
     * @throws ScheduleIteratorException
     */
    void processScan(S iteratorState)  
    throws ScheduleIteratorException;
    
    
    /**
     * Called after a scan has been processed.
     * 
     * @throws ScheduleIteratorException
     */
    void afterScan(S iteratorState) 
    throws ScheduleIteratorException;
}
