/*
 * Runs a fixed list of checks over an EvlaWidarConfiguration, and each check is an inner class
 * that extends Validation with its own passesTest and displayMessage. makeValidationList builds
 * the list for one ValidationPurpose. Each check reaches the configuration through its container's
 * target. Several checks walk the configuration with visitors; others read basebands, subbands and
 * tuning specifications directly, and the pulsar checks hand off to separate validator classes.
 * The Resource given to setResource is shared with the checks that need it, and they read it only
 * when they run. Many checks keep fields that passesTest fills and displayMessage later reads, so
 * a message reflects the most recent test run.
 */
package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.evla.widar.cbeStatus.Cbe;
import edu.lorvero.evla.widar.cbeStatus.provider.CbeStatusProvider;
import edu.lorvero.evla.widar.cbeStatus.provider.CbeStatusProviderAllGood;
import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.DataRate;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.resource.CorrelationProductGroup;
import edu.lorvero.sss.model.resource.CorrelationProductGroupVisitor;
import edu.lorvero.sss.model.resource.CorrelatorBaseband;
import edu.lorvero.sss.model.resource.CorrelatorSubband;
import edu.lorvero.sss.model.resource.CorrelatorSubbandVisitor;
import edu.lorvero.sss.model.resource.Pulsar;
import edu.lorvero.sss.model.resource.PulsarObserving;
import edu.lorvero.sss.model.resource.PulsarPhaseBinning;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.ResourceComponentValidator;
import edu.lorvero.sss.model.resource.TuningSpecification;
import edu.lorvero.sss.util.StringUtil;
import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Validation container class for EvlaWidarConfiguration instances.
 *
 */
