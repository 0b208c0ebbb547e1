/*
 * Works out the UX converter's oscillator and switch settings for one, two or four requested sky
 * frequencies, grouped into an AC path and a BD path. Each public tuneTo first calls
 * prepareToTune, which sets band limits, clears the shared sky spectrum and rebuilds the
 * restricted L301-1 range. It then lifts the AC ranges above the band's AC lower limit and decides
 * whether the BD path needs its own conversion through L301-2. After placing L301-1 (and L301-2
 * when converting), it derives every L302 from those values, sets the output switches and sets the
 * quantization.
 */
package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.electronics.LocalOscillator;
import edu.lorvero.sss.electronics.LocalOscillatorPath;
import edu.lorvero.sss.electronics.Signal;
import edu.lorvero.sss.electronics.SignalMixer;
import edu.lorvero.sss.electronics.SignalMultiplier;
import edu.lorvero.sss.electronics.SignalSwitch;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencySpectrum;
import edu.lorvero.sss.model.resource.AntennaFrontEnd;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Tunes the UX converter: picks the L301 and L302 local oscillator settings
 * and the UX output switches for the requested sky frequencies.
 */
class EvlaTunerUX extends EvlaTunerAbs { 
	
	// ================================================================================	

	static final Frequency OFFSET_3_BIT_AC      = new Frequency(  "3.072" );
	static final Frequency OFFSET_3_BIT_BD      = new Frequency(  "3.072" );
	/**
	 * Offsets for the 8-bit case, chosen in calcL302FreqAC and calcL302FreqBD when wide is false;
	 * the 3-bit pair above is used when wide is true.
	 */
	static final Frequency OFFSET_8_BIT_MIX_AC  = new Frequency(  "2.560" );  
	static final Frequency OFFSET_8_BIT_MIX_BD  = new Frequency(  "2.560" );
	static final Frequency OFFSET_8_BIT_BYPASS_AC = new Frequency( "1.536" );
	static final Frequency OFFSET_8_BIT_BYPASS_BD = new Frequency( "1.536" );
	
	static final boolean WIDE = true;
	static final boolean NARROW = false;
	
	static final BigDecimal THREE = new BigDecimal("3.0");
	static final BigDecimal FOUR = new BigDecimal("4.0");
	
	/**
	 * Width budget for the wiggle-room test: (4.0 - sky spread) / 2, so a spread of 3.0 lets a
	 * clamped L301-1 sit up to 0.5 from the ideal value.
	 */
	private static final Frequency EXECUTORS_VIEW_OF_T304_FILTER = new Frequency("4.0");
	
	/**
	 * multL301_1 is refreshed from the active front end's LO path on every tuning; multL301_2 is
	 * read once in the constructor from the UX converter.
	 */
	private BigDecimal multL301_1;
	private BigDecimal multL301_2;
	
	private AntennaFrontEnd       frontEnd;
	private Frequency             acLowerLimit;  // These two are band dependent limits, set before each tuning
	/**
	 * When the combined sky span reaches this limit, the BD signals are given their own conversion
	 * through L301-2.
	 */
	private Frequency             executorsCopyPathSignalSpreadLimit;
	
	private SignalMixer frontEndL301MixerProxy;   // Proxy so that we don't change the actual hardware; it
	                                              // emulates what we are trying to down-convert at the front end
	private SignalSwitch uxOutTop1;
	private SignalSwitch uxOutTop2;
	private SignalSwitch uxOutBottom1;
	private SignalSwitch uxOutBottom2;
	
	private FrequencyRange passBandAC;
	private FrequencyRange passBandBD;
	/**
	 * Step size taken from L301-1 and shared by both restricted ranges and the downward sweep in
	 * tuneL301_1.
	 */
	private Frequency      l301Step;
	
	private LocalOscillator locOsc301_1;
	private LocalOscillator locOsc301_2;
    /**
     * These restricted oscillators only hold clamped ranges for lookups; the hardware is always
     * tuned through locOsc301_1 and locOsc301_2.
     */
    private LocalOscillator restrictedL301_1;
    private LocalOscillator restrictedL301_2;
        
    // ========================================================================
    
