/*
 * Lists the scheduling states together with the transitions each one allows, stored per constant
 * in validNextStatuses. The sets are built lazily by init on the first call to isFinal or
 * validNextStatuses. This is needed because a constant's set names constants declared after it,
 * and those do not exist yet while the enum's constants are being constructed. COMPLETED and
 * EXPIRED use the default init, so their sets are empty and they are final.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.util.EnumerationUtility;

import java.util.EnumSet;

public enum SchedulingStatus {
    NOT_SUBMITTED {
        @Override
        void init() { validNextStatuses = EnumSet.of(SUBMITTED, EXPIRED); initialized = true; }
    },
    SUBMITTED {
        @Override
        void init() { validNextStatuses = EnumSet.of(APPROVED, NOT_SUBMITTED, EXPIRED); initialized = true; }
    },
    APPROVED {
        @Override
        void init() { validNextStatuses = EnumSet.of(SCHEDULABLE, NOT_SUBMITTED, EXPIRED); initialized = true; }
    },
    SCHEDULABLE {
        @Override
        void init() { validNextStatuses = EnumSet.of(COMPLETED, NOT_SUBMITTED, EXPIRED, ON_HOLD); initialized = true; }
    },
    ON_HOLD {
        @Override
        void init() { validNextStatuses = EnumSet.of(SCHEDULABLE, EXPIRED); initialized = true; }
    },
    COMPLETED,
    EXPIRED;

    boolean initialized = false;
    EnumSet<SchedulingStatus> validNextStatuses;

    /**
     * Default for constants without their own body: no next status.
     */
    void init() { validNextStatuses = EnumSet.noneOf(SchedulingStatus.class); initialized = true; }

    public boolean isFinal() {
        if (!initialized)
            init();
        // A status is final exactly when it allows no further transition.
        return validNextStatuses.size() == 0;
    }

    public EnumSet<SchedulingStatus> validNextStatuses() {
        if (!initialized)
            init();
        // Return a copy so callers cannot modify the internal set.
        return validNextStatuses.clone();
    }

    @Override
    public String toString() {
        return EnumerationUtility.getSharedInstance().enumToString(this);
    }

    public static SchedulingStatus fromString(String text) {
        return EnumerationUtility.getSharedInstance().enumFromString(SchedulingStatus.class, text);
    }

}
