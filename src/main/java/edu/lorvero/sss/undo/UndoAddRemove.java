/*
 * Records one insertion into or deletion from an indexed collection as an undoable edit, replaying
 * it through a CollectionAddRemove callback. The forCreation and forDeletion factories fix the
 * direction. performEdit and redo apply that direction, while undo applies the opposite one with
 * the same index and value. undo and redo first call the AbstractUndoableEdit versions, which
 * throw when the edit is not in the matching done or undone state.
 */
package edu.lorvero.sss.undo;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * A generic "add/remove" class
 */
public class UndoAddRemove<Value> extends AbstractUndoableEdit
    implements PerformableEdit
{
    private static final long serialVersionUID = 1L;
    
    @Override
    public boolean isSignificant()
    {
        // Always significant, so an UndoManager treats each add or remove as its own undo step.
        return true;
    }
   
    public static <Value> UndoAddRemove<Value> forCreation(
            String name, Value value, int idx, CollectionAddRemove<Value> coll)
    {
        return new UndoAddRemove<Value>(name, true, coll, value, idx);
    }

    public static <Value> UndoAddRemove<Value> forDeletion(
            String name, Value value, int idx, CollectionAddRemove<Value> coll)
    {
        return new UndoAddRemove<Value>(name, false, coll, value, idx);
    }
    
    private final boolean isAddition;
    
    private CollectionAddRemove<Value> coll;
    private Value value;
    private int idx;
    private String name;
    
    protected UndoAddRemove(String name, boolean isAddition, 
            CollectionAddRemove<Value> coll, Value value, int idx)
    {
        this.name = name;
        this.isAddition = isAddition;
        this.coll  = coll;
        this.value = value;
        this.idx = idx;
    }

    @Override
    public void performEdit()
    {
        perform(this.isAddition);
    }
    
    @Override 
    public void undo()
    {
        super.undo();
        // Inverts the stored direction: a creation at index 2 is undone by removing the value at
        // index 2, and redo adds it back at index 2.
        perform(!this.isAddition);
    }
    
    @Override 
    public void redo() 
    {
        super.redo();
        perform(this.isAddition);
    }
    
    private void perform(boolean isAddition)
    {
        if (isAddition)
        {
            this.coll.add(this.idx, this.value);
        }
        else
        {
            this.coll.remove(this.idx, this.value);
        }
    }

    @Override
    public String getPresentationName()
    { 
        return ((this.isAddition) ? "Add " : "Remove ") + this.name; 
    }
}
