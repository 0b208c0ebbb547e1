/*
 * Menu of three radio items that picks which input panel the GOST client shows. Each item's action
 * command holds a panel index. One shared listener parses that index and passes it to the client's
 * switchToPanel. A client that is spectral line only gets just the spectral item enabled and
 * selected.
 */
package edu.lorvero.sss.tools.gost;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

class CfgMenu extends JMenu {
	static final long serialVersionUID = -1;
	
	private GOST client;
	private JRadioButtonMenuItem widebandButton;
	private JRadioButtonMenuItem spectralButton;
	private JRadioButtonMenuItem subarrayButton;
	private ButtonGroup inputTypeButtons;
	
	CfgMenu(GOST client) {
		super("Resource Type");
		setMnemonic(KeyEvent.VK_R);
		
		this.client = client;
		
		widebandButton = new JRadioButtonMenuItem("Wideband");
		spectralButton = new JRadioButtonMenuItem("Spectral Line");
		subarrayButton = new JRadioButtonMenuItem("Subarrays");
		// The action command is the index of the panel to switch to.
		widebandButton.setActionCommand(Integer.toString(0));
		spectralButton.setActionCommand(Integer.toString(1));
		subarrayButton.setActionCommand(Integer.toString(2));
		
		final InputTypeListener itl = new InputTypeListener();
		widebandButton.addActionListener(itl);
		spectralButton.addActionListener(itl);
		subarrayButton.addActionListener(itl);
		
		// The button group makes choosing one item deselect the other two.
		inputTypeButtons = new ButtonGroup();
		inputTypeButtons.add(widebandButton);
		inputTypeButtons.add(spectralButton);
		inputTypeButtons.add(subarrayButton);
		
		/** If the client is spectral line only, then force only spectral line. */
		if (client.isSpectralLineOnly()) {
			widebandButton.setEnabled(false);
			subarrayButton.setEnabled(false);
			spectralButton.setSelected(true);
		}
		else {
			// Selecting an item in code fires no action event, so the client's panel is not
			// switched while the menu is being built.
			widebandButton.setSelected(true);
		}

		add(widebandButton);
		add(spectralButton);
		add(subarrayButton);
	}
	
	class InputTypeListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			/** Set up the panels so that they contain the correct data */
			try {
				// A command that is not a number, or a failure inside switchToPanel, is only
				// printed, and the radio selection stays as it is.
				int i = Integer.parseInt(e.getActionCommand());
				client.switchToPanel(i);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
