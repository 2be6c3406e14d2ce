/*
 * Per-row choices a cell renderer asks about: whether to paint a background and whether to draw a
 * border.
 */
package jlx;

public interface LXTableCellRendererDelegate {
  
    public boolean backgroundForRow(int row);

    public boolean borderForRow(int row);
}
