/*
 * Renders a channel summary as an interactive HTML page. The header loads an external script and
 * records the zero-based positions of the "chan", "grp" and "INPUT" columns in script variables.
 * It also defines small wrapper functions that pass those positions on. The table emits one row
 * per channel, with group cells linked to a fill-down call. The post-table part adds buttons and
 * an output text area for ASCII cue data.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;

/*
	LXActiveMagicReport.java - a report for active magic.
*/

public class LXActiveMagicReport extends LXChannelSummaryReport
{
	private static final long serialVersionUID = 1L;				// for serial versioning

	public LXActiveMagicReport(XMLObject root,LXDocument doc)
		{ super(root,doc); }

	public void addClassToXML(XMLObject root)
		{ root.addChild("class","LXActiveMagicReport"); }


	public void appendHTMLHeader(StringBuffer rbs)
		{
		rbs.append("<title>" + CTStringUtil.HTMLSafeString(title()) + "</title>\n");
		rbs.append("<script language=\"JavaScript\" src=\"");
		rbs.append("http://www.scripts.example/lib/activemagic.js");
		rbs.append("\"></script>\n");
		rbs.append("<script language=\"JavaScript\">\n");
		// ci counts every column in order, so each recorded variable matches the cell index of
		// that column in each table row.
		int ci = 0;
		Enumeration<LXReportColumn> en = columns().elements();
		LXReportColumn rc;
		while (en.hasMoreElements())
			{
			rc = en.nextElement();
			if (rc.key().equals("chan"))
				{
				rbs.append("var chan_col=");
				rbs.append(Integer.toString(ci));
				rbs.append(";\n");
				}
				else
			if (rc.key().equals("grp"))
				{
				rbs.append("var group_col=");
				rbs.append(Integer.toString(ci));
				rbs.append(";\n");
				}
			else
				if (rc.key().equals("INPUT"))
					{
					rbs.append("var input_col=");
					rbs.append(Integer.toString(ci));
					rbs.append(";\n");
					}
			ci++;
			}
		// These wrappers refer to chan_col, group_col and input_col, so the page expects the
		// report to have columns keyed "chan", "grp" and "INPUT".
		rbs.append("function fd(row) {\n");
		rbs.append("fillDownWhileEqual('lxtable',row, input_col, group_col);\n}\n");
		rbs.append("function resetLevels() {\nresetColumn('lxtable', input_col);\n}\n");
		rbs.append("function doASCII() {\ncreateASCII('lxtable'" + ",'output'," + "chan_col" + ", input_col);\n}\n");
		rbs.append("</script>\n");
		}


	public void appendHTMLTableRowOfHeadings(StringBuffer rbs)
		{
		// Each heading cell carries its column key as its class, matching the classes on the data
		// cells.
		if (shouldShowHeader())
			{
			rbs.append("<TR>");
			int colsize = columns().size();
			for (int i=0;i<colsize;i++)
				{
				String k = columns().elementAt(i).key();
				rbs.append("<td class=" + k + ">" + CTStringUtil.HTMLSafeString(getColumnName(i)) + "</TD>");
				}
			rbs.append("</TR>\n");
			}
		}


	/** rules for type of inclusion */
	public boolean shouldAddRowToHTML(LXReportRow row)
		{ return(true); }


