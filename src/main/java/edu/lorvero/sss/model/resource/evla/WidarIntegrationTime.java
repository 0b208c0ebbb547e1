package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.BlbProdIntegration;

import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.model.resource.CorrelatorSubband;
import edu.lorvero.sss.model.resource.Pulsar;
import edu.lorvero.sss.model.resource.PulsarPhaseBinning;
import edu.lorvero.sss.util.LookupTable;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.util.StringUtil;

import static edu.lorvero.sss.measure.TimeUnits.MICROSECOND;
import static edu.lorvero.sss.measure.TimeUnits.SECOND;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Represents the WIDAR correlator's integration time.  The integration time
 * may be configured to support multi-pass recirculation, in which case timing
 * information on the bursts is also available through class attributes:
 * <ol>
 * <li> burst duration
 * <li> burst blank duration
 * <li> burst offset (offset for first burst)
 * <li> rolling duration (the number of bursts before the pattern repeats)
 * <li> pause between bursts length, (amount of time between the end of one
 *        set of rolling bursts and the beginning of the next)
 * </ol>

 */
public class WidarIntegrationTime {

    //------------------------------------------------------------------------

    private static final BigDecimal MIN_HW_IDEAL_uS = new BigDecimal("200.0");
    private static final BigDecimal HW_NO_RECIRC_IDEAL_uS = new BigDecimal("400.0");
    private static final BigDecimal HW_RECIRC_IDEAL_uS    = new BigDecimal("200.0");

    private static final BigDecimal HW_MAX_us        = new BigDecimal("500.0");
    private static final BigDecimal LTA_IDEAL_uS = new BigDecimal("1000000.0");

    //------------------------------------------------------------------------

    WidarCorrelationProductGroup group;
    private TimeDuration minHwIntTime;
    private int multCorrChip;
    private int multLTA;
    private int multRecirc;
    private int multCBE;
    private WidarRecirculationPhaseType recircPhaseType;
    private TimeDuration burstBlankDuration;
    private TimeDuration burstDuration;

    private Integer firstBurstOffset;
    private Integer numRollingBursts;

    private TimeDuration pauseBetweenBursts;

    private TimeDuration totalDuration;
    
    //------------------------------------------------------------------------
    
    WidarIntegrationTime(WidarCorrelationProductGroup container) {

        if (container == null) {
            throw new IllegalArgumentException("WidarIntegrationTime may not " +
                    "be created for NULL group.");
        }

        this.group = container;
        // The recirculation factor must be set before setTotalIntegrationTime, which reads it. The
        // 1 s default then sets every multiplier.
        this.multRecirc       = 1;
        this.minHwIntTime     = new TimeDuration(MIN_HW_IDEAL_uS, MICROSECOND);
        this.recircPhaseType  = null;
        this.setTotalIntegrationTime(new TimeDuration("1.0", SECOND));
    }

    //------------------------------------------------------------------------

    WidarIntegrationTime() {

        // This constructor leaves the group and the requested total null. makeCopyFor sets them
        // afterwards.
        this.minHwIntTime     = new TimeDuration("0.0", MICROSECOND);
        this.multCorrChip     = 1;
        this.multLTA          = 1;
        this.multRecirc       = 1;
        this.multCBE          = 1;
        this.recircPhaseType  = null;
    }
    
    //------------------------------------------------------------------------
    //                         minimumHardwareIntegrationTime
    //------------------------------------------------------------------------

    private TimeDuration getMinHwIntTime() {
        return this.minHwIntTime;
    }

    //------------------------------------------------------------------------

    private void setMinHwIntTime(TimeDuration newValue) {

        // Null falls back to the 200 us ideal rather than leaving the field null. Other methods
        // dereference this field without checks.
        this.minHwIntTime = ( newValue == null ? 
                 new TimeDuration(MIN_HW_IDEAL_uS, MICROSECOND)
               : newValue                         );
    }

    //------------------------------------------------------------------------

    /**
     * This returns the smallest possible "Minimum hardware integration time"
     * that can be set given the current long-term accumulation factor. 
     * 
     *   Returns -- Time as microseconds
     */
    public TimeDuration getSmallestMinimumHardwareIntegrationTime() {
        return getSmallestMinimumHardwareIntegrationTime(true);
    }

    //------------------------------------------------------------------------

    /**
     * This returns the smallest possible "Minimum hardware integration time"
     * that can be set, optionally taking the current long-term accumulation
     * factor into account. 
     * 
     * Arg: Boolean to decide whether to account for Current LTA mult factor
     * 
     * Returns: Time as microseconds
     */
    public TimeDuration getSmallestMinimumHardwareIntegrationTime(boolean useCurrentState) {

        BigDecimal microSec = new BigDecimal("2.5");;
        int ltaFactor;

        //Arg decides whether the current LTA factor is taken into account
        ltaFactor = useCurrentState ? this.getMultLta() : 1;

        //Recirculation factor does not come into play for the minimum
        //integration times.
        //* With LTA accumulation on a single chip: 15 microsec
        //* With LTA accumulation otherwise: 200 microsec

        int ccc = 16;
        if (ccc <= 1) {
            if (ltaFactor > 1) {
                microSec =new BigDecimal("15");
            }
        }
        else {
            if (ltaFactor > 1) {
                microSec = new BigDecimal("200");
            }
            else {
                microSec = microSec.multiply(new BigDecimal(ccc));
            }
        }

        return new TimeDuration(microSec, MICROSECOND);
    }

    //------------------------------------------------------------------------

    /**
     * This returns the largest possible "Minimum hardware integration time"
     * that can be set. 
     * 
     * Returns -- Time as microseconds.
     */
    public TimeDuration getLargestMinimumHardwareIntegrationTime() {
        return new TimeDuration(HW_MAX_us, MICROSECOND);
    }
    
    //------------------------------------------------------------------------

    /**
     * This sets the minimum hardware integration time without validation.
     * 
     *   NOTES:
     *   - Changing this time requires matching changes to the values set for
     *     the correlator chip multiplier, long-term accumulation
     *     multiplier, recirculation factor, and/or the
     *     CBE multiplier.
     * 
     * Arg: Time to be set
     */
    public void setMinimumHardwareIntegrationTime(TimeDuration minHwTimeRequest) {
        this.setAndValMinimumHardwareIntegrationTime(minHwTimeRequest, false);
    }

    //------------------------------------------------------------------------

    /**
     * This sets the minimum hardware integration time.
     * 
     *   NOTES:
     *   - Changing this time requires matching changes to the values set for
     *     the correlator chip multiplier, long-term accumulation
     *     multiplier, recirculation factor, and/or the
     *     CBE multiplier.
     *   - Setting this fails if the resulting state does not validate.
     *   - Can not be less than Smallest Minimum or greater than Largest 
     *     Minimum.
     * 
     * Arg: Time to be set
     */
    public void setMinimumHardwareIntegrationTimeAndValidate(TimeDuration minHwTimeRequest) {
        this.setAndValMinimumHardwareIntegrationTime(minHwTimeRequest, true);
    }
    
