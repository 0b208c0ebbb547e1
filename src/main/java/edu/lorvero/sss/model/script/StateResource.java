package edu.lorvero.sss.model.script;

import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.scan.AntennaWrap;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.ScanIntent;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;
import edu.lorvero.sss.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks per-scheduling-block script state that decides which setup lines are written: recordings,
 * VCI files, sacrificed subbands and the per-scan values kept in the process object. Most writers
 * emit a line only when a value differs from the previous scan, so clearState must run before each
 * block.
 */
public class StateResource {
    private static final Logger LOG = LoggerFactory.getLogger(StateResource.class);

    /** Number of baseline board pairs available, reported in the sacrificed subband message. */
    private int blbpsAvailable;

    /** Holds information for the current state as well as keeping the values from the previous state. */
    private final StateResourceProcess stateProcess;
    /**
     * Only set or reset through the accessors and clearState; nothing in this class reads them
     * itself.
     */
    private boolean found4BandResource;
    private boolean found3BitResource;

    /** true when the current SB has a scan that uses a recorder */
    private boolean sbUsesRecorder;
    /**
     * Set through setY1, whose parameter is named oneAntenna; it starts false and clearState sets
     * it false again.
     */
    private boolean y1;

    /** The keys are the script variable names of the recordings.
     The values are the duration of recordings in days. */
    private final SortedMap<String, BigDecimal> M5_RECORD_DURS = new TreeMap<>();

    /** The keys are the variable names that uniquely identify a vciFile. The values are the File paths. */
    private final SortedMap<String, String> VCI_FILE_NAMES = new TreeMap<>();

    /**
     * Listed in insertion order by appendSacrificedSubbandMsg; each entry keeps the iterator state
     * so its scan number and name can be read back later.
     */
    private final List<SacrificedSubband> SACRIFICED_SUBBANDS;

    /**
     * Empty means no VCI file variable yet; clearState sets both back to empty.
     */
    String mostRecentVciFileVar = "";
    String mostRecentHoloPtgVciFileVar = "";

    public StateResource() {
        SACRIFICED_SUBBANDS = new ArrayList<>();
        stateProcess = new StateResourceProcess();
        y1 = false;
    }

    void addM5RecordDur( String key, BigDecimal newDur ) {
        M5_RECORD_DURS.put(key, newDur);
    }

    void addVciFileName( String varName, String fileName ) {
        VCI_FILE_NAMES.put( varName, fileName );
    }

    /**
     * Returns a new buffer and does not write to the script directly, so the caller decides where
     * the message goes. The header is written even when the list is empty.
     */
    StringBuilder appendSacrificedSubbandMsg( ScriptDirector builder ) {
        StringBuilder buff = new StringBuilder();
        final String indent = "#               ";

        builder.addScriptLine( buff, "#  FROM SYSTEM: This script has one or more scans that requested more baseline board pairs");
        builder.addScriptLine( buff, indent, "(BlBPs) than were available (", Integer.toString( blbpsAvailable ), ") at the time.");
        builder.addScriptLine( buff, indent, "The following is a list of those scans and the number of subbands sacrificed.");
        SACRIFICED_SUBBANDS.stream().forEach(
            ss -> {
                // Scan numbers are padded to the director's digit count so they match the names
                // used elsewhere in the script.
                builder.addScriptLine(buff, indent,
                    ScriptUtility.numToText(ss.iterState.getCurrentScanNumber(), builder.getScanCountDigits()),
                    " (", ss.iterState.getCurrentScan().getName(), ") - ", Integer.toString(ss.count));
            }
        );
        return buff;
    }

