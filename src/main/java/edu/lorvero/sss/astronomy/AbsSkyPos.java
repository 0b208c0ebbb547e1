/*
 * Base for sky positions that keeps a coordinate system, an epoch and an origin string, defaulting
 * to equatorial, J2000 and an empty string, and answers visibility questions for an observer. Each
 * visibility method first turns this position into equatorial J2000 through raDecOrNull, then
 * reads the declination (latitude) and right ascension (longitude) at the observation date.
 * Maximum and minimum elevation come from declination and observer latitude. Rise, set and other
 * elevation times come from the hour-angle formula in cosineOfHourAngle applied around the transit
 * LST. Coordinate changes go through a CelestialCoordinateConverter, by default the composite one.
 */
package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.geom.SphericalPosition;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeOfDay;
import edu.lorvero.sss.util.DateUtility;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared base for sky positions that carry a coordinate system, an epoch
 * and an origin of information.
 *
 */
abstract class AbsSkyPos extends IdentifiableSkyPosition {

    private static final Logger LOG = LoggerFactory.getLogger(AbsSkyPos.class);
    // the default values
    static final CelestialCoordinateSystem DEFAULT_COORD_SYS
            = CelestialCoordinateSystem.EQUATORIAL;
    static final Epoch DEFAULT_EPOCH = Epoch.J2000;
    static final String DEFAULT_ORIGIN = "";

    /**
     * These three fields are never null: constructors and setters ignore null or map it to a
     * default, and equals, hashCode and appendTo depend on that.
     */
    private CelestialCoordinateSystem coordinateSystem;
    private Epoch epoch;
    private String originOfInformation;

    AbsSkyPos() {
        super();
        initialize();
    }

    /**
     * this() runs initialize first, so a null argument leaves the matching default in place.
     */
    AbsSkyPos(CelestialCoordinateSystem coordSystem, Epoch epoch) {
        this();
        if (null != coordSystem) {
            this.coordinateSystem = coordSystem;
        }
        if (null != epoch) {
            this.epoch = epoch;
        }
    }

    /**
     * Shared by the constructor and reset so that both return the same defaults.
     */
    private void initialize() {
        this.coordinateSystem = DEFAULT_COORD_SYS;
        this.epoch = DEFAULT_EPOCH;
        this.originOfInformation = DEFAULT_ORIGIN;
    }

    @Override
    void reset() {
        super.reset();
        // Runs after super.reset so this class's defaults are applied last.
        initialize();
    }

    @Override
    public boolean isValidFor(Date date) {
        // A null date is treated as the current instant.
        if (null == date) {
            return isValidForCurrentTime();
        }
        return getValidTime().contains(date);
    }

    @Override
    public boolean isValidForCurrentTime() {
        return getValidTime().contains(new Date());
    }

    @XmlAttribute(required = true)
    public void setCoordinateSystem(CelestialCoordinateSystem coordSystem) {
        // Null is ignored here, whereas setOriginOfInformation maps null to the empty default.
        if (null != coordSystem) {
            this.coordinateSystem = coordSystem;
        }
    }

    @Override
    public CelestialCoordinateSystem getCoordinateSystem() {
        return this.coordinateSystem;
    }

    @XmlAttribute(required = true)
    public void setEpoch(Epoch epoch) {
        if (null != epoch) {
            this.epoch = epoch;
        }
    }

    @Override
    public Epoch getEpoch() {
        return this.epoch;
    }

    public void setOriginOfInformation(String origin) {
        // Keeping null out means appendTo never writes the text null for the origin.
        this.originOfInformation = (null == origin) ? DEFAULT_ORIGIN : origin;
    }

    @Override
    public String getOriginOfInformation() {
        return this.originOfInformation;
    }

    /**
     * Get the Longitude with the current time as a default.
     *
     * @return the longitude
     */
    @Override
    public Longitude getLongitude() {
        // Each no-arg getter takes its own new Date, so separate calls may use slightly different
        // instants.
        return getLongitude(new Date());
    }

    /**
     * Get the Latitude with the current time as a default.
     *
     * @return the latitude
     */
    @Override
    public Latitude getLatitude() {
        return getLatitude(new Date());
    }

    /**
     * Get the Distance with the current time as a default.
     *
     * @return the distance
     */
    @Override
    public Distance getDistance() {
        return getDistance(new Date());
    }

    /**
     * For these objects, the latitude uncertainty is zero.
     *
     * @return Latitude = 0.0
     */
    @Override
    public Latitude getLatitudeUncertainty() {
        // A new instance is built on each call, so a caller may change the result without
        // affecting later calls.
        return new Latitude("0.0");
    }

