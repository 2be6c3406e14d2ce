/*
 * Supplies file type names to a file chooser by file name ending. It returns null for names,
 * descriptions, traversal and icons so the chooser's look and feel supplies them.
 */
package jlx;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

public class LXReportExportFileView extends FileView 
{
	public String getName(File f)
	{
		return null;
	}
	
	public String getDescription(File f)
	{
		return null;
	}
	
	public Boolean isTraversable(File f)
	{
		return null;
	}
	
	public String getTypeDescription(File f)
	{
		// Matching is case sensitive, and everything else, directories included, is described as
		// tab-delimited text.
		if (f.getName().endsWith(".lxxreport"))
			return "XML Report Template";
		if (f.getName().endsWith(".htm"))
			return "HTML";
		if (f.getName().endsWith(".html"))
			return "HTML";
		if (f.getName().endsWith(".csv"))
			return "CSV";
		return "Tab Delimited Text";
	}
	
	public Icon getIcon(File f)
	{
		return null;
	}
}
