package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.DataRate;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.resource.CorrelationProductGroup;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.WidarBaseband;
import edu.lorvero.sss.model.resource.evla.WidarCorrelationProductGroup;
import edu.lorvero.sss.model.resource.evla.WidarSubband;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 * Table model for editing/viewing subbands in GOST. 
 */
public class SubbandTableModel extends AbstractTableModel {
    
    private static final long serialVersionUID = -1L;
    
    static final int MAX_ANT_COUNT = 27;
    static final boolean ALL_COLS = true;

    private int sbMaxCount;                         // Maximum number of subbands possible
    private boolean bulkUpdateInProgress;           // true if clear() or fill() is running
    private BasebandDataRateListener dataRateListener;
    private SbInputChangeListener sbInputChangeListener;
    private SubbandAddDeleteListener addRemListener;
    private TimeDuration dumpTime;
    
    private EvlaWidarConfiguration widar;
    WidarBaseband baseband;                         // Baseband whose subbands we are viewing 
    private WidarSubband subbandTemplate;           // Template for new subbands
    private List<WidarSubband> subbands;            // Subbands; may contain null entries
    private List<JButton> sbButtons;                // Buttons turn subbands on & off
    
    /**
     * Constructor initializes correlator, subband template and data rate listener.
     */
    SubbandTableModel(
            EvlaWidarConfiguration correlator, WidarBaseband baseband, WidarSubband template, 
            double dumpTimeSeconds,
            BasebandDataRateListener rateListener, 
            SbInputChangeListener inputChangeListener,
            SubbandAddDeleteListener addDeleteListener)
    {
        dataRateListener = rateListener;
        sbInputChangeListener = inputChangeListener;
        addRemListener = addDeleteListener;
        bulkUpdateInProgress = false;
        dumpTime = new TimeDuration(BigDecimal.valueOf(dumpTimeSeconds), TimeUnits.SECOND);
        sbButtons = new ArrayList<JButton>();
        subbands = new ArrayList<WidarSubband>();

        widar = correlator;
        this.baseband = baseband;
        // The baseband is emptied first so that its subbands always match the non-null entries of
        // the list, which starts with every row empty.
        baseband.removeAllSubbands();
        this.sbMaxCount = baseband.getMaxSubbandCount();
        // One slot per possible subband; a null entry means the row has no subband, so the list
        // length stays fixed at sbMaxCount.
        for (int sb=0; sb<sbMaxCount; sb++)
            subbands.add(null);
        this.subbandTemplate = template;
        ToggleSubbandButtonListener sbButtonListener = new ToggleSubbandButtonListener();
        
        for (int sb=0; sb<sbMaxCount; sb++) {
            // The button text is the row number; ToggleSubbandButtonListener parses it back from
            // the action command, so it must stay a plain integer.
            final JButton b = new JButton(Integer.toString(sb));
            Insets margin = b.getInsets();
            b.setMargin(new Insets(margin.top, -10, margin.top, -10));
            // Only button 0 starts enabled; adding a subband enables the next free row, so
            // subbands are filled in order from the top.
            b.setEnabled(sb == 0);              // First is active
            b.addActionListener(sbButtonListener);
            sbButtons.add(b);
        }
    }
    
    // Constructor for a table holding a single subband, without baseband or buttons:
    SubbandTableModel(WidarSubband sb)
    {
        dataRateListener = null;
        sbInputChangeListener = null;
        bulkUpdateInProgress = false;
        dumpTime = new TimeDuration(BigDecimal.ONE, TimeUnits.SECOND);
        sbButtons = new ArrayList<JButton>();
        subbands = new ArrayList<WidarSubband>();
        subbands.add(sb);
        // This single-subband table has no baseband and no buttons, so clear(), fill() and the
        // toggle listener must not be used with it.
        widar = (EvlaWidarConfiguration) (new Resource()).getBackend(CorrelatorName.WIDAR);
        baseband = null;
        sbMaxCount = 1;
        subbandTemplate = null;
    }

    /**
     * Remove all subbands from the table.
     */
    void clear()
    {
        // While this flag is set, each button click skips its own listener notifications; one
        // combined notification follows in finishBulkUpdate().
        bulkUpdateInProgress = true;
        
        // Loop from highest subband downward
        for (int i=sbButtons.size()-1; i>=0; i--) {
            if (subbands.get(i) != null)
                sbButtons.get(i).doClick();
        }
        finishBulkUpdate();
        // A null subband tells the listener that several subbands went away at once.
        addRemListener.subbandDeleted(null);
        bulkUpdateInProgress = false;
    }

