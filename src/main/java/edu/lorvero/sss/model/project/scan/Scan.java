/*
 * Scan models one observation step as a Source, a Resource, a set of intents, a time specification
 * and a group of flags. createFor picks the concrete subclass for a ScanMode and seeds it with one
 * default intent. setSource and setResource pass objects through the owning NormalSchedBlock when
 * one is reachable, so the scan keeps the block's instance. Resource changes and switches to the
 * prior scan's Resource are announced to the registered ScanListeners. getTuningSpecs merges the
 * per-signal Doppler specifications into the Resource's tuning specs, and private accessors give
 * JAXB its XML shape.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.astronomy.DopplerSpecification;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.astronomy.VelocityConvention;
import edu.lorvero.sss.astronomy.VelocityFrame;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.TelescopeBackend;
import edu.lorvero.sss.model.resource.TuningSpecification;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceVelocity;
import edu.lorvero.sss.model.source.Subsource;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Combination of a Resource, a Source and Scan Intents
 * that together describe one basic observation procedure.
 * </p>
 * 
 * Scan is an abstract base class; the concrete scan types are created
 * through {@link #createFor(ScanMode)}.
 * 
 * @see ScanTimeSpecification
 */
@XmlType(propOrder = {"intents", "referenceAntennas", "xmlDopplerSpecs", "useResourceOfPriorScan",
        "scanResource", "scanSource", "xmlTimeSpec"})
public abstract class Scan extends ScanLoopElement
{
    /// Name given to a new Scan
    public static final String DEFAULT_NAME = "[New Scan]";
    
    // Assigned through setMode, which createFor calls after building the subclass; setMode turns
    // null into ScanMode.getDefault().
    private ScanMode mode;
    
    // Raw stored reference; getSource(Date) resolves it for a moment in time through Source.get,
    // while equals, hashCode and clone work on this stored object.
    private Source source;
    private Resource resource;
    // When true, setUseResourceOfPriorScan forces resource to null, getTuningSpecs returns an
    // empty map and fireResourceReplaced stays silent.
    private boolean useResourceOfPriorScan;
    
    // Never null: setTimeSpec ignores null, so callers can use getTimeSpec() without checking.
    private ScanTimeSpecification timeSpec = new ScanTimeSpecification();
    
    private boolean applyLastPhase;
    private boolean applyLastReferencePointing;
    private boolean applyLastReferenceFocus;
    private boolean applyLastReferenceDelay;
    // initialize sets all of these flags false except tenHertzSwitchedPower, which starts true.
    private boolean recordOnMark5;
    private boolean recordPulsar;
    private boolean solarObserving;
    private boolean allowOverTheTop;
    private boolean tenHertzSwitchedPower;
    
    private AntennaWrap antennaWrap;
    // Written to XML as one @XmlList attribute; setReferenceAntennas replaces null with an empty
    // list.
    private List<String> referenceAntennas;
    
    // TreeSet, so intents keep ScanIntent's natural order in XML and in equals, whatever order
    // they were added in.
    private SortedSet<ScanIntent> intents = new TreeSet<ScanIntent>();
    
    // Doppler specifications keyed by signal name, matched in getTuningSpecs against tuning spec
    // names; the TreeMap keeps keys sorted, which fixes the XML order.
    private Map<String,DopplerSpecification> dtSpecs;
    
    // CopyOnWriteArrayList, so the fire methods iterate a snapshot, and a listener may add or
    // remove listeners during a notification without a ConcurrentModificationException.
    private List<ScanListener> listeners;
    
    
    // ---------- -------------------------------------
    // --- --- --- FACTORY MAKER ---
    
