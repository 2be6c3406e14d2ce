/*
 * Holds at most one pending message per universe and feeds them one at a time to the AWT event
 * queue from its own thread. addMessageToReceiveQueue adds to the shared queue or, when none
 * exists, builds one seeded with the message and starts its thread. run takes the first message,
 * posts it through LXDMXNotifier, and waits until the notifier calls stopWaitingForEventQueue
 * before it takes the next. After more than three seconds with nothing to send, the thread clears
 * the shared reference and ends, and the next message starts a new queue.
 */
package jlx;

import java.util.Vector;

public class LXDMXInputQueue implements Runnable {

	static LXDMXInputQueue _sharedLXDMXInputQueue = null;
	LXLayerManager manager;
	LXDMXReceivedMessage dmxMessage;
	Vector<LXDMXReceivedMessage> queue = null;
	/**
	 * Flag lock: 1 while a thread holds the queue. It is volatile, so a clear from unlockQueue,
	 * which is not synchronized, is seen by a thread sleeping in lockQueue.
	 */
	volatile int queueLock = 0;
	boolean keepReading = true;
	/**
	 * True from posting a message until the event thread has applied it.
	 */
	boolean waitingForEventQueue = false;
	long lastUpdateTime = 0;
	
	public LXDMXInputQueue (LXLayerManager layerMgr, LXDMXReceivedMessage msg) {
		manager = layerMgr;
		queue = new Vector<LXDMXReceivedMessage>();
		queueLock = 0;
		// Registers itself as the shared queue before its thread starts, so messages that arrive
		// meanwhile are added here.
		_sharedLXDMXInputQueue = this;
		addMessageToQueue(msg);
	}
	
	public LXLayerManager layers() {
		return manager;
	}
	
	public void stopWaitingForEventQueue() {
		waitingForEventQueue = false;
	}
	
	public void stopReading() {
		_sharedLXDMXInputQueue = null;
		keepReading = false;
	}
	
	/**
	 * Synchronized, so one thread at a time waits here, sleeping 10 ms between checks of the flag.
	 * Returns false only if interrupted.
	 */
	public synchronized boolean lockQueue() {
		try {
			while(queueLock != 0) {
				Thread.sleep(10);
			}
			queueLock = 1;
			return true;
		} catch (Exception e) {}
		return false;
	}

	public void unlockQueue() {
		queueLock = 0;
	}
	
	public void addMessageToQueue(LXDMXReceivedMessage msg) {
		if (lockQueue()) {
			LXDMXReceivedMessage cm = null;
			boolean found = false;
			int j = 0;
			for (j = 0; j < queue.size(); j++) {
				cm = queue.elementAt(j);
				// One entry per universe: a newer message replaces the older one in place, keeping
				// its turn, and a message with an older or equal timestamp is discarded.
				if (msg.universe() == cm.universe()) {
					found = true;
					break;
				}
			}
			if (found) {
				if (msg.timestamp > cm.timestamp)
					queue.set(j, msg);
			} else {
				queue.add(msg);
			}
		}
		unlockQueue();
	}
	
	public void run() {
        keepReading = true;
        while (keepReading) {
        	if (waitingForEventQueue) {
        		try {
        			if (queue.size() > 0)
        				Thread.sleep(10);
        			else
        				Thread.sleep(100);
        		} catch (Exception e) {
        			_sharedLXDMXInputQueue = null;
        			keepReading = false;
        		}
        	} else {
        		if (lockQueue()) {
        			if (queue.size() > 0) {
        				// Entries are taken from the front and new universes are appended at the
        				// back.
        				LXDMXReceivedMessage cm = queue.firstElement();
        				queue.removeElementAt(0);
        				// Set before posting, so that the loop only sleeps until LXDMXNotifier has
        				// applied this message.
        				waitingForEventQueue = true;
        				LXDMXNotifier.notifyDMXMessageReceived(cm, this);
        				lastUpdateTime = System.currentTimeMillis();
        				unlockQueue();
        			} else {
        				unlockQueue();
                		try {
                			Thread.sleep(100);
                			if (queue.size() == 0) {
                				// Stops once the queue is still empty more than 3000 ms after the
                				// last post.
                				if (System.currentTimeMillis() > lastUpdateTime + 3000) {
                					_sharedLXDMXInputQueue = null;
                                  	keepReading = false;
                				}
                			}
                		} catch (Exception e) {
                			_sharedLXDMXInputQueue = null;
                			keepReading = false;
                		}
        			}
        		} else {
        			// lockQueue fails only on interruption, which also ends the thread.
        			_sharedLXDMXInputQueue = null;
        			keepReading = false;
        		}
        	}
        }
	}
	
	public static void addMessageToReceiveQueue(LXDMXReceivedMessage msg, LXDMXEthernetInterface dmxi) {
		
		if (_sharedLXDMXInputQueue != null) {
			_sharedLXDMXInputQueue.addMessageToQueue(msg);
		} else {
			LXDMXInputQueue q = new LXDMXInputQueue(dmxi.layers(), msg);
			Thread t = new Thread(q);
			t.start();
		}
	}
		
	public static void stopReceiveQueue() {
		if (_sharedLXDMXInputQueue != null)
			_sharedLXDMXInputQueue.stopReading();
	}
	
}
