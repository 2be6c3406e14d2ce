/*
 * Keeps a raster image as a drawable, croppable shape. It holds the loaded image, a derived copy
 * that draw paints with the fill alpha applied, a source rectangle that picks the cropped region,
 * and optional encoded PDF text. The XML constructor and xmlobject save and restore the image
 * bytes, the rectangle and the pixel size it was measured against, so the rectangle is rescaled if
 * the image later decodes at another size. Inspector keys and mouse drags change scale and crop by
 * editing the rectangle together with the shape's width, height and location, and draw maps that
 * rectangle onto the shape bounds.
 */
package jlx;

import ALVIDOR.XMLObject;

import gnu.jpdf.PDFGraphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Formatter;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JOptionPane;

public class LXImage extends LXShape {
    /**
     * Image as loaded. Cropping, sizing, scale percentages and saving all measure against its
     * pixel dimensions.
     */
    Image _image;
    /**
     * What draw actually paints. createImage2Draw rebuilds it whenever the image or fill color is
     * set, as either the same object as _image or an image-sized ARGB copy with the fill alpha
     * applied.
     */
    Image _image2draw;
    /**
     * Encoded PDF text, written back as stored. The XML constructor also turns it into the image
     * when no bitmap is decoded.
     */
    String _pdfdata = null;
    
    /**
     * Source rectangle in image pixels, with y counted up from the image bottom, as draw reads
     * rows from height minus _srcy. All four at zero means uncropped; beginCropping fills them
     * with the full image size first.
     */
    float _srcx = 0f;
    float _srcy = 0f;
    float _srcw = 0f;
    float _srch = 0f;
    
    public LXImage(LXShapeContainer c) {
        super(c);
    }
    
    public LXImage(LXShapeContainer c, LXInspectorPanel clouseau) {
        super(c, clouseau);
    }
    
    /**
     * The shape takes the image's pixel size only if the image already reports a positive width
     * and height.
     */
    public LXImage(LXShapeContainer c, Image image) {
        super(c);
        setImage(image);
        setSizeFromImage();
    }
    
    /**
     * Restores a saved image shape. It decodes the stored bytes, rescales the saved source
     * rectangle to the decoded size, then falls back to the PDF text for the image if no bitmap
     * was produced.
     */
    public LXImage(XMLObject r, LXShapeContainer c) {
        super(r, c);
        XMLObject xo = r.queryOne("<shape><img_data>");
        if (xo != null) {
            // A null result leaves the image unset, so the PDF fallback below can still supply
            // one.
            byte[] imgbytes = CTBase64Codec.decodeStringFromBase64(xo.getData());
            if (imgbytes != null) {
                try {
                    ByteArrayInputStream bais =
                        new ByteArrayInputStream(imgbytes);
                    Image img = LXImage.imageWithInputStream(bais);
                    setImage(img);
                }
                catch (Exception ex) {
                    // A decode failure is only logged, and construction goes on with no image.
                    System.out.println("Image Error " + ex.toString());
                }
            }
        }
        
        // scale the stored source rectangle to the size of the loaded image
        float ph = 1.0f;
        float pw = 1.0f;
        if (image() != null) {
            int iw = image().getWidth(null);
            if (iw > 0) {
                int ih = image().getHeight(null);
                if (ih > 0) {
                    // The ratios are the current pixel size over the saved size. An image saved as
                    // 200 wide that now decodes at 400 gives pw 2, so a saved srect_x of 50
                    // becomes 100. Missing size entries leave a ratio at 1.
                    xo = r.queryOne("<shape><img_size_w>");
                    if (xo != null)
                        pw = (float) iw / xo.getFloatData();
                    xo = r.queryOne("<shape><img_size_h>");
                    if (xo != null)
                        ph = (float) ih / xo.getFloatData();
                }
            }
        }
        
        // Entries absent from the XML keep their zero defaults, so a shape saved uncropped loads
        // uncropped.
        xo = r.queryOne("<shape><srect_x>");
        if (xo != null)
            _srcx = xo.getFloatData() * pw;
        xo = r.queryOne("<shape><srect_y>");
        if (xo != null)
            _srcy = xo.getFloatData() * ph;
        xo = r.queryOne("<shape><srect_w>");
        if (xo != null)
            _srcw = xo.getFloatData() * pw;
        xo = r.queryOne("<shape><srect_h>");
        if (xo != null)
            _srch = xo.getFloatData() * ph;
        
        xo = r.queryOne("<shape><pdf>");
        if (xo != null) {
            _pdfdata = xo.getData();
            // The PDF text becomes the image only when no bitmap was decoded, but it is kept in
            // _pdfdata either way.
            if (image() == null) {
                BufferedImage pdfimg = ICEImageImporter.importPDFData(_pdfdata);
                if (pdfimg != null) {
                    if (layer() != null) {
                        System.out.println("Image in layer " + layer().name()
                                           + " is using pdf data.");
                    }
                    else
                        System.out.println("Image is using pdf data.");
                    setImage(pdfimg);
                }
            }
        }
        
    }

