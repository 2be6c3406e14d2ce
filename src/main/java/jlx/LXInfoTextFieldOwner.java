package jlx;

import java.awt.Rectangle;

/**
 * Interface for a source that provides the info for text fields dependent on that source.
 *
 * @see jlx.LXInfoTextField
 * @see jlx.LXInfoTextFields
 */

public interface LXInfoTextFieldOwner {
  
  /** Return the info selected by key for the receiver. */
  public String infoForKey(String key);
  
  /** The container of the receiver. */
  public LXShapeContainer container();
  
  /** The layer of the receiver. */
  public LXLayer layer();
  
  /** Does the receiver contain info for the corresponding key? */
  public boolean hasInfoKey(String key);
  
  /** Return a selection property with a value and key. */
  public LXSelectionInfoProperty selectionInfoPropertyWith(String value, String key, boolean undo);

  /* Set the receiver with an info property. */
  public void setWithInfoProperty(LXSelectionInfoProperty sip); 

  /** Get the bounds for the owner's info. */
  public Rectangle bounds();
  
  /**
   * The document is used for fonts, colors, database fields and world sizes of dependent fields.
   */
  public LXDocument document();
  
}
