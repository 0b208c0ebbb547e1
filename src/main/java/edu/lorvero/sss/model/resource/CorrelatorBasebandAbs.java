/*
 * Models a correlator baseband: a bandwidth kept on allowed values by a BandwidthHelper bound to
 * this instance, and an ordered list of subbands. After each add or remove, every subband's index
 * is rewritten to match its position in that list. Subbands are laid out by first computing a low
 * edge that centers them, then stepping central frequencies one subband width apart. test() judges
 * a candidate by capacity, frequency coverage and grid lines, in that order. Signal-based helpers
 * translate between baseband frequencies and the signal's proxied range, whose orientation also
 * decides the sideband. clone() deep-copies the bandwidth and subbands with identity cleared.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.electronics.Signal;
import edu.lorvero.sss.math.RealInterval;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencySpectrum;
import edu.lorvero.sss.util.Identifiable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * An abstract base class from which correlator basebands descend.
 *
 * The constructor does not build any child (subband) objects; subbands
 * are added afterwards.
 */
@XmlType(propOrder={"bw"})
public abstract class CorrelatorBasebandAbs implements CorrelatorBaseband {
    // Starts as Identifiable.UNIDENTIFIED and returns to it in clearId() and clone(), so copies
    // never share an identity.
    private Long                       id;

    // setBandwidth stores only the helper's closest allowable value, never the raw request; the
    // constructor starts it at zero.
    private Frequency                  bandwidth;  
    // Refers back to the baseband it was built for, which is why clone() builds a fresh helper for
    // the copy.
    private BandwidthHelper            bwHelper;
    private List<CorrelatorSubbandAbs> subbands;    // initialized empty

    private Long                       rowVersion        = null;


    /**
     * Creates a baseband with zero bandwidth and no subbands.
     */
    protected CorrelatorBasebandAbs () {
        // setSubbandList already calls the subclass hook createdSubbandsFromPersistentStore here,
        // before any subclass constructor body has run.
        setId(Identifiable.UNIDENTIFIED);
        setBw(new Frequency("0.0"));
        setSubbandList(new ArrayList<CorrelatorSubbandAbs>());
        bwHelper = new BandwidthHelper(this);
    }

    public Long   getId           () { return id; }
    private void  setId (Long id) { this.id = id; }

    @Override
    public void clearId() {
        setId(Identifiable.UNIDENTIFIED);
        rowVersion = null;

        for (CorrelatorSubbandAbs sb : getSubbandList())
            sb.clearId();
    }

    @Override
    public boolean isPair() { return ! isSinglet(); }


    protected abstract CorrelatorConfiguration getContainer();
    protected abstract void setContainer(CorrelatorConfiguration container);


    @Override
    public Frequency getAllowableBandwidthFor (Frequency desiredBW) {
        return bwHelper.getAllowableBandwidthFor(desiredBW);
    }


    /**
     * This method will return the allowable baseband bandwidth that is
     * closest to the given desired value.
     */
    public Frequency getAllowableBandwidthClosestTo (Frequency desiredBw) {
        return bwHelper.getAllowableBandwidthClosestTo(desiredBw);
    }


    // Null is rejected; any other request is snapped, so the stored width can differ from the
    // argument.
    @Override
    public void setBandwidth (Frequency newWidth) {
            if (newWidth == null)
                throw new IllegalArgumentException(
                    "Cannot set bandwidth of baseband to NULL.");

            setBw(getAllowableBandwidthClosestTo(newWidth));
    }

    // Returns a copy because Frequency is mutable here (add and subtract change the receiver), so
    // callers such as calcLowEdgeForCentering can do arithmetic on it freely.
    @Override
    @XmlTransient
    public Frequency getBandwidth () { return getBw().clone(); }

    // JAXB reads and writes the width through this pair under the element name bandwidth,
    // bypassing the snapping in setBandwidth.
    @XmlElement(name="bandwidth")
    protected Frequency getBw() {
        return bandwidth;
    }

    protected void  setBw(Frequency newBw) {
        this.bandwidth = newBw;
    }


