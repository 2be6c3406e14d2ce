/*
 * Starts the application by creating a JLXFrame, passing the first command-line argument when
 * there is one, and reports any exception from that in a dialog.
 */
package jlx;

import javax.swing.JOptionPane;

public class LXPlan
{
    public static void Run(String clarg)
    {
	try {
	    if(clarg==null) {
		new JLXFrame();
	    }
	    else {
		new JLXFrame(clarg);
	    }
	}
	catch (Exception e) {
	    JOptionPane.showMessageDialog(null,"An app error occured:\n"+e);
	}
    }

    public static void main (String args[])
    {
	if(args.length > 0) {
	    Run(args[0]);
	}
	else {
	    Run(null);
	}
    }

}
