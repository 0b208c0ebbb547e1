/*
 * Gives every listener callback an empty body except processScan, which stays abstract. A subclass
 * therefore must implement processScan and overrides only the hooks it cares about.
 */
package edu.lorvero.sss.model.schedblock;

/**
 * Empty implementations of the listener callbacks; processScan is
 * left for subclasses to implement.
 */


public abstract class ScheduleIteratorListenerAdapter<S extends ScheduleIteratorState> 
implements ScheduleIteratorListener<S>
{     
 
    @Override
    public void beforeIterating(S iteratorState) 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    @Override
    public void afterIterating(S iteratorState)
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    @Override
    public void beforeScanLoop(S iteratorState)
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    @Override
    public void afterScanLoop(S iteratorState)
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    /**
     * The iterator fires this around a subarray loop, before that loop's own beforeScanLoop
     * callback.
     */
    @Override
    public void beforeSubarrayLoop(S iteratorState) 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    @Override
    public void afterSubarrayLoop(S iteratorState)
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    /**
     * Fired once per loop pass, before that pass's elements are walked.
     */
    @Override
    public void beforeScanLoopIteration(S iteratorState)
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    @Override
    public void afterScanLoopIteration(S iteratorState)
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
  
    
    /**
     * Fired only for a bracketed, non-empty loop after all its passes; the loop's first element is
     * then run once more between this callback and afterBracketedElement.
     */
    @Override
    public void beforeBracketedElement(S iterationState) 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    @Override
    public void afterBracketedElement(S iterationState)
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    /**
     * Fired after the state has started the scan, and before processScan.
     */
    @Override
    public void beforeScan(S iteratorState)   
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    @Override
    public void afterScan(S iteratorState) 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
}
