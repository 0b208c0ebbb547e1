/*
 * Wraps another UndoableEdit and forwards each interface call to it unchanged, so that subclasses
 * can alter one behaviour while the wrapped edit keeps its own state. performEdit is the one call
 * that depends on the wrapped type: it succeeds only when the wrapped edit also implements
 * PerformableEdit.
 */
package edu.lorvero.sss.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link UndoableEdit} interface, permitting a decorator pattern
 * to be applied. Every method delegates to the wrapped {@link UndoableEdit}; subclasses
 * override only what they need to change.
 */
public abstract class UndoDecorator 
        implements UndoableEdit, PerformableEdit
{
    private static final Logger log = LoggerFactory.getLogger(UndoDecorator.class);
    /**
     * Set once, in the constructor. Undo state such as canUndo and canRedo lives in this wrapped
     * edit, not in the decorator.
     */
    protected final UndoableEdit wrapped;

    public UndoDecorator(UndoableEdit wrapped)
    {
        this.wrapped = wrapped;
    }

    public void performEdit()
    {
        if (this.wrapped instanceof PerformableEdit)
        {
            ((PerformableEdit) this.wrapped).performEdit();
            return;
        }

        // Reached when the wrapped edit, for example a plain AbstractUndoableEdit, cannot be
        // performed directly.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void die()
    {
        this.wrapped.die();
    }

    public void undo() throws CannotUndoException
    {
        this.wrapped.undo();
    }

    public void redo() throws CannotRedoException
    {
        this.wrapped.redo();
    }

    public boolean canUndo()
    {
        return this.wrapped.canUndo();
    }

    public boolean canRedo()
    {
        return this.wrapped.canRedo();
    }

    public boolean addEdit(UndoableEdit anEdit)
    {
        // Merging is decided entirely by the wrapped edit, so a decorator absorbs another edit
        // only if the wrapped one does.
        return this.wrapped.addEdit(anEdit);
    }

    public boolean replaceEdit(UndoableEdit anEdit)
    {
        return this.wrapped.replaceEdit(anEdit);
    }

    public boolean isSignificant()
    {
        return this.wrapped.isSignificant();
    }

    public String getPresentationName()
    {
        return this.wrapped.getPresentationName();
    }

    public String getUndoPresentationName()
    {
        return this.wrapped.getUndoPresentationName();
    }

    public String getRedoPresentationName()
    {
        return this.wrapped.getRedoPresentationName();
    }
}
