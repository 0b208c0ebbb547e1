/*
 * Builds one C-band correlator configuration and shows an editable subband table for each of two
 * basebands, with a one-row template table whose subband seeds new subbands. A summary block
 * tracks the dump time, the highest subband count of any baseband, the largest recirculation
 * factor and the total data rate, and each update publishes a warning to the message panel that
 * GOST uses to classify the configuration. The table models call back into this panel and its
 * baseband views through listener interfaces, so the summaries are recomputed after each edit, add
 * or delete. The public menu and action fields serve the window's menu bar, which GOST builds
 * after this panel and enables only while this panel is shown.
 */
package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.measure.DataRate;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.WidarBaseband;
import edu.lorvero.sss.model.resource.evla.WidarBuilder;
import edu.lorvero.sss.model.resource.evla.WidarCorrelationProductGroup;
import edu.lorvero.sss.model.resource.evla.WidarSubband;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableRowSorter;

/**
 * UI Panel for setting up the subbands of the AC and BD basebands of the 8-bit samplers, one table
 * per baseband, with a template row for new subbands.
 */
class SpectralLinePanel extends JPanel implements SbInputChangeListener
{
	private static final long serialVersionUID = -1L;

	/** The band whose basebands are set up; velocities are for its sky frequencies. */
	private static final ReceiverBand BAND = ReceiverBand.EVLA_C;
	private static final String[] BB_NAMES = new String[] {"A0/C0", "B0/D0"};
	private static final String[] BB_LABELS = new String[] {"AC", "BD"};

	/** More subbands than this in a baseband make a configuration shared risk. */
	private static final int STD_SUBBAND_MAX = 16;

	private static final String DUMP_TIME_LABEL_TEXT = "Dump Time (s)";
	private static final String SB_COUNT_LABEL_TEXT = "Most Subbands per Baseband";
	private static final String RECIRC_LABEL_TEXT = "Largest Recirculation";
	private static final String DATA_RATE_LABEL_TEXT = "Data Rate";
	
	private static final String HIDE_EMPTY_ROWS = "Hide Empty Rows";
	private static final String SHOW_EMPTY_ROWS = "Show Empty Rows";

	JMenu subbandMenu;
	Action bbActionShowAC;
	Action bbActionShowBD;
	Action bbActionShowBoth;
	/** The view menu's "show both" item; set by the view menu. */
	JRadioButtonMenuItem showAllBasebandsButton;
	Action emptyRowsAction;

	private MessagePanel msgPanel;
	private EvlaWidarConfiguration widar;
	private double dumpTimeSeconds;
	private boolean emptyRowsHidden;

	private BasebandView[] bbViews;
	private JTable templateTable;

