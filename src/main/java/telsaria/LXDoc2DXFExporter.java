/*
 * Builds a DXF drawing from an LXDocument by filling the header, table, block, entity and object
 * sections inherited from DXFDocument, which dxfString then writes out as group-code and value
 * text. createExportableDocument runs the build in a fixed order: dictionaries first, then tables
 * and blocks, then entities for each visible shape, and last the $HANDSEED header value. Every DXF
 * object takes a hexadecimal handle from one shared counter, and later steps refer back to handles
 * that earlier steps stored in fields. Model-space coordinates pass through dxfXFrom and dxfYFrom,
 * block contents through dxfDistanceFrom, and colours become packed RGB values or indices into a
 * table read from a CSV resource.
 */
package telsaria;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import jlx.CTDelimitedData;
import jlx.CTDelimitedDataParser;
import jlx.CTStringUtil;
import jlx.GraphicUtil;
import jlx.JLXFrame;
import jlx.LXBeam;
import jlx.LXColorEntry;
import jlx.LXColorLibrary;
import jlx.LXCurveShape;
import jlx.LXDatabaseManager;
import jlx.LXDimensionLine;
import jlx.LXDimensionTextField;
import jlx.LXDocument;
import jlx.LXGroup;
import jlx.LXInfoPropertyField;
import jlx.LXInfoTextField;
import jlx.LXKeyEntry;
import jlx.LXLayer;
import jlx.LXLight;
import jlx.LXLine3d;
import jlx.LXLineShape;
import jlx.LXPathPosition;
import jlx.LXPoint3d;
import jlx.LXPosition;
import jlx.LXShape;
import jlx.LXShape3d;
import jlx.LXTextArea;
import jlx.LXTextField;

// Exports an LXDocument as an AutoCAD DXF file

public class LXDoc2DXFExporter extends DXFDocument
{
/**
 * The source document; every coordinate conversion, layer scan and database lookup reads through
 * it, so it must be set before createExportableDocument runs.
 */
LXDocument _lxdocument;
/**
 * Colour table filled by initAutocadColorEntryArrayFromFile; an entry's position in this vector is
 * the colour number that closestAcadColorToColor returns.
 */
Vector<LXColorEntry> _autocad_colors;
/**
 * Last handle issued. nextHandle and nextTwoHandles advance it, and finishHeaderVariables writes
 * the next value as the handle seed.
 */
int _chandle = 0;
/**
 * Numeric format selector, compared with ACAD_R13 and ACAD_2000 throughout to decide which group
 * codes and entity kinds are written; the frame property acad_dxf_version replaces the default.
 */
int _dxfFormat = LXDoc2DXFExporter.ACAD_2000;
/**
 * When true, key-entry blocks get ATTDEF records and light inserts get ATTRIB records; the frame
 * property can change it only for formats above ACAD_R13.
 */
boolean _include_attributes = true;
/**
 * When true, model-space coordinates pass through the world's floatFromX and floatFromY before
 * scaling, and the UCS and viewport origins are written as zero; when false, raw coordinates are
 * scaled and the scaled document origin is written instead.
 */
boolean _useDocOrigin = false;
/**
 * When true, the eight light keys accepted by shouldReplaceFieldForKey are written as visible
 * ATTRIB records rather than as plain TEXT entities.
 */
boolean _show_attributes = false;
/**
 * Set once addLightsLayerToLayers has added the lights layer, its APPID entry and the
 * LIGHTINGUNITS variable, so later beams do not add them again.
 */
boolean _beam_layer_created = false;
/**
 * Handle of the root DICTIONARY. The group and variable dictionaries name it as owner, and the
 * lights layer writes it under code 390.
 */
int _main_dict_handle;
/**
 * Handle of the first BLOCK_RECORD entry, which belongs to *MODEL_SPACE because that block is
 * added first; LIGHT entities name it as owner. It is only assigned for formats at or above
 * ACAD_R13.
 */
int _model_space_blkrec_handle;
/**
 * Handle of the LAYER table, kept so that the layer entry added later by addLightsLayerToLayers
 * names the same owner.
 */
int _layer_table_handle;
/**
 * Kept as a field so addLightsLayerToLayers, which runs during entity export, can still append
 * entries after the table has been attached to tables().
 */
DXFTable _layertab;
/**
 * Kept as a field for the same reason: the lights layer registers its application here long after
 * addAPPIDToTables has finished.
 */
DXFTable _appidtab;

/**
 * Reads export options from the frame properties and installs empty section containers; it builds
 * no content, which is left to createExportableDocument.
 */
public LXDoc2DXFExporter(LXDocument doc)
{
super();
_lxdocument = doc;
// Loaded first, so the colour table is in place whenever a colour index is needed.
initAutocadColorEntryArrayFromFile();

_chandle = 0;

JLXFrame f = doc.frame();
String p = f.getProperty("acad_dxf_version");
if (p != null)
{ _dxfFormat = XMLObject.safeParseInt(p); }

// The attribute options are only read when the format is strictly newer than ACAD_R13; for older
// formats both flags keep their defaults (include true, show false).
if (_dxfFormat > ACAD_R13)
{
p = f.getProperty("acad_dxf_includes_attributes");
if(p != null)
{ _include_attributes = p.equals("y"); }
p = f.getProperty("acad_dxf_show_attributes");
if(p != null)
{ _show_attributes = p.equals("y"); }
}

// A property value of "y" sets _useDocOrigin false and any other value sets it true; when the
// property is absent, the default of false stays.
p = f.getProperty("acad_dxf_use_doc_coords");
if(p != null)
{ _useDocOrigin = !p.equals("y"); }

setHeaderEntries(new DXFHeaderEntries("HEADER"));
setTables(new DXFTables("TABLES"));
setBlocks(new DXFBlocks("BLOCKS"));
setEntities(new DXFEntities("ENTITIES"));
setDXFObjects(new DXFObjects("OBJECTS"));
// Clears the current group, so entities written before any shape creates a group are not attached
// to one.
dxfobjects().setCurrentGroup(null);

_beam_layer_created = false;
}

public LXDocument lxdocument()
{ return _lxdocument; }

public void setLXDocument(LXDocument doc)
{ _lxdocument = doc; }

/**
 * Called with a label after each build step; it does nothing here and can be overridden to report
 * progress.
 */
public void printHandleProgress(String l)
{ }

/**
 * Runs the build steps in the order that their handles and fields depend on. addDXFObjects sets
 * the root and variable dictionaries that addLightsLayerToLayers uses, and addAPPIDToTables
 * creates _appidtab before that method appends to it. addBlocks creates the key blocks and the
 * model-space record handle that light inserts and LIGHT entities look up. finishHeaderVariables
 * must come last so $HANDSEED is above every handle issued.
 */
public void createExportableDocument()
{
LXDocument doc = lxdocument();

if (doc != null)
{
// Any exception stops the build at that step and is only printed; the sections keep what was added
// up to then, so dxfString can still produce partial output.
try
{
beginHeaderVariables(); printHandleProgress("beginHeaderVariables");
addDXFObjects(); printHandleProgress("addDXFObjects");
addAPPIDToTables(); printHandleProgress("addAPPIDToTables");
// Tables are written in the order they are added to tables(), so the BLOCK_RECORD table created
// inside addBlocks comes after APPID and before DIMSTYLE, LTYPE, LAYER, STYLE, UCS, VIEW and
// VPORT.
addBlocks(); printHandleProgress("addBlocks");
addDIMSTYLEToTables(); printHandleProgress("addDIMSTYLEToTables");
addLineTypesToTables(); printHandleProgress("addLineTypesToTables");
addLayersToTables(); printHandleProgress("addLayersToTables");
addSTYLEToTables(); printHandleProgress("addSTYLEToTables");
addUCSToTables(); printHandleProgress("addUCSToTables");
addVIEWToTables(); printHandleProgress("addVIEWToTables");
addVPORTToTables(); printHandleProgress("addVPORTToTables");

addObjectsToEntities(); printHandleProgress("addObjectsToEntities");
finishHeaderVariables(); printHandleProgress("done");

}
catch (Exception e)
{ System.out.println("Exception during DXF Export Initialization\n"+e); }
}
}

public int dxfFormat()
{ return _dxfFormat; }

/**
 * True for every format at or above ACAD_R13. It selects packed 24-bit RGB values under code 420
 * instead of colour-table indices under code 62.
 */
public boolean useRealColor()
{
if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{ return true; }
else
{ return false; }
}

public boolean includeAttributes()
{ return _include_attributes; }

/**
 * Returns true only when _show_attributes is set and the key is one of eight light keys. "name" is
 * not among them, so a name field is always drawn as text. addShape skips the fields this accepts,
 * because addAttributesToEntityWithLight writes those as ATTRIB records.
 */
public boolean shouldReplaceFieldForKey(String key)
{
if (_show_attributes)
{
if (key.equals("num"))
{ return true; }
else if (key.equals("color"))
{ return true; }
else if (key.equals("chan"))
{ return true; }
else if (key.equals("dim"))
{ return true; }
else if (key.equals("gobo"))
{ return true; }
else if (key.equals("use"))
{ return true; }
else if (key.equals("grp"))
{ return true; }
else if (key.equals("hang"))
{ return true; }
}
return false;
}

/**
 * Pre-increment, so the first handle issued is 1 and no handle is ever 0.
 */
public int nextHandle()
{ _chandle++; return _chandle; }

/**
 * Reserves two consecutive handles and returns the first. With _chandle at 5 it becomes 7 and 6 is
 * returned, so the next nextHandle call yields 8.
 */
public int nextTwoHandles()
{ _chandle = _chandle + 2; return _chandle-1; }

/**
 * Joins the five sections in DXF order (header, tables, blocks, entities, objects) and appends the
 * end-of-file marker; it only reads what createExportableDocument has already built.
 */
public String dxfString()
{
StringBuffer tstr = new StringBuffer("");

headerEntries().appendDXFStringToStringBuffer(tstr);
tables().appendDXFStringToStringBuffer(tstr);
blocks().appendDXFStringToStringBuffer(tstr);
entities().appendDXFStringToStringBuffer(tstr);

dxfobjects().appendDXFStringToStringBuffer(tstr);

tstr.append("0\nEOF\n");

return tstr.toString();
}

public boolean usesMetricSystem()
{
return lxdocument().world().usesMetricSystem();
}

/**
 * Converts a model-space x. With _useDocOrigin the world's floatFromX is applied first, and then
 * the world scale in either case; blocks use dxfDistanceFrom instead, so their geometry stays
 * relative to the insertion point.
 */
public float dxfXFrom(float x)
{ 
float tx;
if (_useDocOrigin)
{ tx = lxdocument().world().floatFromX(x); }
else
{ tx = x; }
return lxdocument().world().scaleFloatWithFloat(tx); 
}

public float dxfXFrom(double x)
{ return dxfXFrom((float)x); }

/**
 * Works like dxfXFrom, but the y value also goes through the world's flipYIfNeeded after the
 * optional origin conversion and before scaling.
 */
public float dxfYFrom(float y)
{ 
float ty;
if (_useDocOrigin)
{ ty = lxdocument().world().floatFromY(y); }
else
{ ty = y; }
return lxdocument().world().scaleFloatWithFloat(lxdocument().world().flipYIfNeeded(ty));
}

public float dxfYFrom(double y)
{ return dxfYFrom((float)y); }

/**
 * Scales a length without any origin shift or flip. It is used for z values, sizes, line-type
 * lengths and every coordinate written inside a block definition.
 */
public float dxfDistanceFrom(float z)
{ return lxdocument().world().scaleFloatWithFloat(z); }

public float dxfDistanceFrom(double z)
{ return dxfDistanceFrom((float)z); }

/**
 * Document origin in document units; addUCSToTables and addVPORTToTables scale it with
 * dxfDistanceFrom when _useDocOrigin is false.
 */
public float docOriginX()
{ return lxdocument().world().originX(); }

public float docOriginY()
{ return lxdocument().world().originY(); }

public Dimension docSize()
{ return lxdocument().world().size(); }

// Header Entries
public void beginHeaderVariables()
{
// ACADVER
headerEntries().addObject("$ACADVER", 9);
// Writes $ACADVER as "AC" followed by the numeric format value. From ACAD_2000 on it also writes
// $EXTNAMES, $INSUNITS and $MEASUREMENT, each chosen by whether the world uses the metric system;
// older formats get the version only.
headerEntries().addObject("AC"+dxfFormat(), 1);

if (_dxfFormat >= LXDoc2DXFExporter.ACAD_2000)
{
headerEntries().addObject("$EXTNAMES", 9);
headerEntries().addObject("1", 290);

headerEntries().addObject("$INSUNITS", 9);
// Metric documents write the unit value 6 and imperial ones write 2, through two different add
// methods of the header container.
if (usesMetricSystem())
{ headerEntries().addObject("6", 70);}
else
{ headerEntries().addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 2); }

headerEntries().addObjectWithCode(LXDXFJObject.DXF_PAIR_9, "$MEASUREMENT");
if (usesMetricSystem())
{ headerEntries().addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 1); }
else
{ headerEntries().addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0); }
}
}