    /**
     * Adds image bytes, source rectangle, pixel size and PDF text to the superclass XML. The frame
     * property lxxPNGImageFormat equal to "y" selects PNG. Any other value, or none, selects JPEG.
     */
    public XMLObject xmlobject() {
        XMLObject root = super.xmlobject();

        String fmtstr = document().frame().getProperty("lxxPNGImageFormat");
        boolean pngformat = (fmtstr != null) && (fmtstr.equals("y"));

        if (image() != null) {
            // If encoding yields null, neither img_data nor img_data_type is written.
            byte[] bytes = imageData(pngformat);
            if (bytes != null) {
                root.addChild("img_data", CTBase64Codec.encodeBytesToBase64(bytes));
                if (pngformat) {
                    root.addChild("img_data_type", "png");
                }
                else {
                    root.addChild("img_data_type", "jpeg");
                }
            }
        }
        // The rectangle is written even when all zeros, so the uncropped state round-trips.
        root.addChild("srect_x", _srcx);
        root.addChild("srect_y", _srcy);
        root.addChild("srect_w", _srcw);
        root.addChild("srect_h", _srch);
        // The pixel size is saved so the constructor can rescale the rectangle if the bytes decode
        // at a different size.
        if (image() != null) {
            int iw = image().getWidth(null);
            if (iw > 0) {
                int ih = image().getHeight(null);
                if (ih > 0) {
                    root.addChild("img_size_w", iw);
                    root.addChild("img_size_h", ih);
                }
            }
        }
        if (_pdfdata != null) {
            root.addChild("pdf", _pdfdata);
        }
        
        return(root);
    }


//////////////////////////////////////////////////////////////////
//
// bytes of image data
//

    public byte[] imageData(boolean pngformat) {
        // convert image into a bufferedimage for saving
        Image imgToWrite;
        // The image is redrawn at its own pixel size into a fresh buffer. JPEG gets an RGB buffer
        // because JPEG has no alpha channel. PNG gets ARGB so transparency is kept.
        if (!pngformat) {
            int biwidth = image().getWidth(null);
            int biheight = image().getHeight(null);
            BufferedImage buffimg =
                new BufferedImage(biwidth, biheight,
                                   BufferedImage.TYPE_INT_RGB);
            Graphics2D rg = buffimg.createGraphics();
            rg.drawImage(image(), 0, 0, biwidth, biheight, null);
            rg.dispose();

            imgToWrite = buffimg;
        }
        else {
            int biwidth = image().getWidth(null);
            int biheight = image().getHeight(null);
            BufferedImage buffimg =
                new BufferedImage(biwidth, biheight,
                                   BufferedImage.TYPE_INT_ARGB);
            Graphics2D rg = buffimg.createGraphics();
            rg.drawImage(image(), 0, 0, biwidth, biheight, null);
            rg.dispose();

            imgToWrite = buffimg;
        }
        
        // create a buffer which will hold our bytes
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ImageIO.createImageOutputStream(baos);
            
            // render the buffered image to the byte stream in the desired format
            if (imgToWrite instanceof RenderedImage) {
                // Both branches above produce a BufferedImage, which is a RenderedImage. The
                // format name chosen here must match the img_data_type that xmlobject writes.
                if (pngformat) {
                    ImageIO.write((RenderedImage)imgToWrite, "png", baos);
                }
                else {
                    ImageIO.write((RenderedImage)imgToWrite, "jpeg", baos);
                }
            }
            else {
                System.out.println("no image to write");
                return null;
            }
        }
        catch (IOException ex) {
            // A write failure returns null, which xmlobject treats as having no image data.
            System.out.println("io exception image output stream");
            return null;
        }
        catch (ClassCastException cex) {
            System.out.println("class cast image exception");
            cex.printStackTrace(System.out);
            return null;
        }
        
        byte[] bytes = baos.toByteArray();
        // ImageIO writes nothing when it has no writer for the format, and an empty stream also
        // yields null.
        if (bytes.length > 0)
            return bytes;
        else
            return null;
    }

