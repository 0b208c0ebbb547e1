/*
 * Builds the Help menu for the GOST window and opens web pages in the system browser. The
 * constructor adds a single item whose listener passes the manual address to openWebpage, and it
 * takes the program frame from the client. The private builders add a menu item that starts an
 * exposure calculator as an external process, with an HTML error dialog parented on that frame,
 * and an About item that also goes through openWebpage. makeInfoScreen loads a classpath resource
 * into a read-only editor pane. If the resource is missing or unreadable, it puts an explanatory
 * line in the pane instead. openWebpage is static, so other classes can call it without a menu
 * instance.
 */
package edu.lorvero.sss.tools.gost;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

class HelpMenu extends JMenu {

	static final long serialVersionUID = -1L;
	private static final String EXPO_CALC_ADDR = "https://tools.observatory.example/expcalc/expoCalc.jnlp";
	/**
	 * Owner window for the launch-failure dialog, taken from the client's pgmFrame when the menu
	 * is built.
	 */
	private JFrame parentFrame;
	
	HelpMenu(GOST client) {
		
		super("Help");
		this.setToolTipText("Opens help documentation in your web browser");
		
		parentFrame = client.pgmFrame;
			    
		this.setMnemonic(KeyEvent.VK_H);

		JMenuItem menuItem = new JMenuItem("GOST Help", KeyEvent.VK_I);

		     
		menuItem.setEnabled(true);
		
        menuItem
                .addActionListener(new ActionListener() {
                        
                    // The manual address is held in the anonymous listener itself, so each click
                    // reopens the same page.
                    private String gostHelp = 
                    	"https://docs.observatory.example/manuals/gost";
                        
                    public void actionPerformed(ActionEvent event) {
                           
                    	openWebpage(gostHelp);
                        return;
                    }
                });
			       
        menuItem.setToolTipText("Opens documentation in your web browser");
        
        this.add(menuItem);
        
	}
	
	
	private void addExpoCalcLauncher() {
		JMenuItem menuItem = new JMenuItem("Launch Exposure Calculator", 
				KeyEvent.VK_C);
		// F9 with no modifier keys fires this item directly, as an accelerator, without the menu
		// being opened first.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 
			    0));
		menuItem.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
		        ProcessBuilder pb = new ProcessBuilder("javaws", 
		        	EXPO_CALC_ADDR);
		        
		        try {
						// Only a failure to start the process reaches the catch. Whatever the
						// started command does afterwards, including its exit status, is not
						// examined.
						pb.start();
				} catch (Exception ex) {
					// The text is wrapped in html tags so the option pane renders it as HTML. The
					// exception message is placed verbatim inside a tt block.
					StringBuilder msg = new StringBuilder(
							"<html><p>Launching java webstart did not work.");
					msg.append("You may start the calculator from a web " + 
							"browser by pointing it to:</p>");
					msg.append("<p>&nbsp;</p><p>").append(EXPO_CALC_ADDR);
					msg.append("</p><p>&nbsp;</p>");
					msg.append("<p>The system said the problem was:</p><p>&nbsp;</p>");
					msg.append("<p><tt>").append(ex.getMessage());
					msg.append("</tt></p>");
					msg.append("</html>");
					
					JOptionPane.showMessageDialog(parentFrame, 
							msg.toString(), 
							"Failure to Launch", 
							JOptionPane.ERROR_MESSAGE);
				}
			}			
		});
		this.add(menuItem);
	}
	
	private void addAbout() {
		
		JMenuItem about = new JMenuItem("About", KeyEvent.VK_A);
		about.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				openWebpage("https://www.observatory.example");
			}
		});
		
		this.add(about);
	}
	
	
	private static JEditorPane makeInfoScreen(String infoFile) {
		
		JEditorPane infoScreen = new JEditorPane();
		URL infoPage;
		
		infoScreen.setEditable(false);
		
        // Class.getResource resolves a name without a leading slash relative to the GOST class's
        // package. It returns null when nothing is found.
        infoPage = GOST.class.getResource(infoFile);
        
        // In both failure branches the method prints to stderr and still returns a pane holding a
        // short explanation, so callers always get a displayable component.
        if (infoPage != null) {
            try {
            	
                infoScreen.setPage(infoPage);
                
            } catch (IOException ex) {
            	
                System.err.println("Problem reading from URL: " + infoPage);
                infoScreen.setText("Problem reading info file (" + infoFile + 
                		").");
            }
        } else {
            System.err.println("Couldn't find file: " + 
            	infoFile);
            infoScreen.setText("Could not find info file (" + 
            	infoFile + ").");
        }
		
		return infoScreen;
	}

    
    public static void openWebpage(String url) {

    	boolean validDesktop = true;
    	// isDesktopSupported is checked first because getDesktop throws when the platform has no
    	// desktop support.
    	Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
    	
    	if ((null == desktop) || 
    			(!desktop.isSupported(Desktop.Action.BROWSE))) {
			validDesktop = false;
		
		} else {

			try {
			    // new URI throws URISyntaxException for a malformed string, and browse throws
			    // IOException when no browser can be launched. Both are caught here, so the method
			    // returns quietly with nothing opened.
			    Desktop.getDesktop().browse(new URI(url));
			    
			} catch (IOException e) {
				validDesktop = false;
			    
			} catch (URISyntaxException e) {
				validDesktop = false;
			}
		}
    }
}
