/*
 * A window for editing one property list library. It has a read-only "Library" tab of shared
 * entries and an editable "Document" tab of the document's own entries, each backed by an
 * LXPropertyListLibraryTableModel. The constructor registers the window with the owning JLXFrame
 * and pulls both libraries and the title from it by the editingLibrary index. Duplicate copies the
 * selected shared row into the document table and switches to that tab. OK writes the document
 * properties back to the owner only when the model reports edits; Cancel and the close box
 * discard, and each of these paths clears the owner's reference to this window.
 */
package jlx;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class LXPropertyListLibraryFrame extends JFrame
{
  private static final long serialVersionUID = 1L;
  JLXFrame 		  _myowner;
  /**
   * Index handed back to the owner to choose the library for the title, the two data sets and the
   * save-back.
   */
  int			  _editingLibrary;

  JPanel  _mainpanel;

  //
  // tabbed pane
  //
  JTabbedPane	_tabs;
  JPanel	_sharedpanel;
  JPanel	_documentpanel;
  JTable	_sharedtable;
  JTable	_documenttable;
  LXPropertyListLibraryTableModel  _sharedtablemodel;
  LXPropertyListLibraryTableModel  _documenttablemodel;

  JButton _jbOK;
  JButton _jbCancel;

  JButton _jbAdd;
  JButton _jbDelete;
  JButton _jbDuplicate;

  boolean inSelectionSetup = false;


  public LXPropertyListLibraryFrame(JLXFrame jlxf, int editingLibrary)
    {
      _myowner = jlxf;
      _editingLibrary = editingLibrary;
      // Registered before initComponents runs; doClose later sets it back to null.
      _myowner.setPropertyLibraryFrame(this);

      initComponents(_myowner.titleForEditingPropertyListLibrary(_editingLibrary));
    }

  public void initComponents(String title)
    {
      setSize(new Dimension(310, 420));

      setTitle(title);

      _mainpanel = new JPanel();
      // Null layouts are used throughout, so every component is placed by pixel setLocation and
      // setSize, and these values must be kept consistent by hand.
      _mainpanel.setLayout(null);
      _mainpanel.setSize(new Dimension(310, 410));

      //
      // create panels and tabbed pane
      //
      _tabs      = new JTabbedPane();
      _sharedpanel     = new JPanel();
      _sharedpanel.setLayout(null);
      _documentpanel   = new JPanel();
      _documentpanel.setLayout(null);

      _tabs.addTab("Library", null, _sharedpanel);
      _tabs.addTab("Document", null, _documentpanel);

      // The tabs take the top 350 pixels, and the OK and Cancel buttons at y=355 sit just below
      // them.
      _tabs.setSize(new Dimension(305, 350));

      _mainpanel.add(_tabs);

      getContentPane().add(_mainpanel);

      //
      // allocate tables after tabs and panels created
      //
      final Font ssfont = GraphicUtil.sansFontWithSize(10);

      _jbOK = new JButton();
      _jbOK.setSize(new Dimension(100, 20));
      _jbOK.setVisible(true);
      _jbOK.setText("OK");
      _jbOK.setLocation(new Point(190, 355));
      _mainpanel.add(_jbOK);
      _jbOK.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
	{
	  setVisible(false);
	  // Commits any cell still being edited so the typed value reaches the model through
	  // setValueAt and counts toward wasEdited before doClose reads it.
	  if (_documenttable.isEditing())
	    _documenttable.getCellEditor().stopCellEditing();
	  // dispose does not fire windowClosing, so doClose runs only once on this path.
	  doClose(true);
	  dispose();
	}});


      _jbCancel = new JButton();
      _jbCancel.setSize(new Dimension(100, 20));
      _jbCancel.setVisible(true);
      _jbCancel.setText("Cancel");
      _jbCancel.setLocation(new Point(10, 355));
      _mainpanel.add(_jbCancel);
      _jbCancel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
	{
	  // Cancel does not stop cell editing, so a pending edit is dropped along with the rest.
	  setVisible(false);
	  doClose(false);
	  dispose();
	}});



      _sharedtable = new JTable();
      JScrollPane jspshare = new JScrollPane(_sharedtable);
      jspshare.setLocation(new Point(0, 0));
      jspshare.setSize(new Dimension(279, 270));
      _sharedpanel.add(jspshare);
      // The shared model is non-editable, so its cells cannot be edited and addEntry or
      // deleteEntry would have no effect on it.
      _sharedtablemodel = new LXPropertyListLibraryTableModel(_myowner.sharedPropertyListLibraryForEditing(_editingLibrary), false);
      _sharedtable.setModel(_sharedtablemodel);

      _jbDuplicate = new JButton();
      _jbDuplicate.setSize(new Dimension(100, 20));
      _jbDuplicate.setVisible(true);
      _jbDuplicate.setText("Duplicate");
      _jbDuplicate.setFont(ssfont);
      _jbDuplicate.setLocation(new Point(10, 280));
      _sharedpanel.add(_jbDuplicate);
      _jbDuplicate.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
	{
	  int sr = _sharedtable.getSelectedRow();

	  // getSelectedRow returns -1 when nothing is selected, and then the button does nothing.
	  if (sr >= 0)
	    {
	      String dk = (String)_sharedtablemodel.getValueAt(sr, 0);
	      String dv = (String)_sharedtablemodel.getValueAt(sr, 1);
	      // Index -1 appends the copy at the end; the document model is editable, so the row is
	      // added and the model counts as edited.
	      _documenttablemodel.addEntry(-1, dk, dv);
	      _tabs.setSelectedIndex(1);
	    }

	}});







      _documenttable = new JTable();
      JScrollPane jspdoc = new JScrollPane(_documenttable);
      jspdoc.setLocation(new Point(0, 0));
      jspdoc.setSize(new Dimension(279, 270));
      _documentpanel.add(jspdoc);
      // Editable model whose wasEdited flag decides the save-back in doClose.
      _documenttablemodel = new LXPropertyListLibraryTableModel(_myowner.propertyListLibraryForEditing(_editingLibrary), true);
      _documenttable.setModel(_documenttablemodel);



      _jbAdd = new JButton();
      _jbAdd.setSize(new Dimension(40, 20));
      _jbAdd.setVisible(true);
      _jbAdd.setText("+");
      _jbAdd.setLocation(new Point(10, 280));
      _documentpanel.add(_jbAdd);
      _jbAdd.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
	{
	  // With no selection (-1), an "item"/"value" row is appended at the end. Otherwise the new
	  // row is inserted at the selected index, pushing the selected row down.
	  _documenttablemodel.addEntry(_documenttable.getSelectedRow());
	}});

      _jbDelete = new JButton();
      _jbDelete.setSize(new Dimension(40, 20));
      _jbDelete.setVisible(true);
      _jbDelete.setText("-");
      _jbDelete.setLocation(new Point(60, 280));
      _documentpanel.add(_jbDelete);
      _jbDelete.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
	{
	  // deleteEntry ignores -1, so pressing this with no selection does nothing.
	  _documenttablemodel.deleteEntry(_documenttable.getSelectedRow());
	}});



      addWindowListener(new WindowAdapter() {
	  public void windowClosing(WindowEvent e)
	    {
	      // The title-bar close box is treated like Cancel, and DISPOSE_ON_CLOSE then disposes the
	      // window.
	      doClose(false);
	    }
	});

      // Runs after setSize at the top of initComponents, so the centering uses the real window
      // size.
      adjPosition();

      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
   }


  /**
   * Only OK with edits saves back; the owner receives a new Properties built from the document
   * model's rows.
   */
  public void doClose(boolean ok)
    {
      if (ok)
	{
	  if (_documenttablemodel.wasEdited())
	    {
	      _myowner.setEditedPropertyListProperties(_documenttablemodel.properties(), _editingLibrary);
	      _myowner.setWantsSave(true);
	    }
	}

      _myowner.setPropertyLibraryFrame(null);
    }


   public void adjPosition()
    {
	if (_myowner != null)
	{
	  Dimension dc = _myowner.getSize();
	  Point pc = _myowner.getLocation();
	  Dimension d = getSize();

	  // Centers on the owner. Example: owner at (100,50) sized 800x600 and this window 310x420
	  // gives x = 100+400-155 = 345 and y = 50+300-210 = 140.
	  int x = pc.x + (dc.width / 2) - (d.width / 2);
	  int y = pc.y + (dc.height / 2) - (d.height / 2);

	  setLocation(new Point(x, y));
	}
    }


  public JLXFrame frame()
    {
      return _myowner;
    }

  public int editingLibrary()
    {
      return _editingLibrary;
    }
}
