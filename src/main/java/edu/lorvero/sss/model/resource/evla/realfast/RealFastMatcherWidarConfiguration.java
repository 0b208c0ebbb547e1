/*
 * Decides whether two WIDAR configurations are real fast equivalent by comparing their baseband
 * lists position by position with the baseband matcher, which in turn checks the subbands.
 */
package edu.lorvero.sss.model.resource.evla.realfast;

import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.WidarBaseband;

import java.util.List;

public class RealFastMatcherWidarConfiguration implements RealFastMatcher<EvlaWidarConfiguration> {
    public RealFastMatcherWidarConfiguration() {
    }

    public boolean isRealFastMatch(EvlaWidarConfiguration widar1, EvlaWidarConfiguration widar2) {
        boolean match = false;
        
        List<WidarBaseband> basebands1 = widar1.getWidarBasebands();
        List<WidarBaseband> basebands2 = widar2.getWidarBasebands();
        
        // A null list on either side gives false; two empty lists give true because the loop never
        // runs.
        if (basebands1 != null && basebands2 != null) {
            int count1 = basebands1.size();
            int count2 = basebands2.size();
            if (count1 == count2) {
                RealFastMatcher<WidarBaseband> basebandMatcher = new RealFastMatcherWidarBaseband();
                boolean baseBandMatch = true;
                // Basebands are paired by index, so the same basebands in swapped order do not
                // match. The first mismatch stops the loop, and its false becomes the result.
                for (int i = 0; i < count1; i++) {
                    WidarBaseband b1 = basebands1.get(i);
                    WidarBaseband b2 = basebands2.get(i);
                    baseBandMatch = basebandMatcher.isRealFastMatch(b1, b2);
                    if (!baseBandMatch) {
                        break;
                    }
                }
                match = baseBandMatch;
            }
        }
        
        return match;
    }

}
