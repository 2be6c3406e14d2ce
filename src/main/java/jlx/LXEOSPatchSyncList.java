package jlx;

import ALVIDOR.XMLObject;

import java.util.Vector;

/** 	LXEOSPatchSyncList
	List of sync items as a model object.
*/

public class LXEOSPatchSyncList {
	//	data members
	public Vector<LXEOSPatchSyncItem> list;
	
	//	constructor
	public LXEOSPatchSyncList() {
		list = new Vector<LXEOSPatchSyncItem>();
	}
	
	//	methods
	//	resetList
	public void resetList() {
		// Assigns a new Vector instead of clearing the old one, so earlier references to list keep
		// the old items.
		list = new Vector<LXEOSPatchSyncItem>();
	}
	
	//	addItem
	public void addItem(String channel, String part, int address, int ptct,int index) {
		// Channel and part arrive as text and are parsed; address and part count are already ints.
		int chan = XMLObject.safeParseInt(channel);
		int pt = XMLObject.safeParseInt(part);
		//	create and add new item from these values
		LXEOSPatchSyncItem ni = new LXEOSPatchSyncItem(index,chan,pt,address,ptct);
		list.add(ni);
	}
}
