/*
 * Reads a plain-text list of EVLA WIDAR resources, one per data line, and turns each valid line
 * into a configured Resource. read() runs a ParsingHelper over the input and passes each data line
 * to readResourceLine, which parses the leading resource columns and then one column per baseband
 * pair into BbPair records. If parsing raised no error, configureResource tunes the antenna
 * electronics, builds WIDAR subbands through an OsroExpandedConfigurationHelper and then checks
 * the result against the request. Only resources that pass every check are kept, and the parse
 * errors stay readable after read() returns.
 */
package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.SummedArray;
import ca.selmetor.widar.jaxb.vci.Vdif;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencySpectrum;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.ParsingHelper;
import edu.lorvero.sss.model.ParsingHelperClient;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.SummedArrayMode;
import edu.lorvero.sss.model.resource.TuningSpecification;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Text reader for the baseband-pair syntax. Its state is split between per-read fields, rebuilt by
 * reset() and mostly dropped at the end of read(), and per-line fields (resource, bbPairs) that
 * each call to readResourceLine replaces or clears.
 */
class Vex2OptTextReader
    extends Vex2OptReader 
    implements ParsingHelperClient {

    /**
     * Used only to warn on a failed close and to log expected-versus-actual values when a
     * verification check fails.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Vex2OptTextReader.class);

    // these need to be reset for each input to be read.
    private final List<Resource> goodResources; 

    /**
     * Names accepted so far in the current read, so that duplicates are caught across all lines
     * and not only within one line; it is null outside read().
     */
    private Set<String> resourceNames;
    /**
     * Wraps the caller's Reader only while read() runs; getLineNumberReader hands it to the
     * ParsingHelper client side and returns null outside read().
     */
    private LineNumberReader lineReader;

    /**
     * goodResources is final and is only cleared, so the list built by one read stays available to
     * getResources until the next read starts.
     */
    Vex2OptTextReader() {
        goodResources = new ArrayList<Resource>();
    }

    /**
     * Must run before any line is parsed: bbPairs, allowableSbFreqs and osroHelper are set to null
     * at the end of each read(), and the parse methods use them directly.
     */
    private void reset() {
        goodResources.clear();
        resourceNames = new HashSet<String>();
        bbPairs = new HashMap<String, BbPair>();
        allowableSbFreqs = new WidarSubband().getAllowableBandwidths();
        osroHelper = new OsroExpandedConfigurationHelper();
    }

    /**
     * Because this returns 2, the version check in getErrors reduces to whether any error was
     * found.
     */
    @Override
    public int getVersionLatest() {
        return 2;
    }
    /**
     * Asks the ParsingHelper from the most recent read(); ph starts as null, so this needs read()
     * to have run first.
     */
    @Override
    int getVersionRead() {
        return ph.getVersion();
    }

    /**
     * Returns a new list, so callers cannot add or remove entries in the reader's own list.
     */
    @Override
    List<Resource> getResources() {
        return new ArrayList<Resource>(goodResources);
    }
    /**
     * The errors are copied before the version note is added, so the helper's own error list is
     * not changed. The note is added only when there is at least one error.
     */
    @Override
    List<String> getErrors() {
        List<String>returnedErrors = new ArrayList<String>(ph.getErrors());
        if(!returnedErrors.isEmpty() && getVersionLatest() > 1) {
            returnedErrors.add("Version " + ph.getVersion() + " syntax was applied to your input.  It might be that your text conforms to a different version.");
        }
        return returnedErrors;
    }
    @Override
    boolean foundError() {
        return ph.foundError();
    }

    // these need to be reset for each input to be read.
    private ParsingHelper ph = null;
    /**
     * Created fresh per read; configureBaseband, makeTuningSpecs and makeSubbands all use this
     * same instance within one line, so the baseband settings made earlier in configureResource
     * carry into the subbands.
     */
    private OsroExpandedConfigurationHelper osroHelper;
    /**
     * The Resource being built from the current line. The column setters write into it, and
     * configureResource tunes it; it is added to goodResources only on success.
     */
    private Resource resource;

    @Override
    public LineNumberReader getLineNumberReader() {
        return lineReader;
    }

    /**
     * Returns true only when the helper recorded no error for any line. Resources from lines that
     * failed are skipped while the other lines are still processed.
     */
    @Override
    public boolean read(Reader in) {
        // reset must come before the helper is built, because the helper reads through this object
        // and the line callbacks use the fresh per-read collections.
        reset();
        lineReader = new LineNumberReader(in);
        ph = new ParsingHelper(this);
        // readVersion yields the first data line, and getNextDataLine yields the rest until it
        // returns null at end of input.
        for (String line = ph.readVersion(false);
                line != null;
                line = ph.getNextDataLine()) {
            this.readResourceLine(line);
        } 
        try {
            lineReader.close();
        } catch (IOException ex) {
            LOG.warn("Trouble closing lineReader.", ex);
        }

        // The result is taken before the per-read state is cleared; ph itself is kept so
        // getErrors, foundError and getVersionRead still work after read returns.
        boolean success = !ph.foundError();
        resourceNames = null;
        lineReader = null;
        bbPairs = null;
        allowableSbFreqs = null;
        osroHelper = null;

        return success;
    }

    /**
     * Tunes and fills one resource from the parsed bbPairs, then verifies it. Only the A0/C0 and
     * B0/D0 pairs are handled; either may be missing, in which case its side is configured as
     * unused.
     */
    private boolean configureResource(BigDecimal intTimeSeconds, SummedArrayMode summedArrayMode) {
        boolean success = true;

        // The parser accepts six pair names, but lines that use any of the four non-zero pairs are
        // rejected here with a line error.
        if (bbPairs.containsKey("A1/C1") 
                || bbPairs.containsKey("A2/C2") 
                || bbPairs.containsKey("B1/D1") 
                || bbPairs.containsKey("B2/D2")) {
            ph.putLineError("At this time we can handle only the A0/C0 and B0/D0 baseband pairs.");
            success = false;

        } else {

            // tune
            ReceiverBand band = resource.getAntennaElectronics().getActiveReceivers().first();
            // The band is the first active receiver, which setReceiverBand configured earlier on
            // this line.
            osroHelper.setReceiverBand(band);
            BbPair acPair = bbPairs.get("A0/C0");
            BbPair bdPair = bbPairs.get("B0/D0");
            configureBaseband(true, acPair);
            configureBaseband(false, bdPair);
            TuningSpecification acSpec = osroHelper.makeTuningSpecs(true);
            TuningSpecification bdSpec = osroHelper.makeTuningSpecs(false);
            // Must follow makeTuningSpecs, since it changes the offsets of the specs that call
            // produced.
            adjustTuningSpec(acSpec, acPair);
            adjustTuningSpec(bdSpec, bdPair);
            // The WIDAR backend is fetched before configureFor and tuneTo run, but its basebands
            // are only read after tuning, when the subbands are built.
            EvlaWidarConfiguration widar = (EvlaWidarConfiguration)resource.getBackend(CorrelatorName.WIDAR);
            resource.getAntennaElectronics().configureFor(band);
            resource.getAntennaElectronics().tuneTo(null /* no SL */, acSpec, bdSpec);

            // enable WIDAR subbands
            WidarBaseband widarAC = widar.getWidarBaseband("A0/C0");
            WidarBaseband widarBD = widar.getWidarBaseband("B0/D0");
            configureSubbands(acPair, widarAC, intTimeSeconds, summedArrayMode);
            configureSubbands(bdPair, widarBD, intTimeSeconds, summedArrayMode);

            // sanity/unit check verification 
            success &= verifySubbands(acPair, widarAC, intTimeSeconds, summedArrayMode);
            success &= verifySubbands(bdPair, widarBD, intTimeSeconds, summedArrayMode);

            // baseline board pair verification
            success &= verifyBlbpAllocation(acPair, bdPair);
        }

        return success;
    }

    /**
     * A null pair is turned into an explicit empty configuration with zero subbands and no
     * products, which leaves that side of the helper disabled.
     */
    private void configureBaseband(boolean bbIsAC, BbPair localBbPair) {
        if (localBbPair != null) {
            osroHelper.configureBaseband(
                bbIsAC, 
                localBbPair.sbCount,
                localBbPair.sbBandwidth,
                localBbPair.sbCenterFreq,
                null, // attenuator name 
                0.0,  // band attenuation (dB)
                localBbPair.products.contains(StokesParameter.LL), 
                localBbPair.products.contains(StokesParameter.RR), 
                localBbPair.products.contains(StokesParameter.LR), 
                localBbPair.products.contains(StokesParameter.RL));
        } else {
            osroHelper.configureBaseband(
                bbIsAC, 
                0,       // sb count 
                null,    // sb bandwidth 
                null,    // sb center frequency 
                null,    // attenuator name
                0.0,     // band attenuation (dB)
                false,   // do LL
                false,   // do RR
                false,   // do LR
                false);  // do RL
        }
    }

    /**
     * Shifts the tuning centre when the subbands almost fill the baseband. Taking 1.024 in the
     * same unit as the 0.128 default that stands for 128 MHz, the baseband is 1024 MHz wide. Eight
     * 128 MHz subbands fill it exactly, so the offset is 0. Seven 128 MHz subbands (896 MHz) fall
     * one subband short, so the offset becomes 64 MHz. Other totals keep the offset that
     * makeTuningSpecs produced.
     */
    private void adjustTuningSpec(TuningSpecification ts, BbPair bbPair) {
        if (bbPair == null) return;

        else if (ts.isDormant()) return;

        Frequency bbBw = new Frequency("1.024");
        Frequency sbBwTot = bbPair.getTotalSbBw();

        if (sbBwTot.equals(bbBw)) {
            ts.setOffsetFromCenter(new Frequency("0.0"));

        } else {
            // getTotalSbBw returns a clone, so adding one more subband width here does not affect
            // the BbPair.
            sbBwTot.add(bbPair.sbBandwidth);
            if (sbBwTot.equals(bbBw)) {
                ts.setOffsetFromCenter(
                    bbPair.sbBandwidth.clone().divideBy("2.0"));
            }
        }
    }

    /**
     * Applies the line's per-pair settings to each subband the helper creates. Nothing is done for
     * a missing pair or for a zero subband count.
     */
    private void configureSubbands(BbPair localBbPair, WidarBaseband widarBbPair, BigDecimal intTimeSeconds, SummedArrayMode sumArrayMode) {
        if ((localBbPair != null) && (localBbPair.sbCount > 0)) {
            for (WidarSubband sb: osroHelper.makeSubbands(widarBbPair)) {

                // A null or NONE mode leaves the subband without summed-array settings; VDIF
                // thread IDs are applied only when summing is on and a column supplied them.
                if ((sumArrayMode != null) && (sumArrayMode != SummedArrayMode.NONE)) {
                    sb.setSummedArrayMode(sumArrayMode);
                    SummedArray arr = sb.getSummedArray(0);
                    // apply any requested VDIF thread IDs
                    Vdif vdif = arr.getVdif();
                    if (localBbPair.vdifThreadA != null) {
                        vdif.setAThread(localBbPair.vdifThreadA);
                    }
                    if (localBbPair.vdifThreadB != null) {
                        vdif.setBThread(localBbPair.vdifThreadB);
                    }
                }

                // Only the first correlation product group of each subband is configured, and
                // verifySubbands reads that same group.
                WidarCorrelationProductGroup pg
                   = (WidarCorrelationProductGroup)sb.getCorrelationProductGroups().get(0);

                pg.setBlbpCount(localBbPair.blbpPerSb);
                pg.setTotalIntegrationTime(new TimeDuration(intTimeSeconds, TimeUnits.SECOND));
                pg.addPolarizationProducts(localBbPair.products);
            }
        }
    }

    /**
     * Compares the built WIDAR baseband with what the line asked for. Each per-subband check
     * reports at most once per pair, because its bad* flag stops further repeats.
     */
    private boolean verifySubbands(BbPair localBbPair, WidarBaseband widarBbPair, 
                                   BigDecimal intTimeSeconds, SummedArrayMode sumMode) {
        boolean success = true;
        WidarSubband[] widarSubbands
            = widarBbPair.getWidarSubbands();

        // An unused pair must have produced no subbands.
        if (localBbPair == null) {
            success = (widarSubbands.length == 0);
            if (!success) {
                putVerificationError("'unused'", "bad subband count");
            }
            return success;
        }

        // the subbands together may not exceed the baseband's bandwidth.
        success = (localBbPair.getTotalSbBw().compareTo(new Frequency("1.024")) <= 0);
        if (!success) {
            ph.putLineError("The total bandwidths of the subbands exceed "
                + "the bandwidth of baseband " + localBbPair.name
                + ". "
                + "Decrease the number of subbands or their bandwidth.");
            return success;
        }

        if (widarSubbands.length != localBbPair.sbCount) {
            success = false;
            putVerificationError(localBbPair.name, "bad subband count");
        }

        boolean badSbWidth = false;
        boolean badIntTime = false;
        boolean badSummed = false;
        boolean badProduct = false;
        for (WidarSubband sb: widarSubbands) {

            if (!badSbWidth) {
                if (!sb.getFrequencyRange().getWidth().equals(localBbPair.sbBandwidth)) {
                    success = false;
                    badSbWidth = true;
                    putVerificationError(localBbPair.name, "bad subband bandwidth");
                    LOG.info("Bad SB BW. Expected = " + localBbPair.sbBandwidth + ", Actual = " + sb.getFrequencyRange().getWidth());
                }
            }
            if (!badSummed) {
                SummedArray saObject = sb.getSummedArray(0);
                // The summed array's presence must match the mode: required for any mode other
                // than NONE, and absent for NONE.
                if (   (((sumMode != SummedArrayMode.NONE) && (saObject == null))
                    || ((sumMode == SummedArrayMode.NONE) && (saObject != null)))) {
                    success = false;
                    badSummed = true;
                    putVerificationError(localBbPair.name, "bad summed array");
                }
            }

            WidarCorrelationProductGroup pg
               = (WidarCorrelationProductGroup)sb.getCorrelationProductGroups().get(0);

            if (!badIntTime) {
                if (pg.getIntegrationTime().getTotalIntegrationTime()
                      .toUnits(TimeUnits.SECOND).compareTo(intTimeSeconds) != 0) {
                    success = false;
                    badIntTime = true;
                    putVerificationError(localBbPair.name, "bad integration time");
                    LOG.info("Bad T_int. Expected = " + intTimeSeconds + "s, Actual = " + pg.getIntegrationTime().getTotalIntegrationTime());
                }
            }
            if (!badProduct) {
                if (!pg.getPolarizationProducts().equals(localBbPair.products)) {
                    success = false;
                    badProduct = true;
                    putVerificationError(localBbPair.name, "bad polarization products");
                }
            }
        }

        FrequencySpectrum spectrum = widarBbPair.getProxiedSpectrum();
        // A fraction other than 1.0 means the subbands leave gaps within their combined span.
        if (spectrum.getFractionCovered() != 1.0) {
            success = false;
            putVerificationError(localBbPair.name, "subbands were not continuous");
        }

        // Example: four 128 MHz subbands must span 512 MHz in total and be centred on the
        // requested subband centre frequency.
        Frequency expectedWidth = localBbPair.getTotalSbBw();
        if (!spectrum.getSpan().getWidth().equals(expectedWidth)) {
            success = false;
            putVerificationError(localBbPair.name, "bad total bandwidth");
            LOG.info("Bad total SB BW. Expected = " + expectedWidth + ", Actual = " + spectrum.getSpan().getWidth());
        }

        if (!spectrum.getSpan().getCenterFrequency().equals(localBbPair.sbCenterFreq)) {
            success = false;
            putVerificationError(localBbPair.name, "could not place basebands in desired locations");
            LOG.info("Bad SB center. Expected = " + localBbPair.sbCenterFreq + ", Actual = " + spectrum.getSpan().getCenterFrequency());
        }

        return success;
    }

    /**
     * First checks the combined request against the 64 board pairs. Example: 8 subbands at 4 each
     * plus 16 subbands at 2 each gives 64 and passes, while one more gives 65 and fails. Only if
     * the total fits does it run the pool's assignment and check each pair.
     */
    private boolean verifyBlbpAllocation(BbPair acPair, BbPair bdPair) {
        boolean success = true;
        int blbpTotalRequest = 0;

        if (acPair != null) {
            blbpTotalRequest += (acPair.blbpPerSb * acPair.sbCount);
        }
        if (bdPair != null) {
            blbpTotalRequest += (bdPair.blbpPerSb * bdPair.sbCount);
        }
        if (blbpTotalRequest > 64) {
            success = false;
            ph.putLineError("You requested " + blbpTotalRequest 
                + " baseline board pairs but the correlator has only 64.");
        }

        if (success) {
            EvlaWidarConfiguration widar 
                = (EvlaWidarConfiguration)resource.getBackend(CorrelatorName.WIDAR);

            BlbpAssignments blbpAssignments
                = widar.getBaselineBoardPool().assignBlbps();

            if (acPair != null) {
                success &= verifyBlbpAllocation(acPair, widar.getWidarBaseband(acPair.name), blbpAssignments);
            }
            if (bdPair != null) {
                success &= verifyBlbpAllocation(bdPair, widar.getWidarBaseband(bdPair.name), blbpAssignments);
            }
        }

        return success;
    }

    /**
     * Stops at the first subband whose assigned count differs from the requested per-subband
     * count, so at most one error is reported per pair.
     */
    private boolean verifyBlbpAllocation(BbPair localBbPair, 
                                         WidarBaseband widarBbPair, 
                                         BlbpAssignments blbpAssignments) {
        boolean success = true;
        for (WidarSubband sb: widarBbPair.getWidarSubbands()) {
            if (blbpAssignments.getBlbpCountAssigned(sb) != localBbPair.blbpPerSb) {
                success = false;
                putVerificationError(localBbPair.name, "baseline board pair allocation was unsuccessful");
                break;
            }
        }
        return success;
    }

    /**
     * Builds a line error of the form "Tuning logic failure: <text> for baseband pair <name>. ..."
     * so that these failures differ from ordinary input errors.
     */
    private void putVerificationError(String bbName, String text) {
        StringBuilder errMsg = new StringBuilder("Tuning logic failure: ");
        errMsg.append(text);
        errMsg.append(" for baseband pair ");
        errMsg.append(bbName);
        errMsg.append(". You may want to hide this line, reprocess, and handle this resource manually.");
        ph.putLineError(errMsg.toString());
    }

    //---------------------------------------------------------------------
    // reading and parsing a single Resource.
    //---------------------------------------------------------------------

    private void readResourceLine(String line) {
        // Defaults to 0.0 and NONE, for use when the line has too few columns for these values.
        double integrationSeconds = 0.0; 
        SummedArrayMode arraySum = SummedArrayMode.NONE;

        this.resource = new Resource();
        // Any error raised by the column-count check counts as trouble for this line, detected by
        // comparing error counts before and after the check.
        int oldErrCount = ph.getErrorCount();
        String[] columns = ph.checkHeadAndCount(line, null /* delimiter */,
                                                5, 
                                                6,
                                                7,
                                                8);

        boolean foundTrouble = (ph.getErrorCount() > oldErrCount);

        // c walks the columns in fixed order: name, receiver band, integration time, summed array
        // mode, and then any number of baseband pair columns. c+1 is the 1-based column number
        // used in messages.
        int c = -1;
        // set the name.
        int cols = columns.length;
        if (cols > ++c) {
            // The receiver band must be set before the pairs are read, since setSubbandCenterFreq
            // checks the frequency against the resource's active receiver.
            foundTrouble |= !this.setResourceName(columns[c].trim(), c+1);
        }
        // set the receiver band.
        if (cols > ++c) {
            foundTrouble |= !this.setReceiverBand(columns[c].trim(), c+1);
        }
        // set the integration time in seconds.
        if (cols > ++c) {
            integrationSeconds = ph.textToReal(columns[c], c+1, "integration time", true, 1.0);
            foundTrouble |= ph.hadProblemParsingMostRecentValue();
            if (integrationSeconds <= 0) {
                ph.putLineError("Value in column " + (c+1) + " (integration time) must be positive.");
                foundTrouble = true;
            }
        }
        // set the summed array mode
        if (cols > ++c) {
            arraySum = this.setArraySumming(columns[c].trim(), c+1);
            foundTrouble |= ph.hadProblemParsingMostRecentValue();
        }

        // set the baseband pair(s)
        bbPairs.clear();
        for (; ++c<cols;) {
            foundTrouble |= !this.readBasebandPair(columns[c], c+1);
        }

        // configureResource runs only when parsing was clean, and the resource is kept only when
        // configuration and verification also succeed.
        if (!foundTrouble 
                && this.configureResource(BigDecimal.valueOf(integrationSeconds), arraySum)) {

            this.goodResources.add(this.resource);
        }
    }

    /**
     * Returns null and records a line error when the text matches no mode.
     */
    private SummedArrayMode setArraySumming(String abbr, int colNum) {
        String msg = null;
        SummedArrayMode mode = SummedArrayMode.fromString(abbr);
        if (mode == null) {
            msg = "Did not recognize '" + abbr + "' in column " + colNum
                + " as a summed array mode.  Expected one of [Array Phasing, Pulsar Observing, None].";
        }
        if (msg != null) {
            ph.putLineError(msg);
        }
        return mode;
    }

    /**
     * Rejects empty names and names already used earlier in the same input; an accepted name is
     * recorded and set on the resource.
     */
    private boolean setResourceName(String name, int colNum) {
        boolean success;

        if ((name == null) || name.isEmpty()) {
            ph.putLineError("Found no resource name in column " + colNum + ".");
            success = false;

        } else if (this.resourceNames.contains(name)) {
            ph.putLineError("Resource name '" + name + "' was found more than once.  This is not allowed.");
            success = false;

        } else {
            this.resource.setName(name);
            this.resourceNames.add(name);
            success = true;
        }

        return success;
    }

    private boolean setReceiverBand(String abbr, int colNum) {
        String msg = null;
        // The column holds only the short band code, and the "EVLA_" prefix is added before
        // lookup.
        ReceiverBand band = ReceiverBand.fromString("EVLA_" + abbr);
        boolean success;
        if (band == null) {
            msg = "Did not recognize '" + abbr + "' in column " + colNum
                + " as an EVLA receiver band.  Expected one of [4, P, L, S, C, X, Ku, K, Ka, Q].";
            success = false;
        } else {
            // A recognised band can still fail to configure; in that case every configuration
            // problem the electronics report is joined into a single error.
            success = this.resource.getAntennaElectronics().configureFor(band);

            if (!success) {
                StringBuilder errMsg = new StringBuilder("Could not configure resource for receiver band ");
                errMsg.append(abbr).append(". System said: ");
                for (String err: this.resource.getAntennaElectronics().getConfigurationProblems()) {
                    errMsg.append(err).append("  ");
                }
                msg = errMsg.toString();
            }
        }
        if (msg != null) {
            ph.putLineError(msg);
        }
        return success;
    }

    //---------------------------------------------------------------------
    // reading and parsing the text that specifies a single baseband pair.
    //---------------------------------------------------------------------

    private static final List<String> VALID_BB_PAIR_NAMES = Arrays.asList(new String [] 
        {"A0/C0", "A1/C1", "A2/C2", "B0/D0", "B1/D1", "B2/D2"});

    /**
     * Pairs parsed from the current line, keyed by name; a pair is stored only if all of its
     * values parsed.
     */
    private Map<String,BbPair> bbPairs;
    /**
     * Subband widths allowed by WIDAR, fetched once per read and checked in
     * setSingleSubbandBandwidth.
     */
    private SortedSet<Frequency> allowableSbFreqs;

    /**
     * One baseband-pair column of a line. A null vdifThreadA or vdifThreadB means no thread ID was
     * given.
     */
    private class BbPair {
        String name;
        Frequency sbCenterFreq;
        int sbCount;
        Frequency sbBandwidth; 
        int blbpPerSb;
        Integer vdifThreadA;
        Integer vdifThreadB;
        Set<StokesParameter> products = new HashSet<StokesParameter>();

        /**
         * Works on a clone, so the stored bandwidth is not changed. Example: 8 × 0.128 gives
         * 1.024.
         */
        Frequency getTotalSbBw() {
            return sbBandwidth.clone().multiplyBy(new BigDecimal(sbCount));
        }
    }

    /**
     * Version 2 adds the two VDIF thread values to the six base values; any other version expects
     * six.
     */
    private int getExpectedBBPairColCount() {
        switch(this.getVersionRead()) {
        case 2:
           return 8;
        default:
           return 6;
        }
    }

    /**
     * Splits one pair column into its values and sets them in order. &= still runs every setter
     * after a failure, so all bad values in a column are reported, but the pair is stored only if
     * all of them succeeded.
     */
    private boolean readBasebandPair(String field, int colNum) {
        boolean success = true;
        BbPair bbPair = new BbPair();

        String[] values = ph.checkValueCount(field, getExpectedBBPairColCount(), "baseband pair", colNum);

        int vals = values.length;
        int v = -1;

        // read pair name
        if (vals > ++v) {
            success &= this.setBbPairName(bbPair, values[v].trim());
        }

        // read subband center frequency
        if (vals > ++v) {
            success &= this.setSubbandCenterFreq(bbPair, values[v].trim(), colNum);
        }

        // read subband count
        if (vals > ++v) {
            success &= this.setSubbandCount(bbPair, values[v].trim(), colNum); 
        }

        // read single subband bandwidth
        if (vals > ++v) {
            success &= this.setSingleSubbandBandwidth(bbPair, values[v].trim(), colNum); 
        }

        // read baseline board pairs per subband 
        if (vals > ++v) {
            success &= this.setBlbpsPerSubband(bbPair, values[v].trim(), colNum); 
        }

        // read polarization products
        if (vals > ++v) {
            success &= this.setPolarizationProducts(bbPair, values[v].trim());
        }

        // The VDIF thread values are read only under version 2 or later syntax, matching
        // getExpectedBBPairColCount.
        if (this.getVersionRead() > 1) {
            // read VDIF thread A
            if (vals > ++v) {
                success &= this.setVdifThread(bbPair, values[v].trim(), colNum, 'A');
            }
            // read VDIF thread B
            if (vals > ++v) {
                success &= this.setVdifThread(bbPair, values[v].trim(), colNum, 'B');
            }
        }

        if (success) {
            bbPairs.put(bbPair.name, bbPair);
        }

        return success;
    }

    private boolean setBbPairName(BbPair bbPair, String name) {
        boolean success;

        // A name failure leaves bbPair.name null, and later messages for the same column then show
        // "null".
        if (!VALID_BB_PAIR_NAMES.contains(name)) {
            ph.putLineError("'" + name + "' is not a valid baseband pair name.  It must be one of " 
                + VALID_BB_PAIR_NAMES + ".");
            success = false;

        } else if (this.bbPairs.containsKey(name)) {
            ph.putLineError("Baseband pair name '" + name + "' was found more than once.  "
                + "This is not allowed.");
            success = false;

        } else {
            bbPair.name = name;
            success = true;
        }

        return success;
    }

    private boolean setSubbandCenterFreq(BbPair bbPair, String s, int colNum) {
        Frequency f = null;
        boolean success;

        if ((s == null) || s.isEmpty()) {
            ph.putLineError("No value found for center frequency of subbands for baseband pair "
                + bbPair.name + ".");
            success = false;

        } else {
            // Any exception, from parsing or from the range lookup, is reported as an unreadable
            // frequency. The frequency must lie within the active receiver's widest range.
            try {
                f = Frequency.parse(s);
                ReceiverBand band
                        = resource.getAntennaElectronics().getActiveReceivers().first();
                success = band.getWidestRange().contains(f);
                if (!success) {
                    ph.putLineError("Frequency '" + f.normalize() + "' of baseband pair " + bbPair.name
                          + " is not within range of receiver band " + band + ".");
                }

            } catch (Exception ex) {
                ph.putLineError("Expected a frequency in column " + colNum
                      + " (BB pair " + bbPair.name + ", center frequency of subbands). Found '" + s + "'.");
                success = false;
            }
        }
        if (success) {
            // Stored in normalized form, and verifySubbands later compares the built span's centre
            // to it with equals.
            bbPair.sbCenterFreq = f.normalize();
        }

        return success;
    }

    private boolean setSubbandCount(BbPair bbPair, String s, int colNum) {
        String colName = "BB pair " + bbPair.name + ", subband count";
        int count = ph.textToInteger(s, colNum, colName, true, 1);
        boolean success = !ph.hadProblemParsingMostRecentValue();

        // The range check runs only after a clean parse, so a parse failure gives one error, not
        // two.
        if (success && ((count < 1) || (count > 16))) {
            ph.putLineError("For " + colName + ", found value of '" + count
                  + "'. Legal values are 1 through 16.");
            success = false;
        }

        if (success) {
            bbPair.sbCount = count;
        }
        return success;
    }

    private boolean setSingleSubbandBandwidth(BbPair bbPair, String s, int colNum) {
        Frequency f = null;
        boolean success;

        // assume 128 MHz if the column is blank.
        if ((s == null) || s.isEmpty()) {
            // The default is used without checking allowableSbFreqs.
            f = new Frequency("0.128");
            success = true;

        } else {
            try {
                // Values without units are read as megahertz, for example "64" becomes 64 MHz, and
                // must then be one of the allowable widths.
                f = Frequency.parse(s, FrequencyUnits.MEGAHERTZ);
                success = this.allowableSbFreqs.contains(f);
                if (!success) {
                    ph.putLineError("Frequency '" + f.normalize() 
                        + "' of baseband pair " + bbPair.name
                        + " is not one of the allowed values: " 
                        + this.allowableSbFreqs);
                }
            } catch (Exception ex) {
                ph.putLineError("Expected a frequency in column " + colNum
                        + " (BB pair " + bbPair.name + ", bandwidth of single subband). " 
                        + "Found '" + s + ".");
                success = false;
            }
        }
        if (success) {
            bbPair.sbBandwidth = f.normalize();
        }
        return success;
    }

    private boolean setBlbpsPerSubband(BbPair bbPair, String s, int colNum) {
        String colName = "BB pair " + bbPair.name + ", baseline board pair count";
        int count = ph.textToInteger(s, colNum, colName, true, 1);
        boolean success = !ph.hadProblemParsingMostRecentValue();

        // No more than 64 per subband, matching the correlator total that verifyBlbpAllocation
        // enforces across all subbands.
        if (success && ((count < 1) || (count > 64))) {
            ph.putLineError("For " + colName + ", found value of " + count 
                + ". Legal values are 1 through 64.");
            success = false;
        }

        if (success) {
            bbPair.blbpPerSb = count;
        }
        return success;
    }

    private boolean setPolarizationProducts(BbPair bbPair, String s) {
        boolean success = true;
        String t;

        // The column is case-insensitive, and a blank column means FULL.
        if ((s != null) && !s.isEmpty()) {
            t = s.toUpperCase();
        } else {
            t = "FULL";
        }

        // FULL gives all four products, DUAL gives LL and RR, and LL or RR gives that single
        // product.
        if (t.equals("FULL")) {
            bbPair.products.add(StokesParameter.LL);
            bbPair.products.add(StokesParameter.LR);
            bbPair.products.add(StokesParameter.RL);
            bbPair.products.add(StokesParameter.RR);

        } else if (t.equals("DUAL")) {
            bbPair.products.add(StokesParameter.LL);
            bbPair.products.add(StokesParameter.RR);

        } else if (t.equals("LL")) {
            bbPair.products.add(StokesParameter.LL);

        } else if (t.equals("RR")) {
            bbPair.products.add(StokesParameter.RR);

        } else {
            ph.putLineError("For BB pair " + bbPair.name + ", polarization products, found value of " 
                 + s + ".    Expected one of [FULL, DUAL, LL, RR].");
            success = false;
        }
        return success;
    }

    /**
     * Thread IDs must be 0 through 1023, and thread selects which field is filled; only 'A' and
     * 'B' are stored.
     */
    private boolean setVdifThread(BbPair bbPair, String s, int colNum, char thread) {
        String colName = "BB pair " + bbPair.name + ", VDIF thread " + thread;
        int threadId = ph.textToInteger(s, colNum, colName, true, 1);
        boolean success = !ph.hadProblemParsingMostRecentValue();

        if (success && ((threadId < 0) || (threadId > 1023))) {
            ph.putLineError("For " + colName + ", found value of " + threadId 
                + ". Legal values are 0 through 1023.");
            success = false;
        }

        if (success) {
            if (thread == 'A') {
                bbPair.vdifThreadA = threadId;
            } else if (thread == 'B') {
                bbPair.vdifThreadB = threadId;
            }
        }
        return success;
    }
}
