/*
 * Models a drawn line that carries a string-keyed info table, a set of text fields and a flag that
 * selects between mapped coordinates and the drawn line. Values are read from and written to XML,
 * converted between stored float strings and display strings through the document world, and kept
 * in step with the text fields whenever the line moves, scales, rotates or mirrors. Lights found
 * through the layer owner are linked to this position by its pname, numbered in sorted order and
 * given updated beams. Snap points, offset strings and section-view drawing are all measured from
 * a reference point picked by the l_o value. Each path reads the shared info table, so the map
 * flag decides whether the map_* keys or ht and the drawn points are used.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves both the text-field owner contract, by handing text styling and field management to its
 * LXInfoTextFields, and the report-row contract, by exposing the same info table to report cells.
 */
public class LXPosition extends LXLineShape implements LXInfoTextFieldOwner, LXReportRow {

    /**
     * Distances (ht, space, l_off, map_* keys) are kept as float strings in drawing units and only
     * turned into display strings by infoForKey; setInfoDictionary swaps this reference wholesale
     * instead of copying into it.
     */
    Hashtable<String, String> _info = new Hashtable<String, String>();
    /**
     * Every constructor assigns this, so any method that goes through fields() can rely on it
     * being set after construction.
     */
    LXInfoTextFields _fields;
    /**
     * Defaults to false; when true, section drawing, mapPoint, offsetZ, mirroring and translation
     * read the map_* keys instead of ht and the drawn start and end points.
     */
    boolean _mappoints;

    /**
     * Leaves the info table empty; only the inspector constructor fills in starting values.
     */
    public LXPosition(LXShapeContainer c) {
        super(c);
        setFields(new LXInfoTextFields(this));
    }

    /**
     * setInitialInfo reads frame properties and ruler units through document(), so it runs only
     * after super has taken the container.
     */
    public LXPosition(LXShapeContainer c, LXInspectorPanel clouseau) {
        super(c, clouseau);
        setFields(new LXInfoTextFields(this));
        setInitialInfo();
    }

    /**
     * Info entries are loaded before the text fields are built, and y values pass through
     * setXMLInfoForKey so they get the layer flip on the way in.
     */
    public LXPosition(XMLObject r, LXShapeContainer c) {
        super(r, c);
        // Each <info> child is expected to hold a <k> key and an optional <v> value.
        Vector<XMLObject> ixv = r.query("<shape><info>");
        Enumeration<XMLObject> en = ixv.elements();
        while (en.hasMoreElements()) {
            XMLObject x = en.nextElement();
            XMLObject kxo = x.queryOne("<info><k>");
            XMLObject vxo = x.queryOne("<info><v>");
            // An entry with no key is dropped; an entry with a key but no value is stored as an
            // empty string.
            if (kxo != null) {
                if (vxo == null) {
                    setXMLInfoForKey("", kxo.getData());
                } else {
                    setXMLInfoForKey(vxo.getData(), kxo.getData());
                }
            }
        }
        // Without a <fields> element the position gets a default field set rather than none.
        XMLObject x = r.queryOne("<shape><fields>");
        if (x != null) {
            setFields(new LXInfoTextFields(x, this));
        } else {
            setFields(new LXInfoTextFields(this));
        }
        // A missing <map_points> element leaves the flag at its default of false.
        x = r.queryOne("<shape><map_points>");
        if (x != null) {
            setMapPoints(x.getBooleanData());
        }
    }

    /**
     * Writes one <info> child per key with k and v attribute children, producing values through
     * infoForXMLforKey so y values are flipped back the same way setXMLInfoForKey flipped them on
     * reading; Hashtable enumeration order is unspecified, so info order in the output can vary.
     */
    public XMLObject xmlobject() {
        XMLObject root = super.xmlobject();
        root.addChild("map_points", mapPoints());
        Enumeration<String> en = info().keys();
        while (en.hasMoreElements()) {
            String ck = en.nextElement();
            XMLObject cxo = root.addChild("info");
            cxo.addAttributeChild("k", ck);
            cxo.addAttributeChild("v", infoForXMLforKey(ck));
        }
        root.adoptChild(fields().xmlobject());
        return root;
    }

    /**
     * Groups the line path and the field SVG under one g element and returns null when neither
     * added a child, so callers must handle a null result.
     */
    public XMLObject svgXML() {
        XMLObject root;
        root = new XMLObject("g");
        
        XMLObject s_svg = LXSVG.svgPathFromPath(path(), LXSVG.shapeStyleString(this));
        if(s_svg!=null) {
            root.adoptChild(s_svg);
        }
        fields().addSVGToXML(root);
        if(root.children().size()>0) {
            return root;
        }
        return null;
    }

    /**
     * Moves the text fields by the same amount as the line so labels stay attached; the map_*
     * coordinates are not touched here.
     */
    public void offsetLocation(float fx, float fy) {
        super.offsetLocation(fx, fy);
        fields().offsetLocation(fx, fy);
    }

    /**
     * Besides moving line and fields, shifts the mapped x values by fx and the mapped y values by
     * fy, e.g. map_st_x "10.0" with fx 5 becomes "15.0"; the z values and ht are left as they are,
     * and the keys are rewritten even when the map flag is off.
     */
    public void offsetAbsoluteLocation(float fx, float fy, boolean forduplicate) {
        offsetLocation(fx, fy);
        float f = fx + XMLObject.safeParseFloat(info().get("map_st_x")); // try to get rid of parsing here if possible
        info().put("map_st_x", Float.toString(f));

        f = fx + XMLObject.safeParseFloat(info().get("map_ed_x")); // and here
        info().put("map_ed_x", Float.toString(f));
        
        f = fy + XMLObject.safeParseFloat(info().get("map_st_y")); // and here
        info().put("map_st_y", Float.toString(f));

        f = fy + XMLObject.safeParseFloat(info().get("map_ed_y")); // and here
        info().put("map_ed_y", Float.toString(f));
    }

    /**
     * Applies the same rectangle-to-rectangle mapping to the fields so labels scale with the line.
     */
    public void scaleBoundsFromRectToRect(Rectangle obr, Rectangle nbr) {
        super.scaleBoundsFromRectToRect(obr, nbr);
        fields().scaleBoundsFromRectToRect(obr, nbr);
    }

    /**
     * Only unions in the field bounds when at least one field exists, so a position without fields
     * reports just its line bounds.
     */
    public Rectangle allBounds() {
        if (fields().fieldCount() > 0) {
            return GraphicUtil.combineRectangles(bounds(), fields().allBounds());
        }
        return bounds();

    }

    /**
     * A field hit is tested before the line; with a field under the point the outcome is: no alt
     * and selection enabled gives the field, no alt and disabled gives this, alt and enabled gives
     * this, alt and disabled gives the field.
     */
    public LXShape shapeAtPoint(float x, float y, boolean alt) {
        LXShape rs = fields().shapeAtPoint(x, y);
        if (rs == null) {
            rs = super.shapeAtPoint(x, y, alt);
        } else { // in a field
            boolean ds = document().viewSettings().disableFieldSelection();
            if (alt) { // with command key for directed selection
                if (!ds) { // normal, select us
                    return this;
                }
            } else if (ds) { // pretend no field here
                return this;
            }
        }
        return rs;
    }

