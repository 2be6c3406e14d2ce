/*
 * Orders lights by location, handing each comparison and its options string to the light. Two
 * comparators are equal when their non-null options strings match.
 */
package jlx;

import java.util.Comparator;

public class LXLightLocationComparator implements Comparator<LXLight> {
	String _options;
	public LXLightLocationComparator(String options) {
		_options = options;
	}
	public int compare(LXLight a, LXLight b) {
		return a.compareToLightByLocation(b, options());
	}
	
	public boolean equals(Object ob) {
		if ((ob instanceof LXLightLocationComparator) && (options() != null)) {
			return options().equals(((LXLightLocationComparator)ob).options());
		} else {
			return false;
		}
	}
	
	public String options() {
		return _options;
	}
}
