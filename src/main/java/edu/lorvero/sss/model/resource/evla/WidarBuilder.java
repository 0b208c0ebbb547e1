/*
 * Builds WIDAR correlator configurations, basebands and subbands filled with randomized settings,
 * along with their nested integration-time, polarization, radar and tone settings. Numeric and
 * boolean choices come from a Random seeded in the constructor, while enum picks go through the
 * shared EnumerationUtility. The configure overloads cascade downward: a configuration picks a
 * receiver band and configures each baseband, each baseband adds subbands, and each subband
 * configures its first correlation product group. Digital signals get quantization-dependent
 * bandwidths and pass through one shared subtractive mixer and local oscillator before being
 * wrapped in basebands. Because every method draws from the same Random, adding or reordering a
 * draw shifts all later values.
 */
package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.AutoCorrAlgorithmType;
import ca.selmetor.widar.jaxb.vci.AutoCorrSubset;
import ca.selmetor.widar.jaxb.vci.BlbProdIntegration;
import ca.selmetor.widar.jaxb.vci.CorrelationType;
import ca.selmetor.widar.jaxb.vci.EnableDisableType;
import ca.selmetor.widar.jaxb.vci.OnOffType;
import ca.selmetor.widar.jaxb.vci.RadarMode;
import ca.selmetor.widar.jaxb.vci.StartFromType;
import ca.selmetor.widar.jaxb.vci.SummedArray;
import ca.selmetor.widar.jaxb.vci.ToneExtraction;
import ca.selmetor.widar.jaxb.vci.WideBandCorrelator;
import ca.selmetor.widar.jaxb.vci.Wpp;

