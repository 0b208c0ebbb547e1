package edu.lorvero.sss.model.project;

import java.util.Map;

/**
 * Both maps are keyed by ObservationPriorityType, so each type carries at most one value.
 */
public interface HasObsPriorityValues
{
    /**
     * Observation priority values for this object.
     * 
     * @return Observation priority values.
     */
    public Map<ObservationPriorityType, Double> getObsPriorityValues();

    /**
     * Merged observation priority values for this object.
     * 
     * @return Merged observation priority values.
     */
    public Map<ObservationPriorityType, Double> getMergedObsPriorityValues();
}
