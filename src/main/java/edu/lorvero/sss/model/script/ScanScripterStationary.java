/*
 * Scripts stationary scans, which point at a fixed azimuth and elevation. createSource turns the
 * scan's az/el into a Source definition, giving degrees converted to radians. It reuses an
 * existing variable when the same name and position were already defined. toScriptAfter then
 * executes the subarray. The AzElInterferometerModel import is supplied through getImports. Both
 * overridden steps throw IllegalArgumentException for any scan that is not a StationaryScan.
 */
package edu.lorvero.sss.model.script;

import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.StationaryScan;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;
import edu.lorvero.sss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ScanScripterStationary extends ScanScripter {
	private final List<String> IMPORTS = new ArrayList<String>();
    
    // Set up the stationary scan specific imports.
    public ScanScripterStationary() {
    	IMPORTS.add("from edu.lorvero.evla.observe import AzElInterferometerModel");
    }
    
	@Override
	protected String createSource(ScriptDirector builder, ObservationIteratorState iterState, StateSource sourceState, boolean bogusFinishScan) throws ScheduleIteratorException {
		Scan s = iterState.getCurrentScan();
		String srcVarName = null;
		if (s instanceof StationaryScan) {
			StationaryScan scan = (StationaryScan)s;
			
			srcVarName = makeSrcVarNameAzEl (builder, sourceState,
					scan.getAzimuth(), scan.getElevation(), scan.getName(), bogusFinishScan);

		} else {
			throw new IllegalArgumentException("Expecting a stationary scan: " + s.getMode());
		}
		return srcVarName;
	}

	private String makeSrcVarNameAzEl(ScriptDirector builder,
									  StateSource sourceState,
									  Longitude lon,
									  Latitude lat, 
									  String scanName, 
									  boolean bogusFinishScan) {
	
		StringUtil SUTIL = StringUtil.getInstance();
        // Angles are converted to degrees and formatted without scientific notation, so the same
        // text serves as part of the lookup key and as a literal in the script.
        String az = SUTIL.formatNoScientificNotation(lon.toUnits(ArcUnits.DEGREE), 1, 10);
        String el = SUTIL.formatNoScientificNotation(lat.toUnits(ArcUnits.DEGREE), 1, 10);
		
		// The closing finish scan is always named FINISH, whatever the scan's own name.
		String name = "FINISH";
		if (bogusFinishScan == false) {
			name = scanName;
		}
		// The key joins name, az and el with no separator, e.g. S1, 180.0 and 45.0 give
		// S1180.045.0; a repeated key reuses the first variable.
		String nameRaDec = name + az + el;
		String varName = sourceState.getSrcNameRaDec(nameRaDec);
		if (varName == null) {
			// New variables are named src plus the scan number text, or srcLAST for the finish
			// scan. Each degree value is multiplied by pi/180.0 so the script gets radians.
			varName = "src" + (bogusFinishScan ? "LAST" : builder.getScanNumberText());
			sourceState.addSrcNameRaDec(nameRaDec, varName);
			sourceState.addSrcName(varName, name);
			StringBuilder tmp = new StringBuilder(" = Source(");
			tmp.append(az).append("*pi/180.0, ");
			tmp.append(el).append("*pi/180.0)").append(StringUtil.EOL);
			sourceState.addSrcDef(varName, tmp.toString());
		}
		
		
		return varName;
	}

	@Override
	protected List<String> getImports()
	{
		return IMPORTS;
	}

	@Override
	protected void toScriptAfter(ScriptDirector builder, ObservationIteratorState iterState, StateScan scriptState, StateSource sourceState, StateResource resourceState)
			throws ScheduleIteratorException {
		Scan s = iterState.getCurrentScan();
		if (s instanceof StationaryScan) {
			builder.appendRunSkipTest(iterState, false, false, "subarray.execute(startTime)" + StringUtil.EOL);
		} else {
			throw new IllegalArgumentException("Expecting a stationary scan: " + s.getMode());
		}
	}
	
	@Override
	public String toString() {
		return "Stationary Scripter";
	}
	
}
