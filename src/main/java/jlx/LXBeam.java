/*
 * Models a light's beam as a drawable shape: a plan footprint where the beam cone meets the view's
 * beam plane, an optional alternate field, and a shutter clip region, plus a triangular profile
 * for section views. createPath builds all three through the static beamPath, which reports the
 * case it took in the shared static cflags; callers copy that value right after each call. draw
 * fills the footprints inside the shutter clip and strokes them unclipped. Section drawing
 * rebuilds a plan footprint to get its bounds, then passes them to the section overload of
 * beamPath. The class also estimates illumination at a point, exports lights to Collada and LXGL,
 * and maps inspector keys onto the light's focus data.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

import lxgl.LXColladaExporter;
import lxgl.LXGLLight;
import lxgl.LXGLLights;

/**
 * The inherited path holds the main beam field; the fields below hold the alternate field, the
 * shutter clip, and the case flags of each footprint.
 */
public class LXBeam extends LXPathShape
{
	/**
	 * The light whose beam this is; most methods dereference it without a null check, so it must
	 * be set before any path is built.
	 */
	LXLight _light;
	/**
	 * Multiplies the beam color in setFillColorWithLightColor and the candela in
	 * illuminationAtPoint; the inspector shows it as a percentage, so 1.0 reads as "100.0".
	 */
	float _level = 1.0f;
	GeneralPath _altpath;
	/**
	 * When non-null, fills of both footprints are clipped to this shutter region.
	 */
	GeneralPath _clippath;
	/**
	 * cflags value copied after the main path was built; pathForDrawingBeamInSection rebuilds at
	 * focus height when it is nonzero.
	 */
	int _path_flags;
	int _alt_path_flags;

	/**
	 * Scratch result of the most recent beamPath call, shared by every beam, so it must be read
	 * before any other beamPath call replaces it.
	 */
	static int cflags;

	/**
	 * Each bit is added to cflags at most once per call, so the additions act as a bitwise OR.
	 */
	static final int NO_PLANE_INTERPOLATION = 0x01; // creation flags
	static final int PLANE_IGNORED = 0x02; // creation flags
	static final int TRIANGULAR_PATH = 0x04; // creation flags

	/**
	 * Request bits for beamPath; ALT and CLIP may be combined, as the alternate section path does.
	 */
	static final int LXBEAM_MAKE_FIELD = 0x00;
	static final int LXBEAM_MAKE_ALT = 0x01;
	static final int LXBEAM_MAKE_CLIP = 0x02;


	/**
	 * The superclass receives the light's layer; no path exists until createPath or update runs.
	 */
	public LXBeam(LXLight l)
	{
		super(l.layer());
		setLight(l);
	}

	public LXLight light()
	{ return _light;}

	public void setLight(LXLight l)
	{ _light = l;}

	public GeneralPath altPath()
	{ return _altpath;}

	public void setAltPath(GeneralPath p)
	{ _altpath = p;}

	public GeneralPath clipPath()
	{ return _clippath;}

	public void setClipPath(GeneralPath p)
	{ _clippath = p;}

	public int pathCreationFlags()
	{ return _path_flags;}

	public void setPathCreationFlags(int pf)
	{ _path_flags = pf;}

	public int altPathCreationFlags()
	{ return _alt_path_flags;}

	public void setAltPathCreationFlags(int pf)
	{ _alt_path_flags = pf;}

	public float level()
	{ return _level;}

	/**
	 * Tests only the plan x and y of the point, first against the main footprint and then against
	 * the alternate one, and returns 0 when neither contains it. Both branches compute the same
	 * value: the full transmission-weighted candela times the level, rounded to an int. For
	 * example, 1000 cd at level 0.5 gives 500.
	 */
	public float illuminationAtPoint(LXPoint3d pt3, int options)
	{
		GeneralPath p = path();
		float lv = level();
		if ((p != null) && p.contains(pt3.x(), pt3.y()))
		{
			int cd = (int) Math.round(candelaModifiedByTransmission(1.0f, 0.0f) * lv);
			return calculateIllumination(light().locationForBeam(), pt3, cd, options, this.document());
		}
		p = altPath();
		if ((p != null) && p.contains(pt3.x(), pt3.y()))
		{
			int cd = (int) Math.round(candelaModifiedByTransmission(1.0f, 0.0f) * lv);
			return calculateIllumination(light().locationForBeam(), pt3, cd, options, this.document());
		}
		return 0.0f;
	}

	/**
	 * Recolors the fill for the new level before repainting, so the repaint shows the new color.
	 */
	public void setLevel(float lv)
	{
		_level = lv;
		setFillColorWithLightColor();
		repaint();
	}

	/**
	 * Entry point used by setValueForKey for the "intensity" key.
	 */
	public void setMyLevel(float lv)
	{
		setLevel(lv);
	}

