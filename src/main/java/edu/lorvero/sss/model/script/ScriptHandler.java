/*
 * Turns each scan of a scheduling block into observing-script text by delegating to a
 * ScanScripterFactory, which picks a ScanScripter per scan or scan mode, and to a
 * ResourceScripter, writing through a ScriptDirector. Three state objects for scan, source and
 * resource live as long as the handler and are passed to those delegates, so values recorded while
 * one scan is scripted decide what text the next scan gets. createSource resets the source state
 * and the scan state before each source is built. clearState resets everything, while clearResults
 * clears only results and source data. The include and import lists reflect whatever flags the
 * state objects hold when they are requested.
 */
package edu.lorvero.sss.model.script;

import static edu.lorvero.sss.model.script.ScriptUtility.HANDLE_SRC;
import static edu.lorvero.sss.model.script.ScriptUtility.NO_REF_POINTING;
import static edu.lorvero.sss.model.script.ScriptUtility.REF_POINTING;
import static edu.lorvero.sss.model.script.ScriptUtility.SRC_NAME_PREV;
import static edu.lorvero.sss.model.script.ScriptUtility.SUB_ARRAY;

import edu.lorvero.evla.widar.blbpStatus.BlbpStatusProvider;
import edu.lorvero.evla.widar.cbeStatus.provider.CbeStatusProvider;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.ScanIntent;
import edu.lorvero.sss.model.project.scan.ScanMode;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptHandler {
    private final static Logger LOG =
            LoggerFactory.getLogger( ScriptHandler.class );

    // Actually produce the script.
    private static final boolean REAL = false;
    // Insert a bogus termination scan.
    private static final boolean BOGUS = true;

    /**
     * Label written into the comment line that heads the extra termination scan built by
     * appendBogusScan.
     */
    public static final String BOGUS_TERMINATION = "Bogus Termination";

    /**
     * These state objects are shared by every delegate call and persist between scans, which is
     * how "previous" facts such as the prior source name, holography and reference-pointing use
     * carry from one scan to the next.
     */
    private final StateScan SCAN_STATE = new StateScan();
    private final StateSource SOURCE_STATE = new StateSource();
    private final StateResource RESOURCE_STATE = new StateResource();
    /**
     * Supplies the ScanScripter for a scan or mode, adds its own includes and imports, and answers
     * the isScripter queries made by insertInterferometricModels and insertScanHeader.
     */
    private final ScanScripterFactory FACTORY;

    private final ResourceScripter RESOURCE_SCRIPT = new ResourceScripter();
    public ScriptHandler() {
        FACTORY = new ScanScripterFactory();
    }
    void addVciFileName( String key, String newVciFileName ) {
        RESOURCE_STATE.addVciFileName(key,newVciFileName);
    }
    void appendScanAntennaWrap(ScriptDirector builder, ObservationIteratorState iterState) {
        RESOURCE_STATE.appendScanAntennaWrap(builder, iterState);
    }
    /**
     * Builds, in a fresh buffer that is returned rather than added to the builder, an extra scan
     * placed after the user's last one: a suppressData intention, a source made by createSource
     * with the bogus flag set, a setSource call and an execute call.
     */
    StringBuilder appendBogusScan( ScriptDirector builder,
                                   ObservationIteratorState s,
                                   String indent )
            throws ScheduleIteratorException {
        StringBuilder bogusBuild = new StringBuilder();

        // With no current scan, the caller gets an empty buffer and no termination scan is
        // written.
        if( s.getCurrentScan() == null ) {
            return bogusBuild;
        }
        builder.addScriptLine(bogusBuild, indent,
                "# ", BOGUS_TERMINATION, " Scan (to ensure the user's last scan gets its full time).");
        builder.addScriptLine(bogusBuild,indent,"myPrint('Setting up termination source.')");
        builder.addScriptLine(bogusBuild,indent,"intentionEnd = Intention()");
        builder.addScript(bogusBuild,builder.makeDbIdIntents(indent,"intentionEnd"));
        builder.addScriptLine(bogusBuild,indent,"intentionEnd.addIntent('suppressData=\"true\"')");

        // The returned name keys the script's srcs dictionary, so the intention is attached to
        // that source entry.
        String srcVarName = createSource(builder,s,BOGUS);
        String srcVar = "srcs['" + srcVarName + "']";
        builder.addScriptLine(bogusBuild,indent,srcVar,".setIntention(intentionEnd)");

        builder.addScriptLine(bogusBuild,indent,SUB_ARRAY,".setSource(",srcVar,")");
        // These flags are read after createSource has run, so they reflect the state as that call
        // left it; the restore line is written only when one of the four is set.
        if( SOURCE_STATE.isPrevSrcPlanet() || SOURCE_STATE.isPrevSrcPoly() ||
                SOURCE_STATE.isPrevSrcEphem() || SCAN_STATE.isPrevScanStationary() ) {
            builder.addScriptLine(bogusBuild,indent,SUB_ARRAY,".restoreInterferometerModel()");
        }
        // Example: after a holography scan the line is "subarray.execute(startTime)"; otherwise it
        // is "subarray.execute(startTime + scanDur)".
        String execEnd = SCAN_STATE.isPrevScanHolo() ? ")" : " + scanDur)";
        builder.addScriptLine(bogusBuild,indent,SUB_ARRAY,".execute(startTime",execEnd);

        return bogusBuild;
    }

    private void appendInterferometerModel( ScriptDirector builder,
                                            ObservationIteratorState iterState ) {
        ScanScripter.appendInterferometerModel(builder,iterState,SCAN_STATE,SOURCE_STATE);
    }
    StringBuilder appendSacrificedSubbandMsg( ScriptDirector builder ) {
        return RESOURCE_STATE.appendSacrificedSubbandMsg(builder);
    }
    void appendScanComments( ScriptDirector builder,
                             ObservationIteratorState iterState ) {
        ScanScripter scripter = FACTORY.getScripter(iterState.getCurrentScan());
        scripter.appendScanComments(builder, iterState);
    }
    /**
     * Reads the intents from the iteration state; the overload below takes an explicit intent set
     * and does not declare ScheduleIteratorException.
     */
    void appendScanIntents( ScriptDirector builder,
                            ObservationIteratorState iterState )
                                    throws ScheduleIteratorException {
        // Use the factory to access the various script types.
        ScanScripter scripter = FACTORY.getScripter(iterState.getCurrentScan());
        scripter.appendScanIntents(builder, iterState, SCAN_STATE);
    }
    void appendScanIntents( ScriptDirector builder,
                            ObservationIteratorState iterState,
                            Set<ScanIntent> intents ) {
        ScanScripter scripter = FACTORY.getScripter(iterState.getCurrentScan());
        scripter.appendScanIntents(builder,SCAN_STATE,intents);
    }
    void appendScanOverTop(ScriptDirector builder,
                           ObservationIteratorState iterState) {
        RESOURCE_STATE.appendScanOverTop(builder,iterState);
    }
    void appendScanResource( ScriptDirector builder,
                             ObservationIteratorState iterState )
                                     throws ScheduleIteratorException {
        RESOURCE_SCRIPT.appendScanResource(builder,iterState,SCAN_STATE,RESOURCE_STATE);
    }
    /**
     * Writes a callSetSource line only on a change of source or after a holography scan. Example:
     * with a previous source of "3C48" and a new source of "J0137", the line is "srcNamePrev =
     * callSetSource( 'J0137', srcNamePrev )". With the same source repeated after a holography
     * scan, the line is "srcNamePrev = callSetSource( 'J0137', 'J0137Holo' )".
     */
    void appendScanSource( ScriptDirector builder,
                           ObservationIteratorState iterState )
                                   throws ScheduleIteratorException {
        // Use the factory to access the various script types.
        String sourceVar = createSource(builder,iterState,REAL);
        String prevSourceVar = SOURCE_STATE.getPrevSourceVar();

        boolean changeOfSource = !sourceVar.equals(prevSourceVar);
        boolean prevScanWasHolo = SCAN_STATE.isPrevScanHolo();

        if( changeOfSource || prevScanWasHolo ) {
            String arg = "'" + sourceVar + "'";
            String assign = SRC_NAME_PREV;
            String prevSrc = assign;
            if( prevScanWasHolo ) {
                prevSrc = "'" + sourceVar + "Holo'";
            }
            String line = new StringBuilder().
                    append(assign).append(" = ").
                    append(HANDLE_SRC).append("( ").
                    append(arg).append(", ").
                    append(prevSrc).append(" )").
                    toString();
            builder.insertFunctionCall(HANDLE_SRC,line);
            // The interferometer model and the stored previous name change only on a real change
            // of source, so a repeat after holography re-selects the source without touching
            // either.
            if( changeOfSource ) {
                // Change the interferometer model only when no longer on the same source
                // as before.
                appendInterferometerModel(builder,iterState);
                SOURCE_STATE.setPrevSourceVar(sourceVar);
            }
        }
    }
    void appendScanStartTime( ScriptDirector builder,
                              ObservationIteratorState iterState ) {
        ScanScripter scripter = FACTORY.getScripter(iterState.getCurrentScan());
        scripter.appendScanStartTime(builder,iterState);
        builder.addScriptLine("printTime('startTime=',startTime)");
    }
    void appendScanUseRecorder( ScriptDirector builder,
                                ObservationIteratorState iterState )
                                        throws ScheduleIteratorException {
        RESOURCE_STATE.appendScanUseRecorder(builder,iterState);
    }
    /**
     * Create text to use or stop using reference pointing and append it to the builder.
     * The text is given only when the reference pointing state changes or updated
     * reference pointing results are available.
     */
    void appendScanUseReferencePointing(ScriptDirector builder,
            ObservationIteratorState iterState) throws ScheduleIteratorException {

        Scan scan = iterState.getCurrentScan();
        boolean refPtgInUse = SCAN_STATE.isRefPtgInUse();
        boolean updatedRefPtgResultsAvailable = SCAN_STATE.isUpdatedRefPtgResultsAvailable();
        boolean lastApplyReference = scan.getApplyLastReferencePointing();

        // Example: the first scan that asks for reference pointing while it is off inserts
        // useRefPointing, then marks it in use and clears the updated-results flag. Later such
        // scans write nothing unless updated results are flagged again. The first scan that does
        // not ask for it while it is in use inserts noRefPointing once.
        if( lastApplyReference ) {
            if( !refPtgInUse || updatedRefPtgResultsAvailable ) {
                String functCall = REF_POINTING;
                builder.insertFunctionCall(functCall,functCall);
                SCAN_STATE.setRefPtgInUse(true);
                SCAN_STATE.setUpdatedRefPtgResultsAvailable(false);
            }
        } else {
            if( refPtgInUse ) {
                String functCall = NO_REF_POINTING;
                builder.insertFunctionCall(functCall,functCall);
                SCAN_STATE.setRefPtgInUse(false);
            }
        }
    }
    void appendSkipRunTest( ScriptDirector builder, ObservationIteratorState iterState,
                            String indent1, String executionText ) {
        RESOURCE_SCRIPT.appendSkipRunTest(builder,iterState,RESOURCE_STATE,
                indent1,executionText);
    }
    void appendSlewScanSource( ScriptDirector builder,
                               ObservationIteratorState iterState )
            throws ScheduleIteratorException {
        // Always uses the on-the-fly mosaicking scripter, whatever the current scan's mode, and
        // the cast depends on the factory returning that type for this mode.
        ScanScripterOtfMosaic scripter = (ScanScripterOtfMosaic)FACTORY.getScripter(ScanMode.ON_THE_FLY_MOSAICKING);
        scripter.appendSlewScanSource(builder,iterState,SCAN_STATE,SOURCE_STATE,RESOURCE_STATE,REAL);
    }
    void clearState() {
        FACTORY.clearState();
        SCAN_STATE.clearState();
        SOURCE_STATE.clearState();
        RESOURCE_STATE.clearState();
        RESOURCE_SCRIPT.clearState();
    }
    /**
     * Unlike clearState, scan and resource state get their results-only clearing (the resource
     * state through RESOURCE_SCRIPT), and RESOURCE_SCRIPT.clearState is not called.
     */
    void clearResults() {
        FACTORY.clearState();
        SCAN_STATE.clearResults();
        RESOURCE_SCRIPT.clearResults(RESOURCE_STATE);
        SOURCE_STATE.clearState();
    }
    /**
     * Every call resets the source state and resets the scan state to the current scan's mode
     * before the scripter builds the source. So appendScanSource and appendBogusScan both work on
     * freshly reset state. The returned string is the script variable name for the source.
     */
    String createSource( ScriptDirector builder,
                         ObservationIteratorState iterState,
                         boolean bogusFinishScan )
                                 throws ScheduleIteratorException {
        Scan scan = iterState.getCurrentScan();
        SOURCE_STATE.reset();
        SCAN_STATE.reset(scan.getMode());
        ScanScripter scripter = FACTORY.getScripter(scan);
        return scripter.createSource(builder,iterState,SOURCE_STATE,bogusFinishScan);
    }
    /**
     * Blanks the stored previous source name, so appendScanSource's next comparison is made
     * against an empty name.
     */
    void endSubarrayLoop() {
        SOURCE_STATE.setPrevSourceVar("");
    }
    void fetchVciMsgFromScriptAndRename( ObservationIteratorState iterState,
                                         String vciFileName )
                                                 throws ScheduleIteratorException {
        RESOURCE_SCRIPT.fetchVciMsgFromScriptAndRename(iterState,vciFileName);
    }
    StringBuilder getBlbpInfo( ScriptDirector builder ) {
        return RESOURCE_SCRIPT.getBlbpInfo(builder);
    }
    /**
     * Order is fixed: printers.py first, then the factory's includes, then 3bit-support.py.
     * fit_planet_position.py is added last, and only if an ephemeris source has been recorded.
     */
    List<String> getIncludes() {
        List<String> includes = new ArrayList<String>();
        includes.add("printers.py");
        includes.addAll(FACTORY.getIncludes());
        includes.add("3bit-support.py");
        if( SOURCE_STATE.isFoundEphemeris() ) {
            includes.add("fit_planet_position.py");
        }
        return includes;
    }
    /**
     * Besides the math import, each import depends on a state flag: Mark5C when a recorder is
     * used, PlanetInterferometerModel for planets, and PolynomialInterferometerModel for either
     * polynomial or ephemeris sources.
     */
    List<String> getImports() {
        List<String> imports = new ArrayList<String>();
        imports.add("from math import cos, sin, asin, pi, fabs");
        if( RESOURCE_STATE.isSbUsesRecorder() ) {
            imports.add("from edu.lorvero.evla.observe import Mark5C");
        }
        imports.addAll(FACTORY.getImports());
        if( SOURCE_STATE.isFoundPlanet() ) {
            imports.add("from edu.lorvero.evla.observe.calc import PlanetInterferometerModel");
        }
        if( SOURCE_STATE.isFoundPolynomial() || SOURCE_STATE.isFoundEphemeris() ) {
            imports.add("from edu.lorvero.evla.observe.calc import PolynomialInterferometerModel");
        }
        return imports;
    }
    public Map<String,String> getParFiles() {
        return SCAN_STATE.getParFiles();
    }
    /**
     * Sums the count field of each sacrificed-subband entry, so entries of 2 and 3 give 5 and an
     * empty list gives 0.
     */
    public int getSacrificedSubbandCount() {
        List<SacrificedSubband> subs = RESOURCE_STATE.getSacrificedSubbands();
        int count = 0;
        for( SacrificedSubband ss : subs ) {
            count += ss.count;
        }
        return count;
    }
    SortedMap<String,StringBuilder> getVciMessages() {
        return RESOURCE_SCRIPT.getVciMessages(RESOURCE_STATE);
    }
    int getVciMessageCount() {
        return RESOURCE_SCRIPT.getVciMessageCount(RESOURCE_STATE);
    }
    StringBuilder insertEphemerisTables( ScriptDirector builder ) {
        return SOURCE_STATE.insertEphemerisTables(builder);
    }
    /**
     * Reports the scan state's phase-binning flag.
     */
    boolean isPolyCo() {
        return SCAN_STATE.isUsesPhaseBinning();
    }
    StringBuilder insertInterferometricModels( ScriptDirector builder ) {
        boolean stationaryScan = FACTORY.isScripter(ScanMode.STATIONARY);
        return SOURCE_STATE.insertInterferometerModels(builder,stationaryScan);
    }
    StringBuilder insertLoIfSetups( ScriptDirector builder ) {
        return RESOURCE_SCRIPT.insertLoIfSetups(builder,RESOURCE_STATE);
    }
    StringBuilder insertMark5Vars( ScriptDirector builder ) {
        return RESOURCE_SCRIPT.insertMark5Vars(builder,RESOURCE_STATE);
    }
    StringBuilder insertScanHeader( ScriptDirector builder ) {
        boolean interferometric = FACTORY.isScripter(ScanMode.INTERFEROMETRIC_POINTING);
        return RESOURCE_SCRIPT.insertScanHeader(builder,RESOURCE_STATE,interferometric);
    }
    StringBuilder insertSrcVars( ScriptDirector builder ) {
        StringBuilder buff = SOURCE_STATE.insertSrcVars(builder);
        return buff;
    }
    StringBuilder insertY1( ScriptDirector builder ) {
        StringBuilder buff = RESOURCE_SCRIPT.insertY1(builder,RESOURCE_STATE);
        return buff;
    }
    StringBuilder insertVciFileVars(ScriptDirector builder) {
        return RESOURCE_STATE.insertVciFileVars(builder);
    }
    void setBlbpStatusProvider( BlbpStatusProvider newProvider ) {
        RESOURCE_SCRIPT.setBlbpStatusProvider(newProvider);
    }
    void setCbeStatusProvider(CbeStatusProvider newProvider) {
        RESOURCE_SCRIPT.setCbeStatusProvider(newProvider);
    }
    void setHas3BitVar() {
        RESOURCE_SCRIPT.setHas3BitVar(RESOURCE_STATE);
    }
    void toggleApplyPhasing(ScriptDirector builder,
            ObservationIteratorState iterState) throws ScheduleIteratorException {
        RESOURCE_STATE.toggleApplyPhasing(builder,iterState);
    }
    void toggleRegisterPhasing(ScriptDirector builder,
                               ObservationIteratorState iterState) {
        RESOURCE_STATE.toggleRegisterPhasing(builder,iterState);
    }
    void toScriptAfter( ScriptDirector builder,
                        ObservationIteratorState iterState )
                                throws ScheduleIteratorException {
        ScanScripter scripter = FACTORY.getScripter(iterState.getCurrentScan());
        scripter.toScriptAfter(builder,iterState,SCAN_STATE,SOURCE_STATE,RESOURCE_STATE);
    }
    void toScriptBefore( ScriptDirector builder,
                         ObservationIteratorState iterState )
                                 throws ScheduleIteratorException {
        ScanScripter scripter = FACTORY.getScripter(iterState.getCurrentScan());
        scripter.toScriptBefore(builder,iterState);
    }
    void updateWidar( ObservationIteratorState iterState, Resource rsrcOverride )
            throws ScheduleIteratorException {
        RESOURCE_SCRIPT.updateWidar(iterState, rsrcOverride);
    }
}
