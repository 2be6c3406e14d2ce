/*
 * Runs a phased startup for a Swing main window: license check, registration check, a timed
 * splash, then building menus and components and showing the frame. It also keeps user preferences
 * in a Properties object that is loaded from and saved to a per-user file, with a fallback file.
 * Each phase raises startupPhase and then either calls startup() again directly, or hands this
 * frame as a StartupListener to a window whose startupWindowComplete callback resumes the
 * sequence. Subclasses supply the resource bundle name, the application menus and components, and
 * optional about, splash and default-property hooks. Static helpers build menu items from actions
 * and fit or center windows on the screen.
 */
package CJT;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.text.Document;

public abstract class StdMainFrame extends JFrame implements StartupListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Any value above SPLASH_PHASE, COMPONENTS_COMPLETE_PHASE included, takes the final branch of
	 * startup().
	 */
	public int startupPhase = INITIAL_PHASE;
	static final int INITIAL_PHASE  		= 0;
	static final int REGISTER_PHASE			= INITIAL_PHASE + 1;
	static final int SPLASH_PHASE			= INITIAL_PHASE + 2;
	protected static final int COMPONENTS_COMPLETE_PHASE	= INITIAL_PHASE + 10;
	
	/**
	 * Set by confirmLicense on a first run; completeStartup then records acceptance and version,
	 * and startup shows the welcome page.
	 */
	boolean firsttime = false;
	boolean demomode = false;
	/**
	 * Installed by completeStartup; the help menu is added after the application menus, so it ends
	 * up last.
	 */
	JMenuBar grubpub = new JMenuBar();
	protected Action helpAction = null;
	protected Action aboutAction = null;
	protected Action registerAction = null;
	JMenu jMenuHelp;
	
	/**
	 * False when the resource userPropertiesFileName is "none"; myprops then stays null, the
	 * getters return null or the given default, and setProperty does nothing.
	 */
	boolean hasproperties;
	protected Properties myprops;
	
	/**
	 * Static, so one flag serves every instance; confirmRegistration, initExtendedFeatures and
	 * setHasExtendedFeatures set it, and hasExtendedFeatures reads it.
	 */
	static boolean extproperties = false;
	
	/**
	 * The global resources must exist before initProperties reads its resource keys; both calls
	 * run before any subclass field initializers, so subclass overrides of resourceBundleName and
	 * initProperties cannot rely on subclass fields.
	 */
	public StdMainFrame() {
		super();
		
		GlobalResource.createGlobalResource(resourceBundleName());

		initProperties();
	}
			
	/**
	 * The phase is raised before each step, so a nested startup() from a step or its callback
	 * moves on instead of repeating: 0 leads to confirmLicense, 1 to confirmRegistration, 2 to
	 * doAbout(true), and anything higher to the final branch.
	 */
	public void startup() {
		if (startupPhase == INITIAL_PHASE) {
			startupPhase++;
			confirmLicense();
		} else if (startupPhase == REGISTER_PHASE) {
			startupPhase++;
			confirmRegistration();
		} else if (startupPhase == SPLASH_PHASE) {
			startupPhase++;
			doAbout(true);
		} else {
			// The frame is shown only after completeStartup has built menus and components, and
			// the welcome page opens after it is visible; any exception from the subclass builders
			// is reported in a dialog and printed.
			try {
				completeStartup();
				
				setVisible(true);
				if (firsttime) doWelcome();

				startupHasCompleted();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this,"An startup error occured:\n"+e);
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void startupWindowComplete(Object o) {
		startup();
	}
	
	public void confirmLicense() {
		// Counts as a first run when acceptance or versionid is missing or the stored versionid
		// differs from the bundle's, for example stored "3" against resource "4"; with properties
		// disabled getProperty returns null, so every launch counts.
		if (getProperty("License_Accepted") == null || getProperty("versionid")==null || !getProperty("versionid").equals(GlobalResource.getResource("versionid"))) {
		    firsttime = true;
		    // The license frame gets this frame as both parent and listener and continues the
		    // sequence through startupWindowComplete, so this method must return without calling
		    // startup().
		    if (GlobalResource.getResource("licenserequired").equals("yes")) {
		    	new LicenseFrame(this,this);	//this frame does callbacks
		    	return;
		    }
		    safeRemoveProperty("ddx");
		}
		
		startup();	//next startup phase
	}
	
	public boolean allowLicenseFrameToOpenURL(URL u) {
		// Only paths ending in license.html pass; for example ".../docs/license.html" gives true
		// and ".../index.html" gives false.
		String p = u.getPath();
		if (p.endsWith("license.html")) return true;
		return false;
	}

	public void confirmRegistration() {
		// "skip" goes straight on; "features" sets the flag from the working-directory check; any
		// other value checks the stored name and ID against the product code, and a failed check
		// leaves the flag unchanged.
		String regType = GlobalResource.getResource("registrationtype");
		if (regType.equals("skip")) {
			startup();
			return;
		}
		
		if (regType.equals("features")) {
			initExtendedFeatures();
		} else {
			String regName = getProperty("Registered_Name");
			String regNumber = getProperty("Registered_ID");
			if (Registrar.validRegistration(regName,"",getProperty("productcode"),regNumber)) {
				extproperties = true;
			}
		}
		
		startup();
	}
	
	public boolean checkDemoDate(String demodate,String regtype) {
		// Both strings are millisecond longs, start plus length: with 1000 and 500 the demo runs
		// while the clock is below 1500; non-numeric input throws NumberFormatException.
		long dd = Long.parseLong(demodate);
		long rt = Long.parseLong(regtype);
		
		if (dd+rt > System.currentTimeMillis()) return true; //demo period not yet over
	
		return false;
	}
	
	public boolean isDemo() { return demomode; }
	
	public boolean offerRegistration(boolean extendDemo) {
		int r = OfferRegistrationFrame.offerRegistration(this,extendDemo);
		
		// Any nonzero result from the registration window counts as accepted; only 0 means it was
		// dismissed.
		if (r != 0) return true;

		return false;//dismissed		
	}
	
	public void enterRegistration() {
		Registrar.RegisterSoftware(this);
	}
	
	public void setDemoMode(boolean b) {
		demomode = b;
	}

	public void doAbout(boolean callInitWhenDone) {
		// The extended splash replaces the normal one when extended features are on; "none", or a
		// name that is not found as a class resource, shows no window.
		String splashfile = GlobalResource.getResource("splash");
		if (hasExtendedFeatures()) splashfile = GlobalResource.getResource("ext_splash");
		if (!splashfile.equals("none")) {
			URL u = this.getClass().getResource(splashfile);
			if (u != null) {
				if (callInitWhenDone) {
					// During startup the splash gets this frame as listener, so its callback
					// resumes the sequence after the 2000 delay.
					SimpleImageWindow siw = new SimpleImageWindow(this,this,u) {
						@Override
						public void doText(Graphics g,int padx,int pady) {
							StdMainFrame.this.doSplashText(g,padx,pady);
						}
					};
					siw.aboutDisplay(2000);	//time delay for splash -- no need for button
				} else {
					//can click and abort -- not in startup sequence
					SplashAboutWindow saw = new SplashAboutWindow(this,null,u) {
						@Override
						public void doText(Graphics g,int padx,int pady) {
							StdMainFrame.this.doAboutText(g,padx,pady);
						}
					};
					saw.aboutDisplay(10000,GlobalResource.getResource("aboutItem"));
				}
				// Returning here prevents a second startup() call, since the splash callback makes
				// it.
				return;
			}
		}
		// Without a splash window the sequence would stall, so startup mode continues directly.
		if (callInitWhenDone) startup();	//next startup phase
	}
	
	public void doHelp() {
		HTMLHelpFrame.createSharedHelpFrame(this);
	}
	
	/**
	 * Empty hook for help-frame commands; subclasses override it to act on them.
	 */
	public void doHelpCommandString(String command,Document htlmdoc,HTMLHelpFrame hframe) {
	}
	
	public void completeStartup() {
		// Acceptance and version are stored only on a first run, so that once saved a later launch
		// with the same versionid skips the license phase.
		if (firsttime) {
			if (GlobalResource.getResource("licenserequired").equals("yes")) {
				setProperty("License_Accepted","yes");
			} else {
				setProperty("License_Accepted","n/a");
			}
			setProperty("versionid",GlobalResource.getResource("versionid"));
		}
		
		// Application menus are built before the help menu, so Help is appended after them.
		grubpub.setVisible(true);
		setJMenuBar(grubpub);
		initApplicationMenus();
		initHelpMenu();
		initApplicationComponents();
	}
	
	public void startupHasCompleted() {
		//nothing... subclasses can override
	}
	
	public static JMenuItem menuItemFromAction(Action a) {
		// The label comes from the action's "Name" value and throws NullPointerException if the
		// action has none; the action is attached only as a listener.
		JMenuItem mi = new JMenuItem(a.getValue("Name").toString());
    	mi.addActionListener(a);
    	return mi;
	}
	
	public static JCheckBoxMenuItem checkBoxMenuItemFromAction(Action a) {
		JCheckBoxMenuItem mi = new JCheckBoxMenuItem(a.getValue("Name").toString());
    	mi.addActionListener(a);
    	return mi;
	}
	
	public static JMenuItem menuItemFromAction(Action a,KeyStroke k) {
		JMenuItem mi = menuItemFromAction(a);
    	mi.setAccelerator(k);
    	return mi;		
	}
	
	public static JMenuItem menuItemFromAction(Action a,String s) {
		// The accelerator text is looked up under s+"_acc", for example "helpItem" becomes
		// "helpItem_acc"; KeyStroke.getKeyStroke returns null for text it cannot parse, which
		// leaves the item without an accelerator.
		return menuItemFromAction(a,KeyStroke.getKeyStroke(GlobalResource.getResource(s+"_acc")));
	}
	
	public static JMenuItem menuItemFromAcceleratedAction(AcceleratedAction a) {
		return menuItemFromAction(a,a.getKeyStroke());
	}
	
	public JMenu helpMenu() {
		// Null when initHelpMenu built no help menu.
		return jMenuHelp;
	}
	
	public void initHelpMenu() {
		// The menu exists only when help is "yes" or splash is not "none"; the separator appears
		// only when both items do; the register item appears only if demo mode was set before
		// completeStartup.
		boolean hashelp = GlobalResource.getResource("hashelp").equals("yes");
		boolean hassplash = !GlobalResource.getResource("splash").equals("none"); 
		if (hashelp || hassplash) {
		    jMenuHelp = new JMenu();
		    jMenuHelp.setVisible(true);
		    jMenuHelp.setText(GlobalResource.getResource("helpMenu"));
		    if (hashelp) {
			    helpAction = new helpActionClass();
		    	jMenuHelp.add(menuItemFromAction(helpAction,"helpItem"));
		    }
		    if (hashelp && hassplash) {
		    	JSeparator jMenuHelpSeparator = new JSeparator();
				jMenuHelpSeparator.setVisible(true);
		    	jMenuHelp.add(jMenuHelpSeparator);	    	
		    }
		    if (hassplash) {
		    	aboutAction = new aboutActionClass();
		    	jMenuHelp.add(menuItemFromAction(aboutAction));
		    }
		    
		    if (demomode) {
		    	JSeparator jMenuHelpSeparator = new JSeparator();
				jMenuHelpSeparator.setVisible(true);
		    	jMenuHelp.add(jMenuHelpSeparator);		    	
		    	registerAction = new registerActionClass();
		    	jMenuHelp.add(menuItemFromAction(registerAction));
		    }
		    
		    grubpub.add(jMenuHelp); 
		}
	}
	
	public void doWelcome() {
		String welcomefile = GlobalResource.getResource("welcome");
		if (!welcomefile.equals("none")) {
			HTMLHelpFrame.createSharedHelpFrame(this,welcomefile);
		}
	}

	public abstract void initApplicationMenus();	// and associated helpers
	public abstract void initApplicationComponents();
	
    public void doAboutText(Graphics g,int padx,int pady) {
    	//override in subclasses that have specific about matter.
    	//in this method the about is closed with a button and requires a dismiss action
    }
    
    public void doSplashText(Graphics g,int padx,int pady) {
    	//override in subclasses that have specific text on splash in this time interval
    	//fixed time interval, not dismissed specifically
    }
	
	public abstract String resourceBundleName();
	
	public void initProperties() {
		// Tries the per-user file, then defaultPropertiesPath, and calls setDefaultProperties only
		// when both fail; each catch nulls the stream so the following check detects the failure.
		hasproperties = !GlobalResource.getResource("userPropertiesFileName").equals("none");
		if (hasproperties) {
			myprops = new Properties();
			FileInputStream in = null;
			try {
				in = new FileInputStream(userPropertiesPath());
				myprops.load(in);
				in.close();
			} catch (FileNotFoundException fex) {
				in = null;
				System.out.println("Load Preferences exception: "+fex);
			} catch (IOException iox) {
				in = null;
				System.out.println("Load Preferences exception: "+iox);
			}
			if (in == null) {
				try {
					//try default properties
					in = new FileInputStream(GlobalResource.getResource("defaultPropertiesPath"));
					myprops.load(in);
					in.close();
				} catch (FileNotFoundException fnfex) {
					in = null;
					System.out.println("Load Preferences exception: "+fnfex);
				} catch (IOException ioex) {
					in = null;
					System.out.println("Load Preferences exception: "+ioex);
				}
				if (in == null) setDefaultProperties();
			}
		}
	}
	
	public String applicationDirectoryPath() {
	    // A stored applicationSupportPath wins over the resource value; "jar" resolves to the
	    // directory holding the code source, and if that lookup throws, "jar" itself is returned.
	    String resPath = getProperty("applicationSupportPath");
	    if (resPath == null || resPath.equals("")) {
	    	resPath = GlobalResource.getResource("applicationSupportPath");
	    	if (resPath.equals("jar")) {
	    		//use the directory containing the jar
	    		URL mySource = StdMainFrame.class.getProtectionDomain().getCodeSource().getLocation();
	    		try {
	    			File sourceFile = new File(mySource.toURI().getPath());
	    			resPath = sourceFile.getParentFile().getPath();
	    		} catch (Exception e) {
	    			//nothing we can do
	    		}
	    	}
	    }
	    
	    return resPath;
	}
	
	public String userDirectoryPath(boolean forLibrary) {
		// For libraries a stored userSupportPath under the home directory is used, for example
		// home /home/u with ".app" gives /home/u/.app; otherwise the resource value is used, and
		// the old path is taken only when the new one is missing and the old one exists.
		String returnPath = null;
		if (forLibrary) {
		    String resPath = getProperty("userSupportPath");
		    if (resPath != null && !resPath.equals("")) {
		        returnPath = System.getProperty("user.home")+System.getProperty("file.separator")+resPath;
		    }
		}
		if (returnPath == null) {
			returnPath = System.getProperty("user.home")+System.getProperty("file.separator")+GlobalResource.getResource("userSupportPath");
		}
		
		//fall back to the old user directory if the new one doesn't exist
		File testPath = new File(returnPath);
		if (!testPath.exists()) {
			String oldPath = System.getProperty("user.home")+System.getProperty("file.separator")+GlobalResource.getResource("oldUserSupportPath");
			if (oldPath != null) {
				testPath = new File(oldPath);
				if (testPath.exists()) {
					System.out.println("Using old LXFree for Java user directory: "+oldPath);
					returnPath = oldPath;
				}
			}
		}

		return returnPath;
	}
	
	public String userPropertiesPath() {
		// Always inside the non-library user directory, whatever userSupportPath is stored.
		return userDirectoryPath(false)+System.getProperty("file.separator")+GlobalResource.getResource("userPropertiesFileName");
	}
	
	public void setDefaultProperties() {
		//subclasses put default values here; called when no properties file could be loaded
	}
	
	public String getProperty(String key) {
		if (hasproperties) 
			return myprops.getProperty(key);
		else
			return null;
	}
	
	public String getProperty(String key,String def) {
		if (hasproperties) 
			return myprops.getProperty(key,def);
		else
			return def;
	}
	
	public boolean getBooleanProperty(String key) {
		// Only exactly "y" is true; "Y", "yes" or a missing key give false.
		String str = getProperty(key);
		if (str != null) {
			return str.equals("y");
		}
		return false;
	}
	
	public void setProperty(String key,String value) {
		if (hasproperties) myprops.setProperty(key,value);
	}
	
	public void removeProperty(String key) {
		// Unlike safeRemoveProperty it does not check hasproperties, so callers must use it only
		// when properties are enabled.
		myprops.remove(key);
	}
	
	public void safeRemoveProperty(String key) {
		if (hasproperties) myprops.remove(key);
	}
	
	public void saveProperties() {
		// Writes the per-user file first; a null stream marks failure and triggers the write to
		// the default path.
		if (hasproperties ) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(userPropertiesPath());
				myprops.store(out,GlobalResource.getResource("propertiesFileComment"));
				out.close();
			} catch (FileNotFoundException fex) {
				out = null;
				System.out.print("preferences write exception\n"+fex+"\n");
			} catch (IOException iox) {
				out = null;
				System.out.print("preferences write exception\n"+iox+"\n");
			}
			
			if (out == null) {
				//if this one works, the default files will be overwritten.
				try {
					out = new FileOutputStream(GlobalResource.getResource("defaultPropertiesPath"));
					myprops.store(out,GlobalResource.getResource("propertiesFileComment"));
					out.close();
				} catch (FileNotFoundException fnfex) {
					System.out.print("preferences write exception\n"+fnfex+"\n");
				} catch (IOException ioex) {
					System.out.print("preferences write exception\n"+ioex+"\n");
				}
			}
		}
	}
	
	public String getResource(String rn) {
		// Returns the key unchanged; GlobalResource does the real lookups.
		return rn;
	}
	
	public int validateSystemSupportsFeatures() {
		// 0 means the system supports the features; other codes are left to subclasses.
		return 0;	//0 means supported
	}
	
	public int validateExtendedFeatures() { 
		//The class subcall for determining whether to set
		//extendeded features -- implement in a subclass.
		return -1;
	}
	
	public String extendedFeaturesFailureReason(int code) {
		// Returns the same message for every code.
		return "Features not available";
	}
	
	public void initExtendedFeatures() {
		// Extended features are on exactly when CTStdOutManager reports the standard working
		// directory.
		if (CTStdOutManager.standardWorkingDirectory()) {
			extproperties = true;
		} else {
			extproperties = false;
		}
	}
	
	public String getSysOutFileProperty() {
		// "stdout" in the standard working directory, otherwise the configured sysoutfile
		// resource.
		if (CTStdOutManager.standardWorkingDirectory())
			return "stdout";
		else
			return GlobalResource.getResource("sysoutfile");
	}
	
	public void setHasExtendedFeatures(boolean ef) {	
		extproperties = ef;
	}
	
	public static boolean hasExtendedFeatures() { return extproperties; }
	
	public static int flipWindowYForScreen(Frame tf,int y,int h) {
		// Converts a top-origin y into a bottom-origin one: screen height 1080, y 100 and h 200
		// give 1080-300 = 780.
		Dimension sc = tf.getToolkit().getScreenSize();
		int sch = (int) sc.getHeight();
		
		return sch - (y+h);
	}
	
	public static Rectangle insureFrameOnScreen(Frame tf,int x,int y,int w,int h)	{ 
		// moves and shrinks the given bounds so they fit on the screen
		int rx = x;
		int ry = y;
		int rw = w;
		int rh = h;
		
		Dimension sc = tf.getToolkit().getScreenSize();
		int scw = (int) sc.getWidth();
		int sch = (int) sc.getHeight();
		
		if (scw+sch > 0) {
			int dx = scw - (x+w);
			if (dx < 0) {
				rx = x + dx;
				if (rx < 5) rx = 5;
				dx = scw - (rx + w);
				if (dx < 0) rw = w+dx;
			}
			
			int dy = sch - (y+h);
			if (dy < 0) {
				ry = y + dy;
				if (ry < 5) ry = 5;
				dy =  sch - (ry + h);
				if (dy < 0) rh = h+dy;
			}
		}
		
		return new Rectangle(rx,ry,rw,rh);
	}
	
	public static void resizeAndCenter(int sx,int sy,Frame tf) {
		Dimension sc = tf.getToolkit().getScreenSize();
		// Width and height are clamped to the screen first; centering then uses the frame's actual
		// size, so a 1920-wide screen and an 800-wide frame give x 560.
		sx = (sx > sc.getWidth())?(int)sc.getWidth():sx;
		sy = (sy > sc.getHeight())?(int) sc.getHeight():sy;
		tf.setSize(new Dimension(sx,sy));
		
		int x = (int) ((sc.getWidth()/2)-(tf.getWidth()/2));
		int y = (int) ((sc.getHeight()/2)-(tf.getHeight()/2));
		tf.setLocation(new Point(x,y));
		tf.validate();
	}
	
	public static void centerDialogOnScreen(JDialog dialog) {
        // Uses the dialog's current size, so it should be sized or packed before this call.
        Dimension d = dialog.getSize();
        Dimension dp = dialog.getToolkit().getScreenSize();
        int x = (int)((dp.getWidth()/2)-(d.getWidth()/2));
        int y = (int)((dp.getHeight()/2)-(d.getHeight()/2));
        dialog.setLocation(x, y);
    }
	
    /**
     * Each action's label is a resource string, and each action hands off to the frame's doHelp,
     * doAbout(false) or enterRegistration.
     */
    public class helpActionClass extends AbstractAction {
    	
    	public helpActionClass() {
    		super(GlobalResource.getResource("helpItem"));
    	}
    	
		@Override
		public void actionPerformed(ActionEvent e) {
			doHelp();		
		}
    }
    
    public class aboutActionClass extends AbstractAction {
    	
    	public aboutActionClass() {
    		super(GlobalResource.getResource("aboutItem"));
    	}
    	
		@Override
		public void actionPerformed(ActionEvent e) {
			doAbout(false);
		}
    }
    
    public class registerActionClass extends AbstractAction {
    	
    	public registerActionClass() {
    		super(GlobalResource.getResource("registerItem"));
    	}
    	
		@Override
		public void actionPerformed(ActionEvent e) {
			enterRegistration();
		}
    }
}
