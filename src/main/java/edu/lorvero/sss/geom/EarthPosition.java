package edu.lorvero.sss.geom;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.astronomy.VelocityFrame;
import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.DistanceUnits;
import edu.lorvero.sss.measure.JulianDate;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;

import java.math.BigDecimal;
import java.util.Date;
import java.util.TimeZone;

import uk.ac.starlink.pal.AngleDR;
import uk.ac.starlink.pal.Pal;

/**
 * A {@link SphericalPosition} that refers to a location on the surface of the
 * earth.
 */
public class EarthPosition implements SphericalPosition {

    /**
     * This is the divisor for halving angle differences in the haversine, at the
     * intermediate-calculation precision.
     */
    private static final BigDecimal BD2 = 
        new BigDecimal("2.0", MathUtil.MC_INTERM_CALCS);

    private Longitude longitude;

    private Latitude latitude;

    private Distance distance;

    private Longitude longitudeUncertainty;

    private Latitude latitudeUncertainty;

    private Distance distanceUncertainty;

    /** The time zone the geographic location lies within. */
    private TimeZone timeZone;

    /** SLALIB library used for velocity calculations. */
    private static Pal SLALIB = new Pal();

    /**
     * 
     * @param lon        If null, then 0 is used as a default.
     * @param lat        If null, then 0 is used as a default.
     * @param dist       If null, then 0 is used as a default.
     * @param tz         If null, then the time zone is guessed based on the given
     *                   longitude.
     * @param longUncert If null, then 0 is used as a default.
     * @param latUncert  If null, then 0 is used as a default.
     * @param distUncert If null, then 0 (of the same units as the distance measure)
     *                   is used as a default.
     */
    public EarthPosition(Longitude lon, Latitude lat, Distance dist, TimeZone tz,
            Longitude longUncert, Latitude latUncert, Distance distUncert) {

        // Inputs are cloned here and getters return clones, so the stored measures are never
        // shared with callers.
        this.longitude = lon == null ? new Longitude() : lon.clone();

        this.latitude = lat == null ? new Latitude() : lat.clone();

        this.distance = dist == null ? new Distance() : dist.clone();

        this.longitudeUncertainty = longUncert == null ? new Longitude() : longUncert
                .clone();
        this.latitudeUncertainty = latUncert == null ? new Latitude() : latUncert.clone();

        if (distUncert != null) {
            this.distanceUncertainty = distUncert.clone();
        } else { // use 0 of same units as distance
            // The default uncertainty is zero in the same units as the distance.
            DistanceUnits units = (this.distance == null ? DistanceUnits.METER
                    : distance.getUnits());
            this.distanceUncertainty = new Distance("0.0", units);
        }

        if (tz != null) {
            this.timeZone = (TimeZone) tz.clone();
        } else {
            // use a rough guess for the timezone, based on the longitude
            int hours = (int) Math.floor(this.longitude.toUnits(ArcUnits.HOUR)
                    .doubleValue());
            // Longitudes are held from 0 to 24 hours, so a western one (12 hours and up) gives
            // a negative offset.
            if (hours >= 12)
                hours -= 24;
            StringBuilder tzCode = new StringBuilder(hours < 0 ? "GMT-" : "GMT+");
            if (Math.abs(hours) < 10)
                tzCode.append('0');
            tzCode.append(Math.abs(hours)).append(":00");
            this.timeZone = TimeZone.getTimeZone(tzCode.toString());
        }
    }

    /**
     * 
     * @param longitude
     *            If null, then 0 is used as a default.
     * @param latitude
     *            If null, then 0 is used as a default.
     * @param distance
     *            If null, then 0 is used as a default.
     * @param timeZone
     *            If null, then the time zone is guessed based on the given
     *            longitude.
     */
    public EarthPosition(Longitude longitude, Latitude latitude, Distance distance,
            TimeZone timeZone) {
        this(longitude, latitude, distance, timeZone, null, null, null);
    }

    /**
     * @param longitude
     *            If null, then 0 is used as a default.
     * @param latitude
     *            If null, then 0 is used as a default.
     * @param timeZone
     *            If null, then the time zone is guessed based on the given
     *            longitude.
     */
    public EarthPosition(Longitude longitude, Latitude latitude, TimeZone timeZone) {
        this(longitude, latitude, null, timeZone, null, null, null);
    }

