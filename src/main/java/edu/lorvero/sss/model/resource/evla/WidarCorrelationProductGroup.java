/*
 * Models one WIDAR correlation product group inside a subband, holding its integration time,
 * optional CBE frequency averaging, packing algorithms and auto-correlation subset. It derives
 * spectral channels per polarization product from the baseline board pairs (BLBPs) it owns in a
 * pool, which it reaches through subband, baseband and configuration. setBlbpCount changes
 * ownership in the pool and flags channels for recalculation. recalculateChannels splits a capped
 * total among the products, then adjustChannelsPerProduct enforces per-product maxima. toVci turns
 * the state into a JAXB PolProducts, recalculating channels first when flagged, and copy, equals
 * and hashCode cover the same Widar-specific state.
 */
package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.AutoCorrSubset;
import ca.selmetor.widar.jaxb.vci.BlbPair;
import ca.selmetor.widar.jaxb.vci.CorrelationType;
import ca.selmetor.widar.jaxb.vci.MaxMinPackType;
import ca.selmetor.widar.jaxb.vci.PolProducts;
import ca.selmetor.widar.jaxb.vci.Pp;
import ca.selmetor.widar.jaxb.vci.ProductPacking;
import ca.selmetor.widar.jaxb.vci.StationPackType;
import ca.selmetor.widar.jaxb.vci.StationPacking;

import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.measure.DataRate;
import edu.lorvero.sss.measure.DataRateUnits;
import edu.lorvero.sss.measure.DataSizeUnits;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.resource.CorrelationProductGroupAbs;
import edu.lorvero.sss.model.resource.CorrelatorBaseband;
import edu.lorvero.sss.model.resource.Pulsar;
import edu.lorvero.sss.model.resource.PulsarPhaseBinning;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name="group")
public class WidarCorrelationProductGroup extends CorrelationProductGroupAbs {

	private WidarIntegrationTime integrationTime;
	private WidarCbeProcessing cbeProcessing;
	/**
	 * Cached pool, filled lazily by getBlbpPool; transient, so it is never serialized and is
	 * looked up again after unmarshalling.
	 */
	private transient BlbpPool _blbpPool;

	/**
	 * Channels start as not fixed, so they follow the allocated BLBPs.
	 */
	WidarCorrelationProductGroup(WidarSubband container) {
		this(container, false);
	}

	/**
	 * The integration time is bound to this group before setVciDefaults runs, so every VCI field
	 * has a non-null default once construction ends.
	 */
	WidarCorrelationProductGroup(WidarSubband container, boolean fixedChannels) {
		if (container == null) {
			throw new IllegalArgumentException("WidarCorrelationProductGroup may not be created for NULL subband.");
		}
		setContainer(container);
		integrationTime = new WidarIntegrationTime(this);
		this.fixedChannels = fixedChannels;
		setVciDefaults();
	}

	/**
	 * No-arg form lets JAXB instantiate the group during unmarshalling; the subband container
	 * stays null until setSubband is called.
	 */
	private WidarCorrelationProductGroup() {
		setContainer(null);
		fixedChannels = false;
		integrationTime = new WidarIntegrationTime();
		integrationTime.group = this;
		setVciDefaults();
	}

	@Override
	protected String assumeNewId() {
		// The old id must be read before super assigns the new one, so that the pool can move this
		// group's pair ownership from the old key to the new key.
		String oldId = getUUID();
		String newId = super.assumeNewId();
		BlbpPool blbpPool = getBlbpPool();
		if (blbpPool != null) {
			blbpPool.updateOwnerId(oldId, newId);
		}
		return newId;
	}

	WidarSubband getSubband() {
		return (WidarSubband)getContainer();
	}

	void setSubband(WidarSubband container) {
		setContainer(container);
	}

	/**
	 * Only raises the flag; the channel map is rebuilt on the next recalculateChannels, which
	 * toVci triggers when the flag is set.
	 */
	void recirculationFactorChanged() {
		needToRecalcChannels = true;
	}

