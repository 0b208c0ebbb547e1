/*
 * Replaces some scan steps to write a setup scan ahead of an OTF mosaic scan. It labels the scan
 * with the mosaic's setup duration in seconds, limits intents to the attenuator-gain one, and uses
 * the handler's slew source. It also sets scanDur from setupDur and ends with an execute call at
 * startTime. Unlike the base class, it advances startTime on every scan.
 */
package edu.lorvero.sss.model.script;

import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.scan.OtfMosaicScan;
import edu.lorvero.sss.model.project.scan.ScanIntent;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;
import edu.lorvero.sss.util.StringUtil;

import java.util.Collections;

public class ScanProcessSlew extends ScanProcess{
    public ScanProcessSlew(ScriptHandler scripter, ScriptDirector director, ObservationIteratorState state) {
        super(scripter, director, state);
    }

    @Override
    public void appendScanComments() {
        builder.addScriptLine();
        builder.addScriptLine("# Scan num. ", Integer.toString(builder.getScanNumber()), " - created by m2s to prepare for OTF MosaicScan");
        // The cast requires the current scan to be an OtfMosaicScan; any other type throws
        // ClassCastException here.
        OtfMosaicScan scan = (OtfMosaicScan) iterState.getCurrentScan();
        builder.addScriptLine("# Approx duration = " , Double.toString(scan.calculateSetupDuration().toUnits(TimeUnits.SECOND).doubleValue()) , "s (SI units)");
    }

    @Override
    public void appendScanIntents() throws ScheduleIteratorException {
     scriptHandler.appendScanIntents(builder, iterState, Collections.singleton(ScanIntent.SET_ATTENUATOR_GAIN));
    }

    @Override
    public void appendScanSource() throws ScheduleIteratorException {
        scriptHandler.appendSlewScanSource(builder, iterState);
    }

    @Override
    public void appendScanStartTime() {
        builder.addScriptLine("scanDur = setupDur");
        builder.addScriptLine("printTime('startTime=',startTime)");
    }

    @Override
    public void toScriptAfter() throws ScheduleIteratorException {
        // Sends the execute line through the director's run/skip wrapper instead of the handler's
        // toScriptAfter.
        builder.appendRunSkipTest(iterState, true, false, "subarray.execute(startTime)" + StringUtil.EOL);
    }

    /**
     * Advances on every scan, including the last, unlike the base version.
     */
    @Override
    public void incrementStart() {
        builder.addScriptLine("startTime += scanDur");
    }
}
