/*
 * Drives the shared frame the way a user would. drawWithTool selects a toolbar tool and dispatches
 * a press, drag and release on the main view, then returns the single shape added to the current
 * layer. only finds the one shape of an exact class. The tests cover startup after the licence is
 * accepted, saving and reopening a plot, and the prompt on close.
 */
package jlx;

import static jlx.LXPlanRunner.*;
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import org.junit.Test;

public class JLXFrameTest {

	/** Draws with the toolbar's tool as a user drags on the plan. */
	static LXShape drawWithTool(JLXFrame f, int tool, int x1, int y1, int x2, int y2) throws Exception {
		return onEDT(() -> {
			LXView v = f.mainView();
			// The count is taken before the drag so the assert proves exactly one shape was added;
			// lastElement assumes new shapes are appended.
			int before = f.document().layers().currentLayer().objects().size();
			f.toolbar().selectToolAtIndex(tool);
			drag(v, x1, y1, x2, y2);
			Vector<LXShape> objects = f.document().layers().currentLayer().objects();
			assertEquals(before + 1, objects.size());
			return objects.lastElement();
		});
	}

	/** Presses at (x1, y1), drags to (x2, y2) and releases there, on the event thread. */
	static void drag(LXView v, int x1, int y1, int x2, int y2) {
		// dispatchEvent delivers each event straight to the view in order; the release carries no
		// modifier mask because the button is up by then.
		v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
		v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, x2, y2, 1, false, MouseEvent.BUTTON1));
		v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
	}

	static <T> T only(Class<T> c, JLXFrame f) {
		T found = null;
		for (LXShape s : f.document().layers().currentLayer().objects()) {
			// The class must match exactly, so subclasses are not counted; a second match fails
			// assertNull.
			if (s.getClass() == c) {
				assertNull(found);
				found = c.cast(s);
			}
		}
		assertNotNull(found);
		return found;
	}

	@Test
	public void startOpensTheWindowWithANewDocumentAfterTheLicenceIsAccepted() throws Exception {
		JLXFrame f = frame();
		assertTrue(f.isShowing());
		assertNotNull(f.getProperty("License_Accepted"));
		assertNotNull(f.document().key());
		assertFalse(f.document().key().entries().isEmpty());
		assertFalse(JLXFrame.hasFeatures());
	}

	@Test
	public void aSavedPlotReopensWithItsObjectsAndInfoValues() throws Exception {
		JLXFrame f = newDocument();
		LXPosition p = (LXPosition) drawWithTool(f, 4, 100, 100, 400, 100);
		LXLight l = (LXLight) drawWithTool(f, 1, 250, 90, 250, 90);
		LXTextField t = (LXTextField) drawWithTool(f, 7, 100, 300, 100, 300);
		File file = File.createTempFile("plot", ".lxxplot");
		onEDT(() -> {
			p.setInfoForKey("1st Electric", "pname");
			l.setInfoForKey("12", "chan");
			l.setInfoForKey("R02", "color");
			t.setText("Upstage");
			f.setDocumentFile(file);
			// Reopening the same file replaces the document, so the checks below look shapes up
			// with only() instead of reusing p, l and t.
			assertTrue(f.doSave());
			f.openFile(file);
			return null;
		});
		assertEquals("1st Electric", only(LXPosition.class, f).infoForKey("pname"));
		LXLight l2 = only(LXLight.class, f);
		assertEquals("12", l2.infoForKey("chan"));
		assertEquals("R02", l2.infoForKey("color"));
		// The light keeps its key id and uuid across the save and reload.
		assertEquals(l.keyID(), l2.keyID());
		assertEquals(l.uuid(), l2.uuid());
		assertEquals("Upstage", only(LXTextField.class, f).text());
		assertFalse(f.wantsSave());
	}

	@Test
	public void closeAsksFirstWhenThereAreUnsavedChanges() throws Exception {
		JLXFrame f = newDocument();
		drawWithTool(f, 3, 100, 100, 200, 200);
		LXDocument doc = f.document();
		assertTrue(f.wantsSave());
		// doClose is queued on the event thread because it prompts, and press answers the prompt
		// from this thread.
		javax.swing.SwingUtilities.invokeLater(f::doClose);
		press("Cancel");
		// An empty call on the event thread waits until the queued Cancel click has been handled.
		onEDT(() -> null);
		assertSame(doc, f.document());
		javax.swing.SwingUtilities.invokeLater(f::doClose);
		press("No");
		// After No, the unsaved drawing is dropped and a new document replaces the old one.
		waitFor(() -> onEDT(() -> f.document() != doc));
		assertFalse(f.wantsSave());
		assertTrue(f.document().layers().currentLayer().objects().isEmpty());
	}
}
