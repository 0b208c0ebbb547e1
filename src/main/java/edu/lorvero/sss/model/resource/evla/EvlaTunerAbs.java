/*
 * Holds the state and helpers shared by the tuner implementations. The constructor caches the
 * electronics' local-oscillator map and down converter A's input pass band. Subclasses call
 * cloneAndAdjust to clamp requested sky frequencies into targetTuningRange before deriving LO
 * settings, and they may override targetTuningRange.
 */
package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.electronics.LocalOscillator;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.model.resource.AntennaFrontEnd;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An abstract class containing features common to tuning implementations
 *
 *
 */
abstract class EvlaTunerAbs implements EvlaTuner
{
    /**
     * Per-channel bandwidths by quantization; the HALF values are half of these, and the TOTAL
     * values sum the channels in use: 4 × 2.048 = 8.192, 2 × 1.024 = 2.048, and 2 × 2.048 + 1.024
     * = 5.120.
     */
    static final Frequency BW_3_BIT       = new Frequency( "2.048" );
    static final Frequency BW_8_BIT       = new Frequency( "1.024" );
    static final Frequency HALF_BW_3_BIT  = new Frequency( "1.024" );
    static final Frequency HALF_BW_8_BIT  = new Frequency( "0.512" );
    static final Frequency TOTAL_BW_3_BIT = new Frequency( "8.192" );
    static final Frequency TOTAL_BW_8_BIT = new Frequency( "2.048" );
    static final Frequency TOTAL_BW_MIXED_BIT = new Frequency( "5.120" );
    static final BigDecimal TWO = new BigDecimal( "2.0" );

    EvlaAntennaElectronicsFull client;
    Map<String, LocalOscillator> loMap;
    FrequencyRange passBandT304Input;

    EvlaTunerAbs( EvlaAntennaElectronicsFull target ) {
        client = target;
        loMap  = client.getLocalOscillators();

        // Only converter A's pass band is read, and it serves every channel.
        passBandT304Input = client.getDownConverter( 'A' ).getInputFilterPassBand();
    }

    FrequencyRange makeRange( Frequency center, int quantization ) {
        // Quantizations below 6 count as 3-bit; e.g. centre 5.0 at quantization 3 gives 3.976 to
        // 6.024, and at 8 gives 4.488 to 5.512.
        Frequency halfBw = (quantization < 6 ? HALF_BW_3_BIT : HALF_BW_8_BIT);
        Frequency low    = center.clone().subtract( halfBw );
        Frequency high   = center.clone().add( halfBw );

        return new FrequencyRange( low, high );
    }

    /**
     * Clamps the centre so that centre ± half the IF width stays inside the tuning limits. With
     * limits 1.0 to 4.0 and width 2.048, allowed centres run 2.024 to 2.976, so 1.5 becomes 2.024
     * and 3.5 becomes 2.976.
     */
    Frequency cloneAndAdjust( Frequency centerSky, Frequency ifWidth ) {
        Frequency clone   = centerSky.clone();
        Frequency halfBw  = ifWidth.clone().divideBy( TWO );
        FrequencyRange targetRange = targetTuningRange();
        Frequency min     = targetRange.getLowFrequency().add( halfBw );

        if( clone.compareTo( min ) < 0 )
            clone = min;
        else {
            Frequency max = targetRange.getHighFrequency().subtract( halfBw );

            if( clone.compareTo( max ) > 0 )
                clone = max;
        }

        return clone;
    }

    /**
     * Keeps argument order, so callers pick channels out of the result by position; no arguments
     * gives an empty list.
     */
    List<Frequency> cloneAndAdjust( Frequency ifWidth, Frequency... skyFreqs )
    {
        List<Frequency> adjusted = new ArrayList<Frequency>();

        for( Frequency skyFreq : skyFreqs )
            adjusted.add( cloneAndAdjust( skyFreq, ifWidth )  );

        return adjusted;
    }

    FrequencyRange targetTuningRange() {
        return client.getActiveFrontEnds().get( 0 )  // the targets tuning range
                                          .getBand()
                                          .getTuningLimits();
    }
}
