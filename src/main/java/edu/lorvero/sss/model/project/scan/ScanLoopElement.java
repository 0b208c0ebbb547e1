/*
 * Base type for scans and loops: holds a persistence id, a name, comments, audit users and dates,
 * a container link and an idx. ScanLoop manages the container link and idx through
 * simplySetContainer and setIdx. getSchedulingBlock climbs container links to the first element
 * reporting itself as root, and the program block and project lookups build on that. clone
 * detaches the copy and resets its persistence identity, and equals and hashCode use only the
 * class, name and comments.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.UserAccountable;
import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.project.ProgramBlock;
import edu.lorvero.sss.model.project.Project;
import edu.lorvero.sss.model.project.SchedulingBlock;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.validation.Validatable;
import edu.lorvero.sss.validation.Validator;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = { "createdBy", "createdOn", "lastUpdatedBy", "lastUpdatedOn", "comments" })
public abstract class ScanLoopElement implements Cloneable, Identifiable, Validatable, UserAccountable {

    // Keeps comments non-null, which hasComments, appendComments, equals and hashCode rely on.
    private static final String NO_COMMENTS = "";

    /** Persistence identifier. */
    private Long id;

    private String name;

    /** ID of the user who created the persistent instance. */
    private Long createdBy;

    /** Date upon which the persistent instance was created. */
    private Date createdOn;

    /** ID of the user who last updated the persistent instance. */
    private Long lastUpdatedBy;

    /** Date upon which the persistent instance was last updated. */
    private Date lastUpdatedOn;

    // Set back to null by clearId and clone.
    private Long rowVersion = null;

    // Position in the container's list of children, written by ScanLoop each time it renumbers.
    private int idx;

    // The loop that holds this element, or null when detached; only simplySetContainer changes it.
    private ScanLoop container;
    private String comments;

    /**
     * Default constructor.
     */
    public ScanLoopElement() {
        super();
        this.container = null;

        // initialize calls the abstract getDefaultName during construction, before subclass field
        // initializers run, so overrides should not depend on subclass fields.
        initialize();

        // createdOn and lastUpdatedOn get separate Date instances here, unlike in clone.
        this.createdOn = new Date();
        this.lastUpdatedOn = new Date();
    }

    private void initialize() {
        this.id = UNIDENTIFIED;
        this.name = getDefaultName();
        this.createdBy = NULL_USER_ID;
        this.lastUpdatedBy = NULL_USER_ID;
        this.comments = NO_COMMENTS;
    }

    // Restores id, name, user ids and comments; dates, container, idx and rowVersion keep their
    // values.
    public void reset() {
        initialize();
    }

    public abstract void host(ScanLoopElementVisitor visitor);

    // 
    // Basic Getters & Setters
    // 

    public void setId(final Long id) {
        this.id = id;
    }

    @XmlAttribute
    public Long getId() {
        return this.id;
    }

    public void clearId() {
        this.id = UNIDENTIFIED;

        this.rowVersion = null;
    }

    protected void setIdx(int idx) {
        this.idx = idx;
    }

    // A null or empty name leaves the current name in place; a name ModelUtility rejects throws
    // that utility's exception.
    @XmlAttribute(required = true)
    public void setName(String newName) {
        if (newName != null && !newName.isEmpty()) {
            ModelUtility model = ModelUtility.getSharedInstance();
            if (model.isLegalName(newName)) {
                this.name = newName;
            } else {
                throw model.illegalNameException(newName);
            }
        }
    }

    protected abstract String getDefaultName();

    public String getName() {
        return this.name;
    }

    public abstract boolean isLoop();

    public abstract boolean isRootLoop();

    public boolean isSubarray() {
        return false;
    }

    public boolean hasContainer() {
        return this.container != null;
    }

    public ScanLoop getContainer() {
        return this.container;
    }

    protected void simplySetContainer(ScanLoop newContainer) {
        this.container = newContainer;
    }

    // Climbs container links: a scan in an inner loop under the root goes scan, inner loop, root,
    // then asks the root for its block. A chain ending at null without a root returns null.
    public NormalSchedBlock getSchedulingBlock() {
        ScanLoopElement sle = this;

        do {
            if (sle.isRootLoop()) {
                break;
            } else {
                sle = sle.getContainer();
            }
        } while (sle != null);

        return sle != null ? sle.getSchedulingBlock() : null;
    }

    public boolean hasSchedulingBlock() {
        return getSchedulingBlock() != null;
    }

    public abstract void syncSourcesWithSchedBlock();

    public abstract void syncResourcesWithSchedBlock();

    public abstract void syncSourcesAndResourcesWithSchedBlock();

    // A missing scheduling block gives null here, and getProject passes that null on.
    public ProgramBlock getProgramBlock() {
        SchedulingBlock sb = getSchedulingBlock();
        return sb != null ? sb.getProgramBlock() : null;
    }

    public Project getProject() {
        ProgramBlock pb = getProgramBlock();
        return pb != null ? pb.getProject() : null;
    }

    public void setComments(String replacementComments) {
        this.comments = replacementComments == null ? NO_COMMENTS : replacementComments;
    }

    // Adds the platform line separator only when comments already exist, so "a" then "b" becomes
    // "a", a line break, "b"; null or empty text is ignored.
    public void appendComments(String additionalComments) {
        if (additionalComments != null && !additionalComments.isEmpty()) {
            if (!this.comments.isEmpty()) {
                this.comments += System.getProperty("line.separator");
            }
            this.comments += additionalComments;
        }
    }

    public String getComments() {
        return this.comments;
    }

    public boolean hasComments() {
        return !this.comments.isEmpty();
    }

    // null maps to NULL_USER_ID, as in setLastUpdatedBy.
    public void setCreatedBy(Long userId) {
        this.createdBy = (userId == null) ? NULL_USER_ID : userId;
    }

    // null dates are ignored, keeping the current value.
    public void setCreatedOn(Date d) {
        if (d != null) {
            this.createdOn = d;
        }
    }

    public void setLastUpdatedBy(Long userId) {
        this.lastUpdatedBy = (userId == null) ? NULL_USER_ID : userId;
    }

    public void setLastUpdatedOn(Date d) {
        if (d != null) {
            this.lastUpdatedOn = d;
        }
    }

    public Long getCreatedBy() {
        return this.createdBy;
    }

    public Date getCreatedOn() {
        return this.createdOn;
    }

    public Long getLastUpdatedBy() {
        return this.lastUpdatedBy;
    }

    public Date getLastUpdatedOn() {
        return this.lastUpdatedOn;
    }

    // 
    // Miscellaneous methods
    // 

    public String toString() {
        return ScanTextReader.toText(this);
    }

    public abstract String toSummaryString();

    // 
    // Validation methods
    // 

    @XmlTransient // JAXB hint that this does not need "param" element with typeinfo
    public abstract Validator getValidator();

    // 
    // Overridden Object methods
    // 

    public ScanLoopElement clone() {
        // Shallow copy: name, comments, idx and the creating and updating users are kept, while
        // persistence id, rowVersion, dates and container are reset so the copy is unsaved and
        // detached.
        try {
            ScanLoopElement clone = (ScanLoopElement) super.clone();
            clone.id = UNIDENTIFIED;
            clone.rowVersion = null;
            clone.createdOn = new Date();
            // lastUpdatedOn shares the same Date instance as createdOn.
            clone.lastUpdatedOn = clone.createdOn;
            clone.container = null;
            return clone;
        } catch (Exception ex) {
            // Re-throw any thrown exception as a runtime exception.
            // This should _never_ be trapped since this object should
            // always be cloneable.
            throw new RuntimeException(ex);
        }
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        // Requires the exact same class, so a subclass instance never equals an instance of its
        // parent class.
        if (!o.getClass().equals(this.getClass())) {
            return false;
        }

        ScanLoopElement other = (ScanLoopElement) o;
        // Only name and comments take part; id, audit fields, idx and container do not.
        return other.name.equals(this.name) && other.comments.equals(this.comments);
    }

    // Uses the same two fields as equals, so equal elements hash alike.
    public int hashCode() {
        int result = 17;
        result = 37 * result + name.hashCode();
        result = 37 * result + comments.hashCode();
        return result;
    }

}
