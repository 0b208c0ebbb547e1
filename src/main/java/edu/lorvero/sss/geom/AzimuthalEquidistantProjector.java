package edu.lorvero.sss.geom;

import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.math.BigDecimal;

/**
 * This projector is used for converting between geographic positions
 * (i.e. on the surface of a sphere) and cartesian (or XY) coordinates.
 * The projection is based on a central point. That position should be
 * specified using the setCenter method before using any coordinate
 * conversion methods/operations.
 *
 */
public class AzimuthalEquidistantProjector {
    /** The sky point at the center of the projection.  */
    private SphericalPosition centerPoint;

    /**
     * May be used to transform the XY output by the getXyFor method
     * and the input to the getLatLonFor method.
     */
    private AffineTransform xyTransformer;

    /** The latitude of centerPoint in radians. */
    private double latCtr;

    /** The longitude of centerPoint in radians. */
    private double lonCtr;

    /** The cosine of latCtr. */
    private double cosLatCtr; 

    /** The sine of latCtr. */
    private double sinLatCtr;
    
    /**
     * Constructs the projector with some default values.
     * IMPORTANT!  The caller must specify a "center point" using
     * the setCenter method.
     */
    public AzimuthalEquidistantProjector() {
        // Every projector starts centered at longitude 0, latitude 0, so the cached trig fields
        // hold 0, 0, 1 and 0 before any caller sets a center.
        setCenter(new EarthPosition());
        // The projector starts with the identity transform, so getXyFor returns raw projection
        // values until a caller edits the object returned by getXyTransformer.
        xyTransformer = new AffineTransform();
    }

    /**
     * Set the point at the center of the projection.
     * @param centerPosition a non-null object.
     * NOTE:  The center position SHOULD NOT be set equal to a pole because
     * circles of equal latitude (i.e. the ring around a pole) are all
     * projected to the origin which makes things tricky.
     */
    public final void setCenter(SphericalPosition centerPosition) {
        this.centerPoint = centerPosition;

        // The four derived fields are filled only here. Any other path that changes centerPoint
        // must also recompute them, or the projection uses the old center.
        latCtr = 
            centerPoint.getLatitude().toUnits(ArcUnits.RADIAN).doubleValue();
        lonCtr = 
            centerPoint.getLongitude().toUnits(ArcUnits.RADIAN).doubleValue();
        cosLatCtr = Math.cos(latCtr);
        sinLatCtr = Math.sin(latCtr);
    }

    /**
     * @return a reference to the transform that is applied to XY
     * projection results from the getXyFor method and the input to
     * the getLatLonFor method.
     */
    public AffineTransform getXyTransformer() {
        // This is the live instance, not a copy. Changes made through it affect both getXyFor and
        // getLatLonFor.
        return xyTransformer;
    }

    /**
     * Gets the XY cartesian position for the given SphericalPosition.
     * If xyTransformer.isIdentity() is false, then the xyTransformer
     * is applied to the intermediate XY values prior to returning
     * xyTransformer.transform(intermediateXY, intermediateXY).
     * @param sphericalPosition the spherical position to project.
     * @return the transformed point or the original point.
     */
    public Point2D getXyFor(SphericalPosition sphericalPosition) {
        double latPos = 
            sphericalPosition.getLatitude().toUnits(ArcUnits.RADIAN).
            doubleValue();
        double lonPos = 
            sphericalPosition.getLongitude().toUnits(ArcUnits.RADIAN).
            doubleValue();
        double cosLatPos = Math.cos(latPos);
        double sinLatPos = Math.sin(latPos);
        double deltaLon = lonPos - lonCtr;
        double cosDeltaLon = Math.cos(deltaLon);
        
        // cosC is the cosine of the angular distance c from the center to the point.
        double cosC = sinLatCtr * sinLatPos + cosLatCtr * cosLatPos * cosDeltaLon;
        // Rounding can leave cosC slightly above 1 for the center itself, and Math.acos would then
        // give NaN. Treating it as 0 avoids that.
        double c = cosC >= 1.0 ? 0.0 : Math.acos(cosC);
        // at the center point c is 0, which would otherwise give 0 / 0
        double k = (c == 0.0 ? 0.0 : c / Math.sin(c));
        
        // On the unit sphere the distance of (x, y) from the origin equals c in radians. For
        // example, with center (0,0) and a point at latitude 0, longitude 90 degrees: c = pi/2, k
        // = pi/2, so x is about 1.571 and y = 0.
        double x = k * cosLatPos * Math.sin(deltaLon);
        double y = k * (cosLatCtr * sinLatPos - sinLatCtr * cosLatPos * cosDeltaLon);
        Point2D rawPoint = new Point2D.Double(x, y);
        // transform(rawPoint, rawPoint) writes the result into rawPoint and returns it, so no
        // second point is created.
        return (xyTransformer.isIdentity() 
                ? rawPoint : xyTransformer.transform(rawPoint, rawPoint));
    }

    /**
     * Get the (latitude, longitude) on the unit sphere that corresponds to
     * the specified (X,Y) projection point.
     * @param xyPosition the XY point to transform into a spherical point.
     * @return (latitude, longitude).
     * @throws NoninvertibleTransformException
     *              if the xyTransformer is not invertible (see the
     *              getXyTransformer method).
     */
    public   SphericalPosition getLatLonFor(Point2D xyPosition) 
        throws NoninvertibleTransformException {

        // FIRST: undo the transform (if applicable) that the getXyFor
        //        method applies.

        double x = xyPosition.getX();
        double y = xyPosition.getY();  

        if (!xyTransformer.isIdentity()) {
            Point2D raw = new Point2D.Double(x, y);
            // inverseTransform throws NoninvertibleTransformException for a singular transform.
            // Passing null makes it allocate the result.
            Point2D xf = xyTransformer.inverseTransform(raw, null);
            x = xf.getX();
            y = xf.getY();
        }

        // The radial distance is the angular distance from the center in radians, which inverts
        // the scaling by k in getXyFor.
        double c = Math.sqrt(x * x + y * y);
        double cosC = Math.cos(c);
        double sinC = Math.sin(c);

        // Inverse formulas of the azimuthal equidistant projection.

        // at the center point c is 0, which would otherwise give 0 / 0
        double sinLat = (c == 0.0 ? sinLatCtr : cosC * sinLatCtr + y * sinC * cosLatCtr / c);
        double lat = Math.asin(sinLat);
        double lon = lonCtr;
        if (sinLat >= 1.0) { 
            // latitude is +90 degrees (the north pole)
            lon += Math.atan(-x / y);
        } else if (sinLat <= -1.0) {
            // latitude is -90 degrees (the south pole)
            lon += Math.atan(x / y);
        } else {
            lon += Math.atan2(x * sinC, c * cosLatCtr * cosC - y * sinLatCtr * sinC);
        }

        // The result has distance 0, and its time zone is guessed from the computed longitude.
        Latitude latitude = new Latitude(new BigDecimal(lat), ArcUnits.RADIAN);
        Longitude longitude = new Longitude(new BigDecimal(lon), ArcUnits.RADIAN);
        EarthPosition ep = new EarthPosition(longitude, latitude, null);
        return ep;
    }
}
