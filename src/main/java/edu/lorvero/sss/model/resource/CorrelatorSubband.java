/*
 * Declares what a correlator subband offers: identity and naming, priority, bandwidth and central
 * frequency in baseband and proxied terms, sideband orientation, grid placement, requantization,
 * correlation product groups, visitor hosting and cloning. CorrelatorBasebandAbs uses
 * getProxiedRange when testing fit and building its spectrum, setCentralFrequency and
 * getCentralFrequency when laying subbands out, and clone to copy a template once per added
 * subband.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.util.Identifiable;

import java.util.List;
import java.util.SortedSet;

public interface CorrelatorSubband extends Cloneable, HasBandwidth, Identifiable {
    public  abstract void  clearId ();
    public  abstract void  setName(String name);
    public  abstract String  getName();
    public  abstract void  setPriority(int priority);
    public  abstract int  getPriority();
    public  abstract boolean  canBeSacrificed();

    void  setBandwidth(Frequency bandwidth);

    public  abstract void  setCentralFrequency(Frequency centralFrequency);
    public  abstract Frequency  getCentralFrequency();
    public  abstract Frequency  getMinimumCentralFrequency();
    public  abstract Frequency  getMaximumCentralFrequency();
    public  abstract FrequencyRange  getFrequencyRange();
    public  abstract FrequencyRange  getProxiedRange();
    public  abstract void  setCentralProxiedFrequency(Frequency centralProxiedFrequency);
    public  abstract boolean  proxiedRangeIsReversed();
    public  abstract boolean  isUpperSideband();
    public  abstract boolean  isLowerSideband();
    public  abstract Frequency  getDistanceToNearestGridBoundary();
    public  abstract FrequencyRange  getGridCell();
    public  abstract LinearVelocity  getVelocityWidth();
    public  abstract SortedSet<Integer>   getAllowableRequantizations();
    public  abstract void  setRequantization(int requantization);
    public  abstract int  getRequantization();
    public  abstract List<CorrelationProductGroup>  getCorrelationProductGroups();
    public  abstract CorrelationProductGroup  addNewCorrelationProductGroup();
    public  abstract void  removeCorrelationProductGroup(CorrelationProductGroup corr);
    public  abstract CorrelatorBaseband  getBaseband();
    public  abstract void  setResistBasebandShift(boolean resistBasebandShift);
    public  abstract boolean  getResistBasebandShift();

    /**
     * A baseband forwards each visitor here one subband at a time, checking isDone before each.
     */
    void    host (CorrelatorSubbandVisitor visitor);
    void    host (CorrelationProductGroupVisitor visitor);

    /**
     * Narrows the return type of clone so a template copies without a cast.
     */
    public  abstract CorrelatorSubband  clone();
}
