package edu.lorvero.sss.model.project;

import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.util.DateUtility;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.IllegalTransitionException;
import edu.lorvero.sss.util.KeyValue;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLStreamException;

/**
 * ExecutionBlock represents an attempt to execute a single SchedulingBlock.
 * 
 * An ExecutionBlock's status is changed by calling the various state change
 * methods. These are {@link #queue}, {@link #execute}, {@link #stop},
 * {@link #fail} and {@link #complete}. The state change methods allow the
 * caller to specify date / time information.
 */
@XmlRootElement
public class ExecutionBlock implements Cloneable, Identifiable, XmlSerializable
{
    /**
     * Starts as Identifiable.UNIDENTIFIED; clearId and clone reset it together with rowVersion.
     */
    private Long id;

    /**
     * Each new instance and each clone gets a fresh random "execBlock-" UUID, so XML ID references
     * never point at two blocks.
     */
    @XmlAttribute(required = true)
    @XmlID
    String xmlId;

    private SchedulingBlock schedBlock;
    private List<ScriptExecution> scriptExecutions;
    /**
     * Derived cache: getScriptExecutionsString rebuilds it from scriptExecutions on every call.
     */
    private List<String> scriptExecutionsString;

    @XmlAttribute(required = false)
    private Date startTime;

    @XmlAttribute(required = false)
    private Date endTime;

    private ExecutionStatus execStatus;
    private Date execStatusChangeDate;

    private List<Boolean> scriptExecutionStatuses;
    
    private Map<ObservationPriorityType, ObservationPriority> obsPriorities;
    private LinearVelocity initWindSpeed; // null if not specified
    private Angle initTropoPhase; // null if not specified
    @XmlAttribute(required = true)
    private int successfulIteration; // The current EB iteration; zero until COMPLETED
    private String comments;
    private SortedMap<String, String> userDefinedValues;

    private Long rowVersion = null;

    @XmlTransient
    private int idx;

    /**
     * The unidentified ExecutionBlock has, effectively, no execution plan.
     * Its start and end time are unspecified and it's listed as
     * NOT_SCHEDULED. It has no containing SchedulingBlock.
     */
    public ExecutionBlock()
    {
        this(null);
    }

    /**
     * @param container container for the object; may be <code>null</code>.
     */
    ExecutionBlock(SchedulingBlock container)
    {
        // Built here rather than taken from the caller, so two blocks never share an XML ID.
        xmlId = "execBlock-" + UUID.randomUUID().toString();

        schedBlock = container;

        obsPriorities = new HashMap<ObservationPriorityType, ObservationPriority>();
        userDefinedValues = new TreeMap<String, String>();

        scriptExecutions = new ArrayList<ScriptExecution>();
        scriptExecutionsString = new ArrayList<String>();
        scriptExecutionStatuses = new ArrayList<Boolean>();
        
        id = Identifiable.UNIDENTIFIED;

        startTime = null;
        endTime = null;
        execStatus = ExecutionStatus.NOT_SCHEDULED;
        // Even NOT_SCHEDULED carries a change date, so equals and hashCode can dereference it
        // without a null check.
        execStatusChangeDate = new Date();
        initWindSpeed = null;
        initTropoPhase = null;

        successfulIteration = 0;
        // Always non-null: setComments maps null to "", and appendComments and hasComments rely on
        // that.
        comments = "";
    }

    @Override
    @XmlAttribute
    public Long getId()
    {
        return id;
    }

    private void setId(Long id)
    {
        this.id = id;
    }

    @Override
    public void clearId()
    {
        // rowVersion is cleared with the id, so a later save is handled as a new row.
        id = Identifiable.UNIDENTIFIED;
        rowVersion = null;
    }

    void setIdx(int idx)
    {
        this.idx = idx;
    }

    
    /**
     * Initialize the SchedulingBlock reference for the current ExecutionBlock.
     * 
     * This method performs the minimal, single-object operation necessary
     * to allow execution block creation; it has no other side effects.
     * 
     * @param newSchedBlock A new parent for the object.
     */
    void simplySetSchedulingBlock(SchedulingBlock newSchedBlock)
    {
        schedBlock = newSchedBlock;
    }



