/*
 * Describes which antennas an observation uses: a selection method, an id type, a minimum count,
 * hand-picked ids and a required receiver. It resolves this to a set of antenna identifier strings
 * taken from a provider. Each setter that can change the result marks the cached set stale, and
 * getMatchingAntennas recomputes it lazily and returns a copy. Picks are persisted through JAXB as
 * one semicolon-joined string, and loading any pick switches the method to LIST. Equality and
 * hashing use only method, id type, minimum and picks.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.util.Identifiable;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * persistentUserPicks is served by the private getter and setter pair below.
 */
@XmlType(
    propOrder={"idType", "method", "minimumNumber", "persistentUserPicks", "requiredReceiver"})
public class AntennaSelection implements Cloneable {
    
    private static final AntennaSelectionMethod DEFAULT_METHOD = AntennaSelectionMethod.ALL;
    private static final AntennaSpecifier DEFAULT_ID_TYPE = AntennaSpecifier.ANTENNA_ID;
    
    // clone resets id and rowVersion, so a copy counts as a new, unsaved record.
    private Long id = Identifiable.UNIDENTIFIED;
    private Long rowVersion = null;

    private AntennaSelectionMethod method;
    private AntennaSpecifier idType;
    private AntennaProvider provider;
    private int minimumNumber;
    private Set<String> userPicks;
    private ReceiverBand receiverBand;

    // init sets this to true, so the first getMatchingAntennas call always computes.
    private boolean antennaSetIsStale;
    private Set<String> antennas;
    
    //
    // constructor
    //
    
    public AntennaSelection() {
        this(null);
    }
    
    public AntennaSelection(AntennaProvider antennaProvider) {
        // A null provider falls back to the built-in set of 28 antennas with no pads.
        provider = (antennaProvider != null ? antennaProvider : new PadlessAntennaProvider());
        userPicks = new HashSet<String>();
        antennas = new HashSet<String>();
        
        init();
    }
    
    private static class NullAntennaProvider implements AntennaProvider {
        @Override
        public Set<Antenna> getAvailableAntennas() {
            // Returns a new empty set on every call.
            return new HashSet<Antenna>();
        }
    }
    
    private static class PadlessAntennaProvider implements AntennaProvider {
        
        private static Set<Antenna> allAntennas = new HashSet<Antenna>();
         
        static {
            // Creates ids 1 to 28, which getId formats as EA01 through EA28.
            for(int i = 1; i <=28; ++i) {
                allAntennas.add(new PadlessAntenna(i));
            }
        }
        
        private static class PadlessAntenna implements Antenna {
            
            private int id;
            
            PadlessAntenna(int id) {
                this.id = id;
            }
                
            @Override
            public String getId() {
                return String.format("EA%02d", id);
            }
    
            @Override
            public String getPadId() {
                // Returns no pad, so selecting by PAD_ID produces null identifiers for these
                // antennas.
                return null;
            }
    
            @Override
            public Set<ReceiverBand> getAvailableReceiverBands() {
                return TelescopeType.EVLA.getReceivers();
            }
        }
        
        @Override
        public Set<Antenna> getAvailableAntennas() {
            // Returns the shared static set itself rather than a copy.
            return allAntennas;
        }
    }
    
    //
    // housekeeping
    //
    
    private void init() {
        method = DEFAULT_METHOD;
        idType = DEFAULT_ID_TYPE;
        minimumNumber = 0;
        antennaSetIsStale = true;
        receiverBand = null;
    }
    
    // Restores the defaults and clears picks and cached antennas; the provider is kept.
    public void reset() {
        init();
        userPicks.clear();
        antennas.clear();
    }
    
    //
    // manage selection method
    //
    
    public void setMethod(AntennaSelectionMethod newMethod) {
        
        // The comparison happens before null is replaced, so passing null selects ALL. method
        // itself is never null, because init sets it.
        if(!method.equals(newMethod)) {
            method = (newMethod == null ? DEFAULT_METHOD : newMethod);
            // Leaving a method that needs these drops them; for example, switching from LIST to
            // ALL clears every pick.
            if(!method.requiresMinimumNumberSpecification())
                minimumNumber = 0;
            if(!method.requiresManualIdentification())
                userPicks.clear();
            antennaSetIsStale = true;
        }
    }
    
    @XmlElement
    public AntennaSelectionMethod getMethod() {
        return method;
    }
    
    //
    // manage type of antenna id if manually specifying
    //
    
    public void setIdType(AntennaSpecifier newType) {
        
        if(!idType.equals(newType)) {
            idType = (newType == null ? DEFAULT_ID_TYPE : newType);
            antennaSetIsStale = true;
        }
    }
    
    @XmlElement
    public AntennaSpecifier getIdType() {
        return idType;
    }
    
    //
    // manage minimum number of antennas
    //
    
    public void setMinimumNumber(int newMin, AntennaSelectionMethod selectionMethod) {
        
        // Both checks run before any state changes; a null selectionMethod fails at the second
        // check.
        if(newMin < 1)
            throw new IllegalArgumentException("The lowest allowed value for the minimum number of "
                + "antennas is one.");
        if(!selectionMethod.requiresMinimumNumberSpecification())
            throw new IllegalArgumentException("Selection method " + selectionMethod + " does not "
                + "require specification of a minimum # of antennas.");
        
        // setMethod may zero minimumNumber, so the new value is written after it.
        setMethod(selectionMethod);
        minimumNumber = newMin;
        antennaSetIsStale = true;
    }
    
    @XmlElement
    public int getMinimumNumber() {
        return minimumNumber;
    }
    
    //
    // manage hand-selected antennas
    //
    
