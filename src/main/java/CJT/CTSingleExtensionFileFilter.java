/*
 * Lets a file chooser list only files with one given extension, plus every directory; the
 * description is the extension followed by " files".
 */
package CJT;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import jlx.CTStringUtil;

public class CTSingleExtensionFileFilter extends FileFilter {
	String extension;
	public CTSingleExtensionFileFilter(String e) {
		extension = e;
	}
	@Override
	public boolean accept(File f) {
		if(CTStringUtil.pathExtensionMatches(f.getName(),extension)) return true;
		if(f.isDirectory()) return true;
		return false;
	}

	@Override
	public String getDescription() {
		return(extension+" files");
	}

}
