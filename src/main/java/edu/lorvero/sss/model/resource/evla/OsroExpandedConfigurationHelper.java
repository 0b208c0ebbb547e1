package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.DopplerSpecification;
import edu.lorvero.sss.astronomy.DopplerTracker;
import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.model.resource.CorrelationProductGroup;
import edu.lorvero.sss.model.resource.CorrelatorBaseband;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.CorrelatorSubband;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.TelescopeBackend;
import edu.lorvero.sss.model.resource.TuningSpecification;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds an expanded OSRO configuration for the AC and BD basebands: for each
 * baseband a {@link TuningSpecification} and a list of {@link WidarSubband}s
 * carrying the selected {@link StokesParameter}s for correlation.
 */
public class OsroExpandedConfigurationHelper
{
    /** For use in selecting AC basebands. */
    public static final boolean AC = true;
    /** For use in selecting BD basebands. */
    public static final boolean BD = false;
    /** User-defined-value key for the AC baseband's offset in MHz. */
    public static final String        UDV_KEY_AC              = "expOsro.AC.userOffsetMHz";
    /** User-defined-value key for the BD baseband's offset in MHz. */
    public static final String        UDV_KEY_BD              = "expOsro.BD.userOffsetMHz";

    private ReceiverBand              receiverBand;
    private Frequency                 receiverNominalCenter;

    private BasebandHelper            bbHelperAC              = new BasebandHelper( "A0/C0" );
    private BasebandHelper            bbHelperBD              = new BasebandHelper( "B0/D0" );

    /**
     * Every setter marks the results stale. Each public reader recalculates both basebands before
     * reading.
     */
    private boolean                   resultsAreStale         = true;

    /**
     * Sets or updates the {@link ReceiverBand}. This is typically only required
     * once. Multiple calls are supported, though.
     */
    public void setReceiverBand(ReceiverBand band)
    {
        this.receiverBand = band;
        this.receiverNominalCenter = band.getNominalRange().getCenterFrequency();

        resultsAreStale = true;
    }

    /**
     * Sets or updates the configuration of one baseband (as indicated by the
     * <code>basebandIsAC</code> value). A <code>numberOfSubbands</code> value
     * less than 1 makes the baseband dormant; the other values are then
     * ignored.
     * 
     * @param basebandIsAC
     *            Determines which baseband is being updated.
     * @param numberOfSubbands
     *            The number of subbands, or less than 1 for a dormant baseband.
     * @param bandwidthOfOneSubband
     *            The bandwidth of each subband.
     * @param userFrequency
     *            The user's frequency: a sky frequency when
     *            <code>dopplerSpecification</code> is <code>null</code>,
     *            otherwise a rest frequency.
     * @param dopplerSpecification
     *            The Doppler specification, or <code>null</code> for a sky
     *            frequency.
     * @param centerOffsetMHz
     *            Shifts the subbands' center by the specified amount; used only
     *            with a non-<code>null</code> <code>dopplerSpecification</code>.
     * @param polarizationLL
     * @param polarizationRR
     * @param polarizationLR
     * @param polarizationRL
     *            For each parameter, selects whether the correlator will
     *            produce that product for all subbands in the baseband.
     */
    public void configureBaseband( boolean basebandIsAC, int numberOfSubbands,
            Frequency bandwidthOfOneSubband, Frequency userFrequency,
            DopplerSpecification dopplerSpecification, double centerOffsetMHz, boolean polarizationLL,
            boolean polarizationRR, boolean polarizationLR, boolean polarizationRL )
    {
        BasebandHelper bbHelper = basebandIsAC ? bbHelperAC : bbHelperBD;
        bbHelper.configure( numberOfSubbands, bandwidthOfOneSubband, userFrequency,
                dopplerSpecification, centerOffsetMHz, polarizationLL, polarizationRR, polarizationLR,
                polarizationRL );

        resultsAreStale = true;
    }

