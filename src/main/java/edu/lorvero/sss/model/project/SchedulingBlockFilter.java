/*
 * Filters scheduling blocks by scheduling status. A block passes only if it is non-null and its
 * status is in schedStatuses, which starts out holding every status. setExecStatuses narrows that
 * set, clearExecStatuses and clearAll widen it back to every status, and selectFrom applies the
 * test to a mixed collection.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.util.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

public class SchedulingBlockFilter implements Filter<SchedulingBlock> {

    private final EnumSet<SchedulingStatus> schedStatuses;

    public SchedulingBlockFilter() {
        // By default, all statuses are allowed.
        schedStatuses = EnumSet.allOf(SchedulingStatus.class);
    }

    public void clearAll() {
        clearExecStatuses();
    }

    public void clearExecStatuses() {
        // Adds every status back into the set, so afterwards no block is rejected for its status.
        schedStatuses.addAll(Arrays.asList(SchedulingStatus.values()));
    }

    public void setExecStatuses(SchedulingStatus... goodStatuses) {
        // Replaces the allowed set. Called with no arguments it leaves the set empty, so every
        // block is then blocked.
        schedStatuses.clear();
        schedStatuses.addAll(Arrays.asList(goodStatuses));
    }

    @Override
    public boolean blocks(SchedulingBlock sb) {

        // Block nulls
        if (sb == null)
            return true;

        // Make sure the status is okay -- otherwise, block it.
        if (schedStatuses.contains(sb.getSchedulingStatus()) == false)
            return true;

        // If we got this far, everything is okay.
        return false;

    }

    @Override
    public boolean allows(SchedulingBlock sb) {
        return !blocks(sb);
    }

    public Collection<SchedulingBlock> selectFrom(Collection<?> bag) {
        Collection<SchedulingBlock> selection = new ArrayList<SchedulingBlock>();
        // Elements that are not SchedulingBlocks, nulls included, are skipped, and matches keep
        // the bag's iteration order.
        for (Object candidate : bag) {
            if (candidate instanceof SchedulingBlock) {
                SchedulingBlock sb = (SchedulingBlock)candidate;
                if (allows(sb))
                    selection.add(sb);
            }
        }
        return selection;
    }

}