/**
 * Must run after every other step so the seed is one above the last handle used. If entities ended
 * at handle 0x3F, nextHandle gives 0x40 and that is written; a handle drawn after this call would
 * not be covered.
 */
public void finishHeaderVariables()
{
headerEntries().addObjectWithCode(LXDXFJObject.DXF_PAIR_9, "$HANDSEED");
headerEntries().addObjectWithCode(LXDXFJObject.DXF_PAIR_5, CTStringUtil.int2hexStr(nextHandle()));
}

// DXFObjects

public void addDXFObjects()
{
// Builds three dictionaries: the root, plus group and variable dictionaries whose handles are
// drawn before those dictionaries are created, so the root can list them under codes 3 and 350.
// The field and the two registrations let later steps attach groups, variables and the lights
// layer to them.
_main_dict_handle = nextHandle();
LXDXFJObject dict = new LXDXFJObject("DICTIONARY", _main_dict_handle); // Root

dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbDictionary");
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_280, 0);
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_281, 1);
int acadgrp_handle = nextHandle();
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_3, "ACAD_GROUP");
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_350, CTStringUtil.int2hexStr(acadgrp_handle));

int acadvar_handle = nextHandle();
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_3, "AcDbVariableDictionary");
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_350, CTStringUtil.int2hexStr(acadvar_handle));

dxfobjects().addDictionary(dict);

// Now add the Group Dictionary
dict = new LXDXFJObject("DICTIONARY", acadgrp_handle); 

// For R13 and newer, each child dictionary names the root both in its reactor group and as its
// owner under code 330.
if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_102, "{ACAD_REACTORS");
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(_main_dict_handle));
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_102, "}");
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(_main_dict_handle));
}

dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbDictionary");
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_280, 1);
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_281, 1);
dxfobjects().addDictionary(dict);
dxfobjects().setGroupDictionary(dict);

// Now add the Variable Dictionary
dict = new LXDXFJObject("DICTIONARY", acadvar_handle);

if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_102, "{ACAD_REACTORS");
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(_main_dict_handle));
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_102, "}");
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(_main_dict_handle));
}

dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbDictionary");
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_281, 1);
dxfobjects().addDictionary(dict);
dxfobjects().setVariableDictionary(dict);
}

/**
 * Adds a named variable. The variable dictionary gains a name and handle pair, and a DICTIONARYVAR
 * record with that handle and the value is appended. It needs addDXFObjects to have run, since it
 * reads variableDictionary(). For example, ("LIGHTINGUNITS", "2") links that name to a new handle
 * whose record holds "2".
 */
public void addAcDbVariable(String name, String value)
{
int dictvar_handle = nextHandle();
DXFAcDbEntity vardict = dxfobjects().variableDictionary();
vardict.addObjectWithCode(LXDXFJObject.DXF_PAIR_3, name);
vardict.addObjectWithCode(LXDXFJObject.DXF_PAIR_350, CTStringUtil.int2hexStr(dictvar_handle));

LXDXFJObject dictvar = new LXDXFJObject("DICTIONARYVAR", dictvar_handle);

if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{
dictvar.addObjectWithCode(LXDXFJObject.DXF_PAIR_102, "{ACAD_REACTORS");
dictvar.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(vardict.handle()));
dictvar.addObjectWithCode(LXDXFJObject.DXF_PAIR_102, "}");
dictvar.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(vardict.handle()));
}

dictvar.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "DictionaryVariables");
dictvar.addObjectWithCode(LXDXFJObject.DXF_PAIR_280, 0);
dictvar.addObjectWithCode(LXDXFJObject.DXF_PAIR_1, value);

dxfobjects().addXRecord(dictvar);
}

/**
 * Creates the extension data for one LIGHT: a DICTIONARY owned by light_handle and an XRECORD that
 * the dictionary points to under code 360. Both handles are drawn after the light's own, so light
 * 0x20 gives dictionary 0x21 and record 0x22. The candela value fills codes 40 and 42 and vstring
 * fills code 3. The returned dictionary handle is what the LIGHT stores in its ACAD_XDICTIONARY
 * group.
 */
public int addLightXRecordWithCandela(int light_handle, double cd, String vstring)
{
int xdict_handle = nextHandle();
int xrecord_handle = nextHandle();

LXDXFJObject dict = new LXDXFJObject("DICTIONARY", xdict_handle); 
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(light_handle));
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbDictionary");
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_280, 1);
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_281, 1);
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_3, "ADSK_XREC_PHOTOMETRICLIGHTINFO");
dict.addObjectWithCode(LXDXFJObject.DXF_PAIR_360, CTStringUtil.int2hexStr(xrecord_handle));
dxfobjects().addDictionary(dict);

LXDXFJObject xro = new LXDXFJObject("XRECORD", xrecord_handle); 
// The record names its dictionary both as reactor and as owner, the same pattern used for the
// root's child dictionaries.
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_102, "{ACAD_REACTORS");
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(xdict_handle));
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_102, "}");
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(xdict_handle));
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbXrecord");
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_280, 1);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_290, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, cd);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_41, 1.0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_71, 1);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_42, cd);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_43, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_44, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_45, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_73, 1);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_46, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_47, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_48, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_74, 16);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_75, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_76, 1);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_50, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_51, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_53, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_54, 57);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_55, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_77, 0);
xro.addObjectWithCode(LXDXFJObject.DXF_PAIR_3, vstring);
dxfobjects().addXRecord(xro);

return xdict_handle;
}

// Tables

public void addUCSToTables()
{
// Writes a single UCS named LX_PLOT_COORDINATES with x axis (1,0,0) and y axis (0,1,0). Its origin
// is zero when coordinates already pass through floatFromX and floatFromY, and the scaled document
// origin otherwise.
DXFTable ucstab = new DXFTable("UCS", nextHandle());
DXFTableEntry cte;

cte = new DXFTableEntry("LX_PLOT_COORDINATES", nextHandle(), ucstab.handle());

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbUCSTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);

if (_useDocOrigin)
{
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, 0);
}
else
{
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, dxfDistanceFrom(docOriginX()));
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, dxfDistanceFrom(docOriginY()));
}
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_30, 0);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_11, 1);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_21, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_31, 0);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_12, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_22, 1);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_32, 0);

ucstab.objects().add(cte);

tables().objects().add(ucstab);
}

/**
 * Writes a single *ACTIVE viewport. The view centre (codes 12/22) and the snap base (13/23) follow
 * the same origin choice as the UCS; every other value is fixed.
 */
