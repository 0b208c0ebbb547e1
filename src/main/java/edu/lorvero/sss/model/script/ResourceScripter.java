package edu.lorvero.sss.model.script;

import static edu.lorvero.sss.model.script.ScriptUtility.BLOCK_SEPARATOR;
import static edu.lorvero.sss.model.script.ScriptUtility.HANDLE_LOIF;
import static edu.lorvero.sss.model.script.ScriptUtility.HANDLE_REQUANTIZERS;
import static edu.lorvero.sss.model.script.ScriptUtility.HANDLE_VCI;
import static edu.lorvero.sss.model.script.ScriptUtility.LOIFS;
import static edu.lorvero.sss.model.script.ScriptUtility.LOIF_COUNTS;
import static edu.lorvero.sss.model.script.ScriptUtility.LOIF_NAME;
import static edu.lorvero.sss.model.script.ScriptUtility.LOIF_NAME_PREV;
import static edu.lorvero.sss.model.script.ScriptUtility.NOISE_TUBE_OFF;
import static edu.lorvero.sss.model.script.ScriptUtility.NOISE_TUBE_ON;
import static edu.lorvero.sss.model.script.ScriptUtility.PYTHON_INDENT;
import static edu.lorvero.sss.model.script.ScriptUtility.SCAN_NUM_ASSIGN_ZERO;
import static edu.lorvero.sss.model.script.ScriptUtility.SET_SOLAR;
import static edu.lorvero.sss.model.script.ScriptUtility.SUB_ARRAY;
import static edu.lorvero.sss.model.script.ScriptUtility.VCI_FILE_PREV;

import ca.selmetor.widar.jaxb.vci.VciRequest;

import edu.lorvero.evla.widar.blbpStatus.BlbpQuality;
import edu.lorvero.evla.widar.blbpStatus.BlbpStatusProvider;
import edu.lorvero.evla.widar.cbeStatus.provider.CbeStatusProvider;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.model.project.scan.HolographyScan;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.SolarHardwareConfigurations;
import edu.lorvero.sss.model.project.scan.SolarScan;
import edu.lorvero.sss.model.resource.AntennaElectronics;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.TuningSpecification;
import edu.lorvero.sss.model.resource.evla.EvlaAntennaElectronics;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.T301;
import edu.lorvero.sss.model.resource.evla.WidarBaseband;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;
import edu.lorvero.sss.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scripts the resource side of each scan: its LO/IF setup, noise tube, solar hardware, 3-bit
 * requantizers and WIDAR configuration. The WIDAR configuration goes to the correlator as a VCI
 * message built by the EvlaVciBuilder, which is checked against the BLBP status provider handed in
 * (all BLBPs count as good without one) and given the CBE status of the CBE provider, if any.
 * The sections the script needs ahead of its scans (LO/IF setups, Mark5 recorder, Y1, scan header)
 * are written from the StateResource the scans have filled.
 */
public class ResourceScripter {

    private static final Logger LOG = LoggerFactory.getLogger(ResourceScripter.class);

    /** Baseline board pairs of the whole correlator: 4 quadrants of 16. */
    private static final int TOTAL_BLBPS = 64;

    /**
     * Band 4 is observed through the 4/P converter, which moves the sky frequencies up by its
     * internal LO; the VCI message moves its subbands back down by as much.
     */
    private static final BigDecimal BB_OFFSET_4_BAND_MHz =
            T301.getInternalLoFrequency().toUnits(FrequencyUnits.MEGAHERTZ).negate();

    /** Suffix of the LO/IF and VCI names made for the pointing resource of a holography scan. */
    private static final String HOLO_PTG = "HoloPtg";

    /**
     * The builder holds the current WIDAR configuration and every message made so far, across
     * scans. clearState resets only its intermediate values; clearResults drops the messages.
     */
    private final EvlaVciBuilder VCI_BUILDER = new EvlaVciBuilder();

