/*
 * Models a normal scheduling block that is read from and written to XML through JAXB. It holds a
 * root scan loop tree, source and resource lists rebuilt from that tree, and settings for start
 * time, pointing, antenna shadowing and operator comments. It keeps a count, per receiver band, of
 * the scans that carry their own resource; listener callbacks from scans and loops keep those
 * counts current. Blocks made by fromXml get their listeners and counts through
 * updateAfterCreatedFromXml, and onSubmit rebuilds the lists and counts again. It also renders the
 * scan tree as a text recipe, optionally with a metadata header and a SCHED-BLOCK parameter line.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.JulianDate;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeOfDayInterval;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.author.ProjectAuthor;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.ScanListener;
import edu.lorvero.sss.model.project.scan.ScanLoop;
import edu.lorvero.sss.model.project.scan.ScanLoopElement;
import edu.lorvero.sss.model.project.scan.ScanLoopElementVisitor;
import edu.lorvero.sss.model.project.scan.ScanLoopListener;
import edu.lorvero.sss.model.project.scan.ScanMode;
import edu.lorvero.sss.model.project.scan.SubarrayLoop;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.ResourceGroup;
import edu.lorvero.sss.model.resource.ResourceProvider;
import edu.lorvero.sss.model.resource.TelescopeConfiguration;
import edu.lorvero.sss.model.resource.evla.EvlaPointingPosition;
import edu.lorvero.sss.model.schedblock.ObservationIterator;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;
import edu.lorvero.sss.model.schedblock.SchedulingBlockVisitor;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceGroup;
import edu.lorvero.sss.model.source.SourceProvider;
import edu.lorvero.sss.util.DateUtility;
import edu.lorvero.sss.util.EqualityMethod;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * propOrder fixes the order of child elements in the XML, and each name must match a JAXB
 * property: the annotated private accessors, the public comment getter or the
 * assumedTelescopePointing field.
 */
@XmlRootElement(name = "schedulingBlock")
@XmlType(
    name = "schedulingBlock",
    propOrder = {
        "assumedStart",
        "assumedTelescopePointing",
        "antennaShadowThreshold",
        "antennaShadowConfigurationChoice",
        "scanBoundaryDopplerTracking",
        "commentsToOperator",
        "sourceList",
        "resourceList",
        "scanSequence"
    })
public class NormalSchedBlock extends SchedulingBlock implements ScanLoopListener, ScanListener {
    // Used only for debug messages when this block starts or stops listening to scans and loops.
    private static final Logger LOG = LoggerFactory.getLogger(NormalSchedBlock.class);

    // Root of the scan tree; the constructor and setScanSequence both keep it non-null and
    // pointing back to this block.
    private RootScanLoop scanSequence;

    // Derived lists: the sync methods clear them and ask the scan tree to refill them, and
    // addSource/addResource keep them free of equal duplicates.
    private List<Source> sources;
    private List<Resource> resources;
    // Null means no stored start, in which case getAssumedScheduleStart computes a default.
    private Date assumedStart;
    @XmlElement
    private EvlaPointingPosition assumedTelescopePointing;
    // Null means no preference, which getAntennaShadowConfiguration resolves through the program
    // block or to VLA_D.
    private TelescopeConfiguration shadowConfiguration;
    private double shadowThresholdInMeters;
    private boolean scanBoundaryDopplerTracking;
    private String commentsToOperator;

    // The two lists are created before anything else because the add, sync and provider methods
    // dereference them without null checks.
    public NormalSchedBlock() {
        setSourceList(new ArrayList<Source>());
        setResourceList(new ArrayList<Resource>());
        initialize();
        scanSequence = new RootScanLoop(this);
    }

    // setCommentsToOperator(null) stores an empty string, so equals, hashCode and
    // hasCommentsToOperator can call methods on the comments without a null check.
    private void initialize() {
        setAssumedTelescopePointing(null);
        setAntennaShadowConfigurationChoice(null);
        setAntennaShadowThreshold(0.0);
        setScanBoundaryDopplerTracking(false);
        setAssumedStart(null);
        setCommentsToOperator(null);
    }

    // Clears identifiers through the whole scan tree as well, not only on this block.
    @Override
    public void clearId() {
        super.clearId();
        getScanSequence().clearId();
    }

    @Override
    public boolean isManual() {
        return false;
    }

    @Override
    public boolean isNormal() {
        return true;
    }

    // Lists are rebuilt first and receiver counts second; the count refresh walks the scan tree,
    // not the lists, so either order gives the same counts.
    @Override
    protected void onSubmit() {
        syncSourcesAndResourcesWithScans();
        refreshReceiversNeeded();
    }

    //
    // Sources
    //
    @XmlElementWrapper(name = "sources")
    @XmlElement(name = "source")
    private void setSourceList(List<Source> newList) {
        sources = newList;
    }