    /**
     * Use: myScan = Scan.createFor(myMode);
     *   Creates the Scan subclass that fits the given mode, with its default intent.
     * @throws IllegalArgumentException if arg is null
     * 
     * @see ScanMode
     */
    public static Scan createFor(ScanMode scanMode)
    {
        // Fails fast, because the switch below would otherwise throw a NullPointerException on a
        // null enum.
        if (scanMode == null) throw new IllegalArgumentException("Cannot create scan for NULL scanMode.");
        
        Scan newScan;
        // Both pointing modes build a PointingScan and differ only in their seeded intent; every
        // mode not listed falls to SimpleScan with OBSERVE_TARGET.
        switch (scanMode)
        {
            case REFERENCE_FOCUSING :
                newScan = new FocusScan ();
                newScan.getIntents().add(ScanIntent.CALIBRATE_FOCUS);
                break;
            case HOLOGRAPHY :
                newScan = new HolographyScan ();
                newScan.getIntents().add(ScanIntent.MAP_ANTENNA_SURFACE);
                break;
            case INTERFEROMETRIC_POINTING :
                newScan = new PointingScan ();
                newScan.getIntents().add(ScanIntent.CALIBRATE_OFFSET_POINTING);
                break;
            case MOSAICKING :
                newScan = new MosaicScan ();
                newScan.getIntents().add(ScanIntent.OBSERVE_TARGET);
                break;
            case ON_THE_FLY_MOSAICKING :
                newScan = new OtfMosaicScan ();
                newScan.getIntents().add(ScanIntent.OBSERVE_TARGET);
                break;
            case SINGLE_DISH_POINTING :
                newScan = new PointingScan ();
                newScan.getIntents().add(ScanIntent.DETERMINE_SINGLE_DISH_POINTING);
                break;
            case TIPPING :
                newScan = new TippingScan ();
                newScan.getIntents().add(ScanIntent.DETERMINE_OPACITY_TIPPING_STYLE);
                break;
            case STATIONARY :
                newScan = new StationaryScan ();
                newScan.getIntents().add(ScanIntent.OBSERVE_TARGET);
                break;
            case SOLAR :
                newScan = new SolarScan ();
                newScan.getIntents().add(ScanIntent.OBSERVE_TARGET);
                break;
            default :
                newScan = new SimpleScan ();
                newScan.getIntents().add(ScanIntent.OBSERVE_TARGET);
                break;
        }
        // Mode is set last, once the subclass and its intent exist; for example, TIPPING yields a
        // TippingScan holding DETERMINE_OPACITY_TIPPING_STYLE with mode TIPPING.
        newScan.setMode(scanMode);
        return newScan;
    }
    
    public Scan()
    {
        // All three collections must exist before initialize(), because
        // setUseResourceOfPriorScan(false) iterates listeners to fire scanNowUsingOwnResource.
        referenceAntennas = new ArrayList<String>();
        dtSpecs = new TreeMap<String,DopplerSpecification>();
        listeners = new CopyOnWriteArrayList<ScanListener>();
        initialize();
    }
    
    // Goes through the public setters rather than the fields, so the null-to-default rules of
    // setAntennaWrap and the listener events of setUseResourceOfPriorScan apply here as well.
    private void initialize()
    {
        setScanSource(null);
        setScanResource(null);
        setUseResourceOfPriorScan(false);
        
        setApplyLastPhase(false);
        setApplyLastReferencePointing(false);
        setApplyLastReferenceFocus(false);
        setApplyLastReferenceDelay(false);
        
        setRecordOnMark5(false);
        setRecordPulsar(false);
        setSolarObserving(false);
        setAllowOverTheTop(false);
        setTenHertzSwitchedPower(true);
        setAntennaWrap(AntennaWrap.NO_PREFERENCE);
    }
    
    @Override
    public void reset()
    {
        // initialize() runs before clearScanListeners(), so listeners still registered at reset
        // receive one scanNowUsingOwnResource event. Mode and the Doppler map are left as they
        // are, and the intents, including the one createFor seeded, are emptied.
        super.reset();
        initialize();
        getTimeSpec().reset();
        getIntents().clear();
        getReferenceAntennas().clear();
        clearScanListeners();
    }
    
    @Override
    public void clearId()
    {
        // Also clears the ids of the referenced Source and Resource objects, not only the scan's
        // own id.
        super.clearId();
        Resource resrc = getScanResource();
        if (resrc != null) resrc.clearId();
        Source src = getScanSource();
        if (src != null) src.clearId();
    }
    
    @Override
    protected String getDefaultName()
    {
        return DEFAULT_NAME;
    }
    
    boolean nameMayBeAutoUpdated()
    {
        // True while the name is still "[New Scan]" or matches the current source's name; a scan
        // named "3C48" using a source named "3C48" qualifies, and one renamed "Cal A" does not.
        String currentScanName = getName();
        Source src = getScanSource();
        return (currentScanName.equals(getDefaultName()) ||
        		(src != null && currentScanName.equals(src.getName())));
    }
    
    /**
     * Required primary mode for scan
     * @see ScanMode
     */
    @XmlAttribute(required = true)
    public ScanMode getMode()
    {
        return mode;
    }
    
    private void setMode(ScanMode newMode)
    {
        // Falls back to ScanMode.getDefault() rather than storing null.
        mode = (newMode == null) ? ScanMode.getDefault() : newMode;
    }
    
    
    // ---------- ---------- ---------- ---------- 
    // --- --- --- ScanLoopElement Interface
    
    @Override
    public boolean isLoop()
    {
        // A Scan is always a leaf of the scan loop tree, never a loop.
        return false;
    }
    
    @Override
    public boolean isRootLoop()
    {
        return false;
    }
    
    
    // ---------- ---------- ---------- ---------- 
    // --- --- --- Scan Time Specification
    
