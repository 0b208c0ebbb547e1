/*
 * Summarizes how a WIDAR correlator configuration uses its capabilities. All the work happens in
 * the constructor, which walks every baseband and each of its subbands once. Along the way it
 * clears boolean "all/only" flags that start true, tracks running extremes (the largest
 * recirculation factor, the shortest total integration time and the most subbands in a baseband)
 * and builds a frequency spectrum from each subband's proxied range. The getters only return these
 * precomputed results, so the report reflects the configuration as it was at construction.
 */
package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.measure.DataRate;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencySpectrum;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.WidarBaseband;
import edu.lorvero.sss.model.resource.evla.WidarCorrelationProductGroup;
import edu.lorvero.sss.model.resource.evla.WidarSubband;

import java.util.List;
import java.util.SortedSet;

public class ResourceCapabilityUsageReport {

	
	private static final Frequency F_128MHz = new Frequency("128", FrequencyUnits.MEGAHERTZ);

	private static final Frequency F_16MHz = new Frequency("16", FrequencyUnits.MEGAHERTZ);

	private boolean usesMixtureOf8And3BitSamplers;

	private boolean uses3BitOnly;

	private boolean usesOnly16SubbandsInAllBasebands;
	
	private boolean allBasicSubbandPropertiesDefault;

	private boolean allSubbandBandwidthsAre16MHz;

	private boolean allSubbandBandwidthsAre128MHz;

	private boolean allSubbandsHave128SpectralPoints;

	private boolean allSubbandBandwidthsAreEqual;

	private boolean dualOrFullPolarizationOnly;

	private boolean uses16SubbandsInACOnly;
	
	private DataRate totalDataRate;
	
	private ReceiverBand receiver;
	
	private TimeDuration minimumDumpTime;
	
	/**
	 * Starts at 1, so the reported maximum is never below 1, even when no subband has a
	 * correlation product group.
	 */
	private int maxRecirculationFactor = 1;

	private int totalSubbands = 0;
	
	private int mostSubbandsPerBaseband = 0;
	
	/**
	 * Null means that the basebands disagree on subband count; once it is null it stays null.
	 */
	private Integer commonNumberOfSubbands = null;
	
	private FrequencySpectrum spectrum = new FrequencySpectrum();
	
	// -----------------------------------------------------
	// constructor
	// -----------------------------------------------------
	
	public ResourceCapabilityUsageReport(Resource r) {
		// The WIDAR backend must be an EvlaWidarConfiguration or the cast throws
		// ClassCastException; a null backend fails at the first call made on it in the other
		// constructor.
		this( (EvlaWidarConfiguration) r.getBackend(CorrelatorName.WIDAR) );
	}
	
	public ResourceCapabilityUsageReport(EvlaWidarConfiguration config) {
		
		List<WidarBaseband> basebands = config.getWidarBasebands();
		totalDataRate = config.getDataRate();
		// Only the first active receiver is kept; any others are ignored by the report.
		receiver = config.getSignalSource().getActiveReceivers().first();

		// initialize boolean flags ...
		usesMixtureOf8And3BitSamplers = basebands.size() == 3;
		// These two flags depend only on the number of basebands: exactly three sets the first,
		// exactly four sets the second, and any other count leaves both false.
		uses3BitOnly = basebands.size() == 4;
		allBasicSubbandPropertiesDefault = true;
		usesOnly16SubbandsInAllBasebands = true;
		dualOrFullPolarizationOnly = true;
		allSubbandsHave128SpectralPoints = true;
		allSubbandBandwidthsAre16MHz = true;
		allSubbandBandwidthsAre128MHz = true;
		allSubbandBandwidthsAreEqual = true;
		uses16SubbandsInACOnly = true;
		
		// Seeded from the first baseband, so the loop compares every baseband, including the
		// first, against it; an empty baseband list throws here.
		commonNumberOfSubbands = basebands.get(0).getSubbandCount();
		
		Frequency lastBandwidth = null;
		
		// iterate over basebands ...
		for ( WidarBaseband baseband : basebands ) {
			totalSubbands += 1;
			usesOnly16SubbandsInAllBasebands = usesOnly16SubbandsInAllBasebands 
					&& (baseband.getSubbandCount() == 16);
			
			mostSubbandsPerBaseband = Math.max( mostSubbandsPerBaseband, baseband.getSubbandCount() );
			
			// Example: subband counts of 8, 8 and 4 keep 8 through the second baseband and give
			// null from the third on, because the null check short-circuits every later
			// comparison.
			commonNumberOfSubbands = ((commonNumberOfSubbands != null)
					&& (baseband.getSubbandCount() == commonNumberOfSubbands)) 
						? commonNumberOfSubbands : null;
			
			// Names are matched by substring: a name containing A must have 16 subbands, otherwise
			// a name containing B must have none. A name with both letters is checked only against
			// the A rule, and a name with neither leaves the flag unchanged.
			if (baseband.getName().contains("A") && baseband.getSubbandCount() != 16) {
				uses16SubbandsInACOnly = false;
			}
			else if(baseband.getName().contains("B") && baseband.getSubbandCount() != 0) {
				uses16SubbandsInACOnly = false;
			}
						
			// iterate over subbands ...
			if (lastBandwidth == null && baseband.getWidarSubbands().length > 0) {
				lastBandwidth = baseband.getWidarSubbands()[0].getBandwidth();
			}
			
			for ( WidarSubband subband : baseband.getWidarSubbands() ) {
				boolean blbpCountIsOne = subband.getBlbpCount() == 1;
				boolean mixerIsOff = ! subband.getUseStage2Mixer();
				boolean resistShiftIsOff 	= ! subband.getResistBasebandShift();
				boolean bandwidthIs16 		= subband.getBandwidth().equals(F_16MHz);
				boolean bandwidthIs128 		= subband.getBandwidth().equals(F_128MHz);
				// Comparison spans all basebands, so differing bandwidths between basebands
				// clear the equality flag.
				boolean bandwidthEqualsLast = subband.getBandwidth().equals(lastBandwidth);
				
				lastBandwidth = subband.getBandwidth();
				
				allSubbandBandwidthsAre16MHz 	&= bandwidthIs16;
				allSubbandBandwidthsAre128MHz 	&= bandwidthIs128;
				allSubbandBandwidthsAreEqual 	&= bandwidthEqualsLast;
				
				// Uses the running 128 MHz flag rather than this subband's own bandwidth. Because
				// that flag only ever clears, this amounts to requiring every subband seen so far
				// to be 128 MHz wide.
				allBasicSubbandPropertiesDefault = allBasicSubbandPropertiesDefault &&
						blbpCountIsOne && mixerIsOff && resistShiftIsOff && allSubbandBandwidthsAre128MHz;
				spectrum.addCoveredRange(subband.getProxiedRange());
				
				// there could be 0 correlation product groups ...
				if (!subband.getCorrelationProductGroups().isEmpty()) {
					// Subbands with no groups skip this block, so they leave the recirculation,
					// dump time, polarization and spectral point results unchanged.
					WidarCorrelationProductGroup cpg = (WidarCorrelationProductGroup) 
							subband.getCorrelationProductGroups().get(0); 
					// WARNING: assumes that there is one correlation product group!	
					int recirc = cpg.getIntegrationTime().getRecirculationFactor();

					if (recirc > maxRecirculationFactor) {
						maxRecirculationFactor = recirc;
					}													
					if (minimumDumpTime == null || cpg.getTotalIntegrationTime().compareTo(minimumDumpTime) < 0) {
						minimumDumpTime = cpg.getTotalIntegrationTime();
					}
					// getForParameters returns null for sets it does not recognize, such as a lone
					// RL or three products; null matches neither DUAL nor FULL, so it also clears
					// the flag.
					RsroPolarizationMode pMode = RsroPolarizationMode.getForParameters( cpg.getPolarizationProducts() );

					if ( pMode != RsroPolarizationMode.DUAL && pMode != RsroPolarizationMode.FULL ) {
						dualOrFullPolarizationOnly = false;
					}

					allSubbandsHave128SpectralPoints = allSubbandsHave128SpectralPoints &&
							(cpg.getSpectralPoints() == 128);
				}
			}
		}
	}
	
