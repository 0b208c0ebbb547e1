/*
 * Keeps a named, XML-serializable table that maps Date keys to Source objects, backed by a
 * LookupTable that it delegates to. The mutators put, putAll, remove and clear first change the
 * delegate and then notify the one registered SourceTableListener, which is NULL_LISTENER when
 * none is set. For JAXB, useSourceReferencesInXml decides whether entries are written as embedded
 * sources under "entry" or as ID references under "sourceId"; exactly one of the two getters
 * returns a non-null array. Each clone gets a new xmlId, its own delegate and no listener, and
 * then either copies or shares the sources.
 */
package edu.lorvero.sss.model.source;

import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.util.LookupTable;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.SortedSet;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
@XmlType( 
         propOrder = { "xmlSource", "xmlSourceRef"} )
public class SourceLookupTable extends SourceCatalogEntryAbs {
    
    // Each new table and each clone gets its own "sourceTable-" plus random UUID value, so
    // XmlIDREF elements elsewhere in a document can point at this table.
    @XmlAttribute(required=true)
    @XmlID
    String xmlId;   
    
    private SourceTableListener listener;
    
    // The keys come back in sorted order through getKeySet, so the iteration in clearId,
    // serialization and cloning always runs in date order.
    private LookupTable<Date, Source> delegate;
    
    public SourceLookupTable() {
        this("[NEW]");
    }
    
    public SourceLookupTable(String nameOfTable) {
        this.setName(nameOfTable);
        this.xmlId = "sourceTable-" + UUID.randomUUID().toString();
        listener = SourceTableListener.NULL_LISTENER;
        delegate = new LookupTable<Date, Source>();
    }
    
    private LookupTable<Date, Source> getDelegate() {
        return delegate;
    }
    
    // initClone passes null so that the clone gets a new, empty table instead of whatever delegate
    // super.clone left in it.
    private void setDelegate(LookupTable<Date, Source> newTable) {
        delegate = (newTable == null) ? new LookupTable<Date, Source>() : newTable;
    }
    
    @Override
    public void clearId() {
        // The table's own id is cleared first, then the id of each contained source, one key at a
        // time.
        super.clearId();
        for (Date key : getKeySet()) {
            get(key).clearId();
        }
    }
    
    public boolean isCollection() {
        return true;
    }

    public void setListener(SourceTableListener listener) {
        // Null is replaced by NULL_LISTENER, so the mutators can call listener methods without a
        // null check.
        this.listener = (listener == null) ? SourceTableListener.NULL_LISTENER : listener;
    }
    
    public void removeListener(SourceTableListener listener) {
        // The listener is dropped only if this exact instance is the one registered, by identity;
        // any other argument leaves the current listener in place.
        if (listener == this.listener) {
            this.listener = SourceTableListener.NULL_LISTENER;
        }
    }
    
    @XmlTransient
    public SourceTableListener getListener() {
        return listener;
    }
    
    public int size() {
        return getDelegate().size();
    }
    
    public Source get(Date timestamp) {
        return getDelegate().get(timestamp);
    }
    
    public SortedSet<Date> getKeySet() {
        return getDelegate().getKeySet();
    }
    
    public void clear() {
        getDelegate().clear();
        listener.entriesCleared(this);
    }
    
    public Source put(Date earliestTime, Source source) {
        // sourceAdded fires even when the key already held a source; the replaced source is
        // returned, but no sourceRemoved event is sent for it.
        Source oldSource = getDelegate().put(earliestTime, source);
        listener.sourceAdded(source, this);
        return oldSource;
    }
    
    public void putAll(Map<Date, Source> map) {
        getDelegate().putAll(map);
        listener.sourcesAdded(map.values(), this);
    }
    
    public Source remove(Date key) {
        Source oldSource = getDelegate().remove(key);
        // The listener is called with whatever the delegate returned, whether or not the key was
        // present.
        listener.sourceRemoved(oldSource, this);
        return oldSource;
    }
    
    public int removeValue(Source value) {
        // Unlike the other mutators, this one sends no listener notification.
        return getDelegate().removeValue(value);        
    }
    
    public String toString() {
        // The XML form is tried first; if serialization throws anything, a short name/id/size
        // summary is returned instead.
        try {
            return this.toXml();
        } catch (Exception ex) {
            StringBuilder buff = new StringBuilder();
            buff.append("name=").append(this.getName());
            buff.append(", id=").append(this.getId());
            buff.append(", size=").append(this.size());            
            return buff.toString();
        }
    }
    
    public static SourceLookupTable fromXml(String xmlFile) throws JAXBException, XMLStreamException, FileNotFoundException {
        return ModelUtility.getSharedInstance().getJaxbUtility().xmlFileToObject(xmlFile, SourceLookupTable.class);
    }
    
    public static SourceLookupTable fromXml(Reader reader) throws JAXBException, XMLStreamException {
        return ModelUtility.getSharedInstance().getJaxbUtility().
                    readObjectAsXmlFrom(reader, SourceLookupTable.class, null);
    }
    