    private BlbpStatusProvider blbpStatusProvider;
    private CbeStatusProvider cbeStatusProvider;

    /**
     * The value of has3Bit last written into the script; null before the first scan.
     */
    private Boolean scriptHas3Bit;

    /**
     * The subarray the last LO/IF setup call was written for; a new subarray needs its own.
     */
    private int loIfSubarrayNumber;

    public ResourceScripter() {
        blbpStatusProvider = null;
        cbeStatusProvider = null;
        scriptHas3Bit = null;
        loIfSubarrayNumber = 0;
    }

    void setBlbpStatusProvider(BlbpStatusProvider newProvider) {
        blbpStatusProvider = newProvider;
    }

    void setCbeStatusProvider(CbeStatusProvider newProvider) {
        cbeStatusProvider = newProvider;
    }

    /**
     * Makes the WIDAR configuration of the given resource, or else of the current scan's resource,
     * the one the VCI messages are built from.
     */
    void updateWidar(ObservationIteratorState iterState, Resource rsrcOverride) throws ScheduleIteratorException {
        // An override resource takes the place of the scan's own resource.
        Resource resource = (rsrcOverride != null) ? rsrcOverride : iterState.getCurrentResource();
        if (resource == null) {
            throw new ScheduleIteratorException("Scan '" + iterState.getCurrentScan().getName()
                    + "' has no resource.", iterState);
        }
        VCI_BUILDER.setWidar(getWidar(resource));
    }

    /**
     * Records whether the scan's WIDAR configuration uses 3-bit samplers.
     */
    void setHas3BitVar(StateResource resourceState) {
        EvlaWidarConfiguration widar = VCI_BUILDER.getWidar();
        // A resource without a WIDAR configuration counts as not 3-bit.
        boolean has3Bit = (widar != null) && widar.hasThreeBitBaseband();
        resourceState.setCurrScanHas3Bit(has3Bit);
        if (has3Bit) {
            // This flag only ever turns true, so the scan header declares has3Bit once any scan of
            // the block uses 3-bit samplers.
            resourceState.setFound3BitResource(true);
        }
    }

