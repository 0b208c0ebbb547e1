package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.measure.DataRate;
import edu.lorvero.sss.model.resource.evla.BlbpAssignments;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.WidarCorrelationProductGroup;
import edu.lorvero.sss.model.resource.evla.WidarSubband;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main window of GOST, the tool for sketching WIDAR correlator set-ups: a wideband panel, a
 * spectral line panel and a subarrays panel, one shown at a time, with the class of the shown
 * configuration in the menu bar.
 */
public class GOST
{
	/** Start argument that keeps only the spectral line panel. */
	static final String SPECTRAL_LINE_ONLY_ARG = "--spectral-line-only";

	/**
	 * Panel indices. They also serve as CardLayout card names and as indices into messagePanels,
	 * and switchToPanel accepts only 0 to 2.
	 */
	static final int WIDEBAND_PANEL = 0;
	static final int SPECTRAL_LINE_PANEL = 1;
	static final int SUBARRAY_PANEL = 2;

	private boolean spectralLineOnly;
	private int currentPanel;

	JFrame pgmFrame;
	JLabel cfgTypeDisplay;
	JButton whyButton;

	private JPanel cards;
	private SpectralLinePanel spectralLinePanel;

	/** The message panels of each panel, by panel index; a panel reports the worst of its own. */
	private List<List<MessagePanel>> messagePanels;

	
	GOST(boolean spectralLineOnly)
	{
		this.spectralLineOnly = spectralLineOnly;
		// In spectral-line-only mode the wideband and subarray cards are never added, so panel 1
		// is the only card there is.
		currentPanel = spectralLineOnly ? SPECTRAL_LINE_PANEL : WIDEBAND_PANEL;
		messagePanels = new ArrayList<List<MessagePanel>>();
		// One list per panel index, so this count must match the number of panel constants.
		for (int i=0; i<3; i++)
			messagePanels.add(new ArrayList<MessagePanel>());

		pgmFrame = new JFrame("GOST");
		pgmFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Placeholder text until switchToPanel below works out the real class.
		cfgTypeDisplay = new JLabel(CfgType.STANDARD.text);
		whyButton = new JButton("Why?");
		whyButton.setToolTipText("Tells why this configuration has this class");
		whyButton.addActionListener(new WhyListener());

		cards = new JPanel(new CardLayout());
		// The spectral line panel is made before the menu bar, whose menus act on it.
		spectralLinePanel = new SpectralLinePanel(makeMessagePanel(SPECTRAL_LINE_PANEL));
		if (!spectralLineOnly)
		{
			cards.add(new WidebandPanel(true, null, false, makeMessagePanel(WIDEBAND_PANEL)),
					Integer.toString(WIDEBAND_PANEL));
			cards.add(new SubarrayPanel(), Integer.toString(SUBARRAY_PANEL));
		}
		cards.add(spectralLinePanel, Integer.toString(SPECTRAL_LINE_PANEL));

		pgmFrame.setJMenuBar(new MenuBar(this));
		pgmFrame.getContentPane().add(cards);
		// Must come after spectralLinePanel exists, since it enables or disables that panel's
		// menus, and after the message panels are registered.
		switchToPanel(currentPanel);

		// pack gives the frame its size, which centring needs; a null relative component centres
		// it on the screen.
		pgmFrame.pack();
		pgmFrame.setLocationRelativeTo(null);
		pgmFrame.setVisible(true);
	}


