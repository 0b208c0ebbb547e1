/*
 * Subclass of PolynomialPosition that adds no fields or methods.
 */
package edu.lorvero.sss.astronomy;

public class DistantSourcePosition extends PolynomialPosition
{

}