public class EvlaWidarConfigurationValidator
        extends AbstractValidator<EvlaWidarConfiguration>
            implements ResourceComponentValidator {

    /**
     * Starts null and is filled by setResource. The checks that get this object as their resource
     * provider read it when their test runs, not when they are built, so a later setResource still
     * takes effect.
     */
    private Resource resource = null;

    /**
     * Registers under this class's name and binds the validator to EvlaWidarConfiguration targets.
     */
    public EvlaWidarConfigurationValidator() {
        super(EvlaWidarConfigurationValidator.class.getName(), EvlaWidarConfiguration.class);
    }

    @Override
    public void setResource(Resource newResource) {
        this.resource = newResource;
    }

    @Override
    public Resource getResource() {
        return this.resource;
    }

    /**
     * Builds a new list on each call, in the order shown, and hands the same purpose to every
     * check. The receiver-limit, baseband-placement and subband-center checks get this object
     * twice: once as their container and once as the ResourceComponentValidator they ask for the
     * resource.
     */
    @Override
    protected List<Validation<EvlaWidarConfiguration>> makeValidationList(ValidationPurpose purpose) {
        List<Validation<EvlaWidarConfiguration>> validations = new ArrayList<Validation<EvlaWidarConfiguration>>();
        // One receiver-limits check per name; each looks up both the tuning specification and the
        // WIDAR baseband under that exact string.
        validations.add(new ReceiverLimitsValidation(this, this, purpose, "A0/C0"));
        validations.add(new ReceiverLimitsValidation(this, this, purpose, "B0/D0"));
        validations.add(new ReceiverLimitsValidation(this, this, purpose, "A1/C1"));
        validations.add(new ReceiverLimitsValidation(this, this, purpose, "A2/C2"));
        validations.add(new ReceiverLimitsValidation(this, this, purpose, "B1/D1"));
        validations.add(new ReceiverLimitsValidation(this, this, purpose, "B2/D2"));

        validations.add(new OnlyOneIntegrationTime(this, purpose));
        validations.add(new AtLeastOneChannel(this, purpose));
        validations.add(new UsingAll64BaselineBoardPairsValidation(this, purpose));

        validations.add(new BasebandPlacementValidation(this, this, purpose));

        // These subband-center checks are added only for the two names that end in 0.
        validations.add(new OsroValidations.SubbandCenterValidation(this, this, purpose, "A0/C0"));
        validations.add(new OsroValidations.SubbandCenterValidation(this, this, purpose, "B0/D0"));

        validations.add(new OsroExpValidations.SubbandCenterValidation(this, this, purpose, "A0/C0"));
        validations.add(new OsroExpValidations.SubbandCenterValidation(this, this, purpose, "B0/D0"));

        validations.add(new HasSubbandValidation(this, purpose));
        validations.add(new DataRateValidation(this, purpose));
        validations.add(new BlbpAllocationValidation(this, purpose));
        validations.add(new EachSubbandHasPairValidation(this, purpose));
        validations.add(new PBandFullPolarizationValidation(this, purpose));

        // Make sure frequency averaging is all the same for every subband
        validations.add(new FrequencyAveragingValidation(this, purpose));

        // The three pulsar checks each take their severity from the purpose and run independently
        // of one another.
        validations.add(new PulsarValidation(this, purpose));
        validations.add(new PulsarBinningValidation(this, purpose));
        validations.add(new PulsarObservingValidation(this, purpose));

        return validations;
    }

    /**
     * Its possible to have a resource that contains basebands but no
     * subbands in any of them.
     */
    private class AtLeastOneChannel extends Validation<EvlaWidarConfiguration> {

        /**
         * Severity is fixed at ERROR for every run.
         */
        protected AtLeastOneChannel(
                AbstractValidator<EvlaWidarConfiguration> validationContainer,
                ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            this.severity = FailureSeverity.ERROR;
        }

        @Override
        protected boolean passesTest() {
            // A new counter on each run keeps totals from earlier runs out of the sum.
            ChannelCountingVisitor counter = new ChannelCountingVisitor();
            // The walk reaches the target through the outer validator rather than through the
            // container. Passing needs a channel total of at least one across all product groups.
            EvlaWidarConfigurationValidator.this.target.host(counter);
            return 0 < counter.channelCount;
        }

        @Override
        protected String displayMessage() {
            return "This resource is defective: it has no channels. Add subbands or change " +
                    "the polarization mode or number of baseline board pairs of any existing " +
                    "subbands to fix.";
        }

        /**
         * Adds each group's spectral channel count to a running total; isDone is always false, so
         * no group is skipped. Example: groups of 64, 0 and 128 channels give 192, and the check
         * passes.
         */
        private class ChannelCountingVisitor implements CorrelationProductGroupVisitor {

            private int channelCount = 0;

            @Override
            public void visit(CorrelationProductGroup productGroup) {
                channelCount += productGroup.getSpectralChannels();
            }

            @Override
            public boolean isDone() {
                return false;  // no short circuit
            }
        }
    }

    private class OnlyOneIntegrationTime extends Validation<EvlaWidarConfiguration> {

        /**
         * Created by passesTest and read by displayMessage, so a message can only follow a test
         * run; before one it is null.
         */
        private HasMultipleIntegrationTimesVisitor visitor;

        protected OnlyOneIntegrationTime(
                AbstractValidator<EvlaWidarConfiguration> validationContainer,
                ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            this.severity = FailureSeverity.ERROR;
        }

        @Override
        protected boolean passesTest() {
            visitor = new HasMultipleIntegrationTimesVisitor();
            container.getTarget().host(visitor);
            return ! visitor.multipleIntegrationTimes;
        }

        @Override
        protected String displayMessage() {
            // Shows the reference time taken from the first group and the differing time, both
            // converted to seconds.
            return String.format(
                    "This resource has a mixture of different " +
                    "integration times (%ss and %ss), " +
                    "which is not currently permitted on a scan.",
                    formatSeconds(visitor.lastIntegrationTime),
                    formatSeconds(visitor.otherIntegrationTime));
        }

        private String formatSeconds(TimeDuration time) {
            return StringUtil.getInstance().formatNoScientificNotation(
                    time.toUnits(TimeUnits.SECOND), 1, 6);
        }

        /**
         * Compares each group's total integration time with the time of the first group it saw.
         */
        private class HasMultipleIntegrationTimesVisitor
                implements CorrelationProductGroupVisitor {

            private TimeDuration lastIntegrationTime = null;
            private boolean multipleIntegrationTimes = false;
            private TimeDuration otherIntegrationTime = null;

            @Override
            public void visit(CorrelationProductGroup productGroup) {
                // The first group visited sets the reference, so it always matches itself.
                if (lastIntegrationTime == null) {
                    lastIntegrationTime = productGroup.getTotalIntegrationTime();
                }
                // Example: times of 2 s, 2 s and 5 s. The third group differs, so the flag becomes
                // true, 5 s is kept as the other time, and isDone turns true.
                if (! lastIntegrationTime.equals(productGroup.getTotalIntegrationTime())) {
                    multipleIntegrationTimes = true;
                    otherIntegrationTime = productGroup.getTotalIntegrationTime();
                }
                else {
                    // A matching group clears the flag again, so the flag holds the outcome of the
                    // most recent comparison.
                    multipleIntegrationTimes = false;
                }
            }

            @Override
            public boolean isDone() {
                // Returns true once a mismatch has been recorded.
                return multipleIntegrationTimes;  // short circuit when found
            }
        }
    }

    private class HasSubbandValidation
            extends Validation<EvlaWidarConfiguration> {

        protected HasSubbandValidation(
                AbstractValidator<EvlaWidarConfiguration> validationContainer,
                ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            // Severity is fixed at ERROR; the purpose changes only whether the test can pass at
            // once.
            this.severity = FailureSeverity.ERROR;
        }

        @Override
        protected boolean passesTest() {
            // Always passes when the resource is being saved to the repository;
            // otherwise at least one baseband must contain a subband.
            boolean passes = this.purpose.equals(
                    ValidationPurpose.SAVE_IN_REPOSITORY);
            // Stops at the first baseband that has any subband. With no basebands, the loop does
            // nothing and the check fails unless the resource is being saved.
            if (!passes) {
                for (CorrelatorBaseband baseband
                        : container.getTarget().getBasebands() ) {
                    if (0 < baseband.getSubbandCount()) {
                        passes = true;
                        break;
                    }
                }
            }
            return passes;
        }

        @Override
        protected String displayMessage() {
            return "This resource has no subbands and cannot be used on a scan.";
        }
    }

    /**
     * Not all sky frequencies requested can be allocated individually.
     * This will check to see that the outputs (basebands) are at the
     * locations requested.
     */
    private class BasebandPlacementValidation
            extends Validation<EvlaWidarConfiguration> {

        /**
         * Expected and actual sky centers are keyed by signal name. Conversion errors are kept per
         * tuning specification name, logic problems hold the names that have an expected center
         * but no baseband, and failures hold the names whose centers differ. Sorted collections
         * keep the message listings in name order.
         */
        private final SortedMap<String, Frequency> bbCentersActual;
        private final SortedMap<String, Frequency> bbCentersExpected;
        private final ResourceComponentValidator resourceProvider;
        private final SortedMap<String, CoordinateConversionException> coordConvEx;
        private final SortedSet<String> logicProblems;
        private final SortedSet<String> failures;

        /**
         * The collections are created once and cleared by reset, so one instance can be tested
         * again and again.
         */
        protected BasebandPlacementValidation(
                AbstractValidator<EvlaWidarConfiguration> validationContainer,
                ResourceComponentValidator resourceProvider,
                ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            this.resourceProvider = resourceProvider;
            this.failures = new TreeSet<String>();
            this.bbCentersActual = new TreeMap<String, Frequency>();
            this.bbCentersExpected = new TreeMap<String, Frequency>();
            this.coordConvEx =
                    new TreeMap<String, CoordinateConversionException>();
            this.logicProblems = new TreeSet<String>();
            reset();
        }

        /**
         * Puts severity back to ERROR and empties everything left by a previous run.
         */
        private void reset() {
            this.severity = FailureSeverity.ERROR;
            failures.clear();
            bbCentersActual.clear();
            bbCentersExpected.clear();
            coordConvEx.clear();
            logicProblems.clear();
        }

        @Override
        protected boolean passesTest() {
            boolean passes;
            // A bypassed run passes without calling reset, so it leaves the collections as they
            // were.
            if (!OsroValidations.looksNormal(resourceProvider.getResource())) {
            // Bypassed for resources that don't look normal
                passes = true;
            }
            else {
                reset();
                EvlaWidarConfiguration widar = container.getTarget();
                // The signal source must be an EvlaAntennaElectronics; any other type throws
                // ClassCastException here.
                EvlaAntennaElectronics antElec =
                        (EvlaAntennaElectronics) widar.getSignalSource();
                // Null and dormant tuning specifications add no expected center and so are never
                // compared.
                for (TuningSpecification ts : antElec.getTuningSpecs()) {
                    if (null != ts  &&  !ts.isDormant()) {
                        Date timeTunedAt =
                                antElec.getTimeOfMostRecentAutoTuning();
                        try {
                            FrequencyRange bounds =
                                    antElec.getTuningLimits(ts.getName());
                            // A name ending in "0" selects the 8-bit bandwidth and any other name
                            // selects the 3-bit bandwidth. For example, "A0/C0" uses BW_8_BIT and
                            // "A1/C1" uses BW_3_BIT.
                            boolean is8Bit = ts.getName().endsWith("0");
                            Frequency bw = is8Bit
                                    ? EvlaTunerAbs.BW_8_BIT
                                    : EvlaTunerAbs.BW_3_BIT;
                            // The expected center is computed from the specification's tuning
                            // limits, the chosen bandwidth and the time of the latest auto-tuning.
                            Frequency expectedSkyCenter =
                                    ts.calcCenterTuningFrequency(
                                            bounds, bw, timeTunedAt);
                            bbCentersExpected.put(
                                    ts.getName(), expectedSkyCenter);
                        }
                        catch (CoordinateConversionException cce) {
                            // The error is recorded under the specification's name and the loop
                            // goes on, so every specification is tried.
                            coordConvEx.put(ts.getName(), cce);
                        }
                        catch (IllegalArgumentException iaex) {
                            // Treat argument errors from the tuning calculation
                            // like coordinate conversion failures.
                            coordConvEx.put(ts.getName(), new CoordinateConversionException(iaex.getMessage(), iaex));
                        }
                    }
                }
                // Actual centers come from each WIDAR baseband's proxied range. Expected and
                // actual values pair up only when the baseband and the tuning specification have
                // the same name.
                for (WidarBaseband bb : widar.getWidarBasebands()) {
                    bbCentersActual.put(
                            bb.getName(),
                            bb.getProxiedRange().getCenterFrequency());
                }
                // Any conversion error fails the check outright, and the center comparison is
                // skipped.
                passes = coordConvEx.isEmpty();
                if (passes) {
                    for (String signalName : bbCentersExpected.keySet()) {
                        Frequency actualSkyCenter =
                                bbCentersActual.get(signalName);
                        if (null != actualSkyCenter) {
                            // Both centers are converted to millihertz and truncated to long, so
                            // they must agree to the whole millihertz. For example, 3.000000001
                            // GHz is 3,000,000,001,000 mHz against 3,000,000,000,000 mHz for 3
                            // GHz, which is a failure.
                            long mHzActual = actualSkyCenter
                                    .toUnits(FrequencyUnits.MILLIHERTZ).longValue();
                            long mHzExpected = bbCentersExpected
                                    .get(signalName)
                                    .toUnits(FrequencyUnits.MILLIHERTZ)
                                    .longValue();
                            if (mHzActual != mHzExpected) {
                                failures.add(signalName);
                            }
                        }
                        else {
                            // An expected center with no matching baseband is recorded as a logic
                            // problem, not as a placement failure.
                            logicProblems.add("No signal from antenna for " + signalName + ".");
                        }
                    }
                    // Passes only when no center differed and no baseband was missing.
                    passes = (failures.isEmpty() && logicProblems.isEmpty());
                }
            }
            return passes;
        }

        @Override
        protected String displayMessage() {
            // Reports only one kind of problem, in this order of priority: logic problems, then
            // conversion errors, then misplaced outputs with their requested and actual centers.
            StringBuilder msg = new StringBuilder();
            if (!logicProblems.isEmpty()) {
                msg.append("One or more PROGRAMMER ERRORs found:");
                for (String problem : logicProblems) {
                    msg.append("  ").append(problem);
                }
            }
            else {
                if (!coordConvEx.isEmpty()) {
                    msg.append("There was a problem converting the Doppler tracking position information");
                    msg.append(" for one or more Sampler Outputs.  ");
                    msg.append("The following is a list of the names of the problematic outputs");
                    msg.append(" and associated messages from the coordinate system conversion logic.");
                    for (String pairName : coordConvEx.keySet()) {
                        msg.append("  ").append(pairName)
                                .append(": ")
                                .append(coordConvEx.get(pairName).getMessage());
                    }
                    return msg.toString();
                }
                msg.append("The tuning logic was unable to place one or more Sampler");
                msg.append(" Outputs where you requested.  ");
                msg.append("If there are other messages about these Sampler Outputs on your screen, ");
                msg.append("first handle those and this problem may disappear. ");
                msg.append("If there are not any other messages, it is likely that for your ");
                msg.append("particular configuration the frequencies you requested are too far apart ");
                msg.append("for the tuning system.  Try more closely spaced frequencies.");
                // Every failure name has an entry in both maps, because a name is added only after
                // both lookups succeeded.
                for (String pairName : failures) {
                    msg.append("  ").append(pairName);
                    msg.append(": requested = ");
                    msg.append(bbCentersExpected.get(pairName).normalize().toString(1, 9));
                    msg.append(", actual = ");
                    msg.append(bbCentersActual.get(pairName).normalize().toString(1, 9));
                    msg.append('.');
                }
            }
            return msg.toString();
        }
    }

    /**
     * This validation checks to make sure that any sky frequency position
     * requested is within the receiver band limits.  It allows a margin
     * before and after the nominal band edges that is proportional to the
     * width of the band.
     */
    private class ReceiverLimitsValidation
            extends Validation<EvlaWidarConfiguration> {

        /**
         * band and the two limits are filled by passesTest and used by displayMessage. The subband
         * lists keep the order of the walk.
         */
        private final String specName;
        private ReceiverBand band;
        private Frequency limitLow;
        private Frequency limitHigh;
        private final List<WidarSubband> tooLowSubbands;
        private final List<WidarSubband> tooHighSubbands;
        private final ResourceComponentValidator resourceProvider;

        protected ReceiverLimitsValidation(
                AbstractValidator<EvlaWidarConfiguration> validationContainer,
                ResourceComponentValidator resourceProvider,
                ValidationPurpose reasonForValidation,
                String specificationName) {
            super(validationContainer, reasonForValidation);
            this.resourceProvider = resourceProvider;
            this.specName = specificationName;
            this.tooLowSubbands = new ArrayList<WidarSubband>();
            this.tooHighSubbands = new ArrayList<WidarSubband>();
            reset();
        }

        /**
         * Clears band and the limits as well as the lists, so a run that skips the range check
         * leaves nothing from an earlier run.
         */
        private void reset() {
            this.band = null;
            this.limitLow = null;
            this.limitHigh = null;
            this.tooLowSubbands.clear();
            this.tooHighSubbands.clear();
        }

        /**
         * Passes without looking at any subband when the specification is missing or dormant, when
         * the baseband is missing or empty, or when looksLikeOsroOriginal reports true, because
         * both lists stay empty after reset.
         */
        @Override
        protected boolean passesTest() {
            reset();

            EvlaWidarConfiguration widar = container.getTarget();
            EvlaAntennaElectronics antElec =
                    (EvlaAntennaElectronics)widar.getSignalSource();
            TuningSpecification ts = antElec.getTuningSpec(this.specName);
            WidarBaseband bb = widar.getWidarBaseband(this.specName);
            if (null != ts
                    && !ts.isDormant()
                    && null != bb
                    && 0 < bb.getSubbandCount()) {
                if (!OsroValidations.looksLikeOsroOriginal(resourceProvider.getResource())) {
                    // Bypassed for resources that look like OSRO originals
                    this.band = antElec.getActiveReceivers().first();
                    FrequencyRange nominalRange = this.band.getNominalRange();
                    this.limitLow = nominalRange.getLowFrequency();
                    this.limitHigh = nominalRange.getHighFrequency();
                    // n is the nominal width in megahertz divided by 1000. Example: a 1000 MHz
                    // width gives n = 1.0, and 40 × 1.0 / 1000 gives 0.04, which goes to the
                    // Frequency constructor in its default units. Dividing by 1000 always gives an
                    // exact result, so BigDecimal.divide does not throw here.
                    double n = nominalRange.getWidth()
                            .toUnits(FrequencyUnits.MEGAHERTZ)
                            .divide(BigDecimal.valueOf(1000))
                            .doubleValue();
                    Frequency outsideNominal = new Frequency(
                            new BigDecimal(40 * n).divide(BigDecimal.valueOf(1000)));
                    // The nominal range is widened by the same margin at both ends.
                    Frequency adjustedLow = this.limitLow.subtract(outsideNominal);
                    Frequency adjustedHigh = this.limitHigh.add(outsideNominal);
                    for (WidarSubband sb : bb.getWidarSubbands()) {
                        FrequencyRange sbSkyRange = sb.getProxiedRange();
                        // A subband below the low edge is listed only as too low, even if its high
                        // edge is also beyond the high limit.
                        if (sbSkyRange.getLowFrequency().compareTo(adjustedLow) < 0) {
                            this.tooLowSubbands.add(sb);
                        }
                        else if (sbSkyRange.getHighFrequency().compareTo(adjustedHigh) > 0) {
                            this.tooHighSubbands.add(sb);
                        }
                    }
                }
            }
            return this.tooLowSubbands.isEmpty() && this.tooHighSubbands.isEmpty();
        }

        /**
         * Quotes the nominal limits, not the widened ones the test used. It relies on band having
         * been set by a failing passesTest.
         */
        @Override
        protected String displayMessage() {
            StringBuilder msg = new StringBuilder();
            msg.append("Part of Sampler Output ").append(this.specName);
            msg.append(" lies outside the nominal range of the ");
            msg.append(this.band.getDisplayName()).append("-band receiver. ");
            if (!this.tooLowSubbands.isEmpty()) {
                appendTooLowMsg(msg);
            }
            if (!this.tooHighSubbands.isEmpty()) {
                appendTooHighMsg(msg);
            }
            return msg.toString();
        }

        private void appendTooLowMsg(StringBuilder msg) {
            msg.append("The nominal lower limit is ").append(this.limitLow);
            msg.append(". The following subbands have low edges below this value:");
            for (WidarSubband sb : this.tooLowSubbands) {
                msg.append(' ').append(getText(sb)).append(',');
            }
            // The loop leaves a trailing comma, which is removed here. The callers run this only
            // when the list is not empty, so a comma is always there to remove.
            msg.deleteCharAt(msg.length() - 1);
            msg.append('.');
        }

        private void appendTooHighMsg(StringBuilder msg) {
            msg.append("The nominal upper limit is ").append(this.limitHigh);
            msg.append(". The following subbands have high edges above this value:");
            for (WidarSubband sb : this.tooHighSubbands) {
                msg.append(' ').append(getText(sb)).append(',');
            }
            msg.deleteCharAt(msg.length() - 1);
            msg.append('.');
        }

        /**
         * Gives the name followed by the id in parentheses, such as "X(3)" for name "X" and id 3,
         * or the id alone when the name is null or empty.
         */
        private String getText(WidarSubband sb) {
            String sbName = sb.getName();
            String text;
            if (null != sbName && !sbName.isEmpty()) {
                text = sbName + "(" + sb.getSbId() + ")";
            }
            else {
                text = (sb.getSbId() + "");
            }
            return text;
        }
    }

    /**
     * Public and static, so it can be built without an outer validator instance.
     */
    public static class DataRateValidation extends Validation<EvlaWidarConfiguration> {
        
        /**
         * Thresholds are compared with DataRate.compareTo. A rate equal to a threshold counts as
         * within it.
         */
        public static final DataRate MAX_DATA_RATE_SUGGESTED = new DataRate("25.0");
        public static final DataRate MAX_DATA_RATE = new DataRate("60.0");
        
        /** After passesTest() is called, indicates whether the maximum data rate was exceeded. */
        private boolean maxViolated;

        public DataRateValidation(AbstractValidator<EvlaWidarConfiguration> parent,
                ValidationPurpose purpose) {
            super(parent, purpose);
        }
        
        private DataRate getDataRate() {
            return container.getTarget().getDataRate();
        }

        @Override
        protected boolean passesTest() {
            this.maxViolated = false;
            
            DataRate dataRate = getDataRate();
            // Example: 40.0 fails the suggested limit but stays under 60.0, so severity is WARNING
            // and maxViolated is false. 70.0 also fails, with maxViolated true. Both branches set
            // WARNING; only maxViolated tells them apart, and displayMessage uses it to pick the
            // text.
            boolean passes = (dataRate.compareTo(MAX_DATA_RATE_SUGGESTED) <= 0);
            if (!passes) {
                if (dataRate.compareTo(MAX_DATA_RATE) <= 0) { 
                    this.severity = FailureSeverity.WARNING;
                }
                else {
                    this.severity = FailureSeverity.WARNING;
                    this.maxViolated = true;
                }
            }
            return passes;
        }

        @Override
        protected String displayMessage() {
            StringBuilder msg = new StringBuilder();
            msg.append("The data rate of this correlator setup, ");
            // The current rate is fetched again and rounded to one decimal place for display.
            msg.append(getDataRate().round(1).toString());
            if (maxViolated) {
                msg.append(", exceeds the currently allowed maximum of ");
                msg.append(MAX_DATA_RATE.toString());
                msg.append(". ");
                msg.append("Reduce the data rate if this Resident Shared Risk ");
                msg.append("mode has not been approved by the observatory explicitly.");
            }
            else {
                msg.append(", while below the currently allowed maximum of ");
                msg.append(MAX_DATA_RATE.toString());
                msg.append(", is greater than the suggested rate of ");
                msg.append(MAX_DATA_RATE_SUGGESTED.toString());
                msg.append(". ");
                msg.append("This is allowed if this was requested and approved ");
                msg.append("during the proposal submission and allocation process.");
            }
            return msg.toString();
        }
    }
    
    private static class EachSubbandHasPairValidation extends Validation<EvlaWidarConfiguration> {

    	public EachSubbandHasPairValidation(
                AbstractValidator<EvlaWidarConfiguration> parent,
                ValidationPurpose purpose) {
            super(parent, purpose);
            // Severity is fixed at WARNING.
            this.severity = FailureSeverity.WARNING;
    	}
    	
		@Override
		protected boolean passesTest() {
			// A new CbeStatusProviderAllGood is made on each run, and the Cbe it fetches goes into
			// the full station input/output conversion. The result of the conversion is discarded.
			// Only an IllegalArgumentException fails the check; any other exception propagates.
			boolean passesTest = true;
			try {
				EvlaWidarConfiguration config = container.getTarget();
				CbeStatusProvider provider = new CbeStatusProviderAllGood();
				Cbe cbe = provider.fetch();
				config.toVciStationInputOutput(false, cbe);
			} catch (IllegalArgumentException iae) {
				passesTest = false;
			}
			return passesTest;
		}
		
		@Override
		protected String displayMessage() {
			String msg = "One or more subbands were not assigned a baseline board pair with your current resource. " +
					"Please check that you have not tried to specify too many subbands, subbands are consecutive, and " +
					"that you have specified some subbands as 'sacrificial' ones.  You may also have been the victim of " +
					"what we call the 'zero-channel' bug.  If you don't see a normal SB report on this tab, this is " +
					"likely the case;  please re-import the original resource with the bulk edit feature tab of the SB and" +
					" try again. For additional help, please contact the Observatory Helpdesk (https://helpdesk.example) under " +
					"the VLA Observing department.";
			return msg;
		}
	}
    
    /**
     * Check to make sure the allocation of Blbp will succeed 
     * there is the potential for 64 baseline board pairs to NOT be allocated.  
     *
     */
    private static class BlbpAllocationValidation extends Validation<EvlaWidarConfiguration> {

    	/**
    	 * Messages from the latest allocation; null until passesTest has run.
    	 */
    	private List<String> allocMsgs = null;
    	
    	public BlbpAllocationValidation(
                AbstractValidator<EvlaWidarConfiguration> parent,
                ValidationPurpose purpose) {
            super(parent, purpose);
        }

    	  @Override
          protected boolean passesTest() {
    		  // Severity is WARNING when saving to the repository and ERROR otherwise, and
    		  // displayMessage picks its closing sentence from it.
    		  this.severity =  this.purpose.equals(
      	                    ValidationPurpose.SAVE_IN_REPOSITORY) ? FailureSeverity.WARNING : FailureSeverity.ERROR;
              BlbpPool blbp = container.getTarget().getBaselineBoardPool();
    		  // The pool is cleaned before assignBlbps on every run.
    		  blbp.clean();
              BlbpAssignments blbpAllocation = blbp.assignBlbps();
              allocMsgs = blbpAllocation.getMessages();
              // Any allocation message at all fails the check.
              return allocMsgs.isEmpty();
    	  }
    	  
    	  @Override
          protected String displayMessage() {
              StringBuilder msg = new StringBuilder();
              msg.append("The baseline board pair allocation reported the following: {");
              for( String s: allocMsgs)
              	msg.append(s).append(" ");
              msg.append("}  ");
              if (this.severity.equals(FailureSeverity.WARNING)) {
                  msg.append("You are permitted to save this resource in your catalog ");
                  msg.append("but may not use it in an observation until these problems are addressed.");
              } else {
                  msg.append("Because of this you may not use this resource on a scan.");
              }
              return msg.toString();
          }	  
    }
    
    private static class PBandFullPolarizationValidation extends Validation<EvlaWidarConfiguration> {
    	
    	public PBandFullPolarizationValidation(AbstractValidator<EvlaWidarConfiguration> parent,
                ValidationPurpose purpose) {
    		super(parent, purpose);
    	}
    	
    	/**
    	 * Reduces a collection of Stokes parameters to a label. Any parameter other than YY, XX,
    	 * YX and XY makes the result "". Example: {XX, YY, XY} lacks YX, so it is DUAL rather than
    	 * FULL; {XY} alone gives "".
    	 */
    	private String inferFrom(Collection<StokesParameter> sp) {
    		boolean yy = false;
    		boolean xx = false;
    		boolean yx = false;
    		boolean xy = false;
    		boolean other = false;
    		for (StokesParameter p : sp) {
    			yy = yy || p == StokesParameter.YY;
    			xx = xx || p == StokesParameter.XX;
    			yx = yx || p == StokesParameter.YX;
    			xy = xy || p == StokesParameter.XY;
    			other = other || (p != StokesParameter.YY) && (p != StokesParameter.XX)
    					&& (p != StokesParameter.YX) && (p != StokesParameter.XY);
    		}
    		// Tested from the most complete set to the least, because a FULL set would also
    		// satisfy the DUAL test.
    		if (yy && xx && yx && xy && !other) {
    			return "FULL";
    		}
    		if (yy && xx && !other) {
    			return "DUAL";
    		}
    		if (yy && !other) {
    			return "YY";
    		}
    		if (xx && !other) {
    			return "XX";
    		}
    		return "";
    	}
    	
    	 @Override
         protected boolean passesTest() {
    		 // Severity is fixed at WARNING, and only a P-band first active receiver is checked.
    		 this.severity = FailureSeverity.WARNING;
    		 ReceiverBand receiver = container.getTarget().getSignalSource().getActiveReceivers().first();
    		 if (ReceiverBand.EVLA_P.equals(receiver)) {
    			 List<WidarBaseband> basebands = container.getTarget().getWidarBasebands();
    			 for (WidarBaseband baseband : basebands) {
    				 for (WidarSubband subband : baseband.getWidarSubbands()) {
    					 if (!subband.getCorrelationProductGroups().isEmpty()) {
    						 // Only each subband's first correlation product group is looked at.
    						 // Subbands without groups are skipped, and the first FULL subband
    						 // fails the check at once.
    						 String pMode = inferFrom(subband.getCorrelationProductGroups().get(0).getPolarizationProducts());
    						 if ("FULL".equals(pMode)) {
    							 return false;
    						 }
    					 }
    				 }
    			 }
    		 }
    		 return true;
    	 }
    	 
    	 @Override
         protected String displayMessage() {
    		 return "There is no calibration scheme for polarimetric P band observations;" +
    		        " the included cross-hand correlations should be used for flagging only.";
    	 }
    }

    /**
     * We need to warn users if their requested resource requires 64 baseline
     * board pairs since that will make it *very* difficult to schedule.
     */
    private static class UsingAll64BaselineBoardPairsValidation
    		extends Validation<EvlaWidarConfiguration> {

    	/**
    	 * Created by passesTest and read by displayMessage.
    	 */
    	private BlbpExaminer examiner;

    	public UsingAll64BaselineBoardPairsValidation(
                AbstractValidator<EvlaWidarConfiguration> parent,
                ValidationPurpose purpose) {
            super(parent, purpose);
        }

		@Override
		protected boolean passesTest() {
			this.examiner = new BlbpExaminer();
			// The casts pick which host overload runs. The first walk visits subbands and the
			// second visits product groups, and the same examiner gathers both.
			container.getTarget().host((CorrelatorSubbandVisitor)this.examiner);
            container.getTarget().host((CorrelationProductGroupVisitor)this.examiner);
			// Passes only below 64; exactly 64 fails. Only subbands with priority 0 add to the
			// count.
			return this.examiner.blbpsRequired < 64;
		}

		@Override
		protected String displayMessage() {
			String msg = "This setup requires 64 baseline board pairs. "
					 + "This may limit the schedulability of the observations "
					 + "with this resource if not all are available. ";
			// Example: 64 subbands, none with a priority, asks for a non-essential subband. 40
			// subbands with no recirculation suggests recirculation. Every other case asks for
			// both.
			if (this.examiner.subbandsUsed == 64
					&& !this.examiner.usesSubbandPriorities) {
				msg = msg + "Please designate at least one subband as non-essential.";
			}
			else if (this.examiner.subbandsUsed < 64
					&& !this.examiner.usesRecirculation) {
				msg = msg + "Consider using recirculation.";
			}
			else {
				msg = msg + "Please designate at least one subband as non-essential and/or use recirculation.";
			}
			return msg;
		}

		private class BlbpExaminer implements CorrelatorSubbandVisitor,
				CorrelationProductGroupVisitor {

			int blbpsRequired = 0;
			int subbandsUsed = 0;
			boolean usesRecirculation = false;
			boolean usesBlbpStacking = false;
			boolean usesSubbandPriorities = false;

			@Override
			public void visit(CorrelationProductGroup cpg) {
				WidarCorrelationProductGroup correlationProductGroup =
						(WidarCorrelationProductGroup)cpg;

				// Recirculation counts as used when any group's recirculation factor is above 1.
				if (1 < correlationProductGroup.getIntegrationTime().getRecirculationFactor()) {
					this.usesRecirculation = true;
				}
			}

			@Override
			public void visit(CorrelatorSubband sb) {
				WidarSubband subband = (WidarSubband)sb;
				++this.subbandsUsed;
				if (0 != subband.getPriority()) {
					this.usesSubbandPriorities = true;
				}
				if (1 < subband.getBlbpCount()) {
					this.usesBlbpStacking = true;
				}
				// Example: subbands with priorities 0, 0 and 2 and baseline board pair counts 32,
				// 32 and 8 need 64, because the priority-2 subband adds nothing, so the check
				// fails.
				this.blbpsRequired += (0 == subband.getPriority())
						? subband.getBlbpCount() : 0;
			}

			@Override
			public boolean isDone() {
				// Never stops early, so every subband and group is counted.
				return false;
			}

		}
    }

    /**
     * Make sure that frequency averaging is the same for every subband
     *
    */
    public static class FrequencyAveragingValidation extends Validation<EvlaWidarConfiguration> {

        public FrequencyAveragingValidation(AbstractValidator<EvlaWidarConfiguration> parent,
                ValidationPurpose purpose) {
            super(parent, purpose);
        }

        /**
         * Collects the values from every subband of every baseband in walk order. The list is new
         * on each call, so the null replacement in passesTest does not touch the subbands.
         */
        private List<String> getFrequencyAveragingValues() {
            List<String> freqAvgValues = new ArrayList<String>();
            for (WidarBaseband bb : container.getTarget().getWidarBasebands()) {
                for (WidarSubband sb : bb.getWidarSubbands()) {
                	freqAvgValues.add(sb.getFrequencyAveraging());
                }
            }
            return freqAvgValues;
        }

        @Override
        protected boolean passesTest() {
            // Adjacent values are compared, and equality passes along the chain, so all values
            // match only when every neighbouring pair matches. With zero or one value, the loop
            // never runs and the check passes.
            boolean passes = true;
            List<String> values = getFrequencyAveragingValues();
            //if any values don't match, set passes to false
            for (int i = 0; i < values.size() - 1; i++) {
            	// A null becomes "0", so a missing value matches an explicit "0".
            	if (values.get(i) == null) {
            		values.set(i, "0");
            	}
            	if (values.get(i+1) == null) {
            		values.set(i+1, "0");
            	}
            	// The comparison is on text, so "2" and "2.0" count as different.
            	int compare = values.get(i).compareTo(values.get(i+1));
            	if (compare != 0) {
            		passes = false;
            		break;
            	}
            }
            return passes;
        }

        @Override
        protected String displayMessage() {
            return "If using frequency averaging, all resource subbands must have the same averaging factor. i.e. the same number of channels/subband and MHz/subband";
        }
    }

    /**
     * Make sure the constant pulsar period is acceptable
     */
    private static class PulsarValidation extends Validation<EvlaWidarConfiguration> {

        /**
         * Messages from the latest run; null until passesTest has run.
         */
        private List<String> allocMsgs = null;

        public PulsarValidation(
                AbstractValidator<EvlaWidarConfiguration> parent,
                ValidationPurpose purpose) {
            super(parent, purpose);
        }

        @Override
        protected boolean passesTest() {
            // Severity follows the purpose, and the message list is renewed on every run.
            this.severity =  this.purpose.equals(
                    ValidationPurpose.SAVE_IN_REPOSITORY) ?
                            FailureSeverity.WARNING :
                            FailureSeverity.ERROR;
            Pulsar pulsar = container.getTarget().getPulsar();
            this.allocMsgs = new ArrayList<String>();
            boolean pulsarValid = true;

            EvlaWidarConfigurationPulsarValidator val =
                    new EvlaWidarConfigurationPulsarValidator();

            List<String> constPeriodErrors = new ArrayList<String>();
            // The constant period is checked only when a pulsar exists and is not set from a par
            // file; otherwise the empty list lets the check pass.
            if (pulsar != null && !pulsar.isParFile()) {
                double period = pulsar.getConstPeriod();
                constPeriodErrors = val.validateConstantPeriod(
                        container.getTarget(),
                        period);
            }

            if (!constPeriodErrors.isEmpty()) {
                pulsarValid = false;
                this.allocMsgs.addAll(constPeriodErrors);
            }

            return pulsarValid;
        }

        @Override
        protected String displayMessage() {
            // Lists each message followed by a space inside braces, then adds a closing sentence
            // chosen by severity.
            StringBuilder msg = new StringBuilder();

            msg.append("Phase Binning Bin Count reported the following: {");
            allocMsgs.forEach(s -> msg.append(s).append(" "));
            msg.append("}  ");
            if (severity.equals(FailureSeverity.WARNING)) {
                msg.append("You are permitted to save this resource in your catalog ");
                msg.append("but may not use it in an observation until these problems are addressed.");
            } else {
                msg.append("Because of this you may not use this resource on a scan.");
            }
            return msg.toString();
        }
    }

    /**
     * Make sure the number of bins is acceptable
     */
    private static class PulsarBinningValidation extends Validation<EvlaWidarConfiguration> {

        /**
         * Messages from the latest run; null until passesTest has run.
         */
        private List<String> allocMsgs = null;

        public PulsarBinningValidation(
                AbstractValidator<EvlaWidarConfiguration> parent,
                ValidationPurpose purpose) {
            super(parent, purpose);
        }

        @Override
        protected boolean passesTest() {
            this.severity =  this.purpose.equals(
                    ValidationPurpose.SAVE_IN_REPOSITORY) ?
                            FailureSeverity.WARNING :
                            FailureSeverity.ERROR;
            Pulsar pulsar = container.getTarget().getPulsar();
            this.allocMsgs = new ArrayList<String>();
            boolean phaseBinningValid = true;

            // Passes when there is no pulsar, binning is off, or there is no phase binning
            // specification.
            if (pulsar != null) {
                if (pulsar.isBinningEnabled()) {
                    PulsarPhaseBinning phaseSpec = pulsar.getPulsarPhaseBinning();
                    if (phaseSpec != null) {
                        int numBins = phaseSpec.getNumBins();

                        EvlaWidarConfigurationPulsarBinningValidator val =
                                new EvlaWidarConfigurationPulsarBinningValidator();
                        // All three checks always run, and their messages are kept in this order:
                        // bin count, channel count, recirculation.
                        List<String> binCountErrors = val.validateNumBins(
                                container.getTarget(),
                                numBins);
                        List<String> channelCountErrors = val.validateChannelCount(
                                container.getTarget());
                        List<String> recirculationErrors = val.validateNoRecirculation(
                                container.getTarget());

                        if (!binCountErrors.isEmpty() || !channelCountErrors.isEmpty() ||
                                !recirculationErrors.isEmpty()) {
                            this.allocMsgs.addAll(binCountErrors);
                            this.allocMsgs.addAll(channelCountErrors);
                            this.allocMsgs.addAll(recirculationErrors);
                            phaseBinningValid = false;
                        }
                    }
                }
            }

            return phaseBinningValid;
        }

        @Override
        protected String displayMessage() {
            // Same layout as the other pulsar messages: braces around the collected messages, then
            // a sentence chosen by severity.
            StringBuilder msg = new StringBuilder();

            msg.append("Phase Binning Bin Count reported the following: {");
            allocMsgs.forEach(s -> msg.append(s).append(" "));
            msg.append("}  ");
            if (severity.equals(FailureSeverity.WARNING)) {
                msg.append("You are permitted to save this resource in your catalog ");
                msg.append("but may not use it in an observation until these problems are addressed.");
            } else {
                msg.append("Because of this you may not use this resource on a scan.");
            }
            return msg.toString();
        }
    }

    /**
     * Make sure the pulsar observing settings are acceptable
     */
    private static class PulsarObservingValidation extends Validation<EvlaWidarConfiguration> {

        /**
         * Messages from the latest run; null until passesTest has run.
         */
        private List<String> allocMsgs = null;

        public PulsarObservingValidation(
                AbstractValidator<EvlaWidarConfiguration> parent,
                ValidationPurpose purpose) {
            super(parent, purpose);
        }

        @Override
        protected boolean passesTest() {
            this.severity =  this.purpose.equals(
                    ValidationPurpose.SAVE_IN_REPOSITORY) ?
                            FailureSeverity.WARNING :
                            FailureSeverity.ERROR;
            Pulsar pulsar = container.getTarget().getPulsar();
            this.allocMsgs = new ArrayList<String>();
            boolean pulsarObservingValid = true;

            // Passes when there is no pulsar or pulsar observing is not enabled.
            if (pulsar != null) {
                if (pulsar.isObservingEnabled()) {
                    PulsarObserving pulseObs = pulsar.getPulsarObserving();
                    if (pulseObs != null) {
                        EvlaWidarConfigurationPulsarObservingValidator val =
                                new EvlaWidarConfigurationPulsarObservingValidator();

                        // Each of the six settings is checked on its own. All six run even when an
                        // earlier one reports errors, and their messages are kept in this order.
                        int chanCount = pulseObs.getChannelCount();
                        List<String> chanCountErrors = val.validateChannelCount(chanCount);

                        int savedCount = pulseObs.getPolarizationProductsSavedCount();
                        List<String> savedCountErrors =
                                val.validatePolarizationProductsSavedCount(savedCount);

                        double dumpTime = pulseObs.getFoldingDumpTime();
                        List<String> dumpTimeErrors = val.validateDumpingTime(dumpTime);

                        int outputBitCount = pulseObs.getOutputBitCount();
                        List<String> outputBitErrors = val.validateOutputBins(outputBitCount);

                        int binCount = pulseObs.getPulsePhaseBinCount();
                        List<String> binCountErrors = val.validatePulsePhaseBinCount(binCount);

                        double timeRes = pulseObs.getTimeResolution();
                        List<String> timeResErrors = val.validateTimeResolution(timeRes);

                        if (!chanCountErrors.isEmpty() || !savedCountErrors.isEmpty() ||
                                !dumpTimeErrors.isEmpty() || !outputBitErrors.isEmpty() ||
                                !binCountErrors.isEmpty() || !timeResErrors.isEmpty()) {
                            this.allocMsgs.addAll(chanCountErrors);
                            this.allocMsgs.addAll(savedCountErrors);
                            this.allocMsgs.addAll(dumpTimeErrors);
                            this.allocMsgs.addAll(outputBitErrors);
                            this.allocMsgs.addAll(binCountErrors);
                            this.allocMsgs.addAll(timeResErrors);
                            pulsarObservingValid = false;
                        }
                    } else {
                        // Observing that is enabled but has no configuration fails with one fixed
                        // message.
                        List<String> missingErrors = new ArrayList<String>();
                        missingErrors.add("Missing pulsar observing configuration");
                        this.allocMsgs.addAll(missingErrors);
                        pulsarObservingValid = false;
                    }
                }
            }

            return pulsarObservingValid;
        }

        @Override
        protected String displayMessage() {
            // Same layout as the other pulsar checks, with its own header text.
            StringBuilder msg = new StringBuilder();

            msg.append("Pulsar Observing reported the following: {");
            allocMsgs.forEach(s -> msg.append(s).append(" "));
            msg.append("}  ");
            if (severity.equals(FailureSeverity.WARNING)) {
                msg.append("You are permitted to save this resource in your catalog ");
                msg.append("but may not use it in an observation until these problems are addressed.");
            } else {
                msg.append("Because of this you may not use this resource on a scan.");
            }
            return msg.toString();
        }
    }
}
