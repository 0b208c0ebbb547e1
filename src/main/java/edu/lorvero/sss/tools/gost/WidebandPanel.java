/*
 * Collects wideband sampler settings (receiver band, baseband centers, polarization products, dump
 * time) in a Swing panel and turns them into an estimated correlated data rate. The constructor
 * builds the band tables, creates, lays out and wires the widgets, then selects a starting band;
 * that selection fires the receiver listener. The listener copies the band's defaults into the
 * fields, reruns the center-frequency and dump-time checks, and recomputes the rate. Each rate
 * update is stored in the shared dataRate, shown, sent to the message panel for warnings and
 * passed to the optional DataRateListener. Bad center frequencies only produce a message, while a
 * bad dump time is reverted in the field.
 */
package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.measure.DataRate;
import edu.lorvero.sss.measure.DataRateUnits;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyUnits;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * UI Panel for gathering information about wideband sampler products.
 */
class WidebandPanel extends JPanel
{
	private static final long serialVersionUID = -1L;

	/** Baseband bandwidth of the 8-bit samplers, in GHz. */
	private static final double BW_8_BIT_GHz = 1.024;
	
	/** Baseband bandwidth of the 3-bit samplers, in GHz. */
	private static final double BW_3_BIT_GHz = 2.048;
	
	private static final String BB_CTR_LABEL_TEXT = "Baseband Centers (GHz)";

	/**
	 * Picks which list resetReceiverChooser loads: true loads the 3-bit bands, false loads the
	 * 8-bit bands.
	 */
	private boolean isWideBand;
	private boolean allowWideNarrowSwitching;
	private double dumpTimeSeconds;
	/**
	 * Package-visible so other code can change it; read on each updateDataRate call, starting at
	 * 27.
	 */
	int antennaCount;
	/**
	 * One DataRate object is reused and overwritten on every update, so holders of this reference
	 * see later values.
	 */
	DataRate dataRate;

	private MessagePanel msgPanel;
	private Receiver selectedReceiver;
	private DataRateListener dataRateListener;

	private JComboBox<Receiver> receiverChooser;
	private JTextField bandwidthDisplay;
	private JComboBox<Polarization> polarizationChooser;

	private JLabel bbCenterLabel;
	private JTextField bbCenterInput;

	private JLabel dumpTimeLabel;
	private JTextField dumpTimeInput;

	private JLabel dataRateLabel;
	private JTextField dataRateDisplay;

	
	/**
	 * Constructor arguments are name, range text, bandwidth text, default centers text, centers
	 * editable, minimum and maximum center (GHz), baseband bandwidth (GHz) and default dump time.
	 * Index i here names the same band as index i+2 in receiverList8Bit (C is 0 here and 2 there),
	 * which setWideBand relies on when switching.
	 */
	private Receiver[] receiverList3Bit = new Receiver[] {
			new Receiver("C", "4-8 GHz", "4", "5, 7", false, 5, 7, BW_3_BIT_GHz * 2, 5),
			new Receiver("X", "8-12 GHz", "4", "9, 11", false, 9, 11, BW_3_BIT_GHz * 2, 3), 
			new Receiver("Ku", "12-18 GHz", "6", "13, 15, 17", false, 13, 17, 6.144, 3),
			new Receiver("K", "18-26.5 GHz", "8", "19, 21, 23, 25", false, 19, 26.5-1, BW_3_BIT_GHz * 4, 3), 
			new Receiver("Ka", "26.5-40 GHz", "8", "30, 32, 34, 36", true, 28.5-1, 40-1, BW_3_BIT_GHz * 4, 3), 
			new Receiver("Q", "40-50 GHz", "8", "41, 43, 45, 47", true, 42-1, 50-1, BW_3_BIT_GHz * 4, 3) 
		};
	
	private Receiver[] receiverList8Bit = new Receiver[] {
			new Receiver("L", "1-2 GHz", "1", "1.5", false, 1.5, 1.5, BW_8_BIT_GHz, 5),
			new Receiver("S", "2-4 GHz", "2", "2.5, 3.5", false, 2.5, 3.5, BW_8_BIT_GHz*2, 5),
			new Receiver("C", "4-8 GHz", "2", "5.5, 6.5", true, 5.5-1, 6.5+1, BW_8_BIT_GHz*2, 5), 
			new Receiver("X", "8-12 GHz", "2", "9.5, 10.5", true, 9.5-1, 10.5+1, BW_8_BIT_GHz*2, 3),
			new Receiver("Ku", "12-18 GHz", "2", "14.5, 15.5", true, 14.5-1, 15.5+1, BW_8_BIT_GHz*2, 3), 
			new Receiver("K", "18-26.5 GHz", "2", "22, 23", true, 18.5, 26, BW_8_BIT_GHz*2, 3),
			new Receiver("Ka", "26.5-40 GHz", "2", "32, 33", true, 27, 39.5, BW_8_BIT_GHz*2, 3),
			new Receiver("Q", "40-50 GHz", "2", "44, 45", true, 40.5, 49.5, BW_8_BIT_GHz*2, 3)
		};
	
