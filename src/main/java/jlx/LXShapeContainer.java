package jlx;

//
// This interface is implemented by all classes that contain shapes
//

public interface LXShapeContainer {

 /**
  * Implemented by every holder of shapes. The index and count methods define the order used for
  * drawing and traversal.
  */
 public LXLayer layer();

 public void addObject(LXShape shape, int index);
 public void removeObject(LXShape shape);

 public int indexOfShape(LXShape shape);
 public int shapeCount();

 public LXShape nextShapeAfterShape(LXShape shape, int direction, boolean looped);

}
