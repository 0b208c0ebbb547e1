package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.WidarCorrelationProductGroup;
import edu.lorvero.sss.model.resource.evla.WidarSubband;

import java.awt.Component;
import java.util.SortedSet;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * RecircEditor is an extension of the DefaultCellEditor class for use with the
 * JTable used to edit subband specifications. The RecircEditor class basically
 * performs the same function as DefaultCellEditor, with the addition that
 * RecircEditor takes into account which recirculation factor has been selected
 * for the individual subband.
 *
 *
 * @see DefaultCellEditor
 */
class RecircEditor extends DefaultCellEditor {

    private static final long serialVersionUID = -1;

    private EvlaWidarConfiguration widar;
    private SubbandTableModel tableModel;

//-------------------------------------------------------------------

    /**
     * Constructs a new RecircEditor instance. Sets the table model and
     * EvlaWidarConfiguration used by this RecircEditor.
     *
     * @param tabMod the subband table model
     *
     * @param correlator the resource's correlator
     */
    RecircEditor(SubbandTableModel tabMod, EvlaWidarConfiguration correlator) {

        // The combo starts empty; its model is replaced per row each time editing begins.
        super(new JComboBox());

        tableModel = tabMod;

        widar = correlator;

    }

//-------------------------------------------------------------------
   /**
     * Checks to see what recirculation factor is selected for the subband,
     * fills the JComboBox for the subband being edited with the allowable
     * factors and selects the current one.
     *
     */
    @Override
    public Component getTableCellEditorComponent
            (JTable table, Object value, boolean isSelected,
            int row, int column) {

        // This method sets up the JComboBox as in the
        // superclass, and the returns the selected component
        // (which is the JComboBox). The JComboBox is declared
        // as a JComboBox <Integer>.
        JComboBox<Integer> selector =
                (JComboBox<Integer>) super.getTableCellEditorComponent(
                        table, value, isSelected, row, column);

        // now use the selected subband (if any) to set
        // the contents of the menu
        WidarSubband sb = tableModel.getSubband(table.convertRowIndexToModel(row));

        // Rows without a subband keep whatever model the combo last held, possibly from another
        // row.
        if(sb != null) {

            // The subband must have a correlation product group
            // that contains the integration time.

            WidarCorrelationProductGroup pg =
                    (WidarCorrelationProductGroup)
                    sb.getCorrelationProductGroups().get(0);
            // Only the first correlation product group is read; get(0) fails if the subband has
            // none.
            int currRecirc =
                    pg.getIntegrationTime().getRecirculationFactor();
            SortedSet<Integer> availFactors =
                    pg.getIntegrationTime().getAllowableRecirculationFactors();
            DefaultComboBoxModel<Integer> selections =
                    new DefaultComboBoxModel<Integer>(
                            availFactors.toArray(new Integer[availFactors.size()])
                    );
            // A fresh model per edit means each row lists only the factors allowable for its own
            // integration time.
            selector.setModel(selections);
            // If the current factor is not in the allowable set, the selection stays unchanged.
            selector.setSelectedItem(currRecirc);
        }
        return selector;
    }
}
