/*
 * Decides whether two WIDAR basebands are equivalent for real fast purposes. They must be equal by
 * equals, and their subbands must pair up one to one under the subband matcher, in any order. The
 * configuration matcher calls this for each baseband pair.
 */
package edu.lorvero.sss.model.resource.evla.realfast;

import edu.lorvero.sss.model.resource.evla.WidarBaseband;
import edu.lorvero.sss.model.resource.evla.WidarSubband;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RealFastMatcherWidarBaseband implements RealFastMatcher<WidarBaseband> {
    public RealFastMatcherWidarBaseband() {
    }
    
    public boolean isRealFastMatch(WidarBaseband wb1, WidarBaseband wb2) {
        boolean match = false;
        
        if (wb1.equals(wb2)) {
            match = isSubbandMatch(wb1, wb2);
        }
        
        return match;
    }

    /**
     * Returns false at once if the subband counts differ. Otherwise it searches a working copy of
     * the second baseband's subbands for each subband of the first, scanning from the end. A hit
     * is removed so it cannot be paired twice, and the first subband with no partner ends the loop
     * with false. Two empty arrays give true.
     */
    private boolean isSubbandMatch(WidarBaseband wb1, WidarBaseband wb2) {
        boolean subsMatch = true;
        
        WidarSubband[] subs1 = wb1.getWidarSubbands();
        WidarSubband[] subs2 = wb2.getWidarSubbands();
        
        if (subs1.length == subs2.length) {
            RealFastMatcher<WidarSubband> subMatcher = new RealFastMatcherWidarSubband();
            List<WidarSubband> subList1 = new ArrayList<WidarSubband>(Arrays.asList(subs1));
            List<WidarSubband> subList2 = new ArrayList<WidarSubband>(Arrays.asList(subs2));
            
            // each subband of the first list must match a distinct, not yet matched subband of the second
            for (int i = 0; i < subList1.size(); i++) {
                boolean matchedI = false;
                int j = subList2.size() - 1;
                for (; j >=0; j--) {
                    matchedI = subMatcher.isRealFastMatch(subList1.get(i), subList2.get(j));
                    if (matchedI) {
                        break;
                    }
                }
                if (!matchedI) {
                    subsMatch = false;
                    break;
                }
                // Removes by index, not by object; j is in range here because an unmatched subband
                // has already broken out of the loop.
                subList2.remove(j);
            }
        } else {
            subsMatch = false;
        }
        
        return subsMatch;
    }
}