    EvlaTunerUX( EvlaAntennaElectronicsFull target )
    {
        super( target );

		Map<String,SignalSwitch> switches = client.getSwitches();
		
		uxOutTop1    = switches.get( "UX.TOP.output-switch-1" );
		uxOutTop2    = switches.get( "UX.TOP.output-switch-2" );
		uxOutBottom1 = switches.get( "UX.BOTTOM.output-switch-1" );
		uxOutBottom2 = switches.get( "UX.BOTTOM.output-switch-2" );

		passBandAC = client.getUxConverter().getDirectPathFilterPassBand();
		passBandBD = client.getUxConverter().getLocOscPathFilterPassBand();
		// multL301_2 must be set before initL301Variables, because configureRestrictedL301_2
		// divides the filter edges by it.
		multL301_2 = client.getUxConverter().getLocOsc2Multiplier();
		
		initL301Variables();
    }

	private void initL301Variables()
	{
		// These are the local oscillators we are trying to emulate at the front end
		frontEndL301MixerProxy = SignalMixer.makeSubtractiveMixer( "L301-1 Mixer" );
		
		locOsc301_1 = client.getLocalOscillators().get( "L301-1" );
		locOsc301_2 = client.getLocalOscillators().get( "L301-2" );
		// l301Step has to be read before configureRestrictedL301_2, which uses it to pull the
		// range edges inward.
		l301Step = locOsc301_1.getStepSize();

		configureRestrictedL301_2();		
	}
	
    // Restrict L301-2 to tunings whose multiplied output stays inside the UX LO2 filter pass band.
    private void configureRestrictedL301_2() {
        FrequencyRange uxLo2FilterRange = client.getUxConverter().getLocOsc2FilterPassBand();
        
        Frequency tempLow = uxLo2FilterRange.getLowFrequency().divideBy( multL301_2 );
        Frequency tempHigh = uxLo2FilterRange.getHighFrequency().divideBy( multL301_2 );
        
        Frequency low = locOsc301_2.getClosestTunableFrequency( tempLow );
        Frequency high = locOsc301_2.getClosestTunableFrequency( tempHigh ); 
        
        // Pulls the edges inward onto the tuning grid so that the multiplied output stays inside
        // the filter; for example, a lower edge of 12.0 with multiplier 4 gives 3.0, and a closest
        // tunable value of 2.98 with step 0.05 becomes 3.03; add and subtract change the Frequency
        // in place.
        if ( low.compareTo( tempLow ) < 0 )
            low.add( l301Step );
        
        if ( high.compareTo( tempHigh ) > 0 )
            high.subtract( l301Step );
        
        restrictedL301_2 = new LocalOscillator( new FrequencyRange( low, high ), l301Step );
    }
    
    private void configureRestrictedL301_1() {
    	// Needs frontEnd, so it only runs from prepareToTune after the front end is chosen; it
    	// also sets multL301_1, which every later LO formula uses.
    	LocalOscillatorPath loPath = frontEnd.getLocalOscillatorPath();
        FrequencyRange loPathRange = loPath.getOutputRange();
        multL301_1 = loPath.getMultiplier();

        Frequency tempLow = loPathRange.getLowFrequency().divideBy( multL301_1 );
        Frequency tempHigh = loPathRange.getHighFrequency().divideBy( multL301_1 );
        
        Frequency low = locOsc301_1.getClosestTunableFrequency( tempLow );
        Frequency high = locOsc301_1.getClosestTunableFrequency( tempHigh );
        
        // Same inward snapping as for L301-2, but the limits come from the front end's LO path
        // output range.
        if ( low.compareTo( tempLow ) < 0 )
            low.add( l301Step );
        
        if ( high.compareTo( tempHigh ) > 0 )
            high.subtract( l301Step );
        
        restrictedL301_1 = new LocalOscillator( new FrequencyRange( low, high ), l301Step );    
    }
    
    // ========================================================================

	private final FrequencySpectrum skySpectrum = new FrequencySpectrum();
	
	// ========================================================================
	
