package jlx;

import static jlx.LXPlanRunner.*;
import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class LXLightTest {

	/** A new light of the key entry with this id, as the light tool makes it. */
	static LXLight newLight(JLXFrame f, String keyID) {
		LXKey key = f.document().key();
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
			LXLight copy = (LXLight) LXShape.shapeWithXMLObject(l.xmlobject(), f.document().layers().currentLayer());
			assertEquals(l.bounds(), copy.bounds());
			assertEquals(l.info().get("foc_z"), copy.info().get("foc_z"));
			assertEquals(l.fields().fields().size(), copy.fields().fields().size());
			assertEquals("7", copy.fields().fieldForKey("chan").text());
			assertEquals("E26", copy.keyID());
			return null;
		});
	}

	@Test
	public void infoKeysFollowTheKindOfTheKeyEntry() throws Exception {
		JLXFrame f = newDocument();
		onEDT(() -> {
			LXLight l = newLight(f, "MS");
			assertTrue(l.hasInfoKey("mpan"));
			assertEquals("", l.infoForKey("chan"));
			l.setInfoForKey("5", "chan");
			l.setKeyID("E26");
			l.connectKeyEntry();
			assertFalse(l.hasInfoKey("mpan"));
			assertEquals("5", l.infoForKey("chan"));
			assertEquals("E26", l.infoForKey("id"));
			return null;
		});
	}

	@Test
	public void colourStringsKeepAlphaAndRejectOtherText() {
		Color c = new Color(10, 20, 30, 40);
		assertEquals(c, LXColorEntry.colorWithString(LXColorEntry.stringWithColor(c)));
		assertEquals(Color.RED, LXColorEntry.colorWithString(LXColorEntry.stringWithColor(Color.RED)));
		assertNull(LXColorEntry.colorWithString("not a colour"));
	}
}