	/**
	 * Filled in the constructor with L through Ku from the 8-bit list followed by K, Ka and Q from
	 * the 3-bit list, giving one list of eight bands.
	 */
	private Receiver[] receiverListWide = new Receiver[receiverList8Bit.length];
	
	/** Bytes per correlated visibility. */
	private static final int BYTES_PER_VISIBILITY = 8;
	
	
	WidebandPanel(boolean withBorder, DataRateListener drl, boolean allowSamplerChoice, MessagePanel messagePanel)
	{
		isWideBand = true;
		allowWideNarrowSwitching = allowSamplerChoice;
		dataRateListener = drl;
		msgPanel = messagePanel;
		dataRate = new DataRate();
		antennaCount = 27;
		dumpTimeSeconds = 5;
		
		// Combine 8- and 3-bit lists:
		System.arraycopy(receiverList8Bit, 0, receiverListWide, 0, 5);
		// Copies length-5 = 3 entries starting at 3-bit index 3 (K, Ka, Q) into slots 5 to 7.
		System.arraycopy(receiverList3Bit, 3, receiverListWide, 5, receiverListWide.length-5);
		
		initComponents();
		layoutComponents(withBorder);
		// Listeners must be attached before the selection below, because the receiver listener
		// sets selectedReceiver, which updateDataRate and the center-frequency check dereference.
		connectComponents();
		// Setting the selection makes the combo box fire an action event, so the fields and data
		// rate are filled in here. Index 0 is C in the 3-bit list; index 2 is C in the combined
		// list.
		receiverChooser.setSelectedIndex(this.allowWideNarrowSwitching ? 0 : 2);
		setVisible(true);
		setMaximumSize(getPreferredSize());
	}
	
	
	private void initComponents()
	{
		// With switching allowed the chooser starts on the 3-bit list, matching isWideBand = true;
		// otherwise it holds the fixed combined list and setWideBand has no effect.
		receiverChooser = new JComboBox<Receiver>(allowWideNarrowSwitching ? receiverList3Bit : receiverListWide);

		bandwidthDisplay = new JTextField(1);
		bandwidthDisplay.setEditable(false);
		bandwidthDisplay.setEnabled(false);
		
		bbCenterLabel = new JLabel(BB_CTR_LABEL_TEXT);
		bbCenterInput = new JTextField(1);

		polarizationChooser = new JComboBox<Polarization>(new Polarization[] 
		{
			new Polarization("Full  (2.0 MHz / ch)"),
			new Polarization("RR+LL (1.0 MHz / ch)"),
			new Polarization("RR    (0.5 MHz / ch)"),
			new Polarization("LL    (0.5 MHz / ch)")
		});
		// Caps the polarization box at the receiver box's preferred size so the two choosers stay
		// the same width.
		polarizationChooser.setMaximumSize(receiverChooser.getPreferredSize());
		
		dumpTimeLabel = new JLabel("Dump Time (s)");
		dumpTimeLabel.setName("wbDumpTime");
		dumpTimeInput = new JTextField(1);
		dumpTimeInput.setText(Double.toString(dumpTimeSeconds));

		dataRateLabel = new JLabel("Data Rate");
		dataRateDisplay = new JTextField(14);
		dataRateDisplay.setEnabled(false);
	}

	
	private void layoutComponents(boolean withBorder)
	{
		Component[][] c = new Component[][]
		{
			{new JLabel("Receiver Band"), receiverChooser},
			{new JLabel("Total Bandwidth (GHz)"), bandwidthDisplay},
			{bbCenterLabel, bbCenterInput},
			{new JLabel("Polarization Products"), polarizationChooser},
			{dumpTimeLabel, dumpTimeInput},
			{dataRateLabel, dataRateDisplay},
		};
		
		// Each row is a label and its control; labels are right-aligned and controls left-aligned.
		JPanel innerPanel = GOST.layoutAsGroup(c, new GroupLayout.Alignment[]
			{GroupLayout.Alignment.TRAILING, GroupLayout.Alignment.LEADING});
		if (withBorder)
		{
			GOST.addBorder(innerPanel, "Wideband");
			innerPanel.setMaximumSize(innerPanel.getPreferredSize());
		}

		// Glue on both sides keeps the inner panel centred horizontally at its preferred width.
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		add(Box.createHorizontalGlue());
		add(innerPanel);
		add(Box.createHorizontalGlue());
	}

