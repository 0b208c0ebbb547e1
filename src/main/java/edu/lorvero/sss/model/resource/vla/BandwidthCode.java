/*
 * Tabulates ten numbered bandwidth codes, each with its continuum and spectral-line validity, a
 * nominal bandwidth in MHz and a base channel count per IFMode. From these it derives bandwidths,
 * channel counts, lags, and frequency and time resolutions. The values build on each other:
 * channel counts shape the effective spectral-line bandwidth, that bandwidth gives the resolution,
 * and the resolution gives the time resolution, each call passing on the same IFMode and
 * processing set. A null processing set means neither Hanning smoothing nor lag processing, and a
 * code that is not valid for spectral line yields a zero frequency or duration from those methods.
 */
package edu.lorvero.sss.model.resource.vla;

import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * A BandwidthCode is an enumeration of possible bandwidths/channels.
 * 
 */
public enum BandwidthCode {
    /**
     * Columns are the code number, continuum validity, spectral-line validity, nominal MHz as a
     * decimal string, and base channels for IF modes ONE, TWO and FOUR. SEVEN is continuum-only
     * and has zero channels in every mode.
     */
    ZERO      ( 0, true,         true,         "50.0"        , 16,  8, 4),
    ONE       ( 1, true,         true,         "25.0"        , 32, 16, 8),
    TWO       ( 2, true,         true,         "12.5"        , 64, 32, 16),
    THREE     ( 3, true,         true,         "6.25"        ,128, 64, 32),
    FOUR      ( 4, true,         true,         "3.125"       ,256,128, 64),
    FIVE      ( 5, true,         true,         "1.5625"      ,512,256,128),
    SIX       ( 6, true,         true,         "0.78125"     ,512,256,128),
    SEVEN     ( 7, true ,        false,        "0.1953125"   ,  0,  0,  0),
    EIGHT     ( 8, false,        true,         "0.1953125"   ,256,128, 64),
    NINE      ( 9, false,        true,         "0.1953125"   ,512,256,128);
    
    /**
     * Filled on the first call to the matching getter and reused afterwards; callers get a new
     * list each time, so changing a returned list leaves the cache intact.
     */
    private static List<BandwidthCode> continuumCodes    = null;
    private static List<BandwidthCode> spectralLineCodes = null;
    
    private int     codeNumber;
    private boolean validForContinuum;
    private boolean validForSpectralLine;
    private String  bwNominal;
    private Map<IFMode, Integer> channels;
    
    BandwidthCode(int codeNum, boolean validForCont, boolean validForSpecLine, String nominalMHz
            , int mode1Ch, int mode2Ch, int mode4Ch) {
        codeNumber = codeNum;
        validForContinuum = validForCont;
        validForSpectralLine = validForSpecLine;
        bwNominal = nominalMHz;
        channels = new HashMap<IFMode, Integer>();
        channels.put(IFMode.ONE, mode1Ch);
        channels.put(IFMode.TWO, mode2Ch);
        channels.put(IFMode.FOUR, mode4Ch);
    }
        
    public static List<BandwidthCode> getContinuumCodes() {
        if (continuumCodes == null) {
            continuumCodes = new ArrayList<BandwidthCode>();
            for (BandwidthCode code : BandwidthCode.values()) {
                if (code.isValidForContinuum()) {
                    continuumCodes.add(code);
                }
            }
        }
        return new ArrayList<BandwidthCode>(continuumCodes);
    }

    public static List<BandwidthCode> getSpectralLineCodes() {
        if (spectralLineCodes == null) {
            spectralLineCodes = new ArrayList<BandwidthCode>();
            for (BandwidthCode code : BandwidthCode.values()) {
                if (code.isValidForSpectralLine()) {
                    spectralLineCodes.add(code);
                }
            }
        }
        return new ArrayList<BandwidthCode>(spectralLineCodes);
    }

    public int getCodeNumber() {
        return codeNumber;
    }
    
    public boolean isValidForContinuum() {
        return validForContinuum;
    }
    
    public boolean isValidForSpectralLine() {
        return validForSpectralLine;
    }
    
    /** Get the nominal bandwidth. */
    public Frequency getBandwidthNominal() {
        return new Frequency(bwNominal, FrequencyUnits.MEGAHERTZ).normalize();
    }
    
    public Frequency getBandwidthForContinuum() {
        // Gives the nominal value when the code is valid for continuum and zero hertz otherwise,
        // so EIGHT and NINE give 0.
        return isValidForContinuum() ? 
                new Frequency(bwNominal, FrequencyUnits.MEGAHERTZ).normalize() : new Frequency("0.0", FrequencyUnits.HERTZ);
    }
    