    //------------------------------------------------------------------------

    /**
     * This sets the minimum hardware integration time.
     * 
     *   NOTES:
     *   - Changing this time requires matching changes to the values set for
     *     the correlator chip multiplier, long-term accumulation
     *     multiplier, recirculation factor, and/or the
     *     CBE multiplier.
     *   - When validating, the value cannot be less than Smallest Minimum as
     *     indicated by getSmallestMinimumHardwareIntegrationTime() and it can
     *     not be greater than the Largest Minimum as indicated by
     *     getLargestMinimumHardwareIntegrationTime().
     * 
     * Args: Time to be set, 
     *       Whether to validate the result
     */
    private void setAndValMinimumHardwareIntegrationTime(TimeDuration minHwTimeRequest, 
	                                                     boolean doValidation )
    {
        // A clone is required because set() below changes the held TimeDuration in place. Without
        // it the saved value would change too.
        TimeDuration oldMinHwIntTime = this.getMinHwIntTime().clone();
        this.getMinHwIntTime().set(minHwTimeRequest.getValue(), 
                                   minHwTimeRequest.getUnits() );
        
        if (doValidation) {

            List<String> problems = new ArrayList<>();
            
            // Set, validate, and on failure restore the old value before throwing. A failed
            // validated set leaves the state as it was.
            if (!this.validate(problems)) {

                this.setMinHwIntTime(oldMinHwIntTime);
                StringBuilder errMsg = new StringBuilder("Problem(s) setting Min HW Time:");
                problems.forEach(problem -> errMsg.append("  ").append(problem));

                throw new IllegalArgumentException(errMsg.toString());   
            }
        }            
    }

    //------------------------------------------------------------------------

    /**
     * This returns the minimum hardware integration time.
     * 
     * Returns: Time as microseconds
     */
    public TimeDuration getMinimumHardwareIntegrationTime() {
        // Returns a copy, so callers such as getTotalIntegrationTime can call multiplyBy without
        // altering the stored time.
        return this.getMinHwIntTime().clone();
    }

    //------------------------------------------------------------------------

    /**
     * this returns the recirculation multiplier.  A recirculation multiplier
     * of 1 means that no recirculation is done.
     * 
     * Returns: Recirculation multiplier value
     */
    int getMultRecirc() {
        return this.multRecirc;
    }

    //------------------------------------------------------------------------

    /**
     * this sets the recirculation multiplier.
     * 
     * Arg: Value to set Recirculation multiplier to
     */
    private void setMultRecirc(int newvalue) {
        this.multRecirc = newvalue;
    }
    
    //------------------------------------------------------------------------

    @XmlAttribute(required=false)
    public void setRecirculationFactor(int newFactor) {
                
        int recirculation = 1;
                
        // Factors of 1 or less all map to 1, meaning no recirculation. Requests at or above the
        // maximum are clamped to it.
        if (newFactor >  1) {
            
            int max = this.getMaximumRecirculationFactor();
            
            if (newFactor >= max) {
                recirculation = max;
            }
            else {
                recirculation = this.getRecircFactorTable().get(newFactor);
            }
        }

           
        if (this.getMultRecirc() != recirculation) {

            // Called before the new factor is stored so the hook still sees the old factor. The
            // group is told only after the value has actually changed.
            this.recirculationFactorChanging(this.getMultRecirc(), recirculation);
            this.setMultRecirc(recirculation);
                    
            if (this.group != null) {
                this.group.recirculationFactorChanged();
            }
        }
    }
    
    //------------------------------------------------------------------------

    public int getRecirculationFactor() {
        return this.getMultRecirc();
    }

    //------------------------------------------------------------------------

    void recirculationFactorChanging(int rfCurrent, int rfFuture) {
                
        // Only a change across factor 1, between no recirculation and some recirculation, changes
        // the ideal chip time. Changes such as 2 to 4 do nothing here.
        boolean hadRecirc = (rfCurrent  >  1);
        boolean haveRecirc = (rfFuture >  1);

        //Compute Long Term Accumulation factor if switching between recirc and
        //non recirc.
        if (hadRecirc != haveRecirc) {
 
            BigDecimal idealCcTimeOld = ( hadRecirc ? HW_RECIRC_IDEAL_uS
                                             : HW_NO_RECIRC_IDEAL_uS );

            BigDecimal ccTimeOld = this.getCorrelatorChipIntegrationTime().toUnits(MICROSECOND);

            // The LTA is rescaled only when the chip time is exactly the ideal one. Hand-set chip
            // times are left alone.
            if (ccTimeOld.compareTo(idealCcTimeOld) == 0) {
                
                BigDecimal ccTimeNew = this.setCcTimeToIdeal(haveRecirc);
                
                // Keeps the LTA time about the same with the new chip time. Example: 400 us × 2500
                // / 200 = 5000. intValue truncates, and the clamp below keeps the result at least
                // 1.
                int newLta = ccTimeOld.multiply(new BigDecimal(this.getMultLta()))
                           .divide(ccTimeNew, MathUtil.MC_INTERM_CALCS).intValue();
                
                if (newLta < 1) {
                    newLta = 1;
                }
                                                                                    
                this.setAndValLongTermAccumulatorMultiplier(newLta, false);
            }
        }
    }

    //------------------------------------------------------------------------

    private static final LookupTable<Integer,Integer> VALID_RF_7_BIT_RQ;
    private static final LookupTable<Integer,Integer> VALID_RF_4_BIT_RQ;

    static {
        VALID_RF_7_BIT_RQ = new LookupTable<>();
        // Powers of two only: 1, 2, 4, … 128.
        for (int i = 1; i <= 128; i = i * 2) {
            VALID_RF_7_BIT_RQ.put(i, i);
        }

        VALID_RF_4_BIT_RQ = new LookupTable<>();
        for (int i = 1; i <= 256; i = i * 2) {
            VALID_RF_4_BIT_RQ.put(i, i);
        }
    }

    //------------------------------------------------------------------------

    private static BigDecimal TIME_MULT;

    static {
        // Used to check that the hardware time falls on a 1/64 microsecond grid.
        TIME_MULT = new BigDecimal("64.0", MathUtil.MC_INTERM_CALCS);
    }
    
    //------------------------------------------------------------------------
    
    /**
     * This returns the maximum recirculation factor, limited by the
     * requantization table and by the bandwidth of the subband.
     */
    public int getMaximumRecirculationFactor() {

        int normalMax = getRecircFactorTable().get(Integer.MAX_VALUE);
        int specialMax = normalMax;   

        CorrelatorSubband sb = (this.group == null ? null : this.group.getSubband());

        if (sb != null) {
            //This is the max shift
            specialMax = sb.getMaximumBandwidth().dividedBy(sb.getBandwidth()).intValue();
        }

        return Math.min(normalMax, Math.max(1, specialMax));
    }

    //------------------------------------------------------------------------
    
