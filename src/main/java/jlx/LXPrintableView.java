/*
 * A view that can report its printable width and height and paint itself for printing.
 */
package jlx;

import java.awt.Graphics;

public interface LXPrintableView
{
    public int printableWidth();
    
    public int printableHeight();
    
    public void printAll(Graphics g);
}
