/*
 * Callback interface that delivers a new baseband data rate to the object listening for it.
 */
package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.measure.DataRate;

public interface BasebandDataRateListener {
    public void newBasebandDataRate(DataRate rate);
}