	/**
	 * True only when the subband has an averaging string, its bandwidth equals 128 MHz, and the
	 * string lacks the marker for the product count (4 products needs "64", 2 needs "128", 1 needs
	 * "256"). For example, 2 products with "64" yields true, while any other bandwidth yields
	 * false. With 3 products the result is true whenever averaging is set at 128 MHz.
	 */
	public boolean usingAveraging() {
		boolean using = false;
		Frequency defaultBandwidth = new Frequency("128", FrequencyUnits.MEGAHERTZ);
		Set<StokesParameter> pols = getPolarizationProducts();
		int pMode = pols.size();

		if (getSubband().getFrequencyAveraging() != null) {
			if(getSubband().getBandwidth().equals(defaultBandwidth)) {
				if(pMode == 4 && getSubband().getFrequencyAveraging().contains("64")) {
					using = false;
				} else if (pMode == 2 && getSubband().getFrequencyAveraging().contains("128")) {
					using = false;
				} else if (pMode == 1 && getSubband().getFrequencyAveraging().contains("256")) {
					using = false;
				} else {
					using = true;
				}
			}
		}

		return using;
	}

	/**
	 * An empty string keeps the subband's current averaging but still re-evaluates it. When
	 * averaging is not used, the CBE processing is dropped. Otherwise it is created as needed, and
	 * span is standard points divided by spectral points, truncated: 1024 standard over 256
	 * spectral gives span 4.
	 */
	@XmlElement
	public void setFrequencyAveraging(String averaging) {
		if (!averaging.isEmpty()) {
			getSubband().setFrequencyAveraging(averaging);
		}

		if (!usingAveraging()) {
			cbeProcessing = null;
		} else {
			if (cbeProcessing == null) {
				cbeProcessing = new WidarCbeProcessing();
			}
			WidarCbeProcessingAverageFrequency cbeAvg = cbeProcessing.getAverageFrequency();
			if (cbeAvg == null) {
				cbeAvg = new WidarCbeProcessingAverageFrequency();
				cbeProcessing.setAverageFrequency(cbeAvg);
			}
			cbeAvg = cbeProcessing.getAverageFrequency();

			int spectralPoints = this.getSpectralPoints();
			cbeProcessing.setNSpectralWindowChannels(spectralPoints);
			int standardSpectralPoints = this.getStandardSpectralPoints();
			int span = standardSpectralPoints/spectralPoints;
			cbeAvg.setSpan(span);
		}
	}

	public String getFrequencyAveraging() {
		return getSubband().getFrequencyAveraging();
	}

	@Override
	@XmlTransient
	public void setTotalIntegrationTime(TimeDuration totalDuration) {
		getIntegrationTime().setTotalIntegrationTime(totalDuration);
	}

	@Override
	public TimeDuration getTotalIntegrationTime() {
		return getIntegrationTime().getTotalIntegrationTime();
	}

	@Override
	public TimeDuration getMinimumTotalIntegrationTime() {
		// The minimum total time is the smallest minimum hardware integration time reported by the
		// integration time object.
		return getIntegrationTime().getSmallestMinimumHardwareIntegrationTime();
	}

	public WidarIntegrationTime getIntegrationTime() {
		return integrationTime;
	}

	@XmlElement
	private void setIntegrationTime(WidarIntegrationTime newTime) {
		if (newTime != null) {
			integrationTime = newTime;
			integrationTime.group = this;
		}
	}

	/**
	 * Set after the first successful walk from subband to configuration; until then every call
	 * retries the walk, and afterwards the cached pool is returned directly.
	 */
	private transient boolean _gotPoolFromBaseband = false;
	private BlbpPool getBlbpPool() {
		WidarSubband sb = getSubband();
		if (!_gotPoolFromBaseband && sb != null) {
			WidarBaseband bb = sb.getBaseband();
			if (bb != null) {
				EvlaWidarConfiguration bbContainer = bb.getEvlaWidarConfiguration();
				if (bbContainer != null) {
					_blbpPool = bbContainer.getBaselineBoardPool();
					_gotPoolFromBaseband = true;
				}
			}
		}
		return _blbpPool;
	}

	/**
	 * Delegates to the pool, so the allowed counts depend on the pool's current state.
	 */
	public List<Integer> getValidBlbpCounts() {
		List<Integer> valid;
		BlbpPool pool = getBlbpPool();
		if (pool == null) {
			// No pool reachable yet, so zero is the only valid count.
			valid = new ArrayList<Integer>();
			valid.add(0);
		} else {
			valid = pool.getValidBlbpCounts(this);
		}
		return valid;
	}

