/*
 * Holds one drawing layer: an ordered list of shapes where index 0 is drawn first and later shapes
 * paint over it, plus a second list of the beam shapes among them that addObject, removeObject and
 * setObjects keep in step. The layer is built from and written back to XML, leaving beams out, and
 * reaches its document, view, selection and undo state through its owning layer manager. Drawing
 * puts beams first into an offscreen image blended with an AdditiveComposite, then paints the
 * other shapes in list order, while hit tests scan from the end so the topmost shape wins. Most
 * other methods walk the top-level shapes, recursing into groups where needed, to collect lights
 * or positions, push levels and settings to them, or reorder them.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.undo.UndoManager;

import lxgl.LXColladaExporter;
import lxgl.LXGLFace;
import lxgl.LXGLLights;

/**
 * Implementing ImageObserver lets addGraphicFromImage pass this layer to Image.getWidth and
 * getHeight and finish adding the image later in imageUpdate when the size was not yet known.
 */
public class LXLayer implements LXShapeContainer, ImageObserver {

	/**
	 * The layer manager that owns this layer; document, view, undo manager and the group-operation
	 * flag are all reached through it.
	 */
	LXLayerManager _boss;

	String _name;
	boolean _show = true;
	/**
	 * When true, drawAll(Graphics) hands over to the factor-taking drawAll with 0.75.
	 */
	boolean _dim = false;
	boolean _selectable = false;
	public boolean outline_layer = false;

	/**
	 * Shapes in drawing order: index 0 is painted first, so later entries cover earlier ones, and
	 * objectAtPoint scans from the last index down.
	 */
	Vector<LXShape>_objects;
	/**
	 * The LXBeam members of _objects, kept as a separate list so beam drawing, export and
	 * illumination need not filter the whole list; setObjects rebuilds it by scanning.
	 */
	Vector<LXShape> _beams;

	/**
	 * Set while addGraphicFromImage is waiting for an image size; imageUpdate acts only while it
	 * is true and clears it once the load completes, fails or aborts.
	 */
	boolean _addingImage = false;

	/**
	 * Creates an empty layer named "Untitled Layer"; the field defaults leave it shown, not dimmed
	 * and not selectable.
	 */
	public LXLayer(LXLayerManager lm) {
		_objects = new Vector<LXShape>();
		_beams = new Vector<LXShape>();
		_boss = lm;
		_name = "Untitled Layer";
	}

	/**
	 * Reads each optional element in turn; an absent show, dim, selectable or outline_layer
	 * element keeps the field default, and an absent name becomes the empty string. Shapes go
	 * through addObject, so each gets this layer as container and beams land in _beams; since
	 * addObject calls document().frame(), lm must already lead to a document with a frame.
	 */
	public LXLayer(XMLObject r, LXLayerManager lm) {
		_objects = new Vector<LXShape>();
		_beams = new Vector<LXShape>();

		_boss = lm;

		XMLObject x = r.queryOne("<layer><name>");
		if (x != null) {
			setName(x.getData());
		}
		else setName("");

		x = r.queryOne("<layer><show>");
		if (x != null) {
			setShow(x.getBooleanData());
		}
		
		x = r.queryOne("<layer><dim>");
		if (x != null) {
			setDim(x.getBooleanData());
		}

		x = r.queryOne("<layer><selectable>");
		if (x != null) {
			setSelectable(x.getBooleanData());
		}

		x = r.queryOne("<layer><outline_layer>");
		if (x != null) {
			setIsOutlineLayer(x.getBooleanData());
		}

		// Shape elements are added in the order the query returns them, which becomes the drawing
		// order; a shape for which shapeWithXMLObject returns null is skipped.
		Vector<XMLObject>vx = r.query("<layer><shape>");
		Enumeration<XMLObject>en = vx.elements();
		while (en.hasMoreElements()) {
			x = en.nextElement();
			LXShape ns = LXShape.shapeWithXMLObject(x,this);
			if (ns != null)
				addObject(ns);
		}
	}