	// Tunes four 3-bit basebands.
	@Override
	public void tuneTo( Frequency a1c1, Frequency a2c2, Frequency b1d1, Frequency b2d2 )
	{
		// Must come first, because it sets acLowerLimit, the spread limit, multL301_1 and the
		// restricted L301-1 range that the steps below read.
		prepareToTune();
		
		List<Frequency> skyFreq = cloneAndAdjust( BW_3_BIT, a1c1, a2c2, b1d1, b2d2 );
		
		Frequency ac1 = skyFreq.get( 0 );
		Frequency ac2 = skyFreq.get( 1 );
		Frequency bd1 = skyFreq.get( 2 );
		Frequency bd2 = skyFreq.get( 3 );
		
		FrequencyRange ac1Range = makeRange( ac1, 3 );
		FrequencyRange ac2Range = makeRange( ac2, 3 );
		FrequencyRange bd1Range = makeRange( bd1, 3 );
		FrequencyRange bd2Range = makeRange( bd2, 3 );
		
		// adjustAC shifts the range in place, so the center is read again to keep ac1 matched with
		// its range.
		adjustAC( ac1Range );
		ac1 = ac1Range.getCenterFrequency();
		
		adjustAC( ac2Range );
		ac2 = ac2Range.getCenterFrequency();
		
		// Convert when both BD signals start below the AC lower limit.
		boolean convert = bd1Range.getLowFrequency().compareTo( acLowerLimit ) < 0 &&
		                  bd2Range.getLowFrequency().compareTo( acLowerLimit ) < 0;
		
		// These calculations are necessary for the next step
		Frequency skySpread = null;
		FrequencyRange skyExtremes = null;		
		
		if ( ! convert ) {
			// The spectrum is filled only when the low-edge test did not already force conversion;
			// skyExtremes and skySpread stay null otherwise and are read only on the
			// non-converting path.
			skySpectrum.addCoveredRange( ac1Range ).addCoveredRange( ac2Range );
			skySpectrum.addCoveredRange( bd1Range ).addCoveredRange( bd2Range );
			
			skyExtremes = skySpectrum.getSpan();
			skySpread   = skyExtremes.getWidth();
			
			// For K band the limit is 3.744, so a span of 3.9 forces conversion while a span of
			// 3.5 keeps a single conversion.
			convert = skySpread.compareTo( executorsCopyPathSignalSpreadLimit ) >= 0;
		}
		
		Frequency L301_1 = null;
		Frequency L301_2 = null;
		
		// Try to place L301-1 so that a single conversion covers the whole sky spectrum.
		if ( ! convert ) {
			Frequency postL301_1Target = passBandAC.getCenterFrequency();
			Frequency skyFreqCenter = skyExtremes.getCenterFrequency();			
			// idealLO = (AC pass-band center + sky center) / multL301_1; for example, centers of
			// 10 and 26 with multiplier 3 give 12.
			Frequency idealLO = postL301_1Target.clone()
				.add( skyFreqCenter )
				.divideBy( multL301_1 );
			
			if ( restrictedL301_1.getTunableRange().contains( idealLO ) ) {
				L301_1 = locOsc301_1.tuneTo( idealLO );
			} else {
				// punt if we are too far off -- we allow some
				// wiggle room in the skySpectrum's center frequency.
				Frequency wiggleRoom = EXECUTORS_VIEW_OF_T304_FILTER.clone()
				    .subtract( skySpread ).divideBy( "2.0" );
				
				// Clamps the ideal value into the restricted range; the single conversion is kept
				// only if the clamped value lies within wiggleRoom of the ideal.
				L301_1 = restrictedL301_1.tuneTo( idealLO );

				Frequency deltaLO = L301_1.compareTo( idealLO ) > 0
				    ? L301_1.clone().subtract( idealLO )
				    : idealLO.clone().subtract( L301_1 );
				
			    convert = deltaLO.compareTo( wiggleRoom ) > 0;
			    
			    if ( ! convert ) {
			    	// Applies the clamped value to the real L301-1; a null L301_2 makes
			    	// calcL302FreqBD fall back to the AC formula.
			    	L301_1 = locOsc301_1.tuneTo( L301_1 );
			    	
			    	// L301-2 is not used
			    	L301_2 = null;
			    }
			}
		}
		
		if ( convert ) {
			// On the conversion path L301-1 comes from the overlap sweep, and L301-2 is placed
			// relative to the chosen L301-1.
			L301_1 = tuneL301_1( new Frequency[]{ ac1, ac2 }, new Frequency[]{ bd1, bd2 });
			L301_2 = tuneL301_2( new Frequency[]{ bd1, bd2 }, L301_1 );			
		}
		
		// Tune the four mixers on the UXC to maximize use of the filter band
		
		Frequency LO2;
		
		// first two mixers handle the AC stuff
		LO2 = calcL302FreqAC( L301_1, ac1, true );
		// Each baseband drives its own L302: the AC pair uses L302-1 and L302-3, the BD pair uses
		// L302-2 and L302-4, and true selects the 3-bit offsets.
		loMap.get( "L302-1" ).tuneTo( LO2 );
		
		LO2 = calcL302FreqAC( L301_1, ac2, true );
		loMap.get( "L302-3" ).tuneTo( LO2 );
		
		// third and fourth mixers handle the BD stuff
		LO2 = calcL302FreqBD( L301_1, L301_2, bd1, true );
		loMap.get( "L302-2" ).tuneTo( LO2 );
		
		LO2 = calcL302FreqBD( L301_1, L301_2, bd2, true );
		loMap.get( "L302-4" ).tuneTo( LO2 );
		
		// The switch positions must agree with the convert decision used to compute the L302
		// values above.
		setUxSwitches( convert );

		client.setQuantization( 3, 3, 3, 3 );
	}
	
