package edu.lorvero.sss.math;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;

/**
 * This Interpolator implementation calculates the value for an input x from the
 * natural cubic spline through <i>x</i>-ordered points in Euclidean <i>x</i>-<i>y</i> space:
 * a cubic between each pair of neighbouring points, joined with continuous first and
 * second derivatives, and with zero second derivative at the two end points.
 * 
 * <p>With two points the spline is the straight line between them; with one point
 * its value is that point's y.
 */
public class CubicSpline extends AbsInterp {
	/**
	 * The x and y values of the sorted points, and the second derivative of the spline
	 * at each of them, all from the last runAlgorithm.
	 */
	private double[] xs = new double[0];
	private double[] ys = new double[0];
	private double[] secondDerivs = new double[0];

	@Override
	void runAlgorithm() {
		// The points must be in ascending x order with no repeated x. The binary search below
		// needs sorted xs, and a repeated x makes an interval width zero.
		List<Point2D> points = getPoints();
		int n = points.size();
		xs = new double[n];
		ys = new double[n];
		secondDerivs = new double[n];
		for (int i = 0; i < n; i++) {
			xs[i] = points.get(i).getX();
			ys[i] = points.get(i).getY();
		}
		if (n < 3) {
			// No interior points: every second derivative is zero.
			return;
		}

		// The tridiagonal system for the interior second derivatives, solved by
		// forward elimination and back substitution (the Thomas algorithm). The end
		// values stay zero, which makes the spline natural.
		double[] diag = new double[n];
		double[] rhs = new double[n];
		for (int i = 1; i < n - 1; i++) {
			double hLeft = xs[i] - xs[i - 1];
			double hRight = xs[i + 1] - xs[i];
			diag[i] = 2.0 * (hLeft + hRight);
			rhs[i] = 6.0 * ((ys[i + 1] - ys[i]) / hRight - (ys[i] - ys[i - 1]) / hLeft);
			// Row 1 has no left term to eliminate, because secondDerivs[0] stays zero. Each later
			// row subtracts the row before it, whose off-diagonal entry is the shared width hLeft.
			if (i > 1) {
				double factor = hLeft / diag[i - 1];
				diag[i] -= factor * hLeft;
				rhs[i] -= factor * rhs[i - 1];
			}
		}
		// Back substitution starts from secondDerivs[n - 1], which stays zero.
		for (int i = n - 2; i >= 1; i--) {
			double hRight = xs[i + 1] - xs[i];
			secondDerivs[i] = (rhs[i] - hRight * secondDerivs[i + 1]) / diag[i];
		}
	}

	@Override
	double getComputedValueFor(double x) {
		int index = Arrays.binarySearch(xs, x);
		// An exact hit returns the stored y. Otherwise x must lie between the first and last xs,
		// or right is 0 or n and the indexing below fails.
		if (index >= 0) {
			return ys[index];
		}
		// x lies between xs[right - 1] and xs[right].
		int right = -(index + 1);
		int left = right - 1;
		double h = xs[right] - xs[left];
		double toRight = xs[right] - x;
		double fromLeft = x - xs[left];
		// At x = xs[left], toRight is h and fromLeft is 0, so the sum is secondDerivs[left]*h*h/6
		// + ys[left] - secondDerivs[left]*h*h/6 = ys[left].
		return secondDerivs[left] * toRight * toRight * toRight / (6.0 * h)
		     + secondDerivs[right] * fromLeft * fromLeft * fromLeft / (6.0 * h)
		     + (ys[left] / h - secondDerivs[left] * h / 6.0) * toRight
		     + (ys[right] / h - secondDerivs[right] * h / 6.0) * fromLeft;
	}

}