    public SortedSet<Integer> getAllowableRecirculationFactors() {

        SortedSet<Integer> factors = new TreeSet<>();
        int maxRF = this.getMaximumRecirculationFactor();
        
        LookupTable<Integer,Integer> factorTable = this.getRecircFactorTable();
        
        // The early break assumes the key set comes back in ascending order.
        for (int rf : factorTable.getKeySet()) {
            if (rf > maxRF) {
                break;
            }
            factors.add(rf);
        }
        
        return factors;
    }

    //------------------------------------------------------------------------
    
    private LookupTable<Integer,Integer> getRecircFactorTable() {
        
        CorrelatorSubband sb = (this.group == null ? null : this.group.getSubband());
        
        // No subband is treated as 4-bit requantization, which uses the table that goes up to 256.
        // Any other value uses the table that stops at 128.
        int rq = (sb == null ? 4 : sb.getRequantization());
        
        return (rq == 4 ? VALID_RF_4_BIT_RQ : VALID_RF_7_BIT_RQ);
    }

    //------------------------------------------------------------------------
 
    //------------------------------------------------------------------------

    /**
     * This gets recirculation phase type
     * 
     * Returns -- Recirculation phase type string
     */
    public String getRecirculationPhaseType() {

        String phaseStr = null;

        if (this.recircPhaseType != null) {
            phaseStr = this.recircPhaseType.toString();
        }

        return phaseStr;
    }

    //------------------------------------------------------------------------

    /**
     * This sets recirculation phase type
     * 
     * Arg:  Recirculation phase type string
     */
    @XmlAttribute(required = false)
    public void setRecirculationPhaseType(String phaseType) {
        this.recircPhaseType = WidarRecirculationPhaseType.fromString(phaseType);
    }

    //------------------------------------------------------------------------
    //                         multCorrChip
    //------------------------------------------------------------------------

    private int getMultCbe() {
        return this.multCBE;
    }

    //------------------------------------------------------------------------

    private int getMultCc() {
        return this.multCorrChip;
    }

    //------------------------------------------------------------------------

    private int getMultLta() {
        return this.multLTA;
    }

    //------------------------------------------------------------------------

    private void setMultCbe(int newValue) {
        this.multCBE = newValue;
    }

    //------------------------------------------------------------------------

    private void setMultCc(int newValue) {
        this.multCorrChip = newValue;
    }

    //------------------------------------------------------------------------

    private void setMultLta(int newValue) {
        this.multLTA = newValue;
    }

    //------------------------------------------------------------------------

    /**
     * This sets the correlator chip multiplier
     * 
     *   - Changing this value requires matching changes to the values set for
     *     the minimum hardware integration time, long-term accumulation
     *     multiplier, recirculation factor, and/or the CBE multiplier.
     * 
     * Arg: Value correlator chip multiplier is to be set to
     */
    @XmlAttribute(name="ccMult", required=true)
    public void setCorrelatorChipMultiplier(int newMult) {
        this.setAndValCorrelatorChipMultiplier(newMult, false);
    }

    //------------------------------------------------------------------------

    /**
     * This sets the correlator chip multiplier
     * 
     *   - Changing this value requires matching changes to the values set for
     *     the minimum hardware integration time, long-term accumulation
     *     multiplier, recirculation factor, and/or the CBE multiplier.
     * 
     * Arg: Value correlator chip multiplier is to be set to
     */
    public void setCorrelatorChipMultiplierAndValidate(int newMult) {
        this.setAndValCorrelatorChipMultiplier(newMult, true);
    }

    //------------------------------------------------------------------------

    /**
     * This sets the correlator chip multiplier
     * 
     *    NOTES:
     *   - Changing this value requires matching changes to the values set for
     *     the minimum hardware integration time, long-term accumulation
     *     multiplier, recirculation factor, and/or the CBE multiplier.
     * 
     * Args: Value correlator chip multiplier is to be set to
     *       Whether to validate the result
     */
    private void setAndValCorrelatorChipMultiplier(int newMult, boolean doValidation) {
        
        // The multipliers must be at least 1. This check runs even when validation is off.
        if (newMult < 1) {
            throw new IllegalArgumentException("Illegal corr chip mult value: " + newMult + ".  Must be >= 1.");
        }

        int oldMultCorrChip = this.getMultCc();
        
        this.setMultCc(newMult);
        
        if (doValidation) {

            List<String> problems = new ArrayList<>();
            
            if (!this.validate(problems)) {

                this.setMultCc(oldMultCorrChip);
                StringBuilder errMsg = new StringBuilder("Problem(s) setting Corr Chip Multiplier:");
                problems.forEach(problem -> errMsg.append("  ").append(problem));

                throw new IllegalArgumentException(errMsg.toString());   
            }
        }
    }
    
    //------------------------------------------------------------------------

    /**
     * This gets the correlator chip multiplier.  
     * 
     * Returns -- Value correlator chip multiplier.
     */
    public int getCorrelatorChipMultiplier() {
        return this.getMultCc();
    }

    //------------------------------------------------------------------------

    /**
     * This sets the CBE multiplier
     * 
     *   - Changing this requires matching changes to the values set for
     *     the minimum hardware integration time, long-term accumulation
     *     multiplier, recirculation factor, and/or the correlator
     *     chip multiplier.
     *  
     * Arg: Value CBE  multiplier.
     */
    @XmlAttribute(name = "cbeMult", required = true)
    public void setBackEndMultiplier(int newMult) { 
        this.setAndValBackEndMultiplier(newMult, false); 
    }

    //------------------------------------------------------------------------

    /**
     * This sets the CBE multiplier
     * 
     *   - Changing this requires matching changes to the values set for
     *     the minimum hardware integration time, long-term accumulation
     *     multiplier, recirculation factor, and/or the correlator
     *     chip multiplier.
     *  
     * Arg: Value CBE  multiplier.
     */
    public void setBackEndMultiplierAndValidate(int newMult) { 
        this.setAndValBackEndMultiplier(newMult, true); 
    }

    //------------------------------------------------------------------------

    /**
     * this sets the CBE  multiplier
     * 
     *   - Changing this requires matching changes to the values set for
     *     the minimum hardware integration time, long-term accumulation
     *     multiplier, recirculation factor, and/or the correlator
     *     chip multiplier.
     *  
     * Args: Value CBE  multiplier
     *       Whether to validate the result
     */
    private void setAndValBackEndMultiplier(int newMult, boolean doValidation) {
        
        if (newMult < 1) {
            throw new IllegalArgumentException("Illegal CBE mult value: " + newMult + ".  Must be >= 1.");
        }

        int oldMultCBE = this.getMultCbe();
        
        this.setMultCbe(newMult);
        
        if (doValidation) {

            List<String> problems = new ArrayList<>();
            
            if (!this.validate(problems)) {

                this.setMultCbe(oldMultCBE);
                StringBuilder errMsg = new StringBuilder("Problem(s) setting CBE Multiplier:");
                problems.forEach(problem -> errMsg.append("  ").append(problem));

                throw new IllegalArgumentException(errMsg.toString());   
            }
        }            
    }
    