	@Override
	public void tuneTo( Frequency a0c0, Frequency b0d0 ) 
	{
		prepareToTune();
		
		List<Frequency> skyFreq = cloneAndAdjust( BW_8_BIT, a0c0, b0d0 );
		
		Frequency ac0 = skyFreq.get( 0 );
		Frequency bd0 = skyFreq.get( 1 );

		// The bit count passed to makeRange sizes each range for the 8-bit case.
		FrequencyRange acRange = makeRange( ac0, 8 );
		FrequencyRange bdRange = makeRange( bd0, 8 );

		// shift the AC range up if it starts below the AC lower limit
		adjustAC( acRange );
		ac0 = acRange.getCenterFrequency();
		
		// convert when the BD signal starts below the AC lower limit
		boolean convert = bdRange.getLowFrequency().compareTo( acLowerLimit ) < 0;
		// Remains null if the low-edge test already forced conversion; it is read only inside the
		// non-converting branch.
		Frequency skySpread = null;
		
		// otherwise convert when the total sky spread reaches the copy path limit
		if (! convert) {
			skySpectrum.addCoveredRange( acRange ).addCoveredRange( bdRange );
			
			skySpread = skySpectrum.getSpan().getWidth();
			convert = skySpread.compareTo( executorsCopyPathSignalSpreadLimit ) >= 0;
		}
			
		Frequency L301_1 = null;
		Frequency L301_2 = null;
		
		if ( ! convert ) {
			Frequency postL301_1Target = passBandAC.getCenterFrequency();
			// Here the sky center is the midpoint of the two center frequencies rather than the
			// span center; for example, ac0 = 20 and bd0 = 24 give 22.
			Frequency skyFreqCenter = bd0.clone()
			    .add( ac0.clone() )
			    .divideBy( TWO );

			Frequency idealLO = postL301_1Target.clone()
				.add( skyFreqCenter )
				.divideBy( multL301_1 );
			
			if ( restrictedL301_1.getTunableRange().contains( idealLO ) ) {
				L301_1 = locOsc301_1.tuneTo( idealLO );
			} else {
				// punt if we are too far off -- we allow some
				// wiggle room in the skySpectrum's center frequency.
				Frequency wiggleRoom = EXECUTORS_VIEW_OF_T304_FILTER.clone()
				    .subtract( skySpread ).divideBy( "2.0" );
				
				L301_1 = restrictedL301_1.tuneTo( idealLO );

				Frequency deltaLO = L301_1.compareTo( idealLO ) > 0
				    ? L301_1.clone().subtract( idealLO )
				    : idealLO.clone().subtract( L301_1 );
				
			    convert = deltaLO.compareTo( wiggleRoom ) > 0;
			    
			    if ( ! convert ) {
			    	L301_1 = locOsc301_1.tuneTo( L301_1 );
			    	
			    	// L301-2 is not used
			    	L301_2 = null;
			    }
			}
		}

		if ( convert ) {
			// Single-element arrays make tuneL301_1 treat both groups as 8-bit and aim for
			// TOTAL_BW_8_BIT.
			L301_1 = tuneL301_1( new Frequency[]{ ac0 }, new Frequency[]{ bd0 });
			L301_2 = tuneL301_2( new Frequency[]{ bd0 }, L301_1 );
		}
		
		Frequency LO2;
		
		// first mixer handles the AC stuff
		LO2 = calcL302FreqAC( L301_1, ac0, false );
		loMap.get( "L302-1" ).tuneTo( LO2 );
		
		// second mixer handles the BD stuff
		LO2 = calcL302FreqBD( L301_1, L301_2, bd0, false );
		loMap.get( "L302-2" ).tuneTo( LO2 );
		
		setUxSwitches( convert );

		client.setQuantization( 8, 8, 8, 8 );
	}
	
