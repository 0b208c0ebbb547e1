package edu.lorvero.sss.tools.gost;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Lets the space bar press the button of the selected row when the selection is in model column 0.
 * The buttons list is indexed by model row; the selected view row is mapped to it.
 */
class JTableButtonKeyListener extends KeyAdapter {

    private JTable table;
    private List<JButton> buttons;
	
    public JTableButtonKeyListener(JTable table, List<JButton> buttons) {
        this.table = table;
        this.buttons = buttons;
    }

    public void keyTyped(KeyEvent e) {

        if (e.getKeyChar() != ' ') {
            return;
        }

        final int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }

        final TableColumnModel colModel = table.getColumnModel();
        final int viewIndex = table.getSelectedColumn();

        // The column is mapped to its model index, so the check still works after the user drags
        // columns into another order.
        final int modelIndex = colModel.getColumn(viewIndex).getModelIndex();

        if (modelIndex == 0) {
            buttons.get(table.convertRowIndexToModel(row)).doClick();
        }
    }
}
