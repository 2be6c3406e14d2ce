/*
 * Callbacks a key uses to report changes to its owner and to reach the owner's document context:
 * file version, default layer, world space and frame.
 */
package jlx;

public interface LXKeyOwner {

	public void keyHasChanged();
	public void updateKeyEntrySelection(String s, boolean newentry, boolean priorselection);
	public void symbolHasChanged(LXKeyEntry ke);
	public void keyIDHasChanged(LXKeyEntry ke, String nid);
	public boolean includesKeyID(String s);
	public void editKeyEntryProperties(LXKey k);
	abstract float fileVersion();
	abstract LXLayer defaultLayer();
	abstract LXDocumentWorldSpace world();
	abstract JLXFrame frame();
}
