/*
 * Records a shape's change from one bounds rectangle to another for Swing undo. Undo scales from
 * the new rectangle back to the old one, and redo scales from old to new again; each then repaints
 * the shape.
 */
package jlx;

import java.awt.Rectangle;

import javax.swing.undo.AbstractUndoableEdit;

public class LXScaleEdit extends AbstractUndoableEdit {

	LXShape _shape;
	Rectangle _fromrect;
	Rectangle _torect;

	public LXScaleEdit( LXShape shape, Rectangle from, Rectangle to ) {
		_shape = shape;
		_fromrect = from;
		_torect = to;		
	}
	
    public void undo() {
    	
    	_shape.scaleBoundsFromRectToRect( _torect, _fromrect );
		_shape.repaint();
		
    }
    
    public boolean canUndo() {
    	return true;
    }
    
    public void redo() {

    	_shape.scaleBoundsFromRectToRect( _fromrect, _torect );
		_shape.repaint();
		
    }
    
    public boolean canRedo() {
    	return true;
    }
	
}