//////////////////////////////////////////////////////////////////
//
// svg
//

    public XMLObject svgXML() {
        // The standard-style flag is false for plain SVG export.
        return svgXMLBase(false);
    }
    
    public XMLObject svgXMLOutline(boolean standardStyle) {
        // Images produce no SVG outline element.
        return null;
    }

    public XMLObject svgXMLBase(boolean standardStyle) {
        // Builds an SVG image element with the PNG bytes embedded as a data URI. Without fill
        // drawing or without an image it returns null.
        if (drawFill() && (image() != null)) {
            XMLObject imgx = new XMLObject("image");
            XMLObject root = imgx;
            
            float r = rotation();
            if (r != 0.0f) {
                // A rotated image is wrapped in a group. The translation goes on the group and the
                // rotation on the inner image, so the rotation pivot is in local coordinates.
                root = new XMLObject("g");
                root.adoptChild(imgx);
            }
            
            float biwidth = image().getWidth(null);
            float biheight = image().getHeight(null);

            // The scale factors cancel, so w and h equal the shape's width and height. A
            // 100-pixel-wide image in a 250-wide shape gives lxscale 2.5 and w 250.
            float lxscale = (float) (size().getWidth() / biwidth);
            float w = biwidth * lxscale;
            lxscale = (float) (size().getHeight() / biheight);
            float h = biheight * lxscale;

            float wx = w / 2.0f;
            float hy = h / 2.0f;
            // The top-left corner is the centre minus half the size. (wx, hy) is the centre again,
            // in the group's translated coordinates.
            float wtx = centerX() - wx;
            float hty = centerY() - hy;
            
            imgx.addAttributeChild("width", w);
            imgx.addAttributeChild("height", h);
            
                // The fill alpha becomes an SVG opacity. Alpha 128 gives 0.502. A fully opaque
                // fill adds no style.
                float alpha = fillColor().getAlpha() / 255.0f;
                if (alpha < 1.0) {
                    Formatter formatter = new Formatter();
                    imgx.addAttributeChild("style", "opacity:" + formatter.format("%1.3f", alpha));
                    formatter.close();
                }
            
            if (r != 0.0f) {
                Formatter formatter = new Formatter();
                // rotation() goes in as degrees, in the rotate(angle, cx, cy) form, pivoting on
                // the image centre.
                String tstr = "rotate(" + formatter.format("%f, %f, %f", rotation(), wx, hy) + ")";
                imgx.addAttributeChild("transform", tstr);
                formatter.close();
                
                formatter = new Formatter();
                tstr = "translate(" + formatter.format("%f, %f", wtx, hty) + ")";
                root.addAttributeChild("transform", tstr);
                formatter.close();
            }
            else {
                Formatter formatter = new Formatter();
                String tstr = "translate(" + formatter.format("%f, %f", wtx, hty) + ")";
                formatter.close();
                root.addAttributeChild("transform", tstr);
            }

            // PNG is used here whatever the document's save format, which matches the image/png
            // prefix of the data URI.
            byte[] imgbytes = imageData(true);
            String xlink_str = "data:image/png;base64," +
                                CTBase64Codec.encodeBytesToBase64(imgbytes);
                                
            imgx.addAttributeChild("xlink:href", xlink_str);
                                
            return root;
        }
        else return null;
    }

//////////////////////////////////////////////////////////////////
//
// image tools
    
    public static Image imageWithInputStream(Object object) {
        // The argument can be anything ImageIO can wrap in an input stream. The result is null
        // when reading throws, or when ImageIO.read finds no reader that recognises the data.
        Image img = null;
        ImageInputStream iis = null;
        try {
            iis = ImageIO.createImageInputStream(object);
            img = ImageIO.read(iis);
        }
        catch (IOException ex) {
            System.out.println("io exception image input stream");
        }
        return img;
    }

    /**
     * Reads the image, then hands the result to toBufferedImage for conversion.
     */
    public static BufferedImage bufferedImageWithInputStream(Object object) {
        Image img = imageWithInputStream(object);
        return toBufferedImage(img);
    }

    public static BufferedImage toBufferedImage(Image img) {
        // A BufferedImage is returned as the same object. Any other image is painted into a new
        // ARGB buffer at its reported size, which keeps its transparency.
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }

        // Create a buffered image with an alpha channel
        int type = BufferedImage.TYPE_INT_ARGB;
        BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), type);
        // Paint the image onto the buffered image
        Graphics2D bGr = bimage.createGraphics();
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();
        return bimage;
    }

//////////////////////////////////////////////////////////////////
//
// pdf stuff
//

    public void prepareToDrawToPDF() {
        // Forces the alpha-composited, image-sized copy even when opaque. doneDrawingToPDF goes
        // back to sharing the image when opaque.
        createImage2Draw(true);
    }
    
    public void doneDrawingToPDF() {
        createImage2Draw(false);
    }
    
    /**
     * Returns the PDF text as stored, which may be null.
     */
    public String encodedPDF() {
        return(_pdfdata);
    }
    
    public void setEncodedPDFData(String pstr) {
        _pdfdata = pstr;
    }

