/*
 * Orders source catalog entries by their names, passing each pair of names to the inherited string
 * comparison.
 */
package edu.lorvero.sss.model.source.sort;

import edu.lorvero.sss.model.source.SourceCatalogEntry;
import edu.lorvero.sss.sort.StringSortKey;

import java.io.Serializable;

public class SourceNameSortKey extends StringSortKey<SourceCatalogEntry> implements Serializable {
	private static final long serialVersionUID = 1L;

	public SourceNameSortKey() {
		super();
	}

	public int compare(SourceCatalogEntry sce1, SourceCatalogEntry sce2) {
		// A null entry fails here, since getName is called on both entries before they are
		// compared.
		return compareObjects(sce1.getName(), sce2.getName());
	}
}
