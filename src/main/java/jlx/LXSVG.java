/*
 * Builds SVG markup as XMLObject trees, and CSS-like style strings, from Java2D paths, text,
 * fonts, colors, shapes, groups and whole documents. It also produces ETC color values and the
 * standard ETC symbol file names and sizes. Low-level helpers feed the larger builders:
 * svgSymbolFromPath calls svgPathFromPath twice, svgFromTextLines calls svgFromText once per line,
 * and the style builders share the fill and stroke color helpers. The symbol builders move their
 * input to the origin in place, so the caller's path or group is changed afterwards. Apart from
 * its public static constants and scalar fields, the class keeps no state.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.Vector;

// Static utility class for creating path, style, and XML strings for use in SVG
// XML and output streams.

public class LXSVG {

	public static int ETC_DONT_REPLACE_BLACK = 0;
	public static int ETC_REPLACE_BLACK_INVERT = 1;
	public static int ETC_REPLACE_BLACK_GRAY = 2;
	
	public static final int ETC_SYMBOL_MODE_EXPORT = 0;
	public static final int ETC_SYMBOL_MODE_EXPORT_USB = 1;
	public static final int ETC_SYMBOL_MODE_STANDARD = 2;
	public static final int ETC_SYMBOL_MODE_STANDARD_MAC = 3;

	public static float ETC_SCALAR = 4.0f;
	public static float LINE_HEIGHT_SCALAR = 1.25f;
	
	/**
	 * Walks the path's segments in order and writes each one as an absolute SVG command, with its
	 * points in Float.toString form and single spaces between them. For example, a unit square
	 * becomes "M 0.0 0.0 L 1.0 0.0 L 1.0 1.0 Z". The coordinate array holds six floats because a
	 * cubic segment returns three points. An empty path gives an empty d attribute.
	 */
	public static XMLObject svgPathFromPath( GeneralPath path, String style ) {
		XMLObject root = new XMLObject( "path" );
		StringBuffer sb = new StringBuffer();
		
		PathIterator pit = path.getPathIterator( null );
		float[] coords = new float[6];
		int seg;
		
		boolean first = true;
		while ( pit.isDone() == false ) {
			seg = pit.currentSegment( coords );
			
			// The first flag keeps a leading space off the data, so commands are joined by exactly
			// one space.
			if ( first ) {
				first = false;
			} else {
				sb.append( " " );
			}
			
			if ( seg == PathIterator.SEG_MOVETO ) {
				sb.append( "M " + Float.toString( coords[0] ) + " " + Float.toString( coords[1] ) ); 
			} else if ( seg == PathIterator.SEG_LINETO ) {
				sb.append( "L " + Float.toString( coords[0] ) + " " + Float.toString( coords[1] ) ); 
			} else if ( seg == PathIterator.SEG_QUADTO ) {
				sb.append( "Q " + Float.toString( coords[0] ) + " " + Float.toString( coords[1] ) ); 
				sb.append( " " + Float.toString( coords[2] ) + " " + Float.toString( coords[3] ) ); 
			} else if ( seg == PathIterator.SEG_CUBICTO ) {
				sb.append( "C " + Float.toString( coords[0] ) + " " + Float.toString( coords[1] ) ); 
				sb.append( " " + Float.toString( coords[2] ) + " " + Float.toString( coords[3] ) ); 
				sb.append( " " + Float.toString( coords[4] ) + " " + Float.toString( coords[5] ) ); 
			} else if ( seg == PathIterator.SEG_CLOSE ) {
				sb.append( "Z" );
			}

			pit.next();
		}
		
		root.addAttributeChild( "d", sb.toString() );
		root.addAttributeChild( "style", style );
		
		return root;
		
	}

	public static XMLObject svgFromText( String tstr,
											Point2D.Float atPoint,
											float rotation,
											String style ) {
		
		XMLObject sroot = new XMLObject( "text" );
		
		sroot.addAttributeChild("x", atPoint.x );
		sroot.addAttributeChild("y", atPoint.y );
		
		// A zero rotation skips the transform attribute. Otherwise rotate(angle, cx, cy) turns the
		// text around its own anchor, printed with six decimals: rotation 90 at (10, 20) gives
		// rotate(90.000000, 10.000000, 20.000000).
		if ( rotation != 0.0f ) {
			Formatter formatter = new Formatter();
			sroot.addAttributeChild("transform",
					"rotate(" +
					formatter.format( "%f, %f, %f", 
									rotation,
									atPoint.x,
									atPoint.y ) +
					")" );
			formatter.close();
		}

		sroot.addAttributeChild( "style", style );
		
		// The string becomes the element's character data, not an attribute.
		sroot.setData( tstr );
		
		return sroot;
		
	}
	
	// With multiple lines and no rotation, the lines are stacked upward so that
	// the last line sits at the given point. With a rotation, the lines are placed
	// from the last to the first, stepping along the rotated direction.
	public static XMLObject svgFromTextLines( Vector<String> lines, 
												float lineHeight,
												Point2D.Float atPoint,
												float rotation,
												String style ) {

		int numberOfLines = lines.size();
		
		if ( numberOfLines > 1 ) {

			// A copy, so stepping pt never moves the caller's atPoint.
			Point2D.Float pt = new Point2D.Float( atPoint.x, atPoint.y );
			
			XMLObject root = new XMLObject( "g" );

			if ( rotation == 0.0f ) {
				
				// The first line starts (numberOfLines-1) line heights above the point, and each
				// later line steps down by one. With 3 lines, lineHeight 12 and y 100, the lines
				// sit at 76, 88 and 100.
				pt.y -= (numberOfLines-1)*lineHeight;
				
				Enumeration<String> en = lines.elements();
				while ( en.hasMoreElements() ) {
					String line = en.nextElement();
					XMLObject textOb = svgFromText( line, pt, rotation, style );
					root.adoptChild( textOb );
					pt.y += lineHeight;
				}
				
			} else {
				
				// Iterates from the last line to the first. The last line is placed at atPoint,
				// and each earlier one lineHeight further along the direction that GraphicUtil
				// derives from 180 minus the rotation.
				for ( int i = numberOfLines; i > 0; i-- ) {
					
					String line = lines.elementAt(i-1);
					XMLObject textOb = svgFromText( line, pt, rotation, style );
					root.adoptChild( textOb );
					pt = GraphicUtil.pointFromStartWithLengthDirection( pt, lineHeight, GraphicUtil.normalizeDegrees( 180.0f - rotation ) );
					
				}
			}
			
			return root;
			
		} else if ( lines.firstElement() != null ) {
			
			// A single line is emitted as a bare text element, without the g wrapper.
			return svgFromText( lines.firstElement(), atPoint, rotation, style );
			
		}
		
		// Reached only when the single element is null. An empty vector never gets here, because
		// firstElement throws NoSuchElementException.
		return null;
		
	}
	
	/**
	 * Uses the shape's own stroke width; the two-argument form lets a caller pass a different
	 * width.
	 */
	public static String shapeStyleString( LXShape shape ) {
		return LXSVG.shapeStyleString( shape, shape.strokeWidth() );
	}

	/**
	 * Gives e.g.
	 * "fill:#ff0000;stroke:#000000;stroke-width:3.0;stroke-linecap:round;stroke-linejoin:round". A
	 * shape with no fill starts with "fill:none", and a shape with no stroke gets no stroke part
	 * at all.
	 */
	public static String shapeStyleString( LXShape shape, float strokeWidth ) {

		StringBuffer sb = new StringBuffer();
		
		if ( shape.drawFill() == true ) {
			sb.append( LXSVG.fillStringWithColor( shape.fillColor() ) );
		} else {
			sb.append( "fill:none" );
		}
		
		if ( shape.drawStroke() == true ) {
			// The semicolons on both sides join the stroke part to the fill before it and the
			// stroke-width after it. With a translucent color, the stroke string already carries
			// its own inner semicolon before stroke-opacity.
			sb.append( ";" + LXSVG.strokeStringWithColor( shape.strokeColor() ) + ";" );
			Formatter formatter = new Formatter();
			// %2.1f keeps one decimal, so 3 becomes "3.0" and 0.75 becomes "0.8".
			sb.append( "stroke-width:" + formatter.format( "%2.1f", strokeWidth ) + ";" );
			formatter.close();
			sb.append( "stroke-linecap:round;stroke-linejoin:round" );
		}
		
		return sb.toString();

	}
	
	/**
	 * Outline style used when exporting ETC symbols. The stroke width
	 * is rounded to whole pixels.
	 */
	public static String shapeOutlineStyleString( LXShape shape ) {
		
		StringBuffer sb = new StringBuffer();
		
		// The result starts with ';' and has no fill part, so it is appended after a fill
		// declaration such as the output of shapeBaseStyleString.
		sb.append( ";" + LXSVG.strokeStringWithColor( shape.strokeColor() ) + ";" );
		
		// Math.round rounds half up: 2.5 gives 3, and 0.4 gives 0, which writes stroke-width:0.
		int sw = Math.round( shape.strokeWidth() );
		sb.append( "stroke-width:" + Integer.toString( sw ) + ";" );
		
		sb.append( "stroke-linecap:round;stroke-linejoin:round" );
		
		return sb.toString();
	}
	
	/**
	 * Only the fill color is used; drawFill is not checked here, unlike in shapeStyleString.
	 */
	public static String shapeBaseStyleString( LXShape shape ) {
		return LXSVG.fillStringWithColor( shape.fillColor() );
	}

	public static String colorToHex( Color c ) {
		
		// OR-ing in 0xff000000 forces an 8-digit hex string, so substring(2) leaves exactly six
		// RGB digits. Opaque red gives ffff0000 and then "#ff0000".
		String cstr = Integer.toHexString( c.getRGB() | 0xff000000 );
		String chexstr = "#" + cstr.substring(2);
		
		// Add the alpha portion.
		int calpha = c.getAlpha();
		// Alpha below 255 is appended as two hex digits, padded with a zero: red with alpha 10
		// gives "#ff00000a".
		if ( calpha < 255 ) {
			String castr = Integer.toHexString( calpha );
			if ( castr.length() < 2 ) {
				castr = "0" + castr;
			}
			castr = castr.substring( castr.length()-2 );
			chexstr += castr;
		}

		return chexstr;

	}

	/**
	 * Uses the same RGB extraction as colorToHex, but alpha below 255 becomes a separate
	 * stroke-opacity with two decimals. For example, red with alpha 128 gives "stroke:#ff0000;
	 * stroke-opacity:0.50".
	 */
	public static String strokeStringWithColor( Color c ) {
		
		String cstr = Integer.toHexString( c.getRGB() | 0xff000000 );
		String chexstr = "stroke:#" + cstr.substring(2);
		
		// Add the alpha portion.
		int calpha = c.getAlpha();
		if ( calpha < 255 ) {
			float falpha = calpha/255.0f;
			Formatter formatter = new Formatter();
			String rs = chexstr + "; stroke-opacity:" + formatter.format( "%3.2f", falpha );
			formatter.close();
			return rs;
		}

		return chexstr;

	}
	
	/**
	 * Builds a new Font with the mapped family and the same style. The size is cast to int, so
	 * 10.7 points becomes 10.
	 */
	public static Font replaceJavaFont( Font font ) {
		
		float fsize = font.getSize2D();
		int fstyle = font.getStyle();
		
		String fn = replaceJavaFont( font.getFamily() );
		
		return new Font( fn, fstyle, (int) fsize );
		
	}
	
	public static String replaceJavaFont( String fontName ) {

		// Replace fonts that have no clear SVG translation with fonts in the current graphics
		// that do.

        String fn = fontName;
        
		// Matching is exact and case-sensitive. Dialog is mapped like SansSerif, and every other
		// family name passes through unchanged.
		if ( fn.equals( "SansSerif" )) {
            fn = GraphicUtil.sansSerifFontNameInCurrentGraphics();
        } else if ( fn.equals( "Serif" )) {
        	fn = GraphicUtil.serifFontNameInCurrentGraphics();
        } else if ( fn.equals( "Dialog" )) {
        	fn = GraphicUtil.sansSerifFontNameInCurrentGraphics();
        }
		
		return fn;

	}
	
	/**
	 * Emits fill, family, optional bold and italic, and size, each ending in a semicolon. A bold
	 * 12-point font ends with "font-weight:bold;font-size:12.0px;". The color goes through
	 * fillStringWithColor, so a translucent color also adds fill-opacity.
	 */
	public static String styleStringWithFont( Font font, Color color ) {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append( LXSVG.fillStringWithColor( color ) + ";" );
		
        String fn = replaceJavaFont( font.getFamily() );

		sb.append( "font-family:" + fn + ";" );
		if ( (font.getStyle() & Font.BOLD) != 0 ) {
			sb.append( "font-weight:bold;" );
		}
		if ( (font.getStyle() & Font.ITALIC) != 0 ) {
			sb.append( "font-style:italic;" );
		}
		
		Formatter formatter = new Formatter();
		sb.append( "font-size:" + formatter.format( "%3.1f", font.getSize2D() ) + "px;" );
		formatter.close();
		
		return sb.toString();
	}
	
	/**
	 * Same form as strokeStringWithColor, using fill and fill-opacity. An opaque color gives just
	 * "fill:#" plus six hex digits.
	 */
	public static String fillStringWithColor( Color c ) {
		
		String cstr = Integer.toHexString( c.getRGB() | 0xff000000 );
		String chexstr = "fill:#" + cstr.substring(2);
		
		// Add the alpha portion.
		int calpha = c.getAlpha();
		if ( calpha < 255 ) {
			float falpha = calpha/255.0f;
			Formatter formatter = new Formatter();
			String rs = chexstr + "; fill-opacity:" + formatter.format( "%3.2f", falpha );
			formatter.close();
			return rs;
		}
		
		return chexstr;

	}
	
	public static String colorToETC( Color c ) {
		
		// getRGB packs alpha into the top byte, so opaque colors are negative ints. The unsigned
		// decimal form of opaque red, 0xffff0000, is "4294901760".
		int rgbi = c.getRGB();
			
		return Integer.toUnsignedString( rgbi );

	}
	
	public static String colorToETC( Color c, int replaceBlack ) {
		
		int rgbi = c.getRGB();
		
		// Any mode above ETC_DONT_REPLACE_BLACK turns replacement on. Only exactly opaque black
		// (0xff000000) is swapped; translucent black and near-black pass through.
		if ( replaceBlack > ETC_DONT_REPLACE_BLACK ){
			// Check for black.
			if ( rgbi == 0xff000000 ) {
				// The GRAY mode picks one fixed string; INVERT and any other positive mode fall to
				// the else branch.
				if ( replaceBlack == ETC_REPLACE_BLACK_GRAY ) {
					return "4282926162";
				} else {
					return "4294967295";
				}
			}
		}
		
		return Integer.toUnsignedString( rgbi );

	}
	
	public static String colorToETCSigned( Color c ) {
		
		int rgbi = c.getRGB();
			
		// Writes the same packed value as colorToETC, but as a signed int, so opaque red gives
		// "-65536".
		return Integer.toString( rgbi );
    
	}
	
	public static String colorToETCSigned( Color c, int replaceBlack ) {
		
		int rgbi = c.getRGB();
		
		if ( replaceBlack > ETC_DONT_REPLACE_BLACK ){
			// Check for black.
			if ( rgbi == 0xff000000 ) {
				if ( replaceBlack == ETC_REPLACE_BLACK_GRAY ) {
					// These are the signed forms of the two strings in colorToETC, so both
					// encodings give the same bits.
					return "-12041134";
				} else {
					return "-1";
				}
			}
		}
			
		return Integer.toString( rgbi );

    }
	
	// Moves the path to the origin and wraps it as an ETC symbol with a base
	// and an outline group. The given path is transformed in place.
	public static XMLObject svgSymbolFromPath( GeneralPath path, String id ) {

		XMLObject root = new XMLObject( "svg" );
		
		root.addAttributeChild( "id", id );
		
		// getBounds returns the enclosing integer rectangle. The shift is therefore by whole
		// units, and width and height are written like "65.0".
		Rectangle br = path.getBounds();

		double tx = br.getX();
		double ty = br.getY();

		String bw = Float.toString( (float) br.getWidth() );
		String bh = Float.toString( (float) br.getHeight() );

		AffineTransform at = new AffineTransform();
		at.translate( -tx, -ty );

		// Must come before the svgPathFromPath calls, so the path data starts at the origin and
		// fits the viewBox.
		path.transform( at );

		root.addAttributeChild( "xmlns", "http://www.w3.org/2000/svg" );
		root.addAttributeChild( "xmlns:svg", "http://www.w3.org/2000/svg" );
		root.addAttributeChild( "version", "1.1" );

		root.addAttributeChild( "x", "0" );
		root.addAttributeChild( "y", "0" );
		root.addAttributeChild( "width", bw );
		root.addAttributeChild( "height", bh );
		root.addAttributeChild( "viewBox", "0 0 " + bw + " " + bh );

		XMLObject xg = new XMLObject( "g" );
		xg.addAttributeChild( "id", "etc_symbol_base" );
		String baseStyle = "fill:#294663";
		
		// The same path data appears twice: filled in the base group and stroked in the outline
		// group. The outline is painted over the base because it is added later.
		xg.adoptChild( LXSVG.svgPathFromPath( path, baseStyle ) );
			
		root.adoptChild( xg );

		xg = new XMLObject( "g" );
		xg.addAttributeChild( "id", "etc_symbol_outline" );
		String outlineStyle = "fill:none;stroke:#ffffff;stroke-width:1;stroke-linecap:round;stroke-linejoin:round";
					
		xg.adoptChild( LXSVG.svgPathFromPath( path, outlineStyle ) );
			
		root.adoptChild( xg );
		
		return root;

	}
	
	// Scales the group's size by the given factor, keeping its origin.
	public static LXGroup prepareGroup( LXGroup group, float scale ) {

		Rectangle gr = group.bounds();
		Rectangle grs = new Rectangle( gr );
		
		// Only width and height change, rounded to whole units, while x and y stay the same. For
		// example, 40x20 at scale 1.5 becomes 60x30.
		grs.width = Math.round( scale*grs.width );
		grs.height = Math.round( scale*grs.height );
		
		// The group is changed in place, and the same object is returned.
		group.scaleObjectFromRectToRect( gr, grs );
		
		return group;
	}
	
	public static XMLObject svgSymbolFromGroup( LXGroup g, float scale, String id ) {
		
		XMLObject root = new XMLObject( "svg" );
		
		root.addAttributeChild( "id", id );
		
		// Scales g in place first, then reads the bounds again, because scaling changed the size.
		LXGroup group = prepareGroup( g, scale );
		
		Rectangle gr = group.bounds();
		
		double tx = gr.getX();
		double ty = gr.getY();

		String bw = Float.toString( (float) gr.getWidth() );
		String bh = Float.toString( (float) gr.getHeight() );

		// Shifting the group to the origin before svgXMLBase and svgXMLOutline lines their output
		// up with the viewBox. g stays moved afterwards.
		group.offsetLocation( (float) -tx, (float) -ty );
		
		root.addAttributeChild( "xmlns", "http://www.w3.org/2000/svg" );
		root.addAttributeChild( "xmlns:svg", "http://www.w3.org/2000/svg" );
		root.addAttributeChild( "version", "1.1" );

		root.addAttributeChild( "x", "0" );
		root.addAttributeChild( "y", "0" );
		root.addAttributeChild( "width", bw );
		root.addAttributeChild( "height", bh );
		root.addAttributeChild( "viewBox", "0 0 " + bw + " " + bh );
		
		XMLObject xg = group.svgXMLBase();
		// The id attribute is added to the group element the shape returns, after that element is
		// built.
		xg.addAttributeChild( "id", "etc_symbol_base" );
		
		root.adoptChild( xg );
		
		xg = group.svgXMLOutline();
		xg.addAttributeChild( "id", "etc_symbol_outline" );
		
		root.adoptChild( xg );

		return root;
		
	}

	public static XMLObject svgFromDocument( LXDocument doc ) {

		XMLObject root = new XMLObject( "svg" );
		
		// The world's integer size sets both the canvas size and the viewBox, so one user unit
		// maps to one pixel.
		String bw = Integer.toString( doc.world().size().width );
		String bh = Integer.toString( doc.world().size().height );

		root.addAttributeChild( "xmlns", "http://www.w3.org/2000/svg" );
		root.addAttributeChild( "xmlns:svg", "http://www.w3.org/2000/svg" );
		// Unlike the symbol builders, the document root also declares the xlink namespace.
		root.addAttributeChild( "xmlns:xlink", "http://www.w3.org/1999/xlink" );

		root.addAttributeChild( "version", "1.1" );

		root.addAttributeChild( "x", "0" );
		root.addAttributeChild( "y", "0" );
		root.addAttributeChild( "width", bw );
		root.addAttributeChild( "height", bh );
		root.addAttributeChild( "viewBox", "0 0 " + bw + " " + bh );
		
		// The layers append their own SVG elements under root.
		doc.layers().addSVGToXML( root );

		return root;

	}

	public static String stdETCSymbolPathForKind( String kstr ) {
		
		// Kind keys match exactly and are case-sensitive. Several kinds share one file, and any
		// unlisted key falls back to the last file name; a null key throws NullPointerException.
		if ( kstr.equals( "fres" ) ) {
			return "002_Fresnel.svg";
		} else if ( kstr.equals("ers" ) ) {
			return "009_Source_4.svg";
		} else if ( kstr.equals("zers" ) ) {
			return "012_Source_4_LED_Zoom.svg";
		} else if ( kstr.equals("par" ) ) {
			return "000_Par_Can.svg";
		} else if ( kstr.equals("fl" ) ) {
			return "004_Multi_Par.svg";
		} else if ( kstr.equals("strip" ) ) {
			return "004_Multi_Par.svg";
		} else if ( kstr.equals("mover" ) ) {
			return "006_Moving_Wash.svg";
		} else if ( kstr.equals("cmymvr" ) ) {
			return "006_Moving_Wash.svg";
		} else if ( kstr.equals("led7" ) ) {
			return "005_Selador.svg";
		} else if ( kstr.equals("led7s" ) ) {
			return "004_Multi_Par.svg";
		} else if ( kstr.equals("cmers" ) ) {
			return "011_Source_4_LED.svg";
		} else if ( kstr.equals("cmzers" ) ) {
			return "012_Source_4_LED_Zoom.svg";
		}
		
		return "016_ColorSource_CYC_Hang.svg";
	}
	
	public static Dimension stdETCSymbolSizeForKind( String kstr ) {
		
		// Uses the same keys as stdETCSymbolPathForKind, so a new kind needs an entry in both.
		// Each call returns a new Dimension that the caller may change.
		if ( kstr.equals( "fres" ) ) {
			return new Dimension( 65, 86 );
		} else if ( kstr.equals("ers" ) ) {
			return new Dimension( 50, 180 );
		} else if ( kstr.equals("zers" ) ) {
			return new Dimension( 66, 204 );
		} else if ( kstr.equals("par" ) ) {
			return new Dimension( 58, 88 );
		} else if ( kstr.equals("fl" ) ) {
			return new Dimension( 180, 101 );
		} else if ( kstr.equals("strip" ) ) {
			return new Dimension( 180, 101 );
		} else if ( kstr.equals("mover" ) ) {
			return new Dimension( 108, 158 );
		} else if ( kstr.equals("cmymvr" ) ) {
			return new Dimension( 108, 158 );
		} else if ( kstr.equals("led7" ) ) {
			return new Dimension( 137, 72 );
		} else if ( kstr.equals("led7s" ) ) {
			return new Dimension( 180, 101 );
		} else if ( kstr.equals("cmers" ) ) {
			return new Dimension( 56, 184 );
		} else if ( kstr.equals("cmzers" ) ) {
			return new Dimension( 59, 221 );
		}
		
		return new Dimension( 54, 53 );
	}
}