    /**
     * @return own member not null
     */
    public ScanTimeSpecification getTimeSpec()
    {
        return timeSpec;
    }
    
    /**
     * @return own time specification, whatever the value of finalScan
     */
    public ScanTimeSpecification getTimeSpecPosition(boolean finalScan)
    {
        // finalScan is ignored here, so this returns the same object as getTimeSpec().
        return timeSpec;
    }
    
    private void setTimeSpec(ScanTimeSpecification newSpec)
    {
        // A null argument, as from clone when the time spec is missing or from JAXB, leaves the
        // current spec in place.
        if (newSpec != null) timeSpec = newSpec;
    }
    
    @XmlElement(name = "timeSpec")
    ScanTimeSpecification getXmlTimeSpec()
    {
        // Package-private bridge that exposes the time spec to JAXB as element "timeSpec", placed
        // last by propOrder.
        return getTimeSpec();
    }
    void setXmlTimeSpec(ScanTimeSpecification newSpec)
    {
        setTimeSpec(newSpec);
    }
    
    
    
    // ---------- ---------- ---------- ---------- 
    // --- --- --- Source
    
    @XmlIDREF
    @XmlAttribute
    private void setScanSource(Source s)
    {
        // Raw assignment that skips SchedBlock registration; the @XmlIDREF annotation makes JAXB
        // store only the Source's ID rather than the whole Source.
        source = s;
    }
    private Source getScanSource()
    {
        // Returns the stored object itself, not the date-resolved one that getSource returns.
        return source;
    }
    
    /**
     * Accept reference to Source managed by SchedBlock
     * 
     * @param newSource can be null
     * 
     * Once added, the offered Source becomes managed by the SchedBlock.
     * The offered Source object may be discarded,
     * and replaced by one managed by the SchedBlock.
     */
    @XmlTransient
    public void setSource(Source newSource)
    {
        // Null skips the SchedBlock and simply clears the reference.
        Source acceptedSource = newSource;
        
        if (newSource != null)
        {
            NormalSchedBlock sb = getSchedulingBlock();
            // A scan not yet attached to a scheduling block stores the offered object as is.
            if (sb != null)
            {
                // addSource returns the instance to keep, which may be a different object from
                // newSource.
                acceptedSource = sb.addSource(newSource);
            }
        }
        
        setScanSource(acceptedSource);
    }
    
    public Source getSource()
    {
        // Resolves the source at the current system time.
        return getSource(new Date());
    }
    
    public Source getSource(Date dateTime)
    {
        Source src = getScanSource();
        // Delegates to Source.get with the date; null when no source is set.
        return (src == null) ? null : src.get(dateTime);
    }
    
    public List<Source> getSources()
    {
        List<Source> sourceList = new ArrayList<Source>();
        // The own source is always the first entry, even when null, so the list is never empty.
        sourceList.add(getScanSource());
        return appendExtraSources(sourceList);
    }
    protected List<Source> appendExtraSources(List<Source> sourceList)
    {
        // Hook for subclasses with more sources; here the list comes back unchanged.
        return sourceList;
    }
    
    @Override
    public void syncSourcesWithSchedBlock()
    {
        // Re-offers the source resolved at the current time through setSource, so the SchedBlock's
        // instance, or the date-resolved object when no block is attached, replaces the stored
        // one.
        setSource(getSource());
    }
    
    /**
     * Reports if Scan is using the specified Source.
     */
    public boolean isUsing(Source source)
    {
        // Compares with equals rather than identity; a null argument matches only a scan that has
        // no source.
        return (source == null) ? (getScanSource() == null) : source.equals(getScanSource());
    }
    
    
    @Override
    public void syncSourcesAndResourcesWithSchedBlock()
    {
        // Sources are synced before resources.
        syncSourcesWithSchedBlock();
        syncResourcesWithSchedBlock();
    }
    
    
    // ---------- ---------- ---------- ---------- 
    // --- --- --- Resource
    
    @XmlIDREF
    @XmlAttribute
    private void setScanResource(Resource r)
    {
        // Raw assignment like setScanSource: no SchedBlock registration, no event and no change to
        // the prior-scan flag.
        resource = r;
    }
    private Resource getScanResource()
    {
        return resource;
    }
    