	private void connectComponents()
	{
		receiverChooser.addActionListener(new ReceiverListener());
		CenterFreqListener cfl = new CenterFreqListener();
		bbCenterInput.addActionListener(cfl);
		// The same listener reacts to Enter and to losing focus, so a value typed and tabbed away
		// from is still checked.
		bbCenterInput.addFocusListener(cfl);
		polarizationChooser.addActionListener(new ProductsListener());
		DumpTimeListener dtl = new DumpTimeListener();
		dumpTimeInput.addActionListener(dtl);
		dumpTimeInput.addFocusListener(dtl);
	}

	
	/**
	 * Calculate a correlated data-rate in bytes per second.
	 * 
	 * @param antennas
	 *            number of antennas.
	 * @param subbands
	 *            number of 128 MHz subbands.
	 * @param dumpSeconds
	 *            dump time in seconds.
	 * @param numProducts
	 *            number of polarization products.
	 * @return the data rate in bytes per second.
	 */
	static double calcDataRateBytesPerSecond(int antennas, int subbands, double dumpSeconds,
			int numProducts)
	{
		// The integer product is halved before the result becomes a double; antennas*(antennas-1)
		// is always even, so no fraction is lost. Example with 27 antennas: 27*26/2 = 351.
		double baselines = antennas * (antennas - 1) / 2;
		double channels = subbands * 256;  // 128 MHz per subband / 0.5 MHz per channel == 256
		
		// Auto-correlation term, scaled by the number of products.
		int ac = (antennas+1) / 2;
		// Four products and three products both give 0.75; one gives 0.25 and two give 0.5.
		// updateDataRate passes 3 for full polarization, never 4.
		double acFactor = ((numProducts == 4) ? 3.0 : numProducts) / 4.0;
		double autoCorr = (ac * acFactor);
		// Example: 27 antennas, 32 subbands, 5 s, 3 products gives ac = 14, autoCorr = 10.5, (351
		// + 10.5) * 8192 channels * 8 bytes / 5 = 4,738,252.8 bytes per second, about 4.74 MB/s.
		return (baselines + autoCorr) * channels * BYTES_PER_VISIBILITY / dumpSeconds;
	}

	
	void updateDataRate()
	{
		// Number of 128 MHz subbands.
		double subbands = selectedReceiver.bbBwGHz / 0.128;
		
		// RR alone and LL alone fall through to one product; the choice is made from the prefix of
		// the displayed label text.
		int polzCount = 1;
		String polzString = polarizationChooser.getSelectedItem().toString();
		if (polzString.startsWith("Full"))
		{
			polzCount = 3;
		}
		else if (polzString.startsWith("RR+LL"))
		{
			polzCount = 2;
		}
		
		double bytesPerSec = 
			calcDataRateBytesPerSecond(antennaCount, (int)subbands, dumpTimeSeconds, polzCount);
		// Stored in megabytes per second; dataRate2Text then leaves this same object converted to
		// gigabytes per hour before it goes to the message panel and listener.
		dataRate.set(BigDecimal.valueOf(bytesPerSec/1e6), DataRateUnits.MEGABYTES_PER_SECOND);
		dataRateDisplay.setText(dataRate2Text(dataRate));
		msgPanel.publishDataRateWarning(dataRate, dataRateLabel, "Data Rate");
		if (dataRateListener != null)
			dataRateListener.rateUpdated(dataRate);
	}


