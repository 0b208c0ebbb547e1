/*
 * Assembles the main menu bar. The configuration menu comes first unless the client is in
 * spectral-line-only mode, followed by the subband, view and help menus. Next come glue, the
 * client's configuration-type display, a strut, the client's why button, a second glue and a rigid
 * spacer. The spacer's width roughly mirrors the three left-hand menus, so the display and button
 * sit near the middle. The bar's height is then fixed at its preferred height.
 */
package edu.lorvero.sss.tools.gost;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

class MenuBar extends JMenuBar {

	static final long serialVersionUID = -1L;
	
    MenuBar(GOST client) {
        super();

        setBorderPainted(true);
                
    	if (!client.isSpectralLineOnly()) {
    		this.add(new CfgMenu(client));
    	}
        
        JMenu subbandMenu = client.getSpectralLinePanel().subbandMenu;
        JMenu viewMenu = new ViewMenu(client);
        JMenu helpMenu = new HelpMenu(client);

        helpMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("Help menu selected");
            }
        });

        int space = 10;
        // Example: menus of 70, 50 and 45 pixels give w = 165 - 10 = 155. The configuration menu's
        // width is not counted.
        int w = subbandMenu.getPreferredSize().width
            + viewMenu.getPreferredSize().width
            + helpMenu.getPreferredSize().width
            - space;

        this.add(subbandMenu);
        this.add(viewMenu);
        this.add(helpMenu);
        
        this.add(Box.createHorizontalGlue());
    	this.add(client.cfgTypeDisplay);
    	this.add(Box.createHorizontalStrut(space));

        this.add(client.whyButton);

        // The two glues share leftover width equally, which keeps the display and why button
        // between the left menus and the right-hand spacer.
        this.add(Box.createHorizontalGlue());
        this.add(Box.createRigidArea(new Dimension(w, 0)));

        Dimension pref = this.getPreferredSize();
        Dimension max = this.getMaximumSize();
        Dimension min = this.getMinimumSize();
        // Minimum, preferred and maximum heights are all pinned to the preferred height, so a
        // layout cannot stretch the bar vertically. The width limits are kept as computed.
        this.setPreferredSize(new Dimension(pref.width, pref.height));
        this.setMaximumSize(new Dimension(max.width, pref.height));
        this.setMinimumSize(new Dimension(min.width, pref.height));
    }
}
