/*
 * Generates Scans, nested ScanLoops, time specifications and Doppler settings filled with
 * pseudo-random content, all drawn from one seeded Random. makeScanFor picks a Scan subtype by
 * weighted draw. Each type-specific maker creates that subtype through Scan.createFor, runs the
 * shared initScan setup and then fills its own fields. makeScansFor and makeScanLoop call each
 * other to build trees of loops. Source and Resource objects come from a SourceBuilder and
 * ResourceBuilder seeded from that same Random. Because every method shares the Random, the values
 * for a given seed also depend on the exact sequence of calls, and adding or removing one draw
 * shifts every value produced after it.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.astronomy.DopplerSpecification;
import edu.lorvero.sss.astronomy.VelocityConvention;
import edu.lorvero.sss.astronomy.VelocityFrame;
import edu.lorvero.sss.geom.HorizontalDirection;
import edu.lorvero.sss.geom.VerticalDirection;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.DistanceUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeOfDay;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.Project;
import edu.lorvero.sss.model.resource.ResourceBuilder;
import edu.lorvero.sss.model.resource.TelescopeType;
import edu.lorvero.sss.model.source.SourceBuilder;
import edu.lorvero.sss.util.EnumerationUtility;
import edu.lorvero.sss.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.SortedSet;
import java.util.TreeSet;

public class ScanBuilder {

    private static final EnumerationUtility ENUM_UTIL = EnumerationUtility.getSharedInstance();
    private static final StringUtil STRING_UTIL = StringUtil.getInstance();
    
    /**
     * The single source of every random choice in this builder; draws happen in call order, so the
     * same seed and the same sequence of calls give the same choices.
     */
    private Random random;
    private long randomSeed;
    private boolean setId = false;
    /**
     * Next identifier handed out by initScanLoopElement when setId is on; loops and scans share
     * this one counter, which starts at 1 for each builder.
     */
    private Long nextScanId = 1L;

    /**
     * Defaults to true; when false, initScan skips every optional setting, so only the base fields
     * and the comment are set.
     */
    private boolean makeFullyFormedScans = true;

    private SourceBuilder sourceBuilder;
    private ResourceBuilder resourceBuilder;

/*-----------------------------------------------------------------------------------*/
    /**
     * Getter for randomSeed
     * @return the used randomSeed
     */
    public long getRandomSeed()
    {
        return this.randomSeed;
    }

    /**
     * Constructor which takes a long seed for the Random.
     */
    public ScanBuilder(long randomSeed)
    {
        this.randomSeed = randomSeed;
        this.random = new Random( randomSeed );
        // The sub-builder seeds are the first two draws from the main Random, source builder
        // first; swapping these lines would give each sub-builder the other's seed.
        this.sourceBuilder = new SourceBuilder( this.random.nextLong() );
        this.resourceBuilder = new ResourceBuilder( this.random.nextLong() );
    }

    /**
     * Default constructor
     */
    public ScanBuilder()
    {
        // Seeds from the clock in milliseconds; the seed is kept so getRandomSeed and the
        // generated comment can report it for a rerun.
        this( System.currentTimeMillis() );
    }

/*-----------------------------------------------------------------------------------*/
    /**
     * Determine whether or not we need to set ID for the built Scans. This is a configuration
     * flag that will be consulted for each built Scan
     * @param setIds true if we are to set IDs; false if we are to not do that
     */
    public void setIdentifiers( boolean setIds )
    {
        this.setId = setIds;
    }

    /**
     * Sets whether or not to make fully-formed Scans:  Scans that have been filled out with
     * extraneous information in addition to the minimally required values
     *
     * @param fullyForm true to make fully-formed Scans
     */
    public void makeFullyFormedScans( boolean fullyForm )
    {
        this.makeFullyFormedScans = fullyForm;
    }

