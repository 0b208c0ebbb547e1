/*
 * A checked exception for when fewer BLBPs are available than requested; it keeps both counts.
 */
package edu.lorvero.sss.model.script;

public class TooFewBlbpsException extends Exception {
	private static final long serialVersionUID = -1L;
	int requested;
	int available;
	
	TooFewBlbpsException( int requested, int available ) {
		super("Needed "+ requested +" BLBPs but only " + available + " were available.");
		this.requested = requested;
		this.available = available;
	}
}
