/*
 * Scripts tipping scans by running the included tip.py routine from scan start to scan end.
 * createSource places the source at the scan azimuth and at the minimum or maximum tipping
 * elevation, depending on the order, names it TIPUP or TIPDOWN, and passes it to the shared
 * makeSrcVarName. The intent step replaces the superclass intents with SKYDIP plus the VLITE
 * intents. Scans that are not TippingScans throw IllegalArgumentException.
 */
package edu.lorvero.sss.model.script;

import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.TippingOrder;
import edu.lorvero.sss.model.project.scan.TippingScan;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;

import java.util.ArrayList;
import java.util.List;

public class ScanScripterTipping extends ScanScripter {
    private final List<String> INCLUDES = new ArrayList<String>();
    
    // Set up the tipping specific stuff
    public ScanScripterTipping() {
    	INCLUDES.add("tip.py");
    }
       
	@Override
	public List<String> getIncludes() {
		return INCLUDES;
	}

	@Override
	protected void toScriptAfter(ScriptDirector builder, ObservationIteratorState iterState, StateScan scriptState, StateSource sourceState, StateResource resourceState)
			throws ScheduleIteratorException {
		Scan s = iterState.getCurrentScan();
		if (s instanceof TippingScan) {
			StringBuilder execText = new StringBuilder();
			// The tip call covers startTime to startTime + scanDur, then the subscan number is set
			// to 1. Both lines are collected into one block for appendRunSkipTest.
			builder.addScriptLine(execText, "vlaTip(2, 0, startTime, startTime + scanDur)");
			builder.addScriptLine(execText, "subarray.setSubScanNumber(1)");
			builder.appendRunSkipTest(iterState, false, false, execText.toString());
		} else {
			throw new IllegalArgumentException("Expecting a tipping scan: " + s.getMode());
		}
	}
	
	@Override
	public void appendScanIntents(ScriptDirector builder,
            					  ObservationIteratorState iterState,
            					  StateScan scriptState) throws ScheduleIteratorException { 

		// all skydip keywords are SKYDIP intents 
		String prevScanIntents = scriptState.getPrevScanIntents();
		// SKYDIP is written only when the previous scan's intents differ, so consecutive tipping
		// scans emit it once; recording it lets the next scan see the match.
		if (! "SKYDIP".equals(prevScanIntents)) {
			String skyIntent = "intents.addIntent('ScanIntent=\"SKYDIP\"')";
			builder.insertFunctionCall(skyIntent, skyIntent);
			scriptState.setPrevScanIntents("SKYDIP");
		}
		
		// Also add the VLITE intents.
		addVLITEIntents(builder, iterState);
	}

	
	@Override
	protected String createSource(ScriptDirector builder, ObservationIteratorState iterState, StateSource sourceState, boolean bogusFinishScan) throws ScheduleIteratorException {
		Scan s = iterState.getCurrentScan();
		String srcVarName = null;
		if (s instanceof TippingScan) {
			TippingScan scan = (TippingScan)s;

			Longitude lon = new Longitude(scan.getAzimuth());
			Latitude lat;
			String srcName;
			// LOW_TO_HIGH starts at the minimum elevation as TIPUP; any other order starts at the
			// maximum as TIPDOWN.
			if (scan.getOrder().equals(TippingOrder.LOW_TO_HIGH)) {
				lat = new Latitude(TippingScan.MINIMUM_ELEVATION);
				srcName = "TIPUP";
			} else {
				lat = new Latitude(TippingScan.MAXIMUM_ELEVATION);
				srcName = "TIPDOWN";
			}
			
			srcVarName = makeSrcVarName(builder, sourceState, lon, lat, srcName, bogusFinishScan, false);

		} else {
			throw new IllegalArgumentException("Expecting a tipping scan: " + s.getMode());
		}
		return srcVarName;
	}

	@Override
	public String toString() {
		return "Tipping Scripter";
	}

}
