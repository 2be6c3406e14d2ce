/*
 * Receives OSC packets on a background thread and turns recognised messages into calls on an
 * LXOSCListenerDelegate. run polls osc.readPacket, sleeping 100 ms when a read yields no messages,
 * and passes each batch to processOSCReceivedMessages, which routes on the first address part, or
 * on the second for "/<universe>/dmx/..." addresses. Two kinds of state persist between packets:
 * myDictionary gathers "velvedex" levels across packets until a batch ends, and the patch count,
 * index and sync list drive a request-reply loop that fetches "eos" patch entries one at a time
 * through osc. Delegate calls are made only through EventQueue.invokeLater, and the dictionary and
 * patch list are handed off with their fields nulled so later packets start new ones.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.EventQueue;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LXOSCListener implements Runnable {
	
	LXOSCInterface osc;
	
	LXOSCListenerDelegate delegate;
	
	/**
	 * Set by startListening and cleared by run when its loop ends; stopListening waits for it to
	 * become null.
	 */
	Thread _listenThread;
	
	/**
	 * Checked once per loop pass, so setting it false makes run exit after its current read.
	 */
	public boolean listen = true;
	
	/**
	 * Patch import state: the count from the "count" reply, the index last requested, and the list
	 * built so far, created lazily by patchSyncList.
	 */
	int _eosPatchCount = 0;
	int _currentEOSPatchIndex = 0;
	LXEOSPatchSyncList _eosPatchSyncList = null;
	
	/**
	 * Levels keyed by "channel" or "channel.subchannel", gathered across "velvedex" packets; null
	 * between completed batches.
	 */
	Hashtable<String, Float> myDictionary = null;
	
	public LXOSCListener(LXOSCInterface lxosc, LXOSCListenerDelegate dl) {
		osc = lxosc;
		delegate = dl;
	}
	
	public void run() {
		
		while (listen) {
			// Any exception during a read or dispatch is discarded and the loop simply tries
			// again.
			try {
				Vector<LXOSCMessage> results = osc.readPacket();
				if (results.size() > 0) {
					processOSCReceivedMessages(results);
				} else {
					// Only empty reads sleep, so a steady stream of packets is drained without
					// delay.
					Thread.sleep(100);
				}
			} catch (Exception sl) {
			}
		}
		// Signals stopListening that the thread has finished.
		_listenThread = null;
	}
	
	public void startListening() {
		_listenThread = new Thread(this);
		_listenThread.start();
		System.out.println("listening for osc messages on port " + osc.receivePort);
	}
	
	public void stopListening() {
		listen = false;
		try {
			// Blocks the caller, checking every 100 ms, until run has cleared _listenThread; if
			// the thread was never started the field is already null and this returns at once.
			while (_listenThread != null) {
				Thread.sleep(100);
			}
		} catch(Exception e) {
		}
	}
	
	public void processOSCReceivedMessages(Vector<LXOSCMessage> rv) {
		
		Enumeration<LXOSCMessage> en = rv.elements();
		while(en.hasMoreElements()) {
			LXOSCMessage msg = en.nextElement();
			// The checks run in order, so a message whose first part is "dmx" never reaches the
			// second-part test.
			if (msg.addressPartAt(0).equals("velvedex")) {
				
				processOSC_velvedex_Message(msg);
				
			} else if (msg.addressPartAt(0).equals("eos")) {
				
				processOSC_eos_Message(msg);
				
			} else if (msg.addressPartAt(0).equals("lxchannel")) {
				
				processOSC_lxchannel_Message(msg);
				
			} else if (msg.addressPartAt(0).equals("dmx")) {
				
				processOSC_dmx_Message(msg);
				
			} else if (msg.addressPartAt(1).equals("dmx")) {
				
				// Reached only when the first part matched none of the above, as in "/2/dmx/10", a
				// universe-qualified address.
				processOSC_dmx_Message(msg);
				
			}
		}
	}
	
	/**
	 * Reads one "velvedex" packet whose blob argument is a run of 12-byte records. A record with
	 * channel 0 marks that more packets belong to the same batch, so the dictionary keeps growing;
	 * the batch is posted to the delegate when a packet without such a record arrives. An empty
	 * blob starts and posts a fresh empty dictionary.
	 */
	public void processOSC_velvedex_Message(LXOSCMessage msg) {

		boolean moreComing = false;
		
		boolean okToProcess = false;
		
		boolean okToRead = false;
		
		// each entry is 12 bytes: channel, subchannel, level
		byte[] data = msg.byteArrayAt(0);
		if (data.length == 0) {
			okToProcess = true;
			resetDictionary();
		} else {
			int nc = data.length / 12;
			// A length that is not a whole number of records, such as 30 bytes, leaves both flags
			// false, so nothing is read or posted.
			if (nc > 0 && (data.length % 12) == 0) {
				okToRead = true;
				okToProcess = true;
			}
		}
		if (okToRead == true) {
			// createDictionary keeps an existing map, which is what lets records from earlier
			// packets of the batch accumulate.
			createDictionary();
			for(int ti=0;ti<data.length;ti+=12) {
				int cn = LXOSCPacketReader.decode_bytes_to_int(data, ti, true);
				if (cn == 0) {
					moreComing = true;
				} else {
					int si = LXOSCPacketReader.decode_bytes_to_int(data, ti+4, true);
					String chstr;
					// Example: channel 12 with subchannel 3 gives the key "12.3"; subchannel 0
					// gives just "12".
					if (si == 0) {
						chstr = Integer.toString(cn);
					} else {
						chstr = Integer.toString(cn) + "." + Integer.toString(si);
					}
					float level = LXOSCPacketReader.decode_ieee_single(data, ti+8, true);
					// A repeated key overwrites the earlier level.
					myDictionary.put(chstr, Float.valueOf(level));
				}
			}
		}
		
		if (okToProcess == true && moreComing == false) {
			EventQueue.invokeLater(new LXChannelDictionaryNotifier(delegate, myDictionary));
			// The posted map now belongs to the notifier; nulling the field makes the next packet
			// build a new map instead of changing this one.
			myDictionary = null;
		}
	}
	
	public void processOSC_eos_Message(LXOSCMessage msg) {
		// Only addresses beginning "/eos/out" are handled; other "eos" messages are ignored.
		if (msg.addressPartAt(0).equals("eos") && msg.addressPartAt(1).equals("out")) {
			if (msg.addressPartAt(2).equals("get")) {
				processOSC_eos_out_get_Message(msg);
			} else if (msg.addressPartAt(2).equals("ping")) {
				// a response to a ping
				System.out.println("EOS OSC ping response received");
			} else if (msg.addressPartAt(2).equals("cmd")) {
				// parse commands from EOS
				processOSC_eos_out_cmd_Message(msg);
			}
		}
	}
	
	public void processOSC_eos_out_get_Message(LXOSCMessage msg) {
		if (msg.addressPatternCount() > 3) {
			if (msg.addressPartAt(3).equals("version")) {
				System.out.println("EOS Version: " + msg.stringAt(0));
				// The version reply starts the patch import by asking for the patch count, whose
				// reply arrives later as a "patch/count" message.
				osc.sendEOSGetPatchCount();
			} else if (msg.addressPartAt(3).equals("patch")) {
				
				processOSC_eos_patch_Message(msg);
			}
		}
	}
	
	/**
	 * Turns a command-line echo of a channel level into a channel notification. Example:
	 * "LIVE:Chan12@50#" loses the "LIVE:" prefix and "#" suffix to give "Chan12@50", then "Chan"
	 * is dropped leaving "12@50", which is split at "@" into channel text "12" and level 50.
	 */
	public void processOSC_eos_out_cmd_Message(LXOSCMessage msg) {
		String cmdstr = msg.stringAt(0);
		cmdstr = CTStringUtil.removeWhiteSpace(cmdstr);
		if (cmdstr.startsWith("LIVE:")) {
			cmdstr = cmdstr.substring(5, cmdstr.length());
			if (cmdstr.endsWith("#")) {
				cmdstr = cmdstr.substring(0, cmdstr.length()-1);
				int atidx = cmdstr.indexOf("@");
				// atidx > 0 rules out a command starting with "@"; the "Chan" test ensures the
				// four characters removed next are that word.
				if (atidx > 0 && cmdstr.startsWith("Chan")) {
					cmdstr = cmdstr.substring(4, cmdstr.length());
					String cmdpreat = CTStringUtil.substringBeforeSeperator(cmdstr, "@");
					if (CTStringUtil.containsNonNumericCharacter(cmdpreat) == false) {
						int channel = XMLObject.safeParseInt(cmdpreat);
						if (channel > 0) {
							
							String cmdpostat = CTStringUtil.substringAfterSeperator(cmdstr, "@");
							
							float level;
							// Keywords map to the ends of the 0-100 scale; any other text goes to
							// safeParseFloat.
							if (cmdpostat.equals("Full")) {
								level = 100.0f;
							} else if (cmdpostat.equals("Out")) {
								level = 0.0f;
							} else {
								level = XMLObject.safeParseFloat(cmdpostat);
							}
							// The channel is passed as the original text; the parsed number only
							// checks that it is positive.
							EventQueue.invokeLater(new LXChannelNotifier(delegate, cmdpreat, level));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs the patch import as a request-reply loop: a "count" reply resets the list and asks for
	 * entry 0, and each entry reply adds an item and asks for the next index until the reply whose
	 * index equals count-1 arrives, which hands the list off. Example: a count of 3 requests
	 * entries 0, 1 and 2, and the reply for index 2 triggers processEOSPatchList.
	 */
	public void processOSC_eos_patch_Message(LXOSCMessage msg) {
		int apc = msg.addressPatternCount();
		if (apc > 4) {
			if (msg.addressPartAt(4).equals("count")) {
				_eosPatchCount = msg.intAt(0);
				System.out.println("EOS Patch Import: " + _eosPatchCount + " entries.");
				patchSyncList().resetList();
				_currentEOSPatchIndex = 0;
				osc.sendEOSGetPatchIndex(_currentEOSPatchIndex);
			} else if (apc == 9 && msg.addressPartAt(6).equals("list")) {
				String chstr = msg.addressPartAt(4);
				String ptstr = msg.addressPartAt(5);
				int addr = msg.intAt(5);
				int ptct = msg.intAt(19);
				int idx = msg.intAt(0);
				patchSyncList().addItem(chstr, ptstr, addr, ptct, idx);
				// Completion is decided by the index carried in the reply, not by
				// _currentEOSPatchIndex.
				if (idx == (_eosPatchCount - 1)) {
					processEOSPatchList();
				} else {
					_currentEOSPatchIndex++;
					if (_currentEOSPatchIndex < _eosPatchCount) {
						osc.sendEOSGetPatchIndex(_currentEOSPatchIndex);
					}
				}
			}
		}
	}
	
	/**
	 * Creates the list on first use, so an import after a hand-off starts with a new list.
	 */
	public LXEOSPatchSyncList patchSyncList() {
		if (_eosPatchSyncList == null) {
			_eosPatchSyncList = new LXEOSPatchSyncList();
		}
		return _eosPatchSyncList;
	}
	
	public void processEOSPatchList() {
		EventQueue.invokeLater(new LXOSCEOSPatchNotifier(delegate, _eosPatchSyncList));
		// The list now belongs to the notifier; clearing the field means the next import gets a
		// new list rather than resetting the one being delivered.
		_eosPatchSyncList = null;
	}
	
	/**
	 * Posts the channel named by the second address part with the float argument scaled by 100, so
	 * 0.75 becomes 75; an empty channel part is ignored.
	 */
	public void processOSC_lxchannel_Message(LXOSCMessage msg) {
		String chstr = msg.addressPartAt(1);
		if (chstr.length() > 0) {
			float lv = msg.floatAt(0) * 100.0f;
			EventQueue.invokeLater(new LXChannelNotifier(delegate, chstr, lv));
		}
	}
	
	/**
	 * Accepts three forms: "/dmx/<address>" with a float level passed as is, "/dmx" with integer
	 * address and 0-255 value arguments, and "/<universe>/dmx/<address>" with a float level.
	 */
	public void processOSC_dmx_Message(LXOSCMessage msg) {
		if (msg.addressPartAt(0).equals("dmx")) {
			if (msg.addressPatternCount() == 2) {
				int address = XMLObject.safeParseInt(msg.addressPartAt(1));
				if (address > 0) {
					EventQueue.invokeLater(new LXOSCDMXNotifier(delegate, address, msg.floatAt(0)));
				}
			} else if (msg.addressPatternCount() == 1 && msg.argumentCount() == 2) {
				int address = msg.intAt(0);
				// Scales the byte value to 0-1: 255 gives 1.0 and 128 about 0.502.
				float level = ((float)msg.intAt(1)) / 255.0f;
				EventQueue.invokeLater(new LXOSCDMXNotifier(delegate, address, level));
			}
		} else if (msg.addressPartAt(1).equals("dmx")) {
			if (msg.addressPatternCount() == 3) {
				int universe = XMLObject.safeParseInt(msg.addressPartAt(0));
				if (universe > 0) {
					int address = XMLObject.safeParseInt(msg.addressPartAt(2));
					if (address > 0) {
						// Folds the universe into one flat address of 512 slots per universe:
						// universe 2, address 10 gives 522.
						address = address + ((universe - 1) * 512);
						EventQueue.invokeLater(new LXOSCDMXNotifier(delegate, address, msg.floatAt(0)));
					}
				}
			}
		}
	}
	
	/**
	 * Each notifier captures its values when posted and calls one delegate method when the event
	 * thread runs it.
	 */
	class LXChannelDictionaryNotifier implements Runnable {
		LXOSCListenerDelegate target;
		Hashtable<String, Float> dict;
		LXChannelDictionaryNotifier(LXOSCListenerDelegate t, Hashtable<String, Float> d) {
			target = t;
			dict = d;
		}
		public void run() {
			target.velvedexReceived(dict);
		}
	}
	
	class LXChannelNotifier implements Runnable {
		LXOSCListenerDelegate target;
		String chstr;
		float level;
		LXChannelNotifier(LXOSCListenerDelegate t, String c, float lv) {
			target = t;
			chstr = c;
			level = lv;
		}
		public void run() {
			target.lxchannelReceived(chstr, level);
		}
	}
	
	class LXOSCDMXNotifier implements Runnable {
		LXOSCListenerDelegate target;
		LXIndexedLevelRef ref;
		LXOSCDMXNotifier(LXOSCListenerDelegate t, int i, float lv) {
			target = t;
			// Wraps level and address into the single LXIndexedLevelRef that the delegate method
			// takes.
			ref = new LXIndexedLevelRef(lv, i);
		}
		public void run() {
			target.lxOSCdmxReceived(ref);
		}
	}

	class LXOSCEOSPatchNotifier implements Runnable {
		LXOSCListenerDelegate target;
		LXEOSPatchSyncList list;
		LXOSCEOSPatchNotifier(LXOSCListenerDelegate t, LXEOSPatchSyncList l) {
			target = t;
			list = l;
		}
		public void run() {
			target.processEOSPatchList(list);
		}
	}
	
	
	
	public void createDictionary() {
		if (myDictionary == null) {
			myDictionary = new Hashtable<String, Float>();
		}
	}
	/**
	 * Replaces any map, discarding a partial batch; used when an empty blob arrives.
	 */
	public void resetDictionary() {
		myDictionary = new Hashtable<String, Float>();
	}
	
}	// end LXOSCListener class