    /**
     * For these objects, the longitude uncertainty is zero.
     *
     * @return Longitude = 0.0
     */
    @Override
    public Longitude getLongitudeUncertainty() {
        return new Longitude("0.0");
    }

    /**
     * For these objects, the distance uncertainty is zero.
     *
     * @return Distance = 0.0
     */
    @Override
    public Distance getDistanceUncertainty() {
        return new Distance("0.0");
    }

    /**
     * Built once when the class loads and shared by every instance through the four-argument
     * toPosition.
     */
    static final CelestialCoordinateConverter DEFAULT_CONVERTER
            = CompositeConverter.getDefaultConverter();

    @Override
    public SkyPosition toPosition(CelestialCoordinateSystem newCoordinateSys,
            Epoch newEpoch,
            EarthPosition newLocation,
            LocalSiderealTime newLst)
            throws CoordinateConversionException {

        return toPosition(newCoordinateSys, newEpoch, newLocation, newLst,
                DEFAULT_CONVERTER);
    }

    @Override
    public SkyPosition toPosition(CelestialCoordinateSystem newCoordinateSys,
            Epoch newEpoch,
            EarthPosition newLocation,
            LocalSiderealTime newLst,
            CelestialCoordinateConverter converter) throws
            CoordinateConversionException {

        // This position is the conversion source; the converter builds the new position and may
        // throw CoordinateConversionException.
        return converter.createFrom(this,
                newCoordinateSys,
                newEpoch,
                newLocation,
                newLst);
    }

    @Override
    public Angle getAngularSeparation(SphericalPosition other) {
        return getAngularSeparation(other, new Date());
    }

    @Override
    public Angle getAngularSeparation(SphericalPosition other, Date when) {
        Latitude otherLat;
        Longitude otherLong;
        // Only SkyPosition values carry a coordinate system and epoch, so only they can be
        // converted; a plain SphericalPosition is used as it stands through its no-arg getters.
        if (other instanceof SkyPosition) {
            CelestialCoordinateSystem thisCoord = getCoordinateSystem();
            Epoch thisEpoch = getEpoch();
            SkyPosition otherSky = ((SkyPosition) other);
            // Conversion happens only when the coordinate system or the epoch differs from this
            // position's.
            if (!otherSky.getCoordinateSystem().equals(thisCoord)
                    || !otherSky.getEpoch().equals(thisEpoch)) {
                try {
                    // convert so that coordinates match
                    LocalSiderealTime lstForTime = new LocalSiderealTime(when);
                    // No observer location is passed; the LST comes only from the requested
                    // instant.
                    otherSky = otherSky.toPosition(thisCoord,
                            thisEpoch,
                            null,
                            lstForTime);
                } catch (CoordinateConversionException ex) {
                    // On failure otherSky keeps its unconverted value and the separation below is
                    // computed with it.
                    LOG.warn("unable to convert SphericalPosition to {} and {} in getAngularSeparation: {}",
                            thisCoord,
                            thisEpoch,
                            ex);
                }
            }
            otherLat = otherSky.getLatitude(when);
            otherLong = otherSky.getLongitude(when);
        } else {
            otherLat = other.getLatitude();
            otherLong = other.getLongitude();
        }
        // Argument order is both latitudes, then both longitudes, each with this position first.
        return EarthPosition.calculateAngularSeparation(
                getLatitude(when),
                otherLat,
                getLongitude(when),
                otherLong);
    }

    private static final Angle ANGLE_ZERO = new Angle();

    @Override
    public boolean isNeverVisible(EarthPosition observerLoc,
            Date observationDate) {

        // raDecOrNull gives null when the date lies outside the valid time or the conversion to
        // equatorial J2000 fails.
        SkyPosition geometricPosition = raDecOrNull(this,
                observerLoc,
                observationDate);
        if (null == geometricPosition) {
            return true;  // no valid geometry
        }

        Angle maxEl = maxElevation(geometricPosition.getLatitude(observationDate),
                observerLoc.getLatitude());
        // Strictly below the horizon; a maximum of exactly zero counts as visible. Example:
        // declination -50, observer latitude 40 gives -50 + (90 - 40) = 0, so this returns false.
        return (maxEl.compareTo(ANGLE_ZERO) < 0);
    }

