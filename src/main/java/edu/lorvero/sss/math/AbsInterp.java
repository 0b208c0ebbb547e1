package edu.lorvero.sss.math;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Abstract class for the interpolator classes of this package to extend.  It is
 * likely that interpolator users will not need to direcly reference this class,
 * since they will deal exclusively with classes that implement @link{Interpolator}.
 */
abstract class AbsInterp implements Interpolator {
	/**
	 * Kept sorted by ascending x (then y) after every mutation; getDomain reads the first and last
	 * entries as the domain endpoints.
	 */
	private List<Point2D> sequence = new ArrayList<Point2D>();
	private Comparator<Point2D> pointComparator = new PointComparator();
	/**
	 * Starts true so the first getValueFor runs the algorithm; every mutation sets it back to
	 * true.
	 */
	private boolean recompute = true;
	
	/**
	 * Child classes implement this abstract method in order to perform the
	 * implemented algorithm's initialization, such as calculating coefficients
	 * or whatever other data needs to be calculated in order to perform
	 * interpolation rapidly once the data points are added.
	 * 
	 * <p>This method is called ONLY at the requested of this class in order
	 * to recompute the algorithm.
	 */
	abstract void runAlgorithm();
	
	/**
	 * Child classes implement this abstract method in order to calculated
	 * the interpolated value.  Initialization of the algorithm will have
	 * already been performed via {@link #runAlgorithm()}.
	 * 
	 * <p>Implementing classes can assume that the {@param x} parameter has
	 * been validated to exist within the domain of this interpolator.
	 * 
	 * @param x
	 * @return
	 */
	abstract double getComputedValueFor(double x);
	
	/**
	 * Runs the algorithm and then clears the {@link #recompute} flag. 
	 */
	final void compute() {
		// The algorithm runs before the flag is cleared, so if runAlgorithm throws, the flag stays
		// set and the next call retries.
		runAlgorithm();
		recompute = false;
	}
	
	/**
	 * Returns the state of the internal {@link #recompute} flag, which
	 * determines if the algorithm needs to be run.
	 * 
	 * @return
	 */
	boolean needToRecompute() {
		return recompute;
	}
	
	@Override
	public double getValueFor(double x) {
		// The domain check comes first, so with no points every x fails against the empty open
		// interval (0, 0) before any computation.
		assertInDomain(x);
		if (needToRecompute()) {
			compute();
		}
		return getComputedValueFor(x);
	}
	
	@Override
	public void setPoints(List<? extends Point2D> points) {
		// Each point first replaces any stored point with the same x, so duplicate x values within
		// the list collapse to the last one.
		for (Point2D newPoint : points) {
			addPointWithoutSorting(newPoint);
		}
		// Sorting happens once after the whole batch rather than once per point.
		sortPoints();
		recompute = true;
	}
	
	@Override
	public Point2D addPoint(Point2D newPoint) {
		Point2D unwantedPoint = addPointWithoutSorting(newPoint);
		sortPoints();
		recompute = true;
		return unwantedPoint;
	}

	private Point2D addPointWithoutSorting(Point2D newPoint) {
		// Any existing point with an equal x is removed first, so stored x values stay unique; the
		// removed point is returned, or null if none.
		Point2D unwantedPoint = removePoint(newPoint.getX());
		// A clone is stored, so later changes to the caller's object do not affect the
		// interpolator.
		sequence.add((Point2D)newPoint.clone());
		return unwantedPoint;
	}

	@Override
	public Point2D removePoint(double xValue) {
		Point2D unwantedPoint = null;
		for (Point2D point : sequence) {
			// Exact double equality: 1.0 and 1.0000001 are treated as distinct x values.
			if (point.getX() == xValue) {
				unwantedPoint = point;
				// The loop breaks immediately after the removal, so the iterator is never advanced
				// over the modified list.
				sequence.remove(unwantedPoint);
				recompute = true;
				break;
			}
		}
		return unwantedPoint;
	}

	Point2D getPoint(int index) {
		return sequence.get(index);
	}
	
	@Override
	public void clear() {
		sequence.clear();
		recompute = true;
	}

	@Override
	public int size() {
		return sequence.size();
	}

	@Override
	public List<Point2D> getPoints() {
		ArrayList<Point2D> copies = new ArrayList<Point2D>();
		// Clones are returned so callers cannot reorder or edit the stored points.
		for (Point2D original : sequence) {
			copies.add((Point2D)original.clone());
		}
		return copies;
	}

	@Override
	public RealInterval getDomain() {
		if (sequence.size() > 0) {
			return new RealInterval(RealInterval.IntervalType.CLOSED
				                         , sequence.get(0).getX()
				                         , sequence.get(sequence.size() - 1).getX());
		}
		// An open interval with equal endpoints contains no value, so getValueFor always fails on
		// an empty interpolator.
		return new RealInterval(RealInterval.IntervalType.OPEN, 0, 0);
	}
	
	/**
	 * Utility method asserts that the given x value is contained in the domain
	 * of the interpolator, [x0, xn], if the sequence List contains at least
	 * one data point. Otherwise, the domain is the open interval (0, 0).
	 * 
	 * @throws IllegalArgumentException If the domain (as described above) is
	 * not met.
	 */
	void assertInDomain(double x) {
		RealInterval domain = getDomain();
		if (!domain.contains(x)) {
			throw new IllegalArgumentException("x value of " + x 
			          + " is not contained in the domain of this interpolator: "
			          + domain.toString());
		}
	}
	
	/**
	 * Utility method sorts the list of points according to x value.
	 */
	void sortPoints() {
		Collections.sort(sequence, pointComparator);
	}
	
	/**
	 * Default Comparator class for Point2D objects. Orders points first
	 * by their x values, then by their y values.
	 */
	private class PointComparator implements Comparator<Point2D> {
		public int compare(Point2D a, Point2D b) {
			int comp = Double.compare(a.getX(), b.getX());
			if (comp == 0) {
				// Ties on x are broken by y so the ordering is total; with unique x values this
				// branch is not reached through addPoint.
				comp = Double.compare(a.getY(), b.getY());
			}
			return comp;
		}
	}
	
}