	/**
	 * Cached BLBP count; null means it has not yet been read from the pool.
	 */
	private transient Integer _blbps = null;

	/**
	 * Channels one BLBP bunch gives per product pass, before multiplying by the recirculation
	 * factor.
	 */
	public static final int CHANNELS_PER_BLBP_BUNCH = 256;
	/**
	 * Hard cap on channels summed over all products of a subband, 256K.
	 */
	public static final int SUBBAND_CHANNEL_MAX = 262144;
	/**
	 * Per-product channel limit when a board is shared among products.
	 */
	public static final int PRODUCT_CHANNEL_MAX_SHARED_BLB = 16384;
	/**
	 * Per-product channel limit when boards are dedicated to a product.
	 */
	public static final int PRODUCT_CHANNEL_MAX_DEDICATED_BLB = 65536;

	/**
	 * Returns the resulting number of BLBPs owned by this group.
	 * @param newTotalCount The # of BLBPs (pairs of boards) with which to correlate this subband.
	 */
	public int setBlbpCount(int newTotalCount) {
		// The pool may grant or reclaim fewer pairs than asked, so the result is what the pool
		// actually did. For example, if the group owns 2, requests 5 and the pool adds 2, the
		// result is 4. Without a pool the request is taken as-is.
		_blbps = 0;
		BlbpPool pool = getBlbpPool();
		if (pool != null) {
			int oldTotalCount = pool.getBlbpsOwnedBy(this);
			if (newTotalCount > oldTotalCount) {
				int added = pool.allocateAdditionalPairsTo(this, newTotalCount - oldTotalCount);
				_blbps = oldTotalCount + added;
			} else if (newTotalCount < oldTotalCount) {
				int removed = pool.reclaimPairsFrom(this, oldTotalCount - newTotalCount);
				_blbps = oldTotalCount - removed;
			} else {
				_blbps = oldTotalCount;
			}

			// Channels are flagged for recalculation only when ownership actually changed.
			if (!_blbps.equals(oldTotalCount)) {
				needToRecalcChannels = true;
			}
		} else {
			_blbps = newTotalCount;
			needToRecalcChannels = true;
		}
		return _blbps;
	}

	/**
	 * Count of pairs of boards allocated to this WidarCorrelationProductGroup.
	 */
	@XmlTransient
	public int getBlbpCount() {
		// First call reads ownership from the pool and caches it; with no pool, 0 is cached.
		int count;
		if (_blbps != null) {
			count = _blbps.intValue();
		} else {
			BlbpPool pool = getBlbpPool();
			count = (pool == null) ? 0 : pool.getBlbpsOwnedBy(this);
			_blbps = count;
		}
		return count;
	}

	/**
	 * Re-requesting the current count makes the pool confirm ownership and refreshes the cache;
	 * recalculateChannels uses it for that.
	 */
	public int fixBlbpCount() {
		return setBlbpCount(getBlbpCount());
	}

	@Override
	public SortedSet<StokesParameter> getAllowablePolarizationProducts() {
		SortedSet<StokesParameter> allowableProducts = super.getAllowablePolarizationProducts();

		// When the superclass offers no products, all four circular or all four linear products
		// are allowed, chosen by circularPolarizationDefault.
		if (allowableProducts.isEmpty()) {
			if (this.circularPolarizationDefault) {
				allowableProducts.add(StokesParameter.LL);
				allowableProducts.add(StokesParameter.LR);
				allowableProducts.add(StokesParameter.RL);
				allowableProducts.add(StokesParameter.RR);
			} else {
				allowableProducts.add(StokesParameter.XX);
				allowableProducts.add(StokesParameter.XY);
				allowableProducts.add(StokesParameter.YX);
				allowableProducts.add(StokesParameter.YY);
			}
		}
		return allowableProducts;
	}

	/**
	 * Sets whether the channel map is fixed, i.e. not recalculated
	 * automatically from the allocated BLBPs.
	 */
	public void setFixedChannels(boolean fixed) {
		this.fixedChannels = fixed;
	}