    //------------------------------------------------------------------------

    /**
     * this gets the  CBE multiplier
     * 
     * Returns --  CBE multiplier
     */
    public int getBackEndMultiplier() {
        return this.getMultCbe(); 
    }

    //------------------------------------------------------------------------

    /**
     * This sets the long-term accumulator multiplier.
     * 
     *   - Changing this requires matching changes to the values set for
     *     the minimum hardware integration time, recirculation factor, and/or
     *     CBE multiplier.
     * 
     * Arg: Value long term accumulator multiplier is to be set to 
     */
    @XmlAttribute(name = "ltaMult", required = true)
    public void setLongTermAccumulatorMultiplier(int newMult) {
        this.setAndValLongTermAccumulatorMultiplier(newMult, false);
    }

    //------------------------------------------------------------------------

    /**
     * This sets the long-term accumulator multiplier.
     * 
     *   - Changing this requires matching changes to the values set for
     *     the minimum hardware integration time, recirculation factor, and/or
     *     CBE multiplier.
     * 
     * Arg: Value long term accumulator multiplier is to be set to 
     */
    public void setLongTermAccumulatorMultiplierAndValidate(int newMult) {
        this.setAndValLongTermAccumulatorMultiplier(newMult, true);
    }

    //------------------------------------------------------------------------

    /**
     * This sets the long-term accumulator multiplier.
     * 
     *   - Changing this requires matching changes to the values set for
     *     the minimum hardware integration time, recirculation factor, and/or
     *     CBE multiplier.
     * 
     * Args: Value long term accumulator multiplier is to be set to
     *       Whether to validate the result
     */
    private void setAndValLongTermAccumulatorMultiplier(int newMult, 
                                               boolean doValidation) {
        
        if (newMult < 1) {
            throw new IllegalArgumentException("Illegal LTA mult value: " + newMult + ".  Must be >= 1.");
        }

        int oldMultLTA = this.getMultLta();
        
        this.setMultLta(newMult);
        
        if (doValidation) {

            List<String> problems = new ArrayList<>();
            
            if (!this.validate(problems)) {

                this.setMultLta(oldMultLTA);
                StringBuilder errMsg = new StringBuilder("Problem(s) setting LTA Multiplier:");
                problems.forEach(problem -> errMsg.append("  ").append(problem));

                throw new IllegalArgumentException(errMsg.toString());   
            }
        }            
    }

    //------------------------------------------------------------------------

    /**
     * this gets the long-term accumulator multiplier.  
     * 
     * Returns -- Value long term accumulator multiplier.
     */
    public int getLongTermAccumulatorMultiplier() {
        return this.getMultLta();
    }

    //------------------------------------------------------------------------

    /**
     * This returns the smallest possible "Minimum total integration time"
     * that can be set given the current long-term accumulation factor. 
     * 
     * Returns: Time as microseconds
     */
    public TimeDuration getMinimumTotalIntegrationTime() {
        return this.getSmallestMinimumHardwareIntegrationTime();
    }

    //------------------------------------------------------------------------

    /**
     * This returns the smallest possible "Minimum total integration time"
     * that can be set. 
     * 
     * Boolean arg to decide whether to account for Current LTA mult
     * factor.
     * 
     * 
     * Returns: Time as microseconds
     */
    public TimeDuration getMinimumTotalIntegrationTime(boolean useCurrentState) {
        return this.getSmallestMinimumHardwareIntegrationTime(useCurrentState);
    }
       

    //------------------------------------------------------------------------

    /**
     * This gets the (average) total-integration time.
     * 
     * Returns -- n seconds/n microseconds
     */
    public TimeDuration getTotalIntegrationTime() {

        TimeDuration intTime = this.getMinimumHardwareIntegrationTime();

        intTime.multiplyBy(new BigDecimal(this.getMultCc()));
        intTime.multiplyBy(new BigDecimal(this.getMultLta()));
        intTime.multiplyBy(new BigDecimal(this.getMultCbe()));
        intTime.multiplyBy(new BigDecimal(this.getMultRecirc()));

        return intTime;
    }
    
    //------------------------------------------------------------------------
    
