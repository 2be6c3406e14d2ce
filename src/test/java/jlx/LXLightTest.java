/*
 * Exercises LXLight in a document made fresh by newDocument. The tests cover an XML round trip of
 * a light and a copy of a symbol, info keys that change with the key entry's kind, retyping lights
 * from the symbol palette, and hanging lights on named positions when they are placed or dragged.
 * They also check the flags of a strip light's alt beam and the parsing of colour strings. Checks
 * that touch the document run inside onEDT. The palette test posts its click with invokeLater,
 * answers the question with press and polls with waitFor until both lights carry the new entry.
 */
package jlx;

import static jlx.LXPlanRunner.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

import ALVIDOR.XMLObject;

public class LXLightTest {

	/** A new light of the key entry with this id, as the light tool makes it. */
	static LXLight newLight(JLXFrame f, String keyID) {
		LXKey key = f.document().key();
		// The symbol is selected before the light is constructed, since, as the light tool does,
		// the light takes its entry from the key's selected symbol.
		key.setIndexOfSelectedSymbol(key.entries().indexOf(key.entryWithKeyID(keyID)));
		LXLight l = new LXLight(f.document().layers().currentLayer(), f.inspector());
		f.document().layers().currentLayer().addObject(l);
		return l;
	}

	@Test
	public void xmlRoundTripKeepsBoundsFocusAndInfoTextFields() throws Exception {
		JLXFrame f = newDocument();
		onEDT(() -> {
			LXLight l = newLight(f, "E26");
			l.setLocation(120f, 80f);
			l.setInfoForKey("7", "chan");
			l.setInfoStringForKey("10'", "foc_z");
			l.addInfoTextFieldForKey("chan");
			// The copy is rebuilt from the light's XML by the generic LXShape factory, so the cast
			// also checks that the factory builds a light for this element.
			LXLight copy = (LXLight) LXShape.shapeWithXMLObject(l.xmlobject(), f.document().layers().currentLayer());
			assertEquals(l.bounds(), copy.bounds());
			assertEquals(l.info().get("foc_z"), copy.info().get("foc_z"));
			// Only the count of info text fields is compared here; the next line checks that the
			// channel field's text is the chan value 7.
			assertEquals(l.fields().fields().size(), copy.fields().fields().size());
			assertEquals("7", copy.fields().fieldForKey("chan").text());
			assertEquals("E26", copy.keyID());
			// Two points with y 0 and y 10; the symbol made by the copy constructor must report
			// exactly the same minY and maxY as the parsed one, with a delta of 0.
			String points = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<symbol>\n<points>\n<pt>\n<op>0</op>\n<x>0</x>\n<y>0</y>\n</pt>\n<pt>\n<op>1</op>\n<x>5</x>\n<y>10</y>\n</pt>\n</points>\n</symbol>\n";
			LXSymbol symbol = new LXSymbol(XMLObject.readXML(new ByteArrayInputStream(points.getBytes(StandardCharsets.UTF_8)), null));
			LXSymbol symbolCopy = new LXSymbol(symbol);
			assertEquals(symbol.minY(), symbolCopy.minY(), 0f);
			assertEquals(symbol.maxY(), symbolCopy.maxY(), 0f);
			return null;
		});
	}

	@Test
	public void infoKeysFollowTheKindOfTheKeyEntry() throws Exception {
		JLXFrame f = newDocument();
		onEDT(() -> {
			LXLight l = newLight(f, "MS");
			// The MS entry's kind gives the light an mpan key, and an unset chan reads as an empty
			// string rather than null.
			assertTrue(l.hasInfoKey("mpan"));
			assertEquals("", l.infoForKey("chan"));
			l.setInfoForKey("5", "chan");
			l.setKeyID("E26");
			// setKeyID alone only changes the ID; connectKeyEntry is what rebuilds the info keys
			// for E26, dropping mpan while keeping the chan value 5 set earlier.
			l.connectKeyEntry();
			assertFalse(l.hasInfoKey("mpan"));
			assertEquals("5", l.infoForKey("chan"));
			// The id info key reports the entry's key ID.
			assertEquals("E26", l.infoForKey("id"));
			// After the entry's kind is set to the database's cmers kind and reconnected, the
			// entry has no mixtype and chan is still an info key.
			l.keyEntry().setKind(f.document().databaseManager().kindForID("cmers"));
			l.connectKeyEntry();
			assertNull(l.keyEntry().objectForKey("mixtype"));
			assertTrue(l.hasInfoKey("chan"));
			return null;
		});
	}