	@Override
	public void tuneTo( Frequency f3Bit1, Frequency f3Bit2, Frequency f8Bit, boolean acIs8Bit ) 
	{
		prepareToTune();

		// Each frequency is adjusted with the bandwidth of its own bit mode.
		f8Bit = cloneAndAdjust( f8Bit, BW_8_BIT );
		f3Bit1 = cloneAndAdjust( f3Bit1, BW_3_BIT );
		f3Bit2 = cloneAndAdjust( f3Bit2, BW_3_BIT );

		FrequencyRange f8BitRange  = makeRange( f8Bit, 8 );
		FrequencyRange f3Bit1Range = makeRange( f3Bit1, 3 );
		FrequencyRange f3Bit2Range = makeRange( f3Bit2, 3 );
		
		// Only the group routed to the AC path is lifted above the AC lower limit; the BD group is
		// left unchanged.
		if ( acIs8Bit ) {
			adjustAC( f8BitRange );
			f8Bit = f8BitRange.getCenterFrequency();
		} else {
			adjustAC( f3Bit1Range );
			f3Bit1 = f3Bit1Range.getCenterFrequency();

			adjustAC( f3Bit2Range );
			f3Bit2 = f3Bit2Range.getCenterFrequency();
		}

		boolean convert = true;
		
		// Convert when the BD signals start below the AC lower limit.
		if ( acIs8Bit ) {
			// With acIs8Bit the 3-bit pair is on BD, so conversion needs both of its low edges
			// below the limit; otherwise only the 8-bit range's low edge is tested.
			convert = f3Bit1Range.getLowFrequency().compareTo( acLowerLimit ) < 0 &&
					  f3Bit2Range.getLowFrequency().compareTo( acLowerLimit ) < 0;
		} else {
			convert = f8BitRange.getLowFrequency().compareTo( acLowerLimit ) < 0;
		}
		
		Frequency skySpread = null;
		FrequencyRange skyExtremes = null;
		
		if ( ! convert ) {
			skySpectrum.addCoveredRange( f8BitRange );
			skySpectrum.addCoveredRange( f3Bit1Range ).addCoveredRange( f3Bit2Range );
			
			skyExtremes = skySpectrum.getSpan();
			skySpread   = skyExtremes.getWidth();
			
			convert = skySpread.compareTo( executorsCopyPathSignalSpreadLimit ) >= 0;
		}

		Frequency L301_1 = null;
		Frequency L301_2 = null;
		
		// Try to place L301-1 so that a single conversion covers the whole sky spectrum.
		if ( ! convert ) {
			Frequency postL301_1Target = passBandAC.getCenterFrequency();
			Frequency skyFreqCenter = skyExtremes.getCenterFrequency();
			
			Frequency idealLO = postL301_1Target
				.add( skyFreqCenter )
				.divideBy( multL301_1 );
			
			if ( restrictedL301_1.getTunableRange().contains( idealLO ) ) {
				L301_1 = locOsc301_1.tuneTo( idealLO );
			} else {
				// punt if we are too far off -- we allow some
				// wiggle room in the skySpectrum's center frequency.
				Frequency wiggleRoom = EXECUTORS_VIEW_OF_T304_FILTER.clone()
				    .subtract( skySpread ).divideBy( "2.0" );
				
				L301_1 = restrictedL301_1.tuneTo( idealLO );

				Frequency deltaLO = L301_1.compareTo( idealLO ) > 0
				    ? L301_1.clone().subtract( idealLO )
				    : idealLO.clone().subtract( L301_1 );
				
			    convert = deltaLO.compareTo( wiggleRoom ) > 0;
			    
			    if ( ! convert ) {
			    	L301_1 = locOsc301_1.tuneTo( L301_1 );
			    	
			    	// L301-2 is not used
			    	L301_2 = null;
			    }
			}
		}

		if ( convert ) {
			if ( acIs8Bit ) {
				// Array lengths tell tuneL301_1 which side is 3-bit; bit counts of 8 and 3 add up
				// to 11, which selects TOTAL_BW_MIXED_BIT.
				L301_1 = tuneL301_1( new Frequency[]{ f8Bit }, new Frequency[]{ f3Bit1, f3Bit2 });
				L301_2 = tuneL301_2( new Frequency[]{ f3Bit1, f3Bit2 }, L301_1 );
			} else {
				L301_1 = tuneL301_1( new Frequency[]{ f3Bit1, f3Bit2 }, new Frequency[]{ f8Bit });
				L301_2 = tuneL301_2( new Frequency[]{ f8Bit }, L301_1 );
			}
		}
		
		Frequency LO2;

		if ( acIs8Bit ) {
			// The quantization pattern follows acIs8Bit, giving 8-bit on the AC outputs and 3-bit
			// on BD, or the reverse.
			client.setQuantization( 8, 3, 8, 3 );
			
			LO2 = calcL302FreqAC( L301_1, f8Bit, false );
			loMap.get( "L302-1" ).tuneTo( LO2 );
			
			LO2 = calcL302FreqBD( L301_1, L301_2, f3Bit1, true );     	
			loMap.get( "L302-2" ).tuneTo( LO2 );
			
			LO2 = calcL302FreqBD( L301_1, L301_2, f3Bit2, true );
			loMap.get( "L302-4" ).tuneTo( LO2 );
		} else {
			client.setQuantization( 3, 8, 3, 8 );
			
			// second mixer handles the 8-bit stuff
			LO2 = calcL302FreqBD( L301_1, L301_2, f8Bit, false );     	
			loMap.get( "L302-2" ).tuneTo( LO2 );

			// first and third mixers handle the AC stuff
			LO2 = calcL302FreqAC( L301_1, f3Bit1, true );
			loMap.get( "L302-1" ).tuneTo( LO2 );
			
			LO2 = calcL302FreqAC( L301_1, f3Bit2, true );
			loMap.get( "L302-3" ).tuneTo( LO2 );
		}
		
		setUxSwitches( convert );
	}