    public void addClassToXML(XMLObject r) {
        r.addChild("class", "LXPosition");
    }

    /**
     * The cast requires s to be an LXPosition; the info table is cloned so later edits to either
     * table stay separate, and fields are rebuilt fresh before copying so none of the old ones
     * remain.
     */
    public void setWithShape(LXShape s) {
        LXPosition sp = (LXPosition) s;
        setFields(new LXInfoTextFields(this));
        super.setWithShape(s);
        setInfoDictionary((Hashtable<String,String>) sp.info().clone());
        fields().setWithFields(sp.fields());
    }

    /**
     * Copying from a plain line shape keeps only the geometry: info is emptied and fields reset,
     * so the position starts with no keys.
     */
    public void setWithLineShape(LXLineShape s) {
        setFields(new LXInfoTextFields(this));
        _info = new Hashtable<String, String>();
        super.setWithShape(s);
    }

    public void repaintAll() {
        repaint();
        fields().repaintAll();
    }

    /**
     * Repaints the whole view instead of computing the dirty region for the section drag.
     */
    public void repaintForSectionDrag(LXView v, LXSectionLayer sl) {
        v.repaint(); // do it all for now
    }

    public LXInfoTextFields fields() {
        return _fields;
    }

    public void setFields(LXInfoTextFields flds) {
        _fields = flds;
    }

    /**
     * Once the document has a key, the info table is replaced by the database manager's version as
     * soon as the container is set.
     */
    public void setContainer(LXShapeContainer c) {
        super.setContainer(c);
        if (document().key() != null) {
            connectKeyEntry();
        }
    }

    /**
     * The table returned by the database manager becomes the live info table, so earlier
     * references to the old table no longer reflect edits.
     */
    public void connectKeyEntry() {
        setInfoDictionary(document().databaseManager().positionInfoDictionaryWithDictionary(info(), false));
    }

    /**
     * Rescales only the distance-valued keys by ratio; names and option keys such as pname, n_o
     * and l_o are not altered.
     */
    public void scalarChanged(double ratio) {
        LXShape.changeDistanceInDictionary(_info, "ht", ratio);
        LXShape.changeDistanceInDictionary(_info, "map_st_x", ratio);
        LXShape.changeDistanceInDictionary(_info, "map_st_y", ratio);
        LXShape.changeDistanceInDictionary(_info, "map_st_z", ratio);
        LXShape.changeDistanceInDictionary(_info, "map_ed_x", ratio);
        LXShape.changeDistanceInDictionary(_info, "map_ed_y", ratio);
        LXShape.changeDistanceInDictionary(_info, "map_ed_z", ratio);
        LXShape.changeDistanceInDictionary(_info, "space", ratio);
        LXShape.changeDistanceInDictionary(_info, "l_off", ratio);
    }

    public boolean mapPoints() {
        return _mappoints;
    }

    public void setMapPoints(boolean mb) {
        _mappoints = mb;
    }


    /**
     * Setting map_pts when map_st_x is an empty string seeds all map_* keys from the drawing via
     * mapToAsDrawn, which turns the flag on whatever the value; otherwise only the flag follows
     * value "y". map_st_x is read directly, so it must exist in info. The call then falls through
     * to super for every key.
     */
    public boolean setValueForKey(String key, String value) {
        if (key != null) {
            if (key.equals("map_pts")) {
                if(info().get("map_st_x").equals("")) {
                    mapToAsDrawn(); // if no map points start by flipping to map points
                } else {
                    setMapPoints(value.equals("y")); // otherwise just set the flag
                }
                updateLightsBeams();
            }
        }
        return super.setValueForKey(key, value);
    }


    /**
     * map_pts is synthesised from the flag as "y" or "n" rather than read from info; a null key
     * yields null.
     */
    public String getValueForKey(String key) {
        if (key != null) {
            if (key.equals("map_pts")) {
                if (mapPoints()) {
                    return "y";
                } else {
                    return "n";
                }
            } else {
                return super.getValueForKey(key);
            }
        } else {
            return null;
        }
    }

    public Hashtable<String, String> info() {
        return _info;
    }

    public void setInfoDictionary(Hashtable<String, String> hd) {
        _info = hd;
    }