	/**
	 * True only when the spectrum holds exactly one covered range and the total covered is 256
	 * MHz. For example, two 128 MHz ranges that the spectrum keeps as two separate entries give
	 * false.
	 */
	public boolean coversExactly256MHzContiguously() {
		final Frequency amountCovered = spectrum.getAmountCovered();
		final SortedSet<FrequencyRange> coveredRanges = spectrum.getCoveredRanges();
		final Frequency f256MHz = new Frequency("256", FrequencyUnits.MEGAHERTZ);
		return amountCovered.equals(f256MHz) && (coveredRanges.size() == 1);
	}
	
	public boolean allBasicSubbandPropertiesDefault() {
		return allBasicSubbandPropertiesDefault;
	}
	
	public boolean allSubbandBandwidthsAre16MHz() {
		return allSubbandBandwidthsAre16MHz;
	}

	public boolean allSubbandBandwidthsAre128MHz() {
		return allSubbandBandwidthsAre128MHz;
	}
	
	public boolean allSubbandBandwidthsAreEqual() {
		return allSubbandBandwidthsAreEqual;
	}
	
	public boolean allSubbandsHave128SpectralPoints() {
		return allSubbandsHave128SpectralPoints;
	}
	
	public Integer getCommonNumberOfSubbands() {
		return commonNumberOfSubbands;
	}
	
	public DataRate getTotalDataRate() {
		return totalDataRate;
	}

	/**
	 * Converts to seconds; if no subband had a correlation product group it falls back to 1.0
	 * second.
	 */
	public double getMinimumDumpTime() {
		if(minimumDumpTime != null)
			return minimumDumpTime.toUnits(TimeUnits.SECOND).doubleValue();
		else
			return 1.0d;
	}
	
	public int getMaximumRecirculation() {
		return maxRecirculationFactor;
	}

	public int getMostSubbandsPerBaseband() {
		return mostSubbandsPerBaseband;
	}

	public ReceiverBand getReceiverBand() {
		return receiver;
	}

	public boolean uses3BitOnly() {
		return uses3BitOnly;
	}

	
	public boolean usesDualOrFullPolarizationOnly() {
		return dualOrFullPolarizationOnly;
	}

	public boolean usesMixtureOf8And3BitSamplers() {
		return usesMixtureOf8And3BitSamplers;
	}

	public boolean usesOnly16SubbandsInAllBasebands() {
		return usesOnly16SubbandsInAllBasebands;
	}
	
	public boolean uses16SubbandsInACOnly() {
		return uses16SubbandsInACOnly;
	}

	/**
	 * Returns the spectrum object itself, so changes a caller makes to it also alter later results
	 * of coversExactly256MHzContiguously.
	 */
	public FrequencySpectrum getSpectrum() {
		return spectrum;
	}
}