    // Cuts the signal's proxied range to the smaller of the two widths. It is anchored at the low
    // edge, or at the high edge when the range is reversed. Example: proxied 4000–6000 MHz with a
    // 1000 MHz baseband gives 4000–5000, or 6000–5000 when reversed. A null signal yields a range
    // of two default Frequency values.
    protected FrequencyRange getProxiedRange (Signal signal) {
        if (signal == null)
            return new FrequencyRange(new Frequency(), new Frequency());

        FrequencyRange  proxied = signal.getProxiedRange();
            Frequency   signalBw = proxied.getWidth();
            Frequency       bw   = getBw();

        if (! bw.equals(signalBw)) {
            Frequency   left, right;

            // When the baseband is wider than the signal, the signal width is used, so the rebuilt
            // range has the original width.
            bw = signalBw.compareTo(bw) <= 0 ? signalBw : bw;

            if (signal.proxiedRangeIsReversed()) {
                left = proxied.getHighFrequency();
                right = left.clone().subtract(bw);
            }
            else {
                left = proxied.getLowFrequency();
                right = left.clone().add(bw);
            }

            proxied = new FrequencyRange(left, right);
        }

        return proxied;
    }


        /*
        These methods convert between baseband and proxied frequencies of the
        given signal; they return null if the frequency lies outside the
        signal's corresponding range.
        */
        protected Frequency getProxiedFrequency (Signal  signal, Frequency basebandFrequency) {
            // Baseband input is checked against the current range, and proxied input against the
            // proxied range in getFrequency.
            if (signal.getCurrentRange().contains(basebandFrequency))
                return signal.getProxiedFrequencyFor(basebandFrequency);

            return null;
        }

        protected Frequency getFrequency (Signal signal, Frequency proxiedFrequency) {
            if (signal.getProxiedRange().contains(proxiedFrequency))
                return signal.getCurrentFrequencyFor(proxiedFrequency);

            return null;
        }


    @Override
    public FrequencySpectrum   getProxiedSpectrum () {
        // Union of the subbands' proxied ranges; with no subbands the spectrum is empty, not the
        // baseband's full range.
        FrequencySpectrum spectrum = new FrequencySpectrum();

        for (CorrelatorSubband sb : getSubbandList())
            spectrum.addCoveredRange(sb.getProxiedRange());

        return spectrum;
    }


    @Override
    public boolean isLowerSideband () { return proxiedRangeIsReversed(); }

    @Override
    public boolean isUpperSideband () { return ! proxiedRangeIsReversed(); }

    /*
  ********************** SUBBAND HOUSEKEEPING CODE ***********************
  */
    @Override
    public int getSubbandCount () {
        return getSubbandList().size();
    }

    @Override
    public List<CorrelatorSubband> getSubbands() {
        // A new list, so callers cannot add to or remove from the internal one; the subband
        // objects are shared.
        return new ArrayList<CorrelatorSubband>(getSubbandList());
    }

    /**
     *
     * @param potentialNewSubband
     * @return NO_PROBLEM if the subband can fit.  CAPACITY_PROBLEM if there is no
     *     room for the subband because
     *     we're full.  GRID_PROBLEM if the candidate subband is in range but overlaps a grid line.
     *     FREQUENCY_PROBLEM if we do not cover the frequency requested by the candidate subband.
     */
    public CorrelatorBaseband.SubbandSuitability test (CorrelatorSubband potentialNewSubband) {
        // The first failing check wins, so a full baseband reports CAPACITY_PROBLEM even for a
        // candidate that is out of range.
        CorrelatorBaseband.SubbandSuitability  problem = null;

        if (getSubbandCount() >= getMaxSubbandCount())
            problem = CorrelatorBaseband.SubbandSuitability.CAPACITY_PROBLEM;
        else if (! getProxiedRange().contains(potentialNewSubband.getProxiedRange()))
            // we are unable to cover the frequency requested by the subband.
            problem = CorrelatorBaseband.SubbandSuitability.FREQUENCY_PROBLEM;
        else {
            // we can add this subband only if no grid line lies strictly inside it.
            FrequencyRange sbSkyRange = potentialNewSubband.getProxiedRange();

            // Each grid frequency is converted to proxied terms; the OPEN interval allows a grid
            // line lying exactly on the subband's edge.
            for (Frequency baseFreq : getSubbandGrid()) {
                if (sbSkyRange.contains(getProxiedFrequency(baseFreq), RealInterval.IntervalType.OPEN)) {
                    problem = CorrelatorBaseband.SubbandSuitability.GRID_PROBLEM;
                    break;
                }
            }
        }

        return problem == null ? CorrelatorBaseband.SubbandSuitability.NO_PROBLEM : problem;
    }