    void setTotalIntegrationTime(TimeDuration totalDuration) {

        if (totalDuration == null) {
            // Do nothing for NULL values
            return;
        }

        // Totals below the smallest allowed time are raised to it, using the value that ignores
        // LTA (40 us with the 16 above).
        TimeDuration minTotalDur = this.getMinimumTotalIntegrationTime(false);
        if (totalDuration.compareTo(minTotalDur) < 0) {
            totalDuration = minTotalDur;
        }

        // This requested total is kept for pulsar binning in toVci. It can differ from the product
        // returned by getTotalIntegrationTime.
        this.totalDuration = totalDuration;

        int rf = this.getMultRecirc();

        boolean haveRecirc = (rf > 1);

        BigDecimal t_tot = totalDuration.toUnits(SECOND);
        BigDecimal f_rf  = new BigDecimal(rf);
        // The divide has no MathContext, so it needs a terminating quotient. The recirculation
        // factor always comes from a power-of-two table, which keeps it exact: 1.0 s / 4 = 0.25 s.
        BigDecimal T_tot = t_tot.divide(f_rf);

        //T_tot = N + d
        BigDecimal[] N_and_d = T_tot.divideAndRemainder(BigDecimal.ONE);

        BigDecimal N = N_and_d[0]; //whole seconds
        BigDecimal d = N_and_d[1]; //fraction of a second
        
        // For a whole number of seconds, the chip and LTA are set to their ideal times and the
        // seconds go into CBE. Example, 2 s with no recirculation: hardware 200 us × chip 2 = 400
        // us, LTA 1000000/400 = 2500, CBE 2. Check: 200 × 2 × 2500 × 2 = 2000000 us.
        if (d.compareTo(BigDecimal.ZERO) == 0) {
            //T_tot is an integral number of seconds. Use the ideal chip
            //and LTA times and put the seconds into the CBE multiplier.

            BigDecimal totalCCUS = this.setCcTimeToIdeal(haveRecirc);

            this.setLtaTimeToIdeal(totalCCUS);

            this.setAndValBackEndMultiplier(N.intValueExact(), false);
        }
        else {

            BigDecimal t_cc_us = this.setCcTimeToIdeal(haveRecirc);
            // Seconds to microseconds. 0.5 s becomes 500000 us.
            BigDecimal T_tot_us = T_tot.movePointRight(6);

            // Example, 0.5 s with no recirculation: 500000 / 400 = 1250 with no remainder, so LTA
            // × CBE must multiply to 1250.
            BigDecimal[] divAndRem = T_tot_us.divideAndRemainder(t_cc_us);

            if (divAndRem[1].compareTo(BigDecimal.ZERO) == 0) {
                //The total time is an integral multiple of the chip integration
                //time, thus we use LTA*CBE to represent the quotient.
                this.setLtaAndCbe(divAndRem[0].longValueExact(), t_cc_us);
            } 
            else {
                boolean done = false;

                //The T_tot is not an integral number of seconds,
                //nor an integral multiple of the ideal chip
                //integration time.
                //If possible, reduce by another factor of 2 and try
                //again, but only once.
                if (!haveRecirc) {
                    // Retries with the 200 us chip time, which is chip multiplier 1. Example:
                    // 0.0006 s = 600 us is not a multiple of 400 but is 3 × 200.
                    t_cc_us =  this.setCcTimeToIdeal(true);
                    divAndRem = T_tot_us.divideAndRemainder(t_cc_us);
                    if (divAndRem[1].compareTo(BigDecimal.ZERO) == 0) {
                        //use the shorter chip time and derive other
                        //numbers.
                        this.setLtaAndCbe(divAndRem[0].longValueExact(), t_cc_us);
                        done = true;
                    }
                }

                if (!done) {
                    //The total time is not an integral multiple of the ideal
                    //cc integration time. Try to achieve an
                    //integral value for LTA*CBE product by starting with
                    //an ideal minimum HW time, incrementing one microsecond
                    //at a time until the total can be divided by the
                    //hw integration time with no remainder.

                    //First, the LTA should be set to an integral number
                    //assuming no recirculation.                     
                    long totTimeMicroSec = T_tot_us.longValue();
                    long hwTimeMicroSecMin = this.getSmallestMinimumHardwareIntegrationTime(false).toUnits(MICROSECOND).longValue();
                    long hwTimeMicroSec = Math.max(hwTimeMicroSecMin, Math.min(MIN_HW_IDEAL_uS.longValue(), totTimeMicroSec));

                    this.setMultLta((T_tot_us.compareTo(HW_MAX_us) < 0 ? 1 : 2));
                    long hwTimeMicroSecMax = this.getLargestMinimumHardwareIntegrationTime().toUnits(MICROSECOND).longValue();

                    // Looks for the first hardware time from 200 us (or the total, if smaller, but
                    // not below the smallest minimum) up to the 500 us maximum that
                    // divides the total evenly. Example: 1050 us fails at 400 and 200, and the
                    // search stops at 210 (1050 / 210 = 5). If nothing divides, it stops at 500
                    // and the quotient below is truncated.
                    while ( (hwTimeMicroSec < hwTimeMicroSecMax) 
                            && (totTimeMicroSec % hwTimeMicroSec != 0l)) {
                        hwTimeMicroSec += 1l;
                    }

                    BigDecimal t_hw_us = new BigDecimal(hwTimeMicroSec);
                    this.setMinimumHardwareIntegrationTime(new TimeDuration(t_hw_us,MICROSECOND));
                    this.setCorrelatorChipMultiplier(1);
                    // The quotient is whole microseconds over a whole hardware time, so
                    // longValueExact does not throw here.
                    this.setLtaAndCbe(T_tot_us.divideToIntegralValue(t_hw_us).longValueExact(), t_hw_us);
                }
            }
        }
    }
    
    //------------------------------------------------------------------------
 
    private void setLtaAndCbe(long ltaTimesCbe, BigDecimal ccTimeMicroSec) {

        long lta = 1l;
        long cbe = 1l;

        // A product of zero leaves both factors at 1.
        if (ltaTimesCbe != 0l) {
            //Ideal time of accumulation. We want the LTA time
            //to be as close to this one second as possible.
            long ltaMax = LTA_IDEAL_uS.divide(ccTimeMicroSec, RoundingMode.FLOOR).longValue();

            lta  = ltaMax;
            cbe = ltaTimesCbe / lta;

            // Finds the largest LTA at or below the start value that divides the product exactly.
            // Reaching LTA 1 always stops the loop with CBE = product. Example: product 1250 with
            // start 2500 steps down to LTA 1250, CBE 1.
            while ( (lta > 1l) 
                    && (cbe*lta != ltaTimesCbe)) {
                lta -= 1;
                cbe = ltaTimesCbe / lta;
            }
        }

        this.setAndValLongTermAccumulatorMultiplier((int) lta, false);
        this.setAndValBackEndMultiplier((int) cbe, false);
    }

    //------------------------------------------------------------------------

    private BigDecimal setCcTimeToIdeal(boolean haveRecirc) {

        BigDecimal t_hw_us = MIN_HW_IDEAL_uS;
        BigDecimal t_cc_us = ( haveRecirc ? HW_RECIRC_IDEAL_uS
                : HW_NO_RECIRC_IDEAL_uS );

        // With the constants shown the ratio is 2 without recirculation (400/200) and 1 with it
        // (200/200), so intValueExact cannot throw.
        BigDecimal f_cc = t_cc_us.divide(t_hw_us);

        // Both are set without validation because the caller sets the remaining factors right
        // after, and the intermediate state may not validate.
        this.setAndValMinimumHardwareIntegrationTime(new TimeDuration(t_hw_us, MICROSECOND), false);
        this.setAndValCorrelatorChipMultiplier(f_cc.intValueExact(), false);

        return t_cc_us;
    }

    //------------------------------------------------------------------------

    private void setLtaTimeToIdeal(BigDecimal t_cc_us) {

        BigDecimal t_lta_us = LTA_IDEAL_uS;
        // Example: 1000000 / 400 gives LTA 2500, so the LTA time is exactly 1 s, the largest value
        // validateLtaTime accepts.
        BigDecimal f_lta = t_lta_us.divideToIntegralValue(t_cc_us, MathUtil.MC_INTERM_CALCS);
        this.setAndValLongTermAccumulatorMultiplier(f_lta.intValueExact(), false);            
    }
    
    //------------------------------------------------------------------------
 
