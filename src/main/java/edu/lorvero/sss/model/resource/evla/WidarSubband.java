/*
 * Models one correlator subband inside a baseband: where it sits in frequency, the bandwidth and
 * requantization choices open to it, its single correlation product group, and a set of VCI-facing
 * options, all of which toVci turns into a SubBand JAXB object. While the stage 2 mixer is off,
 * setting the bandwidth or center snaps the center to the middle of a bandwidth-wide cell. While
 * the mixer is on and a baseband is present, the center is instead clamped so the subband stays
 * inside its baseband grid cell. setFrom derives the bandwidth, baseline board pair count and
 * recirculation factor from a sky-frequency specification. Radar mode, tone extraction and the two
 * summed arrays each pair an override flag with a live value and a cache, so switching an override
 * off stores a clone and switching it back on restores it. clone, equals and hashCode extend the
 * superclass versions with these VCI fields, and the live JAXB objects only count when their
 * override is on.
 */
package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.OnOffType;
import ca.selmetor.widar.jaxb.vci.RadarMode;
import ca.selmetor.widar.jaxb.vci.SubBand;
import ca.selmetor.widar.jaxb.vci.SummedArray;
import ca.selmetor.widar.jaxb.vci.ToneExtraction;
import ca.selmetor.widar.jaxb.vci.Vdif;
import ca.selmetor.widar.jaxb.vci.YesNoType;

import edu.lorvero.evla.widar.cbeStatus.Cbe;
import edu.lorvero.evla.widar.cbeStatus.CbeNic;
import edu.lorvero.evla.widar.cbeStatus.CbeNode;
import edu.lorvero.evla.widar.cbeStatus.CbeStatus;
import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.DataRate;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.resource.CorrelationProductGroupAbs;
import edu.lorvero.sss.model.resource.CorrelatorBaseband;
import edu.lorvero.sss.model.resource.CorrelatorSubbandAbs;
import edu.lorvero.sss.model.resource.Pulsar;
import edu.lorvero.sss.model.resource.SkyFrequencySpecification;
import edu.lorvero.sss.model.resource.SpectralLineSpecification;
import edu.lorvero.sss.model.resource.SummedArrayMode;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.util.StringUtil;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Widar-specific subband attributes.
 */