    private List<Source> getSourceList() {
        return sources;
    }

    // Returns a new list, so callers can change it without touching this block's list.
    public List<Source> getSources() {
        return new ArrayList<Source>(getSourceList());
    }

    // Returns the instance actually stored: when an equal source is already listed, that earlier
    // instance is returned and the argument is dropped, so callers should use the return value.
    // Null adds nothing and returns null.
    public Source addSource(Source newSource) {
        Source s = newSource;
        if (newSource != null) {
            int i = getSourceList().indexOf(newSource);
            if (i < 0) {
                getSourceList().add(newSource);
            } else {
                // returns match that was found
                s = getSourceList().get(i);
            }

        }
        return s;
    }

    // Clears first so sources no longer used by any scan disappear, then returns a copy of
    // whatever the scan tree put back.
    public List<Source> syncSourcesWithScans() {
        getSourceList().clear();
        getScanSequence().syncSourcesWithSchedBlock();
        return getSources();
    }

    // Matches are collected in the order of the root loop's single-iteration scan list, using each
    // scan's own isUsing test.
    public List<Scan> getScansUsing(Source source) {
        ArrayList<Scan> scans = new ArrayList<Scan>();
        for (Scan scan : getScanSequence().toSingleIterationScanList()) {
            if (scan.isUsing(source)) {
                scans.add(scan);
            }
        }
        return scans;
    }

    // Builds a fresh SourceGroup filled with cloneItem() of each non-null source, so later changes
    // to the group's contents are not made through this block's list.
    public SourceProvider getSourceProvider() {
        SourceGroup repository = new SourceGroup();

        for (Source source : getSourceList()) {
            if (source != null) {
                repository.add(source.cloneItem());
            }
        }

        return repository;
    }

    // One entry per listed source, each measured from origin at the given time; the map is new on
    // each call.
    public Map<Source, Angle> getAngularSeparationsFrom(SkyPosition origin, Date time) {
        HashMap<Source, Angle> separations = new HashMap<Source, Angle>();

        for (Source source : getSourceList()) {
            separations.put(source, origin.getAngularSeparation(source.getPosition(), time));
        }

        return separations;
    }

    // Starts from the Angle parsed from "180.0" and only a strictly smaller separation replaces
    // it, so with no sources that starting value is returned.
    public Angle getMinimumAngularSeparationFrom(SkyPosition origin, Date time) {
        Angle minSep = new Angle("180.0");

        for (Source source : getSourceList()) {
            Angle a = origin.getAngularSeparation(source.getPosition(), time);
            if (a.compareTo(minSep) < 0) {
                minSep = a;
            }

        }

        return minSep;
    }

    /**
     * Rebuilds this block's source and resource lists from the sources and resources used by its
     * scans.
     */
    public void syncSourcesAndResourcesWithScans() {
        // Both lists are cleared before one pass over the scan tree refills them together.
        getSourceList().clear();
        getResourceList().clear();
        getScanSequence().syncSourcesAndResourcesWithSchedBlock();
    }

    //
    // Resources
    //

    @XmlElementWrapper(name = "resources")
    @XmlElement(name = "resource")
    private void setResourceList(List<Resource> newList) {
        resources = newList;
    }

    private List<Resource> getResourceList() {
        return resources;
    }

    // Copy of the list, for the same reason as getSources.
    public List<Resource> getResources() {
        return new ArrayList<Resource>(getResourceList());
    }

    // Same dedup rule as addSource: an equal resource already present is returned instead of the
    // argument, and null is a no-op returning null.
    public Resource addResource(Resource newResource) {
        Resource r = newResource;
        if (newResource != null) {
            int i = getResourceList().indexOf(newResource);
            if (i < 0) {
                getResourceList().add(newResource);
            } else {
                // returns match that was found
                r = getResourceList().get(i);
            }
        }
        return r;
    }

    // Clears and refills only the resource list, leaving sources untouched, and returns a copy.
    public List<Resource> syncResourcesWithScans() {
        getResourceList().clear();
        getScanSequence().syncResourcesWithSchedBlock();
        return getResources();
    }

    public List<Scan> getScansUsing(Resource resource) {
        ArrayList<Scan> scans = new ArrayList<Scan>();
        for (Scan scan : getScanSequence().toSingleIterationScanList()) {
            if (scan.isUsing(resource)) {
                scans.add(scan);
            }
        }
        return scans;
    }

    // Same pattern as getSourceProvider: cloneItem() of each non-null resource goes into a new
    // ResourceGroup.
    public ResourceProvider getResourceProvider() {
        ResourceGroup repository = new ResourceGroup();

        for (Resource resource : getResourceList()) {
            if (resource != null) {
                repository.add(resource.cloneItem());
            }
        }

        return repository;
    }