import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.electronics.LocalOscillator;
import edu.lorvero.sss.electronics.SignalMixer;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.resource.AntennaElectronics;
import edu.lorvero.sss.model.resource.CorrelatorBaseband;
import edu.lorvero.sss.model.resource.CorrelatorConfiguration;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.SummedArrayMode;
import edu.lorvero.sss.model.resource.TelescopeType;
import edu.lorvero.sss.util.EnumerationUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WidarBuilder
{
    /**
     * Used for random enum constants in the auto-correlation subset and tone extraction; those
     * picks are made by the utility, not by the random field.
     */
    private static final EnumerationUtility ENUM_UTIL = 
        EnumerationUtility.getSharedInstance();

    /**
     * Draws are consumed in call order, so the same seed and the same sequence of public calls
     * yields the same numeric choices.
     */
    private Random        random;
    private long          randomSeed;
    /**
     * The mixer and oscillator are shared by every mixDown call; each call retunes the oscillator,
     * so its last tuning carries over to the next signal.
     */
    private SignalMixer   signalMixer;
    private LocalOscillator locOsc;

    public WidarBuilder(long randomSeed)
    {
        this.randomSeed = randomSeed;
        this.random = new Random(randomSeed);
        this.signalMixer =
            SignalMixer.makeSubtractiveMixer("dummy");
        this.locOsc = 
            new LocalOscillator(new FrequencyRange(new Frequency("0.0"),
                                                   new Frequency("99.0")));
        // Wires the oscillator into the mixer's local-oscillator input once, so every later mix
        // call uses whatever frequency mixDown last tuned.
        signalMixer.getLocalOscillatorInputPipe().connectInputTo(locOsc);
    }

    public WidarBuilder()
    {
        // Seeds from the clock, so separate runs differ; pass an explicit seed to reproduce a run.
        this(System.currentTimeMillis());
    }

    /**
     * Create and return a Correlator configuration for the 
     * EVLA Widar Correlator.
     */
    public EvlaWidarConfiguration makeCorrelator()
    {
        // Each correlator gets its own electronics object; the cast assumes makeFor returns an
        // EvlaWidarConfiguration for WIDAR and throws ClassCastException otherwise.
        AntennaElectronics evla = new EvlaAntennaElectronics();
        EvlaWidarConfiguration widar = 
            (EvlaWidarConfiguration)
            CorrelatorConfiguration.makeFor(CorrelatorName.WIDAR, evla);
        
        configure(widar);
        return widar;
    }

    /**
     * Creates the Widar correlator and configures the EVLA
     * AntennaElectronics, picking the plumbing required to operate
     * in the requested <ReceiverBand>.
     */
    public EvlaWidarConfiguration makeCorrelator(ReceiverBand band)
    {
        AntennaElectronics evla = new EvlaAntennaElectronics();
        EvlaWidarConfiguration widar =
            (EvlaWidarConfiguration)
            CorrelatorConfiguration.makeFor(CorrelatorName.WIDAR, evla);
        // The electronics are configured for the given band and then executed; this overload does
        // not call configure, so basebands keep whatever state the factory gave them.
        evla.configureFor(band);
        evla.execute();
        return widar;
    }

    public void configure(EvlaWidarConfiguration widar)
    {
        widar.getBaselineBoardPool().setBlbpStatusProvider(null, false);
        ReceiverBand[] bands = new ReceiverBand[0];
        // The zero-length array only supplies the element type, and toArray allocates one of the
        // right size; an empty receiver set would make nextInt(0) throw IllegalArgumentException.
        bands = TelescopeType.EVLA.getReceivers().toArray(bands);
        AntennaElectronics evla = widar.getSignalSource();
        // The band is applied and executed before the loop, so the baseband list read next
        // reflects the chosen band.
        evla.configureFor(bands[random.nextInt(bands.length)]);
        evla.execute();
        
        // Each baseband must be a WidarBaseband or the cast throws.
        for (CorrelatorBaseband bb : widar.getBasebands())
            configure((WidarBaseband) bb);       
    }

    /**
     * Creates and returns a new <WidarBaseband>, but which is not
     * yet attached to an <EvlaWidarConfiguration>. 
     */
    public WidarBaseband makeBaseband()
    {
        // About 20% singlets and 80% pairs.
        return (random.nextDouble() < 0.2 ?
                makeBasebandSinglet() : makeBasebandPair());
    }

    public WidarBasebandPair makeBasebandPair()
    {
        DigitalSignal ds1 = makeDigitalSignal();
        // The partner signal takes the opposite polarization: L gives R, and any other value gives
        // L.
        PolarizationType polzn = 
            ds1.getPolarization().equals(PolarizationType.L) ?
                PolarizationType.R : PolarizationType.L;
        DigitalSignal ds2 = (DigitalSignal) ds1.clone(polzn);

        String ds1Name = ds1.getName();
        // Appends the partner's name to the clone's device path, pairing A with C at the same
        // digit; for example a first signal named A1 gives the clone ":C1". Names other than these
        // four add nothing.
        if (ds1Name.equals("A0"))
            ds2.appendToDevicePath(":C0");
        else if (ds1Name.equals("A1"))
            ds2.appendToDevicePath(":C1");
        else if (ds1Name.equals("C0"))
            ds2.appendToDevicePath(":A0");
        else if (ds1Name.equals("C1"))
            ds2.appendToDevicePath(":A1");

        // Each signal is mixed down on its own, retuning the shared oscillator each time.
        ds1 = mixDown(ds1);
        ds2 = mixDown(ds2);
        WidarBasebandPair bbp = new WidarBasebandPair(ds1, ds2);
        configure(bbp);
        return bbp;
    }

    public WidarBasebandSinglet makeBasebandSinglet()
    {
        DigitalSignal ds = mixDown(makeDigitalSignal());
        WidarBasebandSinglet bb = new WidarBasebandSinglet(ds);
        configure(bb);
        return bb;
    }

    public void configure(WidarBaseband bb)
    {
        // Single phase center about 80% of the time.
        bb.setSinglePhaseCenter(random.nextDouble() < 0.8);
        if (random.nextBoolean())
        {
            TimeDuration delayModLife =
                bb.overrideDefaultDelayModelLifespan(true);
            // Lifespan of 1 to 9 seconds; for example nextInt(9) returning 4 gives "5s".
            int seconds = 1 + random.nextInt(9);
            delayModLife.set(""+seconds+"s");
        }

        // From 0 to 16 subbands; zero leaves the baseband with none.
        int sbCount = random.nextInt(17);
        for (int i = 1;  i <= sbCount;  ++i)
        {
            WidarSubband sb = bb.makeNewSubband();
            // The subband is added before configure runs, because configure reads getBaseband() to
            // choose requantization and central frequency.
            bb.addSubband(sb);
            configure(sb);
        }
    }

    private static final String[] SUBBAND_COMMENTS = {
        "Do you have to be in the Navy to join a sub band?",
        "What's the frequency, Kenneth?",
        "Subbands of the world, stitch together!",
        "Cosine! Secant! Tangent! Sine! 3 point 1 4 1 5 9!",
        "No comment."
    };

    /**
     * About 90% of subbands are attached to a freshly made baseband; the rest stay detached, so
     * configure skips requantization and centers the subband at half its own bandwidth.
     */
    public WidarSubband makeSubband()
    {
        WidarSubband sb = new WidarSubband();

        double rand = random.nextDouble();
        if (rand < 0.9)
        {
            // makeBaseband already configures and adds up to 16 subbands, consuming random draws,
            // before they are removed here.
            WidarBaseband bb = makeBaseband();
            // Re-attach our new subband to make invariants work.
            bb.removeAllSubbands();
            bb.addSubband(sb);
        }

        configure(sb);
        return sb;
    }

    public void configure(WidarSubband sb)
    {
        boolean haveBaseband = (sb.getBaseband() != null);

        // Half the time the stage-2 mixer is set explicitly; otherwise its default stays and is
        // read again for phase-error correction.
        if (random.nextDouble() < 0.5)
            sb.setUseStage2Mixer(random.nextBoolean());

        int rqBits = 4;
        if (haveBaseband)
        {
            int iqBits = sb.getBaseband().getInitialQuantization();
            boolean unlikely  = (random.nextDouble() < 0.2);
            // A 3-bit initial quantization gives 4-bit requantization 80% of the time and 7-bit
            // 20%; any other value gives 7-bit 80% and 4-bit 20%.
            if (iqBits == 3)
                rqBits = (unlikely ? 7 : 4);
            else
                rqBits = (unlikely ? 4 : 7);
            sb.setRequantization(rqBits);
        }

        setFreqRangeFor(sb, haveBaseband);

        // nextInt(201) yields 0 to 200, so priority falls in -100 to 100 inclusive.
        sb.setPriority(random.nextInt(201) - 100);

        if (random.nextDouble() < 0.5)
            sb.setComments(SUBBAND_COMMENTS[random.nextInt(SUBBAND_COMMENTS.length)]);

        // This must follow setRequantization, since the group's BLBP count depends on it; only the
        // first group is configured, and an empty list throws IndexOutOfBoundsException.
        configure((WidarCorrelationProductGroup) sb.getCorrelationProductGroups().get(0));

        // Phase-error correction can only be true when the stage-2 mixer is in use.
        sb.setMixerPhaseErrorCorr(sb.getUseStage2Mixer() ?
                                  random.nextBoolean() : false);

        // About 10% of subbands get a signal-to-noise ratio from 0 to 100.
        if (random.nextDouble() < 0.1)
            sb.setSignalToNoiseRatio(random.nextInt(101));

        if (random.nextBoolean())
            sb.setSummedArrayMode(SummedArrayMode.MARK5_RECORDER);
        
        if (random.nextBoolean())
            sb.overrideDefaultSummedArray(true, 1);

        if (random.nextBoolean())
            configure(sb.overrideDefaultRadarMode(true));

        if (random.nextBoolean())
            configure(sb.overrideDefaultToneExtraction(true));            
    }

    private DigitalSignal makeDigitalSignal()
    {
        // 3-bit signals get bandwidth "2.048" and rate "4.096", 8-bit signals "1.024" and "2.048";
        // in both cases the rate is twice the bandwidth.
        int quant = (random.nextBoolean() ? 3 : 8);
        String bw = (quant == 3 ? "2.048" : "1.024");
        String rate = (quant == 3 ? "4.096" : "2.048");
        PolarizationType polzn = (random.nextBoolean() ?
                                  PolarizationType.L : PolarizationType.R);
        // The lower edge is a whole MHz value from 0 to 47951.
        int lowFreqMHz = random.nextInt(48000 - 48);

        Frequency bandwidth = new Frequency(bw);
        Frequency low = new Frequency(new BigDecimal(lowFreqMHz),
                                      FrequencyUnits.MEGAHERTZ);
        // The upper edge is built from a clone of low, so the range's lower bound is a different
        // object from the sum.
        Frequency high = low.clone().add(bandwidth);
        FrequencyRange range = new FrequencyRange(low, high);
        DigitalSignal ds = new DigitalSignal(range,
                                             polzn, new Frequency(rate), quant);
        // The device suffix encodes polarization and quantization: R gives A, L gives C, 3-bit
        // gives 1 and 8-bit gives 0. For example, L at 8 bits gives ":C0".
        String c1 = (polzn.equals(PolarizationType.R) ? "A" : "C");
        String c2 = (quant == 3 ? "1" : "0");
        ds.appendToDevicePath(":" + c1 + c2);
        return ds;
    }

    private DigitalSignal mixDown(DigitalSignal ds)
    {
        FrequencyRange sigRange = ds.getCurrentRange();
        Frequency oldCenter = sigRange.getCenterFrequency();
        Frequency newCenter = sigRange.getWidth().divideBy("2.0");

        // The oscillator is tuned to the center plus half the width, which is the upper edge. For
        // example, a range of 1000 to 1002.048 MHz has center 1001.024 and half width 1.024, so
        // the tuning is 1002.048.
        locOsc.tuneTo(oldCenter.add(newCenter));
        DigitalSignal mixed = (DigitalSignal) signalMixer.mix(ds);
        // Half the time the result is mixed a second time with the oscillator tuned to the
        // signal's width.
        if (random.nextBoolean())
        {
            locOsc.tuneTo(sigRange.getWidth());
            mixed = (DigitalSignal) signalMixer.mix(mixed);
        }
        return mixed;
    }

    private void setFreqRangeFor(WidarSubband sb, boolean haveBaseband)
    {
        double minHz = sb.getMinimumBandwidth().toUnits(FrequencyUnits.HERTZ).doubleValue();
        double maxHz = sb.getMaximumBandwidth().toUnits(FrequencyUnits.HERTZ).doubleValue();
        // Bandwidth is uniform between the subband's limits in hertz; for example, a minimum of
        // 1e6, a maximum of 2e6 and a draw of 0.25 give 1.25e6.
        double hertz = minHz + (maxHz - minHz) * random.nextDouble();
        sb.setBandwidth(new Frequency(BigDecimal.valueOf(hertz),
                                      FrequencyUnits.HERTZ));

        Frequency center;
        // Detached subbands are centered at half their own bandwidth. Attached ones get a random
        // center from 0 to the baseband bandwidth, rounded to whole kHz; for example, 2048 kHz
        // times 0.5 gives 1024 kHz.
        if (!haveBaseband)
            center = sb.getBandwidth().divideBy("2.0");
        else 
        {
            double kHz = sb.getBaseband().getBandwidth().toUnits(FrequencyUnits.KILOHERTZ).doubleValue();
            kHz *= random.nextDouble();
            kHz = Math.rint(kHz);
            center = new Frequency(BigDecimal.valueOf(kHz),
                                   FrequencyUnits.KILOHERTZ);
        }

        sb.setCentralFrequency(center.normalize());
    }

    public void configure(WidarCorrelationProductGroup group)
    {
        // Integration time is set before the polarization products and BLBP count.
        configure(group.getIntegrationTime());

        if (random.nextDouble() < 0.2)
            configure(group.overrideDefaultAutoCorrSubset(true));

        group.removeAllPolarizationProducts();
        if (group.getAllowablePolarizationProducts().size() > 0)
        {
            // The group counts as linear if XX is allowed; otherwise circular products are
            // generated.
            boolean linear = group.getAllowablePolarizationProducts().contains(StokesParameter.XX);
            boolean success = false;
            // Fresh random lists are generated until at least one addPolarizationProduct call
            // returns true; the |= keeps success set once any add succeeds.
            while (!success)
            {
                for (StokesParameter sp : makePolarizations(linear))
                    success |= group.addPolarizationProduct(sp);
            }
        }
        // With 4-bit requantization the BLBP count is 1 to 5; otherwise it is 4 to 8.
        int minCount = 
            (group.getSubband().getRequantization() == 4 ? 1 : 4);
        group.setBlbpCount(random.nextInt(5) + minCount);
    }

    public void configure(Wpp wpp,
                          int id)
    {
        wpp.setId(id);

        // Picks among the first four CorrelationType constants only, so the enum needs at least
        // four.
        wpp.setCorrelation(CorrelationType.values()[random.nextInt(4)]);
        // Integration factor is 1 to 254; spectral channels are multiples of 64 from 64 to 4096.
        if (random.nextBoolean())
            wpp.setIntegFactor(random.nextInt(254) + 1);
        if (random.nextBoolean())
            wpp.setSpectralChannels((random.nextInt(64) + 1) * 64);
    }

    public void configure(WidarIntegrationTime wit)
    {
        // The recirculation factor is set first because the middle branch passes
        // wit.getRecirculationFactor() back into set.
        wit.setRecirculationFactor(makeRecircFactor());
        // Draws go about 2% to the minimum time, 48% to hardware product factors, and 50% to a
        // free time from 1 µs to just under 30,000,001 µs.
        double r = random.nextDouble();
        if (r < 0.02)
            wit.setTotalIntegrationTime(wit.getMinimumTotalIntegrationTime());
        else if (r < 0.5)
        {
            BlbProdIntegration prodInt = new BlbProdIntegration();
            configure(prodInt);
            wit.set(new TimeDuration(""+prodInt.getMinIntegTime(), TimeUnits.MICROSECOND),
                    prodInt.getCcIntegFactor(),
                    prodInt.getLtaIntegFactor(),
                    prodInt.getCbeIntegFactor(),
                    wit.getRecirculationFactor(),
                    true);
        }
        else
        {   
            double microSec = 1 + random.nextDouble()*1000000*30;
            wit.setTotalIntegrationTime(new TimeDuration(""+microSec,
                                                         TimeUnits.MICROSECOND));
        }
    }

    private int makeRecircFactor()
    {
        // Half the time this returns 1; otherwise it returns 2 to the power 1 through 7, giving 2
        // to 128.
        if (random.nextBoolean())
            return 1;
        int power = random.nextInt(7)+1;
        return (int) Math.pow(2.0, power);
    }

    private List<StokesParameter> makePolarizations(boolean linear)
    {
        List<StokesParameter> polarizations = new ArrayList<StokesParameter>();
        return (linear ? makeLinearPolarizations(polarizations) :
                makeCircularPolarizations(polarizations));
    }

    /**
     * Half the time all four products are added, a quarter of the time one pair (XX,YY or XY,YX),
     * and a quarter of the time a single XX or YY.
     */
    private List<StokesParameter> makeLinearPolarizations(List<StokesParameter> polarizations)
    {
        if (random.nextBoolean())
        {
            polarizations.add(StokesParameter.XX);
            polarizations.add(StokesParameter.YY);
            polarizations.add(StokesParameter.XY);
            polarizations.add(StokesParameter.YX);
        }
        else if (random.nextBoolean())
        {
            if (random.nextBoolean())
            {
                polarizations.add(StokesParameter.XX);
                polarizations.add(StokesParameter.YY);
            }
            else
            {
                polarizations.add(StokesParameter.XY);
                polarizations.add(StokesParameter.YX);
            }
        }
        else
            polarizations.add((random.nextBoolean() ?
                    StokesParameter.XX : StokesParameter.YY));

        return polarizations;
    }

    /**
     * Uses the same odds as the linear case, with L and R standing in for X and Y.
     */
    private List<StokesParameter> makeCircularPolarizations(List<StokesParameter> polarizations)
    {
        if (random.nextBoolean())
        {
            polarizations.add(StokesParameter.LL);
            polarizations.add(StokesParameter.RR);
            polarizations.add(StokesParameter.LR);
            polarizations.add(StokesParameter.RL);
        }
        else if (random.nextBoolean())
        {
            if (random.nextBoolean())
            {
                polarizations.add(StokesParameter.LL);
                polarizations.add(StokesParameter.RR);
            }
            else
            {
                polarizations.add(StokesParameter.LR);
                polarizations.add(StokesParameter.RL);
            }
        }
        else
            polarizations.add((random.nextBoolean() ?
                    StokesParameter.LL : StokesParameter.RR));

        return polarizations;
    }

    private void configure(AutoCorrSubset acs)
    {
        acs.setAlgorithm(ENUM_UTIL.getRandomValueFor(AutoCorrAlgorithmType.class));
        acs.setStartFrom(ENUM_UTIL.getRandomValueFor(StartFromType.class));
        // Dwell time from 2 to 19.
        acs.setDwellTime(2 + random.nextInt(18));
    }

    private void configure(BlbProdIntegration prodInt)
    {
        // A detached integration time is built only to read the hardware minimum integration
        // limits.
        WidarIntegrationTime wit = 
            new WidarIntegrationTime
            (new WidarCorrelationProductGroup
               (new WidarSubband(), false));
        
        // Choose prodInt.getMinIntegTime()
        double hwTimeMin = 
            Math.ceil(wit.getSmallestMinimumHardwareIntegrationTime().toUnits(TimeUnits.MICROSECOND).doubleValue());
        double hwTimeMax = 
            Math.floor(wit.getLargestMinimumHardwareIntegrationTime().toUnits(TimeUnits.MICROSECOND).doubleValue());
        double hwTime = 
            Math.round((hwTimeMax - hwTimeMin) * random.nextDouble()) + hwTimeMin;
        prodInt.setMinIntegTime(hwTime);

        // Choose prodInt.getCcIntegFactor()
        int ccMultMax = (int) Math.floor(hwTimeMax/hwTime);
        int ccMult = random.nextInt(ccMultMax) + 1;
        prodInt.setCcIntegFactor(ccMult);

        // Choose prodInt.getLtaIntegFactor()
        if (hwTime < 200)
            prodInt.setLtaIntegFactor(1);
        else
        {
            // The LTA factor's upper bound keeps hwTime*ccMult*lta within 1,000,000 µs; for
            // example, hwTime 250 with ccMult 1 allows 1 to 4000.
            int ltaMultMax = 1000000/((int) (hwTime*ccMult));
            prodInt.setLtaIntegFactor(random.nextInt(ltaMultMax) + 1);
        }

        // Choose prodInt.getCbeIntegFactor()
        prodInt.setCbeIntegFactor(random.nextInt(9)+1);

        // Choose prodInt.getRecirculation()
        prodInt.setRecirculation(makeRecircFactor());
    }

    private void configure(SummedArray sa)
    {
        /* pass */
    }

    private void configure(RadarMode rm)
    {
        // Half the time radar is on, with a duration from 1 to 100.
        if (random.nextBoolean())
        {
            rm.setStatus(OnOffType.ON);
            rm.setDuration(1 + random.nextInt(100));
        }
        else
            rm.setStatus(OnOffType.OFF);

        if (random.nextDouble() < 0.2)
            rm.setDestination("http://some.random.org/radarMode/data/");
    }

    private void configure(ToneExtraction te)
    {
        if (random.nextDouble() < 0.2)
            te.setDestination("http://some.random.org/toneExtraction/data/");
        
        // Dwell time 1 to 100 and integration factor 10 to 1000, each set half the time; the tone
        // count ranges from 0 to 32.
        if (random.nextBoolean())
            te.setDwellTime(1 + random.nextInt(100));
        if (random.nextBoolean())
            te.setIntegFactor(10 + random.nextInt(991));
        
        te.setNumTones(random.nextInt(33));
        te.setStatus(ENUM_UTIL.getRandomValueFor(EnableDisableType.class));
    }

    private void configure(WideBandCorrelator wbc)
    {
        List<Wpp> products = wbc.getWpp();
        // Changes go through the list returned by getWpp, which is cleared and then refilled.
        products.clear();
        int count = random.nextInt(5);
        int id = 0;
        // Pre-increment numbers the products from 1 up to count, where count is 0 to 4; zero
        // leaves the list empty.
        while (++id <= count)
        {
            Wpp newProd = new Wpp();
            configure(newProd, id);
            products.add(newProd);
        }
    }

}
