/*
 * An undoable edit that captures a layer's object list and selection at construction. It must
 * therefore be created before the layer is changed. Undo and redo both swap the captured state
 * with the layer's current state, so each call reverses the previous one.
 */
package jlx;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;

public class LXLayerEdit extends AbstractUndoableEdit{
	Vector<LXShape> _objects, _selection;
	LXLayer _layer;

	public LXLayerEdit(LXLayer layer) {
		super();
		_layer = layer;
		// Copies are taken so later changes to the layer's vectors do not alter the snapshot.
		setObjects(new Vector<LXShape>(layer.objects()));
		setSelection(new Vector<LXShape>(layer.view().selectionManager().selection()));
	}
	public LXLayer layer() {
		return _layer;
	}
	public Vector<LXShape> objects() {
		return _objects;
	}
	public void setObjects(Vector<LXShape> v) {
		_objects = v;
	}
	public Vector<LXShape> selection() {
		return _selection;
	}
	public void setSelection(Vector<LXShape> v) {
		_selection = v;
	}

	/**
	 * Exchanges stored and live state, keeping the live vectors for the next swap. Key entries are
	 * reconnected after the object list changes.
	 */
	public void swapObjects() {
		LXSelectionManager sm;
		Vector<LXShape> savobjects, savselection;

		sm = layer().view().selectionManager();
		savobjects = layer().objects();
		savselection = sm.selection();

		layer().setObjects(objects());
		sm.setSelection(selection());

		setObjects(savobjects);
		setSelection(savselection);
		layer().view().repaint();
		layer().connectKeyEntries();
	}

	public void undo() {
		swapObjects();
	}
	public void redo() {
		swapObjects();
	}
	public boolean canRedo() {
		return true;
	}

}