	/**
	 * Recalculates the channels per polarization product from the number of
	 * BLBPs owned by this group and the recirculation factor, unless the
	 * channels are fixed.
	 * <p>
	 * The total number of channels in the subband never exceeds
	 * {@link #SUBBAND_CHANNEL_MAX}. With 1, 2 or 4 products the channels are
	 * split evenly; with 3 products two of them get half as many channels as
	 * the third pair. Afterwards the per-product maxima are enforced.
	 */
	@Override
	protected void recalculateChannels() {
		if (!fixedChannels) {
			BlbpPool pool = this.getBlbpPool();

			// If polarization products list has been changed, then adjust
			// this CPG's channel map before it's used for channel calculations.
			this.removeDisallowedProducts();
			SortedMap<StokesParameter, Integer> chMap = this.getChannelMap();
			int productCount = chMap.size();

			if (productCount <= 0) {
				// No products, nothing to calculate.
			} else if (pool == null) {
				// No BLBPs have been allocated, so do nothing.
			} else {
				WidarIntegrationTime intTime = this.getIntegrationTime();

				// Resynchronizes the cached count with the pool before channels are derived from
				// it.
				int blbps = this.fixBlbpCount();
				intTime.setRecirculationFactor(intTime.getMultRecirc());

				// For example, with 8 BLBPs, a pool increment of 2 and recirculation 4, that is 4
				// bunches times 256 times 4, or 4096 channels.
				int blbpBunches = blbps / pool.getBlbpIncrement(this.getSubband());
				int totalChannels = blbpBunches * CHANNELS_PER_BLBP_BUNCH * intTime.getMultRecirc();

				if (totalChannels > SUBBAND_CHANNEL_MAX) {
					totalChannels = SUBBAND_CHANNEL_MAX;
				}

				// With 4096 channels and 4 products, each product gets 1024; integer division
				// drops any remainder.
				if (productCount == 1 || productCount == 2 || productCount == 4) {
					// All product channels are split evenly for the subband
					int channelsPerProduct = totalChannels / productCount;

					Iterator<StokesParameter> pIter = chMap.keySet().iterator();
					while (pIter.hasNext()) {
						StokesParameter sp = pIter.next();
						chMap.put(sp, channelsPerProduct);
					}
				} else if (productCount == 3) {
					// If both cross-hand products are present they each get a quarter
					// of the channels and the parallel-hand product gets half;
					// otherwise the cross-hand product gets half.
					int chX1 = totalChannels / 4;
					// With 4096 channels, chX1 is 1024 and chX2 is 2048. If RL and LR are both
					// present, the parallel-hand product gets 2048 and each cross-hand product
					// 1024; linear products reach the default case and throw.
					int chX2 = 2 * chX1;
					Set<StokesParameter> products = chMap.keySet();
					boolean chX2ForParallel = products.contains(StokesParameter.RL) && products.contains(StokesParameter.LR);
					for (StokesParameter sp : chMap.keySet()) {
						switch (sp) {
							case LL:
							case RR:
								chMap.put(sp, (chX2ForParallel) ? chX2 : chX1);
								break;
							case RL:
							case LR:
								chMap.put(sp, (chX2ForParallel) ? chX1 : chX2);
								break;
							default:
								throw new RuntimeException("PROGRAMMER ERROR: Unexpected polarization product " + sp);
						}
					}
				}
				// else: other product counts leave the channel map unchanged.

				// Now check to see if any product channel maxima are violated
				adjustChannelsPerProduct();
			}
		}

		// We've done the job, so clear the flag.
		needToRecalcChannels = false;
	}

