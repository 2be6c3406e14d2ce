/*
 * Orders lights by delegating to the first light's basic sort method. It passes itself so the
 * light can read the positions list.
 */
package jlx;

import java.util.Comparator;
import java.util.Vector;

public class LXLightBasicSortComparator implements Comparator<LXLight> {
	Vector<LXPosition> _positions;

	public LXLightBasicSortComparator(Vector<LXPosition> positions) {
		_positions = positions;
	}

	@Override
	public int compare(LXLight first, LXLight second) {
		return first.compareToLXLightWithBasicSortComparator(second, this);
	}

	public Vector<LXPosition> positions() {
		return _positions;
	}
}
