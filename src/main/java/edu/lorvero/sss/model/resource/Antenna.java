/*
 * Exposes an antenna's id, pad id and available receiver bands.
 */
package edu.lorvero.sss.model.resource;

import java.util.Set;

public interface Antenna 
{
	String getId();
	String getPadId();
	Set<ReceiverBand> getAvailableReceiverBands();	
}
