package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.Wave;
import edu.lorvero.sss.util.EnumerationUtility;
import edu.lorvero.sss.util.StringUtil;

import java.math.BigDecimal;

/**
 * Each convention maps a velocity to a frequency shift factor, which is observed over rest
 * frequency, and maps it back. Positive velocities recede and give factors below one.
 */
public enum VelocityConvention
{
    OPTICAL(LinearVelocityUnits.KILOMETERS_PER_SECOND, "Optcl") { 
        @Override
        public BigDecimal getFrequencyShiftFactor(BigDecimal kmPerSec)
        {
            // return 1/(1+v/c)
            BigDecimal denominator =  BigDecimal.ONE.
                                        add(kmPerSec.divide(Wave.LIGHT_SPEED_VACUUM_KM_PER_SEC, 
                                    MathUtil.MC_INTERM_CALCS));
            // For example, v = c/2 gives 1 / 1.5, about 0.667. A denominator at or below zero
            // means v is at or below -c.
            if (denominator.signum() <= 0) {
                // velocity at or beyond -c
                return MathUtil.POSITIVE_INFINITY;
            } else {
                return BigDecimal.ONE.
                            divide(denominator, MathUtil.MC_INTERM_CALCS);
            }
        }

        @Override
        public LinearVelocity getVelocity(BigDecimal f)
        {
            // return (1-f)/f*c in default units
            BigDecimal kms;
            // Inverse of the factor: f = 0.5 gives (1 - 0.5) / 0.5 c = c. A zero factor maps to
            // infinite velocity instead of dividing by zero.
            if (f.signum() == 0) {
                kms = MathUtil.POSITIVE_INFINITY;
            } else {
                kms = BigDecimal.ONE.subtract(f).
                        divide(f, MathUtil.MC_INTERM_CALCS).
                        multiply(Wave.LIGHT_SPEED_VACUUM_KM_PER_SEC);
            }
            
            return new LinearVelocity(kms, this.getDefaultUnits());
        }
    },
    RADIO(LinearVelocityUnits.KILOMETERS_PER_SECOND, "Radio") {
        @Override
        public BigDecimal getFrequencyShiftFactor(BigDecimal kmPerSec)
        {
            // return (1-v/c)
            if (kmPerSec.compareTo(Wave.LIGHT_SPEED_VACUUM_KM_PER_SEC) >= 0) {
                // velocity at or beyond c
                return BigDecimal.ZERO;
            } else {
                // For example, v = c/2 gives 0.5, and negative velocities give factors above one.
                // At or beyond c the factor is held at zero, so it never goes negative.
                return BigDecimal.ONE.subtract(kmPerSec.divide(Wave.LIGHT_SPEED_VACUUM_KM_PER_SEC, 
                           MathUtil.MC_INTERM_CALCS));
            }
        }

        // No zero check is needed here: f = 0 gives exactly c, and f = 1.01 gives -0.01 c.
        @Override
        public LinearVelocity getVelocity(BigDecimal f)
        {
            // return (1-f)*c in default units
            BigDecimal kms = BigDecimal.ONE.subtract(f).multiply(Wave.LIGHT_SPEED_VACUUM_KM_PER_SEC);
            return new LinearVelocity(kms, this.getDefaultUnits());
        }
    },
    REDSHIFT(LinearVelocityUnits.Z, "Redsh") {
        @Override
        public BigDecimal getFrequencyShiftFactor(BigDecimal z)
        {
            // return (1 + z)^-1
            if (z.compareTo(BigDecimal.ONE.negate()) <= 0) {
                // z at or below -1
                return BigDecimal.ZERO;
            } else {
                // For example, z = 1 gives 0.5. A z at or below -1 returns zero, which keeps the
                // factor non-negative.
                return BigDecimal.ONE.divide(BigDecimal.ONE.add(z), MathUtil.MC_INTERM_CALCS);
            }
        }

        @Override
        public LinearVelocity getVelocity(BigDecimal f)
        {
            // return (1-f)/f
            BigDecimal z;
            // f = 0 maps to infinite z, and f = 0.5 gives z = 1.
            if (f.signum() == 0) {
                z = MathUtil.POSITIVE_INFINITY;
            } else {
                z = BigDecimal.ONE.subtract(f).
                        divide(f, MathUtil.MC_INTERM_CALCS);
            }
            return new LinearVelocity(z, this.getDefaultUnits());
        }
    },
    RELATIVISTIC(LinearVelocityUnits.KILOMETERS_PER_SECOND, "Reltv") {
        @Override
        public BigDecimal getFrequencyShiftFactor(BigDecimal kmPerSec)
        {
            // return ((1 - (v/c)^2)^0.5)/(1+(v/c))
            BigDecimal c = Wave.LIGHT_SPEED_VACUUM_KM_PER_SEC;
            
            BigDecimal answer;
            if (kmPerSec.compareTo(c) >= 0) {
                // velocity at or beyond c
                answer = BigDecimal.ZERO;
            } else if (kmPerSec.compareTo(c.negate()) <= 0) {
                // velocity at or beyond -c
                answer = MathUtil.POSITIVE_INFINITY;
            } else {
                // For example, v = 0.6 c gives sqrt(1 - 0.36) / 1.6 = 0.8 / 1.6 = 0.5.
                BigDecimal vOverC = kmPerSec.divide(c,
                        MathUtil.MC_INTERM_CALCS);
                BigDecimal numSq = BigDecimal.ONE.subtract(vOverC.multiply(vOverC));
                // The square root goes through double, so the numerator carries only double
                // precision.
                BigDecimal numerator = BigDecimal.valueOf(Math.sqrt(numSq.doubleValue()));
                BigDecimal denominator =  BigDecimal.ONE.add(vOverC);
                answer = numerator.divide(denominator, MathUtil.MC_INTERM_CALCS);
            }
            return answer;
        }

        // Inverse of the factor above: f = 0.5 gives (1 - 0.25) / (1 + 0.25) c = 0.6 c.
        @Override
        public LinearVelocity getVelocity(BigDecimal f)
        {
            // return c*(1-f^2)/(1+f^2) in default units
            BigDecimal fSq = f.multiply(f);
            BigDecimal fNum = BigDecimal.ONE.subtract(fSq);
            BigDecimal fDenom = BigDecimal.ONE.add(fSq);
            BigDecimal kms = fNum.divide(fDenom, MathUtil.MC_INTERM_CALCS).
                                  multiply(Wave.LIGHT_SPEED_VACUUM_KM_PER_SEC);
            return new LinearVelocity(kms, this.getDefaultUnits());
        }
    };
    