    /**
     * This sets the total-integration time (minimum hardware integration time,
     * correlator chip multiplier, long-term accumulation multiplier, CBE
     * multiplier, recirculation factor).
     * 
     * Args: Minimum HW Time as microseconds,
     *       Value correlator chip multiplier,
     *       Value long term accumulator multiplier,
     *       Value CBE multiplier,
     *       Recirculation multiplier,
     *       Whether to validate settings
     */
    void set(TimeDuration newMinHwIntTime, int newCcMult, 
             int newLtaMult, int newCbeMult, int newRecirc, 
             boolean doValidation) {

         TimeDuration oldMinHwTime = null;
         int oldMultCorrChip = this.getMultCc();
         int oldMultLTA      = this.getMultLta();
         int oldMultCBE      = this.getMultCbe();
     
         int  oldRecirc      = this.getMultRecirc();
    
         // The old hardware time is saved only when validating, since it is needed only for the
         // rollback.
         if (doValidation) {
             oldMinHwTime = this.getMinHwIntTime().clone();
         }

         // Resets the hardware time and chip multiplier first so no half-updated chip time feeds
         // the recirculation hook. setRecirculationFactor runs last and may rescale LTA and chip
         // time when crossing factor 1.
         this.setMinimumHardwareIntegrationTime(this.getSmallestMinimumHardwareIntegrationTime(false));
         this.setMultCc(1);
         this.setLongTermAccumulatorMultiplier(newLtaMult);
         this.setMinimumHardwareIntegrationTime(newMinHwIntTime);
         this.setCorrelatorChipMultiplier(newCcMult);
         this.setBackEndMultiplier(newCbeMult);
         this.setRecirculationFactor(newRecirc);

         if (doValidation) {
             
             List<String> problems = new ArrayList<>();
             if (!this.validate(problems)) {
                 
                 // The rollback writes the fields directly, so no group notification happens here.
                 if (oldMinHwTime != null) {
                     this.getMinHwIntTime().set(oldMinHwTime.getValue(), oldMinHwTime.getUnits());
                 }
                 this.setMultCc(oldMultCorrChip);
                 this.setMultLta(oldMultLTA);
                 this.setMultCbe(oldMultCBE);
                 this.setMultRecirc(oldRecirc);

                 StringBuilder errMsg = new StringBuilder("Problem(s) setting integration time:");
                 problems.forEach(problem -> errMsg.append("  ").append(problem));

                 throw new IllegalArgumentException(errMsg.toString());   
             }
         }
     }

    //------------------------------------------------------------------------

    /**
     * This gets the burst duration.  A burst is the amount of integration time 
     * allocated for one burst.
     * 
     * Returns -- Time as n seconds/n microseconds
     */
    public TimeDuration getBurstDuration() {
        return this.burstDuration;
    }

    //------------------------------------------------------------------------

    /**
     * This sets the burst duration.
     * 
     * Arg: Time message
     */
    public void setBurstDuration(TimeDuration burstDuration) {
        this.burstDuration = burstDuration;
    }

    //------------------------------------------------------------------------

    /**
     * This gets the burst duration.  A burst is the amount of integration time 
     * allocated for one burst.
     * 
     * Returns -- Time as microseconds
     */
    public Integer getBurstDurationMicroseconds() {
        
        Integer microsecs = null;
        
        if (burstDuration != null) {
            // Truncates to whole microseconds and casts to int, so values beyond the int range
            // wrap.
            microsecs = (int) this.burstDuration.toWholeUnits(MICROSECOND);
        }
        
        return microsecs;
    }
    //------------------------------------------------------------------------

    /**
     * This sets the burst duration.
     * 
     * Arg: Time as microseconds
     */
    @XmlTransient
    public void setBurstDurationMicroseconds(Integer microsecs) {

        //Can be 0.  Otherwise, no negative values
        if (microsecs == null) {
            this.burstDuration = null;
        }
        else if (microsecs < 0) {
            throw new IllegalArgumentException("Burst duration microseconds must be >= 0: " + microsecs);
        }
        else {
            this.burstDuration = new TimeDuration(new BigDecimal(microsecs), MICROSECOND);
        }
    }

    //------------------------------------------------------------------------

    public TimeDuration getBurstBlankDuration() {
        return this.burstBlankDuration;
    }
    
    //------------------------------------------------------------------------

    public void setBurstBlankDuration(TimeDuration burstBlankDuration) {
        this.burstBlankDuration = burstBlankDuration;
    }

    //------------------------------------------------------------------------

    public Integer getBurstBlankDurationMicroseconds() {
        
        Integer microsecs = null;

        if (burstBlankDuration != null) {
            microsecs = (int) this.burstBlankDuration.toWholeUnits(MICROSECOND);
        }

        return microsecs;
    }
    
    //------------------------------------------------------------------------

    @XmlTransient
    public void setBurstBlankDurationMicroseconds(Integer microsecs) {

        //Can be 0.  Otherwise, no negative values
        if (microsecs == null) {
            this.burstBlankDuration = null;
        }
        else if (microsecs < 0) {
            throw new IllegalArgumentException("Burst blank duration microseconds must be >= 0: " + microsecs);
        }
        else {
            this.burstBlankDuration = new TimeDuration(new BigDecimal(microsecs), MICROSECOND);
        }
    }

    //------------------------------------------------------------------------

    public Integer getFirstBurstOffset() {
        return this.firstBurstOffset;
    }
    
    //------------------------------------------------------------------------

    @XmlAttribute(required = false)
    public void setFirstBurstOffset(Integer firstBurstOffset) {
        this.firstBurstOffset = firstBurstOffset;
    }

    //------------------------------------------------------------------------

    public Integer getNumRollingBursts() {
        return this.numRollingBursts;
    }
    
    //------------------------------------------------------------------------

    @XmlAttribute(required = false)
    public void setNumRollingBursts(Integer numRollingBursts) {
        this.numRollingBursts = numRollingBursts;
    }

    //------------------------------------------------------------------------

    public TimeDuration getPauseBetweenBursts() {
        return this.pauseBetweenBursts;
    }
    
    //------------------------------------------------------------------------

    public void setPauseBetweenBursts(TimeDuration pauseBetweenBursts) {
        this.pauseBetweenBursts = pauseBetweenBursts;
    }
  
    //------------------------------------------------------------------------

    public Integer getPauseBetweenBurstsMicroseconds() {
        
        Integer microsecs = null;

        if (pauseBetweenBursts != null) {
            microsecs = (int) this.pauseBetweenBursts.toWholeUnits(MICROSECOND);
        }
        
        return microsecs;
    }

    //------------------------------------------------------------------------

    @XmlTransient
    public void setPauseBetweenBurstsMicroseconds(Integer microsecs) {
        
        //Can be 0.  Otherwise, no negative values
        if (microsecs == null) {
            this.pauseBetweenBursts = null;
        }
        else if (microsecs < 0) {
            throw new IllegalArgumentException("Pause between bursts in microseconds must be >= 0: " + microsecs);
        }
        else {
            this.pauseBetweenBursts = new TimeDuration(new BigDecimal(microsecs), MICROSECOND);
        }
    }

    //------------------------------------------------------------------------

    /**
     * This gets the correlator chip integration time
     * 
     * Returns -- correlator chip integration time as n seconds/n microseconds
     */
    public TimeDuration getCorrelatorChipIntegrationTime() {

        TimeDuration intTime = this.getMinimumHardwareIntegrationTime();

        intTime.multiplyBy(new BigDecimal(this.getMultCc()));

        return intTime.normalize();
    }

    //------------------------------------------------------------------------

    /**
     * This gets the long-term accumulator integration time.
     * 
     * Returns -- Time as n seconds/n microseconds
     */
    public TimeDuration getLongTermAccumulatorIntegrationTime() {
        
        TimeDuration intTime = this.getCorrelatorChipIntegrationTime();
        
        intTime.multiplyBy(new BigDecimal(this.getMultLta()));
        
        return intTime.normalize();
    }

    //------------------------------------------------------------------------
    //                             validate 
    //------------------------------------------------------------------------

