/*
 * Checks that the clipboard holds its own copies: changing a point after copying it, or changing a
 * pasted point, leaves the stored item as it was, and stored items can be fetched or tested by
 * type.
 */
package edu.lorvero.sss.clipboard;

import static org.junit.Assert.*;

import java.awt.Point;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ClipBoardTest
{
    /** Items are copied to the clipboard and pasted back as independent copies. */
    @Test
    public void copiesAndPastesClones() {
        ClipBoard board = new ClipBoard();
        Point point = new Point(1, 2);
        board.setContentItem(point);
        board.addContentItem(new Date(0));
        // Changing the original after it was set must not reach the stored copy.
        point.x = 5;

        List<Point> pasted = board.getContents(Point.class);
        assertEquals(1, pasted.size());
        assertEquals(new Point(1, 2), pasted.get(0));
        // Each getContents call hands out fresh copies, so editing one leaves the next paste at
        // (1, 2).
        pasted.get(0).y = 9;
        assertEquals(new Point(1, 2), board.getContents(Point.class).get(0));
        assertTrue(board.containsType(Date.class));
        // setContentItem followed by addContentItem keeps both items, a point and a date.
        assertEquals(2, board.getContents().size());
    }

    /**
     * Cloneable but with only the protected clone inherited from Object, so the clipboard refuses
     * it.
     */
    private static class NoPublicClone implements Cloneable { }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsItemsWithoutPublicClone() {
        new ClipBoard().addContentItem(new NoPublicClone());
    }
}
