package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.util.EnumerationUtility;

import java.util.EnumSet;
import java.util.Set;

/**
 * The configurations of the VLA array, and the moves between them, plus ANY for no particular
 * configuration.
 * <p>
 * The name of each VLA element is "VLA_" followed by its code. A code is a configuration letter
 * (A, B, C, D), a hybrid such as "BnA", whose North arm stands in the second configuration, or a
 * move such as "CtoCnB", from the configuration before "to" into the one after it.
 * </p>
 */
public enum TelescopeConfiguration {
    /**
     * EnumSet iterates in declaration order, so this order, moves placed between their two ends,
     * is the order callers of getElementsFor see.
     */
    ANY        ("ANY"),
    VLA_A      ("A"),
    VLA_BnAtoA ("BnAtoA"),
    VLA_BnA    ("BnA"),
    VLA_B      ("B"),
    VLA_CnBtoB ("CnBtoB"),
    VLA_CnB    ("CnB"),
    VLA_CtoCnB ("CtoCnB"),
    VLA_C      ("C"),
    VLA_CtoDnC ("CtoDnC"),
    VLA_DnC    ("DnC"),
    VLA_DnCtoD ("DnCtoD"),
    VLA_D      ("D"),
    VLA_DtoA   ("DtoA");

    private final String code;

    TelescopeConfiguration(String cfgCode) {
        code = cfgCode;
    }

    /**
     * The short code of this configuration, e.g. "BnA" for VLA_BnA.
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the element whose name or code matches the given text, ignoring case, or null if
     * none does. For example, "VLA_BnA" and "bna" both give VLA_BnA.
     */
    public static TelescopeConfiguration fromString(String text) {
        EnumerationUtility     enumUtil = EnumerationUtility.getSharedInstance();
        TelescopeConfiguration result   = enumUtil.enumFromString(TelescopeConfiguration.class, text);

        // The shared utility tries the element names first; codes such as "bna" are tried only
        // when that fails, against the trimmed text.
        if (result == null && text != null) {
            String trimmed = text.trim();
            for (TelescopeConfiguration tc : values()) {
                // Codes are unique, so the first match is the only one.
                if (tc.code.equalsIgnoreCase(trimmed)) {
                    result = tc;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The configurations the given telescope can stand in. The VLA configurations and moves
     * belong to the EVLA and the VLA; ANY belongs to every telescope. The set is a copy.
     */
    public static Set<TelescopeConfiguration> getElementsFor(TelescopeType telescope) {
        // Any telescope other than the EVLA and the VLA, null included, gets only ANY.
        Set<TelescopeConfiguration> elements = EnumSet.of(ANY);

        if (TelescopeType.EVLA.equals(telescope) || TelescopeType.VLA.equals(telescope)) {
            // allOf includes ANY besides every VLA configuration and move.
            elements = EnumSet.allOf(TelescopeConfiguration.class);
        }

        return elements;
    }
}