    @Override
    public boolean isAlwaysVisible(EarthPosition observerLoc,
            Date observationDate) {

        SkyPosition geometricPosition = raDecOrNull(this,
                observerLoc,
                observationDate);
        if (null == geometricPosition) {
            return false;  // no valid geometry
        }

        Angle minEl = minElevation(geometricPosition.getLatitude(observationDate),
                observerLoc.getLatitude());

        // Example: declination 60, latitude 40 gives 60 - (90 - 40) = 10, which is at least zero,
        // so the object never sets.
        return (minEl.compareTo(ANGLE_ZERO) >= 0);
    }

    @Override
    public boolean risesAndSets(EarthPosition observerLoc,
            Date observationDate) {

        // Each of the two checks converts the position again; true only when the object neither
        // stays below nor stays above the horizon.
        return ((!isNeverVisible(observerLoc, observationDate))
                && (!isAlwaysVisible(observerLoc, observationDate)));
    }

    @Override
    public LocalSiderealTime getApproxTimeRise(
            EarthPosition observerLoc,
            Date observationDate) {

        // Uses an elevation of exactly zero, the geometric horizon, for both rise and set.
        return approxElevTime(observerLoc, observationDate,
                ANGLE_ZERO, true);
    }

    @Override
    public LocalSiderealTime getApproxTimeSet(
            EarthPosition observerLoc,
            Date observationDate) {

        return approxElevTime(observerLoc, observationDate,
                ANGLE_ZERO, false);
    }

    @Override
    public LocalSiderealTime getApproxTimeTransit(
            EarthPosition observerLoc,
            Date observationDate) {

        // Stays null when there is no valid geometry or the object never reaches the horizon.
        LocalSiderealTime transit = null;
        SkyPosition posInRaDec = raDecOrNull(this,
                observerLoc,
                observationDate);
        if (null != posInRaDec) {
            Angle maxElevation = maxElevation(posInRaDec.getLatitude(observationDate),
                    observerLoc.getLatitude());
            if (maxElevation.compareTo(ANGLE_ZERO) >= 0) {
                // the source transits; LST at transit is obtained by converting
                // the sexigesimal representation of the RA to hh:mm:ss, 
                // taking that as the LST
                TimeOfDay transitTOD = TimeOfDay.parse(posInRaDec.getLongitude(observationDate).toStringHms());
                // At transit the hour angle is zero, so the local sidereal time equals the right
                // ascension; the date and place come from the observation date and observer.
                transit = new LocalSiderealTime(observationDate,
                        observerLoc.getLongitude(), 
                        observerLoc.getTimeZone());
                transit.setSiderealTime(transitTOD);
            }
        }
        return transit;
    }

    @Override
    public LocalSiderealTime getApproxTimeAtElevation(Latitude elevation,
            EarthPosition observerLoc,
            Date observationDate,
            boolean risePhase) {

        // use standard approach for getting the conversion (RA/Dec vs LST)
        if (null == observationDate) {
            // A null date becomes the current instant before the valid-time check.
            observationDate = new Date();
        }
        if (!getValidTime().contains(observationDate)) {
            return null;
        }

        LocalSiderealTime answer = null;
        Latitude obsLat = observerLoc.getLatitude();
        Latitude srcLat = getLatitude(observationDate);

        // At a terrestrial pole an object's elevation equals its declination (sign flipped in the
        // south) at every hour, so the target elevation is reached either always or never and no
        // hour-angle formula applies.
        if (obsLat.isPole()) {
            Angle e = elevation.toAngle();
            if (obsLat.isSouthOfEquator()) {
                e.negate();
            }
            // Exact equality is required; any other elevation leaves the answer null.
            if (srcLat.toAngle().equals(e)) {
                answer = makeLst(observationDate, observerLoc, new TimeOfDay());
            }
        } else if (srcLat.isPole()) {
            Angle e = elevation.toAngle();
            if (srcLat.isSouthOfEquator()) {
                e.negate();
            }
            if (obsLat.toAngle().equals(e)) {
                answer = makeLst(observationDate, observerLoc, new TimeOfDay());
            }
        } else {
            // The general case solves for the hour angle at the requested elevation.
            answer = approxElevTime(observerLoc,
                    observationDate,
                    elevation.toAngle(),
                    risePhase);
        }
        return answer;
    }

    /**
     * Builds an LST for the date and the observer's longitude and time zone, then sets its
     * sidereal time of day.
     */
    private LocalSiderealTime makeLst(Date date, EarthPosition observerLoc, TimeOfDay time) {
        LocalSiderealTime lst = new LocalSiderealTime(
                date,
                observerLoc.getLongitude(),
                observerLoc.getTimeZone());
        lst.setSiderealTime(time);
        return lst;
    }

