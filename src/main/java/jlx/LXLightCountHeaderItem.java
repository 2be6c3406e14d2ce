/*
 * A count row used as a report header. Its cells return column titles instead of counts.
 */
package jlx;

public class LXLightCountHeaderItem extends LXLightCountItem {
	LXReport _report;
	
	public LXReport report() {
		return _report;
	}
	public void setReport(LXReport r) {
		_report = r;
	}

	@Override
	public String reportInfoForKey(String key) {
		if (key.equals("qty")) {
			return "Qty";
		} else if (key.equals("item")) {
			return "Item";
		}
		// Keys other than "qty" and "item" need the report to be set first.
		return report().headerStringForColumnKey(key);
	}

	@Override
	public boolean canEditCellForKey(String key) {
		return false;
	}
}