	/**
	 * Builds the plan footprint where the beam meets the horizontal plane at height bp, with lp as
	 * the light, fp as the focus, and dc adding a connector line from the light's plan location.
	 * Returns null when CLIP is requested and the light has no model data, or when the plane is
	 * level with the light and the horizontal fallback is turned off or the beam is too shallow.
	 * The result is an ellipse for the field, a rectangle for the shutter clip, or a wedge for
	 * near-horizontal beams.
	 */
	public static GeneralPath beamPath(LXPoint3d lp, LXPoint3d fp, LXLight light, int flags, double bp, boolean dc)
	{
		// cflags is reset on every call, so after a call it describes that call only.
		cflags = 0;
		double tw, t, br;
		Point2D cp;
		boolean use_alt = (flags & LXBEAM_MAKE_ALT) != 0;
		boolean make_clip = (flags & LXBEAM_MAKE_CLIP) != 0;
		Hashtable<String, String> modelDict = null;
		if (make_clip)
		{
			modelDict = light.modelDataDictionary();
			if (modelDict == null)
			{
				return null;
			}
		}
		// The width and length angles are in degrees. The length angle t spreads the beam along
		// the direction of throw; the width angle tw spreads it across.
		br = light.beamRotation();
		cp = light.location();
		double bw, bl;
		if (use_alt)
		{ bw = light.altBeamWidth(); bl = light.altBeamLength(); }
		else
		{ bw = light.beamWidth(); bl = light.beamLength(); }
		t = Math.toRadians(bl);
		tw = Math.toRadians(bw);

		Point2D.Float nlpt = lp.point2d();
		double a = 0, b, u, dt;
		// ffp is the point on the light-to-focus line at height bp, and a is the vertical drop
		// from the light to it. When interpolation gives null, a stays 0, so the fallback below
		// always sets ffp before it is used.
		LXPoint3d ffp = LXPoint3d.interpolatePoint(lp, fp, bp);

		if (ffp != null)
		{
			a = Math.abs(lp.z() - ffp.z());
		}
		// Fallback for a plane at light height. The property defaults to "y" and is stored on
		// first use. The beam must still reach at least 1.396 rad (about 80 degrees) from vertical
		// at its far edge, measured to the focus point itself.
		if (a == 0)
		{
			cflags += NO_PLANE_INTERPOLATION;
			String pstr = JLXFrame.masterFrame.getProperty("horizontal_beams_ignore_plane");
			if (pstr == null)
			{
				pstr = "y";
				JLXFrame.masterFrame.setProperty("horizontal_beams_ignore_plane", "y");
			}
			if (!pstr.equals("y"))
			{
				return null;
			}
			a = Math.abs(lp.z() - fp.z());
			// Keeps b / a finite when the focus is also level with the light; u then comes out
			// close to pi/2.
			if (a == 0) { a = 0.001; }
			Point2D.Float nffp = fp.point2d();
			b = GraphicUtil.distanceBetweenPoints(nlpt, nffp);
			u = Math.atan(b / a);
			double uu = u + t / 2;
			if (!(uu >= 1.396))
			{
				return null;
			}
			cflags += PLANE_IGNORED;
			ffp = fp;
		}

		Point2D.Float nffp = ffp.point2d();
		b = GraphicUtil.distanceBetweenPoints(nlpt, nffp);
		// b is the plan distance from the light to the aim point, and dt is its direction in
		// degrees.
		dt = GraphicUtil.degreesBetweenPoints(nlpt, nffp);
		double bmr = br;
		// A square beam looks the same at any rotation, so no rotation is applied.
		if (bw == bl)
		{
			bmr = 0;
		}

		// u is the tilt of the aim line from vertical; for example, a = 10 and b = 10 give u of
		// about 0.785 rad.
		u = Math.atan(b / a);
		// For rotated non-square beams tilted more than 0.17453 rad (10 degrees), the angles are
		// blended by the rotation. At br = 0 they are unchanged; at br = 90, sin is 1 and cos is
		// 0, so width and length swap and bmr becomes 0.
		if (bmr != 0 && u > 0.17453)
		{
			br = GraphicUtil.normalizeDegrees((float) br);
			double brrad = Math.toRadians(br);
			double dwl = bw - bl;
			double sinadj = Math.abs(Math.sin(brrad));
			double cosadj = Math.abs(Math.cos(brrad));
			bw = bl + dwl * (1-sinadj);
			bl = bl + dwl * (1-cosadj);
			if (br > 45 && br <= 135)
			{
				bmr = 90 - br;
			}
			else if (br > 225 && br <= 315)
			{
				bmr = 270 - br;
			}
			t = Math.toRadians(bl);
			tw = Math.toRadians(bw);
		}

		// uu is the far edge's angle from vertical. At 1.396 rad or more, tan(uu) grows without
		// bound near pi/2, so a wedge is drawn instead of an ellipse.
		double uu = u + t / 2;
		if (uu >= 1.396)
		{
			cflags += TRIANGULAR_PATH;
			GeneralPath p = new GeneralPath();
			p.moveTo(nlpt.getX(), nlpt.getY());
			double mbw = bw;
			// hb is half the width angle in degrees, used directly as an angular offset from dt. A
			// shutter value "l" of 25 gives lsf = 0.75, narrowing that side to 75 percent.
			double hb = mbw/2;
			double lsf = 1, rsf = 1;
			if (make_clip)
			{
				String shstr = modelDict.get("l");
				if (shstr != null)
				{ lsf = 1 - XMLObject.safeParseDouble(shstr)/100.0; }
				shstr = modelDict.get("r");
				if (shstr != null)
				{ rsf = 1 - XMLObject.safeParseDouble(shstr)/100.0; }
			}
			// The rays have length 2b; the path then closes back at the light point.
			Point2D.Float btp = GraphicUtil.pointFromStartWithLengthDirection(nlpt,
										(float) (2*b), (float) (dt + hb*lsf));
			p.lineTo(btp.getX(), btp.getY());
			btp = GraphicUtil.pointFromStartWithLengthDirection(nlpt,
							(float) (2*b), (float) (dt - hb*rsf));
			p.lineTo(btp.getX(), btp.getY());
			p.lineTo(nlpt.getX(), nlpt.getY());
			if (dc)
			{ p.moveTo(cp.getX(), cp.getY()); p.lineTo(nlpt.getX(), nlpt.getY()); }

			return p;
		}

		// The shutter entries in the model data are percentages cut from each side (l, r, t, b); s
		// is a shutter rotation in degrees.
		double lsf = 1, rsf = 1;
		double sr = 0;
		if (make_clip)
		{
			String shstr = modelDict.get("l");
			if (shstr != null)
			{ lsf = 1 - XMLObject.safeParseDouble(shstr)/100.0; }
			shstr = modelDict.get("r");
			if (shstr != null)
			{ rsf = 1 - XMLObject.safeParseDouble(shstr)/100.0; }
			shstr = modelDict.get("s");
			if (shstr != null)
			{ sr = XMLObject.safeParseDouble(shstr); }
		}

		// d and c are the plan distances from the light to the far and near edges; c is negative
		// when the near edge falls behind the light. For a = 10, u = pi/4 and t = 30 degrees: d =
		// 10 * tan(60) = 17.32 and c = 10 * tan(15) = 2.68.
		double d = a * Math.tan(uu);
		uu = u - t / 2;
		double c = a * Math.tan(uu);
		// cl reduces to d - c, the footprint length along the throw: 14.64 in the example. c3 =
		// 7.32 is its half, and cc = d - c3 = 10.0 is the distance from the light to the footprint
		// center.
		double cl = b - c + (d - b);

		double c3 = cl / 2;
		double rx = -c3;
		double rw = cl;

		double cc = d - c3;

		// e is the slant distance to the center, 14.14 in the example. Each half-width is e times
		// the tangent of half the width angle scaled by its shutter fraction; with a 30 degree
		// width and no shutter, that is about 3.79.
		double e = Math.sqrt(a * a + cc * cc);
		double cwl = e * Math.tan(lsf * tw / 2);
		double cwr = e * Math.tan(rsf * tw / 2);
		if (make_clip)
		{
			// The shutter rotation is folded to its deviation from the nearest multiple of 90,
			// which lies in 0..45. The half-width is then interpolated from cw at 0 degrees to c3
			// at 45 degrees, and each side keeps its shutter ratio. For example, sr = 30 gives pcw
			// = cw + (c3 - cw) * 2/3.
			if (sr != 0)
			{
				double cw = e * Math.tan((float) (tw/2));
				double prl = cwl/cw, prr = cwr/cw;
				double ssr = GraphicUtil.normalizeDegrees((float) sr);
				if (ssr > 45 && ssr <= 135)
				{
					ssr = 90 - ssr;
				} else if (ssr > 135 && ssr <= 225)
				{
					ssr = 180 - ssr;
				} else if (ssr > 225 && ssr <= 315)
				{
					ssr = 270 - ssr;
				} else if (ssr > 315)
				{
					ssr = 360 - ssr;
				}
				ssr = Math.abs(ssr);
				double pcw = cw + (c3-cw)*(ssr / 45);
				cwl = pcw * prl;
				cwr = pcw * prr;
			}

			double tsf = 1, bsf = 1;
			String shstr = modelDict.get("t");
			if (shstr != null)
			{ tsf = 1 - XMLObject.safeParseDouble(shstr)/100.0; }
			shstr = modelDict.get("b");
			if (shstr != null)
			{ bsf = 1 - XMLObject.safeParseDouble(shstr)/100.0; }
			// For a beam aimed upward, the top and bottom shutters act on the opposite edges, so
			// their fractions are swapped.
			if (fp.z() > lp.z())
			{
				double q = tsf; tsf = bsf; bsf = q;
			}

			// The trimmed far and near edges give the rectangle's extent; rx is measured from the
			// footprint center cc.
			uu = u + t / 2 * tsf;
			d = a * Math.tan(uu);
			uu = u - t / 2 * bsf;
			c = a * Math.tan(uu);
			rx = c - cc;
			rw = d - c;
		}

		Shape r;
		// The shape is built with x along the throw and y across, spanning -cwl to cwr.
		if (make_clip)
		{ r = new Rectangle2D.Double(rx, -cwl, rw, cwl+cwr); }
		else
		{ r = new Ellipse2D.Double(rx, -cwl, rw, cwl+cwr); }

		GeneralPath p = new GeneralPath();
		p.append(r, true);

		// A single rotation combines the throw direction, the residual beam rotation bmr and the
		// shutter rotation. The shape is then moved to bcp, which lies cc along dt from the light.
		AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(90-dt - bmr + sr));
		p.transform(at);
		Point2D.Float bcp = GraphicUtil.pointFromStartWithLengthDirection(nlpt, (float)cc, (float)dt);
		at = AffineTransform.getTranslateInstance(bcp.getX(), bcp.getY());
		p.transform(at);
		if (dc)
		{ p.moveTo(cp.getX(), cp.getY()); p.lineTo(bcp.getX(), bcp.getY()); }

