/*
 * Decides, for each pixel of a beam texture, whether the light is blocked. The inputs come from a
 * light's model data: four shutter cuts, an optional shutter rotation, and either a gobo pattern
 * (optionally inverted, inset and rotated) or an oval mask. LXGLBeamTextureWithLight fills in the
 * settings. setTextureDimensions must then run to derive the pixel frames, pattern scale and
 * transforms, because shouldShadowPixel reads those fields and, when shutterRotation is nonzero,
 * uses transforms that are built only there. Each pixel gets LXBEAMTEX_NO_SHADOW, LXBEAMTEX_SHADOW
 * or LXBEAMTEX_OVAL.
 */
package lxgl;

import ALVIDOR.XMLObject;

import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Hashtable;

import jlx.LXGoboEntry;
import jlx.LXLight;

public class LXGLBeamTexture {

	/**
	 * Shutter cuts as fractions of half the texture height (model value divided by 100); 0 leaves
	 * that side open.
	 */
	float 				leftShutter = 0.0f;
	float 				rightShutter = 0.0f;
	float 				topShutter = 0.0f;
	float 				bottomShutter = 0.0f;
	/**
	 * Pixel bounds set by setTextureDimensions; a pixel outside them is shadowed.
	 */
	int   				leftFrame,rightFrame,topFrame,bottomFrame;
	float				rotation = 0.0f;
	float				shutterRotation = 0.0f;
	boolean				useOvalMask = false;
	/**
	 * Width of the oval as a fraction of its height; 1 or more builds no mask.
	 */
	float				ovalPathRatio = 1.0f;
	float				ovalPathRotation = 0.0f;
	GeneralPath			ovalMaskPath = null;
	LXGoboEntry			pattern = null;
	/**
	 * Taken off the pattern width before patternRatio is computed, so a larger inset maps fewer
	 * pattern pixels across the texture.
	 */
	int   			    inset = 0;
	boolean		        invert = false;
	 
	int 				textureWidth;
	int 				textureHeight;
	
	/**
	 * Pattern pixels per texture pixel, plus offsets that put the texture center on the pattern
	 * center.
	 */
	float				patternRatio;
	float				patternFactorX,patternFactorY;
	
	AffineTransform 	transToPatternCoords = null,rotatePatternCoords = null,transFromPatternCoords = null;
	AffineTransform 	transToShutterCoords = null,rotateShutterCoords = null,transFromShutterCoords = null;
	
	public static int LXBEAMTEX_NO_SHADOW = 0;
	public static int LXBEAMTEX_SHADOW = 1;
	public static int LXBEAMTEX_OVAL = 2;
	
	public float	shadowBias = 0.00025f; // -- additional epsilon for texture element considered shadow

	public LXGLBeamTexture() {
	}
	
	/**
	 * Returns null when the light has no model data. Keys l, r, t and b give shutter percentages,
	 * q the pattern rotation and s the shutter rotation. With key p, an oval-mask light gets the
	 * oval and its p value is ignored; otherwise p is the pattern inset. P is read only when p is
	 * absent and gives an inverted pattern. Any value under w raises shadowBias.
	 */
	public static LXGLBeamTexture LXGLBeamTextureWithLight(LXLight lt) {
		Hashtable<String,String> modelDict = lt.modelDataDictionary();
		if (modelDict != null) {
			LXGLBeamTexture nbtex = new LXGLBeamTexture();
			String p = modelDict.get("l");
			if (p != null) {
				nbtex.leftShutter = XMLObject.safeParseFloat(p) / 100.0f;
			}
			p = modelDict.get("r");
			if (p != null) {
				nbtex.rightShutter = XMLObject.safeParseFloat(p) / 100.0f;
			}
			p = modelDict.get("t");
			if (p != null) {
				nbtex.topShutter = XMLObject.safeParseFloat(p) / 100.0f;
			}
			p = modelDict.get("b");
			if (p != null) {
				nbtex.bottomShutter = XMLObject.safeParseFloat(p) / 100.0f;
			}
			p = modelDict.get("q");
			if (p != null) {
				nbtex.rotation = XMLObject.safeParseFloat(p);
			}
			p = modelDict.get("s");
			if (p != null) {
				nbtex.shutterRotation = XMLObject.safeParseFloat(p);
			}
			p = modelDict.get("p");
			if (p != null) {
				if (lt.useOvalBeamMask()) {
					nbtex.useOvalMask = true;
					nbtex.ovalPathRatio = lt.ovalBeamRatio();
					nbtex.ovalPathRotation = lt.ovalBeamRotation();
				} else {
					nbtex.pattern = lt.modelPatternSource().goboEntryForID(lt.goboString());
					nbtex.inset = XMLObject.safeParseInt(p);
				}
			} else {
				p = modelDict.get("P");
				if (p != null) {
					nbtex.pattern = lt.modelPatternSource().goboEntryForID(lt.goboString());
					nbtex.inset = XMLObject.safeParseInt(p);
					nbtex.invert = true;
				}
			}
			p = modelDict.get("w");
			if (p != null) {
				nbtex.shadowBias = 0.0010f;
			}
			return nbtex;
		}
		return null;
	}
		