//////////////////////////////////////////////////////////////////
//
// copy tools

    public void addClassToXML(XMLObject r) {
        // Tags the saved XML with this shape's class name.
        r.addChild("class", "LXImage");
    }
    
    /**
     * Expects s to be an LXImage that holds an image, because of the casts and the image size
     * calls below.
     */
    public void setWithShape(LXShape s) {
        super.setWithShape(s);
        LXImage si = (LXImage) s;
        Image sii = si.image();
        // getScaledInstance at the source's own size gives this shape its own Image object rather
        // than sharing the source's.
        setImage(sii.getScaledInstance(sii.getWidth(null), sii.getHeight(null), Image.SCALE_DEFAULT));
        
        setEncodedPDFData(((LXImage) s).encodedPDF());
    }
    
//////////////////////////////////////////////////////////////////
//
// other tools

    public static void displayIOReaders() {
        // Shows the MIME types ImageIO can read, one per line, in a message dialog with no parent
        // window.
        String[] readers = ImageIO.getReaderMIMETypes();
        String list = "";
        for (int i = 0; i < readers.length; i++) {
            list += (readers[i] + "\n");
        }
        JOptionPane.showMessageDialog(null, list);
    }

//////////////////////////////////////////////////////////////////
//
// basic image tools - fill color and draw

    public void setFillColor(Color c) {
        // The drawn copy depends on the fill alpha, so it is rebuilt whenever the fill color
        // changes.
        super.setFillColor(c);
        createImage2Draw(false);
    }
    
    public Image image() {
        return _image;
    }
    
    public Image image2draw() {
        return _image2draw;
    }
    
    /**
     * Unless forced, an opaque fill draws the image itself. Otherwise the image is copied into
     * an ARGB buffer at its own pixel size, with every pixel given the fill alpha.
     * The copy is not rebuilt by a later resize.
     */
    public void createImage2Draw(boolean force) {

        // A fill alpha of 128 gives af of about 0.502. Because that is below 1, the ARGB copy is
        // built even when force is false.
        Image img = image();
        float af = fillColor().getAlpha() / 255.0f;
        if ((img == null) || (!force && !(af < 1.0))) {
            _image2draw = img;
        }
        else {
            int iw = img.getWidth(null);
            int ih = img.getHeight(null);
            if (iw <= 0 || ih <= 0) {
                // an image still loading has no size yet
                _image2draw = img;
                return;
            }
            BufferedImage bimage2draw =
                new BufferedImage(iw, ih,
                                   BufferedImage.TYPE_INT_ARGB);
            Graphics2D rg = bimage2draw.createGraphics();
            // SRC mode with an extra alpha writes each source pixel with its alpha multiplied by
            // af. An opaque pixel with af 0.5 ends at alpha 0.5, and a pixel already at 0.5 ends
            // at 0.25.
            AlphaComposite acomp = AlphaComposite.getInstance(AlphaComposite.SRC,
                                                          af);
            rg.setComposite(acomp);
            rg.drawImage(img, 0, 0, iw, ih, null);
            rg.dispose();
            _image2draw = bimage2draw;
        }
    }
    
    /**
     * Each image change goes through here, which keeps _image2draw in step with the new image.
     */
    public void setImage(Image img) {
        _image = img;
        createImage2Draw(false);
    }
    
    /**
     * The size stays unchanged while the image reports no positive width or height, for example
     * while it is still loading.
     */
    public void setSizeFromImage() {
        int iw = image().getWidth(null);
        if (iw > 0) {
            int ih = image().getHeight(null);
            if (ih > 0) {
                setSize(iw, ih);
            }
        }
    }
    