		return p;
	}

	/**
	 * Builds a closed triangle for a section view: the light point and two points on the beam
	 * edges, in section coordinates. A front section uses x as the horizontal axis; any other
	 * section uses y. Returns null when the plane point cannot be interpolated or the plane is
	 * level with the light. pbr is the plan bounds used for beams that meet the plane normally.
	 */
	public static GeneralPath beamPath(LXPoint3d lp, LXPoint3d fp, LXLight light, int flags, double bp, LXSectionLayer sl, Rectangle pbr)
	{
		double bl;
		LXPoint3d ffp = LXPoint3d.interpolatePoint(lp, fp, bp);
		if (ffp == null)
		{
			return null;
		}
		if ((flags & LXBEAM_MAKE_ALT) != 0)
			{ bl = light.altBeamLength(); }
		else
			{ bl = light.beamLength(); }
		float t = (float) Math.toRadians(bl);
		float a = Math.abs(lp.z() - ffp.z());
		if (a == 0)
			{ return null; }
		boolean up = ffp.z() > lp.z();

		Point2D.Float nlpt = lp.point2d();
		Point2D.Float nffp = ffp.point2d();
		float b = GraphicUtil.distanceBetweenPoints(nlpt, nffp);
		float dt = GraphicUtil.degreesBetweenPoints(nlpt, nffp);

		float u = (float) Math.atan(b / a);
		float uu = u + t / 2;
		Point2D.Float ltpt, fbpt, nbpt;
		// Steep case. Along the near-edge ray of length ab, d is the horizontal reach and r is the
		// vertical drop. q is the far edge's height change over the same horizontal distance d,
		// found from the edge's angle above horizontal, uu - pi/2.
		if (uu >= 1.396)
		{
			double bsf = 1, tsf = 1;
			if ((flags & LXBEAM_MAKE_CLIP) != 0)
			{
				Hashtable<String, String> modelDict = light.modelDataDictionary();
				if (modelDict != null)
				{
					String shstr = modelDict.get("b");
					if (shstr != null)
					{ bsf = 1 - XMLObject.safeParseDouble(shstr)/100.0; }
					shstr = modelDict.get("t");
					if (shstr != null)
					{ tsf = 1 - XMLObject.safeParseDouble(shstr)/100.0; }
					if (fp.z() > lp.z())
					{
						double q = tsf; tsf = bsf; bsf = q;
					}
					// uu is only re-trimmed when the model data has a "t" entry, since shstr holds
					// that lookup here.
					if (shstr != null)
					{ uu = (float) (u + t / 2 * tsf); }
				}
			}
			float du = (float) (u - t / 2 * bsf);

			float ab = (float) Math.sqrt(a*a + b*b);
			float d = (float) Math.sin(du) * ab;
			float r = (float) Math.cos(du) * ab;
			float q = (float) Math.tan(uu - Math.PI/2) * d;

			Point2D.Float ntdbpt = GraphicUtil.pointFromStartWithLengthDirection(nlpt, d, dt);

			// Negating q and r puts the edge points above the light for an upward beam.
			if (up)
			{ q = -q; r = -r; }

			if (sl.isFront())
			{
				ltpt = new Point2D.Float(lp.x(), lp.z());
				nbpt = new Point2D.Float(ntdbpt.x, (lp.z()-r));
				fbpt = new Point2D.Float(ntdbpt.x, (lp.z()+q));
			}
			else
			{
				ltpt = new Point2D.Float(lp.y(), lp.z());
				nbpt = new Point2D.Float(ntdbpt.y, (lp.z()-r));
				fbpt = new Point2D.Float(ntdbpt.y, (lp.z()+q));
			}
		}
		else
		if (sl.isFront())
		{
			ltpt = new Point2D.Float(lp.x(), lp.z());
			nbpt = new Point2D.Float((float)pbr.getX(), (float)bp);
			fbpt = new Point2D.Float((float)(pbr.getX()+pbr.getWidth()), (float)bp);
		}
		else
		{
			ltpt = new Point2D.Float(lp.y(), lp.z());
			nbpt = new Point2D.Float((float)pbr.getY(), (float)bp);
			fbpt = new Point2D.Float((float)(pbr.getY()+pbr.getHeight()), (float)bp);
		}
		GeneralPath p = new GeneralPath();

		// Each point passes through the section layer's conversion, which may mirror x; the last
		// segment closes the triangle at the light.
		Point2D.Float ttpt = sl.convertPointFlippingXIfNeeded(ltpt);
		p.moveTo(ttpt.x, ttpt.y);
		ttpt = sl.convertPointFlippingXIfNeeded(nbpt);
		p.lineTo(ttpt.x, ttpt.y);
		ttpt = sl.convertPointFlippingXIfNeeded(fbpt);
		p.lineTo(ttpt.x, ttpt.y);
		ttpt = sl.convertPointFlippingXIfNeeded(ltpt);
		p.lineTo(ttpt.x, ttpt.y);

		return p;
	}

	/**
	 * Skips work when the graphics clip bounds miss drawBounds. Fills are clipped by replacing the
	 * graphics clip with the shutter path and restoring the saved clip afterward, so strokes are
	 * never clipped. The main footprint is stroked in the shape's line style; the alternate one
	 * uses a fixed 0.25 hairline.
	 */
	public void draw(Graphics g)
	{
		Shape saveClip = null;
		GeneralPath cp = this.clipPath();
		if (cp != null)
		{
			saveClip = g.getClip();
		}
		if (!(path()==null)&&!(path()==null))
		{
			Rectangle cr = g.getClipBounds();
			if ((cr == null) || cr.intersects(drawBounds()))
			{
				if (drawFill())
				{
					g.setColor(fillColor());
					if (cp != null)
					{ g.setClip(cp); }
					((Graphics2D)g).fill(path());
					if (cp != null)
					{ g.setClip(saveClip); }
				}
				if (drawStroke())
				{
					g.setColor(strokeColor());
					Stroke sk;
					if (lineStyle() == LXLineStyleDashed)
					{ sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_MITER, 10.0f, dash_array, 0.0f);
					} else if (lineStyle() == LXLineStyleCenter)
					{ sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_MITER, 10.0f, cl_dash_array, 0.0f);
					} else if (lineStyle() == LXLineStyleShortDashed)
					{ sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_MITER, 10.0f, hidden_dash_array, 0.0f);
					} else if (lineStyle() == LXLineStyleHidden)
					{ sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_MITER, 10.0f, construct_dash_array, 0.0f);
					} else if (lineStyle() == LXLineStyleSection)
					{ sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_MITER, 10.0f, phantom_dash_array, 0.0f);
					} else
					{ sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_MITER); }
					((Graphics2D)g).setStroke(sk);
					((Graphics2D)g).draw(path());
				}
			}
		}
		if (!(altPath()==null))
		{
			Rectangle cr = g.getClipBounds();
			if ((cr == null) || cr.intersects(drawBounds()))
			{
				if (drawFill())
				{
					g.setColor(fillColor());
					if (cp != null)
					{ g.setClip(cp); }
					((Graphics2D)g).fill(altPath());
					if (cp != null)
					{ g.setClip(saveClip); }
				}
				if (drawStroke())
				{
					g.setColor(strokeColor());
					Stroke sk = new BasicStroke(0.25f, BasicStroke.CAP_SQUARE,
						BasicStroke.JOIN_MITER);
					((Graphics2D)g).setStroke(sk);
					((Graphics2D)g).draw(altPath());
				}
			}
		}
	}

	/**
	 * Same sequence as draw(Graphics), with fill and stroke colors lightened by ltf through
	 * GraphicUtil.lighterColor.
	 */
	public void draw(Graphics g, float ltf)
	{
		Shape saveClip = null;
		GeneralPath cp = this.clipPath();
		if (cp != null)
		{
			saveClip = g.getClip();
		}
		if (!(path()==null)&&!(path()==null))
		{
			Rectangle cr = g.getClipBounds();
			if ((cr == null) || cr.intersects(drawBounds()))
			{
				if (drawFill())
				{
					g.setColor(GraphicUtil.lighterColor(fillColor(), ltf));
					if (cp != null)
					{ g.setClip(cp); }
					((Graphics2D)g).fill(path());
					if (cp != null)
					{ g.setClip(saveClip); }
				}
				if (drawStroke())
				{
					g.setColor(GraphicUtil.lighterColor(strokeColor(), ltf));
					Stroke sk;
					if (lineStyle() == LXLineStyleDashed)
					{ sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_MITER, 10.0f, dash_array, 0.0f);
					} else if (lineStyle() == LXLineStyleCenter)
					{ sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_MITER, 10.0f, cl_dash_array, 0.0f);
					} else if (lineStyle() == LXLineStyleShortDashed)
					{ sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_MITER, 10.0f, hidden_dash_array, 0.0f);
					} else if (lineStyle() == LXLineStyleHidden)
					{ sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_MITER, 10.0f, construct_dash_array, 0.0f);
					} else if (lineStyle() == LXLineStyleSection)
					{ sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_MITER, 10.0f, phantom_dash_array, 0.0f);
					} else
					{ sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_MITER); }
					((Graphics2D)g).setStroke(sk);
					((Graphics2D)g).draw(path());
				}
			}
		}
		if (!(altPath()==null))
		{
			Rectangle cr = g.getClipBounds();
			if ((cr == null) || cr.intersects(drawBounds()))
			{
				if (drawFill())
				{
					g.setColor(GraphicUtil.lighterColor(fillColor(), ltf));
					if (cp != null)
					{ g.setClip(cp); }
					((Graphics2D)g).fill(altPath());
					if (cp != null)
					{ g.setClip(saveClip); }
				}
				if (drawStroke())
				{
					g.setColor(GraphicUtil.lighterColor(strokeColor(), ltf));
					Stroke sk = new BasicStroke(0.25f, BasicStroke.CAP_SQUARE,
						BasicStroke.JOIN_MITER);
					((Graphics2D)g).setStroke(sk);
					((Graphics2D)g).draw(altPath());
				}
			}
		}
	}

	/**
	 * Each footprint is built only when its display option is on and both of its angles are
	 * positive. cflags is copied straight after each call, before the next beamPath overwrites it.
	 * The shutter clip is checked against the main field's angles, but only after both paths are
	 * set, because it also requires at least one of them to exist.
	 */
	public void createPath()
	{
		float fw = light().beamWidth();
		float fl = light().beamLength();
		LXDocumentViewSettingsManager dvsm = light().document().viewSettings();

		if ((dvsm.shouldShowBeamPaths() && (fw > 0) && (fl > 0)))
		{
			setPath(beamPath(light().locationForBeam(), light().focusForBeam(), light(), LXBEAM_MAKE_FIELD, dvsm.beamPlane(), dvsm.connectBeams()));
			setPathCreationFlags(cflags);
			// Only the main path sets the stroke width.
			setStrokeWidth(0.5f);
		}
		else
		{
			setPath(null);
		}
		fw = light().altBeamWidth();
		fl = light().altBeamLength();
		if ((dvsm.shouldShowAltBeamPaths() && (fw > 0) && (fl > 0)))
		{
			setAltPath(beamPath(light().locationForBeam(), light().focusForBeam(), light(), LXBEAM_MAKE_ALT, dvsm.beamPlane(), dvsm.connectBeams()));
			setAltPathCreationFlags(cflags);
		}
		else
		{
			setAltPath(null);
		}
		boolean noshutters = true;
		{
			fw = light().beamWidth();
			fl = light().beamLength();
			if ((dvsm.shouldShowBeamShutters() && (fw > 0) && (fl > 0)) &&
				((path() != null) || (altPath() != null)))
			{
				GeneralPath p = beamPath(light().locationForBeam(), light().focusForBeam(), light(),
					LXBEAM_MAKE_CLIP, dvsm.beamPlane(), dvsm.connectBeams());
				setClipPath(p);
				noshutters = false;
			}
		}
		if (noshutters)
		{
			setClipPath(null);
		}
	}

	/**
	 * The clip path is not included; with neither footprint present, the result is an empty
	 * rectangle at the origin.
	 */
	public Rectangle bounds()
	{
		if (path() != null)
		{ return path().getBounds(); }
		else if (altPath() != null)
		{ return altPath().getBounds(); }
		else
		{ return new Rectangle(); }
	}

	public boolean canDrawInSection()
	{
		return true;
	}

	/**
	 * Nothing is drawn for a black mix; unlike createPath, only the width angle is checked here.
	 */
	public void drawInSection(Graphics g, LXSectionLayer sl)
	{
		if (light().mixIsBlack())
			{ return; }
		LXDocumentViewSettingsManager dvsm = document().viewSettings();
		float fw = light().beamWidth();
		if ((dvsm.shouldShowBeamPaths() && (fw > 0)))
			{ drawBeamWithSection(g, sl); }
		fw = light().altBeamWidth();
		if ((dvsm.shouldShowAltBeamPaths() && (fw > 0)))
			{ drawAltBeamWithSection(g, sl); }
	}

	/**
	 * A connected beam's stored path includes the connector line, so it is rebuilt without one to
	 * get true bounds and fresh flags. A missing path, or any case flag such as a level plane or a
	 * wedge, moves the plane to focus height. The plan bounds, narrowed by the shutter clip's
	 * bounds, then set the section triangle's extent.
	 */
	public GeneralPath pathForDrawingBeamInSection(LXSectionLayer sl)
	{
		GeneralPath planPath = path();
		LXPoint3d locpt = light().locationForBeam();
		LXPoint3d focpt = light().focusForBeam();
		LXDocumentViewSettingsManager dvsm = document().viewSettings();
		float bp = dvsm.beamPlane();
		int pflags = this.pathCreationFlags();

		if (dvsm.connectBeams()&&(planPath != null))
		{
			planPath = beamPath(locpt, focpt, light(), LXBEAM_MAKE_FIELD, bp, false);
			pflags = cflags;
		}
		if ((planPath == null) || (pflags>0))
		{
			bp = focpt.z();
			planPath = beamPath(locpt, focpt, light(), LXBEAM_MAKE_FIELD, bp, false);
			if (planPath == null)
				{ return null; }
		}
		Rectangle prect = planPath.getBounds();
		if (clipPath() != null)
		{
			prect = prect.intersection(clipPath().getBounds());
		}
		int sflags = 0;
		if (dvsm.shouldShowBeamShutters())
		{
			sflags |= LXBEAM_MAKE_CLIP;
		}
		GeneralPath p = beamPath(locpt, focpt, light(), sflags, bp, sl, prect);
		return p;
	}

	/**
	 * Culled against the section path's own bounds; the stroke at a fixed 0.5 width is drawn
	 * before the fill.
	 */
	public void drawBeamWithSection(Graphics g, LXSectionLayer sl)
	{
		GeneralPath p = pathForDrawingBeamInSection(sl);
		if (p != null)
		{
			Rectangle cr = g.getClipBounds();
			if ((cr == null) || cr.intersects(p.getBounds()))
			{
				if (this.drawStroke())
				{
					g.setColor(this.strokeColor());
					((Graphics2D)g).setStroke(new BasicStroke(0.5f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
					((Graphics2D) g).draw(p);
				}
				if (this.drawFill())
				{
					g.setColor(this.fillColor());
					((Graphics2D)g).fill(p);
				}
			}
		}
	}

	/**
	 * Same as pathForDrawingBeamInSection, using the alternate angles and flags; the bounds are
	 * still narrowed by the main clip path.
	 */
	public GeneralPath pathForDrawingAltBeamInSection(LXSectionLayer sl)
	{
		GeneralPath planPath = altPath();
		LXPoint3d locpt = light().locationForBeam();
		LXPoint3d focpt = light().focusForBeam();
		LXDocumentViewSettingsManager dvsm = document().viewSettings();
		float bp = dvsm.beamPlane();
		int pflags = this.altPathCreationFlags();

		if (dvsm.connectBeams()&&(planPath != null))
		{
			planPath = beamPath(locpt, focpt, light(), LXBEAM_MAKE_ALT, bp, false);
			pflags = cflags;
		}
		if ((planPath == null) || (pflags>0))
		{
			bp = focpt.z();
			planPath = beamPath(locpt, focpt, light(), LXBEAM_MAKE_ALT, bp, false);
			if (planPath == null)
				{ return null; }
		}
		Rectangle prect = planPath.getBounds();
		if (clipPath() != null)
		{
			prect = prect.intersection(clipPath().getBounds());
		}
		int sflags = LXBEAM_MAKE_ALT;
		if (dvsm.shouldShowBeamShutters())
		{
			sflags |= LXBEAM_MAKE_CLIP;
		}
		GeneralPath p = beamPath(locpt, focpt, light(), sflags, bp, sl, prect);
		return p;
	}

	/**
	 * Unlike drawBeamWithSection, this is culled against drawBounds rather than the section path's
	 * bounds.
	 */
	public void drawAltBeamWithSection(Graphics g, LXSectionLayer sl)
	{
		GeneralPath p = pathForDrawingAltBeamInSection(sl);
		if (p != null)
		{
			Rectangle cr = g.getClipBounds();
			if ((cr == null) || cr.intersects(drawBounds()))
			{
				if (this.drawStroke())
				{
					g.setColor(this.strokeColor());
					((Graphics2D)g).setStroke(new BasicStroke(0.5f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
					((Graphics2D) g).draw(p);
				}
				if (this.drawFill())
				{
					g.setColor(this.fillColor());
					((Graphics2D)g).fill(p);
				}
			}
		}
	}

	/**
	 * The argument is ignored; the beam is rebuilt from its light.
	 */
	public void flip(boolean f)
	{
		update();
	}

	/**
	 * repaint is called both before the path is rebuilt and after the color is set.
	 */
	public void update()
	{
		repaint();
		this.createPath();
		setFillColorWithLightColor();
		repaint();
	}

	/**
	 * Passing true to colorWithColorLevel makes a black light color show as white scaled by the
	 * level. The color and the document's beam transparency are written through selection
	 * properties.
	 */
	public void setFillColorWithLightColor()
	{
		if (light() != null)
		{
			Color c = LXBeam.colorWithColorLevel(light().colorForBeamUsingTransmission(false), level(), true);
			if (c != null)
			{
				setWithSelectionProperty(new LXSelectionProperty("fl_color", LXColorEntry.stringWithColor(c)));
				setWithSelectionProperty(new LXSelectionProperty("fl_trans", Float.toString(document().viewSettings().beamTransparency())));
			}
		}
	}

	/**
	 * Registers this beam as the light's beam.
	 */
	public void connectKeyEntry()
	{
		light().setBeam(this);
	}

	/**
	 * During a group operation the light's link is left in place and auxiliary windows are not
	 * refreshed.
	 */
	public void wasRemoved()
	{
		if (!layer().inGroupOperation())
		{
			light().setBeam(null);
			document().updateBeamsInAuxWindows();
		}
		super.wasRemoved();
	}

	/**
	 * The beam's location keys read the light's focus keys. "rotate" falls back to "0" when the
	 * light has no focus angle, and "intensity" is the level as a percentage, so 0.75 reads as
	 * "75.0".
	 */
	public String getValueForKey(String k)
	{
		if (k.equals("loc_x"))
			{ return light().infoForKey("foc_x"); }
		else if (k.equals("loc_y"))
			{ return light().infoForKey("foc_y"); }
		else if (k.equals("loc_z"))
			{ return light().infoForKey("foc_z"); }
		else if (k.equals("rotate"))
		{
			if (light().hasInfoKey("foc_a"))
			{ return light().infoForKey("foc_a"); }
			else
			{ return "0"; }
		}
		else if (k.equals("vbm_per"))
			{ return light().getValueForKey("vbm_per"); }
		else if (k.equals("mpan"))
			{ return light().getValueForKey("mpan"); }
		else if (k.equals("mtilt"))
			{ return light().getValueForKey("mtilt"); }
		else if (k.equals("iris_per"))
			{ return light().getValueForKey("iris_per"); }
		else if (k.equals("color"))
		{ return light().getValueForKey("color"); }
		else if (k.equals("intensity"))
		{ return Float.toString(level()*100.0f); }
		else
		{ return super.getValueForKey(k); }
	}

	/**
	 * A locked beam's location and rotate keys fall through to the superclass. "rotate" reports
	 * success even when the light has no focus angle to set, and "vbm_per" is only handled when
	 * the light has a "vbeam" entry. "intensity" divides by 100, so "50" sets level 0.5.
	 */
	public boolean setValueForKey(String k, String p)
	{
		if (k.equals("loc_x") && !locked())
			{ light().setInfoStringForKey(p,"foc_x"); return true;}
		else if (k.equals("loc_y") && !locked())
			{ light().setInfoStringForKey(p,"foc_y"); return true;}
		else if (k.equals("loc_z") && !locked())
			{ light().setInfoStringForKey(p,"foc_z"); return true;}
		else if (k.equals("rotate") && !locked())
		{
			if (light().hasInfoKey("foc_a"))
				{ light().setInfoForKey(p,"foc_a");}
			return true;
		}
		else if (k.equals("vbm_per") && light().hasInfoKey("vbeam"))
			{ light().setInfoForKey(p,"vbm_per"); return true;}
		else if (k.equals("intensity"))
			{ setMyLevel(XMLObject.safeParseFloat(p)/100.0f);	return true;}
		else
			{ return super.setValueForKey(k, p); }
	}

	/**
	 * Exposes the focus coordinates and the intensity percentage under the beam's own key names.
	 */
	public void addToInspectableProperties(LXSelectionProperties sps, boolean multiple)
	{
		sps.addSelectionProperty(new LXSelectionProperty("loc_x",light().infoForKey("foc_x")));
		sps.addSelectionProperty(new LXSelectionProperty("loc_y",light().infoForKey("foc_y")));
		sps.addSelectionProperty(new LXSelectionProperty("loc_z",light().infoForKey("foc_z")));
		sps.addSelectionProperty(new LXSelectionProperty("intensity",Float.toString(level()*100.0f)));
	}

	/**
	 * Moves the spot where the beam crosses the beam plane by (fx, fy), then projects back along
	 * the new ray from the light to the focus's old height. This keeps the focus height fixed.
	 * When the focus already lies on the plane or either interpolation fails, the focus itself is
	 * shifted instead; pan and tilt are then refreshed.
	 */
	public void offsetLocation(float fx, float fy)
	{
		if (!locked())
		{
			LXPoint3d llpt;
			LXPoint3d lfpt = light().focusForBeam();
			boolean handledByFFP = false;
			float bp = document().viewSettings().beamPlane();
			if (lfpt.z() != bp)
			{
				llpt = light().locationForBeam();
				LXPoint3d ffp = LXPoint3d.interpolatePoint(llpt, lfpt, bp);
				if (ffp != null)
				{
					ffp = LXPoint3d.translatePoint(ffp, fx, fy, 0);
					ffp = LXPoint3d.interpolatePoint(llpt, ffp, lfpt.z());
					if (ffp != null)
					{
						light().setFocusPoint3d(ffp);
						handledByFFP = true;
					}
				}
			}
			if (!handledByFFP)
			{
				light().setFocusPoint3d(LXPoint3d.translatePoint(lfpt, fx, fy, 0));
			}
			light().updatePanAndTiltWithFocusIfNeeded();
		}
	}

	public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt)
	{
	}

	/**
	 * Clears the drag flags and anchors the drag at the press point.
	 */
	public void mouseDown(float x, float y, LXView v)
	{
		LXView.setMouseWasDragged(false);
		LXView.setDragState(0);
		LXView.setDragAnchor(x,y);
	}

	/**
	 * The delta is taken between snapped positions, and the anchor advances each call. In the
	 * owning plan view the selection moves. In a section view, drag state 0 moves the selection,
	 * with horizontal motion dropped unless constrain is set. Any other state records an undoable
	 * location edit whose key depends on the section's front/side and reversed orientation.
	 */
	public void mouseDragged(float x, float y, boolean constrain, LXView v)
	{
		LXView.setMouseWasDragged(true);
		float npx = v.snapX(x);
		float npy = v.snapY(y);
		float dx = (npx - (float)LXView.dragAnchor().getX());
		float dy = (npy - (float)LXView.dragAnchor().getY());
		float scpx = centerX() + dx;
		float scpy = centerY() + dy;
		dx = scpx - centerX();
		dy = scpy - centerY();
		LXView.setDragAnchor(npx,npy);
		if (v == layer().view())
			{ v.selectionManager().offsetSelection(dx, dy); }
		else if (v instanceof LXSectionView)
		{
			LXSectionLayer sl = ((LXSectionView) v).sectionLayer();
			int ds = LXView.dragState();
			if (ds == 0)
			{
				if (!constrain)
					{ dx = 0; }
				v.selectionManager().offsetSelection(dx, dy, v, sl);
			}
			else
			{
				String property = null;
				if (sl.isFront())
				{
					if (sl.isReversed())
						{ property = "sdloc_fr"; }
					else
						{ property = "sdloc_f"; }
				}
				else
				{
					if (sl.isReversed())
						{ property = "sdloc_sr"; }
					else
						{ property = "sdloc_s"; }
				}
				if (!constrain)
				{ dx = 0; }
				LXSelectionLocationProperty slp =
					new LXSelectionLocationProperty(property, dx, dy, ds, constrain);
				LXSelectionPropertyEdit spe = new LXSelectionPropertyEdit(this, slp);
				this.setWithSelectionProperty(slp);
				v.selectionManager().addEdit(spe);
				v.repaint(boundsInSection(sl));
			}
		}
	}

	public void mouseUp(float x, float y, LXView v)
	{
		super.mouseUp(x, y, v);
	}

	/**
	 * Returns null for a null color; alpha is always 1. With cb true, pure black becomes white
	 * before scaling; for example, (1, 0.5, 0) at lv 0.5 gives (0.5, 0.25, 0). Any scaled
	 * component outside 0..1 makes the Color constructor throw.
	 */
	public static Color colorWithColorLevel(Color c, float lv, boolean cb)
	{
		if (c != null)
		{
			float[] cfa = new float[4];
			c.getComponents(cfa);
			if (cb && (cfa[0]==0)&&(cfa[1]==0)&&(cfa[2]==0))
			{ cfa[0] = 1; cfa[1] = 1; cfa[2] = 1; }
			cfa[0] *= lv; cfa[1] *= lv; cfa[2] *= lv;
			return new Color(cfa[0], cfa[1], cfa[2], 1.0f);
		}
		return null;
	}

	/**
	 * The spread angle is the larger of width and length, and the color is passed at full level
	 * with the level given separately. Positions are made relative to refPoint, divided by the
	 * world's scale factor, with y negated.
	 */
	public void addToColladaExporter(LXColladaExporter exporter, LXPoint3d refPoint, int flags)
	{
		exporter.addNewLightToLibraryWithAngle(Math.max(light().beamWidth(),light().beamLength()), colorWithColorLevel(light().colorForBeamUsingTransmission(true), 1, false),
			level(), preferredCandelaModifiedByTransmission(), flags);
		float dv = document().world().lxglScaleConversionFactor();
		LXPoint3d lpt = light().locationForBeam();
		LXPoint3d loc = new LXPoint3d((lpt.x()-refPoint.x())/dv, (refPoint.y()-lpt.y())/dv, (lpt.z()-refPoint.z())/dv);
		LXPoint3d fpt = light().focusForBeam();
		LXPoint3d foc = new LXPoint3d((fpt.x()-refPoint.x())/dv, (refPoint.y()-fpt.y())/dv, (fpt.z()-refPoint.z())/dv);
		exporter.addInstanceOfCurrentLightWithLocation(loc, foc, flags);
	}

	/**
	 * Adds one light per footprint that exists; the alternate one differs only in its width angle.
	 */
	public void addToLXGLLights(LXGLLights lights, LXPoint3d refPoint)
	{
		Color c = colorWithColorLevel(light().colorForBeamUsingTransmission(true), level(), false);
		float ba = light().beamWidth();
		int e = light().edgeType();
		double cd = preferredCandelaModifiedByTransmission();
		if (_path != null)
			{ LXBeam.addToLXGLLights(lights, refPoint, light(), c, ba, e, cd);}
		if (_altpath != null)
		{
			ba = light().altBeamWidth();
			LXBeam.addToLXGLLights(lights, refPoint, light(), c, ba, e, cd);
		}
	}

	public static void addToLXGLLights(LXGLLights lights, LXPoint3d refPoint, LXLight lt, Color c,
																			float ba, int e, double cd)
	{
		addToLXGLLights(lights, refPoint, lt, c, ba, e, cd, lt.locationForBeam(), lt.focusForBeam());
	}

	/**
	 * Same coordinate conversion as the Collada export; the light gets half the beam angle.
	 */
	public static void addToLXGLLights(LXGLLights lights, LXPoint3d refPoint, LXLight lt, Color c,
																			float ba, int e, double cd, LXPoint3d lpt, LXPoint3d fpt)
	{
		float dv = lt.document().world().lxglScaleConversionFactor();
		LXPoint3d loc = new LXPoint3d((lpt.x()-refPoint.x())/dv, (refPoint.y()-lpt.y())/dv, (lpt.z()-refPoint.z())/dv);
		LXPoint3d foc = new LXPoint3d((fpt.x()-refPoint.x())/dv, (refPoint.y()-fpt.y())/dv, (fpt.z()-refPoint.z())/dv);
		LXGLLight lxgllt = new LXGLLight(c, loc, foc, ba/2, e, cd);
		lxgllt.createBeamTextureWithLight(lt);
		lights.addLight(lxgllt);
	}

	/**
	 * A modification of 0 or below returns the raw candela. Otherwise the raw value is blended
	 * with a transmission-scaled one: a transmission of 0 counts as no loss, and values below
	 * floor are raised to it. For example, 1000 cd at 40 percent with modification 0.5 gives 500 +
	 * 200 = 700.
	 */
	public double candelaModifiedByTransmission(float modification, float floor)
	{
		double candle = light().candela();
		if (modification > 0)
		{
			float transf = document().key().transmissionForColorName(light().infoForKey("color"))/100.0f;
			if (transf == 0)
			{ transf = 1; }
			else if (transf < floor)
			{ transf = floor; }
			candle = candle*(1.0f - modification) + candle*modification*transf;
		}
		return candle;
	}

	public double preferredCandelaModifiedByTransmission()
	{
		return candelaModifiedByTransmission(0.5f, 0.1f);
	}

	/**
	 * Inverse-square intensity uses the distance in world units; for example, 500 cd at 10 gives
	 * 5, and a zero distance gives infinity. Option 0 returns that directly. Options 1 to 6 offset
	 * a point one unit along an axis from to_pt to form the normal, and the result is scaled by
	 * cos(1.5707 - rt). Angles of 1.5707 or more return 0, and unknown options leave the offset
	 * point equal to to_pt.
	 */
	public static float calculateIllumination(LXPoint3d from_pt, LXPoint3d to_pt, int candela, int option, LXDocument doc)
	{
		float d = (float) LXPoint3d.distancePointToPoint(from_pt, to_pt);
		d = doc.world().scaleFloatWithFloat(d);

		double i = candela / (d*d);

		LXPoint3d n_pt = new LXPoint3d(to_pt);
		switch(option)
		{
		case 0:
			return (float) i;
		case 1:
			n_pt.setZ(n_pt.z()+1);
			break;
		case 2:
			n_pt.setY(n_pt.y()-1);
			break;
		case 3:
			n_pt.setY(n_pt.y()+1);
			break;
		case 4:
			n_pt.setX(n_pt.x()-1);
			break;
		case 5:
			n_pt.setX(n_pt.x()+1);
			break;
		case 6:
			n_pt.setZ(n_pt.z()-1);
			break;
		default:
		}
		double rt = LXPoint3d.radiansPointToOriginToNormalizedPoint(from_pt, to_pt, n_pt);

		if (rt < 1.5707)
			{ return (float) (i * Math.cos(1.5707 - rt)); }
		else
			{ return 0; }
	}
}
