/*
 * Writes the Scheduler script for an on-the-fly mosaic scan as two back-to-back scans. First comes
 * a slew scan to a dummy source; then the stripe itself. toScriptBefore writes the duration
 * variables (summedScanDur, tInt, intCount, phaseCtrs, stripeDur, setupDur) and has the builder
 * create the slew scan. appendSlewScanSource defines the dummy source at a position from
 * initSlewSource, placed one and a half steps before the stripe start. toScriptAfter writes start
 * and end RA/Dec and calls otfl. appendScanStartTime and toScriptAfter read script variables
 * defined by toScriptBefore, so that block must come earlier in the script. Each handler raises
 * IllegalArgumentException for a scan that is not an OtfMosaicScan.
 */
package edu.lorvero.sss.model.script;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.scan.OtfMosaicScan;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.resource.TelescopeType;
import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;
import edu.lorvero.sss.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to translate an OtfMosaic into the equivalent Scheduler script, with a
 * single scan and a single subscan.
 * 
 */
public class ScanScripterOtfMosaic extends ScanScripter
{

    ///////////////////////////////////////////////////////////////////////////
    /// Constants
    ///
    private final static Logger LOG = LoggerFactory.getLogger( ScanScripterOtfMosaic.class );
    /**
     * Suffix added to the real source variable to name the slew source, so the two entries in srcs
     * stay distinct.
     */
    private final static String DUMMY_SLEW = "Slew";

    private final List<String> INCLUDES     = new ArrayList<String>();


    ///////////////////////////////////////////////////////////////////////////
    /// Methods
    ///
    public ScanScripterOtfMosaic()
    {
        // Only the OTF helper script is needed; the slew and stripe lines call into it.
        INCLUDES.add( "otf.py" );
    }


    /**
     * Writes a comment giving the stripe length in SI seconds, taken from the scan's own
     * calculateStripeDuration rather than from the script variables.
     */
    @Override
    protected void appendScanCommentsSpecific(ScriptDirector builder,
            ObservationIteratorState iterState)
     {
        Scan s = iterState.getCurrentScan();
        if( s instanceof OtfMosaicScan )
        {
            OtfMosaicScan scan = (OtfMosaicScan) s;
            double stripeDur =
                scan.calculateStripeDuration().toUnits(TimeUnits.SECOND).doubleValue();
            builder.addScriptLine("# OTF Mosaic Stripe. Duration = ",
                    Double.toString(stripeDur), "s (SI units)");
        }
        else
        {
            throw new IllegalArgumentException("Expecting an on-the-fly mosaic scan: " + s.getMode());
        }
     }

     @Override
     protected void appendScanStartTime(ScriptDirector builder, ObservationIteratorState iterState)
     {
         // stripeDur is a script variable written by toScriptBefore, so this line is valid only
         // after that block has run in the generated script.
         builder.addScriptLine( "scanDur = stripeDur" );
     }

     /**
      * Defines the dummy slew source in the script and selects it. createSource must come first,
      * because it defines the real source variable whose name is reused here. The position comes
      * from initSlewSource. The model block is added only when the real source variable has
      * changed since the last call.
      */
     void appendSlewScanSource(ScriptDirector builder,
             ObservationIteratorState iterState,
             StateScan scanState,
             StateSource sourceState,
             StateResource resourceState,
             boolean bogusFinishScan) throws ScheduleIteratorException
     {

         // First, define the actual Source object used in the iterState.
         // This may be an expensive operation.
         String sourceVar =
             // In every case, there must be a corresponding createSource()
             // call for every caller to getSourceVar().
             createSource( builder, iterState, sourceState, bogusFinishScan );

         // Now, access the latitude and longitude readings that have been
         // retrieved.
         Longitude longitudeResult = new Longitude( );
         Latitude latitudeResult = new Latitude( );
         // The two empty Longitude/Latitude objects are filled in place by initSlewSource; they
         // hold no meaningful value before this call.
         initSlewSource( iterState, sourceVar, longitudeResult, latitudeResult );

         // This must be read before setPrevSourceVar below changes the stored name.
         boolean changeOfSource = !sourceVar.equals(sourceState.getPrevSourceVar());
         // Create named source
         String slewName = sourceVar + DUMMY_SLEW;
         // For a source variable src3 this gives slewName src3Slew and the script reference
         // srcs['src3Slew'].
         final String arraySlewName = "srcs['" + slewName + "']" ;

         // Returns the script line that puts the slew entry into srcs at the computed longitude
         // and latitude.
         String slewInitialization = makeSrcVarName( builder,
                 sourceState, longitudeResult, latitudeResult, arraySlewName,
                 false, true );

         // initialize slew into model as well
         builder.addScriptLine( slewInitialization );

         String line = arraySlewName + ".setName(\"" + slewName + "\")";
         builder.addScriptLine( line );

         line = arraySlewName + ".setIntention("+ "intents" +")";
         builder.addScriptLine( line );

         // callSetSource's return value is stored back into srcNamePrev, so the next call sees the
         // slew source as the previous one.
         line = "srcNamePrev = callSetSource( " +
                 "'" + slewName + "'" + ", " + "srcNamePrev" + " )";

         builder.addScriptLine( line );

         if( changeOfSource )
         {
             // The stored name is the real source variable, not the slew name; toScriptAfter reads
             // srcs[prevSourceVar] to find where the stripe starts.
             appendInterferometerModel( builder, iterState, scanState,
                     sourceState );
             // Keep track of this sourceVar as prevSurceVar, since it is
             // actually the one present in the model.
             sourceState.setPrevSourceVar( sourceVar );
         }
     }

