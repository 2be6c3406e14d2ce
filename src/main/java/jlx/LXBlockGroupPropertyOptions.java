/*
 * Shows an OK/Cancel dialog that lets the user choose which properties may change on an object
 * while it is in a group, and returns that choice as a decimal flag string. Each of six bits in
 * the incoming value sets one checkbox, and on OK the value is rebuilt from the boxes. A set bit
 * means the property is locked, so a clear bit shows as a checked box.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LXBlockGroupPropertyOptions {

  static public String presentBlockGroupPropertyOptions (LXDocument doc,
                                                         String inFlags)
  {
    // Bit meanings here: 1 other properties, 2 draw stroke, 4 draw fill, 8 stroke color, 16 fill
    // color, 32 stroke width.
    int flags = XMLObject.safeParseInt(inFlags);
    JPanel inputPanel = new JPanel();
    // With a null layout nothing sizes or places the children, so every label and checkbox below
    // sets its own size and location or it would not appear.
    inputPanel.setLayout(null);
    inputPanel.setPreferredSize(new Dimension(410, 220));

    JLabel jLabel1 = new JLabel();
    jLabel1.setSize(new Dimension(165, 25));
    jLabel1.setLocation(new Point(1, 40));
    jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel1.setVisible(true);
    jLabel1.setText("When object is in a group,");
    inputPanel.add(jLabel1);

    JLabel jLabel2 = new JLabel();
    jLabel2.setSize(new Dimension(165, 25));
    jLabel2.setLocation(new Point(1, 70));
    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setVisible(true);
    jLabel2.setText("allow property change:");
    inputPanel.add(jLabel2);

    JCheckBox jcbDrawStroke = new JCheckBox("Draw Stroke");
    jcbDrawStroke.setLocation(new Point(210, 40));
    jcbDrawStroke.setSize(new Dimension(125, 20));
    inputPanel.add(jcbDrawStroke);

    JCheckBox jcbDrawFill = new JCheckBox("Draw Fill");
    jcbDrawFill.setLocation(new Point(210, 70));
    jcbDrawFill.setSize(new Dimension(125, 20));
    inputPanel.add(jcbDrawFill);

    JCheckBox jcbStrokeColor = new JCheckBox("Stroke Color");
    jcbStrokeColor.setLocation(new Point(210, 100));
    jcbStrokeColor.setSize(new Dimension(125, 20));
    inputPanel.add(jcbStrokeColor);

    JCheckBox jcbFillColor = new JCheckBox("Fill Color");
    jcbFillColor.setLocation(new Point(210, 130));
    jcbFillColor.setSize(new Dimension(125, 20));
    inputPanel.add(jcbFillColor);

    JCheckBox jcbStrokeWidth = new JCheckBox("Stroke Width");
    jcbStrokeWidth.setLocation(new Point(210, 160));
    jcbStrokeWidth.setSize(new Dimension(125, 20));
    inputPanel.add(jcbStrokeWidth);

    JCheckBox jcbOtherProperty = new JCheckBox("Other Properties");
    jcbOtherProperty.setLocation(new Point(210, 190));
    jcbOtherProperty.setSize(new Dimension(140, 20));
    inputPanel.add(jcbOtherProperty);

    // The sense is inverted: a clear bit means the change is allowed, so the box starts checked.
    if ((flags & 2) == 0)
      jcbDrawStroke.setSelected(true);
    else
      jcbDrawStroke.setSelected(false);

    if ((flags & 4) == 0)
      jcbDrawFill.setSelected(true);
    else
      jcbDrawFill.setSelected(false);

    if ((flags & 8) == 0)
      jcbStrokeColor.setSelected(true);
    else
      jcbStrokeColor.setSelected(false);

    if ((flags & 16) == 0)
      jcbFillColor.setSelected(true);
    else
      jcbFillColor.setSelected(false);

    if ((flags & 32) == 0)
      jcbStrokeWidth.setSelected(true);
    else
      jcbStrokeWidth.setSelected(false);

    if ((flags & 1) == 0)
      jcbOtherProperty.setSelected(true);
    else
      jcbOtherProperty.setSelected(false);

    // Blocks until the dialog is dismissed; the document's frame is its parent.
    int ok = JOptionPane.showConfirmDialog(doc.frame(),
                                           inputPanel,
                                           "Changing Group Property Sets",
                                           JOptionPane.OK_CANCEL_OPTION);
    if (ok == JOptionPane.OK_OPTION) {
      // Rebuilt from zero, so only the six known bits survive. For example, unchecking only Draw
      // Fill and Fill Color gives 4 + 16 = 20 and returns "20".
      flags = 0;
      if (!jcbOtherProperty.isSelected())
        ++flags;
      if (!jcbDrawStroke.isSelected())
        flags += 2;
      if (!jcbDrawFill.isSelected())
        flags += 4;
      if (!jcbStrokeColor.isSelected())
        flags += 8;
      if (!jcbFillColor.isSelected())
        flags += 16;
      if (!jcbStrokeWidth.isSelected())
        flags += 32;
      return Integer.toString(flags);
    } else {
      // Cancel and closing the window both end up here, because neither returns OK_OPTION; null
      // tells the caller to keep the old flags.
      return null;
    }

  }
}
