/*
 * Checks a VLA correlator configuration against four rules: a limit on how far apart the two IF
 * pairs' central frequencies may be, a minimum low edge for Ka-band setups, and, once for each IF
 * pair, how well that pair's sky frequency range fits the active receiver band. validate() first
 * calls tidyUp on the configuration and then hands over to the inherited validation run, which
 * draws on the list that makeValidationList builds for the given purpose. Each rule sets flags in
 * passesTest, and its displayMessage reads those flags to phrase the result.
 */
package edu.lorvero.sss.model.resource.vla;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.model.resource.AntennaElectronics;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VlaConfigurationValidator extends AbstractValidator<VlaConfiguration> {
   
    /**
     * Lowest low-edge frequency, in GHz, that KaMinFreqAC accepts for an IF pair's range when the
     * receiver band is Ka.
     */
    static final BigDecimal MIN_AC_LOW_GHz = new BigDecimal("32.240");
    /**
     * The same limit held as a Frequency, so it can be compared with range edges and printed in
     * messages.
     */
    static final Frequency MIN_AC_LOW_FREQ = new Frequency(MIN_AC_LOW_GHz, FrequencyUnits.GIGAHERTZ);
    
    public VlaConfigurationValidator() {
        super(VlaConfigurationValidator.class.getName(), VlaConfiguration.class);
    }
    
    @Override
    protected List<Validation<VlaConfiguration>> makeValidationList(ValidationPurpose purpose) {
        List<Validation<VlaConfiguration>> validations = new ArrayList<Validation<VlaConfiguration>>();
        validations.add(new CentralFreqSpreadValidation(this, purpose));
        validations.add(new KaMinFreqAC(this, purpose));
        // Coverage is checked once for each IF pair, because each pair has its own sky frequency
        // range and the correlator mode may not use one of them.
        validations.add(new ReceiverCoverageValidation(this, purpose, IFPair.AC));
        validations.add(new ReceiverCoverageValidation(this, purpose, IFPair.BD));
        return validations;
    }

    @Override
    protected void validate() {
        // Runs tidyUp on the target before the inherited run starts, so every rule reads the
        // configuration in its tidied state.
        target.tidyUp();
        super.validate();
    }

    /**
     * Warn if the central frequencies of the two IF pairs are farther apart than
     * the recommended maximum spread.
     */
    class CentralFreqSpreadValidation extends Validation<VlaConfiguration> {

        /**
         * Set when the correlator mode reports an IF pair count other than 1 or 2; displayMessage
         * then reports that count instead of giving spread advice.
         */
        private boolean programmerError;
        /**
         * True only when both pairs hold sky frequencies; it decides whether a failure can become
         * an ERROR and whether the Doppler note is left out.
         */
        private boolean bothAreSkyFreqs;
        
        protected CentralFreqSpreadValidation(
                AbstractValidator<VlaConfiguration> container,
                ValidationPurpose reasonForValidation) {
            super(container, reasonForValidation);
            programmerError = false;
            bothAreSkyFreqs = false;
            // Starts as WARNING; passesTest may raise it to ERROR for two-pair modes.
            severity = FailureSeverity.WARNING;
        }

        /**
         * Spreads above this limit fail the test. Spreads above the error limit also make the
         * failure an ERROR when both pairs are sky frequencies. Example: AC at 30.0 GHz and BD at
         * 19.7 GHz give 10.3, which fails but stays a WARNING; AC at 32.0 and BD at 21.0 give
         * 11.0, which is an ERROR if both are sky frequencies.
         */
        BigDecimal MAX_SPREAD_WARNING = new BigDecimal("10.0");
        BigDecimal MAX_SPREAD_ERROR = new BigDecimal("10.5");

        @Override
        protected boolean passesTest() {
            // Cleared on each run so a flag left by an earlier mode does not reach the message.
            programmerError = false;
            CorrelatorMode corrMode = target.getCorrelatorMode();
            int ifPairs = corrMode.getIfPairCount();
            
            switch(ifPairs) {

                case 1:
                    // With a single IF pair there is no second frequency to compare against.
                    return true;
                
                case 2:
                    // These two modes pass without the spread check, even though they report two
                    // IF pairs.
                    if (corrMode.equals(CorrelatorMode.PA) || corrMode.equals(CorrelatorMode.PB)) {
                        return true;
                    } else {
                        // The ERROR escalation applies only when both central frequencies are sky
                        // frequencies; rest frequencies are not converted here.
                        bothAreSkyFreqs = target.isSkyFrequency(IFPair.AC) && target.isSkyFrequency(IFPair.BD);
                        BigDecimal ac = target.getCentralFrequency(IFPair.AC).toUnits(FrequencyUnits.GIGAHERTZ);
                        BigDecimal bd = target.getCentralFrequency(IFPair.BD).toUnits(FrequencyUnits.GIGAHERTZ);
                        // The absolute difference is used, so it does not matter which pair is
                        // higher.
                        BigDecimal spread = ac.subtract(bd).abs();

                        // Severity is chosen alongside the pass/fail result: it is WARNING unless
                        // both pairs are sky frequencies and the spread exceeds MAX_SPREAD_ERROR.
                        severity = (!bothAreSkyFreqs || spread.compareTo(MAX_SPREAD_ERROR) <= 0) ?
                                        FailureSeverity.WARNING : FailureSeverity.ERROR;
                        return (ac.subtract(bd).abs().compareTo(MAX_SPREAD_WARNING) <= 0);
                    }
                    
                default:
                    // Any other pair count fails, and the message then names the unexpected count.
                    programmerError = true;
                    return false;
            }
        }

        @Override
        protected String displayMessage() {
            if (programmerError) {
                return programmerErrorMsg();
            } else {
                StringBuilder buff = new StringBuilder();
                buff.append("We recommend keeping the A/C (")
                .append(target.getCentralFrequency(IFPair.AC))
                .append(") and B/D (")
                .append(target.getCentralFrequency(IFPair.BD))
                .append(") central sky frequencies within ")
                .append(MAX_SPREAD_WARNING).append("GHz of each other. ")
                .append("If spread any farther apart, this scan may fail.");
                
                // The note is added only when at least one central frequency is not a sky
                // frequency, because Doppler tracking could move rest frequencies inside the
                // limit.
                if (! bothAreSkyFreqs) {
                    buff.append("  NOTE: If you are using Doppler tracking, ").append("the effect of the velocity might be to convert the rest ").append("frequencies into sky frequencies that are within this constraint. ").append("This observation configuration software is currently NOT checking ").append("the effect of Doppler tracking.");    
                }
                
                return buff.toString();
            }
        }

        private String programmerErrorMsg() {
            return "PROGRAMMER ERROR: Did not expect " + target.getCorrelatorMode().getIfPairCount()
                        + " IF pairs.";
        }
        
    }
    
    /**
     * On Ka band, requires the A/C pair to start at or above MIN_AC_LOW_FREQ in A/C-only modes, or
     * at least one pair to do so in other two-pair modes. Other bands, and configurations with no
     * active receiver, pass.
     */
    class KaMinFreqAC extends Validation<VlaConfiguration> {

        /**
         * True when the signal source reports at least one active receiver.
         */
        private boolean haveSignalSource = false;
        /**
         * Set for Ka band when only the A/C pair is in use; it selects which message
         * displayMessage returns.
         */
        private boolean acOnlyMode = false;
        private ReceiverBand targetBand;
        
        protected KaMinFreqAC(AbstractValidator<VlaConfiguration> container,
                ValidationPurpose reasonForValidation) {
            super(container, reasonForValidation);
            // Fixed when the rule is built: ERROR when certifying a configuration as ready to use,
            // WARNING for any other purpose.
            severity = (reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE) ?
                            FailureSeverity.ERROR : FailureSeverity.WARNING;
        }

        @Override
        protected boolean passesTest() {
            boolean passes;
            AntennaElectronics sigSrc = target.getSignalSource();
            Set<ReceiverBand> receivers = (sigSrc == null ? null : sigSrc.getActiveReceivers());
            haveSignalSource = (receivers != null && ! receivers.isEmpty());
            
            if (haveSignalSource) {
                // Only the first receiver from the set's iterator is tested, so with several
                // active receivers the result depends on the set's ordering.
                targetBand = receivers.iterator().next();
                CorrelatorMode corrMode = target.getCorrelatorMode();
                if (! targetBand.equals(ReceiverBand.EVLA_Ka)) {
                    return true;
                }

                int ifPairCount = corrMode.getIfPairCount();
                // A/C-only means a single-pair mode that uses A/C, or PA. Example: in such a mode,
                // an A/C range starting at 31.9 GHz fails because 31.9 is below 32.240, while one
                // starting at 32.3 GHz passes.
                acOnlyMode = (((ifPairCount < 2) && corrMode.uses(IFPair.AC)) ||
                                corrMode.equals(CorrelatorMode.PA));
                
                Frequency freqLowAC = target.getFrequencyRange(IFPair.AC).getLowFrequency();
                
                if (acOnlyMode) {
                    passes = freqLowAC.compareTo(MIN_AC_LOW_FREQ) >= 0;
                } else if ((ifPairCount > 1) && !corrMode.equals(CorrelatorMode.PB)) {
                    Frequency freqLowBD = target.getFrequencyRange(IFPair.BD).getLowFrequency();
                    passes = (freqLowAC.compareTo(MIN_AC_LOW_FREQ) >= 0) ||
                                (freqLowBD.compareTo(MIN_AC_LOW_FREQ) >= 0);
                } else {
                    passes = true;
                }
            } else passes = true;

            return passes;
        }

        @Override
        protected String displayMessage() {
            // The A/C-only text suggests the matching B/D mode; the other text asks for one whole
            // pair to clear the limit.
            return (acOnlyMode) ?
                    "A/C low frequency must not be lower than " + MIN_AC_LOW_FREQ + ". " +
                    "Either use a higher center frequency, a narrower bandwidth, or try mode " +
                        "\"" + getAcReplacement() + "\" instead."
                    :
                    "At least one of the IF pairs must be completely at or above the lower " +
                    "limit for the higher frequency IF pair.  This lower limit is "+MIN_AC_LOW_FREQ+".  " + 
                    "It would also be best to set the frequencies such that AC >= BD.";
        }

        /**
         * Returns the B/D counterpart of each of the four A/C modes listed, so the message can
         * suggest moving the band to the other pair; any other mode is returned unchanged.
         */
        private CorrelatorMode getAcReplacement() {
            CorrelatorMode corrMode = target.getCorrelatorMode();
            switch (corrMode) {
            case ONE_A:
                corrMode = CorrelatorMode.ONE_B;
                break;
            case ONE_C:
                corrMode = CorrelatorMode.ONE_D;
                break;
            case TWO_AC:
                corrMode = CorrelatorMode.TWO_BD;
                break;
            case PA:
                corrMode = CorrelatorMode.PB;
                break;
            default:
                break;
            }
            return corrMode;
        }

    }

    /**
     * Checks whether the <i>sky</i> frequency range lies completely within the
     * <i>nominal</i> frequency range of the receiver band, reporting how much of
     * it falls in the extended ranges otherwise.
     */
    class ReceiverCoverageValidation extends Validation<VlaConfiguration> {
        
        /**
         * Kept so that setSeverity can recompute the severity after every test.
         */
        private ValidationPurpose valPurpose;
        private ReceiverBand targetBand = null;
        /**
         * The IF pair this instance checks; makeValidationList creates one instance for each pair.
         */
        private IFPair ifPair;
        private FrequencyRange desiredRange;
        private FrequencyRange nominalRange;
        /**
         * Extended ranges in the order the band lists them; displayMessage takes each one as the
         * next outer ring around the range before it, starting from the nominal range.
         */
        private List<ReceiverBand.NamedRange> extRanges;
        /**
         * Starts true and is rewritten only when the pair is in use and holds a sky frequency.
         */
        private boolean noSignalSource;
        private boolean completelyNominal;
        private boolean completelyOutside;
        
        protected ReceiverCoverageValidation(
                AbstractValidator<VlaConfiguration> container,
                ValidationPurpose reasonForValidation,
                IFPair ifp) {
            super(container, reasonForValidation);
            ifPair = ifp;
            desiredRange = null;
            nominalRange = null;
            extRanges = null;
            noSignalSource = true;
            completelyNominal = false;
            completelyOutside = true;
            valPurpose = reasonForValidation;
        }

        @Override
        protected boolean passesTest() {
            
            
            // Only a pair that the mode uses and that holds a sky frequency is checked against the
            // receiver; any other pair passes outright.
            if (target.getCorrelatorMode().uses(ifPair) && 
                        target.isSkyFrequency(ifPair)) {
                
                AntennaElectronics sigSrc = target.getSignalSource();
                Set<ReceiverBand> receivers = ((sigSrc == null) ? null : sigSrc.getActiveReceivers());
                noSignalSource = (receivers == null || receivers.isEmpty());
                
                if (noSignalSource) {

                    completelyNominal = false;
                
                } else {
                
                    // As in KaMinFreqAC, only the first active receiver from the set's iterator is
                    // examined.
                    targetBand = receivers.iterator().next();
                    desiredRange = target.getFrequencyRange(ifPair);
                    nominalRange = targetBand.getNominalRange();
                    extRanges = targetBand.getExtendedRanges();
                    
                    // Any overlap with the widest range counts as partial coverage and leads to a
                    // WARNING; the test passes only when the nominal range holds the whole
                    // requested range.
                    if (desiredRange.overlaps(targetBand.getWidestRange())) {
                        
                        completelyNominal = targetBand.getNominalRange().contains(desiredRange);
                        completelyOutside = false;
                    
                    } else {

                        completelyNominal = false;
                        completelyOutside = true;
                    
                    }
                }
                
            } else {
                    
                completelyNominal = true;
            
            }
            
            // Severity is recomputed on every run from noSignalSource and completelyOutside:
            // WARNING when a receiver exists and some overlap was found, ERROR otherwise.
            setSeverity();
            return completelyNominal;
        }

        @Override
        protected String displayMessage() {
            // The message follows the flags from the latest passesTest: an empty string on a pass,
            // then the missing-source text, then the no-overlap text, and otherwise a breakdown of
            // partial coverage.
            if (completelyNominal) {
                return "";
            } else if (noSignalSource) {
                return noSigSrcMsg();
            } else if (completelyOutside) {
                return noOverlapMsg();
            } else {

                FrequencyRange widestRange = targetBand.getWidestRange();
                // True when part of the requested range lies beyond even the widest range; this
                // adds a closing clause that gives the size of that remainder.
                boolean haveOutside = ! widestRange.contains(desiredRange);


                StringBuilder buff = new StringBuilder();
                buff.append("Of the ").append(desiredRange.getWidth().normalize());
                buff.append(" in the requested range for IF pair ");
                buff.append(ifPair).append(", ");

                Frequency overlap;

                // The nominal overlap is measured only when the two ranges meet; otherwise zero
                // hertz is reported.
                if (desiredRange.overlaps(nominalRange)) {

                    overlap = desiredRange.getOverlapWith(nominalRange).getWidth().normalize();
                
                } else {

                    overlap = new Frequency("0.0", FrequencyUnits.HERTZ);

                }

                buff.append(overlap).append(" is in this receiver's nominal range");

                // report what we have in the extended ranges
                FrequencyRange inner = nominalRange;
                final int extRangeCount = extRanges.size();
                // Walks outward through the extended ranges, each time counting only the part of
                // the requested range that lies between the previous range and this one, so no
                // frequency is counted twice.
                for (int i=0; i<extRangeCount; i++) {

                    FrequencyRange outer = extRanges.get(i).getRange();
                    overlap = calcOverlap(inner, outer, desiredRange);

                    // Rings that hold none of the requested range are left out of the sentence;
                    // the joiner is ", and " when this range already holds the whole request.
                    if (overlap.getValue().signum() > 0) {

                        if (outer.contains(desiredRange)) {

                            buff.append(", and ");

                        } else {

                            buff.append(", ");
                        }
                        
                        buff.append(overlap).append(" is in this receiver's extended ");
                        buff.append(extRanges.get(i).getName()).append(" range");
                    }

                    // This range becomes the inner edge for the next ring.
                    inner = outer;
                }


                if (haveOutside) {

                    // The pieces of the requested range not covered by the widest range; their
                    // widths are added for the closing clause.
                    List<FrequencyRange> nonOverlaps = widestRange.getComplementIn(desiredRange);
                    Frequency f = new Frequency("0.0");
                    for (FrequencyRange r : nonOverlaps) {
                        f.add(r.getWidth());
                    }
                    buff.append(", and ").append(f.normalize()).append(" lies outside of that.");

                } else {

                    buff.append('.');

                }

                // The closing advice is added only for a WARNING, which requires some overlap with
                // the receiver.
                if (severity.equals(FailureSeverity.WARNING)) {
                    
                    if (determineSeverity(ValidationPurpose.CERTIFY_READY_TO_USE).equals(FailureSeverity.ERROR)) {

                        buff .append("  While this is fine for now, you will need to adjust ")
                             .append("the sky frequency range for this IF pair so that at ")
                             .append("least some part of it falls within this receiver's ")
                             .append("range before using this configuration in an ")
                             .append("observation.");

                    } else {

                        buff .append("  While this is configuration is not optimal, you will ")
                             .append("be permitted to use it in an observation.");
                    }
                }
            
                return buff.toString();
            }
        }

        /**
         * Width of tgt that lies in outer but not in inner: each piece of outer left after
         * removing inner is intersected with tgt, and the widths are added. Example: inner 26–40
         * GHz, outer 25–42 GHz and tgt 25.5–41 GHz give the pieces 25–26 and 40–42, whose overlaps
         * with tgt are 0.5 and 1 GHz, for 1.5 GHz in total.
         */
        private Frequency calcOverlap(FrequencyRange inner, FrequencyRange outer, FrequencyRange tgt) {

            List<FrequencyRange> extensions = inner.getComplementIn(outer);
            Frequency f = new Frequency("0.0", FrequencyUnits.HERTZ);
            for(FrequencyRange e : extensions) {

                f.add(e.intersectWith(tgt).getWidth());

            }

            return f.normalize();
        }

        private String noSigSrcMsg() {
            return "PROGRAMMER ERROR: no signal source found.";
        }

        private String noOverlapMsg() {
            StringBuilder buff = new StringBuilder();
            buff.append("No part of the requested sky frequency range of ");
            buff.append(desiredRange);
            buff.append(" for IF pair ").append(ifPair);
            buff.append(" overlaps the receiver's ");
            // A null or empty list gives -1, so the nominal range is named; otherwise the last
            // listed extended range is named.
            int index = (extRanges == null) ? -1 : extRanges.size() - 1;
            if (index == -1) {
                buff.append("range of ").append(nominalRange);
            } else {
                buff.append("extended ").append(extRanges.get(index).getName());
                buff.append(" range of ").append(extRanges.get(index).getRange());
            }
            buff.append(". You will need to change your central frequency, ");
            buff.append("bandwidth, and/or receiver band.");
            
            return buff.toString();
        }

        private void setSeverity() {
            severity = determineSeverity(valPurpose);
        }
        
        /**
         * WARNING requires both an active receiver and some overlap with the widest range; every
         * other case is an ERROR.
         */
        private FailureSeverity determineSeverity(ValidationPurpose purpose) {
            
            return ((! noSignalSource) && (! completelyOutside)) ?
                                    FailureSeverity.WARNING : FailureSeverity.ERROR;
        }
        
    }
}