    /**
     * Decides presence through infoForKey, so a key absent from the info table reports false.
     */
    public boolean hasInfoKey(String k) {
        if (infoForKey(k) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts stored float strings into display strings: ht, space and l_off as ruler strings,
     * map x and y through the world's x and y formatting, and map z as ruler strings. Map keys
     * come back as "" while the map flag is off, other keys are returned raw, and an absent key
     * yields null.
     */
    public String infoForKey(String k) {
        String rs = info().get(k);
        if (rs != null) {
            if (k.equals("ht")) {
                return document().world().rulerStringFromFloatString(rs);
            } else if (k.equals("space")) {
                return document().world().rulerStringFromFloatString(rs);
            } else if (k.equals("l_off")) {
                return document().world().rulerStringFromFloatString(rs);
            } else if (k.equals("map_st_x")) {
                if (mapPoints()) // blank coords for unmapped points
                {
                    return document().world().stringFromX(XMLObject.safeParseFloat(rs));
                } else {
                    return "";
                }
            } else if (k.equals("map_st_y")) {
                if (mapPoints()) // blank coords for unmapped points
                {
                    return document().world().stringFromY(XMLObject.safeParseFloat(rs));
                } else {
                    return "";
                }
            } else if (k.equals("map_st_z")) {
                if (mapPoints()) // blank coords for unmapped points
                {
                    return document().world().rulerStringFromFloatString(rs);
                } else {
                    return "";
                }
            } else if (k.equals("map_ed_x")) {
                if (mapPoints()) // blank coords for unmapped points
                {
                    return document().world().stringFromX(XMLObject.safeParseFloat(rs));
                } else {
                    return "";
                }
            } else if (k.equals("map_ed_y")) {
                if (mapPoints()) // blank coords for unmapped points
                {
                    return document().world().stringFromY(XMLObject.safeParseFloat(rs));
                } else {
                    return "";
                }
            } else if (k.equals("map_ed_z")) {
                if (mapPoints()) // blank coords for unmapped points
                {
                    return document().world().rulerStringFromFloatString(rs);
                } else {
                    return "";
                }
            }
        }
        return rs;
    }

    /**
     * Mirrors setXMLInfoForKey: y values go through layer().flipIfNeeded so that writing and then
     * reading restores the stored value; the key must be present, which holds when it comes from
     * enumerating info().
     */
    public String infoForXMLforKey(String k) {
        String ob = info().get(k).toString();
        if (k.equals("map_st_y")) {
            float fy = XMLObject.safeParseFloat(ob);
            fy = layer().flipIfNeeded(fy);
            return Float.toString(fy);
        } else if (k.equals("map_ed_y")) {
            float fy = XMLObject.safeParseFloat(ob);
            fy = layer().flipIfNeeded(fy);
            return Float.toString(fy);
        }
        return ob;
    }

    /**
     * Argument order is value then key; the value is stored exactly as given, with no unit
     * conversion and no light updates.
     */
    public void setInfoForKey(String value, String key) {
        info().put(key, value); // this is basic call, do not send notifications
    }
    
    /**
     * Frame properties, when set, override the built-in n_o and l_o defaults of "rt" and "c".
     */
    public void setInitialInfo() {
        String value = document().frame().getProperty("n_o"); // get any properties to initialize the new position
        if (value != null) {
            setInfoForKey(value, "n_o");
        } else {
            setInfoForKey("rt", "n_o"); // default
        }
        value = document().frame().getProperty("l_o");
        if (value != null) {
            setInfoForKey(value, "l_o");
        } else {
            setInfoForKey("c", "l_o"); // default
        }
        // space and ht are given as ruler strings and go through setInfoStringForKey, which
        // converts them to stored floats; the ht entry also triggers updateLightsBeams.
        if (document().world().rulerUnits().equals("Scale Feet") || document().world().rulerUnits().equals("Inches")) {
            setInfoStringForKey("0-6", "space");
            setInfoStringForKey("20", "ht");
        } else {
            setInfoStringForKey("0.2", "space");
            setInfoStringForKey("7", "ht");
        }
    }

    /**
     * Known distance and map keys are converted from display strings to stored floats, and every
     * one except space and l_off refreshes light beams. Any other key is written only if it
     * already exists, so this method never adds a new key.
     */
    public void setInfoStringForKey(String value, String key) {
        if (key.equals("ht")) {
            setInfoForKey(document().world().floatStringFromRulerString(value), key);
            updateLightsBeams();
        } else if (key.equals("space")) {
            setInfoForKey(document().world().floatStringFromRulerString(value), key);
        } else if (key.equals("l_off")) {
            setInfoForKey(document().world().floatStringFromRulerString(value), key);
        } else if (key.equals("map_st_x")) {
            setInfoForKey(Float.toString(document().world().xFromString(value)), key);
            updateLightsBeams();
        } else if (key.equals("map_st_y")) {
            setInfoForKey(Float.toString(document().world().yFromString(value)), key);
            updateLightsBeams();
        } else if (key.equals("map_st_z")) {
            setInfoForKey(document().world().floatStringFromRulerString(value), key);
            updateLightsBeams();
        } else if (key.equals("map_ed_x")) {
            setInfoForKey(Float.toString(document().world().xFromString(value)), key);
            updateLightsBeams();
        } else if (key.equals("map_ed_y")) {
            setInfoForKey(Float.toString(document().world().yFromString(value)), key);
            updateLightsBeams();
        } else if (key.equals("map_ed_z")) {
            setInfoForKey(document().world().floatStringFromRulerString(value), key);
            updateLightsBeams();
        } else {
            // ci holds the old display value, read before the put, so the rename logic below can
            // find lights still hanging on the old name.
            String ci = infoForKey(key);
            if (ci == null) {
                return;
            }
            setInfoForKey(value, key);

            // an affected light might be found either by pname
            if (key.equals("pname") || key.equals("n_o")) {
                updateLights();

                // autonumber changes affected lights
                if (key.equals("pname") && !value.equals(ci)) {
                    // Example: renaming from "A" to "B" collects every light whose hang is "A",
                    // then gathers their positions once each so each position autonumbers a single
                    // time.
                    Vector<LXLight> ll = new Vector<LXLight>();
                    Vector<LXPosition> pl = new Vector<LXPosition>();
                    layer().addLightsToVectorIfInfoForKey(ll, ci, "hang"); // lights currently using name
                    Enumeration<LXLight> en = ll.elements();
                    while (en.hasMoreElements()) {
                        LXLight cl = en.nextElement();
                        LXPosition clp = cl.position();
                        if (clp != null && !pl.contains(clp)) {
                            pl.add(clp);
                        }
                    }
                    if (pl.size() > 0) {
                        Enumeration<LXPosition> pen = pl.elements();
                        while (pen.hasMoreElements()) {
                            LXPosition clp = pen.nextElement();
                            clp.autonumber();
                        }
                    }
                }
            }
        }
    }

    /**
     * Replies with the display form, so distances come back in ruler units and unmapped map keys
     * as "".
     */
    public void getInfoProperty(LXSelectionInfoProperty sp) {
        sp.replyWithValue(infoForKey(sp.key()));
    }

    /**
     * Argument order is value then key; y values are parsed, flipped by the layer and stored as
     * float strings, while every other key is stored as given.
     */
    public void setXMLInfoForKey(String info, String key) {
        if (key.equals("map_st_y")) {
            float fy = XMLObject.safeParseFloat(info);
            fy = layer().flipIfNeeded(fy);
            info().put(key, Float.toString(fy));
        } else if (key.equals("map_ed_y")) {
            float fy = XMLObject.safeParseFloat(info);
            fy = layer().flipIfNeeded(fy);
            info().put(key, Float.toString(fy));
        } else {
            info().put(key, info);
        }
    }

    // info window
    public LXSelectionInfoProperty selectionInfoPropertyWith(String value, String key, boolean hasField) {
        return new LXPositionInfoProperty(key, value, hasField);
    }

    /**
     * Only keys already in info are accepted; the value is converted, its text field is told to
     * refresh, and the document is marked as needing a save.
     */
    public void setWithInfoProperty(LXSelectionInfoProperty sp) {
        String k = sp.key();
        if (hasInfoKey(k)) {
            setInfoStringForKey(sp.value(), k);
            fields().textChanged(k);
            document().frame().setWantsSave(true);
        }
    }

    public boolean canSetWithInfoProperty() {
        return true;
    }


    // for Report panel
    public String reportInfoForKey(String key) {
        if (key.equals("item")) {
            return infoForKey("pname");
        } else {
            return infoForKey(key);
        }
    }

    /**
     * item is always editable because it maps onto pname; other columns are editable only when the
     * key exists.
     */
    public boolean canEditCellForKey(String key) {
        if (key.equals("item")) {
            return true;
        }
        return hasInfoKey(key);
    }

    /**
     * Edits are routed through the selection manager instead of setInfoStringForKey so they are
     * recorded for undo, then selectionChange refreshes the selection.
     */
    public void setReportValueForKey(String value, String key) {
        LXSelectionInfoProperty sp;
        if (key.equals("item")) // item is pname in info dictionary
        {
            sp = new LXSelectionInfoProperty("pname", value);
        } else {
            sp = new LXSelectionInfoProperty(key, value);
        }
        layer().view().selectionManager().setInfoPropertyForShape(sp, this); // does undo. script commands call selectionManager... directly
        layer().view().selectionManager().selectionChange();
    }


    // report panel
    public void addToInfoProperties(LXSelectionInfoProperties sps, boolean multiple) {
        Enumeration<LXPropertyField> en = document().databaseManager().positionInfoFields().fields().elements();
        while (en.hasMoreElements()) {
            LXInfoPropertyField ipf = (LXInfoPropertyField) en.nextElement();
            String ck = ipf.key();
            if (!document().databaseManager().hiddenForPositionInfoKey(ck)) {
                String sv = infoForKey(ck);
                if (multiple) {
                    if (!ipf.single()) {
                        sps.addSelectionProperty(new LXPositionInfoProperty(ck, sv, fields().hasFieldForKey(ck)));
                    }
                } else {
                    sps.addSelectionProperty(new LXPositionInfoProperty(ck, sv, fields().hasFieldForKey(ck)));
                }
            }
        }
    }

    public void addInfoFieldForKeyToVector(String key, Vector<LXShape> v) { // called in getInfoFields, send notify after it all done
        LXInfoTextField itf = fields().fieldForKey(key);
        if (itf != null) {
            v.addElement(itf);
        }
    }

    public void copyLocationsTo(LXInfoLocationsManager ilm) {
        fields().copyLocationsTo(ilm);
    }

    public void pasteLocationsFrom(LXInfoLocationsManager ilm) {
        fields().pasteLocationsFrom(ilm);
    }

    public void resetInfoLocations() {
        fields().setDefaultLocations();
    }

    public void addInfoTextFieldForKey(String key) { //use only if no field
        if (hasInfoKey(key)) { // as the fields display will have it visible and grey
            fields().addFieldForKey(key);
        }
    }

    /**
     * The removed field is repainted so its old area is cleared on screen.
     */
    public void removeInfoTextFieldForKey(String key) {
        if (fields().hasFieldForKey(key)) {
            fields().removeFieldForKey(key).repaint();
        }
    }

    /**
     * Does nothing when locked; otherwise fields rotate by the change only, e.g. from 30 to 45
     * they turn 15 degrees, about the line's midpoint taken after super has rotated the line.
     */
    public void setRotation(float r) {
        if (!locked()) {
            float dr=r-rotation();
            super.setRotation(r);
            Point2D.Float rpt = GraphicUtil.centerOfPoints(start(),end());
            fields().rotateAllAboutPointByDegrees(rpt,dr);

        }
    }

    /**
     * The line is drawn before the fields so labels appear on top of it.
     */
    public void draw(Graphics g) {
        super.draw(g);
        fields().drawAll(g);
    }

    public void draw(Graphics g, float ltf) {
        super.draw(g, ltf);
        fields().drawAll(g, ltf);
    }

    /**
     * Numbering is on when n_o has a non-empty value; an absent or empty n_o turns it off.
     */
    public boolean shouldNumber() {
        String nopt = infoForKey("n_o"); // if no option nothing to number
        if (nopt != null) {
            if (nopt.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lights are sorted by LXLightLocationComparator using the n_o value and numbered from 1. The
     * counter advances only for lights that qualify, so lights L1, L2, L3 with L2 having no
     * position get 1 and 2 on L1 and L3, and L2 keeps its old number.
     */
    public void autonumber() { // autonumbers lights in location order
        Vector<LXLight> lv = listOfLights();
        String numberOptions = infoForKey("n_o");
        String myname = infoForKey("pname");
        // A null pname ends the method before any light is touched.
        if (myname == null) {  // this happens when info from right clicked empty spot is brought up for a position
            return;
        }
        boolean name_not_blank = !myname.equals("");
        if (lv != null && shouldNumber()) { // if there are lights for positions when set to none         
            Collections.sort(lv, new LXLightLocationComparator(numberOptions));
            Enumeration<LXLight> en = lv.elements();
            int n = 1;
            while (en.hasMoreElements()) {
                LXLight cl = en.nextElement();
                // a named position numbers any positioned light, an unnamed one only its own
                if ((name_not_blank && cl.position() != null || cl.position() == this) && cl.position().shouldNumber()) {
                    cl.setInfoForKey(Integer.toString(n), "num");
                    cl.repaintAll();
                    n++;
                }
            }
        }
    }

    // snap line to real positions on grid
    // layout types: 2 center, 1 end, 0 start, -1 none
    public int layoutType() {
        // layout.equals needs l_o to be present in info; an unrecognised value maps to -1.
        String layout = infoForKey("l_o");
        if (layout.equals("c")) {
            return 2;
        } else if (layout.equals("e")) {
            return 1;
        } else if (layout.equals("s")) {
            return 0;
        }
        return -1;
    }

    /**
     * Distance from the reference point is rounded down to a whole multiple of space and laid off
     * from the reference point along the line angle, e.g. spacing 0.5 and distance 1.3 give
     * (int)2.6 = 2, so 1.0. The result lies on the line even when the given point is off it.
     */
    public Point2D.Float snapPoint(float ptx, float pty) {
        int layoutType = layoutType();
        Point2D.Float rpt = referencePointForLayoutType(layoutType);
        Point2D.Float pt = new Point2D.Float(); // this is done in shape coordinates
        pt.setLocation(ptx, pty);

        float angle = GraphicUtil.degreesBetweenPoints(start(), end());
        if (layoutType == 2) {
            float ta = GraphicUtil.degreesBetweenPoints(rpt, pt);
            // The angle gap is folded into 0..180, e.g. 350 against 10 gives 340 then 20, so the
            // point counts as on the end side of the centre.
            float da = Math.abs(ta - angle);
            if (da > 180) {
                da = 360 - da;
            }
            // At 90 degrees or more from the line direction the point is on the start side, so the
            // snap runs in the opposite direction.
            if (!(da < 90)) {
                angle = GraphicUtil.normalizeDegrees(180 + angle);
            }
        } else if (layoutType == 1) {
            // For end layout the snap always runs back toward the start.
            angle = GraphicUtil.normalizeDegrees(180 + angle);
        } else if (layoutType == 0) {
        } else {
            // With no layout the point is returned unsnapped.
            return pt;
        }

        // infoForKey returns space as a ruler string, so it is parsed back into a float here.
        float spacing = document().world().floatFromDocUnitsString(infoForKey("space")); // string from base doc

        float d = GraphicUtil.distanceBetweenPoints(rpt, pt);
        d = spacing * (int) (d / spacing);
        rpt = GraphicUtil.pointFromStartWithLengthDirection(rpt, d, angle);
        return rpt;
    }

    /**
     * For centre layout a direction label is chosen from the centre-to-end angle: within 10
     * degrees of horizontal it uses US or DS by y, within 10 degrees of vertical SL or SR by x,
     * otherwise + or - by which side of the centre the point lies. Start and end layouts give a
     * bare distance, and no layout gives "".
     */
    public String offsetStringWithPoint(Point2D.Float pt) {  // point is in shape coords
        float os;

        String dirStr = "";
        int layoutType = layoutType();
        Point2D.Float rpt = referencePointForLayoutType(layoutType);

        if (layoutType == 2) {
            Point2D.Float ctrpt = referencePointForLayoutType(2);
            os = GraphicUtil.distanceBetweenPoints(ctrpt, pt);

            float thetaC2E = GraphicUtil.degreesBetweenPoints(ctrpt, end());

            // Compares against 350 and 10 and against 170 and 190, so an angle exactly on 10, 170,
            // 190 or 350 falls through to the +/- branch.
            if ((thetaC2E > 350) || thetaC2E < 10 || ((thetaC2E > 170) && (thetaC2E < 190))) {
                // rulers horizontal, use US or DS

                if (pt.y > ctrpt.y) //if section, q. offsets chosen to show prettier for rulers
                {
                    dirStr = "US";
                } else if (pt.y < ctrpt.y) {
                    dirStr = "DS";
                }

            } else if (((thetaC2E > 80) && (thetaC2E < 100)) || ((thetaC2E > 260) && (thetaC2E < 280))) {
                // rulers vertical, use SL or SR

                if (pt.x > ctrpt.x) {
                    dirStr = "SL";
                } else if (pt.x < ctrpt.x) {
                    dirStr = "SR";
                }
            } else {
                // use + or -

                float thetaC2P = GraphicUtil.degreesBetweenPoints(ctrpt, pt);

                // The same fold as in snapPoint: a gap over 90 degrees means the point lies on the
                // start side of the centre.
                float da = Math.abs(thetaC2E - thetaC2P);
                if (da > 180) {
                    da = 360 - da;
                }
                if (da > 90) {
                    dirStr = "-";
                } else if (dirStr.equals("")) {
                    dirStr = "+";
                }
            }

        } else if (layoutType == 0) {
            os = GraphicUtil.distanceBetweenPoints(rpt, pt);

        } else if (layoutType == 1) {
            os = GraphicUtil.distanceBetweenPoints(rpt, pt);

        } else {
            return "";
        }

        if (dirStr.length() > 0) {
            return dirStr + " " + document().world().rulerStringFromFloat(os);
        } else {
            return document().world().rulerStringFromFloat(os);
        }
    }

    /**
     * Parses the strings offsetStringWithPoint produces and returns the matching point along the
     * line; it returns null only when the layout type is -1.
     */
    public Point2D.Float locationUsingOffsetString(String pstr) // return nil on errors in string
    {
        int layoutType = layoutType();
        Point2D.Float rpt = referencePointForLayoutType(layoutType);

        String positivePrefixStr; // u/s for horizontal lines pdf rulers, sr for vertical
        String negativePrefixStr; // depends on the direction the end is pointing

        // get defaults

        String cleanStr = pstr.toUpperCase().trim();
        String dstr = cleanStr;

        String defaultHorizontalPositivePrefixStr = "SL";
        String defaultHorizontalNegativePrefixStr = "SR";

        String defaultVerticalPositivePrefixStr = "US";
        String defaultVerticalNegativePrefixStr = "DS";
        
        boolean reverseMinus=false;

        // Prefix pairs depend on where the end lies: near 0 degrees US is positive, near 180 the
        // pair swaps and reverseMinus is set, and any other angle uses SL and SR, swapped when the
        // end is left of the reference point.
        float thetaC2E = GraphicUtil.degreesBetweenPoints(rpt,end());
        if ((thetaC2E > 350) || (thetaC2E < 10)) { // rulers horizontal, use US or DS
            positivePrefixStr = defaultVerticalPositivePrefixStr;
            negativePrefixStr = defaultVerticalNegativePrefixStr;
        } else if((thetaC2E > 170) && (thetaC2E < 190)) {
            reverseMinus=true;
            positivePrefixStr = defaultVerticalNegativePrefixStr;
            negativePrefixStr = defaultVerticalPositivePrefixStr;
        } else {            // use neg in X direction
            
            if (end().x<rpt.x) {
                positivePrefixStr = defaultHorizontalNegativePrefixStr;
                negativePrefixStr = defaultHorizontalPositivePrefixStr;
                reverseMinus=true;
            } else {
                positivePrefixStr = defaultHorizontalPositivePrefixStr;
                negativePrefixStr = defaultHorizontalNegativePrefixStr;
            }
        }

        // Example on a line pointing to 0 degrees: "ds 2" is upper-cased to "DS 2", matches the
        // negative prefix and leaves "2" with the direction reversed.
        boolean negativeDirection = false;
        if (cleanStr.startsWith(negativePrefixStr)) {
            negativeDirection = true;
            dstr = cleanStr.substring(negativePrefixStr.length()).trim();

        } else if (cleanStr.startsWith(positivePrefixStr)) {
            dstr = cleanStr.substring(positivePrefixStr.length()).trim();
        } else if (cleanStr.startsWith("-")&& !reverseMinus) {
            negativeDirection = true;
            dstr = cleanStr.substring(1);
        } else if (reverseMinus) {
            negativeDirection = true;
        }

        float d = document().world().floatWithUnitsString(dstr); // this has no offset, needs fields() depth offset or center offset
        
        float angle = direction();
        // Only centre layout honours the parsed sign; end layout always measures back toward the
        // start, and start layout always measures forward.
        if (layoutType == 2) {
            if (negativeDirection) {
                angle = GraphicUtil.normalizeDegrees(180 + angle);
            }
        } else if (layoutType == 1) {
            angle = GraphicUtil.normalizeDegrees(180 + angle);
        } else if (layoutType == 0) {
        } else {
            return null;
        }
        return GraphicUtil.pointFromStartWithLengthDirection(rpt, d, angle);

    }

    /**
     * A negative dist moves away from tpt by its magnitude, e.g. -3 lands 3 units on the far side;
     * a zero dist returns pt itself rather than a new point.
     */
    public Point2D.Float offsetPointTowardsPoint(Point2D.Float pt, Point2D.Float tpt, float dist) {
        if (dist != 0) {
            float dir = GraphicUtil.degreesBetweenPoints(pt, tpt);
            if (dist < 0) {
                dir = GraphicUtil.normalizeDegrees(dir + 180);
            }
            return GraphicUtil.pointFromStartWithLengthDirection(pt, Math.abs(dist), dir);
        }
        return pt;
    }


    // ref pt in universal coords
    public Point2D.Float referencePointForLayoutType(int type) {
        Point2D.Float rpt;
        float offset = XMLObject.safeParseFloat(info().get("l_off"));

        switch (type) {
            default:
                rpt = offsetPointTowardsPoint(start(), end(), offset);
                break;
            case 2: // center
                rpt = GraphicUtil.centerOfPoints(start(), end());
                rpt = offsetPointTowardsPoint(rpt, end(), offset);
                break;
            case 1: // end
                rpt = offsetPointTowardsPoint(end(), start(), offset);
                break;
        }
        return rpt;
    }


    // section layer support
    public float z2DForSectionLayer(LXSectionLayer sl) { // quick

        if (sl.isFront()) {
            if (sl.isReversed()) {
                return (float) Math.max(start().getY(), end().getY());
            } else {
                return (float) Math.min(start().getY(), end().getY());
            }
        } else {
            if (sl.isReversed()) {
                return (float) Math.min(start().getX(), end().getX());
            } else {
                return (float) Math.max(start().getX(), end().getX());
            }
        }
    }

    /**
     * Mapped positions use map_st_x in front sections and the layer-flipped map_st_y otherwise,
     * with map_st_z as height; unmapped ones use the drawn start with ht as height. Both results
     * pass through the layer's convertPoint.
     */
    public Point2D.Float startPointInSection(LXSectionLayer sl) {
        if (mapPoints()) {
            float sx, sy;
            if (sl.isFront()) {
                sx = XMLObject.safeParseFloat(info().get("map_st_x"));
                sy = XMLObject.safeParseFloat(info().get("map_st_z"));
            } else {
                sx = layer().flipIfNeeded(XMLObject.safeParseFloat(info().get("map_st_y")));
                sy = XMLObject.safeParseFloat(info().get("map_st_z"));
            }
            return sl.convertPoint(new Point2D.Float(sx, sy));
        } else {

            float z = XMLObject.safeParseFloat(info().get("ht"));
            if (sl.isFront()) {
                return sl.convertPoint(new Point2D.Float((float) start().getX(), z));
            } else {
                return sl.convertPoint(new Point2D.Float(layer().flipIfNeeded((float) start().getY()), z));
            }
        }
    }

    /**
     * Same choices as startPointInSection, applied to the map_ed_* keys or the drawn end.
     */
    public Point2D.Float endPointInSection(LXSectionLayer sl) {
        if (mapPoints()) {
            float sx, sy;
            if (sl.isFront()) {
                sx = XMLObject.safeParseFloat(info().get("map_ed_x"));
                sy = XMLObject.safeParseFloat(info().get("map_ed_z"));
            } else {
                sx = layer().flipIfNeeded(XMLObject.safeParseFloat(info().get("map_ed_y")));
                sy = XMLObject.safeParseFloat(info().get("map_ed_z"));
            }
            return sl.convertPoint(new Point2D.Float(sx, sy));
        } else {
            float z = XMLObject.safeParseFloat(info().get("ht"));
            if (sl.isFront()) {
                return sl.convertPoint(new Point2D.Float((float) end().getX(), z));
            } else {
                return sl.convertPoint(new Point2D.Float(layer().flipIfNeeded((float) end().getY()), z));
            }
        }
    }

    /**
     * Each side is padded by the larger of the stroke width and the handle size so the stroke and
     * handles fall inside the bounds.
     */
    public Rectangle boundsInSection(LXSectionLayer sl) {
        Rectangle r = GraphicUtil.rectangleFromTwoPoints(startPointInSection(sl), endPointInSection(sl));
        int g = (int) Math.max(strokeWidth(), handleSize());
        r.grow(g, g);
        return r;
    }

    /**
     * Adds a further handle size on each side so the repaint area covers drag feedback.
     */
    public Rectangle drawBoundsInSection(LXSectionLayer sl) { // defines area for records during section drag
        Rectangle r = boundsInSection(sl);
        r.grow((int) handleSize(), (int) handleSize());
        return r;
    }

    public boolean canDrawInSection() {
        return true;
    }

    /**
     * Draws nothing when the stroke is off or the clip misses the padded bounds; a null clip
     * counts as visible.
     */
    public void drawInSection(Graphics g, LXSectionLayer sl) {
        if (drawStroke()) {
            Rectangle cr = g.getClipBounds();
            if (cr == null || cr.intersects(drawBoundsInSection(sl))) {
                GeneralPath p = new GeneralPath();

                Point2D.Float sectstart = startPointInSection(sl);
                Point2D.Float sectend = endPointInSection(sl);

                p.moveTo(sectstart.getX(), sectstart.getY());
                p.lineTo(sectend.getX(), sectend.getY());

                // small crosses at both ends
                float ll = Math.max(2.0f, strokeWidth()); // half length of the cross arms
                p.moveTo(sectstart.getX() - ll, sectstart.getY());
                p.lineTo(sectstart.getX() + ll, sectstart.getY());
                p.moveTo(sectstart.getX(), sectstart.getY() - ll);
                p.lineTo(sectstart.getX(), sectstart.getY() + ll);
                p.moveTo(sectend.getX() - ll, sectend.getY());
                p.lineTo(sectend.getX() + ll, sectend.getY());
                p.moveTo(sectend.getX(), sectend.getY() - ll);
                p.lineTo(sectend.getX(), sectend.getY() + ll);


                g.setColor(strokeColor());

                Stroke sk;
                // Each line style selects its own dash array; any other style is solid.
                if (lineStyle() == LXLineStyleDashed) {
                    sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, dash_array, 0f);
                } else if (lineStyle() == LXLineStyleCenter) {
                    sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, cl_dash_array, 0f);
                } else if (lineStyle() == LXLineStyleShortDashed) {
                    sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, hidden_dash_array, 0f);
                } else if (lineStyle() == LXLineStyleHidden) {
                    sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, construct_dash_array, 0f);
                } else if (lineStyle() == LXLineStyleSection) {
                    sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, phantom_dash_array, 0f);
                } else {
                    sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
                }
                ((Graphics2D) g).setStroke(sk);

                ((Graphics2D) g).draw(p);
                
                // The name is drawn only when the layer shows names and a pname field exists,
                // rotated -90 degrees at the start point; the saved transform is restored
                // afterwards so later drawing is unaffected.
                if(sl.showNames() && fields().fieldForKey("pname")!=null) {
                    String pstr=infoForKey("pname");
                    AffineTransform savt=((Graphics2D) g).getTransform();
                    AffineTransform at = AffineTransform.getTranslateInstance(sectstart.x,sectstart.y);
                    AffineTransform att = AffineTransform.getRotateInstance(Math.toRadians(-90.0));  
                    at.concatenate(att);                    

                    ((Graphics2D) g).transform(at);
                    g.drawString(pstr,0,0);
                    ((Graphics2D) g).setTransform(savt);
                }

            }
        }
    }

