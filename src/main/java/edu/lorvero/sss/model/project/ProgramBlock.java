/*
 * Models one program block of a project: an ordered list of scheduling blocks, a set of
 * prerequisite program blocks, allocated and used hours, audit fields, priority values and a
 * conditional expression that names its scheduling blocks by list position. Adding or removing a
 * scheduling block first rewrites that expression so its index symbols still name the same blocks,
 * then renumbers each block's idx, recomputes the cached submitted, time-used and completion
 * values, and finally notifies registered listeners. These caches feed upward: when a cached total
 * or the completion state changes, the owning project is asked to recompute its own. JAXB reads
 * and writes the block through private accessors, and the static fromXml methods then refresh each
 * scheduling block, prune the expression and recompute the caches before returning the block.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.UserAccountable;
import edu.lorvero.sss.model.condexpr.ConditionalMessage;
import edu.lorvero.sss.model.condexpr.ConditionalParseException;
import edu.lorvero.sss.model.condexpr.ConditionalParser;
import edu.lorvero.sss.model.condexpr.ConditionalSymbolMode;
import edu.lorvero.sss.model.condexpr.ConditionalToken;
import edu.lorvero.sss.model.resource.TelescopeConfiguration;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.IllegalTransitionException;
import edu.lorvero.sss.util.KeyValue;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.validation.Validatable;
import edu.lorvero.sss.validation.Validator;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a block of observations that is tied to a specific project,
 * and can be broken down further into schedulable atomic units of
 * observing (called scheduling blocks).
 *
 */
