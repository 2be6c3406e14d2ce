/*
 * Undoable edit of one shape info property: the constructor captures the shape's current value for
 * the same key, and undo or redo reapply the old or new property.
 */
package jlx;

public class LXInfoPropertyEdit extends LXSelectionPropertyEdit {
    
    
    public LXInfoPropertyEdit(LXShape shape,LXSelectionInfoProperty newsp) {
        super();
        _shape = shape;
        _newsp = newsp;
        _oldsp = new LXSelectionInfoProperty(newsp.key(),null,false);
        shape.getInfoProperty((LXSelectionInfoProperty)_oldsp);
    }
   
    @Override
    public void undo() {
        shape().setWithInfoProperty((LXSelectionInfoProperty)oldProperty());
    }
    @Override
    public void redo() {
        shape().setWithInfoProperty((LXSelectionInfoProperty)newProperty());
    }
    
}
