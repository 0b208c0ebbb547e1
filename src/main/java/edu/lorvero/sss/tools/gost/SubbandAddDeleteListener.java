package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.model.resource.evla.WidarSubband;

/**
 * Listener notified when subbands are added to or deleted from a subband table.
 */
public interface SubbandAddDeleteListener {

    /**
     * Called after a subband was added.
     * @param sb the new subband, or null after several were added at once.
     */
    void subbandAdded(WidarSubband sb);

    /**
     * Called after a subband was deleted.
     * @param sb the deleted subband, or null after several were deleted at once.
     */
    void subbandDeleted(WidarSubband sb);
}
