/*
 * Holds one run of a script inside an ExecutionBlock and moves its execution status through queue,
 * execute, stop, complete and fail. Each of these checks the move against the current
 * ExecutionStatus before touching any start or end time. Every status change stamps
 * execStatusChangeDate and asks the owning block to recompute its time used. The methods that
 * store an end time after the status change recompute again, so the block sees the new time. JAXB
 * reads and writes the object through annotated fields and accessors. equals and hashCode compare
 * content only.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.util.DateUtility;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.IllegalTransitionException;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.xml.XMLTransform;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
 * A "run" of a script on the hardware, with its antennas, times, status and correlator instructions.
 */
@XmlRootElement
public class ScriptExecution implements Cloneable, Identifiable, XmlSerializable {
    /**
     * Text held when no script has been given; hasScript treats it, like an empty string, as no
     * script.
     */
    private static final String EMPTY_SCRIPT = "# This script is empty.";

    private Long id;

    /**
     * The constructor and clone each generate a fresh random UUID-based value, so instances do not
     * share this XML id.
     */
    @XmlAttribute(required = true)
    @XmlID
    String xmlId;

    /**
     * The owning block may be null, and every shown use goes through hasExecutionBlock first.
     */
    private ExecutionBlock executionBlock;

    // The Antennas used by this Script
    private Set<String> antennas;

    // When this execution started; may differ from when it was scheduled.
    @XmlAttribute(required = false)
    private Date startTime;

    @XmlAttribute(required = false)
    private Date endTime;

    @XmlAttribute(required = false)
    private String reasonForFailure;

    /**
     * The private setter maps null to NOT_SCHEDULED, and equals and hashCode dereference this
     * field directly.
     */
    private ExecutionStatus execStatus;

    /**
     * Stamped with the current time on each status change through changeStatusTo; the XML setter
     * falls back to now when no date is given.
     */
    private Date execStatusChangeDate;

    /**
     * Stored as a plain hour count: getAntennaDownTime wraps it in a TimeDuration, and the
     * TimeDuration setter converts back to hours.
     */
    @XmlAttribute(required = false)
    private double antennaDownHours;

    // The script to run
    private StringBuilder execScript;

    /**
     * Kept in plain form in memory; XML encoding happens only in getCorrelatorCommands and
     * decoding only in setCorrelatorCommands.
     */
    private List<String> correlatorInstructions;

    private Long rowVersion = null;

    /**
     * Set by package code through setIdx, and left out of XML, equals and hashCode.
     */
    @XmlTransient
    private int idx;

    public ScriptExecution() {
        this(null);
    }

    /**
     * Creates an instance for the given executionBlock
     *
     * @param container
     */
    public ScriptExecution(ExecutionBlock container) {
        xmlId = "scriptExecution-" + UUID.randomUUID().toString();

        executionBlock = container;
        antennas = new HashSet<String>();
        correlatorInstructions = new ArrayList<String>();

        // Defaults: no id, no times, reason n/a, NOT_SCHEDULED status stamped now, zero down time
        // and the empty-script text.
        id = Identifiable.UNIDENTIFIED;
        startTime = null;
        endTime = null;
        reasonForFailure = "n/a";
        execStatus = ExecutionStatus.NOT_SCHEDULED;
        execStatusChangeDate = new Date();
        antennaDownHours = 0.0;
        execScript = new StringBuilder(EMPTY_SCRIPT);
    }

    /**
     * @return the id
     */
    @Override
    @XmlAttribute
    public Long getId() {
        return this.id;
    }

    private void setId(Long id) {
        this.id = id;
    }

    /**
     * Resets the id and rowVersion together, as clone also does.
     */
    @Override
    public void clearId() {
        this.id = Identifiable.UNIDENTIFIED;
        this.rowVersion = null;
    }

    void setIdx(int idx) {
        this.idx = idx;
    }

    /**
     * Sets the execution block without further checks.
     *
     * @param newExecutionBlock
     */
    void simplySetExecutionBlock(ExecutionBlock newExecutionBlock) {
        this.executionBlock = newExecutionBlock;
    }

    /**
     * parent execution block
     *
     * @return executionBlock
     */
    public ExecutionBlock getExecutionBlock() {
        return executionBlock;
    }

    /**
     * Returns true if an associated ExecutionBlock exists.
     *
     * @return whether an associated execution block exists
     */
    public boolean hasExecutionBlock() {
        return executionBlock != null;
    }

