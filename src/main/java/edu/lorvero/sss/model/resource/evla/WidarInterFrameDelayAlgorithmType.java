/*
 * Enumerates the inter-frame delay algorithm choices, pairing each with a text token and the
 * matching InterFrameDelayAlgType constant of the VCI JAXB model. toString gives the token,
 * fromString maps a token back, and toVci hands the paired model constant to code that builds VCI
 * output; DONT_SET is the default.
 */
package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.InterFrameDelayAlgType;

import java.util.Arrays;
import java.util.Optional;

public enum WidarInterFrameDelayAlgorithmType {
    DONT_SET("dontSet", InterFrameDelayAlgType.DONT_SET),
    SET_DELAY("setDelay", InterFrameDelayAlgType.SET_DELAY),
    MIN_DELAY("minDelay", InterFrameDelayAlgType.MIN_DELAY);
    
    private final String idStr;
    private final InterFrameDelayAlgType vciAlgType;

    private WidarInterFrameDelayAlgorithmType(String xmlStr, InterFrameDelayAlgType algType) {
        this.idStr = xmlStr;
        this.vciAlgType = algType;
    }

    /**
     * Matches on the toString token, so "minDelay" yields MIN_DELAY; names like "MIN_DELAY",
     * unknown text and null all give null, leaving callers to fall back on getDefault.
     */
    public static WidarInterFrameDelayAlgorithmType fromString(String text) {
        Optional<WidarInterFrameDelayAlgorithmType> algOpt = Arrays.asList(WidarInterFrameDelayAlgorithmType.values()).stream()
                .filter(s -> s.toString().equals(text))
                .findAny();
        WidarInterFrameDelayAlgorithmType alg = null;
        if (algOpt.isPresent()) {
            alg = algOpt.get();
        }
        return alg;
    }

    public static WidarInterFrameDelayAlgorithmType getDefault() {
        return WidarInterFrameDelayAlgorithmType.DONT_SET;
    }

    public String toString() {
        return idStr;
    }
    
    public InterFrameDelayAlgType toVci() {
        return this.vciAlgType;
    }
}