    /**
     * Configures both AC and BD from the supplied <var>resource</var>. Answers
     * whether all the indicated basebands and subbands were proper for
     * specifying an expanded-configuration OSRO.
     */
    public boolean configureFrom( Resource resource )
    {
        // Only the first active receiver is used.
        setReceiverBand( resource.getAntennaElectronics().getActiveReceivers().first() );

        int bbCount = 0;
        // Only the first backend is examined, and it must be WIDAR for the configuration to be
        // valid.
        TelescopeBackend backend = resource.getBackends().get( 0 );
        boolean widarIsValid = backend.getName().equals( CorrelatorName.WIDAR );
        if ( widarIsValid )
        {
            EvlaWidarConfiguration widar = (EvlaWidarConfiguration) backend;
            for ( CorrelatorBaseband bb : widar.getOrderedBasebands() )
            {
                // A baseband whose name does not end in "0" makes the configuration invalid and is
                // otherwise skipped.
                if ( !bb.getName().endsWith( "0" ) )
                {
                    widarIsValid = false;
                    continue;
                }

                // Any accepted name other than "A0/C0" configures BD.
                boolean bbIsAC = bb.getName().equals( "A0/C0" );
                int sbCount = bb.getSubbandCount();
                if ( sbCount > 0 ) // Not dormant?
                {
                    ++bbCount;
                    if ( !validateSubbands( bb ) ) widarIsValid = false;

                    // The first subband supplies the correlation products
                    // used for the whole baseband.
                    CorrelatorSubband sb = bb.getSubbands().get( 0 );
                    // Only the first correlation product group of the first subband is read.
                    Set<StokesParameter> polarizations = (sb.getCorrelationProductGroups().get( 0 ))
                            .getPolarizationProducts();

                    TuningSpecification ts = resource.getAntennaElectronics().getTuningSpec( bb.getName() );
                    // The offset is read only for rest-frequency tunings. Otherwise it is 0.
                    double userOffsetMHz = getUserOffsetMHz( resource, ts, bbIsAC );
                    if ( Double.isNaN( userOffsetMHz ) )
                    {
                        // An unreadable offset makes the configuration invalid
                        // and is replaced by no offset.
                        widarIsValid = false;
                        userOffsetMHz = 0.0;
                    }

                    configureBaseband( bbIsAC, sbCount, sb.getBandwidth(), ts.getFrequency(),
                            ts.getDopplerSpecifications(), userOffsetMHz, polarizations
                                    .contains( StokesParameter.LL ), polarizations
                                    .contains( StokesParameter.RR ), polarizations
                                    .contains( StokesParameter.LR ), polarizations
                                    .contains( StokesParameter.RL ) );
                }
                else
                {
                    // The null values are ignored because a count of 0 makes the baseband dormant.
                    configureBaseband( bbIsAC, 0, null, null, null, 0.0, false, false, false, false );
                }
            }
            // A configuration without any active baseband is not valid.
            if ( bbCount == 0 ) widarIsValid = false;
        }

        return widarIsValid;
    }

    /**
     * Returns 0 when the tuning is not for a rest frequency or when no value is stored, and NaN
     * when the stored text does not parse as a number.
     */
    private double getUserOffsetMHz( Resource res, TuningSpecification ts, boolean bbIsAC )
    {
        double userOffsetMHz = 0.0;

        if ( ts.isForRestFrequency() )
        {
            String udvKey = bbIsAC ? UDV_KEY_AC : UDV_KEY_BD;
            String udv = res.getUserDefinedValues().get( udvKey );
            if ( udv != null )
            // There is 'user' data to extract.
            {
                try
                {
                    userOffsetMHz = Double.parseDouble( udv );
                }
                catch ( Exception ex )
                // The user's offset is not a number.
                {
                    userOffsetMHz = Double.NaN;
                }
            }
        }

        return userOffsetMHz;
    }

    /**
     * More than 8 subbands is invalid. Zero or one subband passes, and more must all share the
     * first one's bandwidth.
     */
    private boolean validateSubbands( CorrelatorBaseband bb )
    {
        boolean isValid = true;

        List<CorrelatorSubband> subbands = bb.getSubbands();
        int sbCount = subbands.size();
        if ( sbCount > 8 ) isValid = false;
        else if ( sbCount > 1 )
        {
            // All subbands must share the same bandwidth.
            Frequency bandwidth = subbands.get( 0 ).getBandwidth();
            for ( int i = 1; i < sbCount; ++i )
            {
                if ( !subbands.get( i ).getBandwidth().equals( bandwidth ) )
                {
                    isValid = false;
                    break;
                }
            }
        }

        return isValid;
    }