	/**
	 * Formats megabytes-per-second and gigabytes-per-hour as a comma-separated pair. 
	 * 
	 * @param rate
	 *            the rate to format; its units are converted in place.
	 * @return A string with MB/s first, GB/h second.
	 */
	static String dataRate2Text(DataRate rate)
	{
		rate.convertTo(DataRateUnits.MEGABYTES_PER_SECOND);
		String text = rate.toString(1, 1);
		rate.convertTo(DataRateUnits.GIGABYTES_PER_HOUR);
		text += ", ";
		text += rate.toString(1, 1);
		return text;
	}
	
	
	/**
	 * Switches between the 3-bit and 8-bit receiver lists.
	 * 
	 * @param wideBand true if the wideband switch is ON.
	 */
	void setWideBand(boolean wideBand)
	{
		// Does nothing unless switching was allowed at construction and the requested mode differs
		// from the current one.
		if (allowWideNarrowSwitching && wideBand != isWideBand)
		{
			isWideBand = wideBand;
			int selectedBand = receiverChooser.getSelectedIndex();
			resetReceiverChooser();
			// Moving to the 8-bit list adds 2 (3-bit Ka at 4 becomes 8-bit Ka at 6); moving back
			// subtracts 2, and L or S (0 or 1) clamp to 0, which is C.
			int newIndex = isWideBand ? Math.max(0, selectedBand-2) : selectedBand+2;
			// Unlike the item changes in resetReceiverChooser, this selection is not suppressed,
			// so the receiver listener refreshes the fields and rate for the new list.
			receiverChooser.setSelectedIndex(newIndex);
		}
	}

	
	private boolean ignoreReceiverEvent = false;
	
	private void resetReceiverChooser()
	{
		// Removing and adding items can fire action events while the list is only partly loaded;
		// the flag makes the receiver listener ignore them until the reload is finished.
		ignoreReceiverEvent = true;
		if (receiverChooser != null)
		{
			receiverChooser.removeAllItems();
		}

		Receiver[] receivers = isWideBand ? receiverList3Bit : receiverList8Bit;
		for (Receiver r : receivers)
		{
			receiverChooser.addItem(r);			
		}
		ignoreReceiverEvent = false;
	}
	

	/**
	 * Wraps a display label; updateDataRate derives the product count from the start of this text,
	 * so new labels must keep the "Full" or "RR+LL" prefixes to count as 3 or 2.
	 */
	private class Polarization
	{
		String text;
		
		Polarization(String s)
		{
			text = s;
		}
		
