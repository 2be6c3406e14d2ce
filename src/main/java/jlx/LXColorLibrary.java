package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Ordered collection of colour entries: a key's own library (<colors><color_library> in a key) or
 * the shared library set up by initSharedLXColorLibraryWithResourceAndCustomDirectory from
 * .lxcolors files (XML <color_library><color>...</color></color_library>).
 * Name look-ups ignore case; the first matching entry wins.
 */
public class LXColorLibrary
{
	/**
	 * Null until initSharedLXColorLibraryWithResourceAndCustomDirectory runs; the shared look-ups
	 * below check for that.
	 */
	static LXColorLibrary _sharedColorLibrary;
	Vector<LXColorEntry> _entries = new Vector<LXColorEntry>();

	public LXColorLibrary()
	{
		;
	}

	/** xr is the <color_library> element. */
	public LXColorLibrary(XMLObject xr)
	{
		addEntriesWithXMLRoot(xr);
	}

	/**
	 * cd holds classpath resource paths and ud holds file paths; only names ending in .lxcolors
	 * are read, bundled ones first.
	 */
	public LXColorLibrary(String[] cd, String[] ud)
	{
		if (cd != null)
		{
			for (int i = 0; i < cd.length; i++)
			{
				// Paths that do not end in .lxcolors are skipped silently.
				if (cd[i].endsWith(".lxcolors"))
				{
					// getResourceAsStream resolves a path without a leading '/' relative to this
					// class's package.
					XMLObject croot = XMLObject.readXML(this.getClass().getResourceAsStream(cd[i]), null);
					// A source that does not read is skipped, and the remaining ones still load.
					if (croot != null) addEntriesWithXMLRoot(croot);
				}
			}
		}
		if (ud != null)
		{
			for (int i = 0; i < ud.length; i++)
			{
				if (ud[i].endsWith(".lxcolors"))
				{
					XMLObject croot = XMLObject.readXML(new File(ud[i]), null);
					if (croot != null) addEntriesWithXMLRoot(croot);
				}
			}
		}
		// An empty library only warns. It stays usable, and every look-up answers not found.
		if (entries().size() == 0) System.out.println("Warning:  No color libraries found.");
	}

	public XMLObject xmlObject()
	{
		XMLObject root = new XMLObject("color_library");
		for (Enumeration<LXColorEntry> en = _entries.elements(); en.hasMoreElements();)
			root.adoptChild(en.nextElement().xmlObject());
		return root;
	}

	public void addEntriesWithXMLRoot(XMLObject root)
	{
		// Entries are appended, so a name loaded twice is kept twice and the earlier one wins
		// look-ups.
		for (Enumeration<XMLObject> en = root.allChildrenWithIdent("color").elements(); en.hasMoreElements();)
			_entries.addElement(new LXColorEntry(en.nextElement()));
	}

	public Vector<LXColorEntry> entries() { return _entries; }
	public int numberOfEntries() { return _entries.size(); }
	public LXColorEntry colorEntryAtIndex(int i) { return _entries.elementAt(i); }

	public LXColorEntry entryForName(String name)
	{
		for (Enumeration<LXColorEntry> en = _entries.elements(); en.hasMoreElements();)
		{
			LXColorEntry ce = en.nextElement();
			// equalsIgnoreCase(null) is false, so a null name finds nothing.
			if (ce.name() != null && ce.name().equalsIgnoreCase(name))
				return ce;
		}
		return null;
	}

	public Color colorForName(String name)
	{
		LXColorEntry ce = entryForName(name);
		return (ce != null) ? ce.color() : null;
	}

	/** No separate transmission colour is stored, so this is the display colour. */
	public Color transmissionColorForName(String name)
	{
		return colorForName(name);
	}

	/** Transmission in percent, or -1 when the name is not in the library. */
	public float transmissionForName(String name)
	{
		LXColorEntry ce = entryForName(name);
		// Valid transmissions are 0..100, so -1 stays distinct from a 0 percent entry.
		return (ce != null) ? ce.transmission() : -1.0f;
	}

