/*
 * Tracks which shapes are selected in one LXView and applies editing commands to all of them,
 * recording most changes for undo. The selection is a single Vector that almost every method
 * enumerates, and membership changes are announced through selectionChange, which tells the frame
 * whether anything is selected and resets selectedPathHandle. Most commands gather per-shape edits
 * into one LXCompoundSelectionEdit and pass it to addEdit. addEdit either nests edits into the
 * CompoundEdit opened by beginCompoundEdit or gives them to the UndoManager; a null edit clears
 * the undo history. Commands that rebuild shapes copy the selection first, deselect everything,
 * work on the copy, then select the results. Lighting-level commands first gather channel strings,
 * then route the levels through the shared OSC interface when one exists.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class LXSelectionManager {
	/**
	 * View that owns the selected shapes; it gives access to the document, layers and frame, and
	 * it receives the repaints and scrolling.
	 */
	LXView					_view;
	/**
	 * The live selection, in the order shapes were added. selection() returns this same vector, so
	 * commands that deselect or rebuild while iterating work on a copy, and setSelection replaces
	 * it with the caller's vector.
	 */
	Vector<LXShape>	_selection = new Vector<LXShape>();
	/**
	 * Open compound edit while _compoundedit is true; addEdit casts it to CompoundEdit and adds to
	 * it rather than to the undo manager.
	 */
	AbstractUndoableEdit 	_edit;
	/**
	 * True between beginCompoundEdit and endCompoundEdit; while set, every edit passed to addEdit
	 * or addDocumentEdit goes into _edit.
	 */
	boolean						_compoundedit = false;
	/**
	 * Index of a chosen path handle on the selection, with -1 meaning none; every selectionChange
	 * sets it back to -1, so a handle never survives a change of selection.
	 */
	public int					selectedPathHandle = -1;
	/**
	 * Undo history for everything done through this manager; undo, redo and addEdit push its
	 * canUndo and canRedo state to the frame.
	 */
	UndoManager 				_undomanager = new UndoManager();
	
	public LXSelectionManager(LXView view) {
		_view = view;
	}
	public LXView view() { return _view; }
	public Vector<LXShape> selection() { return _selection; }
	/**
	 * Adopts v itself as the selection, with no copy, so later changes to v change the selection.
	 * The whole view is repainted because shapes that leave the old selection are not repainted
	 * one by one.
	 */
	public void setSelection(Vector<LXShape> v) {
		_selection = v;
		view().repaint();
		selectionChange();
	}
	public int selectionCount() { return selection().size(); }
	/**
	 * Gives null both when nothing is selected and when two or more shapes are selected.
	 */
	public LXShape	singleSelection() {
		// returns the only selected object
		if (selection().size() == 1) {
			return selection().elementAt(0);
		}
		return null;
	}
	public boolean isShapeSelected(LXShape s) {
		return selection().contains(s);
	}
	/**
	 * Skips shapes that are already selected, which keeps the vector free of duplicates; it does
	 * not call selectionChange, so callers that add shapes this way must announce the change
	 * themselves.
	 */
	public void selectShape(LXShape s) {
		if (!isShapeSelected(s)) {
			doSelectShape(s);
			s.repaint();
		}
	}
	/**
	 * Appends with no membership check, so a direct call with an already selected shape puts it in
	 * the vector twice, and one deselectShape then removes only the first copy.
	 */
	public void doSelectShape(LXShape s) {
		selection().addElement(s);
		s.repaint();
	}
	/**
	 * Removes and repaints one shape without calling selectionChange; deselectAllSendChange and
	 * callers are responsible for the notification.
	 */
	public void deselectShape(LXShape s) {
		selection().remove(s);
		s.repaint();
	}
	/**
	 * Changes the vector only when the shape's current state differs from select, so repeated
	 * calls with the same flag do nothing.
	 */
	public void setShapeSelection(LXShape s, boolean select) {
		if (isShapeSelected(s)) {
			if (!select) {
				selection().remove(s);
				s.repaint();
			}
		} else if (select) {
			doSelectShape(s);
			s.repaint();
		}
	}
	/**
	 * Adds each shape in v that is not yet selected, keeping the current selection, and then sends
	 * one selectionChange for the whole batch instead of one per shape.
	 */
	public void selectShapes(Vector<LXShape> v) {
        Enumeration<LXShape>	en = v.elements();
        while (en.hasMoreElements()) {
			LXShape ns = en.nextElement();
			selectShape(ns);
		}
		selectionChange();
	}
	public void selectAll(LXTabContext context) {
		selectShapes(context.view().selectableObjects());
	}
	/**
	 * Makes the shape's layer current and shown, then selects it. A shape held directly by a layer
	 * is selected itself; any other container is cast to LXGroup, the shape is marked as that
	 * group's direct selection, and the group is selected. Earlier selections are kept, and the
	 * view scrolls to the bounds of the whole selection.
	 */
	public void selectIndividualShape(LXShape shape) {
		int sli=view().document().layers().indexOfLayer(shape.layer());
		view().document().layers().setCurrentIndexAndShow(sli);
		if (shape.container() instanceof LXLayer)
			selectShape(shape);
		else {
			LXGroup group = (LXGroup)shape.container();
			group.setDirectSelection(shape);
			selectShape(group);
		}
		selectionChange();
		view().scrollRectToVisible(LXGroup.boundsFromObjects(selection()));
	}
	/**
	 * Moves the selection by offset within the current layer and does nothing when the layer is
	 * empty. With a selection, the search starts from the last selected shape for a positive
	 * offset or the first for zero or negative, and the old selection is cleared. Without one, it
	 * starts from the layer's first object.
	 */
	public void selectNextObject(int offset) {
		LXLayer  layer = view().currentLayer();
		int clc = layer.objects().size();
		
		if (clc > 0) {
			LXShape lastSelectedShape=null;
			int sc=selectionCount();
			if (sc > 0) { // find the object to start searching from
				if (offset > 0)
					lastSelectedShape = selection().elementAt(sc-1);
				else
					lastSelectedShape = selection().elementAt(0);
				// The selection is cleared before the search, so when no next shape is found the
				// selection stays empty.
				resetSelection();
			} else { // start at the beginning of the list
				lastSelectedShape = layer.objects().elementAt(0);
			}
		
			// make sure we are not in a symbol.
			if (lastSelectedShape instanceof LXGroup) {
				// A group with a special object is replaced by that object, so the following
				// search runs inside the group through the group's own nextShapeAfterShape rather
				// than the layer's.
				if (((LXGroup)lastSelectedShape).specialObject() != null)
					lastSelectedShape =((LXGroup)lastSelectedShape).specialObject();
			}
		
			LXShape objectToSelect = null;
			if (lastSelectedShape != null) {
				if (lastSelectedShape.container() instanceof LXGroup)
					objectToSelect =  lastSelectedShape.container().nextShapeAfterShape(lastSelectedShape, offset, true);
				else
					objectToSelect =  layer.nextShapeAfterShape(lastSelectedShape, offset, true);
			} else
					objectToSelect =  layer.nextShapeAfterShape(lastSelectedShape, offset, true);
		
			// selectIndividualShape also switches to the shape's layer and scrolls to it.
			if (objectToSelect != null) {
				selectIndividualShape(objectToSelect);
			}
		}
	}
	/**
	 * Removes shapes from the end one at a time so each one repaints. Passing false lets a command
	 * delay the notification until it has built its new selection.
	 */
	public void deselectAllSendChange(boolean sc) {
		while (selection().size() > 0) {
			deselectShape(selection().lastElement());
		}
		if (sc)
			selectionChange();
	}
	/**
	 * Clears every shape in one step and repaints all views of the layers, rather than repainting
	 * shapes one by one, then notifies the frame.
	 */
	public void resetSelection() {
		selection().removeAllElements();
		view().document().layers().repaintViews();
		selectionChange();
	}
	/**
	 * Returns the shape's new state: true when the call selected it, false when it deselected it.
	 */
	public boolean toggleSelectionOfShape( LXShape s) {
		if (isShapeSelected( s)) {
			deselectShape(s);
			return false;
		}
		selectShape(s);
		return true;
	}
	/**
	 * Moves the selection in a section view. The property key depends on the section layer:
	 * "sdloc_fr" for front reversed, "sdloc_f" for front, "sdloc_sr" or "sdloc_s" otherwise. Old
	 * bounds are repainted before the move and new bounds after. These keys are not "dloc", so
	 * setWithSelectionProperty does not skip attached info or dimension fields here.
	 */
	public void offsetSelection(float x, float y, LXView v, LXSectionLayer sl) {
		repaintSelection(v, sl);
		if (sl.isFront()) {
			if (sl.isReversed())
				setWithSelectionProperty(new LXSelectionLocationProperty("sdloc_fr", x, y, 0, false));
			else
				setWithSelectionProperty(new LXSelectionLocationProperty("sdloc_f", x, y, 0, false));
		} else {
			if (sl.isReversed())
				setWithSelectionProperty(new LXSelectionLocationProperty("sdloc_sr", x, y, 0, false));
			else
				setWithSelectionProperty(new LXSelectionLocationProperty("sdloc_s", x, y, 0, false));
		}
		repaintSelection(v, sl);
	}
	/**
	 * Plan-view move. The "dloc" key makes setWithSelectionProperty skip fields that move with a
	 * selected owner, and the move is recorded as one undoable edit.
	 */
	public void offsetSelection(float x, float y) {
		setWithSelectionProperty(new LXSelectionLocationProperty("dloc", x, y, 0, false));
	}
	/**
	 * Center of the combined integer bounds of all selected shapes, or null when nothing is
	 * selected.
	 */
	public Point2D.Float centerOfSelection() {
		if (selection().size() > 0) {
			Rectangle br = LXGroup.boundsFromObjects(selection());
			return GraphicUtil.floatCenterOfRectangle(br);
		}
		return null;
	}
	/**
	 * Called when a shape is deleted so it leaves the selection; selectionChange is not sent here.
	 */
	public void removingShape( LXShape s) {
		setShapeSelection(s, false);
	}
	/**
	 * Because shapes are appended when selected, the last element is normally the most recently
	 * selected shape; null when the selection is empty.
	 */
	public LXShape	lastSelectedShape() {
		if (selection().size() > 0) {
			return selection().lastElement();
		}
		return null;
	}
	/**
	 * Each selected shape draws its own selection indication into g for view v.
	 */
	public void paintSelection( Graphics g, LXView v) {
        Enumeration<LXShape>	en = selection().elements();
        while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.drawSelectionIndication(g, v);
		}
	}
	public void repaintSelection() {
        Enumeration<LXShape>	en = selection().elements();
        while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.repaintAll();
		}
	}
	/**
	 * Repaints only each shape's bounds inside section layer sl, which offsetSelection calls
	 * before and after a move.
	 */
	public void repaintSelection(LXView v, LXSectionLayer sl) {
        Enumeration<LXShape>	en = selection().elements();
        while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			v.repaint(cs.boundsInSection(sl));
		}
	}
	/**
	 * Tells the frame whether anything is selected so it can enable commands, returns keyboard
	 * focus to the view, and drops any chosen path handle.
	 */
	public void selectionChange() {
		view().frame().selectionChange(selectionCount() > 0);
			view().requestFocusInWindow();
		selectedPathHandle = -1;
	}
	/**
	 * Lets each selected light find its nearby accessories and owned devices. The whole step is
	 * skipped when the frame property "disable_lights_move_devices" is exactly "y"; a missing or
	 * any other value enables it.
	 */
	public void findLightsNearbyAccessoriesAndOwnedDevices() {
		String pstr = view().frame().getProperty("disable_lights_move_devices");
		if (pstr == null || !pstr.equals("y")) {
	        Enumeration<LXShape>	en = selection().elements();
	        while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				if (cs instanceof LXLight)
					((LXLight)cs).findNearbyAccessoriesAndOwnedDevices();
			}
		}
	}
	/**
	 * Counterpart of findLightsNearbyAccessoriesAndOwnedDevices, using the same property check so
	 * find and reset always run or skip together.
	 */
	public void resetLightsNearbyAccessoriesAndOwnedDevices() {
		String pstr = view().frame().getProperty("disable_lights_move_devices");
		if (pstr == null || !pstr.equals("y")) {
	        Enumeration<LXShape>	en = selection().elements();
	        while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				if (cs instanceof LXLight)
					((LXLight)cs).resetNearbyAccessoriesAndOwnedDevices();
			}
		}
	}
	/**
	 * Builds one property for key by letting each selected shape contribute its value in turn. The
	 * loop stops as soon as the property reports multiple values, because later shapes cannot
	 * change that outcome. With nothing selected, a fresh property is returned with no key set.
	 */
	public LXSelectionProperty getSelectionPropertyForKey(String key) {
		LXSelectionProperty	rp = new LXSelectionProperty();
		if (selectionCount() > 0) {
			rp.setKey(key);
			boolean done=false;
	        Enumeration<LXShape>	en = selection().elements();
	        while (en.hasMoreElements() && !done) {
				LXShape cs = en.nextElement();
				cs.getSelectionProperty(rp);
				done = rp.hasMultipleValues();
			}
		}
		return rp;
	}
	/**
	 * Same early-stop merge as getSelectionPropertyForKey, over info properties gathered with
	 * getInfoProperty.
	 */
	public LXSelectionProperty getSelectionInfoPropertyForKey(String key) {
		LXSelectionInfoProperty	rp = new LXSelectionInfoProperty();
		if (selectionCount() > 0) {
			rp.setKey(key);
			boolean done=false;
	        Enumeration<LXShape>	en = selection().elements();
	        while (en.hasMoreElements() && !done) {
				LXShape cs = en.nextElement();
				cs.getInfoProperty(rp);
				done = rp.hasMultipleValues();
			}
		}
		return rp;
	}
	/**
	 * Same merge again, but through getAnyInfoProperty, returning the info-property type under the
	 * base return type.
	 */
	public LXSelectionProperty getAnySelectionInfoPropertyForKey(String key) {
		LXSelectionInfoProperty	rp = new LXSelectionInfoProperty();
		if (selectionCount() > 0) {
			rp.setKey(key);
			boolean done=false;
	        Enumeration<LXShape>	en = selection().elements();
	        while (en.hasMoreElements() && !done) {
				LXShape cs = en.nextElement();
				cs.getAnyInfoProperty(rp);
				done = rp.hasMultipleValues();
			}
		}
		return rp;
	}
	/**
	 * Applies sp to every selected shape as one undoable compound edit and marks the document as
	 * needing a save. Groups apply it to their members and add their own edits to the compound.
	 * Other shapes get an LXSelectionPropertyEdit, created before the shape is changed, and are
	 * then changed and repainted.
	 */
	public void setWithSelectionProperty(LXSelectionProperty sp) {

		LXCompoundSelectionEdit edit = new LXCompoundSelectionEdit(this);
		// Only a plain relative move gets the owner checks below; section moves and every other
		// key apply to every shape.
		boolean isDeltaLocation = sp.key().equals("dloc");
        Enumeration<LXShape>	en = selection().elements();
        while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (isDeltaLocation) {
				// don't offset info field if we are offseting the object also
				if (cs instanceof LXInfoTextField) {
					// An info field whose provider is also selected is skipped, because moving the
					// provider moves the field too and moving both would apply the offset twice.
					if (isShapeSelected((LXShape)(((LXInfoTextField)cs).infoProvider()))) {
						continue;
					}
				} else if (cs instanceof LXDimensionTextField) {
					// Same rule for a dimension label whose dimension line is selected.
					if (isShapeSelected((((LXDimensionTextField)cs).line()))) {
						continue;
					}
				}
			}

			if (cs instanceof LXGroup) ((LXGroup)cs).setWithSelectionProperty(sp, edit);
			else {
				edit.addEdit(new LXSelectionPropertyEdit(cs, sp));
				cs.setWithSelectionProperty(sp);
				cs.repaintAll();
			}
			
		}
		// The compound is closed before addEdit; if a compound edit is already open, this one
		// nests inside it.
		edit.end();
		addEdit(edit);
		view().frame().setWantsSave(true);
	}
	/**
	 * Like setWithSelectionProperty for info properties. Non-group shapes that cannot take info
	 * properties are skipped without an edit. It ends with selectionChange so the frame refreshes,
	 * and it does not mark the document for saving.
	 */
	public void setWithInfoProperty(LXSelectionInfoProperty sp) {
		LXCompoundSelectionEdit edit = new LXCompoundSelectionEdit(this);
        Enumeration<LXShape>	en = selection().elements();
        while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXGroup) {
				((LXGroup)cs).setWithInfoProperty(sp, edit);
			}
			else if (cs.canSetWithInfoProperty()) {	
				edit.addEdit(new LXInfoPropertyEdit(cs, sp));
				cs.setWithInfoProperty(sp);
				cs.repaintAll();
			}
		}
		edit.end();
		addEdit(edit);
		selectionChange();
	}
	/**
	 * Works on the given lights, not the selection. Each light adds its own edits to the shared
	 * compound, which is recorded as one undo step.
	 */
	public void setDeviceValueForKeyInVectorOfLights(String value, String key, Vector<LXLight> v) {
		LXCompoundSelectionEdit edit = new LXCompoundSelectionEdit(this);
		LXSelectionInfoProperty sp = new LXSelectionInfoProperty(key, value);
        Enumeration<LXLight>	en = v.elements();
        while (en.hasMoreElements()) {
			LXLight cs = en.nextElement();
			cs.setDeviceInfoProperty(sp, edit);
		}
		edit.end();
		addEdit(edit);
	}
	/**
	 * Turns a raw channel value into a percentage of the selected key entry's device channel
	 * range: (value - min) / (max - min) * 100. For example, min 0, max 255 and value 127.5 gives
	 * 50. An empty value gives 0. With no selected entry, device info or channel, or with max
	 * equal to min, the parsed raw value is returned unchanged. Traces are printed to standard
	 * output.
	 */
	public float getLevelForKeyDeviceChannelValue(String key, String value) {
		System.out.println("getLevelForKeyDeviceChannelValue k>"+key);
		
		if (CTStringUtil.isEmptyString( value)) return (float)0;
		float iv = XMLObject.safeParseFloat(value);
		LXKeyEntry ske = view().frame().document().key().selectedEntry();
		if (ske != null) {
			LXDeviceInfo di = ske.deviceInfo();
			if (di != null) {
				LXDeviceChannel dc = di.deviceChannelForKey(key);
				if (dc != null) {
					float mx = dc.max();
					float mn = dc.min();
					System.out.println(key+",  "+mx+" <> "+mn);

					// A zero range would divide by zero, so that case falls through and returns
					// the raw value.
					if (mx - mn != 0) {
						System.out.println(key+" => "+((iv - mn)/(mx - mn))*100);

						return ((iv - mn)/(mx - mn))*100;
					}
				}
			}
		}
		return iv;
	}
	/**
	 * Reads the selection's current level for a device key as a float, giving 0 when nothing is
	 * selected or no value exists. Some keys read a different property: "vbeam" reads "vbm_per"
	 * and "vbm_per" reads "iris_per". "color" is clamped so negatives give 0. When "color", "mpan"
	 * or "mtilt" has no value, control falls through to the general lookup with the same key.
	 */
	public float getLevelForDeviceKey(String key) {
		if (selectionCount() > 0) {
			// special cases for some keys
			if (key.equals("intensity")) {
				LXSelectionProperty sp = getSelectionPropertyForKey(key);
				if (sp != null && sp.value() != null)
					return XMLObject.safeParseFloat(sp.value());
				return 0;
			} else if (key.equals("vbeam")) {
				LXSelectionProperty sp = getSelectionPropertyForKey("vbm_per");
				if (sp != null && sp.value() != null) 
					return XMLObject.safeParseFloat(sp.value());
				return 0;
			} else if (key.equals("vbm_per")) {
				LXSelectionProperty sp = getSelectionPropertyForKey("iris_per");
				if (sp != null && sp.value() != null) 
					return XMLObject.safeParseFloat(sp.value());
				return 0;
			} else if (key.equals("color")) {
				LXSelectionProperty sp = getSelectionPropertyForKey("color");
				if (sp != null && sp.value() != null) {
					float lv = XMLObject.safeParseFloat(sp.value());
					// For example, a parsed color of -1 is reported as 0, while 3 is returned as
					// 3.
					if (lv >= (float)0) return lv;
					return (float)0;
				}
			} else if (key.equals("mpan")) {
				LXSelectionProperty sp = getSelectionPropertyForKey("mpan");
				if (sp != null && sp.value() != null) 
					return XMLObject.safeParseFloat(sp.value()); 
			} else if (key.equals("mtilt")) {
				LXSelectionProperty sp = getSelectionPropertyForKey("mtilt");
				if (sp != null && sp.value() != null)
					return XMLObject.safeParseFloat(sp.value());
			}
			// General case and fall-through target: the merged selection value for key itself.
			LXSelectionProperty sp = getSelectionPropertyForKey(key);
			if (sp != null && sp.value() != null) 
				return XMLObject.safeParseFloat(sp.value());
		}
		return 0;
	}
	/**
	 * Records and applies an info property for one shape that need not be selected; it neither
	 * repaints nor sends selectionChange.
	 */
	public void setInfoPropertyForShape(LXSelectionInfoProperty sip, LXShape shape) {
		addEdit(new LXInfoPropertyEdit(shape, sip));
		shape.setWithInfoProperty(sip);
	}
	
	public void addInfoTextFieldForKey(String key) {
        Enumeration<LXShape>	en = selection().elements();
        while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.addInfoTextFieldForKey(key);
		}
	}
	public void removeInfoTextFieldForKey(String key) {
        Enumeration<LXShape>	en = selection().elements();
        while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.removeInfoTextFieldForKey(key);
		}
	}
	/**
	 * Lets every selected shape merge its properties into sps; the flag tells each shape whether
	 * more than one shape is selected.
	 */
	public void addToInspectableProperties(LXSelectionProperties sps) {
		if (selectionCount() > 0) {
	        Enumeration<LXShape>	en = selection().elements();
	        while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				cs.addToInspectableProperties(sps, selectionCount() > 1);
	        }
		}
	}
	
	/**
	 * Same as addToInspectableProperties for info properties.
	 */
	public void addToInfoProperties(LXSelectionInfoProperties sps) {
		if (selectionCount() > 0) {
	        Enumeration<LXShape>	en = selection().elements();
	        while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				cs.addToInfoProperties(sps, selectionCount() > 1);
	        }
		}
	}
	/**
	 * Moves each selected shape one slot toward the front of its own layer. A sorted copy is
	 * walked from the front-most shape down, and a shape moves only when the slot above it holds
	 * an unselected shape. For example, with selected shapes at indices 3 and 4 of six, the shape
	 * at 4 moves to 5, then the shape at 3 moves to 4. The begin and end group operation calls
	 * bracket the reordering.
	 */
	public void bringForward() {
		int cp;

		if (selectionCount() > 0) {
			view().layerSelectionProvider().beginGroupOperation();
			Vector<LXShape> v = new Vector<LXShape>(selection());
			// The layer manager serves as the comparator, so the copy follows drawing order across
			// layers.
			Collections.sort(v, view().document().layers());
	        for (int i = v.size() - 1; i >= 0; i--) {
				LXShape cs = v.elementAt(i);
				LXLayer csl = cs.layer();
				cp = csl.indexOfShape(cs);
				// A selected shape just in front could not move, so this one stays behind it.
				if (cp < csl.objects().size()-1 && cp >= 0 && !v.contains(csl.objects().elementAt(cp + 1))) {
					csl.removeObject(cs);
					csl.addObject(cs, cp + 1);
				}
			}
			view().layerSelectionProvider().endGroupOperation();
		}
	}
	/**
	 * Moves each shape to the end of its layer's list in selection order, so the shape handled
	 * last ends up front-most. Shapes already at the end, or not found (index -1), are left alone.
	 */
	public void bringToFront() {
		int cp;

		if (selectionCount() > 0) {
			view().layerSelectionProvider().beginGroupOperation();
	        Enumeration<LXShape>	en = selection().elements();
	        while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				LXLayer csl = cs.layer();
				cp = csl.indexOfShape(cs);
				if (cp < csl.objects().size()-1 && cp >= 0) {
					csl.removeObject(cs);
					csl.addObject(cs);
				}
			}
			view().layerSelectionProvider().endGroupOperation();
		}
	}
	/**
	 * Mirror of bringForward: the copy is walked from the back-most shape up, and a shape moves
	 * down only when the slot below it holds an unselected shape.
	 */
	public void bringBackward() {
		int cp;

		if (selectionCount() > 0) {
			view().layerSelectionProvider().beginGroupOperation();
			Vector<LXShape> v = new Vector<LXShape>(selection());
			Collections.sort(v, view().document().layers());
	        for (int i = 0; i < v.size(); i++) {
				LXShape cs = v.elementAt(i);
				LXLayer csl = cs.layer();
				cp = csl.indexOfShape(cs);
				if (cp > 0 && !v.contains(csl.objects().elementAt(cp - 1))) {
					csl.removeObject(cs);
					csl.addObject(cs, cp - 1);
				}
			}
			view().layerSelectionProvider().endGroupOperation();
		}
	}
	/**
	 * Inserts each shape at index 0 in selection order, so the shape handled last ends up at the
	 * very back and the selected shapes end in reverse order.
	 */
	public void bringToBack() {
		int cp;

		if (selectionCount() > 0) {
			view().layerSelectionProvider().beginGroupOperation();
	        Enumeration<LXShape>	en = selection().elements();
	        while (en.hasMoreElements()) {
				LXShape cs = en.nextElement();
				LXLayer csl = cs.layer();
				cp = csl.indexOfShape(cs);
				if (cp > 0) {
					csl.removeObject(cs);
					csl.addObject(cs, 0);
				}
			}
			view().layerSelectionProvider().endGroupOperation();
		}
	}
	
	/**
	 * Asks the user for a target layer by name, defaulting to the first name in the list. A shape
	 * on an LXSectionLayer only has its planLayer reassigned; any other shape is removed from its
	 * layer and inserted at the back of the target. If the target layer is hidden, the selection
	 * is cleared because the moved shapes cannot be seen.
	 */
	public void sendToLayer() {
		LXLayer csl;
		int			   cp;
		if ((selectionCount() > 0)) {
			String[] klist = view().document().layers().arrayOfLayerNames();
			Object selectedValue = JOptionPane.showInputDialog (view().document().frame(), 
						"Choose Layer:", "Layer",
						JOptionPane.INFORMATION_MESSAGE, null,
						klist, klist[0]);
			// A cancelled dialog gives null and nothing moves; a name with no matching layer also
			// does nothing.
			if (selectedValue != null) {
				LXLayer moveToLayer = view().document().layers().layerForName((String)selectedValue);
				if (moveToLayer != null) {
					view().layerSelectionProvider().beginGroupOperation();
	        		Enumeration<LXShape>	en = selection().elements();
		        	while (en.hasMoreElements()) {
						LXShape cs = en.nextElement();
						csl = cs.layer();
						if (csl instanceof LXSectionLayer) {
							cs.planLayer = moveToLayer;
						} else {
							cp = csl.indexOfShape(cs);
							if (cp >= 0) {
								csl.removeObject(cs);
								moveToLayer.addObject(cs, 0);
							}
						}
					}
					view().layerSelectionProvider().endGroupOperation();
					if (!moveToLayer.show()) {
						resetSelection();
					}
				}
			}
		}
	}
	/**
	 * Lines up the selection on the average of the shapes' centers, horizontally or vertically, by
	 * moving each shape with a "dloc" offset. For example, centers at x 10, 20 and 60 give a mean
	 * of 30 and offsets of +20, +10 and -30. Unlike setWithSelectionProperty, this neither skips
	 * attached fields nor hands groups their own edit.
	 */
	public void alignObjects(boolean horiz) {
		Enumeration<LXShape>	en = selection().elements();

		double	 ctotal = 0;
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (horiz)
				ctotal += GraphicUtil.RectMidX(cs.bounds());
			else
				ctotal += GraphicUtil.RectMidY(cs.bounds());
		}
		// The sum is divided by the count to get the mean center used as the target line.
		ctotal /= selectionCount();
		LXCompoundSelectionEdit edit = new LXCompoundSelectionEdit(this);
		en = selection().elements();

		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			LXSelectionProperty sp;
			if (horiz) {
				sp = new LXSelectionLocationProperty("dloc",
								(float)(ctotal - GraphicUtil.RectMidX(cs.bounds())), (float)0, 0, false);
			} else {
				sp = new LXSelectionLocationProperty("dloc",
								(float)0, (float)(ctotal - GraphicUtil.RectMidY(cs.bounds())), 0, false);
			}
			edit.addEdit(new LXSelectionPropertyEdit(cs, sp));
			cs.setWithSelectionProperty(sp);
		}
		edit.end();
		addEdit(edit);
		view().frame().setWantsSave(true);
	}
	/**
	 * Works only with three or more shapes selected and asks for a spacing, whose prompt says
	 * blank means even spacing. The string is parsed with the document's units; a cancelled prompt
	 * leaves everything unchanged.
	 */
	public void distributeObjects(int how) {
		if (selectionCount() > 2) {
			String dstr=JOptionPane.showInputDialog(view().frame(),
								"Spacing distance or blank to distribute evenly.",
								"");
			if (dstr != null) {
				double distance = view().document().world().floatWithUnitsString(dstr);
				distributeObjects(how, distance);
			}
		}
	}
	/**
	 * Spaces the shapes by their location points, sorted left to right when how is 0 (comparator
	 * key "l") or otherwise by key "b" along y. A distance of 0 means even spacing: the first and
	 * last shapes stay put and the step is span / (n - 1). Any other distance places every shape
	 * after the first at first + k * distance, including the last one.
	 */
	public void distributeObjects(int how, double distance) {
		Vector<LXShape> sobjs = new Vector<LXShape>();
		// Collections.copy needs a destination at least as long as the source, so the vector is
		// sized first.
		sobjs.setSize(selection().size());
		Collections.copy(sobjs, selection());		
		if (how == 0)  
			Collections.sort(sobjs, new LXBasicShapeSortComparator("l"));
		else
			Collections.sort(sobjs, new LXBasicShapeSortComparator("b"));
		Point2D.Float start = sobjs.firstElement().location();

		double c, d = distance;
		// For example, x locations 0, 7, 30 and 60 with distance 0 give sc = 3 and a step of 20,
		// so the middle shapes go to 20 and 40 and the loop stops before the last shape at 60.
		boolean spaceEvenly = (d == 0);
		int sc = sobjs.size();
		// When even spacing is used, the reduced count also keeps the loop from moving the last
		// shape. With a fixed distance of 15 and the same four shapes, they go to 15, 30 and 45.
		if (spaceEvenly) sc--;

		if (how == 0) {
			if (spaceEvenly) {
				d = (sobjs.lastElement().location().x - start.x)/sc;
			}
			c = (double)(start.x)+d;
		} else {
			if (spaceEvenly) {
				d = (sobjs.lastElement().location().y - start.y)/sc;
			}
			c = (double)(start.y)+d;
		}
		LXCompoundSelectionEdit edit = new LXCompoundSelectionEdit(this);

		// now go through and space them out, starting with the second object
		for (int i=1; i < sc; i++) {
			// Each offset is target minus current location, and the target then advances by one
			// step.
			LXShape	dshape = sobjs.elementAt(i);
			Point2D.Float dloc = dshape.location();
			LXSelectionProperty sp;
			if (how == 0) {
				sp = new LXSelectionLocationProperty("dloc",
								(float)(c - dloc.x), (float)0, 0, false);
			} else {
				sp = new LXSelectionLocationProperty("dloc",
							(float)0, (float)(c - dloc.y), 0, false);
			}
			edit.addEdit(new LXSelectionPropertyEdit(dshape, sp));
			dshape.setWithSelectionProperty(sp);
			c = c + d;
		}
		edit.end();
		addEdit(edit);
		view().frame().setWantsSave(true);
	}
	/**
	 * Each selected shape adjusts its own location through cleanUpLocation; no undo edit is
	 * recorded.
	 */
	public void cleanup() {
        Enumeration<LXShape>	en = selection().elements();
        while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cs.cleanUpLocation();
		}
	}

	/**
	 * Rotates each selected light toward its focus, with every rotation added to one compound
	 * edit. The rotation runs between the find and reset calls for nearby accessories and owned
	 * devices, so the disable_lights_move_devices property also affects this command.
	 */
	public void rotateToFocus()
	{
		LXShape cs;
		LXCompoundSelectionEdit edit = new LXCompoundSelectionEdit(this);
		findLightsNearbyAccessoriesAndOwnedDevices();

        Enumeration<LXShape>	en = selection().elements();
        while (en.hasMoreElements()) {
			cs = en.nextElement();
			if (cs instanceof LXLight) ((LXLight)cs).rotateToFocus(edit);
		}
		resetLightsNearbyAccessoriesAndOwnedDevices();
		edit.end();
		addEdit(edit);
		selectionChange();
	}
	/**
	 * Groups the selection on the current layer. The selection is copied and cleared, an LXGroup
	 * is built from the copy and added to the current layer, and then each member is removed from
	 * the layer it reports. Layer edits are prepared before each change so undo can restore them.
	 * The new group is not selected.
	 */
	public void group()	{
		LXGroup	ng;
		LXLayer	csl;
		Vector<LXShape> v = new Vector<LXShape>(selection());
		deselectAllSendChange(true);
		// remove all from current layer and put into new group
		beginCompoundEditIfNeeded();
		csl = view().document().layers().currentLayer();
		// The group is built before the members are removed, so it is given the shapes while they
		// are still in place.
		ng = new LXGroup(csl, v);
		addEdit(csl.prepareLayerEdit());
		csl.addObject(ng);
        Enumeration<LXShape>	en = ng.objects().elements();
        while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			// A member's layer can differ from the current layer, so each removal uses the layer
			// the member itself reports.
			csl = cs.layer();
			addEdit(cs.layer().prepareLayerEdit());
			csl.beginGroupOperation();
			csl.removeObject(cs);
			csl.endGroupOperation();
		}
		if (inCompoundEdit())
			endCompoundEdit();
	}
	/**
	 * Ungroups every selected LXGroup and ignores other shapes. The compound edit opens only when
	 * the first group is found, so a selection without groups records nothing. The freed members
	 * are not selected.
	 */
	public void ungroup()
	{
		Vector<LXShape> v = new Vector<LXShape>(selection());
		deselectAllSendChange(true);
        Enumeration<LXShape>	en = v.elements();
        while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXGroup) {
				beginCompoundEditIfNeeded();
				addEdit(cs.layer().prepareLayerEdit());
				((LXGroup)cs).ungroup();
			}
		}
		if (inCompoundEdit())
			endCompoundEdit();
	}
	/**
	 * Locking goes through the selection property path, so it is undoable and marks the document
	 * for saving.
	 */
	public void lockSelection() {
		setWithSelectionProperty(new LXSelectionProperty("locked", "y"));
	}
	public void unlockSelection() {
		setWithSelectionProperty(new LXSelectionProperty("locked", "n"));
	}
	/**
	 * Ends cropping on each selected image; other shapes are ignored.
	 */
	public void resetCropping() {
        Enumeration<LXShape>	en = selection().elements();
        while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXImage) {
				((LXImage)cs).endCropping();
			}
		}
	}

	/**
	 * Gives a beam to every "hang" light in the selection that lacks one. With a shared OSC
	 * interface, each new beam adds intensity 100 for the light's intensity channel to one batch,
	 * which is sent once with undo at the end. Without that interface, the beams are only created.
	 */
	public void createBeams() {
		Vector<LXLight> lts = new Vector<LXLight>();
		// Lights inside groups or positions may also be collected here, depending on
		// addLightsToVectorFromVector; only the resulting list is used.
		LXLayer.addLightsToVectorFromVector(lts, selection(), "hang", false);
			
		if (lts.size() > 0) {

			if (LXOSCInterface.hasSharedInterface())
				LXOSCInterface.sharedOSCInterface().beginCollectingChannelsWithUndo(undoManager());

        	Enumeration<LXLight>	en = lts.elements();
        	while (en.hasMoreElements()) {
            	LXLight cl = en.nextElement();
            	if (cl.beam() == null) {
                	cl.createBeam();
    				if (LXOSCInterface.hasSharedInterface())
						LXOSCInterface.sharedOSCInterface().addChannelLevel(cl.channelStringForKey("intensity"), 100, 0, undoManager());
            	}
        	}
    		if (LXOSCInterface.hasSharedInterface())
				LXOSCInterface.sharedOSCInterface().endCollectingChannelsAndSendCommandWithUndo(view().document().layers(), undoManager());
		}
	}

	/**
	 * Sets an intensity level on the selection in two passes. The first pass collects channel
	 * strings into a private LXOSCInterface that only serves as a list, with no undo. The second
	 * pass sets the level for each collected channel in the layer manager, wrapped in a shared OSC
	 * batch when one exists. Lights and channel text fields use their intensity channel, and a
	 * beam uses its light's; other shapes are ignored.
	 */
	public void setLevelOfSelectedLights(float lv) {
		String	cstr;
		int		cstype;
		// This collector is never sent; only its channels() list is read after the loop.
		LXOSCInterface channelCollector = new LXOSCInterface();
		channelCollector.beginCollectingChannelsWithUndo(null);

        Enumeration<LXShape>	en = selection().elements();
        cstr = null;
        cstype = 0;
        while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			cstype = 0;
			if (cs instanceof LXLight) cstype = 1;
			else if (cs instanceof LXChannelTextField) cstype = 2;
			// if it is a light then use the light string
			// if it is a channeltextfield then take the channel from it.
			if (cstype > 0) {
				// A channel text field also stores the level directly in its _level field.
				if (cstype == 1) cstr = ((LXLight)cs).channelStringForKey("intensity");
				else {
					cstr = ((LXChannelTextField)cs).channelStringForKey("intensity");
					((LXChannelTextField)cs)._level = lv;
				}
				if (cstr == null || CTStringUtil.isEmptyString(cstr)) {
					// a light without a channel
					if (cstype == 1) { // a light with a beam width has its beam set directly
						// A light with no channel but a beam width drives its beam directly: level
						// 0 removes the beam, and any other level creates it and sets it to lv /
						// 100, so 75 becomes 0.75.
						if (((LXLight)cs).beamWidth() > (float)0) {
							if (lv == (float)0) { // remove the beam
								((LXLight)cs).setBeam(null);
								continue;
							} else {
								((LXLight)cs).createBeam();
								((LXLight)cs).beam().setLevel(lv/(float)100);
								continue;
							}
						}

						// a single channel device uses its only channel
						LXDeviceInfo di = ((LXLight)cs).keyEntry().deviceInfo();
						// Otherwise a light whose device has exactly one channel contributes the
						// first entry of arrayOfChannels; other channel-less lights and channel
						// text fields are skipped.
						if (di != null && di.deviceChannels().numberOfChannels() == 1)
							channelCollector.addChannelLevel(((LXLight)cs).arrayOfChannels().elementAt(0), lv, 0, null);
					}
					continue;
				}
			} else if (cs instanceof LXBeam){
				cstr = ((LXBeam)cs).light().channelStringForKey("intensity");
				if (cstr == null || CTStringUtil.isEmptyString(cstr)) {
					continue;
				}
			} else continue;
			
			// Reached only for shapes that have a usable channel string.
			channelCollector.addChannelLevel(cstr, lv, 0, null);

        }
		LXLayerManager lm = view().document().layers();
		
		if (LXOSCInterface.hasSharedInterface())
			LXOSCInterface.sharedOSCInterface().beginCollectingChannelsWithUndo(undoManager());

        Enumeration<LXOSCChannelLevel>	enn = channelCollector.channels().elements();
        while (enn.hasMoreElements()) {
			LXOSCChannelLevel cchlv = enn.nextElement();
			lm.setLevelForChannel(lv, cchlv.channel());
        }

    	if (LXOSCInterface.hasSharedInterface())
			LXOSCInterface.sharedOSCInterface().endCollectingChannelsAndSendCommandWithUndo(view().document().layers(), undoManager());

		// Beams shown in auxiliary windows are refreshed after the levels change.
		view().document().updateBeamsInAuxWindows();
	}
	
	/**
	 * Same two-pass scheme as setLevelOfSelectedLights for any channel key, but only for selected
	 * lights that have a channel for that key.
	 */
	public void setDeviceLevelForKey(float level, String key) {
		String	cstr;
		LXOSCInterface channelCollector = new LXOSCInterface();
		channelCollector.beginCollectingChannelsWithUndo(null);

        Enumeration<LXShape>	en = selection().elements();
        cstr = null;
        while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs instanceof LXLight) {
				cstr = ((LXLight)cs).channelStringForKey(key);
				if (cstr == null || CTStringUtil.isEmptyString(cstr)) continue;
			} else continue;
			
			channelCollector.addChannelLevel(cstr, level, 0, null);
        }
		LXLayerManager lm = view().document().layers();
		
		if (LXOSCInterface.hasSharedInterface())
			LXOSCInterface.sharedOSCInterface().beginCollectingChannelsWithUndo(undoManager());
		
        Enumeration<LXOSCChannelLevel>	enn = channelCollector.channels().elements();
        while (enn.hasMoreElements()) {
			LXOSCChannelLevel cchlv = enn.nextElement();
			lm.setLevelForChannel(level, cchlv.channel());
        }

		if (LXOSCInterface.hasSharedInterface())
			LXOSCInterface.sharedOSCInterface().endCollectingChannelsAndSendCommandWithUndo(view().document().layers(), undoManager());

		view().document().updateBeamsInAuxWindows();
	}


	/**
	 * Collects the positions in the selection and has each one update its lights.
	 */
	public void updateNumbering() {
		Vector<LXPosition>	pv = new Vector<LXPosition>();
		LXLayer.addPositionsToVectorFromVector(pv, selection(), false);
	
		if (pv.size() > 0) {
        	Enumeration<LXPosition>	en = pv.elements();
        	while (en.hasMoreElements()) {
            	LXPosition cp = en.nextElement();
            	cp.updateLights();
        	}
		}
	}
	/**
	 * Same collection as updateNumbering, calling cleanupLights on each position instead.
	 */
	public void cleanupPositionsLights() {
		Vector<LXPosition>	pv = new Vector<LXPosition>();
		LXLayer.addPositionsToVectorFromVector(pv, selection(), false);
	
		if (pv.size() > 0) {
        	Enumeration<LXPosition>	en = pv.elements();
        	while (en.hasMoreElements()) {
            	LXPosition cp = en.nextElement();
            	cp.cleanupLights();
        	}
		}
	}
	

	/**
	 * With exactly one shape selected and it is a light, a dialog offers two choices: the first
	 * stores that light's visible fields as the defaults, and the second stores both fields and
	 * their locations. A cancelled dialog changes nothing. With any other selection count the
	 * default fields are reset; a single non-light does nothing.
	 */
	public void setDefaultVisibleInfoFields() {
		if (selectionCount() == 1) {
			LXShape s = selection().elementAt(0);
			if (s instanceof LXLight) {
				String[] klist = new String[2];
				klist[0] = "Default Visible Fields";
				klist[1] = "Visible Fields and Locations";
				Object selectedValue = JOptionPane.showInputDialog (view().frame(), 
							"Set Info Field Defaults", "Set Info Field Defaults",
							JOptionPane.INFORMATION_MESSAGE, null,
							klist, klist[0]);
				if (selectedValue != null) {
					if (selectedValue.equals(klist[0])) {
						view().document().defaultFields().setDefaultFieldsWithLight((LXLight)s);
					} else {
						view().document().defaultFields().setDefaultFieldsWithLight((LXLight)s);
						view().document().defaultFields().setDefaultLocationsWithLight((LXLight)s);
					}
				}
			}
		} else {
			view().document().defaultFields().resetFields();
		}
	}

	/**
	 * Replaces the selection with the info fields for key belonging to the selected shapes; the
	 * original shapes are dropped.
	 */
	public void selectInfoFieldsForKey(String key) {
		if (selectionCount() > 0) {
			Vector<LXShape> toselect = new Vector<LXShape>();
        	Enumeration<LXShape>	en = selection().elements();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	cs.addInfoFieldForKeyToVector(key, toselect);
        	}
        	// Clearing first repaints all views, because setSelection alone repaints only the
        	// view.
        	resetSelection();
        	setSelection(toselect);
		}
	}
	/**
	 * Replaces the selection with the lines each selected shape's layer reports as adjacent to it;
	 * the original shapes are dropped.
	 */
	public void selectConnectedLines() {
		Vector<LXShape> nsarr = new Vector<LXShape>();
        Enumeration<LXShape>	en = selection().elements();
        while (en.hasMoreElements()) {
            LXShape cs = en.nextElement();
            cs.layer().addLinesToListIfAdjacentTo(nsarr, cs);
        }
        setSelection(nsarr);
	}
	/**
	 * Keeps every selected shape and adds the lights of any selected position. A light that was
	 * already selected and also belongs to a selected position ends up in the vector twice.
	 */
	public void selectPositionsLights() {
		Vector<LXShape> nsarr = new Vector<LXShape>();
        Enumeration<LXShape>	en = selection().elements();
        while (en.hasMoreElements()) {
            LXShape cs = en.nextElement();
            nsarr.add(cs);
            if (cs instanceof LXPosition) {
            	nsarr.addAll(((LXPosition)cs).listOfLights());
			} 

        }
        setSelection(nsarr);
	}
	/**
	 * The lights are copied into a Vector<LXShape> because a Vector<LXLight> cannot be passed
	 * where a Vector<LXShape> is expected.
	 */
	public void selectLightsWithKeyID(String keyid) {
		Vector<LXLight> lv = new Vector<LXLight>();
		view().document().layers().addSelectableLightsToVectorForKeyID(lv, keyid);
		
		Vector<LXShape> sv = new Vector<LXShape>();
        Enumeration<LXLight>	en = lv.elements();
        while (en.hasMoreElements()) {
            LXLight cl = en.nextElement();
			sv.add(cl);
		}
		
		setSelection(sv);
	}
	public void selectLightsMatchingString(String findstr) {
		Vector<LXLight> lv = new Vector<LXLight>();
		view().document().layers().addSelectableLightsToVectorForString(lv,findstr);
		
		Vector<LXShape> sv = new Vector<LXShape>();
        Enumeration<LXLight>	en = lv.elements();
        while (en.hasMoreElements()) {
            LXLight cl = en.nextElement();
			sv.add(cl);
		}
		
		setSelection(sv);
	}
	
	/**
	 * Unlike selectInfoFieldsForKey, this searches every layer in the document, not only the
	 * current selection.
	 */
	public void selectAllInfoFieldsForKey(String key) {
		Vector<LXShape> toselect = new Vector<LXShape>();
		view().document().layers().addInfoFieldForKeyToVector(key, toselect);
        resetSelection();
        setSelection(toselect);
	}
	
	/**
	 * Each selected light puts the info field for key back at its default location; other shapes
	 * are ignored.
	 */
	public void resetInfoFieldLocationOfSelectedForKey(String key) {
		if (selectionCount() > 0) {
        	Enumeration<LXShape>	en = selection().elements();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	if (cs instanceof LXLight) {
            		((LXLight)cs).resetInfoLocation(key);
            	}
        	}
		}
	}

	/**
	 * Needs exactly one selected shape. The shared locations manager is cleared first so the copy
	 * holds only this shape's locations.
	 */
	public void copyInfoLocations() {
		if (selectionCount() == 1) {
			LXShape s = selection().elementAt(0);
			// Without this reset, locations from an earlier copy could remain for keys the current
			// shape does not set.
			LXInfoLocationsManager.sharedInfoLocationsManager().resetLocations();
			s.copyLocationsTo(LXInfoLocationsManager.sharedInfoLocationsManager());
		}
	}

	public void pasteInfoLocations() {
		if (selectionCount() > 0) {
        	Enumeration<LXShape>	en = selection().elements();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	cs.pasteLocationsFrom(LXInfoLocationsManager.sharedInfoLocationsManager());
        	}
		}
	}

	public void resetInfoLocations() {
		if (selectionCount() > 0) {
        	Enumeration<LXShape>	en = selection().elements();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	cs.resetInfoLocations();
        	}
		}
	}

	/**
	 * Copies focus info into the shared store from the first light or group whose copy reports
	 * success, and stops there.
	 */
	public void copyFocusInfo() {
		if (selectionCount() > 0) {
        	Enumeration<LXShape>	en = selection().elements();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	if (cs instanceof LXLight) {
					if (((LXLight)cs).copyFocusInfoTo(LXFocusInfo.sharedFocusInfo()))
						break;
            	} else if (cs instanceof LXGroup) {
					if (((LXGroup)cs).copyFocusInfoTo(LXFocusInfo.sharedFocusInfo()))
						break;
				}
        	}
		}
	}

	public void pasteFocusInfo() {
		if (selectionCount() > 0) {
        	Enumeration<LXShape>	en = selection().elements();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	if (cs instanceof LXLight) {
                	((LXLight)cs).pasteFocusInfoFrom(LXFocusInfo.sharedFocusInfo());
            	} else if (cs instanceof LXGroup) {
					((LXGroup)cs).pasteFocusInfoFrom(LXFocusInfo.sharedFocusInfo());
				}
        	}
    		selectionChange();
		}
	}
	public void pasteFocusInfoDelta(int how) {
		if (selectionCount() > 0) {
        	Enumeration<LXShape>	en = selection().elements();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	if (cs instanceof LXLight) {
                	((LXLight)cs).pasteFocusInfoDelta(LXFocusInfo.sharedFocusInfo(), how);
            	} else if (cs instanceof LXGroup) {
					((LXGroup)cs).pasteFocusInfoDelta(LXFocusInfo.sharedFocusInfo(), how);
				}
        	}
    		selectionChange();
		}
	}

	/**
	 * Pastes focus to each light or group after offsetting the shared focus with the inspector's
	 * values in ruler units. The offset is applied again before every paste, so any change it
	 * makes builds up across shapes. The saved focus x and y are restored at the end, leaving the
	 * shared focus as it was.
	 */
	public void pasteFocusInfoWithOffset() {
		if (selectionCount() > 0) {
        	Enumeration<LXShape>	en = selection().elements();
        	// Saved so the shared focus can be restored after the loop.
        	String	saveFocusX = LXFocusInfo.sharedFocusInfo().focusX();
        	String	saveFocusY =LXFocusInfo.sharedFocusInfo().focusY();
        	boolean wasset=false;
        	LXInspectorPanel clousseau = view().frame().inspector();
        	String units = view().frame().document().world().rulerUnits();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	if (cs instanceof LXLight) {                	
            		LXFocusInfo.sharedFocusInfo().offsetUsingInspector(clousseau, units);
                	((LXLight)cs).pasteFocusInfoFrom(LXFocusInfo.sharedFocusInfo());
                	wasset = true;
            	} else if (cs instanceof LXGroup) {
            		LXFocusInfo.sharedFocusInfo().offsetUsingInspector(clousseau, units);
					((LXGroup)cs).pasteFocusInfoFrom(LXFocusInfo.sharedFocusInfo());
					wasset = true;
				}
        	}
        	if (wasset) selectionChange();
        	// The restore runs even when nothing was pasted.
        	LXFocusInfo.sharedFocusInfo().setFocusX(saveFocusX);
        	LXFocusInfo.sharedFocusInfo().setFocusY(saveFocusY);
    		
		}
	}
	
	/**
	 * With a selection, reads the merged "font" property and opens the shared chooser only when
	 * that property has a response; OK applies the chosen font through setWithSelectionProperty,
	 * which makes it undoable. With nothing selected, the chooser sets the inspector's default
	 * font instead.
	 */
	public void chooseFont() {
		if (selectionCount() > 0) {
			LXSelectionProperty sp = getSelectionPropertyForKey("font");
			if (sp.hasResponse()) {
				LXFontChooserDialog chooser = LXFontChooserDialog.sharedFontChooser(view().frame());
				chooser.chooseFont(sp.value());
				if (chooser.dismissedWithOK()) {
					sp.setValue(chooser.getChosenFontPropertyString());
					setWithSelectionProperty(sp);
				}
			}
		} else {
			LXInspectorPanel clouseau = view().frame().inspector();
			LXFontChooserDialog chooser = LXFontChooserDialog.sharedFontChooser(view().frame());
			chooser.chooseFont(clouseau.font());
			if (chooser.dismissedWithOK()) {
				clouseau.setFont(chooser.getChosenFont());
			}
		}

	}
	/**
	 * Changes the field style of selected info text fields. A field whose provider is a light
	 * changes that key's style across the document through the layer manager, which records into
	 * the compound edit. A field whose provider is a position changes only itself and records no
	 * edit.
	 */
	public void changeFieldStyle(int fs) {
		if (selectionCount() > 0) {
			LXCompoundSelectionEdit	edit = new LXCompoundSelectionEdit(this);
        	Enumeration<LXShape>	en = selection().elements();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	if (cs instanceof LXInfoTextField) {
            		LXInfoTextField	citf = (LXInfoTextField)cs;
            		if (citf.infoProvider() instanceof LXLight)
            			view().document().layers().changeFieldStyleForKey(fs, citf.key(), edit);
            		else if (citf.infoProvider() instanceof LXPosition) {
            			citf.setFieldStyle(fs);
            		}
            	}
        	}
    		edit.end();
    		addEdit(edit);
		}
	}
	public UndoManager undoManager() {
		return _undomanager;
	}
	/**
	 * UndoManager.undo throws CannotUndoException when there is nothing to undo, so this relies on
	 * the frame's status flags to enable the command only when canUndo is true.
	 */
	public void undo() {
		undoManager().undo();
		view().frame().setUndoStatus(undoManager().canUndo(), undoManager().canRedo());
	}
	/**
	 * UndoManager.redo likewise throws when nothing can be redone; the frame status is refreshed
	 * afterwards.
	 */
	public void redo() {
		undoManager().redo();
		view().frame().setUndoStatus(undoManager().canUndo(), undoManager().canRedo());
	}
	/**
	 * True while a compound edit is open.
	 */
	public boolean inCompoundEdit() {
		return _compoundedit;
	}
	/**
	 * Leaves an already open compound edit in place so the caller's edits join it.
	 */
	public void beginCompoundEditIfNeeded() {
		if (!_compoundedit)
			beginCompoundEdit();
	}
	/**
	 * An open compound edit is closed and recorded first, so compound edits never nest and the
	 * earlier one becomes its own undo step.
	 */
	public void beginCompoundEdit() {
		if (_compoundedit) endCompoundEdit();
			_edit = new CompoundEdit();
		_compoundedit = true;

	}
	public void endCompoundEdit() {
		// The flag is cleared before addEdit so the finished compound goes to the undo manager and
		// is not added into itself.
		_compoundedit = false;
		if (_edit instanceof CompoundEdit) {
			((CompoundEdit)_edit).end();
			addEdit(_edit);
		}
	}
	/**
	 * Routes an edit. Inside a compound edit it is added there regardless of canUndo; otherwise it
	 * reaches the undo manager only when it can be undone. A null edit discards the whole undo
	 * history. The frame's undo status is refreshed in every case.
	 */
	public void addEdit(AbstractUndoableEdit edit) {
		if (edit != null) {
			if (inCompoundEdit()) {
				((CompoundEdit)_edit).addEdit(edit);
			} else {
				if (edit.canUndo())
					undoManager().addEdit(edit);
			}
		} else {
		    undoManager().discardAllEdits();
		}
		view().frame().setUndoStatus(undoManager().canUndo(), undoManager().canRedo());
	}
        
    /**
     * Same routing as addEdit for any UndoableEdit.
     */
    public void addDocumentEdit(UndoableEdit edit) {
        if (edit != null) {
            if (inCompoundEdit()) {
                ((CompoundEdit)_edit).addEdit(edit);
            } else {
                if (edit.canUndo()) {
                    undoManager().addEdit(edit);
                }
            }
        } else {
            undoManager().discardAllEdits();
        }
        view().frame().setUndoStatus(undoManager().canUndo(), undoManager().canRedo());
    }

	/**
	 * Builds an "lx_clip" XML tree. A "shapes" child holds every pastable selected shape in layer
	 * order, and a "key" child holds each distinct key entry referenced by the copied lights and
	 * groups. When one group with a direct selection is selected, only its special object is
	 * copied. Returns null when nothing is selected.
	 */
	public XMLObject	copySelection() {
        if (selectionCount() > 0) {
			// XXX here, which group objects should be copied: just the shape or the group?
			XMLObject mroot = new XMLObject("lx_clip");
			XMLObject root = mroot.addChild("shapes");
			// this must be done in layer order, or the pasted items will be out of order
			Vector<LXShape> to_copy = selection();
			// The special-object case uses a fresh vector, so only then does the sort below leave
			// the live selection alone.
			if (selectionCount() == 1) {
				// pick the top symbol object and only to that one.
				LXShape sobj = selection().elementAt(0);
				if (sobj instanceof LXGroup && ((LXGroup)sobj).hasDirectSelection()) {
					to_copy = new Vector<LXShape>();
					to_copy.add(((LXGroup)sobj).specialObject());
				}
			}
			// Otherwise to_copy is the live selection itself, and this sort reorders the selection
			// in place into layer order.
			Collections.sort(to_copy, view().document().layers());
	        Enumeration<LXShape>	en = to_copy.elements();
			Vector<LXKeyEntry>	kev = new Vector<LXKeyEntry>();
	        while (en.hasMoreElements()) {
	            LXShape cs = en.nextElement();
	            if (cs.isPastable()) {
    		        XMLObject csxo = cs.xmlobject();
			        if (csxo != null)  root.adoptChild(csxo);
			        // add any key entries referenced by selected groups and lights
			        if (cs instanceof LXLight) {
						LXKeyEntry cske = ((LXLight)cs).keyEntry();
						// The contains check keeps a key entry used by several lights from being
						// written more than once.
						if (!kev.contains(cske)) kev.addElement(cske);
			        } else if (cs instanceof LXGroup) {
						((LXGroup)cs).addKeyEntriesToVector(kev);
			        }
	            }
	        }
			// The root is returned whether or not a "key" child was added.
			if (kev.size() > 0) {
				XMLObject kroot = mroot.addChild("key");
				Enumeration<LXKeyEntry> ken = kev.elements();
				while (ken.hasMoreElements()) {
					LXKeyEntry nke = ken.nextElement();
					kroot.adoptChild(nke.xmlobject());
				}
				return mroot;
			}
			return mroot;
        }
        return null;
    }

	/**
	 * Moves the selection by the inspector's multi-copy offset as one undoable "dloc" move.
	 */
	public void moveSelection() {
        Point2D.Float offset = view().frame().inspector().multiOffset();
		offsetSelection((float)offset.getX(), (float)offset.getY());
	}
	/**
	 * Makes the inspector's number of copies of every pastable selected shape, in layer order.
	 * Copy k is placed at k times the offset, so an offset of (10, 5) with three copies puts the
	 * clones at (10, 5), (20, 10) and (30, 15). All additions share one compound edit. The clones
	 * are finished after the compound closes and then become the selection.
	 */
	public void duplicateSelection() {
		LXShape	ds, cs;
		LXLayer	csl;
		Vector<LXShape> v = new Vector<LXShape>(selection());
		Vector<LXShape> toselect = new Vector<LXShape>();
		deselectAllSendChange(true);
		Collections.sort(v, view().document().layers());
		beginCompoundEdit();

        Point2D.Float offset = view().frame().inspector().multiOffset();
        float decx = (float)offset.getX(), decy = (float)offset.getY();

        int copies = view().frame().inspector().multiCopies();
        int	number=0;

        // Each pass clones the original shapes, not the previous copies, and the offset grows
        // after each pass.
        for (int i=0; i < copies; ++i) {
        Enumeration<LXShape>	en = v.elements();
        	while (en.hasMoreElements()) {
            	cs = en.nextElement();
            	if (cs.isPastable()) {
            		// willBeDuplicated runs once per original on the first pass; the number it
            		// returns is passed through wasDuplicated from clone to clone.
            		if (i == 0)
            			number = cs.willBeDuplicated();
	            	csl = cs.layer();
	            	// The layer state is captured before the clone is added so undo can remove it.
	            	addEdit(csl.prepareLayerEdit());
            		try {
                		// A shape that cannot be cloned is skipped silently.
                		ds = (LXShape)cs.clone();
                		csl.addObject(ds);
						ds.offsetAbsoluteLocation(decx, decy, true);
            			number = ds.wasDuplicated(true, number);
                		toselect.add(ds);
            		} catch (CloneNotSupportedException e) {
            		}
        		}
        	}
        	decx += (float)offset.getX();
        	decy += (float)offset.getY();
        }
		if (inCompoundEdit())
			endCompoundEdit();
        // finishDuplication runs only after every clone exists and the compound edit is closed.
        Enumeration<LXShape>	en = toselect.elements();
        while (en.hasMoreElements()) {
            cs = en.nextElement();
            cs.finishDuplication();
        }
        setSelection(toselect);
	}
	/**
	 * Adds one mirrored clone of each pastable selected shape next to its original and selects the
	 * clones. Position updates in the view are turned off while the clones are added and mirrored,
	 * and turned back on before the compound edit closes.
	 */
	public void mirrorSelection(boolean leftright) {
		LXShape	ds, cs;
		LXLayer	csl;
		Vector<LXShape> v = new Vector<LXShape>(selection());
		Vector<LXShape> toselect = new Vector<LXShape>();
		deselectAllSendChange(true);
		Collections.sort(v, view().document().layers());
		beginCompoundEdit();
        Enumeration<LXShape>	en = v.elements();

		view().setAllowPositionUpdates(false);
        while (en.hasMoreElements()) {
            cs = en.nextElement();
            if (cs.isPastable()) {
				csl = cs.layer();
				addEdit(csl.prepareLayerEdit());
				try {
					ds = (LXShape)cs.clone();
					csl.addObject(ds);
    
					ds.mirror(leftright);
					ds.wasDuplicated(false, 0);
					toselect.add(ds);
				} catch (CloneNotSupportedException e) {
				}
			}
        }
		view().setAllowPositionUpdates(true);
		if (inCompoundEdit())
			endCompoundEdit();
        en = toselect.elements();
        while (en.hasMoreElements()) {
            cs = en.nextElement();
            cs.finishDuplication();
        }
		setSelection(toselect);
	}
	/**
	 * Flips the selected pastable shapes in place about the center line of their combined bounds,
	 * vertical for leftright and horizontal otherwise, repainting before and after each. No undo
	 * edit is recorded.
	 */
	public void flipSelection(boolean leftright) {
        if (selectionCount() > 0) {
			LXShape	cs;
			Rectangle	sr = LXGroup.boundsFromObjects(selection());
			double	flipaxis;
			// For example, bounds at x 100 with width 40 give a flip axis at x 120.
			if (leftright) flipaxis = sr.getX() + sr.getWidth()/2.0;
			else flipaxis = sr.getY() + sr.getHeight()/2.0;
			
	        Enumeration<LXShape>	en = selection().elements();
			while (en.hasMoreElements()) {
		        cs = en.nextElement();
		        if (cs.isPastable()) {
			        cs.repaint();
        	        if (leftright) cs.mirrorAboutX((float)flipaxis);
	    			else cs.mirrorAboutY((float)flipaxis);
		        	cs.repaint();
		        }
	        }
        }
    }

    /**
     * Scales the selection by the factors from the dialog, with null meaning cancel. Each shape is
     * mapped from the old combined bounds to those bounds scaled, so positions scale along with
     * sizes. Each shape's LXScaleEdit is recorded after it is scaled, inside one compound edit.
     */
    public void scaleSelection() {
        if (selectionCount() > 0) {
            Point2D.Float scaleFactors = LXScaleDialog.showScaleDialog(view().frame(), "Scale Selection");
            if (scaleFactors != null) {
                beginCompoundEdit();
                Rectangle r = LXGroup.boundsFromObjects(selection());
                Rectangle nr = GraphicUtil.scaleRectangle(r, scaleFactors.x, scaleFactors.y);
		        Enumeration<LXShape>	en = selection().elements();
	        	while (en.hasMoreElements()) {
		            LXShape cs = en.nextElement();
                    cs.scaleBoundsFromRectToRect(r, nr);
                    // The edit keeps both rectangles so undo can map the shape back.
                    addEdit(new LXScaleEdit(cs, r, nr));
                }
                endCompoundEdit();
            }
        }
        
    }
	/**
	 * Text fields and groups size themselves to their content; other shapes are ignored and
	 * nothing is recorded for undo.
	 */
	public void sizeToFit() {
        if (selectionCount() > 0) {
        	Enumeration<LXShape>	en = selection().elements();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	if (cs instanceof LXTextField) {
                	((LXTextField)cs).sizeToFit();
            	} else if (cs instanceof LXGroup) {
            		((LXGroup)cs).sizeToFit();
            	}
        	}
        }
	}

	/**
	 * Each shape reverses its own path, and whatever edits it records through this manager share
	 * one compound edit.
	 */
	public void reversePaths() {
        if (selectionCount() > 0) {
        	Enumeration<LXShape>	en = selection().elements();
        	beginCompoundEdit();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	cs.reversePath(view());
        	}
        	endCompoundEdit();
        }
	}

	/**
	 * For each "hang" light in the selection, repeatAndReverse may return a new light. That light
	 * is added to the original's layer, selected, and marked duplicated, and each original's
	 * position is then told to update its lights. The old selection is cleared first, so only the
	 * new lights end up selected.
	 */
	public void rnrSelection() {
		LXLight	ds, cs;
		LXLayer	csl;
		Vector<LXLight> v = new Vector<LXLight>();
		LXLayer.addLightsToVectorFromVector(v, selection(), "hang", false);
		if (v.size() > 0) {
			deselectAllSendChange(true);
			Collections.sort(v, view().document().layers());
			beginCompoundEdit();
	        Enumeration<LXLight>	en = v.elements();
	        Vector<LXPosition>	vpos=new Vector<LXPosition>();
	        while (en.hasMoreElements()) {
           		cs = en.nextElement();
           		// A null result means this light produced no new light and is skipped.
           		ds = cs.repeatAndReverse();
            	if (ds != null) {
                	csl = cs.layer();
	        		addEdit(csl.prepareLayerEdit());
                	csl.addObject(ds);
                	selectShape(ds);
                	ds.wasDuplicated(false, 0);
					LXPosition dsp = cs.position();
					if (dsp != null) vpos.add(dsp);
            	}
	        }
	        // be sure lights are associated with their postions
			Enumeration<LXPosition> enp = vpos.elements();
	        // A position is listed once for each of its lights that produced a new light, so it
	        // may update more than once.
	        while (enp.hasMoreElements()) {
	            LXPosition cpos = enp.nextElement();
	            cpos.updateLights();
	        }
			if (inCompoundEdit())
				endCompoundEdit();
			selectionChange();
		}
	}
	
	/**
	 * Returns the merged "blk_grp" value, or null when the selection has none.
	 */
	public String selectionBlocksGroupProperties() {
		LXSelectionProperty	sp = getSelectionPropertyForKey("blk_grp");
		String v = sp.value();
		if (v != null) {
			return v;
		}
		return null;
	}
	
	/**
	 * Opens the block-group options dialog with the current "blk_grp" flags and applies the result
	 * through setWithSelectionProperty; nothing happens when there are no flags or the dialog
	 * returns null.
	 */
	public void editSelectionBlocksGroupProperties()
	{
		LXSelectionProperty	sp = getSelectionPropertyForKey("blk_grp");
		String flags = sp.value();
		if (flags != null) {
			String result = LXBlockGroupPropertyOptions.presentBlockGroupPropertyOptions(view().document(), flags);
			if (result != null) {
				sp.setValue(result);
				setWithSelectionProperty(sp);
			}
		}
	}

	/**
	 * Points every selected light's focus at a clicked point. The undo edits are built from
	 * "foc_x" and "foc_y" info properties holding the world-formatted coordinates, while the
	 * lights themselves receive the raw strings. The compound is recorded, and section layers
	 * reloaded, only when at least one light was changed.
	 */
	public void mapFocusToClick(String xstr, String ystr) {
	// XXX this needs to handle possible spaces in two floats
		String spxstr = view().document().world().stringFromX(XMLObject.safeParseFloat(xstr));
		// The coordinates are parsed as floats and formatted in world units for the recorded edit.
		String spystr = view().document().world().stringFromY(XMLObject.safeParseFloat(ystr));
	
		LXSelectionInfoProperty spx = new LXSelectionInfoProperty("foc_x", spxstr);
		LXSelectionInfoProperty spy = new LXSelectionInfoProperty("foc_y", spystr);


		// The edit is created and ended even with nothing selected, but it is only recorded when
		// something changed.
		LXCompoundSelectionEdit edit = new LXCompoundSelectionEdit(this);

		if (selectionCount() > 0) {
			boolean	change = false;

   	     	Enumeration<LXShape> en = selection().elements();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	if (cs instanceof LXLight) {
					edit.addEdit(new LXInfoPropertyEdit(cs, spx));
					edit.addEdit(new LXInfoPropertyEdit(cs, spy));
			
					((LXLight)cs).mapFocusToClick(xstr, ystr);
					change = true;
            	}
	        }
    		edit.end();
       		if (change) {
       			addEdit(edit);
				selectionChange();
				view().document().layers().reloadSectionLayers();
       		}
		}
	}
	/**
	 * Each selected position maps itself to vertical; no undo edit is recorded. Section layers
	 * reload only when a position was found.
	 */
	public void mapPositionsToVertical() {
		if (selectionCount() > 0) {
			boolean	change = false;

   	     	Enumeration<LXShape> en = selection().elements();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	if (cs instanceof LXPosition) {
					((LXPosition)cs).mapToVertical();
					change = true;
            	}
	        }
       		if (change) {
				selectionChange();
				view().document().layers().reloadSectionLayers();
       		}
		}
	}
	/**
	 * Same as mapPositionsToVertical, calling mapToAsDrawn on each selected position.
	 */
	public void mapPositionsToAsDrawn() {
		if (selectionCount() > 0) {
			boolean	change = false;

   	     	Enumeration<LXShape> en = selection().elements();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	if (cs instanceof LXPosition) {
					((LXPosition)cs).mapToAsDrawn();
					change = true;
            	}
	        }
       		if (change) {
				selectionChange();
				view().document().layers().reloadSectionLayers();
       		}
		}
	}
	/**
	 * Same again, with each selected position mapped to the clicked coordinates.
	 */
	public void mapPositionsToClick(String xstr, String ystr) {
		if (selectionCount() > 0) {
			boolean	change = false;

   	     	Enumeration<LXShape> en = selection().elements();
        	while (en.hasMoreElements()) {
            	LXShape cs = en.nextElement();
            	if (cs instanceof LXPosition) {
					((LXPosition)cs).mapToClick(xstr, ystr);
					change = true;
            	}
	        }
       		if (change) {
				selectionChange();
				view().document().layers().reloadSectionLayers();
       		}
		}
	}
	
	/**
	 * Numbers the selected lights in order under fkey, starting at swi. Each run of chi lights
	 * shares one number, and the number then grows by di, or by each light's addressIncrement when
	 * fkey is "dim". With addSuffix and chi above 1, letters are appended: swi 10, di 1, chi 2
	 * gives 10a, 10b, 11a, 11b. Returns the next number, or swi unchanged when no lights are
	 * found.
	 */
	public int autofill(int swi, int di, int chi, boolean addSuffix, String fkey) {
        if (selectionCount() > 0) {
    		Vector<LXLight> lv = new Vector<LXLight>();
			LXLayer.addLightsToVectorFromVector(lv, selection(), null, false);
            if (lv.size() > 0) {
				char a = 'a';
                int si = 1;
                Enumeration<LXLight>  en = lv.elements();
                LXCompoundSelectionEdit edit = new LXCompoundSelectionEdit(this);
                // Address values are written in universe notation, formatted according to the
                // frame's "use_one_dot" setting.
                boolean	isSettingAddress = fkey.equals("dim"); 
                boolean use_one_dot = view().document().frame().getBooleanProperty("use_one_dot");

                while (en.hasMoreElements()) {
                    LXLight cl = en.nextElement();
                    String cnstr = Integer.toString(swi);
                   	// The letter suffix takes priority, so with addSuffix and chi above 1 even
                   	// "dim" values stay plain numbers with letters.
                   	if (addSuffix  && chi > 1)
                    	cnstr += a; // this allows alpha indications of same channel
                    else if (isSettingAddress) {
                    	cnstr = CTStringUtil.encodeUniverseNotation(swi, use_one_dot);
                    }
					LXSelectionInfoProperty sip = new LXSelectionInfoProperty(fkey, cnstr);
					edit.addEdit(new LXInfoPropertyEdit(cl, sip));
					cl.setWithInfoProperty(sip);
					cl.repaintAll();
                    si++;
                    a++;
                    // After chi lights, the letter resets to 'a' and the number advances; for
                    // example chi 3 gives a, b, c, then the next number.
                    if (si > chi) {
                    	si = 1;
                    	a = 'a';
                    	
                    	if (isSettingAddress)
                    		swi += cl.addressIncrement();
                    	else
                    		swi += di;
                    }
                }
		   		edit.end();
			   	addEdit(edit);
			   	selectionChange();
                }
            }
		return swi;
    }
	
	/**
	 * Turns the selection into a key symbol, passing makeNewEntry through. A single group has its
	 * members converted and regrouped. A single other shape is first tried as one path shape,
	 * which becomes the symbol directly. Otherwise every selected shape is converted and grouped.
	 */
	public void pathToKeyWizard(boolean makeNewEntry) {
		boolean		convertedPath=false;
		LXGroup	g = null;
		
		// selection with a path will be converted to symbol
		if (selectionCount() == 1) {
			LXShape sshape = selection().elementAt(0);
			// For a single group only its member list is converted; the group shape itself is not
			// used.
			if (sshape instanceof LXGroup) {
				Vector<LXShape> garr = new Vector<LXShape>();
				addArrayToSymbolGroupArray(((LXGroup)sshape).objects(), garr);
				if (garr.size() > 0) {
					LXShape ss = garr.elementAt(0);
					g = new LXGroup(ss.container(), garr);
				}
			} else {
				LXPathShape	ps = LXPathShape.pathShapeWithShapes(selection());
				if (ps != null) {
					view().document().key().shapeToSymbol(ps, makeNewEntry);
					convertedPath = true;
				}
			}
		}
		// Reached for multi-shape selections and when the single-shape branches built nothing.
		if (selectionCount() > 0 && !convertedPath && g == null) {
			// Sorts the live selection in place into layer order before conversion.
			Collections.sort(selection(), view().document().layers());
			Vector<LXShape> garr = new Vector<LXShape>();
			addArrayToSymbolGroupArray(selection(), garr);
			if (garr.size() > 0) {
				LXShape ss = garr.elementAt(0);
				g = new LXGroup(ss.container(), garr);
			}
		}
		if (g != null) {
			view().document().key().shapeToSymbol(g, makeNewEntry);
		}
	}
	/**
	 * Converts shapes into parts for a symbol and appends them to garr. A light with a path
	 * becomes a path shape that keeps its block-group flags, and a light without one contributes
	 * the members of its _group recursively. A path position contributes its path and any other
	 * position becomes a line. Other shapes are added unchanged when they are pastable and
	 * groupable. Finally garr is reversed.
	 */
	public static void addArrayToSymbolGroupArray(Vector<LXShape> arr, Vector<LXShape> garr)  {
		Enumeration<LXShape> en = arr.elements();
		while (en.hasMoreElements()) {
			LXShape ss = en.nextElement();
			if (ss instanceof LXLight) {
				if (ss.path() != null) {
					LXShape slt = LXPathShape.pathShapeWithShape(ss);
					if (slt != null) {
						slt.setBlockGroupFromSettingPropertyFlags(ss.blockGroupFromSettingPropertyFlags());
						garr.add(slt);
					}
				} else {
					// The recursive call also reverses garr when it finishes, including entries
					// added before the call.
					LXGroup sltg = ((LXLight)ss)._group;
					if (sltg != null) {
						addArrayToSymbolGroupArray(sltg.objects(), garr);
					}
				}
			} else if (ss instanceof LXPosition) {
				if (ss instanceof LXPathPosition) { // use the path in that case.
					if (ss.path() != null) {
						LXShape slt = LXPathShape.pathShapeWithShape(ss);
						if (slt != null) {
							slt.setBlockGroupFromSettingPropertyFlags(ss.blockGroupFromSettingPropertyFlags());
							garr.add(slt);
						}
					}
				} else {
					// A plain position is copied into a new line shape in the same container.
					LXLineShape	nln;
					nln = new LXLineShape(ss.container());
					nln.setWithShape(ss);
					garr.add(nln);
				}
			} else if (ss.isPastable() && ss.isGroupable()) // don't use backdrop, etc.
				garr.add(ss);
		}
		Collections.reverse(garr);
	}
	/**
	 * After a yes answer (result 0) to a confirmation, replaces the selected key entry's symbol
	 * with a group built from a copy of the selection and gives the symbol a new random UUID. No
	 * undo edit is recorded, and the group is not added to any layer.
	 */
	public void selectionToSymbol() {
		if (selectionCount() > 0) {
			
			int result = JOptionPane.showConfirmDialog(view().frame(), 
				"Replace the symbol used by the current key entry?\n" +
				"This action is not undoable.", "Replace Symbol?",
				JOptionPane.YES_NO_OPTION);
			if (result == 0) {
				LXKeyEntry ke = view().document().key().selectedEntry();
				if (ke != null) {
		
					Vector<LXShape> v = new Vector<LXShape>(selection());
			
					LXLayer	csl = view().document().layers().currentLayer();
					// The group is built on the current layer but only stored in the symbol.
					LXGroup ng = new LXGroup(csl, v);
					
					ke.symbol().setGroup(ng);
					
					// A fresh UUID gives the replaced symbol a new ID.
					ke.setSymbolID(UUID.randomUUID().toString(), ke.symbol());
	
					view().frame().inspector().symbolsPanel().keyHasChanged(view().document().key());
				}
			}
		}

	}
	/**
	 * Adds an accessory symbol to every light in the selection. A non-zero type looks up the key
	 * ID for that accessory type and overrides keyidstr; a null key ID stops before any change.
	 * With selectAdded, the selection is cleared first, even when no lights are found, and each
	 * new symbol is selected.
	 */
	public void addSymbolToLights(int type, String keyidstr, boolean makeGroup, boolean selectAdded) {
		Vector<LXLight> lts = new Vector<LXLight>();
		
		LXLayer.addLightsToVectorFromVector(lts, selection(), null, false);
		String		kstr = keyidstr;
		if (type != 0) {
			kstr = view().document().keyIDForAccessoryType(type);
		}
		if (kstr == null) return;
		// This clearing happens before the light count is checked.
		if (selectAdded) resetSelection();
		if (lts.size() > 0) {
        	Enumeration<LXLight>  en = lts.elements();
        	while (en.hasMoreElements()) {
            	LXLight cl = en.nextElement();
            	LXLayer	csl = cl.layer();
            	addEdit(csl.prepareLayerEdit());
            	LXShape ns = cl.addAccessorySymbol(type, kstr, makeGroup);
            	if (ns != null && selectAdded)
            		selectShape(ns);
        	}
        	if (selectAdded)
        		selectionChange();
			
		}
	}
	/**
	 * With exactly two lights selected, links ownership through the "owner" info key. If the first
	 * has an owner, its owner becomes the second light's uuid; otherwise, if the second has one,
	 * its owner becomes the first light's uuid. Nothing changes when neither has an owner or
	 * either shape is not a light.
	 */
	public void connectDevice() {
		if (selectionCount() == 2) {
			LXShape first = selection().elementAt(0);
			if (!(first instanceof LXLight)) return;
			LXLight sone = (LXLight) first;
			LXShape second = selection().elementAt(1);
			if (!(second instanceof LXLight)) return;
			LXLight stwo = (LXLight) second;
			String ostring = sone.info().get("owner");
			String idString = null;
			if (ostring != null) { // if first has an owner, make the second its owner
				idString = stwo.uuid();
				if (idString != null) {
					sone.setInfoForKey(idString, "owner");
				}
			} else { // else if second has an owner, make the first its owner
				ostring = stwo.info().get("owner");
				if (ostring != null) {
					idString = sone.uuid();
					if (idString != null) {
						stwo.setInfoForKey(idString, "owner");
					}
				}
			}
		}
	}
	/**
	 * Draws a dimension line between each consecutive pair of "hang" lights in the selection, so n
	 * lights give n - 1 lines. The lights are sorted with a comparator built from the current
	 * layer's positions. Each end is shifted by the inspector's multi-copy offset, the lines use
	 * line style 5 and stroke width 0.5, and they are labeled with their length.
	 */
	public void createDimensions() {
		if (selectionCount() > 1) {
			
			Vector<LXLight> lv = new Vector<LXLight>();
			Vector<LXPosition> pv = new Vector<LXPosition>();
		    LXLayer layer = view().currentLayer();
			// The positions are gathered from the current layer and passed to the comparator.
			layer.addPositionsToVector(pv, false);
			
			LXLayer.addLightsToVectorFromVector(lv, selection(), "hang", false);
			
			int lc = lv.size();
			if (lc > 1) {
				addEdit(layer.prepareLayerEdit());
				Collections.sort(lv, new LXLightBasicSortComparator(pv));
				LXLight pl = null;
        		Point2D.Float offset = view().frame().inspector().multiOffset();
        			float dx = (float)offset.getX();
        			float dy = (float)offset.getY();

        			Enumeration<LXLight> en = lv.elements();
        			while (en.hasMoreElements()) {
        		   		LXLight cl = en.nextElement();
        		   		// The first light only sets pl; each later light gets a line back to the
        		   		// one before it.
        		   		if (pl != null) {
						Point2D.Float	dspt = GraphicUtil.pointFromStartWithOffset(cl.location(), dx, dy);
						Point2D.Float	dept = GraphicUtil.pointFromStartWithOffset(pl.location(), dx, dy);
						LXDimensionLine dl = new LXDimensionLine(layer);
						dl.setLineStyle(5);
						dl.setStart(dspt);
						dl.setEnd(dept);
						dl.setStrokeWidth(0.5f);
						dl.createLengthLabel();
						layer.addObject(dl);
						dl.repaintAll();
        				
        		   		}
        				pl = cl;
        			}
			}
		}
	}
		
	/**
	 * With two or more "hang" lights, sorted as in createDimensions, builds a group of lines on
	 * the current layer. Each light gets a line from its location offset by multiOffset(-9.0f) to
	 * its location offset by multiOffset(), plus a 2 by 2 dot centered on that end. A last line
	 * joins the first and last ends. With fewer lights but exactly two shapes selected, a light
	 * and a circuit text field in either order are linked instead.
	 */
	public void createConnection() {
		if (selectionCount() > 1) {
			
			Vector<LXLight> lv = new Vector<LXLight>();
			
			LXLayer.addLightsToVectorFromVector(lv, selection(), "hang", false);
			
			int lc = lv.size();
			if (lc > 1) {
				LXLayer layer = view().currentLayer();
				
				Vector<LXPosition> pv = new Vector<LXPosition>();
				layer.addPositionsToVector(pv, false);
				addEdit(layer.prepareLayerEdit());
				Collections.sort(lv, new LXLightBasicSortComparator(pv));
			
			    Point2D.Float offset = view().frame().inspector().multiOffset();
				float dex = (float)offset.getX();
				float dey = (float)offset.getY();
				
				// The second offset sets where each lead line starts, while the first sets where
				// it ends.
				offset = view().frame().inspector().multiOffset(-9.0f);
				float dsx = (float)offset.getX();
				float dsy = (float)offset.getY();
				
				LXGroup ng = new LXGroup(layer);
				Point2D.Float firstend=null, lastend=null;
				for (int i=0; i < lc; i++) {
					LXShape cs = lv.elementAt(i);
					Point2D.Float startpt = GraphicUtil.pointFromStartWithOffset(cs.location(), dsx, dsy);
					Point2D.Float endpt = GraphicUtil.pointFromStartWithOffset(cs.location(), dex, dey);
					LXLineShape line = new LXLineShape(ng);
					line.setStart(startpt);
					line.setEnd(endpt);
					ng.addObject(line);
					// lc is at least 2 here, so both firstend and lastend are set before the
					// closing line is drawn.
					if (i == 0) {
						firstend = endpt;
					}
					else if (i == lc - 1) {
						lastend = endpt;
					}
					// The dot's origin is moved back by half its 2-unit size so it is centered on
					// the end point.
					LXOvalShape dot = new LXOvalShape(ng);
					dot.setSize(2.0f, 2.0f);
					dot.setLocation(endpt.x - 1.0f, endpt.y - 1.0f);
					ng.addObject(dot);
				}
				LXLineShape line = new LXLineShape(ng);
				line.setStart(firstend);
				line.setEnd(lastend);
				ng.addObject(line);

				layer.addObject(ng);
				ng.setBoundsFromObjects();
				ng.createPath();
			} else if (selectionCount()== 2) {
		
				// special case: light attached to circuit text field
				if ((selection().elementAt(0) instanceof LXLight)) {
					if ((selection().elementAt(1) instanceof LXCircuitTextField)) {
						LXLight lt = (LXLight)selection().elementAt(0);
						LXCircuitTextField	ctf = (LXCircuitTextField)selection().elementAt(1);

				        // The light takes the field's "cir" value, and the field is marked used
				        // and repainted.
				        lt.setInfoForKey(ctf.infoForKey("cir"), "cir");
			            ((LXCircuitTextField)(selection().elementAt(1))).used = true;
			            ((LXCircuitTextField)(selection().elementAt(1))).repaint();
			            selectionChange();
					}
				} else if (selection().elementAt(0) instanceof LXCircuitTextField) {
					if ((selection().elementAt(1) instanceof LXLight)) {
						LXLight lt = (LXLight)selection().elementAt(1);
						LXCircuitTextField	ctf = (LXCircuitTextField)selection().elementAt(0);

				        lt.setInfoForKey(ctf.infoForKey("cir"), "cir");
			            ((LXCircuitTextField)(selection().elementAt(0))).used = true;
			            ((LXCircuitTextField)(selection().elementAt(0))).repaint();
			            selectionChange();
					}
				}
			}
		}
	}
	/**
	 * Each light in the selection converts to its simple form; no undo edit is recorded here.
	 */
	public void simplifyObjects() {
		Vector<LXLight> lts = new Vector<LXLight>();
		LXLayer.addLightsToVectorFromVector(lts, selection(), null, false);
		if (lts.size() > 0) {
        	Enumeration<LXLight>  en = lts.elements();
        	while (en.hasMoreElements()) {
            	LXLight cl = en.nextElement();
            	cl.convertToSimple();
        	}
        	selectionChange();
		}
	}
	/**
	 * Converts the selection into path shapes inside one compound edit, passing this manager so
	 * the conversion can record edits and select results.
	 */
	public void convertSelectionToPath() {
		Vector<LXShape> v = new Vector<LXShape>(selection());
		// The copy is reversed before conversion, so shapes are passed in reverse of their
		// selection order.
		Collections.reverse(v);
		deselectAllSendChange(false);
        
        beginCompoundEdit();
        LXPathShape.convertShapesToPathShape(v, this);
        if (inCompoundEdit())
        	endCompoundEdit();
        selectionChange();
	}
	/**
	 * Converts each selected dimension line to its current line style inside one compound edit,
	 * capturing its layer first.
	 */
	public void simplifyDimensionLines() {
		// XXX check for simple dimensions
		beginCompoundEdit();
	    // Filters the selection before it is cleared, so the list is kept once the selection is
	    // empty.
	    Vector<LXShape> v = LXLayer.objectsWithClassFromVector(LXDimensionLine.class, selection());
        Enumeration		en = v.elements();
        deselectAllSendChange(false);
        while (en.hasMoreElements()) {
        	LXDimensionLine cs = (LXDimensionLine)en.nextElement();
        	addEdit(cs.layer().prepareLayerEdit());
        	cs.convertToLineStyle(cs.lineStyle(), false);
        }
        
        if (inCompoundEdit())
        	endCompoundEdit();
        selectionChange();
	}


	/**
	 * Each selected shape converts itself to a position after its layer state is captured, all in
	 * one compound edit.
	 */
	public void convertToPosition() {
		// XXX is a left mouse mapping on the new position needed so that keyboard locations will work there.
		beginCompoundEdit();
		Vector<LXShape> v = new Vector<LXShape>(selection());
        Enumeration		en = v.elements();
        deselectAllSendChange(false);
        while (en.hasMoreElements()) {
            LXShape cs = (LXShape)en.nextElement();
            addEdit(cs.layer().prepareLayerEdit());
            cs.convertToPosition();
        }
        
        if (inCompoundEdit())
        	endCompoundEdit();
        selectionChange();
	}

	/**
	 * Same pattern as convertToPosition, calling convertTo3D on each shape.
	 */
	public void convertTo3D() {
		// XXX eventually this should individually convert groups into positions as well

		beginCompoundEdit();
		Vector<LXShape> v = new Vector<LXShape>(selection());
        Enumeration		en = v.elements();
        deselectAllSendChange(false);
        while (en.hasMoreElements()) {
            LXShape cs = (LXShape)en.nextElement();
            addEdit(cs.layer().prepareLayerEdit());
            cs.convertTo3D();
        }
        
        if (inCompoundEdit())
        	endCompoundEdit();
        selectionChange();
	}

	/**
	 * Converts selected text shapes to plain text. The first matching instanceof check wins, so a
	 * shape that matches several types takes the earliest branch. Only text areas record a layer
	 * edit before converting.
	 */
	public void convertTextToPlain() {
		// XXX handle case of LXInfoTextField and LXDimensionTextField
		LXShape	cs;

		beginCompoundEdit();
		Vector<LXShape> v =new Vector<LXShape>(selection());
        Enumeration		en = v.elements();
        deselectAllSendChange(false);
        while (en.hasMoreElements()) {
            cs = (LXShape)en.nextElement();
        	// The same branch order and edit rule apply in the styled, channel and circuit
        	// conversions below.
        	if (cs instanceof LXTextArea) {
	            addEdit(cs.layer().prepareLayerEdit());
        		((LXTextArea)cs).convertToPlain();
        	} else if (cs instanceof LXChannelTextField) {
    			((LXChannelTextField)cs).convertToPlain();
        	} else if (cs instanceof LXCircuitTextField) {
    			((LXCircuitTextField)cs).convertToPlain();
        	} else if (cs instanceof LXTextField)
        		((LXTextField)cs).convertToPlain();
        }
        
        if (inCompoundEdit())
        	endCompoundEdit();
        selectionChange();
	}
	/**
	 * Same as convertTextToPlain, converting to styled text.
	 */
	public void convertTextToStyled() {
		// XXX handle case of LXInfoTextField and LXDimensionTextField and LXCircuitTextField
		LXShape	cs;

		beginCompoundEdit();
		Vector<LXShape> v = new Vector<LXShape>(selection());
        Enumeration		en = v.elements();
        deselectAllSendChange(false);
        while (en.hasMoreElements()) {
            cs = (LXShape)en.nextElement();
            if (cs instanceof LXTextArea) {
	            addEdit(cs.layer().prepareLayerEdit());
        		((LXTextArea)cs).convertToStyled();
        	} else if (cs instanceof LXChannelTextField) {
    			((LXChannelTextField)cs).convertToStyled();
        	} else if (cs instanceof LXCircuitTextField) {
    			((LXCircuitTextField)cs).convertToStyled();
        	} else if (cs instanceof LXTextField)
                ((LXTextField)cs).convertToStyled();
        }
        
        if (inCompoundEdit())
        	endCompoundEdit();
        selectionChange();
    }

	/**
	 * Same as convertTextToPlain, converting to channel text.
	 */
	public void convertTextToChannel() {
		// XXX handle case of LXInfoTextField and LXDimensionTextField and LXCircuitTextField
		LXShape	cs;

		beginCompoundEdit();
		Vector<LXShape> v =new Vector<LXShape>(selection());
        Enumeration		en = v.elements();
        deselectAllSendChange(false);
        while (en.hasMoreElements()) {
            cs = (LXShape)en.nextElement();
            if (cs instanceof LXTextArea) {
	            addEdit(cs.layer().prepareLayerEdit());
        		((LXTextArea)cs).convertToChannel();
        		// XXX  convert dimension into info...
        	} else if (cs instanceof LXChannelTextField) {
    			((LXChannelTextField)cs).convertToChannel();
        	} else if (cs instanceof LXCircuitTextField) {
    			((LXCircuitTextField)cs).convertToChannel();
        	} else if (cs instanceof LXTextField)
                ((LXTextField)cs).convertToChannel();
        }
        
        if (inCompoundEdit())
        	endCompoundEdit();
        selectionChange();
	}

	/**
	 * Same as convertTextToPlain, converting to circuit text.
	 */
	public void convertTextToCircuit() {
		// XXX handle case of LXInfoTextField and LXDimensionTextField and LXChannelTextField
		LXShape	cs;

		beginCompoundEdit();
		Vector<LXShape> v = new Vector<LXShape>(selection());
        Enumeration		en = v.elements();
        deselectAllSendChange(false);
        while (en.hasMoreElements()) {
            cs = (LXShape)en.nextElement();
            if (cs instanceof LXTextArea) {
	            addEdit(cs.layer().prepareLayerEdit());
        		((LXTextArea)cs).convertToCircuit();
        	} else if (cs instanceof LXChannelTextField) {
    			((LXChannelTextField)cs).convertToCircuit();
        	} else if (cs instanceof LXCircuitTextField) {
    			((LXCircuitTextField)cs).convertToCircuit();
        	} else if (cs instanceof LXTextField)
        		((LXTextField)cs).convertToCircuit();
        }
        
        if (inCompoundEdit())
        	endCompoundEdit();
        selectionChange();
	}

	/**
	 * Each selected shape turns its path into separate shapes after its layer state is captured,
	 * all in one compound edit.
	 */
	public void convertPathsToShapes()
	{
		LXShape	cs;

		beginCompoundEdit();
		Vector<LXShape> v = new Vector<LXShape>(selection());
        Enumeration		en = v.elements();
        deselectAllSendChange(false);
        while (en.hasMoreElements()) {
        cs = (LXShape)en.nextElement();
            addEdit(cs.layer().prepareLayerEdit());
            cs.convertPathToShapes();
        }
        
        if (inCompoundEdit())
        	endCompoundEdit();
        selectionChange();
	}
	
	
	/**
	 * True when exactly one shape is selected and it is either exactly of class LXShape, not a
	 * subclass, or reports it can add a special path.
	 */
	public boolean okToConvertRectangle() {
		if (selection().size() == 1) {
			LXShape s = selection().firstElement();
			// An exact class check, so subclasses of LXShape fail here and depend on
			// canAddSpecialPath.
			if (s.getClass() == LXShape.class)
				return true;
			if (s.canAddSpecialPath())
				return true;
		}
		return false;
	}

	/**
	 * Shows a 0 to 50 slider for corner rounding and returns the choice as a fraction, or -1 for
	 * cancel or close. The slider starts from the "roundness_of_corners" property, default 0.2. A
	 * stored value at or below 0 is corrected to 0.2 and one above 0.5 to 0.5, and the corrected
	 * value is written back.
	 */
	public float inputRoundnessOfCorners() {
	final JOptionPane optionPane = new JOptionPane();
	JSlider   slider = new JSlider();
        slider.setLocation(new Point(20,35));
        slider.setSize(new Dimension(200, 25));
        slider.setMaximum(50);
        slider.setMinorTickSpacing(10);
	JLXFrame frame = view().document().frame();
        // For example, a stored 0.3 starts the slider at 30.
        float d = frame.getFloatProperty("roundness_of_corners", (float).20);
        if (d <= 0) {
		d = (float).2;
                frame.setProperty("roundness_of_corners", "0.2");
	}
        else if (d > (float).5) {
		d = (float).5;
                frame.setProperty("roundness_of_corners", "0.5");
        }

        int v = (int)(d * ((float)100));
	
	optionPane.setInputValue(new Integer(v));
	slider.setValue(v);
        slider.setPaintTicks(true);
	
	slider.setUI(new BasicSliderUI(slider));
	
	// The input value is updated only when the drag ends, so the dialog keeps the last settled
	// slider value.
	slider.addChangeListener(new ChangeListener(){
        	public void stateChanged(ChangeEvent e){
			JSlider theSlider = (JSlider) e.getSource();
			if(!theSlider.getValueIsAdjusting()){
        			optionPane.setInputValue(new Integer(theSlider.getValue()));
			}
		}
	});
	
	optionPane.setMessage(new Object[] { "Corner Rounding: ", slider});
	optionPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
	optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
	
	JDialog dialog = optionPane.createDialog(frame, "My Slider");
	dialog.setVisible(true);
	
	// closing the dialog leaves no Integer value; treat it like cancel
	Object chosen = optionPane.getValue();
	// With OK_CANCEL_OPTION, a value of 2 is CANCEL_OPTION; closing the window leaves a
	// non-Integer value, which is handled the same way.
	if (!(chosen instanceof Integer) || ((Integer)chosen).intValue() == 2)
		return (float)-1;
	// The slider percentage becomes a fraction: 35 gives 0.35.
	float r = ((Integer)optionPane.getInputValue()).intValue()/((float)100.0);
	// A slider set to 0 gives 0.2, and the result is saved as the new default.
	if (r <= (float)0) r = (float)0.2;
        frame.setProperty("roundness_of_corners", Float.toString(r));
	return r;
	}

	/**
	 * Acts only when exactly one shape is selected. A shape of exact class LXShape is replaced by
	 * a special shape of the given style, built with the chosen corner rounding, which is then
	 * selected. An exact LXInfoTextField is given a box field style with boxstyle style + 1. Any
	 * other shape that can add a special path gets a new backdrop shape of that style behind it.
	 */
	public void convertRectangleToPathWithType(int style) {
		if (selection().size() == 1) {
			LXShape	s = selection().firstElement();
			if (s.getClass() == LXShape.class) {
				// A negative result means the dialog was cancelled, and nothing changes.
				float r = inputRoundnessOfCorners();
	
				if (r < (float)0) return;
				deselectAllSendChange(false);
				
				addEdit(s.layer().prepareLayerEdit());
				// The returned shape replaces s and is selected when it is not null.
				s = s.convertToSpecialShapeType(style, r);
				if (s != null)
					selectShape(s);
                selectionChange();
			} else if (s.getClass() == LXInfoTextField.class)  {
				// draw the info field inside a box of the given style
				LXInfoTextField	itf = (LXInfoTextField)s;
				itf.setFieldStyle(LXInfoTextField.LXINFOFIELD_STYLE_BOX);
				itf.boxstyle = style+ 1;
				itf.createPath();
			} else if (s.canAddSpecialPath()) {
				float r = inputRoundnessOfCorners();
				LXShape			ns;

	
				if (r < (float)0) return;
				// The backdrop is a new plain shape in the same container, sized to the target's
				// bounds grown on every side.
				ns = new LXShape(s.container());
				Rectangle sbr = s.bounds();
				// Grows the bounds by 2 on each side: x 10, y 10, 100 by 50 becomes x 8, y 8, 104
				// by 54.
				sbr.x -= 2;
				sbr.y -= 2;
				sbr.width += 4;
				sbr.height += 4;
				ns.setLocation((sbr.x), (sbr.y));
				ns.setSize((sbr.width), (sbr.height));
	    		LXLayerManager	lm = view().document().layers();
	    		int	sidx;
    			// if this is an info field then the backdrop will be the info providers parent shape
    			
    			if (s.getClass() == LXInfoTextField.class) {
    				// this uses the current layer which needs to be the layer of the light...
	    			sidx = lm.currentLayer().indexOfShape((LXShape)((LXInfoTextField)s).infoProvider());
	    		} else {// find the index of the current shape and insert before
	    			// works for info fields also depending on order inside the list.
	    				sidx  = lm.currentLayer().indexOfShape(s);
	    		}
				
				
				// The backdrop is inserted at the index found in the current layer, into the layer
				// of s.
				if (ns != null) {
					s.layer().addObject(ns, sidx);
					ns = ns.convertToSpecialShapeType(style, r);
					// A groupable target has its backdrop sent to the back and is then grouped
					// with it through group(), which builds the group on the current layer.
					// Otherwise only the backdrop is selected.
					if (s.isGroupable()) {
						deselectAllSendChange(false);
						selectShape(ns);
						bringToBack();
						selectShape(s);
						group();
					} else {
						deselectAllSendChange(false);
						selectShape(ns);
						selectionChange();
					}
				}
			}
						
		}
	}
	
	/**
	 * The color name is applied as the "color" info property through setWithInfoProperty, so the
	 * change is undoable; with nothing selected nothing changes.
	 */
	public void useColorNamed(String cname) {
		if (selection().size() > 0) {
			LXSelectionInfoProperty cp = new LXSelectionInfoProperty("color", cname);
			setWithInfoProperty(cp);
		}
	}
	/**
	 * With a selection, the stroke color is set as an undoable "st_color" property; with none, it
	 * becomes the inspector's default for new shapes.
	 */
	public void useStrokeColor(Color c) {
		if (selection().size() > 0) {
			LXSelectionProperty cp = new LXSelectionProperty("st_color", LXColorEntry.stringWithColor(c));
			setWithSelectionProperty(cp);
		} else { // set new default
			view().frame().inspector().setStrokeColor(c);
			view().frame().inspector().setupWithDefaults();
		}
	}
	/**
	 * Same as useStrokeColor for the "fl_color" fill property and the inspector's default fill
	 * color.
	 */
	public void useFillColor(Color c) {
		if (selection().size() > 0) {
			LXSelectionProperty cp = new LXSelectionProperty("fl_color", LXColorEntry.stringWithColor(c));
			setWithSelectionProperty(cp);
		} else { // set new default
			view().frame().inspector().setFillColor(c);
			view().frame().inspector().setupWithDefaults();
		}
	}
}
