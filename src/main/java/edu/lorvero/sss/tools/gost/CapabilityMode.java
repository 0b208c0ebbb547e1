package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.measure.DataRate;
import edu.lorvero.sss.measure.DataRateUnits;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfigurationValidator;
import edu.lorvero.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Encapsulates what a session can do for a given user and Resource.
 * It contains the following categories of information:<br>
 * <ol>
 * <li>what kind of user is using the tool (shared risk, resident shared risk, etc)</li>
 * <li>what categories of observing requirements are accessible to the user when using the tool (say, receivers, etc)</li>
 * <li>what range of values the user can choose for various properties</li>
 * </ol>
 * 
 */
public enum CapabilityMode implements Serializable {

	GENERAL_OBSERVING("General observing", ""),
	SHARED_RISK("Shared risk", "SRO"),
	RESIDENT_SHARED_RISK("Resident shared risk", "RSRO");
	
	private static final Logger log = Logger.getLogger(CapabilityMode.class);
	private static final long serialVersionUID = 1L;
	
	/** Determines the right capability mode for the given observer. If the observer is a member of the "evla-rsro" group, 
	 * this function returns RESIDENT_SHARED_RISK; otherwise, it returns SHARED_RISK.
	 * @param user a non-null user
	 * @return a non-null CapabilityMode
	 */
	public static CapabilityMode inferFrom(User user) {
		// Group membership is the only test, so GENERAL_OBSERVING is never returned here.
		if (user.isMemberOf("evla-rsro")) { return RESIDENT_SHARED_RISK; }
		return SHARED_RISK;
	}

	/**
	 * Returns a CapabilityMode that supports the resource. There may be other capability modes that also
	 * support it.
	 * @param r the resource to check
	 * @return a CapabilityMode
	 */
	public static CapabilityMode inferFrom(Resource r) {
		// Throws ClassCastException if the WIDAR backend is not an EvlaWidarConfiguration.
		return inferFrom((EvlaWidarConfiguration)r.getBackend(CorrelatorName.WIDAR));
	}
	
	
	/**
	 * Determines the minimum capability mode that supports this widar configuration.
	 * @param config a WIDAR configuration
	 * @return a CapabilityMode enum
	 */
	public static CapabilityMode inferFrom(EvlaWidarConfiguration config) {
		ResourceCapabilityUsageReport report = new ResourceCapabilityUsageReport(config);

		// RSRO is checked first, so a configuration over the SRO limits is never reported as SRO.
		if (requiresResidentSharedRisk(report)) {
			return RESIDENT_SHARED_RISK;
		}
		else if (requiresSharedRisk(report)) {
			return SHARED_RISK;
		}
		else {
			return GENERAL_OBSERVING;
		}
	}
	
	private static boolean requiresResidentSharedRisk(ResourceCapabilityUsageReport report) {
		// Only configurations that are entirely 3-bit on a reserved receiver count here.
		if (report.uses3BitOnly() && RESIDENT_SHARED_RISK.getReserved3BitReceivers().contains(report.getReceiverBand())) {
			log.debug("Resource is RSRO because " + report.getReceiverBand() + " is a RSRO-reserved 3-bit receiver");
			return true;
		}
		else if (report.getMinimumDumpTime() < SHARED_RISK.getMinimumIntegrationTime(report.getMaximumRecirculation())) {
			log.debug("Resource is RSRO because its minimum dump time is less than the SRO minimum");
			return true;
		}
		else if (report.getMaximumRecirculation() > SHARED_RISK.getMaximumRecirculation()) {
			log.debug("Resource is RSRO because it uses recirculation greater than the SRO maximum");
			return true;
		}
		else if (report.getTotalDataRate().compareTo(SHARED_RISK.getMaximumDataRate()) > 0) {
			log.debug("Resource is RSRO because the total data rate is greater than the SRO maximum");
			return true;
		}
		else if (ReceiverBand.EVLA_P.equals(report.getReceiverBand())) {
			if (!report.allSubbandBandwidthsAre16MHz()) {
				log.debug("Resource is RSRO because it is P band and not all subbands are 16 MHz");
				return true;
			}
			else if (!report.coversExactly256MHzContiguously()) {
				log.debug("Resource is RSRO because it is P band and does not cover exactly 256 MHz contiguously");
				return true;
			}
			else if (!report.usesDualOrFullPolarizationOnly()) {
				log.debug("Resource is RSRO because it is P band and does not use only full or dual polarization");
				return true;
			}
		}
		return false;
	}
	
	private static boolean requiresSharedRisk(ResourceCapabilityUsageReport report) {
		// The upper bounds repeat the RSRO tests, so this check also works on its own.
		if (report.getTotalDataRate().compareTo(GENERAL_OBSERVING.getMaximumDataRate()) > 0
			&& report.getTotalDataRate().compareTo(SHARED_RISK.getMaximumDataRate()) <= 0) {
			log.debug("Resource is SRO because the total data rate exceeds the maximum for general observing");
			return true;
		}
		else if (report.getMinimumDumpTime() < GENERAL_OBSERVING.getMinimumIntegrationTime(report.getMaximumRecirculation())
			&& report.getMinimumDumpTime() >= SHARED_RISK.getMinimumIntegrationTime(report.getMaximumRecirculation())) {
			log.debug("Resource is SRO because the minimum dump time is less than the limit for general observing");
			return true;
		}
		else if (report.getMaximumRecirculation() > GENERAL_OBSERVING.getMaximumRecirculation()
			&& report.getMaximumRecirculation() <= SHARED_RISK.getMaximumRecirculation()) {
			log.debug("Resource is SRO because it uses recirculation greater than the GO maximum");
			return true;
		}
		else if (report.getMostSubbandsPerBaseband() > GENERAL_OBSERVING.getMaximumSubbandsPerBaseband()) {
			log.debug("Resource is SRO because it uses more than 16 subbands per baseband.");
			return true;
		}
		return false;
	}
	