    @Override
    public Latitude getMaximumElevation(EarthPosition observerLoc,
            Date observationDate) {

        Latitude maxElev = null;
        SkyPosition posInRaDec = raDecOrNull(this,
                observerLoc,
                observationDate);
        if (null != posInRaDec) {
            Angle e = maxElevation(posInRaDec.getLatitude(observationDate),
                    observerLoc.getLatitude());
            // Null is returned instead when raDecOrNull finds no valid geometry;
            // getMinimumElevation behaves the same.
            maxElev = new Latitude(e);
        }
        return maxElev;
    }

    @Override
    public Latitude getMinimumElevation(EarthPosition observerLoc,
            Date observationDate) {

        Latitude minElev = null;
        SkyPosition posInRaDec = raDecOrNull(this,
                observerLoc,
                observationDate);
        if (null != posInRaDec) {
            Angle e = minElevation(posInRaDec.getLatitude(observationDate),
                    observerLoc.getLatitude());
            minElev = new Latitude(e);
        }
        return minElev;
    }

    private static final Angle ANGLE_90 = new Angle("90.0");
    /**
     * Tolerance used both to reject near-zero denominators and to snap cosine values that lie just
     * past plus or minus one.
     */
    private static final double APPROX_ZERO = 1.0E-10;

    // methods just to facilitate sharing code
    static Angle maxElevation(Latitude srcDeclination, Latitude observerLatitude) {
        // rotation is 90 minus the observer latitude, and the result is declination plus rotation;
        // the clones keep ANGLE_90 and srcDeclination unchanged. Example: latitude 40, declination
        // 20 gives 20 + 50 = 70.
        Angle rotation = ANGLE_90.clone().subtract(observerLatitude.toAngle());
        Latitude maxElev = srcDeclination.clone().add(rotation);
        return maxElev.toAngle();
    }

    static Angle minElevation(Latitude srcDeclination, Latitude observerLatitude) {
        // The result is declination minus (90 minus latitude). Example: latitude 40, declination
        // 20 gives 20 - 50 = -30.
        Angle rotation = ANGLE_90.clone().subtract(observerLatitude.toAngle());
        Latitude minElev = srcDeclination.clone().subtract(rotation);
        return minElev.toAngle();
    }

    private static SkyPosition raDecOrNull(SkyPosition in,
            EarthPosition observerLoc,
            Date date) {

        SkyPosition out = null;
        // A null date falls back to now, both for the valid-time check and for the LST.
        Date when = (null == date) ? new Date() : date;
        if (in.getValidTime().contains(when)) {
            // should convert to ra/dec J2000
            if (in.getCoordinateSystem().equals(CelestialCoordinateSystem.EQUATORIAL)
                    && in.getEpoch().equals(Epoch.J2000)) {
                // Already equatorial J2000, so the same object is returned with no conversion.
                out = in;
            } else {
                // must convert to ra/dec
                LocalSiderealTime lst = new LocalSiderealTime(when,
                        observerLoc.getLongitude(),
                        observerLoc.getTimeZone());
                try {
                    out = in.toPosition(CelestialCoordinateSystem.EQUATORIAL,
                            Epoch.J2000,
                            observerLoc,
                            lst);
                } catch (CoordinateConversionException ex) {
                    // out stays null, so callers treat a failed conversion the same as having no
                    // valid geometry.
                    LOG.warn("Unable to convert to RA/Dec, which is expected "
                             + "to be impossible: {}", ex);
                }
            }
        }
        return out;
    }

    private LocalSiderealTime approxElevTime(EarthPosition observerLoc,
            Date observationDate,
            Angle elevation,
            boolean risePhase) {
        SkyPosition posInRaDec = raDecOrNull(this,
                observerLoc,
                observationDate);
        if (null == posInRaDec) {
            return null;
        }
        // In equatorial coordinates the longitude is the right ascension and the latitude is the
        // declination.
        return approxElevTime(
                posInRaDec.getLongitude(observationDate).toAngle(),
                posInRaDec.getLatitude(observationDate).toAngle(),
                observationDate, observerLoc, elevation, risePhase);
    }