    /** Constructs an EarthPosition at zero longitude, latitude, and distance. */
    public EarthPosition() {
        this(null, null, null, null, null, null, null);
    }

    /**
     * These shared instances are built once at class load and handed out only as copies by VLA()
     * and GBT().
     */
    private static final EarthPosition VLA = new EarthPosition(
            Longitude.parse("-107d 37' 03.819\""), Latitude.parse("34d 04' 43.497\""),
            new Distance("2124.0", DistanceUnits.METER), TimeZone
                    .getTimeZone("America/Denver"));

    private static final EarthPosition GBT = new EarthPosition(
            Longitude.parse("-79d 50' 23.406\""), Latitude.parse("38d 25' 59.236\""),
            new Distance("807.43", DistanceUnits.METER), TimeZone.getTimeZone("EST5EDT"));

    /**
     * Get the center (i.e. (0,0,0)) of a VLA point on the earth.
     * 
     * @return a copy of the location for the VLA element (0,0,0)
     */
    public static EarthPosition VLA() {
        // A copy is returned so callers cannot alter the shared constant.
        return VLA.clonePosition();
    }

    /**
     * Get the GBT center point.
     * 
     * @return a copy of the GBT center position.
     */
    public static EarthPosition GBT() {
        return GBT.clonePosition();
    }

    @Override
    public Longitude getLongitude() {
        return longitude.clone();
    }

    @Override
    public Latitude getLatitude() {
        return latitude.clone();
    }

    @Override
    public Distance getDistance() {
        return distance.clone();
    }

    /** Get the timezone associated with the geo-location. */
    public TimeZone getTimeZone() {
        return (TimeZone) timeZone.clone();
    }

    @Override
    public Longitude getLongitudeUncertainty() {
        return longitudeUncertainty.clone();
    }

    @Override
    public Latitude getLatitudeUncertainty() {
        return latitudeUncertainty.clone();
    }

    @Override
    public Distance getDistanceUncertainty() {
        return distanceUncertainty.clone();
    }

    /**
     * Get the angular separation on the sky between this position and the given
     * position. The result will be a value in the range [0,180].
     * 
     * @param other
     *            the position to calculate the separation to.
     * @return the non-negative angular separation in the angular range of
     *         [0,180] degrees.
     */
    @Override
    public Angle getAngularSeparation(SphericalPosition other) {
        // Distances and uncertainties play no part in the separation.
        return calculateAngularSeparation(getLatitude(), other.getLatitude(),
                getLongitude(), other.getLongitude());
    }

