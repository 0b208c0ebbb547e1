/*
 * Holds the frequency-averaging settings of a WIDAR CBE processing stage, an algorithm name and a
 * span, whose setters JAXB binds as XML attributes of an AverageFrequency element. It converts
 * them to the VCI CbeProcessing.AverageFrequency type. equals and hashCode both use the same two
 * fields, and copy rebuilds an instance through the setters.
 */
package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.CbeProcessing;

import edu.lorvero.sss.util.ObjectUtility;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AverageFrequency")
public class WidarCbeProcessingAverageFrequency {

	private String averageFrequencyAlgorithm;
	private int averageFrequencySpan;
	
	/**
	 * Defaults of boxcar and span 1 remain whenever unmarshalling supplies no attributes.
	 */
	public WidarCbeProcessingAverageFrequency() {
		averageFrequencyAlgorithm = "boxcar";
		averageFrequencySpan = 1;
	}
	
	
    @XmlAttribute
	public void setSpan(int span) {
		averageFrequencySpan = span;
	}

    public int getSpan() {
		return averageFrequencySpan;
	}

    @XmlAttribute
	public void setAlgorithm(String algo) {
		averageFrequencyAlgorithm = algo;
	}

    public String getAlgorithm() {
		return averageFrequencyAlgorithm;
	}

    @Override
    public int hashCode() {
        final int MULT = 37;

        // Seeds with 17 and folds in each field with multiplier 37, using the same fields as
        // equals so equal objects hash alike.
        int result = 17;
        result = MULT * result + averageFrequencySpan;
        result = MULT * result + ObjectUtility.hashCode(averageFrequencyAlgorithm);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        boolean equalObs = false;

        if (o instanceof WidarCbeProcessingAverageFrequency) {
        	WidarCbeProcessingAverageFrequency other = (WidarCbeProcessingAverageFrequency) o;
            if (averageFrequencySpan == other.getSpan() &&
            	ObjectUtility.objectsAreEqual(averageFrequencyAlgorithm, other.getAlgorithm())) {
                equalObs = true;
            }
        }
        return equalObs;
    }


	/**
	 * Starts from the constructor defaults and overwrites both fields, so the result equals this
	 * instance.
	 */
	public WidarCbeProcessingAverageFrequency copy() {
		WidarCbeProcessingAverageFrequency other = new WidarCbeProcessingAverageFrequency();
		other.setSpan(averageFrequencySpan);
		other.setAlgorithm(averageFrequencyAlgorithm);
		return other;
	}

	public CbeProcessing.AverageFrequency toVci(int spectralChannelCount, int nSpectralWindowChannels) {
		CbeProcessing.AverageFrequency freq = new CbeProcessing.AverageFrequency();
		freq.setAlgorithm(averageFrequencyAlgorithm);
		freq.setSpan(averageFrequencySpan);
		// Override the span so it is consistent with the number of spectral window channels.
		if (nSpectralWindowChannels >= 1) {
			// Integer division truncates, so 256 over 64 gives 4, 100 over 64 gives 1, and 32 over
			// 64 gives 0; only the VCI object changes, never the stored field.
			int calcSpan = spectralChannelCount / nSpectralWindowChannels;
			if (averageFrequencySpan != calcSpan) {
				freq.setSpan(calcSpan);
			}
		}
		
		return freq;
	}

}
