/*
 * Holds the window-function settings of a WIDAR CBE processing stage, an algorithm name and a
 * width, whose setters JAXB binds as XML attributes. It converts them to the VCI
 * CbeProcessing.Window type, and equals, hashCode and copy all work over those two fields.
 */
package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.CbeProcessing;

import edu.lorvero.sss.util.ObjectUtility;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "widarCbeProcessingWindow")
public class WidarCbeProcessingWindow {

	private String windowAlgorithm;
	private int    windowWidth;
	
	/**
	 * Defaults of hanning and width 1 remain whenever unmarshalling supplies no attributes.
	 */
	public WidarCbeProcessingWindow() {
		windowAlgorithm = "hanning";
		windowWidth = 1;
	}
	
	
    @XmlAttribute
	public void setAlgorithm(String algo) {
		windowAlgorithm = algo;
	}

    public String getAlgorithm() {
		return windowAlgorithm;
	}

	@XmlAttribute
	public void setWidth(int width) {
		windowWidth = width;
	}

    public int getWidth() {
		return windowWidth;
	}

    @Override
    public int hashCode() {
        final int MULT = 37;

        // Seeds with 17 and folds in each field with multiplier 37, matching the fields equals
        // compares.
        int result = 17;
        result = MULT * result + windowWidth;
        result = MULT * result + ObjectUtility.hashCode(windowAlgorithm);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        boolean equalObs = false;

        if (o instanceof WidarCbeProcessingWindow) {
        	WidarCbeProcessingWindow other = (WidarCbeProcessingWindow) o;
            if (ObjectUtility.objectsAreEqual(windowAlgorithm, other.getAlgorithm()) &&
            	windowWidth == other.getWidth()) {
                equalObs = true;
            }
        }
        return equalObs;
    }


	/**
	 * Overwrites the constructor defaults through the setters, so the copy equals this instance.
	 */
	public WidarCbeProcessingWindow copy() {
		WidarCbeProcessingWindow other = new WidarCbeProcessingWindow();
		other.setAlgorithm(windowAlgorithm);
		other.setWidth(windowWidth);
		return other;
	}


	/**
	 * Passes the width through unchanged, with no channel-count adjustment.
	 */
	public CbeProcessing.Window toVci() {
		CbeProcessing.Window window = new CbeProcessing.Window();
		window.setWidth(getWidth());
		window.setAlgorithm(getAlgorithm());
		return window;
	}
}