    /**
     * Adds one antenna to the existing set rather than replacing it, and rebuilds the set first if
     * it is null. A duplicate name is absorbed by the HashSet.
     */
    public void setSingleSubarrayAntenna(String userSelection) {

        if (antennas == null) {
            antennas = new HashSet<String>();
            antennas.add(userSelection);
        } else {

            antennas.add(userSelection);
        }
    }

    /**
     * Also adds to the current antennas instead of replacing them; a null collection fails inside
     * addAll.
     */
    public void setAntennas(Collection<String> userSelectionCollection) {

        if (antennas == null) {
            antennas = new HashSet<String>();
            antennas.addAll(userSelectionCollection);
        } else {

            antennas.addAll(userSelectionCollection);
        }
    }

    /**
     * Returns the live set, so changes made by callers reach this object.
     */
    @XmlElement
    public Set<String> getAntennas() {
        return antennas;
    }

    /**
     * set the executable script
     *
     * @param newScript
     */
    @XmlTransient
    public void setExecScript(StringBuilder newScript) {
        // The existing builder is emptied and refilled rather than replaced, and a null script
        // falls back to the empty-script text, so execScript is never null.
        execScript.delete(0, execScript.length());
        if (newScript != null) {
            execScript.append(newScript);
        } else {
            execScript.append(EMPTY_SCRIPT);
        }
    }

    /**
     * @return the execScript
     */
    public StringBuilder getExecScript() {
        // return a copy, to prevent outside changes to the instance script.
        return new StringBuilder().append(execScript);
    }

    /**
     * XML entry point for the script text; a null value becomes the empty-script text through
     * setExecScript.
     */
    @XmlElement
    public void setExecutionScript(String newScript) {
        setExecScript(newScript == null ? null : new StringBuilder(newScript));
    }

    public String getExecutionScript() {
        return execScript.toString();
    }

    /** @return list of correlator instructions for this script instance. */
    public List<String> getCorrelatorInstructions() {
        // Returns the live list, not a copy.
        return correlatorInstructions;
    }

    /**
     * Replaces the correlator instructions; a null argument clears them.
     *
     * @param replacements
     */
    private void setCorrelatorInstructions(List<String> replacements) {
        // A non-null list is adopted itself, not copied, so later changes by the caller show here;
        // null empties the current list in place.
        if (replacements != null)
            correlatorInstructions = replacements;
        else
            correlatorInstructions.clear();
    }

    /**
     * Decodes each XML value with XMLTransform before storing it; a null array just leaves the
     * list empty.
     */
    @XmlElementWrapper(name = "correlatorInstructionsList")
    @XmlElement(name = "correlatorInstructions")
    private void setCorrelatorCommands(String[] replacements) {
        correlatorInstructions.clear();

        if (replacements != null) {
            for (String s : replacements) {
                correlatorInstructions.add(XMLTransform.decode(s));
            }
        }
    }

    /**
     * Encodes each instruction for XML in list order, and returns null instead of an empty array
     * when there are none.
     */
    private String[] getCorrelatorCommands() {

        if (correlatorInstructions.isEmpty()) {
            return null;
        } else {

            String[] commands = new String[correlatorInstructions.size()];

            for (int i = 0; i < commands.length; i++) {
                commands[i] = XMLTransform.encode(correlatorInstructions.get(i));
            }

            return commands;
        }
    }

    /**
     * Only a FAILED status counts as aborted here.
     */
    boolean wasAborted() {
        return ExecutionStatus.FAILED.equals(getExecutionStatus());
    }

    /**
     * Returns indication of whether this belongs to a test execution block.
     *
     * @return true if the associated execution block exists and is a test.
     */
    public boolean isTest() {
        return hasExecutionBlock() && getExecutionBlock().isTest();
    }

    /**
     * get the date when the execution status last changed
     */
    public Date getExecutionStatusChangeDate() {
        return execStatusChangeDate;
    }

    /**
     * @return the execution status
     */
    public ExecutionStatus getExecutionStatus() {
        return execStatus;
    }

    /**
     * Used when reading XML: a missing status becomes NOT_SCHEDULED. Unlike changeStatusTo, this
     * setter checks no transition, leaves the change date alone and triggers no recomputation.
     */
    @XmlAttribute(required = true)
    private void setExecutionStatus(ExecutionStatus newStatus) {
        execStatus = newStatus != null ? newStatus : ExecutionStatus.NOT_SCHEDULED;
    }

