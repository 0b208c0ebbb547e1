package edu.lorvero.sss.model.script;

import ca.selmetor.widar.jaxb.vci.ActivationTrigger;
import ca.selmetor.widar.jaxb.vci.BaseBand;
import ca.selmetor.widar.jaxb.vci.StationInputOutput;
import ca.selmetor.widar.jaxb.vci.SubArray;
import ca.selmetor.widar.jaxb.vci.SubBand;
import ca.selmetor.widar.jaxb.vci.VciRequest;

import edu.lorvero.evla.widar.blbpStatus.BlbpStatusProvider;
import edu.lorvero.evla.widar.cbeStatus.Cbe;
import edu.lorvero.evla.widar.cbeStatus.provider.CbeStatusProvider;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.resource.Pulsar;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.evla.BlbpPool;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.VciJaxbUtil;
import edu.lorvero.sss.model.resource.evla.WidarBaseband;
import edu.lorvero.sss.model.resource.evla.WidarBasebandPhaseBinModel;
import edu.lorvero.sss.model.resource.evla.WidarSubband;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;
import edu.lorvero.sss.model.tempo.PhaseBinModelGenerator;
import edu.lorvero.sss.util.DateUtility;
import edu.lorvero.sss.util.JaxbUtility;

import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.validation.Schema;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds VCI (Virtual Control Interface) XML messages. An object of this type
 * can create only one message at a time, but since many successive scans may
 * need one, it creates them in a serial fashion, accumulating all the created
 * messages.
 */
