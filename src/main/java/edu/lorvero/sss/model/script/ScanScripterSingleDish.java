/*
 * Scripter for single dish scans that cannot produce a script: reaching the after-scan step always
 * throws a ScheduleIteratorException carrying the iterator state.
 */
package edu.lorvero.sss.model.script;

import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;

public class ScanScripterSingleDish extends ScanScripter {

	@Override
	protected void toScriptAfter(ScriptDirector builder, ObservationIteratorState iterState, StateScan scriptState, StateSource sourceState, StateResource resourceState)
			throws ScheduleIteratorException {
		throw new ScheduleIteratorException("ScriptDirector is not prepared for single dish scans.", iterState);
	}

	@Override
	public String toString() {
		return "Single Dish Scripter";
	}
}
