/*
 * Wraps an EvlaTunerLSC and adds a fixed internal LO frequency to every requested sky frequency
 * before passing it on, so all three tuneTo overloads reuse the LSC arithmetic unchanged. The
 * delegate is built with its 4P flag set. That makes its tuning-range clamp use the EVLA_L band
 * limits instead of the first active front end's band.
 */
package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.measure.Frequency;

/**
 * A class to model the tuning characteristics of the EVLA's "4-Poler". This
 * class delegates to an EvlaTunerLSC.
 *
 *
 */
class EvlaTuner4P extends EvlaTunerAbs
{
    /**
     * Does all LO tuning and quantization setting; this class only shifts the inputs it receives.
     */
    private EvlaTunerLSC delegate;
    private Frequency offset;

    EvlaTuner4P( EvlaAntennaElectronicsFull target ) {
        super( target );
        delegate = new EvlaTunerLSC( target, true );
        // Read once at construction and added to every frequency handed to the delegate.
        offset   = T301.getInternalLoFrequency();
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
        // clone() comes before add() so the offset is applied to a copy rather than the caller's
        // argument; a request of f reaches the delegate as f plus the offset.
        delegate.tuneTo( a1c1.clone().add( offset ),
                         a2c2.clone().add( offset ),
                         b1d1.clone().add( offset ),
                         b2d2.clone().add( offset ) );
    }

    /* (non-Javadoc)
     * @see edu.lorvero.sss.model.resource.evla.EvlaTuner#tuneTo(edu.lorvero.sss.measure.Frequency, edu.lorvero.sss.measure.Frequency)
     */
    @Override
    public void tuneTo( Frequency a0c0,
                        Frequency b0d0 )
    {
        delegate.tuneTo( a0c0.clone().add( offset ),
                         b0d0.clone().add( offset ) );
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
        delegate.tuneTo( f3Bit1.clone().add( offset ),
                         f3Bit2.clone().add( offset ),
                         f8Bit.clone().add( offset ),
                         acIs8Bit );
    }
}