    void appendScanAntennaWrap( ScriptDirector builder, ObservationIteratorState iterState ) {
        AntennaWrap wrap = iterState.getCurrentScan().getAntennaWrap();
        AntennaWrap prevWrap = stateProcess.getPreviousWrap();

        // A wrap line is written only when the wrap changes. After clearState the previous wrap is
        // null, so the first scan always writes one; equals on a null wrap would throw.
        if ( ! wrap.equals( prevWrap ) ) {
            // Counterclockwise maps to -1 and clockwise to 1; any other value, including one added
            // to the enum later, maps to 0.
            switch ( wrap ) {
                case COUNTERCLOCKWISE:
                    builder.addScriptLine( "subarray.setWrap(-1)");
                    break;
                case CLOCKWISE:
                    builder.addScriptLine( "subarray.setWrap(1)");
                    break;
                default:
                    builder.addScriptLine( "subarray.setWrap(0)");
                    break;
            }
        }

        // The wrap is stored even when nothing was written, so the next scan compares against this
        // one.
        stateProcess.setPreviousWrap(wrap);
    }

    void appendScanOverTop( ScriptDirector builder, ObservationIteratorState iterState ) {

        boolean allowOverTop = iterState.getCurrentScan().getAllowOverTheTop();
        // The previous value starts false, so a first scan that does not allow over-the-top writes
        // nothing.
        if ( allowOverTop != stateProcess.isPreviousAllowOverTop() ) {
            String topStr = ( allowOverTop ? "1" : "0" );

            builder.addScriptLine( "subarray.setOverTheTop(", topStr, ")" );

            stateProcess.setPreviousAllowOverTop( allowOverTop );
        }
    }

    /**
     * Instruct the recorder(s) to start/stop recording of scan data based on the scan value of getRecordOnMark5.
     * @param builder
     * @param iterState
     * @throws ScheduleIteratorException
     */
    void appendScanUseRecorder( ScriptDirector builder, ObservationIteratorState iterState ) throws ScheduleIteratorException {
        // A run of consecutive recording scans shares one setRecord call; later scans only make
        // the recorded duration longer.
        Scan scan = iterState.getCurrentScan();
        boolean recorderShouldBeOn = scan.getRecordOnMark5();

        if ( recorderShouldBeOn ) {
            // Accumulate recording time in days so we can set it later.
            BigDecimal durationOfThisScan = iterState.getScanDuration().toUnits(TimeUnits.DAY);

            // When the recorder is on, at least one duration was added earlier, so lastKey does
            // not throw on an empty map.
            if ( isRecorderOn() ) {
                // Recorder is already recording so we need to add the current scan duration to the
                // most recent recording.
                SortedMap<String,BigDecimal> m5RecordDurs = getM5RecordDurs();
                // This relies on the newest key sorting last in the map. With equal-width scan
                // numbers, mark5DurScan07 sorts before mark5DurScan12, so the key order is the
                // scan order.
                String lastKey = m5RecordDurs.lastKey();
                BigDecimal newDur = m5RecordDurs.get(lastKey).add(durationOfThisScan);
                addM5RecordDur( lastKey, newDur);
            }
            else {
                // First start the recorder.
                builder.addScriptLine("recorder0.setPacket(0, 0, mark5cPacketOffset, evlaVdifPacketLength)");
                String scanNumberText = builder.getScanNumberText();
                // The variable name is written into the script now; its value is written later by
                // toScriptM5RecordDurs. For example, scan 7 with three digits gives
                // mark5DurScan007.
                String varName = "mark5DurScan" + scanNumberText;
                String st = "startTime";       // To save some character-pushing.
                builder.addScriptLine("recorder0.setRecord(", st, "+recordDelay, ", st, "+", varName,
                                      ", ", "'", "Scan", scanNumberText, "', ", "vlbiExperimentName, vlbiAntennaName)");
                addM5RecordDur( varName, durationOfThisScan );
                setRecorderOn( recorderShouldBeOn );

            }
            // Any recording scan marks the whole scheduling block as using the recorder; the flag
            // is reset only by clearState or a setter.
            setSbUsesRecorder( true );
        }
        else {
            // Turning the flag off writes no script line; the recording stops at the time already
            // given to setRecord.
            setRecorderOn( false );
        }

    }

    /**
     * Clear the VCI file names. */
    void clear() {
        // Only the VCI file table is cleared, not the rest of the state, so file names can build
        // up across scheduling blocks until clear is called.
        VCI_FILE_NAMES.clear();
    }

