/*
 * Merges DMX messages from several sources into one message per universe and hands that message to
 * LXDMXInputQueue. One shared instance, made on first use, keeps the latest message of each source
 * in sources. processDMXMessage takes the flag lock, splits sources by the new message's universe,
 * replaces or adds that source's entry, drops entries older than four seconds, and then merges the
 * same-universe entries and rebuilds sources. These steps must run in this order, because each
 * later step reads matching, others or currentUniverse as set by an earlier one. The first message
 * after creation skips merging and is queued as it is.
 */
package jlx;

import java.util.Enumeration;
import java.util.Vector;

public class LXDMXInputCenter {

	static LXDMXInputCenter _sharedInputCenter = null;
	/**
	 * Latest message per source. matching and others are scratch lists rebuilt from it for each
	 * new message.
	 */
	Vector<LXDMXReceivedMessage> sources = null;
	Vector<LXDMXReceivedMessage> matching = null;
	Vector<LXDMXReceivedMessage> others = null;
	
	/**
	 * Universe of the message being processed. matchMessage sets it, and the merged result is
	 * labelled with it.
	 */
	int currentUniverse;
	/**
	 * Busy-wait flag lock. The check and the set happen together under the object's monitor.
	 */
	int synchLock = 0;
	
	public LXDMXInputCenter() {
		matching = new Vector<LXDMXReceivedMessage>();
		others = new Vector<LXDMXReceivedMessage>();
	}
	
	/**
	 * Polls every 100 ms until the flag is free, then takes it; returns false only if the sleep is
	 * interrupted. The monitor is held only for the check and set, not while sleeping.
	 */
	public boolean lockAccess() {
		try {
			while(true) {
				synchronized (this) {
					if (synchLock == 0) {
						synchLock = 1;
						return true;
					}
				}
				Thread.sleep(100);
			}
		} catch (Exception e) {}
		return false;
	}

	public synchronized void unlockAccess() {
		synchLock = 0;
	}
	
	
	public void processDMXMessage (LXDMXReceivedMessage msg, LXDMXEthernetInterface dmxi) {
		// The arrival time stamped here is what removeExpiredMessages ages.
		msg.timestamp = System.currentTimeMillis();
		
		if (lockAccess()) {
			if (sources != null) {
				matchMessage(msg);
				// An out-of-sequence message from a known source ends processing, and nothing is
				// queued.
				if (moveMessageToMatching(msg)) {
					removeExpiredMessages();
					LXDMXReceivedMessage hmsg = consolidateMatchingMessages();
					LXDMXInputQueue.addMessageToReceiveQueue(hmsg, dmxi);
				}
			} else {
				sources = new Vector<LXDMXReceivedMessage>();
				sources.add(msg);
				LXDMXInputQueue.addMessageToReceiveQueue(msg, dmxi);
			}
		}
		unlockAccess();
	}
	
	public void matchMessage (LXDMXReceivedMessage msg) {
		currentUniverse =  msg.universe();
		matching.removeAllElements();
		others.removeAllElements();
		LXDMXReceivedMessage cm = null;
		Enumeration<LXDMXReceivedMessage> en = sources.elements();
		while (en.hasMoreElements()) {
			cm = en.nextElement();
			if (currentUniverse == cm.universe())
				matching.add(cm);
			else
				others.add(cm);
		}
	}
	
	public boolean moveMessageToMatching (LXDMXReceivedMessage msg) {
		boolean matched = false;
		LXDMXReceivedMessage cm = null;
		int i;
		int mct = matching.size();
		for (i = 0; i < mct; i++) {
			cm = matching.elementAt(i);
			// A source is known by sourceID alone. When no entry matches, the message is appended.
			if (cm.sourceID.equals(msg.sourceID)) {
				matched = true;
				break;
			}
		}
		if (matched) {
			// Compared with that source's previous message. A stale or repeated sequence number is
			// dropped, and the stored entry is kept.
			if (msg.outOfSequenceForLastMessage(cm)) {
				System.out.println("outOfSequenceForLastMessage");
				return false;
			}
			matching.set(i, msg);
		} else {
			matching.add(msg);
		}
		return true;
	}
	
	public void removeExpiredMessages() {
		Vector<LXDMXReceivedMessage> current = new Vector<LXDMXReceivedMessage>();
		
		long now = System.currentTimeMillis();
		LXDMXReceivedMessage cm = null;
		Enumeration<LXDMXReceivedMessage> en = matching.elements();
		
		while (en.hasMoreElements()) {
			cm = en.nextElement();
			// Entries live 4000 ms from arrival: one stamped at 10000 is kept at 13999 and dropped
			// at 14000.
			if (now - cm.timestamp < 4000)
				current.add(cm);
		}
		matching = current;
		current = new Vector<LXDMXReceivedMessage>();
	
		en = others.elements();
		while (en.hasMoreElements()) {
			cm = en.nextElement();
			if (now - cm.timestamp < 4000)
				current.add(cm);
		}
		others = current;
	}
	
	/**
	 * Starts from 512 zero slots at priority 0. A higher priority replaces the copied slots and
	 * the priority; an equal priority merges slot by slot, keeping the higher value. With A and B
	 * at 100 and C at 50, in that order, A is copied, B is merged into it and C is ignored.
	 */
	public LXDMXReceivedMessage consolidateMatchingMessages() {
		LXDMXReceivedMessage rm = new LXDMXReceivedMessage();
		rm.priority = 0;
		rm.zeroDMXData();
		rm.setReceivedUniverse(currentUniverse);
		LXDMXReceivedMessage cm = null;
		Enumeration<LXDMXReceivedMessage> en = matching.elements();
		while (en.hasMoreElements()) {
			cm = en.nextElement();
			if (cm.priority > rm.priority) {
				rm.copyBytes(cm.message(), cm.length());
				rm.priority = cm.priority;
			} else if (cm.priority == rm.priority) {
				rm.mergeMessage(cm);
			}
		}
		// fixup sources
		Vector<LXDMXReceivedMessage> finish = new Vector<LXDMXReceivedMessage>();
		// sources becomes the same-universe entries, including the new message, followed by the
		// other universes, all after expiry.
		en = matching.elements();
		while (en.hasMoreElements()) {
			cm = en.nextElement();
			finish.add(cm);
		}
		en = others.elements();
		while (en.hasMoreElements()) {
			cm = en.nextElement();
			finish.add(cm);
		}
		sources = finish;
		return rm;
	}

	/**
	 * Created lazily on first use, and created again after closeSharedLXDMXInputCenter.
	 */
	public static LXDMXInputCenter sharedLXDMXInputCenter() {
		if (_sharedInputCenter == null) {
			_sharedInputCenter = new LXDMXInputCenter();
		}
		return _sharedInputCenter;
	}
	
	/**
	 * The next message builds a new center whose sources list starts as null, so that message is
	 * queued without merging.
	 */
	public static void closeSharedLXDMXInputCenter() {
		_sharedInputCenter = null;
		LXDMXInputQueue.stopReceiveQueue();
	}
	
	public static void processDMXMessageFromInterface (LXDMXReceivedMessage msg, LXDMXEthernetInterface dmxi) {
		LXDMXInputCenter.sharedLXDMXInputCenter().processDMXMessage(msg, dmxi);
	}
}
