package jlx;

import javax.swing.undo.AbstractUndoableEdit;

/** Caches an old property object and a new property object, and an owning shape. 
    Sends messages to the shape in the undo() and redo() methods.
*/

public class LXSelectionPropertyEdit extends AbstractUndoableEdit
{
    LXShape _shape;
    LXSelectionProperty _oldsp;
    LXSelectionProperty _newsp;

    public LXSelectionPropertyEdit()
    {
    }

    /**
     * The old property is built with the new one's key and filled in from the shape now, so this
     * must be created before the change is applied.
     */
    public LXSelectionPropertyEdit(LXShape shape, LXSelectionProperty newsp)
    {
        _shape = shape;
        _newsp = newsp;

        // A location keeps its coordinates and handle so the shape can report the old position for
        // that handle; the constrained flag is always false here.
        if (newsp instanceof LXSelectionLocationProperty)
            _oldsp = new LXSelectionLocationProperty(newsp.key(), ((LXSelectionLocationProperty)newsp).getX(), ((LXSelectionLocationProperty)newsp).getY(), ((LXSelectionLocationProperty)newsp).getHandle(), false);
        else
            _oldsp = new LXSelectionProperty(newsp.key(), null);

        // Get the old value from the shape
        shape.getSelectionProperty(_oldsp);
    }  
 
    public void undo()
    {
        shape().setWithSelectionProperty(oldProperty());
    }
    
    /** Always undoable. */
    public boolean canUndo()
    {
        return true;
    }


    public void redo()
    {
        shape().setWithSelectionProperty(newProperty());
    }

    /** Always redoable. */
    public boolean canRedo()
    {
        return true;
    }


    public LXShape shape()
    {
        return _shape;
    }

    public LXSelectionProperty oldProperty()
    {
        return _oldsp;
    }
    

    public LXSelectionProperty newProperty()
    {
        return _newsp;
    }
}
// end LXSelectionPropertyEdit