	/**
	 * Must run after all settings are final and again after a resize. Example, 200x100 with
	 * leftShutter 0.2: adjx = 50, center_y = 50, leftFrame = (int)(50 + 10) = 60, rightFrame =
	 * 150, bottomFrame = 0, topFrame = 100.
	 */
	public void setTextureDimensions(int width,int height) {
		
		textureWidth = width;
		textureHeight = height;
		
		// -- shutter frames are measured within the centered square of the texture
		
		float adjx = (textureWidth - textureHeight) / 2.0f;
		float adjy = 0.0f;
		float center_y = (textureHeight/2.0f);
		float center_x = (textureWidth/2.0f);
		
		leftFrame = (int)(adjx + center_y*leftShutter);
		rightFrame = (int)(textureWidth - adjx - center_y*rightShutter);
		bottomFrame = (int)(adjy + center_y*bottomShutter);
		topFrame = (int)(textureHeight - adjy - center_y*topShutter);
		if (pattern != null) {
			if (pattern.getImage() != null) {
				int patternWidth = pattern.patternWidth();
				int patternHeight = pattern.patternHeight();
				float patternCenterX = (patternWidth/2.0f);
				float patternCenterY = (patternHeight/2.0f);
				// Example: pattern width 256, inset 56 and height 100 give a ratio of 2.0. With
				// center_x 100, patternFactorX = 128 - 200 = -72, so texture x 100 samples pattern
				// x 128.
				patternRatio = ((float)patternWidth - inset) / textureHeight;
				// -- compute factors on center
				patternFactorX = patternCenterX - center_x*patternRatio;
				patternFactorY = patternCenterY - center_y*patternRatio;
			
				// The pattern transforms are set only for a nonzero rotation; shouldShadowPixel
				// tests rotatePatternCoords for null.
				if (rotation != 0.0f) {
					rotatePatternCoords = AffineTransform.getRotateInstance(Math.toRadians(rotation));
					transToPatternCoords = AffineTransform.getTranslateInstance(-patternCenterX,-patternCenterY);
					transFromPatternCoords = AffineTransform.getTranslateInstance(patternCenterX,patternCenterY);
				}
			}		
		} else
		if (useOvalMask) {
			createOvalPathWithWidth(width,height);
		}
		if (shutterRotation != 0.0f) {
			rotateShutterCoords = AffineTransform.getRotateInstance(Math.toRadians(shutterRotation));
			transToShutterCoords = AffineTransform.getTranslateInstance(-center_x,-center_y);
			transFromShutterCoords = AffineTransform.getTranslateInstance(center_x,center_y);			
		}
	}

	/**
	 * Builds nothing when the ratio is 1 or more, and the mask is then never applied. The oval is
	 * as tall as the texture and ratio times as wide, centered like the shutter square.
	 */
	public void createOvalPathWithWidth(int width,int height) {
		if (ovalPathRatio < 1.0) {
			float pathWidth = height * ovalPathRatio;
			float pathHeight = height;
			Ellipse2D.Float r = new Ellipse2D.Float((width-pathWidth)/2.0f,0.0f,pathWidth,pathHeight);
			GeneralPath p = new GeneralPath();
			p.append(r,true);
			if (ovalPathRotation != 0.0f) {
				// Moves the center to the origin, rotates, then moves it back, so the oval turns
				// in place; changing the order would swing it about the corner.
				AffineTransform att = AffineTransform.getTranslateInstance(-width/2.0,-pathHeight/2.0);
				AffineTransform atf = AffineTransform.getTranslateInstance(width/2.0,pathHeight/2.0);
				AffineTransform atr = AffineTransform.getRotateInstance(Math.toRadians(ovalPathRotation));
				p.transform(att);
				p.transform(atr);
				p.transform(atf);
			}
			ovalMaskPath = p;
		}
	}
	
	/**
	 * The shutters are tested first, so a pixel they cut is SHADOW whatever the pattern holds.
	 * With a shutter rotation, the pixel is turned about the texture center before it is compared
	 * with the frames; pattern and oval tests use the unturned x and y.
	 */
	int shouldShadowPixel(int x,int y) {
		if (shutterRotation == 0.0f) {
			if (x < leftFrame) return LXBEAMTEX_SHADOW;
			if (x > rightFrame) return LXBEAMTEX_SHADOW;
			if (y < bottomFrame) return LXBEAMTEX_SHADOW;
			if (y > topFrame) return LXBEAMTEX_SHADOW;
		} else {
			Point2D.Float pt = new Point2D.Float(x,y);
			transToShutterCoords.transform(pt,pt);
			rotateShutterCoords.transform(pt,pt);
			transFromShutterCoords.transform(pt,pt);
			if (pt.x  < leftFrame) return LXBEAMTEX_SHADOW;
			if (pt.x  > rightFrame) return LXBEAMTEX_SHADOW;
			if (pt.y  < bottomFrame) return LXBEAMTEX_SHADOW;
			if (pt.y  > topFrame) return LXBEAMTEX_SHADOW;
		}
		// patternRatio stays 0 when no pattern image was found, and is 0 or less when inset is at
		// least the pattern width; in both cases the pattern is skipped.
		if (pattern != null  && patternRatio > 0.0f) {
			int px = (int)Math.floor((patternRatio*x) + patternFactorX);
			int py = (int)Math.floor((patternRatio*y) + patternFactorY);
			if (rotatePatternCoords != null) {
				Point2D.Float ppt = new Point2D.Float(px,py);
				transToPatternCoords.transform(ppt,ppt);
				rotatePatternCoords.transform(ppt,ppt);
				transFromPatternCoords.transform(ppt,ppt);
				px = (int)ppt.x;
				py = (int)ppt.y;
			}
			if (invert) {
				if (!pattern.shadowAt(px,py)) return LXBEAMTEX_SHADOW;
			} else {
				if (pattern.shadowAt(px,py)) return LXBEAMTEX_SHADOW;
			}
		} else {
			if (useOvalMask && ovalMaskPath != null) {
				// Returned as its own code rather than SHADOW.
				if (!ovalMaskPath.contains(x,y)) return LXBEAMTEX_OVAL;
			}
		}

		return LXBEAMTEX_NO_SHADOW;
	}
	
}