public void addVPORTToTables()
{
int vport_table_handle = nextHandle();
DXFTable vporttab = new DXFTable("VPORT", vport_table_handle);
DXFTableEntry cte;

cte = new DXFTableEntry("*ACTIVE", nextHandle(), vporttab.handle());
// For R13 and newer, the table handle is also written explicitly as the owner under code 330.
if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{ cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(vport_table_handle)); }

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbViewportTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, 0);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_11, 1);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_21, 1);

float xo,yo;

if (_useDocOrigin)
{ xo = 0; yo = 0; }
else
{ xo = dxfDistanceFrom(docOriginX()); yo = dxfDistanceFrom(docOriginY()); }
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_12, xo);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_22, yo);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_13, xo);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_23, yo);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_14, 0.5);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_24, 0.5);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_15, 0.5);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_25, 0.5);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_16, 0.0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_26, 0.0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_36, 1.0);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_17, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_27, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_37, 0.0);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, 50);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_41, 1.50);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_42, 30.0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_43, 0.0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_44, 0.0);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_50, 0.0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_51, 0.0);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_71, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, 200);

// Code 281 is only written from ACAD_2000, while the codes 292, 141 and 142 below are written from
// R13.
if (_dxfFormat >= LXDoc2DXFExporter.ACAD_2000)
{ cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_281, 0); }

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_73, 1);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_74, 1);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_75, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_76, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_77, 1);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_78, 0);

if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_292, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_141, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_142, 0);
}

vporttab.objects().add(cte);

tables().objects().add(vporttab);
}

/**
 * Writes a single VIEW entry sized to the whole document: height and width are the scaled document
 * size, and the centre is at half of each. A 1000 by 600 document at scale 1 gives centre (500,
 * 300). The local named vporttab holds the VIEW table.
 */
public void addVIEWToTables()
{
DXFTable vporttab = new DXFTable("VIEW", nextHandle());
DXFTableEntry cte;

cte = new DXFTableEntry("View_0", nextHandle(), vporttab.handle());

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbViewTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);

float sw = dxfDistanceFrom((float)docSize().getWidth());
float sh = dxfDistanceFrom((float)docSize().getHeight());

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, sh);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, sw/2);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, sh/2);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_41, sw);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_11, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_21, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_31, 1);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_12, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_22, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_32, 0);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_42, 30.0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_43, 0.0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_44, 0.0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_50, 0.0);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_71, 0);

if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_281, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, 0);
}

vporttab.objects().add(cte);

tables().objects().add(vporttab);
}

/**
 * Starts the APPID table with the ACAD entry and keeps it in _appidtab, because
 * addLightsLayerToLayers later appends AcAecLayerStandard to it.
 */
public void addAPPIDToTables()
{
_appidtab = new DXFTable("APPID", nextHandle());
DXFTableEntry cte;

cte = new DXFTableEntry("ACAD", nextHandle(), _appidtab.handle());

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbRegAppTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);

_appidtab.objects().add(cte);

tables().objects().add(_appidtab);
}

/**
 * Writes a DIMSTYLE table with no entries; its subclass marker is only added from ACAD_2000.
 */
public void addDIMSTYLEToTables()
{
DXFTable dstyletab = new DXFTable("DIMSTYLE", nextHandle());

if (_dxfFormat >= LXDoc2DXFExporter.ACAD_2000)
{
dstyletab.addDXFPairObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbDimStyleTable");
}

tables().objects().add(dstyletab);
}

/**
 * Writes an empty STYLE table; none of the TEXT, ATTDEF or ATTRIB records written here names a
 * text style.
 */
public void addSTYLEToTables()
{
DXFTable styletab = new DXFTable("STYLE", nextHandle());

tables().objects().add(styletab);
}

/**
 * Maps a document line-style number to one of the LTYPE names defined in addLineTypesToTables; any
 * unlisted number, including 0, maps to SOLID. addLineTypeFromShapeToEntity repeats the same
 * mapping, so both must change together.
 */
public static String ltypeWithLineStyle(int lstyle)
{
switch(lstyle) {
case 1:    return "DASHED";
case 10:   return "CENTER";
case 11:   return "HIDDEN";
case 12:   return "DOT";
case 13:   return "PHANTOM";

default:   return "SOLID";
}
}

/**
 * Adds code 74 with value 0 after a line-type entry or pattern element, only for formats from R13.
 */
public void addComplexLineTypeToTableEntry(DXFTableEntry cte)
{
if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{ cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_74, 0); }
}

/**
 * Builds the LTYPE table: ByLayer, ByBlock and SOLID with a single element, then four patterned
 * types. Each pattern writes its total length under 40 and its element count under 73, then lists
 * the elements under code 49, with dashes positive and gaps negative. All lengths are document
 * units passed through dxfDistanceFrom.
 */
public void addLineTypesToTables()
{
DXFTable ltypetab = new DXFTable("LTYPE", nextHandle());
DXFTableEntry cte;
float dashlen, shortdashlen, spacelen;

cte = new DXFTableEntry("ByLayer", nextHandle(), ltypetab.handle());

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbLinetypeTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_3, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, 65);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_73, 1);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, 1.00);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, 1.00);
this.addComplexLineTypeToTableEntry(cte);

ltypetab.objects().add(cte);

cte = new DXFTableEntry("ByBlock", nextHandle(), ltypetab.handle());

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbLinetypeTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_3, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, 65);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_73, 1);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, 1.00);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, 1.00);
this.addComplexLineTypeToTableEntry(cte);

ltypetab.objects().add(cte);

cte = new DXFTableEntry("SOLID", nextHandle(), ltypetab.handle());

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbLinetypeTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_3, "Solid Line");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, 65);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_73, 1);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, 1.00);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, 1.00);
this.addComplexLineTypeToTableEntry(cte);

ltypetab.objects().add(cte);

cte = new DXFTableEntry("DASHED", nextHandle(), ltypetab.handle());

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbLinetypeTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_3, "Dashed Line");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, 65);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_73, 2);
// DASHED is a 9-unit dash followed by a 9-unit gap, for a total of 18 before scaling.
dashlen = dxfDistanceFrom(9.0f);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, 2*dashlen);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, dashlen);
this.addComplexLineTypeToTableEntry(cte);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, -dashlen);
this.addComplexLineTypeToTableEntry(cte);

ltypetab.objects().add(cte);

cte = new DXFTableEntry("HIDDEN", nextHandle(), ltypetab.handle());

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbLinetypeTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_3, "Hidden");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, 65);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_73, 2);

// HIDDEN is a 4-unit dash followed by a 5-unit gap, for a total of 9.
dashlen = dxfDistanceFrom(4.0f);
spacelen = dxfDistanceFrom(5.0f);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, dashlen+spacelen);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, dashlen);
this.addComplexLineTypeToTableEntry(cte);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, -spacelen);
this.addComplexLineTypeToTableEntry(cte);

ltypetab.objects().add(cte);

cte = new DXFTableEntry("DOT", nextHandle(), ltypetab.handle());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbLinetypeTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_3, "Dotted");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, 65);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_73, 2);

// DOT reuses spacelen from HIDDEN, so it is a 1-unit dash and a 5-unit gap, total 6; reordering
// these blocks would change the gap.
dashlen = dxfDistanceFrom(1.0f);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, dashlen+spacelen);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, dashlen);
this.addComplexLineTypeToTableEntry(cte);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, -spacelen);
this.addComplexLineTypeToTableEntry(cte);

ltypetab.objects().add(cte);

cte = new DXFTableEntry("PHANTOM", nextHandle(), ltypetab.handle());

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbLinetypeTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_3, "Phantom Line");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, 65);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_73, 6);

// PHANTOM is a long dash of 24, then gap 9, short dash 6, gap 9, short dash 6 and gap 9. That
// gives 24 + 3*9 + 2*6 = 63 units, matching the six elements declared in code 73.
dashlen = dxfDistanceFrom(24.0f);
shortdashlen = dxfDistanceFrom(6.0f);
spacelen = dxfDistanceFrom(9.0f);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, dashlen+3*spacelen+2*shortdashlen);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, dashlen);
this.addComplexLineTypeToTableEntry(cte);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, -spacelen);
this.addComplexLineTypeToTableEntry(cte);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, shortdashlen);
this.addComplexLineTypeToTableEntry(cte);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, -spacelen);
this.addComplexLineTypeToTableEntry(cte);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, shortdashlen);
this.addComplexLineTypeToTableEntry(cte);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, -spacelen);
this.addComplexLineTypeToTableEntry(cte);

ltypetab.objects().add(cte);

cte = new DXFTableEntry("CENTER", nextHandle(), ltypetab.handle());

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbLinetypeTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_3, "Center Line");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, 65);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_73, 4);

// CENTER reuses shortdashlen (6) and spacelen (9) from PHANTOM: short dash 6, gap 9, dash 12, gap
// 9, total 12 + 2*9 + 6 = 36.
dashlen = dxfDistanceFrom(12.0f);

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, dashlen+2*spacelen+shortdashlen);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, shortdashlen);
this.addComplexLineTypeToTableEntry(cte);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, -spacelen);
this.addComplexLineTypeToTableEntry(cte);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, dashlen);
this.addComplexLineTypeToTableEntry(cte);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_49, -spacelen);
this.addComplexLineTypeToTableEntry(cte);

ltypetab.objects().add(cte);

tables().objects().add(ltypetab);
}

// swaps alignments 1 and 2, others pass through
public int acadAlignment(int malign)
{
if (malign == 2)
{ return 1; }
else if (malign == 1)
{ return 2; }
else
{ return malign; }
}

/**
 * Keeps printable characters only. Control characters below 32 are dropped, a space becomes '_',
 * lower-case letters become upper case, and digits, ':' and A to Z stay as they are; other
 * punctuation becomes '-' or '_' by its range. "Spot #3a" becomes "SPOT_-3A". Block names are
 * built from key IDs with this, so IDs differing only in case or punctuation share one name.
 */
