/*
 * One report row pairing an item string with a count. Two strings match when their text before the
 * first "|" is equal, and each match increments the count. Rows sort by item string. A null on
 * either side compares as equal.
 */
package jlx;

public class LXLightCountItem implements LXReportRow, Comparable<LXLightCountItem> {
	String _item;
	int _count;

	public LXLightCountItem() {
		super();
	}

	public LXLightCountItem(String item, int count) {
		super();
		_item = item;
		_count = count;
	}

	public String item() {
		return _item;
	}

	public void setItem(String item) {
		_item = item;
	}

	public int count() {
		return _count;
	}

	public void setCount(int c) {
		_count = c;
	}

	public void incrementCount() {
		_count += 1;
	}

	public String countString() {
		return Integer.toString(count());
	}

	/**
	 * Matching has a side effect: it increments the count. For example, item "A|x" matched with
	 * "A|y" compares "A" with "A", so the count rises by one. Both strings must be non-null to
	 * match.
	 */
	public boolean matches(String s) {
		if ((s != null) && (item() != null)) {
			String	ss =  stringBeforeBarWithString(s);
			String 	itstr =  stringBeforeBarWithString(item());
			if (itstr.equals(ss)) {
				incrementCount();
				return true;
			}
		}
		return false;
	}

	public int compareTo(LXLightCountItem o) {
		if (item() == null) {
			return 0;
		}
		if (o == null) {
			return 0;
		}
		String oi = o.item();
		if (oi == null) {
			return 0;
		}
		return item().compareTo(oi);
	}

	/**
	 * Only a bar after position 0 splits the string. "|x" and strings without a bar are returned
	 * unchanged.
	 */
	public static String stringBeforeBarWithString(String s) {
		int bari = s.indexOf("|");

		if (bari > 0) {
			return s.substring(0, bari);
		}
		return s;
	}

	/* LXReportRow */
	public String infoForKey(String key) {
		return reportInfoForKey(key);
	}
	/**
	 * Unknown keys give null.
	 */
	public String reportInfoForKey(String key) {
		if (key.equals("qty")) {
			return countString();
		} else if (key.equals("item")) {
			return item();
		}
		return null;
	}
	public boolean canEditCellForKey(String key) {
		return false;
	}
	public void setReportValueForKey(String value, String key) {
		
	}
	
}