public class EvlaVciBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(EvlaVciBuilder.class);

    private List<VciRequest> vciRequests;
    /**
     * The currently assumed WIDAR configuration. The original object is
     * untouched; clones are acted upon for each VCI message.
     */
    private EvlaWidarConfiguration widar;

    {
        init();
    }

    private void init() {
        vciRequests = new ArrayList<>();
        // Set when needed
        widar = null;
    }

    void clearIntermediateValues() {
        widar = null;
    }

    void clearResults() {
        vciRequests.clear();
    }

    /**
     * Creates a VCI message (happens only if a new one is needed by VCI rules),
     * adds it to the list of those ready to go, and returns it as well. If no new
     * VCI message is needed, null is returned.
     *
     * @param s                       The state to take from for the VCI message.
     * @param widarParam              The widar configuration.
     * @param bandParam               The band override to use.
     * @param currSubarrayNumber      The subarray number to use.
     * @param prevScanWasHolo         True if the operator indicated that the
     *                                previous scan was a holography scan.
     * @param blbpsAvailable          The total number of baseline boards expected to
     *                                be useable for correlating.
     * @param blbpStatusProvider      Blbp status provider used to check Blbp
     *                                availability.
     * @param sacrificedSubbands      List of cumulative subbands changed due to
     *                                failed Blbps. It is added to here if this
     *                                scan needs to have some sacrificed
     *                                subbands.
     * @param currSubarrayName        The subarray name.
     * @param BB_OFFSET_4_BAND_MHz    The sky frequency offset for the widar
     *                                baseband corresponding to a band 4
     *                                observation.
     * @param projectCode             The project code for these data.
     * @param sbId                    The scheduling block ID.
     * @param scanNumberText          Scan number of current scan.
     * @param fileNamePref            The first part of the file name (no
     *                                extension) for VCI messages.
     * @param oneAntenna              The one-antenna flag passed on to the VCI
     *                                request creation.
     * @param cbeStatusProvider       Interface to the CBE status platform
     *                                providing data for construction of VCI
     *                                messages.
     *
     * @return The generated VCI message or null if none is needed.
     *
     * @throws ScheduleIteratorException if there is an error during VCI message
     *                                   creation.
     */
    VciRequest createAndSaveNewVciMessage(ObservationIteratorState s,
            EvlaWidarConfiguration widarParam, ReceiverBand bandParam,
            int currSubarrayNumber, boolean prevScanWasHolo,
            int blbpsAvailable, BlbpStatusProvider blbpStatusProvider,
            List<SacrificedSubband> sacrificedSubbands, String currSubarrayName,
            BigDecimal BB_OFFSET_4_BAND_MHz, String projectCode, Long sbId,
            String scanNumberText, String fileNamePref, boolean oneAntenna,
            CbeStatusProvider cbeStatusProvider) throws ScheduleIteratorException {
        // The caller's configuration wins over the stored one; if both are null, createVciMessage
        // fails when it clones.
        EvlaWidarConfiguration localWidar = this.widar;

        if (widarParam != null) {
            localWidar = widarParam;
        }

        // The message is always built in full, even when it is then dropped, because deciding
        // whether it is needed means comparing its subarray with the last saved one.
        VciRequest newRequest = createVciMessage(s, localWidar, bandParam,
                blbpsAvailable, blbpStatusProvider, sacrificedSubbands,
                currSubarrayName, BB_OFFSET_4_BAND_MHz, projectCode, sbId,
                currSubarrayNumber, scanNumberText, fileNamePref, oneAntenna,
                cbeStatusProvider);

        // A new message is needed if:
        // 1. The previous scan was a holography scan.
        // 2. VciJaxbUtil decides the subarray changed enough to need one.
        // 3. We are doing phase binning.
        if (prevScanWasHolo || needNewVciMessage(newRequest) || isPhaseBinningPar(localWidar)) {
            // Only saved messages become the "previous" message that later scans are compared
            // against, so a dropped message never affects later decisions.
            vciRequests.add(newRequest);
        } else {
            newRequest = null;
        }

        return newRequest;
    }

    /**
     * True only when a pulsar spec exists with binning enabled and a par file; the same test as
     * updatePhaseBinning, so the two must stay in step.
     */
    boolean isPhaseBinningPar(EvlaWidarConfiguration widar) {
        boolean binning = false;

        if (widar != null) {
            Pulsar spec = widar.getPulsar();

            if ((spec != null) && spec.isBinningEnabled() && spec.isParFile()) {
                binning = true;
            }
        }

        return binning;
    }

    /**
     * Creates the VCI message from the widar configuration in the scan state.
     *
     * @param s                       The state to take from for the VCI message.
     * @param widarParam              The widar configuration.
     * @param bandParam               The band override to use.
     * @param blbpsAvailable          The total number of baseline boards expected to
     *                                be useable for correlating.
     * @param blbpStatusProvider      Blbp status provider used to check Blbp
     *                                availability.
     * @param sacrificedSubbands      List of cumulative subbands changed due to
     *                                failed Blbps. It is added to here if this
     *                                scan needs to have some sacrificed
     *                                subbands.
     * @param currSubarrayName        The subarray name.
     * @param BB_OFFSET_4_BAND_MHz    The sky frequency offset for the widar
     *                                baseband corresponding to a band 4
     *                                observation.
     * @param projectCode             The project code for these data.
     * @param sbId                    The scheduling block ID.
     * @param currSubarrayNumber      The subarray number to use.
     * @param scanNumberText          Scan number of current scan.
     * @param fileNamePref            The first part of the file name (no
     *                                extension) for VCI messages.
     * @param oneAntenna              The one-antenna flag passed on to the VCI
     *                                request creation.
     * @param cbeStatusProvider       Interface to the CBE status platform
     *                                providing data for construction of VCI
     *                                messages.
     *
     * @return The generated VCI message.
     *
     * @throws ScheduleIteratorException if there is an error during VCI message
     *                                   creation.
     */
    private VciRequest createVciMessage(ObservationIteratorState s,
            EvlaWidarConfiguration widarParam, ReceiverBand bandParam,
            int blbpsAvailable, BlbpStatusProvider blbpStatusProvider,
            List<SacrificedSubband> sacrificedSubbands,
            String currSubarrayName, BigDecimal BB_OFFSET_4_BAND_MHz,
            String projectCode, Long sbId, int currSubarrayNumber,
            String scanNumberText, String fileNamePref, boolean oneAntenna,
            CbeStatusProvider cbeStatusProvider) throws ScheduleIteratorException {
        // The caller's configuration is cloned so that phase binning, subband removal and the
        // status provider are applied to the copy only, never to the shared configuration.
        EvlaWidarConfiguration localWidar = widarParam.cloneBackend();
        // The phase model must be attached before toVciRequest, or it will be missing from the
        // message.
        updatePhaseBinning(s, localWidar);

        BlbpPool blbpPool = localWidar.getBaselineBoardPool();
        // Subbands dropped to fit the available baseline boards are returned as lists keyed by
        // name; null or all-empty lists mean nothing was dropped.
        Map<String, List<WidarSubband>> removals = localWidar.liveWith(blbpsAvailable);

        if (removals != null) {
            // Sums removals across all keys; for example lists of sizes 2 and 1 record 3
            // sacrificed subbands for this scan.
            int removalCount = removals.keySet().stream().mapToInt(
                    key -> removals.get(key).size()).sum();

            if (removalCount > 0) {
                sacrificedSubbands.add(new SacrificedSubband(s, removalCount));
            }//end if - put those removals on the record.
        }//end if - we took some subbands out of it.

        try {
            // Checked after liveWith has trimmed the copy, so this fails only when trimming could
            // not bring the count within the available boards.
            if (blbpPool.getBlbpsOwned() > blbpsAvailable) {
                // The requested count in the error comes from the untrimmed caller configuration,
                // so it can be larger than the trimmed count that was checked.
                throw new TooFewBlbpsException(widarParam.getBaselineBoardPool().getBlbpsOwned(),
                        blbpsAvailable);
            }//end if - not enough baseline boards available.

            // Set on the cloned pool only, immediately before the request is built.
            blbpPool.setBlbpStatusProvider(blbpStatusProvider, false);
            Cbe cbe = null;

            // With no CBE provider, toVciRequest gets a null Cbe.
            if (cbeStatusProvider != null) {
                cbe = cbeStatusProvider.fetch();
            }//end if.

            VciRequest newRequest = localWidar.toVciRequest(oneAntenna, cbe);

            fillVciMessage(newRequest, s, bandParam, currSubarrayName,
                    BB_OFFSET_4_BAND_MHz, projectCode, sbId, currSubarrayNumber,
                    scanNumberText, fileNamePref);

            return newRequest;
        } catch (DatatypeConfigurationException dce) {
            StringBuilder errBuff = new StringBuilder(
                    "There has been an internal error trying to create an XMLGregorianDate: ");

            errBuff.append(dce.getMessage());
            throw makeScheduleIteratorException(errBuff.toString(), s, dce);
        } catch (TooFewBlbpsException tfbe) {
            StringBuilder errBuff = new StringBuilder("The configuration requires ");

            errBuff.append(tfbe.requested);
            errBuff.append(" BlBPs but only ").append(tfbe.available).append(" are available.");

            throw makeScheduleIteratorException(errBuff.toString(), s, tfbe);
        } catch (IllegalArgumentException iae) {
            // Argument errors from building or filling the message are wrapped with the scan name
            // and ID for the caller.
            throw makeScheduleIteratorException(iae.getMessage(), s, iae);
        }//end try-catch.

    }//end createVciMessage

    /**
     * Logs the full message once here, so callers need not log again; the current scan must be
     * non-null.
     */
    private ScheduleIteratorException makeScheduleIteratorException(String specMsg,
            ObservationIteratorState s, Exception tfbe) {
        Scan scan = s.getCurrentScan();
        StringBuilder errBuff = new StringBuilder("Could not create VCI message for scan ");

        errBuff.append(scan.getName()).append(" (ID ").append(scan.getId());
        errBuff.append("). ");
        errBuff.append(specMsg);
        LOG.error(errBuff.toString(), tfbe);

        ScheduleIteratorException sie = new ScheduleIteratorException(errBuff.toString(), tfbe, s);

        return sie;
    }

    /**
     * Reads the VCI message from the given file and adds it to the VCI request
     * list.
     *
     * @param s           The current state, showing at what point we were in the
     *                    script if there is an exception.
     * @param vciFileLine the single line of VCI file spec; nothing is done if
     *                    this is null.
     *
     * @throws ScheduleIteratorException if the file cannot be found or read as a
     *                                   VCI message.
     */
    void fetchVciMsgsFromScriptAndRenameThem(ObservationIteratorState s,
            String vciFileLine) throws ScheduleIteratorException {
        try {
            JaxbUtility ju = JaxbUtility.getSharedInstance();
            Schema schema = VciJaxbUtil.getVciRequestSchema();

            // A null line still validates the schema and shared utility but adds nothing.
            if (vciFileLine != null) {
                String vciFileName = vciFileLine;
                // Validated against the VCI request schema; an invalid file raises an error and
                // nothing is added.
                VciRequest vciMsg = ju.xmlFileToObject(vciFileName, VciRequest.class, schema);

                vciRequests.add(vciMsg);
            }//end if - we have a line to fetch there.
        } catch (FileNotFoundException | JAXBException | XMLStreamException ex) {
            LOG.error("Trying to find refs to VCI files but had problems.", ex);
            throw new ScheduleIteratorException(ex, s);
        }//end try-catch.

    }//end fetchVciMsgsFromScriptAndRenameThem

    /**
     * Fills in the given VCI message with the current state of the iterator.
     * Expects a basic, correct message that already has been produced from
     * the current scan's widar.
     *
     * @param newRequest           The basic generated message to fill
     *                             additionally.
     * @param s                    The iterator state with present selections.
     * @param receiverOverride     Any override for the schedule block's current
     *                             selected receiver band.
     * @param currSubarrayName     The name of the current subarray being set up.
     * @param BB_OFFSET_4_BAND_MHz The offset in MHz to add to baseband center
     *                             frequencies for band 4.
     * @param projectCode          The project code being observed.
     * @param sbId                 The ID of the scheduling block in the current
     *                             state.
     * @param currSubarrayNumber   The subarray number used for the current
     *                             subarray name.
     * @param scanNumberText       Scan number of current scan.
     * @param fileNamePref         The first part of the file name (no extension)
     *                             for VCI messages.
     *
     * @throws DatatypeConfigurationException if a timestamp cannot be created.
     */
    private void fillVciMessage(VciRequest newRequest, ObservationIteratorState s,
            ReceiverBand receiverOverride, String currSubarrayName,
            BigDecimal BB_OFFSET_4_BAND_MHz, String projectCode, Long sbId,
            int currSubarrayNumber, String scanNumberText,
            String fileNamePref) throws DatatypeConfigurationException {
        // The request keeps this ID; the subarray gets ID + 1 and the trigger ID + 2, so three
        // consecutive IDs are used, for example 10, 11, 12.
        int msgId = newRequest.getMsgId();
        String activationId = makeActivationId(scanNumberText, fileNamePref);

        //Basic stuff
        SubArray subarray = newRequest.getSubArray();

        // Activation and config IDs are the same string, prefix + "_scan" + scan number, so the
        // trigger below refers to this subarray.
        subarray.setActivationId(activationId);
        subarray.setConfigId(activationId);
        subarray.setMappingOrder(5); // fixed mapping order
        subarray.setMsgId(msgId + 1);
        subarray.setName(currSubarrayName);
        subarray.setSubarrayId(currSubarrayName);
        subarray.setScanId("" + s.getCurrentScan().getId());

        // Shift sky frequencies for band 4, if necessary.
        ReceiverBand localReceiver = receiverOverride;

        // With no override the state's current band is used; it must not be null.
        if (localReceiver == null) {
            localReceiver = s.getCurrentReceiverBand();
        }//end if

        // Only band 4 is shifted, and only after toVciRequest has filled in the subband
        // frequencies.
        if (localReceiver.equals(ReceiverBand.EVLA_4)) {
            moveSubbands(subarray, BB_OFFSET_4_BAND_MHz);
        }//end if

        //Activation trigger
        ActivationTrigger trigger = new ActivationTrigger();

        trigger.setActivationId(activationId);
        // The correlator activates at the scan start time; the timestamp below is the build time.
        trigger.setActivationTime(DateUtility.createXmlGregorianFor(s.getScanStart()));
        trigger.setMsgId(msgId + 2);
        trigger.setTimeStamp(DateUtility.createXmlGregorianFor(new Date()));
        newRequest.getActivationTrigger().add(trigger);

        // Other stuff
        newRequest.setDesc(makeVciDescription(s, projectCode, sbId, currSubarrayNumber));
        newRequest.setMsgId(msgId);
    }//end fillVciMessage

    /**
     * Pairs messages and names by position, in the map's key order; more messages than names
     * throws IndexOutOfBoundsException.
     */
    public SortedMap<String, StringBuilder> getVciMessages(
            SortedMap<String, String> vciFileNames) {
        TreeMap<String, StringBuilder> msgs = new TreeMap<>();
        JaxbUtility ju = JaxbUtility.getSharedInstance();
        Schema schema = VciJaxbUtil.getVciRequestSchema();
        ArrayList<String> fileNames = new ArrayList<>(vciFileNames.values());
        int i = 0;

        for (VciRequest msg : vciRequests) {
            StringWriter writer = new StringWriter(8192);
            // i advances for every message, so each message keeps the name at its own position
            // even when an earlier conversion failed.
            String fileName = fileNames.get(i++);

            try {
                ju.writeObjectAsXmlTo(writer, msg, schema);
                msgs.put(fileName, new StringBuilder(writer.getBuffer()));
            } catch (JAXBException ex) {
                LOG.error("Problem turning a VciRequest object to XML: ", ex);
            }//end try-catch.

        }//end iteration over messages

        return msgs;
    }//end getVciMessages

    /**
     * Returns -1 when the count of names does not match the count of saved messages, otherwise
     * that count.
     */
    public int getVciMessageCount(int fileNameCount) {
        int c2 = vciRequests.size();

        int count = (fileNameCount != c2) ? -1 : fileNameCount;

        return count;
    }//end getVciMessageCount

    /**
     * @return the widar
     */
    EvlaWidarConfiguration getWidar() {
        return widar;
    }

    private String makeActivationId(String scanNumberText, String fileNamePref) {
        StringBuilder buff = new StringBuilder(fileNamePref);

        buff.append("_scan").append(scanNumberText);

        return buff.toString();
    }

    private String makeVciDescription(ObservationIteratorState s, String projectCode, Long sbId,
            int currSubarrayNumber) {
        StringBuilder buff = new StringBuilder("Project ");

        buff.append(projectCode);
        buff.append(", SB ID ").append(sbId);
        buff.append(", Scan ID ").append(s.getCurrentScan().getId());
        buff.append(", Subarray ").append(currSubarrayNumber);

        return buff.toString();
    }

    /**
     * Modifies the subarray's "CentralFreq" elements in place, adding given
     * MHz to each one. Used to shift the band-defining parts of the correlator
     * input by some offset for band 4.
     *
     * @param subarray The subarray portion of the VCI message containing the
     *                 subbands to shift.
     * @param MHz      Number of megahertz to add to all the subband central
     *                 frequencies. Can be negative.
     */
    private void moveSubbands(SubArray subarray, BigDecimal MHz) {
        // For example 1.5 MHz becomes 1500000 Hz; the central frequencies are assumed to be in Hz.
        BigDecimal hz = MHz.multiply(new BigDecimal(1000000));

        for (StationInputOutput sio : subarray.getStationInputOutput()) {
            for (BaseBand bb : sio.getBaseBand()) {
                for (SubBand subband : bb.getSubBand()) {
                    subband.setCentralFreq(subband.getCentralFreq().add(hz));
                }//end iteration over central freqs.

            }//end iterant of baseband

        }//end iteration over stations.

    }//end moveSubbands(SubArray, MHz);

    private boolean needNewVciMessage(VciRequest candidate) {
        int prevIndex = vciRequests.size() - 1;
        // With no earlier message the previous subarray is null, so the decision is left entirely
        // to VciJaxbUtil.
        SubArray prevSubArray = (prevIndex < 0) ? null : vciRequests.get(prevIndex).getSubArray();
        SubArray currSubArray = candidate.getSubArray();

        boolean newVci = VciJaxbUtil.needsNewMessage(prevSubArray, currSubArray);

        return newVci;
    }

    /**
     * @param widar the widar to set
     */
    void setWidar(EvlaWidarConfiguration widar) {
        this.widar = widar;
    }

    private void updatePhaseBinning(ObservationIteratorState s, EvlaWidarConfiguration localWidar) {
        if (localWidar != null) {
            Pulsar spec = localWidar.getPulsar();

            if ((spec != null) && spec.isBinningEnabled() && spec.isParFile()) {
                WidarBasebandPhaseBinModel phaseModel = PhaseBinModelGenerator.genPhaseBinModel(
                        s.getCurrentScan(), s.getScanStart());

                if (phaseModel != null) {
                    List<WidarBaseband> wBands = localWidar.getWidarBasebands();
                    // Every baseband in the clone gets the same model instance; a null model
                    // leaves the basebands unchanged.
                    wBands.stream().forEach(b -> b.setWidarBasebandPhaseBinModel(phaseModel));
                }//end if - we have a phase bin model.

            }//end if - there is a pulsar spec

        }//end if - we have a widar configuration.

    }//end updatePhaseBinning

}//end class EvlaVciBuilder
