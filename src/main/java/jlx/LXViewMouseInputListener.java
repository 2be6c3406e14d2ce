/*
 * Handles mouse input on the view, dividing pixel positions by the zoom to get document
 * coordinates and showing them on the toolbar. A press decides between passing the event to a text
 * editor, placing a new shape from the current tool, picking and dragging an existing shape,
 * panning, or starting a marquee. The press stores the drag shape and button number in fields that
 * drag and release then read, so a press must come before them, and every release clears the drag
 * shape. Wheel events either change the zoom or are passed on to the scroll pane's own wheel
 * listeners.
 */
package jlx;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;

import javax.swing.event.MouseInputAdapter;

public class LXViewMouseInputListener extends MouseInputAdapter {
    LXView _view;
    /**
     * Shape that receives drag and release events; set by mousePressed, null after a press on
     * empty space, cleared on each release.
     */
    LXShape _dragshape;
    /**
     * Button of the last press not sent to the text editor; drag pans when it is 2, and release
     * only finishes actions when it is BUTTON1.
     */
    int button_number;


    public LXViewMouseInputListener(LXView lxv) {
	_view = lxv;
    }


    public void updateToolbar(MouseEvent e) {
	// Each missing link returns early or skips the readout; the frame still gets the raw pixel
	// position whenever it exists, even without toolbar, document or world.
	LXView v = view();
	if (v == null) return;
	JLXFrame jf = v.frame();
	if (jf == null) return;
	LXToolbar tb = jf.toolbar();
	if (tb != null) {
	    LXDocument doc = view().document();
	    if (doc != null) {
		LXDocumentWorldSpace world = doc.world();
		if (world != null) {
		    if (v instanceof LXSectionView) {
			LXSectionLayer sl = ((LXSectionView) v).sectionLayer();
			// Section views format through their section layer, other views through the document
			// world, both from document units: pixel x 300 at zoom 1.5 shows as 200.
			jf.toolbar().setXCoordinate(sl.stringFromX(e.getX() / view().zoom()));
			jf.toolbar().setYCoordinate(sl.stringFromY(e.getY() / view().zoom()));
		    } else {
			jf.toolbar().setXCoordinate(world.stringFromX(e.getX() / view().zoom()));
			jf.toolbar().setYCoordinate(world.stringFromY(e.getY() / view().zoom()));
		    }
		}
	    }
	}
	jf.updateMousePosition(e.getX(), e.getY());
    }


    @Override
    public void mouseMoved(MouseEvent e) {
	updateToolbar(e);
	// The last move is stored in document coordinates only while noRecentZoom is true.
	if (view().noRecentZoom() == true) {
	    view().setLastMouseMove(new Point2D.Float(e.getX() / view().zoom(), e.getY() / view().zoom()));
	}
    }


    @Override
    public void mouseExited(MouseEvent e) {
	view().frame().toolbar().setXCoordinate("");
	view().frame().toolbar().setYCoordinate("");
    }