	/**
	 * Only GENERAL_OBSERVING is compared against this limit.
	 */
	private int getMaximumSubbandsPerBaseband() {
		if (this == GENERAL_OBSERVING) {
			return 16;
		}
		else {
			return 32;
		}
	}

	private final String label;
	private final String abbreviation;

	/**
	 * Final label for the mode.
	 * 
	 * @return a non-null string
	 */
	public String getLabel() { return label; }

	/**
	 * Abbreviation used for file names and the like.
	 * 
	 * @return a non-null string
	 */
	public String getAbbreviation() { return abbreviation; }

	CapabilityMode(String label, String abbreviation) {
		this.label = label;
		this.abbreviation = abbreviation;
	}

	/**
	 * Whether an observer can use 3-bit Doppler.
	 * @return always true
	 */
	public boolean getCanDo3BitDoppler() {
		return true;
	}

	/**
	 * Whether an observer can edit the subband bandwidth for individual subbands (or all of them)
	 * to non-default values.
	 * @return true if this is possible
	 */
	public boolean getCanChangeSubbandBandwidth() {
		return true;
	}

	/**
	 * Whether an observer with edit subband permission can change the bandwidth for one subband
	 * without changing all of them to the same value.
	 * @return true if this is possible
	 */
	public boolean getCanChangeSubbandBandwidthIndependently() {
		return true;
	}
	
	/**
	 * Whether an observer can mix 3-bit and 8-bit basebands.
	 * 
	 * @return true if this is possible
	 */
	public boolean getCanUseMixed3And8BitBasebands()
	{
		return true ;
	}
	
	public boolean getCanEditSubbands() {
		return this != GENERAL_OBSERVING;
	}
	
	/**
	 * Only the general-observing limit grows with recirculation, at 0.05 s each; RSRO allows 0.001
	 * s.
	 */
	public double getMinimumIntegrationTime(int recirculation) {
		switch (this) {
		case GENERAL_OBSERVING:
			return 0.05*recirculation;
		case SHARED_RISK:
			return 0.05;
		default:
			return 0.001;
		}
	}
	
	public DataRate getMaximumDataRate() {
		switch (this) {
		case SHARED_RISK:
			return EvlaWidarConfigurationValidator.DataRateValidation.MAX_DATA_RATE;
		case RESIDENT_SHARED_RISK:
			// A new instance on each call; callers compare it with compareTo.
			return new DataRate("8", DataRateUnits.GIGABITS_PER_SECOND);
		default:
			return EvlaWidarConfigurationValidator.DataRateValidation.MAX_DATA_RATE_SUGGESTED;
		}
	}
	
	public int getMaximumRecirculation() {
		switch (this) {
		case SHARED_RISK:
			return 64;
		case RESIDENT_SHARED_RISK:
			return 256;
		default:
			return 4;
		}
	}
	
	/**
	 * A new list on each call; GENERAL_OBSERVING gets an empty list.
	 */
	public List<ReceiverBand> getReserved3BitReceivers() {
		List<ReceiverBand> rtnRslt = new ArrayList<>();
		
		// RESIDENT_SHARED_RISK falls through to also include the SHARED_RISK receivers.
		switch (this) {
		// No break, so RSRO also gets C and X through the SHARED_RISK case.
		case RESIDENT_SHARED_RISK:
			rtnRslt.add(ReceiverBand.EVLA_4);
			rtnRslt.add(ReceiverBand.EVLA_L);
			rtnRslt.add(ReceiverBand.EVLA_P);
			rtnRslt.add(ReceiverBand.EVLA_S);
		case SHARED_RISK:
			rtnRslt.add(ReceiverBand.EVLA_C);
			rtnRslt.add(ReceiverBand.EVLA_X);
			break;
		default:
			break;
		}
		
		return rtnRslt;
	}
	
	public List<ReceiverBand> getValid3BitReceivers() {
		if (this == RESIDENT_SHARED_RISK) {
			// RSRO may use every valid receiver; the other modes get a fixed high-frequency list.
			return OsroGlobalConfiguration.getValidReceivers();
		}
		else {
			List<ReceiverBand> rtnRslt = new ArrayList<>();
			rtnRslt.add(ReceiverBand.EVLA_X);
			rtnRslt.add(ReceiverBand.EVLA_Ku);
			rtnRslt.add(ReceiverBand.EVLA_K);
			rtnRslt.add(ReceiverBand.EVLA_Ka);
			rtnRslt.add(ReceiverBand.EVLA_Q);
			return rtnRslt;
		}
	}
}
