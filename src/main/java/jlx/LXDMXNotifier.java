/*
 * Runs on the AWT event dispatch thread to apply one queued DMX message to the layer manager, then
 * releases the input queue so that it can post the next message.
 */
package jlx;

import java.awt.EventQueue;

public class LXDMXNotifier implements Runnable {

	LXDMXReceivedMessage dmxMessage;
	LXDMXInputQueue manager;
	
	public LXDMXNotifier (LXDMXInputQueue mgr, LXDMXReceivedMessage msg) {
		manager = mgr;
		dmxMessage = msg;
	}
	
    public void run() {
        manager.layers().readFromDMXMessage(dmxMessage);
        // Called only after the layers have read the message, so the input queue cannot post
        // another message before this one is applied.
        manager.stopWaitingForEventQueue();
    }
    
    public static void notifyDMXMessageReceived (LXDMXReceivedMessage msg, LXDMXInputQueue iq) {
    	EventQueue.invokeLater(new LXDMXNotifier(iq, msg)); 
    } 	
}