public String acadSafeName(String s)
{
StringBuffer rs = new StringBuffer("");

for (int n=0; n < s.length(); n++)
{
char cc = s.charAt(n);
if (cc >= 32)
{
if (cc == 32) // space
{ cc = '_'; }
else if (cc < '0') // symbol
{ cc = '-'; }
else if (cc <= ':') // 0 to 9 and ':'
{ }
else if (cc < 'A') // symbol
{ cc = '-'; }
else if (cc <= 'Z') // A to Z
{ }
else if (cc < 'a') // symbol
{ cc = '_'; }
else if (cc < '{') // a to z
{ cc -= 32; }
else // symbol
{ cc = '_'; }

rs.append(cc);
}
}

return rs.toString();
}

/**
 * From ACAD_2000, names are only upper-cased. Older formats use acadSafeName, and a name longer
 * than 31 characters is cut to its first 30, so a 40-character name keeps characters 0 to 29.
 * Attribute tags also go through this method.
 */
public String acLayerNameForLayerNamed(String s)
{
if (_dxfFormat >= LXDoc2DXFExporter.ACAD_2000)
{ return s.toUpperCase(); }
else
{
String lname = acadSafeName(s);
if (lname.length() > 31)
{ return lname.substring(0, 30); }
else
{ return lname; }
}
}

/**
 * Writes layer "0" first, then one entry per document layer in document order, all owned by
 * _layer_table_handle and using the SOLID line type. Layer "0" gets colour 0 for R13 and newer and
 * 1 for older formats, while document layers always get 7. Code 290 is "0" for layer "0" and "1"
 * for the others.
 */
public void addLayersToTables()
{
_layer_table_handle = nextHandle();
_layertab = new DXFTable("LAYER", _layer_table_handle);
DXFTableEntry cte;

cte = new DXFTableEntry("0", nextHandle(), _layer_table_handle);

if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(_layer_table_handle));
}

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbLayerTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);
if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{ cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_62, 0); }
else
{ cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_62, 1); }
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, "SOLID");

if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_290, "0");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_390, "0");
}

_layertab.objects().add(cte);

// Layers are not filtered by visibility here, unlike addBlocks and addObjectsToEntities, so hidden
// layers still appear in the table.
Enumeration<LXLayer> en = lxdocument().layers().layers().elements();
while(en.hasMoreElements())
{
LXLayer cl = en.nextElement();

cte = new DXFTableEntry(acLayerNameForLayerNamed(cl.name()), nextHandle(), _layer_table_handle);

if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(_layer_table_handle));
}

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbLayerTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_62, 7);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, "SOLID");

if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_290, "1");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_390, "0");
}

_layertab.objects().add(cte);
}

tables().objects().add(_layertab);
}

// used for beam lights
public void addLightsLayerToLayers()
{
// Runs at most once per exporter, on the first beam. It adds the ADSK_SYSTEM_LIGHTS layer with
// flag 5 and extended data under AcAecLayerStandard, registers that application in the APPID table
// and records LIGHTINGUNITS. It relies on _layertab, _appidtab, _main_dict_handle and the variable
// dictionary, all created earlier in createExportableDocument.
if (!_beam_layer_created)
{
DXFTableEntry cte;

cte = new DXFTableEntry("ADSK_SYSTEM_LIGHTS", nextHandle(), _layer_table_handle);

if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(_layer_table_handle));
}

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbLayerTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 5);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_62, 7);
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, "SOLID");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_370, "-3");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_390, CTStringUtil.int2hexStr(_main_dict_handle));
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_1001, "AcAecLayerStandard");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_1000, "");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_1000, "Special layer for Autodesk lights, do not use");

_layertab.objects().add(cte);

// The APPID entry for the application named under code 1001 on the layer above; its owner is the
// APPID table.
cte = new DXFTableEntry("AcAecLayerStandard", nextHandle(), _appidtab.handle());

cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbRegAppTableRecord");
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cte.name());
cte.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);

_appidtab.objects().add(cte);

// LIGHTINGUNITS # 1 = US Standard, 2 = Metric
if (usesMetricSystem())
{ addAcDbVariable("LIGHTINGUNITS", "2"); }
else
{ addAcDbVariable("LIGHTINGUNITS", "1"); }

_beam_layer_created = true;
}
}

// Blocks

public void addBlocks()
{
// Creates *MODEL_SPACE and *PAPER_SPACE, then one block per distinct light key ID on the shown
// layers, and for R13 and newer a BLOCK_RECORD for every block. blockWithName prevents duplicates
// when many lights share a key. Only lights lying directly in a layer's object list are scanned;
// lights inside groups are not visited here.
String layerName = acLayerNameForLayerNamed("0");
DXFBlock dblock;

// Each block takes a pair of handles from nextTwoHandles.
dblock = new DXFBlock("*MODEL_SPACE", nextTwoHandles());
dblock.addObject("0", LXDXFJObject.DXF_PAIR_8, DXFBlock.DONOT_ADD2entities);
dblock.addObject("*MODEL_SPACE", LXDXFJObject.DXF_PAIR_2, DXFBlock.DONOT_ADD2entities);
blocks().objects().add(dblock);

dblock = new DXFBlock("*PAPER_SPACE", nextTwoHandles());
dblock.addObject("0", LXDXFJObject.DXF_PAIR_8, DXFBlock.DONOT_ADD2entities);
dblock.addObject("*PAPER_SPACE", LXDXFJObject.DXF_PAIR_2, DXFBlock.DONOT_ADD2entities);
blocks().objects().add(dblock);

Enumeration<LXLayer> en = lxdocument().layers().layers().elements();
while(en.hasMoreElements())
{
LXLayer cl = en.nextElement();

if (cl.show())
{
Enumeration<LXShape> ens = cl.objects().elements();
while(ens.hasMoreElements())
{
LXShape cs = ens.nextElement();

// one block per light key entry
if (cs instanceof LXLight)
{
LXKeyEntry cske = ((LXLight)cs).keyEntry();
String kid = acadSafeName(cske.keyID());

DXFBlock existing = blocks().blockWithName(kid);
if (existing == null)
{ addBlockWithKeyEntry(cske, kid, layerName); }
}
}
}
}

if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{
DXFTable brecordtab = new DXFTable("BLOCK_RECORD", nextHandle());
int br_handle;
DXFTableEntry cbe;
// The first block in blocks() is *MODEL_SPACE, added above, so the first record's handle is saved
// as the model-space record that LIGHT entities name as owner.
boolean model_space_block = true;

Enumeration<DXFObject> eb = blocks().objects().elements();
while(eb.hasMoreElements())
{
DXFBlock cb = (DXFBlock)eb.nextElement();
br_handle = nextHandle();
if (model_space_block)
{ _model_space_blkrec_handle = br_handle; model_space_block = false; }
cbe = new DXFTableEntry(cb.name(), br_handle, brecordtab.handle());
cbe.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbSymbolTableRecord");
cbe.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbBlockTableRecord");
cbe.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, cbe.name());
// Code 340 is written as 0 for every record.
cbe.addObjectWithCode(LXDXFJObject.DXF_PAIR_340, 0);

brecordtab.objects().add(cbe);
}

tables().objects().add(brecordtab);
}
}

/**
 * If the key's symbol yields a group at the origin (rotation 180, first layer), each of its shapes
 * is converted into the block. Otherwise the symbol's outline at rotation 0 becomes lines or
 * polylines on lname, with style 0, width 1.0 and colour 0. Entities go to block.entities(), so
 * the line, polyline and hatch writers use scaled distances and skip group registration.
 */
public void addBlockWithKeyEntry(LXKeyEntry ke, String name, String lname)
{
int bhand = nextTwoHandles();
// bhand is the block's handle and is passed on to the attribute definitions as their owner.
DXFBlock block = new DXFBlock(name, bhand);

block.addObject(lname, 8, DXFBlock.DONOT_ADD2entities);
block.addObject(name, LXDXFJObject.DXF_PAIR_2, DXFBlock.DONOT_ADD2entities);

LXGroup g = ke.symbol().group(new Point2D.Float(0,0), 180.0, lxdocument().layers().layerAtIndex(0));
if (g != null)
{
Enumeration<LXShape> en = g.objects().elements();
while(en.hasMoreElements())
{
LXShape gs = en.nextElement();
addShape(gs, block.entities());
}
if (this.includeAttributes())
{ addAttributeDefsToEntities(block.entities(), ke, g.boundsFromObjects(), bhand); }
}
else
{
GeneralPath p = ke.symbol().pathForDXFAtPointWithRotation(new Point2D.Float(0,0), 0.0);
addToEntities(block.entities(), p, lname, 0, 1.0f, 0);
if (this.includeAttributes())
{ addAttributeDefsToEntities(block.entities(), ke, p.getBounds2D(), bhand); }
}

blocks().objects().add(block);

printHandleProgress("added block "+name);
}

/**
 * Adds an ATTDEF for the name when the key entry has one, and one for each of eight light keys the
 * key entry has a field for. The name definition carries flag 8 and the entry's name as its
 * default; the others have empty defaults and flag 0 or 1.
 */
public void addAttributeDefsToEntities(DXFEntities ents, LXKeyEntry ke, Rectangle2D sbr, int ihand)
{
if (ke.objectForKey("name") != null)
{ addAttributeDefToEntities(ents, "name", (String)ke.objectForKey("name"), 8, sbr, ihand); }

if (ke.hasLightField("hang"))
{ addAttributeDefToEntities(ents, "hang", "", 1, sbr, ihand); } // invisible
if (ke.hasLightField("num"))
{ addAttributeDefToEntities(ents, "num", "", 0, sbr, ihand); }
if (ke.hasLightField("color"))
{ addAttributeDefToEntities(ents, "color", "", 0, sbr, ihand); }
if (ke.hasLightField("chan"))
{ addAttributeDefToEntities(ents, "chan", "", 0, sbr, ihand); }
if (ke.hasLightField("dim"))
{ addAttributeDefToEntities(ents, "dim", "", 0, sbr, ihand); }
if (ke.hasLightField("gobo"))
{ addAttributeDefToEntities(ents, "gobo", "", 1, sbr, ihand); } // invisible
if (ke.hasLightField("use"))
{ addAttributeDefToEntities(ents, "use", "", 1, sbr, ihand); } // invisible
if (ke.hasLightField("grp"))
{ addAttributeDefToEntities(ents, "grp", "", 1, sbr, ihand); } // invisible
}

