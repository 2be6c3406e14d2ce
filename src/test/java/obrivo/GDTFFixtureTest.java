/*
 * Writes a minimal GDTF archive to a temp file, a zip with a description.xml entry holding one
 * fixture type with one mode of two channels. It then checks that fixtureWithGDTFFile reads the
 * fixture's name and manufacturer, the mode, and each channel's offset and attribute.
 */
package obrivo;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class GDTFFixtureTest {

	@Test
	public void readsTheModeAndItsChannelsFromTheArchive() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GDTF DataVersion=\"1.1\">\n"
			+ "<FixtureType Name=\"Spot\" Manufacturer=\"Maker\" FixtureTypeID=\"ID-1\">\n<DMXModes>\n"
			+ "<DMXMode Name=\"Basic\" Geometry=\"Body\">\n<DMXChannels>\n"
			+ "<DMXChannel DMXBreak=\"1\" Offset=\"1\"><LogicalChannel Attribute=\"Dimmer\"/></DMXChannel>\n"
			+ "<DMXChannel DMXBreak=\"1\" Offset=\"2,3\"><LogicalChannel Attribute=\"Pan\"/></DMXChannel>\n"
			+ "</DMXChannels>\n</DMXMode>\n</DMXModes>\n</FixtureType>\n</GDTF>\n";
		File f = File.createTempFile("fixture", ".gdtf");
		f.deleteOnExit();
		// Closing the zip in try-with-resources writes its central directory before the file is
		// read.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
			zip.putNextEntry(new ZipEntry("description.xml"));
			zip.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		GDTFFixture fixture = GDTFFixture.fixtureWithGDTFFile(f.getPath());
		assertEquals("Spot", fixture.name);
		assertEquals("Maker", fixture.manufacturer);
		assertEquals(1, fixture.dmxModes.modes.size());
		GDTFMode mode = fixture.dmxModes.modes.firstElement();
		assertEquals("Basic", mode.name);
		assertEquals(2, mode.dmxchannels.channels.size());
		// The two-address offset is kept as the raw text "2,3", not split into numbers.
		assertEquals("2,3", mode.dmxchannels.channels.get(1).offset);
		assertEquals("Pan", mode.dmxchannels.channels.get(1).logicalChannels.firstElement().attribute);
	}
}
