/*
 * Converts parsed DXF entities into shapes in the frame's document, then enlarges the document so
 * they fit. importToDelegate loads a color table and walks the entity list through importEntities.
 * importEntities dispatches each entity by name to an add method, which reads group-code values,
 * scales them with convertDXFUnitsForDocument, offsets them by the current insert position, passes
 * Y through the world's flipYIfNeeded and hands the shape to addShape. addShape puts the shape in
 * its layer or group and widens the running extents, which checkExtents reads at the end to grow
 * the world and move its origin. Block inserts recurse into importEntities with an LXGroup as the
 * container, and the _inserting_blocks list stops a block from expanding inside itself.
 */
package telsaria;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import jlx.CTDelimitedData;
import jlx.CTDelimitedDataParser;
import jlx.CTStringUtil;
import jlx.GraphicUtil;
import jlx.JLXFrame;
import jlx.LXDimensionLine;
import jlx.LXDocument;
import jlx.LXGroup;
import jlx.LXLayer;
import jlx.LXLine3d;
import jlx.LXLineShape;
import jlx.LXOvalShape;
import jlx.LXPathShape;
import jlx.LXShape;
import jlx.LXShapeContainer;
import jlx.LXTextField;

public class DXF2DocumentImporter extends DXFImporter
{

    /**
     * Colors indexed by color number, one per row of the CSV resource. It is null until
     * initColorTable reads the resource, and until then colorForIndex answers black for every
     * index.
     */
    Vector<Color> _autocad_colors = null;
    /**
     * Layers created by layerForName during import, searched by name; the first one also serves
     * entities without a layer name. It is never cleared here, so a second import on the same
     * instance reuses these layers.
     */
    Vector<LXLayer> _layers = null;
    /**
     * Names of blocks whose entities are being imported right now. addInsertEntity skips an INSERT
     * naming any of them, so a block that refers back to itself, directly or through other blocks,
     * is expanded only once on that path.
     */
    private Vector<String> _inserting_blocks = new Vector<String>();

    /**
     * Running bounds of every shape passed to addShape. Because they start at zero, the minimums
     * can only fall to zero or below and the maximums only rise to zero or above, so the extents
     * always include the world origin.
     */
    float _extminx = 0;
    float _extminy = 0;
    float _extmaxx = 0;
    float _extmaxy = 0;

    public DXF2DocumentImporter() {
    }

    @Override
    public void importToDelegate() {
        // Loaded first because every add method asks colorForEntity for a stroke or fill color.
        initColorTable();
        LXDocument doc = ((JLXFrame)_delegate).document();
        setExtents();
        // Entities start at the world origin with no rotation and unit scale. They get no
        // container, so each one goes to the layer named by its group code 8.
        importEntities(_entities,doc.world().originX(),doc.world().originY(),0,1,1,null);
        // Must follow the import, since it reads the extents that addShape gathered while shapes
        // were added.
        checkExtents();
        ((JLXFrame)_delegate).inspector().documentChange();
    }

    public void setExtents() {
    }

    /**
     * Example with origin 0: _extminx = -10, _extmaxx = 100 and old width 50 give new origin x 10,
     * dsw 10 and new width 110, which is set. With old width 200 the width stays 200, but because
     * dsw > 0, setSize is still called so that the origin moves.
     */
    public void checkExtents() {
        LXDocument doc = ((JLXFrame)_delegate).document();
        boolean needs_set_width = false;
        boolean needs_set_height = false;
        float dsw = 0, dsh = 0;
        float neworiginx = doc.world().originX();
        float neworiginy = doc.world().originY();

        if(_extminx < 0) {
            // shapes extend left of the world's origin
            // move the origin to the far left
            neworiginx -= _extminx;
            dsw = -_extminx;
            needs_set_width = true;
        }
        if(_extminy < 0) {
            // shapes extend above the world's origin
            // move the origin to the top
            neworiginy -= _extminy;
            dsh = -_extminy;
            needs_set_height = true;
        }

        // determine the new world size if necessary
        float newsizew = _extmaxx + dsw;
        float newsizeh = _extmaxy + dsh;

        float oldsizew = doc.world().getWidth();
        float oldsizeh = doc.world().getHeight();

        // if the old document size is already bigger, leave it alone
        if(oldsizew > newsizew) {
            newsizew = oldsizew;
            needs_set_width = false;
        }
        if(oldsizeh > newsizeh) {
            newsizeh = oldsizeh;
            needs_set_height = false;
        }

        // if the width or height or origin need to be set, resize the document
        if(needs_set_width || needs_set_height || dsw > 0 || dsh > 0) {
            // Called when a dimension grows or the origin has to move. An origin shift whose
            // matching size is already large enough keeps that size.
            doc.setSize(newsizew,newsizeh,true,neworiginx,neworiginy);
        }
    }

