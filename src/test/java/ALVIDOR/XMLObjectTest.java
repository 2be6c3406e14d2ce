/*
 * Checks that XMLObject reads a small document, and that writing it back with XMLString and
 * reading that text again keeps the same idents, attribute values and text.
 */
package ALVIDOR;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XMLObjectTest {

	@Test
	public void readsAndWritesBackTheSameElements() throws Exception {
		// The layer's attributes come back as child objects named name and label, and the escaped
		// quote and ampersand must be decoded both on the first read and after the round trip.
		String text = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lxplot>\n<layer name=\"Lights\" label=\"12&quot; pipe\">\n<shape>\n<x>12.5</x>\n<text>A &amp; B</text>\n</shape>\n</layer>\n</lxplot>\n";
		XMLObject root = XMLObject.readXML(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null);
		XMLObject again = XMLObject.readXML(new ByteArrayInputStream(root.XMLString(null, false).getBytes(StandardCharsets.UTF_8)), null);
		// Both trees get the same assertions, so anything lost in writing shows up in again.
		for (XMLObject xo : new XMLObject[] { root, again }) {
			assertEquals("lxplot", xo.getIdent());
			XMLObject layer = xo.oneChildWithIdent("layer");
			assertEquals("Lights", layer.oneChildWithIdent("name").getData());
			assertEquals("12\" pipe", layer.oneChildWithIdent("label").getData());
			XMLObject shape = layer.oneChildWithIdent("shape");
			// With a delta of 0 the parsed value must be exactly 12.5, which a float holds
			// exactly.
			assertEquals(12.5f, shape.oneChildWithIdent("x").getFloatData(), 0f);
			assertEquals("A & B", shape.oneChildWithIdent("text").getData());
		}
	}
}
