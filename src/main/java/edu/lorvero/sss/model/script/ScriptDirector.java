/*
 * Defines what a scan scripter may ask of the script builder: appending lines and run blocks,
 * inserting tagged function calls, reading scan and subarray numbering, and making variable and
 * file names. The one concrete helper, makeVciFileName, builds a VCI file name from the request's
 * subarray activation id.
 */
package edu.lorvero.sss.model.script;

import ca.selmetor.widar.jaxb.vci.VciRequest;

import edu.lorvero.sss.model.project.scan.OtfMosaicScan;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;

public interface ScriptDirector {
	
	public abstract void appendRunSkipTest(ObservationIteratorState iterState, boolean addStartTextInFirstBlock, boolean appendSubscanInfo, String execText) throws ScheduleIteratorException;
	
	public abstract void addScriptLine(String ... lines);
	
	public abstract void addScriptLine(StringBuilder toSb, String ... lines);
	
	public abstract void addScript(String ... lines);
	
	public abstract void addScript(StringBuilder toSb, String ... lines);
	
	public abstract int getScanNumber();
	
	public abstract int getScanCountDigits();
	
	public abstract String getScanNumberText();
	
	public abstract int getCurrSubarrayNumber();
	
	public abstract String getCurrSubarrayName();
	
	public abstract String getProjectCode();
	
	public abstract Long getSbId();
	
	public abstract void addExecutionText(String execText, String schedBlockName);
	
	public abstract void insertFunctionCall(String function, String tag);
	
	public abstract String makeLoIfVarName(String arg0);
	
	public abstract String makeDbIdIntents(String argument, String intentParm);
	
	public abstract String getVciDirectoryName();
	
	public abstract String makeFileNamePref();
	
	public abstract String makeVciFileVarName(String fileName);
	
	public abstract void manufactureOtfMosaicSlewScan(ObservationIteratorState iterState, OtfMosaicScan scan) throws ScheduleIteratorException;
	
	public static String makeVciFileName(VciRequest vciRequest, int subarray, String otfMosaicName) {
		// Example: activation id A, subarray 2 and mosaic name M give A_2_M.vci, while an empty
		// mosaic name gives A_2.vci. The mosaic name must be non-null, since isEmpty is called on
		// it.
		return vciRequest.getSubArray().getActivationId() + "_" + subarray + (otfMosaicName.isEmpty() ? "" : "_" + otfMosaicName) + ".vci";
	}
}
