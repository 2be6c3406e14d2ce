/*
 * Wraps an undoable edit from a shape's text area. It passes undo, redo and their availability
 * checks on to the wrapped edit, and repaints the shape after each undo or redo so the restored
 * text is shown. The no-argument constructor leaves both fields null.
 */
package jlx;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

public class LXTextAreaDocumentEdit extends AbstractUndoableEdit {
  
    LXShape _shape;
    UndoableEdit _child;
    
    public LXTextAreaDocumentEdit()
    {
        ;
    }
    
    public LXTextAreaDocumentEdit(LXShape shape, UndoableEdit child)
    {
       _shape = shape;
       _child = child;
    }
    
    public void undo()
    {
       _child.undo();
       _shape.repaint();
    }
    
    public boolean canUndo()
    {
     return _child.canUndo();
    }
    
    public void redo()
    {
       _child.redo();
       _shape.repaint();
    }
    
    public boolean canRedo()
    {
       return _child.canRedo();
    }
    
    public LXShape shape() { return _shape; }
}