    /**
     * Clear the state held. */
    void clearState() {
        // The VCI file names are not cleared here; clear does that.
        stateProcess.clearState();
        found4BandResource = false;
        found3BitResource = false;
        y1 = false;
        M5_RECORD_DURS.clear();
        SACRIFICED_SUBBANDS.clear();
        sbUsesRecorder = false;
        mostRecentVciFileVar = "";
        mostRecentHoloPtgVciFileVar = "";
    }

    /**
     * When other classes need to know LO_IF_VARS names. */
    Map<String, String> getLoIfVars() {
        Map<String, String> loIfVars = stateProcess.getLoIfVars();
        return loIfVars;
    }

    SortedMap<String,BigDecimal> getM5RecordDurs() {
        return M5_RECORD_DURS;
    }

    String getMostRecentHoloPtgLoIfVar() {
        String mostRecentHoloPtgLoIfVar = stateProcess.getMostRecentHoloPtgLoIfVar();
        return mostRecentHoloPtgLoIfVar;
    }

    String getMostRecentHoloPtgVciFileVar() {
        return mostRecentHoloPtgVciFileVar;
    }

    SortedMap<String, String> getVciFileNames() {
        return VCI_FILE_NAMES;
    }

    int getBlbpsAvailable() {
        return blbpsAvailable;
    }

    String getMostRecentLoIfVar() {
        String var = stateProcess.getMostRecentLoIfVar();
        return var;
    }

    String getMostRecentVciFileVar() {
        String var = this.mostRecentVciFileVar;
        return var;
    }

    AntennaWrap getPreviousWrap() {
        AntennaWrap var = stateProcess.getPreviousWrap();
        return var;
    }

    Resource getPrevPtgResrc() {
        Resource prevResource = stateProcess.getPrevPtgResrc();
        return prevResource;
    }

    int getPrevT303() {
        int prevT303 = stateProcess.getPrevT303();
        return prevT303;
    }

    List<SacrificedSubband> getSacrificedSubbands() {
        return SACRIFICED_SUBBANDS;
    }

    /**
     * Writes the VCI file table and the callSetWidarSetup() script function.
     */
    StringBuilder insertVciFileVars( ScriptDirector builder ) {

        StringBuilder buff = new StringBuilder();
        builder.addScriptLine( buff );
        builder.addScriptLine( buff );

        builder.addScriptLine( buff, "#############################" );
        builder.addScriptLine( buff, "# VCI FILES" );
        builder.addScriptLine( buff, "#############################" );
        builder.addScriptLine( buff );
        // The VCI table is written from the map in key order; an empty map still writes the header
        // and the function.
        builder.addScriptLine( buff, "vciDirectory = '", builder.getVciDirectoryName(), "'" );
        builder.addScriptLine( buff, "vciFiles={}" );

        // Run the keys first to determine the shortest key. The shortest
        // is assigned to shortKey.
        StringBuilder shortKey = new StringBuilder();
        VCI_FILE_NAMES.keySet().stream().forEach(
            varName -> {
                builder.addScriptLine(buff);
                // This builds the first part of the vciFile definitions.
                builder.addScript(buff, "vciFiles['" + varName + "'] = '", VCI_FILE_NAMES.get(varName), "'");
                // Keep the shortest key.
                if (shortKey.length() == 0 || shortKey.length() > varName.length()) {
                    shortKey.setLength(0);
                    shortKey.append(varName);
                }
            }
        );

        builder.addScriptLine(buff);
        builder.addScriptLine(buff);
        builder.addScriptLine(buff, "vciFile",     " = ''");
        builder.addScriptLine(buff, "vciFilePrev", " = ''");

        builder.addScriptLine(buff, "vciFileNameStart = 'vciFile'");
        // The shortest key is used to build digitCount.
        String firstKey = shortKey.toString();
        // The suffix is the subarray number; each subarray section of the script sets it again.
        builder.addScriptLine(buff, "vciFileSuffix = '", Integer.toString(builder.getCurrSubarrayNumber()), "'");
        // digitCount is the number of digits in the shortest key minus one. For example,
        // vciFile0012_1 has five digits, which gives 4, the padding width used for scanNum. With
        // no keys it is -1.
        builder.addScriptLine(buff, "digitCount = " + (firstKey.replaceAll("\\D", "").length() - 1));
        builder.addScriptLine(buff);

        // The rest are detailed in a method called callSetWidarSetup().
        builder.addScriptLine(buff, "def callSetWidarSetup( vciFile ):");
        builder.addScriptLine(buff, "  ", "\"\"\"If the scan has a valid vciFile, call setWidarSetup\"\"\"");
        // The lookup key is built from vciFileNameStart, the padded scan number and the suffix, so
        // it only matches keys that follow that pattern.
        builder.addScriptLine(buff, "  ", "vciFileTarget = vciFileNameStart + str(scanNum).rjust(digitCount,'0') + '_' + vciFileSuffix");
        builder.addScriptLine(buff, "  ", "if vciFileTarget in vciFiles:");
        builder.addScriptLine(buff, "  ", "  ", "vciFile", " = vciFiles[vciFileTarget]");
        builder.addScriptLine(buff, "  ", "  ", "subarray", ".setWidarSetup( vciDirectory + vciFile )");
        builder.addScriptLine(buff, "  ", "return ", "vciFile" );

        return buff;
    }

