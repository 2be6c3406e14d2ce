package jlx;

import CJT.CTSingleExtensionFileFilter;

/**
 * Chooser filter for Tab Delimited Text files.
 */
public class LXTXTFileFilter extends CTSingleExtensionFileFilter {

	public LXTXTFileFilter()
	{
		// The extension is given without its dot.
		super("txt");
	}

	public String getDescription()
	{
		return "Tab Delimited Text";
	}
}