    public void addUserPick(String antennaId) {
        
        // Switching to LIST keeps existing picks, because LIST requires manual identification, but
        // it resets the minimum to 0.
        setMethod(AntennaSelectionMethod.LIST);
        userPicks.add(antennaId);
        antennaSetIsStale = true;
    }
    
    public void removeUserPick(String antennaId) {
        
        // Removals are ignored unless the method is LIST.
        if(getMethod().equals(AntennaSelectionMethod.LIST)) {
            userPicks.remove(antennaId);
            antennaSetIsStale = true;
        }
    }
    
    //
    // allow definition of antennas at run time
    //
    
    public void setAntennaProvider(AntennaProvider p) {
        provider = (p != null ? p : new PadlessAntennaProvider());
        antennaSetIsStale = true;
    }
    
    @XmlTransient
    public AntennaProvider getAntennaProvider() {
        return provider;
    }
    
    //
    // manage receiver info
    //
    
    public void setRequiredReceiver(ReceiverBand b) {
        // Does not mark the set stale, because recalculateMatchingAntennas does not read the
        // receiver.
        receiverBand = b;
    }
    
    @XmlElement
    public ReceiverBand getRequiredReceiver() {
        return receiverBand;
    }
    
    //
    // get matching antennas
    //
    
    @XmlTransient
    public Set<String> getMatchingAntennas() {
        
        if(antennaSetIsStale)
            recalculateMatchingAntennas();
        
        // Returns a copy, so callers cannot change the cache.
        return new HashSet<String>(antennas);
    }
    
    // For LIST, this keeps the provider's antennas whose identifier under the current idType
    // appears in the picks. For example, picks {EA03, EA99} against the default provider yield
    // only EA03. The minimum-number methods throw after the set is cleared, leaving the stale flag
    // unchanged so the next call tries again. ALL falls to the default branch and takes every
    // available antenna.
    public void recalculateMatchingAntennas() {
        
        antennas.clear();
        
        switch(method) {
            
            case LIST:
                for(Antenna a : provider.getAvailableAntennas()) {
                    if(userPicks.contains(getAntennaIdentifier(a)))
                        addAntenna(a);
                }
                break;
                
            // situations that have not yet been implemented
            case MINIMUM_NUMBER_SHORTEST_BASELINES:
            case MINIMUM_NUMBER_LONGEST_BASELINES:
            case MINIMUM_NUMBER_EVEN_DISTRIBUTION:
            case MINIMUM_NUMBER:
                throw new UnsupportedOperationException("The matching method " 
                    + method + " is yet to be implemented.");
                
            // situations that are handled the same
            default:
                for(Antenna a : provider.getAvailableAntennas())
                    addAntenna(a);
                break;
        }
        
        // Cleared only on the branches that complete.
        antennaSetIsStale = false;
    }
    
    private String getAntennaIdentifier(Antenna antenna) {
        return getIdType().getFrom(antenna);
    }
    
    private void addAntenna(Antenna antenna) {
        antennas.add(getAntennaIdentifier(antenna));
    }
    
    //
    // persist antennas
    //
    
    @XmlElement
    @SuppressWarnings("unused")
    private String getPersistentUserPicks() {
        
        // Each id is followed by a semicolon, so {EA01, EA02} becomes "EA01;EA02;" in HashSet
        // order, and an empty set becomes an empty string.
        StringBuilder buff = new StringBuilder();
        
        for(String id : userPicks)
            buff.append(id).append(';');
        
        return buff.toString();
    }
    
    @SuppressWarnings("unused")
    private void setPersistentUserPicks(String picks) {
        
        boolean picksAdded = false;
        
        // A null string is ignored, and split discards the trailing empty piece while the length
        // check skips empty segments. Ids are added to the existing picks rather than replacing
        // them. The method becomes LIST only if at least one id was loaded.
        if(picks != null) {
            for(String id : picks.split(";")) {
                if(id.length() > 0) {
                    userPicks.add(id);
                    antennaSetIsStale = true;
                    picksAdded = true;
                }
            }
            if(picksAdded)
                setMethod(AntennaSelectionMethod.LIST);
        }
    }
    
    //
    // clone it
    //
    
    @Override
    public AntennaSelection clone() throws CloneNotSupportedException {
        
        AntennaSelection clone = null;
        
        try {
            // super.clone copies fields shallowly, so both sets are given new copies so clone and
            // source do not share them; the provider stays shared.
            clone = (AntennaSelection)super.clone();
            clone.id = Identifiable.UNIDENTIFIED;
            clone.rowVersion = null;
            clone.userPicks = new HashSet<String>(this.userPicks);
            clone.antennas = new HashSet<String>(this.antennas);
            
        }
        catch(CloneNotSupportedException ex) {
            // won't happen
            throw new RuntimeException(ex);
        }
        
        return clone;
    }
    
    //
    // compare it
    //
    
    @Override
    public boolean equals(Object o) {
        
        boolean answer = false;
        
        if(o == null)
            answer = false;
        
        else if(o == this)
            answer = true;
        
        else if(!o.getClass().equals(getClass()))
            answer = false;
        
        else {
            answer = true;
            AntennaSelection other = (AntennaSelection)o;
            
            // Provider, receiver, id and the cached antenna set do not take part in equality.
            answer = answer && (other.method.equals(this.method));
            answer = answer && (other.idType.equals(this.idType));
            answer = answer && (other.minimumNumber == this.minimumNumber);
            answer = answer && (other.userPicks.equals(this.userPicks));
        }
        
        return answer;
    }
    
    @Override
    public int hashCode() {
        
        // Uses the same four fields as equals, so equal selections hash alike.
        int result = 17;
        
        result = 37 * result + method.hashCode();
        result = 37 * result + idType.hashCode();
        result = 37 * result + minimumNumber;
        result = 37 * result + userPicks.hashCode();
        
        return result;
    }
}