    public int numberOfHandles(LXSectionLayer sl) {
        return 2;
    }

    /**
     * Handle 1 is the start and handle 2 the end in section coordinates; any other number returns
     * the given point.
     */
    public Point2D.Float handlePoint(int which, float x, float y, LXSectionLayer sl) {
        if (which == 1) {
            return startPointInSection(sl);
        }
        if (which == 2) {
            return endPointInSection(sl);
        }
        return new Point2D.Float(x, y);
    }

    /**
     * Does nothing when locked; a handle of 0 or more moves that handle by the offset, while a
     * negative handle sets the view drag state and recomputes the whole bounds from the deltas.
     */
    public void setSectionDlocationSelectionProperty(LXSelectionLocationProperty slp) {
        if (!locked()) {
            int h = slp.getHandle();
            if (h >= 0) {
                offsetLocation(slp.getX(), slp.getY(), slp.key());
            } else {
                LXView.setDragState(slp.getHandle());
                Rectangle2D nb = deltaBounds(getX(), getY(), width(), height(), slp.getX(), slp.getY(), slp.getConstrained());
                setBounds((float) nb.getX(), (float) nb.getY(), (float) nb.getWidth(), (float) nb.getHeight());
            }
        }
    }

    /**
     * Mapped positions raise both map z values and unmapped ones raise ht, e.g. ht "7.0" with dz
     * 1.5 becomes "8.5".
     */
    public void offsetZ(float dz) {
        if (mapPoints()) {
            float ht = XMLObject.safeParseFloat(info().get("map_st_z"));
            ht += dz;
            info().put("map_st_z", Float.toString(ht));
            ht = XMLObject.safeParseFloat(info().get("map_ed_z"));
            ht += dz;
            info().put("map_ed_z", Float.toString(ht));
        } else {
            float ht = XMLObject.safeParseFloat(info().get("ht"));
            ht += dz;
            info().put("ht", Float.toString(ht));
        }
    }

