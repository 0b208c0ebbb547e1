/*
 * Tests polynomials parsed from text, linear and cubic spline interpolators, a linear scaler and
 * real and integer intervals. The spline checks cover exact values at the knots, reproducing a
 * straight line, a continuous slope at an interior knot and rejecting x outside the points' range.
 */
package edu.lorvero.sss.math;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;

public class InterpolationTest
{
	private static Point2D pt(double x, double y) { return new Point2D.Double(x, y); }

	/** Polynomials, interpolation, scalers and intervals. */
	@Test
	public void evaluatesPolynomialsInterpolatorsScalersAndIntervals() {
		// 3 + 2t^2 at t = 2 gives 3 + 8 = 11, and its derivative 4t gives 8.
		Polynomial p = Polynomial.parse("3 + 2t^2");
		assertEquals(11.0, p.calculateFor(2.0), 1e-12);
		assertEquals(8.0, p.createDerivative().calculateFor(2.0), 1e-12);
		// A negative exponent is kept by the parser and evaluates as a reciprocal power.
		assertEquals(5.0, Polynomial.parse("x^3 + -4 + 2t^-1").calculateFor(2.0), 1e-12);

		Interpolator linear = new LinearInterpolator();
		// The points are listed with x descending, yet x = 1 lies between them: 10 + (30 - 10) *
		// 1/4 = 15.
		linear.setPoints(Arrays.asList(pt(4, 30), pt(0, 10)));
		assertEquals(15.0, linear.getValueFor(1), 1e-12);

		Interpolator spline = new CubicSpline();
		spline.setPoints(Arrays.asList(pt(0, 0), pt(1, 1), pt(2, 0)));
		// At a knot the spline returns the knot's y exactly, so the tolerance is zero.
		assertEquals(1.0, spline.getValueFor(1), 0.0);
		// The natural spline here has second derivative -3 at x = 1: S(0.5) = 0.75 - 3/48.
		assertEquals(0.6875, spline.getValueFor(0.5), 1e-12);
		assertEquals(0.6875, spline.getValueFor(1.5), 1e-12);

		LinearScaler celsiusToFahrenheit = new LinearScaler(
			BigDecimal.ZERO, new BigDecimal("32"), new BigDecimal("100"), new BigDecimal("212"));
		assertEquals(0, new BigDecimal("98.6").compareTo(celsiusToFahrenheit.calculateOutput(new BigDecimal("37"))));

		// Bounds are passed as 5 then 2, yet the interval behaves as 2 to 5, closed at 2 and open
		// at 5.
		RealInterval interval = new RealInterval(RealInterval.IntervalType.LOW_CLOSED_HIGH_OPEN, 5, 2);
		assertTrue(interval.contains(2));
		assertFalse(interval.contains(5));
		// Bounds given as 4 then 1 likewise; 1 to 4 inclusive holds four integers.
		assertEquals(BigInteger.valueOf(4), new IntegerInterval(4, 1).size());
	}

	@Test
	public void splineIsExactForLinesAndSmoothThroughEveryPoint() {
		CubicSpline spline = new CubicSpline();
		// Knots are unevenly spaced, so the straight-line result does not rest on equal spacing.
		double[] xs = { -2, -0.5, 1, 3, 3.5, 6 };
		for (double x : xs) {
			spline.addPoint(pt(x, 2 * x - 1));
		}
		// Points on a straight line give zero second derivatives, so the spline is that line.
		assertEquals(2 * 2.2 - 1, spline.getValueFor(2.2), 1e-12);

		spline.clear();
		for (double x : xs) {
			spline.addPoint(pt(x, Math.sin(x)));
		}
		for (double x : xs) {
			// The spline passes through each knot exactly even for sin values, so the tolerance is
			// zero.
			assertEquals(Math.sin(x), spline.getValueFor(x), 0.0);
		}
		// Left and right slopes meet at an interior knot.
		double h = 1e-6;
		double left = (spline.getValueFor(1) - spline.getValueFor(1 - h)) / h;
		double right = (spline.getValueFor(1 + h) - spline.getValueFor(1)) / h;
		// Backward and forward differences with h = 1e-6 agree to within 1e-4, so the slope is
		// continuous at the knot x = 1.
		assertEquals(left, right, 1e-4);
	}

	@Test
	public void valuesOutsideTheDomainAreRejected() {
		CubicSpline spline = new CubicSpline();
		spline.setPoints(Arrays.asList(pt(0, 1), pt(1, 3)));
		// With two points the spline is the straight line between them: 1 + 2 * 0.5 = 2.
		assertEquals(2.0, spline.getValueFor(0.5), 1e-12);
		try {
			spline.getValueFor(1.5);
			fail("no error outside the domain");
		} catch (IllegalArgumentException expected) {
		}
	}
}
