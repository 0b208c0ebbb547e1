/*
 * Maps a requested bandwidth to one the client allows. The client either offers a discrete list of
 * allowed bandwidths or a continuous range between a minimum and a maximum.
 * getAllowableBandwidthFor rounds up in discrete mode, while getAllowableBandwidthClosestTo picks
 * the nearest; both clamp to the range in continuous mode. The discrete searches stop at the first
 * match, so they rely on the allowable bandwidths iterating in ascending order.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.measure.Frequency;

class BandwidthHelper {
    
    private HasBandwidth client;
    
    BandwidthHelper(HasBandwidth client) {
        this.client = client;
    }
    
    // Smallest allowable bandwidth that is not less than the given frequency.
    Frequency getAllowableBandwidthFor(Frequency frequency) {
        
       Frequency answer;
        
        if(client.hasDiscreteBandwidths()) {
            // Falls back to the maximum when no allowed value reaches the request; for example,
            // with {1, 2, 4}, a request of 3 gives 4 and a request of 5 gives the maximum.
            answer = client.getMaximumBandwidth();
            
            for(Frequency allowable : client.getAllowableBandwidths()) {
                if(allowable.compareTo(frequency) >= 0) {
                    answer = allowable;
                    break;
                }
            }
        }
        
        else {
            // In continuous mode, the request is clamped rather than rounded up.
            answer = getBwContinuous(frequency);
        }
        
        return answer;
    }
    
    // Allowable bandwidth nearest to the given frequency.
    Frequency getAllowableBandwidthClosestTo(Frequency frequency) {
        
        return client.hasDiscreteBandwidths() ? 
                getBwDiscrete(frequency) : 
                getBwContinuous(frequency);
    }
    
    private Frequency getBwContinuous(Frequency f) {
        
        Frequency       min = client.getMinimumBandwidth();
        Frequency       max;
        Frequency       answer;
        
        // A null or too-small request gives the minimum, and a request above the maximum gives the
        // maximum; otherwise a clone of the request is returned.
        if(f == null || f.compareTo(min) < 0)
            answer = min;
        
        else {
            max = client.getMaximumBandwidth();
            answer = (f.compareTo(max) > 0 ? max : f.clone());
        }
        
        return answer;
    }
    
    private Frequency getBwDiscrete(Frequency f) {
        
        Frequency              min = client.getMinimumBandwidth();
        Frequency              answer;
        
        // answer follows the last allowed value below f; at the first value above f, the nearer of
        // the two wins and a tie keeps the lower one. For example, with {1, 2, 4}, f = 3 gives 2
        // and f = 3.5 gives 4. A request above every value ends on the largest.
        if(f == null || f.compareTo(min) <= 0)
            answer = min;
        
        else {
            answer = min;
            for(Frequency allowable : client.getAllowableBandwidths()) {
                int             comparison = f.compareTo(allowable);
                if(comparison == 0) {
                    answer = allowable;
                    break;
                }
                if(comparison < 0) {
                    Frequency diffPrev = f.clone().subtract(answer);
                    Frequency diffCurr = allowable.clone().subtract(f);
                    if(diffCurr.compareTo(diffPrev) < 0)
                        answer = allowable;
                    break;
                }
                answer = allowable;
            }
        }
        
        return answer;
    }
}
