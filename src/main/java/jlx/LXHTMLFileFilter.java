/*
 * Accepts .html files through the base single-extension filter, and .htm files through a separate
 * check in accept.
 */
package jlx;

import CJT.CTSingleExtensionFileFilter;

import java.io.File;

/**
 * Chooser filter for HTML files.
 */
public class LXHTMLFileFilter extends CTSingleExtensionFileFilter {

	public LXHTMLFileFilter()
	{
		super("html");
	}

	public String getDescription()
	{
		return "HTML";
	}

	public boolean accept(File f)
	{
		// .htm is an extra match; anything the base filter accepts still passes.
		return super.accept(f) || CTStringUtil.pathExtensionMatches(f.getName(), "htm");
	}
}
