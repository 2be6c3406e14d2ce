/*
 * Checks commands of the View, Layers, Document, Reports, Window and Key menus, clicked through
 * item, which finds an item by the bundle texts of its menu and its own label. After each click
 * the test checks what it changed: the layer count and the inspector's table, the selection of
 * beams, which objects remain, channel intensities, the zoom, the section tabs, the rows and
 * options of the Channel Hookup report, and the key's entries. Lights come from the tools or from
 * NetworkAndWindowsTest.drawnLight. Modal dialogs are opened with invokeLater and answered with
 * press.
 */
package jlx;

import static jlx.LXPlanRunner.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import CJT.GlobalResource;

public class ViewLayersReportsMenuTest {

	/** The item with the bundle text of key in the menu titled by the bundle text of menuKey. */
	static JMenuItem item(JLXFrame f, String menuKey, String key) {
		for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
			JMenu m = f.getJMenuBar().getMenu(i);
			// Unlike the Window menu helper, this one searches any menu by its bundle title.
			if (!m.getText().equals(GlobalResource.getResource(menuKey))) continue;
			for (int j = 0; j < m.getItemCount(); j++) {
				// getItem gives null for a separator, so those slots are skipped.
				if (m.getItem(j) != null && GlobalResource.getResource(key).equals(m.getItem(j).getText())) return m.getItem(j);
			}
		}
		throw new AssertionError("no menu item " + key);
	}

	static void click(JLXFrame f, String menuKey, String key) throws Exception {
		onEDT(() -> { item(f, menuKey, key).doClick(); return null; });
	}

	@Test
	public void addLayerAddsALayerAfterTheCurrentOne() throws Exception {
		JLXFrame f = newDocument();
		int n = f.document().layers().layers().size();
		click(f, "layersMenuItem", "addLayerItem");
		assertEquals(n + 1, f.document().layers().layers().size());
		// The inspector's layers table must show the new row as well.
		assertEquals(n + 1, (int) onEDT(() -> f.inspector()._layersTableModel.getRowCount()));
	}

	@Test
	public void selectAllBeamsDeleteEmptyObjectsAndClearBeamsAndChannels() throws Exception {
		JLXFrame f = newDocument();
		LXLight a = NetworkAndWindowsTest.drawnLight(f, "1");
		LXLight b = (LXLight) JLXFrameTest.drawWithTool(f, 1, 350, 90, 350, 90);
		// Tool 7 draws two objects; the field editor's text is committed with postActionEvent, and
		// afterwards empty is expected to be removed while filled stays.
		LXShape empty = JLXFrameTest.drawWithTool(f, 7, 100, 300, 100, 300);
		LXShape filled = JLXFrameTest.drawWithTool(f, 7, 100, 400, 100, 400);
		onEDT(() -> {
			f.mainView()._fieldeditor.setText("Upstage");
			f.mainView()._fieldeditor.postActionEvent();
			f.selectionManager().selectShape(a);
			f.selectionManager().selectShape(b);
			return null;
		});
		click(f, "windowMenuItem", "createBeamsItem");
		click(f, "layersMenuItem", "selectAllBeamsItem");
		// Compared as sets, so the selection must hold exactly the two beams in any order.
		assertEquals(new HashSet<Object>(Arrays.asList(a.beam(), b.beam())), new HashSet<Object>(f.selectionManager().selection()));
		click(f, "documentMenuItem", "deleteEmptyObjectsItem");
		Vector<LXShape> objects = f.document().layers().currentLayer().objects();
		assertFalse(objects.contains(empty));
		assertTrue(objects.contains(filled) && objects.contains(a) && objects.contains(b));
		LXChannelTextField cf = onEDT(() -> {
			LXChannelTextField t = new LXChannelTextField(f.document().layers().currentLayer());
			t.setText("1");
			f.document().layers().currentLayer().addObject(t);
			f.document().layers().setLevelForChannel(100, "1");
			// A second channel field without text is added as well.
			f.document().layers().currentLayer().addObject(new LXChannelTextField(f.document().layers().currentLayer()));
			Hashtable<String, Float> levels = new Hashtable<String, Float>();
			levels.put("1", 0.5f);
			// A table mapping channel 1 to 0.5 must set the channel field's intensity to "0.5".
			f.document().velvedexReceived(levels);
			assertEquals("0.5", t.getValueForKey("intensity"));
			return t;
		});
		click(f, "layersMenuItem", "clearBeamsAndChannelsItem");
		assertNull(a.beam());
		// Clearing removes the light's beam and resets the intensity to "0.0".
		assertEquals("0.0", cf.getValueForKey("intensity"));
	}

	@Test
	public void zoomInDoublesTheZoomAndTheFrontSectionOpensAsATab() throws Exception {
		JLXFrame f = newDocument();
		float z = f.mainView().zoom();
		click(f, "viewMenuItem", "zoomInItem");
		// Zoom In doubles the zoom, checked within 0.0001.
		assertEquals(2 * z, f.mainView().zoom(), 0.0001f);
		int tabs = f.tabOrganizer.tabPane().getTabCount();
		click(f, "viewMenuItem", "frontSectionItem");
		LXSectionController c = (LXSectionController) f.tabOrganizer.currentTabContext();
		// The front section opens as a new tab whose controller shows the front section layer;
		// Close Tab brings the count back to its earlier value.
		assertSame(f.document().layers().frontSectionLayer(), c.sectionLayer());
		click(f, "viewMenuItem", "closeTabItem");
		assertEquals(tabs, f.tabOrganizer.tabPane().getTabCount());
	}

	@Test
	public void channelHookupReportListsTheLightsChannels() throws Exception {
		JLXFrame f = newDocument();
		JLXFrameTest.drawWithTool(f, 4, 100, 100, 400, 100);
		LXLight a = (LXLight) JLXFrameTest.drawWithTool(f, 1, 200, 90, 200, 90);
		LXLight b = (LXLight) JLXFrameTest.drawWithTool(f, 1, 300, 90, 300, 90);
		onEDT(() -> { a.setInfoForKey("5", "chan"); b.setInfoForKey("7", "chan"); return null; });
		// Posted with invokeLater because the item opens a modal dialog; the combo box is then
		// taken from the first showing JDialog.
		SwingUtilities.invokeLater(() -> item(f, "reportsMenuItem", "openReportItem").doClick());
		JComboBox<?> combo = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) return combo(w);
			}
			return null;
		});
		onEDT(() -> { combo.setSelectedItem("Channel Hookup"); return null; });
		press("OK");
		LXReportController rc = waitFor(() -> onEDT(() -> f.currentReportController()));
		assertEquals("Channel Hookup", rc.report().title());
		Set<Object> channels = new HashSet<Object>();
		onEDT(() -> {
			JTable t = rc.table();
			// Column 0 of the table model is read as the channel.
			for (int r = 0; r < t.getRowCount(); r++) channels.add(t.getModel().getValueAt(r, 0));
			return null;
		});
		assertTrue(channels.toString(), channels.contains("5") && channels.contains("7"));
		onEDT(() -> {
			LXLightListReport r = (LXLightListReport) rc.report();
			r.setRequiredKey("chan");
			r.setRequiredString("5");
			// The required key and string must survive a round trip through xmlobject and
			// reportWithXMLRoot.
			LXLightListReport again = (LXLightListReport) LXReport.reportWithXMLRoot(r.xmlobject(), f.document());
			assertEquals("chan", again.requiredKey());
			assertEquals("5", again.requiredString());
			// With a field required, the options window must show its Must Match box selected.
			r.setRequiresField(true);
			r.setIgnoreEmptyThree(false);
			return null;
		});
		click(f, "reportsMenuItem", "reportOptionsItem");
		onEDT(() -> {
			LXReportOptionsFrame o = rc._myoptions;
			assertTrue(o._jcbMustMatch.isSelected());
			o.doClose();
			return null;
		});
	}

	static JComboBox<?> combo(java.awt.Container c) {
		for (java.awt.Component cc : c.getComponents()) {
			if (cc instanceof JComboBox) return (JComboBox<?>) cc;
			// Depth-first like editorPane in NetworkAndWindowsTest; the first JComboBox found
			// wins.
			JComboBox<?> found = (cc instanceof java.awt.Container) ? combo((java.awt.Container) cc) : null;
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void removeUnusedEntriesKeepsOnlyTheEntriesInUse() throws Exception {
		JLXFrame f = newDocument();
		LXLight l = (LXLight) JLXFrameTest.drawWithTool(f, 1, 200, 200, 200, 200);
		int n = f.document().key().entries().size();
		click(f, "keyMenuItem", "removeUnusedEntriesItem");
		int m = f.document().key().entries().size();
		// The key must shrink but keep at least one entry, including the drawn light's.
		assertTrue(m < n && m >= 1);
		assertTrue(f.document().key().entries().stream().anyMatch(e -> e.keyID().equals(l.keyID())));
	}
}
