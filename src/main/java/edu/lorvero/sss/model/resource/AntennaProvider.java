/*
 * Supplies the set of antennas that a selection chooses from.
 */
package edu.lorvero.sss.model.resource;

import java.util.Set;

public interface AntennaProvider {
    
    public Set<Antenna> getAvailableAntennas();
}
