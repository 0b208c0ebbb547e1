package edu.lorvero.sss.sort;

/** Orderable interface to provide a property whose value can be gotten/set for
 * objects that have an orderable value.
 *
 */
public interface Orderable {
	/**
	 * A SortKey rejects CUSTOM here and maps null to NATURAL.
	 */
	public void setOrder(SortOrder order);
	public SortOrder getOrder();
}
