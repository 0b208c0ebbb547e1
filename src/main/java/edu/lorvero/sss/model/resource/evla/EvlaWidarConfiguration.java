package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.BaseBand;
import ca.selmetor.widar.jaxb.vci.BbParams;
import ca.selmetor.widar.jaxb.vci.BlbPair;
import ca.selmetor.widar.jaxb.vci.ListOfStations;
import ca.selmetor.widar.jaxb.vci.PolProducts;
import ca.selmetor.widar.jaxb.vci.Station;
import ca.selmetor.widar.jaxb.vci.StationInputOutput;
import ca.selmetor.widar.jaxb.vci.StationListActionType;
import ca.selmetor.widar.jaxb.vci.SubArray;
import ca.selmetor.widar.jaxb.vci.SubBand;
import ca.selmetor.widar.jaxb.vci.SubarrayActionType;
import ca.selmetor.widar.jaxb.vci.SummedArray;
import ca.selmetor.widar.jaxb.vci.VciRequest;

import edu.lorvero.evla.widar.cbeStatus.Cbe;
import edu.lorvero.evla.widar.cbeStatus.provider.CbeStatusProvider;
import edu.lorvero.evla.widar.cbeStatus.provider.CbeStatusProviderAllGood;
import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.measure.DataRate;
import edu.lorvero.sss.measure.DataRateUnits;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.resource.AntennaElectronics;
import edu.lorvero.sss.model.resource.AntennaFrontEnd;
import edu.lorvero.sss.model.resource.BasebandCollectionEvent;
import edu.lorvero.sss.model.resource.BasebandCollectionListener;
import edu.lorvero.sss.model.resource.CorrelationProductGroup;
import edu.lorvero.sss.model.resource.CorrelatorBaseband;
import edu.lorvero.sss.model.resource.CorrelatorBasebandAbs;
import edu.lorvero.sss.model.resource.CorrelatorConfiguration;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.CorrelatorSubband;
import edu.lorvero.sss.model.resource.PulsarPhaseBinning;
import edu.lorvero.sss.model.resource.ResourceSpecification;
import edu.lorvero.sss.model.resource.evla.realfast.RealFastEvaluator;
import edu.lorvero.sss.model.resource.evla.realfast.RealFastEvaluatorFactory;
import edu.lorvero.sss.validation.Validator;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLStreamException;
import javax.xml.validation.Schema;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls the parameter choices for observations using the wideband interferometer correlator.
 * 
 */
@XmlRootElement
@XmlType(propOrder = { "maxAntennaCount", "baselineBoardPool" })
public class EvlaWidarConfiguration extends CorrelatorConfiguration implements XmlSerializable {
    private static final Logger LOG = LoggerFactory.getLogger(EvlaWidarConfiguration.class);
    private static final int EVLA_ANT_MAX = 27;

    private int maxAntennaCount;
    private Set<String> pairsSplitByClient;
    private BlbpPool blbpPool;
    private transient boolean honorSubbandResistance;

    /**
     * Creates a configuration for the given antenna electronics.
     * 
     * @param signalSrc
     *            the signal source to use
     */
    public EvlaWidarConfiguration(AntennaElectronics signalSrc) {
        super(signalSrc);
        init();
    }

    /**
     * A constructor for use by JAXB.
     */
    private EvlaWidarConfiguration() {
        init();
    }

    // Shared by both constructors. The JAXB constructor runs it without a signal source.
    private void init() {
        LOG.debug("Creating new EvlaWidarConfiguration.");
        maxAntennaCount = EVLA_ANT_MAX;
        pairsSplitByClient = new HashSet<>();
        blbpPool = new BlbpPool(this);
        // honorSubbandResistance starts out false and is excluded from XML, so a configuration
        // read back from XML has it false.
        honorSubbandResistance = false;
    }

    @Override
    public CorrelatorName getName() {
        return CorrelatorName.WIDAR;
    }

    public void setMaxAntennaCount(int newMax) {
        // Clamps the value to the range 1 to EVLA_ANT_MAX. For example, 0 becomes 1 and 40 becomes
        // 27.
        if (newMax < 1) {
            newMax = 1;
        } else if (newMax > EVLA_ANT_MAX) {
            // Prevent the user from requesting more antennas than the EVLA has.
            newMax = EVLA_ANT_MAX;
        }
        maxAntennaCount = newMax;
    }

    public int getMaxAntennaCount() {
        return maxAntennaCount;
    }

    public List<WidarBaseband> getWidarBasebands() {
        List<WidarBaseband> wbbs = new ArrayList<>();
        for (CorrelatorBaseband bb : getOrderedBasebands()) {
            wbbs.add((WidarBaseband) bb);
        }
        return wbbs;
    }

