package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.model.resource.evla.WidarSubband;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

/** Sets the bandwidth for the subband defined by the row currently being edited. */
class BandwidthEditor extends DefaultCellEditor {
    /**
     * Swing editors are Serializable; this value is fixed by hand.
     */
    private static final long serialVersionUID = -1;
    
    /**
     * Built once and shared by all editors as the initial requantization-4 bandwidth list.
     */
    private static final DefaultComboBoxModel<Frequency> RQ4MODEL;
    
    static {
        RQ4MODEL = new DefaultComboBoxModel<Frequency>();
        WidarSubband sb  = new WidarSubband();
        // The initial list comes from a subband set to requantization 4; each edit replaces it
        // with the list of the row being edited.
        sb.setRequantization(4);
        for (Frequency bw : sb.getAllowableBandwidths()) { RQ4MODEL.addElement(bw); }
    }

    private SubbandTableModel tableModel;

    BandwidthEditor(SubbandTableModel tabMod) {
        super(new JComboBox<Frequency>(RQ4MODEL));
        tableModel = tabMod;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        @SuppressWarnings("unchecked")
		JComboBox<Frequency> selector = (JComboBox<Frequency>)super.getTableCellEditorComponent(table, value, isSelected, row, column);
        WidarSubband sb = tableModel.getSubband(table.convertRowIndexToModel(row));
        
        if (sb != null) {
            // The model is set again on each edit so the combo box shows this subband's bandwidths.
            DefaultComboBoxModel<Frequency> model = new DefaultComboBoxModel<Frequency>();
            for (Frequency bw : sb.getAllowableBandwidths()) { model.addElement(bw); }
            selector.setModel(model);
            // If the current bandwidth is not in the list, the combo box shows the list's first
            // entry.
            selector.setSelectedItem(sb.getBandwidth());
        }
        return selector;
    }
}
