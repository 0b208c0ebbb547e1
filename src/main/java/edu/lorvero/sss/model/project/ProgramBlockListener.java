package edu.lorvero.sss.model.project;

/**
 * Notified when scheduling blocks are added to or removed from a program block.
 */
public interface ProgramBlockListener {
    /**
     * Index is the position of the scheduling block within the program block.
     */
    public void schedulingBlockAdded(ProgramBlock pb, SchedulingBlock sb, int index);

    public void schedulingBlockRemoved(ProgramBlock pb, SchedulingBlock sb, int index);
}
