/*
 * Checks two undoable edit types against in-memory targets. The first is a bean property change
 * that is performed, then undone and redone through Swing's UndoManager. The second is an
 * insertion into a list that is undone by removing the item at its index.
 */
package edu.lorvero.sss.undo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.UndoManager;

import org.junit.Test;

public class UndoTest
{
    /**
     * Exposes the property title through getTitle and setTitle, starting at "old".
     */
    public static class Bean {
        private String title = "old";
        public String getTitle() { return title; }
        public void setTitle(String newTitle) { title = newTitle; }
    }

    /** A property edit is performed, undone and redone through an undo manager. */
    @Test
    public void undoesAndRedoesPropertyEdit() {
        Bean bean = new Bean();
        UndoManager manager = new UndoManager();
        UndoBeanPropertyChange edit = new UndoBeanPropertyChange("Title", bean, "title", "new");
        // The edit is applied here; UndoManager.addEdit only records it.
        edit.performEdit();
        manager.addEdit(edit);
        assertEquals("new", bean.getTitle());

        manager.undo();
        assertEquals("old", bean.getTitle());
        manager.redo();
        assertEquals("new", bean.getTitle());
        // The manager's undo name is built from the edit's name, "Title".
        assertEquals("Undo Title", manager.getUndoPresentationName());
    }

    @Test
    public void undoOfAnAdditionRemovesTheItemAtItsIndex() {
        final List<String> items = new ArrayList<String>();
        items.add("a");
        items.add("c");
        CollectionAddRemove<String> coll = new CollectionAddRemove<String>() {
            public void add(int idx, String value) { items.add(idx, value); }
            // Undo has to remove the same value from the same index, so removing the wrong item
            // fails this assertion.
            public void remove(int idx, String value) { assertEquals(value, items.remove(idx)); }
        };
        // Inserting "b" at index 1 places it between "a" and "c".
        UndoAddRemove<String> edit = UndoAddRemove.forCreation("b", "b", 1, coll);
        edit.performEdit();
        assertEquals("[a, b, c]", items.toString());
        edit.undo();
        assertEquals("[a, c]", items.toString());
        assertEquals("Add b", edit.getPresentationName());
    }
}
