/*
 * Single-method contract for obtaining a Cbe description.
 */
package edu.lorvero.evla.widar.cbeStatus.provider;

import edu.lorvero.evla.widar.cbeStatus.Cbe;

public interface CbeStatusProvider {
 
    Cbe fetch();
}
