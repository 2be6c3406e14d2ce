/*
 * Drives the Edit, Arrange and Document menus of a new JLXFrame by clicking their items, then
 * checks the current layer's shape list, the undo state and the title block. Every read of the
 * frame goes through onEDT, so Swing state is touched only on the event thread.
 */
package jlx;

import static jlx.LXPlanRunner.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Test;

public class EditMenuTest {

	/** Clicks the item with this text in the menu bar's menu with that text, as a user would. */
	static void click(JLXFrame f, String menu, String item) throws Exception {
		onEDT(() -> {
			JMenuItem mi = find(f.getJMenuBar(), menu, item);
			assertNotNull(item, mi);
			mi.doClick();
			return null;
		});
	}

	/**
	 * Matches menus and items by their exact visible text and searches only the menu's direct
	 * components, not the items of submenus; it returns null when either is missing, which click
	 * turns into a failed assertion naming the item.
	 */
	static JMenuItem find(JMenuBar bar, String menu, String item) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (bar.getMenu(i) == null || !menu.equals(bar.getMenu(i).getText())) continue;
			for (Component c : bar.getMenu(i).getMenuComponents()) {
				if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
			}
		}
		return null;
	}

	@Test
	public void deleteRemovesTheSelectionAndUndoBringsItBack() throws Exception {
		JLXFrame f = newDocument();
		LXShape s = JLXFrameTest.drawWithTool(f, 3, 100, 100, 200, 200);
		click(f, "Edit", "Select All");
		click(f, "Edit", "Delete");
		// After Delete the current layer is empty and Undo is enabled; Undo must bring back a
		// shape that the layer's contains finds equal to s.
		assertTrue(onEDT(() -> f.document().layers().currentLayer().objects().isEmpty()));
		assertTrue(onEDT(() -> find(f.getJMenuBar(), "Edit", "Undo").isEnabled()));
		click(f, "Edit", "Undo");
		assertTrue(onEDT(() -> f.document().layers().currentLayer().objects().contains(s)));
	}

	@Test
	public void groupJoinsTheSelectedShapesIntoOneGroup() throws Exception {
		JLXFrame f = newDocument();
		LXShape a = JLXFrameTest.drawWithTool(f, 3, 100, 100, 200, 200);
		LXShape b = JLXFrameTest.drawWithTool(f, 3, 300, 100, 400, 200);
		click(f, "Edit", "Select All");
		click(f, "Arrange", "Group");
		onEDT(() -> {
			// Group must replace both shapes with a single LXGroup that holds them.
			assertEquals(1, f.document().layers().currentLayer().objects().size());
			LXGroup g = (LXGroup) f.document().layers().currentLayer().objects().firstElement();
			assertTrue(g.objects().contains(a) && g.objects().contains(b));
			return null;
		});
	}

	@Test
	public void moveForwardAndBackwardMoveAdjacentSelectedShapesTogether() throws Exception {
		JLXFrame f = newDocument();
		LXShape a = JLXFrameTest.drawWithTool(f, 3, 100, 100, 200, 200);
		LXShape b = JLXFrameTest.drawWithTool(f, 3, 150, 150, 250, 250);
		LXShape c = JLXFrameTest.drawWithTool(f, 3, 200, 200, 300, 300);
		// The layer list starts in drawing order, a, b, c; one Move Forward shifts the adjacent
		// pair past c together, giving c, a, b, and a second one leaves that order unchanged
		// because the pair is already at the end.
		select(f, a, b);
		click(f, "Arrange", "Move Forward");
		assertEquals(List.of(c, a, b), order(f));
		click(f, "Arrange", "Move Forward");
		assertEquals(List.of(c, a, b), order(f));
		// The selection is given as b, a, and Move Backward still yields a, b, c, so the pair
		// keeps its layer order, not its selection order.
		select(f, b, a);
		click(f, "Arrange", "Move Backward");
		assertEquals(List.of(a, b, c), order(f));
	}

	static void select(JLXFrame f, LXShape... shapes) throws Exception {
		onEDT(() -> { f.selectionManager().setSelection(new Vector<LXShape>(List.of(shapes))); return null; });
	}

	static List<LXShape> order(JLXFrame f) throws Exception {
		return onEDT(() -> new ArrayList<LXShape>(f.document().layers().currentLayer().objects()));
	}

	@Test
	public void titleBlockAddsATitleBlockToThePlot() throws Exception {
		JLXFrame f = newDocument();
		// A new document has no title block; the menu item must add an LXTitleBlock and leave the
		// frame wanting a save.
		assertNull(onEDT(() -> f.document().layers().existingTitleKeyBlock(true)));
		click(f, "Document", "Title Block");
		assertTrue(onEDT(() -> f.document().layers().existingTitleKeyBlock(true) instanceof LXTitleBlock));
		assertTrue(f.wantsSave());
	}
}