	/**
	 * Shifts the whole range up, in place, so that its low edge meets acLowerLimit; a low edge of
	 * 7.5 with a limit of 8.0 shifts the range up by 0.5, and ranges already at or above the limit
	 * are left unchanged.
	 */
	private void adjustAC( FrequencyRange desired )
	{
		Frequency desiredLow = desired.getLowFrequency();
		
		if ( desiredLow.compareTo( acLowerLimit ) < 0 ) {
			Frequency shift = acLowerLimit.clone().subtract( desiredLow );			
			desired.shiftUpBy( shift );
		}
	}
	
	private void prepareToTune()
	{
        // Tuning always follows the first active front end; its band chooses the limits below.
        frontEnd = client.getActiveFrontEnds().get( 0 );
        
        switch ( frontEnd.getBand() ) {
            case EVLA_K: {
				acLowerLimit = EvlaAntennaElectronics.K_AC_LOWER_LIMIT;
				executorsCopyPathSignalSpreadLimit = new Frequency( "3.744" );				
            } break;
                
            case EVLA_Ka: {
				acLowerLimit = EvlaAntennaElectronics.KA_AC_LOWER_LIMIT;
				executorsCopyPathSignalSpreadLimit = new Frequency( "3.616" );				
            } break;

            case EVLA_Q: {
				acLowerLimit = EvlaAntennaElectronics.Q_AC_LOWER_LIMIT;
				executorsCopyPathSignalSpreadLimit = new Frequency( "3.616" );				
            } break;

            // For any other band both limits are zero: no low edge falls below 0, but every spread
            // is at least 0, so the tuneTo methods always take the conversion path.
            default: {
				acLowerLimit = new Frequency( "0.0" );				
				executorsCopyPathSignalSpreadLimit = new Frequency( "0.0" );
				
            } break;            
        }

		// Clearing is needed because skySpectrum is a shared field; without it, ranges from the
		// previous tuning would widen the span.
		skySpectrum.clear();
		
        configureRestrictedL301_1();
	}
	