    @Override
    public void mouseDragged(MouseEvent e) {
	if (view().nextClickMode()) {
	    // dragging does nothing while waiting for a point click
	} else {
	    LXShape ef = view().editingField();
	    // While a text field is being edited, drags go to its editor instead of moving shapes.
	    if (ef != null) {
		view().dispatchEventToEditor(e);
	    } else {
		updateToolbar(e);
		float ptx = e.getX() / view().zoom();
		float pty = e.getY() / view().zoom();
		LXShape ds = dragShape();
		if (ds != null) {
		    ds.mouseDragged(ptx, pty, e.isShiftDown(), view());
		} else {
		    // With no drag shape, Ctrl or button 2 pans the viewport; otherwise the marquee grows
		    // to the point.
		    boolean grabMode = (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0;
		    grabMode = grabMode || button_number == 2;
		    if (grabMode) {
			// Offset is anchor minus current point, scaled back to pixels: anchor x 100, point 90,
			// zoom 2 gives dx 20, and the view position moves by 18, which is 0.9 of dx.
			int dx = (int) ((LXView.dragAnchor().getX() - ptx) * view().zoom());
			int dy = (int) ((LXView.dragAnchor().getY() - pty) * view().zoom());
			Point vp = view().frame().mainScrollPane().getViewport().getViewPosition();
			vp.x = (int) (vp.x + dx * 0.9);
			vp.y = (int) (vp.y + dy * 0.9);
			Dimension _mysize = view()._mysize;
			Dimension vps = view().frame().mainScrollPane().getViewport().getExtentSize();
			// Clamps the position to between zero and the view size minus the visible extent.
			if (vp.x < 0) {
			    vp.x = 0;
			} else if (vp.x > (_mysize.width - vps.width)) {
			    vp.x = _mysize.width - vps.width;
			}
			if (vp.y < 0) {
			    vp.y = 0;
			} else if (vp.y > (_mysize.height - vps.height)) {
			    vp.y = _mysize.height - vps.height;
			}
			view().frame().mainScrollPane().getViewport().setViewPosition(vp);
			// Resetting the anchor to the current point makes each event pan only by the motion
			// since the previous one.
			LXView.setDragAnchor(ptx, pty);
		    } else {
			view().updateMarquee(ptx, pty);
		    }
		}
	    }
	}
    }


    @Override
    public void mousePressed(MouseEvent e) {
	float ptx = e.getX() / view().zoom();
	float pty = e.getY() / view().zoom();
	LXShape ef = view().editingField();
	// A press inside the field being edited goes to its editor; any other press ends editing
	// first.
	if (ef != null && ef.containsPoint(ptx, pty)) {
	    view().dispatchEventToEditor(e);
	} else {
	    view().endEditing();
	    button_number = e.getButton();
	    LXShape ds = null;
	    // Other buttons clear the selection and set the pan anchor, leaving no drag shape.
	    if (button_number != MouseEvent.BUTTON1) {
		selectionManager().resetSelection();
		LXView.setDragAnchor(ptx, pty);
	    } else {
		view().setLastClick(ptx, pty);
		// In next-click mode the press sets a point and nothing is selected or dragged.
		if (view().nextClickMode()) {
		    view().setPointFromClick(ptx, pty);
		} else {
		    // A shape from the current tool is new: the selection is cleared without a change
		    // notice, the shape is placed at the snapped press point, selected and made the drag
		    // shape.
		    ds = setDragShape(view().shapeForCurrentTool());
		    if (ds != null) {
			selectionManager().deselectAllSendChange(false);
			ds.setLocation(new LXSelectionLocationProperty("loc",view().snapX(ptx),view().snapY(pty),0, false));
			selectionManager().selectShape(ds);
		    } else {		
			LXLayer l = view().currentLayer();
			if (l != null) {
			    // Hit-testing needs a current layer and is skipped while Ctrl is held, so a Ctrl
			    // press over a shape falls to the empty-space path; Alt is passed to
			    // objectAtPoint.
			    if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == 0) {
				ds = setDragShape(view().layerSelectionProvider().objectAtPoint(ptx, pty, e.isAltDown()));
			    }
			}
			if (ds != null) {
			    // A double click on a text shape defers editing to mouse-up and returns before any
			    // drag starts; on a group, the shape directly under the point is checked and
			    // editing starts at once if its specialObject is text.
			    if (e.getClickCount() == 2) {
				if (ds instanceof LXEditableTextShape  || ds instanceof LXTextArea) {
				    view().setBeginEditingOnMouseUp(true);
					return;
				} else if (ds instanceof LXGroup) {
					ds = ds.directSelectShapeAtPoint(ptx, pty);
					if (ds != null) {
						LXShape dds = ((LXGroup) ds).specialObject();
						if (dds instanceof LXEditableTextShape
								|| dds instanceof LXTextArea) {
							view().beginEditingTextField(dds);
							return;

						}
					}
				}
			    }
			    // Shift toggles the shape; the drag goes on with a compound edit only when the
			    // toggle returns true, otherwise the drag shape is cleared.
			    if (e.isShiftDown()) {
				if (selectionManager().toggleSelectionOfShape(ds) == true) {
				    selectionManager().beginCompoundEdit();
				} else {
				    ds = setDragShape(null);
				}
			    } else if (e.isAltDown()) {
				// Alt makes the shape directly under the point the only selection, while ds stays
				// the drag shape and no compound edit is begun.
				selectionManager().deselectAllSendChange(false);
				LXShape shape_to_select = ds.directSelectShapeAtPoint(ptx, pty);
				selectionManager().selectShape(shape_to_select);
			    } else {
				// A plain press on an already selected shape leaves the selection as it is; on an
				// unselected one that shape becomes the only selection.
				if (selectionManager().isShapeSelected(ds) == false) {
				    selectionManager().deselectAllSendChange(false);
				    selectionManager().selectShape(ds);
				}
				selectionManager().beginCompoundEdit();
			    }
			} else {
			    // A press on empty space clears the selection and sets the anchor, and without
			    // Ctrl starts a marquee at the point.
			    selectionManager().resetSelection();
			    LXView.setDragAnchor(ptx, pty);
			    if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == 0) {
				    view().updateMarquee(ptx, pty);
				    view().setShouldDrawMarquee(true);
			    }
			}
		    }
		}
	    }
	    // Any shape chosen above gets mouseDown at the document point.
	    if (ds != null) {
		beginDragShapeAtPoint(ptx, pty);
	    }
	}
    }


    @Override
    public void mouseReleased(MouseEvent e) {
	// Only primary-button releases finish actions; other buttons just clear the drag shape below.
	if (button_number == MouseEvent.BUTTON1) {
	    LXShape ef = view().editingField();
	    if (ef != null) {
		view().dispatchEventToEditor(e);
	    } else {
		if (view().nextClickMode()) {
		    view().setNextClickSets(0);
		} else {
		    view().setShouldDrawMarquee(false);
		    selectionManager().repaintSelection();
		    selectionManager().selectionChange();
		    view().frame().toolbar().mouseUp();
		    if (dragShape() != null) {
			// Passes raw pixels, since endDragShapeAtPoint divides by the zoom itself, unlike
			// beginDragShapeAtPoint, which gets document coordinates.
			endDragShapeAtPoint(e.getX(), e.getY());
		    }
		}
	    }
	}
	setDragShape(null);
	e.consume();
    }


    public LXView view() {
	return _view;
    }


    public LXSelectionManager selectionManager() {
	return view().selectionManager();
    }


    public LXShape dragShape() {
	return _dragshape;
    }


    /**
     * Returns its argument so callers can assign and test in one expression.
     */
    public LXShape setDragShape(LXShape lxs) {
	_dragshape = lxs;
	return lxs;
    }


    public void beginDragShapeAtPoint(float ptx, float pty) {
	// Needs a non-null drag shape. For existing shapes outside section views, nearby lights,
	// accessories and owned devices are found here and reset in endDragShapeAtPoint under the same
	// test.
	_dragshape.mouseDown(ptx, pty, view());
	if (view().isSectionView() == false && _dragshape.isCreating() == false) {
	    view().selectionManager().findLightsNearbyAccessoriesAndOwnedDevices();
	}
    }


    public void endDragShapeAtPoint(float ptx, float pty) {
	// Both branches call mouseUp the same way; a text field still being created just skips
	// endCompoundEdit.
	if (dragShape().isCreating() && dragShape() instanceof LXTextField) {
	    dragShape().mouseUp(ptx / view().zoom(), pty / view().zoom(), view());
	} else {
	    dragShape().mouseUp(ptx / view().zoom(), pty / view().zoom(), view());
	    selectionManager().endCompoundEdit();
	}
	if (view().isSectionView() == false && _dragshape.isCreating() == false) {
	    view().selectionManager().resetLightsNearbyAccessoriesAndOwnedDevices();
	}
    }


    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
	// The "wheel_zooms" property set to "y" makes the wheel zoom, and Ctrl reverses that choice
	// for the event.
	String pstr = view().frame().getProperty("wheel_zooms");
	boolean always = (pstr != null && pstr.equals("y"));
	boolean opposite = (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) > 0;

	if (opposite)
	    always = !always;

	if (always) {
	    float cz = view().zoom();
	    // Each scroll unit changes zoom by 0.01: zoom 1.0 scrolled 3 units gives 0.97, and
	    // negative units zoom in.
	    view().setZoom((cz - 0.01f * e.getUnitsToScroll()));
	    view().markLastZoomTime();
	} else {
	    MouseWheelListener[] mwla = view().frame().mainScrollPane().getMouseWheelListeners();
	    int nls = mwla.length;
	    if (nls > 0) {
		// Otherwise the event goes to the scroll pane's wheel listeners in order until one
		// consumes it.
		for (int cn = 0; cn < nls && !e.isConsumed(); cn++) {
		    mwla[cn].mouseWheelMoved(e);
		}
	    }
	}
    }
}
