package jlx;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a light's model data, a semicolon separated key=value string: shutter cuts l, r, t, b
 * (percent), rotation q, shutter rotation s, pattern inset p (P when inverted) and shadow flag w.
 * Keys it does not know are kept as they were. OK hands the new string back to the info panel.
 */
public class LXModelDataFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	static final String[] FIELD_KEYS = { "l", "r", "t", "b", "q", "s", "p" };
	static final String[] FIELD_LABELS = { "Left Shutter %", "Right Shutter %", "Top Shutter %", "Bottom Shutter %",
			"Rotation", "Shutter Rotation", "Pattern Inset" };

	JLXFrame _myowner;
	LXInfoPanel _infopanel;
	int _row;
	Hashtable<String, String> _data;
	JTextField[] _fields = new JTextField[FIELD_KEYS.length];
	JCheckBox _invertPattern = new JCheckBox("Invert Pattern");
	JCheckBox _shadow = new JCheckBox("Shadow");

	public LXModelDataFrame(JLXFrame f, LXInfoPanel ip, int row, String modelData) {
		super("Model Data");
		_myowner = f;
		_infopanel = ip;
		_row = row;
		// A null model string is parsed as empty, and a null parse result becomes an empty table,
		// so _data is never null afterwards.
		_data = CTPropertiesFileParser.dictionaryWithStringAcceptingSemicolonSeparator(modelData == null ? "" : modelData);
		if (_data == null)
			_data = new Hashtable<String, String>();
		initComponents();
	}

	public void initComponents() {
		// One row per field plus one for the two check boxes, each row a label and its field.
		JPanel form = new JPanel(new GridLayout(FIELD_KEYS.length + 1, 2, 6, 4));
		for (int i = 0; i < FIELD_KEYS.length; i++) {
			String v = _data.get(FIELD_KEYS[i]);
			// An inverted pattern is stored under "P" and shown in the same inset field.
			if (i == FIELD_KEYS.length - 1 && v == null)
				v = _data.get("P");
			_fields[i] = new JTextField(v == null ? "" : v, 8);
			form.add(new JLabel(FIELD_LABELS[i]));
			form.add(_fields[i]);
		}
		// Inversion is shown as on whenever a "P" key exists, even if "p" is present too.
		_invertPattern.setSelected(_data.get("P") != null);
		// Any "w" value counts as shadow on, whatever it holds.
		_shadow.setSelected(_data.get("w") != null);
		form.add(_invertPattern);
		form.add(_shadow);

		JButton jbCancel = new JButton("Cancel");
		JButton jbOK = new JButton("OK");
		jbCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		jbOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The result goes back to the row this frame was opened for.
				_infopanel.setEditFieldPropertyModelData(_row, modelDataString());
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jbCancel);
		buttons.add(jbOK);

		JPanel main = new JPanel(new BorderLayout(0, 8));
		main.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		main.add(form, BorderLayout.CENTER);
		main.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(main);
		pack();
		// Enter presses OK.
		getRootPane().setDefaultButton(jbOK);
		adjPosition();
	}

	/**
	 * Known keys in a fixed order, empty fields left out, then the untouched unknown keys.
	 */
	public String modelDataString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < FIELD_KEYS.length; i++) {
			// Input is trimmed, and a blank field drops its key from the result.
			String v = _fields[i].getText().trim();
			if (v.length() > 0) {
				String k = FIELD_KEYS[i];
				// Only one of "p" and "P" is ever written, chosen by the check box.
				if (k.equals("p") && _invertPattern.isSelected())
					k = "P";
				append(sb, k, v);
			}
		}
		if (_shadow.isSelected())
			append(sb, "w", _data.get("w") == null ? "1" : _data.get("w"));
		Enumeration<String> en = _data.keys();
		while (en.hasMoreElements()) {
			String k = en.nextElement();
			// Every key that is not exactly one of these single letters passes through unchanged,
			// in the hash table's order rather than the input's.
			if ("lrtbqspPw".indexOf(k) < 0 || k.length() != 1)
				append(sb, k, _data.get(k));
		}
		return sb.toString();
	}

	void append(StringBuffer sb, String k, String v) {
		// Pairs are joined with ";" and no trailing separator, e.g. "l=10;t=5".
		if (sb.length() > 0)
			sb.append(";");
		sb.append(k).append("=").append(v);
	}

	public void adjPosition() {
		if (_myowner != null) {
			Dimension dc = _myowner.getSize();
			Point pc = _myowner.getLocation();
			Dimension d = getSize();
			// Centres on the owner: owner at x 100 and 800 wide with a 300 wide frame gives x =
			// 100 + 400 - 150 = 350.
			setLocation(new Point(pc.x + (dc.width / 2) - (d.width / 2), pc.y + (dc.height / 2) - (d.height / 2)));
		}
	}
}
