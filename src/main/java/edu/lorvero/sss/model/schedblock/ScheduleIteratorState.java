package edu.lorvero.sss.model.schedblock;

import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.project.SchedulingBlock;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.ScanLoop;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.source.Source;

import java.util.Date;
import java.util.Objects;
import java.util.SortedSet;

/**
 * What a ScheduleIterator knows at each step of a scheduling block: the block, the current scan
 * and its number, and the resource in use. The iterator advances it through the package methods
 * and subclasses add their own values through the on... hooks, which run after this state has
 * been updated.
 */
public abstract class ScheduleIteratorState implements Cloneable
{
    private SchedulingBlock schedBlock;
    private Scan currentScan;
    private int currentScanNumber;
    private int scanCount;
    
    /**
     * The resource of the current scan, or of the most recent scan with its own resource when the
     * current scan uses the resource of its prior scan.
     */
    private Resource currentResource;
    /**
     * This holds the current resource as it was before the latest startScan, and is null on the
     * block's first scan.
     */
    private Resource previousResource;
    
    
    /**
     * Starts a new iteration of the block: no scan is current yet and the scan count is that of
     * the block's whole scan sequence, loop iterations included.
     */
    final void initialize(SchedulingBlock sb)
    {
        schedBlock = sb;
        currentScan = null;
        currentScanNumber = 0;
        currentResource = null;
        previousResource = null;
        // A block that is not normal gets a count of 0, so isOnLastScan is true for it from the
        // start.
        scanCount = sb.isNormal() ? ((NormalSchedBlock) sb).getScanCount() : 0;
    }
    
    
    final void startLoop(ScanLoop newLoop)
    {
        onStartLoop(newLoop);
    }
    
    
    /**
     * Nothing is kept per loop iteration.
     */
    final void startLoopIteration()
    {
    }
    
    
    /**
     * Nothing is kept per loop.
     */
    final void endLoop(ScanLoop formerLoop)
    {
    }
    
    
    /**
     * Scans are numbered from 1 in the order they are iterated, so a loop run three times numbers
     * its scans three times over.
     */
    final void startScan(Scan newScan)
    {
        currentScan = newScan;
        // The number is raised before the hook runs, so onStartScan sees 1 for the first scan.
        currentScanNumber++;
        
        // The previous resource is saved before the current one can change. A scan that reuses its
        // prior scan's resource leaves both equal, so receiverChanged gives false unless both are
        // null.
        previousResource = currentResource;
        if (!newScan.getUseResourceOfPriorScan())
            currentResource = newScan.getResource();
        
        // The hook runs last, so subclasses see the updated scan, number and resources.
        onStartScan(newScan);
    }
    
    
    final void endIteration()
    {
        onEndIteration();
    }
    
    
    /**
     * Called when an iteration ends, whether it succeeded or failed; the values stay readable.
     */
    final void finish()
    {
    }
    
    
    /**
     * Hook run at the start of every scan, after the current scan has been set.
     */
    protected void onStartScan(Scan newScan)
    {
        // do nothing.
    }
    
    
    /**
     * Hook run at the start of every loop, subarray loops included.
     */
    protected void onStartLoop(ScanLoop newLoop)
    {
        // do nothing.
    }
    
    
    /**
     * Hook run once all scans of the block have been iterated.
     */
    protected void onEndIteration()
    {
        // do nothing.
    }
    
    
    /**
     * A copy sharing every value with this state, taken so later steps of the iteration do not
     * change what it reports.
     */
    public ScheduleIteratorState makeShallowCopy()
    {
        try
        {
            // Scan, resource and block are shared with the copy, not copied. Since the class is
            // Cloneable the exception is not expected, and it is rethrown unchecked.
            return (ScheduleIteratorState) super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    
    public SchedulingBlock getSchedulingBlock()
    {
        return schedBlock;
    }
    
    
    public boolean hasNormalSchedBlock()
    {
        return (schedBlock != null) && schedBlock.isNormal();
    }
    
    
    /**
     * @return the block as a normal scheduling block, or null if it is not one.
     */
    public NormalSchedBlock getNormalSchedBlock()
    {
        return hasNormalSchedBlock() ? (NormalSchedBlock) schedBlock : null;
    }
    
    
    public Scan getCurrentScan()
    {
        return currentScan;
    }
    
    
    public int getCurrentScanNumber()
    {
        return currentScanNumber;
    }
    
    
    /**
     * True on the final scan of the block, the one after which no scan follows.
     */
    public boolean isOnLastScan()
    {
        // Using >= rather than == also makes this true when the scan count is 0.
        return currentScanNumber >= scanCount;
    }
    
    
    public Resource getCurrentResource()
    {
        return currentResource;
    }
    
    
    /**
     * The lowest active receiver band of the current resource, or null if there is no resource or
     * it has no active receiver.
     */
    public ReceiverBand getCurrentReceiverBand()
    {
        return getReceiverBandOf(currentResource);
    }
    
    
    /**
     * True if the current scan needs another receiver band than the scan before it; the first
     * scan of a block always counts as a change.
     */
    public boolean receiverChanged()
    {
        // A null previous resource counts as a change. Objects.equals lets two null bands count as
        // the same band.
        return (previousResource == null) ||
               !Objects.equals(getReceiverBandOf(previousResource), getCurrentReceiverBand());
    }
    
    
    private static ReceiverBand getReceiverBandOf(Resource resource)
    {
        ReceiverBand band = null;
        if (resource != null)
        {
            // Checking for an empty set first avoids the NoSuchElementException that first()
            // throws on an empty SortedSet. The set's own ordering decides which band is lowest.
            SortedSet<ReceiverBand> bands = resource.getAntennaElectronics().getActiveReceivers();
            if (!bands.isEmpty())
                band = bands.first();
        }
        return band;
    }
    
    
    /**
     * The current scan's source at the given time, or null if there is no current scan.
     */
    public Source getCurrentSource(Date time)
    {
        return (currentScan == null) ? null : currentScan.getSource(time);
    }
}
