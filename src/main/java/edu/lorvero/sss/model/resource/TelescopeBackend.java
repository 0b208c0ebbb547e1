package edu.lorvero.sss.model.resource;

/**
 * The backend electronics of a resource, such as a correlator, fed by the resource's antenna
 * electronics.
 */
public interface TelescopeBackend extends Cloneable {
    public CorrelatorName getName();
    public BackendType getType();

    /**
     * A backend does not own its source: cloneBackend hands the same source object to the copy, so
     * both are fed by one set of electronics.
     */
    public void setSignalSource(AntennaElectronics newSource);
    public AntennaElectronics getSignalSource();

    /**
     * Sets this backend up to meet the given science specification.
     */
    public void configureFrom(ResourceSpecification scienceView);

    /**
     * Called once a backend has been read from XML, so that it can rebuild what XML does not
     * hold.
     */
    public void notifyCreatedFromXml();

    /**
     * Returns a copy that shares only the signal source with this backend.
     */
    public TelescopeBackend cloneBackend();

    /**
     * Clears the identifiers of this backend and of everything in it.
     */
    public void clearId();
}