	// If any product exceeds the shared-board maximum, redistribute the channels:
	// BLBPs that come in whole multiples of the product count are treated as
	// dedicated (up to 64K channels per product), the rest as shared (up to 16K
	// channels per product), never exceeding the subband maximum.
	private void adjustChannelsPerProduct() {

		// Adjustment runs only if some product exceeds the shared-board limit of 16384.
		boolean mightNeedAdjusting = false;
		SortedMap<StokesParameter, Integer> chMap = this.getChannelMap();
		for (int channelsPerProduct : chMap.values()) {
			if (channelsPerProduct > PRODUCT_CHANNEL_MAX_SHARED_BLB) {
				mightNeedAdjusting = true;
				break;
			}
		}

		if (mightNeedAdjusting) {
			for (StokesParameter sp : chMap.keySet()) {
				// All products restart from zero and are rebuilt board by board below.
				chMap.put(sp, 0);
			}
			int productCount = chMap.size();
			int blbpCount = getBlbpCount();
			// Dedicated pairs are the largest multiple of the product count not above the owned
			// count. For example, 7 pairs with 2 products give 6 dedicated and 1 shared.
			int dedicatedBlbps = (blbpCount / productCount) * productCount;
			int sharedBlbps = blbpCount - dedicatedBlbps;
			// Channels one board adds to a product: recirculation times 256, so recirculation 64
			// gives 16384.
			int unrestrainedChannelsPerProduct = getIntegrationTime().getMultRecirc() * CHANNELS_PER_BLBP_BUNCH;

			// Dedicated boards first, limited to 64K channels per product.
			int addlCh = Math.min(unrestrainedChannelsPerProduct, PRODUCT_CHANNEL_MAX_DEDICATED_BLB);
			// Continuing the example at 16384 per board, 6 dedicated pairs add 16384 six times in
			// rotation, giving 49152 per product and 98304 in total.
			int totalChannelsSoFar = useBoardsForChannels(dedicatedBlbps, addlCh, 0, false);

			// Then shared boards, limited to 16K channels per product.
			if (totalChannelsSoFar <= SUBBAND_CHANNEL_MAX) {
				addlCh = Math.min(unrestrainedChannelsPerProduct, PRODUCT_CHANNEL_MAX_SHARED_BLB);
				useBoardsForChannels(sharedBlbps, addlCh, totalChannelsSoFar, true);
			}
		}
	}

	// Adds channelIncrement to the products in turn. For dedicated boards each
	// product addition uses up one BLBP; for shared boards each full pass over
	// the products uses up one BLBP. Stops once the subband maximum is exceeded.
	private int useBoardsForChannels(int blbpCount, int channelIncrement, int totalChannelsSoFar, boolean sharingBlbp) {

		// The increment that would pass SUBBAND_CHANNEL_MAX is not written to the map, yet the
		// returned total includes it, so the result can exceed the cap. With a zero board count
		// the map is untouched and the input total is returned.
		SortedMap<StokesParameter, Integer> chMap = getChannelMap();
		int blbp;
		// The loop has no update clause; the board counter advances inside, once per product for
		// dedicated boards or once per full pass for shared ones.
		for (blbp = 0; blbp < blbpCount;) {
			Iterator<StokesParameter> pIter = chMap.keySet().iterator();
			while (pIter.hasNext()) {
				StokesParameter sp = pIter.next();
				totalChannelsSoFar += channelIncrement;
				if (totalChannelsSoFar > SUBBAND_CHANNEL_MAX) {
					return totalChannelsSoFar;
				}

				chMap.put(sp, chMap.get(sp) + channelIncrement);

				if (!sharingBlbp) {
					if (++blbp >= blbpCount) {
						break;
					}
				}
			}
			if (sharingBlbp) {
				blbp++;
			}
		}
		return totalChannelsSoFar;
	}

	/**
	 * Each visibility is counted as 8 bytes in the data-rate estimate.
	 */
	private static final BigDecimal bytesPerVisibility = new BigDecimal("8.0");
	/**
	 * Null means the default subset is used; the override flag follows whether this is non-null.
	 */
	private AutoCorrSubset autoCorrSubset;
	private List<BlbPair> blbPair;
	private ProductPacking productPacking;
	private StationPacking stationPacking;
	private boolean overrideAutoCorr;
	/**
	 * Holds the custom subset while the override is off, so it can be restored when the override
	 * is turned on.
	 */
	private AutoCorrSubset autoCorrCache;

	public DataRate getDataRate(int numberOfAntennas) {
		// Rate is (baselines plus auto-correlation term) times channels times 8 bytes over total
		// integration seconds. With 27 antennas there are 351 baselines; with 2 products the auto
		// term is 14 times 0.5, or 7. With 1024 channels and 1 s, that gives 358 * 1024 * 8 =
		// 2,932,736 bytes per second, returned in megabytes per second.
		BigDecimal baselines = new BigDecimal(numberOfAntennas * (numberOfAntennas - 1) / 2);
		BigDecimal seconds = getTotalIntegrationTime().toUnits(TimeUnits.SECOND);
		BigDecimal channels = new BigDecimal(getSpectralChannels());
		int prodCount = getPolarizationProducts().size();
		int ac = (numberOfAntennas + 1) / 2;
		double f = (prodCount == 4) ? 0.75 : prodCount / 4.0;
		BigDecimal autoCorr = BigDecimal.valueOf(ac * f);
		BigDecimal bps = baselines.add(autoCorr)
				.multiply(channels, MathUtil.MC_INTERM_CALCS)
				.multiply(bytesPerVisibility, MathUtil.MC_INTERM_CALCS)
				.divide(seconds, MathUtil.MC_INTERM_CALCS);

		DataRate rate = new DataRate(bps, DataRateUnits.from(DataSizeUnits.BYTE, TimeUnits.SECOND));

		return rate.convertTo(DataRateUnits.MEGABYTES_PER_SECOND);
	}

