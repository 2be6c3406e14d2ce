/*
 * Orders lights for sorting. Each comparison is delegated to the first light, which receives this
 * comparator so it can read the positions list.
 */
package jlx;

import java.util.Comparator;
import java.util.Vector;

public class LXLightBasicChannelSortComparator implements Comparator<LXLight> {

	Vector<LXPosition> _positions;

	public LXLightBasicChannelSortComparator(Vector<LXPosition> positions) {
		_positions = positions;
	}

	@Override
	public int compare(LXLight first, LXLight second) {
		return first.compareToLXLightWithBasicChannelSortComparator(second, this);
	}

	public Vector<LXPosition> positions() {
		return _positions;
	}

}
