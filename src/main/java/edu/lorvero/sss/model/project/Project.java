package edu.lorvero.sss.model.project;

import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.UserAccountable;
import edu.lorvero.sss.model.author.ProjectAuthor;
import edu.lorvero.sss.model.resource.ResourceCatalog;
import edu.lorvero.sss.model.resource.ResourceGroup;
import edu.lorvero.sss.model.resource.TelescopeType;
import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.model.source.SourceGroup;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.IllegalTransitionException;
import edu.lorvero.sss.util.KeyValue;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validatable;
import edu.lorvero.sss.validation.ValidationFailure;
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
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
@XmlType(propOrder = {"createdBy", "createdOn", "lastUpdatedBy", "lastUpdatedOn",
			  "principalInvestigator", "contactAuthor", "coauthorsList",
     		 	  "xmlUserPriorities", "refereeMedian", "xmlObsPriorityValues",
     		 	  "xmlUserDefinedValues", "comments", "progBlocks"})
public class Project implements Identifiable, UserAccountable, Validatable, Cloneable, 
				XmlSerializable, HasObsPriorityValues {

    static final String NO_PROJECT_CODE = "[None]";
    static final String NO_PROPOSAL_CODE = "[None]";
    static final String UNINIT_TITLE = "[New Project]";

    public static final double REFEREE_MEDIAN_BEST = 0.0;
    public static final double REFEREE_MEDIAN_WORST = 4.0;

    private Long id;
    private String projectCode;
    private String title;
    private Long createdBy;
    private Date createdOn;
    private Long lastUpdatedBy;
    private Date lastUpdatedOn;

    private ProjectAuthor principalInvestigator;
    private ProjectAuthor contactAuthor;
    private List<ProjectAuthor> coauthors;//Does NOT contain the PI or contact authors!

    private String proposalCode;
    private List<ProgramBlock> progBlocks;

    private boolean hasSubmittedSB;
    private boolean isComplete;

    private double hoursAllocated;
    private double hoursUsedSuccess;
    private double hoursUsedFailure;

    private boolean isTest;
    private ProjectType projectType;
    private TelescopeType telescope;
    private double refereeMedian;
    private String comments;

    private SortedMap<String,String> userDefinedValues;
    private SortedMap<ObservationPriorityType,Double> obsPriorityValues;
    private SortedMap<Long,Integer> priorities;     // Use Long for ids of interested parties globalIds.
    
    private Long rowVersion = null;
    private Set<ProjectListener> listeners = new CopyOnWriteArraySet<ProjectListener>();


    /**
     *  Creates a new Project with the specified telescope type; if the
     *  specified telescope type is null, then the default telescope is used.
     */
    public static Project createProject(TelescopeType telescope) {
	if (telescope == null)
	    telescope = TelescopeType.getDefault();

	Project newProject = new Project();
	newProject.setTelescope(telescope);
	return newProject;
    }

    /**
     * Creates a new, empty Project that uses the default TelescopeType.
     * @see #createProject(TelescopeType)
     */
    public Project() {
	progBlocks = new ArrayList<ProgramBlock>();
	coauthors = new ArrayList<ProjectAuthor>();
	priorities = new TreeMap<Long,Integer>();
	userDefinedValues = new TreeMap<String,String>();
	obsPriorityValues = new TreeMap<ObservationPriorityType,Double>();

	id                 = Identifiable.UNIDENTIFIED;
	projectCode        = NO_PROJECT_CODE;
	title              = UNINIT_TITLE;
	createdBy          = NULL_USER_ID;
	this.createdOn     = new Date();
	lastUpdatedBy      = NULL_USER_ID;
	this.lastUpdatedOn = new Date();

	this.principalInvestigator  = null;
	this.contactAuthor = null;

	proposalCode       = NO_PROPOSAL_CODE;
	isTest             = true; // new projects are assumed to be test projects
	this.projectType   = ProjectType.getDefault();
	this.telescope     = TelescopeType.getDefault(); 
	refereeMedian      = REFEREE_MEDIAN_WORST; 
	hasSubmittedSB     = false;
	isComplete         = false;
	hoursAllocated    = 0.0;
	hoursUsedSuccess  = 0.0;
	hoursUsedFailure  = 0.0;
	comments           = "";
    }


    @XmlAttribute 
    public Long getId() {
	return id;
    }


    void setId(Long id) {
	this.id = id;
    }


    public void clearId() {
	id = Identifiable.UNIDENTIFIED;
	this.rowVersion = null;
	for (ProgramBlock pb : getProgramBlocks()) 
	    pb.clearId();
    }


    /**
     * @param newCode is the new code for the Project.  If newCode is null, the 
     *   constant NO_PROJECT_CODE is assigned.
     */
    @XmlAttribute(required=true)
    public void setProjectCode(String newCode) {
	this.projectCode = (newCode == null) ? NO_PROJECT_CODE : newCode;
    }


    /**
     * The user may choose to not set the code to something unique.
     * @return the code for this Project.
     */
    public String getProjectCode() {
	return projectCode;
    }


    /**
     * @param newTitle here is the new title/description of the Project.
     *   If null is specified as the newTitle then the constant UNINIT_TITLE
     *   is used for the title.
     */
    @XmlAttribute(required=true)
    public void setTitle(String newTitle) {
	title = (newTitle == null) ? UNINIT_TITLE : newTitle;
    }


    /**
     * @return the title of the Project
     */
    public String getTitle() {
	return title;
    }


    /**
     * @return true if this Project has a proposal code; otherwise, false is 
     *   returned.
     */
    public boolean hasProposal() {
	return !NO_PROPOSAL_CODE.equals(this.proposalCode);
    }


    /**
     * @return the Project's proposal code.   This may not be set when working 
     *  with a test Project.
     */
    @XmlAttribute(required=true)
    public String getProposalCode() {
	return proposalCode;
    }


    public void setProposalCode(String newCode) {
	this.proposalCode = (newCode == null) ? NO_PROPOSAL_CODE : newCode;
    }


    public void addProgramBlock(ProgramBlock progBlock) {
	addProgramBlock(progBlocks.size(), progBlock);
    }

    
    public void addProgramBlock(int idx, ProgramBlock progBlock) {
	// A PB already owned by this project is ignored, so re-adding never duplicates it; a null PB
	// is also a silent no-op. The bounds check runs only after that, so a bad idx for an
	// already-owned PB throws nothing.
	if (progBlock != null && progBlock.getProject() != this) {	  
	    if (idx < 0 || idx > progBlocks.size()) 
		throw new IndexOutOfBoundsException(idx + " is not within the bounds: (0, " + progBlocks.size() + ")");
	    
	    // A PB belongs to at most one project, so it is detached from the former project's list
	    // first; that list is edited directly, with no reindex, recompute or listener event on
	    // that project.
	    Project formerProject = progBlock.getProject();
	    if (formerProject != null) 
		formerProject.progBlocks.remove(progBlock);

	    this.progBlocks.add(idx, progBlock);
	    // simplySetProject is used, not setProject, so the back-link is set without re-entering
	    // this method.
	    progBlock.simplySetProject(this);

	    // This may recurse into addProgramBlock for prerequisites that have no project, appending
	    // them after progBlock, so the list can grow during this call.
	    addOrAdjustDirectPrereqsOf(progBlock);

	    // For a test project each added PB's execution blocks are cleared and its own totals
	    // recomputed; a non-test project keeps them as they are.
	    if (this.isTest()) {
		// PBs may be under construction, so clear any previous EBs.
		for (SchedulingBlock sb : progBlock.getSchedulingBlocks())
		    sb.removeAllExecutionBlocks(false);
		progBlock.recomputeTimeAndStatus();
	    }
	    else
		recomputeTimeAndStatus(); 
	    
	    // Reindexing must follow the insertion and any recursive adds so each PB's idx matches its
	    // list position; idx=1 inserted into three PBs shifts the old 1 and 2 to 2 and 3.
	    reindexProgramBlocks();

	    // This project-level recompute runs in both branches, so in the non-test case the totals
	    // are computed twice.
	    recomputeTimeAndStatus();
	    // Listeners are told only after the list, the indexes and the totals are consistent.
	    firePBAdded(progBlock, idx);
	}
    }


    private void reindexProgramBlocks() {
	int i = 0;
	for (ProgramBlock pb : this.getProgramBlocks())
	    pb.setIdx(i++);
    }


    // During unmarshaling, the prereqs will not be the ProgramBlock objects that
    // are part of this project.   
    private void addOrAdjustDirectPrereqsOf(ProgramBlock pb) {
	// The prerequisites are copied first because the loop removes and adds prerequisites on pb,
	// which would otherwise change the set being iterated.
	Set<ProgramBlock> prereqs = new HashSet<ProgramBlock>(pb.getDirectPrerequisites());
	for (ProgramBlock prereq : prereqs) {
	    int index;
	    // indexOf uses equals, so an equal but distinct object, as produced when reading XML, is
	    // swapped for the instance actually held in this project.
	    if ((index = this.progBlocks.indexOf(prereq)) >= 0) {
		ProgramBlock equalPB = this.progBlocks.get(index);
		if (prereq != equalPB) {
		    pb.removePrerequisite(prereq);
		    pb.addPrerequisite(equalPB);
		}
	    }
	    else if (prereq.hasProject()) {
		ProgramBlock copyOfPrereq = prereq.clone();
		copyOfPrereq.setProject(null);
		pb.removePrerequisite(prereq);
		pb.addPrerequisite(copyOfPrereq);
	    }
	    else // prereq is not yet part of any Project object, so add it to this project.
		addProgramBlock(prereq);
	}
    }


    // Returns null both on success and when progBlock is null or not owned by this project, so a
    // null result does not prove a removal took place.
    public ValidationFailure removeProgramBlock(ProgramBlock progBlock) {
	if (progBlock != null && progBlock.getProject() == this) {
	    // The lookup is by reference, not equals, so an equal PB at an earlier position is not
	    // removed by mistake.
	    int i = ObjectUtility.firstReferenceTo(progBlocks, progBlock);
	    return removeProgramBlock(i);
	}
	return null;
    }


    // Refuses removal while any other PB directly depends on this one and returns an ERROR failure
    // describing it; the list is then left unchanged. An out-of-range idx throws
    // IndexOutOfBoundsException from List.get.
    public ValidationFailure removeProgramBlock(int idx) {
	ProgramBlock progBlock = progBlocks.get(idx);
        for (ProgramBlock pb : progBlocks) 
	    if (pb != progBlock && progBlock.isDirectPrerequisiteOf(pb)) {
		return prereqRemovalError(progBlock);
	    }

	progBlocks.remove(idx);
	// The back-link is cleared so the PB can later be added to another project without being
	// detached from this one again.
	progBlock.simplySetProject(null);
	
	reindexProgramBlocks();
	recomputeTimeAndStatus();
	firePBRemoved(progBlock, idx);
	return null; // success
    }


    // Lists every dependent PB. The trailing comma is replaced by a period, e.g. "... PBs: A, B,"
    // becomes "... PBs: A, B.". This assumes at least one dependent exists, as it does when called
    // from removeProgramBlock(int).
    private ValidationFailure prereqRemovalError(ProgramBlock target) {
	StringBuilder buff = new StringBuilder("Program block '");
	buff.append(target.getName()).append("' is a direct prerequisite of the following PBs:");
	for (ProgramBlock pb : progBlocks) 
	    if (pb != target && target.isDirectPrerequisiteOf(pb))
		buff.append(' ').append(pb.getName()).append(',');

	int buffLen = buff.length();
	buff.replace(buffLen-1, buffLen, ".");
	buff.append("  Because of this, ").append(target.getName());
	buff.append(" was not removed. Please first remove it from the prerequisite lists of each of the above PBs.");
	ValidationFailure failure = new ValidationFailure(buff.toString(), FailureSeverity.ERROR, 
						      target, this.getClass().getName());
	return failure;
    }


    // Unlike removeProgramBlock, this skips the prerequisite check, the reindex and the listener
    // events.
    public void removeAllProgramBlocks() {
	for (ProgramBlock progBlock : progBlocks) {
	    progBlock.simplySetProject(null);
	}

	progBlocks.clear();
	recomputeTimeAndStatus();
    }
    
    
    public boolean hasProgramBlock() { 
	return !progBlocks.isEmpty(); 
    }
    
    
    /**
     * @returns an un-ordered copy of the current list ProgramBlocks. The 
     *   relative placement of the ProgramBlocks in this list does NOT
     *   depend upon any prequisite relationships, so the caller should invoke
     *   getProgramBlocksSortedByPrereqs, if necessary.
     * @see #getProgramBlocksSortedByPrereqs()
     */
    public List<ProgramBlock> getProgramBlocks() {
        return new ArrayList<ProgramBlock>(progBlocks);
    } // getProgramBlocks()
    
       
    /**
     * @conditions: method addPrerequisite of ProgramBlock must prevent cycles
     **/
    public List<ProgramBlock> getProgramBlocksSortedByPrereqs() {
        List<ProgramBlock> pbs = getProgramBlocks();
        Collections.sort(pbs, ProgramBlock.getPrequisiteComparator());
        return pbs;
    }
    
    
    /**
     * @returns the index (a position in progBlocks) of the specified progBlock 
     *  within progBlocks; if no such entry exists, then -1 is returned.
     */
    private int getProgBlockIndex(ProgramBlock progBlock) {
	int pbCount = progBlocks.size();
	int index = -1; // assume failure
	for (int p = 0; p < pbCount; p++) {
	    if (progBlocks.get(p) == progBlock) {
		index = p;
		break;
	    }
	}

	return index;
    }


    // Appends to destination if given, otherwise to a new list, and returns it; status is passed
    // on to each PB as is.
    public Collection<ExecutionBlock> getExecutionBlocks(ExecutionStatus status,
							 Collection<ExecutionBlock> destination) {
	if (destination == null)
	    destination = new ArrayList<ExecutionBlock>();

	for (ProgramBlock progBlock : progBlocks) {
	    progBlock.getExecutionBlocks(status, destination);
	}
	
	return destination;
    }


    // JAXB setter. It links each PB to this project directly and so bypasses the prerequisite
    // adjustment and totals recompute in addProgramBlock; fromXml performs those afterwards.
    @XmlElementWrapper(name="programBlocks")
    @XmlElement(name="programBlock")
    private void setProgBlocks(ProgramBlock[] replacements) {
	this.progBlocks.clear();
	for (ProgramBlock pb : replacements) {
	    pb.simplySetProject(this);
	    this.progBlocks.add(pb);
	}

	reindexProgramBlocks();
    }


    private ProgramBlock[] getProgBlocks() {
	return this.progBlocks.toArray(new ProgramBlock[progBlocks.size()]);
    }


    /**
     * @return a SourceCatalog whose SourceGroups are the SourceProviders
     * of all the SchedulingBlocks in all the ProgramBlocks of this 
     * Project.
     */
    public SourceCatalog makeSourceCatalog() {
	SourceCatalog catalog = new SourceCatalog("Project " + this.projectCode);
	for (ProgramBlock pb : progBlocks) {
	    for (SchedulingBlock sb : pb.getSchedulingBlocks()) {
		// Only normal scheduling blocks contribute groups. The shared source group object is
		// renamed here, so building the catalog also changes the name seen by the scheduling
		// block.
		if (sb.isNormal()) {
		    NormalSchedBlock normalSb = (NormalSchedBlock)sb;
		    SourceGroup group = (SourceGroup)normalSb.getSourceProvider();
		    String groupName = normalSb.getName();
		    // The id suffix is added only once the block has been persisted, e.g. "Main (42)"; an
		    // unsaved block keeps its bare name.
		    if (!Objects.equals(normalSb.getId(), Identifiable.UNIDENTIFIED)) 
			groupName += " (" + normalSb.getId() + ")";
		    group.setName(groupName);
		    catalog.addGroup(group);
		}
	    }
	}
	
	catalog.getNotes().add(makeCatalogNotes());
	return catalog;
    }
    

    /**
     * @return a ResourceCatalog whose ResourceGroups are the ResourceProviders
     * of all the SchedulingBlocks in all the ProgramBlocks of this 
     * Project.
     */
    public ResourceCatalog makeResourceCatalog() {
	ResourceCatalog catalog = new ResourceCatalog("Project " + this.projectCode);
	for (ProgramBlock pb : progBlocks) {
	    for (SchedulingBlock sb : pb.getSchedulingBlocks()) {
		if (sb.isNormal()) {
		    // Unlike makeSourceCatalog, this works on a clone of the scheduling block, so the
		    // renamed resource group belongs to the copy and the original's group keeps its name.
		    NormalSchedBlock normalSb = (NormalSchedBlock)sb.clone();
		    ResourceGroup group = (ResourceGroup)normalSb.getResourceProvider();
		    String groupName = normalSb.getName();
		    if (!Objects.equals(normalSb.getId(), Identifiable.UNIDENTIFIED)) 
			groupName += " (" + normalSb.getId() + ")";
		    group.setName(groupName);
		    catalog.addGroup(group);
		}
	    }
	}
	
	catalog.getNotes().add(makeCatalogNotes());
	return catalog;
    }
    
    
    private String makeCatalogNotes() {
	StringBuilder notes = new StringBuilder("Generated by software from Project ");
	notes.append(this.projectCode).append(" at ").append(new Date()).append('.');
	return notes.toString();
    }


    /**
     * Recomputes all cached values used to determine the status
     * and time of this object.
     */
    void recomputeTimeAndStatus() {
	recomputeSubmittedSchedBlockStatus();
	recomputeTimeAllocated();
	recomputeTimeUsed();
	recomputeCompletionStatus();
    }


    public boolean isCompleted() {
	return isComplete;
    }


    // A project with no PBs counts as not complete, even though an empty loop would otherwise
    // leave it true.
    void recomputeCompletionStatus() {
	isComplete = false;
	if (!progBlocks.isEmpty()) {
	    isComplete = true;
	    for (ProgramBlock pb : progBlocks) 
		if (!pb.isCompleted()) {
		    isComplete = false;
		    break;
		}
	}
    }


    public boolean hasSubmittedSchedulingBlock() {
	return hasSubmittedSB;
    }


    void recomputeSubmittedSchedBlockStatus() {
	hasSubmittedSB = false;

	for (ProgramBlock pb : progBlocks) 
	    if (pb.hasSubmittedSchedulingBlock()) {
		hasSubmittedSB = true;
		break;
	    }
    }


    /**
     * @return a non-null TimeDuration corresponding to the hoursAllocated
     * attribute of this instance.
     */
    public TimeDuration getTimeAllocated() {
	// Built from the cached sum, so it is only as current as the last recomputeTimeAllocated.
	return new TimeDuration(BigDecimal.valueOf(hoursAllocated), TimeUnits.HOUR);
    }

    
    public TimeDuration getSiderealTimeAllocated() {
	return LocalSiderealTime.solarToSidereal(getTimeAllocated());
    }


    void recomputeTimeAllocated() {
	hoursAllocated = 0.0;
	for (ProgramBlock pb : progBlocks)
	    hoursAllocated += pb.getHoursAllocated();
    }


    void recomputeTimeUsed() {
	this.hoursUsedSuccess = 0.0;
	this.hoursUsedFailure = 0.0;
	for (ProgramBlock pb : progBlocks) {
	    this.hoursUsedSuccess += pb.getHoursUsedOnSucccess();
	    this.hoursUsedFailure += pb.getHoursUsedOnFailures();
	}
    }


    public TimeDuration getTimeUsedTotal() {
	BigDecimal hours = BigDecimal.valueOf(hoursUsedFailure + hoursUsedSuccess);
	return new TimeDuration(hours, TimeUnits.HOUR);
    }


    public TimeDuration getTimeUsedOnSuccesses() {
	BigDecimal hours = BigDecimal.valueOf(hoursUsedSuccess);
	return new TimeDuration(hours, TimeUnits.HOUR);
    }

    
    public TimeDuration getTimeUsedOnFailures() {
	BigDecimal hours = BigDecimal.valueOf(hoursUsedFailure);
	return new TimeDuration(hours, TimeUnits.HOUR);
    }


    @XmlAttribute(required=true)
    public void setTelescope(TelescopeType telescope) {
	this.telescope = (telescope == null) ? TelescopeType.getDefault() : telescope;
    }


    /**
     * @return the non-null TelescopeType of this project.  If it has
     * not been specified, the default TelescopeType is returned.
     */
    public TelescopeType getTelescope() {
	return telescope;
    }


    public void setRefereeMedian(double newValue) {
	// The valid range is inclusive, 0.0 through 4.0, with lower being better; out-of-range values
	// throw and leave the old value in place.
	if (newValue < REFEREE_MEDIAN_BEST || newValue > REFEREE_MEDIAN_WORST)
	    throw new IllegalArgumentException(newValue + " is not a valid value for refereeMedian.  " + 
				"It must be >= " + REFEREE_MEDIAN_BEST + " and <= " + REFEREE_MEDIAN_WORST + ".");
	this.refereeMedian = newValue;
    }


    public double getRefereeMedian() {
	return refereeMedian;
    }


    @XmlAttribute(required=true)
    public void setTest(boolean projectIsTest) {
	// Once a scheduling block has been submitted the project can no longer be switched back to
	// test through this setter, and the call is silently ignored; switching to non-test is always
	// allowed. Use forceSetTest to override.
	if (!hasSubmittedSB || !projectIsTest)
	    this.isTest = projectIsTest;
    }


    /**
     * This forcible set to test may make changes the Project other than the 
     * setting of its isTest attribute. In particular, all SchedulingBlocks 
     * will be unsubmitted, iff the Project is not already flagged as test.
     *
     * @return true iff the operation is wholly successful; false otherwise. It
     * is possible that isTest is set to true but one or more SchedBlocks cannot be 
     * unsubmitted.
     */
    public boolean forceSetTest() {
	boolean success = true;

	// Does nothing and reports success if the project is already a test project. A failed unsubmit
	// leaves isTest true but makes the result false, and the remaining blocks are still tried.
	if (!isTest) {
	    isTest = true;
	    for (ProgramBlock pb : this.progBlocks) 
		for (SchedulingBlock sb : pb.getSchedulingBlocks())
		    try {
			sb.unsubmit();
		    }
		    catch (IllegalTransitionException ex) {
			success = false; 
		    }
	}

	return success;
    }


    public boolean isTest() {
	return isTest;
    }


    @XmlAttribute(required=true)
    public void setProjectType(ProjectType type) {
        this.projectType = (type == null) ? ProjectType.getDefault() : type;
    }


    public ProjectType getProjectType() {
	return this.projectType;
    }


    // Returns the live map, so callers' edits change this project directly.
    public SortedMap<String,String> getUserDefinedValues() {
	return this.userDefinedValues;
    }


    private void setUserDefinedValues(SortedMap<String,String> replacements) {
	this.userDefinedValues = (replacements == null) ? new TreeMap<String,String>() : replacements;
    }
    
    
    @XmlElementWrapper(name="userDefinedValues")
    @XmlElement(name="userDefinedValue")
    private KeyValue.StringString[] getXmlUserDefinedValues() {
	return KeyValue.StringString.mapToArray(getUserDefinedValues());
    }
    
    
    private void setXmlUserDefinedValues(KeyValue.StringString[] pairs) {
	// Entries are merged into the existing map, which is not cleared first.
	KeyValue.StringString.arrayToMap(pairs, getUserDefinedValues());
    }
    
    
    // No merging happens at project level; this is simply the project's own values.
    public Map<ObservationPriorityType,Double> getMergedObsPriorityValues() {
	return getObsPriorityValues();
    }


    public Map<ObservationPriorityType,Double> getObsPriorityValues() {
	return this.obsPriorityValues;
    }


    // Null clears the existing map in place rather than replacing it, so the field is never null.
    private void setObsPriorityValues(SortedMap<ObservationPriorityType,Double> newValues) {
	if (newValues != null) 
	    obsPriorityValues = newValues;
	else
	    getObsPriorityValues().clear();
    }


    @XmlElementWrapper(name="observationPriorityValues")
    @XmlElement(name="observationPriorityValue")
    private ObsPriorityValue[] getXmlObsPriorityValues() {
	return ObsPriorityValue.convertToArray(getObsPriorityValues());
    }


    private void setXmlObsPriorityValues(ObsPriorityValue[] values) {
	// Fills the existing map; earlier entries not in values are kept.
	ObsPriorityValue.populateMapFromArray(values, getObsPriorityValues());
    }


    public void setCreatedBy(Long userId) {
	createdBy = (userId == null) ? NULL_USER_ID : userId;
    }


    public void setCreatedOn(Date d) {
	// A null date is ignored and the previous timestamp is kept.
	if (d != null) 
	    this.createdOn = d;
    }


    public void setLastUpdatedBy(Long userId) {
	lastUpdatedBy = (userId == null) ? NULL_USER_ID : userId;
    }


    public void setLastUpdatedOn(Date d) {
	if (d != null) 
	    this.lastUpdatedOn = d;
    }


    public Long getCreatedBy() {
	return createdBy;
    }


    public Date getCreatedOn() {
	return createdOn;
    }


    public Long getLastUpdatedBy() {
	return lastUpdatedBy;
    }


    public Date getLastUpdatedOn() {
	return lastUpdatedOn;
    }


    // Setting the PI drops any coauthor with the same globalId, keeping coauthors disjoint from
    // the PI and contact author.
    public void setPrincipalInvestigator(ProjectAuthor pi) {
	this.principalInvestigator = pi;
	if (pi != null && this.coauthors != null) {
	    removeCoauthorsByGlobalId(pi.getGlobalId());
	}
    }


    public ProjectAuthor getPrincipalInvestigator() {
	return this.principalInvestigator;
    }


    public void setContactAuthor(ProjectAuthor contact) {
	this.contactAuthor = contact;
	if (contact != null && this.coauthors != null) {
	    removeCoauthorsByGlobalId(contact.getGlobalId());
	}
    }


    public ProjectAuthor getContactAuthor() {
	return this.contactAuthor;
    }


    /**
     * @return a non-null list of all authors that are part of this Project.
     * The first element in the list is the PI, if non-null.  If the
     * contact author is non-null, it is the second element in the list.
     * Finally, the co-authors are filled in, in the order they were added.
     */
    public List<ProjectAuthor> getAuthors() {
	List<ProjectAuthor> authors = new ArrayList<ProjectAuthor>();
	ProjectAuthor pi = getPrincipalInvestigator();
	if (pi != null)
	    authors.add(pi);

	ProjectAuthor contact = getContactAuthor();
	if (contact != null)
	    authors.add(contact);
	
	// Coauthors are already disjoint from the PI and contact author, but the PI and contact author
	// may be the same author, which then appears twice.
	List<ProjectAuthor> coauths = getCoauthors();
	if (coauths != null)
	    authors.addAll(coauths);
	return authors;
    }


    public boolean hasAuthor(ProjectAuthor author) {
	return (author != null) ? hasAuthor(author.getGlobalId()) : false;
    }


    public boolean hasAuthor(Long globalId) {
	if (globalId != null) {
	    for (ProjectAuthor author : getAuthors()) 
		if (globalId.equals(author.getGlobalId()))
		    return true;
	}
	return false;
    }
	

    /** 
     * @return a non-null List of ProjectAuthors that could be emailed at some
     * point.  In other words, this List has all authors who are either the
     * PI, contact author, or a co-author who wishes to receive email.
     **/
    public List<ProjectAuthor> getContactableAuthors() {
	List<ProjectAuthor> contacts = new ArrayList<ProjectAuthor>();
	ProjectAuthor pi = getPrincipalInvestigator();
	if (pi != null)
	    contacts.add(pi);

	ProjectAuthor contact = getContactAuthor();
	if (contact != null)
	    contacts.add(contact);
	
	List<ProjectAuthor> coauthorList = getCoauthors();
	if (coauthorList != null)
	    for (ProjectAuthor author : coauthorList) {
		// The PI and contact author are always included, whatever their email preference; only
		// coauthors are filtered.
		if (author.getReceivesEmail())
		    contacts.add(author);
	    }
	return contacts;
    }


    @XmlElementWrapper(name="coauthors")
    @XmlElement(name="author")
    private List<ProjectAuthor> getCoauthorsList() {
	return coauthors;
    }

    
    private void setCoauthorsList(List<ProjectAuthor> coauthors) {
	// Null is stored as is, which would make getCoauthors and the add and remove methods throw; a
	// JAXB read with no coauthors element can leave it null.
	this.coauthors = (coauthors == null) ? null : coauthors;
    }


    /**
     * @return a non-null List of Coauthors of this Project, if any. The
     * ordering in this list may not have any inherent meaning, so the 
     * caller is free to reorder it, as long as these changes are made
     * in the list returned from getCoauthors, i.e., whenever possible
     * this list should be considered read-only.
     */
    @XmlTransient
    public List<ProjectAuthor> getCoauthors() {
	return new ArrayList<ProjectAuthor>(getCoauthorsList());
    }


    /**
     * @param newAuthors specified list replaces all existing coauthors.
     */
    public void setCoauthors(List<ProjectAuthor> newAuthors) {
	// The list is cleared before adding, so duplicates or existing authors in newAuthors are
	// skipped by addCoauthor; a null list throws after the old coauthors are gone.
	getCoauthorsList().clear();
	for (ProjectAuthor author : newAuthors) {
	    addCoauthor(author);
	}
    }


    /**
     * @return true iff the specified coauthor was successfully added as the 
     *   coauthor (i.e., to the end of the list of coauthors); otherwise, 
     *   false is returned, which is the case if and only if coauthor is
     *   the same as one of the existing authors.
     */
    public boolean addCoauthor(ProjectAuthor coauthor) {
	// Checks against all authors, including the PI and contact author, so neither can also become
	// a coauthor.
	if (coauthor != null && !hasAuthor(coauthor)) {
	    getCoauthorsList().add(coauthor);
	    return true;
	}
	return false;
    }


    /**
     * @return true iff the specified coauthor was successfully added to the
     *   specified location; otherwise false is returned, which is the case 
     *   if and only if coauthor is the same as one of the existing authors.
     */
    public boolean addCoauthor(int i, ProjectAuthor coauthor) {
	if (coauthor != null && !hasAuthor(coauthor)) {
	    getCoauthorsList().add(i, coauthor);
	    return true;
	}
	return false;
    }


    /**
     * @return true if the specified coauthor is found and removed; otherwise,
     *   false is returned.
     */
    public boolean removeCoauthor(ProjectAuthor coauthor) {
	// Matches by equals, not by globalId.
	return getCoauthorsList().remove(coauthor);
    }


    /**
     * @param i is the index of the coauthor to remove; it must be in the
     *   range [0, getCoauthors().size()).
     */
    public void removeCoauthor(int i) {
	getCoauthorsList().remove(i);
    }


    /**
     * Remove all coauthors iff their globalIds are equal to specified globalUID.
     *
     * @return true iff at least one author was removed; otherwise, false is
     * returned, which-is-the-case (iff no authors have globalUID).
     */
    public boolean removeCoauthorsByGlobalId(Long globalUID) {
	boolean removed = false;
	List<ProjectAuthor> copy = getCoauthors();
	List<ProjectAuthor> real = getCoauthorsList();
	// Iterates backwards so that removing at i does not shift the positions still to be visited in
	// the real list; copy and real share indexes because nothing is removed from copy.
	for (int i=copy.size()-1; i >= 0; i--) {
	    ProjectAuthor author = copy.get(i);

	    // Each coauthor must have a non-null globalId, or this throws NullPointerException.
	    if (author.getGlobalId().equals(globalUID)) {
		real.remove(i);
		removed = true;
	    }
	}
	return removed;
    }


    // Null clears the existing map rather than replacing it, so priorities is never null.
    private void setPriorities(SortedMap<Long,Integer> newPriorities) {
	if (newPriorities != null)
	    this.priorities = newPriorities;
	else
	    getPriorities().clear();
    }


    private SortedMap<Long,Integer> getPriorities() {
	return priorities;
    }

    
    /** 
     * This method provides a convenience setter that maps to an entry 
     * in getPriorities using the globalId of the Project owner.
     */
    @XmlTransient
    public void setOwnerPriority(int newPriority) {
	// Requires a non-null PI; with none set this throws NullPointerException, as does
	// getOwnerPriority.
	getPriorities().put(principalInvestigator.getGlobalId(), newPriority);
    }


    /** 
     * This method provides a convenience getter for the priority entry that
     * maps to the globalId of the Project owner.  If no such priority has been
     * set, then 0 is returned.
     **/
    public int getOwnerPriority() {
	Integer ownerPriority = getPriorities().get(principalInvestigator.getGlobalId());
	return (ownerPriority != null) ? ownerPriority : 0;
    }


    /**
     * Sets the priority for a particular interested party, e.g., a Scientist,
     * Administrator, or even another Project.
     * 
     * @param interestedPartyGlobalId is the globalId for a party interested
     *   in this Project; a null value is ignored.  The new value replaces
     *   any priority currently set for the specified ID.
     **/
    public void setPriority(Long interestedPartyGlobalId, int newPriority) {
	if (interestedPartyGlobalId != null) {
	    getPriorities().put(interestedPartyGlobalId, newPriority);
	}
    }
    
    
    /**
     * Gets any explicit priority set on this Project for the specified party.
     * If no priority has been set for the specified ID, then the minimum 
     * possible integer value is returned.
     * 
     * @return any explicitly set priority for interestedParty.
     */
    public int getPriority(Long interestedPartyGlobalId) {
	// Integer.MIN_VALUE marks "no priority"; storing that value explicitly is indistinguishable
	// from unset, and isInterestingTo treats it the same way.
	Integer priority = getPriorities().get(interestedPartyGlobalId);
	return (priority == null) ? Integer.MIN_VALUE : priority;
    }
    
    
    /**
     * A party is interested in this Project when one of the following
     * holds:
     *
     * o Its globalId matches the globalId of one of the ProjectAuthors
     * o Its globalId has a priority set that is not the minimum
     *   possible integer value
     *
     * @param interestedPartyGlobalId is an external globalId.
     *
     * @return true iff one of the conditions above holds; otherwise, false
     *   is returned.
     */
    public boolean isInterestingTo(Long interestedPartyGlobalId) {
	boolean isInteresting = false;

	if (interestedPartyGlobalId != null) {
	    for (ProjectAuthor author : getAuthors()) {
		isInteresting = ObjectUtility.objectsAreEqual(interestedPartyGlobalId, author.getGlobalId());
		if (isInteresting) 
		    break;
	    }

	    if (!isInteresting)
		isInteresting = getPriorities().containsKey(interestedPartyGlobalId) && 
		                (getPriorities().get(interestedPartyGlobalId) != Integer.MIN_VALUE);
	    return isInteresting;
	}

	return isInteresting;
    }


    @XmlElementWrapper(name="userPriorities")
    @XmlElement(name="userPriority")
    private UserPriority[] getXmlUserPriorities() {
	int valueCount = getPriorities().size();
	// Returning null rather than an empty array makes JAXB omit the userPriorities wrapper
	// entirely.
	if (valueCount == 0)
	    return null;

	UserPriority[] result = new UserPriority[valueCount];
	int index = 0;
	for (Map.Entry<Long,Integer> up : getPriorities().entrySet()) 
	    result[index++] = new UserPriority(up.getKey(), up.getValue());
	return result;
    }


    private void setXmlUserPriorities(UserPriority[] userPriorities) {
	getPriorities().clear();
	// A missing userPriorities element, as written for an empty map, can pass null here, which
	// throws.
	for (UserPriority up : userPriorities) 
	    getPriorities().put(up.userId, up.value);
    }


    // JAXB carrier for one priority entry; the no-arg constructor is needed by JAXB.
    static class UserPriority {
	@XmlAttribute Long userId;
	@XmlAttribute Integer value;

	UserPriority() { this(0L, 0); }


	UserPriority(Long key, Integer value) {
	    this.userId = key;
	    this.value  = value;
	}
    }


    public void setComments(String replacementComments) {
	this.comments = (replacementComments == null) ? "" : replacementComments;
    }


    public void appendComments(String additionalComments) {
	if (additionalComments != null && !additionalComments.isEmpty()) {
	    // The platform line separator is inserted only between non-empty parts, so appending "b"
	    // to "a" gives "a" + separator + "b", and to "" gives just "b".
	    if (!this.comments.isEmpty())
		this.comments += System.getProperty("line.separator");
	    this.comments += additionalComments;
	}
    }


    public String getComments() {
	return this.comments;
    }


    public boolean hasComments() {
	return !this.comments.isEmpty();
    }


    @Override
    public String toString() {
	// Falls back to the short summary if XML serialization fails for any reason.
	try {
	    return toXml();
	}
	catch (Exception ex) {
	    return toSummaryString();
	}
    }


    public String toSummaryString() {
	StringBuilder buff = new StringBuilder();
	buff.append("code=").append(this.projectCode);
	buff.append(", id=").append(this.id);
	buff.append(", title=").append(this.title);
	buff.append(", proposal=").append(this.proposalCode);
	return buff.toString();
    }


    public String toXml() throws XmlSerializationException {
	try {
	    return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
	} 
	catch (JAXBException ex) {
	    throw new XmlSerializationException(ex);
	}	
    }
    

    public void writeAsXmlTo(Writer writer) throws JAXBException {
	ModelUtility.getSharedInstance().getJaxbUtility().writeObjectAsXmlTo(writer, this, null);
    }


    public static Project fromXml(String xmlFile) 
                     throws JAXBException, XMLStreamException, FileNotFoundException {
	Project newProj = ModelUtility.getSharedInstance().getJaxbUtility().
	                                        xmlFileToObject(xmlFile, Project.class);
	// JAXB only fills fields, so the links, indexes and cached totals of the PBs and the project
	// are rebuilt here; the PB-level steps must run before the project-level recompute, which sums
	// them.
	newProj.updateProgBlocksCreatedByJaxb();
	newProj.recomputeTimeAndStatus();
	return newProj;
    }



    public static Project fromXml(Reader reader) throws JAXBException, XMLStreamException {
	Project newProj = ModelUtility.getSharedInstance().getJaxbUtility().
		                  readObjectAsXmlFrom(reader, Project.class, null);
	newProj.updateProgBlocksCreatedByJaxb();
	newProj.recomputeTimeAndStatus();
	return newProj;
    }


    private void updateProgBlocksCreatedByJaxb() throws JAXBException {
	for (ProgramBlock pb : progBlocks) {
	    pb.updateSchedBlocksCreatedByJaxb();
	    pb.recomputeSubmittedSchedBlockStatus();
	    pb.recomputeCompletionStatus();
	    pb.recomputeTimeUsed();
	}
	reindexProgramBlocks();
    }


    @XmlTransient
    public Validator getValidator() {
	return new ProjectValidator();
    }


    public void addProjectListener(ProjectListener list) {
	if (list != null)
	    listeners.add(list);
    }
    
    
    public void removeProjectListener(ProjectListener list) {
	if (list != null)
	    listeners.remove(list);
    }


    public void clearProjectListeners() {
	listeners.clear();
    }


    private void firePBRemoved(ProgramBlock formerPb, int idx) {
	if (formerPb != null && idx >= 0) {
	    for (ProjectListener l : listeners)
		l.programBlockRemoved(this, formerPb, idx);
	}
    }


   private void firePBAdded(ProgramBlock newPb, int idx) {
	if (newPb != null && idx >= 0) {
	    for (ProjectListener l : listeners)
		l.programBlockAdded(this, newPb, idx);
	}
    }

    
    @Override
    public Project clone() {
	Project clone = null;
	try {
	    clone = (Project)super.clone();
	    // Clone listeners start empty so events on the copy do not reach the original's listeners.
	    clone.listeners = new CopyOnWriteArraySet<ProjectListener>(); // unshare the listeners
	    clone.id = Identifiable.UNIDENTIFIED;
	    clone.rowVersion = null;
	    clone.createdOn  = new Date();
	    clone.lastUpdatedOn = clone.createdOn;
	    
	    // A fresh list is needed because super.clone shares the original list; PBs are added
	    // without prerequisites, and those are rewired afterwards so they point to the clone's own
	    // PBs.
	    clone.progBlocks = new ArrayList<ProgramBlock>();
	    for (ProgramBlock pb : this.progBlocks) 
		clone.addProgramBlock(pb.cloneWithoutPrerequisites());

	    List<ProjectAuthor> clonedCoauths = new ArrayList<ProjectAuthor>();
	    for (ProjectAuthor author : getCoauthorsList()) 
		clonedCoauths.add(author.clone());
	    clone.setCoauthorsList(clonedCoauths);
	    
	    if (principalInvestigator != null) {
		clone.principalInvestigator = principalInvestigator.clone();
	    }

	    if (contactAuthor != null) {
		clone.contactAuthor = contactAuthor.clone();
	    }

	    // Each map is copied so edits on the clone never affect the original.
	    clone.setPriorities(new TreeMap<Long,Integer>(getPriorities()));
	    clone.setUserDefinedValues(new TreeMap<String,String>(getUserDefinedValues()));
	    clone.obsPriorityValues = new TreeMap<ObservationPriorityType,Double>();
	    clone.obsPriorityValues.putAll(this.obsPriorityValues);
	    
	    // now that the clone has all of its ProgramBlocks, correct the cloned prerequisites

	    fixClonesSchedBlockPrereqs(clone);
	}
        catch (Exception ex) {
	    // Any failure during copying, including CloneNotSupportedException, is rethrown unchecked.
	    throw new RuntimeException(ex);
	}
              
	return clone;
    }


    // Relies on the clone's PBs being at the same positions as this project's PBs, which holds
    // because they were added in order; prerequisites outside this project (index -1) are dropped.
    private void fixClonesSchedBlockPrereqs(Project clonedProj) {
	List<ProgramBlock> pbsOfClone = clonedProj.getProgramBlocks();
	int pbCount = this.progBlocks.size();
	for (int p = 0; p < pbCount; p++) {
	    ProgramBlock myPb = this.progBlocks.get(p);
	    ProgramBlock myPbClone = pbsOfClone.get(p);
	    for (ProgramBlock prereqOfMyPb : myPb.getDirectPrerequisites()) {
		int prereqIndex = getProgBlockIndex(prereqOfMyPb);
		if (prereqIndex >= 0) {
		    myPbClone.addPrerequisite(pbsOfClone.get(prereqIndex));
		}
	    }
	}
    }


    /**
     * @return true if all major attributes of o are equal to these same attributes
     * on this, and false otherwise.
     **/
    @Override public boolean equals(Object o) {
	if (o == null)
	    return false;
	
	if (o == this)
	    return true;
	
	// An exact class match is required, so a subclass instance never equals a Project.
	if (!o.getClass().equals(this.getClass()))
	    return false;
	
	Project other = (Project)o;
	
	// id, rowVersion, the audit fields and priorities are left out, so a clone with a new id can
	// equal its original; the cached totals must be current on both sides.
	if (  !other.projectCode.equals(projectCode) 
	      || other.isTest != isTest
	      || other.isCompleted()                 != isCompleted() 
	      || other.hasSubmittedSchedulingBlock() != hasSubmittedSchedulingBlock()
	      || !other.title.equals(title)
	      || !ObjectUtility.objectsAreEqual(other.principalInvestigator, principalInvestigator)
	      || !ObjectUtility.objectsAreEqual(other.contactAuthor, contactAuthor)
	      || !other.proposalCode.equals(this.proposalCode)
	      || !other.projectType.equals(projectType) 
	      || !other.telescope.equals(telescope)
	      || other.refereeMedian != refereeMedian
	      || !other.comments.equals(comments)
	      || other.hoursAllocated != hoursAllocated
	      || other.hoursUsedFailure != hoursUsedFailure
	      || other.hoursUsedSuccess != hoursUsedSuccess) 

	    return false;
	
	if (!other.getUserDefinedValues().equals(getUserDefinedValues()))
	    return false;

	if (!other.getObsPriorityValues().equals(getObsPriorityValues()))
	    return false;
	
	if (!other.progBlocks.equals(this.progBlocks))
	    return false;

	if (!other.getCoauthorsList().equals(getCoauthorsList()))
	    return false;
	
	// if this point is reached, then all major attributes are equal
	return true;
    } // equals()


    // Uses the same fields as equals, so equal projects hash alike; the user-defined values are
    // mixed in twice, which is harmless to that contract.
    @Override public int hashCode() {
	int result = 17;
	result = 37 * result + projectCode.hashCode();
	result = 37 * result + Boolean.valueOf(isTest).hashCode();
	result = 37 * result + Boolean.valueOf(isCompleted()).hashCode();
	result = 37 * result + Boolean.valueOf(hasSubmittedSchedulingBlock()).hashCode();
	result = 37 * result + title.hashCode();
	if (principalInvestigator != null) {
	    result = 37 * result + principalInvestigator.hashCode();
	}
	if (contactAuthor != null) {
	    result = 37 * result + contactAuthor.hashCode();
	}
	result = 37 * result + proposalCode.hashCode();
	result = 37 * result + projectType.hashCode();
	result = 37 * result + telescope.hashCode();
	result = 37 * result + new Double(refereeMedian).hashCode();
	result = 37 * result + comments.hashCode();
	result = 37 * result + new Double(hoursAllocated).hashCode();
	result = 37 * result + new Double(hoursUsedFailure).hashCode();
	result = 37 * result + new Double(hoursUsedSuccess).hashCode();
	result = 37 * result + getUserDefinedValues().hashCode();
	result = 37 * result + getUserDefinedValues().hashCode();
	result = 37 * result + getObsPriorityValues().hashCode();
	result = 37 * result + this.progBlocks.hashCode();
	result = 37 * result + getCoauthorsList().hashCode();
	return result;
    } // hashCode()

} // class Project