	/**
	 * Defaults: no auto-correlation override, a fresh subset primed in the cache, no board pairs,
	 * and MAX_PACK for both product and station packing.
	 */
	private void setVciDefaults() {
		setAutoCorrSubset(null);
		autoCorrCache = VciJaxbUtil.makeAutoCorrSubset();
		blbPair = new ArrayList<BlbPair>();
		setProductPacking(new ProductPacking());
		setStationPacking(new StationPacking());
		getProductPacking().setAlgorithm(MaxMinPackType.MAX_PACK);
		getStationPacking().setAlgorithm(StationPackType.MAX_PACK);
	}

	public PolProducts toVci(Pulsar spec, double period, boolean realFast) {
		PolProducts vciObj = new PolProducts();
		vciObj.setAutoCorrSubset(VciJaxbUtil.clone(getAutoCorrSubset()));

		// Bin width stays 1 unless the pulsar spec enables binning, in which case the spec also
		// picks both packing algorithms for that width.
		double binWidth = 1d;
		if ((spec != null) && spec.isBinningEnabled()) {
			PulsarPhaseBinning ppb = spec.getPulsarPhaseBinning();
			binWidth = ppb.getBinWidth(period);
		}

		// Only the packing objects returned by VciJaxbUtil.clone receive the binning algorithm.
		ProductPacking prodPacking = VciJaxbUtil.clone(getProductPacking());
		if ((spec != null) && spec.isBinningEnabled()) {
			MaxMinPackType binType = spec.getProductPackingFor(binWidth);
			prodPacking.setAlgorithm(binType);
		}
		vciObj.setProductPacking(prodPacking);

		StationPacking statPacking = VciJaxbUtil.clone(getStationPacking());
		if ((spec != null) && spec.isBinningEnabled()) {
			StationPackType binType = spec.getStationPackingFor(binWidth);
			statPacking.setAlgorithm(binType);
		}
		vciObj.setStationPacking(statPacking);
		VciJaxbUtil.copyBlbPairs(blbPair, vciObj.getBlbPair());

		vciObj.setBlbProdIntegration(getIntegrationTime().toVci(spec, period, realFast));
		// Channels are brought up to date before the Pp entries are written from the channel map.
		if (this.needToRecalcChannels) {
			this.recalculateChannels();
		}

		// Pp ids run from 1 over written products only; for example, channel counts 0, 512 and 512
		// produce ids 1 and 2.
		int p = 0;
		List<Pp> vciPps = vciObj.getPp();
		vciPps.clear();
		// If every product has 0 channels, the CBE processing receives this initial value from
		// getSpectralChannels.
		int spectralChannelCount = this.getSpectralChannels();
		for (Map.Entry<StokesParameter, Integer> corrProd : this.getChannelMap().entrySet()) {
			if (corrProd.getValue().equals(0)) {
				// 0 channels indicates that there is no pol product allocated.
				continue;
			}
			Pp vciPp = new Pp();
			vciPp.setId(++p);
			vciPp.setCorrelation(this.getVciCorrType(corrProd.getKey()));
			spectralChannelCount = corrProd.getValue();
			vciPp.setSpectralChannels(spectralChannelCount);
			vciPps.add(vciPp);
		}

		// CBE processing uses the channel count of the last product written.
		if (cbeProcessing != null) {
			vciObj.setCbeProcessing(this.cbeProcessing.toVci(spectralChannelCount));
		}

		return vciObj;
	}

