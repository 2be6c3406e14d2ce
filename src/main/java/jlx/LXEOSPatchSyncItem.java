package jlx;

/** 	LXEOSPatchSyncItem
	Model class for sync request item data.
*/

public class LXEOSPatchSyncItem {
	//	data members
	public int index;
	public int channel;
	public int part;
	public int address;
	public int partCount;
	
	//	constructor
	public LXEOSPatchSyncItem() {
		index = 0;
		channel = 0;
		part = 0;
		address = 0;
		partCount = 0;
	}
	
	/**
	 * index comes first here, but LXEOSPatchSyncList.addItem takes it last.
	 */
	public LXEOSPatchSyncItem(int i,int chan,int pt,int addr,int ptct) {
		index = i;
		channel = chan;
		part = pt;
		address = addr;
		partCount = ptct;
	}
	
}
