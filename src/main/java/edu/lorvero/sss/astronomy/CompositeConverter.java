package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.LocalSiderealTime;

/**
 * The default converter. It hands each request to the one of the four converters that handles
 * the pair of systems and epochs: {@link EquatorialEquatorialConverter} between equatorial epochs,
 * {@link EquatorialHorizontalConverter} between equatorial and horizontal,
 * {@link EquitorialEclipticConverter} between equatorial and ecliptic and
 * {@link StarlinkPalConverter} for galactic and for a system to itself. Those converters take and
 * give equatorial positions in J2000, so a request they do not cover in one step goes through
 * equatorial J2000; galactic to horizontal, for example, is galactic to equatorial J2000 and then
 * equatorial to horizontal.
 */
public class CompositeConverter implements CelestialCoordinateConverter {

    /**
     * Built once when the class loads; its four converters are made with it and shared by every
     * caller.
     */
    private static final CompositeConverter DEFAULT_CONVERTER = new CompositeConverter();

    private final CelestialCoordinateConverter equatorialEquatorial
            = new EquatorialEquatorialConverter();
    private final CelestialCoordinateConverter equatorialHorizontal
            = new EquatorialHorizontalConverter();
    private final CelestialCoordinateConverter equatorialEcliptic
            = new EquitorialEclipticConverter();
    private final CelestialCoordinateConverter starlinkPal = new StarlinkPalConverter();

    /**
     * @return the shared instance, which holds no state of its own.
     */
    public static CelestialCoordinateConverter getDefaultConverter() {
        return DEFAULT_CONVERTER;
    }

    @Override
    public SkyPosition createFrom(SkyPosition position, CelestialCoordinateSystem toSystem,
            Epoch toEpoch, EarthPosition observer, LocalSiderealTime lst)
            throws CoordinateConversionException {

        // The position and its system must not be null, and toSystem must not be null either,
        // since the branches call equals on them.
        CelestialCoordinateSystem fromSystem = position.getCoordinateSystem();
        Epoch fromEpoch = position.getEpoch();
        SkyPosition result;

        // Same system: equatorial changes only epoch, horizontal is copied and toEpoch ignored,
        // galactic and ecliptic go through starlinkPal.
        if (fromSystem.equals(toSystem)) {
            switch (toSystem) {
                case EQUATORIAL:
                    result = convert(equatorialEquatorial, position, toSystem, toEpoch, observer, lst);
                    break;
                case HORIZONTAL:
                    // Azimuth and elevation have no epoch to change.
                    result = position.cloneSkyPosition();
                    break;
                default:
                    result = convert(starlinkPal, position, toSystem, toEpoch, observer, lst);
                    break;
            }
        } else if (toSystem.equals(CelestialCoordinateSystem.HORIZONTAL)) {
            SkyPosition raDec = position;
            if (!fromSystem.equals(CelestialCoordinateSystem.EQUATORIAL)
                    || !fromEpoch.equals(Epoch.J2000)) {
                // The recursion targets equatorial J2000, which is never horizontal, so it cannot
                // come back to this branch.
                raDec = createFrom(position, CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000,
                        observer, lst);
            }
            result = convert(equatorialHorizontal, raDec, toSystem, toEpoch, observer, lst);
        } else if (fromSystem.equals(CelestialCoordinateSystem.HORIZONTAL)) {
            // The horizontal converter gives equatorial J2000, which is then taken further.
            SkyPosition raDec = convert(equatorialHorizontal, position,
                    CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000, observer, lst);
            // raDec is equatorial J2000 and so not horizontal; the recursive call ends in a branch
            // below. Example: horizontal to galactic is horizontal to J2000, then starlinkPal.
            result = createFrom(raDec, toSystem, toEpoch, observer, lst);
        } else if (fromSystem.equals(CelestialCoordinateSystem.EQUATORIAL)
                && !fromEpoch.equals(Epoch.J2000)) {
            // An equatorial source in another epoch is first moved to J2000; the recursive call
            // then starts from J2000 and skips this branch.
            SkyPosition j2000 = convert(equatorialEquatorial, position,
                    CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000, observer, lst);
            result = createFrom(j2000, toSystem, toEpoch, observer, lst);
        } else if (toSystem.equals(CelestialCoordinateSystem.EQUATORIAL)
                && !toEpoch.equals(Epoch.J2000)) {
            // The source here is galactic or ecliptic; equatorial to equatorial was handled at the
            // top.
            SkyPosition j2000 = createFrom(position, CelestialCoordinateSystem.EQUATORIAL,
                    Epoch.J2000, observer, lst);
            result = convert(equatorialEquatorial, j2000, toSystem, toEpoch, observer, lst);
        } else if (!fromSystem.equals(CelestialCoordinateSystem.GALACTIC)
                && !toSystem.equals(CelestialCoordinateSystem.GALACTIC)) {
            // equatorial J2000 and ecliptic, in either direction
            result = convert(equatorialEcliptic, position, toSystem, toEpoch, observer, lst);
        } else {
            result = convert(starlinkPal, position, toSystem, toEpoch, observer, lst);
        }
        return result;
    }

    /**
     * Runs one converter. A converter that answers null, as EquatorialEquatorialConverter does for
     * an UNKNOWN epoch, has no conversion for the request, and that is reported as an exception.
     */
    private SkyPosition convert(CelestialCoordinateConverter converter, SkyPosition position,
            CelestialCoordinateSystem toSystem, Epoch toEpoch, EarthPosition observer,
            LocalSiderealTime lst) throws CoordinateConversionException {

        SkyPosition result = converter.createFrom(position, toSystem, toEpoch, observer, lst);
        // The message names the request passed to this converter, which may be one leg of a longer
        // route.
        if (null == result) {
            throw new CoordinateConversionException("Cannot convert from "
                    + position.getCoordinateSystem() + " " + position.getEpoch() + " to "
                    + toSystem + " " + toEpoch + ".", null);
        }
        return result;
    }
}
