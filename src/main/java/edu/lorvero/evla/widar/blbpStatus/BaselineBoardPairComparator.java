/*
 * Orders baseline board pairs by number and then by quality in the enum's declared order, and is
 * used to sort each quadrant's list so that positions follow pair numbers.
 */
package edu.lorvero.evla.widar.blbpStatus;

import java.util.Comparator;

class BaselineBoardPairComparator implements Comparator<BaselineBoardPair> {
    @Override
    public int compare(BaselineBoardPair left, BaselineBoardPair right) {
        // Sign follows the number difference; comparing 3 with 7 gives -4, which puts 3 first.
        int c = left.getNumber() - right.getNumber();
        
        if (c == 0) {
            c = left.getQuality().compareTo(right.getQuality());
        }
        return c;
    }
}
