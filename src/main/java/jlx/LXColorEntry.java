package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One colour (gel) of a colour library: the short name a light's color field holds (e.g. "R02"),
 * a descriptive full name, a display colour, the overall transmission in percent and an optional
 * spectral transmission curve in percent.
 *
 * XML: <color><name/><fname/><rgb>#rrggbb</rgb><trans>percent</trans><t/>...</color>, one <t> per
 * sample of the curve. Sample i stands for the wavelength TRANSMISSION_START_NM +
 * i*TRANSMISSION_STEP_NM (380, 420 ... 740 nm for the ten samples the transmission panel draws).
 */
public class LXColorEntry
{
	public static final int TRANSMISSION_START_NM = 380;
	public static final int TRANSMISSION_STEP_NM = 40;

	String _name = "";
	String _fullName = "";
	Color _color = Color.white;
	float _transmission = 100.0f;
	Vector<Float> _transmissionValues = new Vector<Float>();

	public LXColorEntry()
	{
		;
	}

	/**
	 * Missing elements keep the defaults: empty names, white, 100 percent and no curve. An rgb
	 * text that does not parse also keeps white.
	 */
	public LXColorEntry(XMLObject xr)
	{
		XMLObject xo = xr.oneChildWithIdent("name");
		if (xo != null && xo.getData() != null) setName(xo.getData());
		xo = xr.oneChildWithIdent("fname");
		if (xo != null && xo.getData() != null) setFullName(xo.getData());
		xo = xr.oneChildWithIdent("rgb");
		if (xo != null)
		{
			Color c = colorWithString(xo.getData());
			if (c != null) setColor(c);
		}
		xo = xr.oneChildWithIdent("trans");
		if (xo != null) setTransmission(xo.getFloatData());
		// Samples keep their document order, because a sample's index fixes its wavelength.
		for (Enumeration<XMLObject> en = xr.allChildrenWithIdent("t").elements(); en.hasMoreElements();)
			_transmissionValues.addElement(Float.valueOf(en.nextElement().getFloatData()));
	}

	public XMLObject xmlObject()
	{
		XMLObject root = new XMLObject("color");
		root.addChild("name", name());
		root.addChild("fname", fullName());
		root.addChild("rgb", stringWithColor(color()));
		root.addChild("trans", transmission());
		for (Enumeration<Float> en = _transmissionValues.elements(); en.hasMoreElements();)
			root.addChild("t", en.nextElement().floatValue());
		return root;
	}

	public String name() { return _name; }
	public void setName(String n) { _name = n; }
	public String fullName() { return _fullName; }
	public void setFullName(String n) { _fullName = n; }
	public Color color() { return _color; }
	public void setColor(Color c) { _color = c; }
	/** Overall transmission in percent (0..100). */
	public float transmission() { return _transmission; }
	public void setTransmission(float t) { _transmission = t; }

	/** Spectral transmission samples in percent; see the class comment for their wavelengths. */
	public Vector<Float> transmissionValues() { return _transmissionValues; }

	/**
	 * Example: index 3 gives 380 + 3*40 = 500 nm. Any index is accepted, including ones beyond the
	 * stored samples.
	 */
	public Object transmissionWavelengthForIndex(int i)
	{
		return Integer.valueOf(TRANSMISSION_START_NM + i * TRANSMISSION_STEP_NM);
	}

	/** v is usually the String typed into the table cell. */
	public void setTransmissionValueAtIndex(Object v, int i)
	{
		// i must be an existing index, since setElementAt throws otherwise, and v must not be
		// null.
		_transmissionValues.setElementAt(Float.valueOf(XMLObject.safeParseFloat(v.toString())), i);
	}

	/**
	 * The persisted form of every colour: "#rrggbb", plus "aa" when alpha is below 255 (the form
	 * LXSVG.colorToHex writes).
	 */
	public static String stringWithColor(Color c)
	{
		return LXSVG.colorToHex(c);
	}

	/**
	 * Parses "#rrggbb" or "#rrggbbaa". Returns null for null or any other text.
	 */
	public static Color colorWithString(String s)
	{
		if (s == null) return null;
		s = s.trim();
		int len = s.length();
		// Long.parseLong accepts a leading '-' or '+', so without this check "#-12345" would
		// parse.
		if (!s.startsWith("#") || (len != 7 && len != 9) || s.charAt(1) == '-' || s.charAt(1) == '+') return null;
		try
		{
			// A long holds all eight hex digits; an int parse would overflow from "80000000"
			// upward.
			long v = Long.parseLong(s.substring(1), 16);
			// new Color(int) ignores the top byte, so six digits always give an opaque colour.
			if (len == 7) return new Color((int)v);
			// Eight digits are rrggbbaa, with alpha in the lowest byte rather than Java's argb
			// layout. Example: "#ff000080" is red at alpha 128.
			return new Color((int)(v >> 24) & 0xff, (int)(v >> 16) & 0xff, (int)(v >> 8) & 0xff, (int)v & 0xff);
		}
		catch (NumberFormatException e) { return null; }
	}
}
