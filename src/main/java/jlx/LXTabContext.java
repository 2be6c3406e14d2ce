/*
 * Callbacks a tab's content exposes: its action layer, its view, close hooks and moving into its
 * own frame.
 */
package jlx;

import javax.swing.JFrame;

public interface LXTabContext
{
	public LXLayer layerForActions();
	public LXView view();
	
	public void tabWillClose();
	public void tabWasClosed();
	public JFrame moveTabToFrame();
}
