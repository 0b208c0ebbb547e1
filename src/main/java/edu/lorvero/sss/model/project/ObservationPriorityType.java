package edu.lorvero.sss.model.project;

import edu.lorvero.sss.util.EnumerationUtility;

/**
 * <p>
 * Description: Defines the list of parameters that define an
 * ObservationPriority.
 * </p>
 */
public enum ObservationPriorityType {
    /**
     * Project Metric: used for ranking among projects.
     */
    PRIMARY(4.0, 3.0),

    /**
     * Scheduling Block Metric: the science priority for the observations.
     */
    SCIENCE(9.0, 0.03),

    /**
     * Scheduling Block Metric: how quickly this observation needs to be executed.
     */
    URGENCY(2.0, 1.0),

    /**
     * Scheduling Block Metric.
     */
    STRINGENCY(0.0, .33),

    /**
     * Scheduling Block Metric: the length of the observation.
     */
    LENGTH(0.0, -0.25),

    /**
     * Project Metric: the rank that the observer thinks their project deserves.
     */
    NICE(1.0, 1.0),

    /**
     * Scheduling Block Metric: lets items be moved up or down the list manually.
     */
    OVERRIDE(0.0, 1.0);

    /**
     *  A typical default value for the metric.
     */
    private final double defaultValue;

    /**
     * A typical default weight for the metric.
     */
    private final double defaultWeight;

    /**
     * Create enumerated value.
     *
     * @param v the default value of the metric.
     * @param w the default weight of the metric.
     */
    ObservationPriorityType(double v, double w) {
        this.defaultValue = v;
        this.defaultWeight = w;
    }

    /**
     * Returns the default value to use in the base input for the
     * prioritization scoring engine.
     *
     * @return the default value for the metric.
     */
    public double getDefaultValue() {
        return defaultValue;
    }

    /**
     * Returns the default weight to use in the base input for the
     * prioritization scoring engine.
     *
     * @return the default weight for the metric.
     */
    public double getDefaultWeight() {
        return defaultWeight;
    }

    @Override
    public String toString() {
        return EnumerationUtility.getSharedInstance().enumToString(this);
    }

    public static ObservationPriorityType fromString(final String text) {
        return EnumerationUtility.getSharedInstance().enumFromString(ObservationPriorityType.class, text);
    }
}
