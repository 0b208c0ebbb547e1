/*
 * Names three pulsar configurations and maps each one to the display text that toString returns
 * and fromString reads back.
 */
package edu.lorvero.sss.model.resource;

import java.util.Arrays;
import java.util.Optional;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public enum PulsarConfiguration {
    NONE("None (Standard Non-Pulsar Observing)"),
    PHASE_BINNING("Phase Binned Imaging"),
    OBSERVING("Summed-Array (Single-Pixel)");

    private final String userStr;

    PulsarConfiguration(String configStr) {
        this.userStr = configStr;
    }

    public static PulsarConfiguration getDefault() {
        return PulsarConfiguration.NONE;
    }

    public static PulsarConfiguration fromString(String configStr) {
        // Null input, or text that matches no display text, gives NONE, so the result is never
        // null.
        PulsarConfiguration config = PulsarConfiguration.NONE;   // Used when nothing matches
        if (configStr != null) {
            // Treat underscores as spaces
            String targetStr = configStr.replaceAll("_", " ");
            Optional<PulsarConfiguration> targetOpt = Arrays.asList(PulsarConfiguration.values()).stream()
                    .filter(val -> (val.toString().equalsIgnoreCase(targetStr))).findAny();
            if (targetOpt.isPresent()) {
                config = targetOpt.get();
            }
        }

        return config;
    }

    @Override
    public String toString() {
        return userStr;
    }
}
