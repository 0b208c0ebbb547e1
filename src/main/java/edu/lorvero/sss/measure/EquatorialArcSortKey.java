package edu.lorvero.sss.measure;

import edu.lorvero.sss.sort.DoubleSortKey;

import java.io.Serializable;

/**
 * Orders arcs such as latitudes or longitudes by their angles. It is serializable because the
 * source sort keys that hold one are.
 */
public class EquatorialArcSortKey<A extends EquatorialArc<A>> extends DoubleSortKey<A>
        implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both arcs are compared in the units of the first non-null arc, and nulls are left to
     * compareObjects.
     */
    public int compare(A a1, A a2) {
        ArcUnits units = null;
        if (a1 != null) {
            units = a1.getUnits();
        } else if (a2 != null) {
            units = a2.getUnits();
        }

        // toUnits runs only for a non-null arc, so units is set whenever it is used. Two nulls go
        // straight to compareObjects.
        Double d1 = a1 == null ? null : a1.toUnits(units).doubleValue();
        Double d2 = a2 == null ? null : a2.toUnits(units).doubleValue();
        return compareObjects(d1, d2);
    }
}