    private LinearVelocityUnits defaultUnits;
    private String abbr;
    
    VelocityConvention(LinearVelocityUnits defaultUnits, String abbr)
    {
        this.defaultUnits = defaultUnits;
        this.abbr = abbr;
    }
    
    /** The defined unit of velocity for the specific convention.
     *  @return the defaults units
     */
    public LinearVelocityUnits getDefaultUnits()
    { return this.defaultUnits; }
    
    /** An abbreviation of the Velocity Convention
     *  @return the abbreviation
     */
    public String getAbbreviation()
    { return abbr; }

    /**
     * Get the raw version of the Doppler Shift factor; when multiplied against the rest
     * frequency of a line, yields the observed frequency.
     * 
     * @param v Linear velocity in default units; for 0 will always yield unity (1)
     * @return the factor, which is non-negative.
     */
    public abstract BigDecimal getFrequencyShiftFactor(BigDecimal v);

    /**
     * Get a velocity measure for a given shift. This will be returned in default units.
     * 
     * @param f Frequency shift factor (see <code>getFrequencyShiftFactor(BigDecimal)</code>)
     * @return The velocity.
     */
    public abstract LinearVelocity getVelocity(BigDecimal f);
    
    /** Accepts a velocity in any units; it is converted to the default units
     *  of this convention before the shift factor is computed.
     * 
     *  @param velocity the velocity; a null velocity yields a factor of one
     *  @return the observed shift multiplier for a given relative velocity
     */
    public BigDecimal getFrequencyShiftFactor(LinearVelocity velocity)
    {
        // A null velocity counts as zero velocity. Other units are converted first, so the
        // abstract method always sees default units.
        return (velocity == null) ? BigDecimal.ONE :
                  getFrequencyShiftFactor(velocity.toUnits(this.getDefaultUnits()));
    }