    @Override
    protected List<String> getIncludes()
    {
        return INCLUDES;
    }

    /**
     * Computes the slew source position from the scan's start and end sky positions. Both are
     * converted to equatorial J2000 at the location that TelescopeType gives, using the local
     * sidereal time at each end. The start is then moved back by one and a half step lengths.
     * Fails with ScheduleIteratorException if the conversion throws or either position is not
     * valid at its time.
     */
    public static void initSlewSource(ObservationIteratorState iterState,
            String srcName,
            Longitude lonResult,
            Latitude latResult)
            throws ScheduleIteratorException
    {
        Date  scanStart    = iterState.getScanStart();
        Date  scanEnd      = iterState.getScanEnd( );
        SkyPosition skyPos = iterState.getSourcePosScanStart() ;
        SkyPosition skyPosEnd = iterState.getSourcePosScanEnd( ) ;

        try
        {
            // Separate sidereal times are needed because the start and end positions are converted
            // at different instants.
            LocalSiderealTime scanStartLST = new LocalSiderealTime();
            scanStartLST.setSolarTime(scanStart);

            LocalSiderealTime scanEndLST = new LocalSiderealTime();
            scanEndLST.setSolarTime(scanEnd);

            EarthPosition EVLA_LOCATION =  TelescopeType.EVLA.getLocation();
            skyPos    = skyPos   .toPosition(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000, EVLA_LOCATION, scanStartLST );
            skyPosEnd = skyPosEnd.toPosition(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000, EVLA_LOCATION, scanEndLST   );
        }
        catch( CoordinateConversionException cce)
        {
            LOG.error("error in calculating location of skew scan", cce);
            throw new ScheduleIteratorException( cce, iterState );
        }
        // Both ends must be valid, because the step length depends on the start and end positions
        // alike.
        if( skyPos.isValidFor( scanStart ) &&
            skyPosEnd.isValidFor(  scanEnd  )   )
        {
            Longitude lon = skyPos.getLongitude( scanStart );
            Latitude  lat = skyPos.getLatitude ( scanStart );
            // The cast assumes the current scan is an OtfMosaicScan; callers in this class only
            // reach here for that type.
            OtfMosaicScan mosaicScan = (OtfMosaicScan)iterState.getCurrentScan();
            // Steps minus one is the number of intervals between phase centres; 11 steps give 10.
            // One step or fewer would give zero or a negative divisor, so it is forced to 1 after
            // a warning.
            int divisor = mosaicScan.getNumberOfSteps() - 1  ;
            if( divisor <= 0 ) {
               LOG.warn( "Unexpected scan count=" + divisor);
               divisor = 1 ;
            }

            Longitude lonEnd = skyPosEnd.getLongitude( scanEnd );
            double startRA =  lon.toUnits( ArcUnits.RADIAN ).doubleValue( ) ;
            double   endRA =  lonEnd.toUnits( ArcUnits.RADIAN ).doubleValue( ) ;
            // The span follows the scan's RA direction across 0/2π: "+" increasing, "-"
            // decreasing, otherwise the short way. The result is not wrapped into 0..2π, so a
            // start near zero RA can give a negative value.
            double deltaRA = endRA - startRA ;
            String raDir = mosaicScan.getRaDirection();
            // For example, with "+", startRA 6.2 and endRA 0.1, deltaRA is -6.1; being negative,
            // it is moved by 2π to about 0.18, the forward span across zero.
            if ( "+".equals( raDir ) ? deltaRA < 0 : "-".equals( raDir ) ? deltaRA > 0 : Math.abs( deltaRA ) > Math.PI )
                deltaRA -= Math.signum( deltaRA ) * 2 * Math.PI ;
            // The point lies 1.5 steps before the start, against the direction of travel: startRA
            // 1.0, deltaRA 0.2 and divisor 10 give 1.0 - 0.03 = 0.97 rad.
            double dummyRA = startRA - 1.5 *  deltaRA / divisor ;
            lonResult.set( new BigDecimal( dummyRA ), ArcUnits.RADIAN );

            Latitude latEnd = skyPosEnd.getLatitude(scanEnd);
            double startDEC = lat.toUnits( ArcUnits.RADIAN ).doubleValue( ) ;
            double   endDEC = latEnd.toUnits( ArcUnits.RADIAN ).doubleValue( ) ;
            // Declination uses the same 1.5-step rule with no wrap handling: startDEC 0.5, endDEC
            // 0.6 and divisor 10 give 0.485 rad.
            double dummyDEC = startDEC - 1.5 *  (endDEC - startDEC) / divisor ;
            latResult.set( new BigDecimal( dummyDEC ), ArcUnits.RADIAN );
        }
        else
        {
            String msg = "Could not get position information for slew source '"
                    + srcName + "' at time " + scanStart + ".";
            // The position's class name is added to the message to show which kind of SkyPosition
            // could not give a value.
            msg += " SkyPosition class = " +
                    skyPos.getClass().getCanonicalName();

            LOG.error(msg);
            throw new ScheduleIteratorException(msg, iterState);
        }

    }  /* initSlewSource */

