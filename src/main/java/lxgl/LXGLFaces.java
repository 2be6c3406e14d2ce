/*
 * Keeps an ordered list of face entries and builds it from text. addFacesFromString filters
 * characters, splits the text at end-of-line characters and hands each line to
 * LXGLFace.faceWithString; the file and stream readers only load text and feed it into that path.
 * Once loaded, the list can be translated, rotated or subdivided in place and then written entry
 * by entry, in list order, to a vertex buffer. Order matters because entries such as LXGLFaceColor
 * only set the buffer's current color as they are written.
 */
package lxgl;

import com.jogamp.opengl.GL2;

import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import jlx.CTStringUtil;

public class LXGLFaces {
	/**
	 * setFaces installs the given vector without copying it, and addFaces adds references to the
	 * other collection's face objects, so faces can be shared between collections.
	 */
	Vector <LXGLFace>	_faces;
	
	public LXGLFaces () 
	{
		super ();
		_faces = new Vector <LXGLFace>();
	}
	
	public LXGLFaces (String faceString) 
	{
		this ();
		addFacesFromString (faceString);
	}
	
	public void addFacesFromString (String faceString) 
	{
		// cl gathers the kept characters of the current line; comment is set by '#' and cleared at
		// the next end of line, so everything after '#' on a line is ignored.
		StringBuffer cl = new StringBuffer ("");
		boolean comment = false;
		int slen = faceString.length();
		for (int i=0; i<slen; i++) {
			char cc = faceString.charAt(i);
			// At each end of line a non-empty gathered line is parsed; lines that faceWithString
			// cannot turn into a face (null) are dropped, and blank lines are skipped.
			if (CTStringUtil.isEOL (cc)) {
				if (cl.length() > 0) {
					LXGLFace nf = LXGLFace.faceWithString (cl.toString());
					if (nf != null) {
						addFace (nf);
					}
					cl.delete (0, cl.length());
				}
				comment = false;
			} else {	// not an EOL
				if (comment) {
					continue;
				}
				// Only number characters, commas, 'e' and the tag letters Q, T, F, C, V and L are
				// kept; spaces and every other character are dropped before parsing.
				if (CTStringUtil.isNumberCharacter (cc) || (cc == ',') || (cc == 'e')) {
					cl.append (cc);
				} else if ((cc=='#')) {
					comment = true;
				} else if ((cc == 'Q') || (cc == 'T') || (cc == 'F') || (cc == 'C') || (cc=='V') || (cc=='L')) { 
					cl.append (cc);
				}
			}
		}
		// A last line with no trailing end-of-line character is still parsed.
		if (cl.length() > 0) {
			LXGLFace nf = LXGLFace.faceWithString (cl.toString());
			if (nf != null) {
				addFace (nf);
			}
		}
	}
	
	public Vector <LXGLFace> faces () { return _faces; }
	public void setFaces (Vector <LXGLFace> fv) { _faces = fv; }
	
	public void addFace (LXGLFace f) 
	{
		faces().add (f);
	}

	public void addFaces (LXGLFaces fs) 
	{
		faces().addAll (fs.faces ());
	}
	
	public void translateBy (float tx, float ty, float tz) 
	{
		Enumeration <LXGLFace> en = faces().elements();
		while (en.hasMoreElements()) {
			LXGLFace cf = en.nextElement();
			cf.translateBy (tx, ty, tz);
		}
	}

	public void rotateAboutOrigin (float theta) 
	{
		// A zero angle returns at once and leaves every face untouched.
		if (theta == 0.0f) { return; }
		Enumeration <LXGLFace> en = faces().elements();
		while (en.hasMoreElements()) {
			LXGLFace cf = en.nextElement();
			cf.rotateAboutOrigin (theta);
		}
	}

	public void findNormals () 
	{
		Enumeration <LXGLFace> en = faces().elements();
		while (en.hasMoreElements()) {
			LXGLFace cf = en.nextElement();
			cf.findNormal ();
		}
	}
	
