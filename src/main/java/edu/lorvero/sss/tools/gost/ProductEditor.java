package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.model.resource.CorrelationProductGroup;
import edu.lorvero.sss.model.resource.evla.WidarSubband;

import java.awt.Component;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * ProductEditor is an extension of the DefaultCellEditor class for use with the
 * JTable used to edit subband specifications. The ProductEditor class basically
 * performs the same function as DefaultCellEditor, with the addition that
 * ProductEditor takes into account which polarization product has been selected
 * for the individual subband.
 *
 *
 * @see DefaultCellEditor
 */
class ProductEditor extends DefaultCellEditor {

    private static final long serialVersionUID = -1;

    private static final DefaultComboBoxModel<String> MODEL
            = new DefaultComboBoxModel<String>();

    static {
        MODEL.addElement("Full");
        MODEL.addElement("Dual");
        MODEL.addElement("LL");
        MODEL.addElement("RR");
    }

    private SubbandTableModel tableModel;

//-------------------------------------------------------------------
    /**
     * Constructs a new ProductEditor instance. Sets up the model for the JComboBox
     * used in the cell, and sets the table model used by this ProductEditor.
     *
     * @param tabMod the subband table model
     */
    ProductEditor(SubbandTableModel tabMod) {

        // All editors share one static combo model, so its entry order must stay Full, Dual, LL,
        // RR to match the indexes chosen below.
        super(new JComboBox(MODEL));
        tableModel = tabMod;
    }

//-------------------------------------------------------------------
    /**
     * Checks to see what polarization product is selected for the subband, and
     * sets the JComboBox for the subband being edited to the correct product.
     *
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {

        // set up the JComboBox as in the DefaultCellEditor
        JComboBox<String> selector =
                (JComboBox<String>) super.getTableCellEditorComponent(
                        table, value, isSelected, row, column);

        // now use the selected subband (if any) to set
        // the contents of the menu
        WidarSubband sb = tableModel.getSubband(table.convertRowIndexToModel(row));

        if(sb != null) {

            // All of the subband's correlation products (if there is
            // more than one) must have the same polarization products,
            // so just use the first one, which must also exist.

            Set<StokesParameter> pp =
                    sb.getCorrelationProductGroups()
                    .get(0)
                    .getPolarizationProducts();

            // Index 0 ("Full") is the fallback for any product count other than 4, 2 or 1,
            // including an empty set.
            int index = 0;
            int ppCount = pp.size();

            // Counts map to model positions: 4 gives Full, 2 gives Dual, 1 picks LL or RR by name.
            switch(ppCount) {

                case 4:
                    index = 0;
                    break;

                case 2:
                    index = 1;
                    break;

                case 1:

                    String pType = pp.iterator().next().toString();

                    // Any single product not named "LL", such as XX or YY, selects the RR entry.
                    if(pType.equals("LL")) {
                        index=2;
                    }
                    else {
                        index=3;
                    }

                    break;
            }
            // Done after the superclass call so it overrides whatever selection the cell value
            // produced.
            selector.setSelectedIndex( index );
        }
        
        return selector;

    }

}
