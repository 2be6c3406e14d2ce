/*
 * Shows the shared gobo library as a name list beside a property table. Selecting a name puts the
 * library entry at the same index into the table model. The names are copied into the list model
 * once, at construction, so later changes to the library do not appear in an open frame.
 */
package jlx;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import CJT.GlobalResource;

/** The shared gobo library: the gobos' names, and a table of the selected gobo's properties. */
public class LXGoboLibraryFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	JList<String> _list;
	LXGoboEntryTableModel _model;

	public LXGoboLibraryFrame(JLXFrame f) {
		super(GlobalResource.getResource("goboLibraryItem"));
		DefaultListModel<String> names = new DefaultListModel<String>();
		// List positions match library entry indices, which selectionChanged relies on.
		for (LXGoboEntry ge : LXGoboLibrary.sharedGoboLibrary().entries()) names.addElement(ge.name());
		_list = new JList<String>(names);
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_list.addListSelectionListener(e -> selectionChanged());
		_model = new LXGoboEntryTableModel(f);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(_list), new JScrollPane(new JTable(_model)));
		split.setDividerLocation(180);
		getContentPane().add(split, BorderLayout.CENTER);
		setSize(550, 400);
		setLocationRelativeTo(f);
	}

	void selectionChanged() {
		int i = _list.getSelectedIndex();
		// With nothing selected (index -1), null is passed, which clears the table.
		_model.setGoboEntry((i >= 0) ? LXGoboLibrary.sharedGoboLibrary().entryAtIndex(i) : null);
	}
}