    // --------------------------- Doppler Shift Utility Functions ---------------------------
    // Velocities are converted to shift multipliers (and back) to answer the question at
    // hand. Motion away from us yields lower frequencies.
    // ---------------------------------------------------------------------------------------
    
    /** Approximates the velocity span covered by a frequency range, using the
     *  center frequency of the range as the reference frequency.
     * 
     *  @return a velocity range that spans the entire frequency range
     */
    public LinearVelocity getApproximateVelocityCoverage(FrequencyRange skyRange)
    {
        // The low frequency corresponds to the fastest receding velocity,
        // the high frequency to the slowest.
        
        Frequency f_low = skyRange.getLowFrequency();
        Frequency f_high = skyRange.getHighFrequency();
        
        // Shift factors are taken relative to the center frequency.
        
        Frequency f_ctr  = skyRange.getCenterFrequency();
        
        // Example with the radio convention and a range of 99 to 101 GHz: the center is 100, the
        // factors are 0.99 and 1.01, and the velocities are 0.01 c and -0.01 c. That is a span of
        // 0.02 c, about 5996 km/s.
        BigDecimal fastFactor = f_low.dividedBy(f_ctr);
        BigDecimal slowFactor = f_high.dividedBy(f_ctr);
        
        LinearVelocity fast = getVelocity(fastFactor);
        LinearVelocity slow = getVelocity(slowFactor);
        
        // Fast minus slow stays positive because the low-frequency factor gives the larger
        // velocity.
        return fast.subtract(slow);
    }
    
    /** For a given velocity span this function finds the bandwidth of
     *  frequency that would provide this span in velocity. Half of the span is
     *  taken in each direction, converted to shift multipliers, and applied to the
     *  rest frequency; the difference between the resulting high and low frequencies
     *  is the bandwidth.
     * 
     *  @param restFreq the rest frequency
     *  @param deltaV the velocity span
     *  @return the bandwidth
     */
    public Frequency getApproximateBandwidth(Frequency restFreq, LinearVelocity deltaV)
    {
        LinearVelocity halfV = deltaV.clone().divideBy("2.0");
        // Half the span receding lowers the frequency, and half approaching raises it. Example
        // with the radio convention, 100 GHz rest frequency and a span of 0.02 c: the factors are
        // 0.99 and 1.01, giving 99 and 101 GHz, so the bandwidth is 2 GHz.
        BigDecimal away   = this.getFrequencyShiftFactor(halfV);
        BigDecimal toward = this.getFrequencyShiftFactor(halfV.negate());
        Frequency high = restFreq.clone().multiplyBy(toward);
        Frequency low  = restFreq.clone().multiplyBy(away);
        return high.subtract(low); 
    }
    
    // ---------------------------------------------------------------------
    // Velocity Convention Utilities
    // ---------------------------------------------------------------------
    
    /**
     * @return the default  Velocity Convention
     */
    public static VelocityConvention getDefault() { 
        return RADIO; 
    }
    
    /** @return a string representation of the enumeration 
     */
    @Override
    public String toString() {
        return EnumerationUtility.getSharedInstance().enumToString(this);
    }

    /** Presented with enumeration name or abbreviation, will return related enumeration object.
     *  If no match exists a null is returned.
     *  @param text the name or abbreviation of an enumeration element
     *  @return the matching enumeration element, or null
     */
    public static VelocityConvention fromString(String text)
    { 
        VelocityConvention result = 
            EnumerationUtility.getSharedInstance().enumFromString(VelocityConvention.class, text);
        // The name lookup comes first. Abbreviations such as "Radio" or "radio" are tried only
        // when no name matches.
        if (result == null) {
            // if the fromString operation didn't find this as a name, let's
            // try to find this as an abbreviation; but we'll be more forgiving and
            // normalize capitalization and spacing.
            text = StringUtil.getInstance().normalizeString(text);
            for (VelocityConvention vc : VelocityConvention.values()) {
                if (text.equalsIgnoreCase(vc.getAbbreviation())) {
                    result = vc;
                    break;
                }
            }
        }
        return result;
    }    
}