    // light and beams
    // this produces vector of each light that may be used for a position in layer
    public Vector<LXLight> listOfLights() {
        String name = infoForKey("pname");
        if (name != null) {
            if (name.length() > 0) {
                Vector<LXLight> v = new Vector<LXLight>();
                layer().owner().addLightsToVectorForPositionNamed(v, name);
                return v;
            }
        }
        Vector<LXLight> v = new Vector<LXLight>();
        layer().owner().addLightsToVectorForPosition(v, this);
        return v;
    }

    // call when you want gui update in light
    public void updateLights() {
        System.out.println("updatelights");
        if (layer().view().allowPositionUpdates()) {

            String myname = infoForKey("pname"); // if setting a position, get name
            if (myname == null) {
                return;
            }

            Vector<LXLight> v = new Vector<LXLight>();
            layer().owner().addLightsToVectorForPosition(v, this); // reads pname, should honor just circles
            if (v.size() > 0) {
                Enumeration<LXLight> en = v.elements();
                while (en.hasMoreElements()) {
                    LXLight cl = en.nextElement();
                    cl.setPosition(this); // light has a pointer to its position
                    cl.setInfoForKey(myname, "hang"); // but pname is disovered by the rules
                    if (shouldNumber()) {
                        String should = document().frame().getProperty("disable_number_display"); // program dependent
                        // The num field is added unless the disable_number_display property is set
                        // to something other than "n".
                        if (should == null || should.equals("n")) {
                            cl.addInfoTextFieldForKey("num"); // change in device won't change doc
                        }
                    }
                }
            }
            autonumber(); // each shouldnumber layer takes its list of lights and numbers them accordingly
        }
    }

