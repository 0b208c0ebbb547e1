package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.BaseBand;
import ca.selmetor.widar.jaxb.vci.BbParams;
import ca.selmetor.widar.jaxb.vci.CorrelationType;
import ca.selmetor.widar.jaxb.vci.PhaseBinning;
import ca.selmetor.widar.jaxb.vci.StbSourceType;
import ca.selmetor.widar.jaxb.vci.SwBbType;
import ca.selmetor.widar.jaxb.vci.UpperLowerType;
import ca.selmetor.widar.jaxb.vci.WideBandCorrelator;
import ca.selmetor.widar.jaxb.vci.Wpp;
import ca.selmetor.widar.jaxb.vci.YesNoType;

import edu.lorvero.evla.widar.cbeStatus.Cbe;
import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.electronics.Signal;
import edu.lorvero.sss.measure.DataRate;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.resource.CorrelationProductGroup;
import edu.lorvero.sss.model.resource.CorrelatorBasebandAbs;
import edu.lorvero.sss.model.resource.CorrelatorConfiguration;
import edu.lorvero.sss.model.resource.CorrelatorSubband;
import edu.lorvero.sss.model.resource.CorrelatorSubbandAbs;
import edu.lorvero.sss.model.resource.Pulsar;
import edu.lorvero.sss.model.resource.PulsarPhaseBinning;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** An EVLA WIDAR baseband.
 */

@XmlType(propOrder={"delayModelLifespan", "singlePhaseCenter", "noWbcProducts",
                    "binMaxHwIntegTime", "widarBasebandPhaseBinModel",
                    "wideBandCorrelator", "widarSubbands"})
public abstract class WidarBaseband extends CorrelatorBasebandAbs implements XmlSerializable {
    private static final Logger LOG = LoggerFactory.getLogger(WidarBaseband.class);
    
    private static final Frequency MIN_BW = new Frequency("31250.", FrequencyUnits.HERTZ);
    private static final Frequency MAX_BW_3_BIT = new Frequency("2048000000.", FrequencyUnits.HERTZ);
    private static final Frequency MAX_BW_8_BIT = new Frequency("1024000000.", FrequencyUnits.HERTZ);


    //------------------------------------------------------------------------------------------
    // Container.  Also see `addSubband()`, `getWidarSubbands()`, etc.
    //------------------------------------------------------------------------------------------
    private EvlaWidarConfiguration container;


    //------------------------------------------------------------------------------------------
    // VCI-related attributes / members
    //------------------------------------------------------------------------------------------
    // Override flags and the caches that hold values while an element is switched off.
    private boolean overrideWideBandCorr;
    private WideBandCorrelator wideBandCorrCache;
    private boolean overrideDelayModels;
    private TimeDuration delayModelsCache;

    // These are persistent and affect attributes' values.
    private TimeDuration delayModelsValid;
    private WidarBasebandPhaseBinModel widarBasebandPhaseBinModel;
    private boolean singlePhaseCenter;
    private Float binMaxHwIntegTime;
    private String noWbcProducts;

    // Persistent and rendered in VCI.
    private WideBandCorrelator wideBandCorrelator;


    //------------------------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------------------------
    WidarBaseband() {
	setVciDefaults();
    }


    //------------------------------------------------------------------------------------------
    // Persistence / Archival
    //------------------------------------------------------------------------------------------
    @Override
    protected CorrelatorConfiguration getContainer() {
	return container;
    }

    EvlaWidarConfiguration getEvlaWidarConfiguration() {
	return (EvlaWidarConfiguration) getContainer();
    }

    @Override
    protected void setContainer(CorrelatorConfiguration newContainer) {
	container = (EvlaWidarConfiguration) newContainer;
    }

    void setEvlaWidarConfiguration(EvlaWidarConfiguration newCfg) {
	setContainer(newCfg);
    }


    //------------------------------------------------------------------------------------------
    // Attributes
    //------------------------------------------------------------------------------------------
    /** @return whether the proxied frequency range of the given signal is reversed.
      */
    boolean proxiedRangeIsReversed(Signal signal) {
	return signal.proxiedRangeIsReversed();
    }


    //------------------------------------------------------------------------------------------
    // Bandwidth handling
    //------------------------------------------------------------------------------------------
    @Override
    public Frequency getMinimumBandwidth() {
	return MIN_BW.clone();
    }

    @Override
    public Frequency getMaximumBandwidth() {
	// Eight-bit input caps the bandwidth at 1024 MHz, other depths at 2048 MHz. The input
	// bandwidth is used instead when it is at or below that cap.
	Frequency max = getInitialQuantization() == 8 ? MAX_BW_8_BIT : MAX_BW_3_BIT;
	Frequency inputBw = getInputBandwidth();
	return (inputBw != null && inputBw.compareTo(max) <= 0) ? inputBw : max.clone();
    }

    abstract Frequency getInputBandwidth();

    @Override
    public boolean hasDiscreteBandwidths() {
	return true;
    }