//
//////////////////////////////////////////////////////////////////
//
// cropping tools
//

    public boolean isCropped() {
            // Any nonzero field makes the sum nonzero. endCropping zeroes all four fields.
            // setSourceToImageSize on a sized image makes the sum positive.
            if ((_srcx + _srcy + _srcw + _srch) != 0f)
                return(true);
            else
                return(false);
    }
    
    public boolean isScaled() {
        // Compares the image's pixel size with the shape size. A 200 by 100 image in a 200 by 100
        // shape is not scaled, and a 199-wide shape is.
        if ((image().getWidth(null) == width()) && (image().getHeight(null) == height()))
            return(false);
        else
            return(true);
    }
    
    /**
     * Sets the rectangle to the whole image, so later crop edits have real edges to move.
     */
    public void setSourceToImageSize() {
        _srcx = 0f;
        _srcy = 0f;
        _srcw = image().getWidth(null);
        _srch = image().getHeight(null);
    }
    
    public void endCropping() {
        // Zeroes the rectangle, which returns drawing to the whole image. The shape is then
        // resized to the image's pixel size, on each axis where that size is positive.
        _srcx = 0f;
        _srcy = 0f;
        _srcw = 0f;
        _srch = 0f;
        repaint();
        int t = image().getWidth(null);
        if (t > 0)
            setWidth(t);
        t = image().getHeight(null);
        if (t > 0)
            setHeight(t);
    }
    
    /**
     * Moves one crop edge by a drag delta, with the branch chosen by how. 2 moves the left edge, 7
     * the right, 4 the top and 5 the bottom. The shape's width, height or location changes by the
     * same amount, so the visible pixels keep their on-screen position and scale.
     */
    public void replaceSource(float dx, float dy, int how) {
        float oldv = 0f;
        float ddx = dx;
        float ddy = dy;
        
        repaint();
        // Left edge: a drag of ddx raises _srcx and lowers _srcw and the width by ddx, and the
        // shape shifts right by ddx. With _srcx 0, _srcw 200 and dx 10, the result is _srcx 10,
        // _srcw 190, and the shape is 10 narrower and 10 further right. A negative _srcx is
        // clamped to 0 and the size is left alone.
        if (how == 2) {
            beginCropping();
            oldv = _srcx;
            _srcx += ddx;
            int iw = image().getWidth(null);
            if ((_srcx+_srcw - ddx) > iw)
                _srcx = _srcw;
            if (_srcx < 0f)
                _srcx = 0f;
            else {
                    _srcw -= ddx;
                setWidth(width() - ddx);
                Point2D.Float loc = location();
                loc.x += ddx;
                setLocation(loc);
            }
        }
        else if (how == 7) {
            // Right edge: _srcw is clamped to the image's right edge and to zero, and the width
            // changes only by the clamped amount. With iw 300, _srcx 0, _srcw 290 and dx 20, _srcw
            // becomes 300 and the shape widens by 10.
            beginCropping();
            oldv = _srcw;
            _srcw += ddx;
            int iw = image().getWidth(null);
            if ((_srcx+_srcw) > iw)
                _srcw = iw - _srcx;
            if (_srcw < 0f)
                _srcw = 0f;
                ddx = _srcw - oldv;
                setWidth(width() + ddx);
        }
        else if (how == 4) {
            // Screen y grows downward while _srcy counts up from the image bottom, so dragging up
            // (negative dy) enlarges _srch. The height grows by the clamped change, and the shape
            // moves up by the same amount so its bottom stays put.
            beginCropping();
            oldv = _srch;
            _srch -= ddy;
            if (_srch < 0f) {
                _srch = 0f;
            }
            int ih = image().getHeight(null);
            if ((_srch+_srcy) > ih)
                _srch = ih - _srcy;
            ddy = _srch - oldv;
            setHeight(height() + ddy);
            Point2D.Float loc = location();
            loc.y -= ddy;
            setLocation(loc);
        }
        else if (how == 5) {
            // Bottom edge: ddy becomes the actual change in _srcy, and a change that would push
            // the rectangle past the image top is undone. The height shrinks by that change with
            // no location move, which keeps the top edge fixed.
            beginCropping();
                oldv = _srcy;
                _srcy -= ddy;
                ddy = _srcy - oldv;
                int ih = image().getHeight(null);
                if ((_srcy + _srch - ddy) > ih) {
                    _srcy = oldv;
                    ddy = 0f;
                }
                if (_srcy < 0f) {
                    _srcy = 0f;
                }
                else {
                    _srch -= ddy;
                    setHeight(height() - ddy);
                }
        }
        repaint();
    }
    
    /**
     * Each crop edit calls this first, so an uncropped image starts from a full-image rectangle
     * rather than from all zeros.
     */
    public void beginCropping() {
        if (!this.isCropped())
            this.setSourceToImageSize();
    }
    
    public void draw(Graphics g) {
        // Nothing is drawn when there is no image, when the draw bounds miss the clip, or when
        // fill drawing is off.
        if (image() == null)
            return;
            
        // do not paint if draw bounds doesn't intersect visible window
        Rectangle cr = g.getClipBounds();
        if (cr != null) {
            if (!cr.intersects(drawBounds()))
                return;
        }

        if (this.drawFill()) {
            if (rotation() == 0f) {
                // An unrotated image on PDF graphics takes this branch only when it is scaled. An
                // unscaled one falls through to the plain drawImage calls below.
                if ((g instanceof PDFGraphics) && isScaled()) {
                    PDFGraphics pg = (PDFGraphics) g;
                        
                    pg.writeSaveState();
                    int xloc = (int) getX();
                    double yloc = pg.flipY(getY());
                    yloc = pg.flipY(yloc);
                    if (!isCropped()) {
                        g.drawImage(image2draw(), xloc, (int) yloc, (int) width(), (int) height(), null);
                    }
                    else {
                        // Source rows are flipped because _srcy counts from the bottom. With image
                        // height 400, _srcy 50 and _srch 100, rows 250 to 350 are read. image2draw
                        // has the image's pixel size, so these coordinates apply to it.
                        g.drawImage(image2draw(),
                                    xloc, (int) yloc, (int)(xloc + width()), (int) (yloc + height()),
                                    (int) _srcx, (int) (image().getHeight(null) - (_srcy + _srch)),
                                    (int) (_srcx + _srcw), (int) (image().getHeight(null) - _srcy),
                                    null);
                    }
                    pg.writeRestoreState();
                }
                else {
                    if (!isCropped()) {
                        g.drawImage(image2draw(), (int) getX(), (int) getY(), (int) width(), (int) height(), null);
                    }
                    else {
                        g.drawImage(image2draw(),
                                    (int) getX(), (int) getY(), (int)(getX() + width()), (int) (getY() + height()),
                                    (int) _srcx, (int) (image().getHeight(null) - (_srcy + _srch)),
                                    (int) (_srcx + _srcw), (int) (image().getHeight(null) - _srcy),
                                    null);
                    }
                }
            }
            else {
                // Rotation is about the shape centre, and the half sizes are the offsets from the
                // centre to the corners.
                float rx = width() / 2.0f;
                float ry = height() / 2.0f;
                if (g instanceof PDFGraphics) {
                    PDFGraphics pg = (PDFGraphics) g;
                    pg.writeSaveState();
                        
                    // The PDF translation is built from where the top-left corner lands after
                    // rotating about the centre: at maps local (-rx, -ry) to that point. The point
                    // is combined with the offset from originWithRotation, with y subtracted, and
                    // written before the rotation.
                    Point2D.Double rref = pg.originWithRotation(Math.toRadians(rotation()));
                    double tx = -rref.getX();
                    double ty = pg.flipY(rref.getY());

                    AffineTransform at = AffineTransform.getTranslateInstance(getX() + rx, getY() + ry);
                    AffineTransform att = AffineTransform.getRotateInstance(Math.toRadians(rotation()));
                    at.concatenate(att);
                    Point2D.Double ptSrc = new Point2D.Double(-rx, -ry);
                    Point2D.Double ptDst = new Point2D.Double();
                    at.transform(ptSrc, ptDst);                    
                    tx += ptDst.getX();
                    ty -= ptDst.getY();
                    pg.writeTranslate(tx, ty);

                    // The rotation is written with the opposite sign to the angle used on the
                    // screen path below.
                    pg.writeRotate(Math.toRadians(-rotation()));
                    if (!isCropped())
                        pg.drawImage(image2draw(), 0, 0, (int) width(), (int) height(), null);
                    else {
                        pg.drawImage(image2draw(),
                                    0, 0, (int) width(), (int) height(),
                                    (int) _srcx, (int) (image().getHeight(null) - (_srcy + _srch)),
                                    (int) (_srcx + _srcw), (int) (image().getHeight(null) - _srcy),
                                    null);
                    }
                    
                    pg.writeRestoreState();
                }
                else {
                    // Screen path: saves the transform, rotates about the centre, draws centred on
                    // the origin, then restores the transform so later drawing is unaffected.
                    AffineTransform savt = ((Graphics2D) g).getTransform();
                    
                    AffineTransform at = AffineTransform.getTranslateInstance(getX() + rx, getY() + ry);
                    AffineTransform att = AffineTransform.getRotateInstance(Math.toRadians(rotation()));
                    at.concatenate(att);
                    ((Graphics2D) g).transform(at);
                    
                    if (!isCropped())
                        g.drawImage(image2draw(), (int) -rx, (int) -ry, (int) (width()), (int) (height()), null);
                    else {
                        // The destination corners (-rx, -ry) and (width - rx, height - ry) are
                        // plus and minus half the size, the same box as the uncropped call.
                        g.drawImage(image2draw(),
                                    (int) -rx, (int) -ry, (int) (width() - rx), (int) (height() - ry),
                                    (int) _srcx, (int) (image().getHeight(null) - (_srcy + _srch)),
                                    (int) (_srcx + _srcw), (int) (image().getHeight(null) - _srcy),
                                    null);
                    }
                    ((Graphics2D) g).setTransform(savt);
                }
            }
        }
    }

    /**
     * With c set and an image present, w and h are forced to the image's aspect ratio, or to the
     * source rectangle's when cropped. how 0 keeps the width and how 1 keeps the height. Any other
     * value keeps the smaller side: with aspect 2, w 300 and h 100, the result is w 200 and h 100.
     */
    public Rectangle2D constrainRectangle(float x, float y, float w, float h, boolean c, int how) {
        float rw = w;
        float rh = h;
        if (c && (image() != null)) {
            float aspect;
            if (!this.isCropped()) {
                float iw = (float) image().getWidth(null);
                float ih = (float) image().getHeight(null);
                aspect = iw / ih;
            }
            else {
                aspect = _srcw / _srch;
            }
            if (how == 0) {
                rh = rw / aspect;
            }
            else if (how == 1) {
                rw = rh * aspect;
            }
            else if (rw > rh) {
                rw = rh * aspect;
            }
            else {
                rh = rw / aspect;
            }
        }
        return new Rectangle2D.Float(x, y, rw, rh);
    }

