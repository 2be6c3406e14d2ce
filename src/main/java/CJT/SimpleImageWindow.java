/*
 * Abstract borderless window that shows an image in a label and lets a subclass draw text over it
 * through doText, for timed display. aboutDisplay sizes and centers the window, shows it, and
 * starts a 500 ms Swing timer whose ticks call idleProcess, which re-sizes and re-centers until
 * the deadline passes. doClose then hides the window, tells the StartupListener, detaches the
 * timer listener and disposes the window.
 */
package CJT;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

public abstract class SimpleImageWindow extends Window
{
  private static final long serialVersionUID = 1L;
  Frame owner;
  JLabel jlab=new JLabel();
  long timeout;
  StartupListener watcher;

  /**
   * Shared with doClose, which removes this same instance from the timer.
   */
  ActionListener abouttimer = new ActionListener( )
      {
        public void actionPerformed( ActionEvent eAction )
        {
          idleProcess();
        }
      };
  Timer timer=null;

  public SimpleImageWindow(Frame parent,StartupListener p,URL url)
  {
    super(parent);
    owner=parent;
    watcher=p;
    add(jlab);
    jlab.setVisible(true);
    setBackground(Color.gray);
    if(url!=null) {
      setImageURL(url);
    }
  }

  public long getDisplayTime() {
    return 2000;
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    // Passes the label's position so the subclass can place text relative to the image.
    doText( g,jlab.getX(), jlab.getY() );
  }

  public abstract void doText(Graphics g,int x,int lasty);

  public void setImageURL(URL url) {
    Image image=getToolkit().getImage(url);
    if(image!=null) {
      ImageIcon icon=new ImageIcon(image);
      jlab.setIcon(icon);
      this.pack();
    }
  }

  public void setSizeToImage() {
    ImageIcon icon=(ImageIcon)jlab.getIcon();
    if(icon!=null) {
      Dimension d=new Dimension(icon.getIconWidth(),icon.getIconHeight());
      this.setSize(d);
    }
    else{
      setNoImageSize();
    }
  }

  public void setNoImageSize() {
    this.setSize(new Dimension(300,200));
  }

  public void centerOnScreen()
  {
    Dimension d=this.getSize();
    Dimension dp = getToolkit( ).getScreenSize( );
    // Example: a 300x200 window on a 1920x1080 screen lands at (810, 440); a window larger than
    // the screen gets negative coordinates.
    int x = ( int )( dp.getWidth( ) / 2.0 - d.getWidth( ) / 2.0 );
    int y = ( int )( dp.getHeight( ) / 2.0 - d.getHeight( ) / 2.0 );
    setLocation( x, y );
  }

  public void aboutDisplay(long millis) {

    // Stored as an absolute time; idleProcess compares the clock against it on each tick.
    timeout=System.currentTimeMillis()+millis;
    setSizeToImage();
    centerOnScreen();
    setVisible(true);
    timer=new Timer(500,null);
    timer.start();
    timer.addActionListener(abouttimer);
  }

  public void doClose() {

    setVisible(false);
    if(watcher!=null) watcher.startupWindowComplete(null);
    if(timer!=null) timer.removeActionListener(abouttimer);
    dispose();
  }

  public void idleProcess() {

    // Sizing repeats on each tick, so an icon set after aboutDisplay is picked up.
    setSizeToImage();
    centerOnScreen();
    if(System.currentTimeMillis()>timeout) {
      doClose();
        }
  }

}