/*-----------------------------------------------------------------------------------*/
    /**
     * Create some random number of Scans for the given ScanLoop
     *
     * @param parentLoop the ScanLoop the created Scans will be a part of
     */
    public void makeScansFor( ScanLoop parentLoop )
    {
        // Chooses 1 to 4 elements, since nextInt(4) gives 0 to 3.
        this.makeScansFor(parentLoop, 1 + this.random.nextInt(4));
    }

    /**
     * Create <code>elementCount</code> Scans or nested ScanLoops for <code>parentLoop</code>
     *
     * @param parentLoop the ScanLoop the created Scans will be a part of
     * @param elementCount the number of elements to create
     */
    public void makeScansFor( ScanLoop parentLoop, int elementCount )
    {
        for( int e = 0; e < elementCount; ++e )
        {
            double x = this.random.nextDouble();
            // Each element is a nested loop with probability 0.2, else a Scan. makeScanLoop calls
            // back into this method, so loops nest recursively. A loop holds 2.5 elements on
            // average, so it spawns 0.5 nested loops on average and the recursion dies out.
            if ( x < 0.2 )
                parentLoop.add(this.makeScanLoop());
            else
                this.makeScanFor(parentLoop);
        }
    }

    /**
     * Create a new ScanLoop instance with a varying number of Scans as elements, and
     * each Scan filled with a random bit of data
     *
     * @return the created ScanLoop
     */
    public ScanLoop makeScanLoop()
    {
        // The -1 selects the random 1 to 4 element count in makeScanLoop.
        return makeScanLoop(-1);
    }

    /**
     * Create a new ScanLoop instance with the number of Scans as elements specified, and
     * each Scan filled with a random bit of data
     * @param elementCount the number of Scans to add to the ScanLoop, or the default varying
     * number if <code>elementCount</code> is negative
     *
     * @return the created ScanLoop
     */
    public ScanLoop makeScanLoop(int elementCount)
    {
        ScanLoop loop = new ScanLoop();

        // Sets the id, audit fields and a random 3 to 5 letter name, which the next line extends,
        // e.g. "qtx" becomes "qtx loop".
        this.initScanLoopElement( loop );

        loop.setName( loop.getName() + " loop" );
        // Iteration count is 1 to 9, and the loop is bracketed with probability 0.2.
        loop.setIterationCount( 1 + this.random.nextInt(9) );
        loop.setBracketed( this.random.nextDouble() < 0.2 );

        // Bogus code... just put something in to set max duration
        int hours = 20 + this.random.nextInt(80);
        // The value, 20 to 99, is passed without an explicit unit.
        loop.setMaximumDuration( new TimeDuration( new BigDecimal( hours ) ) );

        // Any negative count, not only -1, falls back to the random count; zero makes an empty
        // loop.
        if ( elementCount < 0 )
            this.makeScansFor( loop );
        else
            this.makeScansFor( loop, elementCount );

        return loop;
    }

    /**
     * Create a new Scan of some random type that belongs to no ScanLoop
     *
     * @return the new Scan
     */
    public Scan makeScan()
    {
        // The cast selects the ScanLoop overload; the scan is initialized but added to no loop.
        return makeScanFor( (ScanLoop) null );
    }

    /**
     * Create a new Scan of some random type and add it to the given ScanLoop
     *
     * @return the new Scan
     */
    public Scan makeScanFor( ScanLoop parentLoop )
    {
        double x = this.random.nextDouble();

        Scan newScan;

        // Cumulative thresholds give focus 10%, tipping 10%, pointing 20%, stationary, holography
        // and on-the-fly mosaic 2% each, and simple 54%; e.g. x = 0.43 falls in holography. Mosaic
        // and solar scans are never chosen here and must be made through their own methods.
        if ( x < 0.1 ) {
            newScan = this.makeFocusScanFor( parentLoop );
        } else if ( x < 0.2 ) {
            newScan = this.makeTippingScanFor( parentLoop );
        } else if ( x < 0.4 ) {
            newScan = this.makePointingScanFor( parentLoop );
        } else if ( x < 0.42 ) {
            newScan = this.makeStationaryScanFor( parentLoop );
        } else if ( x < 0.44 ) {
            newScan = this.makeHolographyScanFor( parentLoop );
        } else if ( x < 0.46 ) {
            newScan = this.makeOtfMosaicScanFor( parentLoop );
        } else {
            newScan = this.makeSimpleScanFor( parentLoop );
        }

        return newScan;
    }

