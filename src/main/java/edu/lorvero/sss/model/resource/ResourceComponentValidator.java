package edu.lorvero.sss.model.resource;

/**
 * ResourceComponentValidator is implemented by Resource component
 * validators that need access to the resource being validated.
 */
public interface ResourceComponentValidator {

    /**
     * Gives the validator the resource whose component it is checking.
     */
    public void setResource(Resource resource);

    public Resource getResource();
}
