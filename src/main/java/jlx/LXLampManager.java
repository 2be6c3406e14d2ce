/*
 * Holds one shared lamp property list. It maps a lamp name to its wattage text and is read through
 * the static accessors. initSharedLampManagerWithResourceAndCustomFile must run first, or
 * sharedLXLampManager returns null. Custom file entries overwrite standard entries that have the
 * same key.
 */
package jlx;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

public class LXLampManager extends LXPropertyListLibrary {
	static LXLampManager _sharedLampManager;

	public LXLampManager() {
		super();
	}

	public LXLampManager(InputStream instream) {
		super(instream);
	}

	public LXLampManager(String srep) {
		super(srep);
	}

	public static void initSharedLampManagerWithResourceAndCustomFile(InputStream std, String cpath) {
		Properties cp;
		_sharedLampManager = new LXLampManager(std);
		if(cpath != null) {
			try {
				// A missing custom file is ignored and the standard properties stay as loaded.
				cp = loadPropertiesFromStream(null, new FileInputStream(cpath));
				_sharedLampManager.properties().putAll(cp);
			} catch (FileNotFoundException ex) {
			}
		}
	}

	public static LXLampManager sharedLXLampManager() {
		return _sharedLampManager;
	}

	public static String wattStringForLamp(String ls) {
		return sharedLXLampManager().wattsForLamp(ls);
	}

	/**
	 * Returns null when the lamp name has no entry.
	 */
	public String wattsForLamp(String ls) {
		return properties().getProperty(ls);
	}

}