/*-----------------------------------------------------------------------------------*/

    private void initScan( Scan scan, ScanLoop parentLoop )
    {
        // Base fields come first, then the scan joins the parent loop before any optional settings
        // are drawn.
        this.initScanLoopElement( scan );

        if (parentLoop != null)
        {
            parentLoop.add(scan);
        }

        if ( this.makeFullyFormedScans )
        {
            scan.setAllowOverTheTop( this.random.nextBoolean() );
            scan.setApplyLastPhase( this.random.nextBoolean() );
            scan.setApplyLastReferenceFocus( this.random.nextBoolean() );
            scan.setApplyLastReferencePointing( this.random.nextBoolean() );
            scan.setRecordOnMark5( this.random.nextBoolean() );

            int max = AntennaWrap.values().length;
            // Uniform pick over all AntennaWrap constants.
            scan.setAntennaWrap( AntennaWrap.values()[ this.random.nextInt( max ) ] );

            // Limit to Scans with up to 2 intents
            List<ScanIntent> intents = new ArrayList<ScanIntent>( scan.getMode().getValidIntents() );
            // Random removals continue until two intents remain, e.g. five valid intents lose
            // three; a mode with two or fewer keeps them all. The TreeSet then holds them in enum
            // order.
            while ( intents.size() > 2 )
            {
                intents.remove( this.random.nextInt( intents.size() ) );
            }
            scan.setIntents( new TreeSet<ScanIntent>( intents ) );

            // Reference antennas are only filled in for the VLA and EVLA
            Project project = scan.getProject();
            // With no project, or a project with no telescope, teleType stays null; reference
            // antennas are then skipped and null is passed on to makeResource.
            TelescopeType teleType = ( project == null ? null : project.getTelescope() );
            if ( TelescopeType.EVLA.equals(teleType) || TelescopeType.VLA.equals(teleType) )
            {
                this.initRefAntennas( scan );
            }

            // Every fully formed scan gets a source here; the tipping, stationary and mosaic
            // makers clear it again afterwards.
            scan.setSource( this.sourceBuilder.makeSource( this.makeCode() ) );

            // Overall, 10% of scans use the prior scan's resource and hold none of their own, 10%
            // use it and also hold one, and 80% hold only their own.
            if ( this.random.nextDouble() < 0.2 )
            {
                scan.setUseResourceOfPriorScan( true );

                // Half of the Scans using the prior Scan's resource also get a resource of their own
                if ( this.random.nextDouble() < 0.5 )
                    scan.setResource( this.resourceBuilder.makeResource( this.makeCode(), teleType ) );
            }
            else
            {
                // Four times out of five the Scan gets a Resource of its own
                scan.setResource( this.resourceBuilder.makeResource( this.makeCode(), teleType ) );
            }
            // The time spec is filled only when the scan provides one; a null spec is left alone.
            ScanTimeSpecification sts = scan.getTimeSpec();
            if ( sts != null )
                this.fillScanTimeSpec( sts );

            this.addDopplerSpecs( scan );
        }

        // Runs last and outside the fully-formed branch, so every scan ends with the seed text as
        // its comments, replacing the text set by initScanLoopElement.
        this.setComment( scan );
    }

    private void initRefAntennas( Scan scan ) {
        // Half the time no reference antennas are added.
        if (this.random.nextBoolean())
        {
            int count = 1 + this.random.nextInt(4);
            for (int i = 1; i <= count; i++)
            {
                // Names run EA1 to EA27. A name already present is undone by i-- and redrawn, so
                // count new distinct names are added; this ends because count is at most 4.
                int num = this.random.nextInt(27) + 1;
                String name = "EA" + num;
                if ( !scan.getReferenceAntennas().contains(name))
                    scan.getReferenceAntennas().add(name);
                else
                    i--;
            }
        }
    }

    private void initScanLoopElement( ScanLoopElement sle )
    {
        if ( this.setId )
        {
            // The current counter value is taken before the increment, so the first element built
            // gets 1 and the next gets 2.
            Long nextScanId = this.nextScanId;
            this.nextScanId = this.nextScanId + 1L;
            sle.setId(nextScanId);
        }

        // Created and updated share one timestamp and one user id from 1 to 1000, so the element
        // looks never edited.
        Date now = new Date();
        sle.setCreatedOn(now);
        sle.setLastUpdatedOn(now);
        final long id = 1L + this.random.nextInt( 1000 );
        sle.setCreatedBy( id );
        sle.setLastUpdatedBy( id );

        StringBuilder name = new StringBuilder();
        // Name length is 3 to 5 letters, the same scheme as makeCode.
        int numChars = this.random.nextInt(3) + 3;
        for( int i = 0; i < numChars; ++i )
            name.append( (char) ('a' + this.random.nextInt(25)) );
        sle.setName( name.toString() );

        // Loops keep this text; for scans, initScan replaces it through setComment.
        sle.setComments("Created by ProjectBuilder.java at " + new java.util.Date() );
    }

