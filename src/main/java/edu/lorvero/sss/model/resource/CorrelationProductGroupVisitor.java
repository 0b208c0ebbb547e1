package edu.lorvero.sss.model.resource;

/**
 * Implements (in the GoF sense) the visitor pattern against a collection
 * of {@link CorrelationProductGroup} types.
 */
public interface CorrelationProductGroupVisitor {
	/**
	 * Soak up or ignore, depending.
	 * @param productGroup the product group being visited
	 */
	public void visit( CorrelationProductGroup productGroup );

	/**
	 * If the visitor knew enough to be and was, for instance, searching, this
	 * can indicate that it needs nothing more. Allows for traversals to
	 * end early.
	 * @return true if the traversal may stop
	 */
	public boolean isDone();

}
