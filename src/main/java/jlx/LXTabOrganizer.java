/*
 * Hosts a JTabbedPane whose first tab holds the main plot scroll pane, with the owning JLXFrame as
 * that tab's context. Every tab header is an LXButtonTabComponent holding an LXTabContext, and
 * each lookup casts the header back to recover that context. Selection changes are forwarded to
 * the frame. Removal goes through removeTabAt, which calls tabWillClose and tabWasClosed around
 * the removal and leaves the frame's own tab in place. tabRestoreString encodes open section and
 * report tabs, plus torn-off section and report windows, as a comma-separated list.
 */
package jlx;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LXTabOrganizer {
    
    JLXFrame frame;
	JTabbedPane tabs;

	public LXTabOrganizer(JLXFrame f, JScrollPane sp) {
	    
	    frame = f;
		tabs = new JTabbedPane();
        // The frame itself is passed as the context, so tab 0 carries a JLXFrame context and
        // removeTabAt will never close it.
        addTab("Plot", sp, f);
        // Inserting the first tab into an empty JTabbedPane selects it and fires a change event,
        // so the listener is added only afterwards; otherwise it would run before that tab's
        // header component had been set.
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                tabSelectionChanged();
                }
             });
	}
	
	public JTabbedPane tabPane() { return tabs; }

    public void tabSelectionChanged()
    {
        // The cast relies on every tab having been added through addTab, which installs an
        // LXButtonTabComponent as its header.
        LXButtonTabComponent tc = (LXButtonTabComponent)tabs.getTabComponentAt(tabs.getSelectedIndex());
        frame.tabSelectionChanged(tc.getContext());
    }
	
	public void addTab(String title, Component c, LXTabContext context) {
		    tabs.addTab(title, null, c, title);
		    // addTab appends, so the tab just added is the last one, and its header can be set by
		    // index.
		    int i = tabs.getTabCount() - 1;
	        tabs.setTabComponentAt(i, new LXButtonTabComponent(this, context));
		}
	
	public void removeTabAt(int i)
	{
	   LXButtonTabComponent tc = (LXButtonTabComponent)tabs.getTabComponentAt(i);
	   LXTabContext lxtc = tc.getContext();
	   // Tabs whose context is the main frame are skipped silently. The context is told before and
	   // after the removal, so it can act both while its component is still in the pane and once
	   // it is gone.
	   if (!(lxtc instanceof JLXFrame)) {
		   lxtc.tabWillClose();
		   tabs.remove(i);
		   lxtc.tabWasClosed();
	   }
	}
	
	public void resetTabs()
	{
	   while (tabs.getTabCount() > 1) removeTabAt(1);
	}
	
	public void selectTabWithContext(Object context)
	{
	  int tct = tabs.getTabCount();
	  for (int j=0; j<tct; j++) {
		  LXButtonTabComponent tc = (LXButtonTabComponent)tabs.getTabComponentAt(j);
		  // Contexts are matched by identity, and only the first matching tab is selected. If none
		  // matches, the selection is left unchanged.
		  if (tc.getContext() == context) {
			  tabs.setSelectedIndex(j);
			  return;
		  }
	  }
	}
	
	public void closeTabWithContext(Object context)
	{
	  int tct = tabs.getTabCount();
	  for (int j=0; j<tct; j++) {
		  LXButtonTabComponent tc = (LXButtonTabComponent)tabs.getTabComponentAt(j);
		  if (tc.getContext() == context) {
			  removeTabAt(j);
			  return;
		  }
	  }
	}

	public void selectFirstTab() { tabs.setSelectedIndex(0); }
	
	public void selectLastTab() {
		int tct = tabs.getTabCount();
		tabs.setSelectedIndex(tct-1);
	}
	
	/**
	 * Tab 0 is the main plot tab, so its title and tooltip are kept the same.
	 */
	public void setMainTitle(String title) { tabs.setTitleAt(0, title); tabs.setToolTipTextAt(0, title); }
	

    public LXTabContext currentTabContext()
    {
       LXButtonTabComponent tc = (LXButtonTabComponent)tabs.getTabComponentAt(tabs.getSelectedIndex());
       return tc.getContext();
    }

	public void closeCurrentTab() { removeTabAt(tabs.getSelectedIndex()); }
	
	/**
	 * The context builds its own window, or returns null to leave everything unchanged. The new
	 * window is shown before its tab is closed, and a Timer raises it one second later so it ends
	 * up in front.
	 */
	public void moveCurrentTabToFrame()
	{
	   LXTabContext lxtc = currentTabContext();
	   JFrame jf = lxtc.moveTabToFrame();
	   if (jf!=null) {
		   jf.setVisible(true);
	       closeCurrentTab();
	       final JFrame newframe = jf;
	       (new Timer()).schedule( 
	               new TimerTask() {
	                   @Override
	                   public void run() {
	                       newframe.toFront();
	                   }
	               }, 
	               1000L 
	       );
	   }
	}
	
	
	
	/**
	 * Each entry is a type letter followed by an index. Section tabs get 1 if their layer is the
	 * front one and 2 otherwise, and reports get their document index. For example, an open
	 * front-section tab and the report at index 3 give "s1,r3". Torn-off sections and torn-off
	 * reports are appended after the tabs.
	 */
	public String tabRestoreString()
	{
	   StringBuffer rstr = new StringBuffer();
	   LXDocument doc = frame.document();
	   int tct = tabs.getTabCount();
	   boolean add = false;
	   String type = "";
	   int index = 0;
	   
	   for (int i=0; i<tct; i++) {
		   // The flag is reset for every tab, so a context that is neither a section nor a report,
		   // such as the main frame, never reuses the previous tab's type and index.
		   add = false;
		   LXButtonTabComponent tc = (LXButtonTabComponent)tabs.getTabComponentAt(i);
		   LXTabContext lxtc = tc.getContext();
		   if (lxtc instanceof LXSectionController) {
			   add = true;
			   type = "s";
			   if (((LXSectionController)lxtc).sectionLayer().isFront()) index = 1; else index = 2;
		   } else if (lxtc instanceof LXReportController) {
			   type = "r";
			   LXReport r = ((LXReportController)lxtc).report();
			   index = doc.indexOfReport(r);
			   // A report tab is recorded only when its report is still found in the document,
			   // that is, when its index is zero or more.
			   add = (index >= 0);
		   }
		   
		   if (add) {
			   addTypeIndexToStringBuffer(rstr, type, index);
		   }
	   }
	   
	   // add the section tornoff if it exists
	   if (doc.layers().frontSectionLayer().sectionFrame() != null) {
		   addTypeIndexToStringBuffer(rstr, "s", 1);
	   }
       if (doc.layers().sideSectionLayer().sectionFrame() != null) {
           addTypeIndexToStringBuffer(rstr, "s", 2);
       }
       
	   // Finally add in the reports tornoff, if any
	   Vector<LXReport> rarr = doc.reports().tornOffReports();
	   Enumeration<LXReport> en = rarr.elements();
	   while (en.hasMoreElements()) {
		   LXReport cr = en.nextElement();
		   addTypeIndexToStringBuffer(rstr, "r", doc.indexOfReport(cr));
	   }
	   
	   return rstr.toString();
	}
	
	public void addTypeIndexToStringBuffer(StringBuffer sb, String type, int index)
	{
	   // A comma is written only before the second and later entries, so the string has no leading
	   // or trailing separator.
	   if (sb.length()> 0) sb.append(",");
	   sb.append(type + Integer.toString(index));
	}
}
