package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

import velvedex.VelveDexSetup;

/*
	LXASCIIPatchReport - context and symbols to support ASCII patch report.
*/

/**
	LXASCIIPatchReport is used to create a full ASCII patch file.
	It creates a full dump of the patch in ASCII format.
	It relies on the VelveDexSetup class.
*/
public class LXASCIIPatchReport extends LXReport
{
	private static final long serialVersionUID = 1L;		// for serial versioning

	/**
	 * All options are false unless stored in the report XML.
	 */
	boolean _extendedAscii;
	boolean _zeroPatch;
	boolean _hexLevels;


	public LXASCIIPatchReport(XMLObject root,LXDocument doc)
		{
		super(root,doc);

		// options are set only if present in the document
		XMLObject xo = root.queryOne("<lxreport><extended_ascii>");
		if (xo != null) setCreateExtendedASCII(xo.getBooleanData());

		xo = root.queryOne("<lxreport><zero_patch>");
		if (xo != null) setZeroPatch(xo.getBooleanData());

		xo = root.queryOne("<lxreport><hex_levels>");
		if (xo != null) setShowLevelsInHexFormat(xo.getBooleanData());
		}


	public void addClassToXML(XMLObject root)
		{ root.addChild("class","LXASCIIPatchReport"); }


	public XMLObject xmlobject()
		{
		XMLObject root = super.xmlobject();
		// These tags match the ones the constructor reads, so the options round-trip.
		root.addChild("extended_ascii",createExtendedASCII());
		root.addChild("zero_patch",zeroPatch());
		root.addChild("hex_levels",showLevelsInHexFormat());
		return(root);
		}


	/**
	 * Rebuilds every row from the current lights. Each call starts from a fresh channel setup.
	 */
	public void reloadReport()
		{
		VelveDexSetup cs = new VelveDexSetup();

		LXLayerManager lm = document().layers();
		Vector<LXLight> v = new Vector<LXLight>();
		lm.addLightsToVector(v,false,"chan",true);
		Enumeration<LXLight> en = v.elements();
		LXLight cl = null;

		boolean patch_ok = true;
		while (en.hasMoreElements())
			{
			cl = en.nextElement();
			cl.connectOwner();
			// The &= does not short-circuit, so after a failure the remaining lights are still
			// added and only the overall flag turns false.
			patch_ok &= cl.addToChannelsSetup(cs,true);
			}
		if (!patch_ok) System.out.println("ASCII Patch Report: Patch error!");
		
		String patchString;
		// The two methods differ only in letter case; the extended option selects asciiString.
		if (createExtendedASCII())
			patchString = cs.asciiString("1",zeroPatch(),showLevelsInHexFormat());
		else
			patchString = cs.ASCIIString("1",zeroPatch(),showLevelsInHexFormat());
		Vector<String> lines = CTStringUtil.substringsUsingSeperator(patchString,"\n");
		Enumeration<String> ens = lines.elements();
		
		// move patch lines into report
		_rows = new Vector<LXReportRow>();
		// Fixed opening and closing lines frame the patch lines. All rows use key "item", so only
		// an "item" column shows them.
		_rows.add(LXBasicReportRow.basicReportRowWithValueForKey("Ident 3:0","item"));
		while (ens.hasMoreElements())
			{
			_rows.add(LXBasicReportRow.basicReportRowWithValueForKey(ens.nextElement(),"item"));
			}
		_rows.add(LXBasicReportRow.basicReportRowWithValueForKey("ENDDATA","item"));
		// Tell the table the rows were replaced.
		fireTableDataChanged();
		}


	// extended ASCII format
	public boolean createExtendedASCII()
		{ return(_extendedAscii); }

	public void setCreateExtendedASCII(boolean value)
		{ _extendedAscii = value; }

	// output patch 0?
	public boolean zeroPatch()
		{ return(_zeroPatch); }

	public void setZeroPatch(boolean value)
		{ _zeroPatch = value; }

	// output levels in hex format
	public boolean showLevelsInHexFormat()
		{ return(_hexLevels); }

	public void setShowLevelsInHexFormat(boolean value)
		{ _hexLevels = value; }

	public boolean shouldShowHeader()
		{ return(false); }


	/**
		Overridden to output the rows without a header line.
	*/
	public String tabDelimitedString()
		{
		StringBuffer rbs = new StringBuffer();
		Enumeration<LXReportRow> ren = rows().elements();
		LXReportRow cr;
		boolean firstcol = true;
		
		while (ren.hasMoreElements())
			{
			cr = ren.nextElement();
			Enumeration<LXReportColumn> cen = columns().elements();
			LXReportColumn cc;
			firstcol = true;
			
			while (cen.hasMoreElements())
				{
				cc = cen.nextElement();
				if (firstcol)			// for tabs in between
					firstcol = false;
				else
					rbs.append("\t");
				String cs = cr.reportInfoForKey(cc.key());
				if (cs != null) rbs.append(cs);
				}
			rbs.append("\n");
			}
		return(rbs.toString());
		}

}