		@Override
		public String toString()
		{
			return text;
		}
	}

	
	private class ProductsListener implements ActionListener 
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			updateDataRate();
		}
	}

	
	private class Receiver
	{
		String name;
		String range;
		/**
		 * Display text shown in the total-bandwidth field; the numeric bandwidth used in rate
		 * calculations is bbBwGHz.
		 */
		String bw;
		String ctrs;
		boolean canEditCtrs;
		/**
		 * Baseband bandwidth in GHz, divided by 0.128 in updateDataRate to get the number of 128
		 * MHz subbands.
		 */
		double bbBwGHz;
		
		/** The lowest center frequency allowed to be requested in the band. */
		double ctrMinGHz;
		
		/** The highest center frequency allowed to be requested in the band. */
		double ctrMaxGHz;
		
		/** The default dump time for this band, in seconds. */
		double defaultDumpTime;
		
		Receiver(String n, String r, String bw, String ctrs, boolean canEditCtrs, double minCtr, 
				 double maxCtr, double bwGHz, double defaultDumpTime)
		{
			name = n;
			range = r;
			this.bw = bw;
			this.ctrs = ctrs;
			bbBwGHz = bwGHz;
			ctrMinGHz = minCtr;
			ctrMaxGHz = maxCtr;
			this.canEditCtrs = canEditCtrs;
			this.defaultDumpTime = defaultDumpTime;
		}
		
		@Override
		public String toString()
		{
			return name + " (" + range + ")";
		}
	}
	

	private class ReceiverListener implements ActionListener
	{
		@Override
		public void actionPerformed(final ActionEvent e)
		{
			// Skips events raised while resetReceiverChooser is swapping the list contents.
			if (ignoreReceiverEvent)
				return;
			
			selectedReceiver = (Receiver)receiverChooser.getSelectedItem();
			bandwidthDisplay.setText(selectedReceiver.bw);
			bbCenterInput.setText(selectedReceiver.ctrs);
			bbCenterInput.setEditable(selectedReceiver.canEditCtrs);
			bbCenterInput.setEnabled(selectedReceiver.canEditCtrs);
			dumpTimeInput.setText(Double.toString(selectedReceiver.defaultDumpTime));
			
			// This simulates the calls that TAB or Enter would trigger to parse and use 
			// the center-freq and dump-time inputs.
			bbCenterInput.getActionListeners()[0].actionPerformed(null);
			// The dump-time listener accepts the band's positive default, publishes any dump-time
			// warning and already recomputes the rate once before the call below.
			dumpTimeInput.getActionListeners()[0].actionPerformed(null);
           	updateDataRate();
		}
	}

	
	/** No more than two Ka-band center frequencies may lie below this frequency. */
	private static Frequency KA_MID = new Frequency("33");

	
	private class CenterFreqListener implements ActionListener, FocusListener 
	{
		private void update()
		{
			boolean success = true;
			String specialMsg = null;
			// Bands with fixed centers skip all checks and report the field as fine.
			if (selectedReceiver.canEditCtrs)
			{
				boolean isKa = selectedReceiver.name.equals("Ka");
				
				Frequency minCtr = new Frequency(BigDecimal.valueOf(selectedReceiver.ctrMinGHz));
				Frequency maxCtr = new Frequency(BigDecimal.valueOf(selectedReceiver.ctrMaxGHz));
				
				// Null if any value fails to parse.
				List<Frequency> ctrFreqs = getCenterFreqs();
				if (ctrFreqs != null)
				{
					int count = ctrFreqs.size();
					// Zero entries, such as an empty field, and more than four entries both get
					// the count message.
					if (count >= 1 && count <= 4)
					{
						// Check for out-of-range:
						for (Frequency f : ctrFreqs)
						{
							// Stops at the first center outside the band's limits, so only one
							// range message is shown.
							if (f.compareTo(minCtr) < 0)
							{
								specialMsg = f + " is lower than this band's minimum of " + minCtr;
								break;
							}
							else 
							if (f.compareTo(maxCtr) > 0)
							{
								specialMsg = f + " is higher than this band's maximum of " + maxCtr;
								break;
							}
						}
						

						// No more than 2 centers below 33.
						if (isKa & specialMsg == null)
						{
							ArrayList<Frequency> lowFreqs = new ArrayList<Frequency>();
							for (Frequency f : ctrFreqs)
							{
	                            if (f.compareTo(KA_MID) < 0)
	                            {
	                                lowFreqs.add(f);
	                            }
							}
							
							if (lowFreqs.size() > 2)
							{
								specialMsg = "No more than two Ka center frequencies may be below 33GHz.";
							}
							
						}
					}
					else
					{
						specialMsg = "Enter 1, 2, 3, or 4 center frequencies.";
					}
				}
				else
				{
					specialMsg = "Failed to parse one or more of the center frequencies as a number.";
				}
			}
			else
			{
				success = true;
			}
			
			// A problem is always published with a failure flag and a red message; otherwise the
			// label's problem state is cleared with success.
			if (specialMsg != null)
			{
				msgPanel.publishTuningProblem(false, 
						"<font color=\"#AA0000\">[!] " + specialMsg + "</font>", 
						bbCenterLabel, BB_CTR_LABEL_TEXT);
			}
			else
			{
				msgPanel.publishTuningProblem(success, bbCenterLabel, BB_CTR_LABEL_TEXT);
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
			// Selecting the whole text on focus lets a new list replace the old one when typed.
			bbCenterInput.selectAll();
		}
	}


	private List<Frequency> getCenterFreqs()
	{
		// Pieces are trimmed and empty ones skipped, so "5, ,7" and "5, 7," both give two
		// frequencies.
		String[] values = bbCenterInput.getText().split(",");
		ArrayList<Frequency> ctrFreqs = new ArrayList<Frequency>();
		for (int i=0; i<values.length; i++)
		{
			try 
			{
				String f = values[i].trim();
				if (!f.isEmpty())
				{
					ctrFreqs.add(Frequency.parse(f, FrequencyUnits.GIGAHERTZ));
				}
			}
			catch (Exception ex)
			{
				// One unparsable piece discards the whole list; the caller treats null as a parse
				// failure.
				return null;
			}
		}
		return ctrFreqs;
	}
	
	
	private class DumpTimeListener implements ActionListener, FocusListener 
	{
		private void update()
		{
			boolean revert = false;
			try
			{
				double newValue = Double.parseDouble(dumpTimeInput.getText());
				// Zero, negative and NaN values are rejected, and text that does not parse also
				// lands in the catch below.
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
				// Restores the last accepted value, so the field never keeps a rejected entry and
				// the data rate is not recomputed.
				dumpTimeInput.setText(Double.toString(dumpTimeSeconds));
			}
			else
			{
				msgPanel.publishDumpTimeWarning(dumpTimeSeconds, dumpTimeLabel, "Dump Time (s)");
				updateDataRate();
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
			dumpTimeInput.selectAll();
		}
	}
	
}