/**
 * Resolves the display key from the light-info key name, falling back to the key-field name. The
 * definition goes at the default position of the matching property field, or 10 units less in y
 * than the centre of the symbol bounds. The prompt joins "Enter", the display key and ":", so
 * display key "Channel" gives "EnterChannel:"; the alignment is acadAlignment(2), which is 1.
 */
public void addAttributeDefToEntities(DXFEntities ents, String ikey, String value, int flags, Rectangle2D sbr, int ihand)
{
LXDatabaseManager dbm = lxdocument().databaseManager();
String humankey = dbm.humanKeyForLightInfoKey(ikey);
if (humankey == null)
{ humankey = dbm.humanKeyForKeyFieldKey(ikey); }
LXInfoPropertyField ipf = dbm.fieldForLightInfoKey(ikey);
Point2D loc;
if (ipf != null)
{ loc = LXInfoTextField.defaultLocationWithLightField(ipf, sbr, 0, false, 0); }
else
{ loc = GraphicUtil.centerOfRectangle(sbr);	loc.setLocation(loc.getX(), loc.getY()-10); }
addAttributeDefToEntities(ents, humankey, "Enter"+humankey+":", value, loc, flags, acadAlignment(2), ihand);
}

/**
 * Writes one ATTDEF on layer "0" with text height 0.2 and colour 0, with its tag passed through
 * acLayerNameForLayerNamed. Points go through dxfXFrom and dxfYFrom only when ents is the
 * drawing's own entity section; inside a block they are scaled distances from the block origin.
 * The insertion point and the alignment point are the same.
 */
public void addAttributeDefToEntities(DXFEntities ents, String name, String prompt, String dvalue, Point2D pt, int flags, int align, int ihand)
{
LXDXFJObject cent = new LXDXFJObject("ATTDEF", nextHandle());

if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{
// For R13 and newer, the owner is ihand, the handle of the block being built.
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(ihand));
}

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbEntity");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_8, "0");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, ltypeWithLineStyle(0));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbText");
if (ents == this.entities())
{
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, dxfXFrom((float)pt.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, dxfYFrom((float)pt.getY()));
}
else
{
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, dxfDistanceFrom((float)pt.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, dxfDistanceFrom((float)pt.getY()));
}
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_30, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, 0.2);

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_62, 0);

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, align);
if (ents == this.entities())
{
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_11, dxfXFrom((float)pt.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_21, dxfYFrom((float)pt.getY()));
}
else
{
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_11, dxfDistanceFrom((float)pt.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_21, dxfDistanceFrom((float)pt.getY()));
}
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_31, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_1, dvalue);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbAttributeDefinition");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_3, prompt);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, acLayerNameForLayerNamed(name));

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, flags);

ents.addEntity(cent);
}

// Entities

public void addObjectsToEntities()
{
// Converts every shape on each shown layer into model-space entities, in layer order and then
// object order; hidden layers produce nothing.
Enumeration<LXLayer> en = lxdocument().layers().layers().elements();
while(en.hasMoreElements())
{
LXLayer cl = en.nextElement();

if (cl.show())
{
Enumeration<LXShape> ens = cl.objects().elements();
while(ens.hasMoreElements())
{
LXShape cs = ens.nextElement();
addShape(cs, this.entities());
}
}
}
}

/**
 * The first matching instanceof wins, so a shape that fits several classes takes the earliest
 * branch. The current group is reset first so a simple shape's entities do not join the previous
 * shape's group. Compound shapes open a new group so their entities are linked. After the
 * geometry, the info fields of lights and positions are written as text and fill.
 */
public void addShape(LXShape cs, DXFEntities ents)
{
dxfobjects().setCurrentGroup(null);

if (cs instanceof LXPathPosition)
{
dxfobjects().createGroupWithHandle(nextHandle());			
if (cs.drawStroke())
{ addPolylineEntityWithShape(cs, ents); }
}
else if (cs instanceof LXCurveShape)
{
if (cs.drawStroke())
{ addPolylineEntityWithShape(cs, ents); }
}
else if (cs instanceof LXLine3d)
{
if (cs.drawStroke())
{ add3DFaceEntityWithShape((LXLine3d)cs, ents); }
}
else if (cs instanceof LXDimensionLine)
{
dxfobjects().createGroupWithHandle(nextHandle());
if (cs.drawStroke())
{
addPolylineEntityWithShape(cs, ents);
LXDimensionTextField lf = ((LXDimensionLine)cs).label();
if (lf != null)
{
if (lf.drawFill())
{ addHatchEntityWithShape(lf, ents); }
if (lf.drawStroke())
{ addTextEntityWithShape(lf, ents); }
}
}
}
else if (cs instanceof LXLineShape)
{
if (cs instanceof LXPosition)
{
dxfobjects().createGroupWithHandle(nextHandle());			
}

if (cs.drawStroke())
{ addLineEntityWithLineShape((LXLineShape)cs, ents); }
}
else if (cs instanceof LXTextField)
{
// A group is only opened when both a hatch and a text entity will be produced; a single entity
// stays ungrouped.
if (cs.drawFill() && cs.drawStroke())
{ dxfobjects().createGroupWithHandle(nextHandle()); }
if (cs.drawFill())
{ addHatchEntityWithShape(cs, ents); }
if (cs.drawStroke())
{ addTextEntityWithShape((LXTextField)cs, ents); }
}
else if (cs instanceof LXTextArea)
{
if (cs.drawFill() && cs.drawStroke())
{ dxfobjects().createGroupWithHandle(nextHandle()); }
if (cs.drawFill())
{ addHatchEntityWithShape(cs, ents); }
if (cs.drawStroke())
{ addTextEntityWithTextarea((LXTextArea)cs, ents); }
}
else if (cs instanceof LXGroup)
{
Vector<LXShape> objs = ((LXGroup)cs).objects();
Enumeration<LXShape> ens = objs.elements();
while(ens.hasMoreElements())
{
LXShape gs = ens.nextElement();
addShape(gs, ents);
}
}
else if (cs instanceof LXLight)
{
addInsertEntityWithLight((LXLight)cs, ents);
}
else if (cs instanceof LXShape3d)
{
dxfobjects().createGroupWithHandle(nextHandle());
add3DFacesEntityWithShape((LXShape3d)cs, ents);
}
else if ((cs instanceof LXBeam) && (_dxfFormat >= LXDoc2DXFExporter.ACAD_2000))
{
// Beams become LIGHT entities only from ACAD_2000. For older formats this condition fails, and a
// beam falls through to the generic branch and is written as a hatch and a polyline.
addLightEntityWithBeam((LXBeam)cs, ents);
}
else
{
// Fallback for any other shape: a hatch from the fill and a polyline from the stroke, grouped when
// both are drawn.
if (cs.drawFill() && cs.drawStroke())
{ dxfobjects().createGroupWithHandle(nextHandle()); }
if (cs.drawFill())
{ addHatchEntityWithShape(cs, ents); }
if (cs.drawStroke())
{ addPolylineEntityWithShape(cs, ents); }
}

// Fields come from the shape's own field list. Fields with empty text are skipped, and fields
// whose key shouldReplaceFieldForKey accepts are left to the ATTRIB records of the light's INSERT.
Vector<LXInfoTextField> farr = null;

if (cs instanceof LXLight)
{ farr = ((LXLight)cs).fields().fields(); }
else if (cs instanceof LXPosition)
{
farr = ((LXPosition)cs).fields().fields();
}

if (farr != null)
{
Enumeration<LXInfoTextField> en = farr.elements();
while(en.hasMoreElements())
{
LXInfoTextField citf = en.nextElement();
if (!shouldReplaceFieldForKey(citf.key()))
{
if (!CTStringUtil.isEmptyString(citf.text()))
{
if (citf.drawFill())
{ addHatchEntityWithShape(citf, ents); }
if (citf.drawStroke())
{ addTextEntityWithShape(citf, ents); }
}
}
}
}
}

// reads the AutoCAD color index table from the bundled csv resource
public void initAutocadColorEntryArrayFromFile()
{
// Each CSV row of three 0 to 255 integers becomes one colour entry, so "255,0,0" gives red with
// components 1.0, 0 and 0. Row order defines the colour numbers. An IOException while reading is
// ignored, and _autocad_colors then remains unset.
String contents = null;

try { contents = CTDelimitedData.readStringFromInputStream(this.getClass().getResourceAsStream("/autocad_colors.csv")); }
catch (IOException e) { }

if (contents != null)
{
Vector<Vector<String>> lines = CTDelimitedDataParser.parseStringUsingDelimiter(contents, ',');
Enumeration<Vector<String>> en = lines.elements();
_autocad_colors = new Vector<LXColorEntry>();
while (en.hasMoreElements())
{
Vector<String> cl = en.nextElement();

float r = XMLObject.safeParseInt(cl.elementAt(0)) / 255.0F;
float g = XMLObject.safeParseInt(cl.elementAt(1)) / 255.0F;
float b = XMLObject.safeParseInt(cl.elementAt(2)) / 255.0F;

LXColorEntry nce = new LXColorEntry();
nce.setColor(new Color(r, g, b));
_autocad_colors.addElement(nce);
} // each line
} // contents not null
} 

/**
 * Pure black maps to 0 without any search. Any other colour maps to the position of the nearest
 * entry that the colour library finds in the table.
 */
public int closestAcadColorToColor(Color c)
{
int ci;
if ((c.getRed()==0)&&(c.getGreen()==0)&&(c.getBlue()==0))
{ ci = 0; }
else
{
LXColorEntry ce = LXColorLibrary.findClosestToColor(c, _autocad_colors);
ci = _autocad_colors.indexOf(ce);
}

return ci;
}

