package edu.lorvero.sss.tools.gost;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 * Passes a mouse click on a table cell holding a JButton on to the button.
 */
class JTableButtonMouseListener extends MouseAdapter {

    private JTable table;

    public JTableButtonMouseListener(JTable table) {
        this.table = table;
    }

    public void mouseClicked(MouseEvent e) {
        final int row = table.rowAtPoint(e.getPoint());
        final int column = table.columnAtPoint(e.getPoint());
        // A click outside every row or column gives -1 and is ignored.
        if (row < 0 || column < 0) {
            return;
        }

        // The table maps view row and column to the model, so sorted or filtered rows and moved
        // columns still reach the right button.
        final Object value = table.getValueAt(row, column);
        // A click on a cell holding anything other than a JButton does nothing.
        if (value instanceof JButton) {
            ((JButton) value).doClick();
        }
    }
}
