/*
 * Describes a VLA correlator subband. Once it sits in a baseband, its bandwidth is fixed to that
 * baseband's bandwidth; without one, it may take any of a fixed set of widths between 195312.5 Hz
 * and 50 MHz. No requantization bit depths are offered, setting one has no effect, and no
 * correlation product group is created.
 */
package edu.lorvero.sss.model.resource.vla;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.model.resource.CorrelatorBaseband;
import edu.lorvero.sss.model.resource.CorrelatorSubbandAbs;

import java.math.BigDecimal;
import java.util.SortedSet;
import java.util.TreeSet;

public class VlaSubband extends CorrelatorSubbandAbs {

    private static final Frequency MIN_BW = new Frequency("195312.5", FrequencyUnits.HERTZ);
    private static final Frequency MAX_BW = new Frequency("50000000.0", FrequencyUnits.HERTZ);
    
    @Override
    public Frequency getMinimumBandwidth() {
        CorrelatorBaseband bb = getContainer();
        // Inside a baseband, the minimum and maximum both equal the baseband bandwidth, which
        // leaves a single allowed width; without one, a clone of the shared constant is returned.
        return (bb == null) ? MIN_BW.clone() : bb.getBandwidth();
    }

    @Override
    public Frequency getMaximumBandwidth() {
        CorrelatorBaseband bb = getContainer();
        return (bb == null) ? MAX_BW.clone() : bb.getBandwidth(); 
    }

    @Override
    public boolean hasDiscreteBandwidths() { return true; }
    
    @Override
    public SortedSet<Frequency> getAllowableBandwidths() {
        SortedSet<Frequency> bws = new TreeSet<Frequency>();
        CorrelatorBaseband bb = getContainer();
        if (bb != null) {
            bws.add(bb.getBandwidth());
        } else {
            // The minimum is added first. The loop then skips twice the minimum and doubles from
            // four times it, giving 195312.5, 781250, 1562500, 3125000, 6250000, 12500000,
            // 25000000 and 50000000 Hz.
            double minHz = MIN_BW.toUnits(FrequencyUnits.HERTZ).doubleValue();
            bws.add(new Frequency(new BigDecimal(minHz), FrequencyUnits.HERTZ).normalize());
            minHz = minHz * 4.0;
            double maxHz = MAX_BW.toUnits(FrequencyUnits.HERTZ).doubleValue();
            for (double hertz = minHz; hertz <= maxHz; hertz = hertz * 2.0) {
                bws.add(new Frequency(new BigDecimal(hertz), FrequencyUnits.HERTZ).normalize());
            }
        }
        
        return bws;
    }
    
    @Override
    public SortedSet<Integer> getAllowableRequantizations() {
        return new TreeSet<Integer>();
    }

    @Override
    public void setRequantization(int bits) {}
    
    @Override
    protected VlaCorrProdGrp makeCorrelationProductGroup() {
        return null;
    }
    
}