/**
 * With real colour, the RGB components are packed into one int and alpha is ignored:
 * Color(255,128,0) gives 255*65536 + 128*256 + 0 = 16744448 (0xFF8000). Otherwise the nearest
 * table index is returned.
 */
public int colorNumberWithColor(Color c)
{
if (this.useRealColor())
{
int rc = (c.getRed() << 16) + (c.getGreen() << 8) + c.getBlue();
return rc;
}
else
{ return closestAcadColorToColor(c); }
}

public int strokeColorFromShape(LXShape lxs)
{ return colorNumberWithColor(lxs.strokeColor()); }

public int fillColorFromShape(LXShape lxs)
{ return colorNumberWithColor(lxs.fillColor()); }

/**
 * The format decides both the code and the encoding together: code 420 with a packed RGB value
 * when real colour is used, code 62 with a table index otherwise.
 */
public void addColorToEntity(Color color, DXFEntity de)
{
if (useRealColor())
{ de.addObjectWithCode(LXDXFJObject.DXF_PAIR_420, colorNumberWithColor(color)); }
else
{ de.addObjectWithCode(LXDXFJObject.DXF_PAIR_62, colorNumberWithColor(color)); }
}

public void addStrokeColorFromShapeToEntity(LXShape lxs, DXFEntity de)
{ addColorToEntity(lxs.strokeColor(), de); }

public void addFillColorFromShapeToEntity(LXShape lxs, DXFEntity de)
{ addColorToEntity(lxs.fillColor(), de); }

/**
 * Uses the same mapping as ltypeWithLineStyle but writes the name straight to the entity under
 * code 6.
 */
public void addLineTypeFromShapeToEntity(LXShape lxs, DXFEntity de)
{
switch(lxs.lineStyle()) {
case 1:    de.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, "DASHED"); break;
case 10:   de.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, "CENTER"); break;
case 11:   de.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, "HIDDEN"); break;
case 12:   de.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, "DOT"); break;
case 13:   de.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, "PHANTOM"); break;

default:   de.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, "SOLID"); break;
}
}

/**
 * Only for R13 and newer. Exact widths from 0.5 to 4.5 in steps of 0.5 map to the listed values,
 * and 5 or more maps to 200. Every other width, including 0 or values between steps, gets 35. The
 * comparisons test exact float equality, so 2.0 gives 60 but 2.01 gives 35.
 */
public void addLineWidthToEntity(float lw, DXFEntity de)
{
if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{
if (lw == 0.5f)		    { de.addObjectWithCode(LXDXFJObject.DXF_PAIR_370, 18); }
else if (lw == 1.0f)	    { de.addObjectWithCode(LXDXFJObject.DXF_PAIR_370, 30); }
else if (lw == 1.5f)	    { de.addObjectWithCode(LXDXFJObject.DXF_PAIR_370, 50); }
else if (lw == 2.0f)	    { de.addObjectWithCode(LXDXFJObject.DXF_PAIR_370, 60); }
else if (lw == 2.5f)	    { de.addObjectWithCode(LXDXFJObject.DXF_PAIR_370, 80); }
else if (lw == 3.0f)	    { de.addObjectWithCode(LXDXFJObject.DXF_PAIR_370, 100); }
else if (lw == 3.5f)	    { de.addObjectWithCode(LXDXFJObject.DXF_PAIR_370, 120); }
else if (lw == 4.0f)	    { de.addObjectWithCode(LXDXFJObject.DXF_PAIR_370, 140); }
else if (lw == 4.5f)	    { de.addObjectWithCode(LXDXFJObject.DXF_PAIR_370, 158); }
else if (lw >= 5.00f)	    { de.addObjectWithCode(LXDXFJObject.DXF_PAIR_370, 200); }
else		                 { de.addObjectWithCode(LXDXFJObject.DXF_PAIR_370, 35); }
}
}

public void addLineWidthFromShapeToEntity(LXShape lxs, DXFEntity de)
{ addLineWidthToEntity(lxs.strokeWidth(), de); }

/**
 * Uses a flattening iterator with flatness 0.4, so curves arrive as line segments. Each MOVETO
 * starts a new point list, LINETO appends a point, and CLOSE appends the start point unless the
 * last point already equals it. moveTo(0,0), lineTo(10,0), lineTo(10,10), close gives
 * [(0,0),(10,0),(10,10),(0,0)]. A null path gives an empty vector.
 */
public static Vector<Vector<Point2D>> arrayOfPointArraysFromPath(GeneralPath fpath)
{
Vector<Vector<Point2D>> rarr = new Vector<Vector<Point2D>>();

if (fpath != null)
{
PathIterator pit;

pit = fpath.getPathIterator(null, 0.4f);

float[] coords = new float[6];
int seg = 0;
Point2D anchor = new Point2D.Float(0,0);
Point2D last = new Point2D.Float(0,0);
Vector<Point2D> carr = null;

while(pit.isDone() == false)
{
seg = pit.currentSegment(coords);

if (seg == PathIterator.SEG_MOVETO)
{
if (carr != null)
{
rarr.add(carr);
carr = null;
}
anchor = new Point2D.Float(coords[0], coords[1]);

carr = new Vector<Point2D>();
last = new Point2D.Float(coords[0], coords[1]);
carr.add(last);
}
else if (seg == PathIterator.SEG_LINETO)
{ last =  new Point2D.Float(coords[0], coords[1]); carr.add(last); }
else if (seg == PathIterator.SEG_CUBICTO)
{ System.out.println("warning SEG_CUBICTO in path Vector"); last =  new Point2D.Float(coords[4], coords[5]); carr.add(last); }
else if (seg == PathIterator.SEG_CLOSE)
{
if ((last.getX() != anchor.getX()) || (last.getY() != anchor.getY()))
{
carr.add(anchor);
}
}

pit.next();
}

if ((carr != null)&&(carr.size() > 0))
{
rarr.add(carr);
}
}

return rarr;
}

/**
 * Writes one LINE from the first two points of parr; addToEntities only calls it with two-point
 * lists. Model-space lines get full coordinate conversion and join the current group, while block
 * lines use scaled distances and are not grouped.
 */
public void addLineToEntities(DXFEntities ents, Vector<Point2D> parr, String lname, int lstyle, float lwidth, int accolor)
{
DXFEntity cent = new DXFEntity("LINE", nextHandle());

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_8, lname);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, ltypeWithLineStyle(lstyle));

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbLine");
if (ents == this.entities())
{
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, dxfXFrom(parr.elementAt(0).getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, dxfYFrom(parr.elementAt(0).getY()));
}
else
{
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, dxfDistanceFrom(parr.elementAt(0).getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, dxfDistanceFrom(parr.elementAt(0).getY()));
}
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_30, "0");

if (ents == this.entities())
{
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_11, dxfXFrom(parr.elementAt(1).getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_21, dxfYFrom(parr.elementAt(1).getY()));
}
else
{
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_11, dxfDistanceFrom(parr.elementAt(1).getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_21, dxfDistanceFrom(parr.elementAt(1).getY()));
}
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_31, "0");

addLineWidthToEntity(lwidth, cent);

if (useRealColor())
{ cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_420, accolor); }
else
{ cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_62, accolor); }

ents.addEntity(cent);

if (ents == this.entities())
{ dxfobjects().addHandleToCurrentGroup(cent.handle()); }
}

/**
 * The vertices and the closing SEQEND are stored in this same entity as further code and value
 * pairs, each with its own handle, so a four-point list uses six handles in all. The polyline flag
 * under code 70 is 0 even when the first and last points coincide.
 */
public void addPolylineToEntities(DXFEntities ents, Vector<Point2D> parr, String lname, int lstyle, float lwidth, int accolor)
{
DXFEntity cent = new DXFEntity("POLYLINE", nextHandle());

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_8, lname);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, ltypeWithLineStyle(lstyle));

addLineWidthToEntity(lwidth, cent);

if (useRealColor())
{ cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_420, accolor); }
else
{ cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_62, accolor); }

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDb2dPolyline");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_66, 1);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_30, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 0);

Enumeration<Point2D> enp = parr.elements();
while(enp.hasMoreElements())
{
Point2D cv = enp.nextElement();
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_0, "VERTEX");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_5, CTStringUtil.int2hexStr(this.nextHandle()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbEntity");

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_8, lname);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbVertex");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDb2dVertex");
if (ents == this.entities())
{
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, dxfXFrom((float)cv.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, dxfYFrom((float)cv.getY()));
}
else
{
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, dxfDistanceFrom((float)cv.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, dxfDistanceFrom((float)cv.getY()));
}
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_30, "0");
}
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_0, "SEQEND");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_5, CTStringUtil.int2hexStr(this.nextHandle()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbEntity");

ents.addEntity(cent);

if (ents == this.entities())
{ dxfobjects().addHandleToCurrentGroup(cent.handle()); }
}

/**
 * Formats older than R13 get nothing. Otherwise it writes a solid-fill HATCH whose single boundary
 * path is parr's vertices in order, with the vertex count written first under code 93. A
 * four-corner outline closed by CLOSE has 5 points, so code 93 is 5.
 */
public void addHatchToEntities(DXFEntities ents, Vector<Point2D> parr, String lname, int accolor)
{
if (_dxfFormat < LXDoc2DXFExporter.ACAD_R13)
{ return; }

DXFEntity cent = new DXFEntity("HATCH", nextHandle());

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_8, lname);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, "SOLID");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbHatch");

if (useRealColor())
{ cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_420, accolor); }
else
{ cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_62, accolor); }

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_30, 0);

// Extrusion Direction
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_210, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_220, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_230, 1);

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, "SOLID");
	
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 1);
	
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_71, 1);

int ec = parr.size(); // # of vertices

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_91, 1); // one boundary path

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_92, 2);

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_73, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_93, ec);
	