    /**
     * This method returns the angular separation between the two sets of
     * coordinates [latitude1, longitude1] and [latitude2, longitude2].
     * 
     * @param latitude1
     * @param latitude2
     * @param longitude1
     * @param longitude2
     * @return the angular separation between the two points.
     */
    public static Angle calculateAngularSeparation(Latitude latitude1,
            Latitude latitude2, Longitude longitude1, Longitude longitude2) {

        // When sqrtA exceeds this, the result is taken as pi. This keeps Math.asin away from
        // values that rounding pushed to or past 1, which would give NaN.
        final double ALMOST_ONE = 1.0 - Math.ulp(1.0);

        Angle answer;

        // test for same longitude (i.e. points on a great-circle)
        if (longitude1.compareTo(longitude2) == 0) {
            answer = latitude1.toAngle().subtract(latitude2.toAngle()).convertToMinAbsValueNormal();
            if (answer.getValue().signum() < 0) {
                // Negating keeps the answer in the promised range of 0 to 180 degrees.
                answer.negate();
            }
            return answer;
        }

        // one point is at the pole (i.e. the latitude is 90):
        if (latitude1.isPole() || latitude2.isPole()) {
            answer = latitude1.toAngle().subtract(latitude2.toAngle()).convertToMinAbsValueNormal();
            if (answer.getValue().signum() < 0) {
                answer.negate();
            }
            return answer;
        }

        // both points are on the equator:
        if (latitude1.isEquator() && latitude2.isEquator()) {
            // On the equator the separation is the longitude difference, made non-negative.
            answer = longitude1.toAngle().subtract(longitude2.toAngle()).convertToMinAbsValueNormal();
            if (answer.getValue().signum() < 0) {
                answer.negate();
            }
            return answer;
        }

        // normal case:

        BigDecimal lat1 = latitude1.toUnits(ArcUnits.RADIAN);

        BigDecimal lat2 = latitude2.toUnits(ArcUnits.RADIAN);

        BigDecimal lon1 = longitude1.toUnits(ArcUnits.RADIAN);

        BigDecimal lon2 = longitude2.toUnits(ArcUnits.RADIAN);

        // Haversine formula:
        //
        // d = 2 * asin( sqrt(sin((lat1-lat2)/2)^2
        // + cos(lat1)*cos(lat2)*sin((lon1-lon2)/2)^2))

        BigDecimal temp = lat2.subtract(lat1).divide(BD2, MathUtil.MC_INTERM_CALCS);
        // sin squared of half the latitude difference.
        BigDecimal sinSqLat = BigDecimal.valueOf(Math.sin(temp.doubleValue()));
        sinSqLat = sinSqLat.multiply(sinSqLat);// square it

        temp = lon2.subtract(lon1).divide(BD2, MathUtil.MC_INTERM_CALCS);
        BigDecimal sinSqLon = BigDecimal.valueOf(Math.sin(temp.doubleValue()));
        sinSqLon = sinSqLon.multiply(sinSqLon);// square it

        BigDecimal cosLat1 = new BigDecimal(Math.cos(lat1.doubleValue()));

        BigDecimal cosLat2 = new BigDecimal(Math.cos(lat2.doubleValue()));

        // Worked example: both latitudes 60 degrees, longitudes 180 degrees apart. Then a = 0 +
        // 0.5*0.5*1 = 0.25, sqrtA = 0.5, and d = 2*asin(0.5) = pi/3, i.e. 60 degrees across the
        // pole.
        BigDecimal a = cosLat1.multiply(cosLat2).multiply(sinSqLon).add(sinSqLat);

        double sqrtA = Math.sqrt(a.doubleValue());

        // Nearly antipodal points give sqrtA close to 1.
        double sepRad = (sqrtA > ALMOST_ONE ? Math.PI : 2.0 * Math.asin(sqrtA));

        BigDecimal separationRadians = BigDecimal.valueOf(sepRad);

        answer = new Angle(separationRadians, ArcUnits.RADIAN);

        return answer;
    }