    public boolean validate(List<String> problems) {
        
        boolean isValid = true;
        
        isValid &= validateMinHwTime(problems);
        isValid &= validateLtaTime(problems);

        // The state dump is appended only on failure. The setters put it into their exception
        // messages.
        if (!isValid) {
            StringBuilder vars = new StringBuilder(StringUtil.EOL);
            vars.append("Internal State:");
            vars.append(" minHwIntTime=").append(this.getMinHwIntTime());
            vars.append(" multCorrChip=").append(this.getMultCc());
            vars.append(" multLTA=").append(this.getMultLta());
            vars.append(" multRecirc=").append(this.getMultRecirc());
            vars.append(" multCBE=").append(this.getMultCbe());
            vars.append(" burstDuration=").append(this.getBurstDuration());
            vars.append(" burstBlankDuration=").append(this.getBurstBlankDuration());
            vars.append(" firstBurstOffset=").append(this.getFirstBurstOffset());
            vars.append(" numRollingBursts=").append(this.getNumRollingBursts());
            vars.append(" pauseBetweenBursts=").append(this.getPauseBetweenBursts());

            problems.add(vars.toString());
        }

        return isValid;
    }

    //------------------------------------------------------------------------

    private boolean validateMinHwTime(List<String> problems) {

        boolean isValid = true;

        TimeDuration min = this.getSmallestMinimumHardwareIntegrationTime(true);
        
        if (this.getMinHwIntTime().compareTo(min) < 0) {

            isValid = false;
            problems.add("Min HW Time of " + this.getMinHwIntTime().normalize().toString()
                    + " is below its minimum of " + min.toString());
        }
        else {

            TimeDuration max = this.getLargestMinimumHardwareIntegrationTime();

            if (this.getMinHwIntTime().compareTo(max) > 0) {

                isValid = false;
                problems.add("Min HW Time of " + this.getMinHwIntTime().normalize().toString()
                        + " is above its maximum of " + max.toString());
            }
        }
       
        // Example: 200.5 us × 64 = 12832, a whole number, so it passes. 200.01 us × 64 = 12800.64
        // fails.
        BigDecimal N = this.getMinHwIntTime().toUnits(MICROSECOND).multiply(TIME_MULT);
        BigDecimal d = N.remainder(BigDecimal.ONE);
        
        if (d.compareTo(BigDecimal.ZERO) != 0) {
            isValid = false;
            problems.add("Min HW Time must be an integral multiple 1/64 of one microsecond.");
        }
        
        return isValid;
    }

    //------------------------------------------------------------------------

    private final TimeDuration LTA_TIME_MAX = new TimeDuration("1.0", SECOND);

    //------------------------------------------------------------------------

    private boolean validateLtaTime(List<String> problems) {

        TimeDuration ltaTime = this.getLongTermAccumulatorIntegrationTime();
        
        // Chip time × LTA may be at most exactly 1 s. 400 us × 2500 passes, 400 us × 2501 fails.
        boolean isValid = (ltaTime.compareTo(LTA_TIME_MAX) <= 0);
        
        if (!isValid) {
            problems.add("LTA Time of " + ltaTime.normalize().toString()
                    + " is above its maximum of " + LTA_TIME_MAX.toString());
        }

        return isValid;
    }

    //------------------------------------------------------------------------
    //                           toVci
    //------------------------------------------------------------------------

    private int calculateBinningLtaIntegFactor(double integTime, double period, int cbeIntegFactor) {
        // Rounded to the nearest integer. Example: 10 / 0.5 / 3 = 6.67 becomes 7.
        return (int) Math.round(integTime / period / cbeIntegFactor);
    }

    //------------------------------------------------------------------------

    public BlbProdIntegration toVci(Pulsar spec, double period, boolean realFast) {
        
        List<String> problems = new ArrayList<>();
        
        // An invalid state is rejected with IllegalStateException before any VCI object is built.
        if (!this.validate(problems)) {

            StringBuilder errMsg = new StringBuilder("Problem(s) with state of WidarIntegrationTime:");
            problems.forEach(problem -> errMsg.append("  ").append(problem));

            throw new IllegalStateException(errMsg.toString());   
        }

        BlbProdIntegration vciObj = new BlbProdIntegration();

        double integTime = this.getMinHwIntTime().toUnits(MICROSECOND).doubleValue();

        // In binning mode only the LTA and CBE factors are set, and only when a total duration and
        // a phase binning exist. Minimum time and chip factor are not filled in on this path.
        if ((spec != null) && spec.isBinningEnabled()) {
            double integTimeSecs;
            int cbeIntegFactor = 1;

            if (this.totalDuration != null) {
                integTimeSecs = this.totalDuration.toUnits(SECOND).doubleValue();
                int ltaIntegFactor = this.calculateBinningLtaIntegFactor(integTimeSecs, period, cbeIntegFactor);

                PulsarPhaseBinning ppb = spec.getPulsarPhaseBinning();

                if (ppb != null) {

                    double cutOff = ppb.getNumBins()/period;
                    // Raises CBE until the LTA factor drops below bins/period. Example: 10 s,
                    // period 0.5, 4 bins: cutoff 8. CBE 1 gives LTA 20, CBE 2 gives 10, CBE 3
                    // gives round(6.67) = 7, which stops the loop.
                    while (ltaIntegFactor >= cutOff) {
                        cbeIntegFactor++;
                        ltaIntegFactor = this.calculateBinningLtaIntegFactor(integTimeSecs, period, cbeIntegFactor);
                    }

                    vciObj.setLtaIntegFactor(ltaIntegFactor);
                    vciObj.setCbeIntegFactor(cbeIntegFactor);
                }
            }
        }
        else if (realFast) {
            this.setCBEandLTAforRealFast(vciObj);

            vciObj.setMinIntegTime(integTime);            
            vciObj.setCcIntegFactor(this.getMultCc());
        }
        else {
            
            vciObj.setMinIntegTime(integTime);
            vciObj.setCcIntegFactor(this.getMultCc());
            vciObj.setLtaIntegFactor(this.getMultLta());
            vciObj.setCbeIntegFactor(this.getMultCbe());
        }
        
        vciObj.setRecirculation(this.getMultRecirc());

        if (this.recircPhaseType != null) {
            vciObj.setRecPhase(this.recircPhaseType.toVci());
        }

        vciObj.setFirstBurstOffset(this.getFirstBurstOffset());
        vciObj.setNumRollingBursts(this.getNumRollingBursts());

        if (this.getBurstBlankDuration() != null) {
            // The int casts assume the times fit in an int number of microseconds.
            vciObj.setBurstBlankDuration((int) this.getBurstBlankDuration().toWholeUnits(MICROSECOND));
        }
       
        if (this.getBurstDuration() != null) {
            vciObj.setBurstDuration((int) this.getBurstDuration().toWholeUnits(MICROSECOND));
        }
        
        if (this.getPauseBetweenBursts() != null) {
            vciObj.setPauseBetweenBursts((int) this.getPauseBetweenBursts().toWholeUnits(MICROSECOND));
        }

        return vciObj;
    }

