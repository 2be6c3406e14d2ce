/*
 * Builds the custom header for a tab: a small-font label that reads its title from the tab pane,
 * plus a close button that draws a cross, except when the tab's context is a JLXFrame. Two shared
 * static mouse listeners drive the hover state. Entering the header sets the button to state 1,
 * which draws the cross. Entering the button sets state 2, which draws the cross on a grey square.
 * Clicking the header selects this tab's context through the LXTabOrganizer, and clicking the
 * button removes the tab at the header's current index.
 */
package jlx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicButtonUI;

public class LXButtonTabComponent
    extends JPanel
    implements ActionListener
{

public LXButtonTabComponent (LXTabOrganizer tabBoss, LXTabContext context) {
  super(new FlowLayout(FlowLayout.LEFT, 0, 0));
  boss = tabBoss;
  this.context = context;
  setOpaque(false);
  JLabel label = new JLabel() {
    public String getText () {
      // The title is looked up on every call so the label follows title changes and index shifts.
      // While the header is not yet installed in the pane, the index is -1 and the text is null.
      int i = boss.tabPane().indexOfTabComponent(LXButtonTabComponent.this);
      if (i != -1) {
        return boss.tabPane().getTitleAt(i);
      }
      return null;
    }
  };
  Font tf = label.getFont();
  label.setFont(tf.deriveFont((float) 9.0));
  add(label);
  label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
  // Tabs whose context is a JLXFrame get no close button and no header mouse listener, so button
  // stays null for them.
  if (!(context instanceof JLXFrame)) {
    button = new LXTabButton();
    this.add(button);
    button.addActionListener(this);
    this.addMouseListener(componentMouseListener);
  }
  setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
}

public void actionPerformed (ActionEvent e) {
  // The index is found at click time because closing earlier tabs shifts this one's position.
  int i = boss.tabPane().indexOfTabComponent(this);
  if (i != -1) {
    boss.removeTabAt(i);
  }
}

public void setButtonState (int s) {
  button.setButtonState(s);
}

public LXTabContext getContext () {
  return context;
}

private final LXTabOrganizer boss;
private class LXTabButton extends JButton {
  /**
   * 0 draws nothing extra, 1 draws the cross only, and 2 draws the cross on a filled square.
   */
  int mouseState = 0;
  public LXTabButton () {
    super();
    int size = 17;
    this.setPreferredSize(new Dimension(size, size));
    this.setToolTipText("close this tab");
    // A BasicButtonUI with no content fill keeps the button plain, and the empty updateUI stops a
    // look-and-feel change from replacing it.
    this.setUI(new BasicButtonUI());
    this.setContentAreaFilled(false);
    this.setFocusable(false);
    // Same MouseListener for all tab close buttons.
    this.addMouseListener(buttonMouseListener);
    this.setRolloverEnabled(true);
  }

  //Don't want to update UI for this button *.
  public void updateUI () {
  }

  //Paint the cross *.
  protected void paintComponent (Graphics g) {
    super.paintComponent(g);
    // At state 0 only the unfilled base paint runs, so the button is effectively invisible.
    if (mouseState > 0) {
      Graphics2D g2 = (Graphics2D) g.create();
      // Fill the background while hovered, darker when pressed.
      if (mouseState > 1) {
        if (getModel().isPressed()) {
          g2.setColor(Color.gray);
        } else {
          g2.setColor(Color.lightGray);
        }
        // Inset by 3 pixels; on the 17-pixel button this fills an 11 by 11 square starting at
        // (3,3).
        g2.fillRect(3, 3, getWidth() - 6, getHeight() - 6);
      }
      g2.setColor(Color.BLACK);
      g2.setStroke(new BasicStroke(1));
      // On a 17-pixel button the diagonals run from (5,5) to (11,11) and from (11,5) to (5,11).
      int delta = 5;
      g2.drawLine(delta, delta,
                  getWidth() - delta - 1, getHeight() - delta - 1);
      g2.drawLine(getWidth() - delta - 1, delta,
                  delta, getHeight() - delta - 1);
      // The graphics copy is disposed so its color and stroke changes do not leak into the
      // caller's Graphics.
      g2.dispose();
    }
  }

  public void setButtonState (int s) {
    mouseState = s;
    repaint();
  }
}

/**
 * A single static instance serves every close button and acts on whichever component fired the
 * event.
 */
private static final MouseListener buttonMouseListener = new MouseAdapter() {
  public void mouseEntered (MouseEvent e) {
    Component component = e.getComponent();
    if (component instanceof LXTabButton) {
      ((LXTabButton) component).setButtonState(2);
    }
  }

  public void mouseExited (MouseEvent e) {
    Component component = e.getComponent();
    if (component instanceof AbstractButton) {
      ((LXTabButton) component).setButtonState(0);
    }
  }
};
private static final MouseListener componentMouseListener = new MouseAdapter() {
  public void mouseEntered (MouseEvent e) {
    Component component = e.getComponent();
    if (component instanceof LXButtonTabComponent) {
      ((LXButtonTabComponent) component).setButtonState(1);
    }
  }

  public void mouseExited (MouseEvent e) {
    Component component = e.getComponent();
    if (component instanceof LXButtonTabComponent) {
      ((LXButtonTabComponent) component).setButtonState(0);
    }
  }

  // Fires for clicks on the header outside the close button and brings this tab's context forward.
  public void mouseClicked (MouseEvent e) {
    Component component = e.getComponent();
    if (component instanceof LXButtonTabComponent) {
      LXButtonTabComponent bc = (LXButtonTabComponent) component;
      bc.boss.selectTabWithContext(bc.context);
    }
  }
};
LXTabButton button;
LXTabContext context;
}