    /**
     * Also used when reading XML; a missing date becomes the current time.
     */
    @XmlAttribute(required = true)
    private void setExecutionStatusChangeDate(Date newDate) {
        execStatusChangeDate = newDate != null ? newDate : new Date();
    }

    /**
     * Change the execution start & end dates. Do not allow a change of these properties without changing both.
     *
     * @param newStart
     * @param newEnd
     */
    public void changeStartAndEndTimes(Date newStart, Date newEnd) {
        // An end without a start is rejected, and so is a start after the end. Equal times pass,
        // and a start with a null end is allowed. For example, start 10:00 with end 09:00 throws,
        // while start 10:00 with end null stores both, and getEndTime later reports 10:00.
        if (newEnd != null) {
            if (newStart == null)
                throw new IllegalArgumentException("If newStart is null, newEnd must also be null.");
            if (newStart.compareTo(newEnd) > 0)
                throw new IllegalArgumentException("newStart cannot be after newEnd.");
        }
        this.startTime = newStart;
        this.endTime = newEnd;
        recomputeTimeUsed();
    }

    /**
     * Only a final status lets the block recompute, so editing the times of a queued or running
     * execution leaves the block's time used alone.
     */
    private void recomputeTimeUsed() {
        if (execStatus.isFinal() && hasExecutionBlock())
            getExecutionBlock().recomputeTimeUsed();
    }

    /**
     * A missing start is reported as DateUtility's late date instead of null.
     */
    public Date getStartTime() {
        return startTime == null ? DateUtility.createLateDate() : startTime;
    }

    /**
     * A missing end is reported as the start, so an unfinished run has zero length.
     */
    public Date getEndTime() {
        return endTime == null ? getStartTime() : endTime;
    }

    public TimeInterval getExecutionInterval() {
        Date tStart = getStartTime();
        Date tEnd = getEndTime();

        // Clamps the start so the interval never runs backwards. With start 12:00 and end 11:00,
        // both become 11:00 and the duration is zero.
        if (tStart.compareTo(tEnd) > 0)
            tStart = tEnd;

        return new TimeInterval(tStart, tEnd);
    }

    public TimeDuration getExecutionDuration() {
        return getExecutionInterval().getDuration();
    }

    public TimeDuration getExecutionDurationSidereal() {
        return LocalSiderealTime.solarToSidereal(getExecutionDuration());
    }

    /**
     * These are values for changeStatusTo's forcePermission flag. OBEY_TRANSITION_RULES is false,
     * which makes changeStatusTo consult mayChangeStatusTo; FORCE_PERMISSION is true, which skips
     * that check.
     */
    private static boolean OBEY_TRANSITION_RULES = false;
    private static boolean FORCE_PERMISSION = true;

    private void changeStatusTo(ExecutionStatus newStatus, boolean forcePermission) throws IllegalTransitionException {

        // The check runs before any field changes, so a refused transition leaves the status,
        // change date and times untouched; on a test block the exception carries an extra
        // explanation.
        if (!forcePermission && !mayChangeStatusTo(newStatus)) {
            String explanation = isTest() ? "May not make this status transition on a TEST block." : "";
            throw new IllegalTransitionException("executionStatus", getExecutionStatus().toString(), newStatus
                    .toString(), explanation);
        }

        execStatus = newStatus;
        execStatusChangeDate = new Date();

        // Anything that affects the execution status may have an indirect effect on totalTimeUsed.
        if (hasExecutionBlock())
            getExecutionBlock().recomputeTimeUsed();
    }

    /**
     * The allowed next statuses come from the current ExecutionStatus; on a test block even an
     * allowed move passes only if it goes back to NOT_SCHEDULED.
     */
    boolean mayChangeStatusTo(ExecutionStatus newStatus) {
        boolean allowed = getExecutionStatus().validNextStatuses().contains(newStatus);

        // If isTest(), we only allow a transition BACK to NOT_SCHEDULED.
        if (allowed && isTest())
            allowed = newStatus.equals(ExecutionStatus.NOT_SCHEDULED);

        return allowed;
    }

    /**
     * Times are set only after the status change succeeds, so a refused transition keeps the old
     * times. A null start means now and a null end means the late date.
     */
    public void queue(Date plannedStart, Date plannedEnd) throws IllegalTransitionException {
        changeStatusTo(ExecutionStatus.QUEUED, OBEY_TRANSITION_RULES);
        startTime = plannedStart != null ? plannedStart : new Date();
        endTime = plannedEnd != null ? plannedEnd : DateUtility.createLateDate();
    }

