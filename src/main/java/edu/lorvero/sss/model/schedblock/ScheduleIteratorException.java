/*
 * Checked exception raised from a schedule iteration that also carries the iteration state at the
 * moment of failure. Each constructor differs only in message and cause, and each stores a shallow
 * copy of the given state, or null.
 */
package edu.lorvero.sss.model.schedblock;

public class ScheduleIteratorException extends Exception
{
    private static final long serialVersionUID = 1L;
    
    private ScheduleIteratorState state;
    
    
    public ScheduleIteratorException(Exception cause, ScheduleIteratorState stateAtTimeOfFailure)
    {
        super(cause);
        initState(stateAtTimeOfFailure);
    } 
    
    
    public ScheduleIteratorException(String reason, ScheduleIteratorState stateAtTimeOfFailure)
    {
        super(reason);
        initState(stateAtTimeOfFailure);
    }
    
    
    public ScheduleIteratorException(String reason, Throwable cause, ScheduleIteratorState stateAtTimeOfFailure)
    {
        // Passing false, false disables suppressed exceptions and a writable stack trace for this
        // form.
        super(reason, cause, false, false);
        initState(stateAtTimeOfFailure);
    }
    
    
    private void initState(ScheduleIteratorState stateAtTimeOfFailure)
    {
        // Copying keeps the snapshot apart from the live state, which may change afterwards.
        this.state = (stateAtTimeOfFailure != null) ? stateAtTimeOfFailure.makeShallowCopy() : null;
    }    
   
    
    public ScheduleIteratorState getStateAtTimeOfFailure()
    {
        return this.state;
    }
}
