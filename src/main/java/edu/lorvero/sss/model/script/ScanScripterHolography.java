/*
 * Writes the Scheduler script for one holography scan. The constructor fills the list of helper
 * scripts that getIncludes returns. appendScanStartTime writes scanDur from the iterator's scan
 * duration. toScriptAfter builds a text block in a StringBuilder and passes it to
 * appendRunSkipTest. The block holds frequency setups taken from the latest LO/IF and VCI variable
 * names in the resource state, the azimuth and elevation grid lines, the grid, the three scan
 * specifications and an executor, followed by the holography call that moves startTime forward.
 * Any scan that is not a HolographyScan raises IllegalArgumentException.
 */
package edu.lorvero.sss.model.script;

import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.scan.HolographyGrid;
import edu.lorvero.sss.model.project.scan.HolographyGridLineAz;
import edu.lorvero.sss.model.project.scan.HolographyGridLineEl;
import edu.lorvero.sss.model.project.scan.HolographyScan;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;
import edu.lorvero.sss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to translate a HolographyScan into the equivalent Scheduler script, by
 * invoking the 'holography.py' convenience script.
 *
 */
public class ScanScripterHolography extends ScanScripter
{

    ///////////////////////////////////////////////////////////////////////////
    /// Constants
    ///
    private final List<String> INCLUDES   = new ArrayList<String>();

    ///////////////////////////////////////////////////////////////////////////
    /// Methods
    ///
    public ScanScripterHolography()
    {
        // The list is filled once per instance, and getIncludes hands back this same list object
        // rather than a new one.
        INCLUDES.add("raster.py"  );
        INCLUDES.add("point.py"   );
        INCLUDES.add("vlapoint.py");
        INCLUDES.add("holography.py");
    }

    /**
     * The duration in seconds is formatted without scientific notation and divided by SEC_PER_DAY
     * in the script, so the script holds it as a fraction of a day; a 90 s scan gives a line of
     * the form scanDur = 90 / SEC_PER_DAY.
     */
    @Override
    protected void appendScanStartTime(ScriptDirector builder,
                                       ObservationIteratorState iterState)
    {
        StringUtil SUTIL = StringUtil.getInstance();
        String siSec =
            SUTIL.formatNoScientificNotation( iterState.getScanDuration().toUnits(TimeUnits.SECOND)
                                             ,0, 3);
        builder.addScriptLine( "scanDur = "        , siSec, " / SEC_PER_DAY" );
    }

    @Override
    protected List<String> getIncludes()
    {
        return INCLUDES;
    }