    /**
     * Accept reference to Resource managed by SchedBlock
     * 
     * @param newResource can be null
     * 
     * Once added, the offered Resource becomes managed by the SchedBlock.
     * The offered Resource object may be discarded,
     * and replaced by one managed by the SchedBlock.
     */
    @XmlTransient
    public void setResource(Resource newResource)
    {
        // Captured before the replacement so the event can report both the old and the new
        // Resource.
        Resource oldResource = getScanResource();
        Resource acceptedResource = newResource;
        
        if (newResource != null)
        {
            // A scan that gets its own Resource stops using the prior scan's; this fires
            // scanNowUsingOwnResource before the replacement event below.
            setUseResourceOfPriorScan(false);
            
            NormalSchedBlock sb = getSchedulingBlock();
            if (sb != null)
            {
                // addResource returns the instance to keep, which may differ from newResource.
                acceptedResource = sb.addResource(newResource);
            }
        }
        
        setScanResource(acceptedResource);
        // Fires even when old and new are the same object, as happens in
        // syncResourcesWithSchedBlock, but only while the prior-scan flag is false.
        fireResourceReplaced(this, oldResource, acceptedResource);
    }
    
    /**
     * Find the Resource associated directly with the instance of a Scan itself.
     */
    public Resource getResource()
    {
        // Null whenever the prior-scan flag is set, since the Resource of the prior scan is not
        // stored here.
        return getScanResource();
    }
    
    public List<Resource> getResources()
    {
        List<Resource> resourceList = new ArrayList<Resource>();
        // As in getSources, the own entry comes first even when null.
        resourceList.add(getScanResource());
        return appendExtraResources(resourceList);
    }
    protected List<Resource> appendExtraResources(List<Resource> resourceList)
    {
        return resourceList;
    }
    
    @Override
    public void syncResourcesWithSchedBlock()
    {
        // Re-registers the current Resource with the SchedBlock; a null Resource leaves the
        // prior-scan flag unchanged but still fires a replaced event with two nulls.
        setResource(getResource());
    }
    
    /**
     * Reports if Scan is using the specified Resource.
     */
    public boolean isUsing(Resource resource)
    {
        // Uses equals; null matches only a scan that has no own Resource.
        return (resource == null) ? (getScanResource() == null) : resource.equals(getScanResource());
    }
    
    public void setUseResourceOfPriorScan(boolean usePriorResource)
    {
        // The flag is set before setResource(null), so fireResourceReplaced sees it already true
        // and stays silent; setResource(null) does not clear the flag, because it only does so for
        // a non-null Resource.
        useResourceOfPriorScan = usePriorResource;
        
        /* Upon affirmative flag, drop own Resource reference */
        if (useResourceOfPriorScan) setResource(null);
        
        // Each call fires exactly one of these two events, even when the value did not change.
        if (useResourceOfPriorScan) fireNowUsingResourceOfPriorScan(this);
        else fireNowUsingOwnResource(this);
    }
    
    /**
     * @return true if this Scan uses the Resource of the Scan before it
     */
    public boolean getUseResourceOfPriorScan()
    {
        return useResourceOfPriorScan;
    }
    
    
    // ---------- ---------- ---------- ---------- 
    // --- --- --- Reference Antenna(s)
    
    @XmlList
    public List<String> getReferenceAntennas()
    {
        // Live list: callers add or remove antenna names on it directly.
        return referenceAntennas;
    }
    
    private void setReferenceAntennas(List<String> replacements)
    {
        // Stores the given list without copying it; clone passes in a fresh copy.
        referenceAntennas = (replacements == null) ? (new ArrayList<String>()) : replacements;
    }
    
    
    // ---------- ---------- ---------- ---------- 
    // --- --- --- Tuning Specs
    
    /** 
     * Returns the tuning specifications of this Scan's Resource, keyed by name,
     * with Doppler specifications taken from this Scan and filled in from its Source.
     * Empty if this Scan uses the Resource of its prior Scan or has no Resource.
     * @param date can be null, meaning now.
     * @return newly created map
     */
    public Map<String,TuningSpecification> getTuningSpecs(Date date)
    {
        // A fresh map on each call, keyed by tuning spec name; a later spec with the same name
        // replaces an earlier one.
        Map<String,TuningSpecification> tsMap = new HashMap<String,TuningSpecification>();
        
        // Nothing is produced when the scan relies on the prior scan's Resource, because the
        // stored resource is null then.
        if (!getUseResourceOfPriorScan() && getScanResource() != null)
        {
            if (date == null) date = new Date();
            
            // For example, with tuning specs "A" and "B" and a scan-level Doppler spec only for
            // "A", spec "A" takes the scan's spec, while "B" keeps whatever Doppler spec it
            // already had.
            for (TuningSpecification ts : getScanResource().getAntennaElectronics().getTuningSpecs())
            {
                String tsName = ts.getName();
                
                // A scan-level spec for this name takes precedence over the tuning spec's own.
                DopplerSpecification scanDopSpecs = getDopplerSpecs(tsName);
                if (scanDopSpecs != null)
                {
                    ts.setDopplerSpecifications(scanDopSpecs);
                }
                // Read back so the fill-in below works on whichever spec is now attached, the
                // scan's or the tuning spec's own.
                DopplerSpecification tsDopSpecs = ts.getDopplerSpecifications();
                if (tsDopSpecs != null)
                {
                    // The source is resolved at the requested date; the velocity is looked up on
                    // its central subsource at this tuning spec's frequency.
                    Source src = getSource(date);
                    Subsource ss = (src == null) ? null : src.getCentralSubsource();
                    SourceVelocity sv = (ss == null) ? null : ss.getVelocity(ts.getFrequency());
                    
                    /* Only fill in values that are missing */
                    if (tsDopSpecs.getPosition() == null && ss != null) tsDopSpecs.setPosition(ss.getPosition());
                    // Existing values win: a spec that already has a velocity keeps it even when
                    // the source defines another.
                    if (tsDopSpecs.getVelocity() == null && sv != null)
                    {
                        tsDopSpecs.setVelocity(sv.getRadialVelocity(), sv.getRestFrame(), sv.getConvention());
                    }
                    
                    // Written back so the tuning spec carries the filled-in position and velocity.
                    ts.setDopplerSpecifications(tsDopSpecs);
                }
                
                tsMap.put(tsName, ts);
            }
        }
        
        return tsMap;
    }
    
