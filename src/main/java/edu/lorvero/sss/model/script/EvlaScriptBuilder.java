package edu.lorvero.sss.model.script;

import static edu.lorvero.sss.model.script.ScriptUtility.BLOCK_SEPARATOR;
import static edu.lorvero.sss.model.script.ScriptUtility.LOIF_NAME_PREV;
import static edu.lorvero.sss.model.script.ScriptUtility.SRC_NAME_PREV;
import static edu.lorvero.sss.model.script.ScriptUtility.SUB_ARRAY;
import static edu.lorvero.sss.model.script.ScriptUtility.VCI_FILE_SUFFIX;

import edu.lorvero.evla.widar.blbpStatus.BlbpStatusProvider;
import edu.lorvero.evla.widar.cbeStatus.provider.CbeStatusProvider;
import edu.lorvero.sss.measure.JulianDate;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.ManualSchedBlock;
import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.project.ProgramBlock;
import edu.lorvero.sss.model.project.Project;
import edu.lorvero.sss.model.project.SchedulingBlock;
import edu.lorvero.sss.model.project.scan.OtfMosaicScan;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.ScanLoop;
import edu.lorvero.sss.model.project.scan.ScanLoopElement;
import edu.lorvero.sss.model.project.scan.ScanMode;
import edu.lorvero.sss.model.resource.evla.EvlaScriptReader;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorListener;
import edu.lorvero.sss.util.StringUtil;
import edu.lorvero.user.UserProvider;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the EVLA observing script of a scheduling block while an ObservationIterator walks it:
 * add it as a listener of the iterator and run it through
 * {@link ScriptBuilderFormatManager#generateScript}. Each scan is written by a {@link ScanProcess}
 * over the builder's {@link ScriptHandler}; when the walk ends, the sections the scans need
 * (sources, models, LO/IF setups, VCI files, recorder) are put ahead of them, under a header naming
 * the project and its users, as found through the UserProvider handed in.
 * <p>
 * A manual scheduling block brings its own script, which is passed on with the VCI files it names
 * read in and renamed.
 * <p>
 * In the LOOPS format each scan loop becomes a Python for loop around the text of its first
 * iteration. That is acceptable only when every iteration would have written the same lines
 * (comments and start time steps aside) and the loops are not too long; otherwise
 * isLoopsAcceptable() is false and the script should be made again as NO_LOOPS.
 */
public class EvlaScriptBuilder implements ScriptDirector, ScheduleIteratorListener<ObservationIteratorState> {

    private static final Logger LOG = LoggerFactory.getLogger(EvlaScriptBuilder.class);

    /** Where the VCI (and pulsar par) files of the scripts are put for the executor. */
    private static final String VCI_DIRECTORY = "/home/mchost/evla/vci/";

    /** Where the executor finds the convenience scripts that scripts include. */
    private static final String SCRIPT_LIBRARY = "/home/mchost/evla/scripts/include/";

    private static final String DEFAULT_SUBARRAY_NAME = "Main";

    private static final String START_TIME_STEP = "startTime += scanDur";

    private final ScriptHandler HANDLER = new ScriptHandler();
    private final StateUser USER_STATE = new StateUser();
    private final LoopState LOOP_STATE = new LoopState();

    private ScriptFormat finishedScriptFormat = ScriptFormat.NO_LOOPS;
    private boolean loopsAcceptable = true;

    private final StringBuilder finishedScript = new StringBuilder();
    /** The scans, as they are written. */
    private StringBuilder scanScript = new StringBuilder();

    /** The scan loops of the block in the order the iterator enters them. */
    private final Deque<ScanLoop> loopQueue = new ArrayDeque<>();
    private final Map<ScanLoop, Long> loopIds = new IdentityHashMap<>();
    /** The loops open in the LOOPS format, innermost first. */
    private final Deque<LoopFrame> loopFrames = new ArrayDeque<>();

    private Project project;
    private String projectCode = "";
    private Long projectId;
    private Long sbId;
    private String schedBlockName = "";

    private int scanNumber;
    private int scanCountDigits = 1;
    private int currSubarrayNumber = 1;
    private String currSubarrayName = DEFAULT_SUBARRAY_NAME;
    private boolean subarrayStarted;
    /** Whether scans were written since the last subarray loop ended (or the block began). */
    private boolean scansToTerminate;
    /** Whether the text of the last scan written steps startTime on past it. */
    private boolean startTimeStepped;

    /**
     * One open loop of the LOOPS format: the text of its first iteration, of the iteration being
     * written and of its bracketed element.
     */
    private static class LoopFrame {
        final ScanLoop loop;
        final String forIndent;
        int iteration = 0;
        StringBuilder firstIteration = new StringBuilder();
        StringBuilder currentIteration;
        StringBuilder bracketed = new StringBuilder();
        boolean inBracketed = false;

        LoopFrame(ScanLoop loop, String forIndent) {
            this.loop = loop;
            this.forIndent = forIndent;
        }
    }

    public EvlaScriptBuilder() {
        LOG.debug("Script builder made.");
    }

    //--------------------------------------------------------------------------------------------
    // Set-up and results
    //--------------------------------------------------------------------------------------------

    /**
     * The provider of the users whose contact information heads the script; without one the
     * script says it has none.
     */
    public void setUserProvider(UserProvider newProvider) {
        USER_STATE.setUserProvider(newProvider);
    }

    /**
     * The BLBP status the VCI messages are fitted to; without one every BLBP counts as good.
     */
    public void setBlbpStatusProvider(BlbpStatusProvider newProvider) {
        HANDLER.setBlbpStatusProvider(newProvider);
    }

    /**
     * The CBE status the VCI messages are made for; without one they carry none.
     */
    public void setCbeStatusProvider(CbeStatusProvider newProvider) {
        HANDLER.setCbeStatusProvider(newProvider);
    }

    void setFinishedScriptFormat(ScriptFormat format) {
        finishedScriptFormat = format;
    }

    /**
     * False when the last LOOPS pass found loops it could not write as loops.
     */
    boolean isLoopsAcceptable() {
        return loopsAcceptable;
    }

    /**
     * The script of the last block iterated.
     */
    public StringBuilder getFinishedScript() {
        // A copy, so callers cannot change the kept script.
        return new StringBuilder(finishedScript);
    }

    /**
     * The VCI messages of the script as XML, keyed by the file names the script gives them in its
     * VCI directory.
     */
    public SortedMap<String, StringBuilder> getVciMessages() {
        return HANDLER.getVciMessages();
    }

    //--------------------------------------------------------------------------------------------
    // ScheduleIteratorListener
    //--------------------------------------------------------------------------------------------

    @Override
    public void beforeIterating(ObservationIteratorState iteratorState) throws ScheduleIteratorException {
        // All state is reset so one builder can be run over several blocks.
        HANDLER.clearState();
        HANDLER.clearResults();
        LOOP_STATE.clearIntermediateValues();
        USER_STATE.clearIntermediateValues();
        finishedScript.setLength(0);
        scanScript = new StringBuilder();
        loopQueue.clear();
        loopIds.clear();
        loopFrames.clear();
        loopsAcceptable = true;
        scanNumber = 0;
        currSubarrayNumber = 1;
        currSubarrayName = DEFAULT_SUBARRAY_NAME;
        subarrayStarted = false;
        scansToTerminate = false;
        startTimeStepped = false;

        SchedulingBlock schedBlock = iteratorState.getSchedulingBlock();
        // A null name is written as an empty name.
        schedBlockName = (schedBlock.getName() == null) ? "" : schedBlock.getName();
        sbId = schedBlock.getId();
        ProgramBlock programBlock = schedBlock.getProgramBlock();
        project = (programBlock == null) ? null : programBlock.getProject();
        projectCode = ((project == null) || (project.getProjectCode() == null)) ? "" : project.getProjectCode();
        projectId = (project == null) ? null : project.getId();
        if (project != null) {
            USER_STATE.updateUsers(project, sbId);
        }

        if (schedBlock.isNormal()) {
            ScanLoop rootLoop = ((NormalSchedBlock) schedBlock).getScanLoop();
            // Every OTF mosaic scan brings a set-up scan of its own.
            List<Scan> scans = rootLoop.toScanList();
            long otfCount = scans.stream().filter(s -> s.getMode() == ScanMode.ON_THE_FLY_MOSAICKING).count();
            // For example, 95 scans with 5 OTF mosaic scans give 100 numbers and 3 digits.
            scanCountDigits = Long.toString(scans.size() + otfCount).length();
            // Only normal blocks have loops to queue; the queue must match the order in which the
            // iterator enters them.
            queueLoops(rootLoop.getElements());
        }
    }

    @Override
    public void afterIterating(ObservationIteratorState iteratorState) throws ScheduleIteratorException {
        SchedulingBlock schedBlock = iteratorState.getSchedulingBlock();
        if (schedBlock.isManual()) {
            finishManualScript(iteratorState, (ManualSchedBlock) schedBlock);
        } else {
            if (scansToTerminate) {
                appendTermination(iteratorState);
            }
            finishScript(iteratorState);
            // Checked in every format; the flag only matters after a LOOPS pass.
            if (LOOP_STATE.isBlockLengthTooBig()) {
                loopsAcceptable = false;
            }
        }
    }

    @Override
    public void beforeScanLoop(ObservationIteratorState iteratorState) throws ScheduleIteratorException {
        // The queue is polled in every format so it stays in step with the loops the iterator
        // enters. In LOOPS, a null poll opens no frame.
        ScanLoop loop = loopQueue.poll();
        if (isLoopsFormat() && (loop != null)) {
            // The indent is read before LOOP_STATE is told of the loop, and the for line is
            // written with it.
            String forIndent = LOOP_STATE.getLoopIndent();
            LOOP_STATE.beforeScanLoop(loopIds.get(loop), loop.getIterationCount(), scanNumber + 1,
                    loop.getScanCount(), loop.isSubarray());
            loopFrames.push(new LoopFrame(loop, forIndent));
        }
    }

    @Override
    public void afterScanLoop(ObservationIteratorState iteratorState) throws ScheduleIteratorException {
        if (isLoopsFormat() && !loopFrames.isEmpty()) {
            LoopFrame frame = loopFrames.pop();
            // Read after the pop and before LOOP_STATE leaves the loop. The depth is then this
            // loop's own, 0 for the outermost.
            String iterName = LOOP_STATE.getLoopIterName(loopFrames.size());
            LOOP_STATE.afterScanLoop();

            // Read after the pop, so it is the enclosing loop's text or the scans.
            StringBuilder target = target();
            // A loop of no iterations writes no for line, only its bracketed element.
            if (frame.loop.getIterationCount() > 0) {
                target.append(frame.forIndent).append("for ").append(iterName).append(" in range(")
                      .append(frame.loop.getIterationCount()).append("):").append(StringUtil.EOL);
                // Python needs a body under the for line; an iteration with only blank text gets
                // "pass".
                if (frame.firstIteration.toString().trim().isEmpty()) {
                    target.append(frame.forIndent).append(ScriptUtility.PYTHON_INDENT).append("pass").append(StringUtil.EOL);
                } else {
                    // Only the first iteration's text is written. The for loop repeats it, and
                    // later iterations are only compared with it.
                    target.append(frame.firstIteration);
                }
            }
            // The bracketed element is written once, after the loop.
            target.append(frame.bracketed);
        }
    }

    /**
     * A subarray starts over from the block's start, with a subarray object of its own.
     */
    @Override
    public void beforeSubarrayLoop(ObservationIteratorState iteratorState) throws ScheduleIteratorException {
        // The head of the queue is taken as this subarray's loop. It is left there for
        // beforeScanLoop to take.
        ScanLoop loop = loopQueue.peek();
        // Scans ahead of the first subarray loop make up the first subarray.
        if (scansToTerminate) {
            appendTermination(iteratorState);
            // With scans pending, the subarray they made is ended here; afterSubarrayLoop ends the
            // others.
            HANDLER.endSubarrayLoop();
        }
        // The first subarray loop keeps number 1 unless scans or a subarray came before it. For
        // example, two scans ahead of it make subarray 1, and the loop becomes 2.
        if (subarrayStarted || (scanNumber > 0)) {
            currSubarrayNumber++;
        }
        subarrayStarted = true;
        currSubarrayName = ((loop == null) || (loop.getName() == null)) ? DEFAULT_SUBARRAY_NAME : loop.getName();

        addScriptLine();
        addScriptLine("# SUBARRAY ", Integer.toString(currSubarrayNumber), ": ", currSubarrayName);
        // Quotes are removed so the name cannot end the Python string.
        addScriptLine(SUB_ARRAY, " = array.getSubarray('", currSubarrayName.replace("'", ""), "')");
        // Each subarray restarts at the block's start; the previous source and LO/IF names are
        // cleared so nothing carries over.
        addScriptLine("startTime = schedBlockStart");
        addScriptLine(SRC_NAME_PREV, " = ''");
        addScriptLine(LOIF_NAME_PREV, " = ''");
        addScriptLine(VCI_FILE_SUFFIX, Integer.toString(currSubarrayNumber), "'");
    }

    @Override
    public void afterSubarrayLoop(ObservationIteratorState iteratorState) throws ScheduleIteratorException {
        if (scansToTerminate) {
            appendTermination(iteratorState);
        }
        HANDLER.endSubarrayLoop();
    }

    @Override
    public void beforeScanLoopIteration(ObservationIteratorState iteratorState) throws ScheduleIteratorException {
        if (isLoopsFormat() && !loopFrames.isEmpty()) {
            LoopFrame frame = loopFrames.peek();
            frame.iteration++;
            // target() sends text here until afterScanLoopIteration clears it.
            frame.currentIteration = new StringBuilder();
            LOOP_STATE.setLoopIterationIndex(frame.iteration);
        }
    }

    /**
     * The first iteration's text is kept; each later one must match it.
     */
    @Override
    public void afterScanLoopIteration(ObservationIteratorState iteratorState) throws ScheduleIteratorException {
        if (isLoopsFormat() && !loopFrames.isEmpty()) {
            LoopFrame frame = loopFrames.peek();
            if (frame.iteration == 1) {
                frame.firstIteration = frame.currentIteration;
            } else if (!normalize(frame.currentIteration).equals(normalize(frame.firstIteration))) {
                LOG.debug("Iteration " + frame.iteration + " of loop '" + frame.loop.getName()
                        + "' differs from its first; loops are not acceptable.");
                loopsAcceptable = false;
            }
            // With no current iteration, target() falls back to the scans until the next iteration
            // starts.
            frame.currentIteration = null;
        }
    }

    @Override
    public void beforeBracketedElement(ObservationIteratorState iterationState) throws ScheduleIteratorException {
        if (isLoopsFormat() && !loopFrames.isEmpty()) {
            LoopFrame frame = loopFrames.peek();
            // The bracketed element is the loop's first element, and its kind is passed on.
            ScanLoopElement first = frame.loop.getElements().get(0);
            LOOP_STATE.beforeBracketedElement(loopIds.get(frame.loop),
                    first.isLoop() ? BracketedElement.LOOP : BracketedElement.SCAN);
            LOOP_STATE.beforeBracketed();
            // Until afterBracketedElement, target() sends text to the frame's bracketed buffer.
            frame.inBracketed = true;
        }
    }

    @Override
    public void afterBracketedElement(ObservationIteratorState iterationState) throws ScheduleIteratorException {
        if (isLoopsFormat() && !loopFrames.isEmpty()) {
            LOOP_STATE.afterBracketedElement();
            loopFrames.peek().inBracketed = false;
        }
    }

    @Override
    public void beforeScan(ObservationIteratorState iteratorState) throws ScheduleIteratorException {
        // The scan is written when it is processed.
    }

    @Override
    public void processScan(ObservationIteratorState iteratorState) throws ScheduleIteratorException {
        StringBuilder target = target();
        // The length of the scan's text is measured from here, for LOOP_STATE.
        int start = target.length();
        int scanNumberBefore = scanNumber;

        // Called while scanNumber still holds the previous scan's number.
        HANDLER.toScriptBefore(this, iteratorState);
        scanNumber++;
        new ScanProcess(HANDLER, this, iteratorState).process();

        // The scans written since the last termination now need one.
        scansToTerminate = true;
        // The text of a scan is taken to step startTime on unless it is the block's last scan
        // outside every open loop. Inside a loop the text is repeated by the for loop, so it
        // always steps. appendTermination steps back only when this is true.
        startTimeStepped = !iteratorState.isOnLastScan() || !loopFrames.isEmpty();
        if (isLoopsFormat()) {
            // Set-up scans made for this one count as extra scripts.
            LOOP_STATE.processScan(scanNumber - scanNumberBefore - 1);
            LOOP_STATE.setScriptLength(start, target.length());
        }
    }

    @Override
    public void afterScan(ObservationIteratorState iteratorState) throws ScheduleIteratorException {
        // Nothing left to write.
    }

    //--------------------------------------------------------------------------------------------
    // ScriptDirector
    //--------------------------------------------------------------------------------------------

    /**
     * Puts the execution text inside the run/skip test of the scan; the first block can announce
     * the scan's start and the text can be followed by when its subscans end.
     */
    @Override
    public void appendRunSkipTest(ObservationIteratorState iterState, boolean addStartTextInFirstBlock,
                                  boolean appendSubscanInfo, String execText) throws ScheduleIteratorException {
        StringBuilder text = new StringBuilder();
        if (addStartTextInFirstBlock) {
            addScriptLine(text, "printTime('Scan ' + str(scanNum) + ' start=', startTime)");
        }
        text.append(execText);
        if (appendSubscanInfo) {
            addScriptLine(text, "printTime('Scan ' + str(scanNum) + ' subscans end=', startTime + scanDur)");
        }
        // The indent of the open loops goes with the text.
        HANDLER.appendSkipRunTest(this, iterState, LOOP_STATE.getLoopIndent(), text.toString());
    }

    /**
     * Adds one line to the scans, indented to the loops open.
     */
    @Override
    public void addScriptLine(String... lines) {
        // With no arguments this writes an empty, unindented line.
        addIndented(target(), join(lines) + StringUtil.EOL);
    }

    @Override
    public void addScriptLine(StringBuilder toSb, String... lines) {
        toSb.append(join(lines)).append(StringUtil.EOL);
    }

    /**
     * Adds text to the scans without ending the line.
     */
    @Override
    public void addScript(String... lines) {
        addIndented(target(), join(lines));
    }

    @Override
    public void addScript(StringBuilder toSb, String... lines) {
        toSb.append(join(lines));
    }

    @Override
    public int getScanNumber() {
        return scanNumber;
    }

    @Override
    public int getScanCountDigits() {
        return scanCountDigits;
    }

    /**
     * The scan number padded to the digits of the block's scan count, e.g. "007".
     */
    @Override
    public String getScanNumberText() {
        return ScriptUtility.numToText(scanNumber, scanCountDigits);
    }

    @Override
    public int getCurrSubarrayNumber() {
        return currSubarrayNumber;
    }

    @Override
    public String getCurrSubarrayName() {
        return currSubarrayName;
    }

    @Override
    public String getProjectCode() {
        return projectCode;
    }

    @Override
    public Long getSbId() {
        return sbId;
    }

    /**
     * Adds execution text that is already indented, such as a scan's run/skip block.
     */
    @Override
    public void addExecutionText(String execText, String schedBlockName) {
        LOG.debug("Execution text for scan " + scanNumber + " of scheduling block " + schedBlockName);
        // Appended as is, with no loop indent added.
        target().append(execText);
    }

    /**
     * Writes the call (tag), indented to the loops open; function names what is called.
     */
    @Override
    public void insertFunctionCall(String function, String tag) {
        LOG.trace("Call to " + function);
        addScriptLine(tag);
    }

    /**
     * e.g. "loif007", or "loif007HoloPtg" with the suffix "HoloPtg".
     */
    @Override
    public String makeLoIfVarName(String arg0) {
        return "loif" + getScanNumberText() + arg0;
    }

    /**
     * Lines adding the project and scheduling block database IDs to the intention named, each
     * started by the text given (an indent).
     */
    @Override
    public String makeDbIdIntents(String argument, String intentParm) {
        StringBuilder buff = new StringBuilder();
        addScriptLine(buff, argument, intentParm, ".addIntent('ProjectDbId=' + str(projectDbId))");
        addScriptLine(buff, argument, intentParm, ".addIntent('SchedBlockDbId=' + str(schedBlockDbId))");
        return buff.toString();
    }

    @Override
    public String getVciDirectoryName() {
        return VCI_DIRECTORY;
    }

    /**
     * The project code and scheduling block ID, e.g. "24A-123.sb4567": VCI activation IDs and file
     * names start with it.
     */
    @Override
    public String makeFileNamePref() {
        // For example, "24A 123" gives "24A_123". An empty code gives "sss", and a null ID gives
        // ".sb0".
        String code = projectCode.replaceAll("[^A-Za-z0-9.-]", "_");
        return (code.isEmpty() ? "sss" : code) + ".sb" + ((sbId == null) ? "0" : sbId.toString());
    }

    /**
     * The script variable of a VCI file, made from the part of its name after "_scan", e.g.
     * "24A-123.sb4567_scan007_1.vci" gives "vciFile007_1".
     */
    @Override
    public String makeVciFileVarName(String fileName) {
        // A name without "_scan" is used whole, e.g. "foo.vci" gives "vciFilefoo".
        String name = fileName.endsWith(".vci") ? fileName.substring(0, fileName.length() - 4) : fileName;
        int i = name.lastIndexOf("_scan");
        return "vciFile" + ((i < 0) ? name : name.substring(i + "_scan".length()));
    }

    /**
     * Writes the set-up scan that moves the antennas ahead of the stripe of an OTF mosaic scan.
     */
    @Override
    public void manufactureOtfMosaicSlewScan(ObservationIteratorState iterState, OtfMosaicScan scan)
            throws ScheduleIteratorException {
        LOG.debug("Making the set-up scan for OTF mosaic scan " + scan.getName());
        scanNumber++;
        if (isLoopsFormat()) {
            LOOP_STATE.incrementManufacturedCount();
        }
        new ScanProcessSlew(HANDLER, this, iterState).process();
    }

    //--------------------------------------------------------------------------------------------
    // Script text
    //--------------------------------------------------------------------------------------------

    private boolean isLoopsFormat() {
        return finishedScriptFormat == ScriptFormat.LOOPS;
    }

    /**
     * Where scan text goes: the scans, or the iteration (or bracketed element) of the innermost
     * open loop.
     */
    private StringBuilder target() {
        StringBuilder target = scanScript;
        LoopFrame frame = loopFrames.peek();
        if (frame != null) {
            if (frame.inBracketed) {
                target = frame.bracketed;
            } else if (frame.currentIteration != null) {
                target = frame.currentIteration;
            }
        }
        return target;
    }

    private static String join(String... lines) {
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            joined.append(line);
        }
        return joined.toString();
    }

    /**
     * Appends text, putting the loop indent ahead of every line that starts in it and is not
     * empty.
     */
    private void addIndented(StringBuilder target, String text) {
        String indent = LOOP_STATE.getLoopIndent();
        // A line starts in the target when the target is empty or ends in '\n'.
        boolean atLineStart = (target.length() == 0) || (target.charAt(target.length() - 1) == '\n');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Empty lines get no indent, and carriage returns at a line start are not indented.
            if (atLineStart && (c != '\n') && (c != '\r')) {
                target.append(indent);
            }
            target.append(c);
            atLineStart = (c == '\n');
        }
    }

    /**
     * The text of a loop iteration as compared with the others: without comments, blank lines and
     * start time steps.
     */
    private static String normalize(StringBuilder text) {
        StringBuilder normal = new StringBuilder();
        // Lines are compared untrimmed, so indentation counts. Iterations that differ only in a
        // comment such as "# Scan 3" against "# Scan 5" compare equal.
        for (String line : text.toString().split("\\r?\\n")) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty() && !trimmed.startsWith("#") && !trimmed.equals(START_TIME_STEP)) {
                normal.append(line).append('\n');
            }
        }
        return normal.toString();
    }

    /**
     * The termination scan after the last scan (of the block or of a subarray), which first takes
     * startTime back to the start of that scan if its text stepped it on.
     */
    private void appendTermination(ObservationIteratorState iterState) throws ScheduleIteratorException {
        addScriptLine();
        // Takes startTime back to the start of the last scan written.
        if (startTimeStepped) {
            addScriptLine("startTime -= scanDur");
        }
        target().append(HANDLER.appendBogusScan(this, iterState, LOOP_STATE.getLoopIndent()));
        scansToTerminate = false;
    }

    private void queueLoops(List<ScanLoopElement> elements) {
        for (ScanLoopElement element : elements) {
            if (element.isLoop()) {
                queueLoop((ScanLoop) element);
            }
        }
    }

    /**
     * Queues the loop and those inside it in the order the iterator enters them: the loop, its
     * inner loops once per iteration, then its bracketed first element.
     */
    private void queueLoop(ScanLoop loop) {
        loopQueue.add(loop);
        if (!loopIds.containsKey(loop)) {
            // Loop IDs are kept by identity and given out 1, 2, … in the order loops are first
            // queued. A loop queued again for each outer iteration keeps its first ID.
            loopIds.put(loop, (long) (loopIds.size() + 1));
        }
        // The iterator enters inner loops on every pass, so they are queued once per iteration.
        // With an iteration count of 0 none are queued.
        for (int i = 1; i <= loop.getIterationCount(); i++) {
            queueLoops(loop.getElements());
        }
        List<ScanLoopElement> elements = loop.getElements();
        // A bracketed first element that is itself a loop is entered once more after the
        // iterations, so it is queued again here.
        if (loop.getBracketed() && !elements.isEmpty() && elements.get(0).isLoop()) {
            queueLoop((ScanLoop) elements.get(0));
        }
    }

    /**
     * Puts the header and the sections the scans need ahead of the scans.
     */
    private void finishScript(ObservationIteratorState iterState) {
        StringBuilder script = new StringBuilder();
        StringUtil sUtil = StringUtil.getInstance();

        // Header
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        addScriptLine(script, BLOCK_SEPARATOR);
        addScriptLine(script, "# EVLA OBSERVING SCRIPT");
        addScriptLine(script, BLOCK_SEPARATOR);
        addScriptLine(script, "# Project ", projectCode.isEmpty() ? "[None]" : projectCode,
                ", scheduling block '", schedBlockName, "' (DB ID ", String.valueOf(sbId), ")");
        addScriptLine(script, "# Generated ", utc.format(new Date()), " in the ", finishedScriptFormat.name(), " format");
        if (project != null) {
            script.append(USER_STATE.insertUserInfo(this));
            if (USER_STATE.isUserMissing()) {
                USER_STATE.appendNoUserInfo(this, script, true, project);
            }
        } else {
            addScriptLine(script, "#");
            addScriptLine(script, "#  FROM SYSTEM: The scheduling block belongs to no project, so this script");
            addScriptLine(script, "#               carries no user information.");
        }
        addScriptLine(script, "#");
        script.append(HANDLER.getBlbpInfo(this));
        if (HANDLER.getSacrificedSubbandCount() > 0) {
            script.append(HANDLER.appendSacrificedSubbandMsg(this));
        }
        if (HANDLER.isPolyCo()) {
            addScriptLine(script, "#  FROM SYSTEM: Pulsar phase binning: the VCI messages carry tempo phase-bin models.");
        }
        addScriptLine(script);

        // Imports and includes
        for (String line : HANDLER.getImports()) {
            addScriptLine(script, line);
        }
        addScriptLine(script);
        addScriptLine(script, "scriptLibrary = '", SCRIPT_LIBRARY, "'");
        for (String include : HANDLER.getIncludes()) {
            addScriptLine(script, "execfile(scriptLibrary + '", include, "')");
        }
        addScriptLine(script);

        // What the block is
        addScriptLine(script, "obsCode = '", projectCode, "'");
        addScriptLine(script, "observerName = '", USER_STATE.getObserverName().replace("'", ""), "'");
        addScriptLine(script, "projectDbId = ", (projectId == null) ? "-1" : projectId.toString());
        addScriptLine(script, "schedBlockDbId = ", (sbId == null) ? "-1" : sbId.toString());
        addScriptLine(script);
        addScriptLine(script, "SEC_PER_DAY = 86400.0");
        addScriptLine(script, "SIDEREAL2SOLAR = 0.9972695663");
        // A dynamic block, or one with no start, starts when the script is run.
        if (iterState.isDynamic() || (iterState.getSchedBlockStart() == null)) {
            addScriptLine(script, "schedBlockStart = array.time()");
        } else {
            // The start is written as a modified Julian date to 9 decimals.
            addScriptLine(script, "schedBlockStart = ", sUtil.formatNoScientificNotation(
                    new JulianDate(iterState.getSchedBlockStart()).modifiedValue(), 1, 9));
        }
        // A null duration gives an end equal to the start. A duration is written in days, e.g. 2
        // hours gives 0.0833333333.
        String sbDays = (iterState.getSchedBlockDuration() == null) ? "0.0"
                : sUtil.formatNoScientificNotation(iterState.getSchedBlockDuration().toUnits(TimeUnits.DAY), 1, 10);
        addScriptLine(script, "schedBlockEnd = schedBlockStart + ", sbDays);
        addScriptLine(script);
        // Subarray loops replace this with a subarray of their own.
        addScriptLine(script, SUB_ARRAY, " = array.getSubarray('", DEFAULT_SUBARRAY_NAME, "')");
        addScriptLine(script, "intents = Intention()");
        script.append(makeDbIdIntents("", "intents"));

        // Sections the scans need
        script.append(HANDLER.insertEphemerisTables(this));
        script.append(HANDLER.insertInterferometricModels(this));
        script.append(HANDLER.insertSrcVars(this));
        script.append(HANDLER.insertLoIfSetups(this));
        script.append(HANDLER.insertVciFileVars(this));
        script.append(HANDLER.insertMark5Vars(this));
        script.append(HANDLER.insertY1(this));
        script.append(HANDLER.insertScanHeader(this));
        // The scans count on startTime starting at the block's start.
        addScriptLine(script, "startTime = schedBlockStart");

        script.append(scanScript);
        addScriptLine(script);
        addScriptLine(script, "myPrint('End of script for scheduling block ", schedBlockName.replace("'", ""), "')");

        finishedScript.setLength(0);
        finishedScript.append(script);

        // A negative count marks the mismatch; the script is still kept.
        if (HANDLER.getVciMessageCount() < 0) {
            LOG.error("Scheduling block " + schedBlockName + ": the VCI messages do not match their file names.");
        }
    }

    /**
     * A manual block's script, with each VCI file it names (a name ending in ".vci") read in and
     * renamed after the block, in the VCI directory of the scripts.
     */
    private void finishManualScript(ObservationIteratorState iterState, ManualSchedBlock schedBlock)
            throws ScheduleIteratorException {
        String script;
        EvlaScriptReader reader = new EvlaScriptReader();
        try {
            script = schedBlock.getScriptContent().toString();
            reader.read(new StringReader(script));
        } catch (IOException ioe) {
            throw new ScheduleIteratorException(ioe, iterState);
        }

        List<String> names = reader.getVciFileNames();
        List<File> files = reader.getVciFiles();
        int index = 0;
        // Names and files are parallel lists, indexed alike.
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            // Only names of VCI files; the reader also picks up other vciFile... assignments.
            if (!name.endsWith(".vci")) {
                continue;
            }
            HANDLER.fetchVciMsgFromScriptAndRename(iterState, files.get(i).getPath());
            // For example, "/a/b/foo.vci" becomes "24A-123.sb4567_foo.vci".
            String newName = makeFileNamePref() + "_" + new File(name).getName();
            // Variables are numbered from vciFile0001 over VCI names only, in the order they are
            // read.
            HANDLER.addVciFileName(String.format("vciFile%04d", ++index), newName);
            // Only quoted occurrences are replaced, in either quote style.
            script = script.replace("'" + name + "'", "'" + newName + "'")
                           .replace("\"" + name + "\"", "\"" + newName + "\"");
        }
        String oldDirectory = reader.getVciDirectoryName();
        // The directory is moved only when a VCI file was renamed and the script named a
        // directory.
        if (index > 0 && !oldDirectory.equals("Not Specified")) {
            script = script.replace("'" + oldDirectory + "'", "'" + VCI_DIRECTORY + "'")
                           .replace("\"" + oldDirectory + "\"", "\"" + VCI_DIRECTORY + "\"");
        }

        finishedScript.setLength(0);
        // This header line goes ahead of the block's own script.
        addScriptLine(finishedScript, "# Script of manual scheduling block '", schedBlockName, "'");
        finishedScript.append(script);
    }
}