    /**
     * Direct access to the parent SchedulingBlock.
     * 
     * @return The enclosing {@link SchedulingBlock}; may be <code>null</code>.
     *     See {@link #hasSchedulingBlock()}.
     */
    public SchedulingBlock getSchedulingBlock()
    {
        return schedBlock;
    }

    /**
     * Checks if this ExecutionBlock is related to a SchedulingBlock.
     * 
     * @return True if this ExecutionBlock is related to a SchedulingBlock,
     *     otherwise false.
     */
    public boolean hasSchedulingBlock()
    {
        return schedBlock != null;
    }
    
    public List<ScriptExecution> getScriptExecutions()
    {
        return scriptExecutions;
    }
    
    @XmlTransient
    public void setScriptExecutions(List<ScriptExecution> scripts) 
    {
    	// No null check here, so a caller passing null breaks getScriptExecutionsString and equals
    	// later on.
    	scriptExecutions = scripts;
    }

    
    
    /**
     * Rebuilds the string list from the current script executions.
     * 
     * @return The string forms of the script executions.
     */
    public List<String> getScriptExecutionsString()
    {
    	// This replaces the field on every call. Any list stored through setScriptExecutionsString
    	// is thrown away the next time this getter runs.
    	scriptExecutionsString = new ArrayList<String>();
    	for(ScriptExecution e : scriptExecutions) 
    		scriptExecutionsString.add(e.toString());
    	return scriptExecutionsString;
    }
    
    @XmlElementWrapper(name = "scriptExecutionsString")
    @XmlElement(name = "executionScript")
    public void setScriptExecutionsString(List<String> scriptsString)
    {
    	scriptExecutionsString = scriptsString;
    }
    
    
    
    /**
     * Direct access to the initial average antenna phase correction value.
     * 
     * A <code>null</code> value indicates that no correction value was
     * specified.
     * 
     * @return Returns the value.
     */
    public Angle getInitialApi()
    {
        return initTropoPhase;
    }

    /**
     * Sets the initial Api value to the specified value.
     * 
     * @param newApi new Api value
     */
    public void setInitialApi(Angle newApi)
    {
        initTropoPhase = newApi;
    }
    
    /**
     * Determine if there is an initial Api value.
     * 
     * @return <code>true</code> if there is an initial Api value.
     */
    public boolean hasInitialApi()
    {
        boolean hasApi = (getInitialApi() != null);
        
        return hasApi;
    }

    /**
     * Direct access to the initial wind speed. This field is optional.
     * 
     * A <code>null</code> value indicates that no initial wind speed
     * was specified.
     * 
     * @return Returns the wind speed, if any.
     */
    public LinearVelocity getInitialWindSpeed()
    {
        return initWindSpeed;
    }

    /**
     * Setting the initial wind speed to a specified value.
     * 
     * @param newSpeed new wind speed value
     */
    public void setInitialWindSpeed(LinearVelocity newSpeed)
    {
        initWindSpeed = newSpeed;
    }

    /**
     * Determine if there is an initial wind speed value.
     * 
     * @return <code>true</code> if there is an initial wind speed value.
     */
    public boolean hasInitialWindSpeed()
    {
        boolean hasWindSpeed = (getInitialWindSpeed() != null);
        
        return hasWindSpeed;
    }

    public boolean hasObsPriority()
    {
        return !obsPriorities.isEmpty();
    }
    
    public boolean hasObsPriority(ObservationPriorityType type)
    {
        return obsPriorities.containsKey(type);
    }
    
    /**
     * Derived observation priority for this ExecutionBlock, the weighted
     * value of all of its observation priorities.
     * 
     * @return Observation priority for this ExecutionBlock, or
     *     <code>NaN</code> if it has no observation priorities.
     */
    public Double getObsPriority()
    {
        // Returns NaN rather than zero when there are no priorities, so an unprioritised block is
        // distinct from a zero score. Callers must test with Double.isNaN, because NaN never
        // compares equal.
        return hasObsPriority() ?  ObservationPriority.getWeightedValue(obsPriorities.values()) : Double.NaN;
    }
    
    public ObservationPriority getObsPriority(ObservationPriorityType type)
    {
        return obsPriorities.get(type);
    }
    
    public Collection<ObservationPriority> getObsPriorities()
    {
        ArrayList<ObservationPriority> result = 
            new ArrayList<ObservationPriority>(obsPriorities.values());
        
        // The result is sorted by ObservationPriority's natural ordering, giving a stable order
        // for display and XML.
        Collections.sort(result);
        
        return result;
    }
    