    @Override
    public SortedSet<Frequency> getAllowableBandwidths() {
	// The values double from the minimum up to the maximum. Example: 31250 Hz, 62500 Hz ... 1024
	// MHz is 16 values, because 31250 × 2^15 = 1,024,000,000.
	SortedSet<Frequency> bws = new TreeSet<Frequency>();
	
	double minHz = getMinimumBandwidth().toUnits(FrequencyUnits.HERTZ).doubleValue();
	double maxHz = getMaximumBandwidth().toUnits(FrequencyUnits.HERTZ).doubleValue();
	double hertz = minHz;
	while (hertz <= maxHz) {
	    bws.add(new Frequency(BigDecimal.valueOf(hertz), FrequencyUnits.HERTZ).normalize());
	    hertz *= 2;
	}

	return bws;
    }

    // The bandwidth is fixed by the input; it comes from getMaximumBandwidth and related values,
    // not from this setter.
    @Override
    public void setBandwidth(Frequency newWidth) {
	// Requests to change the bandwidth are ignored.
	return;
    }


    //------------------------------------------------------------------------------------------
    // Antenna tuning range
    //------------------------------------------------------------------------------------------
    /* Returns the antenna-center tuning resolution: the narrowest positive subband bandwidth
     * (at most 128 MHz) divided by 5000, but no less than 100 Hz.
     */
    public Frequency getAntennaTuningOffset() {
	// The offset starts at 128 MHz, so subbands wider than that never lower it.
	Frequency offsetMin = new Frequency("100.0", FrequencyUnits.HERTZ);
	Frequency offset    = new Frequency("128.", FrequencyUnits.MEGAHERTZ);
	for (CorrelatorSubband sb : getSubbandList()) {
	    Frequency sbBw = sb.getBandwidth();
	    if (sbBw.compareTo(offset) < 0 && sbBw.isPositive()) {
		offset = sbBw;
	    }
	}
	// Example: a 1 MHz subband gives 200 Hz. At 31.25 kHz the result is 6.25 Hz, which is raised
	// to 100 Hz.
	offset.divideBy("5000.");

	return offset.compareTo(offsetMin) >= 0 ? offset : offsetMin;
    }


    //------------------------------------------------------------------------------------------
    // Polarization handling
    //------------------------------------------------------------------------------------------
    int getInitialQuantization(DigitalSignal signal) {
	// A missing signal counts as 8-bit.
	return signal == null ? 8 : signal.getBitDepth();
    }

    List<PolarizationType> getPolarizations(Signal... signals) {
	List<PolarizationType> answer = new ArrayList<PolarizationType>();
	for (Signal s : signals) {
	    if (s != null) {
		answer.add(s.getPolarization());
	    }
	}
	return answer;
    }


    //------------------------------------------------------------------------------------------
    // Relationships
    //------------------------------------------------------------------------------------------
    public abstract boolean isPartnerOf(WidarBaseband purportedPartner);

    public abstract boolean hasPartner();

    public abstract WidarBaseband getPartner();


    //------------------------------------------------------------------------------------------
    // Get counts
    //------------------------------------------------------------------------------------------
    /** Get the number of BLBP signal paths used by (i.e. needed for) all of this WIDAR
	baseband's subbands.
	@return an integer >= 0.
     */
    public int getBlbpCount() {
	int count = 0;
	for (CorrelatorSubband sb : getSubbandList()) {
	    count += ((WidarSubband)sb).getBlbpCount();
	}
	return count;
    }


    //------------------------------------------------------------------------------------------
    // Subband handling
    //------------------------------------------------------------------------------------------
    @Override
    public WidarSubband makeNewSubband() {
	return new WidarSubband();
    }

    @Override
    public int getMaxSubbandCount() {
	// Eight-bit input allows 32 subbands and 3-bit allows 16. The tracker length must match this
	// value (see validateSbIdTracker).
	return getInitialQuantization() == 8 ? 32 : 16;
    }

    static final Frequency SB_GRID_WIDTH = new Frequency("128.", FrequencyUnits.MEGAHERTZ);
    @Override
    public SortedSet<Frequency> getSubbandGrid() {
	SortedSet<Frequency> grid  = new TreeSet<Frequency>();
	Frequency increment        = SB_GRID_WIDTH;
	Frequency gridLine         = new Frequency("0.0", SB_GRID_WIDTH.getUnits());
	Frequency bbBw             = getBandwidth();
	// Grid lines fall every 128 MHz below the baseband bandwidth, and the bandwidth itself is the
	// top line. Example: 1024 MHz gives 0, 128, ... 896 and 1024.
	while (gridLine.compareTo(bbBw) < 0) {
	    grid.add(gridLine.clone().normalize());
	    gridLine.add(increment);
	}
	grid.add(bbBw.normalize());
	
	return grid;
    }

    /** Return the 128-MHz-wide grid cell that would contain a tuning at `center`.
      * @param center is the (not necessarily normalized) center of the proposed tuning.
      */
    FrequencyRange getGridCellContaining(Frequency center) {
	Frequency[] boundaries = getSubbandGrid().toArray(new Frequency[0]);
	
	int highIndex = boundaries.length - 1;
	// The high boundary is the first line above center. A center at or beyond the top falls into
	// the last cell, and a center below zero falls into the first cell.
	for (int i = 1; i < boundaries.length; i++) {
	    if (center.compareTo(boundaries[i]) < 0) {
		highIndex = i;
		break;
	    }
	}
	int lowIndex = Math.max(0, highIndex - 1);

	return new FrequencyRange(boundaries[lowIndex], boundaries[highIndex]);
    }
    
