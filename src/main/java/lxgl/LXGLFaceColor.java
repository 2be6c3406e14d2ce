/*
 * Holds an RGBA color as four floats in the 0–1 range, taken from an AWT Color, four floats or a
 * tokenized face line. When written to the vertex buffer it only sets the buffer's current color
 * and adds no vertices. appendToStringBuffer writes it back as an "FC" line.
 */
package lxgl;

import ALVIDOR.XMLObject;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.util.Vector;

/**
 * Face entry that sets the current drawing color.
*/

public class LXGLFaceColor extends LXGLFace {
	
	/**
	 * Red, green, blue, alpha in that order; allocated by the no-argument constructor, which every
	 * other constructor chains to.
	 */
	float[] _mcolor;

	public LXGLFaceColor ()	{
		super ();
		_mcolor = new float[4];
	}
	
	public LXGLFaceColor (String header) {
		this ();
		setPointsToNull ();
		_valid = setupWithString (header);
	}

	public LXGLFaceColor( Vector<String> arr) {
		this ();
		setPointsToNull ();
		_valid = setupWithVector (arr);
	}
	
	public LXGLFaceColor (Color color) {
		this ();
		_mcolor[0] = (float)color.getRed() /255.0f;
		_mcolor[1] = (float)color.getGreen()/255.0f;
		_mcolor[2] = (float)color.getBlue() /255.0f;
		_mcolor[3] = (float)color.getAlpha()/255.0f;
	}
	
	public LXGLFaceColor (float r, float g, float b, float a) {
		this ();
		_mcolor[0] = r;
		_mcolor[1] = g;
		_mcolor[2] = b;
		_mcolor[3] = a;
	}

	public static LXGLFaceColor faceColorWithColor (Color color) {
		return new LXGLFaceColor (color);
	}

	@Override
	public boolean setupWithVector (Vector<String> arr)	{
		// Token 0 is the tag and tokens 1–4 are r, g, b, a; any other count returns false and
		// leaves the color at its initial zeros.
		if (arr.size() == 5)
		{
			_mcolor[0] = XMLObject.safeParseFloat (arr.elementAt(1));
			_mcolor[1] = XMLObject.safeParseFloat (arr.elementAt(2));
			_mcolor[2] = XMLObject.safeParseFloat (arr.elementAt(3));
			_mcolor[3] = XMLObject.safeParseFloat (arr.elementAt(4));
			return true;
		}
		return false;
	}
	
	@Override
	public void appendToStringBuffer(StringBuffer buffer) 	{
		buffer.append("FC, ");
		buffer.append (_mcolor[0] + ", ");
		buffer.append (_mcolor[1] + ", ");
		buffer.append (_mcolor[2] + ", ");
		buffer.append (Float.toString(_mcolor[3]));
	}
	
	
	public Color color () 	{
		// Scales each component by 255 and truncates, so 0.5 gives 127; components outside 0–1
		// give values the Color constructor rejects with an exception.
		int ir = (int) (255.0f * _mcolor[0]);
		int ig = (int) (255.0f * _mcolor[1]);
		int ib = (int) (255.0f * _mcolor[2]);
		int ia = (int) (255.0f * _mcolor[3]);
		return new Color (ir,ig,ib,ia);
	}
	
	@Override
	public void		findNormal 				() { return; }

	@Override
	public void writeToVertexBuffer(LXGLVertexBuffer vertexBuffer, GL2 gl) {
		vertexBuffer.setCurrentColor (_mcolor);
	}
}
