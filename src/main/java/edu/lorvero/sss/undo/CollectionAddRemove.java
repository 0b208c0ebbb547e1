package edu.lorvero.sss.undo;

/**
 * for use in undo/redo of collection changes
 */
public interface CollectionAddRemove<Value>
{
    /**
     * UndoAddRemove calls add and remove with the same idx and value.
     */
    public void add(int idx, Value value);
    public void remove(int idx, Value value);
}
