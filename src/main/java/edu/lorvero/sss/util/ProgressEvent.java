package edu.lorvero.sss.util;

import java.util.EventObject;

/**
 * This class is the event class to report task iteration progress.
 */
public class ProgressEvent extends EventObject
{
    /**
     * Fixed so serialized events keep one version id even if fields change.
     */
    private static final long serialVersionUID = -1;

    private long   amountDone;
    private long   amountTotal;
    private String currentStep;
    
    
    /**
     * @param source     the object of the reporting task
     * @param jobLength  a numerical value, e.g. # of important steps in job
     * @param progress   the amount of the job done so far
     * @param description if not specified (or {@code null}), this will be set
     *        to something readable that reflects the current status
     */
    public ProgressEvent(Object source, long jobLength, long progress, String description)
    {
        super(source);
        
        amountTotal = jobLength;
        amountDone  = progress;
        currentStep = description;
        if (description == null)
        {
            // A non-positive job length or negative progress gives an empty description.
            if ((jobLength > 0) && (progress >= 0))
            {
                currentStep = Long.toString(Math.round((1.0 * progress) / jobLength));
            }
            else { currentStep = ""; }
        }
    }
    
    /**
     * @return the jobLength, e.g. # of important steps in job
     */
    public long getJobLength()
    {
        return amountTotal;
    }
    
    /**
     * @return the jobProgress, e.g. # of important steps completed
     */
    public long getJobProgress()
    {
        return amountDone;
    }
    
    /**
     * <em>Note</em> that the "percent" is a fraction between zero and one.
     * 
     * @return a value describing the status of the job in a 
     *         percentage (between zero and one)
     * @see #getJobLength()
     * @see #getJobProgress()
     */
    public double getPercentProgress()
    {
        // A zero total reports 0 instead of dividing by zero; 3 done of 4 gives 0.75.
        return (amountTotal != 0) ? amountDone / ((double) amountTotal) : 0;
    }
    
    /**
     * @return a String describing the status of the job;
     *         it could also be a percentage complete
     */
    public String getCurrentStep()
    {
        return currentStep;
    }
    
    /**
     * A factory to make new updates on the same job.
     * 
     * @param progress {@code getJobLength()} if the task is complete,
     *        otherwise the number of steps done
     * @param description a description of the current step; may be {@code null}
     * @return a new {@code ProgressEvent}, presumably with progress 
     *         {@literal >=} the {@literal this.getJobProgress()}
     */
    public ProgressEvent update(long progress, String description)
    {
        // Keeps the original source and job length; only progress and description change.
        return new ProgressEvent(getSource(), amountTotal, progress, description);
    }
}