    @Override
    public void addSubband(CorrelatorSubband newSubband) {
	// Sync SB IDs, if required, before the new subband is added.
	validateSbIdTracker();
	if (sbIdUsageNotYetSynced && ! sbIdSyncInProgress) {
	    syncSbIdTracker();
	}

	WidarSubband sb = (WidarSubband) newSubband;
	addNewSubband(sb);

	// Ensure new subband is fully constrained.
	Frequency requestedCenter = sb.getCentralFrequency();
	// Setting the bandwidth again may move the centre, so the requested centre is captured first
	// and reapplied afterwards.
	sb.setBandwidth(sb.getBandwidth());
	sb.setCentralFrequency(requestedCenter);

	// Set this subband's unique ID, as required by VCI.
	int currSbId = sb.getSbId();
	// A pre-set SB ID is kept only if it is non-negative, below the tracker length and still free.
	// A duplicate, negative or out-of-range ID is replaced by the lowest free ID.
	if (currSbId >= 0 && currSbId < sbIdInUse.length && ! sbIdInUse[currSbId]) {
	    sbIdInUse[currSbId] = true;
	} else {
	    setSubbandId(sb);
	}

	if (sb.getName() == null) {
	    sb.setName(""+sb.getSbId());
	}
    }

    @Override
    protected Frequency calcLowEdgeForCentering(Frequency subbandBw, int subbandCount) {
	Frequency lowEdge = super.calcLowEdgeForCentering(subbandBw.clone(), subbandCount);
	// With an odd subband count the low edge shifts up by half a subband width. The width is
	// cloned before dividing because divideBy changes subbandBw in place.
	if (subbandCount % 2 == 1) {
	    lowEdge.add(subbandBw.clone().divideBy(new BigDecimal(2)));
	}
	return lowEdge;
    }
    
    @Override
    protected boolean removeOldSubband(CorrelatorSubbandAbs unwantedSubband) {
	boolean removed = super.removeOldSubband(unwantedSubband);
	if (removed) {
	    freeSubbandId((WidarSubband)unwantedSubband);
	}
	return removed;
    }

    @Override
    public int removeAllSubbands() {
	// IDs are cleared before the base removal runs.
	freeAllSubbandIds();
	return super.removeAllSubbands();
    }
    
    @XmlElementWrapper(name="subbands")
    @XmlElement(name="widarSubband")
    private void setWidarSubbands(WidarSubband[] replacements) {
	List<CorrelatorSubbandAbs> sbList = getSubbandList();
	sbList.clear();
	if (replacements != null) {
	    for (WidarSubband subband : replacements) {
		subband.setBaseband(this);
		sbList.add(subband);
	    }
	}

	// Record which SB IDs the replacement subbands use before any further ID setting.
	syncSbIdTracker();
	reindexSubbands();
    }

    public WidarSubband[] getWidarSubbands() {
	List<CorrelatorSubbandAbs> sbList = getSubbandList();

	// Subbands may have been put directly into the subband list, so sync IDs first if needed.
	if (sbIdUsageNotYetSynced && ! sbIdSyncInProgress) {
	    syncSbIdTracker();
	}
	return sbList.toArray(new WidarSubband[sbList.size()]);
    }

    // ----------------------------------------------------------------------------------------
    /* Splits all subbands into those with SB IDs below 16 and the rest; each group is
       rendered into its own VCI baseband.
     */
    List<WidarSubband>[] getSubbandsSplitById() {
	List<WidarSubband>              lowIds  = new ArrayList<WidarSubband>();
	List<WidarSubband>              highIds = new ArrayList<WidarSubband>();

	List<CorrelatorSubbandAbs> sbList = getSubbandList();
	// The list is walked backwards, so each group holds its subbands in reverse list order. The
	// VCI subband order follows from this.
	for (int s = sbList.size() - 1;  s >= 0;  s--) {
	    WidarSubband sb = (WidarSubband) sbList.get(s);
	    if (sb.getSbId() < VCI_MAX_SB_PER_BB) {
		lowIds.add(sb);
	    } else {
		highIds.add(sb);
	    }
	}

	return new List[] { lowIds, highIds };
    }

    @Override
    protected void createdSubbandsFromPersistentStore() {
	// Defer syncing the SB ID tracker until the subbands are next accessed.
	sbIdUsageNotYetSynced = true;
    }


    // ----------------------------------------------------------------------------------------
    // sbID tracking...
    private     boolean sbIdUsageNotYetSynced = true;
    private     boolean sbIdSyncInProgress    = false;
    private     boolean sbIdInUse[]           = new boolean[32];

    
    // One VCI baseband can hold at most 16 subbands, which is why IDs are split at 16.
    static final int VCI_MAX_SB_PER_BB = 16;


    // ----------------------------------------------------------------------------------------
    private void resizeSbIdTracker() {
	resizeSbIdTracker( getMaxSubbandCount() );
    }

    private void resizeSbIdTracker(int newLength) {
	// A shrink is refused if any ID at or above the new length is still in use. Example: going
	// from 32 to 16 with ID 20 in use throws.
	int oldLength = sbIdInUse.length;
	if (newLength < oldLength) {
	    // Shrinking; no ID beyond the new length may be in use.
	    boolean trouble = false;
	    for (int b = newLength;  b < oldLength;  b++) {
		trouble |= sbIdInUse[b];
	    }
	    if (trouble) {
		throwUnexpectedMaxSbCountError();
	    }
	    sbIdInUse = Arrays.copyOf(sbIdInUse, newLength);
	} else if (newLength > oldLength) {
	    // Growing.
	    sbIdInUse = Arrays.copyOf(sbIdInUse, newLength);
	}
    }

