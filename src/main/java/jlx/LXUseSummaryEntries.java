/*
 * Groups channels by use. Each distinct use string gets one entry, in order of first appearance,
 * and each entry collects its own channels. infoForKey exposes entry n as the column string for
 * the key "usecol" followed by n.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

public class LXUseSummaryEntries {
	Vector<LXUseSummaryEntry> entries = new Vector<LXUseSummaryEntry>();

public LXUseSummaryEntries() {
	super();
}

/**
 * A linear scan finds the entry with an equal use, or a new entry is appended; the entry itself
 * ignores duplicate channels.
 */
public void addUseAndChannel(String u, String ch) {
	Enumeration<LXUseSummaryEntry> en = entries.elements();

	LXUseSummaryEntry ce = null;
	boolean found = false;

	while (en.hasMoreElements()) {
		ce = en.nextElement();
		if (ce.use.equals(u)) {found = true; break;}
	}

	if (!found) {
		ce = new LXUseSummaryEntry(u);
		entries.add(ce);
	}

	ce.addChannel(ch);
}

public String infoForKey(String k) {
	if (k.startsWith("usecol")) {
		// For example, "usecol2" gives the text "2", so index 2, the third entry. An index out of
		// range, or a key without the prefix, returns null.
		int index = XMLObject.safeParseInt(k.substring(6));
		
		if ((index >= 0) && (index < entries.size())) {
			return entries.elementAt(index).columnString();
		}
	}

	return null;
} 

}
