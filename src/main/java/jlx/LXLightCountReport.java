/*
 * Counts the lights in the document by the value each one holds for a chosen info key, producing
 * qty and item rows. One constructor sets defaults; the other reads the settings from optional XML
 * children, and xmlobject writes them back under the same names. reloadReport gathers lights from
 * the document's layers and passes each light's value through shouldCountString. It then tallies
 * the accepted values in a fresh LXLightCountItems, sorts them, optionally adds a headings row,
 * and publishes the rows to the table.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

public class LXLightCountReport extends LXReport {

	private static final long serialVersionUID = 1;

	/**
	 * Info key whose value is counted for each light; the plain constructor defaults it to "hang".
	 */
	String _key;
	/**
	 * Value to skip when counting; a trailing '*' makes it a prefix, and null disables ignoring.
	 */
	String _ignorestr;
	boolean _countempty;
	boolean _fixturesOnly;
	boolean _addHeadings;

	LXLightCountItems _items;

	public LXLightCountReport(LXDocument doc) {
		super(doc);
		_title = "Count";
		_key = "hang";
		columns().add(new LXReportColumn("qty", 50.0f, 0));
		columns().add(new LXReportColumn("item", 150.0f, 0));
	}

	public LXLightCountReport(XMLObject root, LXDocument doc) {
		super(root, doc);
		XMLObject xo;
		// Each setting is optional; a missing element leaves the field as it was, and this
		// constructor gives the key no default of its own.
		xo = root.queryOne("<lxreport><key>");

		if (xo != null)
			setKey(xo.getData());
		xo = root.queryOne("<lxreport><ignore>");

		if (xo != null)
			setIgnoreString(xo.getData());
		xo = root.queryOne("<lxreport><count_empty>");

		if (xo != null)
			setCountEmpty(xo.getBooleanData());
		xo = root.queryOne("<lxreport><fixtures_only>");

		if (xo != null)
			setFixturesOnly(xo.getBooleanData());
		xo = root.queryOne("<lxreport><headings>");

		if (xo != null)
			setAddHeadings(xo.getBooleanData());
	}

	public XMLObject xmlobject() {
		XMLObject root = super.xmlobject();
		root.addChild("key", key());

		// Written only when set, so a reload leaves the ignore value null, as the reading
		// constructor expects.
		if (ignoreString() != null)
			root.addChild("ignore", ignoreString());
		root.addChild("count_empty", countEmpty());
		root.addChild("fixtures_only", fixturesOnly());
		root.addChild("headings", addHeadings());
		return root;
	}

	@Override
	public void addClassToXML(XMLObject r) {
		r.addChild("class", "LXLightCountReport");
	}

	public String key() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public String ignoreString() {
		return _ignorestr;
	}

	public void setIgnoreString(String istr) {
		_ignorestr = istr;
	}

	public boolean fixturesOnly() {
		return _fixturesOnly;
	}

	public void setFixturesOnly(boolean fo) {
		_fixturesOnly = fo;
	}

	public boolean countEmpty() {
		return _countempty;
	}

	public void setCountEmpty(boolean ce) {
		_countempty = ce;
	}

	public boolean addHeadings() {
		return _addHeadings;
	}

	public void setAddHeadings(boolean ah) {
		_addHeadings = ah;
	}

	public LXLightCountItems items() {
		return _items;
	}

	public void setItems(LXLightCountItems items) {
		_items = items;
	}

	/**
	 * The item column is titled after the counted key rather than its own key; other keys fall
	 * back to the raw key when the database has no title.
	 */
	public String headerStringForColumnKey(String ck) {
		if (ck.equals("qty"))
			return "Qty";
		else if (ck.equals("item"))
			return databaseManager().titleForReportColumnKey(key(), true);
		else {
			String hk = databaseManager().titleForReportColumnKey(ck, true);

			if (hk != null)
				return hk;
			else
				return ck;
		}
	}

	/**
	 * Null values are never counted. Empty values are decided by countEmpty alone and skip the
	 * ignore check. For example, ignore "spare*" rejects "spare" and "spare2" but counts "PAR"; a
	 * bare "*" rejects every non-empty string.
	 */
	public boolean shouldCountString(String s) {
		if (s != null) {
			if (this.countEmpty()) {
				if (this.shouldConsiderStringEmpty(s))
					return true;				
			} else {
				if (this.shouldConsiderStringEmpty(s))
					return false;
			}

			String ckstr = this.ignoreString();

			if (ckstr == null)
				return true;

			// a trailing '*' ignores every string starting with the prefix
			if (ckstr.endsWith("*")) {
				ckstr = ckstr.substring(0, ckstr.length() - 1);

				if (s.startsWith(ckstr))
					return false;
			}

			if (!s.equals(ckstr))
				return true;
		}

		return false;
	}

	public boolean shouldConsiderStringEmpty(String s) {
		return s.equals("");
	}

	public void reloadReport() {
		// A new item set on each reload keeps counts from piling up across reloads.
		setItems(new LXLightCountItems());
		LXLayerManager lm = document().layers();
		Vector<LXLight> lv = new Vector<LXLight>();

		if (this.fixturesOnly())
			lm.addLightsToVector(lv, false, "hang", false);
		else
			lm.addLightsToVector(lv, false, null, false);

		Enumeration<LXLight> en = lv.elements();

		while (en.hasMoreElements()) {
			LXLight cl = en.nextElement();
			String ctstr = cl.infoForKey(this.key());

			if (shouldCountString(ctstr))
				items().countString(ctstr);
		}

		items().sort();

		if (this.addHeadings())
			items().addRowOfHeadingsForReport(this);

		// Listeners are told only after the rows are replaced, so views never read a stale row
		// set.
		setRows(items().reportRows());
		fireTableDataChanged();
	}
}