	/**
	 * Mirrors the XML constructor: dim is written only when true, which reads back the same
	 * because the constructor leaves _dim false when the element is absent. Shapes whose own
	 * xmlobject returns null are dropped from the output.
	 */
	public XMLObject xmlobject() {
		XMLObject root = new XMLObject("layer");
		root.addChild("name",name());

		root.addChild("show",show());
		if (dim()) root.addChild("dim",true);
		root.addChild("selectable",selectable());
		root.addChild("outline_layer", isOutlineLayer());

		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (!(cs instanceof LXBeam)) { // don't include beams in XML
				XMLObject csxo = cs.xmlobject();
				if (csxo != null)
					root.adoptChild(csxo);
			}
		}
		return root;
	}

	public LXLayerManager owner() {
		return _boss;
	}

	public void setOwner(LXLayerManager lm) {
		_boss = lm;
	}

	@Override
	public LXLayer layer() {
		return this;
	}

	/**
	 * Returns null when the layer has no owner.
	 */
	public LXDocument document() {
		if (owner() != null)
			return owner().document();
		else return null;
	}

	/**
	 * Needs an owner; the view is taken from it on each call.
	 */
	public LXView view() {
		return owner().view();
	}

	public LXViewSettingsModel lxviewSettings() {
		LXDocument doc = document();
		if (doc != null) return doc.lxviewSettings();
		else return null;
	}

	/**
	 * The undo manager belongs to the view's selection manager, not to the layer.
	 */
	public UndoManager undoManager() {
		return view().selectionManager().undoManager();
	}

	/**
	 * Both flip helpers pass straight through to the document's world, so they need a document.
	 */
	public float flipIfNeeded(float f) {
		return document().world().flipYIfNeeded(f);
	}

	public float flipIfNeeded(float f, float h) {
		return document().world().flipYIfNeeded(f, h);
	}

	public String name() {
		return _name;
	}

	public void setName(String n) {
		_name = n;
	}

	public boolean show() {
		return _show;
	}

	public void setShow(boolean s) {
		_show = s;
	}

	public boolean dim() {
		return _dim;
	}

	public void setDim(boolean d) {
		_dim = d;
	}

	public boolean selectable() {
		return _selectable;
	}

	public void setSelectable(boolean s) {
		_selectable = s;
	}

	public boolean isOutlineLayer() {
		return outline_layer;
	}

	public void setIsOutlineLayer(boolean ol) {
		outline_layer = ol;
	}

	/**
	 * Returns the live list; callers that add or remove through it skip the beam bookkeeping, the
	 * container update and the save flag that addObject and removeObject apply.
	 */
	public Vector<LXShape> objects() {
		return _objects;
	}

	/**
	 * Replaces the list and rebuilds _beams from the LXBeam entries of v; containers and the save
	 * flag are not touched.
	 */
	public void setObjects(Vector<LXShape> v) {
		_objects = v;
		Vector<LXShape> bv = new Vector<LXShape>();
		Enumeration<LXShape> en = v.elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXBeam) {
				bv.add(cs);
			}
		}
		_beams = bv;
	}

	public Vector<LXShape> beams() {
		return _beams;
	}

	/**
	 * Resets the selection before swapping the list, then repaints every shape in v.
	 * sendPositionsToBack and autoArrange call it with a reordered copy holding the same shapes,
	 * so the beam list stays valid for them.
	 */
	public void setObjectsRepaint(Vector<LXShape> v) {
		view().selectionManager().resetSelection();
		_objects = v;
		Enumeration<LXShape>en = v.elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.repaintAll();
		}
	}

	/**
	 * Appends at the end, making s the topmost shape, marks the document's frame as needing a save
	 * and sets this layer as its container. No duplicate check is made, so adding s twice lists it
	 * twice.
	 */
	public void addObject(LXShape s) {
		document().frame().setWantsSave(true);
		objects().addElement(s);
		s.setContainer(this);
		if (s instanceof LXBeam) {
			beams().add(s);
		}
	}

	/**
	 * A negative index appends; any other index is passed to Vector.insertElementAt, which throws
	 * for an index larger than the size. A beam is appended to _beams whatever the index, since
	 * beam order only matters for drawing the beams among themselves.
	 */
	@Override
	public void addObject(LXShape s,int index) {
		document().frame().setWantsSave(true);
		if (index<0)
			objects().addElement(s);
		else objects().insertElementAt(s,index);
		s.setContainer(this);
		if (s instanceof LXBeam) {
			beams().add(s);
		}
	}

	/**
	 * Adds each shape in v's order and, when sm is given, selects it right after it is added.
	 */
	public void addObjects(Vector<LXShape> v, LXSelectionManager sm) {
		Enumeration<LXShape> en = v.elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			addObject(cs);
			if (sm != null)
				sm.selectShape(cs);
		}
	}

	public LXLayerEdit prepareLayerEdit() {
		LXLayerEdit test = new LXLayerEdit(this);
		return test;
	}

	/**
	 * Does nothing when s is not a top-level member. The selection manager is told before the
	 * removal unless a group operation is under way, and s.wasRemoved runs after it has left both
	 * lists.
	 */
	@Override
	public void removeObject(LXShape s) {
		if (objects().contains(s)) {
			document().frame().setWantsSave(true);
			if (!inGroupOperation())
				view().selectionManager().removingShape(s);
			objects().remove(s);
			s.wasRemoved();
			if (s instanceof LXBeam) {
				beams().remove(s);
			}
		}
	}

	public boolean containsShape(LXShape s) {
		return objects().contains(s);
	}

	@Override
	public int indexOfShape(LXShape s) {
		return objects().indexOf(s);
	}

	@Override
	public int shapeCount() {
		return objects().size();
	}

	/**
	 * Steps through shapes: a positive offset moves forward, a negative one backward. An empty
	 * layer hops through the owner's layers in the offset direction until one has shapes,
	 * returning null if the hop comes back here. Past either end the index wraps, or, when
	 * sameLayerOnly is false and another layer exists, the search continues at that layer's first
	 * or last shape. Example with three shapes, shape at index 2, offset 1 and sameLayerOnly true:
	 * roi becomes 3, which is not below 3, so it wraps to 0 and objects[0] is returned.
	 */
	@Override
	public LXShape nextShapeAfterShape(LXShape shape, int offset, boolean sameLayerOnly) {
		LXShape rshape;
		int roi = 0;
		if (objects().size()==0) {
			// skip empty layers until one with shapes is found
			LXLayer nl = this;
			do {
				nl = owner().nextLayerAfterLayer(nl,offset);
				if (nl==this)
					return null;
			} while (nl.objects().size()<=0);
			return nl.nextShapeAfterShape(null, offset, sameLayerOnly);
		}
		if (shape!=null) {
			// A shape not found at top level may sit inside a group, which then does the stepping
			// itself; any other unknown shape starts from index 0.
			roi = indexOfShape(shape);
			if (roi<0) {
				LXShapeContainer scont = shape.container();
				if (scont instanceof LXGroup) {
					return shape.container().nextShapeAfterShape(shape, offset, sameLayerOnly);
				} else roi = 0;
			} else {
				roi = roi + offset;
				if (offset>0) {
					if (roi>=objects().size()) {
						roi = 0;
						if (!sameLayerOnly) {
							LXLayer nl = owner().nextLayerAfterLayer(this,offset);
							if (nl!=this) {
								return nl.nextShapeAfterShape(null, offset, sameLayerOnly);
							}
						}
					}
				}
				else
					if (roi<0) {
						roi = objects().size()-1;
						if (!sameLayerOnly) {
							LXLayer nl = owner().nextLayerAfterLayer(this,offset);
							if (nl!=this) {
								return nl.nextShapeAfterShape(null, offset, sameLayerOnly);
							}
						}
					}
			}
		} else {
			// With no starting shape, a backward step starts at the last shape and a forward one
			// at index 0.
			if (offset<0) {
				roi = objects().size()-1;
			}
		}
		rshape = objects().elementAt(roi);
		// Landing on a group descends into it with a null shape, so the group picks its own first
		// or last member.
		if (rshape instanceof LXGroup) {
			return rshape.nextShapeAfterShape(null, offset, sameLayerOnly);
		} else return rshape;
	}

	/**
	 * A hidden layer hits nothing. Shapes are tried from topmost to bottommost, and the first
	 * non-null result wins; shapeAtPoint may return a shape nested inside the top-level one.
	 */
	public LXShape objectAtPoint(float x, float y, boolean alt) {
		if (show()) {
			for (int cc = objects().size()-1; cc>=0; cc--) {
				LXShape cs = objects().elementAt(cc);
				LXShape ts = cs.shapeAtPoint(x, y, alt);
				if (ts!=null)
					return ts;
			}
			return null;
		} else
			return null;
	}

	/**
	 * Same search as objectAtPoint, with the section layer passed to each shape's hit test.
	 */
	public LXShape objectAtPoint(float x, float y, boolean alt, LXSectionLayer sl) {
		if (show()) {
			for (int cc = objects().size()-1; cc>=0; cc--) {
				LXShape cs = objects().elementAt(cc);
				LXShape ts = cs.shapeAtPoint(x, y, alt, sl);
				if (ts!=null)
					return ts;
			}
			return null;
		} else
			return null;
	}

	/**
	 * Group-operation state lives in the owner and is shared by all its layers; removeObject reads
	 * it to skip per-shape selection updates.
	 */
	public boolean inGroupOperation() {
		return owner().inGroupOperation();
	}

	public void beginGroupOperation() {
		owner().beginGroupOperation();
	}

	public void endGroupOperation() {
		owner().endGroupOperation();
	}

	/**
	 * Beams are drawn into a blank ARGB image from the view with an AdditiveComposite, so
	 * overlapping beams add up instead of covering each other, and the result is laid over g at
	 * the origin. No image is allocated when there are no beams.
	 */
	public void drawAllBeams(Graphics g) {
		if (beams().size()>0) {
			BufferedImage bi = view().blankBufferedImage(BufferedImage.TYPE_INT_ARGB,false);
			Graphics2D big = (Graphics2D)bi.getGraphics();
			big.setComposite(new AdditiveComposite());
			Enumeration<LXShape> en = beams().elements();
			while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				cs.draw(big);
			}
			g.drawImage(bi,0,0,null);
		}
	}
	
	public void drawAllBeams(Graphics g,float ltf) {
		if (beams().size()>0) {
			BufferedImage bi = view().blankBufferedImage(BufferedImage.TYPE_INT_ARGB,false);
			Graphics2D big = (Graphics2D)bi.getGraphics();
			big.setComposite(new AdditiveComposite());
			Enumeration<LXShape> en = beams().elements();
			while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				cs.draw(big,ltf);
			}
			g.drawImage(bi,0,0,null);
		}
	}
	
	/**
	 * Beams are drawn first so every other shape lies over them; beams are then skipped in the
	 * main loop so they are not drawn twice. Each shape's exception is caught and printed, so one
	 * failing shape does not stop the rest of the layer from drawing.
	 */
	public void drawAll(Graphics g) {
		if (dim()) {
			drawAll(g,0.75f);
			return;
		}
		drawAllBeams(g);
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			try {
				if (!(cs instanceof LXBeam))
					cs.draw(g);
			} catch (Exception e) {
				System.out.println("--- --- Encounterd exception while drawing. --- --- ");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Passes the factor both to the beam pass and to each non-beam shape.
	 */
	public void drawAll(Graphics g,float ltf) {
		drawAllBeams(g,ltf);
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (!(cs instanceof LXBeam))
				cs.draw(g,ltf);
		}
	}

	/**
	 * Pairs with doneDrawingToPDF: call this on every shape before PDF drawing and the other
	 * afterwards.
	 */
	public void prepareToDrawToPDF() {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.prepareToDrawToPDF();
		}
	}

	public void doneDrawingToPDF() {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.doneDrawingToPDF();
		}
	}

	/**
	 * Appends the qualifying top-level shapes to sv without clearing it, so several layers can
	 * fill one vector.
	 */
	public void addShapesToBeDrawnInSectionToVector(Vector<LXShape> sv) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs.canDrawInSection())
				sv.add(cs);
		}
	}

	/**
	 * Sorts a clone so the section z-order never changes the layer's own drawing order.
	 */
	public void drawAllInSection(Graphics g,LXSectionLayer sl) {
		Vector<LXShape> sv = (Vector)objects().clone();
		java.util.Collections.sort(sv, new LXBasicSectionZOrderSortComparator(sl));
		Enumeration<LXShape>en = sv.elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.drawInSection(g,sl);
		}
	}

	/**
	 * Returns the first non-null font in drawing order, or null when no shape has one for the key.
	 */
	public Font fontForKey(String key) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			Font f = en.nextElement().fontForKey(key);
			if (f!=null)
				return f;
		}
		return null;
	}

	public void setFontForKey(Font font, String key) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			en.nextElement().setFontForKey(font, key);
		}
	}

	public void addInfoFieldForKeyToVector(String key, Vector<LXShape> v) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.addInfoFieldForKeyToVector(key, v);
		}
	}

	public Color strokeColorForKey(String key) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			Color k = en.nextElement().strokeColorForKey(key);
			if (k!=null)
				return k;
		}
		return null;
	}

	public void setStrokeColorForKey(Color color, String key) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			en.nextElement().setStrokeColorForKey(color, key);
		}
	}

	public Color fillColorForKey(String key) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			Color k = en.nextElement().fillColorForKey(key);
			if (k!=null)
				return k;
		}
		return null;
	}

	public void setFillColorForKey(Color color, String key) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			en.nextElement().setFillColorForKey(color, key);
		}
	}

	/**
	 * -1 means no shape has a style for the key; the first non-negative answer in drawing order is
	 * returned.
	 */
	public int fieldStyleForKey(String key) {
		int fs = -1;
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			fs = cs.fieldStyleForKey(key);
			if (fs>=0)
				return fs;
		}
		return -1;
	}

	public void changeTextFieldPropertyForKey(LXSelectionProperty sp, String key, LXCompoundSelectionEdit edit) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.changeTextFieldPropertyForKey(sp,key,edit);
		}
	}

	/**
	 * Only top-level lights and positions are asked; shapes inside groups are not reached here.
	 */
	public void createPathsForFieldStyles() {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXLight) {
				LXLight cl = (LXLight)cs;
				cl.createPathsForFieldStyles();
			} else if (cs instanceof LXPosition) {
				LXPosition cp = (LXPosition)cs;
				cp.createPathsForFieldStyles();
			}
		}
	}

	/**
	 * Moves every top-level shape by the same x and y through offsetAbsoluteLocation, passing
	 * false as its third argument.
	 */
	public void offsetAll(float x, float y) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.offsetAbsoluteLocation(x,y,false);
		}
	}

	public Vector objectsWithClass(Class<?> cls) {
		return objectsWithClassFromVector(cls,objects());
	}

	/**
	 * A shape that is an instance of theClass is added as is; a group that is not is searched
	 * through addObjectsWithClassToVector. A group that itself matches is added without looking
	 * inside it.
	 */
	public static Vector objectsWithClassFromVector(Class<?> theClass, Vector<LXShape> v) {
		Vector<LXShape> result = new Vector<LXShape>();

		Enumeration<LXShape> en = v.elements();
		while (en.hasMoreElements()) {
			LXShape curObj = en.nextElement();
			if (theClass.isInstance(curObj)) { 
				result.addElement(curObj);
			} else if (curObj instanceof LXGroup) {
				((LXGroup)curObj).addObjectsWithClassToVector(theClass,result);
			}
		}
		return result;
	}

	/**
	 * The cast to LXLight assumes shouldAddLightToListIfKey passes only lights. info must be
	 * non-null; a light whose infoForKey returns null simply fails the equals test.
	 */
	public static void addLightsToVectorFromVectorIfInfoForKey(Vector<LXLight> v, Vector<LXShape> inv, String info, String key) {
		Enumeration<LXShape> en = inv.elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXGroup) {
				((LXGroup)cs).addLightsToVectorIfInfoForKey(v, info, key);
			} else if (cs.shouldAddLightToListIfKey(key,false) &&
					info.equals(((LXLight)cs).infoForKey(key))) {
				v.addElement(((LXLight)cs));
			}
		}
	}

	/**
	 * Same filter as the shape version, but the input is already lights, so there is no group
	 * handling.
	 */
	public static void addLightsToVectorFromLightsVectorIfInfoForKey(Vector<LXLight> v, Vector<LXLight> inv, String info, String key) {
		Enumeration<LXLight> en = inv.elements();
		while (en.hasMoreElements()) {
			LXLight cs = en.nextElement();
			if (cs.shouldAddLightToListIfKey(key,false) &&
					info.equals(cs.infoForKey(key))) {
				v.addElement(cs);
			}
		}
	}

	public void addLightsToVectorIfInfoForKey(Vector<LXLight> v, String info, String key) {
		addLightsToVectorFromVectorIfInfoForKey(v,objects(),info,key);
	}

	/**
	 * Groups are searched through their own addLightsToVector; other shapes are kept when
	 * shouldAddLightToListIfKey accepts ifKey and ignoreEmpty, then cast to LXLight.
	 */
	public static void addLightsToVectorFromVector(Vector<LXLight> v,Vector<LXShape> inv, String ifKey, boolean ignoreEmpty) {
		Enumeration<LXShape> en = inv.elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXGroup) {
				((LXGroup)cs).addLightsToVector(v,ifKey,ignoreEmpty);
			} else if (cs.shouldAddLightToListIfKey(ifKey, ignoreEmpty)) {
				v.addElement(((LXLight)cs));
			}
		}
	}

	public static void addLightsToVectorFromLightVector(Vector<LXLight> v,Vector<LXLight> inv, String ifKey, boolean ignoreEmpty) {
		Enumeration<LXLight> en = inv.elements();
		while (en.hasMoreElements()) {
			LXLight cs = en.nextElement();
			if (cs.shouldAddLightToListIfKey(ifKey, ignoreEmpty)) {
				v.addElement(cs);
			}
		}
	}

	public void addLightsToVector(Vector<LXLight> v, String ifKey, boolean ignoreEmpty) {
		addLightsToVectorFromVector(v,objects(),ifKey,ignoreEmpty);
	}

	public static void addLightsToVectorFromVectorForKeyID(Vector<LXLight> v, Vector<LXShape> inv,String ifKey) {
		Enumeration<LXShape> en = inv.elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXGroup) {
				((LXGroup)cs).addLightsToVectorForKeyID(v,ifKey);
			} else if (cs.shouldAddLightToListIfKeyID(ifKey)) {
				v.addElement(((LXLight)cs));
			}
		}
	}

	/**
	 * Groups are skipped entirely here, so only top-level lights that accept findstr are added.
	 */
	public static void addLightsToVectorFromVectorForString(Vector<LXLight> v, Vector<LXShape> inv,String findstr) {
		Enumeration<LXShape> en = inv.elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (!(cs instanceof LXGroup)) {
				if (cs instanceof LXLight) {
					if (((LXLight)cs).shouldAddLightToListIfString(findstr)) {
						v.addElement(((LXLight)cs));
					}
				}
			}
		}
	}

	public void addLightsToVectorForKeyID(Vector<LXLight> v, String ifKey) {
		addLightsToVectorFromVectorForKeyID(v,objects(),ifKey);
	}

	public void addLightsToVectorForString(Vector<LXLight> v, String findstr) {
		addLightsToVectorFromVectorForString(v,objects(),findstr);
	}

	/**
	 * A hanging light is added when the position's includesRectangle accepts the light's bounds;
	 * lights in groups are checked by the group.
	 */
	public void addLightsToVectorForPosition(Vector<LXLight> v, LXPosition position) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXGroup) {
				((LXGroup)cs).addLightsToVectorForPosition(v,position);
			} else if (cs.shouldAddLightToListIfKey("hang",false)) {
				if (position.includesRectangle(cs.bounds())) {
					v.addElement(((LXLight)cs));
				}
			}
		}
	}

	/**
	 * Matches by identity with the light's own position, not by geometry as
	 * addLightsToVectorForPosition does.
	 */
	public void addLightsToVectorMatchingPosition(Vector<LXLight> v, LXPosition position) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXGroup) {
				((LXGroup)cs).addLightsToVectorMatchingPosition(v,position);
			} else if (cs.shouldAddLightToListIfKey("hang",false)) {
				if (position==((LXLight)cs).position()) {
					v.addElement(((LXLight)cs));
				}
			}
		}
	}

	/**
	 * With reverse true the topmost position comes first, which the position lookups below rely
	 * on.
	 */
	public void addPositionsToVector(Vector<LXPosition> v, boolean reverse) {
		addPositionsToVectorFromVector(v,objects(),reverse);
	}

	/**
	 * Each position is first lifted to its outermost enclosing group so the swap happens between
	 * top-level entries. Example: sa at index 1 and sb at index 4 end up with sb at 1 and sa at 4.
	 * Both must be in this layer, since an index of -1 makes setElementAt throw.
	 */
	public void exchangePositions(LXPosition a, LXPosition b) {
		LXShape sa = a;
		while(sa.container() instanceof LXGroup) {
			sa = (LXShape)(((LXGroup)sa.container()));
		}
		LXShape sb = b;
		while(sb.container() instanceof LXGroup) {
			sb = (LXShape)(((LXGroup)sb.container()));
		}
		int ia = objects().indexOf(sa);
		int ib = objects().indexOf(sb);
		objects().setElementAt(sb, ia);
		objects().setElementAt(sa, ib);
	}

	/**
	 * After lifting both to top level, a is removed first and b's index is read afterwards, so the
	 * shift from the removal is already counted. Example: [A, X, B] with a=A, b=B gives [X, B] and
	 * ib=1, so the result is [X, A, B].
	 */
	public void movePositionAheadOfPosition(LXPosition a, LXPosition b) {
		LXShape sa = a;
		while(sa.container() instanceof LXGroup) {
			sa = (LXShape)(((LXGroup)sa.container()));
		}
		LXShape sb = b;
		while(sb.container() instanceof LXGroup) {
			sb = (LXShape)(((LXGroup)sb.container()));
		}
		int ia = objects().indexOf(sa);
		objects().remove(ia);
		int ib = objects().indexOf(sb);
		objects().insertElementAt(sa, ib);
	}

	/**
	 * Like movePositionAheadOfPosition but inserts at ib+1. Example: [A, X, B] with a=A, b=B gives
	 * [X, B], ib=1, insert at 2, so the result is [X, B, A].
	 */
	public void movePositionBehindPosition(LXPosition a, LXPosition b) {
		LXShape sa = a;
		while(sa.container() instanceof LXGroup) {
			sa = (LXShape)(((LXGroup)sa.container()));
		}
		LXShape sb = b;
		while(sb.container() instanceof LXGroup) {
			sb = (LXShape)(((LXGroup)sb.container()));
		}
		int ia = objects().indexOf(sa);
		objects().remove(ia);
		int ib = objects().indexOf(sb);
		objects().insertElementAt(sa, ib+1);
	}

	/**
	 * shouldAddPositionToList is checked before the group test, so a shape that passes it is taken
	 * as a position even if it is a group. With reverse the walk runs from the last index down; a
	 * group's own members are added in whatever order the group's addPositionsToVector uses.
	 */
	public static void addPositionsToVectorFromVector(Vector<LXPosition> tv,Vector<LXShape> fv,boolean reverse) {
		if (reverse) {
			for (int i = fv.size()-1;i>=0;i--) {
				LXShape cs = fv.elementAt(i);
				if (cs.shouldAddPositionToList()) {
					tv.addElement(((LXPosition)cs));
				} else if (cs instanceof LXGroup) {
					((LXGroup)cs).addPositionsToVector(tv);
				}
			}
		} else {
			Enumeration<LXShape>en = fv.elements();
			while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				if (cs.shouldAddPositionToList()) {
					tv.addElement(((LXPosition)cs));
				} else if (cs instanceof LXGroup) {
					((LXGroup)cs).addPositionsToVector(tv);
				}
			}
		}
	}
	
	/**
	 * Builds a chain of lines joined end to end: shape goes in first, lines chained off its start
	 * are appended, and lines chained off its end are put at the front. Example: line S with A
	 * touching its start and B touching its end gives [S, A] and then [B, S, A]. Anything that is
	 * not an LXLineShape leaves l unchanged.
	 */
	public void addLinesToListIfAdjacentTo(Vector<LXShape> l, LXShape shape) {
		if (!(shape instanceof LXLineShape))
			return;
		l.add(shape);
		float px = (float)(((LXLineShape)shape).start().getX());
		float py = (float)(((LXLineShape)shape).start().getY());
		addLineToListIfConnectedAtPoint(l,px,py,false);
		px = (float)(((LXLineShape)shape).end().getX());
		py = (float)(((LXLineShape)shape).end().getY());
		addLineToListIfConnectedAtPoint(l,px,py,true);
	}

	/**
	 * Each found line joins l before recursing, and l is the exclusion list for
	 * lineConnectedToPoint, so no line is visited twice and the recursion ends. When the point
	 * matched handle 1 the chain continues from that line's end, otherwise from its start.
	 */
	public void addLineToListIfConnectedAtPoint(Vector<LXShape> l, float px, float py, boolean insert) {
		LXLineShape ls = lineConnectedToPoint(px, py, l);
		if (ls!=null) {
			if (insert)
				l.add(0,ls);
			else l.add(ls);
			int hi = ls.handleAt(px,py);
			if (hi==1) {
				addLineToListIfConnectedAtPoint(l,(float)(ls.end().getX()),(float)(ls.end().getY()),insert);
			} else {
				addLineToListIfConnectedAtPoint(l,(float)(ls.start().getX()),(float)(ls.start().getY()),insert);
			}
		}
	}

	/**
	 * Returns the first top-level line not in excluding that has a handle at the point, any
	 * handleAt result above 0 counting as a match; lines inside groups are not searched.
	 */
	public LXLineShape lineConnectedToPoint(float px, float py, Vector<LXShape> excluding) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if ((cs instanceof LXLineShape)) {
				LXLineShape ls = ((LXLineShape)cs);
				if (!excluding.contains(cs)) {
					int hi = ls.handleAt(px,py);
					if (hi>0) {
						return ls;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Keeps only the shapes that report isNotEmptyObject, going through setObjects so _beams
	 * matches the new list.
	 */
	public void deleteEmptyObjects() {
		Vector<LXShape> nv = new Vector<LXShape>();
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs.isNotEmptyObject())
				nv.addElement(cs);
		}
		setObjects(nv);
	}

	/**
	 * The owner chooses the position, given this layer as context.
	 */
	public LXPosition getPositionForRect(Rectangle r) {
		return owner().positionForRect(r, this);
	}

	/**
	 * Returns the first containing position in reverse order, that is the topmost; null when none
	 * contains r.
	 */
	public LXPosition positionForRect(Rectangle r) {
		Vector<LXPosition>v = new Vector<LXPosition>();
		addPositionsToVector(v, true); // search for and add positions in reverse order (like painting), so topmost position wins

		Enumeration<LXPosition>en = v.elements();
		while (en.hasMoreElements()) {
                        LXPosition cp = en.nextElement();
			if (cp.includesRectangle(r))
				return cp;
		}
		return null;
	}

	public LXPosition getPositionForRectNamed(Rectangle r,String name) {
		return owner().positionForRectNamed(r, name, this);
	}

	/**
	 * The search is in reverse draw order. A position that both contains r and carries the name is
	 * returned at once. Otherwise the first name-only match is used, requiring a non-empty name.
	 * Failing that, rp is the first containing position seen, which is the topmost in draw order.
	 */
	public LXPosition positionForRectNamed(Rectangle r,String name) {
		LXPosition rp=null, np=null;
		Vector<LXPosition>v = new Vector<LXPosition>();
		addPositionsToVector(v, true); // search for and add positions in reverse order (like painting), so topmost position wins

		// False for a null or empty name, and set false again after the first name-only match so
		// later matches cannot replace it.
		boolean canAssignByName = name!=null && name.length() > 0;

		Enumeration<LXPosition>en = v.elements();
		while (en.hasMoreElements()) {
                        LXPosition cp = en.nextElement();
			if (cp.includesRectangle(r)) {
				if (name!=null && name.equals(cp.infoForKey("pname")))
					return cp;
				if (rp==null)
					rp = cp;
			} else
				if (canAssignByName && name.equals(cp.infoForKey("pname")))  {
					np = cp;
					canAssignByName = false; // only assign the first we find
				}
		}
		// Example in reverse order: P1 contains r with pname "A", P2 does not contain r with pname
		// "B", name is "B". P1 sets rp, P2 sets np, and P2 is returned over the containing P1.
		if (np!=null)
			return np;
		return rp;
	}

	/**
	 * A null name returns null without building the list; otherwise the topmost position with that
	 * pname wins.
	 */
	public LXPosition positionForName(String name) {
		if (name!=null) {
			Vector<LXPosition>v = new Vector<LXPosition>();
			addPositionsToVector(v, true); // search for and add positions in reverse order (like painting), so topmost position wins

			Enumeration<LXPosition>en = v.elements();
			while (en.hasMoreElements()) {
				LXPosition cp = en.nextElement();
				if (name.equals(cp.infoForKey("pname"))) {
					return cp;
				}
			}
		}
		return null;
	}

	/**
	 * For each top-level light the position is connected before the owner; groups do the same for
	 * their members.
	 */
	public void connectPositions() {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXLight) {
				LXLight cl = (LXLight)cs;
				cl.connectPosition();
				cl.connectOwner();
			} else if (cs instanceof LXGroup) {
				LXGroup cg = (LXGroup)cs;
				cg.connectPositions();
			}
		}
	}

	/**
	 * Passes the ratio to every top-level shape.
	 */
	public void scalarChanged(double ratio) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.scalarChanged(ratio);
		}
	}

	public void connectKeyEntries() {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.connectKeyEntry();
		}
	}

	/**
	 * Collects every light, including those in groups, with no key filter, then notifies each one.
	 */
	public void updatedKeyEntry(LXKeyEntry ke) {
		Vector<LXLight> v = new Vector<LXLight>();
		addLightsToVector(v,null,false);
		Enumeration<LXLight>en = v.elements();
		while (en.hasMoreElements()) {
			LXLight cl = en.nextElement();
			cl.updatedKeyEntry(ke);
		}
	}

	public void updatedKeyEntryID(LXKeyEntry ke,String oldID) {
		Vector<LXLight> v = new Vector<LXLight>();
		addLightsToVector(v,null,false);
		Enumeration<LXLight>en = v.elements();
		while (en.hasMoreElements()) {
			LXLight cl = en.nextElement();
			cl.updatedKeyEntryID(ke,oldID);
		}
	}

	/**
	 * An id containing '#' is matched as an owner ID; this test comes first, so a 36-character id
	 * with '#' still takes that path. A 36-character id, the length of the text form of a UUID, is
	 * matched by UUID. An empty id returns null quietly, any other length prints a message and
	 * returns null. id must be non-null.
	 */
	public LXLight lightForID(String id) {
		if (id.indexOf("#")>=0) {
			Enumeration<LXShape>en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				if (cs instanceof LXLight) {
					LXLight rl = (LXLight)cs;
					if (rl.matchesOwnerID(id))
						return rl;
				} else if (cs instanceof LXGroup) {
					LXLight rl = ((LXGroup)cs).lightForID(id);
					if (rl!=null)
						return rl;
				}
			}
			return null;
		} else if (id.length()==36) {
			Enumeration<LXShape>en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				if (cs instanceof LXLight) {
					LXLight rl = (LXLight)cs;
					if (rl.matchesUUID(id))
						return rl;
				} else if (cs instanceof LXGroup) {
					LXLight rl = ((LXGroup)cs).lightForUUID(id);
					if (rl!=null)
						return rl;
				}
			}
			return null;
		} else {
			if (id.length()>0)
				System.out.println("invalid id length");
			return null;
		}
	}

	/**
	 * Returns the first top-level LXTitleBlock when title is true, otherwise the first LXKeyBlock,
	 * cast to LXGroup; null when none.
	 */
	public LXGroup existingTitleKeyBlock(boolean title) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			Object cs = en.nextElement();
			if (title) {
				if (cs instanceof LXTitleBlock)
					return (LXGroup)cs;
			} else {
				if (cs instanceof LXKeyBlock)
					return (LXGroup)cs;
			}
		}
		return null;
	}

	/**
	 * When width or height is not yet known the method returns null and leaves _addingImage set,
	 * so imageUpdate adds the image once it has loaded. Location is applied only when both
	 * coordinates are above 0 and centres the image there. Example: loc (200, 100) with a 50 by 40
	 * image gives setLocation(175, 80). The result may be an existing selected image that was
	 * reused.
	 */
	public LXImage addGraphicFromImage(Image image, Point2D.Float loc) {
		LXImage ni = null;
		_addingImage = true;
		int iw = image.getWidth(this);
		if (iw>0) {
			int ih = image.getHeight(this);
			if (ih>0) {
				ni = lximageForImage(image);
				// lximageForImage may hand back an image already in a layer, so it is added only
				// when this layer does not hold it yet.
				if (!containsShape(ni))
					addObject(ni);
				if ((loc.getX()>0) && (loc.getY()>0)) {
					ni.setLocation((float)loc.getX()-(ni.width()/2.0f),(float)loc.getY()-(ni.height()/2.0f));
				}
				_addingImage = false;
			}
		}
		return ni;
	}

	/**
	 * The reused image gets the new picture and a repaint; otherwise a new LXImage for this layer
	 * is created but not added.
	 */
	public LXImage lximageForImage(Image image) {
		// a single selected image is reused instead of creating a new one
		if (view().selectionManager().selectionCount()==1) {
			Object sobj = view().selectionManager().selection().elementAt(0);
			if (sobj instanceof LXImage) {
				LXImage ri = (LXImage)sobj;
				ri.setImage(image);
				ri.repaint();
				return ri;
			}
		}
		return new LXImage(this, image);
	}

	/**
	 * Vertical line at x running from 10 to h-10, width 1, line style 10.
	 */
	public void addCenterLine(float x, float h) {
		LXLineShape cl = new LXLineShape(this);
		cl.setStart(x, 10);
		cl.setEnd(x, h-10);
		cl.setStrokeWidth(1.0f);
		cl.setLineStyle(10);
		addObject(cl,0); // draw first so stuff lays over top of it
	}

	/**
	 * Horizontal line at y running from 10 to w-10, width 1, line style 1, inserted at index 0
	 * like the vertical one.
	 */
	public void addHorizontalCenterLine(float y, float w) {
		LXLineShape cl = new LXLineShape(this);
		cl.setStart(10, y);
		cl.setEnd(w-10, y);
		cl.setStrokeWidth(1.0f);
		cl.setLineStyle(1);
		addObject(cl,0); // draw first so stuff lays over top of it
	}

	/**
	 * Positions are collected in forward order and each top-level one is moved to the next front
	 * slot ii, so they keep their relative order at the start. Example: [A, P1, B, P2] becomes
	 * [P1, A, B, P2], then [P1, P2, A, B]. Positions held only inside groups are not in nv and
	 * stay where their group is.
	 */
	public void sendPositionsToBack() {
		Vector<LXPosition> v = new Vector<LXPosition>();
		addPositionsToVector(v, false);
		if (v.size()>0) {
			// Works on a copy and swaps it in at the end through setObjectsRepaint.
			Vector<LXShape> nv = new Vector<LXShape>(objects());
			Enumeration<LXPosition>en = v.elements();
			int ii=0;
			while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				if (nv.contains(cs)) {
					nv.remove(cs);
					nv.insertElementAt(cs, ii);
					ii++;
				}
			}
			setObjectsRepaint(nv);
		}
	}
	
	/**
	 * Puts positions first in their current order, then hanging lights in the order
	 * LXLightBasicSortComparator gives them relative to those positions, then every other shape in
	 * its original order. A light inside a group pulls the whole group forward instead.
	 */
	public void autoArrange() {
		Vector<LXPosition> pv = new Vector<LXPosition>();
		Vector<LXLight> lv = new Vector<LXLight>();
		Vector<LXShape> nv = new Vector<LXShape>(objects());
		addPositionsToVector(pv, false);
		addLightsToVector(lv,"hang",false);
		java.util.Collections.sort(lv, new LXLightBasicSortComparator(pv));
		int ii=0;
		if (pv.size()>0) {
			Enumeration<LXPosition>en = pv.elements();
			while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				if (nv.contains(cs)) {
					nv.remove(cs);
					nv.insertElementAt(cs, ii);
					ii++;
				}
			}
		}
		if (lv.size()>0) {
			Enumeration<LXLight>en = lv.elements();
			while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				if (nv.contains(cs)) {
					nv.remove(cs);
					nv.insertElementAt(cs, ii);
					ii++;		
				} else {
					LXShapeContainer csc = cs.container();
					if ((csc instanceof LXGroup) && (nv.contains(csc))) {
						// Moves the group only if it still sits after the filled slots, so a
						// second light of an already placed group leaves it where it is.
						if (ii<nv.indexOf(csc)) {
							nv.remove(csc);
							nv.insertElementAt(((LXGroup)csc), ii);
							ii++;
						}
					}
				}
			}
		}
		setObjectsRepaint(nv);
	}

	/**
	 * Acts only while _addingImage is set. ALLBITS means the image is complete, so it is added;
	 * ERROR and ABORT stop the wait. Any other flags return true to keep receiving updates, and a
	 * false return ends them.
	 */
	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		if (_addingImage) {
			if ((infoflags&ALLBITS)!=0) {
				// returning false stops further image updates
				LXImage ni = lximageForImage(img);
				if (!containsShape(ni))
					addObject(ni);
				_addingImage = false;
				return false;
			} else if ((infoflags&ERROR)!=0) {
				System.out.print("LXImage ImageObserver received error flag\n");
				_addingImage = false;
				return false;
			} else if ((infoflags&ABORT)!=0) {
				System.out.print("LXImage ImageObserver received abort flag\n");
				_addingImage = false;
				return false;
			} else {
				// keep on chugging along
				return true;
			}			
		} else return false;
	}

	public boolean hasBeams() {
		if (beams().size()>0)
			return true;
		return false;
	}

	/**
	 * Only top-level lights are asked to update their beams, each given this layer.
	 */
	public void updateBeams() {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cl = en.nextElement();
			if (cl instanceof LXLight) {
				((LXLight)cl).updateBeamIfItExists(this);
			}
		}
	}

	public void selectAllBeams() {
		view().selectionManager().selectShapes(beams());
	}

	/**
	 * A snapshot is walked, so the loop is unaffected if setBeam(null) changes this layer's list.
	 */
	public void clearBeams() {
		Vector<LXShape> rv = new Vector<LXShape>(objects());
		Enumeration<LXShape> en = rv.elements();
		while (en.hasMoreElements()) {
			LXShape b = en.nextElement();
			if (b instanceof LXBeam) {
				((LXBeam)b).light().setBeam(null);
			}
		}
	}
	
	/** The channels are the levels that the channel text fields show; each is set to 0. */
	public void clearBeamsAndChannels() {
		clearBeams();
		// Only top-level channel text fields that carry a "chan" value are reset.
		for (LXShape cs : objects()) {
			LXChannelTextField cf = (cs instanceof LXChannelTextField) ? (LXChannelTextField)cs : null;
			if ((cf != null) && (cf.infoForKey("chan") != null)) cf.setLevelForChannel(0, cf.infoForKey("chan"));
		}
	}

	public void disconnectBeams() {
	}

	/**
	 * Each channel of a light's device info has its value set to null by key; lights without
	 * device info are skipped by the loop guard.
	 */
	public void clearDevices() {
		Enumeration<LXShape> en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXLight) {
				LXDeviceInfo di = ((LXLight)cs).deviceInfo();
				for (int i = 0; (di != null) && (i < di.numberOfDeviceChannels()); i++)
					((LXLight)cs).setDeviceValueForKey(null, di.keyForIndex(i));
			}
		}
	}

	public void makeLEDBeams() {
	}


	/**
	 * Only channels whose subindex maps to a colour-mix key are cleared, by setting that key's
	 * info string to empty; other channels are left alone.
	 */
	public void clearDeviceColors() {
		Enumeration<LXShape> en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXLight) {
				LXDeviceInfo di = ((LXLight)cs).deviceInfo();
				for (int i = 0; (di != null) && (i < di.numberOfDeviceChannels()); i++) {
					String mk = LXKind.colorMixKeyForSubindex(di.subIndexForDeviceChannelIndex(i));
					if (mk != null)
						((LXLight)cs).setInfoStringForKey("", mk);
				}
			}
		}
	}

	/**
	 * Returns the first non-null answer from the top-level lights; null means no light gave one.
	 */
	public Boolean shouldInvertDeviceOSC(int subchannel, int channel) {
		Boolean reply = null;
		Enumeration<LXShape> en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cl = en.nextElement();
			if (cl instanceof LXLight) {
				reply = ((LXLight)cl).shouldInvertDeviceOSC(subchannel, channel);
				if (reply!=null)
					return reply;
			}
		}
		return null;
	}

	/**
	 * Every entry of _beams is an LXBeam, so the cast holds; the exporter, reference point and
	 * options are passed through to each beam.
	 */
	public void addBeamsToColladaExporter(LXColladaExporter exporter, LXPoint3d refPoint, int options) {
		if (beams().size()>0) {
			Enumeration<LXShape>en = beams().elements();

			while (en.hasMoreElements()) {
				LXBeam cb = (LXBeam)en.nextElement();
				cb.addToColladaExporter(exporter,refPoint,options);
			}
		}
	}
	
	/**
	 * Each beam adds itself to the GL light set, relative to refPoint.
	 */
	public void updateLXGLLights(LXGLLights lights, LXPoint3d refPoint) {
		if (beams().size()>0) {
			Enumeration<LXShape>en = beams().elements();

			while (en.hasMoreElements()) {
				LXBeam cb = (LXBeam)en.nextElement();
				cb.addToLXGLLights(lights,refPoint);
			}
		}
	}

	/**
	 * Every top-level shape writes its own faces into the shared vector.
	 */
	public void writeToGLFaces(Vector<LXGLFace> faces, LXPoint3d pt, int options) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.writeToGLFaces(faces,pt,options);
		}
	}

	public void writeToGLFaces(Vector<LXGLFace> faces, LXPoint3d pt) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.writeToGLFaces(faces,pt);
		}
	}

	/**
	 * Sums each beam's contribution, with no clamping. Example: two beams giving 0.3 and 0.5 yield
	 * 0.8. A layer without beams returns 0.
	 */
	public float illuminationAtPoint(LXPoint3d pt3, int options) {
		float i = 0.0f;
		if (beams().size()>0) {
			Enumeration<LXShape>en = beams().elements();
			while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				i = i + ((LXBeam)cs).illuminationAtPoint(pt3,options);
			}
			return i;
		} else return i;
	}

	/**
	 * Sets the level on top-level lights and channel text fields; groups are not descended.
	 */
	public void setLevelForChannel(float lv, String chan) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXLight) {
				((LXLight)cs).setLevelForChannel(lv, chan);
			} else if (cs instanceof LXChannelTextField) {
				((LXChannelTextField)cs).setLevelForChannel(lv, chan);
			}
		}
	}

	/**
	 * Same dispatch as setLevelForChannel, passing the whole dictionary to each light and channel
	 * text field.
	 */
	public void setChannelLevelsFromDictionary(Hashtable<String,Float> dict) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXLight) {
				((LXLight)cs).setChannelLevelsFromDictionary(dict);
			} else if (cs instanceof LXChannelTextField) {
				((LXChannelTextField)cs).setChannelLevelsFromDictionary(dict);
			}
		}	
	}

	/**
	 * Only top-level lights receive the dimmer reference.
	 */
	public void setLevelFromDimmerRef(LXIndexedLevelRef ref) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXLight) {
				((LXLight)cs).setLevelFromDimmerRef(ref);
			}
		}	
	}
	
	/**
	 * Each top-level light reads its own values from the received DMX message.
	 */
	public void readFromDMXMessage(LXDMXReceivedMessage dmsg) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXLight) {
				((LXLight)cs).readFromDMXMessage(dmsg);
			}
		}
	}

	/**
	 * Moves each top-level light's focus point by x and y, passing 1.0 as the third argument.
	 */
	public void translateAllFocusPoints(float x, float y) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXLight) {
				((LXLight)cs).translateFocusPoint(x, y, 1.0f);
			}
		}	
	}
	
	/**
	 * Each top-level shape applies the scale, translation and option value itself.
	 */
	public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.transformCoordinatesByScaleAndTranslate(sc, x, y, opt);
		}				
	}

	/**
	 * For a circuit text field with a "cir" value, the decoded number sets used to whether items
	 * contains it. The field is repainted even when it has no value.
	 */
	public void updateCircuitTextFieldsWithItems(LXLightCountItems items) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape c = en.nextElement();
			if (c instanceof LXCircuitTextField) {
				String cstr = ((LXCircuitTextField)c).infoForKey("cir");
				if (cstr!=null) {
					int cn = CTStringUtil.decodeDimmerString(cstr);
					((LXCircuitTextField)c).used = items.containsNumericItem(cn);
				}
				c.repaint();
			}
		}
	}

	/**
	 * Each top-level shape adds its own entries using the symbol mode and directory.
	 */
	public void addToEOSMagicSheetItems(XMLObject itemsx, int symbolMode, String symdir) {
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.addToEOSMagicSheetItems(itemsx, symbolMode, symdir);
		}
	}

	
	/**
	 * Wraps the layer's shapes in an SVG "g" element; shapes whose svgXML is null are skipped, and
	 * an empty group is not added to svg_xml.
	 */
	public void addSVGToXML(XMLObject svg_xml) {
		XMLObject lroot = new XMLObject("g");
		Enumeration<LXShape>en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			XMLObject s_svg = cs.svgXML();
			if (s_svg!=null)
				lroot.adoptChild(s_svg);				
		}
		if (lroot.children().size() > 0) {
			svg_xml.adoptChild(lroot);
		}
	}
	
}