    /**
     * Add a subband in each empty row among the first rows, up to the specified count.
     * @param fillBasebandCount Number of rows to fill.
     */
    void fill(int fillBasebandCount)
    {
        bulkUpdateInProgress = true;
        int buttonCount = sbButtons.size();
        // The count is capped at the number of buttons, so a request larger than the table fills
        // every row and no more.
        for (int i=0; i<Math.min(buttonCount, fillBasebandCount); i++) {
            // Clicks on rows that already hold a subband would delete them, so only empty rows are
            // clicked.
            if (subbands.get(i) == null)
                sbButtons.get(i).doClick();
        }
        finishBulkUpdate();
        addRemListener.subbandAdded(null);
        bulkUpdateInProgress = false;
    }

    /**
     * Mundane stuff to conclude a bulk update
     */
    private void finishBulkUpdate()
    {
        notifyListeners(-1, ALL_COLS);
    }

    /**
     * 
     * @param row Row to be updated; -1 means all
     * @param sbClmnChngd Whether table's sb input columns were updated
     */
    private void notifyListeners(int row, boolean sbClmnChngd)
    {
        // With -1, the whole table changed: the row filter runs again, so rows that a subband was
        // added to or deleted from show or hide, and the table resizes to the rows it shows.
        if (row < 0)
            fireTableDataChanged();
        else
            fireTableRowsUpdated(row, row);
        if (dataRateListener != null)
            dataRateListener.newBasebandDataRate(getTotalDataRate());
        // Only changes that alter subband inputs, such as bandwidth, products, boards or
        // recirculation, reach this listener; a bulk update always counts as such a change.
        if (sbInputChangeListener != null && sbClmnChngd)
            sbInputChangeListener.sbInputsUpdated();
    }

    /**
     * Set every cell again to its current value.  
     */
    void refresh()
    {
        // Each cell is written back through setValueAt, so column setters run again and listeners
        // are notified for every row that holds a subband.
        for (int rw=getRowCount()-1; rw>=0; rw--)
            for (int cl=getColumnCount()-1; cl>=0; cl--)
                setValueAt(getValueAt(rw, cl), rw, cl);
    }
    
    boolean hasSubbands()
    {
        for (WidarSubband sb: subbands)
            if (sb != null)
                return true;
        return false;
    }
    
    int getSubbandCount()
    {
        int count = 0;
        for (WidarSubband sb: subbands)
            if (sb != null)
                ++count;
        return count;
    }

    /**
     * All the subbands in a baseband has its own row.
     */
    public int getRowCount() {
        // The row count is the list size, which holds one slot per possible subband.
        return subbands.size(); 
    }

    /**
     * Subband button column plus one column per subband input column.
     */
    public int getColumnCount() {
        return 1 + SbInputCols.values().length;
    }

    @Override
    public String getColumnName(int column)
    {
        return column == 0 ? "SB" : SbInputCols.values()[column-1].columnName;
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
        return column == 0 ? JButton.class : SbInputCols.values()[column-1].columnClass;
    }
    
    /**
     * Which cells allow user changes:  editable columns of rows holding a subband.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        if (column == 0)         // Add / remove subbands
            return false;
        else if (subbands.get(row) == null)
            return false;
        else
            return (SbInputCols.values()[column-1].editable);
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object value = "";
        if (column == 0)                           // +/- subband button
            value = sbButtons.get(row);
        else {
            WidarSubband sb = subbands.get(row);
            // Empty rows show an empty string in every input column.
            value = (sb == null) ? "" : SbInputCols.values()[column-1].getValue(sb);
        }
        return value;
    }

    /**
     * Set a value in a subband; notify listeners when it was accepted.
     */
    @Override
    public void setValueAt(Object value, int row, int column)
    {
        // The button column is never edited; its clicks go through the mouse and key listeners.
        if (column == 0)                // +/- subband button column; not a valid place to edit
            return;                     // Not an error; just ignore the call
        
        WidarSubband sb = subbands.get(row); 
        if (sb != null) {
            SbInputCols columnType = SbInputCols.values()[column-1];
            if (columnType.setValue(value, sb)) {
                // Listeners are notified only when the column accepted the value.
                notifyListeners(
                        row, 
                        columnType.equals(SbInputCols.RECIRCULATION_FACTOR)
                        || columnType.equals(SbInputCols.BANDWIDTH)
                        || columnType.equals(SbInputCols.PRODUCTS)
                        || columnType.equals(SbInputCols.BOARDS));
            }
        }
    }
    
