package edu.lorvero.sss.model.source;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.util.Filter;

import java.util.Date;

/**
 * Selects the brightnesses that apply at a time, over some frequencies and for a polarization.
 * A criterion that was never set, or was set to null, lets every brightness pass.
 */
public class SourceBrightnessFilter implements Filter<SourceBrightness> {

    private Date time;
    private FrequencyRange frequencies;
    private StokesParameter polarization;

    /**
     * Makes a filter that allows every brightness.
     */
    public SourceBrightnessFilter() {
        time = null;
        frequencies = null;
        polarization = null;
    }

    /**
     * Allows only brightnesses whose valid time contains the given time.
     */
    public void setTime(Date pointInTime) {
        // The Date is copied, so a later change to the caller's Date does not change what the
        // filter selects.
        time = (pointInTime == null) ? null : (Date) pointInTime.clone();
    }

    /**
     * Allows only brightnesses whose valid frequency range contains the given frequency.
     */
    public void setFrequency(Frequency frequency) {
        // A single frequency becomes a range, so the one overlap test in blocks serves both
        // setters.
        frequencies = (frequency == null) ? null : new FrequencyRange(frequency);
    }

    /**
     * Allows only brightnesses whose valid frequency range shares at least one frequency with the
     * given range.
     */
    public void setFrequency(FrequencyRange range) {
        // Cloned for the same reason as the time: later edits to the caller's range must not reach
        // the filter.
        frequencies = (range == null) ? null : range.clone();
    }

    /**
     * Allows only brightnesses of the given polarization.
     */
    public void setPolarization(StokesParameter newPolarization) {
        polarization = newPolarization;
    }

    @Override
    public boolean allows(SourceBrightness brightness) {
        return !blocks(brightness);
    }

    /**
     * A null brightness is always blocked.
     */
    @Override
    public boolean blocks(SourceBrightness brightness) {
        if (brightness == null) {
            return true;
        }

        // Each criterion that is set must pass on its own. A brightness is blocked as soon as one
        // fails, so the order of the checks does not change the result.
        if (time != null && !brightness.getValidTime().contains(time)) {
            return true;
        }

        if (frequencies != null && !brightness.getValidFrequency().overlaps(frequencies)) {
            return true;
        }

        // The polarization is compared by identity, not with equals.
        if (polarization != null && brightness.getPolarization() != polarization) {
            return true;
        }

        return false;
    }
}
