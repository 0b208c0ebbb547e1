package edu.lorvero.sss.math;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Implementations recompute lazily: mutators only mark stale data, and the work happens on the
 * next getValueFor.
 */
public interface Interpolator {

	/**
	 * Returns the function-calculated y value for the given x value.
	 * The {@param x} parameter must be contained in the interpolator's domain.
	 * 
	 * @param x
	 * @return
	 */
	public abstract double getValueFor(double x);

	/**
	 * Adds all of the given data points to this interpolator, replacing any
	 * existing data points having the same x value and scrapping any previously
	 * calculated data.  New calculations are performed on this data, but only if
	 * needed per a call to {@link #getValueFor(double)}.
	 * 
	 * <p>The selected algorithm might require a minimum number of data
	 * points.  For more information, see the Javadocs of individual
	 * implementing classes.
	 * 
	 * <p>If client code needs to efficiently add points piecemeal,
	 * then {@link #addPoint(Point2D)} should be used along
	 * with {@link #size} to prevent doing unnecessary re-compute work.
	 * When points are added using this method individually, they are
	 * inherently kept sorted by x position.
	 * 
	 * @param points
	 */
	public abstract void setPoints(List<? extends Point2D> points);

	/**
	 * Adds the given data point to the set of existing points.  The {@param newPoint}
	 * point is added at the position in which it naturally sorts, based on its
	 * x value.  In the unlikely case that the existing points already have another
	 * data point with the same x value, then that data point is discarded and the
	 * it is returned, with this {@param newPoint} taking its place. Otherwise, this
	 * method returns null.
	 * 
	 * <p>Calculating values for data points is not performed once added here.
	 * Instead, it is only performed once the client code calls for a calculation to be
	 * performed, via a call to {@link #getValueFor(double)}.
	 * 
	 * @param newPoint
	 * @return
	 * 
	 * @see #setPoints(List) if performance is of concern for the task at hand
	 */
	public Point2D addPoint(Point2D newPoint);

	/**
	 * This method removes the <b>first</b> {@link Point2D} whose x value matches
	 * the provided {@code xValue}.  It then returns the removed {@link Point2D} object.
	 * 
	 * <p>If the x value of any of the data points is not unique, then there is no
	 * guarantee as to which data point will be removed.
	 * 
	 * <p>Any interpolation algorithm-specific calculations are not reprocessed
	 * by this method; they are rerun only as needed when requested via
	 * {@link #getValueFor(double)}.
	 * 
	 * @param xValue
	 * @return The removed data point, if found.  Otherwise, null.
	 */
	public abstract Point2D removePoint(double xValue);

	/**
	 * Removes all data points held by this interpolator.  The algorithm
	 * will be rerun, but only as needed when requested by the client via
	 * {@link #getValueFor(double)}.
	 */
	public abstract void clear();

	/**
	 * Returns the number of data points held by this interpolator.
	 */
	public abstract int size();

	/**
	 * Returns the collection of {@link Point2D} data points in their current sort
	 * order, which is by ascending x value.  Data points of equal x value are
	 * sorted on their y value.
	 */
	public abstract List<Point2D> getPoints();

	/**
	 * Returns a {@link RealInterval} object that expresses the domain of this interpolator.
	 * If any data points are present, the {@code IntervalType} of this interval will
	 * be {@code IntervalType.CLOSED}, and the interval's endpoints will be
	 * the endpoints of the domain of <i>x</i> values.
	 * 
	 * <p> If no data points are present, then an empty interval will result, that is
	 * {@code IntervalType.OPEN} endpoints at <i>x</i> = 0.
	 */
	public abstract RealInterval getDomain();

}
