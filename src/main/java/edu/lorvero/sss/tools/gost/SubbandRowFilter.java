package edu.lorvero.sss.tools.gost;

import javax.swing.RowFilter;

/**
 * Row filter of a subband table that can hide its empty rows. The empty row whose button adds the
 * next subband stays shown, so subbands can still be added.
 */
class SubbandRowFilter extends RowFilter<SubbandTableModel, Integer> {

    /** Whether rows without a subband are hidden. */
    boolean hideEmptyRows = false;

    @Override
    public boolean include(Entry<? extends SubbandTableModel, ? extends Integer> entry) {
        // With hiding off, every row passes and the model is never asked.
        if (!hideEmptyRows)
            return true;
        SubbandTableModel model = entry.getModel();
        int row = entry.getIdentifier();
        // An empty row stays only while its add button is enabled, so the row that adds the next
        // subband remains visible.
        return model.getSubband(row) != null || model.getSubbandButton(row).isEnabled();
    }
}