    /**
     * Returns how many entities were counted as unsupported, including those inside expanded
     * blocks. x and y offset every point and sx and sy scale it. r is passed on only to INSERT
     * handling. A non-null tcontainer receives all shapes instead of the per-entity layers.
     */
    public int importEntities(DXFEntities entities,float x,float y,float r,float sx,float sy,LXShapeContainer tcontainer) {
        LXDocument doc = ((JLXFrame)_delegate).document();
        Vector polyarray = null;
        Enumeration en = entities.objects().elements();
        DXFEntity polyent = null;
        int unsupported = 0;
        while(en.hasMoreElements()) {
            DXFEntity cent = (DXFEntity)en.nextElement();
            // Resolved for every entity, even VERTEX and SEQEND. A polyline is therefore added to
            // the container resolved for its SEQEND entity.
            LXShapeContainer container = containerForEntity(cent,doc,tcontainer);
            // While vertices are being collected, only SEQEND and VERTEX are acted on; any other
            // entity is skipped without being imported or counted. If the list ends before SEQEND,
            // the collected vertices are never added.
            if(polyarray != null) {
                // in the middle of getting polyline vertices
                if(cent.name().equals("SEQEND")) {
                    addPolyLineEntity(polyent,polyarray,container,x,y,sx,sy);
                    polyarray = null;
                }
                else if(cent.name().equals("VERTEX")) {
                    polyarray.addElement(cent);
                }
            }
            else {
                if(cent.name().equals("ARC")) {
                    addArcEntity(cent,container,x,y,sx,sy);
                }
                else if(cent.name().equals("CIRCLE")) {
                    addCircleEntity(cent,container,x,y,sx,sy);
                }
                else if(cent.name().equals("ELLIPSE")) {
                    addEllipseEntity(cent,container,x,y,sx,sy);
                }
                else if(cent.name().equals("INSERT")) {
                    // The unsupported count from the block's own entities is added to this level's
                    // count.
                    unsupported += addInsertEntity(cent,container,x,y,r,sx,sy);
                }
                else if(cent.name().equals("LINE")) {
                    addLineEntity(cent,container,x,y,sx,sy);
                }
                else if(cent.name().equals("MLINE")) {
                    addMLineEntity(cent,container,x,y,sx,sy);
                }
                else if(cent.name().equals("DIMENSION")) {
                    addDimensionEntity(cent,container,x,y,sx,sy);
                }
                else if(cent.name().equals("LWPOLYLINE")) {
                    addLWPolylineEntity(cent,container,x,y,sx,sy);
                }
                else if(cent.name().equals("POLYLINE")) {
                    // POLYLINE draws nothing by itself; it starts collecting the VERTEX entities
                    // that follow, up to SEQEND.
                    polyent = cent;
                    polyarray = new Vector();
                }
                else if(cent.name().equals("SPLINE")) {
                    addSplineEntity(cent,container,x,y,sx,sy);
                }
                else if(cent.name().equals("TEXT")) {
                    addTextEntity(cent,container,x,y,sx,sy);
                }
                else if(cent.name().equals("MTEXT")) {
                    addMTextEntity(cent,container,x,y,sx,sy);
                }
                else if(cent.name().equals("HATCH") && cent.valueForCode(70).equals("1")) {
                    addSolidHatchEntity(cent,container,x,y,sx,sy);
                }
                else {
                    if(cent.name().equals("DIMENSION")) {
                        cent.printObjects();
                    }
                    unsupported++;
                    System.out.println("unsupported entity " + cent.name());
                }
            }
        }
        return unsupported;
    }

    /**
     * Each CSV row gives red, green and blue as integers in its first three columns. They are
     * scaled to 0..1 floats, and the row's position becomes the color index: a second row of
     * 255,0,0 makes index 1 pure red. The table is rebuilt on every call, and if reading throws
     * IOException it keeps its previous value.
     */
    public void initColorTable() {
        String contents = null;
        try {
            contents = CTDelimitedData.readStringFromInputStream(getClass().getResourceAsStream("/autocad_colors.csv"));
        }
        catch(IOException e) {}
        if(contents != null) {
            Vector lines = CTDelimitedDataParser.parseStringUsingDelimiter(contents,',');
            Enumeration en = lines.elements();
            _autocad_colors = new Vector();
            while(en.hasMoreElements()) {
                Vector cl = (Vector)(en.nextElement());
                float r = (float)XMLObject.safeParseInt((String)(cl.elementAt(0))) / 255.0f;
                float g = (float)XMLObject.safeParseInt((String)(cl.elementAt(1))) / 255.0f;
                float b = (float)XMLObject.safeParseInt((String)(cl.elementAt(2))) / 255.0f;
                _autocad_colors.addElement(new Color(r,g,b));
            }
        }
    }

    /**
     * An index outside the table, or any index when the table was never loaded, gives black.
     */
    public Color colorForIndex(int ci) {
        if(_autocad_colors != null && ci >= 0 && ci < _autocad_colors.size())
            return (_autocad_colors.elementAt(ci));
        return Color.black;
    }

    /**
     * A group code 420 value wins and is read as packed RGB: 16711680 (0xFF0000) gives red 1,
     * green 0 and blue 0. Otherwise code 62 picks a table index; 256 or the text BYLAYER is
     * replaced by the code 62 value stored for the entity's layer in the LAYERS table. With no
     * code 62 at all, the index stays 0.
     */
    public Color colorForEntity(DXFEntity ent) {
        int ci = 0;
        String cstr = ent.valueForCode(420);
        if(cstr != null) {
            int civ = XMLObject.safeParseInt(cstr);
            float r = ((civ >> 16) & 0xFF) / 255.0f;
            float g = ((civ >> 8) & 0xFF) / 255.0f;
            float b = ((civ) & 0xFF) / 255.0f;
            return new Color(r,g,b);
        }
        cstr = ent.valueForCode(62);
        if(cstr != null) {
            ci = XMLObject.safeParseInt(cstr);
            if(cstr.equals("BYLAYER") || ci == 256) {
                // take the color index from the entity's layer
                String layer = ent.valueForCode(8);
                if(layer != null) {
                    cstr = _tables.valueForTableEntryAndCode("LAYERS",layer,62);
                    ci = XMLObject.safeParseInt(cstr);
                }
            }
        }
        // Index 7 takes the inspector's current stroke color rather than a table entry.
        if(ci == 7) {
            // 7 is white or black
            return ((JLXFrame)_delegate).inspector().strokeColor();
        }
        return colorForIndex(ci);
    }