	private JLabel dumpTimeLabel;
	private JTextField dumpTimeInput;
	private JLabel sbCountLabel;
	private JTextField sbCountDisplay;
	private JLabel recircLabel;
	private JTextField recircDisplay;
	private JLabel dataRateLabel;
	private JTextField dataRateDisplay;

	
	SpectralLinePanel(MessagePanel messagePanel)
	{
		msgPanel = messagePanel;
		// Set before the template and the table models are made, since each of them takes this
		// dump time.
		dumpTimeSeconds = 5;
		emptyRowsHidden = false;
		WidarBuilder builder = new WidarBuilder();
		// Both baseband views share this configuration, so their subbands compete for the same
		// baseline boards.
		widar = builder.makeCorrelator(BAND);

		// The template subband lives in a configuration of its own, so it takes no boards from
		// the basebands it is the template for.
		EvlaWidarConfiguration templateWidar = builder.makeCorrelator(BAND);
		WidarSubband template = SubbandTableModel.makeSubband(templateWidar,
				templateWidar.getWidarBaseband(BB_NAMES[0]), null, 0,
				new TimeDuration(BigDecimal.valueOf(dumpTimeSeconds), TimeUnits.SECOND));
		// The template table shows fewer columns than the baseband tables, and its viewport is one
		// row high.
		templateTable = new SubbandTableModel(template).makeTable(!SubbandTableModel.ALL_COLS);
		templateTable.setPreferredScrollableViewportSize(new Dimension(
				templateTable.getPreferredSize().width, templateTable.getRowHeight()));

		bbViews = new BasebandView[BB_NAMES.length];
		// BB_NAMES and BB_LABELS are parallel: index 0 is AC and index 1 is BD, the order
		// ShowBasebandsAction relies on.
		for (int i=0; i<BB_NAMES.length; i++)
			bbViews[i] = new BasebandView(BB_LABELS[i], widar.getWidarBaseband(BB_NAMES[i]), template);

		// The baseband views are made before these fields exist, which is why newBasebandDataRate
		// checks dataRateDisplay for null; the calls below fill the summary once every field is in
		// place.
		initComponents();
		layoutComponents();
		makeActions();
		makeSubbandMenu();
		
		// No listener has fired yet, so the first warnings and summary values are published by
		// hand.
		msgPanel.publishDumpTimeWarning(dumpTimeSeconds, dumpTimeLabel, DUMP_TIME_LABEL_TEXT);
		sbInputsUpdated();
		updateSubbandCounts();
		updateDataRate();
	}

	
	private void initComponents()
	{
		dumpTimeLabel = new JLabel(DUMP_TIME_LABEL_TEXT);
		dumpTimeLabel.setName("slDumpTime");
		dumpTimeInput = new JTextField(8);
		dumpTimeInput.setText(Double.toString(dumpTimeSeconds));
		// One listener handles both Enter and focus loss, so an edit is committed whichever way
		// the user leaves the field.
		DumpTimeListener dtl = new DumpTimeListener();
		dumpTimeInput.addActionListener(dtl);
		dumpTimeInput.addFocusListener(dtl);

		sbCountLabel = new JLabel(SB_COUNT_LABEL_TEXT);
		sbCountLabel.setName("slSubbands");
		sbCountDisplay = new JTextField(8);
		sbCountDisplay.setEnabled(false);

		recircLabel = new JLabel(RECIRC_LABEL_TEXT);
		recircLabel.setName("slRecirc");
		recircDisplay = new JTextField(8);
		recircDisplay.setEnabled(false);

		dataRateLabel = new JLabel(DATA_RATE_LABEL_TEXT);
		dataRateLabel.setName("slDataRate");
		dataRateDisplay = new JTextField(14);
		dataRateDisplay.setEnabled(false);
	}

	
	private void layoutComponents()
	{
		JPanel templatePanel = new JPanel();
		templatePanel.setLayout(new BoxLayout(templatePanel, BoxLayout.PAGE_AXIS));
		templatePanel.add(new JScrollPane(templateTable));
		templatePanel.add(Box.createVerticalGlue());
		GOST.addBorder(templatePanel, "Template for New Subbands");

		JPanel summary = GOST.layoutAsGroup(new Component[][]
			{
				{dumpTimeLabel, dumpTimeInput},
				{sbCountLabel, sbCountDisplay},
				{recircLabel, recircDisplay},
				{dataRateLabel, dataRateDisplay}
			},
			new GroupLayout.Alignment[]
				{GroupLayout.Alignment.TRAILING, GroupLayout.Alignment.LEADING});
		GOST.addBorder(summary, "Spectral Line");

		// Capping the template panel at the summary's height lines the two boxes up, and the top
		// row's fixed height leaves any extra vertical space to the baseband tables.
		summary.setMaximumSize(summary.getPreferredSize());
		templatePanel.setMaximumSize(new Dimension(templatePanel.getPreferredSize().width,
				summary.getPreferredSize().height));

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.LINE_AXIS));
		top.add(templatePanel);
		top.add(summary);
		top.add(Box.createHorizontalGlue());
		top.setMaximumSize(new Dimension(Integer.MAX_VALUE, top.getPreferredSize().height));

		JPanel basebands = new JPanel();
		basebands.setLayout(new BoxLayout(basebands, BoxLayout.LINE_AXIS));
		for (BasebandView v : bbViews)
			basebands.add(v);

		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(top);
		add(basebands);
	}

	
	private void makeActions()
	{
		bbActionShowAC = new ShowBasebandsAction("Show AC", true, false);
		bbActionShowBD = new ShowBasebandsAction("Show BD", false, true);
		bbActionShowBoth = new ShowBasebandsAction("Show AC and BD", true, true);
		emptyRowsAction = new AbstractAction(HIDE_EMPTY_ROWS)
		{
			private static final long serialVersionUID = -1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The action toggles the state and renames itself, so its menu item always names
				// the next thing it will do.
				setEmptyRowsHidden(!emptyRowsHidden);
				putValue(NAME, emptyRowsHidden ? SHOW_EMPTY_ROWS : HIDE_EMPTY_ROWS);
			}
		};
	}

	
	/**
	 * Fill and clear act on the basebands shown.
	 */
	private void makeSubbandMenu()
	{
		subbandMenu = new JMenu("Subbands");
		subbandMenu.setMnemonic(KeyEvent.VK_S);

		JMenuItem fillStd = new JMenuItem("Fill " + STD_SUBBAND_MAX + " Subbands");
		fillStd.setToolTipText("Adds template subbands to the shown basebands, up to "
				+ STD_SUBBAND_MAX + " in each");
		fillStd.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Only baseband views left visible by the view actions are filled; each is filled
				// up to 16 subbands.
				for (BasebandView v : bbViews)
					if (v.isVisible())
						v.tableModel.fill(STD_SUBBAND_MAX);
			}
		});

		JMenuItem fillAll = new JMenuItem("Fill All Subbands");
		fillAll.setToolTipText("Adds template subbands to every empty row of the shown basebands");
		fillAll.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The model's row count includes its empty rows, so this fills every row.
				for (BasebandView v : bbViews)
					if (v.isVisible())
						v.tableModel.fill(v.tableModel.getRowCount());
			}
		});

		JMenuItem clear = new JMenuItem("Clear Subbands");
		clear.setToolTipText("Deletes every subband of the shown basebands");
		clear.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Basebands with no subbands are skipped, so clear is not called on an already
				// empty table.
				for (BasebandView v : bbViews)
					if (v.isVisible() && v.tableModel.hasSubbands())
						v.tableModel.clear();
			}
		});

		subbandMenu.add(fillStd);
		subbandMenu.add(fillAll);
		subbandMenu.addSeparator();
		subbandMenu.add(clear);
	}

	
	/**
	 * Enables the subband menu and the view actions, which act on this panel.
	 */
	void setMenusEnabled(boolean enabled)
	{
		subbandMenu.setEnabled(enabled);
		bbActionShowAC.setEnabled(enabled);
		bbActionShowBD.setEnabled(enabled);
		bbActionShowBoth.setEnabled(enabled);
		emptyRowsAction.setEnabled(enabled);
	}

	
	private void setEmptyRowsHidden(boolean hidden)
	{
		emptyRowsHidden = hidden;
		for (BasebandView v : bbViews)
		{
			// This assumes makeTable gave each table a TableRowSorter whose filter is a
			// SubbandRowFilter; any other sorter or filter makes these casts fail.
			TableRowSorter<?> sorter = (TableRowSorter<?>)v.table.getRowSorter();
			((SubbandRowFilter)sorter.getRowFilter()).hideEmptyRows = hidden;
			// Setting the flag alone does not change the view; sort() applies the filter again.
			sorter.sort();
		}
	}

	
	/**
	 * Classifies the largest recirculation factor of all subbands.
	 */
	@Override
	public void sbInputsUpdated()
	{
		// Starting at 1 makes panels with no subbands report a factor of 1.
		int maxRecirc = 1;
		for (BasebandView v : bbViews)
		{
			for (WidarSubband sb : v.tableModel.baseband.getWidarSubbands())
			{
				WidarCorrelationProductGroup prodGrp = (WidarCorrelationProductGroup)
						sb.getCorrelationProductGroups().get(0);
				maxRecirc = Math.max(maxRecirc, prodGrp.getIntegrationTime().getRecirculationFactor());
			}
		}
		recircDisplay.setText(Integer.toString(maxRecirc));

		// With a shared-risk maximum m, a largest factor below m is standard, exactly m is shared
		// risk, and m + 1 or more is RSRO.
		int srMax = CapabilityMode.SHARED_RISK.getMaximumRecirculation();
		CfgType type = CfgType.STANDARD;
		if (maxRecirc > srMax)
			type = CfgType.RSRO;
		else if (maxRecirc == srMax)
			type = CfgType.SHARED_RISK;
		msgPanel.publishRecircWarning(type, recircLabel);
	}

	
	private void updateSubbandCounts()
	{
		// This is the largest count of any single baseband, not the sum: 17 subbands in AC and 3
		// in BD gives 17, which is above 16 and raises the warning.
		int most = 0;
		for (BasebandView v : bbViews)
			most = Math.max(most, v.tableModel.getSubbandCount());
		sbCountDisplay.setText(Integer.toString(most));
		msgPanel.publishTooManySubbandsWarning(most > STD_SUBBAND_MAX, sbCountLabel);
	}

	
	private void updateDataRate()
	{
		// Hidden basebands still count, because hiding a view leaves its subbands in the
		// configuration.
		DataRate total = new DataRate();
		for (BasebandView v : bbViews)
			total.add(v.tableModel.getTotalDataRate());
		dataRateDisplay.setText(WidebandPanel.dataRate2Text(total));
		msgPanel.publishDataRateWarning(total, dataRateLabel, DATA_RATE_LABEL_TEXT);
	}

	
	private class ShowBasebandsAction extends AbstractAction
	{
		private static final long serialVersionUID = -1L;

		private boolean showAC;
		private boolean showBD;

		ShowBasebandsAction(String name, boolean showAC, boolean showBD)
		{
			super(name);
			this.showAC = showAC;
			this.showBD = showBD;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Index 0 is the AC view and index 1 the BD view; revalidate lets the box layout share
			// the width among the views still visible.
			bbViews[0].setVisible(showAC);
			bbViews[1].setVisible(showBD);
			revalidate();
			repaint();
		}
	}

	
	/**
	 * The subband table of one baseband, with its subband count and data rate.
	 */
	private class BasebandView extends JPanel
		implements BasebandDataRateListener, SubbandAddDeleteListener
	{
		private static final long serialVersionUID = -1L;

		SubbandTableModel tableModel;
		JTable table;
		private JLabel countDisplay;
		private JTextField rateDisplay;

		BasebandView(String label, WidarBaseband baseband, WidarSubband template)
		{
			// This view receives the data rate and add/delete callbacks, while input changes go to
			// the outer panel so the recirculation summary covers both basebands.
			tableModel = new SubbandTableModel(widar, baseband, template, dumpTimeSeconds,
					this, SpectralLinePanel.this, this);
			table = tableModel.makeTable(SubbandTableModel.ALL_COLS);
			// The viewport is sized for 16 rows, the standard subband limit.
			table.setPreferredScrollableViewportSize(new Dimension(
					table.getPreferredSize().width, table.getRowHeight() * STD_SUBBAND_MAX));

			countDisplay = new JLabel();
			rateDisplay = new JTextField(14);
			rateDisplay.setEnabled(false);
			JPanel footer = new JPanel();
			footer.setLayout(new BoxLayout(footer, BoxLayout.LINE_AXIS));
			footer.add(countDisplay);
			footer.add(Box.createHorizontalStrut(10));
			footer.add(Box.createHorizontalGlue());
			footer.add(new JLabel("Data Rate "));
			footer.add(rateDisplay);
			footer.setMaximumSize(new Dimension(Integer.MAX_VALUE, footer.getPreferredSize().height));

			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			add(new JScrollPane(table));
			add(footer);
			GOST.addBorder(this, label);
			// This runs while the outer panel's summary fields are still null, so it fills only
			// this view's own rate display.
			newBasebandDataRate(tableModel.getTotalDataRate());
			showSubbandCount();
		}

		@Override
		public void newBasebandDataRate(DataRate rate)
		{
			// After updating its own rate, the view recomputes the panel total from both
			// basebands.
			rateDisplay.setText(WidebandPanel.dataRate2Text(rate));
			// Called while the panel is still being made.
			if (dataRateDisplay != null)
				updateDataRate();
		}

		@Override
		public void subbandAdded(WidarSubband sb)
		{
			// Both this view's own count and the panel's highest count must follow each add or
			// delete.
			showSubbandCount();
			updateSubbandCounts();
		}

		@Override
		public void subbandDeleted(WidarSubband sb)
		{
			showSubbandCount();
			updateSubbandCounts();
		}

		private void showSubbandCount()
		{
			countDisplay.setText("Subbands: " + tableModel.getSubbandCount());
		}
	}

	
	private class DumpTimeListener implements ActionListener, FocusListener 
	{
		private void update()
		{
			boolean revert = false;
			try
			{
				// The text "NaN" parses but is not above zero, so it is reverted like unparsable
				// input.
				double newValue = Double.parseDouble(dumpTimeInput.getText());
				// Zero, negative or unparsable input puts back the last good value.
				if (newValue > 0)
					dumpTimeSeconds = newValue;
				else
					revert = true;
			}
			catch (Exception ex)
			{
				revert = true;
			}
			
			if (revert)
			{
				// On revert the field shows the last good value again, and nothing downstream
				// changes.
				dumpTimeInput.setText(Double.toString(dumpTimeSeconds));
			}
			else
			{
				// The new dump time is pushed into each table model, and each view's rate display
				// and the panel total are then refreshed from that model's new data rate.
				msgPanel.publishDumpTimeWarning(dumpTimeSeconds, dumpTimeLabel, DUMP_TIME_LABEL_TEXT);
				for (BasebandView v : bbViews)
				{
					v.tableModel.updateDumpTime(dumpTimeSeconds);
					v.newBasebandDataRate(v.tableModel.getTotalDataRate());
				}
			}
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			update();
		}
		
		@Override
		public void focusLost(FocusEvent e)
		{
			update();
		}
		
		@Override
		public void focusGained(FocusEvent e)
		{
			// Selecting all on focus lets typing replace the old value.
			dumpTimeInput.selectAll();
		}
	}
}
