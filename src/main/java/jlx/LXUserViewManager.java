/*
 * Holds a document's list of saved user views, reads and writes them under a userviews XML
 * element, and runs the archiving synch and resolve passes on each view. It also drives the Swing
 * side. It fills a combo box with sorted view names, applies a chosen view to the document, and
 * shows dialogs to save, rename or delete views. After a view is created, renamed or deleted, the
 * frame's toolbar is notified so it can rebuild its list.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class LXUserViewManager {
  Vector<LXUserView> _userviews;
  LXDocument _owner;

  public LXUserViewManager(LXDocument doc) {
    super();
    _owner = doc;
    _userviews = new Vector<LXUserView>();
  }

  /**
   * Builds one LXUserView per userview element. The views still hold layer indices until
   * resolveAfterUnarchiving runs.
   */
  public LXUserViewManager(LXDocument doc,XMLObject xr) {
    XMLObject clsx;
    Vector<XMLObject> lsxv;
    Enumeration<XMLObject> en;
    _owner = doc;
    setUserViews(new Vector<LXUserView>());
    lsxv = xr.query("<userviews><userview>");
    if (lsxv.size() > 0) {
      en = lsxv.elements();
      while (en.hasMoreElements()) {
        clsx = en.nextElement();
        userViews().addElement(new LXUserView(clsx));
      }
    }
  }

  public XMLObject xmlobject() {
    XMLObject root;
    Enumeration<LXUserView> en;
    root = new XMLObject("userviews");
    en = userViews().elements();
    while (en.hasMoreElements()) {
      LXUserView cuv = en.nextElement();
      root.adoptChild(cuv.xmlobject());
    }
    return root;
  }

  public Vector<LXUserView> userViews() {
    return _userviews;
  }

  public void setUserViews(Vector<LXUserView> uvv) {
    _userviews = uvv;
  }

  public LXDocument lxdocument() {
    return _owner;
  }

  public void setLXDocument(LXDocument doc) {
    _owner = doc;
  }

  /**
   * Returns null when the index is at or past the end of the list.
   */
  public LXUserView userViewAtIndex(int i) {
    if (i < userViews().size()) {
      return userViews().elementAt(i);
    }
    return null;
  }

  /**
   * Returns the first view with an equal name, so later views sharing that name are never found
   * here.
   */
  public LXUserView userViewForName(String n) {
    Enumeration<LXUserView> en;
    LXUserView uv;
    en = userViews().elements();
    while (en.hasMoreElements()) {
      uv = en.nextElement();
      if (uv.name().equals(n)) {
        return uv;
      }
    }
    return null;
  }

  public void synchForArchiving() {
    Enumeration<LXUserView> en;
    LXUserView uv;
    en = userViews().elements();
    while (en.hasMoreElements()) {
      uv = en.nextElement();
      uv.synchForArchivingWithDocument(lxdocument());
    }
  }

  public void resolveAfterUnarchiving() {
    Enumeration<LXUserView> en;
    LXUserView uv;
    en = userViews().elements();
    while (en.hasMoreElements()) {
      uv = en.nextElement();
      uv.resolveAfterUnarchivingWithDocument(lxdocument());
    }
  }

  public void setupUserViewsComboBox(JComboBox<Object> jcb) {
    Enumeration<LXUserView> en;
    LXUserView uv;
    // Sorts the list itself by name, so indices into userViews change to match the combo order.
    // Entry 0 of the combo is always a prompt, so combo entry k names view k-1 when views exist.
    Collections.sort(userViews());
    jcb.removeAllItems();
    if (userViews().size() > 0) {
      jcb.addItem("Select Saved View");
      en = userViews().elements();
      while (en.hasMoreElements()) {
        uv = en.nextElement();
        jcb.addItem(uv.name());
      }
    } else {
      jcb.addItem("No Saved Views");
    }
    jcb.setSelectedIndex(0);
  }

  /**
   * Applies the view at this list index to the document, then refreshes the frame's view-option
   * menus. An index past the end does nothing.
   */
  public void selectUserViewWithIndex(int uvi) {
    LXUserView uv = userViewAtIndex(uvi);
    if (uv != null) {
      uv.setOptionsForDocument(lxdocument());
      lxdocument().frame().setupMenusForViewOptions();
    }
  }

  // mode < 2 saves (with "New..." first), 2 renames, anything else deletes
  public Object selectUserViewUsingMode(int mode) {
		Enumeration<LXUserView> en;
		LXUserView cuv;
		int s, ia;
		String[] klist;
		String title;

		// For save mode the array gets one extra slot for "New...". For example, 3 views in mode 0
		// give 4 entries with names starting at index 1, while mode 2 gives 3 entries starting at
		// index 0.
		s = userViews().size();
		if (mode < 2) {
			s++;
		}
		klist = new String[s];
		ia = 0;
		if (mode < 2) {
			title = "Choose View To Save";
			klist[0] = "New...";
			ia++;
		} else if (mode == 2) {
			title = "Choose View To Rename";
		} else {
			title = "Choose View To Delete";
		}
		en = userViews().elements();
		while (en.hasMoreElements()) {
			cuv = en.nextElement();
			klist[ia] = cuv.name();
			ia++;
		}
		Object selectedValue =
			JOptionPane.showInputDialog(
				lxdocument().frame(),
				title,
				title,
				JOptionPane.INFORMATION_MESSAGE,
				null,
				klist,
				klist[0]);

		// The dialog returns the chosen string, or null when cancelled.
		return selectedValue;
	}

  /**
   * The list dialog always runs in save mode, and mode is passed on as the LXUserView options
   * value. Choosing "New..." and a name adds a view. Choosing an existing name recaptures that
   * view in place.
   */
  public void saveCurrentView(int mode) {
    LXUserView nuv, uuv;
    String nstr;
    String selected = (String)selectUserViewUsingMode(0);
    if (selected != null) {
			if (selected.equals("New...")) {
				nstr = JOptionPane.showInputDialog(lxdocument().frame(), "Enter Name", "untitled");
				if (nstr != null) {
					nuv = new LXUserView(nstr,lxdocument(),mode);
					userViews().add(nuv);
					lxdocument().frame().toolbar().userViewsChanged(this);
				}
      } else {
        uuv = userViewForName(selected);
				if (uuv != null) {
					uuv.setOptionsWithDocument(lxdocument(),mode);
				}
      }
		}
	}

  /**
   * Names are picked from a dialog and then looked up by name. Only a confirmed new name changes
   * the view and notifies the toolbar.
   */
  public void renameSavedView() {
    LXUserView uuv;
    String nstr;
		if (userViews().size() > 0) {
			String selected = (String)selectUserViewUsingMode(2);
			if (selected != null) {
				uuv = userViewForName(selected);
				if (uuv != null) {
					nstr = JOptionPane.showInputDialog(lxdocument().frame(), "Enter Name", uuv.name());
					if (nstr != null) {
						uuv.setName(nstr);
						lxdocument().frame().toolbar().userViewsChanged(this);
					}
				}
      }
		} else {
			JOptionPane.showMessageDialog(lxdocument().frame(),"No Saved Views");
		}
  }

  public void deleteSavedView() {
    LXUserView uuv;
		// The size check comes before the dialog because in delete mode an empty list would leave
		// no entry for the default selection.
		if (userViews().size() > 0) {
			String selected = (String)selectUserViewUsingMode(3);
			if (selected != null) {
				uuv = userViewForName(selected);
				if (uuv != null) {
					// Removes the view found by name, which is the first with that name.
					userViews().removeElement(uuv);
					lxdocument().frame().toolbar().userViewsChanged(this);
				}
			}
		} else {
			JOptionPane.showMessageDialog(lxdocument().frame(),"No Saved Views");
		}
	}
}
