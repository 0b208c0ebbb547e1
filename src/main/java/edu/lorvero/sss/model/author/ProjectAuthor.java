/*
 * Holds one author's link to a project: a positive global id, flags for whether the author is
 * shown on the proposal and receives email, a local id and a row version. Both public constructors
 * and setGlobalId reject a null or non-positive global id. The protected no-argument constructor
 * leaves the global id null. Cloning resets the local id and row version. Equality and hashing
 * ignore both, so a clone equals its source.
 */
package edu.lorvero.sss.model.author;

import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.ObjectUtility;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * ProjectAuthor -  Represents the many-to-many link between an author and a project.
 */
public class ProjectAuthor implements Cloneable, Identifiable {
    /**
     * Starts as Identifiable.UNIDENTIFIED until setId assigns it; clone and clearId put it back to
     * that value.
     */
    private long id = Identifiable.UNIDENTIFIED;
    private Long globalId = null;
    private boolean presentOnProposal = false;
    /**
     * Defaults to true, unlike presentOnProposal, and neither constructor changes it.
     */
    private boolean receivesEmail = true;
    /**
     * Within this class only clone touches this field, resetting it to null.
     */
    private Long rowVersion = null;

    public ProjectAuthor(Long globalId) {
        // Delegates with onProposal false, so the global id check lives in the two-argument
        // constructor.
        this(globalId, false);
    }

    public ProjectAuthor(Long globalId, boolean onProposal) {
        // For example, 0 or -5 throws IllegalArgumentException, while 1 is accepted.
        if (globalId == null || globalId < 1) {
            throw new IllegalArgumentException(
                    "Global ids must be positive non-null numbers.  " +
                    "Received: " + globalId);
        }
        this.globalId = globalId;
        this.presentOnProposal = onProposal;
    }
    
    protected ProjectAuthor() {
        //do nothing
    }
    
    @XmlAttribute
    private void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Long getGlobalId() {
        return globalId;
    }
    @XmlAttribute    
    public void setGlobalId(Long globalId) {
        if (globalId == null || globalId < 1) {
            throw new IllegalArgumentException(
                    "Global ids must be positive non-null numbers.  " +
                    "Received: " + globalId);
        }
        this.globalId = globalId;
    }

    public boolean getPresentOnProposal() {
        return presentOnProposal;
    }
    @XmlAttribute    
    public void setPresentOnProposal(boolean presentOnProposal) {
        this.presentOnProposal = presentOnProposal;
    }

    public boolean getReceivesEmail() {
        return receivesEmail;
    }
    @XmlAttribute    
    public void setReceivesEmail(boolean receivesEmail) {
        this.receivesEmail = receivesEmail;
    }

    @Override
    public ProjectAuthor clone() throws CloneNotSupportedException {
        try {
            // super.clone copies every field; resetting id and rowVersion afterwards makes the
            // copy look unsaved while keeping globalId and both flags.
            ProjectAuthor paClone = (ProjectAuthor) super.clone();
            paClone.id = Identifiable.UNIDENTIFIED;
            paClone.rowVersion = null;
            return paClone;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // ProjectAuthor.
        if (!(other.getClass().equals(this.getClass()))) {
            return false;
        }
        /*
         * don't compare id's ...
         * clones have no id yet must be equal to their non-clone twin
         */
        ProjectAuthor otherPA = (ProjectAuthor) other;
        // For example, two links with global id 7, on the proposal and receiving email, are equal
        // even if one has id 3 and the other is unidentified.
        return ObjectUtility.objectsAreEqual(this.getGlobalId(), otherPA.getGlobalId()) &&
                this.getPresentOnProposal() == otherPA.getPresentOnProposal() &&
                this.getReceivesEmail() == otherPA.getReceivesEmail();
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Combines the same three fields that equals compares, so equal links hash alike.
        result = 37 * result + this.getGlobalId().hashCode();
        result = 37 * result + Boolean.valueOf(this.getPresentOnProposal()).hashCode();
        result = 37 * result + Boolean.valueOf(this.getReceivesEmail()).hashCode();
        return result;
    }

    @Override
    public void clearId() {
        this.id = Identifiable.UNIDENTIFIED;
    }
}