    /**
     * Writes the resource lines of the current scan and makes its VCI message when the correlator
     * needs a new one.
     */
    void appendScanResource(ScriptDirector builder,
                            ObservationIteratorState iterState,
                            StateScan scanState,
                            StateResource resourceState) throws ScheduleIteratorException {
        Scan scan = iterState.getCurrentScan();
        Resource resource = iterState.getCurrentResource();

        // This latches once any scan uses band 4, so the scan header writes the band 4 note.
        if (ReceiverBand.EVLA_4.equals(iterState.getCurrentReceiverBand())) {
            resourceState.setFound4BandResource(true);
        }

        // 3-bit: the script variable follows the scan.
        boolean has3Bit = resourceState.isCurrScan3Bit();
        // Before any scan, nothing has been written, and the scan header already sets has3Bit =
        // False when any scan uses 3-bit samplers, so the first scan needs a line only when it is
        // True. After that a line is written only on a change. For scans F, F, T, T, F, lines are
        // written at the third scan (True) and the fifth (False).
        if ((scriptHas3Bit == null) ? has3Bit : (scriptHas3Bit != has3Bit)) {
            builder.addScriptLine("has3Bit = ", has3Bit ? "True" : "False");
            scriptHas3Bit = has3Bit;
        }

        // Solar observing is switched on and off as the scans change.
        if (scanState.isCurrScanSolar() != scanState.isPrevScanSolar()) {
            String call = SUB_ARRAY + "." + SET_SOLAR + "(" + (scanState.isCurrScanSolar() ? "True" : "False") + ")";
            builder.insertFunctionCall(call, call);
        }

        // LO/IF setup.
        String solarCfg = null;
        if (scan instanceof SolarScan) {
            solarCfg = SolarHardwareConfigurations.fromInt(((SolarScan) scan).getSolarHardwareCfg()).getNmsDesignation();
        }
        String loIfVar = findLoIfVar(builder, resource, solarCfg, "", resourceState);
        // A new call is needed when the setup differs from the last one written, or when the
        // subarray differs from the one that call was written for. loIfSubarrayNumber starts at 0,
        // so the first scan of any other subarray always gets a call.
        if (!loIfVar.equals(resourceState.getMostRecentLoIfVar())
                || (builder.getCurrSubarrayNumber() != loIfSubarrayNumber)) {
            // The script's handler returns the setup now in effect. Assigning it back keeps the
            // script's previous name current, because the handler can only rebind its own
            // parameter.
            String line = LOIF_NAME_PREV + " = " + HANDLE_LOIF + "( '" + loIfVar + "', " + LOIF_NAME_PREV + " )";
            builder.insertFunctionCall(HANDLE_LOIF, line);
            resourceState.setMostRecentLoIfVar(loIfVar);
            loIfSubarrayNumber = builder.getCurrSubarrayNumber();
        }

        // The noise tube follows the scan's 10 Hz switched power setting.
        boolean switchedPower = scan.isTenHertzSwitchedPower();
        // The noise tube call is written only when the setting changes from the one last recorded.
        if (switchedPower != resourceState.isTenHertzSwitchedPower()) {
            String call = SUB_ARRAY + "." + (switchedPower ? NOISE_TUBE_ON : NOISE_TUBE_OFF);
            builder.insertFunctionCall(call, call);
            resourceState.setTenHertzSwitchedPower(switchedPower);
        }

        // The correlator.
        EvlaWidarConfiguration widar = VCI_BUILDER.getWidar();
        if (widar != null) {
            scanState.setUsesBinning(VCI_BUILDER.isPhaseBinningPar(widar));
            // The count is asked of the provider again for each scan, so the message reflects the
            // current BLBP status.
            resourceState.setBlbpsAvailable(countBlbpsAvailable());

            VciRequest request = makeVciMessage(builder, iterState, scanState, resourceState, widar);
            // Null means the correlator keeps the previous message. In that case no file is added,
            // the most recent VCI variable is left as it was, and no handler call is written.
            if (request != null) {
                String varName = addVciFile(builder, request, "", resourceState);
                resourceState.setMostRecentVciFileVar(varName);
                String line = VCI_FILE_PREV + " = " + HANDLE_VCI + "( " + VCI_FILE_PREV + " )";
                builder.insertFunctionCall(HANDLE_VCI, line);
            }
        }

        // A holography scan points with a resource of its own, which needs its own LO/IF setup and
        // VCI file.
        if (scan instanceof HolographyScan) {
            Resource ptgResource = ((HolographyScan) scan).getPointingResource();
            if (ptgResource != null) {
                // The pointing resource's LO/IF setup is found without a solar setup and named
                // with HOLO_PTG. It is only recorded here; no handler call is written for it.
                resourceState.setMostRecentHoloPtgLoIfVar(findLoIfVar(builder, ptgResource, null, HOLO_PTG, resourceState));

                // If the pointing resource has no WIDAR configuration, or needs no new message, it
                // uses the VCI file the main resource used last.
                String ptgVciVar = resourceState.getMostRecentVciFileVar();
                EvlaWidarConfiguration ptgWidar = getWidar(ptgResource);
                if (ptgWidar != null) {
                    // This is built after the main scan's message, so the builder sees the
                    // pointing configuration second. A single-antenna pointing configuration also
                    // sets Y1.
                    VciRequest request = makeVciMessage(builder, iterState, scanState, resourceState, ptgWidar);
                    if (request != null) {
                        ptgVciVar = addVciFile(builder, request, HOLO_PTG, resourceState);
                    }
                }
                resourceState.setMostRecentHoloPtgVciFileVar(ptgVciVar);
            }
        }
    }