	public void appendTableHTML(StringBuffer rbs)
		{
		rbs.append(CTStringUtil.HTMLSafeString(title()) + "<BR>\n");
		LXDocumentInfo dinfo = document().documentInfo();
		rbs.append(CTStringUtil.HTMLSafeString(dinfo.show()) + "<BR>\n");
		rbs.append(CTStringUtil.HTMLSafeString(dinfo.venue()) + "<BR>\n");
		rbs.append(CTStringUtil.HTMLSafeString(dinfo.ld()) + "<BR><BR>\n");
		
		rbs.append("<table>\n");
		// Cue, Up and Down inputs start at 1, 5 and 5; they are reached by their ids cuenumber,
		// uptime and downtime.
		rbs.append("<tr><td align=right>Cue:</td><td><input type=text size=5 id=cuenumber value='1'></td></tr>\n");
		rbs.append("<tr><td align=right>Up:</td><td><input type=text size=5 id=uptime value='5'></td><td>seconds</td></tr>\n");
		rbs.append("<tr><td align=right>Down:</td><td><input type=text size=5 id=downtime value='5'><td>seconds</td></td></tr>\n");
		rbs.append("</table>\n");
		
		rbs.append("<input type=button value=\"Clear Levels\" onclick=\"resetLevels()\">\n");
		rbs.append("<TABLE id=lxtable>\n");
		appendHTMLTableRowOfHeadings(rbs);
		Enumeration<LXReportRow> ren = rows().elements();
		LXReportRow cr;
		// Starting empty means the first non-empty group gets an anchor.
		String lastGroup = "";
		String lastChan = "";
		// excol counts only rows written to the HTML table, while cri counts every model row from
		// 1, so getValueAt uses cri-1.
		int excol = 1;		// row number in the output table
		int cri = 1;
		int cci = 0;
		while (ren.hasMoreElements())
			{
			cr = ren.nextElement();
			if (shouldAddRowToHTML(cr))
				{
				// one output row per channel; part suffixes after "p" are ignored
				String cchan = stringValueForColumnIdentifier("chan",cri-1);
				// Cutting at "p" makes parts of one channel compare equal. For example, "12p1"
				// followed by "12p2" gives a single row built from the first part's values. Only
				// adjacent rows merge this way.
				int prng = cchan.indexOf("p");
				if (prng >= 0) cchan = CTStringUtil.substringBeforeSeperator(cchan,"p");
				
				if (!cchan.equals(lastChan))
					{
					lastChan = cchan;
					rbs.append("<TR>");
					Enumeration<LXReportColumn> cen = columns().elements();
					LXReportColumn cc;
					cci = 0;
					while (cen.hasMoreElements())
						{
						cc = cen.nextElement();
						String cs = (String)getValueAt(cri-1,cci);
						rbs.append("<td class=" + cc.key() + ">");
						if (cs != null)
							{
							// A group cell is linked only when its value is non-empty and differs
							// from the last linked group. The link calls fd with this row's excol
							// position.
							boolean shouldAnchor = (cc.key().equals("grp") && cri > 0);
							if (shouldAnchor)
								if (!cs.equals(lastGroup) && !cs.equals(""))		// reset based on group
									{ 
									lastGroup = cs;
									rbs.append("<a href='javascript:fd(" + Integer.toString(excol) + ")'>");
									}
									else
										shouldAnchor = false;
	
							// INPUT values are written unescaped so that markup in them renders in
							// the page.
							if (cc.key().equals("INPUT"))		// don't html safe input text box item!
								rbs.append(cs);
								else
								rbs.append(CTStringUtil.HTMLSafeString(cs));
							
							if (shouldAnchor) rbs.append("</a>");
							rbs.append("</TD>");
							}
							else
								rbs.append("</td>");
						cci++;
						}
					excol++;
					rbs.append("</TR>\n");
					}
				}
			// Advances for every model row, including merged and excluded ones, to keep cri-1
			// aligned with the model's row index.
			cri++;			// inc computer number row
			}
		rbs.append("</TABLE>\n");
		}


	/**
	 * Buttons call doASCII and resetElementValue, and the output text area has the id "output",
	 * the id doASCII passes.
	 */
	public void appendPostTableHTML(StringBuffer rbs)
		{
		rbs.append("<blockquote>\n");
		rbs.append("<input type=button value='Add ASCII Cue Data to Output' onclick=doASCII()>\n");
		rbs.append("</blockquote>\n");
		rbs.append("<textarea id=output cols=80 rows=10></textarea>\n");
		rbs.append("<blockquote>\n");
		rbs.append("<p>To clear the output text click here: <input type=button value='Reset Output' onclick=resetElementValue('output')></p>\n");
		rbs.append("</blockquote>\n");
		}


}
