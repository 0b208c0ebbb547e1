package edu.lorvero.sss.astronomy;

/**
 * The solar system bodies whose positions are computed rather than tabulated: the sun with
 * {@link SunFinderMeeus} and the moon with {@link MoonFinderMeeus}.
 */
public enum SolarSystemBodyPositionName {
    SUN("Sun"),
    /**
     * A body added here gets the sun's position unless SolarSystemBodyPosition.find is given a
     * case for it.
     */
    MOON("Moon");

    private final String name;

    private SolarSystemBodyPositionName(String name) {
        this.name = name;
    }

    /**
     * @return the body's name as written for people, e.g. "Sun".
     */
    public String getName() {
        return name;
    }
}