@XmlRootElement
@XmlType(propOrder = {
  "createdBy",
  "createdOn",
  "lastUpdatedBy",
  "lastUpdatedOn",
  "committeeRanking",
  "xmlObsPriorityValues",
  "timeAllocated",
  "acceptableConfigurations",
  "xmlUserDefinedValues",
  "comments",
  "prerequisite",
  "schedBlocks",
  "conditionalSbExpression",
})
public class ProgramBlock
  implements Identifiable, UserAccountable, Validatable, Cloneable, XmlSerializable, HasObsPriorityValues
{
  private static final Logger LOG = LoggerFactory.getLogger(ProgramBlock.class);

  // Name given to each new block by the constructor; setName ignores null or empty input, so it
  // never falls back to this value.
  public static final String DEFAULT_NAME = "[New Program Block]";

  // Completion threshold. A block is complete once allocated hours minus successful hours drop
  // below this, e.g. 10.0 allocated and 9.96 used leaves 0.04, which is under 0.05, so complete.
  public static final TimeDuration DURATION_TOLERANCE_IN_HOURS =
    new TimeDuration("0.05", TimeUnits.HOUR);

  // Inclusive bounds enforced by setCommitteeRanking; the constructor starts every block at the
  // worst value.
  public static final int COMMITTEE_RANKING_BEST  = 0;
  public static final int COMMITTEE_RANKING_WORST = 9;

  // ======================================================================
  // Instance variables

  private Long   id;
  private String name;

  // Random identifier written as the XML ID, so other blocks' prerequisite references can point at
  // this block through @XmlIDREF; clones receive a fresh one instead of copying it.
  @XmlAttribute(required = true)
  @XmlID
  String xmlId;  // dummy ID used in XML import

  // Audit fields. The setters below turn a null user into NULL_USER_ID and ignore a null date, so
  // they never store null here.
  private Long createdBy;
  private Date createdOn;
  private Long lastUpdatedBy;
  private Date lastUpdatedOn;

  /** We never throw away these schedBlocks, even when expired. */
  private List<SchedulingBlock> schedBlocks;

  // Owning project. setProject also registers or deregisters with the project, while
  // simplySetProject only assigns this field.
  private Project project;

  /** hasSubmittedSB means scheduling status is not non-submitted. */
  private boolean hasSubmittedSB;

  /** isComplete means the total allocated time is substantially exhausted. */
  private boolean isComplete;

  // Cached hour totals held as doubles and wrapped in TimeDuration only when read. hoursAllocated
  // changes through setTimeAllocated; the two used totals are sums over the scheduling blocks
  // rebuilt by recomputeTimeUsed.
  private double hoursAllocated;
  private double hoursUsedSuccess;
  private double hoursUsedFailure;

  /** If this flag is set, then completion status does not depend on time. */
  @XmlAttribute(required = false)
  private boolean forceComplete;

  // Direct prerequisites only; getAllPrerequisites walks them transitively. The field is excluded
  // from JAXB mapping and travels instead through the private getPrerequisite/setPrerequisite pair
  // as ID references.
  @XmlTransient
  private Set<ProgramBlock> prereqs;

  // The accessors hand out and store this list by reference; cloning builds a new list holding the
  // same elements.
  private List<TelescopeConfiguration> acceptableConfigurations;

  private ObservationType observationType;

  /** 0 is best.  9 is worst.  */
  private int committeeRanking;

  private String comments;

  /** Conditional expression over the scheduling blocks of this program
   *  block, stored with index symbols (indexed from lowest to highest).
   */
  private String conditionalSbExpression;

  private SortedMap<String, String> userDefinedValues;

  private SortedMap<ObservationPriorityType, Double> obsPriorityValues;

  /** A set of objects listening to this object. */
  private Set<ProgramBlockListener> listeners = new CopyOnWriteArraySet<>();

  private Long rowVersion = null;

  // Position assigned from outside through the package-private setIdx; not written to XML.
  @XmlTransient
  private int idx;
  // ======================================================================
  // Constructors

  public ProgramBlock() {
    // Each collection starts empty so the rest of the class can iterate and add without null
    // checks.
    this.schedBlocks                = new ArrayList<>();
    this.prereqs                    = new HashSet<>();
    this.acceptableConfigurations   = new ArrayList<>();
    this.userDefinedValues          = new TreeMap<>();
    this.obsPriorityValues          = new TreeMap<>();
    this.xmlId                      = "progBlock-" + UUID.randomUUID().toString();
    this.id                         = Identifiable.UNIDENTIFIED;
    this.name                       = ProgramBlock.DEFAULT_NAME;
    this.project                    = null;
    this.createdBy                  = UserAccountable.NULL_USER_ID;
    this.createdOn                  = new Date();
    this.lastUpdatedBy              = UserAccountable.NULL_USER_ID;
    this.lastUpdatedOn              = new Date();
    this.observationType            = ObservationType.getDefault();
    this.hasSubmittedSB             = false;
    this.isComplete                 = false;
    this.forceComplete              = false;
    this.hoursAllocated             = 0.0d;
    this.hoursUsedSuccess           = 0.0d;
    this.hoursUsedFailure           = 0.0d;
    // A new block starts at the worst committee ranking, 9.
    this.committeeRanking           = ProgramBlock.COMMITTEE_RANKING_WORST;
    this.comments                   = "";
    this.conditionalSbExpression    = "";
  }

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
    // Returns the block to the unidentified state: id reset, row version dropped, and each
    // scheduling block's id cleared as well, so the block and its children all read as
    // unidentified.
    this.id = Identifiable.UNIDENTIFIED;

    this.rowVersion = null;

    for (SchedulingBlock sb : getSchedulingBlocks()) {
      sb.clearId();
    }
  }

  // ----------------------------------------------------------------------
  public String getName() {
    return name;
  }

  // ----------------------------------------------------------------------
  @XmlAttribute(required = true)
  public void setName(String newName) {
    // Null or empty input is silently ignored and the current name kept; a non-empty name that
    // fails ModelUtility's legality check throws the exception ModelUtility builds, leaving the
    // name unchanged.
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
  public Project getProject() {
    return this.project;
  }

  // ----------------------------------------------------------------------
  @XmlTransient
  public void setProject(Project newProject) {
    // Returning when the project is unchanged means re-setting the same project makes no add or
    // remove call. For a non-null target only newProject.addProgramBlock is called here, before
    // this field changes; for null the former project is asked to remove this block.
    Project formerProject = this.project;

    if (formerProject == newProject)
      return;

    if (newProject != null)
      newProject.addProgramBlock(this);
    else if (formerProject != null)
      formerProject.removeProgramBlock(this);

    this.project = newProject;
  }

  // ----------------------------------------------------------------------
  /** Does NOT handle the complexities of doing the "right thing" 
   *  with the argument project when adding/removing this program block.
   */
  void simplySetProject(Project newProject) {
    this.project = newProject;
  }

  // ----------------------------------------------------------------------
  public boolean hasProject() {
    return this.project != null;
  }

  // ----------------------------------------------------------------------
  public void addSchedulingBlock(SchedulingBlock schedBlock) {
    // Appends by inserting at the current size, so it takes the same path as the indexed overload;
    // the conditional expression stays as it is because conditionalExpressionInsert returns early
    // at the end of the list.
    addSchedulingBlock(this.schedBlocks.size(), schedBlock);
  }

  
  // ----------------------------------------------------------------------
  public void addSchedulingBlock(int idx, SchedulingBlock schedBlock) {
    // A null block, or one already owned by this program block, is ignored, so adding the same
    // block twice neither duplicates nor moves it. idx may equal size(), meaning append; anything
    // outside 0..size throws IndexOutOfBoundsException before any change is made.
    if ((schedBlock == null) || (schedBlock.getProgramBlock() == this))
      return;

    if ((idx < 0) || (idx > this.schedBlocks.size())) {
      throw new IndexOutOfBoundsException(
        idx + " is not within the bounds: (0, " + this.schedBlocks.size() + ")");
    }

    // If the given schedBlock belonged to another progBlock,
    // first remove this sb from its original program block:
    ProgramBlock formerProgblock = schedBlock.getProgramBlock();
    // The former owner's raw list is edited directly, bypassing its own removeSchedulingBlock.
    if (formerProgblock != null)
      formerProgblock.schedBlocks.remove(schedBlock);

    // Increment the conditional expression so we don't lose conditions
    // due to the insertion:
    this.conditionalExpressionInsert(idx);

    // Finally, add the schedBlock to this program block:
    this.schedBlocks.add(idx, schedBlock);
    // The expression has already been shifted, before the list insert, because
    // conditionalExpressionInsert compares idx with the pre-insert size. With blocks A, B, C and
    // an expression naming C, inserting before B raises C's symbol by one so it still names C.
    // Ownership is then set with the simple setter, since this method does its own list
    // bookkeeping, and each block's idx is renumbered.
    schedBlock.simplySetProgramBlock(this);
    reindexSchedulingBlocks();

    // If this is a test, the added schedBlock keeps no execution blocks:
    if (this.isTest())
      schedBlock.removeAllExecutionBlocks(false);

    // Adding a new SB changes our time remaining -- we must update.
    recomputeTimeAndStatus();
    // Listeners hear of the addition only after the expression, indices and caches are consistent,
    // and they receive the insert position; by now a block added to a test project has also lost
    // its execution blocks.
    fireSBAdded(schedBlock, idx);  
  }
  
  // Walks a copy of the list and sets each block's idx to its position starting at 0; run after
  // every structural change so idx always matches list order.
  private void reindexSchedulingBlocks() {
      int i = 0;
      for (SchedulingBlock sb : getSchedulingBlocks()) {
          sb.setIdx(i++);
      }
  }

  // ----------------------------------------------------------------------
  public void removeSchedulingBlock(SchedulingBlock schedBlock) {
    // Ignores null, unowned blocks and blocks whose owner's id differs from this block's id, so
    // ownership here is judged by id equality, not identity; the position is then found with
    // ObjectUtility.firstReferenceTo.
    if ((schedBlock == null) || (schedBlock.getProgramBlock() == null) ||
        ! Objects.equals(schedBlock.getProgramBlock().getId(), this.getId()))
      return;

    int i = ObjectUtility.firstReferenceTo(this.schedBlocks, schedBlock);
    this.removeSchedulingBlock(i);
  }

  // ----------------------------------------------------------------------
  public void removeSchedulingBlock(int idx) {
    // get throws IndexOutOfBoundsException for a bad index before any state is touched.
    SchedulingBlock unwantedSchedBlock = this.schedBlocks.get(idx);

    // The set of sbs that list the unwantedSchedBlock as a parent within this
    // program block should have its parent set to null:
    for (SchedulingBlock sb : this.schedBlocks) {
      // Blocks in this program block whose parent is the removed block are detached first, so none
      // keeps a parent that is no longer in the list.
      if (sb.getParentBlock() == unwantedSchedBlock)
        sb.setParentBlock(null);
    }

    // First, prune the condition expression to represent the removal
    // of this sched block:
    this.conditionalExpressionRemove(idx);

    // Finally, remove the schedBlock:
    this.schedBlocks.remove(idx);
    // The expression was pruned and renumbered while idx still pointed at the block being removed;
    // now that block is unlinked from this owner with the simple setter and the remaining blocks
    // are renumbered.
    unwantedSchedBlock.simplySetProgramBlock(null);
    reindexSchedulingBlocks();

    // Time and status are recomputed from the remaining blocks before listeners learn which block
    // left and the index it held.
    recomputeTimeAndStatus();
    fireSBRemoved(unwantedSchedBlock, idx);
  }

  // ----------------------------------------------------------------------
  // Returns a copy, not the internal list.
  public List<SchedulingBlock> getSchedulingBlocks() {
    // Callers may change the returned list without changing this block's list, though the
    // scheduling block objects themselves are shared.
    return new ArrayList<>(this.schedBlocks);
  }

  // ----------------------------------------------------------------------
  public Collection<ExecutionBlock> getExecutionBlocks(
    ExecutionStatus execStatus,
    Collection<ExecutionBlock> destination)
  {
    // A null destination gets a new ArrayList; otherwise results are appended to the caller's
    // collection, which is also the return value. Each scheduling block adds its own execution
    // blocks that match execStatus.
    if (destination == null)
      destination = new ArrayList<>();

    for (SchedulingBlock schedBlock : this.schedBlocks)
      schedBlock.getExecutionBlocks(execStatus, destination);

    return destination;
  }

  // ----------------------------------------------------------------------
  @XmlElementWrapper(name = "schedulingBlocks")
  @XmlElementRefs({
    @XmlElementRef(type = NormalSchedBlock.class ),
    @XmlElementRef(type = ManualSchedBlock.class ),
  })
  private void setSchedBlocks(SchedulingBlock[] replacements) {
    // JAXB setter for the wrapped list of normal and manual blocks: the list is replaced, each
    // block is linked back with the simple setter, expression symbols beyond the new count are
    // pruned and the blocks renumbered. No caches are recomputed and no listeners fired; fromXml
    // recomputes afterwards.
    this.schedBlocks.clear();
      for (SchedulingBlock sb : replacements) {
          sb.simplySetProgramBlock(this);
          this.schedBlocks.add(sb);
      }
    updateConditionalExpression();
    reindexSchedulingBlocks();
  }

  // ----------------------------------------------------------------------
  private SchedulingBlock[] getSchedBlocks() {
    // Array snapshot used for JAXB output and by the time totals below.
    return this.schedBlocks.toArray(new SchedulingBlock[this.schedBlocks.size()]);
  }

  // ----------------------------------------------------------------------
  public boolean addPrerequisite(ProgramBlock newPrereq) {
    boolean prereqWasAdded;
    // A block that already depends on this one is refused, so the prerequisite graph gets no
    // cycles. A block cannot be its own prerequisite either, so this block itself is refused.
    if ((newPrereq == null) || (newPrereq == this) || isPrerequisiteOf(newPrereq))
      prereqWasAdded = false;
    else
      prereqWasAdded = this.prereqs.add(newPrereq);

    // An accepted prerequisite is moved into this block's project through setProject; if this
    // block has no project, the prerequisite is detached from its own.
    if (prereqWasAdded && (newPrereq != null))
      newPrereq.setProject(this.project);

    // False for null, for this block itself, for a block that already depends on this one, and for
    // a prerequisite already present, since the set add then returns false.
    return prereqWasAdded;
  }

  // ----------------------------------------------------------------------
  public boolean removePrerequisite(ProgramBlock oldPrereq) {
    // Removes a direct prerequisite only, returning false if it was not one; the removed block
    // stays in whatever project it is in.
    return this.prereqs.remove(oldPrereq);
  }

  // ----------------------------------------------------------------------
  public void removeAllPrerequisites() {
    this.prereqs.clear();
  }

  // ----------------------------------------------------------------------
  public boolean isPrerequisiteOf(ProgramBlock progBlock) {
    // Coded this way in order to avoid infinite recursion
    Set<ProgramBlock> othersPrereqs = progBlock.getAllPrerequisites();
    // Asks the other block for its transitive prerequisites. E.g. if C requires B and B requires
    // A, A.isPrerequisiteOf(C) is true while A.isDirectPrerequisiteOf(C) is false.
    return othersPrereqs.contains(this);
  }

  // ----------------------------------------------------------------------
  public boolean isDirectPrerequisiteOf(ProgramBlock progBlock) {
    Set<ProgramBlock> othersPrereqs = progBlock.getDirectPrerequisites();
    return othersPrereqs.contains(this);
  }

  // ----------------------------------------------------------------------
  public Set<ProgramBlock> getDirectPrerequisites() {
    // Read-only view over the live set, so later additions and removals show through it.
    return Collections.unmodifiableSet(this.prereqs);
  }

  // ----------------------------------------------------------------------
  public Set<ProgramBlock> getAllPrerequisites() {
    // Collects the transitive closure into a fresh set, holding each prerequisite once even when
    // reached by several paths.
    Set<ProgramBlock> result = new HashSet<>();
    this.addAllPrereqsTo(result);
    return result;
  }

  // ----------------------------------------------------------------------
  private void addAllPrereqsTo(Set<ProgramBlock> result) {
    // Depth-first walk: each direct prerequisite is added, then its own prerequisites; a block
    // already in the set is still descended into again.
    if (result != null) {
      for (ProgramBlock prereq : this.prereqs) {
        result.add(prereq);
        prereq.addAllPrereqsTo(result);
      }
    }
  }

  // ----------------------------------------------------------------------
  public String getConditionalSbExpression() {
    return this.conditionalSbExpression;
  }

  // ----------------------------------------------------------------------
  public void setConditionalSbExpression(String expression) {
    // Null or blank clears the expression. Otherwise the text is parsed in index mode and rebuilt
    // from the parse tree, normalizing its form; a parse error is only logged, and it or a null
    // parse result leaves the previous expression in place.
    if ((expression == null) || (expression.trim().length() == 0)) {
      this.conditionalSbExpression = "";
      return;
    }

    ConditionalParser  parser = ConditionalParser.getInstance();
    ConditionalToken    root;

    try {
      root = parser.parse(expression, ConditionalSymbolMode.INDEX);
      if (root != null) {
        // Reconstruct the expression to ensure normalization:
        this.conditionalSbExpression = root.toString(this, ConditionalSymbolMode.INDEX);
      }
    }
    catch (ConditionalParseException cpe) {
      LOG.warn("Invalid conditional expression: " + expression + " " + cpe.getMessage());
    }
  }

  // ----------------------------------------------------------------------
  public String getConditionalSbExpression(ConditionalSymbolMode mode)
    throws ConditionalParseException
  {
    // Index mode, or an empty expression, returns the stored text as is; any other mode reparses
    // the stored index form and renders it with this block's scheduling blocks, and parse errors
    // propagate to the caller.
    String condExpr = this.getConditionalSbExpression();

    if ((mode != ConditionalSymbolMode.INDEX) &&
           (condExpr.trim().length() > 0))
    {
      ConditionalParser parser = ConditionalParser.getInstance();
      ConditionalToken root = parser.parse(condExpr, ConditionalSymbolMode.INDEX);

      condExpr = root.toString(this, mode);
    }

    return condExpr;
  }

  // ----------------------------------------------------------------------
  public Optional<ConditionalMessage> setConditionalSbExpression(String expr, ConditionalSymbolMode mode)
    throws ConditionalParseException
  {
    // A null expr changes nothing and returns empty. The text is parsed in the caller's mode and
    // parse errors propagate. A well-formedness message is returned and leaves the stored
    // expression unchanged; otherwise the tree is rendered in index form and stored through the
    // one-argument setter, which normalizes it again.
    Optional<ConditionalMessage> errMsg = Optional.empty();

    if (expr != null) {
      ConditionalParser  parser = ConditionalParser.getInstance();
      ConditionalToken   root   = parser.parse(expr, mode);

      if (root != null) {
        errMsg = root.checkWellFormed(this);
        if ( ! errMsg.isPresent()) {
          // The expression will now be represented in terms of sched block names or ids,
          // but we ultimately store the indices:
          String indexExpr = root.toString(this, ConditionalSymbolMode.INDEX);
          this.setConditionalSbExpression(indexExpr);
        }
      }
    }

    return errMsg;
  }

  // ----------------------------------------------------------------------
  private void updateConditionalExpression() {
    // Used after the list is replaced wholesale: symbols past the current block count are pruned,
    // and an expression that prunes to nothing or fails to parse is cleared.
    int maxAllowed = this.getSchedulingBlocks().size();

    // Extract the current expression
    String condExpr = this.getConditionalSbExpression();

    ConditionalParser  parser = ConditionalParser.getInstance();
    ConditionalToken   root;

    // Parse the current conditional expression
    try {
      root = parser.parse(condExpr, ConditionalSymbolMode.INDEX);
      // Modify the result by pruning out leaf nodes with values > 'maxAllowed'
      ConditionalToken newRoot = root.pruneExcess(maxAllowed);
      // Regenerate the expression and put it back in the item
      if (newRoot != null) {
        condExpr = newRoot.toString(this, ConditionalSymbolMode.INDEX);
        this.setConditionalSbExpression(condExpr);
      }
      else {
        this.setConditionalSbExpression("");
      }
    } catch (ConditionalParseException cpe) {
      // The stored expression is malformed; discard it.
      this.setConditionalSbExpression("");
      LOG.warn("Pruning error, could not parse: " + cpe.getMessage() + " expr=" + condExpr);
    }
  }

  // ----------------------------------------------------------------------
  private void conditionalExpressionInsert(int schedIndex) {
    // Indices only shift if we're inserting before the end of the list:
    if (schedIndex >= this.getSchedulingBlocks().size())
      return;

    // Extract the current expression
    String incrExpr = this.getConditionalSbExpression();

    // Now set the value so steps [insertedIndex..count] increment
    try
    {
      // Runs only when inserting before an existing block, since the list has not grown yet and
      // appending leaves every symbol valid. The stored index form is parsed, symbols from
      // schedIndex upward are shifted up and the result stored; a parse error is logged and leaves
      // the expression as it was.
      ConditionalParser  parser = ConditionalParser.getInstance();
      ConditionalToken   root = parser.parse(incrExpr, ConditionalSymbolMode.INDEX);

      root.incrementSymbol(schedIndex);

      incrExpr = root.toString(this, ConditionalSymbolMode.INDEX);

      this.setConditionalSbExpression(incrExpr);
    }
    catch (ConditionalParseException cpe) {
      LOG.warn("conditionalExpressionInsert: " + cpe.getMessage());
    }
  }

  // ----------------------------------------------------------------------
  private void conditionalExpressionRemove(int schedIndex) {
    // Extract the current expression
    String condExpr = this.getConditionalSbExpression();

    // Two steps: prune drops leaves naming schedIndex, then symbols above it are decremented, e.g.
    // with A, B, C, removing B drops B's symbol and moves C's down to B's old index. If pruning
    // empties the tree, passing null clears the stored expression.
    ConditionalParser  parser = ConditionalParser.getInstance();
    ConditionalToken   token;

    try {
      token = parser.parse(condExpr, ConditionalSymbolMode.INDEX);

      if (token != null) {
        // Modify the result by pruning out 'schedIndex' leaf nodes
        token = token.prune(schedIndex);

        // Now decrement remaining steps:
        if (token != null) {
          token.decrementSymbol(schedIndex+1);

          // Regenerate the expression and put it back in the item
          condExpr = token.toString(this, ConditionalSymbolMode.INDEX);
          this.setConditionalSbExpression(condExpr);
        }
        else {
          this.setConditionalSbExpression(null);
        }
      }
    } catch (ConditionalParseException cpe) {
      LOG.warn("Could not remove " + cpe.getMessage());
    }
  }

  // ----------------------------------------------------------------------
  public void recomputeTimeAndStatus() {
    // Called after every add and remove and after XML import; each step also notifies the project
    // when its own value changes.
    this.recomputeSubmittedSchedBlockStatus();  // uses no other cache
    this.recomputeTimeUsed();                   // uses no other cache
    this.recomputeCompletionStatus();           // uses total allocated & used caches
  }

  // ----------------------------------------------------------------------
  public boolean isTest() {
    // A block outside any project is never a test.
    return hasProject() && getProject().isTest();
  }

  // ----------------------------------------------------------------------
  public boolean isCompleted() {
    // forceComplete overrides the time-based flag, so a forced block is complete whatever its
    // hours.
    return this.forceComplete || this.isComplete;
  }

  // ----------------------------------------------------------------------
  void recomputeCompletionStatus() {
    boolean oldValue = isCompleted();

    // Complete when unused allocated hours are under 0.05: 2.0 allocated and 1.97 successful
    // leaves 0.03, complete; 1.90 leaves 0.10, not complete. A block with nothing allocated and
    // nothing used is complete at once, and failed hours never count toward completion.
    this.isComplete = (this.hoursAllocated - this.hoursUsedSuccess) <
                        DURATION_TOLERANCE_IN_HOURS.convertTo(TimeUnits.HOUR)
                                                   .getValue().doubleValue();

    /* If the completion status changed, recompute for the project:
     */
    boolean newValue = isCompleted();
    // The project is told only when the combined completed state flips, so while forced,
    // time-based changes do not reach it from here.
    if ((newValue != oldValue) && hasProject())
      getProject().recomputeCompletionStatus();
  }

  // ----------------------------------------------------------------------
  public void forceCompletion() {
    // A second call does nothing. Each scheduling block not in a final status is expired; an
    // illegal transition is logged and the loop goes on with the next block. The project
    // recomputes only if the combined completed state flipped.
    if ( ! this.forceComplete) {
      boolean wasComplete = isCompleted();

      this.forceComplete = true;

      // Expire all unfinished schedBlocks.
      for (SchedulingBlock sb : this.schedBlocks) {
        if ( ! sb.getSchedulingStatus().isFinal()) {
          try {
            sb.expire(false);
          } catch (IllegalTransitionException ex) {
            LOG.error("Problem expiring a sched block of prog block " + getId(), ex);
          }
        }
      }
      if ((wasComplete != isCompleted()) && hasProject())
        getProject().recomputeCompletionStatus();
    }
  }

  // ----------------------------------------------------------------------
  public void stopForcingCompletion() {
    // Clears only the override, so the time-based flag decides completion again; scheduling blocks
    // expired by forceCompletion stay expired.
    if (this.forceComplete) {
      boolean wasComplete = isCompleted();

      this.forceComplete = false;

      if ((wasComplete != isCompleted()) && hasProject())
        getProject().recomputeCompletionStatus();
    }
  }

  // ----------------------------------------------------------------------
  public boolean isForcingCompletion() {
    return this.forceComplete;
  }

  // ----------------------------------------------------------------------
  public boolean hasSubmittedSchedulingBlock() {
    return this.hasSubmittedSB;
  }

  // ----------------------------------------------------------------------
  /** Recomputes whether any scheduling block of this program block
   *  has been submitted.
   */
  void recomputeSubmittedSchedBlockStatus() {
    // Any block whose status is not NOT_SUBMITTED sets the flag, and the scan stops at the first
    // such block; an empty list yields false. The project is told only on a change.
    boolean oldValue = this.hasSubmittedSB;

    this.hasSubmittedSB = false;

    for (SchedulingBlock sb : this.schedBlocks) {
      if ( ! sb.getSchedulingStatus().equals(SchedulingStatus.NOT_SUBMITTED) ) {
        this.hasSubmittedSB = true;
        break;
      }
    }

    /* If the has-been-submitted status changed, propagate up to
     * the Project.
     */
    if ((this.hasSubmittedSB != oldValue) && hasProject())
      getProject().recomputeSubmittedSchedBlockStatus();
  }

  // ----------------------------------------------------------------------
  void recomputeTimeUsed() {
    // Sums successful and failed hours over all non-null blocks. When either sum changes, this
    // block's completion is recomputed first, then the project rebuilds its used-time total from
    // these caches and its completion status.
    double  oldGoodHours = this.hoursUsedSuccess;
    double  oldBadHours = this.hoursUsedFailure;

    this.hoursUsedSuccess  = 0;
    this.hoursUsedFailure = 0;

    for (SchedulingBlock sb : this.schedBlocks) {
      if (sb != null) {
        this.hoursUsedSuccess  += sb.getHoursUsedOnSucccess();
        this.hoursUsedFailure += sb.getHoursUsedOnFailures();
      }
    }

    boolean changeInHours = (this.hoursUsedSuccess != oldGoodHours) ||
                            (this.hoursUsedFailure != oldBadHours);
    if (changeInHours) {
      this.recomputeCompletionStatus();

      if (this.hasProject()) {
        this.getProject().recomputeTimeUsed();  // uses this cache
        this.getProject().recomputeCompletionStatus();
      }
    }
  }

  // ----------------------------------------------------------------------
  public TimeDuration getTimeAllocated() {
    // Built from the cached double through BigDecimal.valueOf, e.g. 1.5 gives a duration of 1.5
    // hours.
    return new TimeDuration(BigDecimal.valueOf(this.hoursAllocated), TimeUnits.HOUR);
  }

  // ----------------------------------------------------------------------
  public TimeDuration getSiderealTimeAllocated() {
    // Converts the solar-hour allocation to sidereal time through LocalSiderealTime;
    // setSiderealTimeAllocated applies the inverse conversion.
    return LocalSiderealTime.solarToSidereal(getTimeAllocated());
  }

  // ----------------------------------------------------------------------
  public void setTimeAllocated(TimeDuration newDuration) {
    double oldHours = this.hoursAllocated;

    // A null duration means zero hours. Only a real change triggers recomputing completion and the
    // project's allocated total and completion.
    this.hoursAllocated = (newDuration != null) ?
                             newDuration.toUnits(TimeUnits.HOUR).doubleValue() :
                             0;

    if (oldHours != this.hoursAllocated) {
      this.recomputeCompletionStatus();

      if (this.hasProject()) {
        this.getProject().recomputeTimeAllocated();  // uses this cache
        this.getProject().recomputeCompletionStatus();
      }
    }
  }

  // ----------------------------------------------------------------------
  @XmlTransient
  public void setSiderealTimeAllocated(TimeDuration siderealDuration) {
    // Not mapped to XML; the solar allocation is the serialized form, and null clears the
    // allocation to zero.
    setTimeAllocated((siderealDuration == null) ? null :
                     LocalSiderealTime.siderealToSolar(siderealDuration));
  }

  // ----------------------------------------------------------------------
  public TimeDuration getTimeUsedTotal() {
    // Failed plus successful hours.
    BigDecimal hours = BigDecimal.valueOf(this.hoursUsedFailure + this.hoursUsedSuccess);
    return new TimeDuration(hours, TimeUnits.HOUR);
  }

  // ----------------------------------------------------------------------
  public TimeDuration getTimeUsedOnSuccesses() {
    BigDecimal hours = BigDecimal.valueOf(this.hoursUsedSuccess);
    return new TimeDuration(hours, TimeUnits.HOUR);
  }

  // ----------------------------------------------------------------------
  public TimeDuration getTimeUsedOnFailures() {
    BigDecimal hours = BigDecimal.valueOf(this.hoursUsedFailure);
    return new TimeDuration(hours, TimeUnits.HOUR);
  }

  // ----------------------------------------------------------------------
  /** Package-private accessor. */
  double getHoursAllocated() {
    return this.hoursAllocated;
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

  // ----------------------------------------------------------------------
  /** Total remaining time of the schedulable scheduling blocks.
   */
  public TimeDuration getTimeScheduled() {
    // Adds the cached remaining time of each block whose status is exactly SCHEDULABLE; with no
    // such blocks the result is a fresh TimeDuration.
    TimeDuration total = new TimeDuration();
    SchedulingStatus sbStatus;

    for (SchedulingBlock sb : getSchedBlocks()) {
      sbStatus = sb.getSchedulingStatus();
      if (sbStatus.equals(SchedulingStatus.SCHEDULABLE)) {
        total.add(sb.getCachedTimeRemaining());
      }
    }

    return total;
  }

  // ----------------------------------------------------------------------
  /** Remaining time of the scheduling blocks in non-final states.
   */
  public TimeDuration getTimeNonFinalSchedBlocks() {
    // Broader than getTimeScheduled: every block in any non-final status counts.
    TimeDuration total = new TimeDuration();

    for (SchedulingBlock sb : getSchedBlocks()) {
      if ( ! sb.getSchedulingStatus().isFinal())
        total.add(sb.getCachedTimeRemaining());
    }

    return total;
  }

  // ----------------------------------------------------------------------
  public TimeDuration getTimeUncommitted() {
    TimeDuration total;

    // Allocated minus successful hours, less the remaining time of each non-final block, floored
    // at zero: 10 allocated, 4 used and blocks with 3 and 5 remaining gives 10-4-3-5 = -2,
    // reported as 0. A completed block reports zero.
    if ( ! isCompleted()) {
      total = getTimeAllocated().subtract(getTimeUsedOnSuccesses());
      
      for (SchedulingBlock sb : getSchedBlocks()) {
        if (sb != null) {
            SchedulingStatus stat = sb.getSchedulingStatus();
            if (stat != null && ! stat.isFinal())
                total.subtract(sb.getCachedTimeRemaining());
        }
      }

      if (total.isNegative())
        total.set(BigDecimal.ZERO, TimeUnits.HOUR);
    }
    else {
      total = new TimeDuration();
    }

    return total;
  }

  // ----------------------------------------------------------------------
  /** Ratio of scheduled time to the allocated time not yet used on successes.
   *  A ratio greater than 1.0 means more time scheduled than remaining.
   *  A ratio less than 1.0 means time still to schedule.
   */
  public double getAllocationRatio() {
    // Zero for a completed block. Otherwise scheduled hours over unused allocated hours, e.g. 6
    // scheduled against 10 allocated with 4 used gives 6/6 = 1.0. While the completion flag is
    // current, an incomplete block has at least 0.05 unused hours, so the divisor is positive.
    double ratio = 0.0;
    if ( ! isCompleted()) {
      double hoursScheduled = getTimeScheduled().toUnits(TimeUnits.HOUR).doubleValue();
      double hoursRemaining = getHoursAllocated() - getHoursUsedOnSucccess();
      ratio = hoursScheduled / hoursRemaining;
    }
    return ratio;
  }

  // ----------------------------------------------------------------------
  @Override
  public void setCreatedBy(Long userId) {
    // Null becomes NULL_USER_ID, so this setter never stores null.
    this.createdBy = (userId == null) ? UserAccountable.NULL_USER_ID : userId;
  }

  // ----------------------------------------------------------------------
  @Override
  public void setCreatedOn(Date d) {
    // A null date is ignored and the earlier timestamp kept.
    if (d != null)
      this.createdOn = d;
  }
  
  // ----------------------------------------------------------------------
  @Override
  public void setLastUpdatedBy(Long userId) {
    this.lastUpdatedBy = (userId == null) ? UserAccountable.NULL_USER_ID : userId;
  }

  // ----------------------------------------------------------------------
  @Override
  public void setLastUpdatedOn(Date d) {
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
  
  // ----------------------------------------------------------------------
  public void setComments(String replacementComments) {
    // Null becomes the empty string, which hasComments and appendComments rely on when they call
    // isEmpty.
    this.comments = (replacementComments == null) ? "" : replacementComments;
  }

  // ----------------------------------------------------------------------
  public void appendComments(String additionalComments) {
    // Null or empty text is ignored. Otherwise the platform line separator is added only when
    // comments already exist, so "a" then "b" gives "a", separator, "b", while appending to empty
    // comments gives just "b".
    if ((additionalComments != null) && !additionalComments.isEmpty()) {
      if ( ! this.comments.isEmpty()) {
        this.comments = this.comments + System.getProperty("line.separator");
      }

      this.comments = this.comments + additionalComments;
    }
  }
  
  // ----------------------------------------------------------------------
  public String getComments() {
    return this.comments;
  }

  // ----------------------------------------------------------------------
  public boolean hasComments() {
    return ! this.comments.isEmpty();
  }

  // ----------------------------------------------------------------------
  @XmlList
  public void setAcceptableConfigurations(List<TelescopeConfiguration> newList) {
    // Stores the caller's list itself, so later changes to that list show through; null becomes a
    // new empty list. @XmlList writes the configurations as one whitespace-separated value.
    this.acceptableConfigurations = (newList == null) ? new ArrayList<>() : newList;
  }

  // ----------------------------------------------------------------------
  public List<TelescopeConfiguration> getAcceptableConfigurations() {
    return this.acceptableConfigurations;
  }

  // ----------------------------------------------------------------------
  public void setCommitteeRanking(int newValue) {
    // Accepts 0 through 9 inclusive; any other value throws and leaves the ranking unchanged.
    if ((newValue < ProgramBlock.COMMITTEE_RANKING_BEST) ||
        (newValue > ProgramBlock.COMMITTEE_RANKING_WORST))
    {
      throw new IllegalArgumentException(
        newValue + " is not a valid value for committeeRanking.  " +
          "It must be >= " + ProgramBlock.COMMITTEE_RANKING_BEST +
          " and <= " + ProgramBlock.COMMITTEE_RANKING_WORST + "."
      );
    }

    this.committeeRanking = newValue;
  }

  // ----------------------------------------------------------------------
  public int getCommitteeRanking() {
    return this.committeeRanking;
  }

  // -------------------------------------------------------------------
  @XmlTransient
  public void setObservationType(ObservationType newType) {
    // Null falls back to ObservationType.getDefault(); the type is excluded from XML.
    this.observationType = (newType != null) ? newType : ObservationType.getDefault();
  }

  // ----------------------------------------------------------------------
  public ObservationType getObservationType() {
    return this.observationType;
  }
  
  // ----------------------------------------------------------------------
  public SortedMap<String, String> getUserDefinedValues() {
    // Live map: a caller's changes alter this block, and the XML setter fills it in place.
    return this.userDefinedValues;
  }

  // ----------------------------------------------------------------------
  private void setUserDefinedValues(SortedMap<String, String> replacements) {
    // Used by cloning to install a copied map; null becomes an empty TreeMap.
    this.userDefinedValues = (replacements == null) ?
                               new TreeMap<>() :
                               replacements;
  }

  // ----------------------------------------------------------------------
  @XmlElementWrapper(name = "userDefinedValues")
  @XmlElement(name = "userDefinedValue")
  private KeyValue.StringString[] getXmlUserDefinedValues() {
    return KeyValue.StringString.mapToArray(this.getUserDefinedValues());
  }

  // ----------------------------------------------------------------------
  private void setXmlUserDefinedValues(KeyValue.StringString[] keyValues) {
    // Unmarshalled pairs are written into the existing map through arrayToMap rather than into a
    // new one.
    KeyValue.StringString.arrayToMap(keyValues, this.getUserDefinedValues());
  }
  
  // ----------------------------------------------------------------------
  /** Returns the observation priority values that are specific to this
   *  program block, and were not inherited from its project.
   *  <p>
   *  Note that these values are always written when the program block is 
   *  exported (as XML).  However, they are not necessarily the actual values 
   *  of the *used* OP settings.  Some of these may be inherited.
   *  
   *  @return the OP values set on this specific program block
   */
  public @Override Map<ObservationPriorityType, Double> getObsPriorityValues()
  {
    return this.obsPriorityValues;
  }

  // ----------------------------------------------------------------------
  /** {@inheritDoc} */
  public @Override Map<ObservationPriorityType, Double> getMergedObsPriorityValues()
  {
    // Project values go in first and this block's own values second, so a key set on both takes
    // the block's value: project A=1, B=2 with block B=5 gives A=1, B=5. The result is a new
    // EnumMap, so editing it changes neither source.
    EnumMap<ObservationPriorityType, Double> map = 
      new EnumMap<>(ObservationPriorityType.class);
    
    Project container = getProject();
    if (container != null)
      map.putAll(container.getObsPriorityValues());
    
    map.putAll(getObsPriorityValues());
    
    return map;
  }
    
  // ----------------------------------------------------------------------
  private void setObsPriorityValues(SortedMap<ObservationPriorityType, Double> newValues)
  {
    // A non-null map is adopted by reference; null clears the current map instead of replacing it.
    if (newValues != null)
      this.obsPriorityValues = newValues;
    else
      getObsPriorityValues().clear();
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
    // Unmarshalled priorities are filled into the existing map through populateMapFromArray.
    ObsPriorityValue.populateMapFromArray(priorityValues, this.getObsPriorityValues());
  }
    
  // ----------------------------------------------------------------------
  /** Returns the XML form, or a summary if XML serialization fails. */
  @Override
  public String toString() {
    try {
      return this.toXml();
    }
    catch (XmlSerializationException ex) {
      return this.toSummaryString();
    }
  }

  // ----------------------------------------------------------------------
  public String toSummaryString() {
    StringBuilder buff = new StringBuilder();
    // Only name and id, so it cannot fail the way toXml can.
    buff.append("name=").append(this.name);
    buff.append(", id=").append(this.id);

    return buff.toString();
  }

  // ----------------------------------------------------------------------
  // Serialization
  // ----------------------------------------------------------------------
  @Override
  public String toXml() throws XmlSerializationException
  {
    try {
      // JAXBException is wrapped so callers deal with XmlSerializationException only.
      return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
    }
    catch (JAXBException ex) {
      throw new XmlSerializationException(ex);
    }
  }

  // ----------------------------------------------------------------------
  public void writeAsXmlTo(Writer writer) throws JAXBException
  {
    // Unlike toXml, JAXB errors reach the caller unwrapped.
    ModelUtility.getSharedInstance().getJaxbUtility()
      .writeObjectAsXmlTo(writer, this, null);
  }

  // ----------------------------------------------------------------------
  public static ProgramBlock fromXml(String xmlFile)
    throws JAXBException, XMLStreamException, FileNotFoundException
  {
    // Both single-argument overloads delegate to the generic ones with ProgramBlock as the type.
    return fromXml(xmlFile, ProgramBlock.class);
  }
  
  // ----------------------------------------------------------------------
  public static ProgramBlock fromXml(Reader reader)
    throws JAXBException, XMLStreamException
  {
    return fromXml(reader, ProgramBlock.class);
  }

  // ----------------------------------------------------------------------
  public static <T extends ProgramBlock> T fromXml(String xmlFile, Class<T> pbType)
    throws JAXBException, XMLStreamException, FileNotFoundException
  {
    // After unmarshalling, the scheduling blocks are refreshed before the caches are recomputed,
    // because recomputeTimeUsed sums each scheduling block's own hours and those must be current
    // first.
    T newBlock = 
      ModelUtility.getSharedInstance().getJaxbUtility()
            .xmlFileToObject(xmlFile, pbType);
    
    newBlock.updateSchedBlocksCreatedByJaxb();
    newBlock.recomputeTimeAndStatus();
    
    return newBlock;
  }

  // ----------------------------------------------------------------------
  public static <T extends ProgramBlock> T fromXml(Reader reader, Class<T> pbType)
    throws JAXBException, XMLStreamException
  {
    T newBlock = 
      ModelUtility.getSharedInstance().getJaxbUtility()
            .readObjectAsXmlFrom(reader, pbType, null);
    
    newBlock.updateSchedBlocksCreatedByJaxb();
    newBlock.recomputeTimeAndStatus();
    
    return newBlock;
  }

  // ----------------------------------------------------------------------
  void updateSchedBlocksCreatedByJaxb() throws JAXBException {
    // Normal blocks check their scans against resources and start listening to them; every block
    // then recomputes its own used time and execution block counts and refreshes the receivers it
    // needs. Finally the expression is pruned to the block count and the blocks renumbered.
    for (SchedulingBlock sb : this.schedBlocks) {
      if (sb.isNormal()) {
        NormalSchedBlock sbNorm = (NormalSchedBlock) sb;
        sbNorm.testScansForResourceFromJaxb();
        sbNorm.listenToScans();
      }
      sb.recomputeTimeUsedAndExecBlockCountsWithoutNotifyingProgramBlock();
      sb.refreshReceiversNeeded();
    }
    
    this.updateConditionalExpression();
    reindexSchedulingBlocks();
  }

  // ----------------------------------------------------------------------
  @XmlIDREF
  private void setPrerequisite(Set<ProgramBlock> prerequisites) {
    // JAXB setter for ID references: adds to the existing set without the checks or project change
    // that addPrerequisite performs.
    this.prereqs.addAll(prerequisites);
  }

  // ----------------------------------------------------------------------
  private Set<ProgramBlock> getPrerequisite() {
    return this.prereqs;
  }

  // ----------------------------------------------------------------------
  @Override
  public ProgramBlock clone () {
    // The block itself is copied by cloneWithoutPrerequisites, then each direct prerequisite is
    // cloned in full, with its own prerequisites, and attached through addPrerequisite. A
    // prerequisite reached along two paths is cloned once per path.
    ProgramBlock clone = this.cloneWithoutPrerequisites();

    for (ProgramBlock sb : this.prereqs)
      clone.addPrerequisite(sb.clone());

    return clone;
  }

  // ----------------------------------------------------------------------
  public ProgramBlock cloneWithoutPrerequisites() {
    ProgramBlock clone = null;
    try {
      // super.clone copies every field shallowly, so each identity, timestamp and mutable field is
      // replaced below: the clone is unidentified, has a new XML ID and timestamps, no project or
      // listeners, and the TEST type.
      clone = (ProgramBlock) super.clone();

      clone.listeners = new CopyOnWriteArraySet<>();
      clone.id = Identifiable.UNIDENTIFIED;
      clone.rowVersion = null;
      clone.xmlId = "progBlock-" + UUID.randomUUID().toString();
      clone.createdOn = new Date();
      clone.lastUpdatedOn = clone.createdOn;
      clone.observationType = ObservationType.TEST; // Cloned PBs are cloned to Tests
      clone.project = null;
      clone.prereqs = new HashSet<>();
      // A new list holding the same configuration objects.
      clone.acceptableConfigurations = new ArrayList<>();

      for (TelescopeConfiguration tc : this.acceptableConfigurations)
        clone.acceptableConfigurations.add(tc);

      clone.setUserDefinedValues(
        new TreeMap<>(this.getUserDefinedValues()));

      // Priority values go into a new TreeMap so the clone's edits do not reach this block.
      clone.obsPriorityValues = new TreeMap<>();
      clone.obsPriorityValues.putAll(this.obsPriorityValues);
      
      clone.conditionalSbExpression = this.conditionalSbExpression;

      // The list is reset before adding, or the clone would share this block's list. Each
      // scheduling block is cloned and added through addSchedulingBlock, which links, renumbers
      // and recomputes the clone's caches; as the clone has no project, isTest is false and the
      // copies keep their execution blocks. The expression copied above is not shifted, since each
      // add appends at the end.
      clone.schedBlocks = new ArrayList<>();
      for (SchedulingBlock sb : this.schedBlocks)
        clone.addSchedulingBlock(sb.clone());

      return clone;
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException(ex); // We know this will never be thrown.
    }
  }
  
  // ----------------------------------------------------------------------
  @Override
  @XmlTransient
  public Validator getValidator() {
    // A new validator on each call.
    return new ProgramBlockValidator();
  }

  // ----------------------------------------------------------------------
  @Override
  public boolean equals(Object o) {
    if (o == null) return false;
    if (o == this) return true;
    // Requires the same runtime class, so a subclass instance never equals a plain ProgramBlock.
    if (!o.getClass().equals(getClass())) return false;

    ProgramBlock other = (ProgramBlock) o;

    // name is non-null here because the constructor sets it and setName ignores null.
    if (! other.name.equals(this.name))
      return false;
    
    if ((other.isCompleted() != isCompleted()) ||
          (other.hasSubmittedSchedulingBlock() != hasSubmittedSchedulingBlock()) ||
          (other.committeeRanking != this.committeeRanking) ||
          (other.hoursAllocated != this.hoursAllocated) ||
          (other.hoursUsedFailure != this.hoursUsedFailure) ||
          (other.hoursUsedSuccess != this.hoursUsedSuccess) ||
          ! other.comments.equals(this.comments) ||
          ! other.getTimeAllocated().equals(getTimeAllocated()) ||
          ! other.acceptableConfigurations.equals(this.acceptableConfigurations) ||
          ! other.getUserDefinedValues().equals(this.getUserDefinedValues()) ||
          ! other.getObsPriorityValues().equals(this.getObsPriorityValues()) ||
          ! other.schedBlocks.equals(schedBlocks))
    {
      return false;
    }

    // Prerequisites are compared as sets; the size check exits early before copies are built, and
    // comparing elements calls equals on each prerequisite, which in turn compares that block's
    // own prerequisites.
    if (other.prereqs.size() != this.prereqs.size())
      return false;

    // See if the two collections hold the same unique elements,
    // without regard to duplicates.
    HashSet<ProgramBlock> these = new HashSet<>(this.prereqs);
    HashSet<ProgramBlock> those = new HashSet<>(other.prereqs);

    // Must make sure they have the same unique elements ...
    if (!those.equals(these))
      return false;

    return true;
  }

  // ----------------------------------------------------------------------
  @Override
  public int hashCode() {
    // Combines the fields that equals compares, including cached status, scheduling blocks and
    // prerequisites, with the usual 17 and 37 multipliers.
    int result = 17;
    result = 37 * result + this.name.hashCode();
    result = 37 * result + Boolean.valueOf(isCompleted()).hashCode();
    result = 37 * result + Boolean.valueOf(hasSubmittedSchedulingBlock()).hashCode();
    result = 37 * result + this.committeeRanking;
    result = 37 * result + this.comments.hashCode();
    result = 37 * result + this.acceptableConfigurations.hashCode();
    result = 37 * result + getTimeAllocated().hashCode();
    result = 37 * result + new Double(this.hoursAllocated).hashCode();
    result = 37 * result + new Double(this.hoursUsedFailure).hashCode();
    result = 37 * result + new Double(this.hoursUsedSuccess).hashCode();
    result = 37 * result + this.getUserDefinedValues().hashCode();
    result = 37 * result + getObsPriorityValues().hashCode();
    result = 37 * result + this.schedBlocks.hashCode();
    result = 37 * result + this.prereqs.hashCode();
    return result;
  }

  // ----------------------------------------------------------------------
  private static PrereqComparator PREREQ_COMPARATOR;

  // ----------------------------------------------------------------------
  public static Comparator<ProgramBlock> getPrequisiteComparator() {
    // Creates one shared comparator on first call and returns it afterwards.
    if (ProgramBlock.PREREQ_COMPARATOR == null)
      ProgramBlock.PREREQ_COMPARATOR = new PrereqComparator();
    return ProgramBlock.PREREQ_COMPARATOR;
  }

  // ----------------------------------------------------------------------
  private static class PrereqComparator implements Comparator<ProgramBlock> {
    @Override
    public int compare(ProgramBlock a, ProgramBlock b) {
      // A prerequisite sorts after the block that needs it: if B requires A, compare(A, B) returns
      // 1, giving the order B, A.
      if (a.isPrerequisiteOf(b)) return 1;
      if (b.isPrerequisiteOf(a)) return -1;

      // Unrelated blocks with more transitive prerequisites sort first, e.g. one with 3 against
      // one with 1 gives 1 - 3 = -2; ties fall back to name order.
      int sizeDiff = b.getAllPrerequisites().size() -
                     a.getAllPrerequisites().size();
      if (sizeDiff != 0) return sizeDiff;

      return a.getName().compareTo(b.getName());
    }
  }

  // ----------------------------------------------------------------------
  public void addProgramBlockListener(ProgramBlockListener listener) {
    // Null is ignored; the copy-on-write set drops duplicates and allows listeners to be added or
    // removed while an event is being delivered.
    if (listener != null)
      this.listeners.add(listener);
  }

  // ----------------------------------------------------------------------
  public void removeProgramBlockListener(ProgramBlockListener listener) {
    if (listener != null)
      this.listeners.remove(listener);
  }

  // ----------------------------------------------------------------------
  public void clearProgramBlockListeners() {
    this.listeners.clear();
  }

  // ----------------------------------------------------------------------
  private void fireSBRemoved(SchedulingBlock formerSb, int idx) {
    // Listeners receive the removed block and the index it held; a null block or negative index
    // sends nothing.
    if ((formerSb != null) && (idx >= 0))
      for (ProgramBlockListener l : this.listeners)
        l.schedulingBlockRemoved(this, formerSb, idx);
  }

  // ----------------------------------------------------------------------
  private void fireSBAdded(SchedulingBlock newSb, int idx) {
    if ((newSb != null) && (idx >= 0))
      for (ProgramBlockListener l : this.listeners)
        l.schedulingBlockAdded(this, newSb, idx);
  }
}
