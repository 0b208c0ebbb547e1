package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencySpectrum;
import edu.lorvero.sss.util.Identifiable;

import java.util.List;
import java.util.SortedSet;

/**
 * Baseband of a correlator configuration: one digitized signal, or a pair of them with opposite
 * polarizations, that the correlator divides into subbands. Baseband frequencies run from zero up
 * to the bandwidth; proxied frequencies are the sky frequencies they stand for.
 */
public interface CorrelatorBaseband extends Cloneable, HasBandwidth, Identifiable {

    /**
     * The outcome of testing whether a subband fits in a baseband.
     */
    public enum SubbandSuitability {
        /** The subband fits. */
        NO_PROBLEM,
        /** The baseband already holds its maximum number of subbands. */
        CAPACITY_PROBLEM,
        /** A grid line of the baseband lies inside the subband. */
        GRID_PROBLEM,
        /** The baseband does not cover the subband's frequencies. */
        FREQUENCY_PROBLEM;
    }

    public  abstract void  clearId ();
    public  abstract String  getName();
    public  abstract boolean  isSinglet();
    public  abstract boolean  isPair();
    /**
     * One polarization for a singlet, the two of a pair in the order of the pair's signals.
     */
    public  abstract List<PolarizationType>  getPolarizations();
    public  abstract int  getInitialQuantization();

    /**
     * Baseband frequencies run from zero to this value, so changing it changes which subbands fit.
     */
    public  abstract void  setBandwidth(Frequency bandwidth);

    /**
     * The sky frequencies that baseband frequencies zero to bandwidth stand for.
     */
    public  abstract FrequencyRange  getProxiedRange();
    public  abstract boolean  proxiedRangeIsReversed();
    public  abstract boolean  isUpperSideband();
    public  abstract boolean  isLowerSideband();
    /**
     * Converts a baseband frequency to the proxied frequency it stands for.
     */
    public  abstract Frequency  getProxiedFrequency(Frequency basebandFrequency);
    /**
     * Converts a proxied frequency to the baseband frequency that stands for it.
     */
    public  abstract Frequency  getFrequency(Frequency proxiedFrequency);
    /**
     * The proxied ranges covered by the subbands.
     */
    public  abstract FrequencySpectrum  getProxiedSpectrum();

    /**
     * When getSubbandCount reaches this number, a further subband is a CAPACITY_PROBLEM.
     */
    public  abstract int  getMaxSubbandCount();
    /**
     * The baseband frequencies, sorted from lowest to highest, that no subband may straddle.
     */
    public  abstract SortedSet<Frequency>  getSubbandGrid();
    public  abstract int  getSubbandCount();
    /**
     * Subbands are in list order. removeSubbandAt indexes into this order, and visitors reach the
     * subbands in it.
     */
    public  abstract List<CorrelatorSubband>  getSubbands();
    /**
     * Makes a new subband of the kind this baseband holds, without adding it.
     */
    public  abstract CorrelatorSubband  makeNewSubband();
    public  abstract void  addSubband(CorrelatorSubband newSubband);
    /**
     * Adds up to the given number of copies of the template, side by side and centered in the
     * baseband; returns how many were added.
     */
    public  abstract int  addSubbands(CorrelatorSubband template, int subbandCount);
    /**
     * As above, but the first copy starts at the given baseband frequency.
     */
    public  abstract int  addSubbands(CorrelatorSubband template, int subbandCount,
                                      Frequency lowEdge);
    public  abstract boolean  removeSubband(CorrelatorSubband unwantedSubband);
    /**
     * The index counts in getSubbands order.
     */
    public  abstract CorrelatorSubband  removeSubbandAt(int index);
    public  abstract int  removeAllSubbands();

    /**
     * A baseband passes each visitor to its subbands in list order, checking isDone() between
     * them.
     */
    void    host (CorrelatorSubbandVisitor visitor);
    /**
     * Reaches the product groups through the baseband's subbands, in list order. Stops early once
     * the visitor reports isDone.
     */
    void    host (CorrelationProductGroupVisitor visitor);

    /**
     * Narrows the return type so callers can clone a baseband without a cast.
     */
    public  abstract CorrelatorBaseband  clone();
}
