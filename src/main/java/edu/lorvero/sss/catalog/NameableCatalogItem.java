/*
 * Joins Nameable and CatalogItem into one type for named catalog items.
 */
package edu.lorvero.sss.catalog;

import edu.lorvero.sss.util.Nameable;

public interface NameableCatalogItem<I extends CatalogItem<I>> extends Nameable, CatalogItem<I> {
}