    // static to facilitate sharing code
    static LocalSiderealTime approxElevTime(Angle srcRightAscension,
            Angle srcDeclination,
            Date date,
            EarthPosition observerLoc,
            Angle elevation,
            boolean risePhase) {

        LocalSiderealTime answer = null;

        // cos H = (sin elevation - sin latitude * sin declination) / (cos latitude * cos
        // declination).
        Double cosHA = cosineOfHourAngle(observerLoc.getLatitude().toAngle(),
                srcDeclination, elevation);
        // NaN means a pole made the denominator vanish; a magnitude above one means the elevation
        // is never reached. Example: latitude 40, declination -60, elevation 0 gives 0.557 /
        // 0.383, about 1.45, so the result is null.
        if ((!Double.isNaN(cosHA))
                && (Math.abs(cosHA) <= 1.0)) {
            // find the LST by converting the RA to hh:mm::ss and using that
            // as the LST
            Date nonNullObsDate = (null == date) ? new Date() : date;
            answer = new LocalSiderealTime(nonNullObsDate,
                    observerLoc.getLongitude(),
                    observerLoc.getTimeZone());
            // Starts from the transit time, where the LST equals the right ascension.
            answer.setSiderealTime(TimeOfDay.parse(srcRightAscension.toStringHms()));
            // acos returns 0 to pi, the size of the hour angle on either side of transit.
            double absHourAngleRadians = Math.acos(cosHA);
            Angle ha = new Angle(BigDecimal.valueOf(absHourAngleRadians), ArcUnits.RADIAN);
            // Example: cosHA 0 gives 90 degrees, which is 6 sidereal hours.
            TimeDuration td = new TimeDuration(ha.toUnits(ArcUnits.HOUR));
            if (risePhase) {
                // The rise is the hour angle before transit and the set is the same amount after
                // it.
                answer.subtractSidereal(td);
            } else {
                answer.addSidereal(td);
            }

            // adjust for day
            int requestedDate = DateUtility.calcYyMmDd(nonNullObsDate);
            int calculatedDate = DateUtility.calcYyMmDd(answer.toDate());
            // signum limits the correction to one sidereal day in either direction, however many
            // dates apart the two values are.
            int daysOff = (int) Math.signum(requestedDate - calculatedDate);
            if (daysOff != 0) {
                TimeDuration oneSiderealDay = new TimeDuration("24.0");
                if (daysOff > 0) {
                    answer.addSidereal(oneSiderealDay);
                } else {
                    answer.subtractSidereal(oneSiderealDay);
                }
            }
        }
        return answer;
    }

    private static Double cosineOfHourAngle(Angle obsLatitude,
            Angle srcDeclination,
            Angle elevation) {
        // NaN is the result whenever the denominator is too close to zero.
        Double cosHA = Double.NaN;
        double cosLat = obsLatitude.cosine();
        double cosDec = srcDeclination.cosine();
        double denominator = (cosLat * cosDec);
        // The denominator vanishes when either the observer or the source is at a pole.
        if (Math.abs(denominator) > APPROX_ZERO) {
            // do the calculation
            double sinElevation = elevation.sine();
            double sinLat = obsLatitude.sine();
            double sinDec = srcDeclination.sine();
            cosHA = (sinElevation - (sinLat * sinDec)) / denominator;
            // Any value whose magnitude lies within APPROX_ZERO of one becomes 1.0, so rounding
            // just past the limit still passes the magnitude check in approxElevTime.
            if (Math.abs(Math.abs(cosHA) - 1.0) < APPROX_ZERO) {
                cosHA = 1.0;
            }
        }
        return cosHA;
    }

    // for use by implementing classes
    StringBuilder appendTo(StringBuilder buff) {
        // A null builder is replaced, so the result is never null; the text written is system,
        // epoch and origin, separated by commas.
        if (null == buff) {
            buff = new StringBuilder();
        }
        buff.append(this.coordinateSystem).append(',');
        buff.append(this.epoch).append(',');
        buff.append(this.originOfInformation);

        return buff;
    }

    @Override
    public Object clone() {
        AbsSkyPos clone = null;
        try {
            // super.clone copies the field references; no field here gets its own copy.
            clone = (AbsSkyPos) super.clone();
            // nothing proprietary to clone
        } catch (final Exception ex) {
            // Any failure is rethrown unchecked, so callers never see a checked exception.
            throw new RuntimeException(ex);
        }

        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // The cast below relies on super.equals returning false for objects that are not
        // AbsSkyPos.
        if (!super.equals(o)) {
            return false;
        }

        AbsSkyPos other = (AbsSkyPos) o;

        // The origin of information is left out of equality, so two positions that differ only in
        // origin are equal.
        return (other.coordinateSystem.equals(this.coordinateSystem)
                && other.epoch.equals(this.epoch));
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the same fields as equals, origin left out, so equal objects give equal hash codes.
        result = 37 * result + this.coordinateSystem.hashCode();
        result = 37 * result + this.epoch.hashCode();
        return result;
    }
}