    /**
     * Writes the shared duration variables for both scans and then has the builder create the slew
     * scan that comes before the stripe.
     */
    @Override
    protected void toScriptBefore(ScriptDirector builder,
                                  ObservationIteratorState iterState)
    throws ScheduleIteratorException
    {
       Scan s = iterState.getCurrentScan();
       if( s instanceof OtfMosaicScan )
       {
            OtfMosaicScan scan = (OtfMosaicScan)s;
            // The overhead for setup per scan (with a single scan representing
            // this entire dithered raster), consists of two components
            //    (a) slewing speed (to the initial coordinate)
            //    (b) frequency setup (duration not known A PRIORI)
            builder.addScriptLine();
            builder.addScriptLine();
            builder.addScriptLine("# The following code is for the next TWO scans.");
            builder.addScriptLine("# The first of these was created by model-to-script,");
            builder.addScriptLine("# the second of these is an on-the-fly mosaic scan created by a user.");
            builder.addScriptLine();

            StringUtil sUtil = StringUtil.getInstance();
            // Use the reported scan length as representative of the intended duration
            // of this first scan.
            TimeDuration duration = iterState.getScanDuration();
            // Perform the internal conversions between solar and sidereal here.
            TimeDuration siderealDur =
            LocalSiderealTime.solarToSidereal(duration);
            String siderealSec =
                    sUtil.formatNoScientificNotation( siderealDur.toUnits(TimeUnits.SECOND)
                                                ,0, 3);

            // The solar duration is turned into sidereal seconds here and multiplied back by
            // SIDEREAL2SOLAR in the script, then divided by SEC_PER_DAY to get days.
            builder.addScriptLine("summedScanDur = ", siderealSec, " * SIDEREAL2SOLAR / SEC_PER_DAY");

            String intTimeStr =
                sUtil.formatNoScientificNotation( scan.getIntegrationTime()
                                                    .toUnits(TimeUnits.SECOND) );
            builder.addScriptLine("tInt          = ", intTimeStr);
            builder.addScriptLine("intCount      = ", Integer.toString(scan.getIntegrationsPerStep()));
            builder.addScriptLine("phaseCtrs     = ", Integer.toString(scan.getNumberOfSteps()));
            // The stripe duration includes one extra phase center.
            builder.addScriptLine("stripeDur     = tInt * intCount * (phaseCtrs + 1) / SEC_PER_DAY");
            // setupDur is the part of the summed duration left for slewing and setup: tInt 1,
            // intCount 2 and phaseCtrs 10 give a stripe of 22 s, so a 60 s summed duration leaves
            // 38 s, held in days.
            builder.addScriptLine("setupDur      = summedScanDur - stripeDur");

            builder.addScriptLine();
            // Simulate a scan (which occurs ahead of the 'real' model scan)
            builder.manufactureOtfMosaicSlewScan( iterState, scan );
       }
       else
       {
          // Reached when the current scan has some other mode; the mode is included in the
          // message.
          throw new IllegalArgumentException("Expecting an on-the-fly mosaic scan: " + s.getMode() );
       }
    }