    /**
     * Get the subband associated with a specific row.
     * @param row Subband's row in the table.
     * @return Subband at row or null.
     */
    WidarSubband getSubband(int row)
    {
        return subbands.get(row);
    }
    
    /**
     * Get the JButton for the specific row.
     * @param row
     * @return
     */
    JButton getSubbandButton(int row)
    {
        return sbButtons.get(row);
    }

    /**
     * Set up widths & renderers
     * @return a JTable for subband editing
     */
    public JTable makeTable(boolean allColumns)
    {
        JTable table = new JTable(this);
        
        SimpleSbRenderer sr = new SimpleSbRenderer();       // Default string/number/double renderer
        table.setDefaultRenderer(String.class, sr);
        table.setDefaultRenderer(Double.class, sr);
        table.setDefaultRenderer(Integer.class, sr);
        table.setDefaultRenderer(Frequency.class, sr);
        table.setDefaultRenderer(BigDecimal.class, sr);
        table.setDefaultRenderer(TimeDuration.class, sr);
        table.addMouseListener(new JTableButtonMouseListener(table));
        table.addKeyListener(new JTableButtonKeyListener(table, sbButtons));
        
        TableColumnModel colModel = table.getColumnModel();
        
        // Header with per-column tool tips:
        table.setTableHeader(new SbTblHdr(colModel));
        table.getTableHeader().addMouseListener(new JTableHeaderListener(table));
        
        TableColumn tabCol = colModel.getColumn(0);
        tabCol.setPreferredWidth(30);
        tabCol.setMinWidth(30);
        tabCol.setMaxWidth(50);
        tabCol.setCellRenderer(new ButtonCellRenderer());
        
        // Generic editable cell renderer & header renderer
        TableCellRenderer editableCellRenderer = new EditableCellRenderer();
        TableCellRenderer editableCellHeaderRenderer = new EditableCellHeaderRenderer();
        
        int colCount = getColumnCount();
        for (int c=1; c<colCount; c++) {
            SbInputCols column = SbInputCols.values()[c-1];
            // Model column index is the enum ordinal plus one, because column 0 holds the buttons.
            tabCol = colModel.getColumn(column.ordinal() + 1);
            tabCol.setPreferredWidth(column.prefWidth);
            if (column.editable) {
                tabCol.setCellRenderer(editableCellRenderer);
                tabCol.setHeaderRenderer(editableCellHeaderRenderer);
            }
                
            // Editors for special cells
            if (column.equals(SbInputCols.BANDWIDTH))
                tabCol.setCellEditor(new BandwidthEditor(this));
            else if (column.equals(SbInputCols.PRODUCTS))
                tabCol.setCellEditor(new ProductEditor(this));
            else if (column.equals(SbInputCols.BOARDS))
                tabCol.setCellEditor(new BlbpsEditor(this, widar));
            else if (column.equals(SbInputCols.RECIRCULATION_FACTOR))
                tabCol.setCellEditor(new RecircEditor(this, widar));
        }
        
        if (! allColumns) {
            /*
             * Hide velocity channel width, total velocity coverage, data rate,
             * subband buttons and number of channels.
             */
            TableColumn veloChan = colModel.getColumn(1 + SbInputCols.CH_WIDTH_VELO.ordinal());
            TableColumn veloCov = colModel.getColumn(1 + SbInputCols.BW_VELO.ordinal());
            TableColumn dataRate = colModel.getColumn(1 + SbInputCols.DATA_RATE.ordinal());
            TableColumn chans = colModel.getColumn(1 + SbInputCols.CHANNELS.ordinal());
            TableColumn sbButton = colModel.getColumn(0);
            // Columns are removed from the view only; the model keeps them, so model indices stay
            // as the enum ordinals plus one.
            table.removeColumn(veloChan);
            table.removeColumn(veloCov);
            table.removeColumn(dataRate);
            table.removeColumn(sbButton);
            table.removeColumn(chans);
        } else {
            TableRowSorter<SubbandTableModel> rowSorter = new TableRowSorter<SubbandTableModel>(this);
            // Sorting is turned off on every column, so rows keep subband order; the sorter is
            // used only for its row filter.
            for (int c=getColumnCount()-1; c>=0; c--)
                rowSorter.setSortable(c, false);
            rowSorter.setRowFilter(new SubbandRowFilter());
            table.setRowSorter(rowSorter);
        }
        
        return table;
    }
    
