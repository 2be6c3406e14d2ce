/*
 * An ordered list of count rows for a report. Counting a string either increments the first row
 * whose text before "|" matches, or appends a new row with count 1. Rows sort by item string. A
 * heading row can be placed first for display.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class LXLightCountItems {
	Vector<LXLightCountItem> _items;

	public LXLightCountItems() {
		super();
		_items = new Vector<LXLightCountItem>();
	}

	public Vector<LXLightCountItem> items() {
		return _items;
	}
	public Vector reportRows() {
		return _items;
	}

	public void setItems(Vector<LXLightCountItem> v) {
		_items = v;
	}

	public void addString(String s, int c) {
		items().addElement(new LXLightCountItem(s, c));
	}

	/**
	 * Stops at the first match, so only one row is ever incremented per string.
	 */
	public void countString(String s) {
		Enumeration<LXLightCountItem> en = items().elements();

		while (en.hasMoreElements()) {
			LXLightCountItem lci = en.nextElement();
			if (lci.matches(s)) {
				return;
			}
		}
		/* new item */
		addString(s, 1);
		return;
	}

	/**
	 * Matching uses s, but a new row is built from ke as a symbol count item.
	 */
	public void countKeyEntryString(LXKeyEntry ke, String s) {
		Enumeration<LXLightCountItem> en = items().elements();

		while (en.hasMoreElements()) {
			LXLightCountItem lci = en.nextElement();
			if (lci.matches(s)) {
				return;
			}
		}
		/* new item */
		items().addElement(new LXSymbolCountItem(ke, 1));
		return;
	}

	public void sort() {
		Collections.sort(items());
		return;
	}

	/**
	 * Unlike counting, this appends a row with count 0 and does not check for an existing match.
	 */
	public void addString(String s) {
		items().addElement(new LXLightCountItem(s, 0));
		return;
	}

	/**
	 * Toggles s in the list using exact string equality, not the text before "|". Every existing
	 * row must have a non-null item.
	 */
	public void removeIfExistsAddOtherwise(String s) {
		LXLightCountItem ci;
		int ni = -1;
		int n, its = items().size();

		for (n = 0; n < its; n++) {
			ci = items().elementAt(n);
			if (ci.item().equals(s)) {
				ni = n;
				break;
			}
		}
		if (ni < 0) {
			addString(s, 0);
		} else {
			items().removeElementAt(ni);
		}
	}
	
	public boolean containsNumericItem(int n) {
		Enumeration<LXLightCountItem> en = items().elements();
		LXLightCountItem	ci;
		while (en.hasMoreElements()) {
			ci = en.nextElement();
			// Each item is parsed as an integer through XMLObject.safeParseInt and compared with
			// n.
			if (XMLObject.safeParseInt(ci.item()) == n) {
				return true;
			}
		}
		return false;
	}

	public void addRowOfHeadingsForReport(LXReport report) {
		LXLightCountHeaderItem rr = new LXLightCountHeaderItem();
		rr.setReport(report);
		// The heading goes to index 0, so adding it after sort keeps it on top.
		items().add(0, rr);
	}
}