	public String fullColorNameForName(String name)
	{
		LXColorEntry ce = entryForName(name);
		return (ce != null) ? ce.fullName() : null;
	}

	public static void initSharedLXColorLibraryWithResourceAndCustomDirectory(String[] cd, String[] ud)
	{
		// This replaces any earlier shared library; callers that kept the old one still hold it.
		_sharedColorLibrary = new LXColorLibrary(cd, ud);
	}

	public static LXColorLibrary sharedColorLibrary() { return _sharedColorLibrary; }

	// The shared look-ups answer "not found" while the shared library is not initialised.
	public static Color sharedColorForName(String name)
	{
		return (_sharedColorLibrary != null) ? _sharedColorLibrary.colorForName(name) : null;
	}

	public static Color sharedTransmissionColorForName(String name)
	{
		return (_sharedColorLibrary != null) ? _sharedColorLibrary.transmissionColorForName(name) : null;
	}

	public static float sharedTransmissionForName(String name)
	{
		return (_sharedColorLibrary != null) ? _sharedColorLibrary.transmissionForName(name) : -1.0f;
	}

	public static String sharedFullColorNameForName(String name)
	{
		return (_sharedColorLibrary != null) ? _sharedColorLibrary.fullColorNameForName(name) : null;
	}

	/**
	 * The entry whose colour is nearest to c by RGB distance; null for a null or empty vector.
	 */
	public static LXColorEntry findClosestToColor(Color c, Vector<LXColorEntry> v)
	{
		LXColorEntry best = null;
		// Any real distance is at most 3*255*255 = 195075, so the first entry always replaces this
		// start value.
		int bestd = Integer.MAX_VALUE;
		// c must not be null once v has entries.
		if (v == null) return null;
		for (Enumeration<LXColorEntry> en = v.elements(); en.hasMoreElements();)
		{
			LXColorEntry ce = en.nextElement();
			Color ec = ce.color();
			int dr = ec.getRed() - c.getRed();
			int dg = ec.getGreen() - c.getGreen();
			int db = ec.getBlue() - c.getBlue();
			// Squared distance is enough to compare, so no square root is taken. Alpha is ignored.
			int d = dr * dr + dg * dg + db * db;
			// The strict comparison keeps the earliest entry on a tie.
			if (d < bestd)
			{
				bestd = d;
				best = ce;
			}
		}
		return best;
	}

	/**
	 * Entries of alt (a key's own entries, searched first) and of the shared library whose name
	 * equals s, or equals one of the prefixes followed by s, ignoring case.
	 */
	public static Vector<LXColorEntry> entriesFromSharedVectorMatchingStringAndPrefixList(Vector<LXColorEntry> alt, String s, Vector<String> prefixes)
	{
		Vector<LXColorEntry> r = new Vector<LXColorEntry>();
		// The key's own entries come first in the result. A name present in both sources is added
		// once from each.
		if (alt != null) addEntriesMatching(alt, s, prefixes, r);
		if (_sharedColorLibrary != null) addEntriesMatching(_sharedColorLibrary.entries(), s, prefixes, r);
		return r;
	}

	static void addEntriesMatching(Vector<LXColorEntry> v, String s, Vector<String> prefixes, Vector<LXColorEntry> r)
	{
		for (Enumeration<LXColorEntry> en = v.elements(); en.hasMoreElements();)
		{
			LXColorEntry ce = en.nextElement();
			String n = ce.name();
			if (n == null) continue;
			// Example: with prefix "R" and s "02", both "02" and "R02" match.
			boolean match = n.equalsIgnoreCase(s);
			if (!match && prefixes != null)
			{
				// The loop stops at the first matching prefix, so each entry is added at most
				// once.
				for (Enumeration<String> pe = prefixes.elements(); pe.hasMoreElements() && !match;)
					match = n.equalsIgnoreCase(pe.nextElement() + s);
			}
			if (match) r.addElement(ce);
		}
	}
}