    /**
     * Stores the Doppler Specifications for the named Signal.
     * @see #getDopplerSpecs(String)
     * @see #getDopplerSpecs()
     */
    public void setDopplerSpecs(String key, DopplerSpecification dopplerInfo)
    {
        // The same key replaces the previous entry; TreeMap rejects a null key with a
        // NullPointerException.
        dtSpecs.put(key, dopplerInfo);
    }
    
    private Map<String,DopplerSpecification> getDtSpecs()
    {
        return dtSpecs;
    }
    private void setDtSpecs(Map<String,DopplerSpecification> specs)
    {
        dtSpecs = specs;
    }
    
    /**
     * Remove the Doppler Specifications of the named Signal.
     * @see #setDopplerSpecs(String, DopplerSpecification)
     */
    public void removeDopplerSpecs(String key)
    {
        // Removing a name that is not present changes nothing.
        dtSpecs.remove(key);
    }
    
    /**
     * Obtain Doppler Specifications for the named Signal.
     * May be null.
     */
    public DopplerSpecification getDopplerSpecs(String key)
    {
        // Null when no spec is stored under that name.
        return dtSpecs.get(key);
    }
    
    /**
     * May be empty, but never null.
     * @return new sorted map; changes to it do not alter this Scan's map.
     */
    public SortedMap<String,DopplerSpecification> getDopplerSpecs()
    {
        // Copies only the map: the DopplerSpecification objects inside are the same ones this scan
        // holds.
        return new TreeMap<String,DopplerSpecification>(dtSpecs);
    }
    
    
    /* Extended DopplerSpecifications for JAXB/XML purpose...
    */
    private static class XmlScanDopSpec extends DopplerSpecification
    {
        /**
         * Carries the map key in XML, since a plain DopplerSpecification has no field for the
         * signal name.
         */
        @XmlAttribute
        String signalName;
        
        /**
         * JAXB needs this no-argument constructor to create instances while unmarshalling.
         */
        XmlScanDopSpec()
        {
        }
        XmlScanDopSpec(
                SkyPosition pos,
                LinearVelocity vel,
                VelocityFrame frame,
                VelocityConvention conv)
        {
            super(pos, vel, frame, conv);
        }
    }
    // Flattens the map into one <dopplerSpecs> element per signal inside <dopplerTracking>, in
    // sorted key order; each entry copies position, velocity, rest frame and convention.
    @XmlElementWrapper(name = "dopplerTracking")
    @XmlElement(name = "dopplerSpecs")
    private XmlScanDopSpec[] getXmlDopplerSpecs() {
        Map<String,DopplerSpecification> dtSpecsMap = getDopplerSpecs();
        int specCount = dtSpecsMap.size();
        // Returning null when the map is empty makes JAXB leave out the <dopplerTracking> wrapper
        // altogether.
        if (specCount == 0) return null;
        int s = 0;
        XmlScanDopSpec[] specs = new XmlScanDopSpec[specCount];
        for (String key : dtSpecsMap.keySet())
        {
            DopplerSpecification spec = dtSpecsMap.get(key);
            XmlScanDopSpec xmlSpec = new XmlScanDopSpec(
                    spec.getPosition(),
                    spec.getVelocity(),
                    spec.getRestFrame(),
                    spec.getVelocityConvention());
            xmlSpec.signalName = key;
            specs[s++] = xmlSpec;
        }
        return specs;
    }
    private void setXmlDopplerSpecs(XmlScanDopSpec[] newSpecs) {
        // Replaces the whole map rather than merging into it.
        dtSpecs.clear();
        for (XmlScanDopSpec xmlSpec : newSpecs)
        {
            // Converted back to a plain DopplerSpecification, with signalName becoming the map key
            // instead.
            DopplerSpecification spec = new DopplerSpecification(
                    xmlSpec.getPosition(),
                    xmlSpec.getVelocity(),
                    xmlSpec.getRestFrame(),
                    xmlSpec.getVelocityConvention());
            dtSpecs.put(xmlSpec.signalName, spec);
        }
    }
    
    
    
