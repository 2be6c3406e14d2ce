package telsaria;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

public class DXFImporterTest {

	@Test
	public void readsALineEntityWithItsCoordinates() throws Exception {
		String dxf = "0\nSECTION\n2\nHEADER\n9\n$INSUNITS\n70\n1\n0\nENDSEC\n"
			+ "0\nSECTION\n2\nENTITIES\n0\nLINE\n8\n0\n10\n1.5\n20\n2.0\n30\n0.0\n11\n7.25\n21\n3.0\n31\n0.0\n0\nENDSEC\n0\nEOF\n";
		DXFImporter importer = new DXFImporter();
		assertEquals(1, importer.readFile(new BufferedReader(new StringReader(dxf))));
		assertEquals(1, importer.entities().objects().size());
		DXFEntity line = (DXFEntity) importer.entities().objects().firstElement();
		assertEquals("LINE", line.name());
		assertEquals("1.5", line.valueForCode(10));
		assertEquals("7.25", line.valueForCode(11));
		assertEquals("3.0", line.valueForCode(21));
	}
}
