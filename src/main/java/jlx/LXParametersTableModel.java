/*
 * Table model over parallel key and value lists, where row i is keys[i] with values[i]. Column 0
 * shows a readable name for a few known keys and column 1 the raw value; editing column 0 maps a
 * readable name back to its short key, and unknown keys pass through unchanged both ways. Rows can
 * be loaded from and returned as a Hashtable, or serialized as "key=value" pairs joined by ";".
 */
package jlx;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class LXParametersTableModel extends AbstractTableModel {
	
	/**
	 * Kept the same length and order as values; each add and remove touches both lists.
	 */
	Vector<String> keys = new Vector<String>();
	Vector<String> values = new Vector<String>();
	
	/**
	 * Readable names shown in column 0, each paired with the _KEY constant below that is actually
	 * stored.
	 */
	public static String SETUP_PAN = "setup pan";
	public static String SETUP_TILT_X = "setup tilt x";
	public static String SETUP_TILT_Y = "setup tilt y";
	public static String REVERSE_PAN = "reverse pan";
	public static String REVERSE_TILT = "reverse tilt";
	public static String IRIS_TIGHT = "iris tight";
	public static String IRIS_WIDE = "iris wide";
	
	public static String SETUP_PAN_KEY = "ipan";
	public static String SETUP_TILT_X_KEY = "itilt_x";
	public static String SETUP_TILT_Y_KEY = "itilt_y";
	public static String REVERSE_PAN_KEY = "rev_pan";
	public static String REVERSE_TILT_KEY = "rev_tilt";
	public static String IRIS_TIGHT_KEY = "bm_t";
	public static String IRIS_WIDE_KEY = "bm_w";
	
	public LXParametersTableModel() {
		super();
	}
	
	public LXParametersTableModel(Hashtable<String, String> htable) {
		super();
		setParameters(htable);
	}

	/**
	 * Builds a new map on each call; if two rows share a key the later row's value wins.
	 */
	public Hashtable<String, String> parameters() {
		Hashtable<String, String> rps = new Hashtable<String, String>();
		int kc = keys.size();
		if (kc > 0) {
			for(int ki=0;ki<kc;ki++) {
				rps.put(keys.elementAt(ki), values.elementAt(ki));
			}
			return rps;
		}
		return rps;
	}
	
	/**
	 * Row order follows the Hashtable's enumeration order, not the order of the original string.
	 */
	public void setParameters(Hashtable<String, String> htable) {
		keys = new Vector<String>();
		values = new Vector<String>();
		Enumeration<String> ken = htable.keys();
		while(ken.hasMoreElements()) {
			String k = ken.nextElement();
			keys.add(k);
			values.add(htable.get(k));
		}
		fireTableDataChanged();
	}
	
	/**
	 * Example: rows (ipan, 10) and (rev_pan, 1) give "ipan=10;rev_pan=1", and no rows give an
	 * empty string. Keys and values are written without escaping.
	 */
	public String parameterString() {
		StringBuffer sb = new StringBuffer("");
		int ks = keys.size();
		boolean first = true;
		for(int i=0;i<ks;i++) {
			if (first == true) {
				first = false;
			} else {
				sb.append(";");
			}
			sb.append(keys.elementAt(i));
			sb.append("=");
			sb.append(values.elementAt(i));
		}
		return sb.toString();
	}
	
	public int getRowCount() {
		return keys.size();
	}
	
	public int getColumnCount() {
		return 2;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch(columnIndex) {
			case 0:
				// A stored "ipan" is shown as "setup pan", for example.
				return humanKeyForParameterKey( keys.elementAt(rowIndex) );
			case 1:
				return values.elementAt(rowIndex);
			default:
				return null;
		}
	}
	
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// Typing "iris wide" stores "bm_w"; any other text is stored exactly as typed.
			keys.setElementAt(keyForParameterHumanKey((String)aValue), rowIndex);
		} else if (columnIndex == 1) {
			values.setElementAt((String)aValue, rowIndex);
		}
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}
	
	/**
	 * New rows get the placeholder key "new" and an empty value.
	 */
	public void addNewParameter() {
		keys.addElement("new");
		values.addElement("");
		fireTableDataChanged();
	}
	
	/**
	 * Out-of-range indexes, including -1 for no selection, are ignored.
	 */
	public void deleteParameterAtIndex(int index) {
		if (index >= 0 && index < keys.size()) {
			keys.removeElementAt(index);
			values.removeElementAt(index);
			fireTableDataChanged();
		}
	}
	
	/**
	 * Maps a readable name to its stored key, returning the input when it matches none.
	 */
	public String keyForParameterHumanKey(String key) {
		if (key.equals(SETUP_PAN)) {
			return SETUP_PAN_KEY;
		}
		if (key.equals(SETUP_TILT_X)) {
			return SETUP_TILT_X_KEY;
		}
		if (key.equals(SETUP_TILT_Y)) {
			return SETUP_TILT_Y_KEY;
		}
		if (key.equals(REVERSE_PAN)) {
			return REVERSE_PAN_KEY;
		}
		if (key.equals(REVERSE_TILT)) {
			return REVERSE_TILT_KEY;
		}
		if (key.equals(IRIS_TIGHT)) {
			return IRIS_TIGHT_KEY;
		}
		if (key.equals(IRIS_WIDE)) {
			return IRIS_WIDE_KEY;
		}
		return key;
	}
	
	public String humanKeyForParameterKey(String key) {
		if (key.equals(SETUP_PAN_KEY)) {
			return SETUP_PAN;
		}
		if (key.equals(SETUP_TILT_X_KEY)) {
			return SETUP_TILT_X;
		}
		if (key.equals(SETUP_TILT_Y_KEY)) {
			return SETUP_TILT_Y;
		}
		if (key.equals(REVERSE_PAN_KEY)) {
			return REVERSE_PAN;
		}
		if (key.equals(REVERSE_TILT_KEY)) {
			return REVERSE_TILT;
		}
		if (key.equals(IRIS_TIGHT_KEY)) {
			return IRIS_TIGHT;
		}
		if (key.equals(IRIS_WIDE_KEY)) {
			return IRIS_WIDE;
		}
		return key;
	}
	
}