    /**
     * The scale ss is multiplied by the importer's _dxf_scaling_factor. It is then multiplied by a
     * factor chosen from _dxf_units and the document's ruler units, matched by exact string.
     * Example: u = 10, ss = 1, scaling factor 1, unit code 4 and ruler "Scale Meters" give 10 *
     * 0.567 = 5.67. Unit codes with no case here, such as 2, apply only the scale.
     */
    public float convertDXFUnitsForDocument(double u,double ss,LXDocument doc) {
        double s = ss * _dxf_scaling_factor;
        switch(_dxf_units) {
        case 0:
            if(doc.world().rulerUnits().equals("Scale Feet"))
                return ((float)(u * 1.5 * s));
            if(doc.world().rulerUnits().equals("Scale Meters"))
                return ((float)(u * 1.44 * s));
            return ((float)(u * 72.0 * s));

        case 1:
            if(doc.world().rulerUnits().equals("Scale Feet"))
                return ((float)(u * 18.0 * s));
            if(doc.world().rulerUnits().equals("Scale Meters"))
                return ((float)(u * 17.28 * s));
            return ((float)(u * 864.0 * s));

        case 3:
            if(doc.world().rulerUnits().equals("Scale Feet"))
                return ((float)(u * 0.0591 * s));
            if(doc.world().rulerUnits().equals("Scale Meters"))
                return ((float)(u * 0.0567 * s));
            return ((float)(u * 2.835 * s));

        case 4:
            if(doc.world().rulerUnits().equals("Scale Feet"))
                return ((float)(u * 0.591 * s));
            if(doc.world().rulerUnits().equals("Scale Meters"))
                return ((float)(u * 0.567 * s));
            return ((float)(u * 28.35 * s));

        case 5:
            if(doc.world().rulerUnits().equals("Scale Feet"))
                return ((float)(u * 59.06 * s));
            if(doc.world().rulerUnits().equals("Scale Meters"))
                return ((float)(u * 56.7 * s));
            return ((float)(u * 2835.0 * s));

        default:
            return ((float)(u * s));
        }
    }

    /**
     * Example: "{\fArial|b0;Hi}" gives smstr starting at "{\f", ei = 11 and sstr "Arial|b0", which
     * is then cut at the first "|". Only the first "{\f" run in the string is read.
     */
    public String fontNameFromMTextString(String mstr) {
        int fi = mstr.indexOf("{\\f");
        if(fi >= 0) {
            // the font name runs from after "{\f" up to the next ";"
            String smstr = mstr.substring(fi);
            int ei = smstr.indexOf(";");
            // smstr begins with "{\f", so ei is either -1 when no ";" follows or at least 3. This
            // check therefore catches a missing semicolon.
            if(ei < 3)
                return null;
            String sstr = smstr.substring(3,ei);
            return CTStringUtil.substringBeforeSeperator(sstr,"|");
        }
        return null;
    }

    /**
     * Turns "\P" into a newline, drops every "}", then removes each "{\f" run through its next ";"
     * and keeps the text after it. Example: "{\fArial;Hello\PWorld}" becomes "Hello", a newline,
     * then "World".
     */
    String stripFormatFromMtextString(String mstr) {
        String ws = CTStringUtil.replaceAllInStringAtString(mstr,"\\P","\n");
        ws = CTStringUtil.replaceAllInStringAtString(ws,"}","");
        int ri = ws.indexOf("{\\f");
        while(ri >= 0) {
            String astr,bstr;
            if(ri == 0) {
                astr = "";
            }
            else {
                astr = CTStringUtil.substringBeforeSeperator(ws,"{\\f");
            }
            bstr = CTStringUtil.substringAfterSeperator(ws,"{\\f");
            bstr = CTStringUtil.substringAfterSeperator(bstr,";");
            ws = astr + bstr;
            ri = ws.indexOf("{\\f");
        }
        return ws;
    }

    /**
     * The first call always creates a layer, named if ln is given, and adds it to the document.
     * Later calls return the importer's layer with an equal name, create a layer for a new name,
     * and return the first layer for a null name. Only layers made here are searched, not layers
     * the document already had.
     */
    public LXLayer layerForName(String ln,LXDocument doc) {
        if(_layers == null) {
            _layers = new Vector();
            LXLayer nl = new LXLayer(doc.layers());
            _layers.addElement(nl);
            doc.layers().addLayer(nl);
            if(ln != null) {
                nl.setName(ln);
            }
            return nl;
        }
        else {
            if(ln != null) {
                Enumeration en = _layers.elements();
                while(en.hasMoreElements()) {
                    LXLayer cl = (LXLayer)en.nextElement();
                    if(ln.equals(cl.name()))
                        return cl;
                }
                // if we got here, we have a layer but one without a matching name
                LXLayer nl = new LXLayer(doc.layers());
                nl.setName(ln);
                _layers.addElement(nl);
                doc.layers().addLayer(nl);
                return nl;
            }
            return (_layers.elementAt(0));
        }
    }

    /**
     * A container passed down from a block insert overrides the entity's own layer.
     */
    public LXShapeContainer containerForEntity(DXFEntity ent,LXDocument doc,LXShapeContainer container) {
        if(container != null)
            return container;
        return layerForName(ent.valueForCode(8),doc);
    }

    /**
     * Adds the shape to the container, then widens the extents with its bounds rectangle. Example:
     * bounds at x -5 with width 20 lower _extminx to -5 if it was higher, and raise _extmaxx to 15
     * if it was lower.
     */
    public void addShape(LXShape ps,LXShapeContainer container) {
        container.addObject(ps,-1);
        Rectangle br = ps.bounds();
        float n = (float)(br.getX());
        if(n < _extminx)
            _extminx = n;
        n = (float)(br.getY());
        if(n < _extminy)
            _extminy = n;
        n = (float)(br.getX() + br.getWidth());
        if(n > _extmaxx)
            _extmaxx = n;
        n = (float)(br.getY() + br.getHeight());
        if(n > _extmaxy)
            _extmaxy = n;
    }

