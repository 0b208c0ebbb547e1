package edu.lorvero.sss.model.schedblock;

import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.project.SchedulingBlock;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.ScanLoop;
import edu.lorvero.sss.model.project.scan.ScanLoopElement;
import edu.lorvero.sss.model.project.scan.SubarrayLoop;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a scheduling block depth-first and calls the overridable hooks and then the listeners at
 * each step; state is updated before the hooks and listeners see it.
 */
public class ScheduleIterator<S extends ScheduleIteratorState> 
{        
    private final List<ScheduleIteratorListener<S>> listeners = new ArrayList<>();
    protected S state;
          

    /**
     * Iterate through a scheduling block
     * 
     * @throws ScheduleIteratorException
     */    
    public final void go(SchedulingBlock schedBlock, S stateInput) 
    throws ScheduleIteratorException 
    {
        // Kept in a field so the fire methods and subclasses can reach it.
        this.state = stateInput;
        
        try
        {           
            // Locks the block so its scan loops are not changed while they are walked.
            synchronized (schedBlock) 
            {   // initialize this object's state and then call our template methods
                this.state.initialize(schedBlock);
                
                this.beforeSchedBlockIterationAction();
                this.fireBeforeSchedBlockIterationAction();
                
                // only normal scheduling blocks have scan loops to iterate
                if(schedBlock.isNormal()) 
                {                    
                    // Other block kinds skip straight to endIteration, so listeners see only the
                    // before and after block events.
                    this.go( ((NormalSchedBlock) schedBlock).getScanLoop().getElements() );                    
                }
                
                // final update after iteration
                this.state.endIteration();
                
                this.afterSchedBlockIterationAction();
                this.fireAfterSchedBlockIterationAction();                
            }                                   
        }
        catch(Exception ex)
        {
            // Any failure, checked or not, reaches the caller as a ScheduleIteratorException
            // carrying the state at the time.
            ScheduleIteratorException schedIterEx;
            if(ex instanceof ScheduleIteratorException)
            {
                schedIterEx = (ScheduleIteratorException) ex;
            }
            else
            {
                schedIterEx = new ScheduleIteratorException(ex, this.state);
            }
            throw schedIterEx;
        }
        finally
        {
            // Runs on success and on failure.
            this.state.finish();
        }
    }
           
    
    private void go(List<ScanLoopElement> scanLoopElements) 
    throws ScheduleIteratorException
    {     
        for (ScanLoopElement sle : scanLoopElements) 
        {
            // Subarray check comes first; a subarray loop is also a loop and would otherwise be
            // handled without its subarray events.
            if (sle.isSubarray()) 
            {
                this.go((SubarrayLoop) sle);
            } 
            else if (sle.isLoop()) 
            {
                this.go((ScanLoop) sle);
            } 
            else 
            {
                this.go((Scan) sle);
            }
        }         
    }
    
    
    private void go(SubarrayLoop loop) 
    throws ScheduleIteratorException
    {
        // Subarray events wrap the whole loop, including its loop-level events.
        this.fireBeforeSubarrayLoopAction();   
        this.go((ScanLoop) loop);
        this.fireAfterSubarrayLoopAction();           
    }
    
    
    private void go(ScanLoop loop) 
    throws ScheduleIteratorException
    {
        // State is told about the loop before hooks or listeners, so onStartLoop resets are
        // visible to them.
        this.state.startLoop(loop);
        
        this.beforeScanLoopAction();
        this.fireBeforeScanLoopAction();
        
        int iterations = loop.getIterationCount();
        List<ScanLoopElement> elements = loop.getElements();                
                                
        // A count of zero or less runs no iterations, but the bracketed element and the loop end
        // events still run.
        for (int i = 1; i <= iterations; i++) 
        {                        
            this.state.startLoopIteration();
            
            this.beforeScanLoopIterationAction();
            this.fireBeforeScanLoopIterationAction();                        
            
            this.go(elements);
            
            this.afterScanLoopIterationAction();
            this.fireAfterScanLoopIterationAction();
        }
        
        // A bracketed loop repeats its first element once after all iterations; it is not wrapped
        // in iteration events.
        if (loop.getBracketed())
        {            
            if (!elements.isEmpty()) 
            {
                this.beforeBracketedElementAction();
                this.fireBeforeBracketedElement();
                
                // Only the first element is repeated; a subarray loop there is walked as a plain
                // loop without subarray events.
                ScanLoopElement e = elements.get(0);
                if (e.isLoop()) 
                {
                    this.go((ScanLoop) e);                    
                    
                } 
                else 
                {
                    this.go((Scan) e);                    
                }
                
                this.afterBracketedElementAction();
                this.fireAfterBracketedElement();
            }
        }
        // Ends the loop state before the after-loop hook and listeners run.
        this.state.endLoop(loop);
        
        afterScanLoopAction();
        fireAfterScanLoopAction();
    }
    
    
    private void go(Scan scan) 
    throws ScheduleIteratorException
    {
        // The state is advanced first, so scan hooks see this scan's start values.
        this.state.startScan(scan);
        
        this.beforeScanAction();
        this.fireBeforeScanAction();   
                
        this.scanAction();
        this.fireScanAction();
        
        this.afterScanAction();        
        this.fireAfterScanAction();
    }
    
    
    /**
     * Called before the scheduling block iteration has been started
     * Scan Loop, and Scan iterations.
     * 
     * This method is empty may be overridden in sub classes and will be
     * inserted into the main loop.
     * 
     * @throws ScheduleIteratorException
     */
    protected void beforeSchedBlockIterationAction() 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    /**
     * Called after the scheduling block iteration has completed
     * Scan Loop, and Scan iterations.
     * 
     * This method is empty may be overridden in sub classes and will be
     * inserted into the main loop.
     * 
     * @throws ScheduleIteratorException
     */
    protected void afterSchedBlockIterationAction() 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    /**
     * Inserted into the scan iteration loop before each time a scan
     * loop is started.
     * 
     * This method is empty may be overridden in sub classes and will be
     * inserted into the main loop.
     * 
     * @throws ScheduleIteratorException
     */
    protected void beforeScanLoopAction() 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    /**
     * Inserted into the iteration loop after a scan loop,
     * including all its iterations, has finished.
     * 
     * This method is empty may be overridden in sub classes and will be
     * inserted into the main loop.
     * 
     * @throws ScheduleIteratorException
     */
    protected void afterScanLoopAction() 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    /**
     * Inserted into the main iteration loop before each scan loop
     * iteration
     * 
     * This method is empty may be overridden in sub classes and will be
     * inserted into the main loop.
     * 
     * @throws ScheduleIteratorException
     */
    protected void beforeScanLoopIterationAction() 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    /**
     * Inserted into the main iteration loop after each scan loop
     * iteration.
     * 
     * This method is empty may be overridden in sub classes and will be
     * inserted into the main loop.
     * 
     * @throws ScheduleIteratorException
     */
    protected void afterScanLoopIterationAction() 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    /**
     * Inserted into the main iteration loop before first scan inside
     * a bracketed loop element.
     * 
     * This method is empty may be overridden in sub classes and will be
     * inserted into the main loop.
     * 
     * @throws ScheduleIteratorException
     */
    protected void beforeBracketedElementAction() 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    /**
     * Inserted into the main iteration loop after last scan inside
     * a bracketed loop element.
     * 
     * This method is empty may be overridden in sub classes and will be
     * inserted into the main loop.
     * 
     * @throws ScheduleIteratorException
     */
    protected void afterBracketedElementAction() 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    /**
     * Inserted into the main iteration loop before each scan 
     * before the actual scan dispatching code.
     * 
     * This method is empty may be overridden in sub classes and will be
     * inserted into the main loop.
     * 
     * @throws ScheduleIteratorException
     */        
    protected void beforeScanAction() 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }   
    
    
    /**
     * Inserted into the main iteration loop right after
     * the scan has been set up.
     * 
     * This method is empty may be overridden in sub classes and will be
     * inserted into the main loop.
     * 
     * @throws ScheduleIteratorException
     */              
    protected void scanAction() 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
        
    /**
     * Inserted into the main iteration loop after a scan has been processed
     * 
     * This method is empty may be overridden in sub classes and will be
     * inserted into the main loop.
     * 
     * @throws ScheduleIteratorException
     */                
    protected void afterScanAction() 
    throws ScheduleIteratorException
    {   
        // do nothing.
    }
    
    
    /**********************************************************
     *  Listener Code
     *********************************************************/
    
    
    private void fireBeforeSchedBlockIterationAction()
    throws ScheduleIteratorException
    {        
        for(ScheduleIteratorListener<S> listener : listeners)
        {
            listener.beforeIterating(this.state);
        }
    }
    
    
    private void fireAfterSchedBlockIterationAction()
    throws ScheduleIteratorException   
    {
        for(ScheduleIteratorListener<S> listener : listeners)
        {
            listener.afterIterating(this.state);
        }
    }
    
    
    private void fireBeforeScanLoopAction() 
    throws ScheduleIteratorException
    {
        for(ScheduleIteratorListener<S> listener : listeners)
        {
            listener.beforeScanLoop(this.state);
        }
    }
    
    
    private void fireAfterScanLoopAction()
    throws ScheduleIteratorException
    {
        for(ScheduleIteratorListener<S> listener : listeners)
        {
            listener.afterScanLoop(this.state);
        }
    }  
    
    
    private void fireBeforeScanLoopIterationAction()
    throws ScheduleIteratorException
    {
        for(ScheduleIteratorListener<S> listener : listeners)
        {
            listener.beforeScanLoopIteration(this.state);
        }
    }  
    
    
    private void fireAfterScanLoopIterationAction()
    throws ScheduleIteratorException
    {
        for(ScheduleIteratorListener<S> listener : listeners)
        {
            listener.afterScanLoopIteration(this.state);
        }
    }   
    
    
    private void fireBeforeBracketedElement()
    throws ScheduleIteratorException
    {
        for(ScheduleIteratorListener<S> listener : listeners)
        {
            listener.beforeBracketedElement(this.state);
        }
    }  
    
    
    private void fireAfterBracketedElement()
    throws ScheduleIteratorException
    {
        for(ScheduleIteratorListener<S> listener : listeners)
        {
            listener.afterBracketedElement(this.state);
        }
    }                
    
    
    private void fireBeforeScanAction()
    throws ScheduleIteratorException
    {
        for(ScheduleIteratorListener<S> listener : listeners)
        {
            listener.beforeScan(this.state);
        }
    }
    
    
    private void fireScanAction()
    throws ScheduleIteratorException
    {
        for(ScheduleIteratorListener<S> listener : listeners)
        {
            listener.processScan(this.state);
        }
    }
    
    
    private void fireAfterScanAction()
    throws ScheduleIteratorException
    {
        for(ScheduleIteratorListener<S> listener : listeners)
        {
            listener.afterScan(this.state);
        }
    }
    
    
    private void fireBeforeSubarrayLoopAction()
    throws ScheduleIteratorException
    {
        for(ScheduleIteratorListener<S> listener : listeners)
        {
            listener.beforeSubarrayLoop(this.state);
        }
    }
    
    
    private void fireAfterSubarrayLoopAction()
    throws ScheduleIteratorException
    {
        for(ScheduleIteratorListener<S> listener : listeners)
        {
            listener.afterSubarrayLoop(this.state);
        }
    }
   
    
    /**
     * Null is ignored; the same listener may be added twice and is then called twice.
     */
    public void addListener(ScheduleIteratorListener<S> newListener)
    {
        if(newListener != null) listeners.add(newListener);
    }
    
    
    public boolean hasListener(ScheduleIteratorListener<S> potentialListener)
    {
        return listeners.contains(potentialListener);
    }    
  
    
    /**
     * Removes only one occurrence if the listener was added more than once.
     */
    public void removeListener(ScheduleIteratorListener<S> oldListener)
    {
        listeners.remove(oldListener);
    }
    
    
    public void removeAllListeners()
    {
        listeners.clear();
    }
}
