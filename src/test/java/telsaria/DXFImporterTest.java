/*
 * Reads a text DXF from a reader and a binary DXF from a file, and checks that the LINE entity
 * keeps its group values as text. readFile on a reader returns a count of entities, 1 here, while
 * readFile on a file returns a boolean.
 */
package telsaria;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class DXFImporterTest {

	@Test
	public void readsALineEntityWithItsCoordinates() throws Exception {
		// Text DXF alternates group-code lines and value lines; a HEADER section comes before
		// ENTITIES.
		String dxf = "0\nSECTION\n2\nHEADER\n9\n$INSUNITS\n70\n1\n0\nENDSEC\n"
			+ "0\nSECTION\n2\nENTITIES\n0\nLINE\n8\n0\n10\n1.5\n20\n2.0\n30\n0.0\n11\n7.25\n21\n3.0\n31\n0.0\n0\nENDSEC\n0\nEOF\n";
		DXFImporter importer = new DXFImporter();
		assertEquals(1, importer.readFile(new BufferedReader(new StringReader(dxf))));
		assertEquals(1, importer.entities().objects().size());
		DXFEntity line = (DXFEntity) importer.entities().objects().firstElement();
		assertEquals("LINE", line.name());
		// Values come back exactly as written, so "1.5" is not reformatted.
		assertEquals("1.5", line.valueForCode(10));
		assertEquals("7.25", line.valueForCode(11));
		assertEquals("3.0", line.valueForCode(21));
	}

	@Test
	public void readsABinaryFileWithGroupCodesAbove127() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The 22-byte binary DXF sentinel: "AutoCAD Binary DXF", CR LF, then 0x1A and a NUL.
		out.writeBytes("AutoCAD Binary DXF\r\n\u001a\0".getBytes(StandardCharsets.ISO_8859_1));
		pair(out, 0, "SECTION");
		pair(out, 2, "ENTITIES");
		pair(out, 0, "LINE");
		pair(out, 8, "0");
		pair(out, 10, 1.5);
		pair(out, 11, 7.25);
		// 230 is above 127, so its single code byte would read as negative if taken as a signed
		// Java byte; it must still come back under code 230.
		pair(out, 230, 1.0);
		pair(out, 0, "ENDSEC");
		pair(out, 0, "EOF");
		File f = File.createTempFile("binary", ".dxf");
		Files.write(f.toPath(), out.toByteArray());
		DXFImporter importer = new DXFImporter();
		assertTrue(importer.readFile(f));
		DXFEntity line = (DXFEntity) importer.entities().objects().firstElement();
		assertEquals("7.25", line.valueForCode(11));
		assertEquals("1.0", line.valueForCode(230));
	}

	static void pair(ByteArrayOutputStream out, int code, Object value) {
		// Each pair is one code byte, since write keeps the low 8 bits, then either NUL-terminated
		// UTF-8 text or an 8-byte little-endian double.
		out.write(code);
		if (value instanceof String) {
			out.writeBytes(((String) value).getBytes(StandardCharsets.UTF_8));
			out.write(0);
		} else {
			out.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble((Double) value).array());
		}
	}
}
