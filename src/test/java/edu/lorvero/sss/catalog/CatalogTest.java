/*
 * Tests a catalog of items with groups. Items in a group that joins the catalog are merged into
 * the catalog's items, an equal item already present is reused rather than added twice, removing
 * an item from the catalog drops it from its groups, and listeners are told of each change.
 * Listener calls are captured by a dynamic proxy as strings, so event order and arguments can be
 * compared as text.
 */
package edu.lorvero.sss.catalog;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CatalogTest
{
    /**
     * Equality and hash code go by name only, so two Items named "b" count as the same item to the
     * catalog.
     */
    static class Item implements CatalogItem<Item> {
        final String name;
        Item(String name) { this.name = name; }
        public Item cloneItem() { return new Item(name); }
        @Override public boolean equals(Object o) { return (o instanceof Item) && ((Item) o).name.equals(name); }
        @Override public int hashCode() { return name.hashCode(); }
        @Override public String toString() { return name; }
    }

    /** Records each call made on a listener as "method(args...)". */
    @SuppressWarnings("unchecked")
    private static <L> L recorder(Class<L> type, final List<String> events) {
        // The proxy implements only the one listener interface and answers every call with null,
        // which suits listener methods returning nothing.
        return (L) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            List<Object> shown = new ArrayList<Object>(Arrays.asList(args));
            // The first argument is dropped before recording, so an event reads as the remaining
            // arguments, as in itemAdded[b, 0].
            shown.remove(0);
            events.add(method.getName() + shown);
            return null;
        });
    }

    /** A catalog keeps its items and groups in step and tells its listeners. */
    @Test
    public void keepsGroupsAndItemsInStepAndNotifiesListeners() {
        SimpleCatalog<Item> catalog = new SimpleCatalog<Item>("Calibrators");
        List<String> catalogEvents = new ArrayList<String>();
        catalog.addListener(recorder(CatalogListener.class, catalogEvents));
        Item b = catalog.addItem(new Item("b"));

        SimpleItemGroup<Item> group = new SimpleItemGroup<Item>(null, "Flux");
        List<String> groupEvents = new ArrayList<String>();
        group.addListener(recorder(CatalogItemGroupListener.class, groupEvents));
        group.add(new Item("c"));
        // This b equals the catalog's existing b, so once the group joins, its second slot holds
        // the catalog's instance, as the assertSame below checks.
        group.add(new Item("b"));
        catalog.addGroup(group);

        assertEquals("[b, c]", catalog.getItems().toString());
        assertSame(b, group.getAll().get(1));
        // Only c is newly added through the group, at index 1; b was added directly beforehand at
        // index 0.
        assertEquals("[itemAdded[b, 0], itemAdded[c, 1]]", catalogEvents.subList(0, 2).toString());
        assertTrue(catalogEvents.get(2).startsWith("groupAdded[name=Flux"));

        // Removing b from the catalog also removes it from the group, which reports it at its old
        // index 1.
        catalog.removeItem(b);
        assertEquals("[c]", group.getAll().toString());
        assertTrue(groupEvents.contains("memberRemoved[b, 1]"));
        // Removing c from the group alone leaves the catalog's items untouched.
        group.remove(0);
        assertEquals("[c]", catalog.getItems().toString());

        catalog.addGroup(new SimpleItemGroup<Item>(null, "Phase"));
        // With Flux first and Phase second, moving Flux up one index returns the moved group
        // itself, which still points back to its catalog.
        assertSame(group, catalog.incrementIndexOfGroup(group));
        assertSame(catalog, group.getCatalog());
    }

    @Test
    public void equalItemIsAddedOnlyWhenAskedForExplicitly() {
        SimpleCatalog<Item> catalog = new SimpleCatalog<Item>();
        Item first = catalog.addItem(new Item("a"));
        // An equal item is not stored again; the instance already in the catalog is returned and
        // the size stays 1.
        assertSame(first, catalog.addItem(new Item("a")));
        assertEquals(1, catalog.size());
        catalog.addItemEvenIfEqualToCurrentItem(new Item("a"));
        assertEquals(2, catalog.size());
    }
}