    private void setObsPriorities(Collection<ObservationPriority> replacements)
    {
        removeObsPriorities();
        
        addObsPriorities(replacements);
    }
    
    private Map<ObservationPriorityType, ObservationPriority> getObsPriorityMap()
    {
        return obsPriorities;
    }

    private void setObsPriorityMap(Map<ObservationPriorityType, ObservationPriority> newMap)
    {
        obsPriorities = newMap;
    }

    /**
     * Add an ObservationPriority to this ExecutionBlock.
     * 
     * @param newPriority ObservationPriority to add.
     * @return Replaced value for the ObservationPriority's type, if any.
     */
    public ObservationPriority addObsPriority(ObservationPriority newPriority)
    {
        // The map is keyed by type, so there is at most one priority per type. Adding a second
        // priority of the same type replaces the first, and the first is returned. A null argument
        // throws a NullPointerException at getType.
        return obsPriorities.put(newPriority.getType(), newPriority);
    }

    public void addObsPriorities(Collection<ObservationPriority> newPriorities)
    {
        for(ObservationPriority p : newPriorities)
        {
            addObsPriority(p);
        }
    }
    
    public ObservationPriority removeObsPriority(ObservationPriorityType type)
    {
        return obsPriorities.remove(type);
    }
    
    public void removeObsPriorities()
    {
        obsPriorities.clear();
    }
    
    /**
     * XML Expressibility method: the observation priorities as an array.
     * 
     * The getter converts to an array, since arrays are more easily 
     * serialized and deserialized to XML than collection-based approaches.
     * 
     * @return The sorted observation priorities, or <code>null</code> if there are none.
     */
    @XmlElementWrapper(name = "observationPriorities")
    @XmlElement(name = "observationPriority")
    private ObservationPriority[] getObsPriorityArray()
    {
        // This cast holds only because getObsPriorities always builds an ArrayList. Changing that
        // return type breaks this line.
        ArrayList<ObservationPriority> ops = 
            (ArrayList<ObservationPriority>)getObsPriorities();
        
        int size = ops.size();
        
        // Returns null instead of an empty array when there are no priorities.
        return (size == 0) ? null : ops.toArray(new ObservationPriority[size]);
    }

    
    private void setObsPriorityArray(ObservationPriority[] ops)
    {
        // Existing priorities are cleared first, so reading XML replaces them rather than merging
        // with them.
        removeObsPriorities();
        if ((ops != null) && (ops.length > 0))
        {
            for(ObservationPriority p : ops)
            {
                addObsPriority(p);
            }
        }
    }

    
    public void setComments(String replacementComments)
    {
        comments = (replacementComments == null) ? "" : replacementComments;
    }
    
    /**
     * Appends to the user comments on the execution, on a new line.
     * 
     * @param additionalComments Additional comments for this execution block.
     */
    public void appendComments(String additionalComments)
    {
        // Null or empty input leaves the comments unchanged. The separator goes only between
        // entries, so appending "a" and then "b" gives "a", line separator, "b".
        if ((additionalComments != null) && !additionalComments.isEmpty())
        {
            if (!comments.isEmpty())
            {
                // Uses the platform line separator, so the stored text differs between operating
                // systems.
                comments += System.getProperty("line.separator");
            }
            comments += additionalComments;
        }
    }
    
    /**
     * User comments on this iteration of execution.
     * 
     * @return The comments for this iteration of execution.
     */
    public String getComments()
    {
        return comments;
    }

    /**
     * Determine if there are any comments associated with this
     * execution block.
     * 
     * @return <code>true</code> if there are comments for this execution block.
     */
    public boolean hasComments()
    {
        return !comments.isEmpty();
    }

    /**
     * Direct property access: The iteration number of this block. 
     * This value is zero until the execution completes.
     * 
     * @return The iteration number, or zero if execution has not
     *     completed successfully.
     */
    public int getSuccessfulIterationNumber()
    {
        return successfulIteration;
    }

    
    public SortedMap<String, String> getUserDefinedValues()
    {
        return userDefinedValues;
    }

    
    private void setUserDefinedValues(SortedMap<String, String> replacements)
    {
        // Null is replaced by an empty TreeMap, so getUserDefinedValues never returns null after
        // this setter.
        userDefinedValues = (replacements == null) ? new TreeMap<String, String>() : replacements;
    }

