/*
 * Tracks the timing, source position and antenna pointing that build up while a scheduling block
 * is iterated scan by scan. The overrides of onStartScan, onStartLoop and onEndIteration carry end
 * values over into start values, rewind time at each subarray loop, and work out the block end.
 * The package-private setters are called in order: setSchedBlockStart and
 * initializeMotionSimulator prepare the state, then updateScanTimes, updateSourcePositions,
 * updateAntennaPositions and updateTuningSpecs record each scan's results. The public getters
 * expose these values to listeners. scanEnd is the shared link: the end of one scan is the start
 * of the next.
 */
package edu.lorvero.sss.model.schedblock;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.JulianDate;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.model.project.scan.AntennaWrap;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.ScanLoop;
import edu.lorvero.sss.model.project.scan.SubarrayLoop;
import edu.lorvero.sss.model.resource.AntennaShadow;
import edu.lorvero.sss.model.resource.TuningSpecification;
import edu.lorvero.sss.model.resource.evla.EvlaTelescopeMotionSimulator;
import edu.lorvero.sss.model.source.Source;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObservationIteratorState extends ScheduleIteratorState
{
    private static final Logger log = LoggerFactory.getLogger(ObservationIteratorState.class);
    
    private Date schedBlockStart;
    private Date schedBlockEnd;
    /**
     * Copied from the previous scanEnd when each scan starts, so consecutive scans leave no gap.
     */
    private Date scanStart;
    private Date scanEnd;
    private Date onSourceStart;
    /**
     * Starts at the block start and is then replaced by whatever time updateScanTimes is given.
     */
    private Date dopplerTime;    
    private TimeDuration schedBlockDuration;
    private TimeDuration scanDuration;
    private TimeDuration slewDuration;
    private TimeDuration onSourceDuration;
    
    /**
     * True when setSchedBlockStart received null and calculated a default start instead.
     */
    private boolean isDynamic;
    /**
     * Once set, this stays true for the rest of the block; only setSchedBlockStart clears it.
     */
    private boolean sbHasTimeOnSourceScan;
    
    private SkyPosition srcPosScanStart;
    private SkyPosition srcPosOnSrcStart;
    private SkyPosition srcPosScanEnd;
    
    /**
     * Horizontal positions; the on-source one may stay null and be computed later by
     * getSourcePosAzElOnSrcStart.
     */
    private SkyPosition srcPosHorzScanStart;
    private SkyPosition srcPosHorzOnSrcStart;
    private SkyPosition srcPosHorzScanEnd;
    
    /**
     * Held by reference, so clear() in setSchedBlockStart empties the map last passed to
     * updateTuningSpecs.
     */
    private Map<String, TuningSpecification> tuningSpecs = new HashMap<>();    
    
    private AntennaWrap antWrapScanStart;
    private AntennaWrap antWrapScanEnd;

    private Angle antAzScanStart;
    private Angle antAzScanEnd;
    /**
     * initAz and initEl keep the first pointing so that each subarray loop can restore it.
     */
    private Angle initAz;

    private Angle antElScanStart;
    private Angle antElScanEnd;
    private Angle initEl;
    
    /**
     * Null until initializeMotionSimulator runs; onStartLoop needs it as soon as a subarray loop
     * starts.
     */
    private EvlaTelescopeMotionSimulator sim;
    private List<AntennaShadow> antennaShadows = new ArrayList<>();
    
    /**
     * Holds end times, not durations: one saved scanEnd for each subarray loop that starts.
     */
    private ArrayList<Date> subarrayDurations = new ArrayList<>();

    
    // Just helpers.
    private final JulianDate tempJD = new JulianDate();
    /**
     * Scratch objects are reused by updateScanTimes and onEndIteration instead of being allocated
     * per call, so one instance must not be updated from two threads at once.
     */
    private final TimeInterval tempTimeInt = new TimeInterval();
    

    /**
     * Without this carry-over, updateScanTimes would measure the new scan from a stale start and
     * an old antenna position.
     */
    @Override
    protected void onStartScan(Scan newScan) 
    {
        // update scan times
        scanStart = scanEnd;
        
        // update antenna position start values using end values from the previous iteration
        antWrapScanStart = antWrapScanEnd;
        antAzScanStart = antAzScanEnd;
        antElScanStart = antElScanEnd;
    }


    /**
     * On loops with subarrays, reset to scheduling block start.
     * The end time reached before each subarray is saved before
     * scanEnd is reset. When the iteration is finished the
     * max value will be set as the scheduling block end time.
     */
    @Override
    protected void onStartLoop(ScanLoop newLoop) 
    {
        // Only subarray loops rewind time; plain nested scan loops keep advancing scanEnd.
        if (newLoop instanceof SubarrayLoop) 
        {
            // Requires setSchedBlockStart to have run, since scanEnd must be non-null. For a first
            // subarray the saved value is whatever end was reached before it, possibly the block
            // start itself.
            subarrayDurations.add((Date) scanEnd.clone());
            
            // Each subarray begins again at the block start. For example, with a block starting at
            // 10:00 and a first subarray ending at 10:40, the second also starts at 10:00.
            scanEnd = schedBlockStart;            
            // Azimuth start is restored directly, while elevation start picks up initEl from
            // antElScanEnd at the next onStartScan; the simulator is rewound to match.
            antAzScanStart = initAz;
            antAzScanEnd = initAz;
            antElScanEnd = initEl;
            sim.setCurrentAntennaAzimuth(initAz);
            sim.setCurrentAntennaElevation(initEl);
        }
    }

    
    /**
     * With no subarray loops the list is empty and the block ends at the last scan end; otherwise
     * it ends at the latest time any branch reached, the last subarray's end included.
     */
    @Override
    protected void onEndIteration() 
    {
        // Example: saved ends of 10:00 and 10:40 plus a final scanEnd of 10:25 give a block end of
        // 10:40. The single-element stream of scanEnd means max always has a value to return.
        schedBlockEnd = Stream.concat(subarrayDurations.stream(), Stream.of(scanEnd))
                              .max(Comparator.naturalOrder())
                              .get();
        
        tempTimeInt.set(schedBlockStart, schedBlockEnd);
        this.schedBlockDuration = tempTimeInt.getDuration();
    }
    
    
    
        
    /**
     * Must run before any subarray loop starts. Start and end values are read back from the new
     * simulator, which also supplies the initial wrap that the arguments don't.
     */
    final void initializeMotionSimulator(Angle initAz, Angle initEl)
    {    
        sim = new EvlaTelescopeMotionSimulator(initAz, initEl);        
        this.initAz = initAz;
        this.initEl = initEl;
        
        // initialize the antenna positions too.
        antAzScanStart = antAzScanEnd = sim.getCurrentAntennaAzimuth();
        antElScanStart = antElScanEnd = sim.getCurrentAntennaElevation();        
        antWrapScanStart = antWrapScanEnd = sim.getCurrentAntennaWrap();
    }
    
    
    final void setSchedBlockStart(Date sbStart)
    {
        isDynamic = (sbStart == null);
        // A null start marks the block as dynamic and takes the default start from the scheduling
        // block.
        if(isDynamic) sbStart = getSchedulingBlock().calculateDefaultStartTime();
        
        schedBlockStart = sbStart; // scanEnd is reset to this at the start of each subarray
        scanEnd = sbStart;    // scan end is used as previous end to calculate start of next.
        dopplerTime = sbStart;         
        sbHasTimeOnSourceScan = false;
        // These collections are cleared so that a reused state carries nothing over from a
        // previous block.
        tuningSpecs.clear();
        subarrayDurations.clear();
    }
    
        
    
    /**
     * Needs scanStart, which onStartScan sets. Example: a scan from 10:00 to 10:12 with a 3-minute
     * slew gives a scan duration of 12 minutes, an on-source duration of 9 minutes and an
     * on-source start of 10:03.
     */
    final void updateScanTimes(TimeDuration newSlewDur, Date newScanEnd, 
                               Date timeUsedForDopplerCalcs, boolean foundTimeOnSourceScan)
    {       
        slewDuration = newSlewDur; // must do first
        scanEnd = newScanEnd;
        dopplerTime = timeUsedForDopplerCalcs;
        
        // calculate times       
        tempTimeInt.set(scanStart, scanEnd);
        scanDuration = tempTimeInt.getDuration();
        
        // The subtraction acts on a clone, so scanDuration is left untouched.
        this.onSourceDuration = scanDuration.clone().subtract(slewDuration);        
        this.onSourceStart = tempJD.set(scanStart).add(slewDuration).toDate();
        
        // Only ever sets the flag; a later scan without time on source doesn't clear it.
        if(foundTimeOnSourceScan) sbHasTimeOnSourceScan = true;
    }        
    
    
    /**
     * The horizontal on-source position may be passed as null; its getter then computes it on
     * demand.
     */
    final void updateSourcePositions(SkyPosition newStartPos, SkyPosition newOnSrcPos, 
                                     SkyPosition newEndPos, SkyPosition newStartPosHz, 
                                     SkyPosition newOnSrcPosHz, SkyPosition newEndPosHz)
    {
        srcPosScanStart = newStartPos; // radec
        srcPosOnSrcStart = newOnSrcPos; // radec
        srcPosScanEnd = newEndPos; // radec
        
        srcPosHorzScanStart = newStartPosHz; // horizontal
        srcPosHorzOnSrcStart = newOnSrcPosHz; // horizontal
        srcPosHorzScanEnd = newEndPosHz; // horizontal           
    }
    
    
    final void updateAntennaPositions(Angle azEnd, Angle elEnd, AntennaWrap wrapEnd, List<AntennaShadow> shadows)
    {
        antAzScanEnd = azEnd;       
        antElScanEnd = elEnd;        
        antWrapScanEnd = wrapEnd;
        
        // A null argument clears the list currently held, which is the last list passed in; a
        // non-null one replaces the reference.
        if(shadows == null) antennaShadows.clear();
        else this.antennaShadows = shadows;
    }
        
    final void updateTuningSpecs(Map<String, TuningSpecification> newSpecs)
    {
        tuningSpecs = newSpecs;
    }        
    
    
    
    /**********************************************************
     *                 BEGIN: GETTER METHODS
     *********************************************************/
    
    
    public boolean isDynamic() 
    {
        return isDynamic;
    }
    
       
    public Date getSchedBlockStart()
    {
        return schedBlockStart;
    }
    
    
    public Date getSchedBlockEnd()
    {
        return schedBlockEnd;
    }
    
     
    public Date getScanStart()
    {
        return scanStart;
    }
    
      
    public Date getScanEnd()
    {
        return scanEnd;
    }
    
    public Date getScanDopplerTime()
    {
        return dopplerTime;
    }
    
    
    public Date getOnSourceStart()
    {
        return onSourceStart;
    }
    
    
    /**
     * The on-source period ends together with the scan.
     */
    public Date getOnSoureEnd()
    {
        return scanEnd;
    }
    
    
    public TimeDuration getSchedBlockDuration()
    {
        return schedBlockDuration;
    }
    
      
    public TimeDuration getScanDuration()
    {
        return scanDuration;
    }
    
    
    public TimeDuration getSlewDuration()
    {
        return slewDuration;
    }    
    
    
    public TimeDuration getOnSourceDuration()
    {
        return onSourceDuration;
    }       
    
    
    public boolean foundTimeOnSourceScan()
    {
        return sbHasTimeOnSourceScan;
    }
    
    
    public SkyPosition getSourcePosScanStart()
    {
        return srcPosScanStart;
    }
    
    
    public SkyPosition getSourcePosOnSrcStart()
    {
        return srcPosOnSrcStart;
    }
    
    
    public SkyPosition getSourcePosScanEnd()
    {
        return srcPosScanEnd;
    }
    
    
    /**
     * Returns the horizontal SkyPosition of the source at the start of the scan.
     */
    public SkyPosition getSourcePosAzElScanStart()
    {
        return srcPosHorzScanStart;
    }  
    
    
    public SkyPosition getSourcePosAzElOnSrcStart()
    {   
        if(srcPosHorzOnSrcStart == null)
        {   // Not set during the iteration loop, so compute it on demand.
            try
            {
                // Converts the on-source equatorial position to horizontal coordinates for the VLA
                // site, at the sidereal time of onSourceStart, and caches the result. If the
                // conversion fails the field stays null, null is returned, and the next call tries
                // again.
                srcPosHorzOnSrcStart = getSourcePosOnSrcStart().toPosition(CelestialCoordinateSystem.HORIZONTAL,
                                                                           Epoch.J2000, 
                                                                           EarthPosition.VLA(), 
                                                                           new LocalSiderealTime(getOnSourceStart()));            
            }
            catch (CoordinateConversionException e){}
        }
        return srcPosHorzOnSrcStart;
    }    

    
    public SkyPosition getSourcePosAzElScanEnd()
    {
        return srcPosHorzScanEnd;
    }     
    
 
    public Source getCurrentSource()
    {
        // Asks the base class for the source that applies at the on-source start time.
        return getCurrentSource(onSourceStart);
    }     
    
    
    public AntennaWrap getAntWrapScanStart()
    {
        return antWrapScanStart;
    }   
    
    
    public AntennaWrap getAntWrapScanEnd()
    {
        return antWrapScanEnd;
    } 
    
    
    public Angle getAntAzScanStart()
    {
        return antAzScanStart;
    }
    
    
    public Angle getAntAzScanEnd()
    {
        return antAzScanEnd;
    }     
    
    
    public Angle getAntElScanStart()
    {
        return antElScanStart;
    }
    
    
    public Angle getAntElScanEnd()
    {
        return antElScanEnd;
    } 
    
    
    public List<AntennaShadow> getAntennaShadows()
    {
        // Returns the held list itself, so changes made by the caller change this state.
        return antennaShadows;
    }    
    
    
    public Map<String, TuningSpecification> getTuningSpecifications()
    {
        return tuningSpecs;
    }
    
    
    /**
     * Null until initializeMotionSimulator has been called.
     */
    public EvlaTelescopeMotionSimulator getEvlaTelescopeMotionSimulator()
    {
        return sim;
    }    
    

    
    /**********************************************************
     *                   END: GETTER METHODS
     *********************************************************/
}
