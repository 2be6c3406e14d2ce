/*
 * Callback that receives the tag of the LXColorSwatch that was clicked.
 */
package jlx;

//
// LXColorSwatchListener
//
public interface LXColorSwatchListener {
    void swatchClicked(int tag);

}
