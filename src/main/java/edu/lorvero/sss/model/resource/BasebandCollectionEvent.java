package edu.lorvero.sss.model.resource;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * Tells which basebands of a correlator configuration became active and which became inactive.
 * The source is the configuration.
 */
public class BasebandCollectionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * Both lists are private copies, and each getter copies again, so an event cannot change after
     * it is made.
     */
    private final List<CorrelatorBaseband> addedBasebands;
    private final List<CorrelatorBaseband> removedBasebands;

    public BasebandCollectionEvent(CorrelatorConfiguration source,
                                   List<CorrelatorBaseband> added,
                                   List<CorrelatorBaseband> removed) {
        // A null list makes the ArrayList copy throw NullPointerException, so pass an empty list
        // for "none".
        super(source);
        // Copies, so later changes to the given lists do not show in the event.
        addedBasebands   = new ArrayList<CorrelatorBaseband>(added);
        removedBasebands = new ArrayList<CorrelatorBaseband>(removed);
    }

    /**
     * The basebands that became active. The list is a copy.
     */
    public List<CorrelatorBaseband> getAddedBasebands() {
        return new ArrayList<CorrelatorBaseband>(addedBasebands);
    }

    /**
     * The basebands that became inactive. The list is a copy.
     */
    public List<CorrelatorBaseband> getRemovedBasebands() {
        return new ArrayList<CorrelatorBaseband>(removedBasebands);
    }
}
