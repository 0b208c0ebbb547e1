package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.validation.Validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A scan that steps the antenna through a set of elevations (tipping positions)
 * at a fixed azimuth.
 */
@XmlRootElement
@XmlType(propOrder={"azimuth", "order", "allowReverseOrder", "elevations"})
public class TippingScan extends Scan
{    
//////////////////////////////////////////////////////////////////////////////////////////
    public static final Angle MINIMUM_ELEVATION = new Angle("20", ArcUnits.DEGREE);
    public static final Angle MAXIMUM_ELEVATION = new Angle("55", ArcUnits.DEGREE);
    
    // JAXB needs a no-argument constructor to build this class when reading XML.
    @SuppressWarnings("unused")
    TippingScan() {}
    
    // tipping scans have no source; the new source is ignored
    public void setSource(Source newSource) {}

    private Angle azimuth = new Angle("165");    
    public void setAzimuth(Angle newAzimuth) {
        // A null azimuth becomes a default Angle, so azimuth is never null; clone, equals and
        // hashCode all dereference it.
        azimuth = newAzimuth == null ? new Angle() : newAzimuth;
    }
    public Angle getAzimuth() {
        return azimuth;
    }

    /*
     * The order in which the tipping positions are visited.
     * NOTE: the tipping positions are only re-sorted by this order when
     *       getElevations() is called.
     */
    private TippingOrder order = TippingOrder.getDefault();
    public void setOrder(TippingOrder newOrder) {
        // A null order falls back to the default, so order is never null; getComparatorFor and
        // equals call methods on it.
        order = newOrder == null ? TippingOrder.getDefault() : newOrder;
    }
    public TippingOrder getOrder() {
        return order;
    }
    
    private boolean allowReverseOrder = true;
    public void setAllowReverseOrder(boolean allow) {
        allowReverseOrder = allow;
    }
    public boolean getAllowReverseOrder() {
        return allowReverseOrder;
    }

    /**
     * addElevations adds elevations (tipping positions) from minEl to maxEl, spaced
     * in equal steps of the secant of the zenith angle. Note that, if elevationCount is 2,
     * then the low and high elevation arguments will be used as the only two tipping
     * positions, and if it is 1, only the low elevation is used. Values of elevationCount
     * less than 1 will result in no additional elements added to the tipping positions
     * list.
     * @param minEl The minimum (the lowest) elevation of the range (>= 0).
     * @param maxEl The maximum (the highest) elevation of the range (<= a quarter circle).
     * @param elevationCount The number of tipping positions desired.
     * @param timePerElevation The time to spend at each tipping position.
     */
    public void addElevations(Angle minEl, Angle maxEl, int elevationCount, 
                              TimeDuration timePerElevation) throws IllegalArgumentException
    {
        // Both angles are checked before elevationCount, so an out-of-range angle throws even when
        // nothing would be added.
        this.validateElevationArgument(minEl, "minEl");
        this.validateElevationArgument(maxEl, "maxEl");
        // Counts of zero or less add nothing and do not throw.
        if (elevationCount < 1) return;
        
        // With one or two positions there are no interior points to space. The ends are the
        // arguments themselves, cloned so later changes to minEl or maxEl do not move these
        // positions.
        if (elevationCount <= 2)
        {
            TippingPosition lowestPos = new TippingPosition();
            lowestPos.setElevation(minEl.clone());
            lowestPos.getTimeAtPosition().set(timePerElevation);
            elevations.add(lowestPos);
            if (elevationCount == 2)
            {
                TippingPosition highestPos = new TippingPosition();
                highestPos.setElevation(maxEl.clone());
                highestPos.getTimeAtPosition().set(timePerElevation);
                elevations.add(highestPos);
            }
        }
        else
        {
            // The secant math works on plain doubles, so both ends are converted to radians first.
            double[] radianAltitudes = this.calculateElevations(minEl.toUnits(ArcUnits.RADIAN).doubleValue(),
                                                                maxEl.toUnits(ArcUnits.RADIAN).doubleValue(),
                                                                elevationCount          );
            TippingPosition tippingPos;
            for (double altitude : radianAltitudes)
            {
                tippingPos = new TippingPosition();
                // BigDecimal.valueOf keeps the double's shortest decimal form rather than its full
                // binary expansion.
                tippingPos.setElevation(new Angle(BigDecimal.valueOf(altitude), ArcUnits.RADIAN));
                tippingPos.getTimeAtPosition().set(timePerElevation);
                // New positions are appended after any already present; nothing is removed or
                // merged, even when an elevation repeats.
                this.elevations.add(tippingPos);
            }
        }
    }
    
