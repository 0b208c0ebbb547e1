package edu.lorvero.sss.model.resource;

/**
 * Is told when basebands become active or inactive in a correlator configuration.
 */
public interface BasebandCollectionListener {
    /**
     * Either list of the event may be empty. Each getter returns a new copy.
     */
    public void basebandCollectionChanged(BasebandCollectionEvent event);
}
