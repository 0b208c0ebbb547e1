/*
 * Models a two-stage conversion. For each pair of channels an L301 is tuned near the pair's sky
 * frequency. Each channel's L302 is then set from the L301 frequency actually reached, so L301
 * step rounding is absorbed by the L302s. The three tuneTo overloads differ in which channels are
 * 3-bit or 8-bit and which L301 and L302 names they drive, and each sets the quantization.
 * tuneL301 and calcL302Freq are hooks that EvlaTunerKu overrides, and the 4P flag switches the
 * tuning limits to the EVLA_L band.
 */
package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.electronics.LocalOscillator;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.model.resource.AntennaFrontEnd;
import edu.lorvero.sss.model.resource.ReceiverBand;

import java.util.List;

/**
 * A class to model the tuning characteristics of the "Low Squared 
 * Converter."
 * 
 *
 */
class EvlaTunerLSC extends EvlaTunerAbs
{
    static final Frequency OFFSET_3_BIT        = new Frequency( "3.072" );
    static final Frequency OFFSET_8_BIT_MIX    = new Frequency( "2.560" );
    static final Frequency OFFSET_8_BIT_BYPASS = new Frequency( "1.536" );

    /**
     * Names for calcL302Freq's wide argument: true picks the 3-bit offset, false the 8-bit mix
     * offset.
     */
    static final boolean WIDE = true;
    static final boolean NARROW = false;
    /**
     * Set only through the two-argument constructor; EvlaTuner4P passes true.
     */
    private boolean iAmWorkingFor4P;

    EvlaTunerLSC( EvlaAntennaElectronicsFull target, boolean builtBy4P ) {
        super( target );
        iAmWorkingFor4P = builtBy4P;
    }

    EvlaTunerLSC( EvlaAntennaElectronicsFull target ) {
        this( target, false );
    }

    /**
     * The ideal L301 is converter A's input pass-band centre plus the sky frequency; e.g. centre
     * 3.0 and sky 6.0 give 9.0. The LO's own tuneTo result is returned so that callers use the
     * reached value.
     */
    Frequency tuneL301( Frequency skyFreq, int loNumber ) {
        Frequency idealLO   = passBandT304Input.getCenterFrequency()
                                               .add( skyFreq );
        String loName        = "L301-" + loNumber;
        LocalOscillator l301 = loMap.get( loName );
        Frequency tuning    = l301.tuneTo( idealLO );

        return tuning;
    }

    /**
     * L302 = L301 + offset − sky, computed on a copy of the L301; e.g. L301 9.0, sky 6.5 and wide
     * give 9.0 + 3.072 − 6.5 = 5.572.
     */
    Frequency calcL302Freq( Frequency L301, Frequency skyFreq, boolean wide ) {
        Frequency offset = (wide ? OFFSET_3_BIT : OFFSET_8_BIT_MIX);

        return L301.clone().add( offset ).subtract( skyFreq );
    }

    /* (non-Javadoc)
     * @see edu.lorvero.sss.model.resource.evla.EvlaTuner#tuneTo(edu.lorvero.sss.measure.Frequency, edu.lorvero.sss.measure.Frequency, edu.lorvero.sss.measure.Frequency, edu.lorvero.sss.measure.Frequency)
     */
    @Override
    public void tuneTo( Frequency a1c1,
                        Frequency a2c2,
                        Frequency b1d1,
                        Frequency b2d2 )
    {
        List<Frequency> skyFreq = cloneAndAdjust( BW_3_BIT, a1c1, a2c2, b1d1, b2d2 );
        Frequency ac1 = skyFreq.get( 0 );
        Frequency ac2 = skyFreq.get( 1 );
        // One L301 serves both A/C channels, so it aims at their midpoint; with 5.0 and 7.0 it
        // aims at 6.0, and the two L302s then differ by 2.0.
        Frequency averageAC = ac1.clone().add( ac2 ).divideBy( TWO );
        Frequency LO1 = tuneL301( averageAC, 1 );
        Frequency LO2 = calcL302Freq( LO1, ac1, WIDE );

        // L301-1 feeds L302-1 and L302-3; L301-2 below feeds L302-2 and L302-4.
        loMap.get( "L302-1" ).tuneTo( LO2 );

        LO2 = calcL302Freq( LO1, ac2, WIDE );
        loMap.get( "L302-3" ).tuneTo( LO2 );

        Frequency bd1 = skyFreq.get( 2 );
        Frequency bd2 = skyFreq.get( 3 );
        Frequency averageBD = bd1.clone().add( bd2 ).divideBy( TWO );
        LO1 = tuneL301( averageBD, 2 );
        LO2 = calcL302Freq( LO1, bd1, WIDE );

        loMap.get( "L302-2" ).tuneTo( LO2 );

        LO2 = calcL302Freq( LO1, bd2, WIDE );
        loMap.get( "L302-4" ).tuneTo( LO2 );

        client.setQuantization( 3, 3, 3, 3 );
    }

