package jlx;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import CJT.GlobalResource;

/**
 * The shared colour library: a table of the colours' names, and below it the selected colour's
 * swatch and transmission curve.
 */
public class LXColorLibraryFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	LXColorLibraryTableModel _model;
	JTable _table;
	LXColorSwatch _swatch = new LXColorSwatch();
	LXColorEntryTransmissionPanel _transmission = new LXColorEntryTransmissionPanel();

	public LXColorLibraryFrame(JLXFrame f) {
		super(GlobalResource.getResource("colorLibraryItem"));
		_model = new LXColorLibraryTableModel(LXColorLibrary.sharedColorLibrary(), f);
		_table = new JTable(_model);
		// With single selection, selectionChanged can treat the selected row as the only chosen
		// entry.
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_table.getSelectionModel().addListSelectionListener(e -> selectionChanged());
		// The swatch only shows the colour; without a listener a click must not act.
		_swatch.setEnabled(false);
		_swatch.setPreferredSize(new Dimension(80, 80));
		JPanel p = new JPanel(new BorderLayout(8, 0));
		p.setPreferredSize(new Dimension(400, 110));
		p.add(_swatch, BorderLayout.WEST);
		p.add(_transmission, BorderLayout.CENTER);
		getContentPane().add(new JScrollPane(_table), BorderLayout.CENTER);
		getContentPane().add(p, BorderLayout.SOUTH);
		setSize(450, 500);
		setLocationRelativeTo(f);
	}

	void selectionChanged() {
		int r = _table.getSelectedRow();
		// The row is used directly as the entry index, so the table must keep the library's order
		// and never sort or filter.
		LXColorEntry ce = (r >= 0) ? _model.colorLibrary().colorEntryAtIndex(r) : null;
		// With no row selected, the swatch and the curve are both cleared.
		_swatch.setColor((ce != null) ? ce.color() : null);
		_transmission.setColorEntry(ce);
	}
}