    /**
     * Calculates count elevations from minEl to maxEl, spaced in equal steps of the
     * secant of the zenith angle.
     * 
     * @param minEl The lowest elevation, in radians.
     * @param maxEl The highest elevation, in radians.
     * @param count How many elevations to calculate (at least 3).
     * @return The elevations, in radians, from lowest to highest.
     */
    private double[] calculateElevations(double minEl, double maxEl, int count)
    {
        double[] result = new double[count];
        final double HALF_PI = Math.PI / 2;
        
        // Elevation is turned into zenith angle, so the highest elevation gives the smallest
        // zenith angle and hence secMin.
        double minZA = HALF_PI - maxEl, maxZA = HALF_PI - minEl;
        double secMin = 1 / Math.cos(minZA), secMax = 1 / Math.cos(maxZA);
        // There are count - 1 equal secant steps between count points. For minEl 30 deg, maxEl 90
        // deg and count 3: zenith angles are 0 and 60 deg, secants 1 and 2, and secSpread is 0.5.
        // The middle secant 1.5 gives zenith angle acos(1/1.5) = 48.19 deg, so elevation 41.81
        // deg.
        double secSpread = (secMax - secMin) / (count - 1);
        double secant, zenithAngle;
        
        secant = secMin;
        // Only interior points are computed here; i runs from 1 to count - 2.
        for (int i = 1; i < count -1; i++)
        {
            secant = secant + secSpread;
            zenithAngle = Math.acos(1 / secant);
            result[i] = HALF_PI - zenithAngle;
        }

        // The ends are taken from the arguments directly, so they equal minEl and maxEl exactly
        // rather than after a cos and acos round trip.
        result[0] = minEl;
        result[count-1] = maxEl;
        
        return result;
    }
    
    private void validateElevationArgument(Angle elev, String name)
                 throws IllegalArgumentException
    {
        double angle = elev.getValue().doubleValue();
        // The bound is a quarter circle in the angle's own units, so no unit conversion is needed;
        // both 0 and the quarter circle itself are accepted.
        double quarterCircle = elev.getUnits().toQuarterCircle().doubleValue();        
        if (angle < 0 || angle > quarterCircle)
        {
            StringBuilder buff = new StringBuilder("Illegal value (");
            buff.append(elev).append(") for parameter ").append(name);
            buff.append(".  Elevation must be >= 0 && <= ").append(quarterCircle);
            buff.append(elev.getUnits().getSymbol());
        
            throw new IllegalArgumentException(buff.toString());
        }
    }
    
    private List<TippingPosition> elevations = new ArrayList<TippingPosition>();
    public void setElevations(List<TippingPosition> replacementList) {
        // The caller's list is kept, not copied, so later changes to it change this scan; null
        // becomes an empty list.
        this.elevations = replacementList == null ? new ArrayList<TippingPosition>() : replacementList;
    }
    @XmlElementWrapper
    @XmlElement(name="tippingPosition")
    public List<TippingPosition> getElevations() {
        // Sorts the stored list in place on every call and returns that same list, so callers see,
        // and can change, the live positions.
        Collections.sort(elevations, getComparatorFor(getOrder()));
        return elevations;
    }
    
