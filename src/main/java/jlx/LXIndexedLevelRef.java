package jlx;

/**
 * An incoming level (0..1) for one absolute DMX address, where the address is
 * 1-based across universes (universe 2 address 10 is 522).
 */
public class LXIndexedLevelRef {

	float _level;
	int _index;

	/**
	 * There is no range check; the level and index are stored as given.
	 */
	public LXIndexedLevelRef(float level, int index) {
		_level = level;
		_index = index;
	}

	public float level() { return _level; }
	public int index() { return _index; }
}