    @XmlElementWrapper(name = "userDefinedValues")
    @XmlElement(name = "userDefinedValue")
    private KeyValue.StringString[] getXmlUserDefinedValues()
    {
        return KeyValue.StringString.mapToArray(getUserDefinedValues());
    }

    
    private void setXmlUserDefinedValues(KeyValue.StringString[] values)
    {
        // The current map is passed to arrayToMap as the destination; the field itself is not
        // replaced here.
        KeyValue.StringString.arrayToMap(values, getUserDefinedValues());
    }


    /**
     * Centralizes the logic for checking if this block was aborted.
     * 
     * Package private: This status is derived from {@link #getExecutionStatus()}.
     * 
     * @return <code>true</code> if the execution block was aborted.
     */
    boolean wasAborted()
    {
        return ExecutionStatus.FAILED.equals(getExecutionStatus());
    }

    /**
     * Delegate access to the containing SchedulingBlock's 
     * {@link SchedulingBlock#isTest()} property in a fault tolerant manner that
     * doesn't throw an NPE but instead returns <code>false</code> if
     * no SchedulingBlock is referenced.
     * 
     * @return <code>true</code> if the containing SchedulingBlock is for test
     * purposes only.
     */
    public boolean isTest()
    {
        // The short-circuit avoids dereferencing a null SchedulingBlock. A detached block is never
        // a test block.
        return hasSchedulingBlock() && getSchedulingBlock().isTest();            
    }
    
    /**
     * Time at which the execution status last changed.
     *  
     * @return Date of last status change.
     */
    public Date getExecutionStatusChangeDate()
    {
        return execStatusChangeDate;
    }

    /**
     * @return The current status.
     */
    public ExecutionStatus getExecutionStatus()
    {
        return execStatus;
    }


    /**
     * Set the internal execution status value. If <code>null</code>
     * is specified, the status is defaulted to NOT_SCHEDULED.
     * 
     * @param newStatus new execution status.
     */
    @XmlAttribute(required = true)
    private void setExecutionStatus(ExecutionStatus newStatus)
    {
        // Null falls back to NOT_SCHEDULED, so execStatus is never null for equals, hashCode or
        // the transition checks.
        execStatus = (newStatus != null) ? newStatus : ExecutionStatus.NOT_SCHEDULED;
    }

    @XmlAttribute(required = true)
    private void setExecutionStatusChangeDate(Date newDate)
    {
        // A null change date becomes the time of deserialization.
        execStatusChangeDate = (newDate != null) ? newDate : new Date();
    }

    public List<Boolean> getScriptExecutionStatuses()
    {
    	return scriptExecutionStatuses;
    }
    
    public void setScriptExecutionStatuses(List<Boolean> scriptExecutionStatuses) {
		this.scriptExecutionStatuses = scriptExecutionStatuses;
	}

	public void changeStartAndEndTimes(Date newStart, Date newEnd)
    {
        // Allowed: both null; start only; or start no later than end (equal values are fine). An
        // end without a start is rejected.
        if (newEnd != null)
        {
            if (newStart == null)
            {
                throw new IllegalArgumentException("If newStart is null, newEnd must also be null.");
            }
            if (newStart.compareTo(newEnd) > 0)
            {
                throw new IllegalArgumentException("newStart cannot be after newEnd.");
            }
        }
        startTime = newStart;
        endTime = newEnd;
        // The SchedulingBlock is told about the new times only when this block is in a final
        // status.
        recomputeTimeUsed();
    }
    
    void recomputeTimeUsed()
    {
        // Only final blocks count toward the SchedulingBlock's time used, so changing times on a
        // queued or running block changes nothing upstream.
        if (execStatus.isFinal() && hasSchedulingBlock())
        {        
            getSchedulingBlock().recomputeTimeUsed();
        }
    }


    /**
     * @return Returns the startTime, or a late date if it is not set.
     */
    public Date getStartTime()
    {
        // A late date stands for "not set". Code sorting by start time therefore places unset
        // blocks last.
        return (startTime == null) ? DateUtility.createLateDate() : startTime;
    }