/*-----------------------------------------------------------------------------------*/

    // Logically enough, create and return a simple scan
    public SimpleScan makeSimpleScanFor( ScanLoop parentLoop )
    {
        // The cast relies on Scan.createFor returning the subtype for the mode, and throws
        // ClassCastException otherwise. Each maker below follows the same order: create, initScan,
        // then the type-specific fill.
        SimpleScan scan = (SimpleScan) Scan.createFor( ScanMode.STANDARD_OBSERVING );

        this.initScan( scan, parentLoop );

        return scan;
    }

    public FocusScan makeFocusScanFor( ScanLoop parentLoop )
    {
        FocusScan scan = (FocusScan) Scan.createFor( ScanMode.REFERENCE_FOCUSING );

        this.initScan( scan, parentLoop );

        // Bogus; fill it with from -1.5 to 1.5 at 0.5 mm increments with 20 second dwell
        List<FocusOffset> offsets = scan.getOffsets();
        double mm;
        // Stepping by 0.5 is exact in binary floating point, so the loop yields exactly seven
        // offsets, -1.5 through 1.5, with no rounding drift at the end.
        for( mm = -1.5; mm <= 1.5; mm += 0.5 )
        {
            FocusOffset fo = new FocusOffset();
            fo.setOffsetLength( new Distance( BigDecimal.valueOf(mm),  DistanceUnits.MILLIMETER ) );
            fo.setTimeAtOffset( new TimeDuration("20.0", TimeUnits.SECOND ) );
            offsets.add( fo );
        }

        return scan;
    }

    public PointingScan makePointingScanFor( ScanLoop parentLoop )
    {
        PointingScan scan = (PointingScan) Scan.createFor( ScanMode.INTERFEROMETRIC_POINTING );

        this.initScan( scan, parentLoop );

        // Pick one of the standard pointing patterns at random
        SortedSet<String> patterns = PointingScan.getNamesOfStandardPatterns();
        // SortedSet has no index access, so the loop below walks to the choice-th name in sorted
        // order. An empty set would make nextInt throw IllegalArgumentException.
        int choice = this.random.nextInt( patterns.size() );
        int p = 0;
        for( String name : patterns )
        {
            if ( p == choice )
            {
                // Passes 0.75 minutes along with the chosen pattern name.
                scan.setPositions( name, new TimeDuration("0.75", TimeUnits.MINUTE ) );
                break;
            }
            ++p;
        }

        return scan;
    }

    public TippingScan makeTippingScanFor( ScanLoop parentLoop )
    {
        TippingScan scan = (TippingScan) Scan.createFor( ScanMode.TIPPING );

        this.initScan( scan, parentLoop );

        // Clears the source that initScan assigned; this scan is defined by the azimuth and
        // elevations set below.
        scan.setSource( null );
        scan.setAllowReverseOrder( this.random.nextBoolean() );
        scan.setOrder( this.random.nextBoolean() ? TippingOrder.HIGH_TO_LOW
                                                 : TippingOrder.LOW_TO_HIGH );
        // Arbitrary non-negative value
        scan.setAzimuth( new Angle( new BigDecimal( this.random.nextInt(360) ) ) );

        // Elevations run from 5-19 up to 70-84 in 5 to 9 steps, 2 minutes each; e.g. draws of 3,
        // 10 and 2 give 8 to 80 in 7 steps.
        BigDecimal minEl = BigDecimal.valueOf( 5.0 + this.random.nextInt(15) );
        BigDecimal maxEl = BigDecimal.valueOf( 70.0 + this.random.nextInt(15) );
        scan.addElevations( new Angle(minEl), new Angle(maxEl), 5 + this.random.nextInt(5),
                            new TimeDuration("2.0", TimeUnits.MINUTE) );

        return scan;
    }

    public StationaryScan makeStationaryScanFor( ScanLoop parentLoop )
    {
        StationaryScan scan = (StationaryScan) Scan.createFor( ScanMode.STATIONARY );

        this.initScan( scan, parentLoop );

        // Source cleared; this scan is defined by a fixed azimuth and elevation instead.
        scan.setSource( null );

        // Azimuth is uniform in [0, 360) and elevation uniform in [8, 90).
        BigDecimal degrees = BigDecimal.valueOf( 360 * this.random.nextDouble() );
        scan.setAzimuth( new Longitude(degrees).round(5) );
        degrees = BigDecimal.valueOf( 8.0 + 82.0 * this.random.nextDouble() );
        scan.setElevation( new Latitude(degrees).round(5) );

        return scan;
    }

    public HolographyScan makeHolographyScanFor( ScanLoop parentLoop )
    {
        HolographyScan scan = (HolographyScan) Scan.createFor( ScanMode.HOLOGRAPHY );

        this.initScan( scan, parentLoop );

        // Maximum hours is 6 to 11.
        scan.setMaximumHours( this.random.nextInt(6) + 6 );

        this.fillHolographyGrid( scan.getGrid() );
        // Calibration takes 10 to 35 seconds and comes after every 2 to 5 raster lines.
        scan.setSecondsPerCalibration( 10 + this.random.nextInt(26) );
        scan.setRasterLinesBetweenCalibrations( 2 + this.random.nextInt(4) );

        Project p = scan.getProject();
        // Unlike initScan, a missing project falls back to EVLA rather than null for the pointing
        // resource.
        TelescopeType tt = ( p != null ? p.getTelescope() : TelescopeType.EVLA );
        scan.setPointingResource( this.resourceBuilder.makeResource( this.makeCode(), tt ) );
        // Pointing time is 150 to 200 seconds in steps of 10.
        scan.setSecondsPerPointing( 150 + 10 * this.random.nextInt(6) );
        scan.setRasterLinesBetweenPointings( 2 + this.random.nextInt(4) );

        return scan;
    }

    private void fillHolographyGrid( HolographyGrid grid )
    {
        grid.setToMoveInAzimuthFirst( this.random.nextBoolean() );
        grid.setDwellTimeInSeconds( 1 + this.random.nextInt(20) );
        HolographyGridLineAz azLine = grid.getAzimuthLine();
        HolographyGridLineEl elLine = grid.getElevationLine();

        // Both lines get 10 to 50 points; half the time the elevation line copies the azimuth
        // count, otherwise it draws its own.
        int numPts = this.random.nextInt(41) + 10;
        boolean b = this.random.nextBoolean();
        azLine.setPointsPerLine( numPts );
        elLine.setPointsPerLine( b ? numPts : (this.random.nextInt(41) + 10) );

        // One shared flag decides: either both factors are 1.0, or each independently draws 1.0 to
        // 1.5 in tenths.
        b = this.random.nextBoolean();
        azLine.setOversamplingFactor( b ? 1.0 : (10 + this.random.nextInt(6)) / 10.0 );
        elLine.setOversamplingFactor( b ? 1.0 : (10 + this.random.nextInt(6)) / 10.0 );

        b = this.random.nextBoolean();
        // Offsets are either both zero or each drawn as numPts/2 minus 0..numPts, using the
        // azimuth count for both; e.g. numPts 11 gives -6 to 5.
        azLine.setOffset( b ? 0 : ((numPts / 2) - this.random.nextInt(numPts+1)) );
        elLine.setOffset( b ? 0 : ((numPts / 2) - this.random.nextInt(numPts+1)) );
        azLine.setInitialDirection( this.random.nextBoolean() ? HorizontalDirection.LEFT
                                                              : HorizontalDirection.RIGHT );
        elLine.setInitialDirection( this.random.nextBoolean() ? VerticalDirection.DOWN
                                                              : VerticalDirection.UP );
    }

    public MosaicScan makeMosaicScanFor( ScanLoop parentLoop )
    {
        MosaicScan scan = (MosaicScan) Scan.createFor( ScanMode.MOSAICKING );

        this.initScan( scan, parentLoop );

        // Positions are generated below, so the source set by initScan is dropped.
        scan.setSource( null );
        scan.setMosaicName( "Mosaic " + this.makeCode() );

        // RA falls in [0, 360) and Dec in [-30, 90) from float draws. Formatting keeps tiny values
        // such as 1.0E-5 out of scientific notation before the string constructors parse them.
        double d = 360.0 * this.random.nextFloat();
        Longitude ra = new Longitude( STRING_UTIL.formatNoScientificNotation(d) );
        d = 120.0 * this.random.nextFloat() - 30.0;
        Latitude dec = new Latitude( STRING_UTIL.formatNoScientificNotation(d) );
        // Makes 5 to 20 positions named in descending order, e.g. Pt 7 down to Pt 1 for seven.
        // Each step raises Dec by 0.1 and writes it into the same dec object.
        for( int p = 5 + this.random.nextInt(16); p > 0; --p )
        {
            scan.addPosition( "Pt " + p, ra, dec );
            // Increase Dec; overflow past the pole is not handled here
            d += 0.1;
            dec.set(STRING_UTIL.formatNoScientificNotation(d));
        }

        return scan;
    }

    public OtfMosaicScan makeOtfMosaicScanFor( ScanLoop parentLoop )
    {
        OtfMosaicScan scan = (OtfMosaicScan) Scan.createFor( ScanMode.ON_THE_FLY_MOSAICKING );

        this.initScan( scan, parentLoop );

        // Uses 4 to 23 steps of 1 to 5 integrations; the end source is a second generated source
        // alongside the one initScan set.
        scan.setNumberOfSteps( 4 + this.random.nextInt(20) );
        scan.setIntegrationsPerStep( 1 + this.random.nextInt(5) );
        scan.setRaDirection( "0" );
        scan.setSourceEnd( this.sourceBuilder.makeSource( this.makeCode() ) );

        return scan;
    }

    public SolarScan makeSolarScanFor( ScanLoop parentLoop )
    {
        SolarScan scan = (SolarScan) Scan.createFor( ScanMode.SOLAR );

        // Only the shared setup applies; no solar-specific fields are drawn.
        this.initScan( scan, parentLoop );


        return scan;
    }

