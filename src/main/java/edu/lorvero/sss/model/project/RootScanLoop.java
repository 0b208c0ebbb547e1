/*
 * Acts as the outermost scan loop of a NormalSchedBlock and returns fixed answers that mark it as
 * the root: no container, one iteration, never bracketed, and the default name ROOT. The
 * constructor registers the owning block as a listener. During cloning the owner is swapped
 * through the sbForClone field, which cloneFor sets only for the duration of clone().
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.model.project.scan.ScanLoop;

class RootScanLoop extends ScanLoop {

    private NormalSchedBlock schedBlock;

    /**
     * A null owner is rejected because the block is registered as a listener and returned by
     * getSchedulingBlock.
     */
    RootScanLoop(NormalSchedBlock owner) {
        if (owner == null)
            throw new IllegalArgumentException("May not construct RootScanLoop with NULL SchedulingBlock.");
        schedBlock = owner;
        setBracketed(false);
        addScanLoopListener(schedBlock);
    }

    /**
     * Leaves schedBlock null and registers no listener.
     */
    RootScanLoop() {
    }

    @Override
    protected String getDefaultName() {
        return "ROOT";
    }

    /**
     * @return container scheduling block
     */
    @Override
    public NormalSchedBlock getSchedulingBlock() {
        return schedBlock;
    }

    /**
     * @return true
     */
    @Override
    public boolean isRootLoop() {
        return true;
    }

    @Override
    public boolean hasContainer() {
        return false;
    }

    @Override
    public ScanLoop getContainer() {
        return null;
    }

    @Override
    public int getIterationCount() {
        return 1;
    }

    @Override
    public boolean getBracketed() {
        return false;
    }

    /**
     * Replaces the owner without changing which block is registered as a listener.
     */
    void simplySetSchedBlock(NormalSchedBlock newOwner) {
        this.schedBlock = newOwner;
    }

    private NormalSchedBlock sbForClone = null;

    /**
     * Returns null without cloning when no block is given. Otherwise sbForClone holds the given
     * block while clone() runs, is read by modifyCloneBeforeElementsAreCloned to set the copy's
     * owner, and is reset to null afterwards.
     */
    RootScanLoop cloneFor(NormalSchedBlock otherSchedBlock) {
        RootScanLoop clone = null;
        if (otherSchedBlock != null) {
            sbForClone = otherSchedBlock;
            clone = (RootScanLoop) clone();
            sbForClone = null;
        }
        return clone;
    }

    @Override
    protected void modifyCloneBeforeElementsAreCloned(ScanLoop partialClone) {
        RootScanLoop rootClone = (RootScanLoop) partialClone;
        rootClone.schedBlock = sbForClone;
    }

}
