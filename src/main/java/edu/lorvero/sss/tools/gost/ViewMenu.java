/*
 * Builds GOST's View menu from actions held by the spectral line panel: three radio items in one
 * button group choose which basebands show, and one item runs the panel's empty-rows action.
 * Function keys F4 to F7 reach these items without opening the menu.
 */
package edu.lorvero.sss.tools.gost;

import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * View menu
 */
class ViewMenu extends JMenu
{
    static final long serialVersionUID = -1L;

    /************************************************************
     *  Creates View menu for the menubar.
     ************************************************************/
    ViewMenu(GOST client)
    {
        super("View");
        setMnemonic(KeyEvent.VK_V);
        
        SpectralLinePanel spl = client.getSpectralLinePanel();
        
        JRadioButtonMenuItem showAcItem = new JRadioButtonMenuItem(spl.bbActionShowAC);
        JRadioButtonMenuItem showBdItem = new JRadioButtonMenuItem(spl.bbActionShowBD);
        // The panel keeps this item in its own field, so the item made here is the one other code
        // reaches through the panel.
        spl.showAllBasebandsButton = new JRadioButtonMenuItem(spl.bbActionShowBoth);

        showAcItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        showBdItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        spl.showAllBasebandsButton.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
        
        ButtonGroup group = new ButtonGroup();
        group.add(showAcItem);
        group.add(showBdItem);
        group.add(spl.showAllBasebandsButton);
        add(showAcItem);
        add(showBdItem);
        add(spl.showAllBasebandsButton);
        
        addSeparator();
        
        JMenuItem hideEmptyRows = new JMenuItem(spl.emptyRowsAction);
        hideEmptyRows.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
        add(hideEmptyRows);
        
        // Clicking selects this item in the group and runs its action once, so the menu starts
        // with it chosen.
        spl.showAllBasebandsButton.doClick();
    }
}
