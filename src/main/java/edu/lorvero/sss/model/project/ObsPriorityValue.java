/*
 * Flat JAXB-friendly pair of a priority type and its value, used to convert a type-to-value map
 * into an array for XML and back again.
 */
package edu.lorvero.sss.model.project;

import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;

public class ObsPriorityValue {
    @XmlAttribute
    ObservationPriorityType type;
    @XmlAttribute
    Double value;

    ObsPriorityValue() {
        this(null, 0.0);
    }

    ObsPriorityValue(final ObservationPriorityType key, final Double value) {
        this.type = key;
        this.value = value;
    }

    public static ObsPriorityValue[] convertToArray(final Map<ObservationPriorityType, Double> opvMap) {
        // A null or empty map yields null rather than an empty array.
        int mapSize = (opvMap != null) ? opvMap.size() : 0;
        if (mapSize == 0) {
            return null;
        }

        ObsPriorityValue[] result = new ObsPriorityValue[mapSize];
        int e = 0;
        if (opvMap != null) {
            for (Map.Entry<ObservationPriorityType, Double> op : opvMap.entrySet()) {
                result[e++] = new ObsPriorityValue(op.getKey(), op.getValue());
            }
        }
        return result;
    }

    public static void populateMapFromArray(final ObsPriorityValue[] opvs, final Map<ObservationPriorityType, Double> opvMap) {
        // The target map is cleared before it is filled, so its old entries are removed even when
        // opvs is null. A repeated type in the array keeps the last value.
        opvMap.clear();
        if (opvs != null) {
            for (ObsPriorityValue op : opvs) {
                opvMap.put(op.type, op.value);
            }
        }
    }
}
