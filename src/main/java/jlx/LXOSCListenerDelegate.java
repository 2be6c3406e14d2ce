/*
 * Callbacks through which LXOSCListener reports decoded levels and patch lists, invoked on the AWT
 * event thread.
 */
package jlx;

import java.util.Hashtable;

public interface LXOSCListenerDelegate {
	
	public abstract void velvedexReceived(Hashtable<String, Float> dictionary);
	
	public abstract void lxchannelReceived(String channelString, float level);
	
	public abstract void lxOSCdmxReceived(LXIndexedLevelRef ref);
	
	public abstract void processEOSPatchList(LXEOSPatchSyncList list);

}