    /**
     * @return Returns the endTime, or the start time if it is not set.
     */
    public Date getEndTime()
    {
        // With no end time, the end equals the start, giving a zero-length interval. With neither
        // set, the interval sits at the late date.
        return (endTime == null) ? getStartTime() : endTime;
    }

    /**
     * The execution window from the start time to the end time.
     * 
     * @return The execution window for the block.
     */
    public TimeInterval getExecutionInterval()
    {
        Date tStart = getStartTime();
        Date tEnd = getEndTime();
        
        // Guards data where the start is after the end (for example when loaded from XML), because
        // a negative interval is not built.
        if (tStart.compareTo(tEnd) > 0)
        {
            // start after end: collapse to a zero-length interval
            tStart = tEnd;
        }
        TimeInterval interval = new TimeInterval(tStart, tEnd);
        return interval;
    }

    /**
     * This method provides a safe duration. If a <code>null</code> end time
     * was specified, the result is a zero duration; conversions by {@link #getStartTime()}
     * and {@link #getEndTime()} to {@link #getExecutionInterval()} leads to this
     * result.
     * 
     * @return The expected duration of the script executions
     */
    public TimeDuration getExecutionDuration()
    {
        return getExecutionInterval().getDuration();
    }


    /**
     * This is a sidereal version of {@link #getExecutionDuration()}. See that
     * method for additional information.
     * 
     * @return A value representing the duration. 
     */
    public TimeDuration getExecutionDurationSidereal()
    {
        // Converts the solar duration to sidereal time. The sidereal figure is slightly longer, by
        // about one part in 366.
        return LocalSiderealTime.solarToSidereal(getExecutionDuration());
    }

    
    /**
     * Values for the forcePermission argument of changeStatusTo.
     */
    private static boolean OBEY_TRANSITION_RULES = false;
    /**
     * These two flags name the forcePermission argument at call sites. They are not final, so
     * assigning to them would invert every state change.
     */
    private static boolean FORCE_PERMISSION = true;

    /**
     * Change the current status to the newStatus value. Unless forced, the
     * transition must be legal for the ExecutionBlock.
     *  
     * @param newStatus New status to set for the execution object.
     * @param forcePermission If <code>true</code>, ignore transition rules.
     * @throws IllegalTransitionException Thrown if the transition was not permitted.
     */
    private void changeStatusTo(ExecutionStatus newStatus, boolean forcePermission)
        throws IllegalTransitionException
    {
        // The check comes before any field is written. A refused transition therefore leaves the
        // status, the change date and the times untouched.
        if (!(forcePermission || mayChangeStatusTo(newStatus)))
        {
            String explanation = (isTest()) ? "May not make this status transition on a TEST block." : "";
            throw new IllegalTransitionException("executionStatus", 
                getExecutionStatus().toString(), newStatus.toString(), explanation);
        }
        execStatus = newStatus;
        execStatusChangeDate = new Date();
        // Runs for every status change, final or not, unlike recomputeTimeUsed.
        if (hasSchedulingBlock())
        {
            // Maintain the time used for the SchedulingBlock.
            getSchedulingBlock().recomputeTimeUsed();
        }
    }

    /**
     * Check to see if a given state change is valid. Test blocks may only
     * change to NOT_SCHEDULED.
     * 
     * @param newStatus New status to check against current status.
     * @return <code>true</code> if the proposed status is valid.
     */
    boolean mayChangeStatusTo(ExecutionStatus newStatus)
    {
        // validNextStatuses returns a copy, so calling contains on it cannot alter the shared
        // transition table.
        boolean allowed = getExecutionStatus().validNextStatuses().contains(newStatus);
        if (allowed && isTest())
        {
            // No status in the ExecutionStatus table lists NOT_SCHEDULED as a next status. So for
            // a test block this always yields false, and only FORCE_PERMISSION can change its
            // status.
            allowed = newStatus.equals(ExecutionStatus.NOT_SCHEDULED);
        }
        return allowed;
    }