/*-----------------------------------------------------------------------------------*/

    public void fillScanTimeSpec( ScanTimeSpecification spec )
    {
        // Half the time this sets a duration with one of four time types, 12.5% each; otherwise a
        // stop time, split evenly between LST and UT at 25% each.
        if ( this.random.nextBoolean() )
        {
            // Set duration
            ScanTimeType type = ScanTimeType.ON_SOURCE_SIDEREAL;

            // The initial value above exists only for definite assignment, since this switch has
            // no default; cases 0 to 3 cover every result of nextInt(4).
            switch( this.random.nextInt(4) )
            {
                case 0:
                    type = ScanTimeType.ON_SOURCE_SIDEREAL;
                    break;
                case 1:
                    type = ScanTimeType.ON_SOURCE_UT;
                    break;
                case 2:
                    type = ScanTimeType.DURATION_SIDEREAL;
                    break;
                case 3:
                    type = ScanTimeType.DURATION_UT;
                    break;
            }

            // Minutes and seconds of 10 to 59 always have two digits, so the parsed text looks
            // like "37:14".
            int minutes = this.random.nextInt(50) + 10;
            int seconds = this.random.nextInt(50) + 10;
            spec.set( type, TimeDuration.parse( "" + minutes + ":" + seconds ) );
        }
        else
        {
            // Set a stop time
            if ( this.random.nextBoolean() )
            {
                TimeOfDay tod = new TimeOfDay();
                // Any whole second of the day, 0 to 86399.
                tod.set( BigDecimal.valueOf( this.random.nextInt( 24 * 60 * 60 ) ) );

                spec.set( ScanTimeType.STOP_LST, tod );
            }
            else
            {
                Calendar cal = Calendar.getInstance();
                // The month is zero-based, as Calendar expects, and day 1 to 27 is valid in every
                // month. Milliseconds keep the current time's value, because set does not clear
                // them.
                cal.set( 2008 + this.random.nextInt(5), this.random.nextInt(12),
                         1 + this.random.nextInt(27), this.random.nextInt(24),
                         this.random.nextInt(60), this.random.nextInt(60) );

                spec.set( ScanTimeType.STOP_UT, cal.getTime() );
            }
        }
    }