    /**
     * Answers a mapping from UDV keys to stringified representations of their
     * values.
     */
    public Map<String, String> makeUDVs()
    {
        Map<String, String> map = new HashMap<String, String>();

        if ( resultsAreStale ) updateResults();

        // Only basebands with a Doppler specification get a key. A dormant baseband keeps its
        // earlier specification and so may still get one.
        if ( bbHelperAC.dopplerSpec != null )
            map.put( UDV_KEY_AC, Double.toString( bbHelperAC.userOffsetMHz.doubleValue() ) );

        if ( bbHelperBD.dopplerSpec != null )
            map.put( UDV_KEY_BD, Double.toString( bbHelperBD.userOffsetMHz.doubleValue() ) );

        return map;
    }

    /**
     * Answers a clone of the tuning specification of the indicated baseband.
     */
    public TuningSpecification makeTuningSpecs( boolean basebandIsAC )
    {
        if ( resultsAreStale ) updateResults();

        BasebandHelper bbHelper = basebandIsAC ? bbHelperAC : bbHelperBD;
        // A clone is returned so callers cannot change the internal state.
        return bbHelper.tuningSpec.clone();
    }

    /**
     * Answers a <strong>new</strong> list of {@link WidarSubband}s which
     * contain the clones of the internal state's correspondents.
     */
    public List<WidarSubband> makeSubbands( boolean basebandIsAC )
    {
        if ( resultsAreStale ) updateResults();

        BasebandHelper bbHelper = basebandIsAC ? bbHelperAC : bbHelperBD;
        List<WidarSubband> subbands = new ArrayList<WidarSubband>();
        for ( WidarSubband sb : bbHelper.subbands )
            subbands.add( sb.clone() );

        return subbands;
    }

    /**
     * Replaces the subbands of <var>bb</var> with new ones and answers them.
     */
    public List<WidarSubband> makeSubbands( WidarBaseband bb )
    {
        // A name starting with "A" selects AC; any other name selects BD.
        List<WidarSubband> sbList = makeSubbands( bb.getName().startsWith( "A" ) );

        // The existing subbands are removed before the new ones are added.
        bb.removeAllSubbands();
        for ( WidarSubband ws : sbList )
            bb.addSubband( ws );

        return sbList;
    }

    /**
     * Answers a new {@link FrequencyRange} that describes the ideal range of
     * frequencies subtended by all the sub-bands for the indicated baseband.
     * 
     * @param basebandIsAC
     *            Specifies the baseband of interest.
     * @param dopplerTime
     *            What date and time the Doppler tracker would use to generate a
     *            Doppler-shifted frequency. Used only when the baseband has a
     *            Doppler specification.
     */
    public FrequencyRange getIdealSubbandRange( boolean basebandIsAC, Date dopplerTime )
    {
        if ( resultsAreStale ) updateResults();

        BasebandHelper bbHelper = basebandIsAC ? bbHelperAC : bbHelperBD;
        return bbHelper.calcIdealSubbandRange( dopplerTime );
    }

    /**
     * Both basebands are recalculated together because a receiver band change affects both.
     */
    private void updateResults()
    {
        bbHelperAC.updateResults();
        bbHelperBD.updateResults();

        resultsAreStale = false;
    }

    private class BasebandHelper
    {
        private String name;

        // User-supplied parameters
        private boolean isDormant = true;
        private int sbCount;
        private Frequency userFrequency;
        private Frequency sbSingleBandwidth;
        private Set<StokesParameter> polarizations;
        private DopplerSpecification dopplerSpec;
        private BigDecimal userOffsetMHz;

        // The desired output:
        private TuningSpecification tuningSpec;
        private List<WidarSubband> subbands;

        // Intermediate values:
        private Frequency osroOffset;
        private Frequency skyFreqOfLine;
        private Frequency sbSkyWidth;
        private Frequency sbSkyHalfWidth;
        private Frequency idealSbSkyCenter;
        private FrequencyRange sbSkyRange;
        // The ideal subband tuning range (i.e. based on
        // userFrequency and the user's Doppler specification).
        private FrequencyRange idealSbSkyRange;
        private FrequencyRange tuningLimits;

        private DopplerTracker dopplerTracker;

        BasebandHelper( String bbName )
        {
            this.name = bbName;
            this.polarizations = new HashSet<StokesParameter>();
            this.subbands = new ArrayList<WidarSubband>();

            dopplerTracker = new DopplerTracker( EarthPosition.VLA() );
        }

        boolean isSkyFreq()
        {
            return dopplerSpec == null;
        }