    public void execute(Date start, Date plannedEnd) throws IllegalTransitionException {
        changeStatusTo(ExecutionStatus.RUNNING, OBEY_TRANSITION_RULES);
        startTime = start != null ? start : new Date();
        endTime = plannedEnd != null ? plannedEnd : DateUtility.createLateDate();
    }

    /**
     * Moves to PENDING_COMPLETION or PENDING_FAILURE according to the flag and sets only the end
     * time, defaulting to now; the start time is kept.
     */
    public void stop(boolean probableSuccess, Date timeAtStop) throws IllegalTransitionException {
        ExecutionStatus newStatus =
                    probableSuccess ? ExecutionStatus.PENDING_COMPLETION : ExecutionStatus.PENDING_FAILURE;
        changeStatusTo(newStatus, OBEY_TRANSITION_RULES);
        endTime = timeAtStop != null ? timeAtStop : new Date();
    }

    public void fail(Date timeAtFailure, String reason) throws IllegalTransitionException {
        changeStatusTo(ExecutionStatus.FAILED, OBEY_TRANSITION_RULES);
        endTime = timeAtFailure != null ? timeAtFailure : new Date();
        // changeStatusTo already recomputed the block's time with the old end time, so
        // recomputation runs again once the failure time is stored. A null or empty reason is then
        // stored as Unknown.
        recomputeTimeUsed();
        reasonForFailure = (reason != null && reason.length() > 0) ? reason : "Unknown";
    }

    /**
     * Passes the current end time, which fail replaces with now if it is null.
     */
    public void fail(String reason) throws IllegalTransitionException {
        fail(endTime, reason);
    }

    /**
     * Exception to status transition rules:  Allow completed execution to subsequently fail.
     *
     * @param failureReason
     */
    public void changeStatusFromCompletedToFailed(String failureReason) {
        // Only a COMPLETED execution is changed; for any other status both the status and the
        // reason stay as they were.
        if (getExecutionStatus().equals(ExecutionStatus.COMPLETED)) {
            try {
                changeStatusTo(ExecutionStatus.FAILED, FORCE_PERMISSION);
            } catch (IllegalTransitionException ex) {
                // With permission forced, changeStatusTo skips the only path that throws, so this
                // catch only turns the checked exception into an unchecked one.
                throw new RuntimeException("PROGRAMMER ERROR: Unexpected IllegalTransitionException.", ex);
            }
            reasonForFailure = (failureReason != null && failureReason.length() > 0) ? failureReason : "Unknown";
        }
    }

    public String getReasonForFailure() {
        return reasonForFailure != null ? reasonForFailure : "n/a";
    }

    /**
     * As in fail, time used is recomputed again after the completion time is stored.
     */
    public void complete(Date timeOfCompletion) throws IllegalTransitionException {
        changeStatusTo(ExecutionStatus.COMPLETED, OBEY_TRANSITION_RULES);
        endTime = timeOfCompletion != null ? timeOfCompletion : new Date();
        recomputeTimeUsed();
    }

    public void complete() throws IllegalTransitionException {
        complete(endTime); // Will default to NOW if endTime is still NULL.
    }

    /**
     * Serialises through the shared JAXB utility and wraps any JAXBException in
     * XmlSerializationException.
     */
    @Override
    public String toXml() throws XmlSerializationException {
        try {
            return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
        } catch (JAXBException ex) {
            throw new XmlSerializationException(ex);
        }
    }

    public void writeAsXmlTo(Writer writer) throws JAXBException {
        ModelUtility.getSharedInstance().getJaxbUtility().writeObjectAsXmlTo(writer, this, null);
    }

    /**
     * Both fromXml overloads read an ExecutionBlock rather than a single ScriptExecution, here
     * from the named XML file.
     */
    public static ExecutionBlock fromXml(String xmlFile) throws JAXBException, XMLStreamException,
                FileNotFoundException {
        return ModelUtility.getSharedInstance().getJaxbUtility().xmlFileToObject(
                    xmlFile,
                    ExecutionBlock.class);
    }

    public static ExecutionBlock fromXml(Reader reader) throws JAXBException, XMLStreamException {
        return ModelUtility.getSharedInstance().getJaxbUtility().readObjectAsXmlFrom(
                    reader,
                    ExecutionBlock.class,
                    null);
    }

