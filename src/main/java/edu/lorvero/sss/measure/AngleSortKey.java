/*
 * Orders Angle values by converting both to the units of the first non-null one and handing their
 * double values, nulls included, to the inherited compareObjects.
 */
package edu.lorvero.sss.measure;

import edu.lorvero.sss.sort.DoubleSortKey;

public class AngleSortKey extends DoubleSortKey<Angle> {
    private static final long serialVersionUID = 1L;

    private boolean normalized = false;

    public void setNormalized(boolean normalizeBeforeComparing) {
        this.normalized = normalizeBeforeComparing;
    }

    public int compare(Angle a1, Angle a2) {
        // Normalization works on clones, so callers' angles are untouched; 370 and 10 degrees both
        // become 10 degrees.
        if (normalized) {
            if (a1 != null)
                a1 = a1.clone().normalize();
            if (a2 != null)
                a2 = a2.clone().normalize();
        }
        ArcUnits units = null;
        if (a1 != null) {
            units = a1.getUnits();
        } else if (a2 != null) {
            units = a2.getUnits();
        }

        Double d1 = a1 == null ? null : a1.toUnits(units).doubleValue();
        Double d2 = a2 == null ? null : a2.toUnits(units).doubleValue();
        return compareObjects(d1, d2);
    }
}