    @Override
    public int addSubbands(CorrelatorSubband template, int subbandCount) {
        Frequency       lowEdge = calcLowEdgeForCentering(template.getBandwidth(), subbandCount);

        return addSubbands(template, subbandCount, lowEdge);
    }

    // Example: a 128 MHz baseband with three 32 MHz subbands leaves 32 MHz spare, so the low edge
    // is 16 MHz. If the subbands need the full width or more, the edge is zero.
    protected Frequency calcLowEdgeForCentering(Frequency subbandBw, int subbandCount) {
        BigDecimal two = new BigDecimal(2);
        Frequency bbBw = getBandwidth();
        Frequency sbBw = subbandBw.multiplyBy(new BigDecimal(subbandCount));
        Frequency lowEdge;

        if (bbBw.compareTo(sbBw) > 0)
            // baseband is wider, so split the leftover bandwidth evenly on both sides
            lowEdge = bbBw.subtract(sbBw).divideBy(two);
        else
            // all the bw is used by the subbands, so start at the low edge of baseband
            lowEdge = new Frequency(BigDecimal.ZERO);

        return lowEdge;
    }

    @Override
    public int addSubbands(CorrelatorSubband template, int subbandCount, Frequency lowEdge) {
        int                 added     = 0;
        // intValue truncates, so only whole subbands count: 112 MHz of room over 32 MHz subbands
        // gives 3.
        Frequency           bbRoom    = getBandwidth().subtract(lowEdge);
        Frequency           sbBw      = template.getBandwidth();
        int                 maxSbCount = bbRoom.dividedBy(sbBw).intValue();
        int                 sbCount    = Math.min(subbandCount, maxSbCount);
        // The first center is half a subband above lowEdge, e.g. 16 + 16 = 32 MHz; later ones
        // follow at 64 and 96 MHz.
        Frequency           sbBwHalf  = sbBw.clone().divideBy(new BigDecimal(2));
        Frequency           sbCenter  = lowEdge.clone().add(sbBwHalf);

        // add all the subbands, starting with sbCenter as its center frequency...
        for (int s = 1;  s <= sbCount;  s++) {
            CorrelatorSubband   newSb = template.clone();

            newSb.setCentralFrequency(sbCenter);
            // An IllegalArgumentException from addSubband ends the loop, so the result counts only
            // subbands actually added and may be fewer than requested.
            try {
                addSubband(newSb);
                if (s == 1)
                    // make sbCenter equal to the actual central freq for
                    // the subband we added
                    sbCenter = newSb.getCentralFrequency();
            }
            catch (IllegalArgumentException ex) {
                break;
            }
            added++;
            // Changes sbCenter in place, moving it one subband width up for the next clone.
            sbCenter.add(sbBw);
        }

        return added;
    }


    // The maximum is checked before anything changes, so a rejected subband stays with its former
    // baseband.
    protected void addNewSubband (CorrelatorSubbandAbs newSubband) {
        if (getSubbandCount() >= getMaxSubbandCount())
            throw new IllegalArgumentException("Baseband "  + getName() +
                    " already has its maximum of " + getMaxSubbandCount() +
                    " subbands.  This subband was not added.");
        // A subband belongs to one baseband at a time; removing it from the old one also reindexes
        // that one.
        CorrelatorBasebandAbs oldBb = newSubband.getContainer();
        if (oldBb != null)
            oldBb.removeOldSubband(newSubband);

        newSubband.setContainer(this);
        getSubbandList().add(newSubband);

        reindexSubbands();
    }

    // List.remove matches by equals and drops the first equal element; indices are rewritten even
    // when nothing was removed.
    protected boolean removeOldSubband (CorrelatorSubbandAbs unwantedSubband) {
        boolean     removed;

        removed = getSubbandList().remove(unwantedSubband);
        if (removed)
            unwantedSubband.setContainer(null);

        reindexSubbands();
        return removed;
    }

    @Override
    public boolean removeSubband (CorrelatorSubband unwantedSubband) {
        if (unwantedSubband instanceof CorrelatorSubbandAbs)
            return removeOldSubband((CorrelatorSubbandAbs)unwantedSubband);

        return false;
    }

