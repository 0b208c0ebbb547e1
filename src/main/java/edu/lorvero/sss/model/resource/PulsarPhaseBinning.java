/*
 * Derives per-bin timing and correlator packing choices from a pulsar phase-binning setting whose
 * only tunable value is the bin count. A caller first turns a pulse period into a bin width with
 * getBinWidth, then passes that width (in seconds) to the three lookup methods. Those methods pick
 * station packing, product packing and a per-subband count from fixed width ranges. The object can
 * also be cloned, compared by bin count and written out as formatted XML.
 */
package edu.lorvero.sss.model.resource;

import ca.selmetor.widar.jaxb.vci.MaxMinPackType;
import ca.selmetor.widar.jaxb.vci.StationPackType;

import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.StringUtil;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PulsarPhaseBinning implements Cloneable {
    /**
     * Identity and row version are reset together by clearId and clone, and equals and hashCode
     * ignore them.
     */
    private Long id;
    private Long rowVersion = null;

    private int numBins;

    public PulsarPhaseBinning() {
        id = Identifiable.UNIDENTIFIED;
        numBins = 1;
    }

    /**
     * Returns the identity fields to the same unidentified state the constructor sets.
     */
    void clearId() {
        id = Identifiable.UNIDENTIFIED;
        rowVersion = null;
    }

    public void setNumBins(int numBins) {
        this.numBins = numBins;
    }

    public int getNumBins() {
        return numBins;
    }

    /**
     * For example, an 80e-6 s width gives TWO_PER_ROW_COLUMN and 20e-6 s gives MIN_PACK. A 40e-6 s
     * width matches neither range, so it keeps MAX_PACK.
     */
    public StationPackType getStationPackingFor(double binWidth) {
    	// Bin width is in seconds; widths outside the listed ranges use maximum packing.
        StationPackType statPack = StationPackType.MAX_PACK;

        if ((binWidth > 50.0e-6) && (binWidth <= 100.0e-6)) {
        	statPack = StationPackType.TWO_PER_ROW_COLUMN;
        } else if ((binWidth >= 12.5e-6) && (binWidth <= 25.0e-6)) {
        	statPack = StationPackType.MIN_PACK;
        }

        return statPack;
    }

    /**
     * Two separate ranges both give MIN_PACK: 150e-6 s and 40e-6 s do, while 80e-6 s and 20e-6 s
     * stay MAX_PACK.
     */
    public MaxMinPackType getProductPackingFor(double binWidth) {
    	// Bin width is in seconds; widths outside the listed ranges use maximum packing.
        MaxMinPackType prodPack = MaxMinPackType.MAX_PACK;

        if ((binWidth > 100.0e-6) && (binWidth <= 200.0e-6)) {
        	prodPack = MaxMinPackType.MIN_PACK;
        } else if ((binWidth > 25.0e-6) && (binWidth <= 50.0e-6)) {
        	prodPack = MaxMinPackType.MIN_PACK;
        }

        return prodPack;
    }

    /**
     * The count doubles each time the width range halves: 300e-6 s gives 1, 150e-6 s gives 2,
     * 80e-6 s gives 4, 40e-6 s gives 8 and 12.5e-6 s gives 16.
     */
    public int getBlbpPerSubband(double binWidth) {
        // Bin width is in seconds; widths below 12.5us yield 0.
    	int blbpPerSubband = 0;

    	if (binWidth > 200.0e-6) {
        	blbpPerSubband = 1;
        } else if ((binWidth > 100.0e-6) && (binWidth <= 200.0e-6)) {
        	blbpPerSubband = 2;
        } else if ((binWidth > 50.0e-6) && (binWidth <= 100.0e-6)) {
        	blbpPerSubband = 4;
        } else if ((binWidth > 25.0e-6) && (binWidth <= 50.0e-6)) {
        	blbpPerSubband = 8;
        } else if ((binWidth >= 12.5e-6) && (binWidth <= 25.0e-6)) {
    		blbpPerSubband = 16;
        }

    	return blbpPerSubband;
    }

    /**
     * For example, a 0.002 s period over 20 bins gives 100e-6 s, which maps to 4 per subband and
     * TWO_PER_ROW_COLUMN. A bin count of zero or less returns 1.0, which the lookups treat as
     * wider than 200e-6 s.
     */
    public double getBinWidth(double period) {
        double binWidth = 1.0;
        
        if (numBins > 0) {
            binWidth = period / numBins;
        }
        
        return binWidth;
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        String EOL = StringUtil.EOL;
        
        buff.append("Bin Count:  ").append(getNumBins()).append(EOL);
        
        return buff.toString();
    }

    @Override
    public PulsarPhaseBinning clone() throws CloneNotSupportedException{
        PulsarPhaseBinning clone = (PulsarPhaseBinning)super.clone();

        // The copy starts unidentified, so it is not mistaken for the stored original.
        clone.id = Identifiable.UNIDENTIFIED;
        clone.rowVersion = null;

        clone.setNumBins(getNumBins());
        
        return clone;
    }
    
    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        } else if(o == null){
            return false;
        } else if(!o.getClass().equals(this.getClass())){
            return false;
        }
        
        PulsarPhaseBinning other = (PulsarPhaseBinning)o;

        boolean equalFields = false;
        
        // Only the bin count decides equality, matching hashCode.
        if(this.numBins == other.numBins) {
            equalFields = true;
        }
        
        return equalFields;
    }

    @Override
    public int hashCode() {
        int result = 17;

        result = 37*result + Integer.valueOf(numBins).hashCode();
        
        return result;
    }

    public String toXML() {
    	String result = null;
    	
		try {
			StringWriter sw = new StringWriter();
	        // A new JAXB context is built on every call. On a JAXBException the message is printed
	        // and null is returned.
	        JAXBContext jaxbContext = JAXBContext.newInstance(PulsarPhaseBinning.class);
	        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

	        // output pretty printed
	        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	        jaxbMarshaller.marshal(this, sw);
	        result = sw.toString();

		} catch (JAXBException ex) {
			System.out.println("Could not write object to xml: " + ex.getMessage());
		}
    	
    	return result;
    }
}
