/*
 * Builds a help viewer on HTMLFrame, adding Back, Home and Print buttons and a stack of the URLs
 * that were opened. One frame is shared through a static field: the static create and show methods
 * build it on their first call and after that reuse it, loading the requested page. Closing the
 * window sets the field back to null, so the next call builds a new frame. Each successful openURL
 * pushes its URL, and goBack pops from that stack. Links that have no URL are passed to the
 * owner's doHelpCommandString.
 */
package CJT;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.text.Document;

public class HTMLHelpFrame extends HTMLFrame {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The top entry is the page now shown; a URL is pushed only after it has loaded successfully.
	 */
	Stack<URL> history = new Stack<URL>();
	StdMainFrame _owner;

	/**
	 * Null until the first create or show call, and null again after the window is closed.
	 */
	static HTMLHelpFrame _sharedHelpFrame = null;
	
	public HTMLHelpFrame(StdMainFrame owner) {
		_owner = owner;
		initComponents();
		goHome();
	    setVisible(true);
	}
	
	public HTMLHelpFrame(StdMainFrame owner, String startpage) {
		_owner = owner;
		initComponents();
		setURLfromResource(startpage);
	    setVisible(true);
	}
	public HTMLHelpFrame(StdMainFrame owner, URL u) {
		_owner = owner;
		initComponents();
		openURL(u);
	    setVisible(true);
	}

	/**
	 * Takes the same parameter types as the (owner, startpage) constructor in reverse order; this
	 * order loads the path from the jar root instead of from under /help/.
	 */
	public HTMLHelpFrame(String startpage, StdMainFrame owner) {
		_owner = owner;
		initComponents();
		setURLfromJarPath(startpage);
	    setVisible(true);
	}
	
	public static void createSharedHelpFrame(StdMainFrame f) {
	    if (_sharedHelpFrame == null) {
	    	_sharedHelpFrame = new HTMLHelpFrame(f);
	    }
	    else {
	    	// The existing frame is shown again with its current page left as it is.
	    	_sharedHelpFrame.setVisible(true);
	    }
	}
	
	public static void createSharedHelpFrame(StdMainFrame f, String startpage) {
	    if (_sharedHelpFrame == null) {
	    	_sharedHelpFrame = new HTMLHelpFrame(f,startpage);
	    }
	    else {
	    	_sharedHelpFrame.setURLfromResource(startpage);
	    	_sharedHelpFrame.setVisible(true);
	    }
	}
	
	public static void showSharedHelpFrame(StdMainFrame f, String startpage) {
	    if (_sharedHelpFrame == null) {
	    	_sharedHelpFrame = new HTMLHelpFrame(startpage,f);
	    }
	    else {
	    	_sharedHelpFrame.setURLfromJarPath(startpage);
	    	_sharedHelpFrame.setVisible(true);
	    }
	}
	
	public static void showSharedHelpFrame(StdMainFrame f, URL u) {
	    if (_sharedHelpFrame == null) {
	    	_sharedHelpFrame = new HTMLHelpFrame(f,u);
	    }
	    else {
	    	_sharedHelpFrame.openURL(u);
	    	_sharedHelpFrame.setVisible(true);
	    }
	}
	
	public void initComponents() {
	    setSizeAndCenter(720,480);
	    setTitle("Help");
	    getContentPane().setLayout(new BorderLayout());
	    JToolBar toolbar = new JToolBar();
	    toolbar.setFloatable(false);
	    JButton back = new JButton();
	    back.setText("Back");
	    back.setVisible(true);
	    toolbar.add(back);
	    JButton home = new JButton();
	    home.setText("Home");
	    home.setVisible(true);
	    toolbar.add(home);
	    JButton jbprint = new JButton();
	    jbprint.setText("Print");
	    jbprint.setVisible(true);
	    toolbar.add(jbprint);
	    getContentPane().add(toolbar,BorderLayout.NORTH);
	    getContentPane().add(createMPane(),BorderLayout.CENTER);
		back.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						goBack();
					}
				});
		home.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						goHome();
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
					// The closed frame is only hidden, because JFrame hides on close by default;
					// clearing the field makes the next request build a new frame.
					_sharedHelpFrame = null;
				}
			});
	}
	
	public boolean setURLfromResource(String r) {
		// For example, index.htm becomes /help/index.htm.
		return super.setURLfromResource("/help/"+r);
	}
	
	public boolean setURLfromJarPath(String r) {
		return super.setURLfromResource("/"+r);
	}
	
	/**
	 * An rsrc page missing from the classpath root and not already under help/ is retried as
	 * rsrc:help/ plus the same name, so topics.htm would be tried as rsrc:help/topics.htm. Only an
	 * exception while building that URL falls back to the plain open. Both paths call
	 * super.openURL, so nothing is pushed onto the history here.
	 */
	public boolean _openURL(URL u) {
		if (u.getProtocol().equals("rsrc")) {
			String uf = u.getFile();
			if (uf.endsWith(".htm") || uf.endsWith(".html")) {//not for images
				URL test = getClass().getResource("/"+uf);
				if (test == null && ! uf.startsWith("help/")) {
					try {
						return super.openURL(new URL("rsrc:help/"+uf));
					}
					catch (Exception e) {}
				}
			}
		}
		return super.openURL(u);
	}
	
	public boolean openURL(URL u) {
		if (_openURL(u)) {
	        // The pushed URL is the one that was requested, even if the page was loaded from its
	        // help/ fallback.
	        history.push(u);
	        return true;
		}
		return false;
	}

	public void doHelpCommand(String command, Document htmldoc) {
		_owner.doHelpCommandString(command, htmldoc, this);
	}
	
	public void goBack() {
		if (history.size() > 1) {//cur page + at least one back
			history.pop();       //discard cur page
			// With history [A,B,C], C is popped and then B is popped, and reopening B pushes it
			// again, which leaves [A,B].
			openURL(history.pop());//this one will put it back + open new cur page
		}
	}
	
	public void goHome() {
		setURLfromResource("index.htm");
	}
	
	
}
