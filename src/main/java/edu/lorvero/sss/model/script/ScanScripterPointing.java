package edu.lorvero.sss.model.script;

import edu.lorvero.sss.model.project.scan.PointingScan;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;
import edu.lorvero.sss.model.source.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to translate a PointingScan into the equivalent Scheduler script, by
 * invoking the 'vlapoint.py' convenience script.
 *
 * This script analyzes the model elements just prior and just after
 * the pointing scan; if they are the same source/resource, additional
 * script code is generated to transfer the other pointing parameters
 * from the previous pointing calibration results (rather than having
 * to perform the pointing observation over again).  (This = recycle.)
 *
 */
public class ScanScripterPointing extends ScanScripter
{

    ///////////////////////////////////////////////////////////////////////////
    /// Constants
    ///
    private final List<String> INCLUDES = new ArrayList<String>();
    /**
     * The agent import is needed for the reference pointing results that the generated vlaPointing
     * call returns and can take back in.
     */
    private final List<String> IMPORTS  = new ArrayList<String>();

    ///////////////////////////////////////////////////////////////////////////
    /// Methods
    ///
    public ScanScripterPointing()
    {
        INCLUDES.add( "raster.py"   );
        INCLUDES.add( "point.py"    );
        INCLUDES.add( "vlapoint.py" );
        IMPORTS.add( "from edu.lorvero.evla.observe import RefPointingAgent" );
    }

    @Override
    protected List<String> getIncludes() { return INCLUDES; }

    @Override
    protected  List<String>  getImports() { return IMPORTS; }

    // NB: The state of the reference pointing stuff must
    // be handled specially.  Basically, when a pointing
    // calibration is about to be run, the model's variables
    // at its end must be used for the next calibration
    // and following scans.  The refPtg stuff is somewhat
    // different from most of the other scripting stuff.
    // For example, the model calculates, directly or indirectly,
    // the final source and resource for each script session;
    // it does not seem to have an easy way to preserve
    // the sequence of sources and resouces, which may repeat or
    // interleave.   A script may not always contain a ref ptg scan.
    // The model generates (on its variable number scale) things
    // in the form of attributes on its scan objects; it really does
    // not facilitate the setting of refetence pointing information.
    // And, finally, when the ref ptg information is restored from
    // a previous pointing calibration, it may be needed in the same
    // script session or a future one, in which the model music
    // begins (in effect) anew.
    // At present, and for at least the short term, the eb/iteartor-based
    // application can "remember" things in a session, such as source and
    // resource of the previous scan.  ScriptGeneratonSuperviser provides
    // session context through the 'stateObject's.  In general, those
    // state objects do a decent job of providing model-based context to
    // this script scan scripting code.
    // The stateScan, however, leaks a bit of session-only and script-only
    // state information, such as counts and whether or not the refPtg
    // results are present (this latter attribute being the attributee
    // that is currently under scrutiney).
    /**
     * Calculates whether or not the refPtg result can be reused, given
     * the current & previous ptg scan  (source & resource).
     * The result is used to append script lines that optimize the
     * pointing setups when the ptg results can be reused.
     *
     * @param iterState To extract the current source & resource from.
     * @param sourceState To extract the previous source from.
     * @param resourceState To extract the previous resource from.
     * @return Whether or not any recycle script lines should be generated.
     */
    private boolean reusePointingResults(ObservationIteratorState iterState,
            StateSource sourceState,
            StateResource resourceState)
    {
        // prevPtgSrc == null && prevPtgResrc == null where this pointing
        // scan is the first one in the script.
        boolean okToReuse = false;

        // The current source and resource are assumed non-null; only the previous ones are
        // checked.
        Source   currPtgSrc = iterState.getCurrentSource();
        Resource currPtgResrc = iterState.getCurrentResource();
        Source   prevPtgSrc = sourceState.getPrevPtgSrc();
        Resource prevPtgResrc = resourceState.getPrevPtgResrc();

        // defensive: prevents a NPE when one or both of
        // prevPtgResrc or prevPtgSrc are null, which can occur at the start
        // of a script session.
        if (!(prevPtgSrc == null || prevPtgResrc == null))
        {
            // Reuse needs both the same source and the same resource as the last pointing scan;
            // matching only one of them is not enough.
            if (currPtgSrc.equals(prevPtgSrc)
                && currPtgResrc.equals(prevPtgResrc))
            {
               okToReuse = true;
            }
        }

        // Reuse, or not reuse, has now been calculated; prepare for
        // a possible future call to this method:
        sourceState.setPrevPtgSrc(currPtgSrc);
        // This is updated on every call, whether or not reuse happened, so the next pointing scan
        // compares against this one.
        resourceState.setPrevPtgResrc(currPtgResrc);
        return okToReuse;
    }

    /**
     * Appends the vlaPointing call for a pointing scan; other scan types
     * produce no script lines here.
     */
    @Override
    protected void toScriptAfter(ScriptDirector builder,
                                 ObservationIteratorState iterState,
                                 StateScan scriptState,
                                 StateSource sourceState,
                                 StateResource resourceState)
    throws ScheduleIteratorException
    {
        Scan s = iterState.getCurrentScan();
        if( s instanceof PointingScan )
        {
            // PointingScans have a single integration, and will
            // exist as a single subscan.
            final String varName = "refPtg";
            // execText begins with "refPtg", so the first line it produces is the assignment
            // "refPtg = vlaPointing(...)".
            StringBuilder execText = new StringBuilder(varName);

            // Pointing runs from startTime for scanDur. 20.0, 2 and the empty list are passed to
            // vlaPointing unchanged.
            StringBuilder startStr = new StringBuilder(
                " = vlaPointing(startTime, startTime + scanDur, 20.0, 2, []");

            // This call also records the current source and resource as the previous ones, so it
            // must run exactly once per pointing scan.
            if( reusePointingResults(iterState, sourceState, resourceState) )
            {
                // Pass the previous pointing results so they can be reused.
                startStr.append(", ").append(varName);
            }
            // otherwise run a new pointing and return the value to be compared in the next call

            startStr.append( ')' );
            builder.addScriptLine(execText, startStr.toString() );
            builder.addScriptLine(execText, "subarray.setSubScanNumber(1)");

            builder.appendRunSkipTest(iterState, false, false, execText.toString());

            // Only continually reuse the last set of correcty reference
            // pointing calibration results...
            // Must be at the save place as in ScriptGeneration, if
            // refPtgResults are determined to be not usable, or
            // not in use, then set the counts accordingly.
            boolean  refPtgAvail = scriptState.isRefPtgResultsAvailable();
            boolean  refPtgUse   = scriptState.isRefPtgInUse();
            // The updated flag is true only when results were already available and in use, before
            // the line below marks them available.
            scriptState.setUpdatedRefPtgResultsAvailable(refPtgAvail && refPtgUse) ;

            // Indicate that PointingResults has now got
            // something in it for further subsequent scan
            // scripts to (possibly) use.
            scriptState.setRefPtgResultsAvailable( true );
        }
    }

    /**
     * From this scan on, later scans may use refPtg, whether or not it was reused here.
     */
    @Override
    public String  toString() { return "Pointing Scripter"; }
}