    //------------------------------------------------------------------------


    private void setCBEandLTAforRealFast(BlbProdIntegration vciObj) {
        double hwIntegTime = this.getMinHwIntTime().toUnits(MICROSECOND).doubleValue();
        double integTime = this.getTotalIntegrationTime().toUnits(MICROSECOND).doubleValue();
        int ccMult = this.getCorrelatorChipMultiplier();
 
        int dumpTime = 10000;

        int i = dumpTime;
        while (i >= 1) {
            // Only hardware time 0 ends this loop early. Otherwise it counts i down and changes
            // nothing else.
            if (hwIntegTime/dumpTime == 0) {
                break;
            }
            i--;

        } 

        // Both factors derive from a fixed 10000 us dump time. Example: hardware 200 us gives LTA
        // 50; total 1000000 us with chip 2 gives CBE 1000000 / 20000 = 50. The casts truncate.
        int ltaFactor = (int) (dumpTime/hwIntegTime);
        int cbeFactor = (int) (integTime/(ccMult*dumpTime));

        vciObj.setLtaIntegFactor(ltaFactor);
        vciObj.setCbeIntegFactor(cbeFactor);
    }

    //------------------------------------------------------------------------
    //                            toString
    //------------------------------------------------------------------------

    @Override
    public String toString() {

        StringBuilder b = new StringBuilder();

        b.append("minHwTime          = ").append(this.getMinHwIntTime()).append(StringUtil.EOL);
        b.append("multCC             = ").append(this.getMultCc()).append(StringUtil.EOL);
        b.append("multLTA            = ").append(this.getMultLta()).append(StringUtil.EOL);
        b.append("multRecirc         = ").append(this.getMultRecirc()).append(StringUtil.EOL);
        b.append("recirculationPhaseType=").append(this.getRecirculationPhaseType()).append(StringUtil.EOL);
        b.append("multCBE            = ").append(this.getMultCbe()).append(StringUtil.EOL);
        b.append("burstDuration      = ").append(this.getBurstDuration()).append(StringUtil.EOL);
        b.append("burstBlankDuration = ").append(this.getBurstBlankDuration()).append(StringUtil.EOL);
        b.append("firstBurstOffset   = ").append(this.getFirstBurstOffset()).append(StringUtil.EOL);
        b.append("numRollingBursts   = ").append(this.getNumRollingBursts()).append(StringUtil.EOL);
        b.append("pauseBetweenBursts = ").append(this.getPauseBetweenBursts()).append(StringUtil.EOL);

        return b.toString();
    }
   
    // -----------------------------------------------------------------------

    WidarIntegrationTime makeCopyFor(WidarCorrelationProductGroup otherGroup) {

        WidarIntegrationTime newTiming = new WidarIntegrationTime();
        
        newTiming.group = otherGroup;
        
        // The recirculation factor is copied first because setTotalIntegrationTime reads it to
        // pick the chip time.
        newTiming.setMultRecirc(this.getMultRecirc());
        
        newTiming.setRecirculationPhaseType(this.getRecirculationPhaseType());

        newTiming.setFirstBurstOffset(this.getFirstBurstOffset());
        newTiming.setNumRollingBursts(this.getNumRollingBursts());

        if (this.getBurstDuration() != null) {
            newTiming.setBurstDuration(this.getBurstDuration().clone());
        }
        if (this.getBurstBlankDuration() != null) {
            newTiming.setBurstBlankDuration(this.getBurstBlankDuration().clone());
        }
        if (this.getPauseBetweenBursts() != null) {
            newTiming.setPauseBetweenBursts(this.getPauseBetweenBursts().clone());
        }
        
        // The derived factors are then overwritten with the source's exact values, so the copy
        // matches even when the source was set by hand. The clones keep the two objects from
        // sharing mutable times.
        newTiming.setTotalIntegrationTime(this.getTotalIntegrationTime());
        newTiming.setMultLta(this.getMultLta());
        newTiming.setMultCc(this.getMultCc());
        newTiming.setMultCbe(this.getMultCbe());
        newTiming.setMinHwIntTime(this.getMinHwIntTime().clone());
                
        return newTiming;
    }

    //-------------------------------------------------------------------------
     
    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        // The group and the requested total are not compared. Two objects with equal factors and
        // bursts are equal regardless of owner.
        if (!o.getClass().equals(this.getClass())) {
            return false;
        }

        WidarIntegrationTime other = (WidarIntegrationTime) o;

        if (   other.getMultCbe()  != this.getMultCbe()
            || other.getMultCc() != this.getMultCc()
            || other.getMultLta()  != this.getMultLta() 
            || other.getMultRecirc() != this.getMultRecirc() ) {
            return false;
        }

        // The phase type is compared through its string form, which may be null.
        if (!ObjectUtility.objectsAreEqual(other.getRecirculationPhaseType(), this.getRecirculationPhaseType())) {
            return false;
        }
        
        if (!other.getMinHwIntTime().equals(this.getMinHwIntTime())) {
            return false;
        }

        if (!ObjectUtility.objectsAreEqual(other.getBurstDuration(),this.getBurstDuration())) {
            return false;
        }

        if (!ObjectUtility.objectsAreEqual(other.getBurstBlankDuration(),this.getBurstBlankDuration())) {
            return false;
        }
 
        if (!ObjectUtility.objectsAreEqual(other.getFirstBurstOffset(), this.getFirstBurstOffset())) {
            return false;
        }

        if (!ObjectUtility.objectsAreEqual(other.getNumRollingBursts(), this.getNumRollingBursts())) {
            return false;
        }

        if (!ObjectUtility.objectsAreEqual(other.getPauseBetweenBursts(), this.getPauseBetweenBursts())) {
            return false;
        }

        return true;
    }

    //-------------------------------------------------------------------------

    @Override
    public int hashCode() {

        // Hashes the same fields equals compares, so equal objects hash alike.
        int result = 17;

        result = 37 * result + this.getMultCbe();
        result = 37 * result + this.getMultCc();
        result = 37 * result + this.getMultLta(); 
        result = 37 * result + this.getMultRecirc();

        result = 37 * result + (this.recircPhaseType != null ? this.recircPhaseType.hashCode() : 0);
        result = 37 * result + this.getMinHwIntTime().hashCode();
        result = 37 * result + (this.getBurstDuration() != null ? this.getBurstDuration().hashCode() : 0);
        result = 37 * result + (this.getBurstBlankDuration() != null ? this.getBurstBlankDuration().hashCode() : 0);

        result = 37 * result + (this.getFirstBurstOffset() != null ? this.getFirstBurstOffset() : 0);
        result = 37 * result + (this.getNumRollingBursts() != null ? this.getNumRollingBursts() : 0);

        result = 37 * result + (this.getPauseBetweenBursts() != null ? this.getPauseBetweenBursts().hashCode() : 0);

        return result;

    }


}
