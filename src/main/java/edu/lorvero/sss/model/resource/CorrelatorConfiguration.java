/*
 * Holds a correlator setup made of an ordered list of active basebands, inactive basebands kept by
 * name, a pulsar specification and baseband-collection listeners. It is fed by an
 * AntennaElectronics source, which notifies it as an ActionListener. makeFor picks the concrete
 * VLA or WIDAR subclass, and subclasses build basebands from digital signals. Visitors pass
 * through each active baseband down to subbands or product groups, which is how
 * getMaximumIntegrationTime scans the tree. cloneBackend deep-copies the pulsar and basebands but
 * shares the signal source, leaving the copy unregistered until setSignalSource is called on it.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.WidarBasebandPair;
import edu.lorvero.sss.model.resource.evla.WidarBasebandSinglet;
import edu.lorvero.sss.model.resource.vla.VlaBasebandPair;
import edu.lorvero.sss.model.resource.vla.VlaConfiguration;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.validation.Validatable;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CorrelatorConfiguration implements TelescopeBackend, Validatable, ActionListener {
    private static final Logger LOG              = LoggerFactory.getLogger(CorrelatorConfiguration.class);

    private Long                id;  

    /**
     * Active basebands in configured order; getBasebands and the XML accessors keep that order.
     */
    private List<CorrelatorBasebandAbs>    activeBBs;
    protected Pulsar                       pulsar;
    private Long                           rowVersion = null;

    /**
     * Basebands not in use, keyed by name; clearId and cloneBackend cover them, but equals and
     * hashCode ignore them.
     */
    protected Map<String, CorrelatorBasebandAbs>   inactiveBBs;
    protected AntennaElectronics           signalSource;
    /**
     * cloneBackend copies the list, so the listener objects themselves are shared with clones.
     */
    protected List<BasebandCollectionListener>     bbListeners;

    @XmlTransient
    private int idx;


    /**
     * Only VLA and WIDAR are handled; any other name, such as HERSCHEL, throws
     * IllegalArgumentException, and a null name throws NullPointerException from the switch.
     */
    public static CorrelatorConfiguration   makeFor (CorrelatorName correlator, AntennaElectronics signalSrc) {
        switch (correlator) {
            case VLA:    return new VlaConfiguration(signalSrc);
            case WIDAR:  return new EvlaWidarConfiguration(signalSrc);
            default:     throw new IllegalArgumentException("The " + correlator + " correlator is not yet supported.");
        }
    }

    /**
     * Lists the correlators that makeFor() can create configurations for.
     *
     * @return a list of the supported correlators.
     */
    public static List<CorrelatorName>    getSupportedCorrelators () {
        // Built anew on each call, so callers may change it; its entries match the two cases
        // makeFor accepts.
        List<CorrelatorName>    list = new ArrayList<CorrelatorName>();

        list.add(CorrelatorName.WIDAR);
        list.add(CorrelatorName.VLA);

        return list;
    }


    /**
     * Creates a configuration fed by the given antenna electronics.
     *
     * @param signalSrc the signal source; may not be null.
     */
    protected CorrelatorConfiguration (AntennaElectronics signalSrc) {
        // Only this constructor rejects null; the no-argument one leaves the source null.
        if (signalSrc == null)
            throw new IllegalArgumentException("You may not create a new correlator configuration with NULL AntennaElectronics.");

        init(signalSrc);
    }

    /**
     * Creates a configuration with no signal source.
     */
    protected CorrelatorConfiguration () { init(null); }


    /**
     * The lists exist before setSigSrc runs; with a null source, setSigSrc finds it equal to the
     * unset field and returns without registering.
     */
    private void init(AntennaElectronics signalSrc) {
        id          = Identifiable.UNIDENTIFIED;
        inactiveBBs = new HashMap<String, CorrelatorBasebandAbs>();
        bbListeners = new ArrayList<BasebandCollectionListener>();
        setBasebandList(new ArrayList<CorrelatorBasebandAbs>());

        setSigSrc(signalSrc);
        pulsar = new Pulsar();
    }


    public Long getId () { return id; }
    @XmlTransient
    private void setId (Long id) { this.id = id; }

    @Override
    public void  clearId () {
        id          = Identifiable.UNIDENTIFIED;
        rowVersion  = null;

        // Clears identity through both active and inactive basebands, so the whole tree can be
        // stored as new.
        for (CorrelatorBaseband bb : getBasebandList())
            bb.clearId();

        for (CorrelatorBaseband bb : inactiveBBs.values())
            bb.clearId();
    }


    /**
     * Sets this configuration's position index.
     */
    void  setIdx (int idx) { this.idx = idx; }

    /**
     * Sources are compared by reference, and the listener check also uses ==, so an equal but
     * distinct configuration does not count as registered.
     */
    private void   setSigSrc (AntennaElectronics newSource) {
        LOG.debug("Setting signal source (antenna electronics).  newSource=" +
            (newSource == null ? "NULL" : newSource));

        // Setting the same source again only registers this object if it is not yet a listener
        // (a clone shares its source unregistered), so it is never registered twice. The old
        // source is deregistered before the switch so it stops notifying this object.
        if (newSource == signalSource) {
            if (signalSource != null
                    && signalSource.getExecutionListeners().stream().noneMatch(l -> l == this))
                signalSource.addExecutionListener(this);
            return;
        }

        if (signalSource != null)
            signalSource.removeExecutionListener(this);

        signalSource = newSource;

        if (signalSource != null)
            signalSource.addExecutionListener(this);
    }

    @Override
    @XmlTransient
    public void				setSignalSource (AntennaElectronics newSource) { setSigSrc(newSource); }

    @Override
    public AntennaElectronics	getSignalSource () { return signalSource; }


    /**
     * Permits the caller to change the Pulsar specification.
     *
     * @param spec the new pulsar specification; it is stored as given.
     *             A null value is ignored.
     */
    public void   setPulsar (Pulsar spec) {
        if (spec != null)
            pulsar = spec;
    }

    /**
     * Returns this configuration's pulsar specification.
     */
    @XmlElement
    public Pulsar    getPulsar () { return pulsar; }


    protected List<CorrelatorBaseband>   getOrderedBasebands () {
        // NOT SORTED; keeps the order of the baseband list.
        return new ArrayList<CorrelatorBaseband>(getBasebandList());
    }


    @Override
    public BackendType    getType () { return BackendType.CORRELATOR; }


    protected abstract CorrelatorBaseband    makeBasebandFrom (DigitalSignal signal);
    protected abstract CorrelatorBaseband    makeBasebandFrom (DigitalSignal signalA, DigitalSignal signalB);


    public List<CorrelatorBaseband>   getBasebands () { return getOrderedBasebands(); }

    
    @XmlElementWrapper(name="basebands")
    @XmlElementRefs({ 
        @XmlElementRef(type=WidarBasebandSinglet.class), 
        @XmlElementRef(type=WidarBasebandPair.class),
        @XmlElementRef(type=VlaBasebandPair.class)
        })
    private void   setXmlBasebandList(CorrelatorBasebandAbs[] replacementList) {
        List<CorrelatorBasebandAbs> bbList = getBasebandList();
        
        bbList.clear();
        if (replacementList != null) {
            for (CorrelatorBasebandAbs bb : replacementList) {
                bb.setContainer(this);
                bbList.add(bb);
            }
        }
    }
    
    private CorrelatorBasebandAbs[]  getXmlBasebandList() {
        List<CorrelatorBasebandAbs> bbList = getBasebandList();
        
        // Null rather than an empty array makes JAXB omit the basebands wrapper element.
        return bbList.isEmpty() ? null : bbList.toArray(new CorrelatorBasebandAbs[bbList.size()]);
    }

    
    private void   setBasebandList (List<CorrelatorBasebandAbs> replacementList) {
        activeBBs = replacementList == null ? new ArrayList<CorrelatorBasebandAbs>() : replacementList;
    }

    /**
     * Live internal list, never null because setBasebandList replaces null with an empty list.
     */
    protected List<CorrelatorBasebandAbs>   getBasebandList() { return activeBBs; }



    /*
    Returns the largest total integration time of all correlation product groups.
     */
    public TimeDuration    getMaximumIntegrationTime () {
      // A final local changed through set, because the anonymous visitor cannot reassign it; with
      // no product groups it stays at the default TimeDuration.
      final TimeDuration max = new TimeDuration();

      CorrelationProductGroupVisitor   maxFinder = new CorrelationProductGroupVisitor() {
                public void   visit   (CorrelationProductGroup productGroup) {
                  TimeDuration tInt =  productGroup.getTotalIntegrationTime();
                  if (tInt.compareTo(max) > 0)
                    max.set(tInt);
                }
                // Never done, so every product group under every active baseband is visited.
                public boolean   isDone   () { return false; }
            };

      host(maxFinder);
      return max;			
    }


    public void   addBasebandCollectionListener    (BasebandCollectionListener newListener) {
        // Null is ignored; a listener added twice needs two removals, since remove drops one
        // occurrence.
        if (newListener != null)
            bbListeners.add(newListener);
    }


    public void   removeBasebandCollectionListener (BasebandCollectionListener formerListener) {
        bbListeners.remove(formerListener);
    }


    public void   host (CorrelatorSubbandVisitor visitor) {
      for (CorrelatorBaseband baseband : getBasebandList()) {
        if (visitor.isDone())
          return;

        baseband.host(visitor);
      }
    }


    public void   host (CorrelationProductGroupVisitor visitor) {
      for (CorrelatorBaseband baseband : getBasebandList()) {
        if (visitor.isDone())
          return;

        baseband.host(visitor);
      }
    }

    @Override
    public TelescopeBackend   cloneBackend() {
      CorrelatorConfiguration clone = null;
      try {
        // The shallow copy shares everything; the id, pulsar, baseband list, inactive map and
        // listener list are then replaced, leaving only the signal source and listener objects
        // shared.
        clone = (CorrelatorConfiguration)super.clone();

        clone.id         = Identifiable.UNIDENTIFIED;
        clone.rowVersion = null;
        // clone.signalSource is shared, not cloned, and the clone is not registered on it, so
        // throwaway copies do not pile up as listeners; setSignalSource registers it.

        if (pulsar != null)
          clone.pulsar = pulsar.clone();

        // getBasebandList returns a direct handle to the internal structure,
        // so we clone all the basebands it refers to and construct a clean
        // list to hand into the clone object.
        List<CorrelatorBasebandAbs> cloneBbList = new ArrayList<CorrelatorBasebandAbs>();
        for (CorrelatorBasebandAbs thisBB : getBasebandList())
          cloneBbList.add(thisBB.clone());

        clone.setBasebandList(cloneBbList);

        clone.inactiveBBs = new HashMap<String, CorrelatorBasebandAbs>();
        for (String bbName : inactiveBBs.keySet())
          clone.inactiveBBs.put(bbName, inactiveBBs.get(bbName).clone());

        clone.bbListeners = new ArrayList<BasebandCollectionListener>(bbListeners);
      }
      catch (Exception ex) {  throw new RuntimeException(ex);  }

      return clone;
    }


    @Override
    public Object   clone() {
      return cloneBackend();
    }

    /*
     ******************** EQUALITY TESTING CODE ***************************
    */

    @Override
    public boolean equals(Object o) {
        // Requires the same concrete class, equal active baseband lists in order and equal pulsars
        // (null-tolerant); id, signal source, listeners and inactive basebands don't count.
        boolean equalObs = false;

        if (o == this) return true;

        if (o == null) return false;

        // enforces symmetry requirement for subclasses
        if (! o.getClass().equals(this.getClass())) return false;

        CorrelatorConfiguration other = (CorrelatorConfiguration)o;

        if (other.getBasebandList().equals(getBasebandList())) {
            if (ObjectUtility.objectsAreEqual(getPulsar(), other.getPulsar())) {
                equalObs = true;
            }
        }
        
        return equalObs;
    }
 

    @Override
    public int hashCode() {
        int result = 17;

        // Hashes the same two fields equals compares, with 0 for a null pulsar.
        result = 37 * result + (pulsar == null ? 0 : pulsar.hashCode());
        result = 37 * result + getBasebandList().hashCode();

        return result;
    }
}
