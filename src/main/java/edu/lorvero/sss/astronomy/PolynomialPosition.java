/*
 * Models a sky position whose longitude, latitude and distance each move as a polynomial in
 * elapsed time. Each coordinate is its stored value at the reference time plus its motion
 * polynomial evaluated at the time since that reference, measured in the time unit of that
 * coordinate's velocity units, with the result added in the velocity's quantity unit. Every
 * position query first checks the requested time against the valid interval and throws if it falls
 * outside. The convert methods rescale a polynomial together with its units, while the plain unit
 * setters only relabel them. Private symbol accessors let JAXB carry the units as strings, and
 * equals and hashCode use every field.
 */
package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.math.Polynomial;
import edu.lorvero.sss.measure.AngularVelocity;
import edu.lorvero.sss.measure.AngularVelocityUnits;
import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.util.DateUtility;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class PolynomialPosition extends AbsSkyPos implements Comparable<PolynomialPosition>
{
    /**
     * Millisecond count given to Date by the default constructor, so a new position measures
     * elapsed time from millisecond zero until a real reference time is set.
     */
    private static final long DEFAULT_TIME = 0;
                            

    /**
     * Instant the motion polynomials are measured from; the elapsed time for a query is the
     * requested time minus this one.
     */
    private Date              referenceTime;
    /**
     * Interval inside which position queries are allowed; assertValidTime rejects any requested
     * time outside it.
     */
    private TimeInterval      validTime                 = new TimeInterval();
    /**
     * Coordinate values at referenceTime; the motion polynomials only add movement on top of
     * these.
     */
    private Longitude         longitudeAtTimeZero;
    private Latitude          latitudeAtTimeZero;
    private Distance          distanceAtTimeZero;
    /**
     * The setters reject a zero-order term, so evaluating at zero elapsed time adds nothing and
     * the whole value at referenceTime lives in the AtTimeZero fields.
     */
    private Polynomial        longitudeMotion;
    private Polynomial        latitudeMotion;
    private Polynomial        radialMotion;
    /**
     * Units telling how to read each polynomial: its variable is in the unit's time part and its
     * result in the unit's quantity part.
     */
    private AngularVelocityUnits  longitudeVelocityUnits;
    private AngularVelocityUnits  latitudeVelocityUnits;
    private LinearVelocityUnits   radialVelocityUnits;
    /**
     * Uncertainties are plain values returned as stored; they take no part in the position
     * calculation.
     */
    private Longitude         longitudeUncertainty;
    private Latitude          latitudeUncertainty;
    private Distance          distanceUncertainty;


    // ////////////////////////////////////////////////////////
    // constructors and init
    // ////////////////////////////////////////////////////////
    public PolynomialPosition()
    {
        referenceTime = new Date(DEFAULT_TIME);
        longitudeAtTimeZero = new Longitude();
        latitudeAtTimeZero = new Latitude();
        // A position with no stated distance is placed at positive infinity.
        distanceAtTimeZero = new Distance(MathUtil.POSITIVE_INFINITY);
        longitudeMotion = new Polynomial();
        latitudeMotion = new Polynomial();
        radialMotion = new Polynomial();
        // Both angular fields take the units of a freshly made AngularVelocity, so a default
        // position reads both angular polynomials in the same units.
        longitudeVelocityUnits = latitudeVelocityUnits
            = new AngularVelocity().getUnits();
        radialVelocityUnits = LinearVelocityUnits.KILOMETERS_PER_SECOND;
        longitudeUncertainty = new Longitude();
        latitudeUncertainty = new Latitude();
        distanceUncertainty = new Distance();
    }


    // ////////////////////////////////////////////////////////
    // get methods
    // ////////////////////////////////////////////////////////
    @Override
    public SkyPositionType getType()
    {
        return SkyPositionType.POLYNOMIAL;
    }


    @Override
    public TimeInterval getValidTime()
    {
        return(validTime);
    }


    /**
     * A non-null interval is stored as given, not copied, so later changes the caller makes to it
     * change this position's valid range.
     */
    public void setValidTime(TimeInterval interval)
    {
        // A null interval collapses the current one to its start time.
        if (interval == null)
        {
            validTime.set(validTime.getStart(), validTime.getStart());
        }
        else
        {
            validTime = interval;
        }
    }


    /**
     * Uses the inherited isValidFor and throws IllegalArgumentException naming both the time and
     * the interval; every position getter calls this before computing.
     */
    private void assertValidTime(Date time)
    { 
        if (isValidFor(time) == false)
            throw new IllegalArgumentException("The requested time of " + time
                 + " is not in the valid range, " + getValidTime()
                 + ", for this position.");
    }


    public Date getReferenceTime()
    {
        return(this.referenceTime);
    }


    /**
     * Null is rejected so that getDeltaTime always has an instant to subtract.
     */
    @XmlAttribute(required = true)
    public void setReferenceTime(Date referenceTime)
    {
        if (referenceTime == null)
            throw new IllegalArgumentException("null is not a legal argument");
        
        this.referenceTime = referenceTime;
    }


    public Longitude getLongitudeAtTimeZero()
    {
        return(longitudeAtTimeZero);
    }


    public void setLongitudeAtTimeZero(Longitude longitude)
    {
        // A null longitude is replaced by a default Longitude rather than stored.
        if (longitude == null)
            longitude = new Longitude();

        longitudeAtTimeZero = longitude;
    }


    public Latitude getLatitudeAtTimeZero()
    {
        return(latitudeAtTimeZero);
    }


    public void setLatitudeAtTimeZero(Latitude latitude)
    {
        latitudeAtTimeZero = latitude;
    }


    public Distance getDistanceAtTimeZero()
    {
        return(distanceAtTimeZero);
    }


    public void setDistanceAtTimeZero(Distance distance)
    {
        distanceAtTimeZero = distance;
    }


    @Override
    public boolean isMoving()
    {
        // True when at least one polynomial has a term; with all three empty the position is the
        // same at every time.
        return(
            longitudeMotion.getNumberOfTerms() > 0
            || latitudeMotion.getNumberOfTerms() > 0
            || radialMotion.getNumberOfTerms() > 0);
    }


    public Polynomial getLongitudeMotion()
    {
        // Returns a copy, so changing it leaves this position alone; the setter likewise stores a
        // copy of what it is given.
        return(longitudeMotion.clone());
    }


    /**
     * Null clears the motion to an empty polynomial; an order-zero term is rejected because the
     * constant part belongs in longitudeAtTimeZero.
     */
    public void setLongitudeMotion(Polynomial longitudePolynomial)
    {
        if (longitudePolynomial == null)
        { 
            longitudeMotion = new Polynomial();
        }
        else
        {
            if (longitudePolynomial.hasTerm(0))
                throw new IllegalArgumentException(
                    "Motion polynomials may not have a zero-order term.");

            longitudeMotion = longitudePolynomial.clone();
        }
    }


    public Polynomial getLatitudeMotion()
    {
        return(latitudeMotion.clone());
    }


    /**
     * Same rules as setLongitudeMotion: null empties the motion and a constant term throws.
     */
    public void setLatitudeMotion(Polynomial latitudPolynomial)
    {
        if (latitudPolynomial == null)
        {
            latitudeMotion = new Polynomial();
        }
        else
        {
            if (latitudPolynomial.hasTerm(0))
                throw new IllegalArgumentException(
                    "Motion polynomials may not have zero-order terms."); 

            latitudeMotion = latitudPolynomial.clone();
        }
    }


    public Polynomial getRadialMotion()
    {
        return(radialMotion.clone());
    }


    /**
     * Same rules as the angular motion setters, with the constant part held in distanceAtTimeZero.
     */
    public void setRadialMotion(Polynomial distancePolynomial)
    {
        if (distancePolynomial == null)
        { 
            radialMotion = new Polynomial();
        }
        else
        {
            if (distancePolynomial.hasTerm(0))
                throw new IllegalArgumentException(
                    "Motion polynomials may not have zero-order terms.");

            radialMotion = distancePolynomial.clone();
        }
    }


    @XmlTransient
    public AngularVelocityUnits getLongitudeVelocityUnits()
    {
        return(this.longitudeVelocityUnits);
    }


    /**
     * Null is ignored and the current units are kept. This only relabels: the coefficients are
     * untouched, so the same polynomial is then read in the new units; convertLongitudeVelocityTo
     * keeps the motion itself unchanged.
     */
    public void setLongitudeVelocityUnits(AngularVelocityUnits units)
    {
        if (units != null)
            this.longitudeVelocityUnits = units;
    }


    @XmlTransient
    public AngularVelocityUnits getLatitudeVelocityUnits()
    {
        return(this.latitudeVelocityUnits);
    }


    /**
     * Null is ignored; like the longitude setter this relabels without rescaling the polynomial.
     */
    public void setLatitudeVelocityUnits(AngularVelocityUnits units)
    {
        if (units != null)
            this.latitudeVelocityUnits = units;
    }


    @XmlTransient
    public LinearVelocityUnits getRadialVelocityUnits()
    {
        return(this.radialVelocityUnits);
    }


    public void setRadialVelocityUnits(LinearVelocityUnits units)
    {
        // Null falls back to the units of a fresh LinearVelocity instead of being ignored.
        if (units == null)
            units = new LinearVelocity().getUnits();

        this.radialVelocityUnits = units;
    }


    /**
     * Rescales the polynomial so it describes the same motion in new units; null is a no-op. The
     * old units are read before latitudeVelocityUnits is replaced, since both multipliers come
     * from them.
     */
    public void convertLatitudeVelocityTo(AngularVelocityUnits newUnits)
    {
        if (newUnits != null) {
            // Factor from the old angle unit to the new one; multiplying the coefficients turns
            // each result into the new angle unit.
            BigDecimal angleMult = latitudeVelocityUnits.getQuantityUnits()
                .toUnits(newUnits.getQuantityUnits());
            // Factor relating the new time unit to the old one; applied to the polynomial's
            // variable, so elapsed times given in the new unit are rescaled before the terms are
            // raised to their powers.
            BigDecimal timeMult = newUnits.getTimeUnits()
                .toUnits(latitudeVelocityUnits.getTimeUnits());

            latitudeMotion.multiplyCoefficients(angleMult);
            latitudeMotion.multiplyVariables(timeMult);

            latitudeVelocityUnits = newUnits;
        }
    }


    /**
     * Same steps as convertLatitudeVelocityTo, applied to the longitude polynomial and units.
     */
    public void convertLongitudeVelocityTo(AngularVelocityUnits newUnits)
    {
        if (newUnits != null) {
            BigDecimal angleMult = longitudeVelocityUnits.getQuantityUnits()
                .toUnits(newUnits.getQuantityUnits());
            BigDecimal timeMult = newUnits.getTimeUnits()
                .toUnits(longitudeVelocityUnits.getTimeUnits());

            longitudeMotion.multiplyCoefficients(angleMult);
            longitudeMotion.multiplyVariables(timeMult);

            longitudeVelocityUnits = newUnits;
        }
    }


    /**
     * Same steps again for distance: the coefficients take the length factor and the variable
     * takes the time factor.
     */
    public void convertRadialVelocityTo(LinearVelocityUnits newUnits)
    {
        if (newUnits != null) {
            BigDecimal distMult = radialVelocityUnits.getQuantityUnits()
                .toUnits(newUnits.getQuantityUnits());
            BigDecimal timeMult = newUnits.getTimeUnits()
                .toUnits(radialVelocityUnits.getTimeUnits());
            
            radialMotion.multiplyCoefficients(distMult);
            radialMotion.multiplyVariables(timeMult);

            radialVelocityUnits = newUnits;
        }
    }


    //
    // Methods for JAXB
    // 
    @XmlElement(name="longitudeVelocityUnits")
    private String getLonVSymbol()
    {
        // JAXB writes the longitude units as this symbol string, because getLongitudeVelocityUnits
        // is marked XmlTransient.
        return(getLongitudeVelocityUnits().getSymbol());
    }
    
    
    private void setLonVSymbol(String symbol)
    {
        // On unmarshalling the symbol goes through setLongitudeVelocityUnits, so a null from
        // fromString leaves the current units in place.
        setLongitudeVelocityUnits(AngularVelocityUnits.fromString(symbol));
    }
    
    
    @XmlElement(name="latitudeVelocityUnits")
    private String getLatVSymbol()
    {
        return(getLatitudeVelocityUnits().getSymbol());
    }
    
    
    private void setLatVSymbol(String symbol)
    {
        // Goes through setLatitudeVelocityUnits, so a null result also keeps the current units.
        setLatitudeVelocityUnits(AngularVelocityUnits.fromString(symbol));
    }
    
    
    @XmlElement(name="radialVelocityUnits")
    private String getRadialVSymbol()
    {
        return(getRadialVelocityUnits().getSymbol());
    }
    
    
    private void setRadialVSymbol(String symbol)
    {
        // Goes through setRadialVelocityUnits, so a null result becomes the default LinearVelocity
        // units.
        setRadialVelocityUnits(LinearVelocityUnits.fromString(symbol));
    }
            

    // ////////////////////////////////////////////////////////
    // position calculating methods
    // ////////////////////////////////////////////////////////
    @Override
    public Longitude getLongitude(Date time)
    {
        // The value at time zero is cloned before add so the stored longitude is not moved. For a
        // query 7,200,000 ms after referenceTime with an hour time unit, deltaTime is 2; a
        // polynomial 1.5t then gives 3, which is added in the velocity's angle unit.
        assertValidTime(time);

        Longitude answer = longitudeAtTimeZero.clone();
        // The elapsed time is narrowed to double for polynomial evaluation, and the result is
        // wrapped back into BigDecimal for the addition.
        double deltaTime = getDeltaTime
            (time, longitudeVelocityUnits.getTimeUnits()).doubleValue();
        BigDecimal movement = BigDecimal.valueOf
            (longitudeMotion.calculateFor(deltaTime));
        answer.add(movement, longitudeVelocityUnits.getQuantityUnits());

        return answer;
    }


    @Override
    public Latitude getLatitude(Date time)
    {
        assertValidTime(time);

        // Cloned for the same reason as in getLongitude, so repeated queries each start from the
        // stored latitude.
        Latitude answer = latitudeAtTimeZero.clone();
        double deltaTime = getDeltaTime
            (time, latitudeVelocityUnits.getTimeUnits()).doubleValue();
        BigDecimal movement = BigDecimal.valueOf
            (latitudeMotion.calculateFor(deltaTime));
        answer.add(movement, latitudeVelocityUnits.getQuantityUnits());

        return answer;
    }


    @Override
    public Distance getDistance(Date time)
    {
        assertValidTime(time);
        
        // Unlike the angular getters, this builds a new Distance from the movement in the radial
        // length unit and then adds the value at time zero to it.
        BigDecimal deltaTime = getDeltaTime
            (time, radialVelocityUnits.getTimeUnits());
        double dist = radialMotion.calculateFor(deltaTime.doubleValue());
        Distance answer = new Distance(BigDecimal.valueOf(dist),
                                      radialVelocityUnits.getQuantityUnits());
        answer.add(distanceAtTimeZero);

        return(answer);
    }


    /**
     * Returns requested time minus referenceTime in the given unit, negative for times before the
     * reference. For a query 5,000 ms earlier with a second unit, milliseconds is -5000, the
     * magnitude 5000 is converted to 5, and the sign is restored to give -5.
     */
    private BigDecimal getDeltaTime(Date time, TimeUnits units)
    {
        long milliseconds = time.getTime() - referenceTime.getTime();
        // The long is compared against 0.0 after promotion to double; only the sign matters here.
        boolean negative = milliseconds < 0.0;
        if (negative == true)
            milliseconds = -milliseconds;

        TimeDuration td = new TimeDuration(new BigDecimal(milliseconds),
                                           TimeUnits.MILLISECOND);
        BigDecimal delta = td.toUnits(units); 

        return (negative == true ? delta.negate() : delta);
    }


    @Override
    public Longitude getLongitudeUncertainty()
    {
        return(longitudeUncertainty);
    }


    /**
     * A non-null value is stored as given; null resets the object currently held in place, which
     * may be one a caller passed in earlier.
     */
    public void setLongitudeUncertainty(Longitude uncertainty)
    {
        if (uncertainty != null)
        {
            longitudeUncertainty = uncertainty;
        }
        else
        {
            longitudeUncertainty.reset();
        }
    }


    @Override
    public Latitude getLatitudeUncertainty()
    {
        return(latitudeUncertainty);
    }


    public void setLatitudeUncertainty(Latitude uncertainty)
    {
        // Same rule as setLongitudeUncertainty: null resets the held latitude in place.
        if (uncertainty != null)
        {
            latitudeUncertainty = uncertainty;
        }
        else
        {
            latitudeUncertainty.reset();
        }
    }


    @Override
    public Distance getDistanceUncertainty()
    {
        return(distanceUncertainty);
    }


    public void setDistanceUncertainty(Distance uncertainty)
    {
        // Same rule again: null resets the held distance in place rather than replacing it.
        if (uncertainty != null)
        {
            distanceUncertainty = uncertainty;
        }
        else
        {
            distanceUncertainty.reset();
        }
    }


    // ////////////////////////////////////////////////////////
    // clone
    // ////////////////////////////////////////////////////////
    @Override
    public PolynomialPosition clonePosition()
    {
        // Both covariant clone methods delegate to clone and cast its result.
        return((PolynomialPosition)clone());
    }


    @Override
    public PolynomialPosition cloneSkyPosition()
    {
        return((PolynomialPosition)clone());
    }


    /**
     * Each mutable field is copied so the clone shares no time, value, polynomial or uncertainty
     * object with this one; the unit fields keep the same references. Any exception is rethrown
     * unchecked, so callers need not handle one.
     */
    @Override
    public Object clone()
    {
        PolynomialPosition clone = null;

        try
        {
            clone = (PolynomialPosition)super.clone();
            clone.referenceTime = (Date)referenceTime.clone();
            clone.validTime = validTime.clone();
            clone.longitudeAtTimeZero = longitudeAtTimeZero.clone();
            clone.latitudeAtTimeZero = latitudeAtTimeZero.clone();
            clone.distanceAtTimeZero = distanceAtTimeZero.clone(); 
            clone.longitudeMotion = longitudeMotion.clone();
            clone.latitudeMotion = latitudeMotion.clone();
            clone.radialMotion = radialMotion.clone();
            clone.longitudeUncertainty = longitudeUncertainty.clone();
            clone.latitudeUncertainty = latitudeUncertainty.clone();
            clone.distanceUncertainty = distanceUncertainty.clone();

        } catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }

        return(clone);
    }


    // ////////////////////////////////////////////////////////
    // Overriddens
    // ////////////////////////////////////////////////////////

    @Override
    public boolean equals(Object o)
    {
        // Identity shortcut; the field-by-field checks below are skipped.
        if (o == this)
            return(true);


        // Inherited state is compared first, and the cast below assumes super.equals has already
        // rejected objects of any other type.
        if (super.equals(o) == false)
            return(false);

        PolynomialPosition other = (PolynomialPosition)o;

        // Compare common/easy values.
        boolean equalsF = other.longitudeAtTimeZero
            .equals(longitudeAtTimeZero)
            && other.latitudeAtTimeZero.equals(latitudeAtTimeZero)
            && other.distanceAtTimeZero.equals(distanceAtTimeZero)
            && other.longitudeMotion.equals(longitudeMotion)
            && other.latitudeMotion.equals(latitudeMotion)
            && other.radialMotion.equals(radialMotion)
            && other.longitudeVelocityUnits.equals(longitudeVelocityUnits)
            && other.latitudeVelocityUnits.equals(latitudeVelocityUnits)
            && other.radialVelocityUnits.equals(radialVelocityUnits)
            && other.longitudeUncertainty.equals(longitudeUncertainty)
            && other.latitudeUncertainty.equals(latitudeUncertainty)
            && other.distanceUncertainty.equals(distanceUncertainty);
            
        // More expensive/unusual things are only checked if needed.
        if (equalsF)
        {
            // Times are compared to the millisecond.
            equalsF = this.validTime.equalMillis(other.validTime);
            if (equalsF)
                equalsF = DateUtility.equalMillis(this.referenceTime,
                                                  other.referenceTime);
        }

        return(equalsF); 
    }


    @Override
    public int hashCode()
    {
        // Folds each field in with a multiplier of 37 in a fixed order; a field added to equals
        // should also be added here so equal positions keep equal hashes.
        int result = super.hashCode();
        result = 37 * result + referenceTime.hashCode();
        result = 37 * result + validTime.hashCode();
        result = 37 * result + longitudeAtTimeZero.hashCode();
        result = 37 * result + latitudeAtTimeZero.hashCode();
        result = 37 * result + distanceAtTimeZero.hashCode();
        result = 37 * result + longitudeMotion.hashCode();
        result = 37 * result + latitudeMotion.hashCode();
        result = 37 * result + radialMotion.hashCode();
        result = 37 * result + longitudeVelocityUnits.hashCode();
        result = 37 * result + latitudeVelocityUnits.hashCode();
        result = 37 * result + radialVelocityUnits.hashCode();
        result = 37 * result + longitudeUncertainty.hashCode();
        result = 37 * result + latitudeUncertainty.hashCode();
        result = 37 * result + distanceUncertainty.hashCode();

        return(result);
    }

    /**
     * Orders by validTime, then referenceTime, epoch, the values at time zero, the three motions,
     * the three uncertainties and finally the coordinate system, returning the first non-zero
     * result; velocity units take no part.
     */
    @Override
    public int compareTo(PolynomialPosition other) {
        int answer = validTime.compareTo(other.validTime);

        if (answer != 0)
            return(answer);

        // Sort by a few other things.
        answer = referenceTime.compareTo(other.referenceTime);
        if (answer != 0)
            return(answer);

        // Epoch and coordinate system come from inherited getters rather than fields of this
        // class.
        answer = getEpoch().compareTo(other.getEpoch());
        if (answer != 0)
            return(answer);

        answer = longitudeAtTimeZero.compareTo(other.longitudeAtTimeZero);
        if (answer != 0)
            return(answer);

        answer = latitudeAtTimeZero.compareTo(other.latitudeAtTimeZero);
        if (answer != 0)
            return(answer);

        answer = distanceAtTimeZero.compareTo(other.distanceAtTimeZero);
        if (answer != 0)
            return(answer);

        answer = longitudeMotion.compareTo(other.longitudeMotion);
        if (answer != 0)
            return(answer);

        answer = latitudeMotion.compareTo(other.latitudeMotion);
        if (answer != 0)
            return(answer);

        answer = radialMotion.compareTo(other.radialMotion);
        if (answer != 0)
            return(answer);

        answer = longitudeUncertainty.compareTo(other.longitudeUncertainty);
        if (answer != 0)
            return(answer);

        answer = latitudeUncertainty.compareTo(other.latitudeUncertainty);
        if (answer != 0)
            return(answer);

        answer = distanceUncertainty.compareTo(other.distanceUncertainty);
        if (answer != 0)
            return(answer);

        answer = getCoordinateSystem()
            .compareTo(other.getCoordinateSystem());
        if (answer != 0)
            return(answer);        

        return(0);
    }
} // public class PolynomialPosition