    // ---------- ---------- ---------- ---------- 
    // --- --- --- Scan Intents
    
    /**
     * @param replacementSet can be null, into which a new set is allocated
     */
    public void setIntents(SortedSet<ScanIntent> replacementSet)
    {
        // Stores the given set without copying it, so the caller's later changes show up here.
        intents = (replacementSet == null) ? new TreeSet<ScanIntent>() : replacementSet;
    }
    
    /**
     * Mutable reference to own member -- do not send to clients!
     * @return Mutable reference to Set containing ScanIntent desired to describe Scan's intent.
     */
    @XmlList
    public Set<ScanIntent> getIntents()
    {
        // Live set: createFor adds the default intent through it, and reset clears it.
        return intents;
    }
    
    
    // ---------- ---------- ---------- ---------- 
    // --- --- --- Apply Last
    
    @XmlAttribute(required = false)
    public void setApplyLastPhase(boolean apply)
    {
        // Optional XML attribute; initialize and reset set it back to false.
        applyLastPhase = apply;
    }
    
    public boolean getApplyLastPhase()
    {
        return applyLastPhase;
    }
    
    @XmlAttribute(required = false)
    public void setApplyLastReferencePointing(boolean apply)
    {
        applyLastReferencePointing = apply;
    }
    
    public boolean getApplyLastReferencePointing()
    {
        return applyLastReferencePointing;
    }
    
    @XmlAttribute(required = false)
    public void setApplyLastReferenceFocus(boolean apply)
    {
        applyLastReferenceFocus = apply;
    }
    
    public boolean getApplyLastReferenceFocus()
    {
        return applyLastReferenceFocus;
    }
    
    @XmlAttribute(required = false)
    public void setApplyLastReferenceDelay(boolean apply)
    {
        applyLastReferenceDelay = apply;
    }
    
    public boolean getApplyLastReferenceDelay()
    {
        return applyLastReferenceDelay;
    }
    
    
    // ---------- ---------- ---------- ---------- 
    // --- --- --- Solar Observing Flag & etc
    
    @XmlAttribute(required = false)
    public void setRecordOnMark5(boolean record)
    {
        // Optional XML attribute, false after initialize or reset.
        recordOnMark5 = record;
    }
    
    public boolean getRecordOnMark5()
    {
        return recordOnMark5;
    }    
    
    @XmlAttribute(required = false)
    public void setRecordPulsar(boolean record)
    {
        recordPulsar = record;
    }
    
    public boolean isRecordPulsar()
    {
        return recordPulsar;
    }
    
    @XmlAttribute(required = false)
    public void setSolarObserving(boolean solar)
    {
        solarObserving = solar;
    }
    
    public boolean getSolarObserving()
    {
        return solarObserving;
    }
    
    @XmlAttribute(required = false)
    public void setAllowOverTheTop(boolean allow)
    {
        allowOverTheTop = allow;
    }
    
    public boolean getAllowOverTheTop()
    {
        return allowOverTheTop;
    }
    
    @XmlAttribute(required = false)
    public void setTenHertzSwitchedPower(boolean on)
    {
        // Unlike the other flags, initialize and reset set this one to true.
        tenHertzSwitchedPower = on;
    }
    
    public boolean isTenHertzSwitchedPower()
    {
        return tenHertzSwitchedPower;
    }
    
    
    /**
     * @param wrap - set to null to set NO_PREFERENCE 
     * @see AntennaWrap#NO_PREFERENCE
     */
    @XmlAttribute(required = false)
    public void setAntennaWrap(AntennaWrap wrap)
    {
        // Null maps to NO_PREFERENCE, so getAntennaWrap never returns null and equals and hashCode
        // can call methods on it directly.
        antennaWrap = (wrap == null) ? AntennaWrap.NO_PREFERENCE : wrap;
    }
    
    public AntennaWrap getAntennaWrap()
    {
        return antennaWrap;
    }
    
    
    // ---------- ---------- ---------- ---------- 
    // --- --- --- ScanListener
    
