package edu.lorvero.sss.model.resource;

/**
 * Implements (in the GoF sense) the visitor pattern against a collection
 * of {@link CorrelatorSubband} types.
 */
public interface CorrelatorSubbandVisitor {
	/**
	 * Soak up or ignore, depending.
	 * @param correlatedSubband the subband being visited
	 */
	public void visit( CorrelatorSubband correlatedSubband );
	
	/**
	 * If the visitor knew enough to be and was, for instance, searching, this
	 * can indicate that it needs nothing more. Allows for traversals to
	 * end early.
	 * @return true if the traversal may stop
	 */
	public boolean isDone();

}