    /**
     * Runs only when the view allows position updates; matching lights recompute their beams from
     * this position, are renumbered, and auxiliary windows refresh their beams.
     */
    public void updateLightsBeams() { // call when you want numbers
        if (layer().view().allowPositionUpdates()) {

            String myname = infoForKey("pname"); // if setting a position, get name
            if (myname == null) {  // this happens when info from right clicked empty spot is brought up for a position
                return;
            }

            Vector<LXLight> v = new Vector<LXLight>();
            layer().owner().addLightsToVectorMatchingPosition(v, this);
            if (v.size() > 0) {
                Enumeration<LXLight> en = v.elements();
                while (en.hasMoreElements()) {
                    LXLight cl = en.nextElement();
                    cl.updateBeam(this);
                }
            }
            autonumber();
            document().updateBeamsInAuxWindows(); // and pname change could effect other window info, no infopane and this is a manual change
        }
    }

    /**
     * Every light found for this position is asked to clean up its location.
     */
    public void cleanupLights() {
        Vector<LXLight> ll = new Vector<LXLight>();
        layer().owner().addLightsToVectorForPosition(ll, this); // normal rule not master
        if (ll.size() > 0) {
            Enumeration<LXLight> en = ll.elements();
            while (en.hasMoreElements()) {
                LXLight cl = en.nextElement();
                cl.cleanUpLocation();
            }
        }
    }

