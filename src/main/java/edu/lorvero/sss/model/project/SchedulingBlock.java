package edu.lorvero.sss.model.project;

import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.JulianDate;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.measure.TimeOfDay;
import edu.lorvero.sss.measure.TimeOfDayInterval;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.UserAccountable;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.schedblock.SchedulingBlockValidator;
import edu.lorvero.sss.model.schedblock.SchedulingBlockVisitor;
import edu.lorvero.sss.util.DateUtility;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.IllegalTransitionException;
import edu.lorvero.sss.util.KeyValue;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.validation.Validatable;
import edu.lorvero.sss.validation.Validator;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.math.BigDecimal;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents the smallest schedulable unit of observing of a program block.
 * Each attempt to run it is recorded as an execution block; it is done once
 * as many executions have completed as were authorized.
 * <p>
 * Its scheduling status moves NOT_SUBMITTED, SUBMITTED, APPROVED, SCHEDULABLE
 * through {@link #submit}, {@link #approve} and {@link #bless}; it may be
 * taken back to NOT_SUBMITTED with {@link #unsubmit} or ended with
 * {@link #expire}.
 * </p>
 */
@XmlType(name = "abstractSchedulingBlock", propOrder = {
  "createdBy",
  "createdOn",
  "lastUpdatedBy",
  "lastUpdatedOn",
  "comments",
  "preferredDateRange",
  "lstStartRanges",
  "environmentalConstraints",
  "xmlObsPriorityValues",
  "xmlUserDefinedValues",
  "serviceCalibrations",
  "execBlocks",
})
public abstract class SchedulingBlock
  implements Identifiable, UserAccountable, Validatable, Cloneable, XmlSerializable, HasObsPriorityValues
{
  // Name of a new block until setName is given a non-empty one. A clone keeps the name of its
  // source.
  private static final String DEFAULT_NAME = "[New Scheduling Block]";

  /** Dates of scheduling blocks are entered and shown in this zone. */
  public static final TimeZone PREFERRED_DATE_ZONE = TimeZone.getTimeZone("UTC");

  /** Nothing is scheduled on or after this date; it ends the default preferred date range. */
  public static final ZonedDateTime APOCALYPSE_DATE =
    ZonedDateTime.of(2100, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC);

  // ======================================================================
  // Instance variables

  private Long   id;
  private String name;

  // Built from a random UUID here and again in clone, so that every block in a document has its
  // own ID and parent references written with XmlIDREF resolve to exactly one block.
  @XmlAttribute(required = true)
  @XmlID
  String xmlId;  // dummy ID used in XML import

  private Long createdBy;
  private Date createdOn;
  private Long lastUpdatedBy;
  private Date lastUpdatedOn;

  private ProgramBlock programBlock;

  /** Another block of the same program block, or null. */
  private SchedulingBlock parentBlock;

  private SchedulingType   schedulingType;
  private SchedulingStatus schedulingStatus;

  /** How many successful executions are wanted. */
  private int authorizedCount;

  /** The least number of days between two executions; zero for no limit. */
  @XmlAttribute(required = false)
  private int minDaysRepeat;

  /** Only a FIXED_DATE block has one. */
  private Date fixedStartTime;

  private TimeInterval preferredDateRange;

  private List<TimeOfDayInterval> lstStartRanges;

  private EnvironmentalConstraints environmentalConstraints;

  @XmlElement
  private String comments;

  private SortedMap<String, String> userDefinedValues;

  private SortedMap<ObservationPriorityType, Double> obsPriorityValues;

  private List<ServiceCalibration> serviceCalibrations;

  /** We never throw away these execution blocks, even when failed. */
  private List<ExecutionBlock> execBlocks;

  /** Hours of one execution, as last calculated; null until calculated. */
  @XmlAttribute(required = false)
  private Double cachedHoursPerIteration;

  // Caches computed from the execution blocks.
  private int    completedCount;
  private double hoursUsedSuccess;
  private double hoursUsedFailure;

  /** How many scans (or script) need each receiver band. */
  private SortedMap<ReceiverBand, Integer> receiversNeeded;

  // Null until stored. clearId and clone both reset it together with the id.
  private Long rowVersion = null;

  // Not written to XML; set through setIdx.
  @XmlTransient
  private int idx;

  // ======================================================================
  // Constructors

  public SchedulingBlock() {
    this.lstStartRanges           = new ArrayList<>();
    this.userDefinedValues        = new TreeMap<>();
    this.obsPriorityValues        = new TreeMap<>();
    this.serviceCalibrations      = new ArrayList<>();
    this.execBlocks               = new ArrayList<>();
    this.receiversNeeded          = new TreeMap<>();
    // Same scheme as in clone, so a new block and a clone never share an xmlId.
    this.xmlId                    = "schedBlock-" + UUID.randomUUID().toString();
    this.id                       = Identifiable.UNIDENTIFIED;
    this.name                     = SchedulingBlock.DEFAULT_NAME;
    this.programBlock             = null;
    this.parentBlock              = null;
    this.createdBy                = UserAccountable.NULL_USER_ID;
    // createdOn and lastUpdatedOn are separate Date objects, so changing one in place leaves the
    // other alone.
    this.createdOn                = new Date();
    this.lastUpdatedBy            = UserAccountable.NULL_USER_ID;
    this.lastUpdatedOn            = new Date();
    this.schedulingType           = SchedulingType.getDefault();
    this.schedulingStatus         = SchedulingStatus.NOT_SUBMITTED;
    this.authorizedCount          = 1;
    this.minDaysRepeat            = 0;
    this.fixedStartTime           = null;
    // A new interval for each block, because setPreferredDateRange keeps the object it is given
    // rather than copying it.
    this.preferredDateRange       = makeDefaultPreferredDateRange();
    this.environmentalConstraints = new EnvironmentalConstraints();
    this.comments                 = "";
    this.cachedHoursPerIteration  = null;
    this.completedCount           = 0;
    this.hoursUsedSuccess         = 0.0d;
    this.hoursUsedFailure         = 0.0d;
  }

  // ----------------------------------------------------------------------
  /** From the early date to the apocalypse. */
  private static TimeInterval makeDefaultPreferredDateRange() {
    // Built on each call, so no two blocks share a default range that one of them could change.
    return new TimeInterval(DateUtility.createEarlyDate(), Date.from(APOCALYPSE_DATE.toInstant()));
  }

  // ======================================================================
  // Kinds of scheduling block

  public abstract boolean isNormal();

  public abstract boolean isManual();

  public abstract void host(SchedulingBlockVisitor visitor);

  /** Prepares the block for submission; runs before the status changes. */
  protected abstract void onSubmit();

  /** Rebuilds the receiver counts and returns the bands now needed. */
  public abstract List<ReceiverBand> refreshReceiversNeeded();

  /** The start assumed when no start is given. */
  public abstract Date calculateDefaultStartTime();

  /** Calculates one execution from the given start, and caches its length. */
  public abstract TimeDuration calculateTimePerExecution(JulianDate startMjd);

  // ======================================================================
  // Identifiable interface METHODS

  @Override
  @XmlAttribute
  public Long getId() {
    return id;
  }

  void setId(Long id) {
    this.id = id;
  }

  @Override
  public void clearId() {
    // The row version and every execution block's id are cleared too, so the whole tree reads as
    // never stored.
    this.id = Identifiable.UNIDENTIFIED;

    this.rowVersion = null;

    for (ExecutionBlock eb : this.execBlocks) {
      eb.clearId();
    }
  }

  // ----------------------------------------------------------------------
  public String getName() {
    return name;
  }

  // ----------------------------------------------------------------------
  @XmlAttribute(required = true)
  public void setName(String newName) {
    // A null or empty name is ignored and the current name stays. Only a non-empty name that is
    // not legal throws.
    if ((newName == null) || newName.isEmpty())
      return;

    ModelUtility mu = ModelUtility.getSharedInstance();
    if ( ! mu.isLegalName(newName))
      throw mu.illegalNameException(newName);

    this.name = newName;
  }

  void setIdx(int idx) {
    this.idx = idx;
  }

  // ----------------------------------------------------------------------
  public ProgramBlock getProgramBlock() {
    return this.programBlock;
  }

  // ----------------------------------------------------------------------
  /** Does NOT handle the complexities of doing the "right thing"
   *  with the argument program block when adding/removing this block.
   */
  void simplySetProgramBlock(ProgramBlock newProgramBlock) {
    this.programBlock = newProgramBlock;
  }

  // ----------------------------------------------------------------------
  public Project getProject() {
    return (this.programBlock != null) ? this.programBlock.getProject() : null;
  }

  // ----------------------------------------------------------------------
  /** The name of the program block, or "" without one. */
  public String getProgramName() {
    return (this.programBlock != null) ? this.programBlock.getName() : "";
  }

  // ----------------------------------------------------------------------
  /** The code of the project, or "" without one. */
  public String getProjectName() {
    Project project = getProject();
    return (project != null) ? project.getProjectCode() : "";
  }

  // ----------------------------------------------------------------------
  public boolean isTest() {
    return (this.programBlock != null) && this.programBlock.isTest();
  }

  // ----------------------------------------------------------------------
  public SchedulingBlock getParentBlock() {
    return this.parentBlock;
  }

  // ----------------------------------------------------------------------
  @XmlIDREF
  @XmlAttribute(required = false)
  public void setParentBlock(SchedulingBlock newParent) {
    // A block given as its own parent is stored as having no parent, without an exception. Only
    // that direct self-reference is refused.
    this.parentBlock = (newParent == this) ? null : newParent;
  }

  // ======================================================================
  // Scheduling

  // ----------------------------------------------------------------------
  public SchedulingType getType() {
    return this.schedulingType;
  }

  // ----------------------------------------------------------------------
  @XmlAttribute(required = true)
  public void setType(SchedulingType newType) {
    // Null falls back to the default type, so schedulingType is never null, which equals and
    // hashCode rely on.
    this.schedulingType = (newType != null) ? newType : SchedulingType.getDefault();
  }

  // ----------------------------------------------------------------------
  /** Only a block with a fixed date must run exactly once, at its start time. */
  public boolean mayBeScheduledDynamically() {
    return ! SchedulingType.FIXED_DATE.equals(this.schedulingType);
  }

  // ----------------------------------------------------------------------
  public int getAuthorizedCount() {
    return this.authorizedCount;
  }

  // ----------------------------------------------------------------------
  @XmlAttribute(required = true)
  public void setAuthorizedCount(int newCount) {
    // The count is not checked. With zero or a negative count, accept never adds an execution
    // block.
    this.authorizedCount = newCount;
  }

  // ----------------------------------------------------------------------
  public int getMinDaysRepeat() {
    return this.minDaysRepeat;
  }

  // ----------------------------------------------------------------------
  public boolean hasFixedStartTime() {
    return this.fixedStartTime != null;
  }

  // ----------------------------------------------------------------------
  /** @return the fixed start, or null if there is none. */
  public Date getFixedStartTime() {
    return this.fixedStartTime;
  }

  // ----------------------------------------------------------------------
  /** @param startTime null for no fixed start */
  @XmlAttribute(required = false)
  public void setFixedStartTime(Date startTime) {
    this.fixedStartTime = startTime;
  }

  // ----------------------------------------------------------------------
  public TimeInterval getPreferredDateRange() {
    return this.preferredDateRange;
  }

  // ----------------------------------------------------------------------
  /** A null range sets the default, from the early date to the apocalypse. */
  public void setPreferredDateRange(TimeInterval newRange) {
    this.preferredDateRange = (newRange != null) ? newRange : makeDefaultPreferredDateRange();
  }

  // ----------------------------------------------------------------------
  /** Returns the live list of LST ranges within which an execution may start. */
  public List<TimeOfDayInterval> getLstStartRanges() {
    return this.lstStartRanges;
  }

  // ----------------------------------------------------------------------
  /** The given list is kept, not copied; null sets an empty list. */
  @XmlElementWrapper(name = "lstStartRanges")
  @XmlElement(name = "lstStartRange")
  public void setLstStartRanges(List<TimeOfDayInterval> newRanges) {
    this.lstStartRanges = (newRanges != null) ? newRanges : new ArrayList<>();
  }

  // ----------------------------------------------------------------------
  /** The LST start ranges sorted by start, with ranges that overlap or touch
   *  merged; a range running past midnight may merge with the first one.
   *  For example 02:00-04:00, 22:00-01:00 and 00:30-02:00 give 22:00-04:00.
   *  When the ranges cover the whole day, the result is the one whole-day
   *  range 00:00-00:00.
   */
  public List<TimeOfDayInterval> getLstStartRangesSortedAndCompressed() {
    // Everything below is worked in seconds since midnight, and day is the length of one day in
    // those seconds.
    BigDecimal day = new TimeOfDay().getLengthOfDay().toUnits(TimeUnits.SECOND);
    List<BigDecimal[]> spans = new ArrayList<>();

    for (TimeOfDayInterval range : this.lstStartRanges) {
      // One whole-day range already covers every start, so the other ranges cannot add anything.
      if (range.spansWholeDay()) {
        return wholeDay();
      }
      BigDecimal start = secondsOf(range.getStart());
      BigDecimal end   = secondsOf(range.getEnd());
      // A range that runs past midnight ends on the next day.
      if (end.compareTo(start) < 0)
        end = end.add(day);
      // From here on each span has end at or after start. For example, 22:00-01:00 ends one day
      // after 01:00.
      spans.add(new BigDecimal[] {start, end});
    }

    // Sorted by start, a span can only overlap the last merged span, so one pass is enough.
    spans.sort(Comparator.comparing(s -> s[0]));

    List<BigDecimal[]> merged = new ArrayList<>();
    for (BigDecimal[] span : spans) {
      BigDecimal[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
      // The comparison is <= so that touching ranges merge: 00:30-02:00 and 02:00-04:00 become
      // 00:30-04:00.
      if ((last != null) && (span[0].compareTo(last[1]) <= 0)) {
        // max keeps a span that lies wholly inside the last one from shortening it.
        last[1] = last[1].max(span[1]);
      }
      else {
        // The array itself is stored, so later spans widen it in place.
        merged.add(span);
      }
    }

    // The last range may reach past midnight into the first ones.
    while (merged.size() > 1) {
      BigDecimal[] first = merged.get(0);
      BigDecimal[] last  = merged.get(merged.size() - 1);
      // The loop stops when the last span, moved back one day, still ends before the first span
      // starts. Touching still merges. Each pass removes one span, so the loop always ends.
      if (last[1].subtract(day).compareTo(first[0]) < 0)
        break;
      // The first span is moved one day later to line up with the last. For example, 22:00-01:00
      // and 00:30-04:00 become 22:00 to 04:00 of the next day.
      last[1] = last[1].max(first[1].add(day));
      merged.remove(0);
    }

    List<TimeOfDayInterval> result = new ArrayList<>();
    for (BigDecimal[] span : merged) {
      // A merged span a day or more long covers every time of day, whatever the other spans are.
      if (span[1].subtract(span[0]).compareTo(day) >= 0)
        return wholeDay();
      // The end may be more than one day's seconds when the span crosses midnight. It is passed to
      // set as it is.
      result.add(new TimeOfDayInterval(new TimeOfDay().set(span[0]), new TimeOfDay().set(span[1])));
    }
    return result;
  }

  private static BigDecimal secondsOf(TimeOfDay tod) {
    return tod.getTimeSinceMidnight().toUnits(TimeUnits.SECOND);
  }

  private static List<TimeOfDayInterval> wholeDay() {
    List<TimeOfDayInterval> result = new ArrayList<>();
    // A TimeOfDayInterval in its default state stands for the whole day, 00:00-00:00, as the
    // method doc says.
    result.add(new TimeOfDayInterval());
    return result;
  }

  // ----------------------------------------------------------------------
  @XmlElement
  public EnvironmentalConstraints getEnvironmentalConstraints() {
    return this.environmentalConstraints;
  }

  // ----------------------------------------------------------------------
  private void setEnvironmentalConstraints(EnvironmentalConstraints replacement) {
    // Null becomes a fresh default, so the constraints are never null, which equals, hashCode and
    // clone rely on.
    this.environmentalConstraints = (replacement != null) ? replacement : new EnvironmentalConstraints();
  }

  // ----------------------------------------------------------------------
  /** Returns the live list of calibrations the observatory should add. */
  @XmlElementWrapper(name = "serviceCalibrations")
  @XmlElement(name = "serviceCalibration")
  public List<ServiceCalibration> getServiceCalibrations() {
    return this.serviceCalibrations;
  }

  // ======================================================================
  // Status transitions

  // ----------------------------------------------------------------------
  public SchedulingStatus getSchedulingStatus() {
    return this.schedulingStatus;
  }

  // ----------------------------------------------------------------------
  @XmlAttribute(required = true)
  private void setSchedulingStatus(SchedulingStatus newStatus) {
    // Used by XML binding. It skips checkTransitionTo, so imported XML may set any status. Null
    // becomes NOT_SUBMITTED.
    this.schedulingStatus = (newStatus != null) ? newStatus : SchedulingStatus.NOT_SUBMITTED;
  }

  // ----------------------------------------------------------------------
  /** Hands the block in for approval; the user becomes its last updater.
   *  The block is first made ready by onSubmit.
   */
  public void submit(long userId) throws IllegalTransitionException {
    // Checked here as well as in changeStatusTo, so onSubmit never runs for a transition that
    // would be refused.
    checkTransitionTo(SchedulingStatus.SUBMITTED);
    onSubmit();
    changeStatusTo(SchedulingStatus.SUBMITTED, userId, true);
  }

  // ----------------------------------------------------------------------
  public void approve(long userId) throws IllegalTransitionException {
    // Which statuses may come before APPROVED is decided only by validNextStatuses and the
    // test-block rule.
    changeStatusTo(SchedulingStatus.APPROVED, userId, true);
  }

  // ----------------------------------------------------------------------
  /** Makes an approved block SCHEDULABLE. */
  public void bless(long userId) throws IllegalTransitionException {
    changeStatusTo(SchedulingStatus.SCHEDULABLE, userId, true);
  }

  // ----------------------------------------------------------------------
  /** Takes the block back to NOT_SUBMITTED; a block that is already there
   *  is left alone.
   */
  public void unsubmit() throws IllegalTransitionException {
    // No user is passed, so unsubmitting leaves lastUpdatedBy and lastUpdatedOn as they were.
    if ( ! SchedulingStatus.NOT_SUBMITTED.equals(this.schedulingStatus))
      changeStatusTo(SchedulingStatus.NOT_SUBMITTED, null, true);
  }

  // ----------------------------------------------------------------------
  /** Ends the block for good.
   *  @param notifyProgramBlock false when the caller recomputes the program
   *         block itself
   */
  public void expire(boolean notifyProgramBlock) throws IllegalTransitionException {
    // Like unsubmit, expiring leaves the audit fields unchanged.
    changeStatusTo(SchedulingStatus.EXPIRED, null, notifyProgramBlock);
  }

  // ----------------------------------------------------------------------
  /** Test blocks may only go back to NOT_SUBMITTED. */
  private void checkTransitionTo(SchedulingStatus newStatus) throws IllegalTransitionException {
    // For a test block, even a transition that validNextStatuses allows is refused unless it goes
    // to NOT_SUBMITTED.
    boolean allowed = this.schedulingStatus.validNextStatuses().contains(newStatus);
    if (allowed && isTest())
      allowed = newStatus.equals(SchedulingStatus.NOT_SUBMITTED);

    if ( ! allowed) {
      // For a block that is not a test, the explanation is empty text.
      String explanation = isTest() ? "May not make this status transition on a TEST block." : "";
      throw new IllegalTransitionException("schedulingStatus",
        this.schedulingStatus.toString(), newStatus.toString(), explanation);
    }
  }

  // ----------------------------------------------------------------------
  /** The check comes before any field is written, so a refused transition
   *  changes nothing.
   *  @param userId the user making the change, or null to leave the audit
   *         fields alone
   */
  private void changeStatusTo(SchedulingStatus newStatus, Long userId, boolean notifyProgramBlock)
    throws IllegalTransitionException
  {
    checkTransitionTo(newStatus);

    // The status is written before the program block recomputes, so the program block sees the new
    // status.
    this.schedulingStatus = newStatus;

    if (userId != null) {
      setLastUpdatedBy(userId);
      setLastUpdatedOn(new Date());
    }

    // A block with no program block only changes its own status.
    if (notifyProgramBlock && (this.programBlock != null))
      this.programBlock.recomputeSubmittedSchedBlockStatus();
  }

  // ======================================================================
  // Execution blocks

  // ----------------------------------------------------------------------
  /** Accepts one more execution of this block: a new NOT_SCHEDULED
   *  execution block is added and returned. A block that is not SCHEDULABLE,
   *  or whose executions not failed already reach the authorized count,
   *  accepts none and returns null.
   *  @param initialWindSpeed wind speed when accepted; null if not known
   *  @param initialApi atmospheric phase when accepted; null if not known
   */
  public ExecutionBlock accept(LinearVelocity initialWindSpeed, Angle initialApi) {
    ExecutionBlock eb = null;

    // Every execution that is not FAILED counts against the authorized count, including pending
    // ones. With 2 authorized, one COMPLETED and one NOT_SCHEDULED, no further execution is
    // accepted.
    int executionsNotFailed = 0;
    for (ExecutionBlock old : this.execBlocks) {
      if ( ! ExecutionStatus.FAILED.equals(old.getExecutionStatus()))
        executionsNotFailed++;
    }

    // Any status other than SCHEDULABLE, including COMPLETED, accepts nothing.
    if (SchedulingStatus.SCHEDULABLE.equals(this.schedulingStatus) &&
        (executionsNotFailed < this.authorizedCount))
    {
      eb = new ExecutionBlock(this);
      eb.setInitialWindSpeed(initialWindSpeed);
      eb.setInitialApi(initialApi);

      this.execBlocks.add(eb);
      // An execution block's idx is always its position in execBlocks.
      eb.setIdx(this.execBlocks.size() - 1);
    }

    return eb;
  }

  // ----------------------------------------------------------------------
  /** Removes the execution block if it is one of this block's, found by
   *  reference, and updates the time used.
   */
  public boolean removeExecutionBlock(ExecutionBlock execBlock) {
    // Found by reference, not by equals, because two distinct execution blocks may be equal.
    int i = ObjectUtility.firstReferenceTo(this.execBlocks, execBlock);
    if (i < 0)
      return false;

    this.execBlocks.remove(i);
    // Clears the back-reference so the removed execution block no longer points here.
    execBlock.simplySetSchedulingBlock(null);
    // Removal shifts later blocks down, so idx is renumbered to match positions again.
    reindexExecutionBlocks();

    // This also tells the program block and may move a SCHEDULABLE block to COMPLETED.
    recomputeTimeUsed();
    return true;
  }

  // ----------------------------------------------------------------------
  /** @param notifyProgramBlock false when the caller recomputes the program
   *         block itself
   */
  public void removeAllExecutionBlocks(boolean notifyProgramBlock) {
    // Back-references are cleared before the list is emptied, since the list is the only way to
    // reach the blocks.
    for (ExecutionBlock eb : this.execBlocks)
      eb.simplySetSchedulingBlock(null);
    this.execBlocks.clear();

    // Without notification the counts are still reset, but the status is not moved to COMPLETED
    // and the program block is not told.
    if (notifyProgramBlock)
      recomputeTimeUsed();
    else
      recomputeTimeUsedAndExecBlockCountsWithoutNotifyingProgramBlock();
  }

  // ----------------------------------------------------------------------
  private void reindexExecutionBlocks() {
    int i = 0;
    for (ExecutionBlock eb : this.execBlocks) {
      eb.setIdx(i++);
    }
  }

  // ----------------------------------------------------------------------
  /** Adds the execution blocks with the given status, or all of them for a
   *  null status, to the destination, or to a new list when it is null.
   */
  public Collection<ExecutionBlock> getExecutionBlocks(
    ExecutionStatus execStatus,
    Collection<ExecutionBlock> destination)
  {
    // The given destination is added to, not cleared first.
    if (destination == null)
      destination = new ArrayList<>();

    for (ExecutionBlock eb : this.execBlocks) {
      if ((execStatus == null) || execStatus.equals(eb.getExecutionStatus()))
        destination.add(eb);
    }

    return destination;
  }

  // ----------------------------------------------------------------------
  @XmlElementWrapper(name = "executionBlocks")
  @XmlElement(name = "executionBlock")
  private void setExecBlocks(ExecutionBlock[] replacements) {
    // Used by XML binding. Each block gets its back-reference, and the indexes are set to match
    // positions.
    this.execBlocks.clear();
    for (ExecutionBlock eb : replacements) {
      eb.simplySetSchedulingBlock(this);
      this.execBlocks.add(eb);
    }
    reindexExecutionBlocks();
  }

  // ----------------------------------------------------------------------
  private ExecutionBlock[] getExecBlocks() {
    // An array copy, so writing XML never touches the live list.
    return this.execBlocks.toArray(new ExecutionBlock[this.execBlocks.size()]);
  }

  // ----------------------------------------------------------------------
  /** The number of COMPLETED execution blocks. */
  public int getCompletedCount() {
    return this.completedCount;
  }

  // ----------------------------------------------------------------------
  /** Recounts the time used and the completed executions, lets a
   *  SCHEDULABLE block that has all its authorized executions become
   *  COMPLETED, and tells the program block.
   */
  void recomputeTimeUsed() {
    recomputeTimeUsedAndExecBlockCountsWithoutNotifyingProgramBlock();

    // This goes straight to COMPLETED without checkTransitionTo, and only from SCHEDULABLE. For
    // example, 2 authorized and 2 COMPLETED.
    if (SchedulingStatus.SCHEDULABLE.equals(this.schedulingStatus) &&
        (this.completedCount >= this.authorizedCount))
      this.schedulingStatus = SchedulingStatus.COMPLETED;

    // The program block is told whether or not the status changed.
    if (this.programBlock != null)
      this.programBlock.recomputeTimeUsed();
  }

  // ----------------------------------------------------------------------
  /** Only final execution blocks use time: COMPLETED ones on success and
   *  FAILED ones on failure.
   */
  void recomputeTimeUsedAndExecBlockCountsWithoutNotifyingProgramBlock() {
    // Everything is reset first, so each call counts from scratch and never adds to earlier
    // results.
    this.completedCount   = 0;
    this.hoursUsedSuccess = 0.0d;
    this.hoursUsedFailure = 0.0d;

    for (ExecutionBlock eb : this.execBlocks) {
      // The duration is read for every execution block, but only COMPLETED and FAILED blocks add
      // to the totals.
      double hours = eb.getExecutionDuration().toUnits(TimeUnits.HOUR).doubleValue();
      if (ExecutionStatus.COMPLETED.equals(eb.getExecutionStatus())) {
        this.completedCount++;
        this.hoursUsedSuccess += hours;
      }
      else if (ExecutionStatus.FAILED.equals(eb.getExecutionStatus())) {
        this.hoursUsedFailure += hours;
      }
    }
  }

  // ----------------------------------------------------------------------
  /** Package-private accessor. */
  double getHoursUsedOnSucccess() {
    return this.hoursUsedSuccess;
  }

  // ----------------------------------------------------------------------
  /** Package-private accessor. */
  double getHoursUsedOnFailures() {
    return this.hoursUsedFailure;
  }

  // ======================================================================
  // Time per execution

  // ----------------------------------------------------------------------
  /** Calculates one execution from the default start time. */
  public TimeDuration calculateTimePerExecution() {
    return calculateTimePerExecution(new JulianDate(calculateDefaultStartTime()));
  }

  // ----------------------------------------------------------------------
  Double getCachedHoursPerIteration() {
    return this.cachedHoursPerIteration;
  }

  // ----------------------------------------------------------------------
  void setCachedHoursPerIteration(double hours) {
    this.cachedHoursPerIteration = hours;
  }

  // ----------------------------------------------------------------------
  /** The length of one execution as last calculated; a duration in its
   *  default state if it has not been calculated.
   */
  public TimeDuration getCachedTimePerExecution() {
    // No value has been calculated yet, so the duration is returned in its default state.
    return (this.cachedHoursPerIteration == null) ?
             new TimeDuration() :
             new TimeDuration(BigDecimal.valueOf(this.cachedHoursPerIteration), TimeUnits.HOUR);
  }

  // ----------------------------------------------------------------------
  /** The cached time per execution times the executions still to complete,
   *  e.g. 3 authorized and 1 completed at 2 hours each give 4 hours.
   */
  public TimeDuration getCachedTimeRemaining() {
    // A time per execution that was never calculated counts as zero hours, so the remainder is
    // zero.
    double hours = (this.cachedHoursPerIteration == null) ? 0.0d : this.cachedHoursPerIteration;
    // max stops more completions than authorized from giving negative time. For example, 2
    // authorized and 3 completed give 0 hours.
    int executionsLeft = Math.max(0, this.authorizedCount - this.completedCount);
    // BigDecimal.valueOf goes through Double.toString, so 4.0 stays 4.0 rather than the binary
    // expansion of the double.
    return new TimeDuration(BigDecimal.valueOf(hours * executionsLeft), TimeUnits.HOUR);
  }

  // ======================================================================
  // Receivers

  // ----------------------------------------------------------------------
  /** The live counts, per band, of the uses that need it. */
  SortedMap<ReceiverBand, Integer> getReceiversNeededMap() {
    return this.receiversNeeded;
  }

  // ----------------------------------------------------------------------
  /** The bands needed, in band order, as last refreshed. */
  public List<ReceiverBand> getReceiversNeeded() {
    // A copy of the keys, so changing the returned list leaves the counts alone.
    return new ArrayList<>(this.receiversNeeded.keySet());
  }

  // ======================================================================
  // Comments, user defined values and priorities

  // ----------------------------------------------------------------------
  public void setComments(String replacementComments) {
    // Null becomes "", so comments is never null, which equals and hashCode rely on.
    this.comments = (replacementComments == null) ? "" : replacementComments;
  }

  // ----------------------------------------------------------------------
  /** A block keeps no comments to the operator unless its kind adds them. */
  public String getCommentsToOperator() {
    // Kinds of block that keep comments to the operator override this.
    return "";
  }

  // ----------------------------------------------------------------------
  public boolean hasCommentsToOperator() {
    return ! getCommentsToOperator().isEmpty();
  }

  // ----------------------------------------------------------------------
  public SortedMap<String, String> getUserDefinedValues() {
    return this.userDefinedValues;
  }

  // ----------------------------------------------------------------------
  @XmlElementWrapper(name = "userDefinedValues")
  @XmlElement(name = "userDefinedValue")
  private KeyValue.StringString[] getXmlUserDefinedValues() {
    return KeyValue.StringString.mapToArray(this.getUserDefinedValues());
  }

  // ----------------------------------------------------------------------
  private void setXmlUserDefinedValues(KeyValue.StringString[] keyValues) {
    KeyValue.StringString.arrayToMap(keyValues, this.getUserDefinedValues());
  }

  // ----------------------------------------------------------------------
  /** Returns the observation priority values that are specific to this
   *  scheduling block, and were not inherited from its program block or
   *  project.
   */
  public @Override Map<ObservationPriorityType, Double> getObsPriorityValues()
  {
    return this.obsPriorityValues;
  }

  // ----------------------------------------------------------------------
  /** {@inheritDoc} Values of this block override those of its program
   *  block, which override those of the project.
   */
  public @Override Map<ObservationPriorityType, Double> getMergedObsPriorityValues()
  {
    EnumMap<ObservationPriorityType, Double> map =
      new EnumMap<>(ObservationPriorityType.class);

    // The program block's values go in first, so each putAll overwrites the types it shares with
    // the level before it.
    if (this.programBlock != null)
      map.putAll(this.programBlock.getMergedObsPriorityValues());

    map.putAll(getObsPriorityValues());

    return map;
  }

  // ----------------------------------------------------------------------
  /** One priority per merged value, sorted, each with the weight of its
   *  type in the given weights or, failing that, the type's default weight.
   */
  public List<ObservationPriority> getObservationPriorities(Map<ObservationPriorityType, Double> weights)
  {
    List<ObservationPriority> priorities = new ArrayList<>();

    for (Map.Entry<ObservationPriorityType, Double> value : getMergedObsPriorityValues().entrySet()) {
      ObservationPriorityType type = value.getKey();
      // weights may be null. A type missing from it takes its default weight.
      Double weight = (weights != null) ? weights.get(type) : null;
      priorities.add(new ObservationPriority(type, value.getValue(),
                                             (weight != null) ? weight : type.getDefaultWeight()));
    }

    // The order is the natural order of ObservationPriority.
    Collections.sort(priorities);
    return priorities;
  }

  // ----------------------------------------------------------------------
  @XmlElementWrapper(name = "observationPriorityValues")
  @XmlElement(name = "observationPriorityValue")
  private ObsPriorityValue[] getXmlObsPriorityValues()
  {
    return ObsPriorityValue.convertToArray(this.getObsPriorityValues());
  }

  // ----------------------------------------------------------------------
  private void setXmlObsPriorityValues(ObsPriorityValue[] priorityValues)
  {
    ObsPriorityValue.populateMapFromArray(priorityValues, this.getObsPriorityValues());
  }

  // ======================================================================
  // UserAccountable interface METHODS

  // ----------------------------------------------------------------------
  @Override
  public void setCreatedBy(Long userId) {
    // Null is stored as NULL_USER_ID, so the field is never null.
    this.createdBy = (userId == null) ? UserAccountable.NULL_USER_ID : userId;
  }

  // ----------------------------------------------------------------------
  @Override
  public void setCreatedOn(Date d) {
    // A null date is ignored and the current one stays.
    if (d != null)
      this.createdOn = d;
  }

  // ----------------------------------------------------------------------
  @Override
  public void setLastUpdatedBy(Long userId) {
    // Same null rule as setCreatedBy.
    this.lastUpdatedBy = (userId == null) ? UserAccountable.NULL_USER_ID : userId;
  }

  // ----------------------------------------------------------------------
  @Override
  public void setLastUpdatedOn(Date d) {
    // Same null rule as setCreatedOn.
    if (d != null)
      this.lastUpdatedOn = d;
  }

  // ----------------------------------------------------------------------
  @Override
  public Long getCreatedBy() {
    return createdBy;
  }

  // ----------------------------------------------------------------------
  @Override
  public Date getCreatedOn() {
    return createdOn;
  }

  // ----------------------------------------------------------------------
  @Override
  public Long getLastUpdatedBy() {
    return lastUpdatedBy;
  }

  // ----------------------------------------------------------------------
  @Override
  public Date getLastUpdatedOn() {
    return lastUpdatedOn;
  }

  // ======================================================================
  // Validation, serialization and Object methods

  // ----------------------------------------------------------------------
  @Override
  @XmlTransient
  public Validator getValidator() {
    return new SchedulingBlockValidator();
  }

  // ----------------------------------------------------------------------
  /** Returns the XML form, or the name and id if XML serialization fails. */
  @Override
  public String toString() {
    try {
      return this.toXml();
    }
    catch (XmlSerializationException ex) {
      // This fallback must not serialize anything, or a failing toXml would fail again here.
      return "name=" + this.name + ", id=" + this.id;
    }
  }

  // ----------------------------------------------------------------------
  @Override
  public String toXml() throws XmlSerializationException
  {
    try {
      return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
    }
    catch (JAXBException ex) {
      throw new XmlSerializationException(ex);
    }
  }

  // ----------------------------------------------------------------------
  /** A clone gets a fresh id, xmlId and timestamps, and no program block,
   *  parent or execution blocks; it starts NOT_SUBMITTED.
   */
  @Override
  public SchedulingBlock clone() {
    try {
      // super.clone copies every field as it stands. Each list, map and mutable object below is
      // then replaced, so later changes to the clone do not reach the source.
      SchedulingBlock clone = (SchedulingBlock) super.clone();

      clone.id = Identifiable.UNIDENTIFIED;
      clone.rowVersion = null;
      clone.xmlId = "schedBlock-" + UUID.randomUUID().toString();
      clone.createdOn = new Date();
      // One Date object holds both times, so the two are equal to the millisecond.
      clone.lastUpdatedOn = clone.createdOn;
      clone.programBlock = null;
      clone.parentBlock = null;
      clone.schedulingStatus = SchedulingStatus.NOT_SUBMITTED;

      // There are no execution blocks, so the counts computed from them are reset to match.
      clone.execBlocks = new ArrayList<>();
      clone.completedCount = 0;
      clone.hoursUsedSuccess = 0.0d;
      clone.hoursUsedFailure = 0.0d;

      // Date is mutable, so it is copied rather than shared.
      clone.fixedStartTime = (this.fixedStartTime == null) ? null : (Date) this.fixedStartTime.clone();
      clone.preferredDateRange = this.preferredDateRange.clone();
      clone.lstStartRanges = new ArrayList<>();
      for (TimeOfDayInterval range : this.lstStartRanges)
        clone.lstStartRanges.add(range.clone());
      clone.environmentalConstraints = this.environmentalConstraints.clone();

      clone.userDefinedValues = new TreeMap<>(this.userDefinedValues);
      clone.obsPriorityValues = new TreeMap<>(this.obsPriorityValues);
      clone.serviceCalibrations = new ArrayList<>();
      for (ServiceCalibration calib : this.serviceCalibrations)
        clone.serviceCalibrations.add(calib.clone());
      // Copied as it stands rather than refreshed.
      clone.receiversNeeded = new TreeMap<>(this.receiversNeeded);

      return clone;
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException(ex); // We know this will never be thrown.
    }
  }

  // ----------------------------------------------------------------------
  /** Identity, audit, program block, parent and the caches computed from
   *  the execution blocks are left out, so an unchanged clone of a block
   *  without execution blocks equals it.
   */
  @Override
  public boolean equals(Object o) {
    if (o == null) return false;
    if (o == this) return true;
    // Exact class equality is required, so a normal block never equals a manual one.
    if (!o.getClass().equals(getClass())) return false;

    SchedulingBlock other = (SchedulingBlock) o;

    // The setters never store null for name, type, status or comments, so these are compared
    // without null checks.
    return other.name.equals(this.name) &&
           other.schedulingType.equals(this.schedulingType) &&
           other.schedulingStatus.equals(this.schedulingStatus) &&
           (other.authorizedCount == this.authorizedCount) &&
           (other.minDaysRepeat == this.minDaysRepeat) &&
           other.comments.equals(this.comments) &&
           DateUtility.equalMillis(other.fixedStartTime, this.fixedStartTime) &&
           other.preferredDateRange.equals(this.preferredDateRange) &&
           other.lstStartRanges.equals(this.lstStartRanges) &&
           other.environmentalConstraints.equals(this.environmentalConstraints) &&
           other.userDefinedValues.equals(this.userDefinedValues) &&
           other.obsPriorityValues.equals(this.obsPriorityValues) &&
           other.serviceCalibrations.equals(this.serviceCalibrations) &&
           other.execBlocks.equals(this.execBlocks);
  }

  // ----------------------------------------------------------------------
  @Override
  public int hashCode() {
    int result = 17;
    // The fields hashed are exactly those compared in equals, so equal blocks get equal hashes. A
    // field added to one method must be added to the other.
    result = 37 * result + this.name.hashCode();
    result = 37 * result + this.schedulingType.hashCode();
    result = 37 * result + this.schedulingStatus.hashCode();
    result = 37 * result + this.authorizedCount;
    result = 37 * result + this.minDaysRepeat;
    result = 37 * result + this.comments.hashCode();
    result = 37 * result + ObjectUtility.hashCode(this.fixedStartTime);
    result = 37 * result + this.preferredDateRange.hashCode();
    result = 37 * result + this.lstStartRanges.hashCode();
    result = 37 * result + this.environmentalConstraints.hashCode();
    result = 37 * result + this.userDefinedValues.hashCode();
    result = 37 * result + this.obsPriorityValues.hashCode();
    result = 37 * result + this.serviceCalibrations.hashCode();
    result = 37 * result + this.execBlocks.hashCode();
    return result;
  }
}
