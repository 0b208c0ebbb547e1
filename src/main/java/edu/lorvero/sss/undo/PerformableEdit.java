package edu.lorvero.sss.undo;

/**
 * An edit that can be performed directly, in addition to being undone and redone.
 */
public interface PerformableEdit
{
    /**
     * Applies the edit for the first time; unlike redo, it does not go through the undo-state
     * checks.
     */
    public void performEdit();
}
