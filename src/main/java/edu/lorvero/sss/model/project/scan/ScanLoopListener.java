/*
 * Callbacks a ScanLoop fires after a single child is added or removed, passing its scheduling
 * block (possibly null), the loop, the child and its position.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.model.project.SchedulingBlock;

public interface ScanLoopListener {

    public void elementAdded(final SchedulingBlock sb, final ScanLoop container, final ScanLoopElement scan, final int idx);

    public void elementRemoved(final SchedulingBlock sb, final ScanLoop container, final ScanLoopElement scan, final int idx);

}