        /**
         * <em>There are no validation tests</em>; a dormant baseband keeps
         * its other previous settings.
         */
        void configure( int numberOfSubbands, Frequency bandwidthOfOneSubband,
                Frequency usersFrequency, DopplerSpecification dopplerSpecification,
                double centerOffsetMHz, boolean polarizationLL, boolean polarizationRR,
                boolean polarizationLR, boolean polarizationRL )
        {
            // A dormant call leaves every other setting, including the Doppler specification, as
            // it was.
            this.isDormant = (numberOfSubbands < 1);
            if ( !isDormant )
            {
                this.sbCount = numberOfSubbands;
                // The inputs are cloned so that later changes by the caller do not reach this
                // helper.
                this.sbSingleBandwidth = bandwidthOfOneSubband.clone();
                this.userFrequency = usersFrequency.clone();
                // valueOf goes through the double's string form, so 0.1 becomes exactly 0.1.
                userOffsetMHz = BigDecimal.valueOf( centerOffsetMHz );
                this.dopplerSpec = dopplerSpecification != null ? dopplerSpecification
                        .clone() : null;

                // Cleared first so that polarizations deselected since the last call are dropped.
                polarizations.clear();
                if ( polarizationLL ) polarizations.add( StokesParameter.LL );
                if ( polarizationRR ) polarizations.add( StokesParameter.RR );
                if ( polarizationLR ) polarizations.add( StokesParameter.LR );
                if ( polarizationRL ) polarizations.add( StokesParameter.RL );
            }
        }

        void updateResults()
        {
            // This ensures that we recalculate everything and don't
            // propagate stale values. The same applies to the subband list.
            tuningSpec = new TuningSpecification( name );
            subbands.clear();
            // Tuning limits are looked up even for a dormant baseband, since the receiver band may
            // have changed.
            tuningLimits = EvlaAntennaElectronics.getTuningLimits( receiverBand, name );

            if ( !isDormant )
            {
                osroOffset = OsroTuningOptimizer.calcIdealOsroOffset( sbSingleBandwidth );
                // With an even number of subbands the ideal OSRO offset is lowered by half a
                // subband bandwidth. For example, 4 subbands of 128 MHz lower it by 64 MHz. The
                // result is not reassigned, so this relies on subtract changing osroOffset itself.
                if ( sbCount % 2 == 0 )
                    // An even number of subbands requires that we account for
                    // the actual center of the indicated bandwidth.
                    osroOffset.subtract( sbSingleBandwidth.clone().divideBy( "2.0" ) );

                // Total width is the subband count times one bandwidth. For example, 4 x 128 MHz =
                // 512 MHz, giving a 256 MHz half width.
                sbSkyWidth = sbSingleBandwidth.clone().multiplyBy( new BigDecimal( sbCount ) );
                sbSkyHalfWidth = sbSkyWidth.clone().divideBy( "2.0" );

                // For a sky frequency the range is centered on the user's frequency: 5000 MHz with
                // a 256 MHz half width gives 4744 to 5256 MHz.
                if ( isSkyFreq() )
                    idealSbSkyRange = new FrequencyRange( userFrequency.clone().subtract(
                            sbSkyHalfWidth ), userFrequency.clone().add( sbSkyHalfWidth ) );
                else
                {
                    /*
                     * Doppler is more complicated and so is delegated to a
                     * worker method.
                     */
                    dopplerTracker.setSpecifications( dopplerSpec );
                    // The Doppler case uses the current time here. getIdealSubbandRange lets the
                    // caller choose the time instead.
                    idealSbSkyRange = calcIdealSubbandRange( new Date() );
                }
                idealSbSkyCenter = idealSbSkyRange.getCenterFrequency();

                // Both steps read idealSbSkyRange and the widths computed above, so they must run
                // after them.
                updateTuningSpec();
                updateSubbands();
            }
            else
            {
                // A dormant baseband produces a dormant tuning spec and no subbands.
                tuningSpec.setDormant( true );

                // Allow the other fields to at least be non-null.
                osroOffset = new Frequency();
                sbSkyWidth = new Frequency();
                sbSkyHalfWidth = new Frequency();
                idealSbSkyRange = new FrequencyRange( new Frequency(), new Frequency() );
            }
        }