	/**
	 * Builds a new list: each quad or triangle is replaced by whatever its divideAndAddToVector
	 * appends (target size, twice the target as a second bound, depth starting at 1, up to
	 * max_recursion); all other entries are copied across in place, so color entries keep their
	 * position.
	 */
	public void divideFaces (int max_recursion, float targetSize) {
		Vector <LXGLFace> narr = new Vector <LXGLFace> ();
		Enumeration <LXGLFace> en = faces().elements();
		while (en.hasMoreElements()) {
			LXGLFace cf = en.nextElement();
                        if (cf instanceof LXGLQuadFace) {
                                ((LXGLQuadFace)cf).divideAndAddToVector(narr,targetSize,2.0f*targetSize,1,max_recursion);
                        } else if (cf instanceof LXGLTriangleFace) {
                                ((LXGLTriangleFace)cf).divideAndAddToVector(narr,targetSize,2.0f*targetSize,1,max_recursion);
                        } else {
                                narr.add(cf);
                        }
		}
		_faces = narr;
	}

	public void writeToVertexBuffer(LXGLVertexBuffer vertexBuffer, GL2 gl) {
		Enumeration <LXGLFace> en = faces().elements();
		while (en.hasMoreElements()) {
			LXGLFace cf = en.nextElement();
			cf.writeToVertexBuffer(vertexBuffer,gl);
		}
	}

	public static LXGLFaces facesWithContentsOfFile (File file) {
		LXGLFaces rfaces = new LXGLFaces();
		rfaces.addFacesFromFile(file.getPath());
		return rfaces;
	}
	
	/**
	 * Errors are printed and swallowed; the whole file is read before any parsing, so a read
	 * failure adds no faces.
	 */
	public void addFacesFromFile (String fn) {
		try {
			String s = readFile(fn);
			addFacesFromString(s);
		} catch (Exception ex) {
			System.out.println("Exception reading faces from file:\n" + ex);
		}
	}

	/**
	 * Reads line by line and ends each line with "\n", so CR/LF line endings reach the parser as
	 * plain LF; the reader is closed in finally even when reading throws.
	 */
	public static String readFile( String fileName ) throws IOException {
	    BufferedReader br = new BufferedReader( new FileReader(fileName) );
	    try {
	        StringBuilder sb = new StringBuilder();
	        String line = br.readLine();

	        while( line != null ) {
	            sb.append( line );
	            sb.append( "\n" );
	            line = br.readLine();
	        }
	        return sb.toString();
	    } finally {
	        br.close();
	    }
	}
	
	public void addFacesFromStream (InputStream instream) {
		try {
			String s = readStream(instream);
			addFacesFromString(s);
		} catch (Exception ex) {
			System.out.println("Exception reading faces from file:\n" + ex);
		}
	}

	public static String readStream( InputStream instream ) throws IOException {
	    BufferedReader br = new BufferedReader( new InputStreamReader(instream) );
	    try {
	        StringBuilder sb = new StringBuilder();
	        String line = br.readLine();
	
	        while( line != null ) {
	            sb.append( line );
	            sb.append( "\n" );
	            line = br.readLine();
	        }
	        return sb.toString();
	    } finally {
	        br.close();
	    }
	}

	/**
	 * Uses only the x and y bounds of a fresh cube space that has been grown by every face.
	 */
	public Rectangle2D.Float extent2DRect() {
		LXGLCubeSpace cs = addToCubeSpace(new LXGLCubeSpace());
		return new Rectangle2D.Float (cs.minx, cs.miny, cs.maxx - cs.minx, cs.maxy - cs.miny);
	}
	
	/**
	 * Grows the given cube space by each face and returns that same object, so several collections
	 * can be accumulated into one extent.
	 */
	public LXGLCubeSpace addToCubeSpace (LXGLCubeSpace cs) {
		Enumeration <LXGLFace> en = _faces.elements();
		while (en.hasMoreElements()) {
			LXGLFace cf = en.nextElement();
			cf.addToCubeSpace (cs);
		}
		return cs;
	}
	
}
