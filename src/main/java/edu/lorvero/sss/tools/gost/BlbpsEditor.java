/*
 * Table cell editor that offers a combo box of BLBP counts for one subband row. Each time editing
 * starts, it finds the subband behind the row in the shared table model. It then rebuilds the
 * choices as 1 up to that subband's maximum and preselects the subband's current count.
 */
package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.WidarSubband;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

/** Sets the BLBP count for the subband defined by the row currently being edited. */
class BlbpsEditor extends DefaultCellEditor {
    private static final long serialVersionUID = -1;

    private EvlaWidarConfiguration widar;
    private SubbandTableModel tableModel;

    BlbpsEditor(SubbandTableModel tabMod, EvlaWidarConfiguration correlator) {
        super(new JComboBox<Integer>());
        tableModel = tabMod;
        widar = correlator;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        @SuppressWarnings("unchecked")
		JComboBox<Integer> selector = (JComboBox<Integer>)super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // The view row is converted to a model row so the lookup stays right when the table is
        // sorted or filtered.
        WidarSubband sb = tableModel.getSubband(table.convertRowIndexToModel(row));
        
        if (sb != null) {
        	// A maximum of 4 gives the choices 1, 2, 3 and 4, and a maximum of zero gives an empty
        	// list.
        	Integer[] validValues = new Integer[sb.getBlbpCountMax()];
        	for (int i=1; i<=validValues.length; i++) { validValues[i-1] = (Integer)i; }
        	DefaultComboBoxModel<Integer> selections = new DefaultComboBoxModel<Integer>(validValues); 
            selector.setModel(selections);
            // If the current count is not among the choices, the combo box keeps its previous
            // selection.
            selector.setSelectedItem(sb.getBlbpCount());
        }
        return selector;
    }
}
