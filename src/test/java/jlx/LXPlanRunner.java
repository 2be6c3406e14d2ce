package jlx;

import java.awt.Container;
import java.awt.Component;
import java.awt.Window;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Starts the program once for the tests, as LXPlan.main does, with a new user folder, and answers
 * its windows as a user would: the licence page is accepted with its own buttons.
 */
public class LXPlanRunner {
	static JLXFrame frame;

	public static synchronized JLXFrame frame() throws Exception {
		if (frame == null) {
			// Set before main runs, so the program starts with an empty user folder.
			System.setProperty("user.home", Files.createTempDirectory("lxplan-home").toString());
			LXPlan.main(new String[0]);
			// Answers the licence page: Done, then Yes.
			press("Done");
			press("Yes");
			// Ready only once the master frame is showing and holds a document.
			frame = waitFor(() -> (JLXFrame.masterFrame != null && JLXFrame.masterFrame.isShowing() && JLXFrame.masterFrame.document() != null) ? JLXFrame.masterFrame : null);
		}
		return frame;
	}

	/** Starts a new empty document in the running frame, dropping what an earlier test left. */
	public static JLXFrame newDocument() throws Exception {
		JLXFrame f = frame();
		// wantsSave is cleared first so doNew does not stop to ask about unsaved changes.
		onEDT(() -> { f.setWantsSave(false); f.doNew(); return null; });
		return f;
	}

	/** Waits for a showing button with this text and presses it, from the event thread. */
	public static void press(String text) throws Exception {
		AbstractButton b = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Only showing windows are searched, depth first, and the first match wins.
				AbstractButton found = w.isShowing() ? button(w, text) : null;
				if (found != null) return found;
			}
			return null;
		});
		// The click is queued, not awaited, so a modal dialog it opens does not block this thread;
		// callers see its effects through waitFor or onEDT.
		SwingUtilities.invokeLater(b::doClick);
	}

	static AbstractButton button(Container c, String text) {
		for (Component cc : c.getComponents()) {
			if (cc instanceof AbstractButton && cc.isShowing() && text.equals(((AbstractButton) cc).getText())) return (AbstractButton) cc;
			AbstractButton found = (cc instanceof Container) ? button((Container) cc, text) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** Polls until the value is neither null nor false; fails after 20 seconds. */
	public static <T> T waitFor(Callable<T> c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			T v = c.call();
			// Boolean false counts as not ready, so predicates can be polled, every 50 ms.
			if (v != null && !Boolean.FALSE.equals(v)) return v;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Runs c on the event thread and returns its result. */
	public static <T> T onEDT(Callable<T> c) throws Exception {
		// invokeAndWait throws when called from the event thread, so c runs directly there.
		if (SwingUtilities.isEventDispatchThread()) return c.call();
		Object[] r = new Object[1];
		Exception[] e = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			// The exception is rethrown on the calling thread with its own type instead of
			// invokeAndWait's wrapper.
			try { r[0] = c.call(); } catch (Exception ex) { e[0] = ex; }
		});
		if (e[0] != null) throw e[0];
		@SuppressWarnings("unchecked") T t = (T) r[0];
		return t;
	}
}