    /**
     * Asks the VCI builder for a message; it returns null when the correlator can keep the
     * previous one.
     */
    private VciRequest makeVciMessage(ScriptDirector builder,
                                      ObservationIteratorState iterState,
                                      StateScan scanState,
                                      StateResource resourceState,
                                      EvlaWidarConfiguration widar) throws ScheduleIteratorException {
        // Y1 is only ever set to true here, which triggers the notice written by insertY1.
        boolean oneAntenna = (widar.getMaxAntennaCount() == 1);
        if (oneAntenna) {
            resourceState.setY1(true);
        }
        return VCI_BUILDER.createAndSaveNewVciMessage(iterState, widar, null,
                builder.getCurrSubarrayNumber(), scanState.isPrevScanHolo(),
                resourceState.getBlbpsAvailable(), blbpStatusProvider,
                resourceState.getSacrificedSubbands(), builder.getCurrSubarrayName(),
                BB_OFFSET_4_BAND_MHz, builder.getProjectCode(), builder.getSbId(),
                builder.getScanNumberText(), builder.makeFileNamePref(), oneAntenna,
                cbeStatusProvider);
    }

    /**
     * Names the file of a new VCI message and records it under its script variable, which is
     * returned.
     */
    private String addVciFile(ScriptDirector builder, VciRequest request, String nameSuffix,
                              StateResource resourceState) {
        String fileName = ScriptDirector.makeVciFileName(request, builder.getCurrSubarrayNumber(), nameSuffix);
        String varName = builder.makeVciFileVarName(fileName);
        resourceState.addVciFileName(varName, fileName);
        return varName;
    }

    /**
     * Returns the variable of the LO/IF setup for the resource, making a new one (named after the
     * scan number and the suffix) when no scan so far had the same setup.
     */
    private String findLoIfVar(ScriptDirector builder, Resource resource, String solarCfg,
                               String nameSuffix, StateResource resourceState) {
        // Resources with the same LO/IF text but different WIDAR offsets get different keys and so
        // different setup variables.
        String key = makeLoIfConstructor(resource, solarCfg) + ":" + makeWidarOffsets(getWidar(resource));
        Map<String, String> loIfVars = resourceState.getLoIfVars();
        String varName = loIfVars.get(key);
        // The first resource with a given key names the variable after the current scan. Later
        // scans with the same key reuse that variable.
        if (varName == null) {
            varName = builder.makeLoIfVarName(nameSuffix);
            loIfVars.put(key, varName);
        }
        return varName;
    }

    /**
     * e.g. "LoIfSetup('EVLA_X', 2, ['A0/C0', 'B0/D0'], [8332000000.0, 8460000000.0])": the band,
     * the T303 converter setting and the centre sky frequencies (Hz) of the active tunings. A solar
     * scan adds its solar hardware setup. The text has no ':', which separates it from the WIDAR
     * offsets in the setup's key.
     */
    private String makeLoIfConstructor(Resource resource, String solarCfg) {
        StringUtil sUtil = StringUtil.getInstance();
        AntennaElectronics electronics = resource.getAntennaElectronics();

        // With no active receiver the band is written as ''.
        String band = electronics.getActiveReceivers().isEmpty()
                ? "" : electronics.getActiveReceivers().first().name();
        // Electronics other than EVLA write a converter setting of 0.
        int t303 = (electronics instanceof EvlaAntennaElectronics)
                ? ((EvlaAntennaElectronics) electronics).getT303ParameterForLoIfSetup() : 0;

        List<String> names = new ArrayList<>();
        List<String> freqs = new ArrayList<>();
        // The copy is sorted by tuning name so the same setup always yields the same text, and so
        // the same key, whatever order the resource returns its tunings in. The resource's own
        // list is not reordered.
        List<TuningSpecification> specs = new ArrayList<>(electronics.getTuningSpecs());
        specs.sort(Comparator.comparing(TuningSpecification::getName));
        for (TuningSpecification spec : specs) {
            // Dormant tunings and tunings without a frequency are left out of both lists, so names
            // and frequencies stay paired index by index.
            if (!spec.isDormant() && (spec.getFrequency() != null)) {
                names.add(spec.getName());
                freqs.add(sUtil.formatNoScientificNotation(spec.getFrequency().toUnits(FrequencyUnits.HERTZ), 1, 3));
            }
        }

        StringBuilder constructor = new StringBuilder("LoIfSetup('");
        constructor.append(band).append("', ").append(t303).append(", ");
        constructor.append(ScriptUtility.makePythonArray(names)).append(", [");
        constructor.append(String.join(", ", freqs)).append("]");
        if (solarCfg != null) {
            constructor.append(", ").append(solarCfg);
        }
        constructor.append(")").append(StringUtil.EOL);
        return constructor.toString();
    }