    public Frequency getBandwidthForSpectralLine() {
        return isValidForSpectralLine() ? getBandwidthNominal() : new Frequency("0.0", FrequencyUnits.HERTZ);
    }
    
    public Frequency getBandwidthForSpectralLine(IFMode ifMode, Set<ProcessingType> spectralLineProcessing) {
        if (!isValidForSpectralLine()) {
            return new Frequency("0.0", FrequencyUnits.HERTZ);
        }
        
        Frequency bw = new Frequency(bwNominal, FrequencyUnits.MEGAHERTZ);
        // Without lag processing, the bandwidth is scaled by ch/(ch+1). For TWO in IFMode.ONE with
        // no processing, ch is 63, giving 12.5 * 63 / 64 = 12.3046875 MHz.
        if (!performLagProcessing(spectralLineProcessing)) {
            int ch = getChannels(ifMode, spectralLineProcessing);
            BigDecimal actualChannels = new BigDecimal(ch);
            BigDecimal idealChannels = actualChannels.add(BigDecimal.ONE);
            bw.divideBy(idealChannels).multiplyBy(actualChannels);
        }
        return bw.normalize();
    }
    
    public int getChannels(IFMode ifMode) {
        return getChannels(ifMode, null);
    }

    public int getChannels(IFMode ifMode, Set<ProcessingType> spectralLineProcessing) {
        // The map holds entries for the three IFMode values only, so a null ifMode fails when the
        // missing Integer is unboxed.
        int ch = channels.get(ifMode);
        // A zero count (SEVEN) is returned as it is. Otherwise Hanning halves the count before one
        // channel is removed, so 64 becomes 63, or 31 with Hanning.
        if (ch != 0) {
            // Only Hanning smoothing affects the channel count; True Channel Zero is not used here.
            if (performHanningSmoothing(spectralLineProcessing)) {
                ch = ch / 2;
            }
            ch -= 1;
        }
        return ch;
    }

    /**
     * Lags are twice the table count, untouched by processing or by the one-channel reduction;
     * FIVE in IFMode.ONE gives 1024.
     */
    public int getLags(IFMode ifMode) {
        return 2 * channels.get(ifMode);
    }

    public Frequency getResolution(IFMode ifMode) {
        return getResolution(ifMode, null);
    }
    
    /**
     * Get the spectral line resolution.
     * 
     * The spectral line bandwidth is divided by the number of channels.
     * @param ifMode
     * @return Frequency, the spectral line resolution
     */
    public Frequency getResolution(IFMode ifMode, Set<ProcessingType> spectralLineProcessing) {
        if (!isValidForSpectralLine()) {
            return new Frequency("0.0", FrequencyUnits.HERTZ);
        }
        
        // Uses the effective bandwidth and the adjusted channels together: TWO in IFMode.ONE with
        // no processing gives 12.3046875 MHz / 63 = 195.3125 kHz.
        Frequency bw = getBandwidthForSpectralLine(ifMode, spectralLineProcessing);
        int ch = getChannels(ifMode, spectralLineProcessing);
        // Every spectral-line code has a nonzero table count, so ch is at least 1 here (ZERO in
        // IFMode.FOUR with Hanning: 4 / 2 - 1), and the divisor is never zero.
        Frequency resolution = bw.divideBy(new BigDecimal(ch));
        return resolution.normalize();
    }
    
    public TimeDuration getTimeResolution(IFMode ifMode, Set<ProcessingType> spectralLineProcessing) {
        if (!isValidForSpectralLine()) {
            return new TimeDuration("0.0", TimeUnits.SECOND);
        }
        
        // The period is the reciprocal of the resolution in hertz, at MathUtil.MC_INTERM_CALCS
        // precision; 195312.5 Hz gives 0.00000512 s.
        BigDecimal hertz = getResolution(ifMode, spectralLineProcessing).toUnits(FrequencyUnits.HERTZ);
        BigDecimal seconds = BigDecimal.ONE.divide(hertz, MathUtil.MC_INTERM_CALCS);
        return new TimeDuration(seconds, TimeUnits.SECOND).normalize();
    }

    /* Determine if Hanning smoothing was requested.
     * 
     */
    private boolean performHanningSmoothing(Set<ProcessingType> spectralLineProcessing) {
    	// A null set counts as no processing, which is how the getChannels and getResolution
    	// overloads without a set reach these checks.
    	return spectralLineProcessing == null ? false : spectralLineProcessing.contains(ProcessingType.HANNING);
    }
    
    /* Determine if lag processing was requested.
     * 
     */
    private boolean performLagProcessing(Set<ProcessingType> spectralLineProcessing) {
    	return spectralLineProcessing == null ? false : spectralLineProcessing.contains(ProcessingType.LAG);
    }
}