    /**
     * Fonts and colours are held per text field, so these accessors forward to the field
     * collection for the key.
     */
    public Font fontForKey(String key) {
        return fields().fontForKey(key);
    }

    public void setFontForKey(Font font, String key) {
        fields().setFontForKey(font, key);
    }

    public Color strokeColorForKey(String key) {
        return fields().strokeColorForKey(key);
    }

    public void setStrokeColorForKey(Color color, String key) {
        fields().setStrokeColorForKey(color, key);
    }

    public Color fillColorForKey(String key) {
        return fields().fillColorForKey(key);
    }

    public void setFillColorForKey(Color color, String key) {
        fields().setFillColorForKey(color, key);
    }

    public int fieldStyleForKey(String key) {
        return fields().fieldStyleForKey(key);
    }

    public void createPathsForFieldStyles() {
        fields().createPathsForFieldStyles();
    }

    public void changeTextFieldPropertyForKey(LXSelectionProperty sp, String key, LXCompoundSelectionEdit edit) {
        fields().changeTextFieldPropertyForKey(sp, key, edit);
    }

    public boolean shouldAddPositionToList() {
        return true;
    } //only real info positions

    public void convertToPosition() {
    }                   //cant 

    /**
     * Returns null, so callers get no 3D shape for a position.
     */
    public LXShape convertTo3D() {
        return null;
    } // cant

    // imported reference drawing

    public void mirrorAboutX(float mx) {
        super.mirrorAboutX(mx);
        fields().mirrorAboutX(mx);
        if (mapPoints()) {
            float pmx = XMLObject.safeParseFloat(info().get("map_st_x"));
            pmx = 2 * mx - pmx;
            info().put("map_st_x", Float.toString(pmx));

            pmx = XMLObject.safeParseFloat(info().get("map_ed_x"));
            pmx = 2 * mx - pmx;
            info().put("map_ed_x", Float.toString(pmx));
        }
    }

    /**
     * Mapped y values reflect as y to 2*my - y, in step with the drawn line.
     */
    public void mirrorAboutY(float my) {
        super.mirrorAboutY(my);
        fields().mirrorAboutY(my);
        if (mapPoints()) {
            float pmy = XMLObject.safeParseFloat(info().get("map_st_y"));
            pmy = 2 * my - pmy;
            info().put("map_st_y", Float.toString(pmy));

            pmy = XMLObject.safeParseFloat(info().get("map_ed_y"));
            pmy = 2 * my - pmy;
            info().put("map_ed_y", Float.toString(pmy));
        }
    }

