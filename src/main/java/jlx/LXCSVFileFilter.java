package jlx;

import CJT.CTSingleExtensionFileFilter;

/**
 * Chooser filter for CSV files.
 */
public class LXCSVFileFilter extends CTSingleExtensionFileFilter {

	public LXCSVFileFilter()
	{
		// The extension is passed without a dot; the superclass does the matching.
		super("csv");
	}

	public String getDescription()
	{
		return "CSV";
	}
}
