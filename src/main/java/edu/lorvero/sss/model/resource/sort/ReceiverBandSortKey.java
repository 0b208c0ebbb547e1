package edu.lorvero.sss.model.resource.sort;

import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.sort.SortKey;

import java.io.Serializable;
import java.util.Set;

public class ReceiverBandSortKey extends SortKey<ReceiverBand, Resource> implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    protected int compareAscending(ReceiverBand o1, ReceiverBand o2) {
        return o1.compareTo(o2);
    }

    @Override
    protected int compareNatural(ReceiverBand o1, ReceiverBand o2) {
        return compareAscending(o1, o2);
    }

    /**
     * Orders resources by one active receiver band; getAntennaElectronics() is dereferenced
     * without a null check.
     */
    @Override
    public int compare(Resource a, Resource b) {
        Set<ReceiverBand> aReceiver = a.getAntennaElectronics().getActiveReceivers();
        Set<ReceiverBand> bReceiver = b.getAntennaElectronics().getActiveReceivers();
        
        // The active receivers of a come first when a has none; compare() returns 0 when
        // both sides are empty.
        if ( aReceiver == null || aReceiver.isEmpty() ) {
            return ( bReceiver == null || bReceiver.isEmpty() ) ? 0 : -1;
        } else {
            if ( bReceiver == null || bReceiver.isEmpty() ) {
                return 1;
            } else {
                // getActiveReceivers is a set.  This is HACK to get the first one.
                ReceiverBand aiter = aReceiver.iterator().next();
                ReceiverBand biter = bReceiver.iterator().next();
                return compareObjects(aiter, biter);
            }
        }
    }

}