    /**
     * Advances the state machine to {@link ExecutionStatus#QUEUED}.
     * 
     * Also sets the time range fields {@link #getStartTime} and
     * {@link #getEndTime}. 
     * 
     * @param plannedStart Scheduled start date:time for the block, if known.
     * @param plannedEnd Scheduled end date:time for the block, if known.
     * @throws IllegalTransitionException Thrown if the queued status isn't valid for the
     *     ExecutionBlock.
     */
    public void queue(Date plannedStart, Date plannedEnd) throws IllegalTransitionException
    {
        // The status changes before the times are set, so the SchedulingBlock recompute in
        // changeStatusTo sees the previous times. A refused transition throws before either time
        // is touched.
        changeStatusTo(ExecutionStatus.QUEUED, OBEY_TRANSITION_RULES);
        // A null planned start means now. A null planned end means the late date, so the planned
        // window stays open-ended.
        startTime = (plannedStart != null) ? plannedStart : new Date();
        endTime = (plannedEnd != null) ? plannedEnd : DateUtility.createLateDate();
    }
    
    /**
     * Advances the state machine to {@link ExecutionStatus#RUNNING}.
     * This status is only valid for the current ExecutionBlock if
     * it is {@link ExecutionStatus#QUEUED}.
     * 
     * Also sets the time range fields {@link #getStartTime} and
     * {@link #getEndTime}. 
     * 
     * @param start Date:time that execution began.
     * @param plannedEnd Planned end for the execution.
     * @throws IllegalTransitionException Thrown if not legal from current status.
     */
    public void execute(Date start, Date plannedEnd) throws IllegalTransitionException
    {
        changeStatusTo(ExecutionStatus.RUNNING, OBEY_TRANSITION_RULES);
        startTime = (start != null) ? start : new Date();
        endTime = (plannedEnd != null) ? plannedEnd : DateUtility.createLateDate();
    }

    /**
     * Executor controlled transition to a pending status. This may be marked as a success or a failure.
     *
     * @param probableSuccess Is probable success.
     * @param timeAtStop Date:time at which execution stopped; now if <code>null</code>.
     * @throws IllegalTransitionException Thrown if not legal from current status.
     */
    public void stop(boolean probableSuccess, Date timeAtStop) throws IllegalTransitionException
    {
        ExecutionStatus newStatus = (probableSuccess) ?
            ExecutionStatus.PENDING_COMPLETION : ExecutionStatus.PENDING_FAILURE; 
        // Legal only from RUNNING, or between the two pending statuses. Only the end time is
        // updated; the start from execute is kept.
        changeStatusTo(newStatus, OBEY_TRANSITION_RULES);

        // The stop time becomes the end time, so complete() and fail(String) without a date reuse
        // it.
        endTime = (timeAtStop != null) ? timeAtStop : new Date();
    }
    
    /**
     * Executor controlled transition to the final status of failed. 
     *
     * @param timeAtFailure {@link Date} at which the failure occurred.
     * @param reason Reason for the failure. This is currently unused.
     * 
     * @throws IllegalTransitionException Thrown if not legal from current status.
     */
    public void fail(Date timeAtFailure, String reason)
        throws IllegalTransitionException
    {
        changeStatusTo(ExecutionStatus.FAILED, OBEY_TRANSITION_RULES);

        endTime = (timeAtFailure != null) ? timeAtFailure : new Date();
    }

    /**
     * Failure without a timestamp argument; the current end time is kept.
     * 
     * @param reason Ignored at this point.
     * 
     * @throws IllegalTransitionException Thrown if not legal from current status.
     */
    public void fail(String reason)
        throws IllegalTransitionException
    {
        // Passes the current end time (normally set by stop). If it is null, the overload records
        // the current time.
        fail(endTime, reason);
    }
    
    /**
     * Changes a COMPLETED block to FAILED, ignoring transition rules.
     * Blocks in any other status are left unchanged.
     * 
     * @param failureReason Currently unused.
     */
    public void changeStatusFromCompletedToFailed(String failureReason)
    {
        if (getExecutionStatus().equals(ExecutionStatus.COMPLETED))
        {
            try
            {
                // This bypasses the transition table, which allows nothing out of COMPLETED. The
                // exception cannot occur when forcing, so it is rethrown unchecked.
                changeStatusTo(ExecutionStatus.FAILED, FORCE_PERMISSION);
            }
            catch (IllegalTransitionException ex)
            {
                throw new RuntimeException(
                    "PROGRAMMER ERROR: Unexpected IllegalTransitionException.", ex);
            }
            // Reset after the status change, keeping the rule that only COMPLETED blocks carry a
            // nonzero iteration.
            successfulIteration = 0; // Reset the successful iteration number.
        }
    }

