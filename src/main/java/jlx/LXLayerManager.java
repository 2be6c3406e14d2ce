/*
 * Holds one document's ordered list of drawing layers, the index of the current layer, and a side
 * and a front section layer, and passes most document-wide requests on to every layer. List order
 * carries meaning: drawAll paints from first to last, while hit-testing and position lookups walk
 * from last to first, so later layers win where layers overlap. The current index is shared state
 * read by many loops, which treat the current layer as selectable whatever its own flag says. A
 * manager either starts with one fresh layer or is rebuilt from the XML tree that xmlobject writes
 * in the same shape. Most loops filter each layer on its show and selectable flags before
 * delegating to it.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;

import lxgl.LXColladaExporter;
import lxgl.LXGLFace;
import lxgl.LXGLLights;

/**
 * Also acts as a Comparator that orders shapes by their layer's list index, then by their index
 * inside that layer.
 */
public class LXLayerManager implements Comparator<LXShape>,
									   LXLayerSelectionProvider {

	LXDocument _document;
	Vector<LXLayer> _layers = new Vector<LXLayer>();
	/**
	 * Index into _layers for the current layer; setCurrent does no range check, and
	 * setCurrentLayer can set it to -1.
	 */
	int _current = 0;
	/**
	 * Built with false here and true for _front_section when no saved section data exists.
	 */
	LXSectionLayer _side_section;
	LXSectionLayer _front_section;
	/**
	 * A plain flag with no nesting count: two begins followed by one end leave it false.
	 */
	boolean _inGroupOp = false;	

	/**
	 * Named values that match the evenIfHidden, ifKey and ignoreEmpty parameters of
	 * addLightsToVector; since they are static but not final, any code can reassign them.
	 */
	public static boolean VISIBLE_LAYERS_ONLY = false;
	public static boolean INCLUDE_HIDDEN_LAYERS = true;
	public static String MATCH_ANY_KEY_ID = null;	
	public static boolean IGNORE_EMPTY = true;
	public static boolean INCLUDE_EMPTY = false;	

	/**
	 * Starts with exactly one layer: addNewLayer inserts at current(), which is still 0, and then
	 * both section layers are created empty.
	 */
	public LXLayerManager(LXDocument doc)
	{
		super();
		_document = doc;
		addNewLayer();

		_side_section = new LXSectionLayer(this, false);
		_front_section = new LXSectionLayer(this, true);			
	}

	public LXLayerManager(XMLObject root,
						  LXDocument doc)
	{
		super();
		_document = doc;
		
		XMLObject xo = null;
		// The saved current index is read before any layer is added; it is only used once
		// currentLayer is called, by which point the layers are loaded in saved order.
		xo = root.queryOne("<layers><currlay>");
		if (xo != null) {
			setCurrent(xo.getIntData());
		}

		// Layers are appended in XML order, so the saved current index names the same layer it
		// named on save; with no <layer> entries the list stays empty.
		Vector<XMLObject> xv = root.query("<layers><layer>");
		Enumeration<XMLObject> en = xv.elements();
		XMLObject x;
		while (en.hasMoreElements()) {
			x = en.nextElement();
			addLayer(new LXLayer(x, this));
		} // ALT: end while en.hasMoreElements
		
		// deal with section stuff:
		xo = root.queryOne("<layers><sidesect><layer>");
		// Falls back to a fresh section layer when the file has none, so both section fields are
		// non-null after either constructor.
		if (xo != null) {
			_side_section = new LXSectionLayer(xo, this);			
		} else {
			_side_section = new LXSectionLayer(this, false);			
		}
		xo = root.queryOne("<layers><frontsect><layer>");
		if (xo != null) {
			_front_section = new LXSectionLayer(xo, this);			
		} else {
			_front_section = new LXSectionLayer(this, true);			
		}
		
		// check for "outline" layer:
		checkOutlineLayer();
	}

	/**
	 * Writes currlay first, then every layer in list order, then each section wrapped in sidesect
	 * or frontsect; these are the same paths the XML constructor queries, so a save and reload
	 * keeps layer order and the current index.
	 */
	public XMLObject xmlobject() {
		XMLObject root = new XMLObject("layers");
		root.addChild("currlay", current());
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			root.adoptChild(cl.xmlobject());
		}

		// section stuff:
		if (_side_section != null) {
			XMLObject child = root.addChild("sidesect");
			child.adoptChild(_side_section.xmlobject());
		}
		if (_front_section != null) {
			XMLObject child = root.addChild("frontsect");
			child.adoptChild(_front_section.xmlobject());
		}
		
		return root;		
	}

	public LXDocument document() { return _document; }
	public void setDocument(LXDocument doc ) { _document = doc; }
	/**
	 * Reaches the view through the document, so a document must be set before any method that
	 * repaints or touches selection.
	 */
	public LXView view() { return document().view(); }

	// repaints the main view and any open section views:
	public void repaintViews() {
		document().view().repaint();
		// A section frame exists only while that section is open, so each repaint is guarded by a
		// null check.
		if (sideSectionLayer().sectionFrame() != null) {
			sideSectionLayer().sectionFrame().sectionView().repaint();
		}
		if (frontSectionLayer().sectionFrame() != null) {
			frontSectionLayer().sectionFrame().sectionView().repaint();
		}
	} // ALT: end repaintViews()

	////

	public Vector<LXLayer> layers() { return _layers; }
	public void setLayers(Vector<LXLayer> lv) { _layers = lv; }
	/**
	 * Returns null rather than an empty array when there are no layers; entry i is the name of
	 * layer i, e.g. layers [A,B] give {"A","B"}.
	 */
	public String[] arrayOfLayerNames() {
		int lc = _layers.size();
		if (lc <= 0) { return null; }
		
		String [] rarr = new String[lc];
		int cl;
		for (cl = 0; cl < lc; cl++) {
			rarr[cl] = _layers.elementAt(cl).name();
		}
		return rarr;
	} // ALT: end arrayOfLayerNames()
	//
	public void addLayer(LXLayer l) {
		layers().addElement(l);
		l.setOwner(this);
	}
	/**
	 * insertElementAt throws for an index above size(); _current is not adjusted, so an insert at
	 * or before the current index shifts which layer that index names.
	 */
	public void addLayer(LXLayer l, int index) {
		layers().insertElementAt(l, index);
		l.setOwner(this);
	} // ALT: end addLayer(LXLayer, int)
	//
	public void addNewLayer() {
		LXLayer l = new LXLayer(this);
		layers().add(current(), l);
	}
	//
	public void deleteCurrentLayer() {		
		if (layers().size() > 1) {		
			LXLayer cl = currentLayer();
			int i = current();
			layers().removeElement(cl);
			if (i == layers().size()) {
				setCurrent(i - 1);
			}
			view().repaint();
		}
	} // ALT: end deleteCurrentLayer()
	////
	public void moveLayerForward(int ci) {
		if (ci < layers().size() - 1) { //next layer to the bottom
			boolean wascurrent = (ci == current());
			LXLayer cobj = layers().elementAt(ci);
			LXLayer nobj = layers().elementAt(ci + 1);
			layers().setElementAt(cobj, ci + 1);
			layers().setElementAt(nobj, ci);
			if (wascurrent) { setCurrent(ci + 1); }
			view().repaint();	
		}		
	}
	public void moveCurrentLayerForward() {
		moveLayerForward(current());
	}
	/**
	 * Mirror of moveLayerForward: swaps ci with ci-1, does nothing at index 0, and moves the
	 * current index only when ci was current.
	 */
	public void moveLayerBackward(int ci) {
		if (ci > 0) { //previous layer to the top
			boolean wascurrent = (ci == current());
			LXLayer cobj = layers().elementAt(ci);
			LXLayer pobj = layers().elementAt(ci - 1);
			layers().setElementAt(cobj, ci - 1);
			layers().setElementAt(pobj, ci);
			if (wascurrent) { setCurrent(ci - 1); }
			view().repaint();	
		}		
	}
	public void moveCurrentLayerBackward() {
		moveLayerBackward(current());
	}
	
	/**
	 * elementAt throws ArrayIndexOutOfBoundsException outside 0..size()-1.
	 */
	public LXLayer layerAtIndex(int i) {
		return layers().elementAt(i);
	} // ALT: end layerAtIndex(int)

	/**
	 * Wraps by resetting, not by modulo: past the end goes to 0, and below 0 goes to the last
	 * index. With 3 layers, index 2 with offset 1 gives 0, index 0 with offset -1 gives 2, and
	 * index 0 with offset 5 gives 5, which resets to 0. A null layer or one not in the list yields
	 * layer 0, and an empty list throws.
	 */
	public LXLayer nextLayerAfterLayer(LXLayer layer, int offset)
	{
		int roi = 0;
		if (layer != null) {
			roi = indexOfLayer(layer);
			if (roi < 0) {
				roi = 0;
			} else {
				roi += offset;
				if (offset > 0) {
					if (roi >= layers().size()) {
						roi = 0;
					}
				} else if (roi < 0) {
					roi = layers().size() - 1;
				}
			}
		}
		return layerAtIndex(roi);
	} // ALT: end nextLayerAfterLayer(LXLayer, int)

	/**
	 * Returns the first layer flagged as the outline layer, or null if no layer is flagged.
	 */
	public LXLayer outlineLayer() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.isOutlineLayer()) { return cl; }
		}
		return null;		
	} // ALT: end outlineLayer()
	//
	public void checkOutlineLayer() {
		if (outlineLayer() != null) { return; }
		if (document().fileVersion() > 3.6) { return; }
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.name().equals("outline")) {
				cl.setIsOutlineLayer(true);
			}
		}
	} // ALT: end checkOutlineLayer()

	//=== "for convenience" routines returning boolean:
	public boolean checkHasOneEmptyLayer() {
		if (_layers.size() == 1) {
			LXLayer aLayer = layerAtIndex(0);
			if (aLayer.objects().size() == 0) { return true; }
		}
		if (_layers.size() == 2) {
			LXLayer ol = outlineLayer();
			if (ol != null) {
				LXLayer aLayer = layerAtIndex(1);
				if (aLayer != ol && aLayer.objects().size() == 0) {
					return true;
				}
			}
		}
		return false;
	} // ALT: end checkHasOneEmptyLayer()
	//
	//NOTE: may make new layer, and it gets current() index
	public boolean willImportImageFromFile(String fn) {
		if (checkHasOneEmptyLayer()) {
			LXLayer nl = new LXLayer(this);
			int insert = 0;
			if (_layers.size() == 2) { insert++; }
			nl.setName(fn);
			addLayer(nl, insert);
			setCurrentIndex(insert);
			document().frame().inspector().layerWasAdded();
			return true;
		} else {
			return false;
		}		
	} // ALT: end willImportImageFromFile(String)

	////

	public boolean containsLayer(LXLayer l) {
		return (layers().contains(l));
	} // ALT: end containsLayer(LXLayer)
	//
	public int indexOfLayer(LXLayer l) {
		return layers().indexOf(l);
	} // ALT: end indexOfLayer(LXLayer)
	//
	public LXLayer layerForName(String name) {
		LXLayer rl = null;
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (name.equals(cl.name())) {
				rl = cl;
				break;
			}
		}
		return rl;
	} // ALT: end layerForName(String)

	////

	public int current() { return _current; }

	/**
	 * Raw setter with no range check and no deselect, used where selection and UI updates are not
	 * wanted.
	 */
	private void setCurrent(int cli) { _current = cli; }
	
	// with deselects in view, etc.
	public void setCurrentIndex(int cli) {
		view().selectionManager().deselectAllSendChange(true);
		setCurrent(cli);
	} // ALT: end setCurrentIndex(int)

	/**
	 * Also turns on the new current layer if it was hidden, and repaints only in that case.
	 */
	public void setCurrentIndexAndShow(int cli) {
		setCurrentIndex(cli);
		if (!currentLayer().show()) {
			currentLayer().setShow(true);
			view().repaint();
		}
	} // ALT: end setCurrentIndexAndShow(int)

	@Override
	public LXLayer currentLayer() {
		if (current() >= 0) {
			return layers().elementAt(current());
		} else {
			return null;
		}
	} // ALT: end currentLayer()
	//
	// more of a private/non-UI-updating convenience:
	public void setCurrentLayer(LXLayer cl) {
		_current = layers().indexOf(cl);		
	} // ALT: end setCurrentLayer(LXLayer)

	////

	public LXSectionLayer sideSectionLayer() { return _side_section; }
	public LXSectionLayer frontSectionLayer() { return _front_section; }

	////

	public void closeAllSectionFrames() {
		sideSectionLayer().closeSectionFrame();
		frontSectionLayer().closeSectionFrame();		
	} // ALT: end closeAllSectionFrames


	public void repaintAllSectionFrames() {
		sideSectionLayer().repaintSectionFrame();
		frontSectionLayer().repaintSectionFrame();		
	} // ALT: end repaintAllSectionFrames()
	//
	public void reloadSectionLayers() {
		sideSectionLayer().reload();
		frontSectionLayer().reload();		
	} // ALT: end reloadSectionLayers()
	//
	
	////

	public boolean inGroupOperation() { return _inGroupOp; }
	/**
	 * beginGroupOperation and endGroupOperation only set and clear _inGroupOp; inGroupOperation
	 * reads it.
	 */
	@Override
	public void beginGroupOperation() {	_inGroupOp = true; }
	@Override
	public void endGroupOperation() { _inGroupOp = false; }

	////
	
	@Override
	public LXShape objectAtPoint(float x, float y, boolean alt)
	{
		LXLayer cl;
		for (int cc = (layers().size() - 1);
			 cc >= 0;
			 cc--) {
			cl = layers().elementAt(cc);
			if (cl.selectable() || cl == currentLayer()) {
				LXShape rs = cl.objectAtPoint(x, y, alt);
				if (rs != null) {
					return rs;
				}
			} // ALT: end if layer is selectable
		} // ALT: end for cc goes through layers
		return null;
	} // ALT: end objectAtPoint(float, float, boolean)
	//
	public LXShape objectAtPoint(float x, float y, boolean alt,
								 LXSectionLayer sl)
	{
		LXLayer cl;
		for (int cc = (layers().size() - 1);
			 cc >= 0;
			 cc--) {
			cl = layers().elementAt(cc);
			if (cl.selectable() || cl == currentLayer()) {
				LXShape rs = cl.objectAtPoint(x, y, alt, sl);
				if (rs != null) {
					return rs;
				}
			} // ALT: end if layer is selectable
		} // ALT: end for cc goes through layers
		return null;
	} // ALT: end objectAtPoint(float, float, boolean, LXSectionLayer)

	/**
	 * Collects objects from layers that are shown and either selectable or current, keeping list
	 * order; a hidden current layer contributes nothing.
	 */
	public Vector<LXShape> selectableObjects() {
		Vector<LXShape> rarr = new Vector<LXShape>();
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			// Unlike objectAtPoint, this test requires show() as well.
			if (cl.show() && (cl.selectable() || cl==currentLayer())) {
				rarr.addAll(cl.objects());
			}
		}
		return rarr;
	} // ALT: end selectableObjects()
	//
	
	////

	public void addLightsToVectorForPositionNamed
	(Vector<LXLight> l, String name)
	{
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl == currentLayer() || (cl.selectable() && cl.show())) {				
				cl.addLightsToVectorIfInfoForKey(l, name, "hang");
			}
		}
	}
	//
	public void addLightsToVectorForPosition
	(Vector<LXLight> l, LXPosition hp)
	{
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.addLightsToVectorForPosition(l, hp);
		}
	} // ALT: end addLightsToVectorForPosition(Vector, LXPosition)

	//=== like previous method but requires position to match exactly:
	public void addLightsToVectorMatchingPosition
	(Vector<LXLight> l, LXPosition hp)
	{
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.addLightsToVectorMatchingPosition(l, hp);
		}
	} // ALT: end addLightsToVectorMatchingPosition(Vector, LXPosition)
	//
	//
	public void addSelectableLightsToVectorForPosition
	(Vector<LXLight> l, LXPosition hp)
	{
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl == currentLayer() || (cl.selectable() && cl.show())) {				
				cl.addLightsToVectorForPosition(l, hp);
			}
		}
	} // ALT: end addSelectableLightsToVectorForPosition(Vector, LXPosition)
	//
	
	////

	public LXPosition positionForRect(Rectangle r, LXLayer layer) {
		// note: this is a private or semi-private routine, which assumes 
		// that the rectangle will already be considered within the layer
		// argument; i.e., we do not (necessarily!) return the first position
		// found in any layer; rather, any position in the current layer, even
		// if not strictly within it, takes precedence over positions in other
		// layers if the position in the current layer includes the rectangle.
		LXPosition rl = layer.positionForRect(r);
		if (rl != null) { return rl; }
		LXLayer cl;		
		for (int cc = (layers().size() - 1);
			 cc >= 0;
			 cc--) {
			cl = layers().elementAt(cc);
			// Skips the layer already asked and any layer that is not both selectable and shown.
			if (cl == layer || !(cl.selectable() && cl.show())) { continue; }

			rl = cl.positionForRect(r);
			if (rl != null) {
				return rl;
			}
		}
		return null;
	} // ALT: end positionForRect(Rectangle, LXLayer)

	// non-strict version; a position in another layer with the requested
	// name stands in even if it doesn't include the rectangle, as long as
	// no exact match is found.  if more than one stand-in candidate exists,
	// only the first one is used:
	public LXPosition positionForRectNamed(Rectangle r, String nm, LXLayer layer)
	{
		LXPosition rl = layer.positionForRectNamed(r, nm);
		if (rl != null) { return rl; }

		if (nm == null || nm.length() == 0) { return null; }
		LXPosition np = null; // named position
		boolean canAssignByName = true;
		LXPosition cp = null;
		LXLayer cl = null;
		Vector<LXPosition> pl;
		for (int cc = (layers().size() - 1);
			 cc >= 0;
			 cc--) {
			cl = layers().elementAt(cc);			
			if (cl == layer) { continue; }
			pl = new Vector<LXPosition>();
			cl.addPositionsToVector(pl, false);
			int ccp;
			for (ccp = (pl.size() - 1); ccp >= 0; ccp--) {
				cp = pl.elementAt(ccp);
				if (cp.includesRectangle(r)) {
					if (nm.equals(cp.infoForKey("pname"))) {
						return cp;	
					}
				} else if (canAssignByName
						   && nm.equals(cp.infoForKey("pname"))) {
					np = cp;
					canAssignByName = false;
				}
			} // ALT: end for ccp (compare each position in layer) 			
		} // ALT: end for cc (compare each layer)			
		
		return np;
	} // ALT: end positionForRectNamed(Rectangle, String, LXLayer)
	
	////

	public void drawAll(Graphics g) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();

			// The grid is drawn just before the current layer, so it sits above earlier layers and
			// below the current one and later ones; it is drawn even when the current layer is
			// hidden.
			if (cl == currentLayer()) {
				view().drawGridIfNeeded(g);
			}
			if (cl.show()) {
				cl.drawAll(g);
			}
		}
	} // ALT: end drawAll(Graphics)
	//
	public void prepareToDrawToPDF() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) { cl.prepareToDrawToPDF(); }
		}		
	} // ALT: end prepareToDrawToPDF()
	//
	public void doneDrawingToPDF() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) { cl.doneDrawingToPDF(); }
		}		
	} // ALT: end doneDrawingToPDF()
	//
	
	public void drawAllInSection(Graphics g, LXSectionLayer sl) {
		sl.drawAll(g);
		Vector<LXShape> sv = new Vector<LXShape>();
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) { cl.addShapesToBeDrawnInSectionToVector(sv); }
		}
		Collections.sort(sv, new LXBasicSectionZOrderSortComparator(sl));
		Enumeration<LXShape> ens = sv.elements();
		LXShape cs;
		while (ens.hasMoreElements()) {
			cs = ens.nextElement();
			cs.drawInSection(g, sl);
		}
		
	} // ALT: end drawAllInSection(Graphics, LXSectionLayer)
	//

	////

	public Rectangle boundsFromObjects() {
		Rectangle rrect = new Rectangle();
		boolean first = true;		
		Rectangle csrect;
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			csrect = LXGroup.boundsFromObjects(cl.objects());
			if (csrect != null
				&& (csrect.getWidth() != 0 && csrect.getHeight() != 0)) {
				if (first) {
					rrect = csrect;
					first = false;
				} else {
					rrect = GraphicUtil.combineRectangles(rrect, csrect);
				}
			} // ALT: end if rectangle is non-zero (and non-empty)
		} // ALT: end while layers exist to check
		return rrect;
	} // ALT: end boundsFromObjects()

	/**
	 * Same union rule as boundsFromObjects, limited to shown layers.
	 */
	public Rectangle boundsFromObjectsInVisibleLayers() {
		Rectangle rrect = new Rectangle();
		boolean first = true;		
		Rectangle csrect;
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) {
				csrect = LXGroup.boundsFromObjects(cl.objects());
				if (csrect != null
					&& (csrect.getWidth() != 0 && csrect.getHeight() != 0)) {
					if (first) {
						rrect = csrect;
						first = false;
					} else {
						rrect = GraphicUtil.combineRectangles(rrect, csrect);
					}
				} // ALT: end if rectangle is non-zero (and non-empty)
			} // ALT: end if layer is visible
		} // ALT: end while layers exist to check
		return rrect;		
	} // ALT: end boundsFromObjectsInVisibleLayers()

	/**
	 * Same as boundsFromObjectsInVisibleLayers, except that when ignore is true the outline layer
	 * is left out; with ignore false the two give the same result.
	 */
	public Rectangle boundsFromObjectsInVisibleLayersIgnoreOutline(boolean ignore) {
		Rectangle rrect = new Rectangle();
		boolean first = true;		
		Rectangle csrect;
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show() && (!ignore || !cl.outline_layer)) {
				csrect = LXGroup.boundsFromObjects(cl.objects());
				if (csrect != null
					&& (csrect.getWidth() != 0 && csrect.getHeight() != 0)) {
					if (first) {
						rrect = csrect;
						first = false;
					} else {
						rrect = GraphicUtil.combineRectangles(rrect, csrect);
					}
				} // ALT: end if rectangle is non-zero (and non-empty)
			} // ALT: end if layer is visible
		} // ALT: end while layers exist to check
		return rrect;		
	} // ALT: end boundsFromObjectsInVisibleLayersIgnoreOutline(boolean)

	//NOTE: initializes with empty rectangle:
	public Rectangle boundsFromObjectsInSection(LXSectionLayer sl) {
		Rectangle rrect = new Rectangle();
		boolean first = true;
		Rectangle csrect;
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) {
				csrect =
					LXGroup.boundsFromObjectsUsingSectionLayer(cl.objects(),
															   sl);
				if (csrect != null
					&& (csrect.getWidth() != 0 && csrect.getHeight() != 0)) {
					if (first) {
						rrect = csrect;
						first = false;
					} else {
						rrect = GraphicUtil.combineRectangles(rrect, csrect);
					}
				} // ALT: end if rectangle is non-zero (and non-empty)
			} // ALT: end if layer is currently visible
		} // ALT: end while layers exist to check
		// Height 0 means no layer qualified; y becomes the negated, int-cast minSectionBottom and
		// height becomes 1, so a minSectionBottom of 10.5 gives y = -10.
		if (rrect.height == 0) {
			rrect.y = -(int)document().world().minSectionBottom();
			rrect.height = 1;
		}
		//NOTE: following includes top/bot limits in rectangle:
		Point2D.Float toppt =
			sl.convertPoint(new Point2D.Float(0, document().world().minSectionTop()));		
		Point2D.Float botpt =
			sl.convertPoint(new Point2D.Float(1, document().world().minSectionBottom()));
		Rectangle minrect = GraphicUtil.rectangleFromTwoPoints(toppt, botpt);
		rrect = GraphicUtil.combineRectangles(rrect, minrect);		
		return rrect;		
	} // ALT: end boundsFromObjectsInSection(LXSectionLayer)


	////

	public void setupLayerComboBox(JComboBox<Object> jcb) {
		jcb.removeAllItems();
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			jcb.addItem(cl.name());
		}
		jcb.setSelectedIndex(current());		
	} // ALT: end setupLayerComboBox(JComboBox)

	////

	public Font fontForKey(String key) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		Font f;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			f = cl.fontForKey(key);
			if (f != null) { return f; }
		}
		return null;		
	}
	public void setFontForKey(Font font, String key) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.setFontForKey(font, key);
		}		
	}
	/**
	 * Gathers matches from every layer in list order, with no visibility filter.
	 */
	public void addInfoFieldForKeyToVector(String key, Vector<LXShape> v) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cs;
		while (en.hasMoreElements()) {
			cs = en.nextElement();
			cs.addInfoFieldForKeyToVector(key, v);
		}		
	} // ALT: end addInfoFieldForKeyToVector(String, Vector)

	/**
	 * First non-null stroke colour in list order wins; the setter below writes to every layer.
	 */
	public Color strokeColorForKey(String key) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		Color k;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			k = cl.strokeColorForKey(key);
			if (k != null) { return k; }
		}
		return null;		
	}
	public void setStrokeColorForKey(Color color, String key) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.setStrokeColorForKey(color, key);
		}		
	}
	/**
	 * First non-null fill colour in list order wins; the setter below writes to every layer.
	 */
	public Color fillColorForKey(String key) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		Color k;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			k = cl.fillColorForKey(key);
			if (k != null) { return k; }
		}
		return null;		
	}
	public void setFillColorForKey(Color color, String key) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.setFillColorForKey(color, key);
		}		
	}
	/**
	 * Applies the property to every layer, with all changes gathered into the one edit.
	 */
	public void changeTextFieldPropertyForKey(LXSelectionProperty sp, String key, LXCompoundSelectionEdit edit) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.changeTextFieldPropertyForKey(sp, key, edit);
		}		
	} // ALT: end changeTextFieldPropertyForKey(LXSelectionProperty, String, LXCompoundSelectionEdit)

	/**
	 * Returns the first non-negative style in list order, or 0 when no layer answers, so "not
	 * found" looks the same as style 0.
	 */
	public int fieldStyleForKey(String key) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		int fs;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			fs = cl.fieldStyleForKey(key);
			if (fs >= 0) { return fs; }
		}
		return 0;		
	} // ALT: end fieldStyleForKey(String)
	//
	public void changeFieldStyleForKey(int fs, String key,
									   LXCompoundSelectionEdit edit) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		LXSelectionProperty sp =
			new LXSelectionProperty("fld_style",
									 Integer.toString(fs));
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.changeTextFieldPropertyForKey(sp, key, edit);
		}		
	} // ALT: end changeFieldStyleForKey(int, String, LXCompoundSelectionEdit)
	//
	public void createPathsForFieldStyles() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.createPathsForFieldStyles();
		}		
	} // ALT: end createPathsForFieldStyles()

	/**
	 * Offsets every layer; the two section layers are not offset here.
	 */
	public void offsetAll(float x, float y) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.offsetAll(x, y);
		}		
	} // ALT: end offsetAll(float, float)
	//

	////

	@Override
	public int compare(LXShape a, LXShape b) {
		if (a.layer() == b.layer()) {
			if (a.layer().indexOfShape(a) > b.layer().indexOfShape(b)) {
				return 1;
			} else {
				return -1;
			}
		} else if (indexOfLayer(a.layer()) > indexOfLayer(b.layer())) {
			return 1;
		} else {
			return -1;
		}
	} // ALT: end compare(LXShape, LXShape) [(Comparator interface)]

	////

	public void connectPositions() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.connectPositions();
		}		
	} // ALT: end connectPositions()

	/**
	 * Unlike most loops here, this one reaches both section layers as well as every layer.
	 */
	public void scalarChanged(double ratio) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.scalarChanged(ratio);
		}
		sideSectionLayer().scalarChanged(ratio);
		frontSectionLayer().scalarChanged(ratio);
	} // ALT: end scalarChanged(double)

	/**
	 * Reaches every layer and both sections; updatedKeyEntry and updatedKeyEntryID below reach
	 * only the layers.
	 */
	public void connectKeyEntries() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.connectKeyEntries();
		}
		sideSectionLayer().connectKeyEntries();
		frontSectionLayer().connectKeyEntries();
	} // ALT: end connectKeyEntries()
	//
	public void updatedKeyEntry(LXKeyEntry ke) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.updatedKeyEntry(ke);
		}		
	} // ALT: end updatedKeyEntry(LXKeyEntry)
	//NOTE: in case ID changed, which will change key:
	public void updatedKeyEntryID(LXKeyEntry ke, String oldID) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.updatedKeyEntryID(ke, oldID);
		}		
	} // ALT: end updatedKeyEntryID(LXKeyEntry, String)

	/**
	 * Concatenates matches from every layer in list order, including hidden layers.
	 */
	public Vector<LXShape> objectsWithClass(Class<?> cls) {
		Vector<LXShape> results = new Vector<LXShape>();
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			results.addAll(cl.objectsWithClass(cls));
		}
		return results;
	} // ALT: end objectsWithClass(Class)

	////

	public void addPositionsToVector(Vector<LXPosition> v, boolean evenIfHidden)
	{
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();			
			if (cl.show() || (evenIfHidden)) {
				cl.addPositionsToVector(v, false);
			}
		}
	} // ALT: end addPositionsToVector(Vector, boolean)
	//
	
	public void deleteEmptyObjects() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.deleteEmptyObjects();
		}
	} // ALT: end deleteEmptyObjects()
	//

	////

	public LXLight lightForID(String id) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		LXLight rl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			rl = cl.lightForID(id);
			if (rl != null) { return rl; }
		}
		return null;		
	} // ALT: end lightForID(String)

	/**
	 * First non-null result in list order wins; null when no layer has one.
	 */
	public LXGroup existingTitleKeyBlock(boolean title) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		LXGroup rl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			rl = cl.existingTitleKeyBlock(title);
			if (rl != null) { return rl; }
		}
		return null;				
	} // ALT: end existingTitleKeyBlock(boolean)
	
	////
	
	public void addLightsToVector(Vector<LXLight> v,
								  boolean evenIfHidden,
								  String ifKey,
								  boolean ignoreEmpty) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show() || (evenIfHidden)) {
				cl.addLightsToVector(v, ifKey, ignoreEmpty);
			}
		}
	} // ALT: end addLightsToVector(Vector, boolean, String, boolean)
	//
	public void addLightsToVectorForKeyID(Vector<LXLight> v,
										  boolean evenIfHidden,
										  String ifKey) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show() || (evenIfHidden)) {
				cl.addLightsToVectorForKeyID(v, ifKey);
			}
		}
	} // ALT: end addLightsToVectorForKeyID(Vector, boolean, String)

	/**
	 * Filters on selectable or current only, so a hidden current layer or a hidden selectable
	 * layer is still searched.
	 */
	public void addSelectableLightsToVectorForKeyID(Vector<LXLight> v,
													String kid) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.selectable() || cl == currentLayer()) {
				cl.addLightsToVectorForKeyID(v, kid);
			}
		}
	}
	public void addSelectableLightsToVectorForString(Vector<LXLight> v,
													 String findstr) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.selectable() || cl == currentLayer()) {
				cl.addLightsToVectorForString(v, findstr);
			}
		}
	} // ALT: end addSelectableLightsToVectorForString(Vector, String)
	
	////
	
	public void importDictionary(Hashtable<String,String> dict) {
		boolean usesUUID = false;
		boolean usesHumanKeys = false;
		String idstring = dict.get("uuid");
		if (idstring != null) {
			usesUUID = true;
		} else {
			idstring =
				dict.get(document().databaseManager().humanKeyForReportKey("uuid"));
			if (idstring != null) {
				usesUUID = true;
				usesHumanKeys = true;
			}
		}
		String pkey = "hang";
		String pstring = dict.get(pkey);
		String nkey;
		String nstring;
		if (pstring == null) {
			pkey = document().databaseManager().humanKeyForLightInfoKey("hang");
			pstring = dict.get(pkey);
			// Without a uuid, both the hang and the number are required, so a missing one ends the
			// import; with a uuid the method continues anyway.
			if (!usesUUID && pstring == null) { return; }
			usesHumanKeys = true;
		} // ALT: end if didn't get hang
		if (usesHumanKeys) {
			nkey = document().databaseManager().humanKeyForLightInfoKey("num");
		} else {
			nkey = "num";
		}
		nstring = dict.get(nkey);
		if (nstring == null) {
			// The last fallback for the number is the literal key "Unit#".
			nkey = "Unit#";
			nstring = dict.get(nkey);
			if (!usesUUID && nstring == null) { return; }
		} // ALT: end if didn't get "num"
		if (!usesUUID) {
			// Builds the light id from hang and number, e.g. hang "FOH" and number "12" give
			// "FOH#12".
			idstring = pstring + "#" + nstring;
		}
		LXLight target = lightForID(idstring);
		if (target == null) { return; }
		Enumeration<String> en = dict.keys();
		String ck;
		String cv;
		while (en.hasMoreElements()) {
			ck = en.nextElement();
			// Copies every entry in uuid mode; otherwise the hang and number keys, already used to
			// find the light, are skipped.
			if (usesUUID || (!ck.equals(pkey) && !ck.equals(nkey))) {
				cv = dict.get(ck);
				if (usesHumanKeys) {
					// get proper key:
					ck = document().databaseManager().keyForLightInfoHumanKey(ck);
				}
				// Only keys the light already has are set, so a human key with no mapping, which
				// becomes null, and unknown keys are dropped.
				if (ck != null && target.hasInfoKey(ck)) {
					target.setInfoForKey(cv, ck);
				}
			} // ALT: end if ck isn't hang/num
		} // ALT: end while keys left
	} // ALT: end importDictionary(Hashtable<String,String>)
	//
	
	public boolean hasBeams() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.hasBeams()) return true;
		}
		return false;
	}
	/**
	 * Updates every layer first, then refreshes the auxiliary windows once.
	 */
	public void updateBeams() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.updateBeams();
		}
		document().updateBeamsInAuxWindows();
	}
	/**
	 * Clears the selection without sending a change notice, then has each layer add its beams.
	 */
	public void selectAllBeams() {
		view().selectionManager().deselectAllSendChange(false);
		
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.selectAllBeams();
		}
	}
	/**
	 * Clears beams in every layer, then refreshes the auxiliary windows once.
	 */
	public void clearBeams() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.clearBeams();
		}
		document().updateBeamsInAuxWindows();
	}
	/**
	 * Clears beams and channels in every layer, then refreshes the auxiliary windows once.
	 */
	public void clearBeamsAndChannels() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.clearBeamsAndChannels();
		}
		document().updateBeamsInAuxWindows();
	} // ALT: end clearBeamsAndChannels()
	//
	public void disconnectBeams() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.disconnectBeams();
		}
	} // ALT: end disconnectBeams()
	//
	public void clearDevices() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.clearDevices();
		}
	} // ALT: end clearDevices()
	
	public void makeLEDBeams() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.makeLEDBeams();
		}
	} // ALT: end makeLEDBeams()

	//===

	public void clearDeviceColors() {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.clearDeviceColors();
		}
	} // ALT: end clearDeviceColors
	//
	public boolean shouldInvertDeviceOSC(int subchannel, int channel) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		Boolean reply;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			reply = cl.shouldInvertDeviceOSC(subchannel, channel);
			if (reply != null) { return reply.booleanValue(); }
		}
		return false;
	}

	//===

	public void writeToGLFaces(Vector<LXGLFace> faces,
							   LXPoint3d pt, int options)
	{
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) { cl.writeToGLFaces(faces, pt, options); }
		}		
	} // ALT: end writeToGLFaces(Vector, LXPoint3d, int)
	//
	public void writeToGLFaces(Vector<LXGLFace> faces, LXPoint3d pt)
	{
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) { cl.writeToGLFaces(faces, pt); }
		}				
	} // ALT: end writeToGLFaces(Vector, LXPoint3d)	
	//
	public void addBeamsToColladaExporter(LXColladaExporter exporter,
										  LXPoint3d refPoint, int options)
	{
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) {
				cl.addBeamsToColladaExporter(exporter, refPoint, options);
			}
		}		
	} // ALT: end addBeamsToColladaExporter(LXColladaExporter, LXPoint3d, int)
	
	//===
	
	public void updateLXGLLights(LXGLLights lights, LXPoint3d refPoint) {
		Enumeration<LXLayer> en = layers().elements();
		LXLayer cl;
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) {
				cl.updateLXGLLights(lights, refPoint);
			}
		}		
	} // ALT: end updateLXGLLights(LXGLLights, LXPoint3d)

	//----
	
	public float illuminationAtPoint(float x, float y, int options) {
		LXPoint3d pt3 = document().viewSettings().beamPointWithPointUsingBeamPlane(x, y, true);
		float i = 0;
		LXLayer cl = null;
		Enumeration<LXLayer> en = layers().elements();
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			i += cl.illuminationAtPoint(pt3, options);
		}
		return i;
	} // ALT: end illuminationAtPoint(float, float, int)
	
	/**
	 * Levels are set only in shown layers; the two methods below filter the same way.
	 */
	public void setLevelForChannel(float lv, String chan) {
		LXLayer cl = null;
		Enumeration<LXLayer> en = layers().elements();
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) {
				cl.setLevelForChannel(lv, chan);
			}
		}
	} // ALT: end setLevelForChannel(float, String)

	public void setChannelLevelsFromDictionary(Hashtable<String,Float> dict) {
		LXLayer cl = null;
		Enumeration<LXLayer> en = layers().elements();
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) {
				cl.setChannelLevelsFromDictionary(dict);
			}
		}
	} // ALT: end setChannelLevelsFromDictionary(Hashtable<String,Float>)
	
	public void setLevelFromDimmerRef(LXIndexedLevelRef ref) {
		LXLayer cl = null;
		Enumeration<LXLayer> en = layers().elements();
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) {
				cl.setLevelFromDimmerRef(ref);
			}
		}
	} // ALT: end setLevelFromDimmerRef(LXIndexedLevelRef)

	/**
	 * After every shown layer reads the message, sends one selection change and one
	 * auxiliary-window refresh.
	 */
	public void readFromDMXMessage(LXDMXReceivedMessage dmsg)
	{
		LXLayer cl = null;
		Enumeration<LXLayer> en = layers().elements();
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) {
				cl.readFromDMXMessage(dmsg);
			}
		}
		document().frame().selectionManager().selectionChange();
		document().updateBeamsInAuxWindows();
	} // ALT: end readFromDMXMessage(LXDMXReceivedMessage)
	
	/**
	 * Moves focus points in every layer, shown or not.
	 */
	public void translateAllFocusPoints(float x, float y) {
		LXLayer cl = null;
		Enumeration<LXLayer> en = layers().elements();
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			cl.translateAllFocusPoints(x, y);
		}
	} // ALT: end translateAllFocusPoints(float, float)

	/**
	 * Gathers lights from all layers, hidden ones included, using the "cir" key with ignoreEmpty
	 * true. Each circuit is counted under Integer.toString of its parsed value, so two spellings
	 * that parse to the same number share one count, and then every layer updates its circuit text
	 * fields from those counts.
	 */
	public void markAllUsedCircuitFields() {
		LXLightCountItems items = new LXLightCountItems();
		Vector<LXLight> tl = new Vector<LXLight>();
		addLightsToVector(tl, true, "cir", true);
		Enumeration<LXLight> enl = tl.elements();
		LXLight cl;
		String ci;
		int maxc = 0;
		int cn;
		while (enl.hasMoreElements()) {
			cl = enl.nextElement();
			ci = cl.infoForKey("cir");
			if (ci != null) {
				cn = XMLObject.safeParseInt(ci);
				if (cn > maxc) { maxc = cn; }
				items.countString(Integer.toString(cn));
			}
		}

		Enumeration<LXLayer> en = layers().elements();
		LXLayer layer;
		while (en.hasMoreElements()) {
			layer = en.nextElement();
			layer.updateCircuitTextFieldsWithItems(items);
		}
	} // ALT: end markAllUsedCircuitFields()

	//=== EOS magic sheet 

	public void addToEOSMagicSheetItems(XMLObject itemsx,
										int symbolMode,
										String symdir)
	{
		LXLayer cl = null;
		Enumeration<LXLayer> en = layers().elements();
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) {
				cl.addToEOSMagicSheetItems(itemsx, symbolMode, symdir);
			}
		}
	} // ALT: end addToEOSMagicSheetItems(XMLObject, int, String)
	
	//=== SVG export

	public void addSVGToXML(XMLObject svg_xml)
	{
		LXLayer cl = null;
		Enumeration<LXLayer> en = layers().elements();
		while (en.hasMoreElements()) {
			cl = en.nextElement();
			if (cl.show()) {
				cl.addSVGToXML(svg_xml);
			}
		}
	} // ALT: end addSVGToXML(XMLObject)
	
} // END class LXLayerManager