    /**
     * @param newListener if null or already added, action is aborted
     */
    public void addScanListener(ScanListener newListener)
    {
        // Duplicates are judged by identity, so two distinct listeners that are equal are both
        // added.
        if (newListener != null && !hasScanListener(newListener)) listeners.add(newListener);
    }
    
    /**
     * @param unwantedListener if null or not added, action is aborted
     */
    public void removeScanListener(ScanListener unwantedListener)
    {
        if (unwantedListener == null) return;
        // Walks backwards so removing by index does not skip the next entry, and removes every
        // entry identical to the argument.
        for (int i = listeners.size() - 1; i >= 0; i--)
        {
            if (listeners.get(i) == unwantedListener) listeners.remove(i);
        }
    }
    
    public boolean hasScanListener(ScanListener listener)
    {
        for (ScanListener sl : listeners)
        {
            // Identity, not equals, matching the checks in addScanListener and removeScanListener.
            if (sl == listener) return true;
        }
        return false;
    }
    
    public void clearScanListeners()
    {
        listeners.clear();
    }
    
    private void fireResourceReplaced(Scan scan, Resource oldResource, Resource newResource)
    {
        // Silent while the scan uses the prior scan's Resource, including the setResource(null)
        // call made by setUseResourceOfPriorScan(true).
        if (!getUseResourceOfPriorScan())
        {
            for (ScanListener listener : listeners)
            {
                listener.scanResourceReplaced(scan, oldResource, newResource);
            }
        }
    }
    
    private void fireNowUsingResourceOfPriorScan(Scan scan)
    {
        for (ScanListener listener : listeners)
        {
            listener.scanNowUsingResourceOfPriorScan(scan);
        }
    }
    
    private void fireNowUsingOwnResource(Scan scan)
    {
        for (ScanListener listener : listeners)
        {
            listener.scanNowUsingOwnResource(scan);
        }
    }
    
    
    
    // ---------- ---------- ---------- ---------- 
    // --- --- --- Visitor Support
    
    @Override
    public void host(ScanLoopElementVisitor visitor)
    {
        // Inside Scan, "this" has static type Scan, so the compiler picks the visit overload that
        // accepts a Scan.
        visitor.visit(this);
    }
    
    @Override
    public String toSummaryString()
    {
        StringBuilder buff = new StringBuilder();        
        // Gives name, id and mode only.
        buff.append("name=").append(getName());
        buff.append(", id=").append(getId());
        buff.append(", mode=").append(mode);
        return buff.toString();
    }

    
    /**
     * Tells the backends of this Scan's Resource, if any,
     *  that they were created from XML.
     * 
     * @throws JAXBException from internal call to TelescopeBackend.notifyCreatedFromXml()
     */
    void testForResourceFromJaxb() throws JAXBException
    {
        // Covers only this scan's own Resource; the first JAXBException stops the loop and
        // propagates to the caller.
        Resource rsrc = getScanResource();
        if (rsrc != null)
        {
            for (TelescopeBackend tb : rsrc.getBackends())
            {
                tb.notifyCreatedFromXml();
            }
        }
    }
    
    
    private String getPersistentIntents()
    {
        Collection<String> strings = new ArrayList<String>(getIntents().size());
        for (ScanIntent intent : getIntents())
        {
            strings.add(intent.name());
        }
        return StringUtil.getInstance().fromCollection(strings, " | ");
    }
    
    private void setPersistentIntents(String text)
    {
        getIntents().clear();
        
        if (text != null)
        {
            Collection<String> intentNames = StringUtil.getInstance().toCollection(text, " | ", null);
            for (String intentName : intentNames)
            {
                getIntents().add(ScanIntent.fromString(intentName));
            }
        }
    }
    
    
    // ------------ ------------ ------------ ------------ ------------
    // --- --- --- Clone Support
    
