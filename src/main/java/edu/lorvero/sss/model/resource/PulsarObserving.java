/*
 * Holds the settings for summed-array pulsar observing: a fold or search mode, channel,
 * polarization-product and phase-bin counts, folding dump time, time resolution and output bit
 * count. Setters store values without range checks, except that a null mode becomes the default
 * FOLD. Clone gives a copy without identity, while equals and hashCode compare the mode and all
 * six numeric settings.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.StringUtil;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PulsarObserving implements Cloneable {

    // Properties
    private Long                 id;
    /**
     * Id and row version are reset by clearId and clone, and are left out of equals and hashCode.
     */
    private Long                 rowVersion = null;
    private int channelCount;
    private int polarizationSavedCount;
    private int pulsePhaseBinCount;
    private double foldingDumpTime;
    private double timeResolution;
    private int outputBitCount;
    /**
     * Never null: the constructor sets FOLD and the setter maps null to the default. hashCode
     * depends on this.
     */
    private PulsarObservingMode pulsarMode;

    public PulsarObserving() {
        // Defaults are one channel, one polarization product, one phase bin, a dump time and
        // resolution of 1.0, 8 output bits and FOLD mode.
        id = Identifiable.UNIDENTIFIED;
        channelCount = 1;
        polarizationSavedCount = 1;
        pulsePhaseBinCount = 1;

        foldingDumpTime = 1.0;
        timeResolution = 1.0;
        outputBitCount = 8;
        pulsarMode = PulsarObservingMode.FOLD;
    }

    // Methods
    void clearId() {
        id = Identifiable.UNIDENTIFIED;
        rowVersion = null;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public double getFoldingDumpTime() {
        return foldingDumpTime;
    }

    public int getOutputBitCount() {
        return outputBitCount;
    }

    public int getPolarizationProductsSavedCount() {
        return polarizationSavedCount;
    }

    public PulsarObservingMode getPulsarObservingMode() {
        return pulsarMode;
    }

    public int getPulsePhaseBinCount() {
        return pulsePhaseBinCount;
    }

    public double getTimeResolution() {
        return timeResolution;
    }

    public boolean isFoldMode() {
        boolean foldMode = false;
        // True only for FOLD; SEARCH gives false.
        if (pulsarMode == PulsarObservingMode.FOLD) {
            foldMode = true;
        }
        return foldMode;
    }

    public void setChannelCount(int count) {
        this.channelCount = count;
    }

    public void setFoldingDumpTime(double dumpTime) {
        this.foldingDumpTime = dumpTime;
    }

    public void setOutputBitCount(int count) {
        this.outputBitCount = count;
    }

    public void setPolarizationProductsSavedCount(int count) {
        this.polarizationSavedCount = count;
    }

    public void setPulsePhaseBinCount(int count) {
        this.pulsePhaseBinCount = count;
    }

    public void setTimeResolution(double timeRes) {
        this.timeResolution = timeRes;
    }

    public void setPulsarObservingMode(PulsarObservingMode mode) {
        // A null mode resets to FOLD instead of being stored.
        if (mode != null)
            pulsarMode = mode;
        else
            pulsarMode = PulsarObservingMode.getDefault();
    }

    public String toString() {
        StringBuilder buff = new StringBuilder();

        final String EOL = StringUtil.EOL;
        buff.append("Pulsar Mode:").append(getPulsarObservingMode()).append(EOL);
        buff.append("Channel Count:").append(getChannelCount()).append(EOL);
        buff.append("Polarization Products Saved Count:  ").append(getPolarizationProductsSavedCount()).append(EOL);
        buff.append("Pulse Phase Bin Count: ").append(getPulsePhaseBinCount()).append(EOL);
        buff.append("Folding Dump Time: ").append(getFoldingDumpTime()).append(EOL);
        buff.append("Time Resolution: ").append(getTimeResolution()).append(EOL);
        buff.append("Output Bit Count: ").append(getOutputBitCount()).append(EOL);

        return buff.toString();
    }

    // Cloneable
    public PulsarObserving clone()
            throws CloneNotSupportedException {

        PulsarObserving clone = (PulsarObserving) super.clone();
        // The copy starts unidentified with no row version, so it carries none of this object's
        // identity.
        clone.id = Identifiable.UNIDENTIFIED;
        clone.rowVersion = null;

        // super.clone() already copied these fields. Setting them again passes the mode through
        // its null check and leaves every value equal to this object's.
        clone.setPulsarObservingMode(this.getPulsarObservingMode());
        clone.setChannelCount(this.getChannelCount());
        clone.setPolarizationProductsSavedCount(this.getPolarizationProductsSavedCount());
        clone.setPulsePhaseBinCount(this.getPulsePhaseBinCount());
        clone.setFoldingDumpTime(this.getFoldingDumpTime());
        clone.setTimeResolution(this.getTimeResolution());
        clone.setOutputBitCount(this.getOutputBitCount());

        return clone;
    }

    public boolean equals(Object o) {
        // See if we're testing ourselves
        if (o == this) {
            return true;
        }

        // See if other is null.
        if (o == null) {
            return false;
        }

        // See if we are different classes.
        if (!o.getClass().equals(getClass())) {
            return false;
        }

        // Compare the mode and all settings.
        PulsarObserving other = (PulsarObserving) o;
        boolean equalFields = false;
        // Doubles are compared with ==, so settings of 1.0 and 1.0000001 differ, and a NaN time
        // never matches.
        if ((this.pulsarMode == other.pulsarMode)
                && (this.channelCount == other.channelCount)
                && (this.polarizationSavedCount == other.polarizationSavedCount)
                && (this.pulsePhaseBinCount == other.pulsePhaseBinCount)
                && (this.foldingDumpTime == other.foldingDumpTime)
                && (this.timeResolution == other.timeResolution)
                && (this.outputBitCount == other.outputBitCount)) {
            equalFields = true;
        }

        return equalFields;
    }

    public int hashCode() {
        int result = 17;
        // Hashes the same seven fields that equals compares, in a fixed order, so equal objects
        // give equal codes.
        result = 37 * result + pulsarMode.hashCode();
        result = 37 * result + Integer.valueOf(channelCount).hashCode();
        result = 37 * result + Integer.valueOf(polarizationSavedCount).hashCode();
        result = 37 * result + Integer.valueOf(pulsePhaseBinCount).hashCode();
        result = 37 * result + Double.valueOf(timeResolution).hashCode();
        result = 37 * result + Double.valueOf(foldingDumpTime).hashCode();
        result = 37 * result + Integer.valueOf(outputBitCount).hashCode();

        return result;
    }
}	// end class PulsarObserving