    /* (non-Javadoc)
     * @see edu.lorvero.sss.model.resource.evla.EvlaTuner#tuneTo(edu.lorvero.sss.measure.Frequency, edu.lorvero.sss.measure.Frequency)
     */
    @Override
    public void tuneTo( Frequency a0c0,
                        Frequency b0d0 )
    {
        List<Frequency> skyFreq = cloneAndAdjust( BW_8_BIT, a0c0, b0d0 );

        Frequency ac0 = skyFreq.get( 0 );
        // Each 8-bit channel gets its own L301, tuned to that channel's sky frequency rather than
        // to an average.
        Frequency LO1 = tuneL301( ac0, 1 );
        Frequency LO2 = calcL302Freq( LO1, ac0, NARROW );

        loMap.get( "L302-1" ).tuneTo( LO2 );

        Frequency bd0 = skyFreq.get( 1 );
        LO1 = tuneL301( bd0, 2 );
        LO2 = calcL302Freq( LO1, bd0, NARROW );

        loMap.get( "L302-2" ).tuneTo( LO2 );

        client.setQuantization( 8, 8, 8, 8 );
    }

    /* (non-Javadoc)
     * @see edu.lorvero.sss.model.resource.evla.EvlaTuner#tuneTo(edu.lorvero.sss.measure.Frequency, edu.lorvero.sss.measure.Frequency, edu.lorvero.sss.measure.Frequency, boolean)
     */
    @Override
    public void tuneTo( Frequency f3Bit1,
                        Frequency f3Bit2,
                        Frequency f8Bit,
                        boolean acIs8Bit )
    {
        f8Bit   = cloneAndAdjust( f8Bit, BW_8_BIT );
        f3Bit1 = cloneAndAdjust( f3Bit1, BW_3_BIT );
        f3Bit2 = cloneAndAdjust( f3Bit2, BW_3_BIT );

        int lo1_8bit;
        int lo1_3bit;
        String lo2_8bit;
        String lo2_3bit1;
        String lo2_3bit2;

        // The 8-bit channel takes L301-1 with L302-1, and the 3-bit pair takes L301-2 with L302-2
        // and L302-4. Otherwise the roles swap.
        if( acIs8Bit ) {
            lo1_8bit = 1;
            lo1_3bit = 2;

            lo2_8bit  = "L302-1";
            lo2_3bit1 = "L302-2";
            lo2_3bit2 = "L302-4";

            // In this overload quantization is set before any LO is tuned, unlike the other two.
            client.setQuantization( 8, 3, 8, 3 );
        }
        else {
            lo1_8bit = 2;
            lo1_3bit = 1;

            lo2_8bit  = "L302-2";
            lo2_3bit1 = "L302-1";
            lo2_3bit2 = "L302-3";

            client.setQuantization( 3, 8, 3, 8 );
        }

        Frequency LO1 = tuneL301( f8Bit, lo1_8bit );
        Frequency LO2 = calcL302Freq( LO1, f8Bit, NARROW );

        loMap.get( lo2_8bit ).tuneTo( LO2 );

        // The 3-bit pair shares one L301 tuned to their midpoint, as in the four-channel overload.
        Frequency average3Bit = f3Bit1.clone().add( f3Bit2 ).divideBy( TWO );
        LO1 = tuneL301( average3Bit, lo1_3bit );
        LO2 = calcL302Freq( LO1, f3Bit1, WIDE );

        loMap.get( lo2_3bit1 ).tuneTo( LO2 );

        LO2 = calcL302Freq( LO1, f3Bit2, WIDE );
        loMap.get( lo2_3bit2 ).tuneTo( LO2 );
    }

    @Override
    FrequencyRange targetTuningRange() {
        // When serving EvlaTuner4P, the limits come from the EVLA_L band whatever front end is
        // active; otherwise they come from the first active front end, as in the base class.
        ReceiverBand band = (iAmWorkingFor4P) ? ReceiverBand.EVLA_L
                                              : client.getActiveFrontEnds()
                                                      .get( 0 ).getBand();
        return band.getTuningLimits();
    }

}
