package jlx;

import CJT.CTSingleExtensionFileFilter;

/**
 * Chooser filter for XML Report Template files.
 */
public class LXReportTemplateFileFilter extends CTSingleExtensionFileFilter {

	public LXReportTemplateFileFilter()
	{
		// The one file extension this filter is built for.
		super("lxxreport");
	}

	public String getDescription()
	{
		return "XML Report Template";
	}
}
