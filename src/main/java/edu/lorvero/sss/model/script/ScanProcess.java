/*
 * Writes the script lines for one scan by running a fixed sequence of steps, most of which pass
 * the shared director and iterator state to the script handler. process sets the order: the WIDAR
 * update and 3-bit flag come first, then comments, intents, the scanNum increment, source,
 * resources, antenna and recorder options, the phasing toggles, the start time, trailing lines,
 * and last the start-time advance. Each step is public and can be overridden, so a subclass such
 * as ScanProcessSlew replaces single steps while keeping this order.
 */
package edu.lorvero.sss.model.script;

import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;

public class ScanProcess {
    protected final ScriptDirector builder;
    protected final ScriptHandler scriptHandler;
    protected final ObservationIteratorState iterState;

    public ScanProcess(ScriptHandler scripter, ScriptDirector director, ObservationIteratorState state) {
        this.builder = director;
        this.scriptHandler = scripter;
        this.iterState = state;
    }

    /**
     * The order shapes the generated script: scanNum is increased before the source and resources
     * are written, and startTime advances only after the scan's trailing lines.
     */
    public void process() throws ScheduleIteratorException {
        updateWidar();
        set3BitVar();
        appendScanComments();
        appendScanIntents();
        appendScanNum();
        appendScanSource();
        appendScanResource();
        appendScanOverTop();
        appendScanAntennaWrap();
        appendScanUseReferencePointing();
        appendScanUseRecorder();
        toggleRegisterPhasing();
        toggleApplyPhasing();
        appendScanStartTime();
        toScriptAfter();
        incrementStart();
    }

    public void updateWidar() throws ScheduleIteratorException{
        scriptHandler.updateWidar(iterState, null);
    }

    public void set3BitVar(){
        scriptHandler.setHas3BitVar();
    }
    public void appendScanComments(){
        scriptHandler.appendScanComments(builder, iterState);
    }

    public void appendScanIntents() throws ScheduleIteratorException{
        scriptHandler.appendScanIntents(builder, iterState);
    }

    public void appendScanNum(){
        builder.addScriptLine("scanNum += 1");
    }

    public void appendScanSource() throws ScheduleIteratorException{
        scriptHandler.appendScanSource(builder, iterState);
    }

    public void appendScanResource() throws ScheduleIteratorException{
        scriptHandler.appendScanResource(builder, iterState);
    }

    public void appendScanOverTop(){
        scriptHandler.appendScanOverTop(builder, iterState);
    }

    public void appendScanAntennaWrap(){
        scriptHandler.appendScanAntennaWrap(builder, iterState);
    }

    public void appendScanUseReferencePointing() throws ScheduleIteratorException {
        scriptHandler.appendScanUseReferencePointing(builder, iterState);
    }

    public void appendScanUseRecorder() throws ScheduleIteratorException{
        scriptHandler.appendScanUseRecorder(builder, iterState);
    }

    public void toggleRegisterPhasing(){
        scriptHandler.toggleRegisterPhasing(builder, iterState);
    }

    public void toggleApplyPhasing() throws ScheduleIteratorException{
        scriptHandler.toggleApplyPhasing(builder, iterState);
    }

    public void appendScanStartTime(){
        scriptHandler.appendScanStartTime(builder, iterState);
    }

    public void toScriptAfter() throws ScheduleIteratorException{
        scriptHandler.toScriptAfter(builder, iterState);
    }

    /**
     * No advance is written on the last scan, so the final scan is not followed by a startTime
     * increment.
     */
    public void incrementStart(){
        if (!iterState.isOnLastScan()) {
            builder.addScriptLine("startTime += scanDur");
        }
    }
}