        FrequencyRange calcIdealSubbandRange( Date dopplerTime )
        {
            FrequencyRange answer = null;
            if ( isSkyFreq() )
                // No need to ask the tracker anything of interest
                answer = new FrequencyRange( userFrequency.clone().subtract( sbSkyHalfWidth ),
                        userFrequency.clone().add( sbSkyHalfWidth ) );
            else
            {
                dopplerTracker.setSpecifications( dopplerSpec );
                try
                {
                    // The line's sky frequency is shifted by the user offset. A line at 22000 MHz
                    // with a +10 MHz offset and a 64 MHz half width gives 21946 to 22074 MHz.
                    skyFreqOfLine = dopplerTracker.calculateShiftedFrequency( userFrequency,
                            dopplerTime );
                    Frequency userOffsetFreq = new Frequency( userOffsetMHz, FrequencyUnits.MEGAHERTZ );
                    Frequency sbSkyCenter = skyFreqOfLine.clone().add( userOffsetFreq );
                    // Arguments are evaluated left to right, so the low end is taken from a clone
                    // before add changes sbSkyCenter in place for the high end.
                    answer = new FrequencyRange( sbSkyCenter.clone().subtract( sbSkyHalfWidth ),
                            sbSkyCenter.add( sbSkyHalfWidth ) );
                }
                catch ( CoordinateConversionException ex )
                {
                    // The checked conversion failure is rethrown unchecked.
                    throw new RuntimeException( ex );
                }
            }
            return answer;
        }

        private void updateTuningSpec()
        {
            tuningSpec.setDopplerSpecifications( dopplerSpec );

            // The offset sign depends on which side of the receiver's
            // nominal center the ideal subband center lies.
            int osroSignum = idealSbSkyCenter.compareTo( receiverNominalCenter ) <= 0 ? +1 : -1;
            tuningSpec.setOffsetSign( osroSignum );

            if ( isSkyFreq() )
            {
                tuningSpec.setCentralSkyFrequency( userFrequency );
                tuningSpec.setOffsetFromCenter( osroOffset );
            }
            else
            // This tuning spec has Doppler specifications. We have to
            // account for the specified offset, if any.
            {
                tuningSpec.setRestFrequency( userFrequency );

                Frequency absOffset;
                int userSignum = userOffsetMHz.signum();
                // A zero user offset counts as positive, so it always takes the same-sign branch
                // and adds nothing.
                if ( userSignum == 0 ) userSignum = +1;
                // If the user offset and the OSRO offset have the same sign, their magnitudes add:
                // 10 MHz and 32 MHz give 42 MHz. Otherwise the smaller is taken from the larger:
                // 10 and 32 give 22 MHz with the OSRO sign, and 50 and 32 give 18 MHz with the
                // user sign. Equal magnitudes give zero with the OSRO sign.
                if ( userSignum == osroSignum )
                    absOffset = new Frequency( userOffsetMHz.abs(), FrequencyUnits.MEGAHERTZ )
                            .add( osroOffset );
                else
                {
                    BigDecimal userAbsMHz = userOffsetMHz.abs();
                    BigDecimal osroAbsMHz = osroOffset.toUnits( FrequencyUnits.MEGAHERTZ ).abs();
                    absOffset = new Frequency( osroAbsMHz.subtract( userAbsMHz ).abs(),
                            FrequencyUnits.MEGAHERTZ );
                    // The larger of the two offsets determines the sign.
                    tuningSpec.setOffsetSign( userAbsMHz.compareTo( osroAbsMHz ) > 0 ? userSignum
                            : osroSignum );
                }
                tuningSpec.setOffsetFromCenter( absOffset );
            }

            // The resulting baseband center may lie outside the allowed
            // center frequencies; if so, nudge the offset by the gap.
            Frequency idealBbCenter;
            try
            {
                idealBbCenter = tuningSpec.calcOffsetDopplerShiftedFrequency( new FrequencyRange() );
            }
            catch ( CoordinateConversionException ex )
            {
                throw new RuntimeException( ex );
            }

            // The gap is positive when the baseband center is below the lowest allowed center
            // (lowest minus center). It is negative when the center is above the highest (highest
            // minus center, for example 8000 - 8030 = -30 MHz). Otherwise it stays null and no
            // nudge happens.
            Frequency gap = null;
            if ( idealBbCenter.compareTo( EvlaAntennaElectronics.getLowestCenterFrequency(
                    receiverBand, name ) ) < 0 )
                gap = EvlaAntennaElectronics.getLowestCenterFrequency( receiverBand, name )
                        .subtract( idealBbCenter );
            else if ( idealBbCenter.compareTo( EvlaAntennaElectronics.getHighestCenterFrequency(
                    receiverBand, name ) ) > 0 )
            {
                gap = EvlaAntennaElectronics.getHighestCenterFrequency( receiverBand, name );
                // Negative values must be allowed before subtracting, since the result here is
                // always below zero.
                gap.setAllowNegativeValues( true );
                gap.subtract( idealBbCenter );
            }

            if ( gap != null ) // non-null == we need to nudge
            {
                Frequency origOffset = tuningSpec.getSignedOffsetFromCenter();
                Frequency adjt = calcSignedOffsetAdjustment( gap );
                Frequency newOffset = origOffset.add( adjt );
                // The signed offset is stored as a sign plus a magnitude, so a negative sum flips
                // the sign and is negated.
                if ( newOffset.isNegative() )
                {
                    tuningSpec.setOffsetSign( -1 );
                    newOffset.negate();
                }
                else
                    tuningSpec.setOffsetSign( +1 );
                tuningSpec.setOffsetFromCenter( newOffset );
            }
        }

