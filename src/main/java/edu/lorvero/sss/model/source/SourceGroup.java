package edu.lorvero.sss.model.source;

import edu.lorvero.sss.catalog.CatalogItemGroup;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.RepositoryException;
import edu.lorvero.sss.util.Filter;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.validation.Validatable;
import edu.lorvero.sss.validation.Validator;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLStreamException;

/**
 * Represents a collection of source lookup tables and Source objects.
 * The order in which the members of a group are maintained may be
 * significant.
 * 
 */
@XmlRootElement
@XmlType(propOrder={ "source", "sourceTable" })
public class SourceGroup 
extends CatalogItemGroup<SourceCatalogEntry,SourceGroup,SourceCatalog>
implements Identifiable, Cloneable, Validatable, SourceProvider, XmlSerializable {
    // Flags passed to Listener: true makes its callbacks fail unless this group's catalog is null,
    // the orphan case.
    private static final boolean CHECK_FOR_NON_NULL_CATALOG = true;
    private static final boolean DO_NOT_CHECK_FOR_NON_NULL_CATALOG = false;

    // Shared with every table member; orphan groups own a Listener of their own, while catalog
    // groups use the catalog's listener.
    private SourceTableListener tableListener;

    /**
     * Simple constructor with default values.
     */
    public SourceGroup() {
        this(null, null);
    }

    /**
     * Creates a group with the given name in the given catalog.
     *
     * @param container The collection of sources with which this group is
     *        associated.  Can be null for orphan groups.
     * @param nameOfGroup The name to use for this group.
     *
     */
    public SourceGroup(SourceCatalog container, String nameOfGroup) {
        super(container, nameOfGroup);

        // A group created in a catalog gets no listener here, so tables added before setCatalog is
        // called receive a null listener.
        if (container == null) {
            tableListener = new Listener(this, CHECK_FOR_NON_NULL_CATALOG);            
        }
    }

    // Package-private: its listener skips the null-catalog check, so it keeps working after a
    // catalog is assigned.
    SourceGroup(SourceCatalog container) {
        super(container);
        tableListener = new Listener(this, DO_NOT_CHECK_FOR_NON_NULL_CATALOG);
    }

    protected long getIdOfUnidentified() {
        return Identifiable.UNIDENTIFIED;
    }
    
    public Validator getValidator() {
        return new SourceGroupValidator();
    }

    /**
     * Sets the collection with which this group is associated.  Will be null for orphan
     * catalogs/groups.
     *
     * @param newCatalog The catalog to set as the group's container.
     *
     */
    public boolean setCatalog(SourceCatalog newCatalog) {
        // Identity check avoids replacing the listener and re-registering every table when the
        // catalog is unchanged.
        if (getCatalog() == newCatalog) {
            return true;
        }

        boolean haveNewCatalog = super.setCatalog(newCatalog);
        if (haveNewCatalog) {
            // orphan groups listen to their own tables; otherwise the catalog's listener is used
            tableListener = (newCatalog == null)
                          ? new Listener(this, CHECK_FOR_NON_NULL_CATALOG)
                          : newCatalog.getTableListener();
            // Tables must be moved onto the new listener, or they keep notifying the old owner.
            synchronizeTablesWithListener();
        }
        return haveNewCatalog;
    }

    // do not call this method.  Ever.  Really, it's important
    protected void simplySetCatalog(SourceCatalog newCatalog) {
        super.simplySetCatalog(newCatalog);

        // Unlike setCatalog, this always replaces the listener and re-syncs tables, even when the
        // catalog is unchanged.
        tableListener = (getCatalog() == null)
                      ? new Listener(this, CHECK_FOR_NON_NULL_CATALOG)
                      : newCatalog.getTableListener();
        synchronizeTablesWithListener();
    }      
    
    /**
     * Add a member (source or source lookup table) to the catalog.  This method
     * is safe for both adding items in an orphan group and in a 
     * non-ophan group.
     *
     * @param newMember The new member to add.
     *
     * @return The newly added member.
     *
     * @see SourceCatalogEntry
     *
     * @see SourceGroup#remove(SourceCatalogEntry)
     * @see SourceGroup#remove(int)
     *
     */
    @Override
    public SourceCatalogEntry add(SourceCatalogEntry newMember) {
        // The table is registered only after the base add succeeds; a rejected add returns null
        // and skips both steps.
        SourceCatalogEntry addedMember = super.add(newMember);
        if (addedMember instanceof SourceLookupTable) {
            SourceLookupTable newTable = (SourceLookupTable) addedMember;
            newTable.setListener(tableListener);
            // Runs after setListener, so later table changes are reported to this group as well.
            addSourcesFrom(newTable);
        }
        return addedMember;
    }

    private void addSourcesFrom(SourceLookupTable table) {
        // Non-orphan groups let the catalog merge the table's sources so that sharing is handled
        // catalog-wide.
        if (getCatalog() != null) {
            getCatalog().addSourcesFrom(table);
            return;            
        }

        List<SourceCatalogEntry> currentSources = getInternalMemberList();
        Source tableSource;
        int index;
        Source currentMember;
        for (Date key : table.getKeySet()) {
            tableSource = table.get(key);
            // indexOf uses equals, so an equal but different Source object already in the group
            // replaces the table's copy; for example, the table entry at some date then points at
            // the group's instance.
            index = currentSources.indexOf(tableSource);
            if (index >= 0) {
                currentMember = (Source) currentSources.get(index);
                if (tableSource != currentMember) {
                    table.put(key, currentMember);
                }
            } else {
                // Recursive call into add; a Source is not a table, so the recursion ends at once.
                add(tableSource);
            }
        }
    }         


    /**
     * Remove a member from this group.
     *
     * @param member The member to remove from the group.
     *
     * @return The item that was removed; null if the item wasn't found.
     *
     * @see Source
     * @see SourceCatalogEntry
     * @see SourceGroup#add(SourceCatalogEntry)
     *
     */
    public SourceCatalogEntry remove(SourceCatalogEntry member) {
        SourceCatalogEntry removedMember = super.remove(member);
        if (removedMember != null) {
            finishRemovingMember(removedMember);
        }
        return removedMember;
    } 

    /**
     * Remove a member from this group.
     *
     * @param index The index of the object to remove from the group.
     *
     * @return The item that was removed; null if the index was out of bounds.
     *
     * @see Source
     * @see SourceCatalogEntry
     * @see SourceGroup#add(SourceCatalogEntry)
     *
     */    
    public SourceCatalogEntry remove(int index) {
        SourceCatalogEntry removedMember = super.remove(index);
        if (removedMember != null) {
            finishRemovingMember(removedMember);
        }
        return removedMember;
    }
    
    // For orphan groups: detaches a removed table from this group's listener,
    // or strips a removed source from all of this group's tables.
    private void finishRemovingMember(SourceCatalogEntry removedMember) {
        // In catalog groups the catalog's listener keeps tables and sources consistent, so no
        // cleanup happens here.
        if (getCatalog() == null) {
            if (removedMember instanceof SourceLookupTable) {
                ((SourceLookupTable) removedMember).removeListener(tableListener);
            } else if (removedMember instanceof Source) {
                try {
                    for (SourceLookupTable table : getSourceTables()) {
                        table.removeValue((Source) removedMember);        
                    }
                } catch (RepositoryException ex) {
                    // getSourceTables only iterates in-memory members, so a RepositoryException
                    // here is treated as a bug.
                    throw new RuntimeException("PROGRAMMER ERROR", ex);
                }
            }
        }
    }

    /**
     * Remove all sources from this group.  This operation is safe 
     * for both orphan and non-orphan groups.
     * 
     * @return List containing the removed sources.
     * @see SourceGroup#add(SourceCatalogEntry)
     * @see SourceGroup#remove(SourceCatalogEntry)
     */
    public List<Source> removeAllSources() {    
        List<Source> removedSources = new ArrayList<Source>();
        // Each removal goes through remove(member) so orphan-group table cleanup still runs.
        for (SourceCatalogEntry member : getAll()) {
            if (member instanceof Source) {
                removedSources.add((Source) remove(member));
            }
        }

        return removedSources;
    }

    /**
     * Remove all source lookup tables from this group.  This operation is safe 
     * for both orphan and non-orphan groups.
     * 
     * @return List containing the removed source tables.
     * @see SourceGroup#add(SourceCatalogEntry)
     * @see SourceGroup#remove(SourceCatalogEntry)
     */    
    public List<SourceLookupTable> removeAllSourceTables() {
        List<SourceLookupTable> removedTables = new ArrayList<SourceLookupTable>();
        for (SourceCatalogEntry member : getAll()) {
            if (member instanceof SourceLookupTable) {
                removedTables.add((SourceLookupTable) remove(member));
            }
        }

        return removedTables;    
    }

    /**                          
     * Get the sources associated with this group.
     * 
     * @return List containing all sources maintained by this group.
     * @see #getSourceTables()
     */
    public List<Source> getSources() throws RepositoryException {
        List<Source> results = new ArrayList<Source>();
        for (SourceCatalogEntry member: getAll()) {
            if (member instanceof Source) {
                results.add((Source) member);
            }
        }
        
        return results;
    }        


    /**                          
     * Find the sources associated with this collection that 
     * meet the criteria implemented by the filter.  Returns
     * all sources if no criteria is specified.
     * 
     * @param filter Specifies selection criteria sources must meet.
     * @return List containing the sources meeting the filter's
     * criteria.
     * @see #getSourceTables()
     */
    public List<Source> getSources(Filter<Source> filter)
    throws RepositoryException {
        if (filter == null) {
            return getSources();
        }

        List<Source> results = new ArrayList<Source>();
        for (SourceCatalogEntry member : getAll()) {
            if (member instanceof Source) {
                Source source = (Source) member;
                if (filter.allows(source)) {
                    results.add(source);
                }
            }
        }
        
        return results;
    }

    /**                          
     * Get the source lookup tables associated with this group.
     * 
     * @return List containing all source lookup tables maintained 
     * by this group.
     * @see #getSources()
     */
    public List<SourceLookupTable> getSourceTables() throws RepositoryException {
        List<SourceLookupTable> results = new ArrayList<SourceLookupTable>();
        for (SourceCatalogEntry member: getAll()) {
            if (member instanceof SourceLookupTable) {
                results.add((SourceLookupTable) member);
            }
        }
        
        return results;
    }          
        
    /**                          
     * Locate the source maintained by this group with the given 
     * primary key.  Returns null if no such source can be found.
     * 
     * @param id The primary key for the source to find.
     * @return The source with the given primary key, if found;
     * otherwise, null.
     */
    public Source findSourceById(long id) throws RepositoryException {
        Source result = null;
        for (SourceCatalogEntry member: getAll()) {
            if (member instanceof Source && member.getId() == id) {
                result = (Source) member;
                break;
            }
        }
        
        return result;
    }

    /**                          
     * Locate source lookup table maintained by this group with the 
     * given primary key.  Returns null if no such source lookup 
     * table can be found.
     * 
     * @param id The primary key for the source lookup table to find.
     * @return The source lookup table with the given primary key, 
     * if found; otherwise, null.
     */
    public SourceLookupTable findSourceTableById(long id) throws RepositoryException {
        SourceLookupTable result = null;
        for (SourceCatalogEntry member: getAll()) {
            if (member instanceof SourceLookupTable && member.getId() == id) {
                result = (SourceLookupTable) member;
                break;
            }
        }
        
        return result;
    }

    // Exact name matches come first, followed by sources matching by alias.
    public List<Source> findSourceByName(String name) throws RepositoryException {
        // Two passes keep exact matches ahead of alias matches; the name check in the alias pass
        // stops a source from appearing twice. Matching is case-sensitive.
        List<Source> exactMatches =
            getAll().stream().filter( s-> s instanceof Source).map( s-> (Source)s)
                   .filter((Source s1)-> s1.getName().equals(name))
                   .collect(Collectors.toList());

        List<Source> aliasMatches =
            getAll().stream().filter( s-> s instanceof Source).map( s-> (Source)s)
                             .filter((Source s1)-> !s1.getName().equals(name) && s1.getAliases().contains(name) )
                             .collect(Collectors.toList());

        exactMatches.addAll(aliasMatches);

        return exactMatches;
    }  
    
    /**                          
     * Locate source lookup tables maintained by this group with 
     * the given name.  Name matches are case-insensitive.  Returns 
     * an empty list if no match is found.
     * 
     * @param name The name to match (case-insensitive).
     * @return The source lookup tables matching the given names, 
     * if any are found; otherwise, an empty list.
     */
    public List<SourceLookupTable> findSourceTableByName(String name) throws RepositoryException {
        List<SourceLookupTable> results = new ArrayList<SourceLookupTable>();
        for (SourceCatalogEntry member: getAll()) {
            // name must be non-null, or this throws NullPointerException.
            if (member instanceof SourceLookupTable && name.equalsIgnoreCase(member.getName())) {
                results.add((SourceLookupTable) member);
            }
        }
        
        return results;
    }
            
    SourceTableListener getTableListener() {
        return tableListener;
    }

    private void synchronizeTablesWithListener() {
        for (SourceCatalogEntry member : getAll()) {
            if (member instanceof SourceLookupTable) {
                ((SourceLookupTable) member).setListener(tableListener);
            }
        }
    }
    
    /**
     * Deserialize a SourceGroup from a file's contents.
     * This method delegates actual deserialization to the 
     * ModelUtility's JaxbUtility.
     *
     * @param xmlFile The file from which the SourceGroup is deserialized.
     *
     * @return The newly deserialized SourceGroup.
     *
     * @see ModelUtility
     * @see JaxbUtility
     *
     */
    public static SourceGroup fromXml(String xmlFile) 
    throws JAXBException, XMLStreamException, FileNotFoundException {
        return ModelUtility.getSharedInstance().getJaxbUtility()
                           .xmlFileToObject(xmlFile, SourceGroup.class);
    } 

    /**
     * Deserialize a SourceGroup from a file's contents.
     * This method delegates actual deserialization to the 
     * ModelUtility's JaxbUtility.
     * 
     * @param reader The reader supplying the contents from 
     * which the SourceGroup is deserialized.
     *
     * @return The newly deserialized SourceGroup.
     *
     * @see ModelUtility
     * @see JaxbUtility
     *
     */
    public static SourceGroup fromXml(Reader reader)
    throws JAXBException, XMLStreamException {
        return ModelUtility.getSharedInstance().getJaxbUtility()
                           .readObjectAsXmlFrom(reader,SourceGroup.class,null);
    }        

    /**
     * Serialize this SourceGroup as XML.
     * This method delegates actual serialization to the 
     * ModelUtility's JaxbUtility.
     *
     * @return A string containing the XML representation of this
     * SourceGroup.
     *
     * @see edu.lorvero.sss.xml.XmlSerializable#toXml()
     * @see ModelUtility
     * @see JaxbUtility
     * @see #fromXml(Reader)
     * @see #fromXml(String)
     *
     */   
    public String toXml() throws XmlSerializationException {
        try {
            return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
        } catch (JAXBException ex) {
            throw new XmlSerializationException(ex);
        }
    }
    
    /**
     * Serialize this SourceGroup as XML.  This method delegates 
     * writing the serialized form to the supplied Writer to the 
     * ModelUtility's JaxbUtility.
     *
     * @param writer The Writer that accepts the serialized representation
     * of this SourceGroup.
     *
     * @see edu.lorvero.sss.xml.XmlSerializable#writeAsXmlTo(Writer)
     *
     * @see ModelUtility
     * @see JaxbUtility
     *
     */          
    public void writeAsXmlTo(Writer writer)
    throws JAXBException {
        ModelUtility.getSharedInstance().getJaxbUtility().writeObjectAsXmlTo(writer, this, null);
    }        
    
    // JAXB writes members as ID references, and the setters append straight to the internal list,
    // skipping add, so listeners are not attached on unmarshal.
    @XmlIDREF
    private void setSourceTable(SourceLookupTable[] tables) {
        getInternalMemberList().addAll(Arrays.asList(tables));
    }

    private SourceLookupTable[] getSourceTable() {
        ArrayList<SourceLookupTable> tables = new ArrayList<SourceLookupTable>(); 
        for (SourceCatalogEntry member : getInternalMemberList()) {
            // isCollection separates tables from sources; a non-collection member is assumed to be
            // a Source.
            if (member.isCollection()) {
                tables.add((SourceLookupTable) member);
            }
        }
        
        return tables.toArray(new SourceLookupTable[tables.size()]);
    }

    @XmlIDREF 
    private void setSource(Source[] sources) {
        getInternalMemberList().addAll(Arrays.asList(sources));
    }

    private Source[] getSource() {
        ArrayList<Source> sources = new ArrayList<Source>(); 
        for (SourceCatalogEntry member : getInternalMemberList()) {
            if (!member.isCollection()) {
                sources.add((Source) member);
            }
        }
        
        return sources.toArray(new Source[sources.size()]);
    }       
    
    /**
     * Get a comparator that orders SourceGroups by the groups' names.
     */
    public static Comparator<SourceGroup> getNameComparator() {
        return new SourceGroupNameComparator();
    }
      

    public SourceGroup clone() {
        SourceGroup clonedGroup = null;
        try {
            // Members are cloned separately so that cloned tables point at cloned sources, not
            // original ones.
            clonedGroup = super.cloneAllExceptMembers();

            // Clone all of the sources and map cloned tables to their original tables
            Map<SourceLookupTable,SourceLookupTable> tableMap = new HashMap<SourceLookupTable,SourceLookupTable>();
            SourceLookupTable clonedTable;
            for (SourceCatalogEntry originalMember : getInternalMemberList()) {
                if (originalMember instanceof SourceLookupTable) {
                    clonedTable = ((SourceLookupTable) originalMember).cloneAllButSources();
                    // Entries are cleared first and refilled in the second pass, where each one is
                    // remapped to a cloned Source.
                    clonedTable.clear(); // hold off on the source assignment for the next step
                    clonedGroup.add(clonedTable);
                    // Keyed by the clone; lookup relies on the clone's hashCode and equals staying
                    // the same after add.
                    tableMap.put(clonedTable, (SourceLookupTable) originalMember);
                } else {
                    clonedGroup.add(originalMember.cloneItem());
                }
            }

            Source originalSource;
            Source clonedSource;
            int index;
            
            // Even if the catalog is null, the newly added members are in the internal list
            List<SourceCatalogEntry> clonedGroupsMembers = clonedGroup.getInternalMemberList();
            // memberCount is fixed at the start, so sources appended inside the loop are not
            // revisited; they are never tables.
            for (int i = 0, memberCount = clonedGroupsMembers.size(); i < memberCount; i++) {
                SourceCatalogEntry clonedMember = clonedGroupsMembers.get(i);
                if (clonedMember instanceof SourceLookupTable) {
                    clonedTable = (SourceLookupTable) clonedMember;
                   SourceLookupTable originalTable = tableMap.get(clonedTable);
                    for (Date key : originalTable.getKeySet()) {
                        originalSource = originalTable.get(key);
                        // The original source is looked up by equals among the clones, which works
                        // because cloneItem yields an equal copy.
                        index = clonedGroupsMembers.indexOf(originalSource);
                        if (index >= 0) {
                            clonedTable.put(key, (Source) clonedGroupsMembers.get(index));
                        } else {
                            // An orphan group must already hold every source its tables use,
                            // because addSourcesFrom added them; a catalog group may lack some, so
                            // they are cloned here.
                            if (getCatalog() == null) {
                                throw new IllegalStateException(
                                "Programmer Error: Orphan group is missing source " + 
                                originalSource.getName());
                            } 
                            clonedSource = originalSource.cloneItem();
                            clonedGroup.add(clonedSource);
                            clonedTable.put(key, clonedSource);                                                       
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Failures during cloning, including the orphan consistency check, surface as
            // unchecked exceptions.
            throw new RuntimeException(ex);
        }
        
        return clonedGroup;
    }
    

    public boolean equals(Object o) {
      if (o == this) { return true; }

      // clearlyNotEqualTo is expected to rule out null and other classes before the cast.
      if ( clearlyNotEqualTo(o) ) { return false; }

      SourceGroup other = (SourceGroup)o;

      // Sources and source tables are compared as lists, so member order matters.
      ArrayList<Source>          ourSources    = new ArrayList<Source>();
      ArrayList<Source>          theirSources  = new ArrayList<Source>();

      ArrayList<SourceLookupTable> ourTables   = new ArrayList<SourceLookupTable>();
      ArrayList<SourceLookupTable> theirTables = new ArrayList<SourceLookupTable>();

      // Anything that is not a table is cast to Source; another entry type would throw
      // ClassCastException.
      for ( SourceCatalogEntry member : getInternalMemberList() ) {
        if (member instanceof SourceLookupTable) {  ourTables.add( (SourceLookupTable) member); }
        else                                     {  ourSources.add((Source)            member); }
      }

      for ( SourceCatalogEntry member :other.getInternalMemberList() ) {
        if (member instanceof SourceLookupTable) {  theirTables.add( (SourceLookupTable) member); }
        else                                     {  theirSources.add((Source)            member); }
      }

      return ourSources.equals (theirSources) && ourTables.equals(theirTables);
    }

    public int hashCode( ) {
      int result = 17;
      result = 37*result + getName().hashCode();
      // Name and lock flag are hashed; equals is expected to compare them in clearlyNotEqualTo so
      // equal groups hash equally.
      result = 37*result + new Boolean( getNameIsLocked() ).hashCode();

      ArrayList<Source> sources = new ArrayList<Source>();
      ArrayList<SourceLookupTable> tables = new ArrayList<SourceLookupTable>();

      for ( SourceCatalogEntry member : getInternalMemberList() ) {
        if (member instanceof SourceLookupTable) { tables.add( (SourceLookupTable) member);  }
        else                                     { sources.add((Source)            member);  }
      }

      result = 37 * result + sources.hashCode();
      result = 37 * result + tables.hashCode();
      
      return result;
    }

    //
    //  SourceTableListener implementation
    //

    private class Listener implements SourceTableListener {
        private SourceGroup client;
        private boolean checkForNullCatalog;

        Listener(SourceGroup group, boolean checkForNullCatalog) {
            client = group;
            this.checkForNullCatalog = checkForNullCatalog;
        }

        /**
         * Called by a table when a source is put; this keeps every source referenced by a table
         * also a member of the group.
         */
        public void sourceAdded(Source source, SourceLookupTable table) {
            if (checkForNullCatalog) {
                assertNullCatalog();
            }
            assertHaveTable(table);

            if (!client.contains(source)) {
                client.add(source);
            }
        }

        public void sourcesAdded(Collection<Source> source, SourceLookupTable table) {
            if (checkForNullCatalog) {
                assertNullCatalog();
            }
            assertHaveTable(table);

            for (Source s : source) {
                if (!client.contains(s)) {
                    client.add(s);
                }
            }
        }

        /**
         * Removing a source from a table leaves it in the group, since other tables or the group
         * may still use it.
         */
        public void sourceRemoved(Source source, SourceLookupTable table) {
        }

        public void entriesCleared(SourceLookupTable table) {
        }

        /**
         * Only runs for orphan listeners; a catalog-bound group should be using the catalog's
         * listener.
         */
        private void assertNullCatalog() {
            if (client.getCatalog() != null) {
                StringBuilder errMsg = new StringBuilder("PROGRAMMER ERROR.  ");
                errMsg.append("SourceGroup ").append(client.getName());
                errMsg.append(" is listening to tables even though its catalog is null.");                
                throw new RuntimeException(errMsg.toString());
            }
        }

        private void assertHaveTable(SourceLookupTable table) {
            if (!client.contains(table)) {
                StringBuilder errMsg = new StringBuilder("PROGRAMMER ERROR.  ");
                errMsg.append("SourceGroup ").append(client.getName());
                errMsg.append(" is listening to a table that it doesn't own.");                
                throw new RuntimeException(errMsg.toString());
            }
        }
    }
}
