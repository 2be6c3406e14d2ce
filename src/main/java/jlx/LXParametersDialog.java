/*
 * A dialog for editing key=value parameters in a two-column table. The constructor parses the
 * semicolon-separated string into a map that seeds LXParametersTableModel; the + and - buttons add
 * and remove rows, and OK serializes the model back to a string and passes it, with the reference
 * index given at construction, to the delegate. Cancel and the window close button hide the dialog
 * without reporting anything.
 */
package jlx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class LXParametersDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	JLXFrame _myowner;
	
	LXParameterDialogDelegate _delegate;
	
	/**
	 * Passed back unchanged to the delegate so it can tell which item the string belongs to.
	 */
	int _refindex;
	
	JPanel _mainpanel;
	
	JTable _table;
	LXParametersTableModel _tablemodel;
	Hashtable<String, String> _parameters;
	
	JButton jbAdd, jbDelete, jbCancel, jbOK;
	
	/**
	 * mom becomes the Swing owner, while jlxf is used only to centre the dialog.
	 */
	public LXParametersDialog(JLXFrame jlxf, Window mom, LXParameterDialogDelegate ml, int ri, String paramstr) {	//constructor
		super(mom);
		_myowner = jlxf;
		_delegate = ml;
		_refindex = ri;
		_parameters = CTPropertiesFileParser.dictionaryWithStringAcceptingSemicolonSeparator(paramstr);
		initComponents();
	}
	
	public LXParametersDialog(JLXFrame jlxf, LXParameterDialogDelegate ml, int ri, String paramstr) {	//constructor
		super(jlxf);
		_myowner = jlxf;
		_delegate = ml;
		_refindex = ri;
		_parameters = CTPropertiesFileParser.dictionaryWithStringAcceptingSemicolonSeparator(paramstr);
		initComponents();
	}
	
	public void initComponents() {
		setSize(new Dimension(320, 280));
		
		Font dfont = new Font("Dialog",Font.BOLD, 10);
		_mainpanel = new JPanel();
		getContentPane().add(_mainpanel);
		// With a null layout every component below is placed by its fixed location and size.
		_mainpanel.setLayout(null);
		
		_table = new JTable();
		JScrollPane jspshare = new JScrollPane(_table);
		jspshare.setLocation(new Point(10,0));
		jspshare.setSize(new Dimension(280, 200));
		_mainpanel.add(jspshare);
		_tablemodel = new LXParametersTableModel(_parameters);
		_table.setModel(_tablemodel);
		
		jbAdd = new JButton();
		jbAdd.setSize(new Dimension(40, 25));
		jbAdd.setVisible(true);
		jbAdd.setFont(dfont);
		jbAdd.setText("+");
		jbAdd.setForeground(Color.green);
		jbAdd.setLocation(new Point(10, 205));
		_mainpanel.add(jbAdd);
		jbAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_tablemodel.addNewParameter();
			}
		});
		
		jbDelete = new JButton();
		jbDelete.setSize(new Dimension(40, 25));
		jbDelete.setVisible(true);
		jbDelete.setFont(dfont);
		jbDelete.setText("-");
		jbDelete.setForeground(Color.red);
		jbDelete.setLocation(new Point(55, 205));
		_mainpanel.add(jbDelete);
		jbDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no row selected getSelectedRow returns -1, which the model's range check
				// ignores.
				_tablemodel.deleteParameterAtIndex(_table.getSelectedRow());
			}
		});
		
		jbOK = new JButton();
		jbOK.setSize(new Dimension(80, 25));
		jbOK.setVisible(true);
		jbOK.setText("OK");
        jbOK.setLocation(new Point(210,205));
		jbOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A cell still being edited has not been written to the model yet; stopping the
				// editor commits it so parameterString includes it.
				if (_table.isEditing()) {
					_table.getCellEditor().stopCellEditing();
				}
				_delegate.setEditFieldPropertyDeviceParameters(_refindex, _tablemodel.parameterString());
				setVisible(false);
			}
		});
		
		jbCancel = new JButton();
		jbCancel.setSize(new Dimension(80, 25));
		jbCancel.setVisible(true);
		jbCancel.setText("Cancel");
        jbCancel.setLocation(new Point(120,205));
		jbCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		_mainpanel.add(jbCancel);
		
		_mainpanel.add(jbOK);
		
		this.addWindowListener (new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				doClose();
			}
		});
		// Must follow setSize, since centring uses the dialog's current size.
		adjPosition();
	}
	
	
	/**
	 * Does nothing; closing relies on the dialog's default hide behaviour.
	 */
	public void doClose() {
	}
	
	
	/**
	 * Centres the dialog over the owner frame. Example: an owner at (100, 100) sized 800x600 and a
	 * 320x280 dialog give (100+400-160, 100+300-140) = (340, 260).
	 */
	public void adjPosition() {
		if (_myowner != null) {
			Dimension dc = _myowner.getSize();
			Point pc = _myowner.getLocation();
			Dimension d = getSize();
			int x = pc.x + (dc.width/2) - (d.width/2);
			int y = pc.y + (dc.height/2) - (d.height/2);
			setLocation(new Point(x, y));
		}
	}
	
}
