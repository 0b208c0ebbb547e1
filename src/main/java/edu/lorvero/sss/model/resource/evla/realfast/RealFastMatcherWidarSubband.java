/*
 * Decides whether two WIDAR subbands are real fast equivalent. It converts each to its VCI SubBand
 * form and compares only bandwidth, the polarization product settings and the summed array list,
 * so subbands that differ in other fields can still match. Bandwidth is checked first, and the &&
 * chain stops at the first failing check. The baseband matcher calls this once for each candidate
 * pair.
 */
package edu.lorvero.sss.model.resource.evla.realfast;

import ca.selmetor.widar.jaxb.vci.BlbProdIntegration;
import ca.selmetor.widar.jaxb.vci.CbeProcessing;
import ca.selmetor.widar.jaxb.vci.PolProducts;
import ca.selmetor.widar.jaxb.vci.Pp;
import ca.selmetor.widar.jaxb.vci.SubBand;
import ca.selmetor.widar.jaxb.vci.SummedArray;

import edu.lorvero.evla.widar.cbeStatus.Cbe;
import edu.lorvero.sss.model.resource.evla.WidarSubband;

import java.util.List;

public class RealFastMatcherWidarSubband implements RealFastMatcher<WidarSubband> {
    public RealFastMatcherWidarSubband() {
    }
    
    /* (non-Javadoc)
     * @see edu.lorvero.sss.model.resource.evla.realfast.RealFastMatcher#isRealFastMatch(java.lang.Object, java.lang.Object)
     */
    public boolean isRealFastMatch(WidarSubband wsb1, WidarSubband wsb2) {
        boolean match = false;
        
        Cbe cbe = null;
        // Both subbands are converted with the same fixed arguments, so any difference between the
        // resulting SubBand objects comes from the subbands themselves.
        SubBand subband1 = wsb1.toVci(null, 1.0, 0, false, cbe);
        SubBand subband2 = wsb2.toVci(null, 1.0, 0, false, cbe);
        if (subband1.getBw().equals(subband2.getBw()) &&
                isPolProductsMatch(subband1, subband2) &&
                isSummedArrayMatch(subband1, subband2)) {
            match = true;
        }
        
        return match;
    }

    /**
     * When the first list is null the arrays count as matching, whatever the second holds.
     * Otherwise List.equals requires the same elements in the same order.
     */
    private boolean isSummedArrayMatch(SubBand subband1, SubBand subband2) {
        boolean summedArrayMatch = true;
        
        List<SummedArray> arrays1 = subband1.getSummedArray();
        List<SummedArray> arrays2 = subband2.getSummedArray();
        if (arrays1 != null) {
            summedArrayMatch = arrays1.equals(arrays2);
        }
        
        return summedArrayMatch;
    }

    /**
     * Checks, in order, that the product lists have the same length and equal spectral channel
     * counts at each index, that the recirculation factors agree, and that both sides carry CBE
     * processing or neither does. Each failing step returns false before the later checks run.
     */
    private boolean isPolProductsMatch(SubBand subband1, SubBand subband2) {
        boolean polProductMatch = true;
        
        PolProducts polProds1 = subband1.getPolProducts();
        PolProducts polProds2 = subband2.getPolProducts();
        
        List<Pp> pps1 = polProds1.getPp();
        List<Pp> pps2 = polProds2.getPp();
        
        if (pps1.size() != pps2.size()) {
            return false;
        }
        for (int i = 0; i < pps1.size(); i++) {
            int specChannels1 = pps1.get(i).getSpectralChannels();
            int specChannels2 = pps2.get(i).getSpectralChannels();
            if (specChannels1 != specChannels2) {
                polProductMatch = false;
                break;
            }
        }
        
        if (polProductMatch) {
            // blb Production - recirc
            BlbProdIntegration prodInt1 = polProds1.getBlbProdIntegration();
            BlbProdIntegration prodInt2 = polProds2.getBlbProdIntegration();
            
            int recirc1 = prodInt1.getRecirculation();
            int recirc2 = prodInt2.getRecirculation();
            if (recirc1 != recirc2) {
                polProductMatch = false;
                return polProductMatch;
            }
            
            CbeProcessing cbeProc1 = polProds1.getCbeProcessing();
            CbeProcessing cbeProc2 = polProds2.getCbeProcessing();
            if (cbeProc1 != null && cbeProc2 == null ||
                cbeProc1 == null && cbeProc2 != null) {
                polProductMatch = false;
                return polProductMatch;
            }
            
            if (cbeProc1 != null && cbeProc2 != null) {
                CbeProcessing.AverageFrequency avFreq1 = cbeProc1.getAverageFrequency();
                CbeProcessing.AverageFrequency avFreq2 = cbeProc2.getAverageFrequency();
                
                // A missing average frequency on one side is treated like a span of 1: absent
                // against span 1 matches, but absent against span 4 does not.
                final int NO_AVG = 1; // average frequency span == 1 => no averaging is implied.
                
                if (avFreq1 == null && avFreq2 != null) {
                    if (avFreq2.getSpan() != NO_AVG) {
                        polProductMatch = false;
                    }
                    return polProductMatch;
                } else if (avFreq1 != null && avFreq2 == null) {
                    if (avFreq1.getSpan() != NO_AVG) {
                        polProductMatch = false;
                    }
                    return polProductMatch;
                }
                
                // When both are present the spans must be equal. When both are absent the method
                // falls through and returns true.
                if (avFreq1 != null && avFreq2 != null) {
                    if (avFreq1.getSpan() != avFreq2.getSpan()) {
                        polProductMatch = false;
                    }
                    return polProductMatch;
                }
            }
        }
        
        return polProductMatch;
    }
}
