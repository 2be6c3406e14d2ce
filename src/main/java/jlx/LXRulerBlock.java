/*
 * Builds a scale bar for a document from options gathered in a modal dialog: the extent on each
 * side of the world origin, whether to add labels, which side of the bar they go on, and the bar's
 * direction. After OK, rectangles alternating in white and light gray are laid out from the origin
 * in both directions along one axis. When labels are on, every second segment boundary gets a
 * running count times a step, and a "0" marks the origin. All shapes and labels go into one group
 * on the current layer, whose bounds are set from its members before it is returned.
 */
package jlx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class LXRulerBlock {

    /**
     * Asks for the ruler extents and options, then builds a group of alternating
     * ruler segments (and optional labels) on the current layer.
     *
     * @return the ruler group, or null if the dialog was cancelled
     */
    static public LXGroup rulerBlockWithLXDocument(LXDocument doc){

        // The world object supplies the unit system, the origin, the ruler scale and the parsing
        // of the entered lengths.
        LXDocumentWorldSpace world = doc.world();
        
        JPanel inputPanel = new JPanel();
        // With a null layout each component is placed by its own setLocation and setSize calls, so
        // the preferred size set next is what gives the dialog room to show them.
        inputPanel.setLayout(null);
        inputPanel.setPreferredSize(new Dimension(375,140));

        JLabel jLabel1;
        jLabel1 = new JLabel();
        jLabel1.setSize(new Dimension(90,25));
        jLabel1.setLocation(new Point(1,40));
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setVisible(true);
        jLabel1.setText("Left/Below:");
        inputPanel.add(jLabel1);

        JLabel jLabel2;
        jLabel2 = new JLabel();
        jLabel2.setSize(new Dimension(90,25));
        jLabel2.setLocation(new Point(1,75));
        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setVisible(true);
        jLabel2.setText("Right/Above:");
        inputPanel.add(jLabel2);

        JTextField rulerL = new JTextField();
        rulerL.setSize(new Dimension(75,25));
        rulerL.setLocation(new Point(100,40));
        // The default text follows the document's unit system, so that floatFromRulerString can
        // read it back unchanged if the user keeps it.
        if(world.usesMetricSystem()){
            rulerL.setText("10m");
        } else{
            rulerL.setText("25'-0\"");
        }
        inputPanel.add(rulerL);

        JTextField rulerR = new JTextField();
        rulerR.setSize(new Dimension(75,25));
        rulerR.setLocation(new Point(100,75));
        if(world.usesMetricSystem()){
            rulerR.setText("10m");
        } else{
            rulerR.setText("25'-0\"");
        }
        inputPanel.add(rulerR);

        JCheckBox includeText = new JCheckBox("Include Text");
        includeText.setLocation(new Point(190,40));
        includeText.setSize(new Dimension(125,20));
        includeText.setSelected(true);
        inputPanel.add(includeText);

        JCheckBox textFirst = new JCheckBox("Text First");
        textFirst.setLocation(new Point(190,70));
        textFirst.setSize(new Dimension(125,20));
        textFirst.setSelected(false);
        inputPanel.add(textFirst);

        JCheckBox vertical = new JCheckBox("Vertical");
        vertical.setLocation(new Point(190,100));
        vertical.setSize(new Dimension(125,20));
        vertical.setSelected(false);
        inputPanel.add(vertical);

        // Blocks until the dialog closes; any result other than OK, including closing the window,
        // skips all building and returns null.
        int n = JOptionPane.showConfirmDialog(doc.frame(), inputPanel, "Ruler Block Options", JOptionPane.OK_CANCEL_OPTION);
        if(n == JOptionPane.OK_OPTION){
            
            LXLayer layer = doc.layers().currentLayer();

            // rx is a segment's length along the bar and rht its thickness across it; texptx is
            // the label offset across the bar, so 18 against a thickness of 9 puts labels past the
            // bar's far edge.
            float rx = 18.0f;
            float rht = 9.0f;

            float optx = world.originX();
            float opty = world.originY();

            float cx = 0;
            float ex = 0;
            float ax = 0;

            float texptx = 18.0f;

            // Each label shows count times countDelta, and count restarts at 1 on each side of the
            // origin.
            int count = 1;
            float countDelta = 2;
            
            // text alternates so that only every second segment gets a label, fill alternates the
            // segment colour, and ng holds the Include Text choice.
            boolean text = false;
            boolean ng = includeText.isSelected();
            boolean fill = false;

            LXTextField bf;

            Vector<LXShape> rbobjs = new Vector<LXShape>();
            LXShape bs;

            if(world.usesMetricSystem()){
                rx = 28.35f;
                rht = 9.0f;
                countDelta = 1;
            }

            // keep the segment length within a readable range, adjusting the label step
            rx = (float)(rx * world.ruler_scalar);
            // The scaled segment length is kept between 10 and 57 by halving or doubling, and
            // countDelta moves the same way so labels still read in real units; for example 18
            // scaled by 0.25 gives 4.5, doubled twice to 18 with countDelta 2 becoming 8. Halving
            // may leave a fractional countDelta, which the labels then show as a decimal.
            if(rx < 10){
                while(rx < 10){
                    rx *= 2;
                    countDelta *= 2;
                }
            } else if(rx > 57){
                while(rx > 57){
                    rx /= 2;
                    countDelta /= 2;
                }
            }

            // A negative offset puts the labels on the near side of the bar, opposite to the
            // default.
            if(textFirst.isSelected()){
                texptx = -9.0f;
            }

            // Vertical bars run along y from originY. Left/Below extends toward larger y, ending
            // at ex, and Right/Above toward smaller y, ending at cx.
            if(vertical.isSelected()){
                ax = opty;
                ex = ax + world.floatFromRulerString(rulerL.getText());
                cx = ax - world.floatFromRulerString(rulerR.getText());

                // Each segment covers ax to ax+rx, and the loop runs while its start is before ex,
                // so the last segment may overrun ex by less than rx. The first segment is white
                // because fill starts false. For an extent of 4*rx, four segments are drawn, with
                // labels countDelta and 2*countDelta at 2*rx and 4*rx.
                while(ax < ex){
                    bs = new LXShape(layer);
                    bs.setLocation(optx, ax);
                    bs.setSize(rht, rx);
                    bs.setStrokeWidth(0.5f);
                    bs.setStrokeColor(Color.black);
                    if(fill){
                        bs.setFillColor(Color.lightGray);
                        fill = false;
                    } else{
                        bs.setFillColor(Color.white);
                        fill = true;
                    }
                    bs.setDrawStroke(true);
                    bs.setDrawFill(true);
                    rbobjs.add(bs);
                    ax += rx;

                    // The label sits at the boundary just reached, which is the segment's far end
                    // from the origin, because ax was advanced first.
                    if(text && ng){
                        bf = new LXTextField(layer);
                        bf.setAlignment(2);
                        bf.setText(labelText(count * countDelta));
                        bf.setIsCreating(false);
                        bf.findBoundsIfNeeded();
                        bf.setFont(GraphicUtil.sansFontWithSize(10));
                        bf.centerOnPoint(new Point2D.Float(optx + texptx,ax));
                        rbobjs.add(bf);
                        count++;
                        text = false;
                    } else{
                        text = true;
                    }
                }

                // The origin label is added once, between the two runs, so it is not repeated on
                // either side.
                if(ng){
                    bf = new LXTextField(layer);
                    bf.setAlignment(2);
                    bf.setText("0");
                    bf.setIsCreating(false);
                    bf.findBoundsIfNeeded();
                    bf.setFont(GraphicUtil.sansFontWithSize(10));
                    bf.centerOnPoint(new Point2D.Float(optx + texptx,opty));
                    rbobjs.add(bf);
                }

                // Resets for the opposite run. fill is true so the segment next to the origin is
                // light gray, contrasting with the white first segment on the other side. count
                // and text restart so labels again begin at countDelta on the second segment.
                fill = true;
                ax = opty;
                count = 1;
                text = false;

                // ax is decremented before the shape is placed, so each segment covers ax-rx to
                // ax. Its label then lands on its lower edge, which is the end away from the
                // origin.
                while(ax > cx){
                    ax -= rx;
                    bs = new LXShape(layer);
                    bs.setLocation(optx, ax);
                    bs.setSize(rht, rx);
                    bs.setStrokeWidth(0.5f);
                    bs.setStrokeColor(Color.black);
                    if(fill){
                        bs.setFillColor(Color.lightGray);
                        fill = false;
                    } else{
                        bs.setFillColor(Color.white);
                        fill = true;
                    }
                    bs.setDrawStroke(true);
                    bs.setDrawFill(true);
                    rbobjs.add(bs);

                    if(text && ng){
                        bf = new LXTextField(layer);
                        bf.setAlignment(2);
                        bf.setText(labelText(count * countDelta));
                        bf.setIsCreating(false);
                        bf.findBoundsIfNeeded();
                        bf.setFont(GraphicUtil.sansFontWithSize(10));
                        bf.centerOnPoint(new Point2D.Float(optx + texptx,ax));
                        rbobjs.add(bf);
                        count++;
                        text = false;
                    } else{
                        text = true;
                    }
                }
            } else {
                // Horizontal bars run along x from originX. Left/Below extends toward smaller x,
                // ending at ex, and Right/Above toward larger x, ending at cx; here the decreasing
                // run is built first.
                ax = optx;
                ex = ax - world.floatFromRulerString(rulerL.getText());
                cx = ax + world.floatFromRulerString(rulerR.getText());
                // As in the other decreasing run, stepping before placing keeps each segment, and
                // its label at the segment's left edge, on the far side of the origin.
                while(ax > ex){
                    ax -= rx;
                    bs = new LXShape(layer);
                    bs.setLocation(ax, opty);
                    bs.setSize(rx, rht);
                    bs.setStrokeWidth(0.5f);
                    bs.setStrokeColor(Color.black);
                    if(fill){
                        bs.setFillColor(Color.lightGray);
                        fill = false;
                    } else{
                        bs.setFillColor(Color.white);
                        fill = true;
                    }
                    bs.setDrawStroke(true);
                    bs.setDrawFill(true);
                    rbobjs.add(bs);

                    if(text && ng){
                        bf = new LXTextField(layer);
                        bf.setAlignment(2);
                        bf.setText(labelText(count * countDelta));
                        bf.setIsCreating(false);
                        bf.findBoundsIfNeeded();
                        bf.setFont(GraphicUtil.sansFontWithSize(10));
                        bf.centerOnPoint(new Point2D.Float(ax, opty + texptx));
                        rbobjs.add(bf);
                        count++;
                        text = false;
                    } else{
                        text = true;
                    }
                }

                if(ng){
                    bf = new LXTextField(layer);
                    bf.setAlignment(2);
                    bf.setText("0");
                    bf.setIsCreating(false);
                    bf.findBoundsIfNeeded();
                    bf.setFont(GraphicUtil.sansFontWithSize(10));
                    // The origin label is centred on originX, offset across the bar by texptx like
                    // every other label.
                    bf.centerOnPoint(new Point2D.Float(optx, opty + texptx));
                    rbobjs.add(bf);
                }

                // The same reset as in the vertical case, so the two runs begin with contrasting
                // colours and their labels restart at countDelta.
                fill = true;
                ax = optx;
                count = 1;
                text = false;

                // Segments go from ax to ax+rx; after ax advances, the label marks the right edge.
                // The last segment may run up to rx past cx.
                while(ax < cx){
                    bs = new LXShape(layer);
                    bs.setLocation(ax, opty);
                    bs.setSize(rx, rht);
                    bs.setStrokeWidth(0.5f);
                    bs.setStrokeColor(Color.black);
                    if(fill){
                        bs.setFillColor(Color.lightGray);
                        fill = false;
                    } else{
                        bs.setFillColor(Color.white);
                        fill = true;
                    }
                    bs.setDrawStroke(true);
                    bs.setDrawFill(true);
                    rbobjs.add(bs);
                    ax += rx;

                    if(text && ng){
                        bf = new LXTextField(layer);
                        bf.setAlignment(2);
                        bf.setText(labelText(count * countDelta));
                        bf.setIsCreating(false);
                        bf.findBoundsIfNeeded();
                        bf.setFont(GraphicUtil.sansFontWithSize(10));
                        bf.centerOnPoint(new Point2D.Float(ax,opty + texptx));
                        rbobjs.add(bf);
                        count++;
                        text = false;
                    } else{
                        text = true;
                    }
                }
            }

            // The group holds every segment and label in the order they were added, and its bounds
            // are then computed from those members.
            LXGroup b = new LXGroup(layer, rbobjs);
            b.setBoundsFromObjects();

            return b;
        } 
        return null;
    }

    /**
     * Whole values print without a decimal part and fractional ones keep it; 4.0 gives "4" and 0.5
     * gives "0.5". A fraction appears when halving leaves countDelta fractional.
     */
    private static String labelText(float v){
        if(v == (int)v){
            return Integer.toString((int)v);
        }
        return Float.toString(v);
    }
}
