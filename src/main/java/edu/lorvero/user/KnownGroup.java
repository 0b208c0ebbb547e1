package edu.lorvero.user;

/**
 * 
 * Certain functionality is provided based on the group to which the current
 * user belongs. This enumeration provides convenient access to the identifiers
 * of groups with special properties.
 */
public enum KnownGroup
{

    /** This is the *expert* viewer of the application. */
    EVLA_EXPERT_USER("evla-expert-user"),
    /** This is the Project Manager for the application. */
    EVLA_PROJECT_MANAGER("evla-project-manager"),
    /** The groups for the Scheduler */
    EVLA_SCHEDULER("evla-scheduler");


    /** The group name */
    private String name;


    /**
     * The constructor to initialize the group name. Since the constructor is
     * private, initialization is done by the constant definitions.
     * 
     * @param name
     *            the group name
     */
    KnownGroup(String name)
    {
        // The stored name is what toString returns, not the constant's Java name.
        this.name = name;
    }

    /**
     * Returns the name of the group.
     * 
     * @return the group name
     */
    @Override
    public String toString()
    {
        // toString returns the lower-case hyphenated group id, for example evla-scheduler, and
        // name() still returns the constant name.
        return this.name;
    }

} // end enum KnownGroup
