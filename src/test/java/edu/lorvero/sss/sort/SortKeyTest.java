/*
 * Checks the generic sort keys: a string key and an int key over two-element string rows, combined
 * by CompoundComparator, and the order sequence a key steps through.
 */
package edu.lorvero.sss.sort;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SortKeyTest
{
    /**
     * Compares rows by their first element.
     */
    private static class NameKey extends StringSortKey<String[]> {
        public int compare(String[] a, String[] b) { return compareObjects(a[0], b[0]); }
    }

    private static class SizeKey extends IntSortKey<String[]> {
        public int compare(String[] a, String[] b) {
            // The second element is parsed as an integer, and null is passed on as null for
            // compareObjects to place.
            return compareObjects(a[1] == null ? null : Integer.valueOf(a[1]), b[1] == null ? null : Integer.valueOf(b[1]));
        }
    }

    private static String order(List<String[]> rows) {
        StringBuilder buff = new StringBuilder();
        for (String[] row : rows) { buff.append(row[0]).append(row[1]).append(' '); }
        // Each row prints as both elements joined, e.g. "bnull" for b with no size.
        return buff.toString().trim();
    }

    /** Rows are sorted by a primary key, with ties broken by the next key. */
    @Test
    public void sortsByCompoundKeys() {
        List<String[]> rows = new ArrayList<String[]>(Arrays.asList(
            new String[] { "b", "1" }, new String[] { "a", "2" }, new String[] { "b", null }, new String[] { "a", "1" }));
        NameKey name = new NameKey();
        SizeKey size = new SizeKey();
        size.setOrder(SortOrder.DESCENDING);
        // Name ascending by default, then size descending: among the b rows, null comes before 1.
        Collections.sort(rows, new CompoundComparator<String[]>().add(name).add(size));
        assertEquals("a2 a1 bnull b1", order(rows));

        size.setOrder(SortOrder.ASCENDING);
        Collections.sort(rows, new CompoundComparator<String[]>(Arrays.asList(size, name)));
        // Size ascending first gives the 1s, then 2, then null, with ties broken by name; so nulls
        // sort after values when ascending and before them when descending.
        assertEquals("a1 b1 a2 bnull", order(rows));
    }

    @Test
    public void orderCyclesThroughItsSequence() {
        NameKey key = new NameKey();
        key.setOrderSequence(SortOrder.ASCENDING, SortOrder.DESCENDING);
        key.setOrderNext();
        // After one step the order is ASCENDING; two more steps wrap back to ASCENDING, and one
        // step back gives DESCENDING.
        assertEquals(SortOrder.ASCENDING, key.getOrder());
        key.setOrderNext();
        key.setOrderNext();
        assertEquals(SortOrder.ASCENDING, key.getOrder());
        key.setOrderPrevious();
        assertEquals(SortOrder.DESCENDING, key.getOrder());
        try {
            // Setting CUSTOM directly is rejected with an IllegalArgumentException.
            key.setOrder(SortOrder.CUSTOM);
            fail("CUSTOM accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
