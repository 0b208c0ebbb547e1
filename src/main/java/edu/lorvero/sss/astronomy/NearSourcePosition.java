package edu.lorvero.sss.astronomy;

/**
 * A NearSourcePosition is a convenience subclass of
 * {@link PolynomialPositionTable} for positions near a source.
 */
public class NearSourcePosition extends PolynomialPositionTable {
}
