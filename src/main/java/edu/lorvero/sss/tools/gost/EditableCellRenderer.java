package edu.lorvero.sss.tools.gost;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Renderer of the editable subband table columns: a cell that can be edited now, one of a row
 * holding a subband, gets a light background.
 */
class EditableCellRenderer extends SimpleSbRenderer {

    private static final long serialVersionUID = -1L;

    static final Color EDITABLE_BACKGROUND = new Color(0xffffe0);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // A selected cell keeps the selection background set by super, so the editable tint never
        // hides the selection.
        if (!isSelected) {
            // Editability is asked of the table for each cell, so rows without a subband keep the
            // plain table background.
            setBackground(table.isCellEditable(row, column) 
                    ? EDITABLE_BACKGROUND : table.getBackground());
        }
        return this;
    }
}