    /**
     * The lock is cleared so super can move the line even when locked, and restored afterwards;
     * fields receive the transform only when sc differs from 1, and mapped points are scaled and
     * translated last.
     */
    public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt) {
        boolean saveLock = locked();
        setLocked(false);
        
        if (sc != 1.0f) {
            fields().transformCoordinatesByScaleAndTranslate(sc, x, y, opt);
        }
        super.transformCoordinatesByScaleAndTranslate(sc, x, y, opt); // set start, end.. (and z2d)
        
        translateOriginBasedPoints(x, y, sc); // scale coords and translate here

        setLocked(saveLock);
    }

    /**
     * Each mapped x and y becomes value * sc + offset, e.g. map_st_x 2 with sc 3 and x 1 becomes
     * 7; z values and unmapped positions are left alone.
     */
    public void translateOriginBasedPoints(float x, float y, float sc) { // assumed origin drawing units, scale also
        if (mapPoints()) {
            float dx = XMLObject.safeParseFloat(info().get("map_st_x")) * sc + x;
            info().put("map_st_x", Float.toString(dx));

            dx = XMLObject.safeParseFloat(info().get("map_ed_x")) * sc + x;
            info().put("map_ed_x", Float.toString(dx));

            float dy = XMLObject.safeParseFloat(info().get("map_st_y")) * sc + y;
            info().put("map_st_y", Float.toString(dy));

            dy = XMLObject.safeParseFloat(info().get("map_ed_y")) * sc + y;
            info().put("map_ed_y", Float.toString(dy));
        }
    }

    /**
     * Translation only, with scale fixed at 1.
     */
    public void translateOriginBasedPoints(float x, float y) { // assumed origin drawing units
        translateOriginBasedPoints(x, y, 1.f);
    }

    /**
     * With the map flag off the drawn point and ht are returned, plus adjpt. When mapped by name
     * the point moves by the gap between the mapped start and drawn start while keeping ht.
     * Otherwise it is interpolated along the mapped line; adjpt must be non-null in every case.
     */
    public LXPoint3d mapPoint(Point2D.Float lpt, boolean byName, LXPoint3d adjpt) {   //lpt is in draw coords, poss startPoint in section
        float z = XMLObject.safeParseFloat(info().get("ht"));

        if (mapPoints()) { // using raw graph values
            if (byName) { // using hang position adj

                float dx = XMLObject.safeParseFloat(info().get("map_st_x")) - (float) start().getX();
                float dy = XMLObject.safeParseFloat(info().get("map_st_y")) - (float) start().getY();
                return new LXPoint3d(lpt.getX() + dx + adjpt.x(), lpt.getY() + dy + adjpt.y(), z + adjpt.z());

            } else {

                float nx, ny;
                float overallLength = GraphicUtil.distanceBetweenPoints(start(), end());
                float pt2all = 0;
                // A zero-length line leaves the fraction at 0, so every point maps to the mapped
                // start.
                if (overallLength != 0) {
                    // The fraction is an unsigned distance ratio, e.g. a point 4 from the start on
                    // a line of length 10 gives 0.4, so map x from 0 to 20 gives 8.
                    pt2all = GraphicUtil.distanceBetweenPoints(start(), lpt) / GraphicUtil.distanceBetweenPoints(start(), end());
                }

                float d;
                d = XMLObject.safeParseFloat(info().get("map_ed_x")) - XMLObject.safeParseFloat(info().get("map_st_x")); // just scaled d
                nx = XMLObject.safeParseFloat(info().get("map_st_x")) + pt2all * d; // point on action line

                d = XMLObject.safeParseFloat(info().get("map_ed_y")) - XMLObject.safeParseFloat(info().get("map_st_y"));
                ny = XMLObject.safeParseFloat(info().get("map_st_y")) + pt2all * d;

                d = XMLObject.safeParseFloat(info().get("map_ed_z")) - XMLObject.safeParseFloat(info().get("map_st_z"));
                z = XMLObject.safeParseFloat(info().get("map_st_z")) + pt2all * d; // z along action line

                return new LXPoint3d(nx + adjpt.x(), ny + adjpt.y(), z + adjpt.z());
            }
        } else {
            return new LXPoint3d(lpt.getX() + adjpt.x(), lpt.getY() + adjpt.y(), z + adjpt.z()); // no points, draw units
        }
    }

    /**
     * Stands the line upright at its end: x and y both take the end's value, the end z is kept (or
     * set to 0 when unmapped), and the start z adds the drawn length, e.g. length 12 with end z 3
     * gives start z 15.
     */
    public void mapToVertical() { // calculates values to make from scratch
        float l = GraphicUtil.distanceBetweenPoints(start(), end());

        float vx, vy, vez;
        if (mapPoints()) {
            vx = XMLObject.safeParseFloat(info().get("map_ed_x"));
            vy = XMLObject.safeParseFloat(info().get("map_ed_y"));
            vez = XMLObject.safeParseFloat(info().get("map_ed_z"));
        } else {
            vx = (float) end().getX();
            vy = (float) end().getY();
            vez = 0f;
        }

        float vsz = vez + l;

        setMapPoints(true);

        info().put("map_st_x", Float.toString(vx));
        info().put("map_ed_x", Float.toString(vx));
        info().put("map_st_y", Float.toString(vy));
        info().put("map_ed_y", Float.toString(vy));
        info().put("map_st_z", Float.toString(vsz));
        info().put("map_ed_z", Float.toString(vez));
        updateLightsBeams();
    }

    /**
     * Seeds the map keys from the drawn endpoints with both z values at ht; no light update is
     * done here, so callers such as setValueForKey run updateLightsBeams themselves.
     */
    public void mapToAsDrawn() {
        float z = XMLObject.safeParseFloat(info().get("ht"));
        float sx = (float) start().getX();
        float sy = (float) start().getY();
        float ex = (float) end().getX();
        float ey = (float) end().getY();

        setMapPoints(true);

        info().put("map_st_x", Float.toString(sx));
        info().put("map_ed_x", Float.toString(ex));
        info().put("map_st_y", Float.toString(sy));
        info().put("map_ed_y", Float.toString(ey));
        info().put("map_st_z", Float.toString(z));
        info().put("map_ed_z", Float.toString(z));
    }

    /**
     * The x and y strings are stored as given, without conversion through the world; the flag is
     * set first, so the end z is read from the existing map_ed_z and the start z adds the drawn
     * length.
     */
    public void mapToClick(String xstr, String ystr) {
        setMapPoints(true);
        info().put("map_st_x", xstr);
        info().put("map_ed_x", xstr);
        info().put("map_st_y", ystr);
        info().put("map_ed_y", ystr);

        float l = GraphicUtil.distanceBetweenPoints(start(), end());
        float vez;
        if (mapPoints()) {
            vez = XMLObject.safeParseFloat(info().get("map_ed_z"));
        } else {
            vez = 0f;
        }
        float vsz = vez + l;

        info().put("map_st_z", Float.toString(vsz));
        info().put("map_ed_z", Float.toString(vez));
    }
}
