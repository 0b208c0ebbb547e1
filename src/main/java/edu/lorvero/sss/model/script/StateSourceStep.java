/*
 * Holds three independent flags (planet, polynomial and ephemeris) for the kind of source one
 * script step uses. StateSource keeps one instance for the current step and one for the previous
 * step. All flags start false; reset sets all three in one call, and the setters change one at a
 * time.
 */
package edu.lorvero.sss.model.script;

public class StateSourceStep {

    private boolean planet;

    private boolean polynomial;

    private boolean ephemeris;

    public StateSourceStep(){
        init();
    }

    void clearState(){
        this.planet = false;
        this.polynomial = false;
        this.ephemeris = false;
    }

    private void init(){
        clearState();
    }

    boolean isEphemeris() {
        return ephemeris;
    }

    boolean isPlanet() {
        return planet;
    }

    boolean isPolynomial() {
        return polynomial;
    }

    /**
     * The argument order is planet, poly, ephem, which matches the order StateSource.reset passes
     * them from the current step.
     */
    void reset(boolean planet, boolean poly, boolean ephem){
        this.planet = planet;
        this.polynomial = poly;
        this.ephemeris = ephem;
    }

    void setEphemeris(boolean b) {
        this.ephemeris = b;
    }

    void setPlanet(boolean b) {
        this.planet = b;
    }

    void setPolynomial(boolean b) {
        this.polynomial = b;
    }

    @Override
    public String toString(){
        final String EOL = "\n";
        StringBuilder build = new StringBuilder();
        build.append(" Ephemeris: ").append(ephemeris).append(EOL);
        build.append(" Planet: ").append(planet).append(EOL);
        build.append(" Polynomial: ").append(polynomial).append(EOL);
        return build.toString();
    }
}