    boolean isCurrScan3Bit() {
        boolean scan3Bit = stateProcess.isCurrScan3Bit();
        return scan3Bit;
    }

    boolean isFound3BitResource() {
        return found3BitResource;
    }

    boolean isFound4BandResource() {
        return found4BandResource;
    }

    boolean isPreviousAllowOverTop() {
        boolean overTop = stateProcess.isPreviousAllowOverTop();
        return overTop;
    }

    boolean isPhasingRegistered() {
        boolean phasingRegistered = stateProcess.isPhasingRegistered();
        return phasingRegistered;
    }

    /**
     * Is the recorder currently recording? */
    boolean isRecorderOn() {
        boolean recorderOn = stateProcess.isRecorderOn();
        return recorderOn;
    }

    boolean isSbUsesRecorder() {
        return sbUsesRecorder;
    }

    boolean isTenHertzSwitchedPower() {
        return stateProcess.isTenHertzSwitchedPower();
    }

    boolean isUsePhasing() {
        boolean usePhasing = stateProcess.isUsePhasing();
        return usePhasing;
    }

    boolean isY1() {
        return y1;
    }

    void setBlbpsAvailable( int available ) {
        blbpsAvailable = available;
    }

    void setCurrScanHas3Bit( boolean b ) {
        stateProcess.setCurrScanHas3Bit( b );
    }

    void setFound3BitResource( boolean b ) {
        this.found3BitResource = b;
    }

    void setFound4BandResource( boolean b ) {
        this.found4BandResource = b;
    }

    void setMostRecentHoloPtgLoIfVar( String val ) {
        stateProcess.setMostRecentHoloPtgLoIfVar( val );
    }

    void setMostRecentHoloPtgVciFileVar( String val ) {
        this.mostRecentHoloPtgVciFileVar = val;
    }

    void setMostRecentLoIfVar( String recent ) {
        stateProcess.setMostRecentLoIfVar( recent );
    }

    void setMostRecentVciFileVar( String name ) {
        this.mostRecentVciFileVar = name;
    }

    void setPhasingIsRegistered( boolean registered ) {
        stateProcess.setPhasingIsRegistered( registered );
    }

    void setPreviousAllowOverTop( boolean allow ) {
        stateProcess.setPreviousAllowOverTop( allow );
    }

    void setPreviousWrap( AntennaWrap wrap ) {
        stateProcess.setPreviousWrap( wrap );
    }

    void setPrevPtgResrc( Resource resource ) {
        stateProcess.setPrevPtgResrc( resource );
    }

    void setPrevT303(int t303) {
        stateProcess.setPrevT303( t303 );
    }

    void setRecorderOn(boolean recordOn) {
        stateProcess.setRecorderOn( recordOn );
    }

