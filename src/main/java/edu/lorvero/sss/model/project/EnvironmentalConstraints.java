/*
 * Holds the weather and sun-related limits on when an observation may run: maximum wind speed,
 * maximum troposphere (Api) and ionosphere phase, minimum solar separation, minimum elevation,
 * maximum opacity, and sunrise and sunset avoidance. Each limit has a sentinel default that means
 * no constraint; the has...Constraint methods compare against that sentinel. The private XML
 * accessors write a value only when a constraint exists and restore the sentinel when an element
 * is absent. Static helpers give suggested per-band wind and phase limits, and a lazily loaded XML
 * table, shared by all instances, gives suggested solar separations per band and configuration.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.astronomy.SolarSystemBodyPosition;
import edu.lorvero.sss.astronomy.SolarSystemBodyPositionName;
import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.geom.SphericalPosition;
import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.LocalSiderealTimeInterval;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.TelescopeConfiguration;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@XmlAccessorType(XmlAccessType.NONE)
public class EnvironmentalConstraints implements Cloneable {

    private static final Logger log = LoggerFactory
            .getLogger(EnvironmentalConstraints.class);    
    
    /**
     * Suggested Api phase for bands without an entry; at 175 it is below the 180 sentinel, so
     * applying it counts as a real constraint.
     */
    public static final BigDecimal MAX_PHASE = new BigDecimal("175.0");
    /**
     * Suggested wind limit for bands without an entry; at 100 m/s it is below the 200 m/s
     * sentinel, so applying it counts as a constraint.
     */
    public static final BigDecimal MAX_WIND = new BigDecimal("100.0");

    /**
     * Sentinel for both phase limits: a limit of 180 degrees or more means no constraint.
     */
    private static final BigDecimal NO_MAX_PHASE = new BigDecimal("180.0");
    /**
     * Sentinel for wind speed: 200 m/s or more means no constraint.
     */
    private static final BigDecimal NO_MAX_WIND = new BigDecimal("200.0");

    /**
     * Sentinel for solar separation: any value above -1 degrees, including 0, counts as a
     * constraint.
     */
    private static final BigDecimal NO_MIN_SOLAR_SEP = new BigDecimal("-1");

    private static final BigDecimal NO_MAX_OPACITY =
        MathUtil.POSITIVE_INFINITY;
    
    /**
     * Floor for the minimum elevation; a lower requested value resets to this one.
     */
    private static final BigDecimal ANTENNA_MIN_ELEV =
        new BigDecimal("8.0");

    /**
     * Mutable Angle and LinearVelocity fields are changed in place by the reset methods, which is
     * why clone gives each copy its own instances.
     */
    private LinearVelocity windSpeedMax = new LinearVelocity();

    private Angle tropospherePhaseMax = new Angle();

    private Angle ionospherePhaseMax = new Angle();

    private Angle solarSepMin = new Angle();

    /** Never lower than the antenna's minimum elevation. */
    private Angle elevationMin = new Angle();

    /** Infinite when there is no opacity constraint. */
    private BigDecimal opacityMax;

    private boolean avoidSunrise;
    private boolean avoidSunset;

    public EnvironmentalConstraints() {
        // Every field is set through the reset methods here, so a new object starts with no
        // constraints except the 8-degree elevation floor.
        privateReset();
    }

    /**
     * Resets every constraint to its default. Called by the
     * constructor and by the public reset().
     */
    private void privateReset() {
        resetMaxAllowableWindSpeed();
        resetMaxAllowableApi();
        resetMaxAllowableIonospherePhase();
        resetMinAllowableSolarSeparation();
        resetMinAllowableElevation();
        resetMaxAllowableOpacity();
        resetAvoidSunrise();
        resetAvoidSunset();
    }

    /**
     * Resets all environmental constraints to their defaults.
     */
    public void reset() {
        privateReset();
    }

    public LinearVelocity getMaxAllowableWindSpeed() {
        // Returns the live object, not a copy, so a caller that changes it changes this
        // constraint.
        return windSpeedMax;
    }

    public final void resetMaxAllowableWindSpeed() {
        windSpeedMax.set(
            NO_MAX_WIND, LinearVelocityUnits.METERS_PER_SECOND);
    }

    public boolean hasWindSpeedConstraint() {
        // Example: the default 200 m/s is not below 200, so false; after setting 15 m/s, true.
        return windSpeedMax.toUnits(LinearVelocityUnits.METERS_PER_SECOND)
                .compareTo(NO_MAX_WIND) < 0;
    }

    public static LinearVelocity getMaxWindForEvlaReceiver(
            String evlaBandCode) {

        LinearVelocityUnits u = LinearVelocityUnits.METERS_PER_SECOND;

        // Example: "Ku" gives 10 m/s; any code not listed, including the "Any" passed for a null
        // band, gives MAX_WIND.
        switch (evlaBandCode) {
            case "Q" :
                return new LinearVelocity("5.0", u);
            case "Ka" :
                return new LinearVelocity("6.0", u);
            case "K" :
                return new LinearVelocity("7.0", u);
            case "Ku" :
                return new LinearVelocity("10.0", u);
            case "X" :
                return new LinearVelocity("15.0", u);
            default :
                return new LinearVelocity(MAX_WIND, u);
        }
    }

    public static LinearVelocity getMaxWindForEvlaReceiver(
            ReceiverBand evlaReceiver) {

        // A null band maps to "Any", which falls through to the default case, so the String switch
        // never receives null from this path.
        return getMaxWindForEvlaReceiver(
            evlaReceiver == null ? "Any" : evlaReceiver.getDisplayName());
    }

    public Angle getMaxAllowableApi() {
        return tropospherePhaseMax;
    }

    public final void resetMaxAllowableApi() {
        tropospherePhaseMax.set(NO_MAX_PHASE, ArcUnits.DEGREE);
    }

    public boolean hasApiConstraint() {
        // The angle is brought into positive normal form before the comparison, so the check works
        // on the normalized value rather than on the stored one.
        return tropospherePhaseMax.convertToPositiveNormal()
                .toUnits(ArcUnits.DEGREE)
                .compareTo(NO_MAX_PHASE) < 0;
    }

    public static Angle getMaxApiForEvlaReceiver(
        String evlaBandCode) {

        ArcUnits u = ArcUnits.DEGREE;

        // Example: "C" gives 45 degrees; bands not listed fall back to MAX_PHASE, 175 degrees.
        switch (evlaBandCode) {
            case "Q" :
                return new Angle("5.0", u);
            case "Ka" :
                return new Angle("7.0", u);
            case "K" :
                return new Angle("10.0", u);
            case "Ku" :
                return new Angle("15.0", u);
            case "X" :
                return new Angle("30.0", u);
            case "C" :
                return new Angle("45.0", u);
            case "S" :
                return new Angle("60.0", u);
            default :
                return new Angle(MAX_PHASE, u);
        }
    }

    public static Angle getMaxApiForEvlaReceiver(
        ReceiverBand evlaReceiver) {

        return getMaxApiForEvlaReceiver(
            evlaReceiver == null ? "Any" : evlaReceiver.getDisplayName());
    }

    public Angle getMaxAllowableIonospherePhase() {
        return ionospherePhaseMax;
    }

    public final void resetMaxAllowableIonospherePhase() {
        ionospherePhaseMax.set(
            NO_MAX_PHASE, ArcUnits.DEGREE);
    }

    public boolean hasIonosphereConstraint() {
        // Same test as hasApiConstraint, against the same 180-degree sentinel.
        return ionospherePhaseMax.convertToPositiveNormal().toUnits(
            ArcUnits.DEGREE).compareTo(NO_MAX_PHASE) < 0;
    }

    public Angle getMinAllowableSolarSeparation() {
        return solarSepMin;
    }

    public final void resetMinAllowableSolarSeparation() {
        solarSepMin.set(NO_MIN_SOLAR_SEP, ArcUnits.DEGREE);
    }

    public boolean hasSolarSeparationConstraint() {
        // Example: the default -1 gives false; a value of 0 or 5 degrees gives true.
        return solarSepMin.toUnits(
                ArcUnits.DEGREE).compareTo(NO_MIN_SOLAR_SEP) > 0;
    }

    /**
     * Checks the sun's separation from each source against the
     * minimum allowable solar separation.
     *
     * @param lstStartTime An LST timestamp showing the requested
     *        start time.
     * @param sourcePositions The sky position of each source in the
     *        project or in the observation.
     *
     * @return false when any source is closer to the sun than the
     *         minimum allowable solar separation, true otherwise.
     */
    public boolean isSunSeparationAboveMinimum(
        LocalSiderealTime lstStartTime, List<SphericalPosition> sourcePositions) {

        // Starts true, so an empty source list yields true.
        boolean above = true;

        Angle minAngle = getMinAllowableSolarSeparation();

        // The sun check runs only when this guard holds; hasMinimumElevationConstraint always
        // returns true, so in practice the loop always runs.
        if (hasMinimumElevationConstraint()) {
            SolarSystemBodyPosition sunPosition =
                new SolarSystemBodyPosition(SolarSystemBodyPositionName.SUN);


            // Each source is compared with the sun's separation at the requested start date; the
            // loop stops at the first source closer than the minimum.
            for (int i = 0; i < sourcePositions.size(); i++) {
                SphericalPosition sphePos = sourcePositions.get(i);

                Angle diffAngle = sunPosition.getAngularSeparation(
                    sourcePositions.get(i), lstStartTime.toDate());

                // Both angles are normalized before comparison so they are compared on the same
                // range.
                if (diffAngle.normalize().
                        compareTo(minAngle.normalize()) < 0) {
                    above = false;
                    break;
                }
            }
        }

        return above;
    }

    public Angle getMinAllowableElevation() {
        return elevationMin;
    }

    public void setMinAllowableElevation(Angle newElevationMin) {

        // A null argument is ignored and leaves the current minimum unchanged.
        if (newElevationMin == null) {
            return;
        }

        // Example: 5 degrees is below the 8-degree floor, so the minimum resets to 8; exactly 8
        // degrees compares equal and is stored as given.
        if (new Angle(ANTENNA_MIN_ELEV, ArcUnits.DEGREE)
            .compareTo(newElevationMin) > 0) {

            resetMinAllowableElevation();
        }
        else {
            // Keeps the passed Angle itself rather than a copy, so the caller and this object
            // share it, and a later reset changes that shared object.
            elevationMin = newElevationMin;
        }
    }

    public final void resetMinAllowableElevation() {
        elevationMin.set(ANTENNA_MIN_ELEV, ArcUnits.DEGREE);
    }

    public boolean hasMinimumElevationConstraint() {
        // Always true because the antenna floor applies even with no user value.
        return true;
    }

    public double getMaxAllowableOpacity() {
        return opacityMax.doubleValue();
    }
    
    public void setMaxAllowableOpacity(double newMax) {
        // BigDecimal.valueOf throws NumberFormatException for infinite or NaN doubles, so the
        // no-limit state is reached only through resetMaxAllowableOpacity or setMaxOpacity(null).
        opacityMax = BigDecimal.valueOf(newMax);
    }

    public void resetMaxAllowableOpacity() {
        opacityMax = NO_MAX_OPACITY;

    }

    public boolean hasOpacityConstraint() {
        // The limit counts as a constraint unless the stored value converts to an infinite double,
        // as the NO_MAX_OPACITY sentinel is tested to do.
        return !MathUtil.doubleValueIsInfinite(opacityMax);
    }    
            
    @XmlElement
    public boolean getAvoidSunrise() {
        return avoidSunrise;
    }

    public void setAvoidSunrise(boolean avoid) {
        avoidSunrise = avoid;
    }

    public final void resetAvoidSunrise() {
        avoidSunrise = false;
    }

    /**
     * When sunrise is to be avoided, checks that the execution range
     * does not overlap the approximate sunrise window at the VLA.
     *
     * @param lstStartTime An LST timestamp showing the requested
     * start time.
     * @param lstEndTime An LST timestamp showing the end
     * time.
     * @return false if sunrise is to be avoided and the execution
     * range overlaps the approximate sunrise window, true otherwise.
     */
    public boolean validSunriseFit(
        LocalSiderealTime lstStartTime, LocalSiderealTime lstEndTime) {

        // Starts true, so when sunrise is not avoided the check always passes.
        boolean validStart = true;

        if (getAvoidSunrise()) {

            SolarSystemBodyPosition sunPosition =
                new SolarSystemBodyPosition(SolarSystemBodyPositionName.SUN);

            LocalSiderealTimeInterval executionRange = new LocalSiderealTimeInterval(
                lstStartTime, lstEndTime);

            // The rise time is computed for the VLA site on the date of the requested start.
            LocalSiderealTime approxTimeRise = sunPosition.getApproxTimeRise(
                EarthPosition.VLA(), lstStartTime.toDate());

            LocalSiderealTimeInterval approxTimeRiseInterval =
                getApproxSunRiseOrSetInterval(approxTimeRise);

            // Any overlap with the window from 10 minutes before to 60 minutes after sunrise
            // rejects the range.
            if (executionRange.overlaps(approxTimeRiseInterval)) {
                validStart = false;
            }
        }

        return validStart;
    }

    @XmlElement
    public boolean getAvoidSunset() {
        return avoidSunset;
    }

    public void setAvoidSunset(boolean avoid) {
        avoidSunset = avoid;
    }

    public final void resetAvoidSunset() {
        avoidSunset = false;
    }

    /**
     * When sunset is to be avoided, checks that the execution range
     * does not overlap the approximate sunset window at the VLA.
     *
     * @param lstStartTime An LST timestamp showing the requested
     * start time.
     * @param lstEndTime An LST timestamp showing the end
     * time.
     * @return false if sunset is to be avoided and the execution
     * range overlaps the approximate sunset window, true otherwise.
     */
    public boolean validSunsetFit(
        LocalSiderealTime lstStartTime, LocalSiderealTime lstEndTime) {

        // Mirrors validSunriseFit, but uses the approximate sunset time.
        boolean valid = true;

        if (getAvoidSunset()) {

            SolarSystemBodyPosition sunPosition =
                new SolarSystemBodyPosition(SolarSystemBodyPositionName.SUN);

            LocalSiderealTimeInterval executionRange = new LocalSiderealTimeInterval(
                lstStartTime, lstEndTime);

            // The set time is computed for the VLA site on the date of the requested start.
            LocalSiderealTime approxTimeSet = sunPosition.getApproxTimeSet(
                EarthPosition.VLA(), lstStartTime.toDate());

            LocalSiderealTimeInterval approxTimeSetInterval =
                getApproxSunRiseOrSetInterval(approxTimeSet);

            if (executionRange.overlaps(approxTimeSetInterval)) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Builds the LST interval from ten minutes before to sixty
     * minutes after the given approximate event time.
     *
     * @param approxTime The approximate time of an event such as
     * sunrise or sunset.
     * @return The interval around the event.
     */
    private LocalSiderealTimeInterval getApproxSunRiseOrSetInterval(
        LocalSiderealTime approxTime) {

        // Works on clones so the caller's approxTime is left untouched by the subtraction and the
        // addition.
        LocalSiderealTime earlyApproxTimeRise =
            approxTime.clone().subtractSidereal(TimeDuration.parse("10m"));

        // Example: an event at 06:00 LST gives an interval from 05:50 to 07:00 LST.
        LocalSiderealTime lateApproxTimeRise =
            approxTime.clone().addSidereal(TimeDuration.parse("60m"));

        return new LocalSiderealTimeInterval(
            earlyApproxTimeRise, lateApproxTimeRise);
    }

    /**
     * Sets both flags to the same value; use the separate setters to set them differently.
     */
    public void setAvoidSunriseAndSunset(boolean avoid) {
        avoidSunrise = avoid;
        avoidSunset = avoid;
    }

    /**
     * Looks up the suggested minimum solar separation in the table
     * loaded from SolarSeparationMinimums.xml.
     *
     * @param receiver The receiver band.
     * @param arrayConfig A.k.a. telescope configuration.
     * @return The suggested minimum solar separation, or an angle of
     * ten when the table has no entry.
     */
    public static Angle getSuggestedMinimumSolarSeparation(
        ReceiverBand receiver, TelescopeConfiguration arrayConfig) {

        // Loading is retried on each call until one read succeeds; every retry reuses the same
        // static map, so a partly read table stays in it and is added to.
        if (! successfulRead) {
            if (MIN_SOLAR_SEPS == null) {
                MIN_SOLAR_SEPS = new HashMap<>();
            }
            // Loading may fail; the default below is used then.
            new SolSepTableLoader().loadInto(MIN_SOLAR_SEPS);
        }

        Angle minSep = null;
        Map<TelescopeConfiguration, Angle> innerMap =
            MIN_SOLAR_SEPS.get(receiver);

        // A band with no entry, or a null band with no entry, gives a null inner map and falls
        // through to the default.
        if (innerMap != null) {
            minSep = innerMap.get(arrayConfig);
        }

        // The default is made with the single-argument Angle constructor, with whatever unit that
        // constructor applies.
        return minSep == null ? new Angle(BigDecimal.TEN) : minSep;
    }

    /**
     * Reads the solar separation table: each band element starts a
     * new map, which is filled by the config elements that follow it.
     */
    static class SolSepTableLoader extends DefaultHandler {

        /**
         * The map being filled; it is the shared static table passed in by loadInto.
         */
        private Map<ReceiverBand, Map<TelescopeConfiguration, Angle> > table;
        /**
         * The inner map of the most recent band element; config elements add to it, so each config
         * belongs to the band that precedes it.
         */
        private Map<TelescopeConfiguration, Angle> bandMap;

        void loadInto(Map<ReceiverBand, Map<TelescopeConfiguration, Angle>>
            table) {

            // Must be set before parsing, since startElement writes into it.
            this.table = table;

            URL tableFile =
                EnvironmentalConstraints.class.
                    getResource("SolarSeparationMinimums.xml");

            // A missing resource only logs a warning; successfulRead stays false, so the next
            // lookup tries again.
            if (tableFile != null) {
                SolSepTableLoader callbackTarget = this;
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser;
                try {
                    // External general and parameter entities are turned off, so parsing reads
                    // only the table resource itself.
                    factory.setFeature(
                        "http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature(
                        "http://xml.org/sax/features/external-parameter-entities", false);
                    parser = factory.newSAXParser();
                    parser.parse(tableFile.openStream(), callbackTarget);
                    // Set only after a complete parse; a failure leaves it false and any rows read
                    // so far stay in the table.
                    successfulRead = true;
                }
                catch (IOException | ParserConfigurationException | SAXException ex) {
                    // Only IO, parser setup and SAX errors are caught here; other runtime errors
                    // from the callbacks pass up to the caller.
                    log.warn("Trouble loading SolarSeparationMinimums.xml:",
                            ex);
                }
            }
            else {
                log.warn(
                    "URL for SolarSeparationMinimums.xml is null.");
            }
        }

        @Override
        public void startElement(
            String uri, String localName,
            String qName, Attributes attributes) throws SAXException {
            // Elements are matched by qualified name; any element other than band or config is
            // ignored.
            switch (qName) {
                case "band" : {
                    bandMap = new HashMap<>();
                    // Example: an id of Ku gives the name EVLA_Ku, which is then looked up with
                    // ReceiverBand.fromString.
                    String bandName =
                        "EVLA_" + attributes.getValue("id");
                    ReceiverBand band =
                        ReceiverBand.fromString(bandName);
                    // A repeated band id replaces the earlier inner map for that band.
                    table.put(band, bandMap);
                    break;
                }
                case "config" : {

                    String cfgName =
                        "VLA_" + attributes.getValue("id");
                    TelescopeConfiguration cfg =
                        TelescopeConfiguration.fromString(cfgName);

                    // The degrees attribute must be present and numeric; a missing one passes null
                    // to the BigDecimal constructor, which throws.
                    BigDecimal degrees = new BigDecimal(
                        attributes.getValue("degrees"));

                    Angle minAngle = new Angle(degrees);

                    // A config before any band element finds bandMap null, so the table must list
                    // a band before its configs.
                    bandMap.put(cfg, minAngle);

                    break;
                }
            }
        }
    }

    /** SOLAR SEPARATION TABLE DATA */
    private static Map<ReceiverBand,
                       Map<TelescopeConfiguration, Angle>>
        MIN_SOLAR_SEPS = null;
    
    /**
     * Static and shared by every instance; once true, later lookups skip loading.
     */
    private static boolean successfulRead = false;

    /** Persistence Access Methods ****************************/
    
    @XmlElement private BigDecimal getMaxWindSpeedMetersPerSec() {
        // Returns null when unconstrained, and JAXB omits a null element, so only real limits are
        // written.
        if (hasWindSpeedConstraint()) {
            return windSpeedMax.toUnits(
                LinearVelocityUnits.METERS_PER_SECOND).stripTrailingZeros();
        }
        else {
            return null;
        }
    }

    /**
     * A missing element arrives as null and restores the 200 m/s sentinel.
     */
    private void setMaxWindSpeedMetersPerSec(BigDecimal value) {
        if (value != null) {
            windSpeedMax.
                set(value, LinearVelocityUnits.METERS_PER_SECOND);
        }
        else {
            resetMaxAllowableWindSpeed();
        }
    }

    
    @XmlElement private BigDecimal getMaxApiDegrees() {
        // Uses the same normalized test as hasApiConstraint, but writes the raw stored degrees.
        if (hasApiConstraint()) {
            return tropospherePhaseMax.toUnits(
                ArcUnits.DEGREE).stripTrailingZeros();
        }
        else {
            return null;
        }
    }

    private void setMaxApiDegrees(BigDecimal value) {
        if (value != null) {
            tropospherePhaseMax.set(value, ArcUnits.DEGREE);
        }
        else {
            // A missing element restores the 180-degree sentinel.
            resetMaxAllowableApi();
        }
    }

    
    @XmlElement private BigDecimal getMaxIonosphereDegrees() {
        if (hasIonosphereConstraint()) {
            return ionospherePhaseMax.toUnits(
                ArcUnits.DEGREE).stripTrailingZeros();
        }
        else {
            return null;
        }
    }

    private void setMaxIonosphereDegrees(BigDecimal value) {
        if (value != null) {
            ionospherePhaseMax.set(value, ArcUnits.DEGREE);
        }
        else {
            // A missing element restores the 180-degree sentinel.
            resetMaxAllowableIonospherePhase();
        }
    }

    
    @XmlElement private BigDecimal getMinSolarSepDegrees() {
        // Example: a stored 0 degrees is above -1, so it is written; the default -1 is not.
        if (hasSolarSeparationConstraint()) {
            return solarSepMin.toUnits(
                ArcUnits.DEGREE).stripTrailingZeros();
        }
        else {
            return null;
        }
    }

    /**
     * Public, unlike the other persistence setters, so callers can set the limit directly in
     * degrees; null restores the -1 sentinel.
     */
    public void setMinSolarSepDegrees(BigDecimal value) {
        if (value != null) {
            solarSepMin.set(value, ArcUnits.DEGREE);
        }
        else {
            resetMinAllowableSolarSeparation();
        }
    }

    
    @XmlElement private BigDecimal getMinElevationDegrees() {
        BigDecimal elevMinDeg = elevationMin.toUnits(ArcUnits.DEGREE);

        // The 8-degree floor itself is not written; only a stricter minimum is, so reading back an
        // absent element gives the floor again.
        if (elevMinDeg.compareTo(ANTENNA_MIN_ELEV) > 0) {
            return
                elevMinDeg.stripTrailingZeros();
        }

        return null;
    }

    /**
     * Unlike setMinAllowableElevation, this sets the stored Angle in place with the given value;
     * null restores the floor.
     */
    private void setMinElevationDegrees(BigDecimal value) {

        if (value != null) {
            elevationMin.set(value, ArcUnits.DEGREE);
        }
        else {
            resetMinAllowableElevation();
        }
    }

    
    @XmlElement private BigDecimal getMaxOpacity() {
        // The BigDecimal is returned as stored, without stripping trailing zeros.
        if (hasOpacityConstraint()) {
            return opacityMax;
        }

        return null;
    }

    private void setMaxOpacity(BigDecimal value) {
        if (value != null) {
            opacityMax = value;
        }
        else {
            // A missing element restores the no-limit sentinel.
            resetMaxAllowableOpacity();
        }
    }

    @Override public EnvironmentalConstraints clone()
            throws CloneNotSupportedException {

        EnvironmentalConstraints clone = null;

        try {
            // super.clone copies the two flags and shares opacityMax, which as a BigDecimal is
            // immutable.
            clone = (EnvironmentalConstraints)super.clone();

            // Each mutable Angle and LinearVelocity is cloned so resets on the copy do not reach
            // the original.
            clone.windSpeedMax           = windSpeedMax.clone();
            clone.tropospherePhaseMax    = tropospherePhaseMax.clone();
            clone.ionospherePhaseMax     = ionospherePhaseMax.clone();
            clone.solarSepMin            = solarSepMin.clone();
            clone.elevationMin           = elevationMin.clone();

            return clone;
        }
        catch (CloneNotSupportedException ex) {
            // Cannot happen since this class implements Cloneable; it is wrapped unchecked so
            // callers need not handle it.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        else if (o == null) {
            return false;
        }
        else if (! o.getClass().equals(getClass())) {
            return false;
        }
        else {
            EnvironmentalConstraints other =
                (EnvironmentalConstraints)o;

            boolean eq=
                   (other.avoidSunrise                 == avoidSunrise)
                && (other.avoidSunset                  == avoidSunset)

                && (other.opacityMax.compareTo(opacityMax) == 0)
                && (other.windSpeedMax.equals(windSpeedMax))
                && (other.tropospherePhaseMax.equals(tropospherePhaseMax))

                && (other.ionospherePhaseMax.equals(ionospherePhaseMax))
                && (other.solarSepMin.equals(solarSepMin))
                && (other.elevationMin.equals(elevationMin));
            return eq;
        }
    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals compares, each step multiplying by 37.
        int result = 17;

        // The flags add 17 for true and 3 for false, so the two states give different hashes.
        result = 37 * result + (avoidSunrise ? 17 : 3);
        result = 37 * result + (avoidSunset ? 17 : 3);

        result = 37 * result + opacityMax.hashCode();
        result = 37 * result + windSpeedMax.hashCode();
        result = 37 * result + tropospherePhaseMax.hashCode();
        result = 37 * result + ionospherePhaseMax.hashCode();
        result = 37 * result + solarSepMin.hashCode();
        result = 37 * result + elevationMin.hashCode();

        return result;
    }
}
