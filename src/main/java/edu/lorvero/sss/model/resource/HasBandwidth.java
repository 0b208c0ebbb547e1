/*
 * Declares bandwidth queries: minimum and maximum, whether bandwidths are discrete, a sorted set
 * of allowable values, and two methods mapping a nominal frequency to an allowable one.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.measure.Frequency;

import java.util.SortedSet;

public interface HasBandwidth {
	public Frequency getMinimumBandwidth();
	
	public Frequency getMaximumBandwidth();
	
	public boolean hasDiscreteBandwidths();
	
	public SortedSet<Frequency> getAllowableBandwidths();

	public Frequency getAllowableBandwidthFor( Frequency nominal );

	public Frequency getAllowableBandwidthClosestTo( Frequency nominal );

	public Frequency getBandwidth();

}