    public WidarBaseband getWidarBaseband(String bbName) {
        for (CorrelatorBaseband bb : getOrderedBasebands()) {
            if (bb.getName().equals(bbName)) {
                return (WidarBaseband) bb;
            }
        }
        return null;
    }

    // Orders basebands by name so callers see a stable sequence. Pairs and lone singlets are keyed
    // by their own name. Both members of a singlet partnership map to the same key, the smaller of
    // the two names, and always to the member with that smaller name, so the two entries collapse
    // into one. For partners named "x" and "y", both go in as key "x" with value "x".
    @Override
    protected List<CorrelatorBaseband> getOrderedBasebands() {
        SortedMap<String, CorrelatorBaseband> nameMap = new TreeMap<>();
        for (CorrelatorBaseband bb : getBasebandList()) {
            if (bb.isPair()) {
                nameMap.put(bb.getName(), bb);
            } else {
                WidarBasebandSinglet wbs = (WidarBasebandSinglet) bb;
                if (!wbs.hasPartner()) {
                    nameMap.put(wbs.getName(), wbs);
                } else {
                    String name1 = wbs.getName();
                    String name2 = wbs.getPartner().getName();
                    if (name1.compareTo(name2) <= 0) {
                        nameMap.put(name1, wbs);
                    } else {
                        nameMap.put(name2, wbs.getPartner());
                    }
                }
            }
        }

        // Each partnered singlet is followed directly by its partner, so partners stay next to
        // each other in the result even though only one of them was keyed above.
        ArrayList<CorrelatorBaseband> result = new ArrayList<>();
        for (CorrelatorBaseband bb : nameMap.values()) {
            result.add(bb);
            if (bb.isSinglet()) {
                CorrelatorBaseband p = ((WidarBasebandSinglet) bb).getPartner();
                if (p != null) {
                    result.add(p);
                }
            }
        }

        return result;
    }

