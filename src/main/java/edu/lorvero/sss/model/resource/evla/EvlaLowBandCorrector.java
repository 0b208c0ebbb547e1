package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.electronics.LocalOscillator;
import edu.lorvero.sss.electronics.Signal;
import edu.lorvero.sss.electronics.SignalMixer;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;

import java.math.BigDecimal;

/**
 * The 4 and P band receivers pass much less than a sampler's bandwidth, so a 4/P signal leaves
 * the samplers covering only part of its baseband, and its sky range is no longer the baseband's.
 * This widens such a signal back to the whole Nyquist zone of its sampler (zero to half the
 * sampling rate), extending the signal's own mapping between sampled and sky frequencies, so that
 * its sky range is again that of the baseband the electronics were tuned to.
 */
class EvlaLowBandCorrector {

    private static final BigDecimal TWO = new BigDecimal("2");
    /**
     * Lets a slope that is 1 or -1 up to rounding still count as a plain shift or mirror.
     */
    private static final BigDecimal SLOPE_TOLERANCE = new BigDecimal("1e-9");

    /**
     * @return a new signal covering the whole Nyquist zone, with the device path of the original;
     *     a clone of the original if it is empty, lies outside the zone or already covers it, or
     *     is not a one-to-one mapping
     */
    DigitalSignal applyCorrection(DigitalSignal original) {
        FrequencyUnits units = original.getCurrentRange().getLowFrequency().getUnits();
        // Dividing by two always ends, so this exact BigDecimal division cannot throw. Example: a
        // sampling rate of 2048 MHz gives a zone from 0 to 1024 MHz.
        BigDecimal zoneHigh = original.getSamplingRate().toUnits(units).divide(TWO);
        BigDecimal currLow = original.getCurrentRange().getLowFrequency().getValue();
        BigDecimal currHigh = original.getCurrentRange().getHighFrequency().getValue();
        BigDecimal slope = original.getMappingSlope();

        // Only mixing lies between the sky and the samplers, so the mapping is a plain shift or a
        // mirror; anything else, an empty signal, or one not inside or already filling the zone
        // is left as it is.
        if (slope.abs().subtract(BigDecimal.ONE).abs().compareTo(SLOPE_TOLERANCE) > 0
                || currHigh.compareTo(currLow) == 0
                || currLow.signum() < 0 || currHigh.compareTo(zoneHigh) > 0
                || (currLow.signum() == 0 && currHigh.compareTo(zoneHigh) == 0)) {
            return original.clone();
        }
        // A negative slope means higher sampled frequencies map to lower sky frequencies.
        boolean mirrored = slope.signum() < 0;
        BigDecimal intercept = original.getMappingIntercept().toUnits(units);

        // Sky frequencies of the zone's edges, P = slope * C + intercept, kept at or above zero.
        BigDecimal skyAtZero = intercept;
        // Example, shift: slope 1, intercept 300 MHz, zone high 1024 MHz gives sky 300 to 1324
        // MHz. Mirror: slope -1, intercept 1500 MHz gives 476 to 1500 MHz.
        BigDecimal skyAtZoneHigh = slope.multiply(zoneHigh).add(intercept);
        // A negative intercept would give a negative sky edge; it is clamped to 0.
        BigDecimal skyLow = skyAtZero.min(skyAtZoneHigh).max(BigDecimal.ZERO);
        BigDecimal skyHigh = skyAtZero.max(skyAtZoneHigh).max(BigDecimal.ZERO);
        Signal sky = new Signal(new FrequencyRange(new Frequency(skyLow, units), new Frequency(skyHigh, units)),
                                original.getPolarization());

        // Mixing the sky range with an LO at the intercept gives back the original mapping:
        // C = P - intercept for a plain shift (intercept below the range), C = intercept - P for a
        // mirror (intercept above it). A negative intercept is a shift upward, by addition.
        SignalMixer mixer = (mirrored || intercept.signum() >= 0)
                ? SignalMixer.makeSubtractiveMixer(null)
                : SignalMixer.makeAdditiveMixer(null);
        // The LO takes the magnitude of the intercept; the sign is carried by the choice of mixer
        // above.
        Frequency loFreq = new Frequency(intercept.abs(), units);
        mixer.getLocalOscillatorInputPipe().connectInputTo(new LocalOscillator(new FrequencyRange(loFreq)));

        // The sampling rate and bit depth are those of the original, so only the frequency range
        // changes.
        DigitalSignal corrected = new DigitalSignal(mixer.mix(sky), original.getSamplingRate(),
                                                    original.getBitDepth());
        // Keeps the record of the devices the original signal passed through.
        corrected.appendToDevicePath(original.getDevicePath());
        return corrected;
    }
}