    void setSbUsesRecorder( boolean b ) {
        sbUsesRecorder = b;
    }

    void setTenHertzSwitchedPower(boolean powerOn) {
        stateProcess.setTenHertzSwitchedPower(powerOn);
    }

    void setUsePhasing( boolean usePhase ) {
        stateProcess.setUsePhasing( usePhase );
    }

    void setY1( boolean oneAntenna ) {
        y1 = oneAntenna;
    }

    /**
     * Starts or stops using the auto phases when the scan's apply-last-phase setting changes.
     * @param builder
     * @param iterState
     * @throws ScheduleIteratorException
     */
    void toggleApplyPhasing( ScriptDirector builder, ObservationIteratorState iterState ) throws ScheduleIteratorException {
        Scan scan = iterState.getCurrentScan();
        if ( scan.getApplyLastPhase() ) {
            // Phasing is used or dropped only when the scan's apply-last-phase setting differs
            // from the tracked state, which avoids repeated loops over autoph.
            if ( ! isUsePhasing() ) {
                builder.addScriptLine( "for ph in autoph:");
                builder.addScriptLine( "    subarray.usePhasing(ph)" );

                setUsePhasing(true);
            }
        }
        else {
            if ( isUsePhasing() ) {
                builder.addScriptLine( "for ph in autoph:");
                builder.addScriptLine( "    subarray.noPhasing(ph)" );
                setUsePhasing( false );
            }
        }
    }

    /**
     * If a scan requires the phases to be updated, register this backend's phases.
     * If phasing is registered and a scan indicates that the phasing is no longer required,
     * unregister it.
     */
    void toggleRegisterPhasing( ScriptDirector builder, ObservationIteratorState iterState ) {
        Scan scan = iterState.getCurrentScan();
        // Assumes the WIDAR backend is an EvlaWidarConfiguration; any other type throws
        // ClassCastException. It is read even when no registration change follows.
        EvlaWidarConfiguration config = (EvlaWidarConfiguration) iterState.getCurrentResource().getBackend( CorrelatorName.WIDAR );

        // Registration turns on with the first autophase scan and off with the first scan without
        // that intent, so each change is written only once.
        if ( scan.getIntents().contains( ScanIntent.DETERMINE_AUTOPHASE ) ) {
            if (! isPhasingRegistered() ) {
                // This is a scan that determines phases so register them now.
                builder.addScriptLine( "autoph = []");
                // The visitor writes the per-backend registration lines into the script through
                // the director.
                config.host( new RegisterPhasingVisitor( true, builder ) );

                setPhasingIsRegistered(true);
            }
        }
        else {
            if ( isPhasingRegistered() ) {
                // The registration is not required now so unregister it.
                config.host( new RegisterPhasingVisitor( false, builder ) );

                setPhasingIsRegistered( false );
            }
        }
    }

    /**
     * Capture information about the state of this object.
     */
    void toScript( ScriptDirector builder, StringBuilder buff ) {
        stateProcess.toScript( builder, buff );
    }

    /**
     * Writes each recording duration in days, with its approximate length in seconds.
     */
    void toScriptM5RecordDurs( ScriptDirector builder, StringBuilder buff ) {
        // One TimeDuration is reused for every entry; only its value changes, to convert days to
        // seconds.
        TimeDuration days = new TimeDuration( "1", TimeUnits.DAY );
        StringUtil SUTIL = StringUtil.getInstance();
        M5_RECORD_DURS.entrySet().stream().forEach( m5Duration -> {
            BigDecimal mjdDur = m5Duration.getValue();
            days.setValue( mjdDur );
            // Written with 1 to 8 decimals and without scientific notation. For example,
            // 0.00069444 days gives "Approx 60s".
            builder.addScriptLine(buff, m5Duration.getKey(), " = ", SUTIL.formatNoScientificNotation(mjdDur,1,8),
                                  "   # Approx ", SUTIL.formatNoScientificNotation(days.toUnits( TimeUnits.SECOND ),0,0), "s" );
        });

    }

}