    /**
     * Calculates the radial velocity of this location towards the target
     * "skyPosition" as seen from this point on the surface of the earth, in
     * the given reference frame.
     * 
     * <p>
     * Depending on the reference frame, the result is made up of:
     * <ul>
     * <li>the earth rotation towards the object (i.e. Drverot)
     * <li>the revolution of the earth around the sun or the solar system
     * barycenter, projected towards the object
     * <li>a further correction to a larger scale reference frame (i.e.
     * Drvlsrk, Drvlsrd, Drvgalc, or Drvlg)
     * </ul>
     * </p>
     * 
     * @param skyPosition
     *            the target object towards which the velocity is calculated
     * @param calcTime
     *            the calendar date and time (UTC) for the calculation.
     * @param referenceFrame
     *            the reference frame used for the output radial velocity:
     *            <ul>
     *            <li>UNKNOWN, COSMIC_MICROWAVE_BACKGROUND: not supported; an
     *            exception is thrown.
     *            <li>TOPOCENTRIC: no correction is calculated.
     *            <li>GEOCENTRIC: the earth's rotation only.
     *            <li>BARYCENTRIC: the rotation plus the earth's motion
     *            relative to the solar system barycenter.
     *            <li>HELIOCENTRIC: the rotation plus the earth's motion
     *            relative to the sun.
     *            <li>LSR_KINEMATIC, LSR_DYNAMIC: the heliocentric value plus
     *            the solar motion relative to the kinematic or dynamical local
     *            standard of rest.
     *            <li>GALACTOCENTRIC: the dynamical LSR value plus the galactic
     *            rotation.
     *            <li>LOCAL_GROUP: the dynamical LSR value plus the motion
     *            relative to the local group.
     *            </ul>
     * @return the calculated velocity.
     * @throws IllegalArgumentException
     *             if referenceFrame is one of the two unsupported values (see
     *             documentation above)
     * @throws CoordinateConversionException
     *             if there is a problem converting 'skyPosition' to the
     *             equatorial J2000 coordinates needed for this calculation
     */
    public LinearVelocity calcVelocityRelativeTo(SkyPosition skyPosition, Date calcTime,
            VelocityFrame referenceFrame) throws CoordinateConversionException {

        // This starts at zero, which is what TOPOCENTRIC returns.
        LinearVelocity velocity = new LinearVelocity();

        // step 0: reject the reference frames that are not supported:
        if (referenceFrame.equals(VelocityFrame.UNKNOWN)
                || referenceFrame.equals(VelocityFrame.COSMIC_MICROWAVE_BACKGROUND)) {
            throw new IllegalArgumentException("The referenceFrame '" + referenceFrame
                    + "' is one of two unsupported values (see javadoc).");
        }

        if (!referenceFrame.equals(VelocityFrame.TOPOCENTRIC)) {

            // One LST serves both the coordinate conversion and the rotation term, so both refer
            // to the same instant.
            LocalSiderealTime lst = getLocalSiderealTime().setSolarTime(calcTime);

            // STEP 1: convert 'skyPosition' to equatorial J2000, if needed
            SkyPosition j2000Position = skyPosition;

            if (!skyPosition.getCoordinateSystem().equals(CelestialCoordinateSystem.EQUATORIAL)) {
                // The conversion needs this observer and the time, passed via lst.
                j2000Position = skyPosition.toPosition(CelestialCoordinateSystem.EQUATORIAL,
                        Epoch.J2000, this, lst);
            }

            // STEP 2: prepare the position for the SLALIB routines (radians)

            AngleDR j2000Pos = new AngleDR(j2000Position.getLongitude(calcTime)
                    .toUnits(ArcUnits.RADIAN).doubleValue(), j2000Position
                    .getLatitude(calcTime).toUnits(ArcUnits.RADIAN).doubleValue());

            // STEP 3: precess coordinates from J2000 to the calculation date
            BigDecimal epochStart = new BigDecimal(2000L);
            JulianDate jd = new JulianDate(calcTime);
            BigDecimal epochEnd = jd.toEpoch();
            // Drverot and the revolution term use the position of date. The LSR and galactic
            // routines below take the J2000 position j2000Pos.
            AngleDR precessedPos = SLALIB.Preces("FK5",
                    epochStart.doubleValue(), // starting epoch
                    epochEnd.doubleValue(), // ending epoch
                    j2000Pos);

            // STEP 4: the earth's rotation towards the target
            double obsLatRadians = latitude.toAngle().toUnits(ArcUnits.RADIAN).doubleValue();

            // local sidereal time as an angle
            double lstRadians = lst.toTimeOfDay().toAngle().toUnits(ArcUnits.RADIAN)
                    .doubleValue();

            // Drverot returns km/s, and a positive value means receding from the target.
            BigDecimal earthRotation = BigDecimal.valueOf(SLALIB.Drverot(obsLatRadians,
                    precessedPos, lstRadians));
            velocity.set(earthRotation, LinearVelocityUnits.KILOMETERS_PER_SECOND);

            // STEP 5: the revolution around the sun (or barycenter) and the
            // larger scale motions
            boolean HELIO = true;
            boolean BARY = false;
            switch (referenceFrame) {
            case GEOCENTRIC:
                // the earth's rotation only
                break;
            case BARYCENTRIC:
                velocity.add(calcRevolutionVelocityToward(precessedPos, calcTime, BARY));
                break;
            default:
                // Every frame that reaches this branch builds on the heliocentric value.
                velocity.add(calcRevolutionVelocityToward(precessedPos, calcTime, HELIO));
                double kms = 0.0;
                // Each frame adds its large-scale correction in km/s to the heliocentric value. A
                // frame that needs none leaves kms at 0.
                switch (referenceFrame) {
                case HELIOCENTRIC:
                    break;
                case LSR_KINEMATIC:
                    kms = SLALIB.Drvlsrk(j2000Pos);
                    break;
                case LSR_DYNAMIC:
                    kms = SLALIB.Drvlsrd(j2000Pos);
                    break;
                case GALACTOCENTRIC:
                    kms = SLALIB.Drvlsrd(j2000Pos) + SLALIB.Drvgalc(j2000Pos);
                    break;
                case LOCAL_GROUP:
                    kms = SLALIB.Drvlsrd(j2000Pos) + SLALIB.Drvlg(j2000Pos);
                    break;
                // These frames were handled or rejected earlier. They are listed so that any new
                // enum constant falls through to default.
                case TOPOCENTRIC:
                case GEOCENTRIC:
                case BARYCENTRIC:
                case COSMIC_MICROWAVE_BACKGROUND:
                case UNKNOWN:
                    throw new RuntimeException(
                            "PROGRAMMER ERROR: should not have encountered refrenceFrame"
                                    + referenceFrame);
                default:
                    throw new RuntimeException("PROGRAMMER ERROR: unrecognized refrenceFrame"
                            + referenceFrame);
                }
                velocity.add(new LinearVelocity(BigDecimal.valueOf(kms),
                        LinearVelocityUnits.KILOMETERS_PER_SECOND));
            }
        }
        return velocity;
    }
    


