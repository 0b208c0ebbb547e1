package edu.lorvero.sss.model.script;

import edu.lorvero.sss.model.project.SchedulingBlock;
import edu.lorvero.sss.model.schedblock.ObservationIterator;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;

/**
 * Runs the iterator over a scheduling block in the configured format. A rejected LOOPS attempt is
 * rerun as NO_LOOPS.
 */
public class ScriptBuilderFormatManager {
	private ObservationIteratorState iterState;
	private ScriptFormat scriptFormat = ScriptFormat.NO_LOOPS;
	
	public void generateScript(
			EvlaScriptBuilder builder,
			ObservationIterator iter,
			SchedulingBlock schedBlock) throws ScheduleIteratorException {
		
		// If any argument is null, nothing runs and iterState keeps its previous value.
		if ((iter != null) && (builder != null) && (schedBlock != null)) {
			// set format to builder - it will setup using the same.
			builder.setFinishedScriptFormat(scriptFormat);
			
			// The first format attempt.
			iterState = new ObservationIteratorState();
			iter.go(schedBlock, iterState);
			
			// only a rejected LOOPS attempt is retried, and then as NO_LOOPS.
			if ((scriptFormat == ScriptFormat.LOOPS) && (builder.isLoopsAcceptable() == false)) {
				builder.setFinishedScriptFormat(ScriptFormat.NO_LOOPS);
				
				// A fresh state keeps the second pass from seeing what the first pass left behind.
				iterState = new ObservationIteratorState();
				iter.go(schedBlock, iterState);
			}
		}
	}
	
	/**
	 * Returns the state of the last pass, or null before any generation.
	 */
	public ObservationIteratorState getIterState() {
		return iterState;
	}
	
	public void setScriptFormat(ScriptFormat format) {
		scriptFormat = format;
	}
	
}
