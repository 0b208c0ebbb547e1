package edu.lorvero.sss.model.script;

import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;

/**
 * Scripter for MosaicScans; such scans are not supported and are rejected
 * when scripting is attempted.
 */
public class ScanScripterMosaic extends ScanScripter
{
    /**
     * Always throws, so no script is ever produced for a mosaic scan and the schedule iteration
     * fails here.
     */
    @Override
    protected void toScriptAfter(ScriptDirector builder,
            ObservationIteratorState iterState, StateScan scriptState,
            StateSource sourceState, StateResource resourceState)
            throws ScheduleIteratorException
    {
        // ScheduleIteratorException is used rather than IllegalArgumentException so the failure is
        // reported with the iterator state.
        throw new ScheduleIteratorException("ScriptDirector is not prepared for MOSAIC scans.",
                iterState);
    }

    @Override
    public String toString()
    {
        return "Mosaic Scripter";
    }
}
