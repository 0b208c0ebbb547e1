package edu.lorvero.sss.model.resource;

import java.util.List;
import java.util.Set;

/**
 * Supplies the receivers, and the combinations of them that may be used together, from which a
 * ReceiverSelector chooses.
 */
public interface ReceiverProvider {

    /**
     * The bands a ReceiverSelector may choose from.
     */
    public Set<ReceiverBand> getReceivers();

    /**
     * Each set holds receivers that can observe at the same time.
     */
    public List<Set<ReceiverBand>> getValidReceiverCombinations();
}