	private Frequency tuneL301_1( Frequency[] acCenterFreqs, Frequency[] bdCenterFreqs )
	{
		// The multiplier feeds the real L301-1 into the proxy mixer, so the sweep can see each sky
		// signal's mixed range without changing the front-end hardware.
		SignalMultiplier multiplier = new SignalMultiplier( "Front End Mixer", multL301_1 );
		multiplier.getInputPipe().connectInputTo( locOsc301_1 );
		
		// Just want to present the effect of multiplying the signal coming from the front end,
		// but don't want to change the L301-1 local oscillator in any way
		frontEndL301MixerProxy.getLocalOscillatorInputPipe().connectInputTo( multiplier.getOutputPipe() );

		// A group of two frequencies is taken as 3-bit; any other length is taken as 8-bit.
		int acBits = acCenterFreqs.length == 2 ? 3 : 8;
		int bdBits = bdCenterFreqs.length == 2 ? 3 : 8;
		
		Signal[] acSignals = new Signal[ acCenterFreqs.length ];
		Signal[] bdSignals = new Signal[ bdCenterFreqs.length ];
		
		for ( int i = 0; i < acSignals.length; i++ )
			acSignals[ i ] = new Signal( makeRange( acCenterFreqs[ i ], acBits ), null );
		
		for ( int i = 0; i < bdSignals.length; i++ )
			bdSignals[ i ] = new Signal( makeRange( bdCenterFreqs[ i ], bdBits ), null );

		// start at the top and sweep to the bottom. We pick the highest 
		// LO frequency we find that generates the most overlap with the 
		// passbands of the two basebands.
		
		FrequencyRange restrictedRange = restrictedL301_1.getTunableRange();
		Frequency low = restrictedRange.getLowFrequency();
		Frequency current = restrictedRange.getHighFrequency();

		Frequency bestLO = current.clone();
		Frequency bestOverlap = new Frequency( "0.0" );
		Frequency overlap = new Frequency();
		Frequency totalOverlap;
		
		// 3+3 = 6 means all 3-bit, 8+8 = 16 means all 8-bit, and any other sum means a mixed
		// setup.
		switch ( acBits + bdBits ) {
		    case 6: 
		        totalOverlap = TOTAL_BW_3_BIT; break;
		    case 16: 
		        totalOverlap = TOTAL_BW_8_BIT; break;
            default     : 
                totalOverlap = TOTAL_BW_MIXED_BIT; break;
		}
		
		// Sweeps from the top of the restricted range down one step at a time, summing each
		// signal's overlap with its pass band.
		while ( current.compareTo( low ) >= 0 ) {
			// always use the actual L301
			locOsc301_1.tuneTo( current );
			overlap.reset();

			for ( Signal ac : acSignals ) {
				FrequencyRange r = frontEndL301MixerProxy.mix( ac ).getCurrentRange().getOverlapWith( passBandAC );
				if ( r != null ) overlap.add( r.getWidth() );					
			}
			
			for ( Signal bd : bdSignals ) {
				FrequencyRange r = frontEndL301MixerProxy.mix( bd ).getCurrentRange().getOverlapWith( passBandBD );
				if ( r != null ) overlap.add( r.getWidth() );					
			}
			
			// The strict comparison keeps the highest LO among equal overlaps, and the sweep stops
			// early once the full expected overlap is reached; if no step yields any overlap,
			// bestLO stays at the top of the range.
			if ( overlap.compareTo( bestOverlap ) > 0 ) {
				bestLO.set( current.getValue(), current.getUnits() );
				bestOverlap.set( overlap.getValue(), overlap.getUnits() );
				
				if ( bestOverlap.compareTo( totalOverlap ) >= 0 )
					break;
			}
			
			// subtract lowers current in place, which is what moves the loop toward low.
			current.subtract( l301Step );
		}

		// The sweep leaves the oscillator at the last value it tried, so it is tuned to the best
		// value again before returning.
		return locOsc301_1.tuneTo( bestLO );
	}
	