    @Override
    public CorrelatorSubbandAbs removeSubbandAt (int index) {
        CorrelatorSubbandAbs   unwantedSubband = null;

        // An out-of-range index returns null without throwing.
        if ((index>=0)  &&  (index < getSubbandList().size())) {
            unwantedSubband = getSubbandList().get(index);

            if (! removeOldSubband(unwantedSubband))
                unwantedSubband = null;
        }

        reindexSubbands();
        return unwantedSubband;
    }

    @Override
    public int removeAllSubbands () {
        int     oldCount = getSubbandList().size();

        getSubbandList().clear();
        return oldCount;
    }


    private void setSubbandList(List<CorrelatorSubbandAbs> replacementList) {
        subbands = replacementList == null ?  new ArrayList<CorrelatorSubbandAbs>() : replacementList;
        // let subclasses react to the new list
        createdSubbandsFromPersistentStore();
    }

    // The live list; changing it directly skips the container and index bookkeeping of
    // addNewSubband and removeOldSubband.
    protected List<CorrelatorSubbandAbs> getSubbandList() {
        return subbands;
    }

    /**
     * Called each time the subband list is replaced, so that subclasses
     * can do whatever setup they need for the new list.
     */
    abstract protected void    createdSubbandsFromPersistentStore ();


    @Override
    public void    host (CorrelatorSubbandVisitor visitor) {
        for (CorrelatorSubband subband : getSubbandList()) {
            if (visitor.isDone())
                return;

            subband.host(visitor);
        }
    }

    @Override
    public void    host (CorrelationProductGroupVisitor visitor) {
        for (CorrelatorSubband subband : getSubbandList()) {
            if (visitor.isDone())
                return;

            subband.host(visitor);
        }
    }

    /*
     ******************** EQUALITY TESTING CODE ***************************
    */

    public String toString () {
        StringBuilder   buff = new StringBuilder();
        String		  PAIR_SEP = "; ", NV_SEP = " = ";

        buff.append("name")          .append(NV_SEP).append(getName())          .append(PAIR_SEP);
        buff.append("polarizations") .append(NV_SEP).append(getPolarizations()) .append(PAIR_SEP);
        buff.append("bb.BW")         .append(NV_SEP).append(getBandwidth())     .append(PAIR_SEP);
        buff.append("proxiedRange")  .append(NV_SEP).append(getProxiedRange())  .append(PAIR_SEP);

        return buff.toString();
    }

    // Each subband clone is added through addNewSubband, so the copies point to the new baseband
    // and are indexed from zero. Any exception is rethrown as a RuntimeException.
    @Override
    public CorrelatorBasebandAbs   clone () {
        CorrelatorBasebandAbs clone = null;
        try {
            clone = (CorrelatorBasebandAbs)super.clone();

            clone.setId(Identifiable.UNIDENTIFIED);
            clone.rowVersion              = null;

            clone.setBw(getBw().clone());
            clone.bwHelper = new BandwidthHelper(clone);

            // A new list is required because super.clone() leaves the copy holding this baseband's
            // list.
            clone.setSubbandList(new ArrayList<CorrelatorSubbandAbs>());
            for (CorrelatorSubbandAbs sb : getSubbandList())
                clone.addNewSubband(sb.clone());
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        return clone;
    }


    @Override
    public boolean equals(Object o) {
        // enforces the reflexivity requirement
        if (o == this)
            return true;

        // qualifies for a FALSE result for the instanceof test
        if (null == o)
            return false;

        // enforces symmetry requirement for subclasses
        if (! o.getClass().equals(getClass()))
            return false;

        // Only bandwidth and subband lists, compared element by element in order, decide equality;
        // id, row version and container are ignored.
        CorrelatorBasebandAbs    other = (CorrelatorBasebandAbs)o;
        boolean                              equal = false;

        if (other.getBw().equals(getBw()))
            if (other.getSubbandList().equals(getSubbandList()))
                equal = true;

        return equal;
    }

    @Override
    public int hashCode() {
        int     result = 17;

        result = 37 * result + getBw().hashCode();
        result = 37 * result + getSubbandList().hashCode();
        return result;
    }


    // Restores the rule that each subband's index equals its list position, counting from 0.
    protected void reindexSubbands() {
        int   i = 0;
        for (CorrelatorSubbandAbs sb : getSubbandList())
            sb.setIdx(i++);
    }
}