    private void throwUnexpectedMaxSbCountError() {
	throw new RuntimeException(
	    "PROGRAMMER ERROR: Unexpected change in max subband count from " + sbIdInUse.length
	    + " to " + getMaxSubbandCount() + ". Code expects count to stay constant."
	);
    }

    private void validateSbIdTracker() {
	if (sbIdInUse.length != getMaxSubbandCount()) {
	    resizeSbIdTracker();
	}
    }
    

    // ----------------------------------------------------------------------------------------
    private void syncSbIdTracker() {
	// This flag stops getWidarSubbands, called just below, from re-entering the sync.
	sbIdSyncInProgress = true;
	freeAllSubbandIds();
	int sbIdMax = sbIdInUse.length - 1;
	// Out-of-range and repeated IDs are only logged, never reassigned. Only the first subband
	// holding a given ID marks it as used.
	for (WidarSubband sb : getWidarSubbands()) {
	    int sbId = sb.getSbId();
	    if (sbId < 0 || sbId > sbIdMax) {
		logBadSbId(sb);
	    } else if ( ! sbIdInUse[sbId]) {
		sbIdInUse[sbId] = true;
	    } else {
		logRepeatSbId(sb);
	    }
	}
	sbIdUsageNotYetSynced = false;
	sbIdSyncInProgress    = false;
    }

    private void logBadSbId(WidarSubband sb) {
	StringBuilder errMsg = new StringBuilder("Bad SB ID of '");
	errMsg.append(sb.getSbId()).append("' found.  Value s/b >= 0 && < ");
	errMsg.append(sbIdInUse.length).append(". Subband ").append(sb.getId());
	errMsg.append(" of baseband ").append(sb.getBaseband().getId());

	LOG.error(errMsg.toString());   
    }

    private void logRepeatSbId(WidarSubband sb) {
        StringBuilder errMsg = new StringBuilder("Repeated use of SB ID '");
	errMsg.append(sb.getSbId()).append("' found.");
	errMsg.append(". Subband ").append(sb.getId());
	errMsg.append(" of baseband ").append(sb.getBaseband().getId());
	
	LOG.error(errMsg.toString());   
    }

    
    // ----------------------------------------------------------------------------------------
    private void setSubbandId(WidarSubband sb) {
	// Assigns the lowest free SB ID.
	for (int i = 0;  i < sbIdInUse.length;  i++) {
	    if ( ! sbIdInUse[i]) {
		sb.setSbId(i);
		sbIdInUse[i] = true;
		return;
	    }
	}
	// Reaching this point means every ID up to the tracker length is taken.
	throwSbIdSettingError();
    }

    private void freeSubbandId(WidarSubband sb) {
	if (sbIdInUse != null) {
	    sbIdInUse[sb.getSbId()] = false;
	}
    }

    private void freeAllSubbandIds() {
	if (sbIdInUse != null) {
	    Arrays.fill(sbIdInUse, false);
	}
    }

    // Returns false and changes nothing when newId is already taken. A name that matched the old
    // numeric ID is renamed to follow the new one.
    boolean changeSubbandId(WidarSubband sb, int newId) {
	boolean changed = false;

	if ( ! sbIdInUse[newId]) {
	    String oldIdText = Integer.toString(sb.getSbId());
	    freeSubbandId(sb);
	    sb.setSbId(newId);
	    sbIdInUse[newId] = true;
	    // The name must not be null here, or this call throws.
	    if (sb.getName().equals(oldIdText)) {
		sb.setName(Integer.toString(newId));
	    }
	    changed = true;
	}

	return changed;
    }
    
    
    // ----------------------------------------------------------------------------------------
    private void throwSbIdSettingError() {
	List<CorrelatorSubbandAbs> sbList = getSubbandList();
	if (sbList.size() <= getMaxSubbandCount()) {
	    throw new RuntimeException(
		"PROGRAMMER ERROR: Ran out of subband IDs.  Subband count = "
		+ sbList.size() + ", max SB count = " + getMaxSubbandCount()
		+ ", length of ID array = " + sbIdInUse.length
	    );
	}
	
	throw new RuntimeException(
	      "PROGRAMMER ERROR: ID-setting logic found too many subbands.  SB count = "
	      + sbList.size() + ", max SB count = " + getMaxSubbandCount()
	      + ", length of ID array = " + sbIdInUse.length
	);
	
    }


    // ----------------------------------------------------------------------------------------
    /** Calculates the data rate of all of this baseband's subbands.
      * @param numAntennas is the number of antennas that will be participating in the observing
      *                    run.
      */
    public DataRate getDataRate(int numAntennas) {
	DataRate rate = new DataRate();
	getSubbandList().forEach(csb -> rate.add( ((WidarSubband)csb).getDataRate(numAntennas) ));
	return rate;
    }

    private void setVciBinningDefaults() {
	widarBasebandPhaseBinModel = null;
    }