    /**
     * False for an empty script and for one still holding the empty-script text.
     */
    public boolean hasScript() {
        String script = getExecutionScript();
        return script.length() > 0 && !script.equals(EMPTY_SCRIPT);
    }

    @XmlTransient
    public TimeDuration getAntennaDownTime() {
        // BigDecimal.valueOf uses the double's decimal string form, so 1.5 hours stays exactly
        // 1.5.
        BigDecimal hours = BigDecimal.valueOf(antennaDownHours);
        return new TimeDuration(hours, TimeUnits.HOUR);
    }

    public void setAntennaDownTime(TimeDuration downTime) {
        antennaDownHours = downTime.toUnits(TimeUnits.HOUR).doubleValue();
    }

    /**
     * Rejects negative, infinite and NaN values, while zero is accepted; the TimeDuration overload
     * above does no such check.
     */
    public void setAntennaDownTime(double downHours) {
        if (downHours < 0 || Double.isInfinite(downHours) || Double.isNaN(downHours))
            throw new IllegalArgumentException("downHours must be finite positive number.");
        this.antennaDownHours = downHours;
    }

    // ==========================================================================
    // ----- cloning
    // --------------------------------------------------
    @Override
    public ScriptExecution clone() {
        ScriptExecution clone = null;
        try {
            // The copy keeps the same executionBlock, idx and reason string. It gets an
            // UNIDENTIFIED id, no rowVersion and a fresh random XML id, plus its own dates,
            // script, instructions and antennas.
            clone = (ScriptExecution) super.clone();
            // super.clone() makes only a shallow copy, so mutable fields are copied below.

            clone.id = Identifiable.UNIDENTIFIED;
            clone.rowVersion = null;

            clone.xmlId = "execBlock-" + UUID.randomUUID().toString();

            clone.execStatusChangeDate = (Date)execStatusChangeDate.clone();
            clone.execScript = new StringBuilder(execScript);
            clone.startTime = startTime == null ? null : (Date)startTime.clone();
            clone.endTime = endTime == null ? null : (Date)endTime.clone();

            clone.correlatorInstructions = new ArrayList<String>(correlatorInstructions);
            // A null antenna set stays null in the copy; the antenna setters rebuild it on first
            // use.
            clone.antennas = antennas == null ? null : new HashSet<String>(antennas);

        } catch (CloneNotSupportedException ex) {
            // This exception should never occur. If it does, it is a programmer error.
            throw new RuntimeException(ex);
        }
        return clone;
    }

    /**
     * Equality covers status, change date, reason, times, down hours, script text and correlator
     * instructions. The id, XML id, rowVersion, owning block, antennas and idx are ignored, so a
     * fresh clone equals its source.
     */
    @Override
    public boolean equals(Object o) {
        // Easy checks.
        if (o == null)
            return false;
        if (o == this)
            return true;
        if (!o.getClass().equals(this.getClass()))
            return false;

        // Compare my fields to the passed object's fields.
        ScriptExecution other = (ScriptExecution)o;
        // Null start or end times are compared through ObjectUtility; the script length check is a
        // cheap shortcut before the text comparison.
        return other.antennaDownHours == this.antennaDownHours
               && other.execStatus.equals(this.execStatus)
               && other.execStatusChangeDate.equals(this.execStatusChangeDate)
               && other.reasonForFailure.equals(this.reasonForFailure)
               && ObjectUtility.objectsAreEqual(other.startTime, this.startTime)
               && ObjectUtility.objectsAreEqual(other.endTime, this.endTime)
               && other.execScript.length() == this.execScript.length()
               && other.execScript.toString().equals(this.execScript.toString())
               && other.correlatorInstructions.equals(this.correlatorInstructions);
    }

    /**
     * Hashes the same fields that equals compares and skips absent start or end times, so equal
     * instances hash alike.
     */
    @Override
    public int hashCode() {
        // Primes for computing hash.
        int result = 17;
        result = 37 * result + new Double(antennaDownHours).hashCode();
        result = 37 * result + execStatus.hashCode();
        result = 37 * result + execStatusChangeDate.hashCode();
        result = 37 * result + reasonForFailure.hashCode();
        if (this.startTime != null)
            result = 37 * result + startTime.hashCode();
        if (this.endTime != null)
            result = 37 * result + endTime.hashCode();
        result = 37 * result + execScript.toString().hashCode();
        result = 37 * result + correlatorInstructions.hashCode();
        return result;
    }

}