    /**
     * Executor controlled transition to the final status of completed.
     * Records the successful iteration number from the containing
     * SchedulingBlock, if any.
     * 
     * @param timeOfCompletion {@link Date} for completion time.
     * @throws IllegalTransitionException Thrown if not legal from current status.
     */
    public void complete(Date timeOfCompletion)
        throws IllegalTransitionException
    {
        // COMPLETED is reachable only from a pending status, and being final it triggers the
        // SchedulingBlock recompute in changeStatusTo.
        changeStatusTo(ExecutionStatus.COMPLETED, OBEY_TRANSITION_RULES);

        endTime = (timeOfCompletion != null) ? timeOfCompletion : new Date();

        if (schedBlock != null)
        {
            // The count is read after the status has become COMPLETED. A detached block keeps
            // zero.
            successfulIteration = schedBlock.getCompletedCount(); 
        }
    }

    /**
     * Completes the object without an explicitly supplied date:time of completion.
     * 
     * @throws IllegalTransitionException Thrown if not legal from current status.
     */
    public void complete()
        throws IllegalTransitionException
    {
        // Reuses the end time recorded by stop. A null end time becomes now.
        complete(endTime);
    }

    /**
     * Abort the execution of this ExecutionBlock by removing it from its
     * SchedulingBlock.
     * 
     * @return <code>true</code> if the block was removed. If the
     *     ExecutionBlock was not associated with a SchedulingBlock
     *     or is in a final state, an abort was not attempted.
     */
    public boolean abort()
    {
        boolean aborted = false;
        // Final blocks are never removed, so history is kept. The return value comes from
        // removeExecutionBlock; the status of this block is not changed here.
        if (!getExecutionStatus().isFinal() && hasSchedulingBlock())
        {
            aborted =  getSchedulingBlock().removeExecutionBlock(this);
        }
        return aborted;
    }

    
    /**
     * XmlSerializable interface implementation: Returns an XML string representation for this object.
     * 
     * @return An XML representation for this object.
     * @throws XmlSerializationException Thrown on exceptional conditions in the serialization.
     */
    @Override
    public String toXml() throws XmlSerializationException
    {
        try
        {
            return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
        }
        catch(JAXBException ex)
        {
            throw new XmlSerializationException(ex);
        }
    }

    /**
     * Writes an XML representation of this object to the given writer.
     * 
     * @param writer Destination of the XML.
     * @throws JAXBException Thrown on exceptional conditions in the writing.
     */
    public void writeAsXmlTo(Writer writer)
        throws JAXBException
    {
        ModelUtility.getSharedInstance().getJaxbUtility().writeObjectAsXmlTo(writer, this, null);
    }
    
    /**
     * Utility method to create an ExecutionBlock from its XML representation.
     *
     * @param xmlFile Path of the XML file to read.
     * @return ExecutionBlock determined from XML.
     * 
     * @throws JAXBException Thrown on exceptional conditions in the reading.
     * @throws XMLStreamException Thrown on exceptional conditions in the reading.
     * @throws FileNotFoundException Thrown on exceptional conditions in the reading.
     */
    public static ExecutionBlock fromXml(String xmlFile)
        throws JAXBException, XMLStreamException, FileNotFoundException
    {
        return ModelUtility.getSharedInstance().getJaxbUtility().xmlFileToObject(xmlFile,
            ExecutionBlock.class);
    }

    public static ExecutionBlock fromXml(Reader reader)
        throws JAXBException, XMLStreamException
    {
        return ModelUtility.getSharedInstance().getJaxbUtility().readObjectAsXmlFrom(reader,
            ExecutionBlock.class, null);
    }

