package jlx;

import java.awt.Font;

/** 	LXEditableTextShape
	interface for dynamic text objects
	
*/

public interface LXEditableTextShape {
	//	accessors
	public Font font();
	/**
	 * This is the string shown and edited, laid out with font() and alignment().
	 */
	public String text();
	public int alignment();		// i.e., horizontal text justification
};
