/*
 * Abstract titled, non-modal dialog that shows an image with subclass-drawn text for a fixed time,
 * like SimpleImageWindow but with a title bar and a close button. aboutDisplay sets the title and
 * deadline, sizes the dialog to the image plus 16 pixels of title height, centers it and starts a
 * 500 ms timer. Each tick runs idleProcess, which closes the dialog once the deadline passes.
 * Closing the window earlier runs the same doClose, which notifies the StartupListener.
 */
package CJT;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

public abstract class SplashAboutWindow extends Dialog
{
  private static final long serialVersionUID = 1L;
  Frame owner;
  JLabel jlab=new JLabel();
  long timeout;
  StartupListener watcher;

  ActionListener abouttimer = new ActionListener( )
      {
        public void actionPerformed( ActionEvent eAction )
        {
          idleProcess();
        }
      };
  Timer timer;


  public SplashAboutWindow(Frame parent,StartupListener p,URL url)
  {
    super(parent,false);
    owner=parent;
    watcher=p;
    // Null layout, so the label's position comes only from setSizeToImage.
    setLayout(null);
    add(jlab);
    jlab.setVisible(true);
    setBackground(Color.gray);
    setResizable(false);
    if(url!=null) {
      setImageURL(url);
    }
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    doText( g,jlab.getX(), jlab.getY() );
  }

  public abstract void doText(Graphics g,int x,int lasty);

  public void setImageURL(URL url) {
    Image image=getToolkit().getImage(url);
    if(image!=null) {
      ImageIcon icon=new ImageIcon(image);
      jlab.setIcon(icon);
    }
  }

  public void setSizeToImage(int titleheight) {
    ImageIcon icon=(ImageIcon)jlab.getIcon();
    if(icon!=null) {
      Dimension d=new Dimension(icon.getIconWidth(),icon.getIconHeight()+titleheight);
      setSize(d);
      jlab.setSize(icon.getIconWidth(),icon.getIconHeight());
      int lblx=((getWidth()-icon.getIconWidth())/2);
      // Centers the label in the area below the title: a 400x300 icon with titleheight 16 gives a
      // 400x316 dialog and places the label at (0, 16).
      int lbly=(titleheight+(getHeight()-titleheight-icon.getIconHeight())/2);
      jlab.setLocation(lblx,lbly);
    }
    else{
      setNoImageSize();
    }
  }

  public void setNoImageSize() {
    setSize(new Dimension(300,200));
  }

  public void centerOnScreen()
  {
    Dimension d=this.getSize();
    Dimension dp = getToolkit( ).getScreenSize( );
    int x = ( int )( dp.getWidth( ) / 2.0 - d.getWidth( ) / 2.0 );
    int y = ( int )( dp.getHeight( ) / 2.0 - d.getHeight( ) / 2.0 );
    setLocation( x, y );
  }

  public void aboutDisplay(long millis,String title) {

    // Lets the close button end the display early through the same path as the timeout.
    this.addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e) {
        doClose();
      }
    });

    setTitle(title);
    timeout=System.currentTimeMillis()+millis;
    setSizeToImage(16);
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

    // Unlike in SimpleImageWindow, ticks only check the deadline; size and position are set once
    // in aboutDisplay.
    if(System.currentTimeMillis()>timeout) {
      doClose();
    }
  }
}