//
// end cropping tools
//
//////////////////////////////////////////////////////////////////
//
// inspector tools
//

    public void mouseDragged(float x, float y, boolean constrain, LXView v) {
        // Turns a drag to (x, y) into a snapped delta from the stored anchor and moves the anchor.
        // Depending on drag state and mode, it then pans the crop, moves the selection, edits a
        // crop edge or applies a location edit.
        LXView.setMouseWasDragged(true);
        
        float dx;
        float dy;
        // In state 0 the delta is adjusted again so the shape's centre, not only the pointer,
        // lands on the grid. With the centre at 103, a pointer delta of 10, and snapX(113) giving
        // 110, dx becomes 7.
        if (LXView.dragState() == 0) {
            // snap the moved center to the grid
            float npx = v.snapX(x);
            float npy = v.snapY(y);
            dx = npx - (float) LXView.dragAnchor().getX();
            dy = npy - (float) LXView.dragAnchor().getY();
            float scpx = v.snapX(centerX() + dx);
            float scpy = v.snapY(centerY() + dy);
            dx = scpx - centerX();
            dy = scpy - centerY();
            LXView.setDragAnchor(npx, npy);
        }
        else {
            float npx = v.snapX(x);
            float npy = v.snapY(y);
            dx = npx - (float) LXView.dragAnchor().getX();
            dy = npy - (float) LXView.dragAnchor().getY();
            LXView.setDragAnchor(npx, npy);
        }

        // Acts only when the drag is in this shape's own layer view. The anchor above has already
        // been updated either way.
        if (v == layer().view()) {
            int ds = LXView.dragState();
            if (ds == 0) {
                // constrained move of an unrotated image pans the cropped source
                if (constrain && (rotation() == 0f)) {
                    // Horizontal panning moves the source against the drag and vertical panning
                    // with it, matching the bottom-up _srcy, so the image content follows the
                    // pointer. Each axis is clamped to zero, then to the far image edge.
                    _srcx -= dx;
                    if (_srcx < 0f)
                        _srcx = 0f;
                    int iw = image().getWidth(null);
                    if ((_srcx + _srcw) > iw)
                        _srcx = iw - _srcw;
                    _srcy += dy;
                    if (_srcy < 0f)
                        _srcy = 0f;
                    int ih = image().getHeight(null);
                    if ((_srcy + _srch) > ih)
                        _srcy = ih - _srch;
                    repaint();
                }
                else {
                    v.selectionManager().offsetSelection(dx, dy);
                }
            }
            else if (this.document().reshapePathsMode() && rotation() == 0f) {
                this.isCropped();
                // In reshape-paths mode an unrotated image has its crop edges edited instead of
                // being resized.
                replaceSource(dx, dy, ds);
            }
            else {
                // Otherwise the delta goes into a location property, which is applied to this
                // shape and then added to the selection manager as an edit.
                LXSelectionLocationProperty slp =
                        new LXSelectionLocationProperty(
                            "dloc", dx, dy, ds, constrain);
                LXSelectionPropertyEdit spe = new LXSelectionPropertyEdit(this, slp);
                this.setWithSelectionProperty(slp);
                v.selectionManager().addEdit(spe);
            }
        }
        
    }

    /**
     * The scale keys set a percentage of the source size, cropped or not, and keep the centre
     * fixed. The crop keys move one rectangle edge and resize the shape by the same amount, then
     * still pass the key on to the superclass.
     */
    public boolean setValueForKey(String key, String value) {
        if (key == null)
            return false;
        if (key.equals("scale_w")) {
            // If the value parses to 150 on an uncropped 200-pixel-wide image, the width becomes
            // 300. offsetLocation then restores the previous centre x.
            float wp = LXDocumentWorldSpace.floatWithAnnotatedString(value, false) / 100.0f;
            float ctx = centerX();
            if (this.isCropped()) {
                float iw = _srcw;
                if (iw > 0f)
                    setSize(wp*iw, height());
            }
            else {
                int iw = image().getWidth(null);
                if (iw > 0)
                setSize(wp*iw, height());
            }
            this.offsetLocation(ctx - centerX(), 0f);
            return(true);
        }
        else if (key.equals("scale_h")) {
            float hp = LXDocumentWorldSpace.floatWithAnnotatedString(value, false) / 100.0f;
            float cty = centerY();
            if (this.isCropped()) {
                float ih = _srch;
                if (ih > 0f)
                    setSize(width(), ih*hp);
            }
            else {
                int ih = image().getHeight(null);
                if (ih > 0)
                    setSize(width(), ih*hp);
            }
            this.offsetLocation(0f, cty - centerY());
            return(true);
        }
        else if (key.equals("crop_l")) {
            this.beginCropping();
            // d is how far the left edge moves. With _srcx 20 and a value of 50, d is 30, so _srcx
            // becomes 50 and both _srcw and the width drop by 30.
            float d = XMLObject.safeParseFloat(value) - _srcx;
            _srcx += d;
            _srcw -= d;
            float w = width();
            w -= d;
            setWidth(w);
        }
        else if (key.equals("crop_r")) {
            this.beginCropping();
            // The value is the absolute right edge, _srcx + _srcw, matching what getValueForKey
            // reports.
            float d = XMLObject.safeParseFloat(value) - (_srcx+_srcw);
            _srcw += d;
            float w = width();
            w += d;
            setWidth(w);
        }
        else if (key.equals("crop_t")) {
            this.beginCropping();
            // The top edge is _srcy + _srch, counted from the image bottom, so raising it grows
            // the height.
            float d = XMLObject.safeParseFloat(value) - (_srcy+_srch);
            _srch += d;
            float h = height();
            h += d;
            setHeight(h);
        }
        else if (key.equals("crop_b")) {
            this.beginCropping();
            // Raising the bottom edge shrinks both _srch and the height by d.
            float d = XMLObject.safeParseFloat(value) - _srcy;
            _srcy += d;
            _srch -= d;
            float h = height();
            h -= d;
            setHeight(h);
        }

        return super.setValueForKey(key, value);
    }

    public String stringFromPercent(float p) {
        // 150 formats as "150.00%".
        String ss = String.format("%3.2f%%", p);
        return(ss);
    }

    /**
     * Shape width over the source width, as a percent. A width of 300 over an uncropped 200-pixel
     * image gives 150.
     */
    public float widthPercent() {
        float percent;
        if (this.isCropped()) {
            percent = width() / _srcw;
            percent *= 100.0f;
        }
        else {
            percent = width() / image().getWidth(null);
            percent *= 100.0f;
        }
        return(percent);
    }
    public String widthPercentString() {
        return(stringFromPercent(widthPercent()));
    }

    /**
     * Same as widthPercent, using the height and _srch or the image height.
     */
    public float heightPercent() {
        float percent;
        if (this.isCropped()) {
            percent = height() / _srch;
            percent *= 100.0f;
        }
        else {
            percent = height() /image().getHeight(null);
            percent *= 100.0f;
        }
        return(percent);
    }
    public String heightPercentString() {
        return(stringFromPercent(heightPercent()));
    }

    /**
     * Crop values are in image pixels, with top and bottom measured up from the image bottom, as
     * in draw.
     */
    public String getValueForKey(String key) {
        if (key != null) {
            if (key.equals("scale_w")) {
                return(widthPercentString());
            }
            else if (key.equals("scale_h")) {
                return(heightPercentString());
            }
            else if (key.equals("crop_l")) {
                return(Float.toString(_srcx));
            }
            else if (key.equals("crop_r")) {
                return(Float.toString(_srcx+_srcw));
            }
            else if (key.equals("crop_t")) {
                return(Float.toString(_srcy+_srch));
            }
            else if (key.equals("crop_b")) {
                return(Float.toString(_srcy));
            }
        }
        return super.getValueForKey(key);
    }

    public void addToInspectableProperties(LXSelectionProperties sps, boolean multiple) {
        // The scale and crop entries are added before the superclass's properties.
        sps.addSelectionProperty(new LXSelectionProperty("scale_w", this.getValueForKey("scale_w")));
        sps.addSelectionProperty(new LXSelectionProperty("scale_h", this.getValueForKey("scale_h")));
        sps.addSelectionProperty(new LXSelectionProperty("crop_l", this.getValueForKey("crop_l")));
        sps.addSelectionProperty(new LXSelectionProperty("crop_r", this.getValueForKey("crop_r")));
        sps.addSelectionProperty(new LXSelectionProperty("crop_t", this.getValueForKey("crop_t")));
        sps.addSelectionProperty(new LXSelectionProperty("crop_b", this.getValueForKey("crop_b")));
        super.addToInspectableProperties(sps, multiple);
    }

// 
// end inspector tools
//
//////////////////////////////////////////////////////////////////
//
// shape tools
//

    public boolean addToPath(GeneralPath p) {
        // Images add nothing to combined paths. The path conversion and addToEOSMagicSheetItems
        // hooks below do nothing.
        return(false);
    }
        
    public void convertPathToShapes() {}

    public void addToEOSMagicSheetItems(XMLObject itemsx, int symbolMode, String symdir) {}

//
// end shape tools
//
//////////////////////////////////////////////////////////////////

}