    private static final LinearVelocityUnits AU_PER_SEC = LinearVelocityUnits.from(
        DistanceUnits.ASTRONOMICAL_UNIT, TimeUnits.SECOND);

    /**
     * This method calculates the revolution component of the radial velocity,
     * i.e. the earth's orbital velocity projected onto the direction of the
     * given position.
     * 
     * @param positionOfDate
     *            the position at the "of date" equinox
     * @param calcDate
     *            the UTC date of the calculation
     * @param useHelio
     *            true for the heliocentric velocity of the earth, false for
     *            the barycentric velocity
     * @return the velocity, in AU per second.
     */
    static public LinearVelocity calcRevolutionVelocityToward(AngleDR positionOfDate,
            Date calcDate, boolean useHelio) {

        // A non-positive equinox asks Evp for vectors referred to the mean equinox of date,
        // matching the precessed position.
        double deqx = 0;

        double evpDate = getEvpDate(calcDate);

        double[] barycentricPosition = new double[3];
        double[] barycentricVelocity = new double[3];
        double[] heliocentricPosition = new double[3];
        double[] heliocentricVelocity = new double[3];
        // Evp writes its results into these arrays, in the order barycentric velocity, barycentric
        // position, heliocentric velocity, heliocentric position.
        SLALIB.Evp(evpDate, deqx,
        // barycentric
                barycentricVelocity, barycentricPosition,
                // heliocentric
                heliocentricVelocity, heliocentricPosition);

        double[] earthVelocityVector = (useHelio ? heliocentricVelocity
                : barycentricVelocity);

        // angle to unit spherical vector:
        double[] skyPositionVector = SLALIB.Dcs2c(positionOfDate);

        // negated dot product of the earth velocity and the direction vector
        double dotProduct = 0.0;
        for (int i = 0; i < 3; i++) {
            // The dot product is negated so that earth motion toward the source counts as a
            // negative (approaching) velocity.
            dotProduct += -earthVelocityVector[i] * skyPositionVector[i];
        }

        // magnitude of the direction vector:
        double directionVectorMagnitude = 0.0;
        for (int i = 0; i < 3; i++) {
            // square:
            directionVectorMagnitude += skyPositionVector[i] * skyPositionVector[i];
        }
        // Dcs2c yields a unit vector, so this is about 1. Dividing by it only guards against
        // rounding.
        directionVectorMagnitude = Math.sqrt(directionVectorMagnitude);

        double directionalVelocity = dotProduct / directionVectorMagnitude;
        // The result is in AU per second, not km/s.
        return new LinearVelocity(BigDecimal.valueOf(directionalVelocity), AU_PER_SEC);
    }

    /**
     * Converts the given (UTC) date into a TT modified Julian date, for use as
     * input to SLALIB's Evp routine.
     */
    private static double getEvpDate(Date javaDate) {
        JulianDate jd = new JulianDate(javaDate);
        double utcMjd = jd.modifiedValue().doubleValue();

        // TT - UTC, in seconds
        double ttMinusUtc = SLALIB.Dtt(utcMjd);
        // Adding TT minus UTC turns the UTC date into TT, which is the time scale Evp expects. The
        // add changes jd itself.
        jd.add(new TimeDuration(Double.toString(ttMinusUtc), TimeUnits.SECOND));
        // return the modified julian date as a 'double' used for input to slalib routines
        return jd.modifiedValue().doubleValue();
    }

