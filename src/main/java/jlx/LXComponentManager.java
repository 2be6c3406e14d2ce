/*
 * Manages reusable components stored as .lxclip XML clips. Built-in clips are bundled as resources
 * under "components", and user clips live in a components folder in the user directory.
 * initComponentMenuWithDirectories fills the Insert Component menu and two tables mapping names to
 * paths. Each menu action calls insertComponent, which reads the clip and pastes it into the
 * frame's document. A leading "~" marks a user component throughout. Only reloadComponents creates
 * the tables, so it must run before any insert, save or select. Rename and delete change the files
 * on disk and then rebuild everything.
 */
package jlx;

import CJT.StdMainFrame;

import ALVIDOR.XMLObject;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

public class LXComponentManager {
    JLXFrame _frame;
    Hashtable<String,String> _components;
    Hashtable<String,String> _userComponents;
    /**
     * The shared instance is created on the first call; later calls ignore their frame argument.
     */
    static LXComponentManager _defaultComponentManager = null;

    public LXComponentManager(JLXFrame frame) {
	_frame = frame;
    }

    public static LXComponentManager defaultComponentManager(JLXFrame frame) {
	if (_defaultComponentManager == null) {
	    _defaultComponentManager = new LXComponentManager(frame);
	}
	return _defaultComponentManager;
    }

    public void reloadComponents() {
	_components = new Hashtable<String,String>();
	_userComponents = new Hashtable<String,String>();
	// The menu is emptied before it is rebuilt, so that reloading does not add duplicate items.
	JMenu jmi = _frame.insertComponentMenu();
	jmi.removeAll();
	initComponentMenuWithDirectories(jmi);
    }

    public JMenu initComponentMenuWithDirectories(JMenu jmenuInsert) {
        jmenuInsert.setVisible(true);
        jmenuInsert.setText("Insert Component");
        // Built-in names are sorted so they appear alphabetically; user items follow in the order
        // filePathsFromFolder returns them.
        String[] jrlist = JLXFrame.resourceNamesInFolder(getClass(),"components",true);
        Vector<String> jrv = new Vector<String>(Arrays.asList(jrlist));
        Collections.sort(jrv);
        int lused = jrv.size();
        for (int ri=0;ri<lused;ri++) {
            String jrvstr = jrv.elementAt(ri);
            if (jrvstr.endsWith(".lxclip")) {
                String sname = CTStringUtil.lastPathComponent(jrvstr,"/",true);
                _components.put(sname,jrvstr);
                jmenuInsert.add(StdMainFrame.menuItemFromAction(new jlxComponentInsertAction(sname)));
            }
        }
	String userComponentsPath = _frame.userDirectoryPath(true)+System.getProperty("file.separator")+"components";
	String[] urlist = JLXFrame.filePathsFromFolder(userComponentsPath,true);
	int ulused = 0;
	// A null listing counts as having no user components.
	if (urlist != null) ulused = urlist.length;
        for (int ri=0;ri<ulused;ri++) {
            if (urlist[ri].endsWith(".lxclip")) {
		String sname = "~"+CTStringUtil.lastPathComponent(urlist[ri],true);
		_userComponents.put(sname,urlist[ri]);
                //
		// anything with a tilde will be user
		//
                jmenuInsert.add(StdMainFrame.menuItemFromAction(new jlxComponentInsertAction(sname)));
            }
        }
        return jmenuInsert;
    }

    public LXComponentManager defaultLXComponentManager() { return this; }

    /**
     * cstr is the action command of the menu event, looked up as a key in one of the two tables.
     */
    public void insertComponent(String cstr) {
	XMLObject fr = null;
	//
	// anything with a tilde is user
	//
	if (cstr.startsWith("~")) {
	    String fn = _userComponents.get(cstr);
	    fr = XMLObject.readXML(fn,null);
	} else {
	    String fn = _components.get(cstr);
	    // Built-in clips are read as resource streams through the frame's class, using the stored
	    // resource path.
	    fr = XMLObject.readXML(_frame.getClass().getResourceAsStream(fn),null);
	}
	// If reading yields no object, nothing is pasted.
	if (fr != null) {
	    _frame.document().pasteFromXML(fr);
	}
    }

    // determine where to save the component
    public void saveComponent(XMLObject cr) {
	String userComponentsPath = _frame.userDirectoryPath(true)+System.getProperty("file.separator")+"components";
	File userComponents = new File(userComponentsPath);
	// The folder is created before a save, because writeXML targets a path inside it.
	if (!userComponents.exists()) {
	    userComponents.mkdirs();
	}
	String sname = JOptionPane.showInputDialog(_frame,"Save Component","new component");
	if (sname != null) {
	    String spath = userComponentsPath+System.getProperty("file.separator")+sname+".lxclip";
	    // An existing name asks before replacing, and any answer but Yes (0) aborts. A new name is
	    // added to the table and the menu directly, without a full reload.
	    String ptest = _userComponents.get("~"+sname);
	    if (ptest != null) { // it already exists
		if (JOptionPane.showConfirmDialog(_frame,"Replace?","Component Exists",JOptionPane.YES_NO_OPTION) != 0) {
		    return;
		}
	    } else {
		_userComponents.put("~"+sname,spath);
		_frame.insertComponentMenu().add(StdMainFrame.menuItemFromAction(new jlxComponentInsertAction("~"+sname)));	
	    }
	    cr.writeXML(spath,null);
	}
    }

    public String selectUserComponent() {
	String sc = null;
	// Returns null without showing a dialog when there are no user components. The choices follow
	// Hashtable key order, not sorted order.
	int ucsize = _userComponents.size();
	if (ucsize > 0) {
	    String[] clist = new String[ucsize];
	    int ci = 0;
	    for (Enumeration<String> en = _userComponents.keys();en.hasMoreElements();ci++) {
		clist[ci] = en.nextElement();
	    }
	    sc = (String)JOptionPane.showInputDialog(_frame,"Choose Component","Input",
						     JOptionPane.INFORMATION_MESSAGE,null,clist,clist[0]);
	}
	return sc;
    }

    public void renameComponent() {
	String toname = selectUserComponent();
	if (toname != null) {
	    // Drops the leading "~" to prefill the dialog; "~lamp" shows "lamp".
	    String sname = JOptionPane.showInputDialog(_frame,"Rename Component",toname.substring(1,toname.length()));
	    if (sname != null) {
		File scf = new File(_userComponents.get(toname));
		File rf = new File(scf.getParent()+System.getProperty("file.separator")+sname+".lxclip");
		// The reload rebuilds the menu and tables from disk, so they show whatever renameTo
		// actually did.
		scf.renameTo(rf);
		reloadComponents();
	    }
	}
    }

    public void deleteComponent() {
	String sc = selectUserComponent();
	if (sc != null) {
	    int r = JOptionPane.showConfirmDialog(_frame,"Are you sure you want to delete "+sc+"?",
						  "Delete Component",JOptionPane.YES_NO_OPTION);
	    if (r == JOptionPane.YES_OPTION) {
		File scf = new File(_userComponents.get(sc));
		scf.delete();
		reloadComponents();
	    }
	}
    }

    /**
     * An inner, non-static class, so defaultLXComponentManager() resolves to the enclosing
     * manager.
     */
    public class jlxComponentInsertAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public jlxComponentInsertAction(String command) {
            super(command);
        }

        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            defaultLXComponentManager().insertComponent(cmd);
        }
    }
}