    void updateWholeTable() {
        fireTableDataChanged();
    }
    
    void updateDumpTime(double seconds) {
        dumpTime.set(BigDecimal.valueOf(seconds), TimeUnits.SECOND);
        for (WidarSubband sb: subbands)
            if (sb != null)
                sb.getCorrelationProductGroups().get(0).setTotalIntegrationTime(dumpTime);
        updateWholeTable();
    }

    /**
     * Whole-baseband data rate
     * @return
     */
    DataRate getTotalDataRate()
    {
        DataRate rate = new DataRate();
        for (WidarSubband sb: subbands) {
            if (sb != null) {
                WidarCorrelationProductGroup prodGrp = (WidarCorrelationProductGroup) 
                        sb.getCorrelationProductGroups().get(0);
                // The rate is computed for MAX_ANT_COUNT antennas, giving the largest rate the
                // baseband could produce.
                rate.add(prodGrp.getDataRate(MAX_ANT_COUNT));
            }
        }
        return rate;
    }

    /**
     * Make a new subband in a baseband, copying bandwidth, polarization products,
     * BLBP count and recirculation factor from a template.
     * @return The new subband, or null if no BLBPs could be assigned to it.
     */
    static WidarSubband makeSubband(EvlaWidarConfiguration widar, WidarBaseband bb, WidarSubband sbTemplate,
            int sbId, TimeDuration intTime)
    {
        WidarSubband sb = bb.makeNewSubband();
        // The subband is added to the baseband before the BLBP test, so the test sees it in place;
        // it is taken out again if no BLBPs fit.
        bb.addSubband(sb);
        if (sbTemplate == null)
            sbTemplate = makeDefaultSubband();
        sb.changeSbIdTo(sbId);
        sb.setBandwidth(sbTemplate.getBandwidth());
        // Every new subband starts at the same central frequency whatever the template says.
        sb.setCentralFrequency(new Frequency("0.064"));
        WidarCorrelationProductGroup prodGrp = (WidarCorrelationProductGroup) 
                sb.getCorrelationProductGroups().get(0);
        WidarCorrelationProductGroup prodGrpTemplate = (WidarCorrelationProductGroup) 
                sbTemplate.getCorrelationProductGroups().get(0);
        prodGrp.removeAllPolarizationProducts();
        for (StokesParameter pp: prodGrpTemplate.getPolarizationProducts())
            prodGrp.addPolarizationProduct(pp);
        int blbpCount = prodGrpTemplate.getBlbpCount();
        int recirculationFactor = prodGrpTemplate.getIntegrationTime().getRecirculationFactor();
        
        // Reduce the BLBP request until the correlator can satisfy it
        while (blbpCount > 0 && !GOST.testBlbpRequest(widar, sb, blbpCount))
            blbpCount--;
        if (blbpCount > 0 && recirculationFactor > 0) {
            // Setting the BLBP count and recirculation factor can change the total integration
            // time, so it is saved first and put back afterwards.
            TimeDuration totalIntegrationTime = prodGrp.getTotalIntegrationTime().clone();
            prodGrp.setBlbpCount(blbpCount);
            prodGrp.getIntegrationTime().setRecirculationFactor(recirculationFactor);
            prodGrp.setTotalIntegrationTime(totalIntegrationTime);
        } else {
            bb.removeSubband(sb);
            sb = null;
        }
        // This runs even when sb has become null, so it acts on the product group of the subband
        // that was removed.
        prodGrp.setTotalIntegrationTime(intTime);
        return sb;
    }

