/*
 * Builds a plot with one 3D shape and one light with beams, exports it to a COLLADA file and
 * checks that the text holds a mesh and a spot light.
 */
package jlx;

import static jlx.LXPlanRunner.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ColladaExportTest {

	@Test
	public void aPlotWithAFaceAndALightBeamExportsBothToCollada() throws Exception {
		JLXFrame f = newDocument();
		File dae = File.createTempFile("plot", ".dae");
		// Drawing and export run on the event thread; tool 2 with 3D drawing on must give an
		// LXShape3d, and tool 1 with a zero-size drag gives the light.
		onEDT(() -> {
			f.setShouldDraw3DObjects(true);
			assertTrue(JLXFrameTest.drawWithTool(f, 2, 100, 100, 180, 160) instanceof LXShape3d);
			f.setShouldDraw3DObjects(false);
			LXLight l = (LXLight) JLXFrameTest.drawWithTool(f, 1, 200, 200, 200, 200);
			f.selectionManager().selectShape(l);
			f.selectionManager().createBeams();
			assertTrue(f.document().layers().hasBeams());
			f.document().writeFacesToColladaFile(dae.getPath(), null);
			return null;
		});
		// The substring checks cover the geometry library, its float array, a spot element and a
		// light instance in the scene.
		String text = Files.readString(dae.toPath());
		assertTrue(text, text.contains("<library_geometries>"));
		assertTrue(text.contains("<float_array"));
		assertTrue(text.contains("<spot>"));
		assertTrue(text.contains("<instance_light"));
	}
}
