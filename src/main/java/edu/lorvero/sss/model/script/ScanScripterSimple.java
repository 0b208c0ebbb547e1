/*
 * Adds the intents and execution step for an ordinary scan. The superclass writes the general
 * intents first; if the scan's WIDAR backend has pulsar observing enabled, pulsar intents follow,
 * and the scan ends with a call that executes the subarray. Each intent becomes an addIntent call,
 * inserted through the ScriptDirector with its own text as its tag. In fold mode with a par file,
 * the intent names a path built from the director's file prefix, scan number and subarray number.
 * The par contents taken from the scan's source are stored in the scan state so they can be
 * written out later.
 */
package edu.lorvero.sss.model.script;

import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.Pulsar;
import edu.lorvero.sss.model.resource.PulsarObserving;
import edu.lorvero.sss.model.resource.PulsarObservingMode;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanScripterSimple extends ScanScripter {

    private static final Logger LOG = LoggerFactory.getLogger(ScanScripterSimple.class);
    
	@Override
	protected void toScriptAfter(ScriptDirector builder, ObservationIteratorState iterState, StateScan scriptState, StateSource sourceState, StateResource resourceState)
			throws ScheduleIteratorException {
		// Both flags are passed as false, so the run text is just the execute call followed by the
		// platform line end.
		builder.appendRunSkipTest(iterState, false, false, "subarray.execute(startTime)" + StringUtil.EOL);
	}
	
	/** Add the scan intents.
	 */
	@Override
	protected void appendScanIntents(ScriptDirector builder, ObservationIteratorState iterState, StateScan scriptState) 
	                                     throws ScheduleIteratorException {


	       // allow scripter super class to handle the bulk of the intents.
	       super.appendScanIntents(builder, iterState, scriptState);
	       
	       // Each nested null or enabled check ends the method quietly, so a scan without a
	       // resource, a WIDAR backend, enabled pulsar observing or a PulsarObserving gets only
	       // the superclass intents.
	       Scan currentScan = iterState.getCurrentScan();
	       Resource resource = currentScan.getResource();
	       if (resource != null) {
	           EvlaWidarConfiguration config = (EvlaWidarConfiguration)resource.getBackend(CorrelatorName.WIDAR);
	           if (config != null) {
	               Pulsar pulsar = config.getPulsar();
	               if ((pulsar != null) && pulsar.isObservingEnabled()) {
	                   PulsarObserving pulseObs = pulsar.getPulsarObserving();
	                   if (pulseObs != null) {
	                       PulsarObservingMode mode = pulseObs.getPulsarObservingMode();
	                       // Builds intents.addIntent('ScanIntent="X"'), where X is the mode's
	                       // script intent; the same string serves as both the call and its tag.
	                       StringBuilder build = new StringBuilder("intents.addIntent('");
	                       build.append("ScanIntent=\"");
	                       build.append(mode.getScriptIntent());
	                       build.append("\"')");
	                       
	                       builder.insertFunctionCall(build.toString(), build.toString()); 
	                       
	                       // Counts are written unquoted, e.g. a channel count of 512 gives
	                       // intents.addIntent('PsrNumChan=512').
	                       String chanStr = Integer.toString(pulseObs.getChannelCount());
	                       addIntent(builder, "PsrNumChan", chanStr);
	                    
	                       String polStr = Integer.toString(pulseObs.getPolarizationProductsSavedCount());
	                       addIntent(builder, "PsrNumPol", polStr);
	                       
	                       // next do the mode specific settings.
	                       if (PulsarObservingMode.FOLD == mode) {
	                           String numBinStr = Integer.toString(pulseObs.getPulsePhaseBinCount());
	                           addIntent(builder, "PsrFoldNumBins", numBinStr);
	                           
	                           // Double.toString always yields a decimal point, e.g. 10 gives
	                           // PsrFoldIntTime=10.0, and very small or large values come out as E
	                           // notation.
	                           String dumpStr = Double.toString(pulseObs.getFoldingDumpTime());
	                           addIntent(builder, "PsrFoldIntTime", dumpStr);
	                           
	                           if (pulsar.isParFile()) {
	                               // Point the intent at the par file that will be written out.
	                               String dirName = builder.getVciDirectoryName();
	                               String parFileName = makeParFileName(builder);
	                               String absPath = dirName + parFileName;
	                               addIntent(builder, "TempoFileName", "\"" + absPath + "\"");
	                               // Look up the file contents, and save them away for later generation.
	                               String fileContents = findParFileContents(currentScan);
	                               // Without source contents, the TempoFileName intent still names
	                               // the path, but nothing is stored for writing; only a warning
	                               // is logged.
	                               if (fileContents != null) {
	                                   scriptState.setParFile(absPath, fileContents);
	                               } else {
	                                   LOG.warn("Missing par file contents for scan: " + currentScan.getId());
	                               }
	                           } else {                               
	                               // const period
	                               String periodStr = Double.toString(pulsar.getConstPeriod());
	                               addIntent(builder, "PsrCalFreq", periodStr);                               
	                           }
	                           
	                       } else if (PulsarObservingMode.SEARCH == mode) {
	                           // A time resolution of 0.0001 would be written by Double.toString
	                           // as 1.0E-4.
	                           String timeStr = Double.toString(pulseObs.getTimeResolution());
	                           addIntent(builder, "PsrSearchTimeRes", timeStr);
	                           String outputStr = Integer.toString(pulseObs.getOutputBitCount());
	                           addIntent(builder, "PsrSearchNumBits", outputStr);
	                       }
	                   }
	               }
	           }
	       }
	}
	
	
	/**
	 * Wraps key=val in intents.addIntent('...') and inserts it with the text as its own tag. The
	 * value goes in verbatim, so a string value must bring its own quotes, as TempoFileName does.
	 */
	private void addIntent(ScriptDirector builder, String key, String val) {
	  StringBuilder build = new StringBuilder("intents.addIntent('");
	  build.append(key);
	  build.append("=");
	  build.append(val);
	  build.append("')");
	  builder.insertFunctionCall(build.toString(), build.toString());
	}
	/**
	 * Returns null when the scan or its source is null; otherwise returns whatever the source
	 * holds as par file contents.
	 */
	private String findParFileContents(Scan scan) {
	 String contents = null;
	 if (scan != null) {
	     Source source = scan.getSource();
	     if (source != null) {
	         contents = source.getParFileContents();
	     }
	 }
	 return contents;
	}
	
	/**
	 * Example: prefix P, scan number 3 and subarray 1 give P_scan3_1.par; the scan number is
	 * appended as a plain int.
	 */
	private String makeParFileName(ScriptDirector builder) {
	
      /* Create the par file name from the file name prefix, scan number
       * and subarray number.
       */
	  StringBuilder parFileNameBuilder = new StringBuilder(builder.makeFileNamePref());
      parFileNameBuilder.append("_scan");
      parFileNameBuilder.append(builder.getScanNumber());
      parFileNameBuilder.append("_");
      parFileNameBuilder.append(builder.getCurrSubarrayNumber());
      parFileNameBuilder.append(".par");
      return parFileNameBuilder.toString();
	}
	@Override
	public String toString() {
		return "Simple Scripter";
	}
}