    /**
     * getElevations(iter) will use the tipping order of this tipping scan and
     * follow that order for iterations of the form n = 2*i - 1, i an integer >= 1
     * and will follow the opposite order for iterations of the form n = 2*i, i an
     * integer >= 1.  If the opposite order is not allowed (allowReverseOrder == false)
     * then iteration number will be ignored for the purpose of sorting tipping
     * positions.
     * @param iteration The iteration number (1, 2, 3, 4, etc. depending on number of iterations)
     * @return The resulting sorted list of TippingPositions.
     */
    public List<TippingPosition> getElevations(int iteration)
    {
        if (iteration < 1) throw new IllegalArgumentException("Iteration must be >= 1.");
        List<TippingPosition> result = new ArrayList<TippingPosition>();
        // Works on a copy so this call leaves the stored list's order alone.
        result.addAll(elevations);
        TippingOrder order = getOrder();
        // Odd iterations use the scan's order and even ones its reverse: 1 and 3 go forward, 2 and
        // 4 reversed.
        if (getAllowReverseOrder() && (iteration % 2) == 0)
            order = order.getReverseOrder();
        Collections.sort(result, getComparatorFor(order));
        return result;
    }
    
    /*
     * obtain the correct comparator for the tipping positions
     */
    private Comparator<TippingPosition> getComparatorFor(TippingOrder tipOrder)
    {
        Comparator<TippingPosition> comparator = null;
        // A null comparator makes Collections.sort use TippingPosition's natural ordering. Every
        // order but HIGH_TO_LOW sorts that way, and HIGH_TO_LOW reverses it.
        if (tipOrder.equals(TippingOrder.HIGH_TO_LOW))
            comparator = Collections.reverseOrder();
        return comparator;
    }

    public String toSummaryString()
    {
        StringBuilder buff = new StringBuilder(super.toSummaryString());
        buff.append(", az=").append(azimuth);
        buff.append(", order=").append(order);
        buff.append(", allowRev=").append(allowReverseOrder);
        // Only the number of positions is shown, not the elevations.
        buff.append(", elevCnt=").append(elevations.size());
        return buff.toString();
    }

    // Kept out of the XML; a new validator is built on every call.
    @XmlTransient
    public Validator getValidator()
    {
        return new TippingScanValidator();
    }
    
    
    public TippingScan clone()
    {
        TippingScan clone = null;
        try
        {
            clone = (TippingScan)super.clone();
            // super.clone copies order and allowReverseOrder. Azimuth and each position are cloned
            // so the copy shares no Angle or TippingPosition with this scan.
            clone.azimuth = azimuth.clone();
            clone.elevations = new ArrayList<TippingPosition>();
            for (TippingPosition tp : elevations)
                clone.elevations.add(tp.clone());
            return clone;
        }
        catch (Exception ex)
        {
            // Any failure is rethrown unchecked, so clone declares no checked exception.
            throw new RuntimeException(ex);
        }
    }
    
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (!super.equals(o)) return false;
        // This cast relies on super.equals having returned false for null and for objects that are
        // not TippingScans.
        TippingScan other = (TippingScan)o;
        // Positions are compared in list order. Two scans holding the same positions in a
        // different stored order are unequal until getElevations has sorted both.
        return other.azimuth.equals(azimuth)
               && other.order.equals(order)
               && other.allowReverseOrder == allowReverseOrder
               && other.elevations.equals(elevations);
    }

    public int hashCode()
    {
        // Uses the same fields as equals, so equal scans hash alike.
        int result = 37*super.hashCode();
        result = 37*result + azimuth.hashCode();
        result = 37*result + order.hashCode();
        result = 37*result + new Boolean(allowReverseOrder).hashCode();
        result = 37*result + elevations.hashCode();
        return result;
    }

//////////////////////////////////////////////////////////////////////////////////////////
}
