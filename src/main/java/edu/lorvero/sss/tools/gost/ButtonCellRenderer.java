package edu.lorvero.sss.tools.gost;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell holding a JButton as the button itself. Clicks reach the button through
 * JTableButtonMouseListener and JTableButtonKeyListener.
 */
class ButtonCellRenderer implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Every value in a column drawn by this renderer must be a JButton, or this cast throws
        // ClassCastException.
        return (JButton) value;
    }
}
