package edu.lorvero.sss.tools.gost;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer of the editable subband table columns: the header's own look, with the title
 * in blue.
 */
class EditableCellHeaderRenderer implements TableCellRenderer {

    private static final Color EDITABLE_HEADER_COLOR = new Color(0x0000aa);

    /**
     * Looks like any other header but has a different title colour, so editable columns stand out.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The header's default renderer sets its colours again on every call, so the change below
        // does not reach the other columns.
        Component c = table.getTableHeader().getDefaultRenderer()
                .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        c.setForeground(EDITABLE_HEADER_COLOR);
        // The component is the header's own default renderer, handed back with only its foreground
        // changed.
        return c;
    }
}
