package edu.lorvero.sss.model.project;

import edu.lorvero.sss.util.EnumerationUtility;

import java.util.EnumSet;

/**
 * Enumeration for supported execution statuses.
 * 
 * Current transitions from NOT_SCHEDULED are to QUEUED.
 * Current transitions from QUEUED are to QUEUED and RUNNING.
 * Current transitions from RUNNING are to PENDING_COMPLETION or
 * PENDING_FAILURE.
 * 
 * Current transitions from PENDING_FAILURE are to PENDING_COMPLETION,
 * COMPLETED and FAILED. 
 * Current transitions from PENDING_COMPLETION are to PENDING_FAILURE,
 * COMPLETED and FAILED. 
 * 
 * FAILED and COMPLETED are final.
 */
public enum ExecutionStatus
{
    /**
     * Each constant's next statuses are filled in lazily by init, not in a constructor. While one
     * enum constant is being built, constants declared after it are still null.
     */
    NOT_SCHEDULED
    {
        @Override
        void init()
        {
            validNextStatuses = EnumSet.of(QUEUED);
            initialized = true;
        }
    },
    QUEUED
    {
        @Override
        void init()
        {
            validNextStatuses = EnumSet.of(QUEUED, RUNNING);
            initialized = true;
        }
    },
    RUNNING
    {
        @Override
        void init()
        {
            validNextStatuses = EnumSet.of(PENDING_COMPLETION, PENDING_FAILURE);
            initialized = true;
        }
    },
    PENDING_FAILURE
    {
        @Override
        void init()
        {
            validNextStatuses = EnumSet.of(PENDING_COMPLETION, COMPLETED, FAILED);
            initialized = true;
        }

        @Override
        public boolean isPending()
        {
            return true;
        }
    },
    PENDING_COMPLETION
    {
        @Override
        void init()
        {
            validNextStatuses = EnumSet.of(PENDING_FAILURE, COMPLETED, FAILED);
            initialized = true;
        }

        @Override
        public boolean isPending()
        {
            return true;
        }
    },
    /**
     * FAILED and COMPLETED use the default init, which gives an empty set, and that is what makes
     * isFinal true for them.
     */
    FAILED(),
    COMPLETED();
    
    boolean initialized = false;
    EnumSet<ExecutionStatus> validNextStatuses;
    
    void init()
    {
        validNextStatuses = EnumSet.noneOf(ExecutionStatus.class);
        initialized = true;
    }

    /**
     * @return <code>true</code> If the current status is a
     *     terminating status; therefore, no successful state
     *     transitions can be made.
     */
    public boolean isFinal()
    {
        // Fills the set on first use, once every constant exists. Repeated calls just rebuild the
        // same set.
        if (!initialized)
        {
            init();
        }
        return (validNextStatuses.size() == 0);
    }

    public boolean isPending()
    {
        return false;
    }


    public EnumSet<ExecutionStatus> validNextStatuses()
    {
        if (!initialized)
        {
            init();
        }
        // Returns a copy, so callers cannot change the shared transition table.
        return validNextStatuses.clone();
    }

    @Override
    public String toString()
    {
         return EnumerationUtility.getSharedInstance().enumToString(this);
    }
    
    public static ExecutionStatus fromString(String text)
    {
         return EnumerationUtility.getSharedInstance().enumFromString(ExecutionStatus.class, text);
    }
}
