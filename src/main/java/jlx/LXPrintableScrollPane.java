/*
 * Scroll pane that can be printed, limiting the printed area to the page's imageable size. The
 * visible viewport bounds are shrunk to the imageable width and height of the page format of the
 * view's frame. printAll clips to that area before printing.
 */
package jlx;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class LXPrintableScrollPane extends JScrollPane implements LXPrintableView
{
    public LXPrintableScrollPane(JComponent c)
    {
        super(c);
    }
    
    public int printableWidth()
    {
        return(printingClipRect().width);
    }
    
    public int printableHeight()
    {
        return(printingClipRect().height);
    }
    
    public Rectangle printingClipRect()
    {
        Rectangle clipRect = getViewportBorderBounds();
        
        // The viewport's view must be an LXView; its frame supplies the page format.
        LXView    view = (LXView)getViewport().getView();
        PageFormat pf = view.frame().getPageFormat();
        
        // With no page format the full viewport bounds are used.
        if(pf != null){
            int w = (int)pf.getImageableWidth();
            if(w < clipRect.width){
                clipRect.width = w;
            }
            int h = (int)pf.getImageableHeight();
            if(h < clipRect.height){
                clipRect.height = h;
            }
        }
        
        return(clipRect);
    }
    
    public void printAll(Graphics g)
    {
        g.setClip(printingClipRect());
        super.printAll(g);
    }
}
