package lxgl;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import jlx.AdditiveComposite;

/**
 * Panel showing one composite image, built by adding together a separately rendered image for each
 * studio light.
 */
public class LXGLImageView extends JPanel {
	private static final long serialVersionUID = 1L;

	LXGLImageMaker imageMaker;
	public LXGLStudio studio;

	ImageIcon infoicon;
	BufferedImage image;
	int imageWidth, imageHeight;

	public LXGLImageView(int w, int h) {
		super();
		imageWidth = w;
	    imageHeight = h;
		infoicon = new ImageIcon(getClass().getResource("info24.png") );

		imageMaker = new LXGLImageMaker();
		studio = new LXGLStudio();

		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				int w, h;
				w = getSize().width;
				h = getSize().height;
				// Width is capped at the height, and the height follows the panel. For an 800x600
				// panel the image becomes 600x600.
				if (w > h) w = h;
				setImageSize(w,h);
				repaint();
			}
		});
	}

	public void frameWillClose() {
	}

	public void setImageSize(int w, int h) {
		imageWidth = w;
		imageHeight = h;
	}

	public void initializeStudioProducer(LXGLStudioDataProvider producer) {
		studio.initializeWithProducer(producer);
		updateRenderingAndRepaint();
	}

	public void updateStudioProducer(LXGLStudioDataProvider producer) {
		studio.updateWithProducer(producer);
		updateRenderingAndRepaint();
	}

	public void updateStudioProducerObjects(LXGLStudioDataProvider producer) {
		// Reinitializes the studio but leaves rendering and repainting to the caller, unlike the
		// two methods above.
		studio.initializeWithProducer(producer);
	}

	public void updateRenderingAndRepaint() {
		updateRendering();
		repaint();
	}

	public void paint(Graphics g) {
		g.setColor(Color.black);
		g.fillRect(0,0,getSize().width,getSize().height);
		if (image != null) {
			g.drawImage(image,0,0,null);
		}
		
		if (infoicon != null)
			infoicon.paintIcon(this, g, getSize().width-50, 0);
	}

	/**
	 * Builds a fresh image on every call and assigns it to image only at the end, so paint never
	 * draws a half-built composite.
	 */
	public void updateRendering() {
		int lnum;
		boolean first;
		boolean setComposite;

		BufferedImage compositeImage;
		Graphics2D ig;

		// create image
		compositeImage = new BufferedImage(imageWidth,imageHeight,BufferedImage.TYPE_INT_ARGB);

		ig = (Graphics2D)compositeImage.getGraphics();
		ig.clearRect(0,0,imageWidth,imageHeight);
		
		// allow image maker to do any initialization
		if (!imageMaker.prepareForDrawing(imageWidth, imageHeight)) {
			// If the maker declines to prepare, the cleared blank image is still shown.
			image = compositeImage;
			return;
		}

		// make sure the studio is updated
		studio.prepareForRendering();

		// start composite state at "this is the first image" so we don't do any compositing
		first = true;
		setComposite = false;
		
		// draw all the planes of light, one at a time
		for (lnum = 0; lnum < studio.numberOfLights(); lnum++) {

			// get next light plane image
			BufferedImage img = imageMaker.renderImage(studio, lnum);

			// add to composite image, starting with first image
			if (img != null) {
				// from now on each image should have additive composite rule for combining with image being build
				if (first) {
					// don't do any composing
					first = false;
				} else {
					// The first non-null light image is drawn with the default rule, replacing the
					// cleared background. Every later one is summed onto the result. The composite
					// rule is set once and stays for the rest of the loop.
					if (!setComposite) {
						ig.setComposite(new AdditiveComposite());
						setComposite = true;
					}
				}
				// Each light image is scaled to the current image size.
				ig.drawImage(img,0,0,imageWidth,imageHeight,null);
			}

		}

		// allow image maker to do any cleanup
		imageMaker.drawingComplete();

		// switch to new image
		image = compositeImage;
	}

}