    private void setVciDefaults() {
	singlePhaseCenter = true;
	binMaxHwIntegTime = null;
	noWbcProducts = null;
	overrideWideBandCorr = false;
	wideBandCorrelator = null;
	wideBandCorrCache = new WideBandCorrelator();
	overrideDelayModels = false;
	delayModelsValid = null;
	delayModelsCache = new TimeDuration("1.0", TimeUnits.SECOND);
	setVciBinningDefaults();
    }


    public BaseBand[] toVci(Pulsar spec, int bbIndex, boolean realFast, Cbe cbe) {
	    setSubbandSpectralWindowIndices();
    
	    List<WidarSubband>[] sbSplitByIds  = getSubbandsSplitById();
	    // Two VCI BaseBands are produced only when both ID groups are non-empty. Example: IDs
	    // {0,3,17} give two; IDs {16,20} give one.
	    boolean              needTwoBBs    = sbSplitByIds[0].size() > 0 && sbSplitByIds[1].size() > 0;

	    BaseBand[]           vciBB         = new BaseBand[needTwoBBs ? 2 : 1];

	    // A second BaseBand is needed only when both ID groups have subbands.
	    vciBB[0] = new BaseBand();
	    if (needTwoBBs) {
	        vciBB[1] = new BaseBand();
	    }

	    boolean binningEnabled = false;
	    int     numBins        = 1;
	    boolean parFile        = true;
	    double  constPeriod    = 0.100;

	    if (spec != null) {
		    binningEnabled = spec.isBinningEnabled();

		    PulsarPhaseBinning ppb = spec.getPulsarPhaseBinning();
		    if (ppb != null) {
			numBins = ppb.getNumBins();
		        parFile = spec.isParFile();
		        constPeriod = spec.getConstPeriod();
			// Binning sets binMaxHwIntegTime to 450 and keeps it on this object, so it appears in
			// every later VCI output and in equality.
			if (binningEnabled) {
			    this.binMaxHwIntegTime = 450F;
			}
                    }
	    }
 
	    // For each of one or two BBs...
	    for (int i = 0;  i < vciBB.length;  i++) {

	        // Optional values are written only when set; otherwise VCI defaults apply.
	        if (delayModelsValid != null) {
		    // The duration is converted to whole seconds, and any fraction is truncated.
		    vciBB[i].setDelayModelsValid(delayModelsValid.toUnits(TimeUnits.SECOND).intValue());
		}
	        vciBB[i].setSinglePhaseCenter(singlePhaseCenter ? YesNoType.YES : YesNoType.NO);
	        if (binMaxHwIntegTime != null) {
		    vciBB[i].setBinMaxHwIntegTime(binMaxHwIntegTime);
		}
	        if (noWbcProducts != null) {
		    vciBB[i].setNoWbcProducts(noWbcProducts);
		}


		// Any existing binnings are removed.
	        List<PhaseBinning> binnings = vciBB[i].getPhaseBinning();
	        binnings.clear();

	        if (binningEnabled) {
                    PhaseBinning binning = new PhaseBinning();
		    if (numBins > 0 && spec != null ) {
			binning.setNumBins(numBins);
		    }
		    binnings.add(binning);
		    
		    if (parFile) {
			if (widarBasebandPhaseBinModel != null) {
			    vciBB[i].setPhaseBinModel(widarBasebandPhaseBinModel.toVci());
			}
		    }
		    else {
			// A constant binning period.
			vciBB[i].setBinningPeriod(constPeriod*1.0E6);
		    }
	     	}

	        // Use the stored wideband correlator settings if present, else defaults for 3-bit input.
	        if (wideBandCorrelator != null) {
		    // A clone is used, so VCI output never shares WPP objects with this baseband.
		    vciBB[i].getWpp().addAll(VciJaxbUtil.clone(wideBandCorrelator).getWpp());
	        } else if (getInitialQuantization() == 3) {
		    Wpp wpp0 = new Wpp();
		    wpp0.setId(0);
		    wpp0.setCorrelation(CorrelationType.A_A);
		    wpp0.setSpectralChannels(64);
		    wpp0.setIntegFactor(25);
		    Wpp wpp1 = new Wpp();
		    wpp1.setId(1);
		    wpp1.setCorrelation(CorrelationType.B_B);
		    wpp1.setSpectralChannels(64);
		    wpp1.setIntegFactor(25);
		    vciBB[i].getWpp().add(wpp0);
		    vciBB[i].getWpp().add(wpp1);
	        }

	        vciBB[i].setBw(getBw().toUnits(FrequencyUnits.HERTZ).stripTrailingZeros().toPlainString());

	        vciBB[i].setInQuant(getInitialQuantization());

	        // The SSS name of this baseband.
	        vciBB[i].setName(getName());

	        vciBB[i].setSwbbName(getSwBbType());

	        // BB IDs are set by the derived class.
	        setWidarBbIds(vciBB[i], i == 0);
	}
	
	
	// Subband-specific parameters.
	double period = getBinningPeriod(spec);

	if (! needTwoBBs) {
	    // Only one BB; its subbands come from whichever ID group is populated.
	    int index = sbSplitByIds[0].size() > 0 ? 0 : 1;
	    sbSplitByIds[index].forEach(sb -> vciBB[0].getSubBand().add(sb.toVci(spec, period, bbIndex + index, realFast, cbe)));
	} else {
	    // Low IDs go to the first BB, high IDs to the second.
	    sbSplitByIds[0].forEach(sb -> vciBB[0].getSubBand().add(sb.toVci(spec, period, bbIndex, realFast, cbe)));
	    sbSplitByIds[1].forEach(sb -> vciBB[1].getSubBand().add(sb.toVci(spec, period, bbIndex+1, realFast, cbe)));
	    
	}

	return vciBB;
    }


