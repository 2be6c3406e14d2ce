/*
 * Draws a chart of a color entry's transmission values. It fills the panel white, draws a gray
 * grid of nine columns by ten rows, then joins one point per value with a thick black line. Values
 * are scaled so that 100 reaches the top edge. The i-th value sits on the i-th vertical grid line,
 * so ten values span the full width. setColorEntry repaints, so the chart follows the current
 * entry.
 */
package jlx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

public class LXColorEntryTransmissionPanel extends JPanel {
    LXColorEntry colorEntry; // an LXColorEntry
    public LXColorEntry colorEntry() { return colorEntry; }
    public void setColorEntry(LXColorEntry c) { colorEntry = c; repaint(); }
    //
    void paintGrid(Graphics g, Rectangle inRect, double spacingx, double spacingy) {
        //
        GeneralPath gp = new GeneralPath();
        //
        double cmin = inRect.getX();
        double cmax = cmin + inRect.getWidth();
        double ymin = inRect.getY();
        double ymax = ymin + inRect.getHeight();
        //
        // draw vertical lines
        //
        for (int i=(int)cmin,e=(int)Math.floor(cmax / spacingx);i<=e;i++) {
            gp.moveTo(i * spacingx, (float)ymin);
            gp.lineTo(i * spacingx, (float)ymax);
        }
        //
        // draw horizontal lines
        //
        for (int i=(int)ymin,e=(int)Math.floor(ymax / spacingy);i<=e;i++) {
            gp.moveTo((float)cmin,i * spacingy);
            gp.lineTo((float)cmax,i * spacingy);
        }
        //
        ((Graphics2D)g).setStroke(new BasicStroke(0.25f));
        ((Graphics2D)g).draw(gp);
        //
    }
    //
    public void paint(Graphics g) {
        Dimension mysize = getSize();
        // Shrinks the size by one pixel, because the drawable pixels run from 0 to size-1; this
        // keeps the last grid line and the top of the curve inside the panel.
        mysize = new Dimension((int)mysize.getWidth()-1,(int)mysize.getHeight()-1);
        // draw grid
        Rectangle br = new Rectangle(new Point(0,0),mysize);
        // hs = width/9 gives nine column gaps. vs maps a value of 100 to the full height; for
        // example, a drawable height of 100 gives vs=1.0, and a value of 40 plots at y=60.
        double hs = mysize.getWidth()/9.0;
        float vs = (float)(mysize.getHeight()/100.0);
        // first fill with white
        g.setColor(Color.white);
        g.fillRect(0,0,(int)br.getWidth(),(int)br.getHeight());
        // now paint grid
        g.setColor(Color.gray);
        paintGrid(g,br,hs,mysize.getHeight()/10.0);
        // now paint the created color with a line
        if (colorEntry != null) {
            Vector<Float> tv = colorEntry.transmissionValues();
            Enumeration<Float> en = tv.elements();
            float cx = 0.0f;
            Float cf;
            GeneralPath gp = new GeneralPath(); 
            while (en.hasMoreElements()) {
                cf = en.nextElement();
                // cx is zero only before the first step, so the first value starts the path and
                // each later value extends it.
                if (cx == 0.0f) {
                    gp.moveTo(cx,(float)(mysize.getHeight()-cf.floatValue()*vs));
                } else {
                    gp.lineTo(cx,(float)(mysize.getHeight()-cf.floatValue()*vs));
                }
                // Each value advances x by one column, so successive values fall on successive
                // vertical grid lines.
                cx += hs;
            }
            g.setColor(Color.black);
            ((Graphics2D)g).setStroke(new BasicStroke(2.0f));
            ((Graphics2D)g).draw(gp);
        }
        //
    }
}
