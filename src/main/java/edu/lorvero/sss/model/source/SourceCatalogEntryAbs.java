package edu.lorvero.sss.model.source;

import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * The common part of the entries of a source catalog: an id, a name and free-text notes. Entries
 * of the same class with the same name are equal here; subclasses add their own values.
 */
@XmlType(propOrder = { "notes" })
public abstract class SourceCatalogEntryAbs implements SourceCatalogEntry, XmlSerializable {

    // A new entry that has not been named yet carries this name.
    private static final String INIT_NAME = "[NEW]";

    private Long id;
    private String name;
    private List<String> notes;

    protected SourceCatalogEntryAbs() {
        // Starts with a fresh, empty, modifiable list, so getNotes never returns null.
        setNotes(null);
        initialize();
    }

    private void initialize() {
        setId(null);
        name = INIT_NAME;
    }

    /**
     * Returns this entry to its just-created state: unidentified, with the initial name and no
     * notes. Subclasses clear their own values as well.
     */
    public void reset() {
        // The list is cleared in place, so a caller holding the list from getNotes sees it
        // emptied.
        getNotes().clear();
        initialize();
    }

    // A null id is stored as Identifiable.UNIDENTIFIED.
    private void setId(Long newId) {
        id = (newId == null) ? Identifiable.UNIDENTIFIED : newId;
    }

    @Override
    @XmlAttribute
    public Long getId() {
        return id;
    }

    @Override
    public void clearId() {
        setId(null);
    }

    /**
     * A null or empty name is ignored and the current name kept. Any other name, even one with
     * blanks around it, is stored as given; SourceValidator reports such names.
     */
    @Override
    @XmlAttribute(required = true)
    public void setName(String newName) {
        // A null name is never stored, so getName and hashCode never meet a null name.
        if (newName != null && !newName.isEmpty()) {
            name = newName;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Provides the free-text notes about this entry, such as the catalog line it was read from.
     *
     * @return the non-null, modifiable list of notes
     */
    @XmlElementWrapper
    @XmlElement(name = "note")
    public List<String> getNotes() {
        return notes;
    }

    private void setNotes(List<String> replacements) {
        notes = (replacements == null) ? new ArrayList<String>() : replacements;
    }

    @Override
    public String toXml() throws XmlSerializationException {
        try {
            return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
        } catch (JAXBException ex) {
            throw new XmlSerializationException(ex);
        }
    }

    /**
     * The copy is unidentified and has its own list of notes; subclasses replace their own
     * mutable values.
     */
    @Override
    public Object clone() {
        try {
            SourceCatalogEntryAbs clone = (SourceCatalogEntryAbs) super.clone();
            // A clone must not share the original's id.
            clone.setId(null);
            // The clone gets its own list, so adding a note to one does not change the other.
            clone.setNotes(new ArrayList<String>(getNotes()));
            return clone;
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Equal entries are of the same class and have the same name. Ids and notes are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) { return true; }
        // Classes must match exactly, so a subclass instance is never equal to its parent's, and
        // equals stays symmetric.
        if (o == null || !o.getClass().equals(getClass())) { return false; }
        return ObjectUtility.objectsAreEqual(getName(), ((SourceCatalogEntryAbs) o).getName());
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Uses the name only, as equals does, so equal entries hash alike. Example: the result is
        // 629 plus the name's hash (17 × 37 = 629).
        result = 37 * result + getName().hashCode();
        return result;
    }
}