    /**
     * e.g. "setWidarOffsets(['A0/C0', 'B0/D0'], [200.0, 200.0])": the antenna tuning offset (Hz)
     * of each WIDAR baseband.
     */
    private String makeWidarOffsets(EvlaWidarConfiguration widar) {
        StringUtil sUtil = StringUtil.getInstance();
        List<String> names = new ArrayList<>();
        List<String> offsets = new ArrayList<>();
        if (widar != null) {
            for (WidarBaseband baseband : widar.getWidarBasebands()) {
                names.add(baseband.getName());
                offsets.add(sUtil.formatNoScientificNotation(baseband.getAntennaTuningOffset().toUnits(FrequencyUnits.HERTZ), 1, 3));
            }
        }
        return "setWidarOffsets(" + ScriptUtility.makePythonArray(names) + ", [" + String.join(", ", offsets) + "])"
                + StringUtil.EOL;
    }

    private static EvlaWidarConfiguration getWidar(Resource resource) {
        Object backend = resource.getBackend(CorrelatorName.WIDAR);
        return (backend instanceof EvlaWidarConfiguration) ? (EvlaWidarConfiguration) backend : null;
    }

    /**
     * Every BLBP that the status provider does not call bad; all of them without a provider.
     */
    private int countBlbpsAvailable() {
        int available = TOTAL_BLBPS;
        if (blbpStatusProvider != null) {
            // Only BLBPs reported BAD are subtracted; every other quality counts as available.
            available -= blbpStatusProvider.countBlbps(BlbpQuality.BAD);
        }
        return available;
    }

    /**
     * Writes the scan's execution text inside a test that skips the scan when the script reaches
     * it after the time the scan should have ended. A 3-bit scan sets its requantizers first.
     */
    void appendSkipRunTest(ScriptDirector builder,
                           ObservationIteratorState iterState,
                           StateResource resourceState,
                           String indent1,
                           String executionText) {
        String indent2 = indent1 + PYTHON_INDENT;
        StringBuilder buff = new StringBuilder();

        builder.addScriptLine(buff, indent1, "if startTime + scanDur > array.time():");
        if (resourceState.isCurrScan3Bit()) {
            // Requantizers are set inside the run branch, ahead of the scan's lines, so a skipped
            // scan leaves them untouched.
            builder.addScriptLine(buff, indent2, HANDLE_REQUANTIZERS, "( startTime )");
        }
        boolean any = false;
        // Both \n and \r\n line ends are split on, and blank lines are dropped.
        for (String line : executionText.split("\\r?\\n")) {
            if (line.trim().length() > 0) {
                builder.addScriptLine(buff, indent2, line);
                any = true;
            }
        }
        if (!any) {
            // A Python if-block needs at least one statement, so an empty execution text becomes
            // pass.
            builder.addScriptLine(buff, indent2, "pass");
        }
        builder.addScriptLine(buff, indent1, "else:");
        // Single quotes are removed from the scan name because the message sits inside a
        // single-quoted Python string.
        builder.addScriptLine(buff, indent2, "myPrint('Skipping scan ' + str(scanNum) + ' (",
                iterState.getCurrentScan().getName().replace("'", ""), "): it would end before now.')");

        builder.addExecutionText(buff.toString(), iterState.getSchedulingBlock().getName());
    }

