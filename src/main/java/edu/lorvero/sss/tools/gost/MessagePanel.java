/*
 * Tracks configuration problems reported by the publish methods and shows their messages in a
 * scrolling HTML pane. Each check stores an entry under the label's name plus its own suffix. A
 * failing check puts a message and a CfgType there, and a passing check removes it. Most checks
 * also restyle the label with a marker, a colour and bold text. Every real change recomputes the
 * most severe type, hands it to the client through changeCfgType, and rebuilds the pane from the
 * distinct stored messages. Because entries are keyed per label and per check, one label can carry
 * several problems at once.
 */
package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.measure.DataRate;
import edu.lorvero.sss.measure.DataRateUnits;
import edu.lorvero.sss.model.resource.ReceiverBand;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

 class MessagePanel extends JPanel {

	private static final long serialVersionUID = -1l;
	
	/**
	 * Owner notified through changeCfgType after every change to the stored problems.
	 */
	private GOST client;
	private JEditorPane msgArea;
	private JScrollPane scroller;
	
	
	private static final Color NORMAL_COLOR = Color.black;
	private static final Color ALMOST_NORMAL_COLOR = new Color(0x5500);
	
	private static final Color WARNING_COLOR = new Color(0xaa);
	
	private static final Color SEVERE_WARNING_COLOR = new Color(0xff5500);
	
	private static final Color ERROR_COLOR = new Color(0xaa0000);
	
	private static final String STD_MODE_TEXT = "This configuration " +
			"qualifies as a <b>Standard Mode</b>.";
	
	private static final String DATA_RATE_WARNING = "<font color=\"#000000\">" +
			"[*] This data rate requires you to enter a special " +
			"justification in the proposal tool." +
			"The upper data rate limit for standard modes " +
			"that do <i>not</i> require justification is " + 
			"25 MB/s." +
			"</font>";
	
	private static final String DATA_RATE_ERROR = "<font color=\"#FF5500\">" +
			"[%] This data rate makes this a <b><i>Resident</i> Shared Risk</b> configuration. "
			+ "The upper data rate limit is 100 MB/s for standard modes." 
			+ "</font>";
	
	private static final String DATA_RATE_SRO_ERROR = "<font color=\"#FF5500\">" +
			"[%] This data rate makes this a <b> Shared Risk</b> configuration. " 
			+ "The upper data rate limit is 60 MB/s for general observing."
			+ "</font>";
	
	private static final String MIXED_QUANT_WARNING = 
			"<font color=\"#0000AA\">[#] Simultaneous use of both the 3-bit "
			+ "and 8-bit digital samplers makes this a <b>Shared Risk</b> configuration."
			+ "</font>";
	
	private static final String SUBARRAY_3BIT_WARNING = 
			"<font color=\"#0000AA\">[+] Using the 3-bit digital samplers "
			+ "with subarrays makes this a <b>Shared Risk</b> configuration."
			+ "</font>";
	
	private static final String RECEIVER_3BIT_WARNING = 
			"<font color=\"#FF5500\">[~] Using the 3-bit digital samplers "
			+ "with the L or S receiver bands makes this a <b><i>Resident</i> Shared Risk</b> configuration."
			+ "</font>";
	
	private static final String RSRO_DUMPTIME_WARNING = 
			"<font color=\"#FF5500\">[-] Using a dump time under 50 ms makes "
			+ "this a <b><i>Resident</i> Shared Risk</b> configuration."
			+ "</font>";
	
	private static final String INVALID_DUMPTIME_WARNING = 
			"<font color=\"#AA0000\">[!] Dump times below 5 ms are not possible."
			+ "</font>";
	
	private static final String SRO_RECIRCULATION_WARNING = 
			"<font color=\"#0000AA\">[-] Using a recirculation factor of 64 makes "
			+ "this a <b>Shared Risk</b> configuration."
			+ "</font>";
	
	private static final String RSRO_RECIRCULATION_WARNING = 
			"<font color=\"#0000AA\">[-] Using a recirculation factor greater than "
			+ "64 makes this a <b><i>Resident</i> Shared Risk</b> configuration."
			+ "</font>";
	
	private static final String TUNING_ERROR = 
			"<font color=\"#AA0000\">[!] The frequencies you selected cannot be tuned "
			+ "by the antennas. Use the Resource Configuration Tool at "
			+ "https://tools.observatory.example/rct to get a better understanding of the problem. "
			+ "</font>";
	
	private static final String SRO_PBAND_WARNING = 
			"<font color=\"#0000AA\">[-] Using P-Band makes "
			+ "this a <b>Shared Risk</b> configuration."
			+ "</font>";
	
	private static final String RSRO_4BAND_WARNING = 
			"<font color=\"#0000AA\">[-] Using 4-Band makes "
			+ "this a <b><i>Resident</i> Shared Risk</b> configuration."
			+ "</font>";
	
	private static final String SRO_SUBBAND_COUNT_MESSAGE = 
			"<font color=\"#0000AA\">[-] Using more than 16 subbands in a baseband "
			+ "makes this a <b>Shared Risk</b> configuration."
			+ "</font>";
																				
	
	/**
	 * Data rates are compared in megabytes per second with strict greater-than, so exactly 60 or
	 * exactly 100 does not trigger the higher level.
	 */
	static final BigDecimal DATA_RATE_MBS_MAX_STD = new BigDecimal("60.0");
	static final BigDecimal DATA_RATE_MBS_MAX_NON_RES = new BigDecimal("100.0");
	
	/**
	 * The two maps always share the same key set. addProblem and removeProblem update them
	 * together.
	 */
	private Map<String, String> problems;
	private Map<String, CfgType> problemTypes;
	
	// Suffixes appended to a label's name to key the problems it reports
	private static final String PSRC_DRW = "_DRW";
	private static final String PSRC_3BSA = "_3BSA";
	private static final String PSRC_3BRX = "_3BRX";
	private static final String PSRC_DTW = "_DTW";
	private static final String PSRC_RECIRC = "_RECIRC";
	private static final String PSRC_TUNING = "_TUNING";
	private static final String PSRC_PBAND = "_PBAND";
	private static final String PSRC_4BAND = "_4BAND";
	private static final String PSRC_SBCNT = "_SBCNT";
	private static final String PSRC_MIXEDQ = "_MIXEDQ";
	
	
	MessagePanel(GOST owner) {
		
		client = owner;
		problems = new HashMap<String, String>();
		problemTypes = new HashMap<String, CfgType>();
		
		// This standard-mode sentence shows only until the first change. Once every problem is
		// removed, updateMsgArea leaves the pane empty rather than restoring it.
		msgArea = new JEditorPane("text/html", STD_MODE_TEXT);
		msgArea.setEditable(false);
		
		scroller = new JScrollPane(msgArea, 
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		this.add(scroller);
	}

	
	private void updateMsgArea() {
		
		StringBuilder b = new StringBuilder();
		// A TreeSet drops duplicate messages reported under different keys and orders the rest by
		// their HTML string.
		TreeSet<String> uniqueMsgs = new TreeSet<String>(problems.values());
	
		for (String msg : uniqueMsgs) {
			b.append("<p>").append(msg).append("</p>");
		}

		msgArea.setText(b.toString());
		
		// The pane is allotted 90 pixels of height per distinct message at a fixed width of 400.
		// With no messages its height is zero.
		msgArea.setPreferredSize(new Dimension(400, uniqueMsgs.size() * 90));
		msgArea.setMaximumSize(msgArea.getPreferredSize());
	}
	
	private void addProblem(String key, String newMsg, CfgType type) {
		// put replaces any earlier entry under the same key, so one check can move a label between
		// severities without leaving a stale entry behind.
		problems.put(key, newMsg);
		problemTypes.put(key, type);
		// The client is notified only after both maps are updated, so getProblemType sees the new
		// state.
		client.changeCfgType(getProblemType(), this);
		updateMsgArea();
	}
	
	private void removeProblem(String key) {
		
		// Removing an absent key does nothing, so repeated passing results cause no notifications
		// or repaints.
		if (problems.keySet().contains(key)) {
			problems.remove(key);
			problemTypes.remove(key);
			client.changeCfgType(getProblemType(), this);
			updateMsgArea();
		}
	}
	
	/**
	 * Returns the most severe stored type, in the order INVALID, RSRO, SHARED_RISK, STD_WITH_JUST.
	 * When there are no problems it returns STANDARD.
	 */
	public CfgType getProblemType() {
		
		Collection<CfgType> types = problemTypes.values();
		
		if (types.contains(CfgType.INVALID)) {
			return CfgType.INVALID;
		
		} else if (types.contains(CfgType.RSRO)) {
			return CfgType.RSRO;
		
		} else if (types.contains(CfgType.SHARED_RISK)) {
			return CfgType.SHARED_RISK;
		
		} else if (types.contains(CfgType.STD_WITH_JUST)) {
			return CfgType.STD_WITH_JUST;
			
		} else {
			return CfgType.STANDARD;
		}
	}

	public void publishDataRateWarning(DataRate dataRate, JLabel label, 
		String defaultLabelText) {
		
		
		Color textColor = NORMAL_COLOR;
		String text = defaultLabelText;
		// The font is reset to plain before the checks, so a label goes back to normal weight when
		// its problem clears.
		Font font = label.getFont().deriveFont(Font.PLAIN);
		// The key depends on the label's name. Unnamed labels all produce the key "null_DRW" and
		// would overwrite each other's entry.
		String key = label.getName() + PSRC_DRW;
		BigDecimal mbs = dataRate.toUnits(DataRateUnits.MEGABYTES_PER_SECOND);
		
		// Example: 120 MB/s exceeds 100 and gives RSRO, 80 MB/s gives SHARED_RISK, and 60 MB/s
		// clears the entry.
		if (mbs.compareTo(DATA_RATE_MBS_MAX_NON_RES) > 0) {
			textColor = SEVERE_WARNING_COLOR;
			text = "[%] " + text;  
			font = font.deriveFont(Font.BOLD);
			
			addProblem(key, DATA_RATE_ERROR, CfgType.RSRO);
		
		} else if (mbs.compareTo(DATA_RATE_MBS_MAX_STD) > 0) {
			textColor = SEVERE_WARNING_COLOR;
			text = "[%] " + text;  
			font = font.deriveFont(Font.BOLD);
			addProblem(key, DATA_RATE_SRO_ERROR, CfgType.SHARED_RISK);
			
		} else {
			removeProblem(key);
		}
		
		
		
		label.setForeground(textColor);
		label.setFont(font);
		label.setText(text);
	}
	
	
	public void publish3BitSubarrayWarning(boolean isWide, JLabel label,
			String defaultLabelText) {
		
		
		Color textColor = NORMAL_COLOR;
		String text = defaultLabelText;
		Font font = label.getFont().deriveFont(Font.PLAIN);
		String key = label.getName() + PSRC_3BSA;

		if (isWide) {
				
			textColor = WARNING_COLOR;
			text = "[+] " + text;
			font = font.deriveFont(Font.BOLD);
			addProblem(key, SUBARRAY_3BIT_WARNING, CfgType.SHARED_RISK);
		
		} else {
			removeProblem(key);
		}

		label.setForeground(textColor);
		label.setFont(font);
		label.setText(text);
	}

	
	public void publish3BitReceiverWarning(ReceiverBand band, 
			boolean acIs3Bit, boolean bdIs3Bit, JLabel label,
			String defaultLabelText) {
		
		
		Color textColor = NORMAL_COLOR;
		String text = defaultLabelText;
		Font font = label.getFont().deriveFont(Font.PLAIN);
		String key = label.getName() + 
		    PSRC_3BRX;

		// Either sampler pair being 3-bit is enough, but only on the L or S band. On any other
		// band the entry is cleared.
		if (((acIs3Bit || bdIs3Bit ) && 
				 (band.equals(ReceiverBand.EVLA_L) ||
				  band.equals(ReceiverBand.EVLA_S)))) {
			
			textColor = SEVERE_WARNING_COLOR;
			text = "[~] " + text;
			font = font.deriveFont(Font.BOLD);
			addProblem(key, RECEIVER_3BIT_WARNING, CfgType.RSRO);
			
		} else {
			removeProblem(key);
		}

		label.setForeground(textColor);
		label.setFont(font);
		label.setText(text);
		
	}
	

	public void publishDumpTimeWarning(double secs, JLabel label,
			String defaultLabelText) {
		
		
		Color textColor = NORMAL_COLOR;
		String text = defaultLabelText;
		Font font = label.getFont().deriveFont(Font.PLAIN);
		String key = label.getName() + PSRC_DTW;
		
		// Example: 0.003 s is INVALID, 0.02 s is RSRO, and 0.05 s or more clears the entry. A NaN
		// fails both tests and also clears it.
		if (secs < 0.005) {
			textColor = ERROR_COLOR;
			text = "[*] " + text;
			font = font.deriveFont(Font.BOLD);
			addProblem(key, INVALID_DUMPTIME_WARNING, CfgType.INVALID);
			
			
		} else if (secs < 0.05) {
			textColor = SEVERE_WARNING_COLOR;
			text = "[-] " + text;  
			font = font.deriveFont(Font.BOLD);
		    addProblem(key, RSRO_DUMPTIME_WARNING, CfgType.RSRO);
		
		} else {
			removeProblem(key);
		}

		label.setForeground(textColor);
		label.setFont(font);
		label.setText(text);
		
	}
	
	/**
	 * The caller decides the severity. SHARED_RISK and RSRO each register their own message, and
	 * any other type clears the entry. Only the label's colour changes; its text and font are left
	 * untouched.
	 */
	public void publishRecircWarning(CfgType cfgType, JLabel label) {
		
		
		Color textColor = NORMAL_COLOR;
		String key = label.getName() + PSRC_RECIRC;
		
		if (cfgType == CfgType.SHARED_RISK) {
			textColor = WARNING_COLOR;
			addProblem(key, SRO_RECIRCULATION_WARNING, CfgType.SHARED_RISK);
			
		} else if (cfgType == CfgType.RSRO) {
			textColor = SEVERE_WARNING_COLOR;
			addProblem(key, RSRO_RECIRCULATION_WARNING, CfgType.RSRO);
			
		} else {
			removeProblem(key);
		}

		label.setForeground(textColor);
	}

	
	public void publishTuningProblem(boolean success, 
			JLabel label, String defaultLabelText) {
		
		// Uses the standard tuning message under the same per-label key as the other overload.
		publishTuningProblem(success, TUNING_ERROR, label, defaultLabelText);
	}

	
	/**
	 * A caller-supplied message is stored as given, and each new failure replaces the previous
	 * message for this label.
	 */
	public void publishTuningProblem(boolean success, String msg,
			JLabel label, String defaultLabelText) {
		
		
		Color textColor = NORMAL_COLOR;
		String text = defaultLabelText;
		Font font = label.getFont().deriveFont(Font.PLAIN);
		String key = label.getName() + PSRC_TUNING;
		
		if (!success) {
			textColor = ERROR_COLOR;
			text = "[!] " + text;
			font = font.deriveFont(Font.BOLD);
			addProblem(key, msg, CfgType.INVALID);
		
		} else {
			removeProblem(key);
		}

		label.setForeground(textColor);
		label.setFont(font);
		label.setText(text);
	}
	
	
	public void publishPBandReceiverWarning(boolean isPBand, JLabel label,
			String defaultLabelText) {
		
		
		// Here the label only supplies the key. Its colour, font and text are not changed.
		String key = label.getName() + PSRC_PBAND;

		if (isPBand) {				
			addProblem(key, SRO_PBAND_WARNING, CfgType.SHARED_RISK);
		
		} else {
			removeProblem(key);
		}
	}
	
	
	public void publish4BandReceiverWarning(boolean is4Band, JLabel label,
			String defaultLabelText) {
		
		
		// As with P-Band, only the problem entry changes, at RSRO severity.
		String key = label.getName() + PSRC_4BAND;

		if (is4Band) {				
			addProblem(key, RSRO_4BAND_WARNING, CfgType.RSRO);
		
		} else {
			removeProblem(key);
		}
	}
	
	
	public void publishTooManySubbandsWarning(boolean tooManySubbands, JLabel label) {
		
		
		// The label contributes only its name to the key. The problem registers at SHARED_RISK.
		String key = label.getName() + PSRC_SBCNT;
		
		if (tooManySubbands) {
			addProblem(key, SRO_SUBBAND_COUNT_MESSAGE, CfgType.SHARED_RISK);
		
		} else {
			removeProblem(key);
		}
	}

	
	public void publishMixedQuantWarning(boolean isMixed, JLabel label,
			String defaultLabelText) {
		
		Color textColor = NORMAL_COLOR;
		String text = defaultLabelText;
		Font font = label.getFont().deriveFont(Font.PLAIN);
		String key = label.getName() + PSRC_MIXEDQ;
		
		
		
		// Mixed sampler use is flagged as SHARED_RISK, with the same bold-and-colour styling as
		// the subarray check.
		if (isMixed) {
			textColor = WARNING_COLOR;
			text = "[#] " + text;
			font = font.deriveFont(Font.BOLD);
			addProblem(key, MIXED_QUANT_WARNING, CfgType.SHARED_RISK);
		
		} else {
			removeProblem(key);
		}

		label.setForeground(textColor);
		label.setFont(font);
		label.setText(text);
	}
}
