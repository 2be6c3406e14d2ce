/*
 * Paints one image stretched to fill the panel and reports the image's pixel size as its
 * preferred, minimum and maximum size. Because the panel is the image observer, sizes not known
 * when the image is set arrive later through imageUpdate, which updates the shared dimension and
 * revalidates the layout.
 */
package CJT;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

public class CTImagePanel extends JPanel implements ImageObserver {
	Image _image;
	Dimension _mysize;
    public CTImagePanel() {
    	setImage(null);
    }
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(_image != null) {
			Dimension d = this.getSize();
			g.drawImage(_image, 0, 0, d.width,d.height,null);
		}
	}
	public void setImage(Image img) {
		if(img == null) {
			// No image yields a 10 by 10 size.
			_mysize = new Dimension(10,10);
		} else {
			_image = img;
			int h = img.getHeight(this);
			int w = img.getWidth(this);
			// A size that isn't known yet comes back as -1; imageUpdate sets it once it is.
			_mysize = new Dimension(w,h);
			this.repaint();
		}
	}
	public void setSize(Dimension d) {
		// The argument is ignored; the panel is always sized to the image.
		super.setSize(_mysize);
	}
	public Dimension getPreferredSize() {
		return _mysize;
	}
	public Dimension getMinimumSize() {
		return _mysize;
	}
	public Dimension getMaximumSize() {
		return _mysize;
	}
	private static final long serialVersionUID = 1L;
	public boolean imageUpdate(Image img, int infoflags, int x, int y,int w, int h){
		System.err.println("img="+img+"\ninfoflags="+infoflags+"\nx="+x+" y="+y+" w="+w+" h="+h);
		// The flag bits say which of w and h carry a real value.
		if((infoflags & ImageObserver.WIDTH) != 0) _mysize.width = w;
		if((infoflags & ImageObserver.HEIGHT) != 0) _mysize.height = h;
		revalidate();
		// More updates are wanted until both sides are known.
		return _mysize.width < 0 || _mysize.height < 0; }

}
