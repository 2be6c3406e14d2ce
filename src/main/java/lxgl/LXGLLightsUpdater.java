package lxgl;

import java.awt.EventQueue;

import jlx.LXDocument;

/**
 * Polls the document on a background thread started by the constructor. The updates themselves run
 * on the AWT event thread.
 */
public class LXGLLightsUpdater implements Runnable {
	LXDocument document;
	public boolean updating;
	public boolean needsUpdate;
	public Thread updateThread;
	
	public LXGLLightsUpdater(LXDocument doc) {
		updating = true;
		needsUpdate = true;
		document = doc;
		updateThread = new Thread(this);
		updateThread.start();
	}

	@Override
	public void run() {
		while (updating) {
			if (document.modelNeedsUpdate()) {
				try {
					// invokeAndWait blocks until the update finishes, so the next check never
					// overlaps a running update.
					EventQueue.invokeAndWait(new myUpdate());
				} 
	    		catch (Exception e) { System.out.println("model update thread exception"); e.printStackTrace(); }
			}
			else {				
				try { Thread.sleep(100); } catch (InterruptedException e) {}
			}
		}
		updateThread = null;
	}

	/**
	 * Blocks until run clears updateThread, polling every 100 ms. An interrupt stops the wait
	 * early. On the event thread it returns without waiting, since the poller may be waiting on it.
	 */
	public void stopUpdating() {
		updating = false;
		if (EventQueue.isDispatchThread()) return;
		while (updateThread != null) {
			try { Thread.sleep(100); } catch (InterruptedException ex) { break; }
		}
	}


	class myUpdate implements Runnable  {
		public myUpdate() {}
		public void run() {
			try {
				document.doModelUpdate();
			} 
    		catch (Exception e) { System.out.println("model update thread exception"); e.printStackTrace(); }
		}
	}

}