    /**
     * This implementation of clone resets the identifying information and
     * detaches the clone from any SchedulingBlock.
     * 
     * @return Clone of this object, with identifying information reset.
     */
    @Override
    public ExecutionBlock clone()
    {
        ExecutionBlock clone = null;
        
        try
        {
            // super.clone is shallow. Every mutable field that must not be shared is replaced
            // below.
            clone = (ExecutionBlock)super.clone();
            clone.id = Identifiable.UNIDENTIFIED;
            clone.rowVersion = null;
            // A new random xmlId keeps the clone from sharing an XML ID with the original.
            clone.xmlId = "execBlock-" + UUID.randomUUID().toString();
            // The clone is detached; a SchedulingBlock must adopt it explicitly.
            clone.schedBlock = null;

            clone.execStatusChangeDate  = (Date)this.execStatusChangeDate.clone();
            clone.startTime = (startTime == null) ? null : (Date)startTime.clone();
            clone.endTime = (endTime == null) ? null : (Date)endTime.clone();
            // Each priority is cloned into a new map, so changing the clone's priorities leaves
            // the original's untouched.
            clone.obsPriorities = new HashMap<ObservationPriorityType, ObservationPriority>();
        
            for(ObservationPriority p : obsPriorities.values())
            {
                clone.obsPriorities.put(p.getType(), p.clone());
            }
            
            // scriptExecutions is copied into a new list, so adding or removing script executions
            // on the clone leaves the original's list untouched.
            clone.setScriptExecutions(new ArrayList<ScriptExecution>(scriptExecutions));
            clone.setScriptExecutionsString(new ArrayList<String>(scriptExecutionsString));
            clone.setScriptExecutionStatuses(new ArrayList<Boolean>(scriptExecutionStatuses));
            
            clone.setInitialApi(hasInitialApi() ? getInitialApi().clone() : null);
            clone.setInitialWindSpeed(hasInitialWindSpeed() ? getInitialWindSpeed().clone() : null);
            // comments and successfulIteration come across through the shallow copy. Strings are
            // immutable, so sharing comments is harmless.
            clone.setUserDefinedValues(new TreeMap<String, String>(this.getUserDefinedValues()));
            
            
            return clone;
        }
        catch(CloneNotSupportedException ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * ExecutionBlock equality is defined by value, ignoring the identifiers and
     * the containing SchedulingBlock. These must be equal: the successful
     * iteration number, {@link #execStatus}, {@link #execStatusChangeDate},
     * {@link #startTime}, {@link #endTime}, {@link #comments},
     * {@link #getInitialApi()}, {@link #getInitialWindSpeed()}, the
     * observation priorities, the user defined values and the script
     * executions, their strings and their statuses.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        else if (o == this)
        {
            return true;
        }
        else if (!o.getClass().equals(this.getClass()))
        {
            return false;
        }
        else
        {
            ExecutionBlock other = (ExecutionBlock)o;
            // The id, rowVersion, xmlId, idx and SchedulingBlock are left out, so a clone with
            // unchanged values equals its original.
            return (other.successfulIteration == successfulIteration) &&
                other.execStatus.equals(execStatus) &&
                other.execStatusChangeDate.equals(execStatusChangeDate) &&
                ObjectUtility.objectsAreEqual(other.startTime, startTime) &&
                ObjectUtility.objectsAreEqual(other.endTime, endTime) &&
                other.comments.equals(comments) &&
                ObjectUtility.objectsAreEqual(other.getInitialApi(), getInitialApi()) &&
                ObjectUtility.objectsAreEqual(other.getInitialWindSpeed(), getInitialWindSpeed()) &&
                other.obsPriorities.equals(obsPriorities) &&
                other.getUserDefinedValues().equals(getUserDefinedValues()) &&
                other.getScriptExecutions().equals(getScriptExecutions()) &&
                other.getScriptExecutionsString().equals(getScriptExecutionsString()) &&
                other.getScriptExecutionStatuses().equals(getScriptExecutionStatuses());
        }
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        
        // Uses a subset of the fields compared in equals, so equal blocks always hash alike.
        // Script executions are not hashed.
        result = 37*result + successfulIteration;
        result = 37*result + execStatus.hashCode();
        result = 37*result + execStatusChangeDate.hashCode();
        // Null times and missing optional values are skipped rather than hashed as zero; this
        // stays consistent with equals.
        if (startTime != null)
        {
            result = 37*result + startTime.hashCode();
        }
        if (endTime != null)
        {
            result = 37*result + endTime.hashCode();
        }
        result = 37*result + comments.hashCode();
        if (hasInitialApi())
        {
            result = 37*result + getInitialApi().hashCode();
        }
        if (hasInitialWindSpeed())
        {
            result = 37*result + getInitialWindSpeed().hashCode();
        }
        result = 37*result + obsPriorities.hashCode();
        result = 37*result + getUserDefinedValues().hashCode();
        
        return result;
    }
}