    // The scan is only created for the mode; it is not added to this block's scan tree.
    public Scan createScan(ScanMode scanMode) {
        return Scan.createFor(scanMode);
    }

    //
    // Scans
    //

    public Collection<Scan> getScans() {
        // Taken directly from the root loop's single-iteration scan list.
        return scanSequence.toSingleIterationScanList();
    }

    public int getScanCount() {
        return scanSequence.getScanCount();
    }

    // Used when the root loop is replaced; null gets a fresh empty root, otherwise the given
    // loop's back-reference is pointed at this block.
    private void setScanSequence(RootScanLoop sequence) {
        if (sequence == null) {
            scanSequence = new RootScanLoop(this);
        } else {
            scanSequence = sequence;
            scanSequence.simplySetSchedBlock(this);
        }
    }

    // Private getter that JAXB uses for the scanSequence element; other code sees the tree through
    // getScanLoop.
    @XmlElement
    private RootScanLoop getScanSequence() {
        return scanSequence;
    }

    public ScanLoop getScanLoop() {
        return scanSequence;
    }

    // Delegates to the root loop, which applies the given equality method.
    public boolean contains(ScanLoopElement scanOrScanLoop, EqualityMethod equalityMethod) {
        return scanSequence.contains(scanOrScanLoop, equalityMethod);
    }