    @Override
    protected void toScriptAfter(ScriptDirector builder,
                                 ObservationIteratorState iterState,
                                 StateScan scriptState,
                                 StateSource sourceState,
                                 StateResource resourceState)
    throws ScheduleIteratorException
    {
        Scan s = iterState.getCurrentScan();
        // Only a HolographyScan is cast; any other mode falls through to the exception at the end.
        if( s instanceof HolographyScan )
        {

            HolographyScan       scan     = (HolographyScan      )s;
            HolographyGrid       grid     = scan.getGrid( );
            HolographyGridLineAz azLine   = grid.getAzimuthLine( );
            HolographyGridLineEl elLine   = grid.getElevationLine( );
            String                srcName = scan.getSource().getName();

            StringBuilder execText = new StringBuilder();
            builder.addScriptLine(execText);
            builder.addScriptLine(execText);

            // finding the most recent loif* and vci* variable names, which
            // change as building the script goes along (the init* scripts
            // used to look for the most recently defined names, which
            // was the algorithm this routing now uses) .
            String mostRecentLoIfVar   = resourceState.getMostRecentLoIfVar();
            // These names are looked up only now, when this scan is scripted, so they refer to
            // whatever loif and vci file variables were defined last in the script built so far.
            String mostRecentVciFileVar= resourceState.getMostRecentVciFileVar();

            // setup the frequency sigification, based on the loifs, vci* stuff
            builder.addScriptLine( execText
                                    ,"holoFreq  = HoloFreqSetup('", scan.getResource().getName(),"', "
                                    ,"loifs", "['",mostRecentLoIfVar,"'], "
                                    , "vciDirectory + ","vciFile","s['",mostRecentVciFileVar, "'])" );
            // The pointing setup uses the pointing resource and its own pair of variable names
            // from the resource state, so pointing and holography can run on different frequency
            // setups; the split "vciFile","s['" pieces join to vciFiles['.
            builder.addScriptLine( execText, "ptgFreq   = HoloFreqSetup('",
                                   scan.getPointingResource().getName(),
                                   "', loifs", "['",
                                   resourceState.getMostRecentHoloPtgLoIfVar(),
                                   "'], ", "vciDirectory + ",
                                   "vciFile","s['",
                                   resourceState.getMostRecentHoloPtgVciFileVar(),
                                   "'])" );

            // Azimuth Line specification
            String azDir = azLine.getInitialDirection().name();
            // The direction enum name is lowercased and given a "ward" suffix, so a constant named
            // UP yields 'upward'; for example 25 points, oversampling 1.5 and offset 0 give
            // HoloGridLine(25, 1.5, 'upward', 0).
            builder.addScriptLine(execText, "azLine    = HoloGridLine("
                                      ,Integer.toString( azLine.getPointsPerLine())  ,", "
                                      ,Double .toString( azLine.getOversamplingFactor()),", "
                                      ,"'",azDir.toLowerCase(),"ward'"   ,", "
                                      ,Integer.toString(azLine.getOffset()),")");
            // Elevation line specification
            String elDir = elLine.getInitialDirection().name();
            builder.addScriptLine(execText,"elLine    = HoloGridLine("
                                             ,Integer.toString(elLine.getPointsPerLine()), ", "
                                             ,Double.toString(elLine.getOversamplingFactor()), ", "
                                             ,"'",elDir.toLowerCase(),"ward'"    ,", "
                                             ,Integer.toString(elLine.getOffset() ),")" );

            // Now, put it all together...
            String azimuthFirst = grid.isToMoveInAzimuthFirst() ? "'azimuth')"
                                                                : "'elevation')" ;
            // The last argument tells the script which axis to step first, 'azimuth' or
            // 'elevation', based on the grid's flag.
            builder.addScriptLine(execText, "holoGrid  = HoloGrid(azLine, elLine, ",azimuthFirst);
            // The dwell time is written in seconds and turned into days by the script's division
            // by SEC_PER_DAY.
            builder.addScriptLine(execText, "holoScans = HoloScanSpec('HOLORASTER', holoFreq, "
                                            , Double.toString(grid.getDwellTimeInSeconds()),
                                              " / SEC_PER_DAY)");
            // The calibration and pointing specs both name the scan's source; each pairs a length
            // in seconds with the number of raster lines between repeats, and they differ only in
            // the frequency setup they use.
            builder.addScriptLine(execText, "calScans  = HoloScanSpec('"
                                            , srcName           ,"', "
                                            , "holoFreq, ",Double.toString(scan.getSecondsPerCalibration())
                                            , " / SEC_PER_DAY", ", "
                                            , Integer.toString(scan.getRasterLinesBetweenCalibrations()), ")");
            builder.addScriptLine(execText, "ptgScans  = HoloScanSpec('"
                                            , srcName                   , "', "
                                            , "ptgFreq, ",Double.toString(scan.getSecondsPerPointing()), " / SEC_PER_DAY"
                                            , ", ", Integer.toString(scan.getRasterLinesBetweenPointings())   , ")" );
            builder.addScriptLine(execText,"holoExec  = HoloExecutor(array, subarray, printTime, myPrint, vlaPointing, holoFreq)");
            builder.addScriptLine(execText);

            builder.addScriptLine(execText, "refAnts   = "
                                , ScriptUtility.makePythonArray( scan.getReferenceAntennas()));
            // Hours become days inside the script: a 2-hour limit is written as 2.0 * 60 * 60 /
            // SEC_PER_DAY.
            builder.addScriptLine(execText, "maxDur    = "
                                , Double.toString(scan.getMaximumHours() )," * 60 * 60 / SEC_PER_DAY" );
            builder.addScriptLine(execText);

            // The holography routine runs between startTime and startTime+maxDur, and its return
            // value becomes the new startTime.
            builder.addScriptLine(execText,"startTime = holography(holoExec, holoGrid, refAnts, holoScans, calScans, ptgScans, startTime, startTime+maxDur)");
            builder.addScriptLine(execText);
            builder.addScriptLine(execText,"#The startTime line is from an example from R.Tester."
                                  + "  The scanDur line exists because of generic scan-ending code that follows.");
            // startTime is raised to at least the array's current time plus one calibration scan.
            // Setting scanDur to 0 means the generic scan-ending code that follows adds no further
            // time.
            builder.addScriptLine(execText,"startTime = max(startTime, array.time() + calScans.duration)");
            builder.addScriptLine(execText,"scanDur   = 0");
            builder.addScriptLine(execText);
            // Set the subscan to be one here, because the script has been
            // written to be driven externally, where numerous calls are made
            // into the script for each calibration or config change of the
            // holography scan itself.
            builder.addScriptLine(execText, "subarray.setSubScanNumber(1)");
            builder.addScriptLine(execText);

            // The whole block goes to appendRunSkipTest as a single string.
            builder.appendRunSkipTest(iterState,false, false, execText.toString() );

        }
        else
        {
            // The message includes the scan's mode, so the wrong scan type is shown.
            throw new IllegalArgumentException("Expecting a holography scan: " + s.getMode() );
        }
    }

    @Override
    public String  toString() { return "Holography Scripter"; }

}