    /**
     * Indicates whether the signal source associated with the parent configuration uses any basebands that transmit
     * three-bit data.
     * 
     * @return true if at least one baseband transmits three-bit data; false otherwise
     */
    public boolean hasThreeBitBaseband() {
        for (CorrelatorBaseband bb : getBasebandList()) {
            if (bb.getInitialQuantization() == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether the signal source associated with the parent configuration uses any basebands that transmit
     * eight-bit data.
     * 
     * @return true if at least one baseband transmits eight-bit data; false otherwise
     */
    public boolean hasEightBitBaseband() {
        for (CorrelatorBaseband bb : getBasebandList()) {
            if (bb.getInitialQuantization() == 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether the signal source associated with the parent configuration uses both three-bit and eight-bit
     * basebands.
     * 
     * @return true if three-bit and eight-bit basebands are both present; false otherwise
     */
    public boolean hasThreeAndEightBitBasebands() {
        boolean has3 = false;
        boolean has8 = false;
        for (CorrelatorBaseband bb : getBasebandList()) {
            int bits = bb.getInitialQuantization();
            if (bits == 3) {
                has3 = true;
            } else if (bits == 8) {
                has8 = true;
            }
            // Returns as soon as both widths have been seen, without scanning the remaining
            // basebands.
            if (has3 && has8) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected CorrelatorBaseband makeBasebandFrom(DigitalSignal ds) {
        // A null signal yields no baseband.
        if (ds == null) {
            return null;
        }
        WidarBaseband bb = new WidarBasebandSinglet(ds);
        bb.setEvlaWidarConfiguration(this);
        return bb;
    }

    @Override
    protected CorrelatorBaseband makeBasebandFrom(DigitalSignal ds1, DigitalSignal ds2) {
        // Both signals are required. If either is null, no pair is made.
        if (ds1 == null) {
            return null;
        }
        if (ds2 == null) {
            return null;
        }

        WidarBaseband bb = new WidarBasebandPair(ds1, ds2);
        bb.setEvlaWidarConfiguration(this);
        return bb;
    }

    // Listeners see the pair removed and its two singlets added. The pair's name is kept in
    // pairsSplitByClient so that actionPerformed does not rejoin it.
    public void splitBasebandPair(WidarBasebandPair currentPair) {
        WidarBasebandSinglet[] newBBs = currentPair.toSinglePartners();

        /*
         * Remember which baseband pairs have been split so they don't get rejoined when the basebands are rebuilt from
         * the signal source.
         */
        pairsSplitByClient.add(currentPair.getName());

        List<CorrelatorBasebandAbs> bbList = getBasebandList();
        bbList.remove(currentPair);
        bbList.add(newBBs[0]);
        bbList.add(newBBs[1]);

        List<CorrelatorBaseband> removed = new ArrayList<>();
        removed.add(currentPair);
        List<CorrelatorBaseband> added = new ArrayList<>();
        added.add(newBBs[0]);
        added.add(newBBs[1]);
        notifyBasebandCollectionListeners(added, removed);
    }

    // A singlet without a partner yields no pair. In that case nothing changes and no listener is
    // notified.
    public void formPairWithPartner(WidarBasebandSinglet currentSinglet) {
        WidarBasebandPair newPair = currentSinglet.toPairWithPartner();
        if (newPair == null) {
            return;
        }

        /*
         * Forget that this pair was split so it stays joined when the basebands are rebuilt from the signal source.
         */
        pairsSplitByClient.remove(newPair.getName());

        List<CorrelatorBasebandAbs> bbList = getBasebandList();
        bbList.remove(currentSinglet);
        bbList.remove(currentSinglet.getPartner());
        bbList.add(newPair);

        List<CorrelatorBaseband> removed = new ArrayList<>();
        removed.add(currentSinglet);
        removed.add(currentSinglet.getPartner());
        List<CorrelatorBaseband> added = new ArrayList<>();
        added.add(newPair);
        notifyBasebandCollectionListeners(added, removed);
    }

    // Rebuilds the active basebands from the signal source. Every active baseband is first parked
    // in inactiveBBs. Those whose names come back are taken out again and reused, which keeps
    // their subband setups. The rest stay in inactiveBBs, where the removal notice looks them up.
    // Listeners are told only when the set of names changes.
    @Override
    public void actionPerformed(ActionEvent event) {
        List<CorrelatorBasebandAbs> activeBbList = getBasebandList();

        // Record the current set of basebands for later comparison.
        Set<String> namesOfFormerlyActiveBBs = new HashSet<>();
        for (CorrelatorBaseband activeBB : activeBbList) {
            namesOfFormerlyActiveBBs.add(activeBB.getName());
        }

        // Move all baseband objects to the inactive map.
        for (CorrelatorBasebandAbs activeBB : activeBbList) {
            inactiveBBs.put(activeBB.getName(), activeBB);
        }
        activeBbList.clear();

        // Recreate baseband objects from the signal source. If possible, reuse objects from the inactive map so both the
        // subband configurations and the associated baseband objects will be maintained.
        for (List<DigitalSignal> inputSignalPair : signalSource.getSignalPairs()) {
            DigitalSignal ds0 = inputSignalPair.get(0);
            DigitalSignal ds1 = inputSignalPair.get(1);

            // A signal pair with one null member becomes a single singlet built from the other
            // signal.
            if (ds1 == null) {
                updateBaseband(ds0);
            } else if (ds0 == null) {
                updateBaseband(ds1);
            } else {
                updateBaseband(ds0, ds1);
            }
        }

        // Compare the set of names of the previously active basebands with the names in the current set. If they are
        // different, notify the listeners.
        Map<String, CorrelatorBaseband> activeBbMap = new TreeMap<>();
        for (CorrelatorBaseband activeBB : activeBbList) {
            activeBbMap.put(activeBB.getName(), activeBB);
        }
        if (!namesOfFormerlyActiveBBs.equals(activeBbMap.keySet())) {
            notifyBasebandCollectionListeners(namesOfFormerlyActiveBBs, activeBbMap);
        }
    }

    // Reuses the inactive baseband stored under the signal's name, so the entry under that name is
    // expected to be a singlet. Either way the baseband is added to the active list.
    private WidarBasebandSinglet updateBaseband(DigitalSignal inputSignal) {
        String signalName = inputSignal.getName();
        WidarBasebandSinglet bb;

        if (inactiveBBs.containsKey(signalName)) {
            bb = (WidarBasebandSinglet) inactiveBBs.remove(signalName);
            bb.setInput(inputSignal);
        } else {
            bb = new WidarBasebandSinglet(inputSignal);
        }

        bb.setEvlaWidarConfiguration(this);

        getBasebandList().add(bb);
        return bb;
    }

    // A pair name the client split earlier is rebuilt as two partnered singlets rather than as a
    // pair, so the split survives the rebuild.
    private void updateBaseband(DigitalSignal inputSignal0, DigitalSignal inputSignal1) {
        String pairName = WidarBasebandPair.makeName(inputSignal0, inputSignal1);

        if (pairsSplitByClient.contains(pairName)) {
            WidarBasebandSinglet bb1 = updateBaseband(inputSignal0);
            WidarBasebandSinglet bb2 = updateBaseband(inputSignal1);
            WidarBasebandSinglet.formPartnership(bb1, bb2);
        } else {
            WidarBasebandPair bbp;
            if (inactiveBBs.containsKey(pairName)) {
                bbp = (WidarBasebandPair) inactiveBBs.remove(pairName);
                HashMap<WidarSubband, Frequency> skyFreqs = null;
                // Subbands that resist a baseband shift have their proxied center frequency
                // recorded before setInput and set again after it, so they end with the frequency
                // they had before the input change. This happens only when honorSubbandResistance
                // is set.
                if (getHonorSubbandResistance()) {
                    skyFreqs = new HashMap<>();
                    for (WidarSubband sb : bbp.getWidarSubbands()) {
                        if (sb.getResistBasebandShift()) {
                            skyFreqs.put(sb, sb.getProxiedRange().getCenterFrequency());
                        }
                    }
                }
                bbp.setInput(inputSignal0, inputSignal1);
                if (skyFreqs != null) {
                    for (WidarSubband sb : skyFreqs.keySet()) {
                        sb.setCentralProxiedFrequency(skyFreqs.get(sb));
                    }
                }
            } else {
                bbp = new WidarBasebandPair(inputSignal0, inputSignal1);
            }
            bbp.setEvlaWidarConfiguration(this);
            getBasebandList().add(bbp);
        }
    }

    @XmlTransient
    public void setHonorSubbandResistance(boolean honor) {
        this.honorSubbandResistance = honor;
    }

    public boolean getHonorSubbandResistance() {
        return honorSubbandResistance;
    }

    /**
     * Converts the map/list of basebands after an update to a form suitable for
     * {@link #notifyBasebandCollectionListeners(List, List)} and notifies the listeners.
     * 
     * @param formerBbNames
     *            the names of the basebands that were active before the update
     * @param currentBBs
     *            the currently active basebands keyed by name
     */
    private void notifyBasebandCollectionListeners(Set<String> formerBbNames, Map<String, CorrelatorBaseband> currentBBs) {
        ArrayList<CorrelatorBaseband> addedBBs = new ArrayList<>();
        Set<String> currentBbNames = new HashSet<>(currentBBs.keySet());
        currentBbNames.removeAll(formerBbNames);
        for (String name : currentBbNames) {
            addedBBs.add(currentBBs.get(name));
        }

        ArrayList<CorrelatorBaseband> removedBBs = new ArrayList<>();
        formerBbNames = new HashSet<>(formerBbNames);
        formerBbNames.removeAll(currentBBs.keySet());
        for (String name : formerBbNames) {
            removedBBs.add(inactiveBBs.get(name));
        }

        notifyBasebandCollectionListeners(addedBBs, removedBBs);
    }

    private void notifyBasebandCollectionListeners(List<CorrelatorBaseband> addedBBs, List<CorrelatorBaseband> removedBBs) {
        BasebandCollectionEvent event = new BasebandCollectionEvent(this, addedBBs, removedBBs);
        for (BasebandCollectionListener listener : bbListeners) {
            listener.basebandCollectionChanged(event);
        }
    }

    @Override
    public void configureFrom(ResourceSpecification scienceView) {
        throw new UnsupportedOperationException("not yet programmed");
    }

    public BlbpPool getBaselineBoardPool() {
        return blbpPool;
    }

    /**
     * Makes this configuration live with the given number of BLBPs. If fewer BLBPs are available than this
     * configuration owns, subbands are removed, in order of their priority values, until the shortage is gone or no
     * more subbands can be sacrificed.
     * 
     * @param blbps
     *            the number of BLBPs available for this configuration
     * @return the removed subbands
     */
    public Map<String, List<WidarSubband>> liveWith(int blbps) {
        // Worked example: owning 10 BLBPs with 8 available gives a shortage of 2. When enough
        // BLBPs are available nothing is removed.
        int blbpsRequested = getBaselineBoardPool().getBlbpsOwned();
        int shortage = blbpsRequested - blbps;
        return removeSubbands(shortage);
    }

    /**
     * Removes as many subbands as required to eliminate a shortage of baseline board pairs. The choice of subbands is
     * based on their priority values. For each baseband from which a subband is removed, the removed subbands are
     * returned in a map keyed by the names of the baseband objects.
     * 
     * @param shortage
     *            the number of BLBPs necessary to make the configuration operable, given the limitations of the antennas
     *            available
     * @return the removed subbands, keyed by the names of the basebands they were removed from
     */
    private Map<String, List<WidarSubband>> removeSubbands(int shortage) {
        Map<String, List<WidarSubband>> removals = new HashMap<>();

        // A shortage of zero or less removes nothing and returns an empty map.
        if (shortage > 0) {
            List<WidarSubband> unnecessarySubbands = new ArrayList<>();
            for (WidarBaseband bb : getWidarBasebands()) {
                for (WidarSubband sb : bb.getWidarSubbands()) {
                    if (sb.canBeSacrificed()) {
                        unnecessarySubbands.add(sb);
                    }
                }
            }

            // Sorts in descending priority, so subbands with the highest priority value are
            // sacrificed first.
            Collections.sort(unnecessarySubbands, new Comparator<WidarSubband>() {
                @Override
                public int compare(WidarSubband s1, WidarSubband s2) {
                    return s2.getPriority() - s1.getPriority();
                }
            });

            // The shortage falls by each removed subband's BLBP count, which is read before the
            // removal. Worked example: a shortage of 3 with subbands using 2 BLBPs each stops
            // after two removals, at -1. A failed removal is only logged and does not reduce the
            // shortage.
            for (WidarSubband sb : unnecessarySubbands) {
                int clawBack = sb.getBlbpCount();
                WidarBaseband wb = sb.getBaseband();
                if (wb.removeSubband(sb)) {
                    shortage -= clawBack;
                    String bbId = wb.getName();
                    if (!removals.containsKey(bbId)) {
                        removals.put(bbId, new ArrayList<WidarSubband>());
                    }
                    removals.get(bbId).add(sb);
                } else {
                    LOG.error("While reclaiming BlBPs failed to remove subband " + sb.getId() + " from baseband " + sb.getBaseband().getName());
                }
                if (shortage <= 0) {
                    break;
                }
            }
        }
        return removals;
    }

    @XmlElement
    private void setBaselineBoardPool(BlbpPool newPool) {
        // A null pool from XML is ignored, which keeps the pool created by init. A pool that is
        // accepted is made to point back at this configuration as its owner.
        if (newPool != null) {
            newPool.setPoolOwner(this);
            this.blbpPool = newPool;
        }
    }

    /**
     * Finds a correlation product group with a given UUID.
     * 
     * @param groupUUID
     *            the UUID in question
     * @return the group with the given UUID, or null if none is present
     */
    WidarCorrelationProductGroup findGroup(String groupUUID) {
        for (CorrelatorBaseband bb : getBasebands()) {
            for (CorrelatorSubband sb : bb.getSubbands()) {
                for (CorrelationProductGroup cpg : sb.getCorrelationProductGroups()) {
                    if (cpg.getUUID().equals(groupUUID)) {
                        return (WidarCorrelationProductGroup) cpg;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gives every correlation product group a new id and cleans the baseline board pair (BLBP) pool, usually after a
     * read from a persistent representation like XML.
     */
    void resetBlbpOwnerIds() {
        for (CorrelatorBaseband bb : getBasebands()) {
            for (CorrelatorSubband sb : bb.getSubbands()) {
                for (CorrelationProductGroup cpg : sb.getCorrelationProductGroups()) {
                    ((WidarCorrelationProductGroup) cpg).assumeNewId();
                }
            }
        }
        getBaselineBoardPool().clean();
    }

    /**
     * Sums the data rates of all basebands of this configuration.
     * 
     * @param numberOfAntennas
     *            how many antennas are to be used
     * @return the total data rate, prior to application of modifiers
     */
    DataRate getDataRateBasic(int numberOfAntennas) {
        DataRate rate = new DataRate();
        for (CorrelatorBaseband cbb : getBasebandList()) {
            rate.add(((WidarBaseband) cbb).getDataRate(numberOfAntennas));
        }
        return rate;
    }

    /**
     * The data produced by pulsar phase binning observations are a multiple of the size of the raw data. The raw size
     * should have been obtained from {@link #getDataRateBasic(int)}; the multiplier is the number of bins.
     * 
     * @param rate
     *            the raw data rate, modified in place
     * @param binCount
     *            the number of phase bins
     */
    void modifyDataRatePhaseBinning(DataRate rate, int binCount) {
        // Presume the raw data rate is measured in megabytes per second.
        rate.setUnits(DataRateUnits.MEGABYTES_PER_SECOND);
        // The value passes through a double. For example, 12.5 MB/s with 8 bins gives 100 MB/s.
        double standardRate = rate.getValue().doubleValue();
        double dataRate = standardRate * binCount;
        rate.setValue(new BigDecimal(dataRate));
    }

    /**
     * Computes the data rate for the given number of antennas, applying the pulsar phase binning modifier when binning
     * is enabled.
     * 
     * @param numberOfAntennas
     *            how many antennas are to be used
     * @return the total data rate
     */
    public DataRate getDataRate(int numberOfAntennas) {
        DataRate rate = getDataRateBasic(numberOfAntennas);
        // The multiplier is applied only when a pulsar setup exists, binning is enabled and a
        // binning spec is present. Otherwise the basic rate is returned.
        if (pulsar != null && pulsar.isBinningEnabled()) {
            PulsarPhaseBinning phaseBinningSpec = pulsar.getPulsarPhaseBinning();
            if (phaseBinningSpec != null) {
                int binCount = phaseBinningSpec.getNumBins();
                modifyDataRatePhaseBinning(rate, binCount);
            }
        }
        return rate;
    }

    // Uses the configured maximum antenna count, which is between 1 and EVLA_ANT_MAX.
    public DataRate getDataRate() {
        return getDataRate(getMaxAntennaCount());
    }

    public boolean isRealFastMatch() {
        RealFastEvaluator eval = RealFastEvaluatorFactory.getInstance().getEvaluator();
        return eval.isRealFastResource(this);
    }

    public SubArray toVciSubArray(boolean oneAntenna, Cbe cbe) {
        SubArray vciObj = new SubArray();
        vciObj.getStationInputOutput().add(toVciStationInputOutput(oneAntenna, cbe));
        UUID uuid = UUID.randomUUID();
        vciObj.setAction(SubarrayActionType.CREATE);
        vciObj.setActivationId(uuid.toString());
        vciObj.setConfigId(uuid.toString());
        // The activation id, the config id and the message id all come from one UUID. Adding 1
        // means a hash of 0 still gives a message id of 1.
        vciObj.setMsgId(Math.abs(uuid.hashCode()) + 1);
        // The subarray is named after the band of the first active front end, so at least one
        // front end must be active.
        vciObj.setName(signalSource.getActiveFrontEnds().get(0).getBand().getDisplayName());
        vciObj.setScanId("dummy");
        final XMLGregorianCalendar xgc = VciJaxbUtil.getXmlGregorianFor(new Date());
        if (xgc != null) vciObj.setTimeStamp(xgc);
        return vciObj;
    }

    public SubArray toVciSubArray(List<Integer> stationIds, boolean oneAntenna, Cbe cbe) {
        SubArray vciObj = toVciSubArray(oneAntenna, cbe);
        vciObj.setListOfStations(toVciListOfStations(stationIds));
        return vciObj;
    }

    public StationInputOutput toVciStationInputOutput(boolean oneAntenna, Cbe cbe) {
        BlbpPool pool = getBaselineBoardPool();
        StationInputOutput vciObj = new StationInputOutput();
        vciObj.setSid("all");
        final List<BbParams> bbParamList = vciObj.getBbParams();
        final List<BaseBand> vciBBs = vciObj.getBaseBand();
        boolean realFast = isRealFastMatch();

        double period = 1.0;
        int bbIndex = 0;
        for (CorrelatorBaseband bb : getBasebands()) {
            boolean hasSb = false;
            WidarBaseband wb = (WidarBaseband) bb;
            wb.setEvlaWidarConfiguration(this);
            BaseBand[] convertedBBs = wb.toVci(pulsar, bbIndex, realFast, cbe);
            // Advancing by the subband count gives each baseband's subbands a running index that
            // continues from the previous baseband.
            bbIndex += wb.getSubbandCount();
            // period is overwritten for every baseband, so the bin width below uses the last
            // baseband's binning period, or 1.0 when there are no basebands.
            period = wb.getBinningPeriod(pulsar);
            for (BaseBand convertedBB : convertedBBs) {
                if (convertedBB.getSubBand().size() > 0) {
                    vciBBs.add(convertedBB);
                    hasSb = true;
                }
            }
            // Only add baseband setup information if at least one subband will operate.
            if (hasSb) {
                wb.addBbParams(bbParamList);
            }
        }

        int blbCount = -1;
        int subCount = 0;
        if (pulsar != null && pulsar.isBinningEnabled()) {
            final List<WidarBaseband> bases = getWidarBasebands();
            PulsarPhaseBinning ppb = pulsar.getPulsarPhaseBinning();
            if (ppb != null) {
                final double binWidth = ppb.getBinWidth(period);
                blbCount = ppb.getBlbpPerSubband(binWidth);
                // Every subband's first correlation product group gets the per-subband BLBP count.
                // This assumes each subband has at least one group. subCount ends as the total
                // number of subbands across all basebands.
                for (int i = 0; i < bases.size(); i++) {
                    final WidarSubband[] subs = bases.get(i).getWidarSubbands();
                    for (int j = 0; j < subs.length; j++) {
                        List<CorrelationProductGroup> prodList = subs[j].getCorrelationProductGroups();
                        WidarCorrelationProductGroup prodGrp = (WidarCorrelationProductGroup) prodList.get(0);
                        prodGrp.setBlbpCount(blbCount);
                        subCount++;
                    }
                }
            }
        }
        int blbpsAvailable = pool.getOperationalBlbpCount();
        int removedSubbandCount = 0;
        if (pulsar != null && pulsar.isBinningEnabled()) {
            // Worked example: 2 BLBPs per subband over 16 subbands with 28 operational BLBPs gives
            // a shortage of 4. The shortage is counted in BLBPs, not in subbands.
            int shortage = blbCount * subCount - blbpsAvailable;
            if (shortage > 0) {
                // Subbands removed here were already turned into VCI subbands above, so they still
                // appear in vciBBs without any BLBP. The loop below allows up to
                // removedSubbandCount unassigned subbands and drops them from the request.
                final Map<String, List<WidarSubband>> removals = removeSubbands(blbCount * subCount - blbpsAvailable);
                removedSubbandCount = removals.keySet().stream().mapToInt(key -> removals.get(key).size()).sum();
            }
        }

        final BlbpAssignments blbps = pool.assignBlbpsAndUpdateThisPool();

        int missing = 0;
        // A subband with no BLBP is accepted only while the count of such subbands stays within
        // removedSubbandCount, and it is then left out of the request. One more unassigned subband
        // throws. With binning, a subband given fewer pairs than blbCount also throws.
        for (BaseBand vciBB : vciBBs) {
            List<SubBand> sacrifices = new ArrayList<>();
            for (SubBand vciSB : vciBB.getSubBand()) {
                final PolProducts polProducts = vciSB.getPolProducts();
                if (polProducts != null) {
                    List<BlbPair> pairs = polProducts.getBlbPair();
                    boolean appended = blbps.appendTo(pairs, vciBB, vciSB);
                    if (!appended && ++missing > removedSubbandCount) {
                        throw new IllegalArgumentException("One or more subbands were not assigned a baseline board pair.");
                    } else if (!appended && removedSubbandCount > 0) {
                        sacrifices.add(vciSB);
                    }
                    if (pairs != null && !pairs.isEmpty() && blbCount > 0 && pairs.size() < blbCount) {
                        throw new IllegalArgumentException("There were not enough baseline board pairs available for this observation.");
                    }
                }
                // For a single antenna the polarization products are dropped and the BLBPs are
                // attached to each summed array instead.
                if (oneAntenna) {
                    List<SummedArray> summedArrays = vciSB.getSummedArray();
                    if (summedArrays != null && !summedArrays.isEmpty()) {
                        vciSB.setPolProducts(null);
                        summedArrays.forEach(sa -> blbps.appendTo(sa.getBlbPair(), vciBB, vciSB));
                    }
                }

            }
            // Sacrificed subbands are removed only after the loop over getSubBand() ends, because
            // removing them inside that loop would change the list being iterated.
            final List<SubBand> subs = vciBB.getSubBand();
            for (SubBand sub : sacrifices) {
                subs.remove(sub);
            }
        }

        return vciObj;
    }

    public static ListOfStations toVciListOfStations(List<Integer> stationIds) {
        ListOfStations vciObj = new ListOfStations();
        vciObj.setAction(StationListActionType.ADD);
        List<Station> vciStations = vciObj.getStation();
        // The TreeSet sorts the station ids and drops duplicates. For example, [5, 2, 5] gives
        // stations 2 and 5.
        SortedSet<Integer> stationNums = new TreeSet<Integer>(stationIds);
        for (int id : stationNums) {
            vciStations.add(makeStation(id));
        }
        return vciObj;
    }

    private VciRequest makeVciRequest() {
        VciRequest request = new VciRequest();
        final XMLGregorianCalendar xgc = VciJaxbUtil.getXmlGregorianFor(new Date());
        if (xgc != null) request.setTimeStamp(xgc);
        request.setVersion(VciJaxbUtil.getVciProtocolVersion());
        request.setMsgId(Math.abs(UUID.randomUUID().hashCode()) + 1);
        request.setDesc("EvlaWidarConfiguration.toVciRequest(...)");
        return request;
    }

    public VciRequest toVciRequest(boolean oneAntenna, Cbe cbe) {
        VciRequest request = makeVciRequest();
        request.setSubArray(toVciSubArray(oneAntenna, cbe));
        return request;
    }

    public VciRequest toVciRequest() {
        // Builds a request against a CBE status in which everything is reported good, with
        // oneAntenna set to false.
        CbeStatusProvider provider = new CbeStatusProviderAllGood();
        Cbe cbe = provider.fetch();
        return toVciRequest(false, cbe);
    }

    public VciRequest toVciRequest(List<Integer> stationIds, boolean oneAntenna, Cbe cbe) {
        VciRequest request = makeVciRequest();
        request.setSubArray(toVciSubArray(stationIds, oneAntenna, cbe));
        return request;
    }

    public void writeAsVciTo(Writer writer, boolean oneAntenna, Cbe cbe) throws JAXBException {
        VciRequest vciMsg = toVciRequest(oneAntenna, cbe);
        Schema schema = getVciRequestSchema();
        ModelUtility.getSharedInstance().getJaxbUtility().writeObjectAsXmlTo(writer, vciMsg, schema);
    }

    private static Station makeStation(int stationId) {
        Station vciStation = new Station();
        vciStation.setSid(stationId);
        vciStation.setName("Station " + stationId);
        return vciStation;
    }

    @Override
    public Validator getValidator() {
        return new EvlaWidarConfigurationValidator();
    }

    @Override
    public String toXml() throws XmlSerializationException {
        try {
            return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
        } catch (JAXBException ex) {
            throw new XmlSerializationException(ex);
        }
    }

    public void writeAsXmlTo(Writer writer) throws JAXBException {
        ModelUtility.getSharedInstance().getJaxbUtility().writeObjectAsXmlTo(writer, this, null);
    }

    public static EvlaWidarConfiguration fromXml(String xmlFile) throws JAXBException, XMLStreamException, FileNotFoundException {
        EvlaWidarConfiguration cfg = ModelUtility.getSharedInstance().getJaxbUtility().xmlFileToObject(xmlFile, EvlaWidarConfiguration.class);
        // Group ids and the BLBP pool are reset after reading, and each baseband is notified that
        // it was created from XML.
        cfg.notifyCreatedFromXml();
        return cfg;
    }

    public static EvlaWidarConfiguration fromXml(Reader reader) throws JAXBException, XMLStreamException {
        EvlaWidarConfiguration cfg = ModelUtility.getSharedInstance().getJaxbUtility().readObjectAsXmlFrom(reader, EvlaWidarConfiguration.class, null);
        cfg.notifyCreatedFromXml();
        return cfg;
    }

    @Override
    public void notifyCreatedFromXml() {
        resetBlbpOwnerIds();

        for (WidarBaseband bb : getWidarBasebands()) {
            bb.notifyCreatedFromXml();
        }
    }

    @Override
    public EvlaWidarConfiguration cloneBackend() {
        EvlaWidarConfiguration clone = null;
        try {
            clone = (EvlaWidarConfiguration) super.cloneBackend();

            // The clone gets a fresh, empty BLBP pool of its own and its own copy of the
            // split-pair names, so changing the clone leaves the original untouched.
            clone.blbpPool = new BlbpPool(clone);
            clone.pairsSplitByClient = new HashSet<>(pairsSplitByClient);

            // Active and inactive basebands are both pointed at the clone as their container.
            for (CorrelatorBaseband bb : clone.getBasebandList()) {
                ((WidarBaseband) bb).setContainer(clone);
                for (CorrelatorSubband sb : bb.getSubbands()) {
                    for (CorrelationProductGroup cpg : sb.getCorrelationProductGroups()) {
                        ((WidarCorrelationProductGroup) cpg).fixBlbpCount();
                    }
                }
            }

            for (CorrelatorBaseband bb : clone.inactiveBBs.values()) {
                ((WidarBaseband) bb).setContainer(clone);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);

        }
        return clone;
    }

    @Override
    public Object clone() {
        return cloneBackend();
    }

    @Override
    public boolean equals(Object o) {
        // super.equals must reject objects of any other type, because the cast below depends on
        // that.
        if (!super.equals(o)) {
            return false;
        }
        EvlaWidarConfiguration other = (EvlaWidarConfiguration) o;
        return other.getMaxAntennaCount() == getMaxAntennaCount();
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixing in the maximum antenna count keeps hashCode consistent with equals.
        result = 37 * result + getMaxAntennaCount();
        return result;
    }

    /**
     * Return a handle to the schema that encodes the VCI XML Request format.
     */
    public static Schema getVciRequestSchema() {
        return VciJaxbUtil.getVciRequestSchema();
    }
}