	private Frequency tuneL301_2( Frequency[] bdCenterFreqs, Frequency L301_1 )
	{
		Frequency postL301_2Target = passBandT304Input.getCenterFrequency();
		Frequency skyFreqAtTgt;
		
		if ( bdCenterFreqs.length == 2 ) {
			Frequency bd1 = bdCenterFreqs[ 0 ];
			Frequency bd2 = bdCenterFreqs[ 1 ];
			
			// Spread of the BD pair including bandwidth; centers 20 and 21.5 with a bandwidth of 1
			// give 2.5, and if that fits the T304 input width, L301-2 aims at their midpoint,
			// otherwise at bd2.
			Frequency bdSpread = bd2.clone().subtract( bd1 ).add( BW_3_BIT );
			
			if ( bdSpread.compareTo( passBandT304Input.getWidth() ) <= 0 ) {
				skyFreqAtTgt = bd2.clone().add( bd1 ).divideBy( TWO );
			} else {
				skyFreqAtTgt = bd2;
			}			
		} else {
			// It's an 8-bit signal
			Frequency bdSpread = BW_3_BIT;
			skyFreqAtTgt = bdCenterFreqs[ 0 ];
		}
		
		// idealLO = (L301_1 * multL301_1 + target - sky) / multL301_2; for example, L301_1 = 10,
		// multL301_1 = 3, target 5, sky 22 and multL301_2 = 2 give (30 + 5 - 22) / 2 = 6.5.
		Frequency idealLO = 
			L301_1
		        .clone().multiplyBy( multL301_1 )
		            .add( postL301_2Target )
		                .subtract( skyFreqAtTgt )
		                    .divideBy( multL301_2 );
		
		// Snapping into the restricted range keeps L301-2's multiplied output inside the UX LO2
		// filter.
		Frequency restrictedLO = restrictedL301_2.getClosestTunableFrequency( idealLO );
		return locOsc301_2.tuneTo( restrictedLO );
	}

	Frequency calcL302FreqAC( Frequency L301_1, Frequency skyFreq, boolean wide )
	{
	    Frequency offset = wide ? OFFSET_3_BIT_AC : OFFSET_8_BIT_MIX_AC;

	    // L302 = L301_1 * multL301_1 + offset - sky; for example, 10 * 3 + 3.072 - 22 = 11.072.
	    return L301_1.clone().multiplyBy( multL301_1 )
			.add( offset )
			.subtract( skyFreq );
	}

	Frequency calcL302FreqBD( Frequency L301_1, Frequency L301_2, Frequency skyFreq, boolean wide )
	{
		// A null L301_2 means no second conversion, so the BD output uses the same formula as AC.
		if ( L301_2 == null )
			return calcL302FreqAC( L301_1, skyFreq, wide );

	    Frequency offset = wide ? OFFSET_3_BIT_BD : OFFSET_8_BIT_MIX_BD;
	    
	    // Combine the multiplied outputs of L301-1 and L301-2 with the sky frequency and offset.
		Frequency LO1_1 = L301_1.clone().multiplyBy( multL301_1 );
		Frequency LO1_2 = L301_2.clone().multiplyBy( multL301_2 );
		
		// L302 = L301_2 * multL301_2 + sky + offset - L301_1 * multL301_1; for example, 6.5 * 2 +
		// 22 + 3.072 - 30 = 8.072.
		return LO1_2
				.add( skyFreq )
				.add( offset )
				.subtract( LO1_1 );
	}

	private void setUxSwitches( boolean convert )
	{
		// The first switch on each side always takes DIRECT; only the second switches depend on
		// the conversion decision.
		uxOutTop1.selectInput( "DIRECT" );
		uxOutBottom1.selectInput( "DIRECT" );
		
		// "LO2" is selected when BD was converted through L301-2, and "OUTPUT1" when a single
		// conversion covers everything.
		String input = convert ? "LO2" : "OUTPUT1";
		
		uxOutTop2.selectInput( input );
		uxOutBottom2.selectInput( input );
	}
}