    // Returns 0 unless the first root element is a subarray; otherwise counts the root elements
    // that are subarrays, e.g. root elements [subarray, subarray, scan] give 2.
    public int getSubarrayCount() {
        List<ScanLoopElement> elements = getScanLoop().getElements();
        List<ScanLoopElement> subarrays = new ArrayList<ScanLoopElement>();
        // either all of the root level loops are subarrays, or none
        // not a mix
        if (!isUsingSubarrays()) {
            return 0;
        }
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).isSubarray()) {
                subarrays.add(elements.get(i));
            }
        }
        return subarrays.size();
    }

    // Decides from the first root element only; an empty root loop counts as not using subarrays.
    public boolean isUsingSubarrays() {
        // either all of the root level loops are subarrays, or none
        // not a mix
        return (getScanLoop().getElements().size() > 0 && (getScanLoop().getElements().get(0).isSubarray()));
    }

    // Kept out of the XML; relies on the first getSubarrayCount() root elements being SubarrayLoop
    // instances, because element i is cast for each i below that count.
    @XmlTransient
    public String[][] getSubarrayAntennas() {
        int subarrayCount = getSubarrayCount();
        String[][] result = new String[subarrayCount][];

        for (int i = 0; i < subarrayCount; i++) {
            SubarrayLoop subarray = (SubarrayLoop) getScanLoop().getElement(i);
            Set<String> subarrayAntennas = subarray.getSubarrayAntennas();
            result[i] = subarrayAntennas.toArray(new String[subarrayAntennas.size()]);
        }

        return result;
    }

    // Row i of the array is applied to root element i, so the array must have no more rows than
    // there are root elements and each of those elements must be a SubarrayLoop.
    public void setSubarrayAntennas(String[][] newAntennas) {
        for (int i = 0; i < newAntennas.length; i++) {
            SubarrayLoop subarray = (SubarrayLoop) getScanLoop().getElement(i);
            subarray.setSubarrayAntennas(Arrays.asList(newAntennas[i]));
        }
    }

    /**
     * @param schedStart the schedStart to set; null sets the calculated default start time.
     */
    @XmlTransient
    public void setAssumedScheduleStart(Date schedStart) {
        // A null argument stores the default computed now, so later changes to the fixed start or
        // LST ranges do not move the stored value.
        setAssumedStart(schedStart != null ? schedStart : calculateDefaultStartTime());
    }

    /**
     * @return the assumedStart, or the calculated default start time if none is set.
     */
    public Date getAssumedScheduleStart() {
        // Unlike the setter, a missing value here is recomputed on every call.
        Date d = getAssumedStart();
        return (d != null) ? d : calculateDefaultStartTime();
    }

    /**
     * @param schedStart the schedStart to set
     */
    @XmlElement
    private void setAssumedStart(Date schedStart) {
        assumedStart = schedStart;
    }

    /**
     * @return the assumedStart
     */
    private Date getAssumedStart() {
        return assumedStart;
    }

    @XmlTransient
    public void setAssumedTelescopePointing(EvlaPointingPosition newPosition) {
        // Stores newPosition.clone() rather than the caller's object, so later changes the caller
        // makes to its object do not reach this block.
        assumedTelescopePointing = (newPosition != null) ? newPosition.clone() : null;
    }

    /**
     * wrapper for assumedTelescopePointing to provide defaults if required.
     *
     * @return a copy of the assumed telescope pointing, or a default position if none is set.
     */
    public EvlaPointingPosition getAssumedTelescopePointing() {
        // Hands out a clone, or a newly constructed default position when nothing is set; callers
        // cannot change the stored field through the result.
        if (assumedTelescopePointing != null) {
            return assumedTelescopePointing.clone();
        }
        return new EvlaPointingPosition();
    }

    /**
     * @return true if default should be used.
     */
    public boolean useDefaultAssumedTelescopePointing() {
        // Checks the raw field because the getter never returns null.
        return (assumedTelescopePointing == null);
    }

    @Override
    public Date calculateDefaultStartTime() {
        Date startTime = null;
        // A fixed start time wins; otherwise the date comes from a local sidereal time advanced to
        // the center of the first LST start range in list order, or left at its constructed value
        // when there are no ranges.
        if (hasFixedStartTime()) {
            startTime = getFixedStartTime();
        } else {
            LocalSiderealTime lst = new LocalSiderealTime();

            if (getLstStartRanges().size() > 0) {
                lst.advanceTo(getLstStartRanges().get(0).getCenterTime());
            }

            // pick a reasonable solar date
            startTime = lst.toDate();
        }
        return startTime;
    }

    @Override
    public TimeDuration calculateTimePerExecution(JulianDate startMjd) {
        // Runs the observation iterator over this whole block; the startMjd parameter is not read.
        ObservationIterator obsIterator = new ObservationIterator();
        ObservationIteratorState obsIteratorState = new ObservationIteratorState();

        try {
            obsIterator.go(this, obsIteratorState);
        } catch (ScheduleIteratorException sie) {
            setCachedHoursPerIteration(0.0);
            return null;
        }

        TimeDuration duration = obsIteratorState.getSchedBlockDuration();
        // Caches the length in hours, e.g. a 90-minute duration caches 1.5.
        setCachedHoursPerIteration(duration.toUnits(TimeUnits.HOUR).doubleValue());

        return duration;
    }

    @Override
    public List<ReceiverBand> refreshReceiversNeeded() {
        new ReceiverUpdater().refresh();
        return getReceiversNeeded();
    }

    // Visitor that adds or removes receiver band counts for each visited scan; scans that reuse
    // the prior scan's resource are skipped, so counts reflect only scans carrying their own
    // resource, and isDone always returns false so the walk is never cut short.
    private class ReceiverUpdater implements ScanLoopElementVisitor {
        private boolean doAdd = true;

        void refresh() {
            setToAdd();
            // The map is emptied before the walk so a refresh starts every count from zero.
            getReceiversNeededMap().clear();
            scanSequence.host(this);
        }

        ReceiverUpdater setToAdd() {
            this.doAdd = true;
            return this;
        }

        ReceiverUpdater setToRemove() {
            this.doAdd = false;
            return this;
        }

        @Override
        public void visit(Scan scan) {
            if (!scan.getUseResourceOfPriorScan()) {
                if (doAdd) {
                    addReceiversOf(scan.getResource());
                } else {
                    removeReceiversOf(scan.getResource());
                }
            }
        }

        @Override
        public void visit(ScanLoop loop) { /* ignore it */
        }

        @Override
        public boolean isDone() {
            return false;
        }
    }

    // Keeps a reference count per active band: two scans whose resources both have a band active
    // give that band a count of 2. A null resource changes nothing.
    private void addReceiversOf(Resource resource) {
        if (resource != null) {
            Map<ReceiverBand, Integer> map = getReceiversNeededMap();
            for (ReceiverBand band : resource.getAntennaElectronics().getActiveReceivers()) {
                Integer count = map.get(band);
                if (count == null) {
                    count = 0;
                }
                map.put(band, ++count);
            }
        }
    }

    // Decrements counts above 1 and removes the entry otherwise, so a count never drops below 1
    // and a band that was never counted is just removed; e.g. a count of 2 goes to 1, then the
    // next removal deletes the band.
    private void removeReceiversOf(Resource resource) {
        if (resource != null) {
            Map<ReceiverBand, Integer> map = getReceiversNeededMap();
            for (ReceiverBand band : resource.getAntennaElectronics().getActiveReceivers()) {
                Integer count = map.get(band);
                if (count != null && count > 1) {
                    map.put(band, --count);
                } else {
                    map.remove(band);
                }
            }
        }
    }

    public void setCommentsToOperator(String replacementComments) {
        // Null is stored as an empty string, which keeps the comments non-null for every reader.
        commentsToOperator = (replacementComments != null) ? replacementComments : "";
    }

    // Null or empty additions are ignored; non-empty existing text gets the platform line
    // separator before the new text, e.g. "a" plus "b" becomes "a" + separator + "b".
    public void appendCommentsToOperator(String additionalComments) {
        if (additionalComments != null && additionalComments.length() > 0) {
            String currentComments = getCommentsToOperator();
            if (!currentComments.isEmpty()) {
                currentComments += System.getProperty("line.separator");
            }
            setCommentsToOperator(currentComments + additionalComments);
        }
    }

    @Override
    @XmlElement
    public String getCommentsToOperator() {
        return commentsToOperator;
    }

    @Override
    public boolean hasCommentsToOperator() {
        // Relies on the comments never being null, which setCommentsToOperator enforces.
        return !getCommentsToOperator().isEmpty();
    }

    /**
     * @return sb formatted as text recipe string.
     */
    public String toScanString() {
        return toScanString(false);
    }

    /**
     * @param includeHeader if true, then prepend file header.
     * @return sb formatted as text recipe string.
     */
    public String toScanString(boolean includeHeader) {
        // The body is always the root loop's text; the header, when requested, is prepended in
        // front of it.
        String body = scanSequence.toString(true);

        return (includeHeader) ? makeScanTextFileHeader().append(body).toString() : body;
    }

    /**
     * @return m&c compatible text recipe header.
     */
    private StringBuilder makeScanTextFileHeader() {
        // metadata
        double hours = getCachedTimePerExecution().toUnits(TimeUnits.HOUR).doubleValue();
        // Rounds to one decimal place with Math.rint, which rounds halves to even: 2.46 hours
        // gives 24.6, then 25, then 2.5, while 2.25 gives 22.5, then 22, then 2.2. The length
        // comes from the cached time per execution, not from a new calculation.
        hours = Math.rint(hours * 10) / 10;
        EnvironmentalConstraints constraint = getEnvironmentalConstraints();
        StringBuilder h = new StringBuilder();

        h.append("# Scans for SB ID ").append(getId()).append(StringUtil.EOL);
        h.append(StringUtil.EOL);

        // The output time is the current moment in Date's default text form.
        h.append("# Output created on ").append(new Date()).append(StringUtil.EOL);
        h.append(StringUtil.EOL);
        Project project = getProject();
        // The PI line is written only when both a project and its principal investigator exist.
        if (project != null) {
            ProjectAuthor author = project.getPrincipalInvestigator();
            if (author != null) {
                h.append("#               PI - ").append(author.getGlobalId()).append(StringUtil.EOL);
            }
        }

        h.append("#          Project - ").append(getProjectName()).append(StringUtil.EOL);
        h.append("#    Program Block - ").append(getProgramName()).append(StringUtil.EOL);
        h.append("# Scheduling Block - ").append(getName()).append(StringUtil.EOL);
        h.append("#           Status - ").append(getSchedulingStatus()).append(StringUtil.EOL);
        h.append("#    Approx Length - ").append(hours).append(" hours").append(StringUtil.EOL);
        h.append("# LST Start Ranges - ");
        // Each range is followed by ", ", so the line ends with a trailing separator even after
        // the last range.
        for(TimeOfDayInterval range : getLstStartRanges()) {
            h.append(range.toString("-")).append(", ");
        }

        h.append(StringUtil.EOL);
        h.append("#          API Max - ").append(constraint.getMaxAllowableApi()).append(StringUtil.EOL);
        h.append("#         Wind Max - ").append(constraint.getMaxAllowableWindSpeed()).append(StringUtil.EOL);
        h.append(StringUtil.EOL);

        // Literal header records; the catalog lines carry bracketed placeholder text rather than
        // real catalog names.
        h.append("VERSION; ").append(4).append(';').append(StringUtil.EOL);
        h.append(StringUtil.EOL);
        h.append(" SRC-CAT; [put list of catalogs here, eg: My Catalog, VLA];").append(StringUtil.EOL);
        h.append("HDWR-CAT; [put list of catalogs here, eg: Favorite Lines, NRAO Defaults];").append(StringUtil.EOL);
        h.append(StringUtil.EOL);

        // The SCHED-BLOCK parameter line ends the header, just before the scan body.
        appendSchedBlockLine(h);
        h.append(StringUtil.EOL);

        return h;
    }

    /**
     * Appends the ;-delimited Scheduling Block parameter line for scan text.
     */
    private void appendSchedBlockLine(StringBuilder s) {
        final String DELIM = "; ";
        boolean isDynamic = getType().equals(SchedulingType.DYNAMIC);
        EvlaPointingPosition telePtg = getAssumedTelescopePointing();
        EnvironmentalConstraints env = getEnvironmentalConstraints();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss.SSS");

        // The dates use the inherited PREFERRED_DATE_ZONE while the fixed time of day is formatted
        // in UTC, so the two fields can show different clock times for the same instant.
        dateFormatter.setTimeZone(PREFERRED_DATE_ZONE);
        timeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date startDate = (isDynamic) ? getPreferredDateRange().getStart() : getFixedStartTime();
        // For fixed blocks the end date equals the start and is not written.
        Date endDate = (isDynamic) ? getPreferredDateRange().getEnd() : getFixedStartTime();
        String timeOfDayText = null;
        if (isDynamic) {
            StringBuilder b = new StringBuilder();
            for(TimeOfDayInterval lstStartRange : getLstStartRangesSortedAndCompressed()) {
                b.append(lstStartRange.toString("-")).append(", ");
            }

            timeOfDayText = b.toString();
        } else {
            timeOfDayText = timeFormatter.format(startDate);
        }


        s.append("SCHED-BLOCK").append(DELIM);
        s.append(getName()).append(DELIM);
        s.append((isDynamic) ? "Dynamic" : "Fixed").append(DELIM);
        s.append(getAuthorizedCount()).append(DELIM);
        s.append(dateFormatter.format(startDate));
        if (isDynamic) {
            s.append(",").append(dateFormatter.format(endDate));
        }
        s.append(DELIM);
        s.append(timeOfDayText).append(DELIM);
        s.append(getAntennaShadowThreshold()).append(DELIM);
        // Writes the resolved configuration code, never the raw choice, so a missing preference
        // still prints a configuration.
        s.append(getAntennaShadowConfiguration().getCode()).append(DELIM);
        s.append(telePtg.getLongitude().toUnits(ArcUnits.DEGREE).doubleValue()).append(DELIM);
        s.append(telePtg.getLatitude().toUnits(ArcUnits.DEGREE).doubleValue()).append(DELIM);
        s.append((env.getAvoidSunrise()) ? "Y" : "N").append(DELIM);
        s.append((env.getAvoidSunset()) ? "Y" : "N").append(DELIM);
        // Wind and phase limits share one field, separated by a comma: "w=" in meters per second,
        // then "p=" in degrees.
        s.append("w=").append(env.getMaxAllowableWindSpeed().toUnits(LinearVelocityUnits.METERS_PER_SECOND).doubleValue()).append(',');
        s.append("p=").append(env.getMaxAllowableApi().toUnits(ArcUnits.DEGREE).doubleValue()).append(DELIM);
        // Line breaks in the comments become spaces so the whole record stays on one line.
        String comments = StringUtil.getInstance().replaceLineBreaksWithSpace(getCommentsToOperator());
        s.append(comments).append(DELIM);
        s.append(StringUtil.EOL);
    }

    public static NormalSchedBlock fromXml(String xmlFile) throws JAXBException, XMLStreamException,
            FileNotFoundException {
        // Unmarshalling alone does not attach listeners or build receiver counts;
        // updateAfterCreatedFromXml does both before the block is returned.
        NormalSchedBlock newBlock = ModelUtility.getSharedInstance()
                .getJaxbUtility()
                .xmlFileToObject(xmlFile, NormalSchedBlock.class);

        newBlock.updateAfterCreatedFromXml();

        return newBlock;
    }

    public static NormalSchedBlock fromXml(Reader reader) throws JAXBException, XMLStreamException {
        // Same follow-up as the file variant, reading from an open Reader instead.
        NormalSchedBlock newBlock = ModelUtility.getSharedInstance().getJaxbUtility().readObjectAsXmlFrom(reader, NormalSchedBlock.class, null);

        newBlock.updateAfterCreatedFromXml();

        return newBlock;
    }

    // The resource test runs first and may throw; only after it passes are the time used
    // recomputed, listeners attached to every scan and loop, and receiver counts rebuilt from
    // scratch.
    private void updateAfterCreatedFromXml() throws JAXBException {
        testScansForResourceFromJaxb();
        recomputeTimeUsed();
        listenToScans();
        refreshReceiversNeeded();
    }

    // Package-private pass-through to the root loop's check.
    void testScansForResourceFromJaxb() throws JAXBException {
        scanSequence.testScansForResourceFromJaxb();
    }

    /**
     * @param trackOnScanBoundaries true to track on scan boundaries.
     */
    public void setScanBoundaryDopplerTracking(boolean trackOnScanBoundaries) {
        this.scanBoundaryDopplerTracking = trackOnScanBoundaries;
    }

    /**
     * @return true if tracking switched only on scan boundaries.
     */
    public boolean getScanBoundaryDopplerTracking() {
        return scanBoundaryDopplerTracking;
    }

    // The value is stored as given without range checks; initialize sets it to 0.0.
    public void setAntennaShadowThreshold(double shadowInMeters) {
        this.shadowThresholdInMeters = shadowInMeters;
    }

    public double getAntennaShadowThreshold() {
        return this.shadowThresholdInMeters;
    }

    /**
     * @param newCfg new telescope shadow configuration choice. use null to set to the "no
     *                preference" option.
     */
    public void setAntennaShadowConfigurationChoice(TelescopeConfiguration newCfg) {
        this.shadowConfiguration = newCfg;
    }

    public TelescopeConfiguration getAntennaShadowConfigurationChoice() {
        return this.shadowConfiguration;
    }

    /**
     * @return the shadowConfiguration, resolving the user's actual choice with PB acceptable
     *              configurations list.
     */
    public TelescopeConfiguration getAntennaShadowConfiguration() {
        // An explicit choice wins; otherwise one acceptable program block configuration is used
        // directly, and several are sorted on a copy so the program block's list keeps its order.
        // The comparator puts the lowest quality first: VLA_C (4) and VLA_DnC (6) give VLA_C. A
        // null result or ANY falls back to VLA_D, as do a missing program block and an empty list.
        TelescopeConfiguration tc = getAntennaShadowConfigurationChoice();
        if (tc == null) {
            ProgramBlock pb = getProgramBlock();
            if (pb != null) {
                List<TelescopeConfiguration> pbCfgs = pb.getAcceptableConfigurations();
                int pbCfgCount = pbCfgs.size();
                if (pbCfgCount == 1) {
                    tc = pbCfgs.get(0);
                } else if (pbCfgCount > 1) {
                    ArrayList<TelescopeConfiguration> sortedCfgs = new ArrayList<TelescopeConfiguration>(pbCfgs);
                    Collections.sort(sortedCfgs, new ShadowingProblemMagnitudeComparator());
                    tc = sortedCfgs.get(0);
                }
            }
        }
        return (tc != null && !TelescopeConfiguration.ANY.equals(tc)) ? tc : TelescopeConfiguration.VLA_D;
    }

    // Orders configurations by ascending quality number; configurations not named in the switch
    // get 0 and sort first. The values lie between 0 and 9, so the subtraction cannot overflow.
    private static class ShadowingProblemMagnitudeComparator implements Comparator<TelescopeConfiguration> {
        @Override
        public int compare(TelescopeConfiguration o1, TelescopeConfiguration o2) {
            return quality(o1) - quality(o2);
        }

        private int quality(TelescopeConfiguration tc) {
            // The switch over TelescopeConfiguration constants shows it is an enum.
            switch (tc) {
                case ANY: return 9; // ties with VLA_D
                case VLA_D: return 9;
                case VLA_DtoA: return 8;
                case VLA_DnCtoD: return 7;
                case VLA_DnC: return 6;
                case VLA_CtoDnC: return 5;
                case VLA_C: return 4;
                case VLA_CtoCnB: return 3;
                case VLA_CnB: return 2;
                case VLA_CnBtoB: return 1;
                default: return 0;
            }
        }
    }

    public void addScanLoopListener(ScanLoopListener list) {
        // Listener management is passed straight to the root loop.
        scanSequence.addScanLoopListener(list);
    }

    public void removeScanLoopListener(ScanLoopListener list) {
        scanSequence.removeScanLoopListener(list);
    }

    public void clearScanLoopListeners() {
        scanSequence.clearScanLoopListeners();
    }

    // ScanLoopListener implementation:

    @Override
    public void elementAdded(SchedulingBlock parent, ScanLoop parentLoop, ScanLoopElement newElement,
            int idx) {
        // Counts the receivers of every scan under the new element before listening to it, so the
        // counts already include it when its later callbacks arrive.
        newElement.host(new ReceiverUpdater().setToAdd());
        startListeningTo(newElement);
    }

    @Override
    public void elementRemoved(SchedulingBlock parent, ScanLoop parentLoop,
            ScanLoopElement formerElement, int idx) {
        // Removes the element's counts and stops listening; scans reusing a prior scan's resource
        // are skipped in both directions, keeping add and remove symmetric.
        formerElement.host(new ReceiverUpdater().setToRemove());
        stopListeningTo(formerElement);
    }

    // ScanListener implementation:
    @Override
    public void scanResourceReplaced(Scan scan, Resource oldResource, Resource newResource) {
        // Old bands are decremented before new ones are added, so a band shared by both resources
        // ends at its original count.
        removeReceiversOf(oldResource);
        addReceiversOf(newResource);
    }

    @Override
    public void scanNowUsingResourceOfPriorScan(Scan scan) {
        // The scan's own resource no longer counts, so its bands are decremented.
        removeReceiversOf(scan.getResource());
    }

    @Override
    public void scanNowUsingOwnResource(Scan scan) {
        // The reverse of the case above: the scan's own resource counts again.
        addReceiversOf(scan.getResource());
    }

    public void listenToScans() {
        // The walk starts at the root, so the root loop and every nested loop and scan get this
        // block as a listener.
        startListeningTo(scanSequence);
    }

    public void stopListeningToScans() {
        // After detaching from the whole tree, this block is registered again on the root loop
        // only, so it still hears elements added to or removed from the root loop.
        stopListeningTo(scanSequence);
        scanSequence.addScanLoopListener(this);
    }

    private void startListeningTo(ScanLoopElement sle) {
        if (sle != null) {
            sle.host(new ListenerUpdater().startListening());
        }
    }

    private void stopListeningTo(ScanLoopElement sle) {
        if (sle != null) {
            sle.host(new ListenerUpdater().stopListening());
        }
    }

    // Visitor that adds or removes this block as a listener on each visited scan and loop, logging
    // each change at debug level; isDone always returns false, so the whole tree is covered.
    private class ListenerUpdater implements ScanLoopElementVisitor {
        private boolean doListen = true;

        ListenerUpdater startListening() {
            doListen = true;
            return this;
        }

        ListenerUpdater stopListening() {
            doListen = false;
            return this;
        }

        @Override
        public void visit(Scan scan) {
            if (doListen) {
                scan.addScanListener(NormalSchedBlock.this);
                LOG.debug("SB " + NormalSchedBlock.this.getId() + ": now listening to scan '" +
                          scan.getName() + "' " + scan.getId());
            } else {
                scan.removeScanListener(NormalSchedBlock.this);
                LOG.debug("SB " + NormalSchedBlock.this.getId() + ": stopped listening to scan '" +
                          scan.getName() + "' " + scan.getId());
            }
        }

        @Override
        public void visit(ScanLoop loop) {
            if (doListen) {
                loop.addScanLoopListener(NormalSchedBlock.this);
                LOG.debug("SB " + NormalSchedBlock.this.getId() + ": now listening to loop '" +
                    loop.getName() + "' " + loop.getId());
            } else {
                loop.removeScanLoopListener(NormalSchedBlock.this);
                LOG.debug("SB " + NormalSchedBlock.this.getId() + ": stopped listening to loop '" +
                          loop.getName() + "' " + loop.getId());
            }
        }

        @Override
        public boolean isDone() {
            return false;
        }
    }

    @Override
    public void host(SchedulingBlockVisitor visitor) {
        visitor.visitNormalSchedBlock(this);
    }

    // Forwards scan-element visitors to the root loop, so they see the whole scan tree.
    public void host(ScanLoopElementVisitor visitor) {
        scanSequence.host(visitor);
    }

    @Override
    public NormalSchedBlock clone() {
        NormalSchedBlock clone = null;

        try {
            // super.clone gives a shallow copy, so every list and the scan tree are replaced below
            // to keep the clone from sharing them with this block.
            clone = (NormalSchedBlock) super.clone();

            // The clone starts with empty source and resource lists until a sync refills them.
            clone.setSourceList(new ArrayList<Source>());
            clone.setResourceList(new ArrayList<Resource>());
            // cloneFor is given the clone, so the copied tree belongs to the new block.
            clone.scanSequence = scanSequence.cloneFor(clone);
            clone.setAssumedStart(getAssumedStart());
            // The pointing is cloned only when set; otherwise the clone keeps the null from the
            // shallow copy.
            if (assumedTelescopePointing != null) {
                clone.assumedTelescopePointing = assumedTelescopePointing.clone();
            }

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!super.equals(o)) {
            return false;
        }

        if (!(o instanceof NormalSchedBlock)) {
            return false;
        }

        NormalSchedBlock other = (NormalSchedBlock) o;

        // Comments are never null, so calling equals on them directly is fine; the threshold is
        // compared with exact double equality.
        if (!other.getCommentsToOperator().equals(getCommentsToOperator()) ||
                other.getAntennaShadowThreshold() != getAntennaShadowThreshold()) {
            return false;
        }

        // Start times are compared through DateUtility.equalMillis on the raw stored values, not
        // on computed defaults.
        boolean equalAssumedStarts = DateUtility.equalMillis(other.getAssumedStart(), this.assumedStart);
        if (!equalAssumedStarts) {
            return false;
        }

        // unequal when either the pointing or the shadow configuration choice differs
        if (!ObjectUtility.objectsAreEqual(this.assumedTelescopePointing, other.assumedTelescopePointing) ||
                !ObjectUtility.objectsAreEqual(this.getAntennaShadowConfigurationChoice(),
                                                other.getAntennaShadowConfigurationChoice()) ) {
            return false;
        }

        // The scan trees are compared last; the source and resource lists are not compared.
        return other.scanSequence.equals(this.scanSequence);
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with the same fields that equals compares beyond it, each
        // step multiplying by 37.
        int result = 37 * super.hashCode();

        result = 37 * result + getCommentsToOperator().hashCode();
        result = 37 * result + new Double(getAntennaShadowThreshold()).hashCode();
        result = 37 * result + ObjectUtility.hashCode(getAssumedStart());
        result = 37 * result + ObjectUtility.hashCode(assumedTelescopePointing);
        result = 37 * result + ObjectUtility.hashCode(getAntennaShadowConfigurationChoice());
        result = 37 * result + scanSequence.hashCode();

        return result;
    }

}