@XmlRootElement
public class WidarSubband extends CorrelatorSubbandAbs
                          implements XmlSerializable
{
    private static final Logger LOG =
           LoggerFactory.getLogger(WidarSubband.class);

    /**
     * Smallest allowable bandwidth; getAllowableBandwidths starts here and doubles upward.
     */
    private static final Frequency MIN_BW = new Frequency("31250.0", FrequencyUnits.HERTZ);

    /**
     * Bandwidth ceilings per requantization. A 4-bit subband may reach 128 MHz and a 7-bit one 64
     * MHz, and getAllowableRequantizations offers 7 bits only up to 64 MHz.
     */
    private static final Frequency MAX_BW_4_BIT_RQ = new Frequency("128000000.0", FrequencyUnits.HERTZ);
    private static final Frequency MAX_BW_7_BIT_RQ = new Frequency("64000000.0", FrequencyUnits.HERTZ);


    /*
     * Transient subband attributes.
     */
    private transient BlbpPool blbpPool;
    private transient int swIndex;

    /**
     * Shared calculator used for the channel count and increment queries below.
     */
    private final SubbandChannelCalculator channelCalculator = SubbandChannelCalculator.getInstance();

    /*
     * Simple VCI-related subband attributes.
     */
    private boolean mixerPhaseErrorCorr;
    /**
     * Two slots indexed by VDIF id (0 and 1). A slot is non-null exactly when its override flag is
     * on, and toVci emits only the non-null slots.
     */
    private SummedArray[] summedArrays;

    /**
     * Null or within [0,100], as enforced by setPulsarGatingPhase.
     */
    private Double pulsarGatingPhase;

    private RadarMode radarMode;

    /**
     * Index of this subband within its baseband. toVci reduces it modulo 16.
     */
    private int sbId;

    /**
     * Kept within [0,100] by setSignalToNoiseRatio.
     */
    private int signalToNoise;

    private ToneExtraction toneExtraction;

    /**
     * Stage 2 mixer flag. It decides whether setCentralFrequency snaps to the bandwidth grid (off)
     * or clamps into the baseband grid cell (on).
     */
    private boolean useMixer;

    /*
     * Simple Widar-option attributes.
     */
    private Double rfiDetectionLevel;
    /**
     * These option fields use null to mean "not set". toVci skips or passes through nulls, and
     * equals and hashCode treat two nulls as equal.
     */
    private Double rfiBlankingDuration;
    private Integer interFrameDelay;
    private WidarInterFrameDelayAlgorithmType frameSchedulingAlgorithm;
    private Boolean randomizeDelay;
    private Boolean phaseBinning;
    private Double binningOffset;
    private Integer gatingPhase;

    /*
     * Custom element caches.
     */
    private boolean overrideRadarMode;
    /**
     * Value restored into radarMode when the override is turned back on. It is never compared or
     * hashed.
     */
    private RadarMode radarModeCache;

    /**
     * Elements are VID 0+1.
     */
    private boolean[] overrideSummedArrayFlags;
    /**
     * One cache per VDIF slot, pre-built by setVciDefaults so that switching an override on always
     * has an object to restore.
     */
    private SummedArray[] summedArrayCaches;

    private boolean overrideToneExtraction;
    /**
     * Holds the tone extraction restored when its override is turned on again. It is not compared
     * or hashed.
     */
    private ToneExtraction toneExtractionCache;


    /**
     * Fills every VCI field and cache first, then gives the subband a full grid-width range, 4-bit
     * requantization and its one product group.
     */
    public WidarSubband()
    {
        setVciDefaults();
        init();
    }

    private void init()
    {
        // Centering at half the grid width makes the range run from 0 to SB_GRID_WIDTH.
        final Frequency center =
                WidarBaseband.SB_GRID_WIDTH.clone().divideBy("2.0");
        getFreqRange().setCenterAndWidth(center, WidarBaseband.SB_GRID_WIDTH);
        setRequantization(4);
        setFrequencyAveraging("64 x 2MHz");

        // Adds the only product group; later calls to addNewCorrelationProductGroup return null.
        addNewCorrelationProductGroup();

        // Assigned directly rather than through setSummedArrayMode, so no summed-array override is
        // switched on.
        summedArrayMode = SummedArrayMode.NONE;
    }

    /**
     * Package-private so that only baseband code binds a subband to its container.
     */
    void setBaseband(final WidarBaseband container)
    {
        setContainer(container);
    }

    @Override
    @XmlTransient
    public WidarBaseband getBaseband()
    {
        // The cast assumes the container was set as a WidarBaseband through setBaseband.
        return (WidarBaseband) super.getBaseband();
    }

    @Override
    public Frequency getMinimumBandwidth()
    {
        return MIN_BW.clone();
    }

    @Override
    public Frequency getMaximumBandwidth()
    {
        // Starts from the requantization ceiling and then lowers it to the baseband bandwidth if
        // that is smaller. For example, a 4-bit subband in a 64 MHz baseband gets 64 MHz rather
        // than 128 MHz.
        Frequency max = (getRequantization() == 4) ? MAX_BW_4_BIT_RQ.clone()
                                                   : MAX_BW_7_BIT_RQ.clone();

        final CorrelatorBaseband bb = getContainer();
        if (bb != null)
        {
            final Frequency bbBw = bb.getBandwidth();
            if (bbBw.compareTo(max) < 0)
            {
                max = bbBw;
            }
        }
        return max;
    }

    @Override
    public boolean hasDiscreteBandwidths()
    {
        // The set of allowed bandwidths is discrete: MIN_BW times each power of two up to the
        // maximum.
        return true;
    }

    @Override
    public SortedSet<Frequency> getAllowableBandwidths()
    {
        final SortedSet<Frequency> bws = new TreeSet<Frequency>();
        final double minHz =
                getMinimumBandwidth().toUnits(FrequencyUnits.HERTZ).doubleValue();
        final double maxHz =
                getMaximumBandwidth().toUnits(FrequencyUnits.HERTZ).doubleValue();
        // Doubling from 31250 Hz reaches 31250·2^12 = 128 MHz, giving 13 values for 4 bits and 12
        // for 7 bits. If the baseband cap is not on this ladder, for example 100 MHz, the last
        // value kept is 64 MHz. Each step is an exact power-of-two multiple, so the double
        // comparison stays exact.
        for (double hertz = minHz; hertz <= maxHz; hertz *= 2.0)
        {
            bws.add(new Frequency(new BigDecimal(hertz), FrequencyUnits.HERTZ).normalize());
        }
        return bws;
    }

    @Override
    public void setBandwidth(final Frequency newWidth)
    {
        super.setBandwidth(newWidth);
        // A full grid-width subband does not use the stage 2 mixer.
        if (getUseStage2Mixer() &&
            getBandwidth().equals(WidarBaseband.SB_GRID_WIDTH))
        {
            setUseStage2Mixer(false);
        }

        // Sets each group's recirculation factor to its own current value, which sends it through
        // setRecirculationFactor again after the bandwidth change. The cast assumes every group is
        // a WidarCorrelationProductGroup.
        getProdGrpList()
           .stream()
           .map(cpg -> ((WidarCorrelationProductGroup) cpg).getIntegrationTime())
           .forEachOrdered(wit -> wit.setRecirculationFactor(wit.getRecirculationFactor()));
    }

    @Override
    public void setCentralFrequency(Frequency newCenter)
    {
        if (newCenter == null)
        {
            throw new IllegalArgumentException("Cannot set center of subband to NULL.");
        }

        // The subband snaps to the grid only when it has a container and the mixer is off.
        final boolean hasContainer = getContainer() != null;
        if (hasContainer & !getUseStage2Mixer())
        {
            final Frequency bw = getBandwidth();
            // mult is the center expressed in bandwidths. intValue truncates it to the cell index,
            // and adding 0.5 moves to the middle of that cell. Example: bandwidth 128 MHz and
            // request 300 MHz give mult 2.34, then 2, then 2.5, so the center becomes 320 MHz, the
            // middle of the 256–384 MHz cell.
            final BigDecimal mult = newCenter.dividedBy(bw);

            // Snap to the center of the bandwidth-wide cell holding the frequency.
            final double goodMult = mult.intValue() + 0.5;
            newCenter = bw.multiplyBy(BigDecimal.valueOf(goodMult));
        }
        else
        {
            // Without a container, or with the mixer on, there is no grid snapping; the value only
            // passes through convertTo(HERTZ) and round(0).
            newCenter.convertTo(FrequencyUnits.HERTZ).round(0);
        }

        super.setCentralFrequency(newCenter);

        // With the mixer on, the stored center is then clamped so that the whole subband fits in
        // one baseband grid cell.
        if (hasContainer && getUseStage2Mixer())
        {
            keepWithinGridCell();
        }
    }

    /**
     * Clamps the center to [low + w/2, high − w/2] of the grid cell containing it. Example: cell
     * 128–256 MHz and bandwidth 32 MHz give allowed centers 144–240 MHz, so a center of 250 MHz
     * moves to 240 MHz. It does nothing when there is no baseband.
     */
    private void keepWithinGridCell()
    {
        final WidarBaseband bb = getBaseband();
        if (bb != null)
        {
            final Frequency sbCenter = getCentralFrequency();
            final Frequency sbHalfWidth = getBandwidth().divideBy("2.0");
            final FrequencyRange gridCell = bb.getGridCellContaining(sbCenter);
            // make sure that the center of this subband, because of its width,
            // does not reach across a grid-cell boundary.  We do this by
            // ensuring that the subband center is within [l+w/2,h-w/2].  This
            // is enforced by adjusting the subband center if it strays beyond
            // either of these limits.
            final Frequency minCenter = gridCell.getLowFrequency().add(sbHalfWidth);
            if (sbCenter.compareTo(minCenter) < 0)
            {
                // The superclass setter is used so that the adjusted center does not re-enter this
                // class's snapping and clamping.
                super.setCentralFrequency(minCenter);
            }
            else
            {
                final Frequency maxCenter = gridCell.getHighFrequency().subtract(sbHalfWidth);
                if (sbCenter.compareTo(maxCenter) > 0)
                {
                    super.setCentralFrequency(maxCenter);
                }
            }
        }
    }

    @Override
    public SortedSet<Integer> getAllowableRequantizations()
    {
        final SortedSet<Integer> allowable = new TreeSet<Integer>();
        allowable.add(4);
        // 4 bits is always offered; 7 bits only when the bandwidth is at most 64 MHz, so a 128 MHz
        // subband gets {4}.
        if (getBandwidth().compareTo(MAX_BW_7_BIT_RQ) <= 0)
        {
            allowable.add(7);
        }
        return allowable;
    }

    @Override
    public void setRequantization(final int bits)
    {
        // Any request maps to one of the two supported widths: 5 or less becomes 4 (including 0
        // and negatives), and 6 or more becomes 7.
        setRequantizationBits((bits <= 5) ? 4 : 7);
    }

    public int getMaximumChannelCount()
    {
        // Both channel queries delegate to the shared calculator; the maximum count depends on
        // this subband's own settings.
        return channelCalculator.getMaxChannels(this, 1);
    }

    public int getChannelIncrementSize()
    {
        return channelCalculator.getChannelIncrement(1);
    }

    /**
     * Looks up the pool lazily through baseband and then configuration, and caches it. If either
     * link is missing it returns null and retries on the next call. clone resets the cache so a
     * copy looks up its own pool.
     */
    private BlbpPool getBlbpPool()
    {
        if (blbpPool == null)
        {
            final WidarBaseband bb = getBaseband();
            if (bb != null)
            {
                final EvlaWidarConfiguration bbContainer =
                        bb.getEvlaWidarConfiguration();
                if (bbContainer != null)
                {
                    blbpPool = bbContainer.getBaselineBoardPool();
                }
            }
        }
        return blbpPool;
    }

    @Override
    public WidarCorrelationProductGroup addNewCorrelationProductGroup()
    {
        WidarCorrelationProductGroup newGroup;
        // A subband holds at most one product group. A second attempt only logs a warning and
        // returns null, so callers must handle null.
        if (getProdGrpList().isEmpty())
        {
            newGroup =
               (WidarCorrelationProductGroup) super.addNewCorrelationProductGroup();
        }
        else
        {
            LOG.warn("Detected an attempt to add a second correlation product group.");
            newGroup = null;
        }
        return newGroup;
    }

    public boolean hasProducts()
    {
        // True when any group reports a positive count from fixBlbpCount and has at least one
        // polarization product. An empty group list gives false.
        for (CorrelationProductGroupAbs absGroup : getProdGrpList())
        {
            final WidarCorrelationProductGroup group =
                    (WidarCorrelationProductGroup) absGroup;
            if ((group.fixBlbpCount() > 0) &&
                (group.getPolarizationProducts().size() > 0))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the number of BLBPs used by this subband.
     * 
     * @return  as above.
     */
    public int getBlbpCount()
    {
        int count = 0;
        for (CorrelationProductGroupAbs absGroup : getProdGrpList())
        {
            final WidarCorrelationProductGroup group =
                    (WidarCorrelationProductGroup) absGroup;
            // Sums fixBlbpCount over all groups, so the same per-group figure feeds both this
            // total and hasProducts.
            count += group.fixBlbpCount();
        }
        return count;
    }

    /**
     * @return  the maximum number of BLBPs this subband may use, or 0 if
     *          no baseline board pool is available.
     */
    public int getBlbpCountMax()
    {
        final BlbpPool pool = getBlbpPool();
        // Zero stands for "no pool". scaleBackRecirculationTo replaces it with 64.
        return (pool == null) ? 0 : pool.getMaxAllowedBlbps(this);
    }

    @Override
    protected WidarCorrelationProductGroup makeCorrelationProductGroup()
    {
        // New groups inherit the subband's current fixedChannels setting.
        return new WidarCorrelationProductGroup(this, fixedChannels);
    }

    @XmlElementWrapper(name = "correlationProductGroups")
    @XmlElement(name = "group")
    private void setWidarProdGroupList(final WidarCorrelationProductGroup[] replacements)
    {
        // JAXB setter. It replaces the whole list and binds each incoming group to this subband
        // and its fixedChannels, since unmarshalled groups carry neither.
        getProdGrpList().clear();
        for (WidarCorrelationProductGroup prodGrp : replacements)
        {
            prodGrp.setSubband(this);
            prodGrp.setFixedChannels(this.fixedChannels);
            getProdGrpList().add(prodGrp);
        }
    }

    @SuppressWarnings("unused")
    private WidarCorrelationProductGroup[] getWidarProdGroupList()
    {
        // JAXB getter paired with setWidarProdGroupList; it exposes the list as an array.
        return getProdGrpList().toArray(new WidarCorrelationProductGroup[getProdGrpList().size()]);
    }

    public DataRate getDataRate(final int numberOfAntennas)
    {
        final DataRate rate = new DataRate();
        // Total data rate is the sum over product groups for the given antenna count; with no
        // groups it is an empty DataRate.
        getProdGrpList()
            .forEach(cpg -> rate.add(((WidarCorrelationProductGroup) cpg).getDataRate(numberOfAntennas)));
        return rate;
    }

    /**
     * Round up to the next long.
     * 
     * @param bd  the value to be rounded.
     * 
     * @return <code>long</code> the rounded version.
     */
    private static long roundCeiling(final BigDecimal bd)
    {
        // Get the integer part.
        final BigDecimal[] c = bd.divideAndRemainder(BigDecimal.ONE);

        // Ceiling by integer part plus remainder. 12.3 splits into 12 and 0.3 and gives 13; 12.0
        // has zero remainder and stays 12; −2.5 splits into −2 and −0.5 and stays −2, which is
        // also its ceiling.
        long channels = c[0].intValue();
        if (c[1].compareTo(BigDecimal.ZERO) > 0)
        {
            ++channels;
        }
        return channels;
    }

    public WidarSubband setFrom(final SkyFrequencySpecification spec)
    {
        // Works on the first product group, which the constructor always creates. Its polarization
        // products are replaced wholesale by the specification's.
        final WidarCorrelationProductGroup pg =
                (WidarCorrelationProductGroup) getProdGrpList().get(0);
        final SortedSet<StokesParameter> polProducts = spec.getPolarizationProducts();
        pg.removeAllPolarizationProducts();
        pg.addPolarizationProducts(polProducts);

        // The requested width is mapped by getAllowableBandwidthFor to one of the allowed
        // bandwidths before it is applied.
        final Frequency bw =
                getAllowableBandwidthFor(spec.getFrequencyRange().getWidth());
        setBandwidth(bw);

        // Unusual product counts are only logged; the calculation still continues with them.
        if (polProducts.size() != 1 &&
            polProducts.size() != 2 &&
            polProducts.size() != 4)
        {
            LOG.warn("Strange set of polarization products: " + polProducts);
        }

        // Channels per board by product count: 1 gives 256, 2 gives 128, 3 gives 85 (integer
        // division), 4 gives 64. An empty product set divides by zero and throws
        // ArithmeticException.
        final int channelsPerBoard = 256 / polProducts.size();
        final Frequency channelResolution = spec.getFrequencyResolution();
        // Example: 128 MHz at 125 kHz resolution gives 1024 channels, and at 128 channels per
        // board that is 8 BLBPs. A resolution that does not divide evenly rounds up, so 1024.2
        // would become 1025 channels.
        final long totalChannels = roundCeiling(bw.dividedBy(channelResolution));
        int blbpCount = (int) Math.ceil((double)totalChannels / (double)channelsPerBoard);

        // Trade baseline board pairs for recirculation while allowed.
        int recirculationFactor = 1;
        // Each pass doubles the recirculation factor and halves the board count, rounding up. It
        // stops once the board count reaches 1 or the next doubled factor is not allowed. With
        // factors up to 8 allowed, 8 boards become 4, 2 and then 1 while the factor climbs to 8. 5
        // boards would go to 3.
        while (pg.getIntegrationTime().getAllowableRecirculationFactors().contains(recirculationFactor * 2) &&
               blbpCount > 1)
        {
            recirculationFactor *= 2;
            blbpCount = (int) Math.ceil(blbpCount / 2.0f);
        }
        // Order: the factor is stored before the total integration time and the board count are
        // applied.
        pg.getIntegrationTime().setRecirculationFactor(recirculationFactor);

        pg.setTotalIntegrationTime(spec.getTimeResolution());
        pg.setBlbpCount(blbpCount);

        // The mixer is switched on before the center is applied, so the requested center is
        // clamped into a grid cell instead of snapped to the bandwidth grid.
        setUseStage2Mixer(true);
        setCentralProxiedFrequency(spec.getFrequencyRange().getCenterFrequency());
        return this;
    }


    /**
     * Trades recirculation back into boards. Each pass doubles the BLBP count, halves the factor
     * and re-applies the original total integration time. The loop stops when the factor is at
     * most maxFactor, the count has reached 32, or doubling would not stay below the pool maximum
     * (64 without a pool). Example: factor 8, max 2, 4 boards and pool max 64 go to (4, 8 boards)
     * and then (2, 16 boards); the method returns true.
     */
    public boolean scaleBackRecirculationTo(final int maxFactor)
    {
        final WidarCorrelationProductGroup pg =
                (WidarCorrelationProductGroup) getCorrelationProductGroups().get(0);
        final WidarIntegrationTime integrationTime = pg.getIntegrationTime();
        final TimeDuration totalIntegrationTime = pg.getTotalIntegrationTime();
        int blbpCountMax = (getBlbpCountMax() != 0) ? getBlbpCountMax() : 64;

        while ((maxFactor < integrationTime.getRecirculationFactor()) &&
                (getBlbpCount() < 32) &&
                (getBlbpCount() * 2 < blbpCountMax))
        {
            pg.setBlbpCount(getBlbpCount() * 2);
            integrationTime.setRecirculationFactor(integrationTime.getRecirculationFactor() / 2);
            // The original total time is re-applied after each halving. A change in the resulting
            // value is only logged, not undone.
            integrationTime.setTotalIntegrationTime(totalIntegrationTime);

            if (!integrationTime.getTotalIntegrationTime().equals(totalIntegrationTime))
            {
                LOG.warn(String.format("The total integration time is now %ss instead of %ss" +
                                       " (halving recirculation factor from %s to %s)",
                                       formatSeconds(integrationTime.getTotalIntegrationTime()),
                                       formatSeconds(totalIntegrationTime),
                                       integrationTime.getRecirculationFactor() * 2,
                                       integrationTime.getRecirculationFactor()));
            }
        }

        boolean reachedDesiredFactor = true;
        // If the limits stop the loop early, the factor is forced down to maxFactor without adding
        // boards, and false is returned. For example, with 16 boards and a pool max of 32 the loop
        // never runs.
        if (integrationTime.getRecirculationFactor() > maxFactor)
        {
            reachedDesiredFactor = false;
            integrationTime.setRecirculationFactor(maxFactor);
            integrationTime.setTotalIntegrationTime(totalIntegrationTime);
        }
        return reachedDesiredFactor;
    }

    private String formatSeconds(final TimeDuration time)
    {
        // Renders seconds without scientific notation for the warning text.
        return StringUtil.getInstance()
                         .formatNoScientificNotation(time.toUnits(TimeUnits.SECOND), 1, 6);
    }


    public WidarSubband setFrom(final SpectralLineSpecification spec,
                                final EarthPosition observer,
                                final Date time)
    throws CoordinateConversionException
    {
        // The conversion runs first, as the argument, so a CoordinateConversionException leaves
        // the subband unchanged. Afterwards the subband is marked to resist baseband shifts.
        setFrom(spec.toSkyFrequencySpecification(observer, time));
        setResistBasebandShift(true);

        return this;
    }

    @Override
    public void setFixedChannels(final boolean fixed)
    {
        // Acts only on a real change and pushes the new value to every non-null product group,
        // keeping groups consistent with the subband.
        if (this.fixedChannels != fixed)
        {
            super.setFixedChannels(fixed);
            final List<CorrelationProductGroupAbs> prodList = getProdGrpList();
            if (prodList != null)
            {
                prodList.stream()
                        .map(absGroup -> (WidarCorrelationProductGroup) absGroup)
                        .filter(wcpg -> wcpg != null)
                        .forEachOrdered(wcpg -> wcpg.setFixedChannels(fixedChannels));
            }
        }
    }

    /**
     * Used only by the constructor. The override flags start off, live JAXB objects start null,
     * and caches start as fresh default objects, one summed array per VDIF id.
     */
    private void setVciDefaults()
    {
        sbId = 0;
        mixerPhaseErrorCorr = true;
        pulsarGatingPhase = null;
        signalToNoise = 0;
        useMixer = false;

        overrideRadarMode = false;
        radarMode = null;
        radarModeCache = new RadarMode();

        // The index is the VDIF ID.
        summedArrays = new SummedArray[] { null, null };

        overrideSummedArrayFlags = new boolean[] { false, false };
        summedArrayCaches = new SummedArray[] { VciJaxbUtil.makeSummedArray(0),
                                                VciJaxbUtil.makeSummedArray(1) };

        overrideToneExtraction = false;
        toneExtraction = null;
        toneExtractionCache = new ToneExtraction();

        interFrameDelay = null;
        frameSchedulingAlgorithm = null;
        randomizeDelay = null;

        phaseBinning = null;
        binningOffset = null;
        gatingPhase = null;

        rfiDetectionLevel = null;
        rfiBlankingDuration = null;
    }

    /**
     * Writes into indices 0 and 1 of the target's arrays, so those arrays must already hold two
     * slots; clone allocates them first. JAXB objects go through VciJaxbUtil.clone, while boxed
     * and primitive fields are assigned directly.
     */
    private void copyVciElementsInto(final WidarSubband other)
    {
        other.sbId = sbId;
        other.useMixer = useMixer;
        other.mixerPhaseErrorCorr = mixerPhaseErrorCorr;
        other.rfiDetectionLevel = rfiDetectionLevel;
        other.rfiBlankingDuration = rfiBlankingDuration;
        other.pulsarGatingPhase = pulsarGatingPhase;
        other.signalToNoise = signalToNoise;
        other.useMixer = useMixer;

        other.interFrameDelay = interFrameDelay;
        other.frameSchedulingAlgorithm = frameSchedulingAlgorithm;
        other.randomizeDelay = randomizeDelay;
        other.phaseBinning = phaseBinning;
        other.binningOffset = binningOffset;
        other.gatingPhase = gatingPhase;

        other.overrideSummedArrayFlags[0] = overrideSummedArrayFlags[0];
        other.summedArrays[0] = VciJaxbUtil.clone(summedArrays[0]);
        other.summedArrayCaches[0] = VciJaxbUtil.clone(summedArrayCaches[0]);

        other.overrideSummedArrayFlags[1] = overrideSummedArrayFlags[1];
        other.summedArrays[1] = VciJaxbUtil.clone(summedArrays[1]);
        other.summedArrayCaches[1] = VciJaxbUtil.clone(summedArrayCaches[1]);

        other.overrideRadarMode = overrideRadarMode;
        other.radarMode = VciJaxbUtil.clone(radarMode);
        other.radarModeCache = VciJaxbUtil.clone(radarModeCache);

        other.overrideToneExtraction = overrideToneExtraction;
        other.toneExtraction = VciJaxbUtil.clone(toneExtraction);
        other.toneExtractionCache = VciJaxbUtil.clone(toneExtractionCache);
    }

    private boolean vciElementsAreEqual(final WidarSubband other)
    {
        // Note: The caches are not compared.
        if (other.sbId == sbId &&
            other.mixerPhaseErrorCorr == mixerPhaseErrorCorr &&
            other.signalToNoise == signalToNoise &&
            other.useMixer == useMixer &&
            ObjectUtility.objectsAreEqual(other.pulsarGatingPhase, pulsarGatingPhase) &&
            ObjectUtility.objectsAreEqual(other.rfiDetectionLevel, rfiDetectionLevel) &&
            ObjectUtility.objectsAreEqual(other.rfiBlankingDuration, rfiBlankingDuration) &&
            ObjectUtility.objectsAreEqual(other.interFrameDelay, interFrameDelay) &&
            ObjectUtility.objectsAreEqual(other.frameSchedulingAlgorithm,
                                          frameSchedulingAlgorithm) &&
            ObjectUtility.objectsAreEqual(other.randomizeDelay, randomizeDelay) &&
            ObjectUtility.objectsAreEqual(other.phaseBinning, phaseBinning) &&
            ObjectUtility.objectsAreEqual(other.binningOffset, binningOffset) &&
            ObjectUtility.objectsAreEqual(other.gatingPhase, gatingPhase) &&
            other.overrideRadarMode == overrideRadarMode &&
            other.overrideSummedArrayFlags[0] == overrideSummedArrayFlags[0] &&
            other.overrideSummedArrayFlags[1] == overrideSummedArrayFlags[1] &&
            other.overrideToneExtraction == overrideToneExtraction)
        {
            // The override flags all match.

            // Value-compare the summed arrays.
            if (overrideSummedArrayFlags[0])
            {
                // Live objects are compared only where the matching flags are on. When a flag is
                // off both sides are unused, so differences there do not break equality.
                if (!VciJaxbUtil.testEquality(other.summedArrays[0], summedArrays[0]))
                {
                    return false;
                }
            }
            if (overrideSummedArrayFlags[1])
            {
                if (!VciJaxbUtil.testEquality(other.summedArrays[1], summedArrays[1]))
                {
                    return false;
                }
            }

            // Value compare the RadarMode objects.
            if (overrideRadarMode)
            {
                if (!VciJaxbUtil.testEquality(other.radarMode, radarMode))
                {
                    return false;
                }
            }

            // Value compare the ToneExtraction objects.
            if (overrideToneExtraction)
            {
                if (!VciJaxbUtil.testEquality(other.toneExtraction, toneExtraction))
                {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    private int vciElementsHashCode()
    {
        // Note: The caches are not hashed.
        int result = 17;
        final int MULT = 37;

        // Mirrors vciElementsAreEqual: every compared scalar is hashed, and each JAXB object is
        // mixed in only when its override is on, so equal subbands hash alike.
        result = MULT * result + sbId;
        result = MULT * result + Boolean.valueOf(useMixer).hashCode();
        result = MULT * result + Boolean.valueOf(mixerPhaseErrorCorr).hashCode();
        result = MULT * result +
                 ((rfiDetectionLevel != null) ? rfiDetectionLevel.hashCode() : 0);
        result = MULT * result +
                 ((rfiBlankingDuration != null) ? rfiBlankingDuration.hashCode() : 0);
        result = MULT * result +
                 ((pulsarGatingPhase != null) ? pulsarGatingPhase.hashCode() : 0);
        result = MULT * result + signalToNoise;
        result = MULT * result + Boolean.valueOf(useMixer).hashCode();
        result = MULT * result +
                 ((interFrameDelay != null) ? interFrameDelay.hashCode() : 0);
        result = MULT * result +
                 ((frameSchedulingAlgorithm != null) ? frameSchedulingAlgorithm.hashCode() : 0);
        result = MULT * result +
                 ((randomizeDelay != null) ? randomizeDelay.hashCode() : 0);
        result = MULT * result +
                 ((phaseBinning != null) ? phaseBinning.hashCode() : 0);
        result = MULT * result +
                 ((binningOffset != null) ? binningOffset.hashCode() : 0);
        result = MULT * result +
                 ((gatingPhase != null) ? gatingPhase.hashCode() : 0);

        if (overrideSummedArrayFlags[0])
        {
            result = MULT * result + VciJaxbUtil.makeHashCode(summedArrays[0]);
        }
        if (overrideSummedArrayFlags[1])
        {
            result = MULT * result + VciJaxbUtil.makeHashCode(summedArrays[1]);
        }

        if (overrideRadarMode)
        {
            result = MULT * result + VciJaxbUtil.makeHashCode(radarMode);
        }
        if (overrideToneExtraction)
        {
            result = MULT * result + VciJaxbUtil.makeHashCode(toneExtraction);
        }

        return result;
    }

    /**
     * Creates a {@link SubBand} object containing the correlator subband
     * configuration information that will eventually be passed to the VCI. 
     * 
     * @param spec  the pulsar specification; may be null.
     * 
     * @return  the "regular" SubBand VCI JAXB sub-object.
     */
    public SubBand toVci(final Pulsar spec, final double period, final int bbIndex,
                         final boolean realFast, final Cbe cbe)
    {
        // Builds the JAXB SubBand from the live fields. The summed arrays added here are the same
        // list entries that pulsarObservingToVci later fills with VDIF destinations.
        final SubBand vciObj = new SubBand();

        // The VCI subband id is limited to 16 values.
        if (sbId >= 0)
        {
            // For example, sbId 17 becomes 1, and any negative id becomes 0.
            vciObj.setSbid(sbId % 16);
        }
        else
        {
            vciObj.setSbid(0);
        }

        /*
         * Simple VCI attributes.
         */
        vciObj.setRadarMode(VciJaxbUtil.clone(radarMode));
        // Only overridden slots are non-null, so the list holds VDIF 0 and then VDIF 1, each only
        // if present.
        if (summedArrays[0] != null)
        {
            vciObj.getSummedArray().add(VciJaxbUtil.clone(summedArrays[0]));
        }
        if (summedArrays[1] != null)
        {
            vciObj.getSummedArray().add(VciJaxbUtil.clone(summedArrays[1]));
        }

        // Null when the override is off, so the default tone extraction is used.
        vciObj.setToneExtraction(VciJaxbUtil.clone(toneExtraction));
        vciObj.setUseMixer(useMixer ? YesNoType.YES : YesNoType.NO);
        vciObj.setMixerPhaseErrorCorr(mixerPhaseErrorCorr ? YesNoType.YES : YesNoType.NO);

        if (rfiDetectionLevel != null)
        {
            // new BigDecimal(double) keeps the exact binary value, so 0.1 is sent as
            // 0.1000000000000000055511151231257827….
            vciObj.setRfiDetectionLevel(new BigDecimal(rfiDetectionLevel));
        }
        if (rfiBlankingDuration != null)
        {
            vciObj.setRfiBlankingDuration(new BigDecimal(rfiBlankingDuration));
        }

        if (pulsarGatingPhase != null)
        {
            vciObj.setPulsarGatingPhase(new BigDecimal(pulsarGatingPhase));
        }
        // Phase binning first follows the pulsar specification; an explicit phaseBinning value set
        // further down takes precedence.
        if (spec != null && spec.isBinningEnabled())
        {
            vciObj.setPhaseBinning(OnOffType.ON);
        }
        else
        {
            vciObj.setPhaseBinning(OnOffType.OFF);
        }
        vciObj.setSignalToNoise(signalToNoise);
        vciObj.setUseMixer(useMixer ? YesNoType.YES : YesNoType.NO);
        vciObj.setSwIndex(this.swIndex);

        /*
         * Simple Widar options.
         */
        if (getNullableName() != null)
        {
            vciObj.setName(getNullableName());
        }
        // For example, 128 MHz strips to 1.28E+8 and toPlainString turns it into "128000000".
        // pulsarObservingToVci parses this string back as an int.
        final String bandwidthStr = getBandwidth().toUnits(FrequencyUnits.HERTZ)
                                                  .stripTrailingZeros()
                                                  .toPlainString();
        vciObj.setBw(bandwidthStr);

        /*
         * Summed array/VDIF.
         */
        if (spec != null && spec.isObservingEnabled())
        {
            // SumArray elements are VID 0+1
            pulsarObservingToVci(vciObj.getSummedArray(), bandwidthStr, bbIndex, cbe);
        }

        vciObj.setCentralFreq(getCentralFrequency().toUnits(FrequencyUnits.HERTZ));
        // Both fields read the current state: the center in hertz and 4 or 7 bits.
        vciObj.setRqNumBits(getRequantization());

        vciObj.setInterFrameDelay(interFrameDelay);
        if (frameSchedulingAlgorithm != null)
        {
            vciObj.setFrameSchedulingAlgorithm(frameSchedulingAlgorithm.toVci());
        }
        if (randomizeDelay != null)
        {
            vciObj.setRandomizeDelay(randomizeDelay ? OnOffType.ON : OnOffType.OFF);
        }
        // A non-null phaseBinning option replaces the spec-derived ON or OFF set earlier.
        if (phaseBinning != null)
        {
            vciObj.setPhaseBinning(phaseBinning ? OnOffType.ON : OnOffType.OFF);
        }
        vciObj.setBinningOffset(binningOffset);
        vciObj.setGatingPhase(gatingPhase);

        final List<CorrelationProductGroupAbs> prodList = getProdGrpList();
        // Only the first product group is converted, matching the one-group rule.
        if (prodList != null && !prodList.isEmpty())
        {
            final WidarCorrelationProductGroup prodGrp =
                     (WidarCorrelationProductGroup) prodList.get(0);
            vciObj.setPolProducts(prodGrp.toVci(spec, period, realFast));
        }

        return vciObj;
    }

    /**
     * Assigns each summed array two NICs on one CBE node. The node index is (bbIndex + sbId)·2,
     * and the first NIC is that index modulo the node's NIC count. Example: bbIndex 1, sbId 2 and
     * 4 NICs give node 6 and start index 2, so VDIF 0 uses NICs 2 and 3, then the index wraps to 0
     * and VDIF 1 uses NICs 0 and 1.
     */
    private void pulsarObservingToVci(final List<SummedArray> summedArrays, final String bandwidthStr,
                                      final int bbIndex, final Cbe cbe)
    {
        final int IP_PER_SUBBAND = 2;
        int sumIndex = 0;
        final int elapsedNodes = (bbIndex + getSbId()) * IP_PER_SUBBAND;

        if (cbe != null)
        {
            final CbeNode cbeNode = cbe.getNode(elapsedNodes);
            if (cbeNode != null)
            {
                final int nicCount = cbeNode.getNicCount();

                // A node reporting zero NICs makes this modulo throw ArithmeticException.
                final int mod = elapsedNodes % nicCount;
                sumIndex += mod;

                for (SummedArray sa : summedArrays)
                {
                    try
                    {
                        final int bandWidth = Integer.parseInt(bandwidthStr);
                        int nbits = 8;

                        // Bits per sample follow the bandwidth: 128 MHz gives 2, 64 MHz gives 4,
                        // anything else 8.
                        if (bandWidth == 128000000)
                        {
                            nbits = 2;
                        }
                        else if (bandWidth == 64000000)
                        {
                            nbits = 4;
                        }

                        if (sa != null)
                        {
                            final Vdif vdif = sa.getVdif();
                            vdif.setNumBits(nbits);

                            CbeNic nic1 = cbeNode.getNic(sumIndex);
                            vdif.setADestIP(nic1.getIpAddress());
                            vdif.setADestMAC(nic1.getMacAddress());
                            // Stream A goes to the first NIC on port 50000 with thread 0, and
                            // stream B to the next NIC on port 50001 with thread 1.
                            vdif.setADestPort("50000");
                            vdif.setAPacketDelay(0);
                            vdif.setAThread(0);

                            CbeNic nic2 = cbeNode.getNic(sumIndex + 1);
                            vdif.setBDestIP(nic2.getIpAddress());
                            vdif.setBDestMAC(nic2.getMacAddress());
                            vdif.setBDestPort("50001");
                            vdif.setBPacketDelay(0);
                            vdif.setBThread(1);
                        }
                    }
                    catch (NumberFormatException nfe)
                    {
                        final String msg = "Could not parse bandwidth " + bandwidthStr;
                        LOG.warn(msg);
                        throw new IllegalArgumentException(msg);
                    }

                    // The index advances by two and wraps, even for a null summed array, so slots
                    // keep their NIC positions.
                    sumIndex += 2;
                    sumIndex %= nicCount;
                }
            }
            else 
            {
                // A missing node, a missing CBE status or an unparsable bandwidth all abort the
                // conversion with IllegalArgumentException after logging.
                final String msg = "There are not enough good nodes to perform the assignment: " +
                                           cbe.getNodeCount(CbeStatus.GOOD);
                LOG.warn(msg);
                throw new IllegalArgumentException(msg);
            }
        }
        else
        {
            final String msg = "Could not obtain the CBE status.";
            LOG.warn(msg);
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Used by WidarBaseband.
     * See {@link #getSbId()} for more info
     * 
     * @param newId  the new subband id.
     */
    void setSbId(final int newId)
    {
        sbId = newId;
    }

    /**
     * This is the VCI subband id.
     * It is the index of a SubBand within a Baseband.
     * 
     * @return  the subband id.
     */
    @XmlAttribute(required = true)
    public int getSbId()
    {
        return sbId;
    }

    /**
     * Sets the subband id.
     * Makes sure that this subbands parent baseband does not also have a
     * subband with that ID.
     * 
     * @param newId  the new subband id.
     * 
     * @return  <code>boolean</code> indicating whether or not the ID actually
     *          changed.  If false, it means that another subband in this
     *          SubBand's parent Baseband had that Id.
     */
    public boolean changeSbIdTo(final int newId)
    {
        boolean changed = false;
        // An unchanged id returns false. Without a baseband the id is set directly; otherwise the
        // baseband decides, which lets it reject an id already used by a sibling.
        if (sbId != newId)
        {
            final WidarBaseband bb = getBaseband();
            if (bb == null)
            {
                setSbId(newId);
                changed = true;
            }
            else
            {
                changed = bb.changeSubbandId(this, newId);
            }
        }

        return changed;
    }

    void setSwIndex(final int newId)
    {
        // Package-private; the value only reaches the VCI SubBand through toVci.
        swIndex = newId;
    }

    @XmlTransient
    public int getSwIndex()
    {
        return swIndex;
    }

    /**
     * When turned on, the cache object itself becomes the live value, so edits to the returned
     * object stay in place. When turned off, a clone is cached and the live value becomes null. A
     * call that does not change the flag does nothing. It returns the live value, which is null
     * when off.
     */
    public RadarMode overrideDefaultRadarMode(final boolean override)
    {
        if (override != overrideRadarMode)
        {
            overrideRadarMode = override;
            if (override)
            {
                // Performed when turning override ON.
                radarMode = radarModeCache;
            }
            else
            {
                radarModeCache = VciJaxbUtil.clone(radarMode);
                radarMode = null;
            }
        }
        return radarMode;
    }

    /**
     * Gets the RadarMode object, if override is ON.
     * 
     * @return The object or NULL. 
     */
    @XmlElement(namespace = "http://www.selmetor.ca/namespaces/widar")
    public RadarMode getRadarMode()
    {
        return radarMode;
    }

    private void setRadarMode(final RadarMode newMode)
    {
        // Used by JAXB: a non-null element turns the override on and a missing one turns it off,
        // while the cache stays as it was.
        radarMode = newMode;
        overrideRadarMode = (newMode != null);
    }

    @Override
    public void setSummedArrayMode(SummedArrayMode saMode)
    {
        // A null mode is ignored completely. Any mode other than NONE switches on the VDIF 0
        // summed-array override, and NONE switches it off; slot 1 is untouched.
        if (saMode != null)
        {
            if (saMode != SummedArrayMode.NONE)
            {
                overrideDefaultSummedArray(true);
            }
            else
            {
                overrideDefaultSummedArray(false);
            }
            super.setSummedArrayMode(saMode);
        }
    }

    public SummedArray overrideDefaultSummedArray(final boolean override)
    {
        return overrideDefaultSummedArray(override, 0);
    }

    SummedArray overrideDefaultSummedArray(final boolean override, final int index)
    {
        // Same override pattern as radar mode, per slot. Turning a slot on also enables both VDIF
        // streams on the restored object. An index other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException.
        if (override != overrideSummedArrayFlags[index])
        {
            overrideSummedArrayFlags[index] = override;
            if (override)
            {
                summedArrays[index] = summedArrayCaches[index];
                setVdifEnabledFlags(index);
            }
            else
            {
                summedArrayCaches[index] = VciJaxbUtil.clone(summedArrays[index]);
                summedArrays[index] = null;
            }
        }
        return summedArrays[index];
    }

    private void setVdifEnabledFlags(final int index)
    {
        final Vdif vdif = summedArrays[index].getVdif();
        vdif.setVdifEnableA(true);
        vdif.setVdifEnableB(true);
    }

    public SummedArray getSummedArray()
    {
        return getSummedArray(0);
    }

    public SummedArray getSummedArray(final int index)
    {
        // Null when the slot's override is off.
        return summedArrays[index];
    }

    @XmlTransient
    private void setSummedArray0(final SummedArray newArray)
    {
        // A non-null array becomes both the live value and the cache and turns the override on.
        // Null turns it off and resets the cache to a fresh default for VDIF 0.
        if (newArray != null)
        {
            summedArrays[0] = newArray;
            summedArrayCaches[0] = newArray;
            overrideSummedArrayFlags[0] = true;
        }
        else
        {
            summedArrays[0] = null;
            summedArrayCaches[0] = VciJaxbUtil.makeSummedArray(0);
            overrideSummedArrayFlags[0] = false;
        }
    }

    private SummedArray getSummedArray0()
    {
        return summedArrays[0];
    }

    @XmlTransient
    private void setSummedArray1(final SummedArray newArray)
    {
        // Same as setSummedArray0, but for VDIF slot 1.
        if (newArray != null)
        {
            summedArrays[1] = newArray;
            summedArrayCaches[1] = newArray;
            overrideSummedArrayFlags[1] = true;
        }
        else
        {
            summedArrays[1] = null;
            summedArrayCaches[1] = VciJaxbUtil.makeSummedArray(1);
            overrideSummedArrayFlags[1] = false;
        }
    }

    private SummedArray getSummedArray1()
    {
        return summedArrays[1];
    }

    @XmlElement(namespace = "http://www.selmetor.ca/namespaces/widar", name = "summedArray")
    private void setSummedArrays(final SummedArray[] replacements)
    {
        // JAXB setter. The slots are cleared, then each of the first two elements is routed by sid
        // minus 100, so sid 100 fills slot 0 and sid 101 fills slot 1. Two elements with the same
        // sid leave the later one. The flags follow whichever slots end up non-null, and the
        // caches are not touched.
        summedArrays[0] = null;
        summedArrays[1] = null;

        if (replacements.length > 0)
        {
            SummedArray sa = replacements[0];
            if (sa != null)
            {
                int indexA = sa.getSid() - 100;
                summedArrays[indexA] = sa;
            }

            if (replacements.length > 1)
            {
                sa = replacements[1];
                if (sa != null)
                {
                    int indexB = sa.getSid() - 100;
                    summedArrays[indexB] = sa;
                }
            }
        }

        overrideSummedArrayFlags[0] = (summedArrays[0] != null);
        overrideSummedArrayFlags[1] = (summedArrays[1] != null);
    }

    @SuppressWarnings("unused")
    private SummedArray[] getSummedArrays()
    {
        // Returns null when neither slot is set, so no element is written, and otherwise only the
        // present arrays in slot order. Array position is not the slot; setSummedArrays routes
        // them back by sid.
        final SummedArray sa0 = getSummedArray0();
        final SummedArray sa1 = getSummedArray1();
        final SummedArray[] returnValue;

        if (sa0 == null)
        {
            if (sa1 == null)
            {
                returnValue = null;
            }
            else
            {
                returnValue = new SummedArray[] { sa1 };
            }
        }
        else if (sa1 == null)
        {
            returnValue = new SummedArray[] { sa0 };
        }
        else
        {
            returnValue = new SummedArray[] { sa0, sa1 };
        }

        return returnValue;
    }

    public ToneExtraction overrideDefaultToneExtraction(final boolean override)
    {
        // Same override and cache pattern as overrideDefaultRadarMode, applied to tone extraction.
        if (override != overrideToneExtraction)
        {
            overrideToneExtraction = override;
            if (override)
            {
                // Performed when turning override ON.
                toneExtraction = toneExtractionCache;
            }
            else
            {
                toneExtractionCache = VciJaxbUtil.clone(toneExtraction);
                toneExtraction = null;
            }
        }
        return toneExtraction;
    }

    /**
     * Gets the ToneExtraction object, if override is ON.
     * 
     * @return The object or NULL. 
     */
    @XmlElement(namespace = "http://www.selmetor.ca/namespaces/widar")
    public ToneExtraction getToneExtraction()
    {
        return toneExtraction;
    }

    private void setToneExtraction(final ToneExtraction newTone)
    {
        // Used by JAXB: the presence of the element decides the override flag.
        toneExtraction = newTone;
        overrideToneExtraction = (newTone != null);
    }

    @XmlAttribute(required = false)
    public boolean getMixerPhaseErrorCorr()
    {
        return mixerPhaseErrorCorr;
    }

    public void setMixerPhaseErrorCorr(final boolean correct)
    {
        mixerPhaseErrorCorr = correct;
    }


    @XmlAttribute(required=false)
    public Double getRfiDetectionLevel()
    {
        return rfiDetectionLevel;
    }

    public void setRfiDetectionLevel(final Double level)
    {
        rfiDetectionLevel = level;
    }


    @XmlAttribute(required=false)
    public Double getRfiBlankingDuration()
    {
        return rfiBlankingDuration;
    }

    public void setRfiBlankingDuration(final Double dur)
    {
        rfiBlankingDuration = dur;
    }

    /**
     * Sets the pulsar gating phase, which must be null or within [0-100].
     * 
     * @param newPhase  the value to set.
     */
    public void setPulsarGatingPhase(final Double newPhase)
    {
        // Null clears the value. 0 and 100 are accepted, and 100.5 throws.
        if ((newPhase != null) &&
            ((newPhase < 0.0) || (newPhase > 100.0)))
        {
            throw new IllegalArgumentException("Phase value of " + newPhase +
                    " is illegal.  Value must be in range [0-100].");
        }
        pulsarGatingPhase = newPhase;
    }

    @XmlAttribute(required = false)
    public Double getPulsarGatingPhase()
    {
        return pulsarGatingPhase;
    }

    /**
     * Sets the S/N ratio, which must be within [0-100].
     * 
     * @param newRatio  the value to set.
     */
    public void setSignalToNoiseRatio(final int newRatio)
    {
        // Both ends are inclusive: 0 and 100 pass, −1 and 101 throw.
        if ((newRatio < 0) || (newRatio > 100))
        {
            throw new IllegalArgumentException("S/N ratio of " + newRatio +
                    " is illegal.  Value must be in range [0-100].");
        }

        signalToNoise = newRatio;
    }

    @XmlAttribute(required = false)
    public int getSignalToNoiseRatio()
    {
        return signalToNoise;
    }

    @XmlAttribute(required = false)
    public void setUseStage2Mixer(final boolean use)
    {
        // Turning the mixer off re-applies the current center, which now snaps to the bandwidth
        // grid. Turning it on leaves the center where it is.
        if (useMixer != use)
        {
            useMixer = use;

            // Without the mixer the center must be snapped back onto the grid.
            if (!useMixer)
            {
                setCentralFrequency(getCentralFrequency());
            }
        }
    }

    public boolean getUseStage2Mixer()
    {
        return useMixer;
    }

    /**
     * Limits <code>interFrameDelay</code> to the range [0-1020], if non-null.
     *
     * @param delay  the value to set.
     */
    @XmlAttribute(required = false)
    public void setInterFrameDelay(final Integer delay)
    {
        if (delay == null)
        {
            interFrameDelay = null;
        }
        else
        {
            // Both ends are inclusive, and a rejected value leaves the previous delay in place.
            if (delay < 0 || delay > 1020)
            {
                throw new IllegalArgumentException("Interframe delay must be in [0,1020]:" + delay);
            }
            interFrameDelay = delay;
        }
    }

    public Integer getInterFrameDelay()
    {
        return interFrameDelay;
    }


    @XmlAttribute(required = false)
    public void setFrameSchedulingAlgorithm(final String alg)
    {
        // The string is parsed into the enum type; the getter turns it back into a string, or
        // returns null when unset.
        frameSchedulingAlgorithm = WidarInterFrameDelayAlgorithmType.fromString(alg);
    }

    public String getFrameSchedulingAlgorithm()
    {
        String alg = null;
        if (this.frameSchedulingAlgorithm != null)
        {
            alg = frameSchedulingAlgorithm.toString();
        }
        return alg;
    }


    @XmlAttribute(required=false)
    public void setRandomizeDelay(final Boolean ran)
    {
        randomizeDelay = ran;
    }

    public Boolean getRandomizeDelay()
    {
        return randomizeDelay;
    }


    @XmlAttribute(required=false)
    public void setPhaseBinning(final Boolean binning)
    {
        phaseBinning = binning;
    }

    public Boolean getPhaseBinning()
    {
        return phaseBinning;
    }


    /**
     * Limits <code>binningOffset</code> to the range [0-1.0], if non-null.
     *
     * @param offset  the value to set.
     */
    @XmlAttribute(required=false)
    public void setBinningOffset(final Double offset)
    {
        // Null clears the value. 0.0 and 1.0 are accepted, and a rejected value leaves the old
        // offset.
        if ((offset != null) &&
            ((offset < 0.0) || (offset > 1.0)))
        {
            throw new IllegalArgumentException("Binning offset must be in [0.0,1.0]: " + offset);
        }
        binningOffset = offset;
    }

    public Double getBinningOffset()
    {
        return binningOffset;
    }


    @XmlAttribute(required=false)
    public void setGatingPhase(final Integer phase)
    {
        gatingPhase = phase;
    }

    public Integer getGatingPhase()
    {
        return gatingPhase;
    }


    @Override
    public String toXml()
    throws XmlSerializationException
    {
        try
        {
            // JAXB failures are wrapped in XmlSerializationException to fit the XmlSerializable
            // contract.
            return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
        }
        catch (JAXBException ex)
        {
            throw new XmlSerializationException(ex);
        }
    }

    public void writeAsXmlTo(final Writer writer)
    throws JAXBException
    {
        ModelUtility.getSharedInstance().getJaxbUtility()
                    .writeObjectAsXmlTo(writer, this, null);
    }

    public static WidarSubband fromXml(final String xmlFile)
    throws JAXBException, XMLStreamException, FileNotFoundException
    {
        // The string is taken as a file path, so a missing file surfaces as FileNotFoundException.
        return ModelUtility.getSharedInstance().getJaxbUtility()
                           .xmlFileToObject(xmlFile, WidarSubband.class);
    }

    public static WidarSubband fromXml(final Reader reader)
    throws JAXBException, XMLStreamException
    {
        return ModelUtility.getSharedInstance().getJaxbUtility()
                           .readObjectAsXmlFrom(reader, WidarSubband.class, null);
    }

    @Override
    public WidarSubband clone()
    {
        WidarSubband clone = null;
        try
        {
            // super.clone copies fields by reference, so the summed-array arrays are replaced with
            // new two-slot arrays before copyVciElementsInto fills them. The pool is reset so the
            // copy looks up its own pool. Any failure is rethrown as RuntimeException.
            clone = (WidarSubband) super.clone();

            clone.blbpPool = null;

            final int saLen = summedArrays.length;
            clone.summedArrays = new SummedArray[saLen];
            clone.summedArrayCaches = new SummedArray[saLen];
            clone.overrideSummedArrayFlags = new boolean[saLen];

            copyVciElementsInto(clone);

            return clone;
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(final Object o)
    {
        // The cast below is only reached once super.equals(o) is true; equality then also requires
        // matching VCI fields.
        if (!super.equals(o))
        {
            return false;
        }
        final WidarSubband other = (WidarSubband) o;

        final boolean vciEquals = vciElementsAreEqual(other);
        return vciEquals;
    }

    @Override
    public int hashCode()
    {
        // Folds the VCI hash into the superclass hash with the same multiplier, 37, that
        // vciElementsHashCode uses.
        int result = super.hashCode();
        result = 37 * result + vciElementsHashCode();
        return result;
    }
}
