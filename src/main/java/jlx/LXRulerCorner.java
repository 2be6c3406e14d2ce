/*
 * Fills whatever part of this component is being repainted with a flat light gray, and draws
 * nothing else.
 */
package jlx;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class LXRulerCorner extends JComponent {

    @Override
    protected void paintComponent(Graphics g) {
        Rectangle drawHere = g.getClipBounds();

        // Fill clipping area with light gray.
        g.setColor(new Color(231,231,231));
        g.fillRect(drawHere.x, drawHere.y, drawHere.width, drawHere.height);
    } 
}