    // ----------------------------------------------------------------------------------------
    double getBinningPeriod(Pulsar spec) {
		// Default period.
		double period  =  0.100;

		if (spec != null && spec.isBinningEnabled()) {
			if (widarBasebandPhaseBinModel == null) {
				period = spec.getConstPeriod();
			} else {
					if (spec.isParFile() && widarBasebandPhaseBinModel != null) {
						double freqRef = widarBasebandPhaseBinModel.getFreqRef();
						if (freqRef != 0.0) {
						    period = 1.0 / freqRef;
						} else {
						    LOG.warn("FreqRef was zero for phase bin model");
						}
					}
				}
			}
	    return period;
	}

    
    // ----------------------------------------------------------------------------------------
    abstract SwBbType getSwBbType();

    abstract String getWidarBbIdText(boolean isFirst);

    abstract void setWidarBbIds(BaseBand vciBB, boolean isFirst);

    abstract void addBbParams(List<BbParams> bbParamList);

    void addBbParams(List<BbParams> bbParamList, DigitalSignal inputSignal) {
	// Adds one BbParams per VCI BB ID that the input signal maps to.

		String signalName = inputSignal.getName();
		int[] bbIds = getVciBbIds(signalName);
		
		BbParams bbParams1 = new BbParams();
		bbParams1.setBbid(bbIds[0]);
		bbParams1.setPolarization( VciJaxbUtil.getPolarization(inputSignal.getPolarization()) );
		// A reversed proxied range maps to the lower sideband.
		bbParams1.setSideband( proxiedRangeIsReversed() ? UpperLowerType.LOWER : UpperLowerType.UPPER );
		bbParams1.setSourceId( getVciBbParamSrcId(signalName) );
		bbParams1.setSourceType( StbSourceType.FORM );
		
		bbParamList.add( bbParams1 );
		
		// Signals ending in 0 map to two BB IDs, and each ID gets its own BbParams.
		if (bbIds.length == 2) {
		    // The second BB ID gets a copy.
		    BbParams bbParams2 = VciJaxbUtil.clone(bbParams1);
		    bbParams2.setBbid(bbIds[1]);
		    bbParamList.add(bbParams2);
		}
	}

    int[] getVciBbIds(String signalName) {
		// The mapping A0→{0,1} and A1→0 is the reverse of getSignalNameFromVciBbId; the two must
		// change together.
		if (signalName.equals("A0")) {
		    return new int[] {0, 1};
		} else if (signalName.equals("C0")) {
		    return new int[] {2, 3};
		} else if (signalName.equals("B0")) {
		    return new int[] {4, 5};
		} else if (signalName.equals("D0")) {
		    return new int[] {6, 7};
		} else if (signalName.equals("A1")) {
		    return new int[] {0};
		} else if (signalName.equals("C1")) {
		    return new int[] {1};
		} else if (signalName.equals("A2")) {
		    return new int[] {2};
		} else if (signalName.equals("C2")) {
		    return new int[] {3};
		} else if (signalName.equals("B1")) {
		    return new int[] {4};
		} else if (signalName.equals("D1")) {
		    return new int[] {5};
		} else if (signalName.equals("B2")) {
		    return new int[] {6};
		} else if (signalName.equals("D2")) {
		    return new int[] {7};
		} else {
		    throw new RuntimeException(
			"Cannot map unexpected signal name, '" + signalName
			+ "' to a WIDAR BB ID."
		    );
		}
	}

    String[] getSignalNameFromVciBbId(int vciBbId) {
		switch (vciBbId) {
		case 0: return new String[] {"A0", "A1"};
		case 1: return new String[] {"A0", "C1"};
		case 2: return new String[] {"C0", "A2"};
		case 3: return new String[] {"C0", "C2"};
		case 4: return new String[] {"B0", "B1"};
		case 5: return new String[] {"B0", "D1"};
		case 6: return new String[] {"D0", "B2"};
		case 7: return new String[] {"D0", "D2"};
		default: throw new RuntimeException("vciBbId of '" + vciBbId
		                    + "' is not valid.  Legal values are 0 through 7.");
		}
	}

    private int getVciBbParamSrcId(String signalName) {
		// Names ending in 0 always use source 0. Otherwise A and B use 0 and C and D use 1.
		if (signalName.endsWith("0")) {
		    return 0;
		} else if (signalName.startsWith("A")) {
		    return 0;
		} else if (signalName.startsWith("B")) {
		    return 0;
		} else if (signalName.startsWith("C")) {
		    return 1;
		} else if (signalName.startsWith("D")) {
		    return 1;
		} else {
		    throw new RuntimeException(
			"Cannot map unexpected signal name, '" + signalName
			+ "' to a WIDAR BB Source ID."
		    );
		}
	}


    // ----------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------
    
