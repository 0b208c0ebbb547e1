/*
 * Makes a click on a column header of a SubbandTableModel table bulk-edit that column when it
 * holds Booleans. A plain click toggles every cell, Ctrl-click clears every cell, and Shift-click
 * sets every cell. The click's x position gives the view column, which is mapped to the model
 * column. The point must also lie inside that column's header rectangle. The model is always told
 * its data changed afterwards, so the table repaints.
 */
package edu.lorvero.sss.tools.gost;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

class JTableHeaderListener extends MouseAdapter {

    private JTable table;
    
    public JTableHeaderListener(JTable table) {
        this.table = table;
    }

    public void mouseClicked(MouseEvent e) {

        final TableColumnModel columnModel = table.getColumnModel();
        final int viewCol = columnModel.getColumnIndexAtX(e.getX());
        final int modelCol = table.convertColumnIndexToModel(viewCol);

        // Ensures the click falls inside the header cell of the column found from x, and not
        // merely at that horizontal position.
        if (table.getTableHeader().getHeaderRect(viewCol).contains(e.getX(), e.getY())) {
            // The cast requires the table's model to be a SubbandTableModel. Any other model type
            // throws ClassCastException here.
            SubbandTableModel tableModel = (SubbandTableModel) table.getModel();
            final Class<?> colClass = tableModel.getColumnClass(modelCol);

            if (colClass.equals(Boolean.class)) {
                updateBooleans(modelCol, tableModel, e);
            }
            
            // This fires for any click inside a header cell, including columns that are not
            // Boolean and were left unchanged.
            tableModel.fireTableDataChanged();
        }
    }

    private void updateBooleans(int modelColumn, SubbandTableModel tableModel, MouseEvent e) {

        // Ctrl is tested before Shift, so Ctrl+Shift clears the column.
        if (e.isControlDown()) {

            for (int row = tableModel.getRowCount() - 1; row >= 0; row--) {
                tableModel.setValueAt(false, row, modelColumn);
            }

        } else if (e.isShiftDown()) {

            for (int row = tableModel.getRowCount() - 1; row >= 0; row--) {
                tableModel.setValueAt(true, row, modelColumn);
            }

        } else {

            for (int row = tableModel.getRowCount() - 1; row >= 0; row--) {

                final Object value = tableModel.getValueAt(row, modelColumn);

                // Null or non-Boolean cell values are skipped, so those rows keep their value when
                // toggling.
                if (value instanceof Boolean) {
                    tableModel.setValueAt (!((Boolean)value).booleanValue(), row, modelColumn);
                }
            }
        }
    }
}
