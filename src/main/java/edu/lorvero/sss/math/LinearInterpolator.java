/*
 * Interpolates linearly between x-sorted points and averages the resulting curve over a range.
 * runAlgorithm caches the sorted x values so getComputedValueFor can binary-search for the two
 * points around x.
 */
package edu.lorvero.sss.math;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This Interpolator implementation calculates the value for an input x as
 * the linear interpolation between <i>x</i>-ordered points in Euclidean <i>x</i>-<i>y</i> space.
 * 
 * <p> Points are kept sorted on their <i>x</i>-values, and for points having the same
 * <i>x</i>-value, on their <i>y</i>-values.
 */
public class LinearInterpolator extends AbsInterp {
	/**
	 * Sorted x values, rebuilt on each recompute; index i matches getPoint(i).
	 */
	private List<Double> xSequence = new ArrayList<Double>();
	
	@Override
	void runAlgorithm() {
		xSequence.clear();
		for (Point2D p : getPoints()) {
			xSequence.add(p.getX());
		}
	}

	@Override
	double getComputedValueFor(double x) {
		// A miss returns -(insertion point) - 1, recovered below; since x lies inside the domain
		// yet matches no point, the insertion point is between 1 and size()-1, so both neighbours
		// exist.
		int index = Collections.binarySearch(xSequence, x);
		boolean exactMatch = (index >= 0);
		double answer;
		if (exactMatch) {
			answer = getPoint(index).getY();
		} else {
			// compute linear interpolation
			index = Math.abs(index + 1);
			Point2D leftPt = getPoint(index - 1);
			Point2D rightPt = getPoint(index);
			double xLeft = leftPt.getX();
			double xRight = rightPt.getX();
			double weightLeft = xRight - x;
			double weightRight = x - xLeft;
		    // Each y is weighted by x's distance to the other point, e.g. (0,0) and (2,4) at x=0.5
		    // give (0*1.5 + 4*0.5)/2 = 1.
		    answer = (leftPt.getY() * weightLeft + rightPt.getY() * weightRight) / (xRight - xLeft);
		}
		return answer;
	}
	
    /**
     * Endpoints may come in either order and may lie outside the domain, where the first or last
     * point's y is used. At least one point is needed, because getPoint(0) is read first.
     */
    public double getWeightedAverageOver(double x1, double x2) {
        if (x1 == x2) {
            return getValueFor(x1);
        } else {
            double weightedSumOfY = 0.0;
            double sumOfWeights = 0.0;
            if (x1 > x2) {
                double temp = x1;
                x1 = x2;
                x2 = temp;
            }
            
            int i = 0;
            int n = size();
            boolean done = false;
            Point2D firstPoint = getPoint(i);
            double x = firstPoint.getX();
            if (x1 < x) {
            	double segmentWeight = x - x1;
            	sumOfWeights += segmentWeight;
            	weightedSumOfY += segmentWeight * firstPoint.getY();
            	
            	if (x2 <= x) {
            		done = true;
            	} else {
                    i += 1;
            	}
            } else {
            	// Leaves point i-1 as the last point at or left of x1, which starts the first
            	// segment.
            	while (i < n && getPoint(i).getX() <= x1) {
            		i += 1;
            	}
            }
            
            if (!done) {
	            Point2D ptRight = getPoint(i - 1);
	            double xRight = ptRight.getX();
	            while (i < n && xRight < x2) {
	            	double xLeft = xRight;
	            	ptRight = getPoint(i);
	            	xRight = ptRight.getX();
	                double segLeft = Math.max(x1, xLeft);
	                double segRight = Math.min(x2, xRight);
	                double segmentWeight = segRight - segLeft;
	                sumOfWeights += segmentWeight;
	                // A linear piece's mean is its midpoint value; e.g. (0,0),(2,4) over [-1,1]
	                // give (1*0 + 1*1)/2 = 0.5.
	                double xCenter = segLeft + 0.5 * segmentWeight;
	                weightedSumOfY += segmentWeight * getValueFor(xCenter);
	                i += 1;
	            }
	            if ((i == n) && (xRight < x2)) {
	            	double segmentWeight = x2 - xRight;
	            	sumOfWeights += segmentWeight;
	            	weightedSumOfY += segmentWeight * ptRight.getY();
	            }
            }
            return weightedSumOfY / sumOfWeights;
        }
    }
	
}
