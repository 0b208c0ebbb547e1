package edu.lorvero.sss.model.source;

import edu.lorvero.sss.catalog.Catalog;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.RepositoryException;
import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.Validatable;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationFailure;
import edu.lorvero.sss.validation.ValidationPurpose;
import edu.lorvero.sss.validation.Validator;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLStreamException;

/**
 * A catalog of sources and source lookup tables, arranged in SourceGroups. Every entry lives in
 * the catalog's main group; the other groups hold subsets of those same instances.
 * <p>
 * Every source that a table of the catalog uses is itself an entry of the catalog: a table added
 * to the catalog brings its sources along, and sources put into such a table later are added
 * through the catalog's table listener.
 * </p>
 * In XML the catalog holds its sources and tables in full, followed by its groups, which refer to
 * their members by XML ID.
 */
@XmlRootElement
@XmlType(propOrder = { "source", "sourceTable", "sourceGroup" })
public class SourceCatalog extends Catalog<SourceCatalogEntry, SourceGroup, SourceCatalog>
implements Validatable {

    // Set by createMainGroup, which the Catalog constructor calls. The field has no initializer,
    // so the value set during that call is kept.
    private SourceGroup mainGroup;

    public SourceCatalog() {
        super();
    }

    public SourceCatalog(String nameOfCatalog) {
        super(nameOfCatalog);
    }

    @Override
    protected SourceGroup createMainGroup() {
        // The package-private constructor binds the group to this catalog and locks its name.
        mainGroup = new SourceGroup(this);
        return mainGroup;
    }

    @Override
    public SourceGroup createGroup() {
        // New groups start with no catalog; the caller attaches them.
        return new SourceGroup();
    }

    /**
     * The listener that every table of this catalog, in whatever group, reports to. It belongs to
     * the main group, so a source put into a table becomes an entry of the catalog.
     */
    SourceTableListener getTableListener() {
        // mainGroup is set during construction, so this never sees null once a constructor has
        // returned.
        return mainGroup.getTableListener();
    }

    /**
     * Makes the sources of a table entries of this catalog. A source equal to an entry is replaced
     * in the table by that entry, so the table and the catalog share one instance; any other
     * source is added to the catalog.
     */
    void addSourcesFrom(SourceLookupTable table) {
        List<SourceCatalogEntry> entries = getInternalItemList();
        for (Date key : table.getKeySet()) {
            Source tableSource = table.get(key);
            // indexOf goes by equals, which for SourceCatalogEntryAbs means the same class and the
            // same name. So a table source matches an entry of its own class with its name, and
            // the cast below always holds.
            int index = entries.indexOf(tableSource);
            if (index >= 0) {
                SourceCatalogEntry entry = entries.get(index);
                // Only a different instance is swapped in. A table that already holds the
                // catalog's instance is left as it is.
                if (entry != tableSource) {
                    table.put(key, (Source) entry);
                }
            } else {
                // No entry has this name, so the table's own instance becomes the catalog entry.
                addItem(tableSource);
            }
        }
    }

    /**
     * Gets the sources of this catalog, leaving out the source lookup tables. The entries are held
     * in memory, so no RepositoryException is thrown here; the clause is kept for providers that
     * fetch their sources.
     *
     * @return a new list of the sources, in catalog order
     */
    public List<Source> getSources() throws RepositoryException {
        return mainGroup.getSources();
    }

    /**
     * Finds the sources of this catalog with the given name: first those whose name is the given
     * name, then those with it as an alias. Matching is case-sensitive.
     *
     * @param name the name to find
     * @return a new list of the matching sources; empty if there are none
     */
    public List<Source> findSourceByName(String name) throws RepositoryException {
        return mainGroup.findSourceByName(name);
    }

    /**
     * The returned validator checks the catalog as one group holding all its entries, and each
     * entry in turn.
     */
    @Override
    public Validator getValidator() {
        return new CatalogValidator();
    }

    public static SourceCatalog fromXml(Reader reader) throws JAXBException, XMLStreamException {
        return ModelUtility.getSharedInstance().getJaxbUtility()
                           .readObjectAsXmlFrom(reader, SourceCatalog.class, null);
    }

    @Override
    public String toXml() throws XmlSerializationException {
        try {
            return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
        } catch (JAXBException ex) {
            throw new XmlSerializationException(ex);
        }
    }

    @Override
    public void writeAsXmlTo(Writer writer) throws JAXBException {
        ModelUtility.getSharedInstance().getJaxbUtility().writeObjectAsXmlTo(writer, this, null);
    }

    // JAXB reads and writes the entries through these. The setters append straight to the main
    // group's list, skipping add, so no listener events are sent while a catalog is read.
    @XmlElement(name = "source")
    private Source[] getSource() {
        List<Source> sources = new ArrayList<Source>();
        for (SourceCatalogEntry entry : getInternalItemList()) {
            if (entry instanceof Source) {
                sources.add((Source) entry);
            }
        }
        // A new array on each call, so changing it does not change the catalog.
        return sources.toArray(new Source[sources.size()]);
    }

    private void setSource(Source[] sources) {
        // JAXB calls this with the whole array. propOrder puts sources before tables and groups,
        // so the sources are in the list before any table is read.
        getInternalItemList().addAll(Arrays.asList(sources));
    }

    // While a catalog is written, its tables refer to their sources by XML ID, since the sources
    // are written as entries of their own; afterMarshal sets the tables back to full entries.
    @XmlElement(name = "sourceTable")
    private SourceLookupTable[] getSourceTable() {
        List<SourceLookupTable> tables = listTables();
        for (SourceLookupTable table : tables) {
            // The flag stays set until afterMarshal runs, so any table written during this marshal
            // refers to its sources by ID.
            table.useSourceReferencesInXml = true;
        }
        return tables.toArray(new SourceLookupTable[tables.size()]);
    }

    private void setSourceTable(SourceLookupTable[] tables) {
        for (SourceLookupTable table : tables) {
            // The listener is set before the table joins the list. Sources put into the table
            // after reading are then added to the catalog.
            table.setListener(getTableListener());
            getInternalItemList().add(table);
        }
    }

    // JAXB calls this once the whole catalog has been written.
    @SuppressWarnings("unused")
    private void afterMarshal(Marshaller marshaller) {
        for (SourceLookupTable table : listTables()) {
            table.useSourceReferencesInXml = false;
        }
    }

    private List<SourceLookupTable> listTables() {
        List<SourceLookupTable> tables = new ArrayList<SourceLookupTable>();
        for (SourceCatalogEntry entry : getInternalItemList()) {
            if (entry instanceof SourceLookupTable) {
                tables.add((SourceLookupTable) entry);
            }
        }
        return tables;
    }

    @XmlElement(name = "sourceGroup")
    private SourceGroup[] getSourceGroup() {
        List<SourceGroup> groups = getInternalGroupList();
        return groups.toArray(new SourceGroup[groups.size()]);
    }

    private void setSourceGroup(SourceGroup[] groups) {
        // Arrays.asList is fixed-size, so it is copied into an ArrayList. That lets groups be
        // added to the catalog later.
        setInternalGroupList(new ArrayList<SourceGroup>(Arrays.asList(groups)));
    }

    /**
     * Validates a catalog the way SourceGroupValidator validates a group, viewing the catalog as a
     * single group of all its entries. Each failure is marked with the catalog's name.
     */
    private static class CatalogValidator extends AbstractValidator<SourceCatalog> {

        CatalogValidator() {
            super(CatalogValidator.class.getName(), SourceCatalog.class);
        }

        // All the checks are those of the group view, run in validate.
        @Override
        protected List<Validation<SourceCatalog>> makeValidationList(ValidationPurpose purpose) {
            return new ArrayList<Validation<SourceCatalog>>();
        }

        @Override
        protected void validate() {
            // The validation list is empty, so the failures come from the group view below.
            super.validate();
            List<ValidationFailure> newFailures =
                new SourceGroupValidator().validate(target.toGroup(), purpose);
            for (ValidationFailure newFailure : newFailures) {
                // Example: a message "Bad name" from catalog "Main" becomes "Bad name [Catalog
                // "Main"]".
                newFailure.setDisplayMessage(
                    newFailure.getDisplayMessage() + " [Catalog \"" + target.getName() + "\"]");
            }
            failures.addAll(newFailures);
        }
    }
}