    /**
     * Reads the VCI message in the named file and adds it to the messages; the caller gives it its
     * new file name.
     */
    void fetchVciMsgFromScriptAndRename(ObservationIteratorState iterState, String vciFileName)
            throws ScheduleIteratorException {
        VCI_BUILDER.fetchVciMsgsFromScriptAndRenameThem(iterState, vciFileName);
    }

    /**
     * The messages, in order, keyed by their file names.
     */
    SortedMap<String, StringBuilder> getVciMessages(StateResource resourceState) {
        return VCI_BUILDER.getVciMessages(resourceState.getVciFileNames());
    }

    /**
     * The count of messages, or -1 when it does not match the count of file names.
     */
    int getVciMessageCount(StateResource resourceState) {
        return VCI_BUILDER.getVciMessageCount(resourceState.getVciFileNames().size());
    }

    /**
     * A comment block giving the BLBPs available to the VCI messages.
     */
    StringBuilder getBlbpInfo(ScriptDirector builder) {
        StringBuilder buff = new StringBuilder();
        builder.addScriptLine(buff, "#  Baseline board pairs (BlBPs) available to the VCI messages: ",
                Integer.toString(countBlbpsAvailable()), " of ", Integer.toString(TOTAL_BLBPS));
        if (blbpStatusProvider != null) {
            builder.addScriptLine(buff, "#  BlBP status from: ", blbpStatusProvider.getDataSource());
        }
        return buff;
    }

    /**
     * The LO/IF section: each setup the scans use, their use counts and the setLoIfSetup()
     * function the scans call, which sets up the subarray only when the setup changes.
     */
    StringBuilder insertLoIfSetups(ScriptDirector builder, StateResource resourceState) {
        StringBuilder buff = new StringBuilder();
        builder.addScriptLine(buff);
        builder.addScriptLine(buff);
        builder.addScriptLine(buff, BLOCK_SEPARATOR);
        builder.addScriptLine(buff, "# LO IF SETUPS");
        builder.addScriptLine(buff, BLOCK_SEPARATOR);
        builder.addScriptLine(buff);
        builder.addScriptLine(buff, LOIFS, " = {}");
        builder.addScriptLine(buff, LOIF_COUNTS, " = {}");
        // Starting from '' means the first handler call with a non-empty setup name always calls
        // setLoIfSetup.
        builder.addScriptLine(buff, LOIF_NAME_PREV, " = ''");

        resourceState.toScript(builder, buff);

        builder.addScriptLine(buff, "def ", HANDLE_LOIF, "( ", LOIF_NAME, ", ", LOIF_NAME_PREV, " ):");
        builder.addScriptLine(buff, PYTHON_INDENT, "\"\"\"Call setLoIfSetup if the LO IF setup has changed\"\"\"");
        builder.addScriptLine(buff, PYTHON_INDENT, "if ", LOIF_NAME, " != ", LOIF_NAME_PREV, ":");
        builder.addScriptLine(buff, PYTHON_INDENT, PYTHON_INDENT, LOIF_NAME_PREV, " = ", LOIF_NAME);
        // The counts dictionary must already hold an entry for every setup name, or += raises a
        // KeyError. The entries are written above the function.
        builder.addScriptLine(buff, PYTHON_INDENT, PYTHON_INDENT, LOIF_COUNTS, "[", LOIF_NAME, "] += 1");
        builder.addScriptLine(buff, PYTHON_INDENT, PYTHON_INDENT, SUB_ARRAY, ".setLoIfSetup( ", LOIFS, "[", LOIF_NAME, "] )");
        builder.addScriptLine(buff, PYTHON_INDENT, "return ", LOIF_NAME_PREV);
        return buff;
    }

