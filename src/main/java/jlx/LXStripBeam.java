/*
 * Builds and draws beam outlines for a strip fixture whose lamps are grouped into one or more
 * banks, each bank holding several evenly spaced lamps. The bank layout comes from the key entry's
 * "lpc" value, and the lamp spacing is "dbl" times "cpf". Every method repeats the same walk:
 * parse the banks, place the first lamp through adjustPoint3d, offset each bank, then step lamp by
 * lamp along rotation-90. createPath stores the primary and alt outlines and the creation flags.
 * drawBeamWithSection and drawAltBeamWithSection read those flags to choose the beam plane, and
 * addToLXGLLights adds one light per lamp for each beam whose path is non-null.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Vector;

import lxgl.LXGLLights;

public class LXStripBeam extends LXBeam
{
    JLXFrame _myowner;

    public LXStripBeam(LXLight light)
    {
        super(light);
    }

    /**
     * Fills the primary path (beam type 0) and the alt path (type 1) with one outline per lamp. A
     * path is set to null when its beam is hidden in the view settings or has zero width or
     * length. Each bank recomputes its lamp points from scratch, because the lamp-step loop moves
     * lpt and dpt.
     */
    public void createPath()
    {
        LXKeyEntry ke = light().keyEntry();
        LXDocumentViewSettingsManager dvsm = document().viewSettings();
        GeneralPath p = new GeneralPath();
        // "lpc" gives the lamps per bank. A "-" after the first character, as in "6-6", splits the
        // value into banks laid side by side. Any other value, including one with no separator at
        // all, is split on "|", and its banks are stacked downward in Z.
        String lamps_per_str = (String)ke.objectForKey("lpc");
        int dashrange = lamps_per_str.indexOf("-");
        boolean banks_horizontal = true;
        Vector<String> banksArray;
        if (dashrange > 0)
            banksArray = CTStringUtil.substringsUsingSeperator(lamps_per_str,"-");
        else
        {
            banksArray = CTStringUtil.substringsUsingSeperator(lamps_per_str,"|");
            banks_horizontal = false;
        }

        LXPoint3d lpt,dpt;
        Point2D.Float bpt;
        // Spacing between neighbouring lamps and between banks; for example, "dbl" converting to
        // 3.0 with a "cpf" of "2" gives 6.0.
        float dist_per = document().world().floatFromRulerString((String)ke.objectForKey("dbl")) * XMLObject.safeParseInt((String)ke.objectForKey("cpf"));

        float fw = light().beamWidth();
        float fl = light().beamLength();
        if (dvsm.shouldShowBeamPaths() && fw > 0 && fl > 0)
        {
            for (int bn = 0; bn < banksArray.size(); bn++)
            {
                lamps_per_str = banksArray.elementAt(bn);
                int lamps_per = XMLObject.safeParseInt(lamps_per_str);

                // adjustPoint3d gets the bare "dbl" distance, not dist_per. For odd symbol idents
                // it multiplies by "cpf" itself, so the centering offset matches the step used
                // below.
                lpt = adjustPoint3d(light().locationForBeam(),document().world().floatFromRulerString((String)ke.objectForKey("dbl")),ke,light().rotation(),lamps_per);
                dpt = adjustPoint3d(light().focusForBeam(),document().world().floatFromRulerString((String)ke.objectForKey("dbl")),ke,light().rotation(),lamps_per);
                // Bank 0 gets offset 0 and stays at the adjusted start; with a dist_per of 6.0,
                // bank 2 moves 12.0.
                float bank_dist = dist_per * bn;
                if (bank_dist > 0.0f)
                {
                    if (banks_horizontal)
                    {
                        // Both the lamp point and the focus point shift by the same distance and
                        // direction, so each bank's beams stay parallel to those of bank 0.
                        bpt = GraphicUtil.pointFromStartWithLengthDirection(lpt.point2d(),bank_dist,GraphicUtil.normalizeDegrees(180.0f-light().rotation()));
                        lpt.setX(bpt.x);
                        lpt.setY(bpt.y);

                        bpt = GraphicUtil.pointFromStartWithLengthDirection(dpt.point2d(),bank_dist,GraphicUtil.normalizeDegrees(180.0f-light().rotation()));
                        dpt.setX(bpt.x);
                        dpt.setY(bpt.y);
                    }
                    else
                    {
                        // Vertical banks drop by bank_dist in Z instead, keeping the first bank's
                        // X and Y.
                        lpt.setZ(lpt.z() - bank_dist);
                        dpt.setZ(dpt.z() - bank_dist);
                    }
                }

                // A lamps_per of zero or less draws nothing for this bank.
                for (int n = 0; n < lamps_per; n++)
                {
                    GeneralPath lampPath = LXBeam.beamPath(lpt,dpt,light(),0,dvsm.beamPlane(),false);
                    if (lampPath != null) p.append(lampPath,false);
                    // Copies the static LXBeam.cflags right after each beamPath call. Because this
                    // runs per lamp, the stored flags are those of the last lamp built, and
                    // drawBeamWithSection tests them to choose its beam plane.
                    setPathCreationFlags(LXBeam.cflags);

                    // Each lamp steps dist_per along rotation-90, moving the lamp and focus points
                    // together. adjustStripPoint placed the first lamp along rotation+90, so the
                    // lamps walk back across the strip.
                    bpt = GraphicUtil.pointFromStartWithLengthDirection(lpt.point2d(),dist_per,light().rotation()-90.0f);
                    lpt.setX(bpt.x);
                    lpt.setY(bpt.y);

                    bpt = GraphicUtil.pointFromStartWithLengthDirection(dpt.point2d(),dist_per,light().rotation()-90.0f);
                    dpt.setX(bpt.x);
                    dpt.setY(bpt.y);
                }
            }
            setPath(p);
            setStrokeWidth(0.5f);
        }
        else
            setPath(null);

        // The alt beam builds its outlines in a fresh GeneralPath, separate from the primary path.
        p = new GeneralPath();
        // The alt pass repeats the primary one with the alt width and length, the alt view
        // setting, beam type 1 and the alt flags. Its lamp positions must stay in step with the
        // drawing and GL methods, which rebuild the same walk.
        fw = light().altBeamWidth();
        fl = light().altBeamLength();
        if (dvsm.shouldShowAltBeamPaths() && fw > 0 && fl > 0)
        {
            for (int bn = 0; bn < banksArray.size(); bn++)
            {
                lamps_per_str = banksArray.elementAt(bn);
                int lamps_per = XMLObject.safeParseInt(lamps_per_str);

                lpt = adjustPoint3d(light().locationForBeam(),document().world().floatFromRulerString((String)ke.objectForKey("dbl")),ke,light().rotation(),lamps_per);
                dpt = adjustPoint3d(light().focusForBeam(),document().world().floatFromRulerString((String)ke.objectForKey("dbl")),ke,light().rotation(),lamps_per);
                float bank_dist = dist_per * bn;
                if (bank_dist > 0.0f)
                {
                    if (banks_horizontal)
                    {
                        bpt = GraphicUtil.pointFromStartWithLengthDirection(lpt.point2d(),bank_dist,GraphicUtil.normalizeDegrees(180.0f-light().rotation()));
                        lpt.setX(bpt.x);
                        lpt.setY(bpt.y);

                        bpt = GraphicUtil.pointFromStartWithLengthDirection(dpt.point2d(),bank_dist,GraphicUtil.normalizeDegrees(180.0f-light().rotation()));
                        dpt.setX(bpt.x);
                        dpt.setY(bpt.y);
                    }
                    else
                    {
                        lpt.setZ(lpt.z() - bank_dist);
                        dpt.setZ(dpt.z() - bank_dist);
                    }
                }

                for (int n = 0; n < lamps_per; n++)
                {
                    GeneralPath lampPath = LXBeam.beamPath(lpt,dpt,light(),1,dvsm.beamPlane(),false);
                    if (lampPath != null) p.append(lampPath,false);
                    setAltPathCreationFlags(LXBeam.cflags);

                    bpt = GraphicUtil.pointFromStartWithLengthDirection(lpt.point2d(),dist_per,light().rotation()-90.0f);
                    lpt.setX(bpt.x);
                    lpt.setY(bpt.y);

                    bpt = GraphicUtil.pointFromStartWithLengthDirection(dpt.point2d(),dist_per,light().rotation()-90.0f);
                    dpt.setX(bpt.x);
                    dpt.setY(bpt.y);
                }
            }
            setAltPath(p);
        }
        else
            setAltPath(null);
    }

    /**
     * Returns the first-lamp position, moved from spt along r+90. For an odd symbol ident the
     * offset is half the span of lamps_per lamps. For example, with dist_per 3.0, "cpf" 2 and
     * lamps_per 4, the step is 6.0 and the offset is (4-1)*6.0/2 = 9.0, so the stepped lamps land
     * at 9, 3, -3 and -9, centred on spt. For an even ident the offset is the symbol's maxY minus
     * half of dist_per, with no "cpf" factor.
     */
    public static Point2D.Float adjustStripPoint(Point2D.Float spt, float dist_per,LXKeyEntry ke, float r,int lamps_per)
    {
        LXSymbol ms = ke.symbol();
        float xd = ke.symbol().maxY();

        // Only the parity of the parsed ident chooses the rule below. Negative odd values also
        // count as odd, because integer division truncates toward zero.
        int idn = XMLObject.safeParseInt(ms.ident());

        // odd symbol idents are offset by half the strip length
        if (idn != (idn/2)*2)
        {
            // Multiplying by "cpf" turns the bare "dbl" distance into the same lamp step the
            // callers use.
            dist_per *= (float)XMLObject.safeParseInt((String)ke.objectForKey("cpf"));
            return GraphicUtil.pointFromStartWithLengthDirection(spt,((lamps_per-1)*dist_per)/(float)2.0,r+90.0f);
        }
        else
            return GraphicUtil.pointFromStartWithLengthDirection(spt,xd-dist_per/2,r+90.0f);
    }

    /**
     * Moves the X and Y of spt in place through adjustStripPoint, keeps Z, and returns that same
     * object. Callers go on changing it, so the point passed in is altered as well.
     */
    public static LXPoint3d adjustPoint3d(LXPoint3d spt ,float dist_per,LXKeyEntry ke, float r,int lamps_per)
    {
        LXPoint3d tpt;
        tpt = spt;
        Point2D.Float tnspt = adjustStripPoint(tpt.point2d(),dist_per,ke,r,lamps_per);
        tpt.setX(tnspt.x);
        tpt.setY(tnspt.y);
        return tpt;
    }

    /**
     * Draws each lamp's primary beam cut by a section layer, using the same bank and lamp walk as
     * createPath, but with document-unit conversion and a float "cpf".
     */
    public void drawBeamWithSection(Graphics g, LXSectionLayer sl)
    {
        LXKeyEntry ke = light().keyEntry();
        LXDocumentViewSettingsManager dvsm = document().viewSettings();
        // When the flags stored by createPath are positive, the section is taken at the focus
        // height instead of the view's beam plane.
        float bp = dvsm.beamPlane();
        if (pathCreationFlags() > 0)
            bp = light().focusForBeam().z();
        String lamps_per_str = (String)ke.objectForKey("lpc");
        int dashrange = lamps_per_str.indexOf("-");
        boolean banks_horizontal = true;
        Vector<String> banksArray;
        if (dashrange > 0)
            banksArray = CTStringUtil.substringsUsingSeperator(lamps_per_str,"-");
        else
        {
            banksArray = CTStringUtil.substringsUsingSeperator(lamps_per_str,"|");
            banks_horizontal = false;
        }

        LXPoint3d lpt,dpt;
        Point2D.Float bpt;
        float dist_per = document().world().floatFromDocUnitsString((String)ke.objectForKey("dbl")) * XMLObject.safeParseFloat((String)ke.objectForKey("cpf"));
        for (int bn = 0; bn < banksArray.size(); bn++)
        {
            lamps_per_str = banksArray.elementAt(bn);
            int lamps_per = XMLObject.safeParseInt(lamps_per_str);

            lpt = adjustPoint3d(light().locationForBeam(),document().world().floatFromDocUnitsString((String)ke.objectForKey("dbl")),ke,light().rotation(),lamps_per);
            dpt = adjustPoint3d(light().focusForBeam(),document().world().floatFromDocUnitsString((String)ke.objectForKey("dbl")),ke,light().rotation(),lamps_per);
            float bank_dist = dist_per * bn;
            if (bank_dist > 0.0f)
            {
                if (banks_horizontal)
                {
                    bpt = GraphicUtil.pointFromStartWithLengthDirection(lpt.point2d(),bank_dist,GraphicUtil.normalizeDegrees(180.0f-light().rotation()));
                    lpt.setX(bpt.x);
                    lpt.setY(bpt.y);

                    bpt = GraphicUtil.pointFromStartWithLengthDirection(dpt.point2d(),bank_dist,GraphicUtil.normalizeDegrees(180.0f-light().rotation()));
                    dpt.setX(bpt.x);
                    dpt.setY(bpt.y);
                }
                else
                {
                    lpt.setZ(lpt.z() - bank_dist);
                    dpt.setZ(dpt.z() - bank_dist);
                }
            }

            for (int n = 0; n < lamps_per; n++)
            {
                // The plain outline is built only for its bounds, which the section overload takes
                // as a rectangle. A null outline skips drawing for that lamp, but its points still
                // advance.
                GeneralPath pp = LXBeam.beamPath(lpt,dpt,light(),0,bp,false);
                Rectangle pr = (pp == null) ? null : pp.getBounds();
                int sflags = 0;
                GeneralPath p = (pr == null) ? null : LXBeam.beamPath(lpt,dpt,light(),sflags,bp,sl,pr);
                if (p != null)
                {
                    Rectangle cr = g.getClipBounds();
                    // A null clip counts as everything visible; otherwise outlines outside the
                    // clip are skipped.
                    if (cr == null || cr.intersects(p.getBounds()))
                    {
                        if (drawStroke())
                        {
                            // The stroke set here stays on the Graphics2D after the method
                            // returns, and the fill is painted after the stroke.
                            g.setColor(strokeColor());
                            ((Graphics2D)g).setStroke(new BasicStroke(0.5f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
                            ((Graphics2D)g).draw(p);
                        }

                        if (drawFill())
                        {
                            g.setColor(fillColor());
                            ((Graphics2D)g).fill(p);
                        }
                    }
                }

                bpt = GraphicUtil.pointFromStartWithLengthDirection(lpt.point2d(),dist_per,light().rotation()-90.0f);
                lpt.setX(bpt.x);
                lpt.setY(bpt.y);

                bpt = GraphicUtil.pointFromStartWithLengthDirection(dpt.point2d(),dist_per,light().rotation()-90.0f);
                dpt.setX(bpt.x);
                dpt.setY(bpt.y);
            }
        }
    }

    /**
     * Same as drawBeamWithSection for the alt beam, using type 1 in both beamPath calls and the
     * alt creation flags to choose the plane.
     */
    public void drawAltBeamWithSection(Graphics g, LXSectionLayer sl)
    {
        LXKeyEntry ke = light().keyEntry();
        LXDocumentViewSettingsManager dvsm = document().viewSettings();
        float bp = dvsm.beamPlane();
        if (altPathCreationFlags() > 0)
            bp = light().focusForBeam().z();
        String lamps_per_str = (String)ke.objectForKey("lpc");
        int dashrange = lamps_per_str.indexOf("-");
        boolean banks_horizontal = true;
        Vector<String> banksArray;
        if (dashrange > 0)
            banksArray = CTStringUtil.substringsUsingSeperator(lamps_per_str,"-");
        else
        {
            banksArray = CTStringUtil.substringsUsingSeperator(lamps_per_str,"|");
            banks_horizontal = false;
        }

        LXPoint3d lpt,dpt;
        Point2D.Float bpt;
        float dist_per = document().world().floatFromDocUnitsString((String)ke.objectForKey("dbl")) * XMLObject.safeParseFloat((String)ke.objectForKey("cpf"));
        for (int bn = 0; bn < banksArray.size(); bn++)
        {
            lamps_per_str = banksArray.elementAt(bn);
            int lamps_per = XMLObject.safeParseInt(lamps_per_str);

            lpt = adjustPoint3d(light().locationForBeam(),document().world().floatFromDocUnitsString((String)ke.objectForKey("dbl")),ke,light().rotation(),lamps_per);
            dpt = adjustPoint3d(light().focusForBeam(),document().world().floatFromDocUnitsString((String)ke.objectForKey("dbl")),ke,light().rotation(),lamps_per);
            float bank_dist = dist_per * bn;
            if (bank_dist > 0.0f)
            {
                if (banks_horizontal)
                {
                    bpt = GraphicUtil.pointFromStartWithLengthDirection(lpt.point2d(),bank_dist,GraphicUtil.normalizeDegrees(180.0f-light().rotation()));
                    lpt.setX(bpt.x);
                    lpt.setY(bpt.y);

                    bpt = GraphicUtil.pointFromStartWithLengthDirection(dpt.point2d(),bank_dist,GraphicUtil.normalizeDegrees(180.0f-light().rotation()));
                    dpt.setX(bpt.x);
                    dpt.setY(bpt.y);
                }
                else
                {
                    lpt.setZ(lpt.z() - bank_dist);
                    dpt.setZ(dpt.z() - bank_dist);
                }
            }
            for (int n = 0; n < lamps_per; n++)
            {
                GeneralPath pp = LXBeam.beamPath(lpt,dpt,light(),1,bp,false);
                Rectangle pr = (pp == null) ? null : pp.getBounds();
                int sflags = 1;
                GeneralPath p = (pr == null) ? null : LXBeam.beamPath(lpt,dpt,light(),sflags,bp,sl,pr);
                if (p != null)
                {
                    Rectangle cr = g.getClipBounds();
                    if (cr == null || cr.intersects(p.getBounds()))
                    {
                        if (drawStroke())
                        {
                            g.setColor(strokeColor());
                            ((Graphics2D)g).setStroke(new BasicStroke(0.5f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
                            ((Graphics2D)g).draw(p);
                        }

                        if (drawFill())
                        {
                            g.setColor(fillColor());
                            ((Graphics2D)g).fill(p);
                        }
                    }
                }

                bpt = GraphicUtil.pointFromStartWithLengthDirection(lpt.point2d(),dist_per,light().rotation()-90.0f);
                lpt.setX(bpt.x);
                lpt.setY(bpt.y);

                bpt = GraphicUtil.pointFromStartWithLengthDirection(dpt.point2d(),dist_per,light().rotation()-90.0f);
                dpt.setX(bpt.x);
                dpt.setY(bpt.y);
            }
        }
    }

    /**
     * Adds GL lights at the same lamp and focus points as the outlines, in the beam colour at the
     * current level. br and abr are the larger of width and length for each beam.
     */
    public void addToLXGLLights(LXGLLights lights,LXPoint3d refPoint)
    {
        Color sbc = colorWithColorLevel(light().colorForBeamUsingTransmission(true),level(),false);
        float br = Math.max(light().beamWidth(),light().beamLength());
        float abr = Math.max(light().altBeamWidth(),light().altBeamLength());
        int t = 2;
        LXKeyEntry ke = light().keyEntry();
        // Unlike the other methods, this test is >= 0, so a "-" in first position also selects
        // horizontal banks.
        String lamps_per_str = ke.objectForKey("lpc").toString();
        int dashrange = lamps_per_str.indexOf("-");
        boolean banks_horizontal = true;
        Vector<String> banksArray;
        if (dashrange >= 0)
            banksArray = CTStringUtil.substringsUsingSeperator(lamps_per_str,"-");
        else
        {
            banksArray = CTStringUtil.substringsUsingSeperator(lamps_per_str,"|");
            banks_horizontal = false;
        }
        LXPoint3d lpt,dpt;
        Point2D.Float bpt;
        float dist_per = light().document().world().floatFromRulerString((String)ke.objectForKey("dbl")) * XMLObject.safeParseInt((String)ke.objectForKey("cpf"));
        for (int bn = 0; bn < banksArray.size(); bn++)
        {
            lamps_per_str = banksArray.elementAt(bn);
            int lamps_per = XMLObject.safeParseInt(lamps_per_str);

            lpt = adjustPoint3d(light().locationForBeam(),light().document().world().floatFromRulerString((String)ke.objectForKey("dbl")),ke,light().rotation(),lamps_per);
            dpt = adjustPoint3d(light().focusForBeam(),light().document().world().floatFromRulerString((String)ke.objectForKey("dbl")),ke,light().rotation(),lamps_per);
            float bank_dist = dist_per * bn;
            if (bank_dist > 0.0f)
            {
                if (banks_horizontal)
                {
                    bpt = GraphicUtil.pointFromStartWithLengthDirection(lpt.point2d(),bank_dist,GraphicUtil.normalizeDegrees(180.0f-light().rotation()));
                    lpt.setX(bpt.x);
                    lpt.setY(bpt.y);

                    bpt = GraphicUtil.pointFromStartWithLengthDirection(dpt.point2d(),bank_dist,GraphicUtil.normalizeDegrees(180.0f-light().rotation()));
                    dpt.setX(bpt.x);
                    dpt.setY(bpt.y);
                }
                else
                {
                    lpt.setZ(lpt.z() - bank_dist);
                    dpt.setZ(dpt.z() - bank_dist);
                }
            }
            for (int n = 0; n < lamps_per; n++)
            {
                // Candle is re-read for every lamp, so the halving below applies once per lamp and
                // never accumulates.
                double candle = preferredCandelaModifiedByTransmission();
                // A light is added only for a beam whose _path or _altpath is non-null.
                if (_path != null)
                    LXBeam.addToLXGLLights(lights,refPoint,light(),sbc,br,t,candle,lpt,dpt);
                if (_altpath != null)
                {
                    if (_path != null)
                    {
                        // When both beams are present, the alt light gets half the candela; with
                        // only an alt path it gets the full value.
                        candle /= 2.0;
                        t = 2;
                    }
                    LXBeam.addToLXGLLights(lights,refPoint,light(),sbc,abr,t,candle,lpt,dpt);
                }

                bpt = GraphicUtil.pointFromStartWithLengthDirection(lpt.point2d(),dist_per,light().rotation()-90.0f);
                lpt.setX(bpt.x);
                lpt.setY(bpt.y);

                bpt = GraphicUtil.pointFromStartWithLengthDirection(dpt.point2d(),dist_per,light().rotation()-90.0f);
                dpt.setX(bpt.x);
                dpt.setY(bpt.y);
            }
        }
    }
}