	/**
	 * Switches between the default auto-correlation subset and a custom one.
	 * When the override is turned off, the current custom setting is cached
	 * so that it can be restored when the override is turned on again.
	 *
	 * @param override Setting that indicates whether or not the default should be overridden
	 *                 with a custom AutoCorrSubset setting
	 * @return The custom AutoCorrSubset, or <code>null</code> if the default is used.
	 */
	public AutoCorrSubset overrideDefaultAutoCorrSubset(boolean override) {
		// Calling with the current state changes nothing and just returns the current subset.
		if (override != overrideAutoCorr) {
			if (override) {
				setAutoCorrSubset(autoCorrCache);
			} else {
				autoCorrCache = VciJaxbUtil.clone(getAutoCorrSubset());
				setAutoCorrSubset(null);
			}
		}

		return getAutoCorrSubset();
	}

	@XmlElement(namespace="http://www.selmetor.ca/namespaces/widar")
	public AutoCorrSubset getAutoCorrSubset() {
		return autoCorrSubset;
	}

	/**
	 * The override flag is derived here, so passing null always means the default subset is used.
	 */
	private void setAutoCorrSubset(AutoCorrSubset newSubset) {
		autoCorrSubset = newSubset;
		overrideAutoCorr = (newSubset != null);
	}

	@XmlElement
	public void setCbeProcessing(WidarCbeProcessing newCbeProcessing) {
		this.cbeProcessing = newCbeProcessing;
	}

	public WidarCbeProcessing getCbeProcessing() {
		return this.cbeProcessing;
	}

	@XmlElement(namespace="http://www.selmetor.ca/namespaces/widar")
	public void setProductPacking(ProductPacking newPacking) {
		// A null packing is ignored, so the getters never return null after construction.
		if (newPacking != null) {
			productPacking = newPacking;
		}
	}

	public ProductPacking getProductPacking() {
		return productPacking;
	}

	@XmlTransient
	public void setProductPackingAlgorithm(MaxMinPackType newAlg) {
		// A null algorithm leaves the current one in place.
		if (newAlg != null) {
			getProductPacking().setAlgorithm(newAlg);
		}
	}

	public MaxMinPackType getProductPackingAlgorithm() {
		return getProductPacking().getAlgorithm();
	}

	@XmlElement(namespace="http://www.selmetor.ca/namespaces/widar")
	public void setStationPacking(StationPacking newPacking) {
		if (newPacking != null) {
			stationPacking = newPacking;
		}
	}

	public StationPacking getStationPacking() {
		return stationPacking;
	}

	@XmlTransient
	public void setStationPackingAlgorithm(StationPackType newAlg) {
		if (newAlg != null) {
			getStationPacking().setAlgorithm(newAlg);
		}
	}

	public StationPackType getStationPackingAlgorithm() {
		return getStationPacking().getAlgorithm();
	}

	/**
	 * Maps a Stokes parameter to the VCI correlation type, based on the
	 * polarizations of this group's baseband.
	 */
	private CorrelationType getVciCorrType(StokesParameter stokes) {
		// Side A is the baseband's first polarization. aIsR is true when that is R or X, and also
		// when no baseband is reachable. For example, with baseband polarizations L then R, aIsR
		// is false, so RR maps to B_B and LL to A_A. A second polarization that is not the
		// opposite of the first throws.
		CorrelatorBaseband bb = null;
		WidarSubband sb = getSubband();
		if (sb != null) {
			bb = sb.getBaseband();
		}
		PolarizationType ptA;
		PolarizationType ptB;
		boolean aIsR = true;

		if (bb != null) {
			List<PolarizationType> polarizations = bb.getPolarizations();
			ptA = polarizations.get(0);
			ptB = (polarizations.size() < 2) ? null : polarizations.get(1);
			aIsR = ptA.equals(PolarizationType.R) || ptA.equals(PolarizationType.X);
			if ((ptB != null) && !ptB.getOpposite().equals(ptA)) {
				throw new IllegalStateException("Expected ptA (" + ptA +
						") and ptB (" + ptB + ") to be opposite polarizations.");
			}
		}
		
		switch (stokes) {
			case LR:
				return (aIsR) ? CorrelationType.B_A : CorrelationType.A_B;
			case RL:
				return (aIsR) ? CorrelationType.A_B : CorrelationType.B_A;
			case LL:
				return (aIsR) ? CorrelationType.B_B : CorrelationType.A_A;
			case RR:
				return (aIsR) ? CorrelationType.A_A : CorrelationType.B_B;
			case XX:
				return (aIsR) ? CorrelationType.A_A : CorrelationType.B_B;
			case XY:
				return (aIsR) ? CorrelationType.A_B : CorrelationType.B_A;
			case YX:
				return (aIsR) ? CorrelationType.B_A : CorrelationType.A_B;
			case YY:
				return (aIsR) ? CorrelationType.B_B : CorrelationType.A_A;
		}

		throw new RuntimeException("PROGRAMMER ERROR: Unexpected StokesParameter found = " + stokes);
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder(super.toString());
		buff.append(StringUtil.EOL);
		buff.append("intTime:").append(StringUtil.EOL).append(this.getIntegrationTime());
		return buff.toString();
	}

