/*
 * Declares three overloads for tuning to a center frequency and bandwidth, optionally with channel
 * width plus an offset or sideband flag.
 */
package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.measure.Frequency;

public interface EvlaTuner {
    void tuneTo(Frequency centerFrequency, Frequency bandwidth, Frequency channelWidth,
                Frequency offset);
    void tuneTo(Frequency centerFrequency, Frequency bandwidth);
    void tuneTo(Frequency centerFrequency, Frequency bandwidth, Frequency channelWidth,
                boolean lowerSideband);
}
