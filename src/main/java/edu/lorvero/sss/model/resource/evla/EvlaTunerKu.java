/*
 * Adapts the LSC tuning to the UX converter, whose first LO is the L301 output multiplied by a
 * fixed factor. It overrides the two hooks the LSC tuneTo methods call. tuneL301 divides the ideal
 * LO by the multiplier and keeps the multiplied result inside the converter's LO filter, and
 * calcL302Freq works from the multiplied L301. Each tuneTo runs the LSC version and then sets the
 * four UX output switches.
 */
package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.electronics.LocalOscillator;
import edu.lorvero.sss.electronics.SignalSwitch;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;

import java.math.BigDecimal;
import java.util.Map;

class EvlaTunerKu extends EvlaTunerLSC
{
    private SignalSwitch uxOutTop1;
    private SignalSwitch uxOutTop2;
    private SignalSwitch uxOutBottom1;
    private SignalSwitch uxOutBottom2;
    /**
     * The pass band the multiplied L301 must fall in, and the factor applied to the L301; both are
     * read from the UX converter at construction.
     */
    private FrequencyRange uxLoFilterRange;
    private BigDecimal uxLoMult;

    EvlaTunerKu( EvlaAntennaElectronicsFull target ) {
        // Goes through the LSC constructor without the 4P flag, so clamping follows the first
        // active front end's band.
        super( target );

        Map<String, SignalSwitch> switches = client.getSwitches();

        uxOutTop1    = switches.get( "UX.TOP.output-switch-1" );
        uxOutTop2    = switches.get( "UX.TOP.output-switch-2" );
        uxOutBottom1 = switches.get( "UX.BOTTOM.output-switch-1" );
        uxOutBottom2 = switches.get( "UX.BOTTOM.output-switch-2" );

        T303 ux = client.getUxConverter();

        uxLoFilterRange = ux.getLocOsc1FilterPassBand();
        uxLoMult        = ux.getLocOsc1Multiplier();
    }

    @Override
    Frequency tuneL301( Frequency skyFreq, int loNumber ) {
        // The ideal L301 is (pass-band centre + sky) / multiplier; e.g. centre 3.0, sky 15.0 and
        // multiplier 3 give 6.0.
        Frequency idealLO   = passBandT304Input.getCenterFrequency()
                                               .add( skyFreq )
                                               .divideBy( uxLoMult );
        String loName       = "L301-" + loNumber;
        LocalOscillator l301 = loMap.get( loName );
        // The value returned by tuneTo, not idealLO, is what the filter check and the later L302
        // calculation use.
        Frequency tuning    = l301.tuneTo( idealLO );

        Frequency multipliedLO = tuning.clone().multiplyBy( uxLoMult );

        // The multiplied LO is filtered in the UX converter; if it falls
        // outside the filter, tune the L301 to the step nearest the matching
        // edge of the filter pass band, one step inward if that step lies past it.
        if( ! uxLoFilterRange.contains( multipliedLO ) ) {
            if( multipliedLO.compareTo( uxLoFilterRange.getHighFrequency() ) > 0 ) {
                // E.g. a filter top of 18.0 with multiplier 3 gives an edge of 6.0; if the L301
                // lands above 6.0, it is retuned one step lower.
                Frequency edge = uxLoFilterRange.getHighFrequency().divideBy( uxLoMult );
                tuning = l301.tuneTo( edge );
                if( tuning.compareTo( edge ) > 0 )
                    tuning = l301.tuneTo( tuning.subtract( l301.getStepSize() ) );
            } else if( multipliedLO.compareTo( uxLoFilterRange.getLowFrequency() ) < 0 ) {
                Frequency edge = uxLoFilterRange.getLowFrequency().divideBy( uxLoMult );
                tuning = l301.tuneTo( edge );
                if( tuning.compareTo( edge ) < 0 )
                    tuning = l301.tuneTo( tuning.add( l301.getStepSize() ) );
            }
        }

        return tuning;
    }

    @Override
    Frequency calcL302Freq( Frequency L301, Frequency skyFreq, boolean wide ) {
        // Same as the LSC formula but with the L301 multiplied first; L301 6.0, multiplier 3, sky
        // 15.0 and the wide offset give 18.0 + 3.072 − 15.0 = 6.072.
        Frequency offset = (wide ? OFFSET_3_BIT : OFFSET_8_BIT_MIX);

        return L301.clone().multiplyBy( uxLoMult ).add( offset )
                   .subtract( skyFreq );
    }

    /**
     * On both sides, output 1 takes LO1 and output 2 takes LO2, whatever the channel mode.
     */
    private void setUxSwitches() {
        uxOutTop1.selectInput( "LO1" );
        uxOutTop2.selectInput( "LO2" );
        uxOutBottom1.selectInput( "LO1" );
        uxOutBottom2.selectInput( "LO2" );
    }

    @Override
    public void tuneTo( Frequency a1c1,
                        Frequency a2c2,
                        Frequency b1d1,
                        Frequency b2d2 )
    {
        // LO tuning and quantization are done by the LSC code before the switches are set.
        super.tuneTo( a1c1, a2c2, b1d1, b2d2 );

        setUxSwitches();
    }

    /* (non-Javadoc)
     * @see edu.lorvero.sss.model.resource.evla.EvlaTuner#tuneTo(edu.lorvero.sss.measure.Frequency, edu.lorvero.sss.measure.Frequency)
     */
    @Override
    public void tuneTo( Frequency a0c0, Frequency b0d0 ) {
        super.tuneTo( a0c0, b0d0 );

        setUxSwitches();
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
        super.tuneTo( f3Bit1, f3Bit2, f8Bit, acIs8Bit );

        setUxSwitches();
    }
}
