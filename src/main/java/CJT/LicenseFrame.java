/*
 * Shows the license page and requires the user to accept it before startup continues. The Done
 * button and the window's close button both ask for acceptance. Yes notifies the StartupListener
 * and disposes the frame, No disposes it and exits the process, and Cancel keeps the frame open.
 * Any failure to load a page exits the application, because both error hooks are overridden to do
 * so. Every openURL call, link clicks included, first needs the owner's allowLicenseFrameToOpenURL
 * to agree.
 */
package CJT;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

public class LicenseFrame extends HTMLFrame {

	private static final long serialVersionUID = 1L;
	StartupListener al;
	JToolBar toolbar;
	Dimension savesize;
	StdMainFrame _owner;
	
	public LicenseFrame(StdMainFrame owner, StartupListener listener) {
	    super();
		// Must be set before initComponents, because loading the license calls openURL, which
		// reads _owner.
		_owner = owner;
	    al = listener;
	    initComponents();
	    setVisible(true);
	    // Stops the window from closing on its own, so closing always goes through
	    // askForAcceptance.
	    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}
	
	public void initComponents() {
	    setSizeAndCenter(500,450);
	    setTitle("Software License");
	    getContentPane().setLayout(new BorderLayout());
	    toolbar = new JToolBar();
	    toolbar.setFloatable(false);
	    JButton jbsave = new JButton();
	    jbsave.setText("Save");
	    jbsave.setVisible(true);
	    toolbar.add(jbsave);
	    JButton jbprint = new JButton();
	    jbprint.setText("Print");
	    jbprint.setVisible(true);
	    toolbar.add(jbprint);
	    JButton jbdone = new JButton();
	    jbdone.setText("Done");
	    jbdone.setVisible(true);
	    toolbar.add(jbdone);
	    getContentPane().add(toolbar,BorderLayout.SOUTH);
	    getContentPane().add(createMPane(),BorderLayout.CENTER);
		jbdone.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						askForAcceptance();
					}
				});
		jbsave.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						saveContent();
					}
				});
		jbprint.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						printFile();
					}
				});
		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					askForAcceptance();
				}
			});
		// Loaded from the classpath root; if the license cannot be found, the application exits.
		setURLfromResource("/license.html");
	}
	
	public void askForAcceptance() {
		// The null parent places the dialog centred on the screen rather than over this frame.
		int r = JOptionPane.showConfirmDialog(null,"Do you accept the terms of this license?");
		if (r == JOptionPane.YES_OPTION) {
			al.startupWindowComplete(null);
		}
		else {
			// Cancel returns early, so the frame stays open and the user can decide later.
			if (r == JOptionPane.CANCEL_OPTION) {//don't close
				return;
			}
		}
		setVisible(false);//hide it
		dispose();        //kill it
		if (r == JOptionPane.NO_OPTION) {
			// Declining the license ends the process with status 0.
			System.exit(0);
		}
	}
	
	public File defaultFileForSave() {
		return new File("license.html");
	}
	
	public void resourceError() {
		loadingError();
	}
	
	public void loadingError() {
    	// Uses a null parent because the process exits right after this dialog.
    	JOptionPane.showMessageDialog(null,"Can't Load Required File");
        System.exit(0);
    	
	}
	
	public boolean openURL(URL u) {
		// The page loads only if the owner allows this URL; otherwise false is returned and
		// nothing changes.
		if (_owner.allowLicenseFrameToOpenURL(u)) {
			if (super.openURL(u)) {
				return true;
			}
		}
		return false;
	}
}
