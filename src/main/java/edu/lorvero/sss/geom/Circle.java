package edu.lorvero.sss.geom;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A {@link Shape} with radius and center methods.  I.e. a simple "circle".
 */
public class Circle implements Shape, Cloneable {
    /** The center of the circle. */
    private Point2D center;

    /** The radius of the circle. */
    private double radius;

    /** A shape containing the circle. */
    private Ellipse2D ellipse;

    /**
     * A circle of the given radius centered at the origin (i.e. (0,0)).
     * @param radius must be a finite non-negative number.  If the specified
     *               radius is not as specified, then the radius will
     *               default to "1.0".
     */
    public Circle(double radius) {
        // A new Point2D.Double is (0,0).
        this(new Point2D.Double(), radius);
    }
    
    /**
     * A {@link Circle} with center at ('centerPoint') and radius 'radius'.
     * @param centerPoint the center.  If null is the value given, then
     *                    the center is set to (0,0).
     * @param radius must be a finite non-negative number.  If the specified
     *               radius is not as specified, then the radius will
     *               default to "1.0".
     */
    public Circle(Point2D centerPoint, double radius) {
        // The center is cloned so that later changes to the caller's point cannot move this
        // circle.
        this.center = 
            centerPoint == null ? new Point2D.Double() : (Point2D)centerPoint.clone();
        // An invalid radius is silently replaced with 1.0 here, whereas setRadius throws instead.
        this.radius = (radiusIsValid(radius) ? radius : 1.0);
        this.ellipse = new Ellipse2D.Double();
        // The ellipse backs every Shape method, so it must be refreshed after every change to
        // center or radius.
        updateEllipse();
    }

    /** Update the ellipse after a change to 'radius' or 'center'. */
    private void updateEllipse() {
        // The frame is the bounding square. For example, center (2,3) with radius 1 gives the
        // frame (1, 2, 2, 2).
        double diameter = 2.0 * radius;
        this.ellipse.setFrame(
            center.getX() - radius,
            center.getY() - radius,
            diameter,
            diameter);
    }

    /**
     * @param newRadius
     * @return true if and only if 'newRadius' is a finite non-negative number.
     */
    private boolean radiusIsValid(double newRadius) {
        // Zero is accepted. Negative numbers, NaN and both infinities are rejected.
        return (newRadius >= 0.0 && !Double.isInfinite(newRadius) && !Double.isNaN(newRadius));
    }
    
    /**
     * Update the radius of the circle.
     * @param newRadius must be a finite non-negative number.
     *
     * @throws IllegalArgumentException if newRadius is invalid.
     */
    public void setRadius(double newRadius) {
        // On an invalid value nothing is changed before the exception is thrown.
        if (radiusIsValid(newRadius)) {
            radius = newRadius;
            updateEllipse();
        }
        else {
            throw new IllegalArgumentException(
                "Tried to set radius to " + newRadius + 
                ".  Radius must be a finite non-negative number.");
        }
    }
    
    /**
     * Get the radius.
     * @return a finite non-negative number.
     */
    public double getRadius() { return radius; }

    /**
     * @return 2 * "radius".
     */
    public double getDiameter() { return 2.0 * radius; }
    
    /**
     * Update the center of the shape.
     * @param newCenter if this is set to null, then the
     * old position remains unchanged (i.e. no exception is thrown or
     * any other noticeable action takes place).
     */
    public void setCenter(Point2D newCenter) {
        if (newCenter != null) {
            // The coordinates are copied into the existing center, so the caller keeps ownership
            // of newCenter.
            center.setLocation(newCenter.getX(), newCenter.getY());
            updateEllipse();
        }
    }

    /**
     * Get the center.
     * @return a copy of the current "center" point.
     */
    public Point2D getCenter() { return (Point2D) center.clone(); }
    
    // ----------
    // Shape interface methods (all of these simply call ellipse methods)
    // ----------
    
    @Override
    public boolean contains(double x, double y) {
        // All Shape methods delegate to ellipse and are only as current as the last updateEllipse
        // call.
        return ellipse.contains(x, y);
    }
    
    @Override
    public boolean contains(double x, double y, double w, double h) {
        return ellipse.contains(x, y, w, h);
    }
    
    @Override
    public boolean contains(Point2D p) {
        return ellipse.contains(p);
    }
    
    @Override
    public boolean contains(Rectangle2D r) {
        return ellipse.contains(r);
    }
    
    @Override
    public Rectangle getBounds() {
        return ellipse.getBounds();
    }
    
    @Override
    public Rectangle2D getBounds2D() {
        return ellipse.getBounds2D();
    }
    
    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return ellipse.getPathIterator(at);
    }
    
    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return ellipse.getPathIterator(at, flatness);
    }
    
    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return ellipse.intersects(x, y, w, h);
    }
    
    @Override
    public boolean intersects(Rectangle2D r) {
        return ellipse.intersects(r);
    }

    @Override
    public Circle clone()  {
        Circle clone = null;
        try {
            // super.clone copies radius but shares center and ellipse. Both are replaced with
            // copies so the two circles stay independent.
            clone = (Circle)super.clone();
            clone.center = (Point2D)center.clone();
            clone.ellipse = (Ellipse2D)ellipse.clone();
        } catch (CloneNotSupportedException cns) {
            // This cannot be reached in practice, because the class implements Cloneable.
            throw new RuntimeException(cns);
        }
        return clone;
    }
}