Enumeration<Point2D> enp = parr.elements();
while(enp.hasMoreElements())
{
Point2D cv = enp.nextElement();
if (ents == this.entities())
{
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, dxfXFrom((float)cv.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, dxfYFrom((float)cv.getY()));
}
else
{
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, dxfDistanceFrom((float)cv.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, dxfDistanceFrom((float)cv.getY()));
}
}
	
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_97, 0); // # of source boundary objects

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_75, 0);

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_76, 1);

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_98, 0); // # seed points

ents.addEntity(cent);

if (ents == this.entities())
{ dxfobjects().addHandleToCurrentGroup(cent.handle()); }
}

/**
 * Two-point subpaths become LINE entities, longer ones become POLYLINEs, and single-point subpaths
 * are dropped.
 */
public void addToEntities(DXFEntities ents, GeneralPath path, String lname, int lstyle, float lwidth, int accolor)
{
Vector<Vector<Point2D>> parr = arrayOfPointArraysFromPath(path);

if (parr.size() > 0)
{
Vector<Point2D> carr;
Enumeration<Vector<Point2D>> enp = parr.elements();
while(enp.hasMoreElements())
{
carr = enp.nextElement();
if (carr.size() > 1)
{
if (carr.size() == 2)
{ addLineToEntities(ents, carr, lname, lstyle, lwidth, accolor); }
else
{ addPolylineToEntities(ents, carr, lname, lstyle, lwidth, accolor); }
}
}
}
}

/**
 * Only subpaths with three or more points become hatches; one- and two-point subpaths cannot
 * enclose an area and are skipped.
 */
public void addHatchToEntities(DXFEntities ents, GeneralPath path, String lname, int accolor)
{
Vector<Vector<Point2D>> parr = arrayOfPointArraysFromPath(path);

if (parr.size() > 0)
{
Vector<Point2D> carr;
Enumeration<Vector<Point2D>> enp = parr.elements();
while(enp.hasMoreElements())
{
carr = enp.nextElement();
if ((carr.size() > 1) && (carr.size() != 2))
{ addHatchToEntities(ents, carr, lname, accolor); }
}
}
}

/**
 * Lines in the double style are handed to addPolylineEntityWithShape. Other styles strictly
 * between Dashed and Center are reset to 0, which ltypeWithLineStyle writes as SOLID.
 */
public void addLineEntityWithLineShape(LXLineShape ls, DXFEntities ents)
{
int linestyle = ls.lineStyle();

if (linestyle == LXShape.LXLineStyleDouble)
{ addPolylineEntityWithShape(ls, ents); }
else
{
if ((linestyle > LXShape.LXLineStyleDashed)&&
    (linestyle < LXShape.LXLineStyleCenter))
{ linestyle = 0; }

int accolor = strokeColorFromShape(ls);
addToEntities(ents, ls.path(), this.acLayerNameForLayerNamed(ls.layer().name()), linestyle, ls.strokeWidth(), accolor);	
}
}

/**
 * Applies the same style reduction, then splits the shape's path into lines and polylines on its
 * layer, with its stroke colour and stroke width.
 */
public void addPolylineEntityWithShape(LXShape ls, DXFEntities ents)
{
int linestyle = ls.lineStyle();

if ((linestyle > LXShape.LXLineStyleDashed)&&
    (linestyle < LXShape.LXLineStyleCenter))
{ linestyle = 0; }

int accolor = strokeColorFromShape(ls);
addToEntities(ents, ls.path(), acLayerNameForLayerNamed(ls.layer().name()), linestyle, ls.strokeWidth(), accolor);
}

/**
 * Nothing is written for empty text, and the text is flattened to a single line. Height is the
 * text-bounds height minus 2 units before scaling, so bounds height 14 gives 12. The x-scale is
 * fixed at 0.5, and the angle is 360 minus the rotation, normalised, so rotation 90 gives 270. The
 * entity always joins the current group, whatever container ents is.
 */
public void addTextEntityWithShape(LXTextField ls, DXFEntities ents)
{
if (!CTStringUtil.isEmptyString(ls.text()))
{
DXFEntity cent = new DXFEntity("TEXT", nextHandle());

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_8, acLayerNameForLayerNamed(ls.layer().name()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, "SOLID");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbText");

String tstr = CTStringUtil.replaceInStringAtString(ls.text(), "\n", " ");
tstr = CTStringUtil.removeEOLchars(tstr);

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_1, tstr);
	
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, this.dxfXFrom(ls.drawPoint().getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, this.dxfYFrom(ls.drawPoint().getY()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_30, "0");

Rectangle2D tbr = ls.textBounds();
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, this.dxfDistanceFrom(tbr.getHeight()-2.0)); // text height

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_41, 0.5); // x-scale

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_50, GraphicUtil.normalizeDegrees(360.0f-ls.rotation()));

this.addStrokeColorFromShapeToEntity(ls, cent);

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbText");
	
ents.addEntity(cent);
	
dxfobjects().addHandleToCurrentGroup(cent.handle());
}
}

/**
 * Text areas are written through a temporary LXTextField on the current layer that takes its
 * settings from the area, so each becomes one TEXT entity with its line breaks turned into spaces.
 */
public void addTextEntityWithTextarea(LXTextArea ls, DXFEntities ents)
{
String text = ls.plainString();
if (CTStringUtil.isNotEmptyString(text))
{
LXTextField tf = new LXTextField(lxdocument().layers().currentLayer());
tf.setWithShape(ls);
addTextEntityWithShape(tf, ents);
}
}

/**
 * Opens a group for the light, then writes nothing more unless a block named after the key ID
 * exists. For fill it inserts a block named key ID plus "__FILL" if there is one, and otherwise
 * hatches the light's outline, or its strip-fill path for strip keys. For stroke it inserts the
 * key block at the light's location, rotated by 360 minus its rotation.
 */
public void addInsertEntityWithLight(LXLight ls, DXFEntities ents)
{
String lname = acLayerNameForLayerNamed(ls.layer().name());
String kid = acadSafeName(ls.keyEntry().keyID());
dxfobjects().createGroupWithHandle(nextHandle());

DXFBlock block = blocks().blockWithName(kid);
if (block != null)
{
if (ls.drawFill())
{
DXFBlock sblock = blocks().blockWithName(kid+"__FILL");
if (sblock != null)
{
DXFEntity cent = new DXFEntity("INSERT", nextHandle());

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_8, lname);
addLineWidthFromShapeToEntity(ls, cent);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbBlockReference");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, sblock.valueForCode(LXDXFJObject.DXF_PAIR_2));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, this.dxfXFrom(ls.location().getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, this.dxfYFrom(ls.location().getY()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_30, "0");
addFillColorFromShapeToEntity(ls, cent);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_50, GraphicUtil.normalizeDegrees(360.0f-ls.rotation()));

ents.addEntity(cent);

dxfobjects().addHandleToCurrentGroup(cent.handle());
}
else
{
int fcolor;

// With the view's colour override on, lights whose key is not misc are hatched in white rather
// than in their fill colour.
if (lxdocument().viewSettings().overrideColor() && !ls.keyEntry().isMisc()) 
{
// override color
Color c = Color.white;
fcolor = colorNumberWithColor(c);
}
else
{ fcolor = fillColorFromShape(ls); }

if (ls.keyEntry().isStrip())
{ addHatchToEntities(ents, ls.pathForStripFill(), acLayerNameForLayerNamed(ls.layer().name()), fcolor); }
else
{ addHatchToEntities(ents, ls.path(), acLayerNameForLayerNamed(ls.layer().name()), fcolor); }
}
}

if (ls.drawStroke())
{
// The insert's handle is kept so each ATTRIB can name this insert as its owner.
int insertHandle = nextHandle();
DXFEntity cent = new DXFEntity("INSERT", insertHandle);

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_8, lname);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, ltypeWithLineStyle(0));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbBlockReference");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, block.valueForCode(LXDXFJObject.DXF_PAIR_2));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, this.dxfXFrom(ls.location().getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, this.dxfYFrom(ls.location().getY()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_30, "0");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_50, GraphicUtil.normalizeDegrees(360.0f-ls.rotation()));

addStrokeColorFromShapeToEntity(ls, cent);
addLineWidthFromShapeToEntity(ls, cent);

if (this.includeAttributes())
{
// The ATTRIB records and the closing SEQEND are appended to this same entity after flag 66, and
// each takes its own handle.
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_66, 1); // attributes follow

addAttributesToEntityWithLight(cent, ls, insertHandle);

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_0, "SEQEND");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_5, CTStringUtil.int2hexStr(this.nextHandle()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbEntity");
}

ents.addEntity(cent);

dxfobjects().addHandleToCurrentGroup(cent.handle());
}
}
}

public void addHatchEntityWithShape(LXShape ls, DXFEntities ents)
{ addHatchToEntities(ents, ls.path(), acLayerNameForLayerNamed(ls.layer().name()), fillColorFromShape(ls)); }

/**
 * Covers the same keys as the block's attribute definitions. A key the light has no info for is
 * skipped, so an insert can carry fewer than nine ATTRIB records.
 */
public void addAttributesToEntityWithLight(DXFEntity cent, LXLight lt, int ihand)
{
this.addAttributesToEntityWithLightForKey(cent, lt, "name", ihand);
this.addAttributesToEntityWithLightForKey(cent, lt, "hang", ihand);
this.addAttributesToEntityWithLightForKey(cent, lt, "num", ihand);
this.addAttributesToEntityWithLightForKey(cent, lt, "color", ihand);
this.addAttributesToEntityWithLightForKey(cent, lt, "chan", ihand);
this.addAttributesToEntityWithLightForKey(cent, lt, "dim", ihand);
this.addAttributesToEntityWithLightForKey(cent, lt, "gobo", ihand);
this.addAttributesToEntityWithLightForKey(cent, lt, "use", ihand);
this.addAttributesToEntityWithLightForKey(cent, lt, "grp", ihand);
}