/*-----------------------------------------------------------------------------------*/
    // Add a random number (0 to 4) of Doppler specs to the scan
    public void addDopplerSpecs(Scan scan)
    {
        // A specCount of 0 means no Doppler specs; each spec is keyed by a fresh random code.
        int specCount = this.random.nextInt(5);
        for( int s = 0; s < specCount; ++s )
        {
            scan.setDopplerSpecs( this.makeCode(), this.makeDopplerSpecs() );
        }
    }

    public DopplerSpecification makeDopplerSpecs()
    {
        DopplerSpecification specs = new DopplerSpecification();

        // Sometimes add a position
        if ( ( this.random.nextInt(3) % 3 ) != 0 )
        {
            specs.setPosition( this.sourceBuilder.makeSource("").getPosition() );
        }

        // Sometimes add a velocity
        if ( ( this.random.nextInt(3) % 3 ) == 0 )
        {
            VelocityFrame restFrame = VelocityFrame.UNKNOWN;

            // Redraws until the frame is neither UNKNOWN nor COSMIC_MICROWAVE_BACKGROUND; this
            // terminates as long as some other value exists.
            while( restFrame.equals( VelocityFrame.UNKNOWN ) ||
                   restFrame.equals( VelocityFrame.COSMIC_MICROWAVE_BACKGROUND ) )
            {
                restFrame = ENUM_UTIL.getRandomValueFor( VelocityFrame.class, this.random );
            }

            VelocityConvention vc = VelocityConvention.RELATIVISTIC;

            // The same redraw loop excludes RELATIVISTIC; the units then follow the chosen
            // convention.
            while( vc.equals( VelocityConvention.RELATIVISTIC ) )
            {
                vc = ENUM_UTIL.getRandomValueFor( VelocityConvention.class, this.random );
            }
            LinearVelocityUnits vUnits = vc.getDefaultUnits();

            double speed;
            // Z units get redshift values; all other units get the signed speed in the else
            // branch.
            if ( vUnits.equals(LinearVelocityUnits.Z) )
            {   // Redshift: make some 0 <= Z <= 9.9 and move on
                speed = this.random.nextInt( 100 ) / 10.0;
            }
            else
            {
                // Speed from -1000 to 999
                speed = this.random.nextInt( 2000 ) - 1000.0;
            }

            LinearVelocity velocity = new LinearVelocity( BigDecimal.valueOf(speed), vUnits );
            specs.setVelocity( velocity, restFrame, vc );
        }

        return specs;
    }

/*-----------------------------------------------------------------------------------*/

    public void setComment( Scan scan )
    {
        // The seed is printed in hex with an L suffix, e.g. 255 gives "Generated by
        // ScanBuilder(0xffL)". A negative seed prints in two's complement, so -1 gives
        // 0xffffffffffffffffL.
        String generatedBy = String.format("Generated by ScanBuilder(0x%xL)", this.randomSeed);
        scan.setComments( generatedBy );
    }

/*-----------------------------------------------------------------------------------*/

    private String makeCode()
    {
        StringBuilder srcName = new StringBuilder();
        // Makes 3 to 5 lowercase letters. The codes name sources, resources, mosaics and Doppler
        // specs, and two codes can come out equal.
        int numChars = this.random.nextInt(3) + 3;

        for( int i = 0; i < numChars; ++i )
            srcName.append( (char) ('a' + this.random.nextInt(25)) );

        return srcName.toString();
    }
}
