/*
 * Enumerates the three integration styles, each tied to a fixed text token that toString returns
 * so that fromString can turn it back into a constant; INTEGRATE_FIRST is the default.
 */
package edu.lorvero.sss.model.resource.evla;

import java.util.Arrays;
import java.util.Optional;

public enum WidarIntegrationStyle {
    INTEGRATE_FIRST("integrateFirst"),
    TRANSFORM_FIRST("transformFirst"),
    NO_TRANSFORM("noTransform");

    private final String xmlStr;

    private WidarIntegrationStyle(String xmlStr) {
        this.xmlStr = xmlStr;
    }

    /**
     * Looks up by token, not by constant name: "transformFirst" gives TRANSFORM_FIRST, while
     * "TRANSFORM_FIRST", unknown text or null give null instead of an exception.
     */
    public static WidarIntegrationStyle fromString(String text) {
        Optional<WidarIntegrationStyle> styleOpt = Arrays.asList(WidarIntegrationStyle.values()).stream()
                .filter(s -> s.toString().equals(text))
                .findAny();
        WidarIntegrationStyle style = null;
        if (styleOpt.isPresent()) {
            style = styleOpt.get();
        }
        return style;
    }

    public static WidarIntegrationStyle getDefault() {
        return WidarIntegrationStyle.INTEGRATE_FIRST;
    }

    public String toString() {
        return xmlStr;
    }
}
