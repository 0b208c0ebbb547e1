package edu.lorvero.evla.widar.blbpStatus;

import java.util.Comparator;

/**
 * This Comparitor compares Widar Quadrants according to their Quadrant
 * numbers.
 *
 */
class QuadrantComparator implements Comparator<Quadrant> {

    /**
     * Subtraction is exact only while both numbers stay small; values far apart could overflow and
     * flip the sign.
     */
    @Override
    public int compare ( Quadrant left, Quadrant right ) {
        return left.getNumber() - right.getNumber();
    }

}
