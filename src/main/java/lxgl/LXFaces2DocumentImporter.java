/*
 * Reads a faces file and adds its contents to the document on a new layer named "imported faces".
 * Color entries set the fill color for the faces after them. Vector-line entries become 3D lines,
 * scaled and moved into world coordinates. Every other face becomes a double-sided face shape in
 * the current color. A face is skipped unless it is larger than minSize along at least one axis;
 * when the importer is used directly rather than through importFacesFromFile, facesfile and
 * minSize must be set before importFaces.
 */
package lxgl;

import java.awt.Color;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import jlx.LXDocument;
import jlx.LXFaceShape;
import jlx.LXLayer;
import jlx.LXLine3d;
import jlx.LXPoint3d;

/**
	LXFaces2DocumentImporter imports list of faces from a Faces file into the current document.
	
*/

public class LXFaces2DocumentImporter {

	public LXDocument doc;
	public File facesfile;
	/**
	 * Compared through isLargerThan, so with 0 only faces with zero extent on every axis are
	 * dropped.
	 */
	public float minSize; // -- faces not larger than this are skipped
	
	public LXFaces2DocumentImporter(LXDocument d) {
		doc = d;
	}
	
	/**
	 * Scales the endpoints by sfactor before moving them by op, so op is not scaled; the z of each
	 * end is set apart from its 2D point.
	 */
	public void add3DLineFromPoints(LXPoint3d a,LXPoint3d b,LXLayer cl,LXPoint3d op,float sfactor) {
		LXPoint3d ap = new LXPoint3d(a);
		LXPoint3d bp = new LXPoint3d(b);
		ap.scale(sfactor);
		bp.scale(sfactor);
		ap = LXPoint3d.translatePoint(ap,op);
		bp = LXPoint3d.translatePoint(bp,op);
		LXLine3d newline = new LXLine3d(cl);
		newline.setStart(ap.point2d());
		newline.setEnd(bp.point2d());
		newline.setStartZ(ap.z());
		newline.setEndZ(bp.z());
		newline.setIsVector(true);
		cl.addObject(newline);
	}

	public void importFaces() {
		LXGLFaces faces = LXGLFaces.facesWithContentsOfFile(facesfile);
		if (faces != null) {
			// create a new layer for imported faces
			LXLayer cl = new LXLayer(doc.layers());
			cl.setName("imported faces");
			doc.layers().addLayer(cl);
			// compute factors for scaling, positioning
			LXPoint3d op = new LXPoint3d(doc.world().origin(),0.0);
			float scaleFactor = doc.world().lxglScaleConversionFactor();
			// -- iterate through the faces, add each
			Color ccolor = Color.white;
			try {
				Enumeration<LXGLFace> en = faces.faces().elements();
				while (en.hasMoreElements()) {
					LXGLFace f = en.nextElement();
					if (f instanceof LXGLFaceColor) {
						ccolor = ((LXGLFaceColor)f).color();
					} else
					if (f instanceof LXGLVectorLine) {
						if (f.isLargerThan(minSize)) {
							Vector<LXPoint3d> vertices = f.vertexPoints();
							if (vertices != null) {
								// Only the first two vertices of a vector line are used.
								add3DLineFromPoints(vertices.elementAt(0),vertices.elementAt(1),cl,op,scaleFactor);
							}
						}
					} else {
						if (f.isLargerThan(minSize)) {
							LXFaceShape nfs = new LXFaceShape(f,ccolor,cl);
							cl.addObject(nfs);
							nfs.doubleSided = true;
							nfs.repaint();
						}
					}
				}
				// -- adjust world view to match imported contents
				doc.expandDocumentSizeToMatchContents();
			} catch (Exception e) {
				// An exception ends the loop, but faces added before it stay on the layer.
				e.printStackTrace();
			}
			// Runs whether or not the loop threw, but only when the file produced a faces object.
			doc.frame().inspector().documentChange();
		}
	}
	
	public static void importFacesFromFile(File file,LXDocument doc) {
		LXFaces2DocumentImporter importer = new LXFaces2DocumentImporter(doc);
		importer.facesfile = file;
		importer.minSize = 0.0f;
		importer.importFaces();
	}

}
