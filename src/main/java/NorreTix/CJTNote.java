/*
 * Holds one note as either RTF text or an image, and writes it as a "note" XML element. Setting
 * non-null text clears any image and PDF data, and loading an image successfully clears the text,
 * so the serializer picks text first, then a PDF-backed image, then a plain image. A PDF-backed
 * image keeps its base-64 source so it can be written back unchanged, while other images are
 * re-encoded as PNG.
 */
package NorreTix;

import ALVIDOR.XMLObject;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import jlx.CTBase64Codec;
import jlx.ICEImageImporter;

//A note holds either RTF text or an image (decoded from PDF data or from
//base-64 encoded image bytes).

public class CJTNote  {
	String _rtfstring;
	Image _image = null;///from PDF data or decoded image bytes
	String _pdfdata=null;
	

	public CJTNote() {
		// The default is an empty RTF document with a monospaced font table and one paragraph.
		_rtfstring = "{\\rtf1\\ansi\n" +
				"{\\fonttbl\\f0\\fnil Monospaced;}\n" +
				"\n" +
				"\\par\\ql }";
	}
	public CJTNote(String rstr) {
		this.setRTFString(rstr);
	}
	public CJTNote(String /* base 64 char string for byte data */ base64str,int imageType){
		this.setImageWithBytes(base64str, imageType);
	}
	public CJTNote(Image img) {
		this.setImage(img);
		// A null image leaves both text and image null, and such a note writes an empty note
		// element.
		if(this.image()!= null)	this.setRTFString(null);
	}
	public String RTFString() {return _rtfstring;}
	public void setRTFString(String rs) {_rtfstring = rs;
		if(rs != null) {
			_image = null;
			_pdfdata = null;
		}
	}
	public Image image() {return _image;}
	/**
	 * Neither text nor PDF data is cleared here; xmlobject writes text whenever it is set, so the
	 * text must be cleared for the image to be written.
	 */
	public void setImage(Image img) {
		_image = img;
	}
	public String pdfData() {return _pdfdata;}
	public void setEncodedPDFData(String b64data) {
		_pdfdata = b64data;
	}
	public void setImageWithBytes(String base64str,int imageType) {//imageType 1: base-64 PDF data, 2: base-64 image bytes
		// The old image goes first, so a failed decode or an unknown type leaves no stale image;
		// the text is cleared only on success at the end.
		_image = null;
		if(imageType == 1) {//pdf data
			Image img = ICEImageImporter.importPDFData(base64str);
			if(img != null) {
				this.setImage(img);
				_pdfdata = base64str;
			}
			
		} else if(imageType == 2) {//base-64 encoded image bytes
			
			byte[] imgbytes = CTBase64Codec.decodeStringFromBase64(base64str);
			if(imgbytes != null) {
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(imgbytes);
					Image img = imageWithInputStream(bais);
					this.setImage(img);
					// Dropping the PDF source makes xmlobject write this image as PNG.
					_pdfdata = null;
				} catch(Exception ex) {
					System.out.println("Image Error " + ex.toString());
				}
			}
		}
		if(this.image() != null) 	this.setRTFString(null);
		
	}
	
	public XMLObject xmlobject() { 
		XMLObject r = new XMLObject("note");
		
		XMLObject kid = null;
		String rtfstr = this.RTFString();
		if(rtfstr != null) {
			kid = r.addChild("text");
			kid.setData(this.RTFString());
		} else {
			Image img = this.image();
			if(img != null) {
				// Besides the PDF data, a fixed placeholder message goes out both as plain text
				// and as RTF.
				if(_pdfdata != null) {
					kid = r.addChild("pdf");
					kid.setData(_pdfdata);
					kid = r.addChild("ptext");
					kid.setData("Graphic not supported by this software version.");
					kid = r.addChild("text");
					kid.setData("{\\rtf1\\ansi\n" +
							"{\\fonttbl\\f0\\fnil Monospaced;}\n" +
							"\n" +
							"\\par\\ql Graphic not supported by this software version.}");
				} else {
					//write image as png
					byte[] imgbytes = this.imageData(true);
					// If PNG encoding fails only the placeholders are written, so reading the note
					// back through CJTNotes gives a text note.
					if(imgbytes != null) {
						
						String b64str = CTBase64Codec.encodeBytesToBase64(imgbytes);
						if(b64str != null) {
							//write its png object
							kid = r.addChild("png");
							kid.setData(b64str);

						}
					}
					kid = r.addChild("text");
					kid.setData("{\\rtf1\\ansi\n" +
							"{\\fonttbl\\f0\\fnil Monospaced;}\n" +
							"\n" +
							"\\par\\ql Graphic not supported by this software version.}");
					kid = r.addChild("ptext");
					kid.setData("Graphic not supported by this software version.");
				}
			}
		}
		return r;}
	
	/**
	 * Returns null on an IOException or when ImageIO finds no reader for the data.
	 */
	public static Image imageWithInputStream(Object object) {
		Image img = null;
		try {
		    ImageInputStream f = ImageIO.createImageInputStream(object);
		    img = ImageIO.read(f);
		} catch (IOException ex) {
			System.out.println("io exception image input stream");
		}
		return img;
	}
	
	/**
	 * Redraws the image into a new buffer, ARGB for PNG to keep transparency and RGB for JPEG,
	 * which has no alpha channel; the image's width and height must already be known, since -1
	 * would make the BufferedImage constructor throw.
	 */
	public byte[] imageData(boolean pngformat) {
		
		Image imgToWrite ;
		if(!pngformat) {
		int biwidth = image().getWidth(null);
		int biheight = image().getHeight(null);
		BufferedImage buffimg = new BufferedImage(biwidth,biheight,BufferedImage.TYPE_INT_RGB);
		Graphics2D rg = buffimg.createGraphics();
		rg.drawImage(image(), 0,0, biwidth,biheight,null);
		rg.dispose();
		imgToWrite = buffimg;
		} else {
			int biwidth = image().getWidth(null);
			int biheight = image().getHeight(null);
			BufferedImage buffimg = new BufferedImage(biwidth,biheight,BufferedImage.TYPE_INT_ARGB);
			Graphics2D rg = buffimg.createGraphics();
			rg.drawImage(image(), 0,0, biwidth,biheight,null);
			rg.dispose();
			imgToWrite = buffimg;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
		    ImageIO.createImageOutputStream(baos);
		    if(imgToWrite instanceof RenderedImage) {
		       
			    if(pngformat) {
					ImageIO.write((RenderedImage)imgToWrite,"png",baos );
				} else {
					ImageIO.write((RenderedImage)imgToWrite,"jpeg",baos );
				}
			} else {
				System.out.println("no image to write");
				return null;
			}
		} catch (IOException ex) {
			System.out.println("io exception image output stream");
			return null;
		} catch(ClassCastException cex) {
			System.out.println("class cast image exception");
			cex.printStackTrace(System.out);
			return null;
		}
		byte[] bytes = baos.toByteArray();
		// An empty stream, as when no writer handled the format, yields null.
		if(bytes.length > 0) return bytes;
		return null;
	}

}