    // Convenient wrapper for serializing source values into XML subtree
    
    boolean useSourceReferencesInXml = false;
    
    // This is the reference form: startTime is an attribute and the source is written only as its
    // XML ID, so the referenced sources must be serialized somewhere in the same document for
    // unmarshalling to resolve them.
    @XmlType( name = "sourceLookupTableEntry" )
    private static class SourceLookupTableEntry {
        
        @XmlAttribute
        Date startTime;
        
        @XmlValue @XmlIDREF
        Source source;
        
        /**
         * JAXB needs this no-argument constructor to build entries during unmarshalling.
         */
        @SuppressWarnings("unused")
        SourceLookupTableEntry() { }
        
        SourceLookupTableEntry(Date d, Source s) {
            startTime = d;
            source = s;
        }
    }   
    
    // This is the full form, which embeds the whole Source element inside each entry.
    @XmlType( name = "sourceLookupTableEntryFull" )
    private static class SourceLookupTableEntryFull {
        
        @XmlAttribute
        Date startTime;
        
        @XmlElement
        Source source;
        
        @SuppressWarnings("unused")
        SourceLookupTableEntryFull() { }
        
        SourceLookupTableEntryFull(Date d, Source s) {
            startTime = d;
            source = s;
        }
    }       
    
    @XmlElement (name="sourceId")
    private SourceLookupTableEntry[] getXmlSourceRef() {
        // Returning null makes JAXB leave this element out when full entries are being written
        // instead.
        if (!useSourceReferencesInXml) return null;
        ArrayList<SourceLookupTableEntry> entries = new ArrayList<SourceLookupTableEntry>();
        for (Date key : this.getKeySet()) {
            entries.add(new SourceLookupTableEntry(key, this.get(key)));
        }
        return entries.toArray(new SourceLookupTableEntry[entries.size()]);
    }
    
    
    private void setXmlSourceRef(SourceLookupTableEntry[] entries) {
    	// Unmarshalling replaces the contents: the table is cleared, then each entry is put, so
    	// the listener receives one clear event and one add event per entry.
    	this.clear();
    	for (SourceLookupTableEntry e : entries) {
            this.put(e.startTime, e.source);
    	}
    }

    @XmlElement(name="entry")
    private SourceLookupTableEntryFull[] getXmlSource() {
        // This is the mirror of getXmlSourceRef; only one of the two forms yields data for a given
        // flag value.
        if (useSourceReferencesInXml) return null;
        ArrayList<SourceLookupTableEntryFull> entries = new ArrayList<SourceLookupTableEntryFull>();
        for (Date key : this.getKeySet()) {
            entries.add(new SourceLookupTableEntryFull(key, this.get(key)));
        }
        return entries.toArray(new SourceLookupTableEntryFull[entries.size()]);
    }
    
    private void setXmlSource(SourceLookupTableEntryFull[] entries){
        this.clear();
        for (SourceLookupTableEntryFull e : entries) {
            this.put(e.startTime, e.source);
        }
    }
    
    
    @Override
    public SourceLookupTable cloneItem() {
        // This delegates to clone, which makes a copy of every source.
        return (SourceLookupTable) this.clone();
    }
    
    @Override
    public Object clone() {
        try {
            SourceLookupTable clone = (SourceLookupTable)super.clone();
            // initClone runs before clear, so clear only empties the clone's fresh table and
            // notifies NULL_LISTENER, leaving the original's entries untouched.
            initClone(clone);
            clone.clear();
            for (Date key : getKeySet()) {
                // Each key Date is cloned and each source is copied through cloneItem; any
                // exception here is rethrown wrapped in a RuntimeException.
                clone.put((Date)key.clone(), get(key).cloneItem());
            }
            return clone;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    // This builds the same kind of new table with cloned keys, but the Source instances are shared
    // with the original rather than copied.
    public SourceLookupTable cloneAllButSources() {
        try {
            SourceLookupTable clonedTable = (SourceLookupTable)super.clone();
            initClone(clonedTable);
            clonedTable.clear();
            for (Date key : getKeySet()) {
                clonedTable.put((Date)key.clone(), get(key));
            }
            return clonedTable;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    private void initClone(SourceLookupTable newClone) {
        // The clone gets a fresh XML ID so that the two tables never collide in a JAXB document,
        // plus a new delegate and the null listener.
        newClone.xmlId = "sourceTable-" + UUID.randomUUID().toString();
        newClone.setDelegate(null);
        newClone.setListener(null);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Equality adds the delegate's contents to whatever super.equals compares; the listener,
        // xmlId and the XML flag are not compared.
        if (!super.equals(o)) return false;
        SourceLookupTable other = (SourceLookupTable)o;
        return this.getDelegate().equals(other.getDelegate());
    }
    
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The same delegate that equals compares is folded into the parent's hash, with a
        // multiplier of 37.
        return( 37 * result + getDelegate().hashCode());
    }    
    
}