    /**
     * Specialized version of this method which custom generates the script
     * lines required to create the 2nd of 2 back-to-back scans.
     *
     * The generated script calls 'otfl(...)' to perform the actual OTF scan.
     */
    @Override
    public void toScriptAfter(ScriptDirector builder,
            ObservationIteratorState iterState, StateScan scanState,
            StateSource sourceState, StateResource resourceState)
            throws ScheduleIteratorException
    {

        Scan s = iterState.getCurrentScan();
        if (s instanceof OtfMosaicScan)
        {
            OtfMosaicScan scan = (OtfMosaicScan) s;
            Date scanEndTime = iterState.getScanEnd();
            SkyPosition endPos ;
            // The end position is converted at the sidereal time of the scan's end, matching the
            // end-point conversion in initSlewSource.
            LocalSiderealTime scanEndLST = new LocalSiderealTime( scanEndTime );
            StringBuilder execText = new StringBuilder();
            builder.addScriptLine(execText);

            try
            {
                // The end position comes from the scan's end source and is converted directly; it
                // does not use the iterator's end position.
                endPos =
                    // get sky position for current source
                    scan.getSourceEnd().getPosition().toPosition(
                        CelestialCoordinateSystem.EQUATORIAL,
                        Epoch.J2000,
                        TelescopeType.EVLA.getLocation(),
                        scanEndLST );
            }
            catch( CoordinateConversionException cce)
            {
                LOG.error("error in finishOtfMosaicScan: {}", cce);
                throw new ScheduleIteratorException( cce, iterState );
            }

            // This is the real source variable recorded by appendSlewScanSource, so the stripe
            // starts at that source's RA/Dec as read in the script, not at the slew point.
            String prevSourceVar = sourceState.getPrevSourceVar();
            // The direction string is passed through unchanged inside quotes; otfl receives the
            // same "+"/"-" value that initSlewSource used to choose the RA span.
            builder.addScriptLine( execText, "raDirection = ", "'", scan.getRaDirection(), "'" );
            builder.addScriptLine( execText,"raStart  = srcs['", prevSourceVar,
                    "'].getRa()"  ); // start position , as radians
            // The end coordinates are written as fixed radian numbers worked out here, while the
            // start coordinates are read from the script's srcs entry at run time.
            builder.addScriptLine( execText,"raEnd    = " ,
                    Double.toString( endPos.getLongitude( scanEndTime )
                                                  .toUnits( ArcUnits.RADIAN ).doubleValue() ));
            builder.addScriptLine( execText,"decStart = srcs['", prevSourceVar,
                    "'].getDec()" ); // start position , as radians
            builder.addScriptLine( execText,"decEnd   = " ,
                    Double.toString( endPos.getLatitude(scanEndTime)
                                                 .toUnits(ArcUnits.RADIAN).doubleValue() ));
            builder.addScriptLine( execText );

            // The stripe runs from startTime to startTime+stripeDur, using the tInt, intCount and
            // phaseCtrs written by toScriptBefore.
            builder.addScriptLine( execText, "otfl("
                    , "tInt, intCount, phaseCtrs, "
                    , "startTime, startTime+stripeDur"
                    , ", [raStart, decStart], [raEnd, decEnd], raDirection" , ")" );

            builder.addScriptLine( execText );

            // The whole stripe block goes to appendRunSkipTest as one string.
            builder.appendRunSkipTest(iterState, false, true, execText.toString());
        }
        else
        {
            // Guards the same cast as the other handlers; the mode is included in the message.
            throw new IllegalArgumentException("Expecting a on-the-fly mosaic scan: " + s.getMode());
        }
    }

    @Override
    public String toString()
    {
        // Fixed label for this scripter.
        return "OTF Mosaic Scripter";
    }

}
