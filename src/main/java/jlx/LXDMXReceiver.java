/*
 * Carries one DMX message, copied at construction, to the layer manager when run. Construction
 * records its time per universe, for universes 0 to 2, in static fields shared by all receivers.
 * run skips delivery when a receiver for the same universe was created later, so that a backlog
 * delivers only the newest message. Messages for other universes are always delivered.
 */
package jlx;

public class LXDMXReceiver implements Runnable {
	
	LXLayerManager manager;
	LXDMXReceivedMessage dmxMessage = new LXDMXReceivedMessage();
	long referenceTime;
	static long lastUniverse0Time;
	static long lastUniverse1Time;
	static long lastUniverse2Time;
	
	public LXDMXReceiver (LXLayerManager layerMgr, byte[] mbytes, int length, int offset, int universe) {
		manager = layerMgr;
		dmxMessage.readFrom(mbytes, length, offset, universe);
		referenceTime = System.currentTimeMillis();
		switch (universe) {
		case 0:
			lastUniverse0Time = referenceTime;
			break;
		case 1:
			lastUniverse1Time = referenceTime;
			break;
		case 2:
			lastUniverse2Time = referenceTime;
			break;
		}
		
	}
	
    public void run() { 
    	// skip if a newer message for the same universe has arrived
    	switch(dmxMessage.universe()) {
    	// Receivers made at 100 and 105 ms for universe 1: the first one's run sees 105 > 100 and
    	// returns. Two receivers made in the same millisecond are both delivered.
    	case 0:
    		if (lastUniverse0Time > referenceTime) return;
    		break;
    	case 1:
    		if (lastUniverse1Time > referenceTime) return;
    		break;
    	case 2:	
    		if (lastUniverse2Time > referenceTime) return;
    		break;
    	}
        manager.readFromDMXMessage(dmxMessage);
    }
}
