/*
 * Enumerates serial and parallel recirculation phase types, each bound to a text token and a
 * RecPhaseType constant of the VCI JAXB model. fromString maps a token back to its constant, toVci
 * returns the paired model value, and SERIAL is the default.
 */
package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.RecPhaseType;

import java.util.Arrays;
import java.util.Optional;

public enum WidarRecirculationPhaseType {
    SERIAL("serial", RecPhaseType.SERIAL), 
    PARALLEL("parallel", RecPhaseType.PARALLEL);

    private final String recircPhaseStr;
    private final RecPhaseType recircPhaseType;
    
    private WidarRecirculationPhaseType(String idStr, RecPhaseType phaseType) {
        this.recircPhaseStr = idStr;
        this.recircPhaseType = phaseType;
    }
    /**
     * Compares against the toString tokens: "parallel" yields PARALLEL, while "PARALLEL", unknown
     * text and null return null.
     */
    public static WidarRecirculationPhaseType fromString(String text) {
        Optional<WidarRecirculationPhaseType> phaseOpt = Arrays.asList(WidarRecirculationPhaseType.values()).stream()
                .filter(s -> s.toString().equals(text))
                .findAny();
        WidarRecirculationPhaseType recPhase = null;
        if (phaseOpt.isPresent()) {
            recPhase = phaseOpt.get();
        }
        return recPhase;
    }

    public static WidarRecirculationPhaseType getDefault() {
        return WidarRecirculationPhaseType.SERIAL;
    }
    
    public RecPhaseType toVci() {
        return this.recircPhaseType;
    }

    public String toString() {
        return recircPhaseStr;
    }
}
