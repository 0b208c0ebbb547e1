/*
 * Listener for source lookup table events that reacts to nothing. Each callback ignores the
 * source, collection or table it receives and simply returns.
 */
package edu.lorvero.sss.model.source;

import java.util.Collection;

class NullSourceTableListener implements SourceTableListener {

	@Override
	public void sourceAdded(Source s, SourceLookupTable t) {	
		// noop
	}

	@Override
	public void sourcesAdded(Collection<Source> s, SourceLookupTable t) {
		// noop		
	}

	@Override
	public void sourceRemoved(Source s, SourceLookupTable t) {
		// noop		
	}

	@Override
	public void entriesCleared(SourceLookupTable t) {
		// noop	
	}
}