	@Test
	public void aPaletteSymbolRetypesTheSelectedLightsAndLightsPlacedOrDraggedOntoNamedPositionsAreHung() throws Exception {
		JLXFrame f = newDocument();
		// Tool 1 draws a light with a press and release at one point, here (200,300) and
		// (300,300).
		LXLight a = (LXLight) JLXFrameTest.drawWithTool(f, 1, 200, 300, 200, 300);
		LXLight b = (LXLight) JLXFrameTest.drawWithTool(f, 1, 300, 300, 300, 300);
		EditMenuTest.click(f, "Edit", "Select All");
		LXKeyEntry e = f.document().key().entryWithKeyID("F6");
		LXSymbolPalettePanel pp = f.inspector().symbolsPanel().symbolPanel();
		Rectangle r = pp.rectangleForIndex(f.document().key().entries().indexOf(e));
		// The click is posted with invokeLater rather than run inside onEDT, because it raises a
		// Yes/No question that press answers from this thread; a synchronous call would wait on
		// the dialog.
		SwingUtilities.invokeLater(() -> pp.dispatchEvent(new MouseEvent(pp, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1)));
		press("Yes");
		waitFor(() -> onEDT(() -> a.keyEntry() == e && b.keyEntry() == e));
		// Tool 4 draws a position from (100,100) to (400,100); the light placed at (250,100) lies
		// on it, so it takes hang from the position's pname and gets num 1.
		LXPosition p = (LXPosition) JLXFrameTest.drawWithTool(f, 4, 100, 100, 400, 100);
		onEDT(() -> { p.setInfoStringForKey("1ST ELEC", "pname"); return null; });
		LXLight l = (LXLight) JLXFrameTest.drawWithTool(f, 1, 250, 100, 250, 100);
		onEDT(() -> {
			assertSame(p, l.position());
			assertEquals("1ST ELEC", l.infoForKey("hang"));
			assertEquals("1", l.infoForKey("num"));
			return null;
		});
		LXPosition q = (LXPosition) JLXFrameTest.drawWithTool(f, 4, 100, 200, 250, 200);
		// Two positions at y 200 split at x 250 and x 260: light a at x 200 falls on 2ND ELEC (100
		// to 250), and light b at x 300 falls on 3RD ELEC (260 to 400).
		LXPosition s = (LXPosition) JLXFrameTest.drawWithTool(f, 4, 260, 200, 400, 200);
		onEDT(() -> {
			q.setInfoStringForKey("2ND ELEC", "pname");
			s.setInfoStringForKey("3RD ELEC", "pname");
			f.selectionManager().deselectAllSendChange(true);
			f.selectionManager().selectShape(a);
			f.selectionManager().selectShape(b);
			f.toolbar().selectToolAtIndex(0);
			// With the select tool (index 0), dragging from y 300 to y 200 moves both selected
			// lights 100 units in y, onto the new positions.
			JLXFrameTest.drag(f.mainView(), 200, 300, 200, 200);
			assertEquals("2ND ELEC", a.infoForKey("hang"));
			assertEquals("3RD ELEC", b.infoForKey("hang"));
			assertSame(s, b.position());
			return null;
		});
	}

	@Test
	public void aStripLightsAltBeamKeepsItsOwnCreationFlags() throws Exception {
		JLXFrame f = newDocument();
		onEDT(() -> {
			LXLight l = newLight(f, "S3");
			// The entry's abm value is set before createBeam so the beam is built with it.
			l.keyEntry().setObjectForKey("20", "abm");
			f.document().viewSettings().setShouldShowAltBeamPaths(true);
			// a beam plane at the lamps' height, which the section drawing reads from the flags
			f.document().viewSettings().setBeamPlane(l.locationForBeam().z());
			l.createBeam();
			// The flags must be non-zero, and the alt beam must have the same flags as the main
			// path.
			assertTrue(l.beam().pathCreationFlags() > 0);
			assertEquals(l.beam().pathCreationFlags(), l.beam().altPathCreationFlags());
			return null;
		});
	}

	@Test
	public void colourStringsKeepAlphaAndRejectOtherText() {
		Color c = new Color(10, 20, 30, 40);
		// Alpha 40 must come back after stringWithColor and colorWithString, so the string has to
		// carry alpha; an opaque colour also round-trips, and text that is not a colour gives
		// null.
		assertEquals(c, LXColorEntry.colorWithString(LXColorEntry.stringWithColor(c)));
		assertEquals(Color.RED, LXColorEntry.colorWithString(LXColorEntry.stringWithColor(Color.RED)));
		assertNull(LXColorEntry.colorWithString("not a colour"));
	}
}
