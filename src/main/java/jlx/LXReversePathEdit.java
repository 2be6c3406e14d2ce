/*
 * Undo record for reversing a shape's path. It stores the paths before and after when known, and
 * otherwise calls reversePath again to flip the path.
 */
package jlx;

import java.awt.geom.GeneralPath;

import javax.swing.undo.AbstractUndoableEdit;

public class LXReversePathEdit extends AbstractUndoableEdit
{
	LXShape _shape;
	GeneralPath _frompath;
	GeneralPath _topath;
	LXView _view;
	
	public LXReversePathEdit(LXShape shape, GeneralPath from, GeneralPath to, LXView view)
	{
		_shape = shape;
		_frompath = from;
		_topath = to;
		_view = view;
	}
	
	public void undo()
	{
		// The same rule applies both ways: a stored path is set directly, and a null one makes the
		// shape reverse its path with the view.
		if (_frompath != null)
			_shape.setPath(_frompath);
		else
			_shape.reversePath(_view);
		_shape.repaint();
	}
	
	public boolean canUndo()
	{
		// Always reports that it can undo and redo, whatever was done last.
		return true;
	}
	
	public void redo()
	{
		if (_topath != null)
			_shape.setPath(_topath);
		else
			_shape.reversePath(_view);
		_shape.repaint();
	}
	
	public boolean canRedo()
	{
		return true;
	}
}