	@Override
	protected void copyInto(CorrelationProductGroupAbs other) {
		// Groups of any other class are left untouched.
		if (other instanceof WidarCorrelationProductGroup) {
			copyInto((WidarCorrelationProductGroup)other);
		}
	}

	private void copyInto(WidarCorrelationProductGroup other) {
		super.copyInto(other);
		// Only the cached count is copied; no pairs are allocated in the pool for the copy.
		other._blbps = getBlbpCount();
		// The integration time is copied for the target so its back-link points at the new group.
		other.setIntegrationTime(this.getIntegrationTime().makeCopyFor(other));
		other.setAutoCorrSubset(VciJaxbUtil.clone(this.getAutoCorrSubset()));
		other.autoCorrCache = VciJaxbUtil.clone(this.autoCorrCache);
		// Set again explicitly so the flag matches the source even though setAutoCorrSubset
		// already derives it.
		other.overrideAutoCorr = this.overrideAutoCorr;
		if (this.cbeProcessing != null) {
			other.setCbeProcessing(this.cbeProcessing.copy());
		}
		other.setProductPacking(VciJaxbUtil.clone(this.getProductPacking()));
		other.setStationPacking(VciJaxbUtil.clone(this.getStationPacking()));
		// The target's pairs are cleared first so the copy replaces rather than appends.
		other.blbPair.clear();
		for (BlbPair blbp : this.blbPair) {
			other.blbPair.add(VciJaxbUtil.clone(blbp));
		}
	}

	WidarCorrelationProductGroup makeCopyFor(WidarSubband otherSubband) {
		// The copy keeps this group's fixedChannels setting but belongs to the given subband.
		WidarCorrelationProductGroup newGroup = new WidarCorrelationProductGroup(otherSubband, this.fixedChannels);
		copyInto(newGroup);
		return newGroup;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		// The class-specific checks run only after the superclass fields match.
		if (!super.equals(o)) {
			return false;
		}

		WidarCorrelationProductGroup other = (WidarCorrelationProductGroup)o;

		if (!other.getIntegrationTime().equals(this.getIntegrationTime())) {
			return false;
		}

		if (other.overrideAutoCorr != overrideAutoCorr) {
			return false;
		}

		// The auto-correlation subset matters only while overriding; BLBP pairs and the cached
		// count are not compared.
		if (overrideAutoCorr) {
			if (!VciJaxbUtil.testEquality(other.getAutoCorrSubset(), this.getAutoCorrSubset())) {
				return false;
			}
		}

		if (!VciJaxbUtil.testEquality(other.getProductPacking(), this.getProductPacking())) {
			return false;
		}

		if (!VciJaxbUtil.testEquality(other.getStationPacking(), this.getStationPacking())) {
			return false;
		}

		if (!ObjectUtility.objectsAreEqual(cbeProcessing, other.getCbeProcessing())) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Includes the same fields as equals, with the auto-correlation subset and CBE processing
		// added only when they take part, so equal groups hash alike on these fields.
		int result = 37 * super.hashCode();
		result = 37 * result + this.getIntegrationTime().hashCode();
		if (overrideAutoCorr) {
			result = 37 * result + VciJaxbUtil.makeHashCode(this.getAutoCorrSubset());
		}
		result = 37 * result + (VciJaxbUtil.makeHashCode(this.getProductPacking()));
		result = 37 * result + (VciJaxbUtil.makeHashCode(this.getStationPacking()));
		if (cbeProcessing != null) {
			result = 37 * result + this.cbeProcessing.hashCode();
		}
		return result;
	}

}