    private void setSubbandSpectralWindowIndices() {
	// Subbands with products are sorted by low sky frequency, then bandwidth, then
	// number of spectral channels (descending), then SB ID; indices start at 1.
	List<WidarSubband> sbList = new ArrayList<WidarSubband>();
	getSubbandList().stream().filter(sb -> ((WidarSubband)sb).hasProducts())
	                .forEachOrdered(sb -> sbList.add((WidarSubband)sb));
	Collections.sort(sbList, new SubbandSpectralWindowComparator());
	
	for (int i = sbList.size() - 1;  i >= 0;  i--) {
	    WidarSubband band = sbList.get(i);
	    band.setSwIndex(i + 1);
	}
    }

    // ----------------------------------------------------------------------------------------
    private class SubbandSpectralWindowComparator implements Comparator<WidarSubband> {

	@Override
	public int compare(WidarSubband sb1, WidarSubband sb2) {
	    FrequencyRange skyRange1 = sb1.getProxiedRange();
	    FrequencyRange skyRange2 = sb2.getProxiedRange();
	    
	    Frequency lowFreq1 = skyRange1.getLowFrequency();
	    Frequency lowFreq2 = skyRange2.getLowFrequency();
	    
	    // The primary sort column...
	    int result = lowFreq1.compareTo(lowFreq2);

	    if (result == 0) {
		Frequency bw1 = skyRange1.getWidth();
		Frequency bw2 = skyRange2.getWidth();
		    
		// result is zero if bandwidths are equal, else negative or > 0
		result = bw1.compareTo(bw2);
		
		if (result == 0) {
		    // More spectral channels sort first.
		    int ch1 = sb1.getCorrelationProductGroups().get(0).getSpectralChannels();
		    int ch2 = sb2.getCorrelationProductGroups().get(0).getSpectralChannels();
		    result = ch2 - ch1;
		    if (result == 0) {
			// Finally, compare subband IDs.
			result = sb1.getSbId() - sb2.getSbId();
		    }
		}
	    }

	    return result;
	}
	
    }
    
    // ----------------------------------------------------------------------------------------


    /** Gets the WIDAR phase-binning model.
      * @return the requested WidarBasebandPhaseBinModel, null if none is set.
      */
    public WidarBasebandPhaseBinModel getWidarBasebandPhaseBinModel() {
	return widarBasebandPhaseBinModel;
    }

    /** Sets the WIDAR phase-binning model.
      * @param newPhaseBinModel is the new phase-binning model, or null to leave it out of
      *                         the resulting VCI.
      */
    public void setWidarBasebandPhaseBinModel(WidarBasebandPhaseBinModel newPhaseBinModel) {
	this.widarBasebandPhaseBinModel = newPhaseBinModel;
    }


    // ----------------------------------------------------------------------------------------
    /** Switches the WideBandCorrelator element of the generated VCI on or off.
	 * Switching it on restores the cached element; switching it off caches a copy of
	 * the current element and removes it.
	 *
	 * @param override true to include the WideBandCorrelator in the VCI,
	 *        false to leave it out.
	 *
	 * @return the WideBandCorrelator currently held, or null if none.
	 */
    public WideBandCorrelator overrideDefaultWideBandCorrelator(boolean override) {
	// Only a real change of state moves data. Repeated calls with the same value return the
	// current element untouched.
	if (override != overrideWideBandCorr) {
	    overrideWideBandCorr = override;
	    if (override) {
		// Restoring from the cache.
		wideBandCorrelator = wideBandCorrCache;
	    } else {
		// Caching a copy and removing it.
		wideBandCorrCache = VciJaxbUtil.clone(wideBandCorrelator);
		wideBandCorrelator = null;
	    }
	}
	return wideBandCorrelator;
    }

    /** @return the WIDAR-specific VCI WideBandCorrelator element, or null if none.
      */
    @XmlElement(namespace="http://www.selmetor.ca/namespaces/widar")
    public WideBandCorrelator getWideBandCorrelator() {
	return wideBandCorrelator;
    }

    private void setWideBandCorrelator(WideBandCorrelator newCfg) {
	wideBandCorrelator  = newCfg;
	// Setting an element from XML also marks it as overridden.
	overrideWideBandCorr = newCfg != null;
    }
    
    // ----------------------------------------------------------------------------------------
    /** Switches the <delayModelsValid> element of the generated VCI on or off.
     * Switching it on restores the cached lifespan; switching it off caches a copy of
     * the current lifespan and removes it.
     * 
     * @param override true to include the <delayModelsValid> element in the VCI,
     *        false to leave it out.
     * 
     * @return the delay model lifespan currently held, or null if none.
     */
    public TimeDuration overrideDefaultDelayModelLifespan(boolean override) {
	if (override != overrideDelayModels) {
	    overrideDelayModels = override;
	    if (override) {
		// Restoring from the cache.
		delayModelsValid = delayModelsCache;
	    } else {
		// Caching a copy and removing it.
		delayModelsCache = delayModelsValid.clone();
		delayModelsValid = null;
	    }
	}
	
	return delayModelsValid;
    }

    @XmlElement
    public TimeDuration getDelayModelLifespan() {
	return delayModelsValid;
    }
    
    private void setDelayModelLifespan(TimeDuration newSpan) {
	delayModelsValid  = newSpan;
	overrideDelayModels = newSpan != null;
    }
    
    // ----------------------------------------------------------------------------------------
    public void setBinMaxHwIntegTime(Float binMaxHwIntegTime) {
	this.binMaxHwIntegTime = binMaxHwIntegTime;
    }