    /**
     * Default template:  128 MHz bandwidth, all four polarization products, one BLBP.
     */
    private static WidarSubband makeDefaultSubband()
    {
        WidarSubband sb = new WidarSubband();
        sb.setBandwidth(new Frequency("0.128"));
        WidarCorrelationProductGroup prodGrp = (WidarCorrelationProductGroup) 
                sb.getCorrelationProductGroups().get(0);
        prodGrp.addPolarizationProduct(StokesParameter.LL);
        prodGrp.addPolarizationProduct(StokesParameter.LR);
        prodGrp.addPolarizationProduct(StokesParameter.RL);
        prodGrp.addPolarizationProduct(StokesParameter.RR);
        prodGrp.setBlbpCount(1);
        return sb;
    }

    /**
     * Adds or removes the subband of a row when its button is clicked.
     */
    class ToggleSubbandButtonListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The row comes from the button text, which holds the row index.
            Integer row = Integer.parseInt(e.getActionCommand());
            WidarSubband sb = subbands.get(row);
            
            boolean added;
            if (sb == null) {                                  // Add the subband
                added = true;
                sb = makeSubband(widar, baseband, subbandTemplate, row, dumpTime);
                if (sb != null) {
                    subbands.set(row, sb);
                    
                    // Activate next button
                    int first, last;
                    // Rows below the baseband's maximum count and any rows above it are enabled as
                    // separate ranges.
                    if (row < baseband.getMaxSubbandCount()) {
                        first = 0;
                        last = baseband.getMaxSubbandCount() - 1;
                    } else {
                        first = baseband.getMaxSubbandCount();
                        last = sbMaxCount - 1;
                    }
                    int n = getFirstNullSubbandIndex(first, last);
                    // getFirstNullSubbandIndex returns sbMaxCount when the range has no empty row,
                    // so this check keeps the index in range.
                    if (n <= last) sbButtons.get(n).setEnabled(true);
                }
            } else {                                        // Remove the subband
                added = false;
                subbands.set(row, null);
                baseband.removeSubband(sb);
                
                deactivateSubbands();
            }

            // During clear() or fill() the caller sends a single notification when the loop is
            // done.
            if (!bulkUpdateInProgress) {
                notifyListeners(-1, ALL_COLS);
                
                if (addRemListener != null) {
                    // When no BLBPs could be assigned, the add did nothing and no listener is
                    // called.
                    if (! added)
                        addRemListener.subbandDeleted(sb);
                    else if (sb != null)
                        addRemListener.subbandAdded(sb);
                }
            }
        }

        /**
         * Deactivate all subband buttons after the first unused one in a band.
         */
        private void deactivateSubbands()
        {
            // Subbands up to the baseband's maximum count:
            int first = 0;
            int last = baseband.getMaxSubbandCount()-1;
            int n = getFirstNullSubbandIndex(first, last);
            // Empty rows after the first empty one are disabled, so only the next free row can be
            // added.
            for (int i=n+1; i<=last; i++)
                if (subbands.get(i) == null)
                    sbButtons.get(i).setEnabled(false);
            
            // Any subbands beyond that count:
            if (sbMaxCount > baseband.getMaxSubbandCount()) {
                first = baseband.getMaxSubbandCount();
                last = sbMaxCount - 1;
                n = getFirstNullSubbandIndex(first, last);
                for (int i=n+1; i<=last; i++)
                    if (subbands.get(i) == null)
                        sbButtons.get(i).setEnabled(false);
            }
        }

        private int getFirstNullSubbandIndex(int first, int last)
        {
            // sbMaxCount serves as the "none found" result, since it lies beyond every valid row.
            int answer = sbMaxCount;
            for (int i=first; i<=last; i++) {
                if (subbands.get(i) == null) {
                    answer = i;
                    break;
                }
            }
            return answer;
        }
    }

    /**
     * Table header showing a tool tip for each column.
     */
    private class SbTblHdr extends JTableHeader {

        private static final long serialVersionUID = -1L;

        SbTblHdr(TableColumnModel cm) {
            super(cm);
        }
        
        public String getToolTipText(MouseEvent e)
        {
            int viewIndex = columnModel.getColumnIndexAtX(e.getPoint().x);
            // Hidden or moved columns make view and model indices differ, so the tooltip is looked
            // up by model index.
            int modelIndex = columnModel.getColumn(viewIndex).getModelIndex();
            
            if (modelIndex == 0)
                return "Subband Number.  Add / delete subband by clicking buttons in this column.";
            
            return SbInputCols.values()[modelIndex - 1].columnToolTip;
        }
    }
}