	/**
	 * Starts GOST; the argument {@value #SPECTRAL_LINE_ONLY_ARG} keeps only the spectral line
	 * panel.
	 */
	public static void main(String[] args)
	{
		boolean slOnly = false;
		// The flag may appear more than once. Any other argument prints usage and exits with
		// status 1 before any window is made.
		for (String arg : args)
		{
			if (arg.equals(SPECTRAL_LINE_ONLY_ARG))
			{
				slOnly = true;
			}
			else
			{
				System.err.println("Usage: GOST [" + SPECTRAL_LINE_ONLY_ARG + "]");
				System.exit(1);
			}
		}

		// Copied to a final local so the anonymous Runnable can read it.
		final boolean spectralLineOnly = slOnly;
		// The window is built on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				new GOST(spectralLineOnly);
			}
		});
	}


	boolean isSpectralLineOnly()
	{
		return spectralLineOnly;
	}

	
	SpectralLinePanel getSpectralLinePanel()
	{
		return spectralLinePanel;
	}

	
	/**
	 * Shows a panel: 0 wideband, 1 spectral line, 2 subarrays. The class display follows the shown
	 * panel.
	 */
	void switchToPanel(int i)
	{
		if (i < WIDEBAND_PANEL || i > SUBARRAY_PANEL)
			throw new IllegalArgumentException("No panel " + i);
		
		// Set before showCfgType, which reads it.
		currentPanel = i;
		((CardLayout)cards.getLayout()).show(cards, Integer.toString(i));
		// The spectral line menus are enabled only while that panel is shown.
		spectralLinePanel.setMenusEnabled(i == SPECTRAL_LINE_PANEL);
		showCfgType();
	}

	
	/**
	 * Called by a message panel whose problems changed; the display changes only if that panel
	 * belongs to the shown panel.
	 */
	void changeCfgType(CfgType type, MessagePanel source)
	{
		// Reports from panels not shown change nothing now; showCfgType recomputes from every
		// message panel when a panel is switched to.
		if (messagePanels.get(currentPanel).contains(source))
			showCfgType();
	}

	
	private void showCfgType()
	{
		// Starting at STANDARD means a panel with no problems shows standard. Ranking uses
		// CfgType's declaration order, so worse classes must be declared later.
		CfgType worst = CfgType.STANDARD;
		for (MessagePanel mp : messagePanels.get(currentPanel))
		{
			CfgType type = mp.getProblemType();
			if (type.compareTo(worst) > 0)
				worst = type;
		}
		cfgTypeDisplay.setText(worst.text);
		// A standard configuration has nothing to explain.
		whyButton.setEnabled(worst != CfgType.STANDARD);
	}

	
	/**
	 * Registering under the panel index is what lets showCfgType and WhyListener find this message
	 * panel.
	 */
	private MessagePanel makeMessagePanel(int panelIndex)
	{
		MessagePanel mp = new MessagePanel(this);
		messagePanels.get(panelIndex).add(mp);
		return mp;
	}

	
	/**
	 * Lays out rows of components in a grid whose columns take the given alignments. A label that
	 * begins a row labels the component beside it.
	 */
	static JPanel layoutAsGroup(Component[][] c, GroupLayout.Alignment[] alignments)
	{
		JPanel panel = new JPanel();
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		// One horizontal group per alignment. GroupLayout needs every component in both groups, so
		// no row may be longer than alignments; a shorter row leaves its later columns empty.
		for (int col=0; col<alignments.length; col++)
		{
			GroupLayout.ParallelGroup colGroup = layout.createParallelGroup(alignments[col]);
			for (Component[] row : c)
			{
				if (col < row.length)
					colGroup.addComponent(row[col]);
			}
			hGroup.addGroup(colGroup);
		}
		layout.setHorizontalGroup(hGroup);

		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		for (Component[] row : c)
		{
			// Only the component right after a leading label is linked to it, for its mnemonic and
			// accessibility.
			if (row.length > 1 && row[0] instanceof JLabel)
				((JLabel)row[0]).setLabelFor(row[1]);

			// Baseline alignment lines up the text of labels and fields in a row.
			GroupLayout.ParallelGroup rowGroup =
				layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			for (Component comp : row)
				rowGroup.addComponent(comp);
			vGroup.addGroup(rowGroup);
		}
		layout.setVerticalGroup(vGroup);

		return panel;
	}

	
	/**
	 * Puts a titled border around a panel.
	 */
	static void addBorder(JPanel panel, String title)
	{
		// The inner empty border pads the content by 2 pixels top and bottom and 4 left and right
		// inside the titled border.
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(title),
				BorderFactory.createEmptyBorder(2, 4, 2, 4)));
	}

	
	/**
	 * Tells whether the correlator can give a subband the requested number of baseline board pairs
	 * while every other subband keeps its own. The subband keeps its former count.
	 */
	static boolean testBlbpRequest(EvlaWidarConfiguration widar, WidarSubband sb, int blbpCount)
	{
		// Only the first correlation product group is tried.
		WidarCorrelationProductGroup prodGrp = (WidarCorrelationProductGroup)
				sb.getCorrelationProductGroups().get(0);
		int formerCount = prodGrp.getBlbpCount();

		// The pool rounds a request it cannot meet down, so a smaller count means refusal.
		boolean granted = (prodGrp.setBlbpCount(blbpCount) == blbpCount);
		if (granted)
		{
			// Even a granted count is checked against a full reassignment, because the pool may
			// give this subband fewer pairs once every other subband keeps its own.
			BlbpAssignments assignments = widar.getBaselineBoardPool().assignBlbps();
			granted = (assignments.getBlbpCountAssigned(sb) == blbpCount);
		}

		// Restored whether or not the request was granted, so the test leaves the counts as it
		// found them.
		prodGrp.setBlbpCount(formerCount);
		return granted;
	}

	
	/**
	 * Shows the messages of the shown panel that make its configuration other than standard.
	 */
	private class WhyListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			JPanel msgs = new JPanel();
			msgs.setLayout(new BoxLayout(msgs, BoxLayout.PAGE_AXIS));
			for (MessagePanel mp : messagePanels.get(currentPanel))
			{
				// Adding a message panel here takes it away from its current parent, because a
				// Swing component has only one parent.
				if (mp.getProblemType() != CfgType.STANDARD)
					msgs.add(mp);
			}
			JOptionPane.showMessageDialog(pgmFrame, msgs, "Why this configuration class",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	
	/**
	 * UI Panel for two subarrays sharing the antennas: each is a wideband set-up on its share of
	 * the antennas with its own sampler choice, and their data rates add up.
	 */
	private class SubarrayPanel extends JPanel implements DataRateListener
	{
		private static final long serialVersionUID = -1L;

		private static final String SAMPLERS_LABEL_TEXT = "Samplers";
		private static final String TOTAL_RATE_LABEL_TEXT = "Total Data Rate";

		private WidebandPanel[] subarrays;
		private MessagePanel[] subarrayMsgPanels;
		private JCheckBox[] threeBitBoxes;
		private JLabel[] samplersLabels;
		private JSpinner antennaChooser;
		private JLabel otherAntennas;

		private MessagePanel totalsMsgPanel;
		private JLabel mixedLabel;
		private JTextField mixedDisplay;
		private JLabel totalRateLabel;
		private JTextField totalRateDisplay;

		SubarrayPanel()
		{
			totalsMsgPanel = makeMessagePanel(SUBARRAY_PANEL);
			mixedLabel = new JLabel(SAMPLERS_LABEL_TEXT);
			mixedLabel.setName("saMixed");
			mixedDisplay = new JTextField(14);
			mixedDisplay.setEnabled(false);
			totalRateLabel = new JLabel(TOTAL_RATE_LABEL_TEXT);
			totalRateLabel.setName("saTotalRate");
			totalRateDisplay = new JTextField(14);
			totalRateDisplay.setEnabled(false);

			// The first subarray takes the chosen number of antennas, the second the rest.
			antennaChooser = new JSpinner(new SpinnerNumberModel(
					(SubbandTableModel.MAX_ANT_COUNT + 1) / 2, 1, SubbandTableModel.MAX_ANT_COUNT - 1, 1));
			// Capping the maximum at the preferred size keeps BoxLayout from stretching the
			// spinner.
			antennaChooser.setMaximumSize(antennaChooser.getPreferredSize());
			otherAntennas = new JLabel();

			// Created before the wideband panels. They call rateUpdated while being made, and
			// rateUpdated tests this array for a missing second entry.
			subarrays = new WidebandPanel[2];
			subarrayMsgPanels = new MessagePanel[2];
			threeBitBoxes = new JCheckBox[2];
			samplersLabels = new JLabel[2];
			JPanel row = new JPanel();
			row.setLayout(new BoxLayout(row, BoxLayout.LINE_AXIS));
			for (int s=0; s<2; s++)
			{
				// A final copy of the index for the listener below.
				final int sa = s;
				// Each subarray has its own message panel, since both wideband panels report under
				// the same label names.
				subarrayMsgPanels[s] = makeMessagePanel(SUBARRAY_PANEL);
				subarrays[s] = new WidebandPanel(false, this, true, subarrayMsgPanels[s]);
				samplersLabels[s] = new JLabel(SAMPLERS_LABEL_TEXT);
				samplersLabels[s].setName("saSamplers");
				// The wideband panels start on their 3-bit receiver lists.
				threeBitBoxes[s] = new JCheckBox("3-bit", true);
				threeBitBoxes[s].addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// Checked means the 3-bit wideband set-up, unchecked the 8-bit one.
						subarrays[sa].setWideBand(threeBitBoxes[sa].isSelected());
						publishSamplerWarnings();
					}
				});
				
				JPanel top = layoutAsGroup(new Component[][]
					{
						{new JLabel("Antennas"), (s == 0) ? antennaChooser : otherAntennas},
						{samplersLabels[s], threeBitBoxes[s]}
					},
					new GroupLayout.Alignment[]
						{GroupLayout.Alignment.TRAILING, GroupLayout.Alignment.LEADING});
				JPanel subarray = new JPanel();
				subarray.setLayout(new BoxLayout(subarray, BoxLayout.PAGE_AXIS));
				subarray.add(top);
				subarray.add(subarrays[s]);
				addBorder(subarray, "Subarray " + (s + 1));
				// Keeps each subarray at its preferred size so the glue around it takes the spare
				// width.
				subarray.setMaximumSize(subarray.getPreferredSize());
				row.add(Box.createHorizontalGlue());
				row.add(subarray);
			}
			row.add(Box.createHorizontalGlue());

			JPanel totals = layoutAsGroup(new Component[][]
				{
					{mixedLabel, mixedDisplay},
					{totalRateLabel, totalRateDisplay}
				},
				new GroupLayout.Alignment[]
					{GroupLayout.Alignment.TRAILING, GroupLayout.Alignment.LEADING});
			addBorder(totals, "Subarrays");
			totals.setMaximumSize(totals.getPreferredSize());

			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			add(row);
			add(totals);
			add(Box.createVerticalGlue());

			antennaChooser.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					updateAntennaCounts();
				}
			});

			// Sets both counts and rates once now, because the spinner's listener fires only on
			// later changes.
			updateAntennaCounts();
			publishSamplerWarnings();
		}

		private void updateAntennaCounts()
		{
			int first = (Integer)antennaChooser.getValue();
			subarrays[0].antennaCount = first;
			// The two counts always add up to MAX_ANT_COUNT.
			subarrays[1].antennaCount = SubbandTableModel.MAX_ANT_COUNT - first;
			otherAntennas.setText(Integer.toString(subarrays[1].antennaCount));
			subarrays[0].updateDataRate();
			subarrays[1].updateDataRate();
		}

		private void publishSamplerWarnings()
		{
			for (int s=0; s<2; s++)
			{
				subarrayMsgPanels[s].publish3BitSubarrayWarning(threeBitBoxes[s].isSelected(),
						samplersLabels[s], SAMPLERS_LABEL_TEXT);
			}
			boolean wide0 = threeBitBoxes[0].isSelected();
			boolean wide1 = threeBitBoxes[1].isSelected();
			// Both the same gives that one width, otherwise both are named.
			mixedDisplay.setText((wide0 == wide1) ? (wide0 ? "3-bit" : "8-bit") : "3-bit and 8-bit");
			// Only a mix of 3-bit and 8-bit samplers raises this warning.
			totalsMsgPanel.publishMixedQuantWarning(wide0 != wide1, mixedLabel, SAMPLERS_LABEL_TEXT);
		}

		@Override
		public void rateUpdated(DataRate rate)
		{
			// Called while the wideband panels are still being made.
			if (subarrays[1] == null)
				return;
			
			// Sums the current rates of both subarrays, so the total is right whichever subarray
			// reported.
			DataRate total = new DataRate();
			for (WidebandPanel wbp : subarrays)
				total.add(wbp.dataRate);
			totalRateDisplay.setText(WidebandPanel.dataRate2Text(total));
			totalsMsgPanel.publishDataRateWarning(total, totalRateLabel, TOTAL_RATE_LABEL_TEXT);
		}
	}
}