    /**
     * Reads the center from codes 10/20, the start and end angles in degrees from 50/51 and the
     * radius from 40; if any is missing, no shape is made. The radius is converted with scale 1,
     * so insert scaling moves the center but does not change the radius.
     */
    public void addArcEntity(DXFEntity ent,LXShapeContainer cl,float x,float y,float scx,float scy) {
        LXDocument doc = ((JLXFrame)_delegate).document();
        String value = ent.valueForCode(10);
        if(value != null) {
            float cx = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),scx,doc);
            value = ent.valueForCode(20);
            if(value != null) {
                float cy = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),scy,doc);
                value = ent.valueForCode(50);
                if(value != null) {
                    float sa = XMLObject.safeParseFloat(value);
                    value = ent.valueForCode(51);
                    if(value != null) {
                        float ea = XMLObject.safeParseFloat(value);
                        value = ent.valueForCode(40);
                        if(value != null) {
                            float r = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),1,doc);
                            GeneralPath path = new GeneralPath();
                            sa = GraphicUtil.normalizeDegrees(sa);
                            ea = GraphicUtil.normalizeDegrees(ea);
                            // A negative Y scale mirrors the arc by negating and swapping the
                            // angles: start 30 and end 90 become start -90 and end -30 before
                            // normalizing. A flipped world mirrors again, so the two together
                            // restore the original angles.
                            if(scy < 0) {
                                float sw = GraphicUtil.normalizeDegrees(-sa);
                                sa     = GraphicUtil.normalizeDegrees(-ea);
                                ea = sw;
                            }
                            if(doc.world().flip()) {
                                float sw = GraphicUtil.normalizeDegrees(-sa);
                                sa     = GraphicUtil.normalizeDegrees(-ea);
                                ea = sw;
                            }
                            // Makes the extent positive for an arc that crosses zero: start 300
                            // and end 60 become end 420, an extent of 120.
                            if(ea < sa)
                                ea += 360.0f;
                            // Arc2D takes the corner of the bounding square, which is the flipped
                            // center minus the radius on both axes.
                            Arc2D.Float arc = new Arc2D.Float(cx + x - r, doc.world().flipYIfNeeded(cy + y) - r,
                                        2*r, 2*r,
                                        sa,ea - sa,Arc2D.OPEN);
                            path.append(arc,true);
                            LXPathShape ps = new LXPathShape(cl);
                            ps.setIsCreating(false);
                            ps.setPath(path);
                            ps.setDrawFill(false);
                            ps.setStrokeColor(colorForEntity(ent));
                            addShape(ps,cl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Center 10/20 and radius 40 are required, and the radius uses scale 1, so insert scaling does
     * not resize the circle.
     */
    public void addCircleEntity(DXFEntity ent,LXShapeContainer cl,float x,float y,float scx,float scy) {
        LXDocument doc = ((JLXFrame)_delegate).document();
        String value = ent.valueForCode(10);
        if(value != null) {
            float cx = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),scx,doc);
            value = ent.valueForCode(20);
            if(value != null) {
                float cy = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),scy,doc);
                value = ent.valueForCode(40);
                if(value != null) {
                    float r = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),1,doc);
                    LXOvalShape ns = new LXOvalShape(cl);
                    ns.setIsCreating(false);
                    // The oval's corner is the center minus the radius, and the two-argument
                    // flipYIfNeeded is given the diameter as the shape's height.
                    ns.setLocation(cx - r + x,doc.world().flipYIfNeeded(cy - r + y,2.0f*r));
                    ns.setSize(2*r,2*r);
                    ns.setDrawFill(false);
                    ns.setStrokeColor(colorForEntity(ent));
                    addShape(ns,cl);
                }
            }
        }
    }

    /**
     * Requires center 10/20, major axis 11/21, ratio 40 and start and end parameters 41/42. The
     * center already includes the x, y offset. The axis values are converted and scaled but not
     * offset, and the ratio is used as read.
     */
    public void addEllipseEntity(DXFEntity ent,LXShapeContainer cl,float x,float y,float scx,float scy) {
        LXDocument doc = ((JLXFrame)_delegate).document();
        String value = ent.valueForCode(10);
        if(value != null) {
            float cx = x + convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),scx,doc);
            value = ent.valueForCode(20);
            if(value != null) {
                float cy = y + convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),scy,doc);
                value = ent.valueForCode(11);
                if(value != null) {
                    float mx = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),scx,doc);
                    value = ent.valueForCode(21);
                    if(value != null) {
                        float my = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),scy,doc);
                        value = ent.valueForCode(40);
                        if(value != null) {
                            float rt = XMLObject.safeParseFloat(value);
                            value = ent.valueForCode(41);
                            if(value != null) {
                                float sr = XMLObject.safeParseFloat(value);
                                value = ent.valueForCode(42);
                                if(value != null) {
                                    GeneralPath path;
                                    float er = XMLObject.safeParseFloat(value);
                                    // In a flipped world the parameter range is mirrored: both
                                    // values are subtracted from 6.28318 (about two pi) and
                                    // swapped, so start 0 and end 1.5708 become start 4.7124 and
                                    // end 6.28318. Otherwise only the center's Y goes through
                                    // flipYIfNeeded.
                                    if(doc.world().flip()) {
                                        path = GraphicUtil.ellipticalPathWithCenter(cx,cy,mx,my,
                                                rt,6.28318f - er,6.28318f - sr);
                                    }
                                    else {
                                        cy = doc.world().flipYIfNeeded(cy);
                                        path = GraphicUtil.ellipticalPathWithCenter(cx,cy,mx,my,
                                                rt,sr,er);
                                    }
                                    LXPathShape ps = new LXPathShape(cl);
                                    ps.setIsCreating(false);
                                    ps.setPath(path);
                                    ps.setDrawFill(false);
                                    ps.setStrokeColor(colorForEntity(ent));
                                    addShape(ps,cl);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Expands the named block into an LXGroup. Nothing is drawn and 0 is returned when code 2 is
     * missing, the block is not found, the block is already being inserted, or the insertion point
     * 10/20 is missing. Otherwise the return value is the block's unsupported count.
     */
    public int addInsertEntity(DXFEntity ent,LXShapeContainer cl,float x,float y,float r,float scx,float scy) {
        int rv = 0;
        String bn = ent.valueForCode(2);
        if(bn != null) {
            DXFBlock block = _blocks.blockWithName(bn);
            if(block != null && !_inserting_blocks.contains(bn)) {
                LXDocument doc = ((JLXFrame)_delegate).document();
                String value = ent.valueForCode(10);
                if(value != null) {
                    // The insertion point is converted with scale 1, so an enclosing insert's
                    // scale does not move it. The block contents use the combined scale.
                    float cx = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),1,doc);
                    value = ent.valueForCode(20);
                    if(value != null) {
                        float cy = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),1,doc);
                        // Codes 41 and 42 multiply the incoming scale; each defaults to 1 when
                        // absent.
                        float xfactor = 1;
                        value = ent.valueForCode(41);
                        if(value != null) {
                            xfactor = XMLObject.safeParseFloat(value);
                        }
                        float yfactor = 1;
                        value = ent.valueForCode(42);
                        if(value != null) {
                            yfactor = XMLObject.safeParseFloat(value);
                        }
                        // The angle from code 50 is negated, normalized and added to the enclosing
                        // rotation r. When code 50 is absent, rot stays 0 and r is not applied.
                        value = ent.valueForCode(50);
                        float rot = 0;
                        if(value != null) {
                            rot = GraphicUtil.normalizeDegrees(-XMLObject.safeParseFloat(value)) + r;
                        }
                        // The block's base point, negated and scaled with the combined factors,
                        // becomes the offset for the block's entities, so the base point lands at
                        // the group's origin.
                        float bx = -convertDXFUnitsForDocument(XMLObject.safeParseFloat(block.valueForCode(10)),scx*xfactor,doc);
                        float by = -convertDXFUnitsForDocument(XMLObject.safeParseFloat(block.valueForCode(20)),scy*yfactor,doc);
                        LXGroup group = new LXGroup(cl);
                        // The name is pushed before recursing and removed in finally, so an
                        // exception in the nested import does not leave the block marked as in
                        // progress.
                        _inserting_blocks.addElement(bn);
                        try {
                            rv = importEntities(block.entities(),bx,by,rot,scx*xfactor,scy*yfactor,group);
                        }
                        finally {
                            _inserting_blocks.removeElement(bn);
                        }
                        // Bounds come from the imported children before the group is moved to the
                        // insertion point and rotated about it.
                        group.setBoundsFromObjects();
                        if(doc.world().flip()) {
                            Point2D.Float opt = new Point2D.Float(x + cx,y + cy);
                            group.offsetLocation(x + cx,y + cy);
                            if(rot != 0)
                                group.rotateAboutPointByDegrees(opt,rot);
                        }
                        else {
                            Point2D.Float opt = new Point2D.Float(x + cx,doc.world().flipYIfNeeded(y + cy));
                            // In an unflipped world the group is moved by the negated Y, while the
                            // rotation pivot goes through flipYIfNeeded.
                            group.offsetLocation(x + cx,-y - cy);
                            if(rot != 0)
                                group.rotateAboutPointByDegrees(opt,rot);
                        }
                        addShape(group,cl);
                    }
                }
            }
        }
        return rv;
    }

    /**
     * Start 10/20 and end 11/21 are required. Z values 30/31 use scale 1. The line becomes an
     * LXLine3d only when both Z values are present and at least one is nonzero; a missing 31, or
     * two zeros, gives a flat LXLineShape.
     */
    public void addLineEntity(DXFEntity ent,LXShapeContainer cl,float x,float y,float scx,float scy) {
        LXDocument doc = ((JLXFrame)_delegate).document();
        float sz = 0;
        float ez = 0;
        String coord = ent.valueForCode(10);
        if(coord != null) {
            float sx = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scx,doc);
            coord = ent.valueForCode(20);
            if(coord != null) {
                float sy = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scy,doc);
                coord = ent.valueForCode(11);
                if(coord != null) {
                    float ex = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scx,doc);
                    coord = ent.valueForCode(21);
                    if(coord != null) {
                        float ey = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scy,doc);
                        // this could be a 2d or 3d line
                        boolean is3d = false;
                        coord = ent.valueForCode(30);
                        if(coord != null) {
                            sz = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),1,doc);
                            coord = ent.valueForCode(31);
                            if(coord != null) {
                                ez = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),1,doc);
                                is3d = sz != 0 || ez != 0;
                            }
                        }
                        if(is3d) {
                            LXLine3d newline = new LXLine3d(cl);
                            newline.setIsCreating(false);
                            newline.setStart(sx+x,doc.world().flipYIfNeeded(sy + y));
                            newline.setEnd(ex+x,doc.world().flipYIfNeeded(ey + y));
                            newline.setStartZ(sz);
                            newline.setEndZ(ez);
                            newline.setStrokeColor(colorForEntity(ent));
                            newline.setIsVector(true);
                            addShape(newline,cl);
                        }
                        else {
                            LXLineShape newline = new LXLineShape(cl);
                            newline.setIsCreating(false);
                            newline.setStart(sx+x,doc.world().flipYIfNeeded(sy + y));
                            newline.setEnd(ex+x,doc.world().flipYIfNeeded(ey + y));
                            newline.setStrokeColor(colorForEntity(ent));
                            addShape(newline,cl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the start 10/20 and vertex count 72, then the lists of 11 and 21 values. The shape is
     * built only when the number of 11 values equals code 72 and equals the number of 21 values;
     * otherwise nothing is added.
     */
    public void addMLineEntity(DXFEntity ent,LXShapeContainer cl,float x,float y,float scx,float scy) {
        LXDocument doc = ((JLXFrame)_delegate).document();
        String coord = ent.valueForCode(10);
        if(coord != null) {
            float sx = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scx,doc);
            coord = ent.valueForCode(20);
            if(coord != null) {
                float sy = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scy,doc);
                int vc = XMLObject.safeParseInt(ent.valueForCode(72));
                Vector xsa = ent.valuesForCode(11);
                Vector ysa = ent.valuesForCode(21);
                int xct = xsa.size();
                if(xct != vc) {
                    // not ok - shape is corrupt
                }
                else if(xct != ysa.size()) {
                    // not ok - shape is corrupt
                }
                else {
                    float beginx = 0;
                    float beginy = 0;
                    GeneralPath polypath = new GeneralPath();
                    beginx = x+sx;
                    beginy = doc.world().flipYIfNeeded(y + sy);
                    // The path opens at the start point, so the first 11/21 vertex is joined to it
                    // by a line.
                    polypath.moveTo(beginx,beginy);
                    for(int n=0;n<xct;n++) {
                        float ex = convertDXFUnitsForDocument(XMLObject.safeParseDouble((String)xsa.elementAt(n)),scx,doc);
                        float ey = convertDXFUnitsForDocument(XMLObject.safeParseDouble((String)ysa.elementAt(n)),scy,doc);
                        polypath.lineTo(ex+x,doc.world().flipYIfNeeded(ey + y));
                    }
                    if(xct > 1) {
                        // add last line segment only if multiple vertices
                        int flags = XMLObject.safeParseInt(ent.valueForCode(70));
                        // Bit 1 of code 70 closes the path back to the start point.
                        if((flags & 1) > 0) {
                            // shape is closed
                            polypath.lineTo(beginx,beginy);
                        }
                        LXPathShape ps = new LXPathShape(cl);
                        ps.setIsCreating(false);
                        ps.setPath(polypath);
                        ps.setDrawFill(false);
                        ps.setStrokeColor(colorForEntity(ent));
                        addShape(ps,cl);
                    }
                }
            }
        }
    }

    /**
     * Builds an LXDimensionLine from a DIMENSION whose group code 70 has 0 or 1 in its low four
     * bits. It returns without a shape as soon as any point coordinate is missing or any Z value
     * (30, 33, 34) is nonzero.
     */
    public void addDimensionEntity(DXFEntity ent,LXShapeContainer cl,float x,float y,float scx,float scy) {
        LXDocument doc = ((JLXFrame)_delegate).document();
        float dfx,dfy,dfx1,dfy1,dfx2,dfy2,cz = 0;
        String coord = ent.valueForCode(10);
        if(coord == null) return;
        dfx = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scx,doc);
        coord = ent.valueForCode(20);
        if(coord == null) return;
        dfy = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scy,doc);
        coord = ent.valueForCode(30);
        if(coord == null) return;
        cz = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scy,doc);
        if(cz != 0) return; // for now, 3d dimension lines are not supported

        int stylebits = 0;
        coord = ent.valueForCode(70);
        if(coord != null) {
            stylebits = XMLObject.safeParseInt(coord);
            // Keeps the low four bits, so 33 & 15 = 1 selects the aligned case; higher dimension
            // types are ignored.
            int dstyle = stylebits & 15;
            if(dstyle <= 1) {
                // only rotated and aligned properties supported at present

                // get definition point 1
                coord = ent.valueForCode(13);
                if(coord == null) return;
                dfx1 = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scx,doc);
                coord = ent.valueForCode(23);
                if(coord == null) return;
                dfy1 = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scy,doc);
                coord = ent.valueForCode(33);
                if(coord == null) return;
                cz = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scy,doc);
                if(cz != 0) return; // for now, 3d dimension lines are not supported

                // get definition point 2
                coord = ent.valueForCode(14);
                if(coord == null) return;
                dfx2 = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scx,doc);
                coord = ent.valueForCode(24);
                if(coord == null) return;
                dfy2 = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scy,doc);
                coord = ent.valueForCode(34);
                if(coord == null) return;
                cz = convertDXFUnitsForDocument(XMLObject.safeParseDouble(coord),scy,doc);
                if(cz != 0) return; // for now, 3d dimension lines are not supported

                float sx, sy, ex, ey;
                if(dstyle == 1) {
                    // aligned case
                    // use dfx,dfy as begin
                    // dfx1,dfy1 is begin point
                    // project line from dfx,dfy to dfx2,dfy2
                    sx = dfx;
                    sy = dfy;
                    // The end is definition point 2 shifted by the offset from point 1 to the
                    // dimension-line point. Example: dfx,dfy (0,10), point 1 (0,0) and point 2
                    // (50,0) give a line from (0,10) to (50,10).
                    ex = (dfx2 + (dfx - dfx1));
                    ey = (dfy2 + (dfy - dfy1));
                }
                else {
                    // rotated case
                    // use dfx1,dfy1 as begin
                    // dfx2,dfy2 is end point
                    sx = dfx1;
                    sy = dfy1;
                    ex = dfx2;
                    ey = dfy2;
                }
    
                LXDimensionLine newline = new LXDimensionLine(cl);
                newline.setIsCreating(false);
                newline.setStart(sx+x,doc.world().flipYIfNeeded(sy + y));
                newline.setEnd(ex+x,doc.world().flipYIfNeeded(ey + y));
                newline.setStrokeColor(colorForEntity(ent));
                newline.setLineStyle(LXShape.LXLineStyleDimensionArrows);
                Rectangle pbr = newline.bounds();
                // The line is added only when its bounds are at least 1 wide or more than 1 high,
                // so a zero-length dimension is dropped.
                boolean ok2add = pbr.width >= 1 || pbr.height > 1;
                if(ok2add) {
                    // The path is created before addShape reads the bounds, and the length label
                    // only after the line is in its container.
                    newline.createPath();
                    addShape(newline,cl);
                    newline.createLengthLabel();
                }
            }
        }
    }

    /**
     * Code 90 gives the vertex count, and codes 10/20 repeat once per vertex. Example: a count of
     * 3 with three 10 and three 20 values gives one moveTo and two lineTo calls; a count that
     * matches neither list adds nothing.
     */
    public void addLWPolylineEntity(DXFEntity ent,LXShapeContainer cl,float x,float y,float scx,float scy) {
        LXDocument doc = ((JLXFrame)_delegate).document();
        int vc = XMLObject.safeParseInt(ent.valueForCode(90));
        Vector xsa = ent.valuesForCode(10);
        Vector ysa = ent.valuesForCode(20);
        int xct = xsa.size();
        if(xct != vc) {
            // not ok - shape is corrupt
        }
        else if(xct != ysa.size()) {
            // not ok - shape is corrupt
        }
        else {
            float beginx = 0;
            float beginy = 0;
            GeneralPath polypath = new GeneralPath();
            for(int n=0;n<xct;n++) {
                float ex = convertDXFUnitsForDocument(XMLObject.safeParseDouble((String)xsa.elementAt(n)),scx,doc);
                float ey = convertDXFUnitsForDocument(XMLObject.safeParseDouble((String)ysa.elementAt(n)),scy,doc);
                if(n==0) {
                    beginx = x+ex;
                    beginy = doc.world().flipYIfNeeded(y + ey);
                    polypath.moveTo(beginx,beginy);
                }
                else {
                    polypath.lineTo(ex+x,doc.world().flipYIfNeeded(ey + y));
                }
            }
            if(xct > 1) {
                // add last line segment only if multiple vertices
                int flags = XMLObject.safeParseInt(ent.valueForCode(70));
                if((flags & 1) > 0) {
                    // shape is closed
                    polypath.lineTo(beginx,beginy);
                }
                LXPathShape ps = new LXPathShape(cl);
                ps.setIsCreating(false);
                ps.setPath(polypath);
                ps.setDrawFill(false);
                ps.setStrokeColor(colorForEntity(ent));
                addShape(ps,cl);
            }
        }
    }

    /**
     * Code 93 must be one less than the number of 10 values, because the first 10/20 pair is
     * skipped and boundary vertices start at index 1. Example: five 10 and five 20 values with 93
     * = 4 give four vertices. The shape is filled with the entity color and has no stroke.
     */
    public void addSolidHatchEntity(DXFEntity ent,LXShapeContainer cl,float x,float y,float scx,float scy) {
        LXDocument doc = ((JLXFrame)_delegate).document();
        int vc = XMLObject.safeParseInt(ent.valueForCode(93));
        Vector xsa = ent.valuesForCode(10);
        Vector ysa = ent.valuesForCode(20);
        int xct = xsa.size();
        if(xct-1 != vc) {
            // not ok - shape is corrupt
        }
        else if(xct != ysa.size()) {
            // not ok - shape is corrupt
        }
        else {
            float beginx = 0;
            float beginy = 0;
            GeneralPath polypath = new GeneralPath();
            for(int n=1;n<xct;n++) {
                float ex = convertDXFUnitsForDocument(XMLObject.safeParseDouble((String)xsa.elementAt(n)),scx,doc);
                float ey = convertDXFUnitsForDocument(XMLObject.safeParseDouble((String)ysa.elementAt(n)),scy,doc);
                if(n==1) {
                    beginx = x+ex;
                    beginy = doc.world().flipYIfNeeded(y + ey);
                    polypath.moveTo(beginx,beginy);
                }
                else {
                    polypath.lineTo(ex+x,doc.world().flipYIfNeeded(ey + y));
                }
            }
            // When called from importEntities, code 70 is always "1", so bit 1 is set and the
            // boundary is closed. With xct of 2 the path has a single vertex, and its closing line
            // returns to that same point.
            if(xct > 1) {
                int flags = XMLObject.safeParseInt(ent.valueForCode(70));
                if((flags & 1) > 0) {
                    // shape is closed
                    polypath.lineTo(beginx,beginy);
                }
                LXPathShape ps = new LXPathShape(cl);
                ps.setIsCreating(false);
                ps.setPath(polypath);
                ps.setDrawFill(true);
                ps.setDrawStroke(false);
                ps.setFillColor(colorForEntity(ent));
                addShape(ps,cl);
            }
        }
    }

    /**
     * Joins the collected VERTEX entities in order, skipping any vertex that lacks 10 or 20. ptct
     * counts line segments, so it stays zero when fewer than two vertices had both coordinates,
     * and then nothing is added. The closed flag and color come from the POLYLINE entity pe, not
     * from the vertices.
     */
    public void addPolyLineEntity(DXFEntity pe,Vector<DXFEntity> arr,LXShapeContainer cl,float bx,float by,float sx,float sy) {
        GeneralPath polypath = null;
        LXDocument doc = ((JLXFrame)_delegate).document();
        Enumeration en = arr.elements();
        float beginx = 0;
        float beginy = 0;
        int ptct = 0;
        while(en.hasMoreElements()) {
            DXFEntity cv = (DXFEntity)en.nextElement();
            if(cv.name().equals("VERTEX")) {
                String value = cv.valueForCode(10);
                if(value != null) {
                    float x = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),sx,doc);
                    value = cv.valueForCode(20);
                    if(value != null) {
                        float y = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),sy,doc);
                        if(polypath != null) {
                            polypath.lineTo(x+bx,doc.world().flipYIfNeeded(y + by));
                            ptct++;
                        }
                        else {
                            polypath = new GeneralPath();
                            beginx = x+bx;
                            beginy = doc.world().flipYIfNeeded(y + by);
                            polypath.moveTo(beginx,beginy);
                        }
                    }
                }
            }
        }
        if(ptct > 0) {
            // if there's only one point in the polyline, don't add it
            int flags = XMLObject.safeParseInt(pe.valueForCode(70));
            if((flags & 1) > 0) {
                // shape is closed
                polypath.lineTo(beginx,beginy);
            }
            LXPathShape ps = new LXPathShape(cl);
            ps.setIsCreating(false);
            ps.setPath(polypath);
            ps.setDrawFill(false);
            ps.setStrokeColor(colorForEntity(pe));
            addShape(ps,cl);
        }
    }

    /**
     * Uses the 11/21 points, whose counts must match code 74 and each other. They are joined with
     * straight lineTo segments, so the result is a polygonal path through those points rather than
     * a curve.
     */
    public void addSplineEntity(DXFEntity ent,LXShapeContainer cl,float x,float y,float scx,float scy) {
        LXDocument doc = ((JLXFrame)_delegate).document();
        int vc = XMLObject.safeParseInt(ent.valueForCode(74));
        Vector xsa = ent.valuesForCode(11);
        Vector ysa = ent.valuesForCode(21);
        int xct = xsa.size();
        if(xct != vc) {
            // not ok - shape is corrupt
        }
        else if(xct != ysa.size()) {
            // not ok - shape is corrupt
        }
        else {
            float beginx = 0;
            float beginy = 0;
            GeneralPath polypath = new GeneralPath();
            for(int n=0;n<xct;n++) {
                float ex = convertDXFUnitsForDocument(XMLObject.safeParseDouble((String)xsa.elementAt(n)),scx,doc);
                float ey = convertDXFUnitsForDocument(XMLObject.safeParseDouble((String)ysa.elementAt(n)),scy,doc);
                if(n==0) {
                    beginx = x+ex;
                    beginy = doc.world().flipYIfNeeded(y + ey);
                    polypath.moveTo(beginx,beginy);
                }
                else {
                    polypath.lineTo(ex+x,doc.world().flipYIfNeeded(ey + y));
                }
            }
            if(xct > 1) {
                // add last line segment only if multiple vertices
                int flags = XMLObject.safeParseInt(ent.valueForCode(70));
                if((flags & 1) > 0) {
                    // shape is closed
                    polypath.lineTo(beginx,beginy);
                }
                LXPathShape ps = new LXPathShape(cl);
                ps.setIsCreating(false);
                ps.setPath(polypath);
                ps.setDrawFill(false);
                ps.setStrokeColor(colorForEntity(ent));
                addShape(ps,cl);
            }
        }
    }

    /**
     * Needs a non-empty string in code 1, a position in 10/20 and a height in 40. The height is
     * converted with scale 1 and rounded to an integer point size: 0.5 with unit code 1, a plain
     * ruler and scaling factor 1 gives 432.
     */
    public void addTextEntity(DXFEntity ent,LXShapeContainer cl,float x,float y,float scx,float scy) {
        LXDocument doc = ((JLXFrame)_delegate).document();
        String string = ent.valueForCode(1);
        if(string != null && string.length() > 0) {
            String value = ent.valueForCode(10);
            if(value != null) {
                float cx = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),scx,doc);
                value = ent.valueForCode(20);
                if(value != null) {
                    float cy = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),scy,doc);
                    value = ent.valueForCode(40);
                    if(value != null) {
                        int ptht = Math.round(convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),1,doc));
                        int halign = 0;
                        value = ent.valueForCode(72);
                        if(value != null)
                            halign = XMLObject.safeParseInt(value);
                        LXTextField ns = new LXTextField(cl);
                        // Code 72 value 1 maps to alignment 2 and value 2 to alignment 1.
                        // Alignment 2 goes with the half-width shift below and alignment 1 with
                        // the full-width shift, the same pairing addMTextEntity uses.
                        if(halign==1)
                            ns.setAlignment(2);
                        else if(halign==2)
                            ns.setAlignment(1);
                        ns.setIsCreating(false);
                        ns.setFont(new Font("Helvetica",Font.PLAIN,ptht));
                        ns.setText(string);
                        ns.setStrokeColor(colorForEntity(ent));
                        ns.setDrawFill(false);
                        float adjx = 0;
                        // Centered and right-aligned text shift left of the insertion point by
                        // half or all of the width. This uses the bounds measured after the font
                        // and text are set.
                        if(halign==1)
                            adjx = -(float)ns.bounds().getWidth() / 2.0f;
                        else if(halign==2)
                            adjx = -(float)(ns.bounds().getWidth());
                        // The two-argument flipYIfNeeded is given the point size as the height.
                        Point2D.Float loc = new Point2D.Float(cx + x + adjx,doc.world().flipYIfNeeded(cy + y,ptht));
                        ns.setLocation(loc);
                        // Rotation from code 50 is applied about the final location, after the
                        // alignment shift.
                        value = ent.valueForCode(50);
                        if(value != null) {
                            float r = XMLObject.safeParseFloat(value);
                            if(r != 0) {
                                ns.rotateAboutPointByDegrees(loc,r);
                            }
                        }
                        addShape(ns,cl);
                    }
                }
            }
        }
    }

    /**
     * The font name is read from the raw code 1 string before formatting is stripped, since
     * stripping removes the "{\f" run that names it. Attachment code 71 defaults to 7.
     */
    public void addMTextEntity(DXFEntity ent,LXShapeContainer cl,float x,float y,float scx,float scy) {
        LXDocument doc = ((JLXFrame)_delegate).document();
        String codeone = ent.valueForCode(1);
        if(codeone != null && codeone.length() > 0) {
            String fname = fontNameFromMTextString(codeone);
            String string = stripFormatFromMtextString(codeone);
            String value = ent.valueForCode(10);
            if(value != null) {
                float cx = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),scx,doc);
                value = ent.valueForCode(20);
                if(value != null) {
                    float cy = convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),scy,doc);
                    value = ent.valueForCode(40);
                    if(value != null) {
                        int ptht = Math.round(convertDXFUnitsForDocument(XMLObject.safeParseDouble(value),1,doc));
                        int attachCode = 7;
                        value = ent.valueForCode(71);
                        if(value != null)
                            attachCode = XMLObject.safeParseInt(value);
                            LXTextField ns = new LXTextField(cl);
                            // Codes 1, 4 and 7 give alignment 0 with no shift. Codes 3, 6 and 9
                            // give alignment 1 and a full-width shift, and all other codes give
                            // alignment 2 and a half-width shift. Example: code 5 on text 40 wide
                            // moves the location 20 to the left.
                            if(attachCode==1 || attachCode == 4 || attachCode == 7)
                                ns.setAlignment(0);
                            else if(attachCode==3 || attachCode == 6 || attachCode == 9)
                                ns.setAlignment(1);
                            else // assume 2, 5, 8
                                ns.setAlignment(2);
                        ns.setIsCreating(false);
                        // Without a "{\f" font name, the text uses Helvetica, the same font as
                        // addTextEntity.
                        if(fname == null)
                            fname = "Helvetica";
                        ns.setFont(new Font(fname,Font.PLAIN,ptht));
                        ns.setText(string);
                        ns.setStrokeColor(colorForEntity(ent));
                        ns.setDrawFill(false);
                        float adjx = 0;
                        if(attachCode==2 || attachCode == 5 || attachCode == 8)
                            adjx = -(float)(ns.bounds().getWidth()) / (float)2;
                        else if(attachCode==3 || attachCode == 6 || attachCode == 9)
                            adjx = -(float)(ns.bounds().getWidth());
                        float adjy = 0;
                        // As in addTextEntity, the point size is passed as the height to the
                        // two-argument flipYIfNeeded.
                        Point2D.Float loc = new Point2D.Float(cx + x + adjx,doc.world().flipYIfNeeded(cy + y + adjy,ptht));
                        ns.setLocation(loc);
                        // Rotation from code 50 turns the field about its location after the
                        // alignment shift; a zero angle leaves it unrotated.
                        value = ent.valueForCode(50);
                        if(value != null) {
                            float r = XMLObject.safeParseFloat(value);
                            if(r != 0) {
                                ns.rotateAboutPointByDegrees(loc,r);
                            }
                        }
                        addShape(ns,cl);
                    }
                }
            }
        }
    }

}
