/*
 * Holds a wave's speed, frequency and wavelength and keeps them consistent with speed = frequency
 * × wavelength. Each setter stores its input and marks one other quantity stale: a new speed or
 * frequency makes the wavelength stale, and a new wavelength makes the frequency stale. Getters
 * recompute a stale quantity from the other two before answering. The default wave travels at the
 * vacuum speed of light with a frequency of 1 GHz.
 */
package edu.lorvero.sss.measure;

import edu.lorvero.sss.math.MathUtil;

import java.io.Serializable;
import java.math.BigDecimal;

public class Wave implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private LinearVelocity velocity;
    private Frequency frequency;
    private Distance wavelength;
    /**
     * At most one of these two flags is true after any constructor or setter, so the stale
     * quantity can always be derived from the other two.
     */
    private boolean needToUpdateFrequency;
    private boolean needToUpdateWavelength;

    /**
     * Speed of light in vacuum, in kilometres per second.
     */
    public static final BigDecimal LIGHT_SPEED_VACUUM_KM_PER_SEC = new BigDecimal("2.99792458e5");

    public Wave()
    {
        this(new LinearVelocity(LIGHT_SPEED_VACUUM_KM_PER_SEC, LinearVelocityUnits.KILOMETERS_PER_SECOND));
    }

    public Wave(LinearVelocity speedOfWave)
    {
        validateVelocity(speedOfWave);
        this.velocity = speedOfWave.clone();

        frequency = new Frequency("1.0", FrequencyUnits.GIGAHERTZ);
        // This is only a placeholder until the first read, when the wavelength is derived from
        // speed and frequency; with the default speed this gives 0.299792458 m.
        wavelength = new Distance();
        needToUpdateFrequency = false;
        needToUpdateWavelength = true;
    }

    public Wave setVelocity(LinearVelocity newVelocity)
    {
        validateVelocity(newVelocity);
        // A stale frequency must be derived from the old speed and the current wavelength before
        // the speed changes; otherwise the stale frequency would be kept as if current and the
        // caller's wavelength would be recomputed away.
        if (needToUpdateFrequency)
        {
            updateFrequency();
        }
        velocity = newVelocity.clone();

        // Frequency remains constant, so wavelength must change.
        needToUpdateWavelength = true;

        return this;
    }

    public LinearVelocity getVelocity()
    {
        return velocity.clone();
    }

    public BigDecimal getVelocityValueIn(LinearVelocityUnits units)
    {
        return velocity.toUnits(units);
    }

    private void validateVelocity(LinearVelocity v)
    {
        if (v == null)
        {
            throw new IllegalArgumentException("May not use NULL velocity.");
        }

        // Rejecting zero here and in the other validators keeps the update methods from dividing
        // by zero.
        if (v.getValue().signum() <= 0)
        {
            throw new IllegalArgumentException("Velocity must be positive.");
        }
    }

    public Wave setFrequency(Frequency newFrequency)
    {
        validateFrequency(newFrequency);
        frequency = newFrequency.clone();

        // New frequency value is up to date, so no update is needed.
        needToUpdateFrequency = false;

        // Velocity remains constant, so wavelength must change.
        needToUpdateWavelength = true;

        return this;
    }

    public Frequency getFrequency()
    {
        if (needToUpdateFrequency)
        {
            updateFrequency();
        }

        return frequency.clone();
    }

    public BigDecimal getFrequencyValueIn(FrequencyUnits units)
    {
        if (needToUpdateFrequency)
        {
            updateFrequency();
        }

        return frequency.toUnits(units);
    }

    private void validateFrequency(Frequency f)
    {
        if (f == null)
        {
            throw new IllegalArgumentException("May not use NULL frequency.");
        }

        if (f.getValue().compareTo(BigDecimal.ZERO) <= 0)
        {
            throw new IllegalArgumentException("Frequency must be positive.");
        }
    }

    private void updateFrequency()
    {
        BigDecimal kms = velocity.toUnits(LinearVelocityUnits.KILOMETERS_PER_SECOND);
        BigDecimal km = wavelength.toUnits(DistanceUnits.KILOMETER);
        // km/s divided by km gives 1/s, that is hertz; the MathContext rounds the quotient, so
        // non-terminating results such as 1/3 do not throw.
        BigDecimal hertz = kms.divide(km, MathUtil.MC_INTERM_CALCS);

        frequency.set(hertz, FrequencyUnits.HERTZ);
        needToUpdateFrequency = false;
    }

    public Wave setWavelength(Distance newWavelength)
    {
        validateWavelength(newWavelength);
        wavelength = newWavelength.clone();

        // New wavelength value is up to date, so no update is needed.
        needToUpdateWavelength = false;

        // Velocity remains constant, so frequency must change.
        needToUpdateFrequency = true;

        return this;
    }

    public Distance getWavelength()
    {
        if (needToUpdateWavelength)
        {
            updateWavelength();
        }

        return wavelength.clone();
    }

    public BigDecimal getWavelengthValueIn(DistanceUnits units)
    {
        if (needToUpdateWavelength)
        {
            updateWavelength();
        }

        return wavelength.toUnits(units);
    }

    private void validateWavelength(Distance d)
    {
        if (d == null)
        {
            throw new IllegalArgumentException("May not use NULL wavelength.");
        }

        if (d.getValue().signum() <= 0)
        {
            throw new IllegalArgumentException("Wavelength must be positive.");
        }
    }

    private void updateWavelength()
    {
        BigDecimal kms = velocity.toUnits(LinearVelocityUnits.KILOMETERS_PER_SECOND);
        BigDecimal kHz = frequency.toUnits(FrequencyUnits.KILOHERTZ);
        // km/s divided by kHz gives km/1000, that is metres: 299792.458 km/s over 1,000,000 kHz (1
        // GHz) is 0.299792458 m.
        BigDecimal meters = kms.divide(kHz, MathUtil.MC_INTERM_CALCS);

        wavelength.set(meters, DistanceUnits.METER);
    }

    @Override
    public String toString()
    {
        // The getters are used rather than the fields so that stale values are recomputed before
        // being printed.
        StringBuilder buff = new StringBuilder();

        buff.append(getVelocity()).append(", ");
        buff.append(getFrequency().normalize()).append(", ");
        buff.append(getWavelength());

        return buff.toString();
    }
}
