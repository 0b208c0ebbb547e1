package edu.lorvero.sss.model;

/**
 * Checked exception for a lookup or change in a repository of model objects (catalogs, sources,
 * parameters) that could not be carried out.
 */
public class RepositoryException extends Exception {

    /**
     * Fixed, so that serialized instances stay readable after recompiling.
     */
    public static final long serialVersionUID = 1L;

    public RepositoryException(String desc) {
        super(desc);
    }
}
