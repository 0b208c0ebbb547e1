/*
 * Tunes only the L302 oscillators, with no L301 stage. Each clamped sky frequency plus a fixed
 * offset becomes one L302 setting, and the electronics' quantization is then set to match. The
 * four-channel overload runs all four channels at 3 bits and the two-channel overload two at 8
 * bits. The mixed overload runs one 8-bit and two 3-bit channels, on the side chosen by acIs8Bit.
 */
package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.measure.Frequency;

import java.util.List;

class EvlaTunerDirect extends EvlaTunerAbs
{
    /**
     * Same values as the offsets in EvlaTunerLSC: the 3-bit one is for wide channels and the other
     * for 8-bit ones.
     */
    private static final Frequency OFFSET_3_BIT = new Frequency( "3.072" );
    private static final Frequency OFFSET_8_BIT_MIX = new Frequency( "2.560" );

    EvlaTunerDirect( EvlaAntennaElectronicsFull target ) {
        super( target );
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
        List<Frequency> skyFreq = cloneAndAdjust( BW_3_BIT,
                                                  a1c1, a2c2,
                                                  b1d1, b2d2 );

        // The L302 names are not in argument order: the second sky frequency drives L302-3 and the
        // third drives L302-2. A clamped sky frequency of 5.0 sets L302-1 to 8.072.
        loMap.get( "L302-1" ).tuneTo( skyFreq.get( 0 ).add( OFFSET_3_BIT ) );
        loMap.get( "L302-3" ).tuneTo( skyFreq.get( 1 ).add( OFFSET_3_BIT ) );
        loMap.get( "L302-2" ).tuneTo( skyFreq.get( 2 ).add( OFFSET_3_BIT ) );
        loMap.get( "L302-4" ).tuneTo( skyFreq.get( 3 ).add( OFFSET_3_BIT ) );

        client.setQuantization( 3, 3, 3, 3 );
    }

    /* (non-Javadoc)
     * @see edu.lorvero.sss.model.resource.evla.EvlaTuner#tuneTo(edu.lorvero.sss.measure.Frequency, edu.lorvero.sss.measure.Frequency)
     */
    @Override
    public void tuneTo( Frequency a0c0,
                        Frequency b0d0 )
    {
        List<Frequency> skyFreq = cloneAndAdjust( BW_8_BIT,
                                                  a0c0,
                                                  b0d0 );

        // Only L302-1 and L302-2 are tuned here; the other two L302s are not touched.
        loMap.get( "L302-1" ).tuneTo( skyFreq.get( 0 ).add( OFFSET_8_BIT_MIX ) );
        loMap.get( "L302-2" ).tuneTo( skyFreq.get( 1 ).add( OFFSET_8_BIT_MIX ) );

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
        // The single-value cloneAndAdjust takes the sky frequency first and the width second, the
        // reverse of the list form.
        f8Bit   = cloneAndAdjust( f8Bit,   BW_8_BIT ).add( OFFSET_8_BIT_MIX );
        f3Bit1 = cloneAndAdjust( f3Bit1, BW_3_BIT ).add( OFFSET_3_BIT );
        f3Bit2 = cloneAndAdjust( f3Bit2, BW_3_BIT ).add( OFFSET_3_BIT );

        // When true, L302-1 carries the 8-bit channel and L302-2 and L302-4 the 3-bit pair.
        // Otherwise the roles go to L302-2, L302-1 and L302-3, and the quantization pattern is
        // mirrored.
        if( acIs8Bit ) {
            loMap.get( "L302-1" ).tuneTo( f8Bit );
            loMap.get( "L302-2" ).tuneTo( f3Bit1 );
            loMap.get( "L302-4" ).tuneTo( f3Bit2 );

            client.setQuantization( 8, 3, 8, 3 );
        }
        else {
            loMap.get( "L302-2" ).tuneTo( f8Bit );
            loMap.get( "L302-1" ).tuneTo( f3Bit1 );
            loMap.get( "L302-3" ).tuneTo( f3Bit2 );

            client.setQuantization( 3, 8, 3, 8 );
        }
    }
}
