/*
 * Shows a modal dialog offering Try, Exit and Register, and returns the user's choice as a result
 * code through offerRegistration. The code starts as EXIT_RESULT. Try sets DEMO_RESULT and writes
 * a time under the ddx property, and Register sets REGISTER_RESULT only when Registrar succeeds.
 * When extendDemo is set, Try starts disabled while a background thread adds a dot to the notice
 * each second for about ten seconds and then enables it again. The required order of calls is the
 * constructor, then initComponents, then setVisible.
 */
package CJT;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextPane;

public class OfferRegistrationFrame extends JDialog {
	private static final long serialVersionUID = 1L;
	static final int EXIT_RESULT     = 0;
    static final int DEMO_RESULT     = 1;
    static final int REGISTER_RESULT = 2;
    /**
     * Stays EXIT_RESULT unless Try or a successful Register changes it, so closing the window or
     * pressing Exit returns 0.
     */
    int result                       = EXIT_RESULT;
    StdMainFrame boss;
    boolean extend;
    
    JButton jbDemo     = new JButton();
    JButton jbCancel   = new JButton();
    JButton jbRegister = new JButton();
    JTextPane jTextPane1 = new JTextPane();
    JTextPane jTextPane2 = new JTextPane();
 
    public OfferRegistrationFrame(StdMainFrame owner, boolean extendDemo) {
        // The true argument makes the dialog modal, so setVisible(true) blocks the caller until
        // exitDialog hides it.
        super(owner,true);
        boss = owner;
        extend = extendDemo;
    }

    public void initComponents() {
        jbDemo.setSize(new Dimension(90, 20));
        jbDemo.setVisible(true);
        jbDemo.setText("Try");
        jbDemo.setLocation(new Point(10, 180));
        jbCancel.setSize(new Dimension(70, 20));
        jbCancel.setVisible(true);
        jbCancel.setText("Exit");
        jbCancel.setLocation(new Point(130, 180));
        jbRegister.setSize(new Dimension(90, 20));
        jbRegister.setVisible(true);
        jbRegister.setText("Register");
        jbRegister.setLocation(new Point(230, 180));
        jTextPane1.setSize(new Dimension(310, 80));
        jTextPane1.setVisible(true);
        jTextPane1.setLocation(new Point(10, 10));
        jTextPane1.setEditable(false);
        jTextPane1.setRequestFocusEnabled(false);
        jTextPane2.setSize(new Dimension(310, 80));
        jTextPane2.setVisible(true);
        jTextPane2.setLocation(new Point(10, 90));
        jTextPane2.setEditable(false);
        jTextPane2.setRequestFocusEnabled(false);
        // With a null layout, the fixed sizes and locations set above decide where each component
        // sits.
        getContentPane().setLayout(null);
        setLocation(new Point(0, 0));
        getContentPane().add(jbDemo, null);
        getContentPane().add(jbCancel, null);
        getContentPane().add(jbRegister, null);
        getContentPane().add(jTextPane1, null);
        getContentPane().add(jTextPane2, null);
        setSize(new Dimension(340, 246));
		jbDemo.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        jbDemoActionPerformed(e);
		    }
		});
		jbCancel.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        jbCancelActionPerformed(e);
		    }
		});
		jbRegister.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        jbRegisterActionPerformed(e);
		    }
		});
		addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
		        thisWindowClosing(e);
		    }
		});
		// Runs last so that centring uses the final 340x246 size and the text panes already exist.
		initX();
	}

	public void initX() {
		StdMainFrame.centerDialogOnScreen(this);
		// All text shown in the dialog comes from GlobalResource keys.
		setTitle(GlobalResource.getResource("regoffertitle"));
		jTextPane1.setText(GlobalResource.getResource("regnotice"));
		if (extend) {
			jbDemo.setEnabled(false);
			jTextPane2.setText(GlobalResource.getResource("demoexpired"));
			waitForExtendThread wfet = new waitForExtendThread(this);
			wfet.start();
		}
		else {
			jTextPane2.setText(GlobalResource.getResource("demooffer"));
		}
	}

	public void enableTry() {
		jbDemo.setEnabled(true);
		jTextPane2.setText(GlobalResource.getResource("demoextended"));
	}

	public void setDemoNotice(String notice) {
		jTextPane2.setText(notice);
	}
	
	public String getDemoNotice() {
		return jTextPane2.getText();
	}
	
	public static int offerRegistration(StdMainFrame p, boolean extendDemo) {
	    OfferRegistrationFrame orf = new OfferRegistrationFrame(p,extendDemo);
	    orf.initComponents();
	    orf.setVisible(true);
	    // Reached only after the modal dialog has been hidden, so it returns the final choice.
	    return orf.getResult();
	}
	
    void thisWindowClosing(WindowEvent e) {
    	doCancel();
    }
    
    public void jbDemoActionPerformed(ActionEvent e) {
    	result = DEMO_RESULT;
    	// When extending, the stored ddx value moves forward by 86,400,000 ms (one day); otherwise
    	// ddx is set to the current time.
    	long ird = 0;
    	if (extend) {
    		// The stored ddx value must parse as a decimal long, or parseLong throws
    		// NumberFormatException.
    		ird = Long.parseLong(boss.getProperty("ddx"));
    		ird += (24*60*60*1000);//+ 24 hours 
    	}
    	else {
    		ird = System.currentTimeMillis();
    	}
    	boss.setProperty("ddx",Long.toString(ird));
    	boss.setDemoMode(true);
    	exitDialog();
    }

    public void jbCancelActionPerformed(ActionEvent e) {
        doCancel();
    }
    
    public void jbRegisterActionPerformed(ActionEvent e) {
    	// If registration fails, the dialog stays open and the result is left unchanged.
    	if (Registrar.RegisterSoftware(boss)) {
    		result = REGISTER_RESULT;
    		exitDialog();
    	}
    }
    
    public void doCancel() {
        exitDialog();
    }
    
    public void exitDialog() {
        setVisible(false);
    }
    
    public int getResult() {
    	return result;
    }
    
    /**
     * Gives the user a roughly ten-second wait before Try can be used again on an expired demo.
     */
    public class waitForExtendThread extends Thread {
    	long st;
    	OfferRegistrationFrame of;
    	String dn;
    	
    	public waitForExtendThread(OfferRegistrationFrame orf) {
    		super();
    		// Sets the deadline 10,000 ms ahead and starts from the notice text already shown.
    		st = System.currentTimeMillis()+(10*1000);//+10 seconds 
    		of = orf;
    		dn = orf.getDemoNotice();
    	}
    	
		public void run() {
			while(System.currentTimeMillis() < st) {
				try {
					// An interrupt is ignored, and the loop keeps going until the deadline passes.
					sleep(1000);
					dn += ".";
					of.setDemoNotice(dn);
				} catch (InterruptedException e) {}
			}
			// Called once the deadline has passed, replacing the dotted notice with the
			// demoextended text.
			of.enableTry();
		}
    }
    
}
