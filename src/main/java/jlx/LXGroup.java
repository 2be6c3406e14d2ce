/*
 * LXGroup is a shape that owns an ordered vector of child shapes and presents them as one
 * selectable, movable unit. Its own bounds and path are derived from the children: createPath
 * recomputes the rectangle that encloses every child and uses it as the group's path, so each
 * geometric change to the children is followed by createPath. Most operations (drawing, export,
 * property edits, light and position queries) recurse through the children, descending into nested
 * groups. A "direct selection" (_specialObject) lets one child receive property queries, edits and
 * mouse events while the group stays selected. Children must be in place before createPath runs,
 * because the bounds are computed from them.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import lxgl.LXGLFace;

public class LXGroup extends LXShape  {


	/**
	 * Children in paint order: draw goes front to back through the vector and objectAtPoint tests
	 * from the end, so the last element is treated as topmost.
	 */
	Vector<LXShape> _objects = new Vector<LXShape>();
	/**
	 * Rectangle enclosing all children, set only by setBoundsFromObjects; the size_h and size_w
	 * edits read its current X, Y, width and height.
	 */
	Rectangle _boundsrect;
	/**
	 * Kept in step with _specialObject by setDirectSelection: true exactly when a child is
	 * directly selected.
	 */
	boolean _hasDirectSelection;
	/**
	 * The directly selected child. Most accessors test hasDirectSelection, but mouseDown,
	 * mouseDragged and the mirror methods test this field for null instead.
	 */
	LXShape _specialObject;
	

	public LXGroup(LXShapeContainer c) {
		super(c);
	}
	
	/**
	 * Builds a group from existing shapes: non-groupable shapes are dropped and the remaining ones
	 * are unlocked as they join.
	 */
	public LXGroup(LXShapeContainer c, Vector<LXShape> v) {
		super(c);
		// Sorts the caller's vector in place, using the layer's owner as comparator. The sorted
		// order becomes the children's paint and hit-test order.
		Collections.sort(v, c.layer().owner());
		Vector nv = new Vector();
		Enumeration en = v.elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			if (cs.isGroupable()) {
				nv.addElement(cs);
				cs.setLocked(false);
			}
		}
		// setObjects adopts the new vector as is; it does not call setContainer on the children.
		setObjects(nv);
		// Bounds and path can only be computed once the children are set.
		createPath();
	}
	
	/**
	 * Reads the nested shape elements written by xmlobject. Entries that shapeWithXMLObject cannot
	 * turn into a shape (null) are skipped.
	 */
	public LXGroup(XMLObject r, LXShapeContainer c) {
		super(r,c);
		Vector xv = r.query("<shape><shapes><shape>");
		Enumeration en = xv.elements();
		while (en.hasMoreElements()) {
			XMLObject xo = (XMLObject)en.nextElement();
			LXShape ns = LXShape.shapeWithXMLObject(xo,this);
			// addObject attaches the child to this group and unlocks it only if this group already
			// has a container.
			if (ns != null) addObject(ns);
		}
		createPath();	
	}
	
	/**
	 * Writes the class tag, then each child's own XML under a shapes element in vector order, the
	 * same path the XML constructor queries.
	 */
	public XMLObject xmlobject() {
		XMLObject root = new XMLObject("shape");
		addClassToXML(root);
		XMLObject xo = root.addChild("shapes");
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			xo.adoptChild(cs.xmlobject());
		}
		return root;
	}
	
	/**
	 * Wraps every child's SVG in a g element; a child that returns null SVG is left out.
	 */
	public XMLObject svgXML() {
		XMLObject root = new XMLObject("g");
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			XMLObject s_svg = cs.svgXML();
			if (s_svg != null) root.adoptChild(s_svg);
		}
		return root;
	}
	
	public XMLObject svgXMLOutline() {
		return svgXMLOutline(true);
	}
	
	public XMLObject svgXMLBase() {
		return svgXMLBase(true);
	}
	
	
	/**
	 * Builds the stroke layer. Nested groups recurse with standardStyle false. Other children
	 * appear only if they draw a stroke. A child that blocks the group from setting fl_color is
	 * emitted with its full SVG, fill included. A child that does not is emitted as an outline,
	 * styled as standard unless it blocks st_color.
	 */
	public XMLObject svgXMLOutline(boolean standardStyle) {
		XMLObject root = new XMLObject("g");
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			if (cs instanceof LXGroup) {
				XMLObject s_svg = cs.svgXMLOutline(false);
				if (s_svg != null) root.adoptChild(s_svg);
			} else {
				if (cs.drawStroke()) {
					XMLObject s_svg;
					if (cs.blockGroupFromSettingProperty("fl_color")) {
						Color saveStroke = null;
						// When the child takes the group's stroke colour, the stroke is forced to
						// white just for this export and put back afterwards.
						if (!cs.blockGroupFromSettingProperty("st_color")) {
							saveStroke = cs.strokeColor();
							cs._strokeColor = Color.white;
						}
						s_svg = cs.svgXML();
						if (saveStroke != null) cs._strokeColor = saveStroke;
					} else s_svg = cs.svgXMLOutline(!cs.blockGroupFromSettingProperty("st_color"));
					if (s_svg != null) root.adoptChild(s_svg);
				}
			}
		}
		return root;
	}
	
	
	/**
	 * Builds the fill layer. Children that block fl_color are left out here because svgXMLOutline
	 * already emits them with their fill.
	 */
	public XMLObject svgXMLBase(boolean standardStyle) {
		XMLObject root = new XMLObject("g");
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			if (cs instanceof LXGroup) {
				XMLObject s_svg = cs.svgXMLBase(false);
				if (s_svg != null) root.adoptChild(s_svg);
			} else {
				if (cs.drawFill() && (!cs.blockGroupFromSettingProperty("fl_color"))) {
					XMLObject s_svg = cs.svgXMLBase(true);
					if (s_svg != null) root.adoptChild(s_svg);
				}
			}
		}
		return root;
	}
	
	
	
	public void addClassToXML(XMLObject r) {
		r.addChild("class","LXGroup");
	}
	
	/**
	 * Turns this group into a copy of s, which must be an LXGroup because it is cast. Each child
	 * is cloned and reparented to this group. A child whose clone throws
	 * CloneNotSupportedException is silently left out. setRotation runs under this group's old
	 * lock state and rotates the old children, which are then replaced. The lock state of s is
	 * copied last.
	 */
	public void setWithShape(LXShape s) {
		_hasDirectSelection = false;
		_specialObject = null;
		setRotation(s.rotation());
		Vector v = new Vector();
		Vector ov = ((LXGroup)s).objects();
		for (int i=0; i<ov.size(); i++) {
			LXShape cs = (LXShape)ov.elementAt(i);
			try {
				LXShape ds = (LXShape)cs.clone();
				v.addElement(ds);
				ds.setContainer(this);
			} catch (CloneNotSupportedException e) {
			}
		}
		setObjects(v);
		createPath();
		setLocked(s.locked());
	}
	
	public Vector<LXShape> objects() {
		return _objects;
	}
	
	public void setObjects(Vector<LXShape> v) {
		_objects = v;
	}
	
	/**
	 * Besides storing the new container, re-points every child's container at this group so the
	 * children keep referring to it after a move.
	 */
	public void setContainer(LXShapeContainer c) {
		_container = c;
		if (objects() != null) {
			Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				cs.setContainer(this);
			}
		}
	}
	
	public void wasRemoved() {
		if (objects() != null) {
			Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				cs.wasRemoved();
			}		
		}
	}
	
	public void wasPasted() {
		if (objects() != null) {
			Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				cs.wasPasted();
			}
		}
	}
	
	/**
	 * Reconnects lights to their positions and owners. The result is one past the given number;
	 * notMirrored is not used.
	 */
	public int wasDuplicated(boolean notMirrored, int number) {
		connectPositions();
		return number+1;
	}
	
	
		
	public LXShape specialObject() {
		return _specialObject;
	}
	
	public void setSpecialObject(LXShape ob) {
		_specialObject = ob;
	}
	
		
	public boolean hasDirectSelection()		{ return _hasDirectSelection; }
	
	/**
	 * Toggles the direct selection. Passing the child that is already selected clears it. Passing
	 * null also ends with no special object and the flag false.
	 */
	public void setDirectSelection(LXShape s) {
		if (s == specialObject()) {
			setSpecialObject(null);
			_hasDirectSelection = false;
		} else {
			setSpecialObject(s);
			_hasDirectSelection = s != null;		
		}
	}
	
	/**
	 * The group itself is always returned, so it stays the selected shape. A miss leaves any
	 * earlier direct selection unchanged.
	 */
	public LXShape directSelectShapeAtPoint(float x, float y) {
		LXShape ds = objectAtPoint(x,y);
		if (ds != null) setDirectSelection(ds);
		return this;
	}

	/**
	 * Scans from the last child to the first so the topmost hit wins. The child's shapeAtPoint
	 * result is returned, which may be a shape nested inside a subgroup.
	 */
	public LXShape objectAtPoint(float x, float y) {
		if (_objects != null) {
			for (int i=_objects.size()-1; i>=0; i--) {
				LXShape cs = _objects.elementAt(i);
				if ((cs = cs.shapeAtPoint(x,y,false)) != null) return cs;
			}
		} else return null;
		return null;
	}

	/**
	 * Moves each child into the layer in vector order, then removes the group inside a begin/end
	 * group operation.
	 */
	public void ungroup() {
		if (objects() != null) {
			Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				layer().addObject(cs);
			}
		}
		layer().beginGroupOperation();
		layer().removeObject(this);
		layer().endGroupOperation();
	}
		
		
	/**
	 * Returns an empty Rectangle at the origin for a null vector or when no child has bounds.
	 * Otherwise the first non-null child rectangle is taken as is and each later one is merged in
	 * with combineRectangles.
	 */
	public static Rectangle boundsFromObjects(Vector v) {
		Rectangle rrect = new Rectangle();
		if (v != null) {
			boolean first = true;
			Enumeration en = v.elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				Rectangle csrect = cs.allBounds();
				if (csrect != null) {
					if (first) { rrect = csrect; first = false;}
					else rrect = GraphicUtil.combineRectangles(rrect,csrect);
				}
			}
		}
		return rrect;
	}
	
	/**
	 * Unlike boundsFromObjects, this returns null when no child contributes. Null and empty
	 * section rectangles are skipped.
	 */
	public static Rectangle boundsFromObjectsUsingSectionLayer(Vector v, LXSectionLayer sl) {
		Rectangle rrect = null;
		if (v != null) {
			boolean first = true;
			Enumeration en = v.elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				Rectangle csrect = cs.boundsInSection(sl);
				if (csrect != null) {
					if (!csrect.isEmpty()) {
						if (first) { rrect = csrect; first = false;}
						else rrect = GraphicUtil.combineRectangles(rrect,csrect);
					}
				}
			}
		}
		return rrect;
	}
			
	public Rectangle boundsFromObjects() {
		return boundsFromObjects(objects());
	}
	
	public Rectangle boundsInSection(LXSectionLayer sl) {
		return boundsFromObjectsUsingSectionLayer(objects(),sl);
	}
		
	/**
	 * Copies the enclosing rectangle into width, height and location. With no children this gives
	 * 0 by 0 at the origin.
	 */
	public void setBoundsFromObjects() {
		_boundsrect = boundsFromObjects(objects());
		_width = (float)_boundsrect.getWidth();
		_height = (float)_boundsrect.getHeight();
		_location.setLocation(_boundsrect.getX(),_boundsrect.getY());
	}
	
	/**
	 * Captures the current bounds before any child changes, then has each child map itself from
	 * that rectangle to the requested one. repaint runs before the change to refresh the old area,
	 * and repaintAll runs after.
	 */
	public void setBounds(float x, float y, float w, float h) {
		repaint();
		Rectangle obr = bounds();
		Rectangle nbr = new Rectangle();
		nbr.setRect(x,y,w,h);
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape obj = (LXShape)en.nextElement();
			obj.scaleInGroupFromRectToRect(obr,nbr);
		}
		createPath();
		repaintAll();
	}
	
	/**
	 * Only text fields and nested groups resize themselves. The group's bounds and path are
	 * recomputed only if at least one child of those kinds exists.
	 */
	public void sizeToFit() {
		Enumeration en = objects().elements();
		boolean sized = false;
		while (en.hasMoreElements()) {
			LXShape obj = (LXShape)en.nextElement();
			boolean gotSized = false;
			if (obj instanceof LXTextField) {
				((LXTextField)obj).sizeToFit();
				gotSized = true;
			} else if (obj instanceof LXGroup) {
				((LXGroup)obj).sizeToFit();
				gotSized = true;
			}
			if (gotSized) sized = true;
		}
		if (sized) {
			setBoundsFromObjects();
			createPath();
			repaintAll();
		}
	}
	
	/**
	 * A group never blocks itself; blocking is decided per child in the fan-out loops.
	 */
	public boolean blockGroupFromSettingProperty(String k) {
		return false;
	}

	/**
	 * The delta must be taken before _rotation is overwritten. For example, going from 30 to 90
	 * gives dr = 60, and every child is rotated 60 degrees about the centre of the group's bounds
	 * before the path is rebuilt. A locked group ignores the call.
	 */
	public void setRotation(float r) {
		if (!locked()) {
			repaintAll();
			float dr = r - rotation();
			_rotation = GraphicUtil.normalizeDegrees(r);
			Point2D.Float cpt = GraphicUtil.floatCenterOfRectangle(bounds());
			Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape obj = (LXShape)en.nextElement();
				obj.rotateAboutPointByDegrees(cpt,dr);
			}
			createPath();
			repaintAll();
		}
	}
	
	/**
	 * Shifts the children by the difference between the new and current location. For example,
	 * moving from (10,20) to (15,18) offsets each child by (5,-2). No lock check is made here. The
	 * two repaints cover the old and new areas.
	 */
	public void setLocation(float x, float y) {
		if (objects().size() > 0) {
			float fx = x - getX();
			float fy = y - getY();
			Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				cs.offsetLocation(fx,fy);
			}
		}
		repaint();
		_location.setLocation(x,y);
		createPath();
		repaint();
	}
	
	/**
	 * Moves the group by the vector between the centre of its bounds and pt. Because this goes
	 * through offsetLocation, a locked group does not move.
	 */
	public void centerOnPoint(Point2D pt) {
		Point2D pc = GraphicUtil.centerOfRectangle(bounds());
		offsetLocation((float)(pt.getX()-pc.getX()),(float)(pt.getY()-pc.getY()));
	}
	
	/**
	 * The location is moved by hand, but createPath then resets it from the children's bounds
	 * anyway.
	 */
	public void offsetLocation(float fx, float fy) {
		if (!locked()) {
			Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				cs.offsetLocation(fx,fy);
			}
			float dfx = getX() + fx;
			float dfy = getY() + fy;
			_location.setLocation(dfx,dfy);
			createPath();
		}
	}

	
	public void repaintAll() {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.repaintAll();
		}
	}
	
	/**
	 * The group's path is the single enclosing rectangle, not the union of the children's
	 * outlines.
	 */
	public void createPath() {
		setBoundsFromObjects();
		GeneralPath np = new GeneralPath();
		np.append(_boundsrect,true);
		setPath(np);
	}

	
	/**
	 * Appends without updating bounds; callers run createPath afterwards, as both constructors do.
	 */
	public void addObject(LXShape s) {
		objects().addElement(s);
		if (container() != null) {
			s.setContainer(this);
			s.setLocked(false);
		}
	}
	
	/**
	 * A negative index appends; any other index inserts before that position.
	 */
	public void addObject(LXShape s, int index) {
		if (index < 0) objects().addElement(s);
		else objects().insertElementAt(s,index);
		if (container() != null) {
			s.setContainer(this);
			s.setLocked(false);
		}
	}	

	
	/**
	 * Only the bounds fields are refreshed; the path keeps its old rectangle until the next
	 * createPath.
	 */
	public void removeObject(LXShape s) {
		if (objects().contains(s)) {
			objects().remove(s);
			s.wasRemoved();
			setBoundsFromObjects();
		}
	}

	
	public boolean containsShape(LXShape shape) {
		return objects().contains(shape);
	}
	
	public int indexOfShape(LXShape shape) {
		return objects().indexOf(shape);
	}
	
	public int shapeCount() {
		return objects().size();
	}
			
	/**
	 * Steps through children for next/previous navigation. With three children and shape at index
	 * 1, offset +1 returns child 2. At index 2 with +1, roi reaches 3 == size and the search
	 * passes to the container, relative to this group. An index of 0 with -1 also goes up a level.
	 * A null shape starts at the last child for negative offsets and the first otherwise. A shape
	 * not found here starts at 0. Landing on a subgroup descends with a null shape to its first or
	 * last leaf.
	 */
	public LXShape nextShapeAfterShape(LXShape shape, int offset, boolean sameLayerOnly) {
		int roi = 0;
		if (shape != null) {
			roi = indexOfShape(shape);
			if (roi < 0) roi = 0;
			else {
				roi += offset;
				if (offset > 0) {
					if (roi == objects().size())
					return container().nextShapeAfterShape(this,offset,sameLayerOnly);
				} else if (roi < 0) return container().nextShapeAfterShape(this,offset,sameLayerOnly);
			}
		} else if (offset < 0) roi = objects().size()-1;
		LXShape rshape = objects().elementAt(roi);
		if (rshape instanceof LXGroup) return rshape.nextShapeAfterShape(null,offset,sameLayerOnly);
		else return rshape;
	}

	
	
	/**
	 * With a direct selection, values come from that child rather than from the group.
	 */
	public String getValueForKey(String key) {
		if (key != null) {
			if (hasDirectSelection()) {
				return specialObject().getValueForKey(key);
			}
			else return super.getValueForKey(key);
		} else return null;
	}
	
	/**
	 * "set-bounds" is a marker property recorded in edits by the edit method below and by
	 * mouseDragged. Applying it only recomputes the group's bounds and path from its current
	 * children.
	 */
	public void setWithSelectionProperty(LXSelectionProperty sp) {
		if (sp.key().equals("set-bounds")) {
			setBoundsFromObjects();
			createPath();
			repaint();
		} else super.setWithSelectionProperty(sp);
	}
	
	/**
	 * Dispatches a property change and records undoable edits into edit. Any key except "locked"
	 * goes to the direct selection if there is one; the set-bounds edit is added first, so the
	 * compound edit also refreshes the group's bounds when replayed. "locked" acts on the group
	 * itself, records no edit and flags the document for saving. Location and rotation keys act on
	 * the group as a whole.
	 */
	public void setWithSelectionProperty(LXSelectionProperty sp, LXCompoundSelectionEdit edit) {
		if (hasDirectSelection() && (!sp.key().equals("locked"))) {
			edit.addEdit(new LXSelectionPropertyEdit(this,new LXSelectionProperty("set-bounds","")));
			edit.addEdit(new LXSelectionPropertyEdit(specialObject(),sp));
			specialObject().setWithSelectionProperty(sp);
			setBoundsFromObjects();
			createPath();
			repaint();
		} else if (sp.key().equals("locked")) {
			setLocked(sp.value().equals("y"));
			document().frame().setWantsSave(true);
		} else if (sp.key().equals("dloc")) {
			edit.addEdit(new LXSelectionPropertyEdit(this,sp));
			setDlocationSelectionProperty((LXSelectionLocationProperty)sp);
		} else if (sp.key().equals("loc_x")) {
			edit.addEdit(new LXSelectionPropertyEdit(this,sp));
			super.setWithSelectionProperty(sp);
		} else if (sp.key().equals("loc_y")) {
			edit.addEdit(new LXSelectionPropertyEdit(this,sp));
			super.setWithSelectionProperty(sp);
		} else if (sp.key().equals("rotate")) {
			edit.addEdit(new LXSelectionPropertyEdit(this,sp));
			float r = XMLObject.safeParseFloat(sp.value());
			setRotation(r);
		} else if (sp.key().equals("size_h")) {
 			edit.addEdit(new LXSelectionPropertyEdit(this,sp));
 			float tw = (float)_boundsrect.getWidth();
 			float th = document().world().floatFromDocUnitsString(sp.value());
 			float tx = (float)_boundsrect.getX();
 			float ty = (float)_boundsrect.getY();
 			setBounds(tx,ty,tw,th);
 			setBoundsFromObjects();
		} else if (sp.key().equals("size_w")) {
 			edit.addEdit(new LXSelectionPropertyEdit(this,sp));
 			float tw = document().world().floatFromDocUnitsString(sp.value());
 			float th = (float)_boundsrect.getHeight();
 			float tx = (float)_boundsrect.getX();
 			float ty = (float)_boundsrect.getY();
 			setBounds(tx,ty,tw,th);
 			setBoundsFromObjects();
 		} else {
			// Any other key fans out to the children. "blk_grp" is applied even to children that
			// block group setting, so that blocking itself can be changed. Nested groups recurse
			// through this method, with their own direct-selection handling.
			boolean alwaysSet = sp.key().equals("blk_grp");
 			Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				if (cs instanceof LXGroup) ((LXGroup)cs).setWithSelectionProperty(sp,edit);
				else {
					if (alwaysSet || (!cs.blockGroupFromSettingProperty(sp.key()))) {
						edit.addEdit(new LXSelectionPropertyEdit(cs,sp));
						cs.setWithSelectionProperty(sp);	
						cs.repaintAll();
					}		
				}
			}
		}
	}
	
	/**
	 * Returns true only if a direct non-group child accepted the value; a true result inside a
	 * nested group is not reflected.
	 */
	public boolean setObjectForKey(String key, String value) {
		boolean wasSet = false;
		if (key != null) {
 			Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				if (cs instanceof LXGroup) ((LXGroup)cs).setObjectForKey(key,value);
				else {
					if (!cs.blockGroupFromSettingProperty(key)) {
						if (cs.setValueForKey(key,value)) {
							cs.repaintAll();
							wasSet = true;
						}
					}		
				}
			}
		}
		return wasSet;
	}
	
	/**
	 * With a direct selection only that child is considered, and only if it can take info
	 * properties; otherwise every eligible descendant gets an edit and the change.
	 */
	public void setWithInfoProperty(LXSelectionInfoProperty sp, LXCompoundSelectionEdit edit) {
		if (hasDirectSelection()) {
			if (specialObject().canSetWithInfoProperty()) {
				edit.addEdit(new LXInfoPropertyEdit(specialObject(),sp));
				specialObject().setWithInfoProperty(sp);
				specialObject().repaintAll();
			}
		} else {
	 		Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				if (cs instanceof LXGroup) ((LXGroup)cs).setWithInfoProperty(sp,edit);
				else {
					if (cs.canSetWithInfoProperty()) {
						edit.addEdit(new LXInfoPropertyEdit(cs,sp));
						cs.setWithInfoProperty(sp);
						cs.repaintAll();
					}
				}
			}
		}
	}
	
	
	/**
	 * The set-bounds marker is answered with an empty value so it has a reply even though it is
	 * not a real attribute.
	 */
	public void getSelectionProperty(LXSelectionProperty sp) {
		if (sp.key().equals("set-bounds")) { 
			sp.replyWithValue("");
		} else {
			if (hasDirectSelection()) specialObject().getSelectionProperty(sp);
			else super.getSelectionProperty(sp);
		}
	}
	
	/**
	 * Without a direct selection sp is left unanswered; getAnyInfoProperty below asks every child
	 * instead.
	 */
	public void getInfoProperty(LXSelectionInfoProperty sp) {
		if (hasDirectSelection()) {
			specialObject().getInfoProperty(sp);
		}
	}
	
	public void getAnyInfoProperty(LXSelectionInfoProperty sp) {
		if (hasDirectSelection()) specialObject().getInfoProperty(sp);
		else {
 			Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				cs.getAnyInfoProperty(sp);
				}
		}
	}

	
	public void addToInfoProperties(LXSelectionInfoProperties sps, boolean multiple) {
		if (hasDirectSelection()) specialObject().addToInfoProperties(sps,multiple);
		else {
	 		Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				cs.addToInfoProperties(sps,multiple);
			}
		}
	}
	
	public void addInfoFieldForKeyToVector(String key, Vector<LXShape> v) {
 		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.addInfoFieldForKeyToVector(key,v);
		}
	}
	
		
	
	/**
	 * Only a direct selection can supply locations; otherwise nothing is copied.
	 */
	public void copyLocationsTo(LXInfoLocationsManager ilm) {
		if (hasDirectSelection()) specialObject().copyLocationsTo(ilm);
	}
	
	public void pasteLocationsFrom(LXInfoLocationsManager ilm) {
		if (hasDirectSelection()) specialObject().pasteLocationsFrom(ilm);
		else {
 	 		Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				cs.pasteLocationsFrom(ilm);
			}
		}
		
	}
	
	public void resetInfoLocations() {
		if (hasDirectSelection()) specialObject().resetInfoLocations();
		else {
 	 		Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				cs.resetInfoLocations();
			}
		}
		
	}
	
	/**
	 * Searches depth-first in vector order and stops at the first light that copies successfully;
	 * non-light, non-group children are skipped.
	 */
	public boolean copyFocusInfoTo(LXFocusInfo fi) {
		if (hasDirectSelection()) {
			if (specialObject() instanceof LXLight) return((LXLight)specialObject()).copyFocusInfoTo(fi);
			else return false;
		} else {
 	 		Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				if (cs instanceof LXLight) {
					if (((LXLight)cs).copyFocusInfoTo(fi)) return true;
				} else if (cs instanceof LXGroup) {
					if (((LXGroup)cs).copyFocusInfoTo(fi)) return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Pastes into the directly selected light, or into every light in the subtree when there is no
	 * direct selection.
	 */
	public void pasteFocusInfoFrom(LXFocusInfo fi) {
		if (hasDirectSelection()) {
			if (specialObject() instanceof LXLight) ((LXLight)specialObject()).pasteFocusInfoFrom(fi);
		} else {
 	 		Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				if (cs instanceof LXLight) ((LXLight)cs).pasteFocusInfoFrom(fi);
				else if (cs instanceof LXGroup) ((LXGroup)cs).pasteFocusInfoFrom(fi);
			}
		}
	}
	
	public void pasteFocusInfoDelta(LXFocusInfo fi, int how) {
		if (hasDirectSelection()) {
			if (specialObject() instanceof LXLight) ((LXLight)specialObject()).pasteFocusInfoDelta(fi, how);
		} else {
 	 		Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				if (cs instanceof LXLight) ((LXLight)cs).pasteFocusInfoDelta(fi, how);
				else if (cs instanceof LXGroup) ((LXGroup)cs).pasteFocusInfoDelta(fi, how);
			}
		}
	}
	
	/**
	 * Clears the drag flag that mouseUp reads. With a direct selection and no handle under the
	 * pointer (handleAt returns 0), a click on that child goes to it. A click elsewhere drops the
	 * direct selection and is handled as a click on the group.
	 */
	public void mouseDown(float x, float y, LXView v) {
		LXView.setMouseWasDragged(false);
		LXShape ds = specialObject();
		if ((ds != null) && (handleAt(x,y) == 0)) {
			if (ds.shapeAtPoint(x,y,false) == ds) ds.mouseDown(x,y,v);
			else {
				setDirectSelection(null);
				super.mouseDown(x,y,v);
			}
		} else super.mouseDown(x,y,v);
	}
				
	/**
	 * Dragging a directly selected child records a set-bounds edit on every drag event, then
	 * rebuilds the group's rectangle around the moved child.
	 */
	public void mouseDragged(float x, float y, boolean constrain, LXView v) {
		LXView.setMouseWasDragged(true);
		if (specialObject() != null) {
			LXSelectionPropertyEdit spe = new LXSelectionPropertyEdit(this,new LXSelectionProperty("set-bounds",""));
			v.selectionManager().addEdit(spe);
			specialObject().mouseDragged(x,y,constrain,v);
			createPath();
			repaintAll();
		} else {
			super.mouseDragged(x,y,constrain,v);
		}
	}
	
	/**
	 * The path is rebuilt only when a drag took place since mouseDown, because a plain click
	 * changes no geometry.
	 */
	public void mouseUp(float x, float y, LXView v) {
		if (hasDirectSelection()) specialObject().mouseUp(x,y,v);
		else super.mouseUp(x,y,v);
		if (LXView.mouseWasDragged()) {
			createPath();
			repaintAll(); 
		}
	}
	
	
	public void draw(Graphics g) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.draw(g);
		}
	}
	
	public void draw(Graphics g, float ltf) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.draw(g,ltf);
		}
	}
	
	public void drawInBlackAndWhite(Graphics g, float ltf) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.drawInBlackAndWhite(g,ltf);
		}
	}
	
	public void prepareToDrawToPDF() {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.prepareToDrawToPDF();
		}
	}
	
	public void doneDrawingToPDF() {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.doneDrawingToPDF();
		}
	}

	/**
	 * Depth used to order shapes in a section view: front sections use the Y edge and side
	 * sections the X edge. Reversed sections take the low edge, otherwise the high one. For
	 * example, bounds (10,20,30,40) in an unreversed front section give 20+40 = 60.
	 */
	public float z2DForSectionLayer(LXSectionLayer sl) {
		if (sl.isFront()) {
			if (sl.isReversed()) {
				return (float)bounds().getY();
			} else {
				return (float)(bounds().getY() + bounds().getHeight());
			}
		} else {
			if (sl.isReversed()) {
				return (float)bounds().getX();
			} else {
				return (float)(bounds().getX() + bounds().getWidth());
			}
		}
	}
	
	public boolean canDrawInSection() {
		return true;
	}
	
	/**
	 * Sorts a shallow copy of the vector, so the children's stored order is not changed by section
	 * drawing.
	 */
	public void drawInSection(Graphics g, LXSectionLayer sl) {
		Vector sv = (Vector)objects().clone();
		Collections.sort(sv,new LXBasicSectionZOrderSortComparator(sl));
		Enumeration en = sv.elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.drawInSection(g,sl);
		}
	}
	
	public void drawSelectionIndication(Graphics g, LXView v) {
		super.drawSelectionIndication(g,v);
		if (hasDirectSelection()) specialObject().drawSelectionIndication(g,v);
	}
	
	/**
	 * Returns the first non-null font in vector order. Nested groups answer through their own
	 * recursive search.
	 */
	public Font fontForKey(String key) {
		Enumeration en = objects().elements();
		Font f = null;
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			f = cs.fontForKey(key);
			if (f != null) return f;
		}
		return null;
	}
	
	public void setFontForKey(Font font, String key) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.setFontForKey(font,key);
		}
	}
	
	public Color strokeColorForKey(String key) {
		Enumeration en = objects().elements();
		Color f = null;
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			f = cs.strokeColorForKey(key);
			if (f != null) return f;
		}
		return null;
	}
	
	
	
	public void setStrokeColorForKey(Color color, String key) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.setStrokeColorForKey(color,key);
		}
	}
	
	public Color fillColorForKey(String key) {
		Enumeration en = objects().elements();
		Color f = null;
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			f = cs.fillColorForKey(key);
			if (f != null) return f;
		}
		return null;
	}
	
	public void setFillColorForKey(Color color, String key) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.setFillColorForKey(color,key);
		}
	}

	/**
	 * -1 means no child has a style for key; the first non-negative answer is returned.
	 */
	public int fieldStyleForKey(String key) {
		Enumeration en = objects().elements();
		int fs = -1;
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			fs = cs.fieldStyleForKey(key);
			if (fs >= 0) return fs;
		}
		return -1;
	}
	
	public void changeTextFieldPropertyForKey(LXSelectionProperty sp, String key, LXCompoundSelectionEdit edit) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.changeTextFieldPropertyForKey(sp,key,edit);
		}
	}
	
	/**
	 * Lights reconnect both their position and their owner; subgroups recurse, and other shapes
	 * are ignored.
	 */
	public void connectPositions() {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			if (cs instanceof LXLight) {
				((LXLight)cs).connectPosition();
				((LXLight)cs).connectOwner();
			} else if (cs instanceof LXGroup)((LXGroup)cs).connectPositions();
		}
	}
	
	public void connectKeyEntry() {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.connectKeyEntry();
		}
	}
	
	/**
	 * Depth-first search in vector order; the first light whose owner ID matches is returned.
	 */
	public LXLight lightForID(String id) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			if (cs instanceof LXLight) {
				LXLight rl = (LXLight)cs;
				if (rl.matchesOwnerID(id)) return rl;
			} else if (cs instanceof LXGroup) {
				LXLight rl = ((LXGroup)cs).lightForID(id);
				if (rl != null) return rl;
			}
		}
		return null;
	}
	
	public LXLight lightForUUID(String id) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			if (cs instanceof LXLight) {
				LXLight rl = (LXLight)cs;
				if (rl.matchesUUID(id)) return rl;
			} else if (cs instanceof LXGroup) {
				LXLight rl = ((LXGroup)cs).lightForUUID(id);
				if (rl != null) return rl;
			}
		}
		return null;
	}
	
	/**
	 * Delegates to the layer's class filter, applied to this group's own child vector.
	 */
	public void addObjectsWithClassToVector(Class<?> theClass, Vector<LXShape> v) {
		v.addAll(LXLayer.objectsWithClassFromVector(theClass,objects()));
	}
	
	/**
	 * A child that answers true to shouldAddLightToListIfKey is cast to LXLight, so that method
	 * must answer true only for lights.
	 */
	public void addLightsToVectorIfInfoForKey(Vector<LXLight> v, String info, String key) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			if (cs instanceof LXGroup) ((LXGroup)cs).addLightsToVectorIfInfoForKey(v,info,key);
			else if (cs.shouldAddLightToListIfKey(key,false)) {
				if (info.equals(((LXLight)cs).infoForKey(key))) v.addElement((LXLight)cs);
			}
		}
	}

	public void addLightsToVector(Vector<LXLight> v, String ifKey, boolean ignoreEmpty) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			if (cs instanceof LXGroup) ((LXGroup)cs).addLightsToVector(v,ifKey,ignoreEmpty);
			else {
				if (cs.shouldAddLightToListIfKey(ifKey,ignoreEmpty)) {
					v.addElement((LXLight)cs);
				}
			}
		}
	}
	
	public void addLightsToVectorForKeyID(Vector<LXLight> v, String ifKey) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			if (cs instanceof LXGroup) ((LXGroup)cs).addLightsToVectorForKeyID(v,ifKey);
			else {
				if (cs.shouldAddLightToListIfKeyID(ifKey)) {
					v.addElement((LXLight)cs);
				}
			}
		}
	}
	
	/**
	 * Collects hung lights, from the whole subtree, whose bounds fall inside the position's
	 * rectangle.
	 */
	public void addLightsToVectorForPosition(Vector<LXLight> v, LXPosition position) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			if (cs instanceof LXGroup) ((LXGroup)cs).addLightsToVectorForPosition(v,position);
			else if (cs.shouldAddLightToListIfKey("hang",true)) {
				if (position.includesRectangle(cs.bounds())) {
					v.addElement((LXLight)cs);
				}
			}
		}
	}
	
	/**
	 * Unlike the method above, this matches by the light's assigned position object, compared by
	 * identity rather than by geometry.
	 */
	public void addLightsToVectorMatchingPosition(Vector<LXLight> v, LXPosition position) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			if (cs instanceof LXGroup) ((LXGroup)cs).addLightsToVectorMatchingPosition(v,position);
			else if (cs.shouldAddLightToListIfKey("hang",true)) {
				if (position == (((LXLight)cs).position())) {
					v.addElement((LXLight)cs);
				}
			}
		}
	}
	
	/**
	 * Walks children from last to first. A child that counts as a position is added and not
	 * descended into.
	 */
	public void addPositionsToVector(Vector<LXPosition> v) {
		for (int i=objects().size() - 1; i >=0; i--) {
			LXShape cs = objects().elementAt(i);
			if (cs.shouldAddPositionToList()) {
				v.addElement((LXPosition)cs);
			} else if (cs instanceof LXGroup) ((LXGroup)cs).addPositionsToVector(v);
		}
	}
	
	
	/**
	 * Key entries shared by several lights are added once, checked with Vector.contains (equals).
	 */
	public void addKeyEntriesToVector(Vector<LXKeyEntry> v) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			if (cs instanceof LXLight) {
				LXKeyEntry cske = ((LXLight)cs).keyEntry();
				if (!v.contains(cske)) v.addElement(cske);
			} else if (cs instanceof LXGroup) {
				((LXGroup)cs).addKeyEntriesToVector(v);
			}
		}
	}
	
	/**
	 * Returns true if any child added itself to p.
	 */
	public boolean addToPath(GeneralPath p) {
		boolean rb = false;
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			if (cs.addToPath(p)) rb = true;
		}
		return rb;
	}
	
	public void convertPathToShapes() {}
	
	public void convertToPosition() {}

	public LXShape convertTo3D() {
		return null;
	}
	
	/**
	 * With a direct selection only that child is mirrored, and the group's path is not rebuilt
	 * here.
	 */
	public void mirrorAboutX(float mx) {
		if (specialObject() == null) {
			Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				cs.mirrorAboutX(mx);
			}
			createPath();
		} else specialObject().mirrorAboutX(mx);	
	}
	
	public void mirrorAboutY(float my) {
		if (specialObject() == null) {
			Enumeration en = objects().elements();
			while (en.hasMoreElements()) {
				LXShape cs = (LXShape)en.nextElement();
				cs.mirrorAboutY(my);
			}
			createPath();
		} else specialObject().mirrorAboutY(my);			
	}
	
	/**
	 * The group's lock is cleared for the duration and restored afterwards, so the path is rebuilt
	 * while the group is unlocked.
	 */
	public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt) {
		boolean saveLock = locked();
		setLocked(false);
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.transformCoordinatesByScaleAndTranslate(sc,x,y,opt);
		}		
		createPath();
		setLocked(saveLock);
	}
	
	/**
	 * Each child appends its own faces, relative to the same reference point.
	 */
	public void writeToGLFaces(Vector<LXGLFace>faces, LXPoint3d pt) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.writeToGLFaces(faces,pt);
		}		
	}
	
	public void addToEOSMagicSheetItems(XMLObject itemsx, int symbolMode, String symdir) {
		Enumeration en = objects().elements();
		while (en.hasMoreElements()) {
			LXShape cs = (LXShape)en.nextElement();
			cs.addToEOSMagicSheetItems(itemsx, symbolMode, symdir);
		}		
	}

}
