package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.DopplerSpecification;
import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.TuningSpecification;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsroTuningOptimizer {
	private static final Logger LOG = LoggerFactory.getLogger(OsroTuningOptimizer.class);

	/**
	 * Remainders at or below this count as zero when deciding whether a partial 128 MHz step is
	 * needed.
	 */
	private static final BigDecimal REMAINDER_EPSILON = new BigDecimal("1e-40");

	private static final BigDecimal SB_BW_MAX_MHz = new BigDecimal("128.0");
	private static final Frequency SB_BW_MAX_FREQ = new Frequency("0.128");
	private static final Frequency BB_HALF_WIDTH_FREQ = new Frequency("0.512");

	private EvlaAntennaElectronics antElec = new EvlaAntennaElectronics();

	private boolean autoCorrectOutOfRange;
	private boolean autoCorrectTooFarApart;

	public OsroTuningOptimizer() {
		this(false, false);
	}

	public OsroTuningOptimizer(
		boolean correctOutOfRange,
		boolean correctSpread
	) {
		antElec.configureFor(ReceiverBand.EVLA_L);
		autoCorrectOutOfRange = correctOutOfRange;
		autoCorrectTooFarApart = correctSpread;
	}

	public void setToStayWithinTuningLimits(boolean autoCorrect) {
		autoCorrectOutOfRange = autoCorrect;
	}

	/**
	 * When set to true, and the sky centers of the A0/C0 and B0/D0 subbands
	 * are farther apart than the maximum separation, one of them is moved so
	 * that it lies exactly at the maximum separation from the other.
	 * 
	 * @param autoCorrect
	 */
	public void setToKeepSubbandsClose(boolean autoCorrect) {
		autoCorrectTooFarApart = autoCorrect;
	}

	public TuningSpecification[] makeTuningSpecs(
		ReceiverBand receiverBand,
		Frequency sbCenterAC,
		Frequency sbCenterBD,
		Frequency sbWidthAC,
		Frequency sbWidthBD,
		DopplerSpecification doppSpecAC,
		DopplerSpecification doppSpecBD
	) throws CoordinateConversionException {
		antElec.configureFor(receiverBand);
		TuningSpecification tsAC = makeTuningSpec("A0/C0", sbCenterAC, sbWidthAC, doppSpecAC);
		TuningSpecification tsBD = makeTuningSpec("B0/D0", sbCenterBD, sbWidthBD, doppSpecBD);

		// For the rest of these adjustments, use a single time.
		Date dummyDate = new Date();

		// Both checks run before the separation and offset steps, because their at-limit results
		// decide which tuning may move and which offset shift is skipped.
		boolean acIsAtLimit = adjustForSubbandSkyOutsideTuningLimits(tsAC, sbWidthAC, dummyDate);
		boolean bdIsAtLimit = adjustForSubbandSkyOutsideTuningLimits(tsBD, sbWidthBD, dummyDate);

		adjustIfWidelySeparated(receiverBand, tsAC, tsBD, acIsAtLimit, bdIsAtLimit, dummyDate);

		// Shift offsets so the whole baseband fits in the tuning range.
		if (!acIsAtLimit) {
			// Skipped for a tuning already clamped to its limit, since the clamp has set its
			// offset.
			moveOffsetToGetWholeBasebandInTuningRange(tsAC, tsAC.getName(), sbWidthAC, dummyDate);
		}
		if (!bdIsAtLimit) {
			moveOffsetToGetWholeBasebandInTuningRange(tsBD, tsBD.getName(), sbWidthBD, dummyDate);
		}

		// Must run after the offsets are final, because it tunes the electronics from both specs.
		if (receiverBand.equals(ReceiverBand.EVLA_Ka)) {
			adjustForKaTroubles(tsAC, tsBD, sbWidthBD, dummyDate);
		}

		return new TuningSpecification[] { tsAC, tsBD };
	}

	/**
	 * Given the tuning that would put the subband center in the desired place,
	 * see if the offset can be changed so that the baseband center lies within
	 * the lowest and highest tunable center frequencies.
	 * @param ts Tuning specification whose offset may be adjusted (note:
	 * this is mutated)
	 * @param tsNameForLimits
	 * @param sbWidth
	 * @param time
	 */
	private void moveOffsetToGetWholeBasebandInTuningRange(
		TuningSpecification ts,
		String tsNameForLimits,
		Frequency sbWidth,
		Date       time
	) throws CoordinateConversionException {
		// Determine how far the baseband center lies beyond the tunable centers, if at all.
		FrequencyRange tuningLimits = antElec.getTuningLimits(tsNameForLimits);
		Frequency desiredBbSkyCtr =
			ts.calcOffsetDopplerShiftedFrequency(tuningLimits, time);

		BigDecimal beyondLimitMHz = null;
		Frequency lowestBbSkyCtr = antElec.getLowestCenterFrequency(tsNameForLimits);
		// Only one side can be exceeded; the high limit is checked only when the low one is not.
		if (desiredBbSkyCtr.compareTo(lowestBbSkyCtr) < 0) {
			beyondLimitMHz =
				lowestBbSkyCtr.clone().subtract(desiredBbSkyCtr)
					.toUnits(FrequencyUnits.MEGAHERTZ);
		}
		if (beyondLimitMHz == null) {
			Frequency highestBbSkyCtr = antElec.getHighestCenterFrequency(tsNameForLimits);
			if (desiredBbSkyCtr.compareTo(highestBbSkyCtr) > 0) {
				beyondLimitMHz =
					desiredBbSkyCtr.clone().subtract(highestBbSkyCtr)
						.toUnits(FrequencyUnits.MEGAHERTZ);
			}
		}
	
		// Try to determine where the basebands would best fit.
		Frequency newOffset = null;
		if (beyondLimitMHz != null) {
			BigDecimal[] divAndRem = beyondLimitMHz.divideAndRemainder(SB_BW_MAX_MHz);
			// Round a partial step up: 300 MHz beyond the limit is 2 full steps of 128 MHz plus a
			// 44 MHz remainder, so n becomes 3 and the shift is 384 MHz. A remainder at or below
			// REMAINDER_EPSILON counts as zero, so exactly 256 MHz gives n = 2.
			int n = divAndRem[0].intValue();
			if (divAndRem[1].compareTo(REMAINDER_EPSILON) > 0) {
				++n;
			}
			// Fewer than four 128 MHz steps: shift the existing offset by whole steps. Four or
			// more replaces the offset with the baseband half width minus half the subband width.
			if (n < 4) {
				Frequency shift = SB_BW_MAX_FREQ.clone().multiplyBy(new BigDecimal(n));
				newOffset = ts.getOffsetFromCenter().clone().add(shift);
			} else if (n >= 4) {
				newOffset = BB_HALF_WIDTH_FREQ.clone()
						.subtract(sbWidth.clone().divideBy("2.0"));
			}
		}
		if (newOffset != null) {
			ts.setOffsetFromCenter(newOffset);
		}
	}

	TuningSpecification makeTuningSpec(
		String specName,
		Frequency sbCenter,
		Frequency sbWidth,
		DopplerSpecification doppSpec
	) {
		TuningSpecification ts = new TuningSpecification(specName);
		// A null center leaves the tuning dormant with no frequency or offset set.
		if (sbCenter != null) {
			// Without a Doppler specification the center is taken as a sky frequency; with one it
			// is a rest frequency.
			if (doppSpec == null) {
				ts.setCentralSkyFrequency(sbCenter);
			} else {
				ts.setRestFrequency(sbCenter);
				ts.setDopplerSpecifications(doppSpec);
			}
			ts.setOffsetFromCenter(calcIdealOffset(sbWidth, doppSpec));
		} else {
			ts.setDormant(true);
		}
		return ts;
	}

	private boolean adjustForSubbandSkyOutsideTuningLimits(
		TuningSpecification ts,
		Frequency sbWidth,
		Date       time
	) throws CoordinateConversionException {
		boolean limitViolation = false;
		Frequency desiredSbSkyCtr = ts.calcDopplerShiftedFrequency(time);

		// Uses TWO, declared further down in the class.
		Frequency halfSbWidth = sbWidth.clone().divideBy(TWO);

		// Need to limit the subband center to a frequency range that is at least one
		// halfSbWidth away from either the low or high limit.
		FrequencyRange limits = antElec.getTuningLimits(ts.getName());

		// The subband center is clamped so the whole subband, half its width on each side, stays
		// inside the tuning limits.
		Frequency limitLowSbCtr = limits.getLowFrequency().add(halfSbWidth);
		if (desiredSbSkyCtr.compareTo(limitLowSbCtr) < 0) {
			limitViolation = true;
			desiredSbSkyCtr = limitLowSbCtr;
		} else {
			Frequency limitHighSbCtr = limits.getHighFrequency().subtract(halfSbWidth);
			if (desiredSbSkyCtr.compareTo(limitHighSbCtr) > 0) {
				limitViolation = true;
				desiredSbSkyCtr = limitHighSbCtr;
			}
		}

		// A violation is reported even when auto-correct is off, so the caller can still skip
		// later offset moves for this tuning.
		if (limitViolation && autoCorrectOutOfRange) {
			ts.setCentralSkyFrequency(desiredSbSkyCtr);
			ts.setOffsetFromCenter(
				BB_HALF_WIDTH_FREQ.clone().subtract(halfSbWidth)
			);
			LOG.debug("Requested SB sky range is outside tuning limits.  "
				+ "desiredSbSkyCtr = " + desiredSbSkyCtr
				+ ", offsetFromCenter = " + ts.getOffsetFromCenter());
		}

		return limitViolation;
	}

	private static BigDecimal   MAX_SEP_GHZ = new BigDecimal("10.5");
	private static Frequency MAX_SEP = new Frequency(MAX_SEP_GHZ);

	/**
	 * Detect any case in which the difference in the two subband centers is beyond
	 * the maximum separation of 10.5 GHz default.
	 * @param tsAC
	 * @param tsBD
	 * @param time
	 * @throws CoordinateConversionException
	 */
	private void adjustIfWidelySeparated(
		ReceiverBand band,
		TuningSpecification tsAC,
		TuningSpecification tsBD,
		boolean acIsAtLimit,
		boolean bdIsAtLimit,
		Date	   time
	) throws CoordinateConversionException {
		// Does nothing if either tuning is dormant.
		if (autoCorrectTooFarApart && !tsAC.isDormant() && !tsBD.isDormant()) {
			Frequency sbAC = tsAC.calcDopplerShiftedFrequency(time);
			Frequency sbBD = tsBD.calcDopplerShiftedFrequency(time);
			FrequencyRange sbCenterRange = new FrequencyRange(sbAC, sbBD);
			Frequency spread = sbCenterRange.getWidth();
			if (spread.compareTo(MAX_SEP) > 0) {
				// By default the tuning that moves is B0/D0 when A0/C0 lies in the band range,
				// otherwise A0/C0.
				boolean moveBD = getFreqRange(band).contains(sbAC);
				// Override what is in getFreqRange() only when A0/C0 is at its
				// tuning limit and B0/D0 is not.
				if (acIsAtLimit && !bdIsAtLimit) {
					moveBD = false;
				}
				TuningSpecification alteredTS;
				Frequency alteredSb;
				Frequency unalteredSb;
				if (moveBD) {
					alteredTS = tsBD;
					alteredSb = sbBD;
					unalteredSb = sbAC;
				} else {
					alteredTS = tsAC;
					alteredSb = sbAC;
					unalteredSb = sbBD;
				}
				BigDecimal GHz = unalteredSb.toUnits(FrequencyUnits.GIGAHERTZ);
				// The moved center ends up exactly MAX_SEP_GHZ from the other, on the side where
				// it already was.
				if (alteredSb.compareTo(unalteredSb) > 0) {
					GHz = GHz.add(MAX_SEP_GHZ);
				} else {
					GHz = GHz.subtract(MAX_SEP_GHZ);
				}
				// This changes alteredSb, which is the value computed at the start of this check
				// and then written back as the new sky center.
				alteredSb.set(GHz, FrequencyUnits.GIGAHERTZ);
				alteredTS.setCentralSkyFrequency(alteredSb);
			}
		}
	}

	private FrequencyRange getFreqRange(ReceiverBand rb) {
		FrequencyRange range = rb.getWidestRange();
		// When the receiver is narrower than the 8-bit bandwidth,
		// fall back to a range built from the baseband half width.
		if (range.getWidth().compareTo(EvlaTunerAbs.BW_8_BIT) < 0) {
			// Range built from BB_HALF_WIDTH_FREQ alone, used as the band range when the receiver
			// is narrower than BW_8_BIT.
			range = new FrequencyRange(BB_HALF_WIDTH_FREQ);
		}
		return range;
	}

	/**
	 * Correct the B0/D0 offset if the tuned B0 signal center differs from the
	 * desired B0/D0 baseband center. Only applies when the A0/C0 sky
	 * frequency is below 34.5 GHz.
	 * @param tsAC
	 * @param tsBD
	 * @param sbWidthBD
	 * @param time
	 */
	private void adjustForKaTroubles(
		TuningSpecification tsAC,
		TuningSpecification tsBD,
		Frequency           sbWidthBD,
		Date                time
	) throws CoordinateConversionException {
		// The 34.5 GHz threshold is checked on the Doppler-shifted A0/C0 sky frequency at the
		// shared time.
		if (tsAC.calcDopplerShiftedFrequency(time).toUnits(FrequencyUnits.GIGAHERTZ)
				.doubleValue() < 34.5)
		{
			// Try to achieve the rough desired center frequency for B0.
			Frequency desiredBD =
				tsBD.calcOffsetDopplerShiftedFrequency(
					antElec.getTuningLimits(tsBD.getName()), time
				);
			// Explicitly update the tuners.
			antElec.tuneTo(time, tsAC, tsBD);
			DigitalSignal signalB0 = null;
			for (DigitalSignal signal : antElec.getSignals()) {
				if (signal.getName().equals("B0")) {
					signalB0 = signal;
					break;
				}
			}
			if (
				signalB0 != null && !desiredBD.equals(signalB0.getProxiedRange().getCenterFrequency())
			) {
				// Limits are taken from the A0/C0 name here, unlike the main pass, which uses each
				// tuning's own name.
				moveOffsetToGetWholeBasebandInTuningRange(tsBD, tsAC.getName(), sbWidthBD, time);
			}
		}
	}

	private static final BigDecimal	TWO 			= new BigDecimal("2.0");
	private static final BigDecimal[] FILTER_WIDTHS = {
		new BigDecimal("128.0"), new BigDecimal("8.0"), new BigDecimal("0.5")
	};
	private static final BigDecimal[] FILTER_HALF_WIDTHS = {
		new BigDecimal("64.0"), new BigDecimal("4.0"), new BigDecimal("0.25")
	};

	Frequency calcIdealOffset(
		Frequency subbandBandwidth,
		DopplerSpecification doppSpec
	) {
		return calcIdealOsroOffset(subbandBandwidth);
	}

	/**
	 * Start at half the subband width and add the half width of every filter wider than the
	 * subband. Worked number: a 4 MHz subband gives 2 + 64 + 4 = 70 MHz; 128 MHz or more adds
	 * nothing and gives half the width.
	 */
	public static Frequency calcIdealOsroOffset(Frequency subbandBandwidth) {
		BigDecimal bwMHz = subbandBandwidth.toUnits(FrequencyUnits.MEGAHERTZ);
		// HALF_UP with no scale keeps the scale of bwMHz, so the halved value is rounded to that
		// scale.
		BigDecimal offset = bwMHz.divide(TWO, RoundingMode.HALF_UP);
		for (int f = 0; (
			f < FILTER_WIDTHS.length && FILTER_WIDTHS[f].compareTo(bwMHz) > 0); ++f
		) {
			offset = offset.add(FILTER_HALF_WIDTHS[f]);
		}
		return new Frequency(offset, FrequencyUnits.MEGAHERTZ);
	}
}