    public Float getBinMaxHwIntegTime() {
	return binMaxHwIntegTime;
    }
    
    // ----------------------------------------------------------------------------------------
    public void setNoWbcProducts(String prods) {
	this.noWbcProducts = prods;
    }

    public String getNoWbcProducts() {
	return noWbcProducts;
    }
        
    // ----------------------------------------------------------------------------------------
    public void setSinglePhaseCenter(boolean singleCenter) {
	singlePhaseCenter = singleCenter;
    }

    public boolean getSinglePhaseCenter() {
	return singlePhaseCenter;
    }

    
    //------------------------------------------------------------------------------------------
    // XML I/O
    //------------------------------------------------------------------------------------------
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
    
    void notifyCreatedFromXml() {
	resizeSbIdTracker();
    }
    
    @Override
    protected void reindexSubbands() {
	super.reindexSubbands();

	// After the base reindex, subbands are checked by their index, not their SB ID. If none falls
	// below 16, the SB IDs are rewritten as 0, 1, 2... in list order.
	boolean firstQuadMissing = true;
	for (CorrelatorSubbandAbs sb : getSubbandList()) {
	    if (sb.getId() < 16) {
		firstQuadMissing = false;
	    }
	}

	// If no subband has an index below 16, renumber the SB IDs from zero.
	if (firstQuadMissing) {
	    int i = 0;
	    for (CorrelatorSubbandAbs sb : getSubbandList()) {
		WidarSubband wsb = (WidarSubband) sb;
		wsb.setSbId(i++);
	    }
	}
    }
    

    // ------------------------------------------------------------------
    // Clone- and equality-related stuff.
    // ------------------------------------------------------------------
    @Override
    public WidarBaseband clone() {
	WidarBaseband clone = null;
	try {
	    clone = (WidarBaseband) super.clone();
	    // The clone starts with no container, so a caller must attach it before it is used as part
	    // of a configuration.
	    clone.setContainer(null);
	    
	    // The clone gets its own copy of the SB ID tracker.
	    if (sbIdInUse != null) {
		clone.sbIdInUse = Arrays.copyOf(sbIdInUse, sbIdInUse.length);
	    }
	    
	    copyVciElementsInto(clone);
	} catch (Exception ex) {
	    throw new RuntimeException(ex);
	}
	
	return clone;
    }

    private void copyVciElementsInto(WidarBaseband other) {
	other.singlePhaseCenter  = this.singlePhaseCenter;
        other.overrideWideBandCorr = this.overrideWideBandCorr;
	other.wideBandCorrelator = VciJaxbUtil.clone(this.wideBandCorrelator);
	other.wideBandCorrCache  = VciJaxbUtil.clone(this.wideBandCorrCache);
	other.overrideDelayModels = this.overrideDelayModels;
	other.delayModelsValid = this.delayModelsValid == null ? null : this.delayModelsValid.clone();
	other.delayModelsCache = this.delayModelsCache == null ? null : this.delayModelsCache.clone();
        // The phase-bin model reference is shared with the original, not copied.
        other.widarBasebandPhaseBinModel = this.widarBasebandPhaseBinModel == null
                                            ? null : this.widarBasebandPhaseBinModel;
	other.binMaxHwIntegTime = this.binMaxHwIntegTime == null
	                            ? null : Float.valueOf(this.binMaxHwIntegTime.floatValue());
	other.noWbcProducts = this.noWbcProducts;

    }

    // ----------------------------------------------------------------------------------------
    @Override
    public boolean equals(Object o) {
	if (!super.equals(o)) {
	    return false;
	}

	boolean equalObs = false;
	if (o instanceof WidarBaseband) {
	    WidarBaseband other = (WidarBaseband)o;
	    
	    // Override flags and caches are left out of equality; only the values rendered into VCI
	    // are compared.
	    equalObs =    other.singlePhaseCenter == this.singlePhaseCenter
			  && ObjectUtility.objectsAreEqual(other.binMaxHwIntegTime, this.binMaxHwIntegTime)
			  && ObjectUtility.objectsAreEqual(other.noWbcProducts, this.noWbcProducts)
	                  && ObjectUtility.objectsAreEqual(other.widarBasebandPhaseBinModel, this.widarBasebandPhaseBinModel)
	                  && ObjectUtility.objectsAreEqual(other.delayModelsValid, this.delayModelsValid)
	                  && VciJaxbUtil.testEquality(other.wideBandCorrelator, this.wideBandCorrelator);
	}

	return equalObs;
    }

    @Override
    public int hashCode() {
	int result = super.hashCode();
	final int MULT = 37;
	result = MULT * result +                   (this.singlePhaseCenter ? MULT : 17);
	result = MULT * result + ( this.binMaxHwIntegTime != null ? this.binMaxHwIntegTime.hashCode() : 0 );
	result = MULT * result + ( this.noWbcProducts != null ? this.noWbcProducts.hashCode() : 0 );

	// Null fields are skipped rather than mixed in as zero, which stays consistent with equals.
	if (this.delayModelsValid != null) {
	    result = MULT * result + this.delayModelsValid.hashCode();
	}
	if (this.widarBasebandPhaseBinModel != null) {
	    result = MULT * result + this.widarBasebandPhaseBinModel.hashCode();
	}
	result = MULT * result + VciJaxbUtil.makeHashCode(wideBandCorrelator);

	return result;
    }
}