    /**
     * This method returns the local sidereal time for the longitude of this
     * earth position.
     * 
     * @return a new object representing the local sidereal time
     */
    public LocalSiderealTime getLocalSiderealTime() {
        // A new object is created on each call, so callers may set its time without affecting this
        // position.
        return new LocalSiderealTime(null, longitude, timeZone);
    }

    /**
     * This method returns this position's parallactic angle for the given
     * coordinates and time.
     * 
     * @param rightAscension
     * @param declination
     * @param dateTime
     *            the date and time used for determining the hour angle of the
     *            object with the given sky-coordinates.
     * @return the parallactic angle, in radians.
     */
    public Angle getParallacticAngle(Longitude rightAscension, Latitude declination,
            Date dateTime) {

        // The hour angle of the target at dateTime, as seen from this longitude.
        Longitude hourAngle = getLocalSiderealTime().setSolarTime(dateTime).getHourAngle(
                rightAscension);

        // Same algorithm as SLALIB's parallactic angle routine.
        Angle phi = latitude.toAngle();
        Angle ha = hourAngle.toAngle();
        Angle dec = declination.toAngle();

        // The parallactic angle is atan2(cos(phi) sin(H), sin(phi) cos(dec) - cos(phi) sin(dec)
        // cos(H)).
        double cp = phi.cosine();
        double sqsz = cp * ha.sine();
        double cqsz = phi.sine() * dec.cosine() - cp * dec.sine() * ha.cosine();

        // avoid atan2(0, 0)
        if (sqsz == 0.0 && cqsz == 0.0)
            cqsz = 1.0;
        double slPA = Math.atan2(sqsz, cqsz);

        // The result lies in the range -pi to pi.
        return new Angle(BigDecimal.valueOf(slPA), ArcUnits.RADIAN);
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append(this.longitude).append("+/-").append(this.longitudeUncertainty);
        buff.append(',');
        buff.append(this.latitude).append("+/-").append(this.latitudeUncertainty);
        buff.append(',');
        buff.append(this.distance).append("+/-").append(this.distanceUncertainty);
        buff.append(',');
        buff.append(this.timeZone.toString());
        return buff.toString();
    }

    // ----------
    // cloneable methods:
    // ----------

    /**
     * Clones this position without throwing a {@link
     * CloneNotSupportedException}.
     * 
     * @return a copy of this position.
     */
    @Override
    public EarthPosition clonePosition() {
        EarthPosition clone = null;

        try {
            // Object.clone copies field references, so each mutable field is replaced below to
            // avoid sharing with the original.
            clone = (EarthPosition) super.clone();

            clone.longitude = this.longitude.clone();
            clone.latitude = this.latitude.clone();
            clone.distance = this.distance.clone();

            clone.longitudeUncertainty = this.longitudeUncertainty.clone();
            clone.latitudeUncertainty = this.latitudeUncertainty.clone();
            clone.distanceUncertainty = this.distanceUncertainty.clone();

            clone.timeZone = (TimeZone) this.timeZone.clone();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        return clone;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Delegates to clonePosition, so this never actually throws CloneNotSupportedException.
        return clonePosition();
    }

    // -----
    // equals (and hashcode) methods:
    // -----

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (obj == null || obj.getClass() != getClass())
            return false;

        EarthPosition other = (EarthPosition) obj;

        // the time zone is not compared
        boolean answer = (other.longitude.equals(this.longitude)
                && other.latitude.equals(this.latitude)
                && other.distance.equals(this.distance)
                && other.longitudeUncertainty.equals(this.longitudeUncertainty)
                && other.latitudeUncertainty.equals(this.latitudeUncertainty) && other.distanceUncertainty
                .equals(this.distanceUncertainty));
        return answer;
    }

    @Override
    public int hashCode() {
        // This combines exactly the six fields that equals compares.
        int result = 17;
        result = 37 * result + this.longitude.hashCode();
        result = 37 * result + this.latitude.hashCode();
        result = 37 * result + this.distance.hashCode();
        result = 37 * result + this.longitudeUncertainty.hashCode();
        result = 37 * result + this.latitudeUncertainty.hashCode();
        result = 37 * result + this.distanceUncertainty.hashCode();
        return result;
    }
}
