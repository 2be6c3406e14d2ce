package jlx;

import ALVIDOR.XMLObject;

/**
 * One defined value of a fixture channel: the level (percent 0..100) from which the value applies,
 * and the value's name. XML: <dmxentry><lv/><v/></dmxentry>.
 */
public class LXDMXTableEntry
{
	float _level = 0.0f;
	String _value = "";

	public LXDMXTableEntry()
	{
		;
	}

	/**
	 * lv is a percent, or a GDTF DMX value "N/b" (N out of b bytes), which is converted to percent.
	 */
	public LXDMXTableEntry(XMLObject xr)
	{
		XMLObject xo = xr.oneChildWithIdent("lv");
		if (xo != null && xo.getData() != null)
		{
			String lv = xo.getData();
			int si = lv.indexOf('/');
			// si > 0 requires a numerator before the slash; a leading '/' falls through to plain
			// percent parsing.
			if (si > 0)
				setLevel((float)(XMLObject.safeParseDouble(lv.substring(0, si)) * 100.0 / (Math.pow(2.0, 8 * XMLObject.safeParseInt(lv.substring(si + 1))) - 1.0)));
			else
				setLevel(XMLObject.safeParseFloat(lv));
		}
		xo = xr.oneChildWithIdent("v");
		if (xo != null && xo.getData() != null) setValue(xo.getData());
	}

	public XMLObject xmlobject()
	{
		XMLObject root = new XMLObject("dmxentry");
		// The level is always written as percent, so an "N/b" level is saved back as percent.
		root.addChild("lv", level());
		root.addChild("v", value());
		return root;
	}

	public float level() { return _level; }
	public void setLevel(float lv) { _level = lv; }
	public String value() { return _value; }
	public void setValue(String v) { _value = v; }
}
