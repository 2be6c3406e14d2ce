package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * The defined values of one fixture channel (e.g. the frames of a scroller or the slots of a gobo
 * wheel), in the user's order. Levels are percent 0..100. The entry in force at a level is the one
 * with the largest level not above it (the lowest entry when all are above).
 */
public class LXDMXTable
{
	LXDeviceChannel _owner;
	Vector<LXDMXTableEntry> _entries = new Vector<LXDMXTableEntry>();

	public LXDMXTable(LXDeviceChannel owner)
	{
		_owner = owner;
	}

	/** r is the <dmxtable> element. */
	public LXDMXTable(LXDeviceChannel owner, XMLObject r)
	{
		_owner = owner;
		for (Enumeration<XMLObject> en = r.allChildrenWithIdent("dmxentry").elements(); en.hasMoreElements();)
			_entries.addElement(new LXDMXTableEntry(en.nextElement()));
	}

	public XMLObject xmlobject()
	{
		XMLObject root = new XMLObject("dmxtable");
		for (Enumeration<LXDMXTableEntry> en = _entries.elements(); en.hasMoreElements();)
			root.adoptChild(en.nextElement().xmlobject());
		return root;
	}

	/** A copy with copied entries and the same owner. */
	public Object clone()
	{
		// Going through XML creates new entry objects, so edits to the copy never reach this
		// table.
		return new LXDMXTable(_owner, xmlobject());
	}

	public Vector<LXDMXTableEntry> entries() { return _entries; }
	public int numberOfDMXEntries() { return _entries.size(); }
	public LXDMXTableEntry dmxTableEntryAtIndex(int i) { return _entries.elementAt(i); }

	/** Index of the entry in force at lv, 0 when there are no entries. */
	public int indexForDefinedValueAtLevel(float lv)
	{
		// best tracks the highest level not above lv. lowest is the fallback when every level is
		// above lv.
		int best = -1, lowest = 0;
		for (int i = 0; i < _entries.size(); i++)
		{
			float el = _entries.elementAt(i).level();
			// The strict > keeps the first of several entries that share a level.
			if (el <= lv && (best < 0 || el > _entries.elementAt(best).level())) best = i;
			if (el < _entries.elementAt(lowest).level()) lowest = i;
		}
		// Example: levels 0, 30, 60 with lv 45 give index 1. Levels 10, 20 with lv 5 give index 0.
		return (best >= 0) ? best : lowest;
	}

	/** The value in force at lv; null only when the table is empty. */
	public String valueForLevel(float lv)
	{
		// This check is needed because indexForDefinedValueAtLevel returns 0 for an empty table,
		// and elementAt(0) would then throw.
		if (_entries.size() == 0) return null;
		return _entries.elementAt(indexForDefinedValueAtLevel(lv)).value();
	}

	/** The level of the entry at index i, or -1 for an invalid index. */
	public float levelForDefinedValueAtIndex(int i)
	{
		if (i < 0 || i >= _entries.size()) return -1.0f;
		return _entries.elementAt(i).level();
	}

	/**
	 * The level of the first entry whose value equals value (exactly when caseSensitive, else
	 * ignoring case), or -1 when none does.
	 */
	public float levelForDefinedValue(String value, boolean caseSensitive)
	{
		for (Enumeration<LXDMXTableEntry> en = _entries.elements(); en.hasMoreElements();)
		{
			LXDMXTableEntry te = en.nextElement();
			// Stored values must not be null. A null value argument matches nothing.
			if (caseSensitive ? te.value().equals(value) : te.value().equalsIgnoreCase(value))
				return te.level();
		}
		return -1.0f;
	}

	/**
	 * Adds one item per entry, in entry order, and returns the number added. For a colour channel
	 * the key's full colour name follows the value when known.
	 */
	public int addValuesToComboBox(JComboBox<String> cb, boolean isColorChannel, LXKeyEntry ske)
	{
		for (Enumeration<LXDMXTableEntry> en = _entries.elements(); en.hasMoreElements();)
		{
			String v = en.nextElement().value();
			if (isColorChannel && ske != null)
			{
				String fcn = ske.owner().fullColorNameForColorName(v);
				// Example: value "R02" becomes "R02" followed by a space and the full name. An
				// empty or unknown full name leaves the value unchanged.
				if (fcn != null && fcn.length() > 0) v = v + " " + fcn;
			}
			cb.addItem(v);
		}
		// Exactly one item is added per entry, so the entry count is the number added.
		return _entries.size();
	}
}