/**
 * The tag is the key's display name, found as in addAttributeDefToEntities, and nothing is written
 * without a key entry and info for the key. The attribute is invisible unless the light has a
 * field for the key and _show_attributes is set. Then it sits at the field's middle x, 2 units
 * past its minimum y, or at its middle y when that value is below the light's minimum y.
 */
public void addAttributesToEntityWithLightForKey(DXFEntity cent, LXLight lt, String ikey, int ihand)
{
LXKeyEntry ke = lt.keyEntry();
LXDatabaseManager dbm = lxdocument().databaseManager();
String humankey = dbm.humanKeyForLightInfoKey(ikey);
if (humankey == null)
{ humankey = dbm.humanKeyForKeyFieldKey(ikey); }
// g is always 2, which acadAlignment turns into 1.
int g = 2;

if ((ke != null) && (lt.hasInfoKey(ikey)))
{
int f = 1; // Invisible
LXInfoTextField litf = lt.fields().fieldForKey(ikey);

Point2D loc;
if ((litf != null) && _show_attributes)
{
f = 0;
float fy = GraphicUtil.RectMinY(litf.bounds())+2;
float fx = GraphicUtil.RectMidX(litf.bounds());
if (fy < GraphicUtil.RectMinY(lt.bounds()))
{ fy = GraphicUtil.RectMidY(litf.bounds()); }
loc = new Point2D.Float(fx, fy);
}
else
{
LXInfoPropertyField ipf = dbm.fieldForLightInfoKey(ikey);
if (ipf != null)
{ loc = LXInfoTextField.defaultLocationWithLightField(ipf, lt.bounds(), lt.rotation(), false, 0); }
else
{ loc = GraphicUtil.centerOfRectangle(lt.bounds());	loc.setLocation(loc.getX(), loc.getY()-10); }
}
addAttributeToEntity(cent, humankey, lt.infoForKey(ikey), loc, f, acadAlignment(g), ihand);
}
}

/**
 * Appends one ATTRIB to cent on layer "0" with height 0.2 and colour 0, owned by ihand for R13 and
 * newer. The first point moves 0.1 unit left per character of the value, so "12" shifts it by 0.2,
 * while the alignment point stays at pt. Both points use model-space conversion, the value is
 * flattened to a single line, and the tag passes through acLayerNameForLayerNamed.
 */
public void addAttributeToEntity(DXFEntity cent, String key, String value, Point2D pt, int flags, int align, int ihand)
{
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_0, "ATTRIB");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_5, CTStringUtil.int2hexStr(this.nextHandle()));

if (_dxfFormat >= LXDoc2DXFExporter.ACAD_R13)
{ cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(ihand)); }

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbEntity");

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_8, "0");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, ltypeWithLineStyle(0));

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbText");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, dxfXFrom(pt.getX()-(value.length()*0.1)));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, dxfYFrom(pt.getY()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_30, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, 0.2);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_62, 0);

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, align);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_11, dxfXFrom(pt.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_21, dxfYFrom(pt.getY()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_31, 0);

String tstr = CTStringUtil.replaceInStringAtString(value, "\n", " ");
tstr = CTStringUtil.removeEOLchars(tstr);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_1, tstr);

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbAttribute");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_2, acLayerNameForLayerNamed(key));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, flags);
}

/**
 * Writes a vertical four-corner face between two plan points, with corners (start, sz), (end, sz),
 * (end, ez) and (start, ez). Start (0,0) at z 0 and end (10,0) at z 5 give a wall 10 wide and 5
 * high before scaling. The layer name is converted here, so callers pass the raw name.
 */
public void add3DFaceEntityWithStart(Point2D stpt, float sz, Point2D edpt, float ez, String lname, int ls, float lw, Color scolor, DXFEntities ents)
{
DXFEntity cent = new DXFEntity("3DFACE", nextHandle());

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_8, acLayerNameForLayerNamed(lname));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, ltypeWithLineStyle(ls));

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbFace");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, dxfXFrom(stpt.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, dxfYFrom(stpt.getY()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_30, dxfDistanceFrom(sz));

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_11, dxfXFrom(edpt.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_21, dxfYFrom(edpt.getY()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_31, dxfDistanceFrom(sz));

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_12, dxfXFrom(edpt.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_22, dxfYFrom(edpt.getY()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_32, dxfDistanceFrom(ez));

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_13, dxfXFrom(stpt.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_23, dxfYFrom(stpt.getY()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_33, dxfDistanceFrom(ez));

addLineWidthToEntity(lw, cent);
addColorToEntity(scolor, cent);

ents.addEntity(cent);

dxfobjects().addHandleToCurrentGroup(cent.handle());
}

/**
 * Writes a flat face with all four corners at height z, in the order a, b, c, d.
 */
public void addHorizontal3DFaceEntityWithPoint(Point2D a, Point2D b, Point2D c, Point2D d, float z, String lname, int ls, float lw, Color scolor, DXFEntities ents)
{
DXFEntity cent = new DXFEntity("3DFACE", nextHandle());

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_8, acLayerNameForLayerNamed(lname));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_6, ltypeWithLineStyle(ls));

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbFace");

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, dxfXFrom(a.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, dxfYFrom(a.getY()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_30, dxfDistanceFrom(z));

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_11, dxfXFrom(b.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_21, dxfYFrom(b.getY()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_31, dxfDistanceFrom(z));

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_12, dxfXFrom(c.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_22, dxfYFrom(c.getY()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_32, dxfDistanceFrom(z));

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_13, dxfXFrom(d.getX()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_23, dxfYFrom(d.getY()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_33, dxfDistanceFrom(z));

addLineWidthToEntity(lw, cent);
addColorToEntity(scolor, cent);

ents.addEntity(cent);

dxfobjects().addHandleToCurrentGroup(cent.handle());
}

public void add3DFaceEntityWithShape(LXLine3d ls, DXFEntities ents)
{ add3DFaceEntityWithStart(ls.start(), ls.startZ(), ls.end(), ls.endZ(), ls.layer().name(), ls.lineStyle(), ls.strokeWidth(), ls.strokeColor(), ents); }

/**
 * Expects the path to give four corner points. Four side faces join consecutive corners from
 * startZ to endZ, wrapping from the fourth corner back to the first. A flat face is added at
 * startZ and, for double-sided shapes, a second one at endZ, making five or six faces in all.
 */
public void add3DFacesEntityWithShape(LXShape3d ls, DXFEntities ents)
{
Point2D[] points = new Point2D[4];
LXShape3d.fillArrayOfPointsWithElementsFromPath(points, ls.path());

add3DFaceEntityWithStart(points[0], ls.startZ(), points[1], ls.endZ(), ls.layer().name(), ls.lineStyle(), ls.strokeWidth(), ls.strokeColor(), ents);
add3DFaceEntityWithStart(points[1], ls.startZ(), points[2], ls.endZ(), ls.layer().name(), ls.lineStyle(), ls.strokeWidth(), ls.strokeColor(), ents);
add3DFaceEntityWithStart(points[2], ls.startZ(), points[3], ls.endZ(), ls.layer().name(), ls.lineStyle(), ls.strokeWidth(), ls.strokeColor(), ents);
add3DFaceEntityWithStart(points[3], ls.startZ(), points[0], ls.endZ(), ls.layer().name(), ls.lineStyle(), ls.strokeWidth(), ls.strokeColor(), ents);

addHorizontal3DFaceEntityWithPoint(points[0], points[1], points[2], points[3], ls.startZ(), ls.layer().name(), ls.lineStyle(), ls.strokeWidth(), ls.strokeColor(), ents);

if (ls.doubleSided())
{ addHorizontal3DFaceEntityWithPoint(points[0], points[1], points[2], points[3], ls.endZ(), ls.layer().name(), ls.lineStyle(), ls.strokeWidth(), ls.strokeColor(), ents); }				
}

/**
 * Writes one LIGHT on the lights layer, creating that layer first if it does not exist yet. The
 * light's handle is drawn before the dictionary and record handles so the dictionary can name the
 * light as owner, and the LIGHT names the model-space record as its own owner. Position and target
 * come from the beam location and focus, with z only scaled. The entity joins no DXF group.
 */
public void addLightEntityWithBeam(LXBeam bs, DXFEntities ents)
{
addLightsLayerToLayers();  // if needed

double cd = bs.light().candela();
int lightHandle = nextHandle();
int light_xrecord_handle = addLightXRecordWithCandela(lightHandle, cd, bs.light().IDForOwner());
DXFEntity cent = new DXFEntity("LIGHT", lightHandle);

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_102, "{ACAD_XDICTIONARY");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_360, CTStringUtil.int2hexStr(light_xrecord_handle));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_102, "}");

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_330, CTStringUtil.int2hexStr(_model_space_blkrec_handle));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_8, "ADSK_SYSTEM_LIGHTS"); // layer
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_100, "AcDbLight");
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_90, 1);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_1, bs.light().IDForOwner());
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_70, 3);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_290, 1);
// The colour value is the number from colorNumberWithColor minus the constant (62 << 24), so it
// depends on whether real colour is in use.
int rc = this.colorNumberWithColor(bs.light().colorForBeamUsingTransmission(true)) - (62 << 24);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_90, rc);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_291, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_40, 1);

LXPoint3d loc = bs.light().locationForBeam();
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_10, dxfXFrom(loc.x()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_20, dxfYFrom(loc.y()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_30, dxfDistanceFrom(loc.z()));

loc = bs.light().focusForBeam();
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_11, dxfXFrom(loc.x()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_21, dxfYFrom(loc.y()));
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_31, dxfDistanceFrom(loc.z()));

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_72, 2);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_292, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_41, 1);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_42, 10);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_50, bs.light().altBeamWidth()); // hotspot
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_51, bs.light().beamWidth()); // falloff

cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_293, 1);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_73, 0);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_91, 256);
cent.addObjectWithCode(LXDXFJObject.DXF_PAIR_280, 1);

ents.addEntity(cent);
}

} // class