    /**
     * The Mark5 recorder section, written only when a scan records: the recorder, its packet and
     * naming values and the length of each recording.
     */
    StringBuilder insertMark5Vars(ScriptDirector builder, StateResource resourceState) {
        StringBuilder buff = new StringBuilder();
        if (resourceState.isSbUsesRecorder()) {
            builder.addScriptLine(buff);
            builder.addScriptLine(buff);
            builder.addScriptLine(buff, BLOCK_SEPARATOR);
            builder.addScriptLine(buff, "# MARK5 RECORDER");
            builder.addScriptLine(buff, BLOCK_SEPARATOR);
            builder.addScriptLine(buff);
            builder.addScriptLine(buff, "recorder0 = Mark5C()");
            // This is 2 seconds, expressed as a fraction of a day.
            builder.addScriptLine(buff, "recordDelay = 2.0 / SEC_PER_DAY");
            builder.addScriptLine(buff, "mark5cPacketOffset = 0");
            builder.addScriptLine(buff, "evlaVdifPacketLength = 5032");
            builder.addScriptLine(buff, "vlbiExperimentName = '", builder.getProjectCode(), "'");
            builder.addScriptLine(buff, "vlbiAntennaName = 'Y'");
            builder.addScriptLine(buff);
            resourceState.toScriptM5RecordDurs(builder, buff);
        }
        return buff;
    }

    /**
     * A notice, when a scan's correlator configuration is for a single antenna (Y1).
     */
    StringBuilder insertY1(ScriptDirector builder, StateResource resourceState) {
        StringBuilder buff = new StringBuilder();
        if (resourceState.isY1()) {
            builder.addScriptLine(buff);
            builder.addScriptLine(buff, "#  FROM SYSTEM: One or more scans use a correlator configuration for a single");
            builder.addScriptLine(buff, "#               antenna (Y1); their VCI messages are made for one antenna.");
        }
        return buff;
    }

    /**
     * The variables the scans start from: the scan counter, the 3-bit flag when a scan uses 3-bit
     * samplers, the reference pointing results when there are pointing scans, and a note when band
     * 4 frequencies were moved for the VCI messages.
     */
    StringBuilder insertScanHeader(ScriptDirector builder, StateResource resourceState, boolean interferometric) {
        StringBuilder buff = new StringBuilder();
        builder.addScriptLine(buff);
        builder.addScriptLine(buff);
        builder.addScriptLine(buff, BLOCK_SEPARATOR);
        builder.addScriptLine(buff, "# SCANS");
        builder.addScriptLine(buff, BLOCK_SEPARATOR);
        builder.addScriptLine(buff);
        builder.addScriptLine(buff, SCAN_NUM_ASSIGN_ZERO);
        if (resourceState.isFound3BitResource()) {
            builder.addScriptLine(buff, "has3Bit = False");
        }
        if (interferometric) {
            builder.addScriptLine(buff, "refPtg = RefPointingAgent()");
        }
        if (resourceState.isFound4BandResource()) {
            builder.addScriptLine(buff, "# Band 4 subband frequencies in the VCI messages are moved by ",
                    BB_OFFSET_4_BAND_MHz.toPlainString(), " MHz to the sky.");
        }
        return buff;
    }

    /**
     * Forgets the WIDAR configuration and the 3-bit flag written; the messages are kept.
     */
    void clearState() {
        // The BLBP and CBE providers are kept.
        VCI_BUILDER.clearIntermediateValues();
        scriptHas3Bit = null;
        // With the flag null and the subarray number 0, the next scan writes has3Bit only when
        // True, and always writes an LO/IF call unless its subarray is 0 and its setup matches the
        // last one recorded.
        loIfSubarrayNumber = 0;
        LOG.debug("Resource scripter state cleared.");
    }

    /**
     * Drops the VCI messages made so far and their file names.
     */
    void clearResults(StateResource resourceState) {
        VCI_BUILDER.clearResults();
        // This empties the LO/IF setups, VCI file names and flags kept in the resource state.
        resourceState.clear();
    }
}
