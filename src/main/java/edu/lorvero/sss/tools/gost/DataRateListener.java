/*
 * Callback interface that delivers an updated data rate to the object listening for it.
 */
package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.measure.DataRate;

public interface DataRateListener {
    public void rateUpdated(DataRate rate);
}