    @Override
    public Scan clone()
    {
        Scan clone = null;
        try
        {
            // super.clone copies fields shallowly; the lines below replace each shared mutable
            // member on the clone.
            clone = (Scan)super.clone();
            
            // A fresh empty list, so events on the clone never reach the original's listeners, and
            // the reverse.
            clone.listeners = new CopyOnWriteArrayList<ScanListener>(); // clear of listeners
            
            ScanTimeSpecification thisSts = getTimeSpec();
            // Goes through setTimeSpec, which ignores null.
            if (thisSts != null) clone.setTimeSpec(thisSts.clone());
            
            /* set collections to copies of this instance's members */
            clone.setIntents(new TreeSet<ScanIntent>(getIntents()));
            // Copies are needed because setIntents and setReferenceAntennas store the collections
            // they receive.
            clone.setReferenceAntennas(new ArrayList<String>(getReferenceAntennas()));
            
            /* Copies of Source and Resource */
            Source thisSource = getScanSource();
            // The clone holds the results of cloneItem rather than the original's Source and
            // Resource objects.
            if (thisSource != null) clone.setScanSource(thisSource.cloneItem());
            Resource thisResource = getScanResource();
            if (thisResource != null) clone.setScanResource(thisResource.cloneItem());
            
            // Each Doppler spec is cloned too, so editing the clone's specs leaves the original's
            // alone.
            clone.dtSpecs = new TreeMap<String,DopplerSpecification> ();
            for (String key : dtSpecs.keySet()) clone.dtSpecs.put(key, dtSpecs.get(key).clone());
        }
        catch (Exception ex)
        {
            // Any failure, including CloneNotSupportedException, is rethrown unchecked, so callers
            // need no try block.
            throw new RuntimeException(ex);
        }
        
        return clone;
    }
    
    
    // ---------- ---------- ---------- ---------- 
    // --- --- --- HashCode, Equals
    
    @Override
    public boolean equals(Object o)
    {
        if (o == this ) return true;
        if (!super.equals(o)) return false;
        
        // The cast assumes o is a Scan once super.equals has returned true.
        Scan other = (Scan)o;
        
        if (!other.getMode().equals(getMode())      ||
            !other.getIntents().equals(getIntents())) return false;
        
        if (!ObjectUtility.objectsAreEqual(other.getTimeSpec(), getTimeSpec())) return false;
        
        if (!ObjectUtility.objectsAreEqual(getScanSource(), other.getScanSource())) return false;
        
        // The prior-scan flags must match; Resources are compared only when both scans use their
        // own.
        if (other.getUseResourceOfPriorScan())
        {
            if (!getUseResourceOfPriorScan()) return false;
        }
        else
        {
            if (getUseResourceOfPriorScan()) return false;
            if (!ObjectUtility.objectsAreEqual(getScanResource(), other.getScanResource())) return false;
        }
        
        if (! (other.getReferenceAntennas().equals(getReferenceAntennas())          &&
               other.getApplyLastPhase() == getApplyLastPhase()                     &&
               other.getApplyLastReferencePointing() == getApplyLastReferencePointing() &&
               other.getApplyLastReferenceFocus() == getApplyLastReferenceFocus()   &&
               other.getApplyLastReferenceDelay() == getApplyLastReferenceDelay()   &&
               other.getSolarObserving() == getSolarObserving()                     &&
               other.getAllowOverTheTop() == getAllowOverTheTop()                   &&
               other.isRecordPulsar() == isRecordPulsar()                           &&
               other.isTenHertzSwitchedPower() == isTenHertzSwitchedPower()         &&
               other.getAntennaWrap().equals(getAntennaWrap())) ) return false;
        
        // Map equality compares entry by entry with DopplerSpecification.equals.
        return other.dtSpecs.equals(dtSpecs);
    }
    
    @Override
    public int hashCode()
    {
        // Each field is folded in with multiplier 37, following the comparisons made in equals.
        int result = super.hashCode();
        
        result = 37 * result + getMode().hashCode();
        result = 37 * result + getIntents().hashCode();
        
        ScanTimeSpecification sts = getTimeSpec();
        if (sts != null) result = 37 * result + sts.hashCode();
        
        Source src = getScanSource();
        if (src != null) result = 37 * result + src.hashCode();
         
        // Mirrors equals: with the prior-scan flag set, the constant Boolean.TRUE hash (1231)
        // stands in for the Resource, so scans that equals treats alike hash alike.
        if (getUseResourceOfPriorScan()) result = 37 * result + (Boolean.TRUE).hashCode();
        else if (getScanResource() != null) result = 37 * result + getScanResource().hashCode();
        
        result = 37 * result + getReferenceAntennas().hashCode();
        result = 37 * result + (Boolean.valueOf(getApplyLastPhase())).hashCode();
        result = 37 * result + (Boolean.valueOf(getApplyLastReferencePointing())).hashCode();
        result = 37 * result + (Boolean.valueOf(getApplyLastReferenceFocus())).hashCode();
        result = 37 * result + (Boolean.valueOf(getApplyLastReferenceDelay())).hashCode();
        result = 37 * result + (Boolean.valueOf(getSolarObserving())).hashCode();
        result = 37 * result + (Boolean.valueOf(getAllowOverTheTop())).hashCode();
        result = 37 * result + (Boolean.valueOf(isRecordPulsar())).hashCode();
        result = 37 * result + (Boolean.valueOf(isTenHertzSwitchedPower())).hashCode();
        result = 37 * result + getAntennaWrap().hashCode();
        
        result = 37 * result + dtSpecs.hashCode();
        
        return result;
    }
}