        private Frequency calcSignedOffsetAdjustment( Frequency gap )
        {
            Frequency adjustment;

            // At either edge of the receiver band the raw gap is used. Away from the edges the gap
            // is rounded up to whole subband widths.
            if ( idealSbSkyRange.getLowFrequency().compareTo(
                    EvlaAntennaElectronics.getLowestFrequency( receiverBand, name ) ) <= 0 )
                // The subbands reach the lowest frequency: use the raw gap.
                adjustment = gap.clone();

            else if ( idealSbSkyRange.getHighFrequency().compareTo(
                    EvlaAntennaElectronics.getHighestFrequency( receiverBand, name ) ) >= 0 )
                // The subbands reach the highest frequency: use the raw gap.
                adjustment = gap.clone();
            else
            {
                // The adjustment is the least whole number of SB widths
                // that covers the gap.
                BigDecimal[] divAndRem = gap.toUnits( FrequencyUnits.MEGAHERTZ ).abs()
                        .divideAndRemainder(
                                sbSingleBandwidth.toUnits( FrequencyUnits.MEGAHERTZ ) );

                int slots = divAndRem[0].intValue();
                if ( divAndRem[1].compareTo( BigDecimal.ZERO ) > 0 )
                    ++slots;

                adjustment = sbSingleBandwidth.clone().multiplyBy( new BigDecimal( slots ) );
                // The magnitude was used for the division, so the gap's sign is restored here.
                if ( gap.isNegative() )
                {
                    adjustment.setAllowNegativeValues( true );
                    adjustment.negate();
                }
            }

            return adjustment;
        }

        private void updateSubbands()
        {
            // We have an expected number, but not where they go yet.
            for ( int i = 1; i <= sbCount; ++i )
            {
                WidarSubband sb = new WidarSubband();
                sb.setBandwidth( sbSingleBandwidth );
                sb.getCorrelationProductGroups().get( 0 ).addPolarizationProducts( polarizations );

                subbands.add( sb );
            }

            // Move the subbands inside the tuning limits if the ideal
            // range does not fit within them.
            if ( !tuningLimits.contains( idealSbSkyRange ) )
            {
                sbSkyRange = new FrequencyRange();

                Frequency tuningLow = tuningLimits.getLowFrequency();
                // An ideal range below the limits is moved up to start at the low limit. Any other
                // misfit is moved down to end at the high limit.
                if ( idealSbSkyRange.getLowFrequency().compareTo( tuningLow ) < 0 )
                    // The ideal range starts below the limits: start at the
                    // low limit.
                    sbSkyRange.set( tuningLow, tuningLow.clone().add( sbSkyWidth ) );
                else
                {
                    // The ideal range ends above the limits: end at the
                    // high limit.
                    Frequency tuningHigh = tuningLimits.getHighFrequency();
                    sbSkyRange.set( tuningHigh, tuningHigh.clone().subtract( sbSkyWidth ) );
                }
            }
            else
                sbSkyRange = idealSbSkyRange.clone();

            // The first subband center sits half a bandwidth above the range's low end, and each
            // later one is a full bandwidth higher. For example, low 4744 MHz with 128 MHz
            // subbands gives 4808, 4936, 5064 and 5192 MHz.
            Frequency sbSkyCenter = sbSkyRange.getLowFrequency().add(
                    sbSingleBandwidth.clone().divideBy( "2.0" ) );
            for ( WidarSubband sb : subbands )
            {
                sb.setCentralProxiedFrequency( sbSkyCenter );
                // add changes sbSkyCenter itself, and the loop relies on that to step to the next
                // center.
                sbSkyCenter.add( sbSingleBandwidth );
            }
        }
    }
}
