/*
 * Holds one gobo pattern as a table of string properties plus an optional picture, and converts it
 * to and from an XML `<gobo>` element. Properties come from `<info>/<p>` key/value pairs. The
 * picture is either embedded as a base64 JPEG `<bitmap>` or referenced by file name under the
 * `gfile` key and loaded lazily by `getImage`. Code elsewhere reads and edits the same `Hashtable`
 * returned by `properties()`. `shadowAt` then samples the loaded picture as a light/dark mask.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

public class LXGoboEntry
{
	/**
	 * Every property lives here under its short key. `xmlObject` writes back every pair, so keys
	 * not named by the constants below survive a load and save.
	 */
	Hashtable<String, String> _properties= new Hashtable<String, String>();
	/**
	 * Stays null until a bitmap is decoded or `getImage`/`loadImageFrom` succeeds.
	 */
	BufferedImage _image;
	
	static final String LXGOBO_NAME="gname";
	static final String LXGOBO_DESCRIPTION="gdesc";
	static final String LXGOBO_CATEGORY="gtype";
	static final String LXGOBO_MFG="gmfg";
	static final String LXGOBO_SKU="gsku";
	static final String LXGOBO_HAVE="ghave";
	static final String LXGOBO_IMAGE_FILE="gfile";
	
	public LXGoboEntry()
	{
		// Seeds six keys, so a new entry shows six table rows. `gfile` is left out, so a picture
		// loaded later is embedded on save rather than referenced.
		_properties.put(LXGOBO_NAME,"new");
		_properties.put(LXGOBO_CATEGORY,"");
		_properties.put(LXGOBO_DESCRIPTION,"");
		_properties.put(LXGOBO_MFG,"");
		_properties.put(LXGOBO_SKU,"");
		_properties.put(LXGOBO_HAVE,"");
	}
	
	public LXGoboEntry(XMLObject xr)
	{
		// Each `<p>` with both `<k>` and `<v>` adds a property, and a `<v>` without data is stored
		// as "". A later `<p>` with the same key overwrites an earlier one.
		XMLObject xx=xr.queryOne("<gobo><info>");
		
		if(xx!=null)
		{
			Vector<XMLObject> pxa;
			Enumeration<XMLObject> en;
			XMLObject px,pxk,pxv;
			
			pxa=xx.query("<info><p>");
			for(en=pxa.elements();en.hasMoreElements();)
			{
				px=en.nextElement();
				pxk=px.queryOne("<p><k>");
				if(pxk!=null)
				{
					pxv=px.queryOne("<p><v>");
					if(pxv!=null)
					{
						if(pxv.getData()!=null)
							properties().put(pxk.getData(),pxv.getData());
						else
							properties().put(pxk.getData(),"");
					}
				}
			}
		}

		// The embedded bitmap is decoded only when no file is referenced. Referenced files are
		// loaded later by `getImage`.
		if(_properties.get(LXGOBO_IMAGE_FILE)==null)
		{
			xx=xr.queryOne("<gobo><bitmap>");
			if(xx!=null)
			{
				byte[] imgbytes=CTBase64Codec.decodeStringFromBase64(xx.getData());
				if(imgbytes!=null)
				{
					try
					{
						ByteArrayInputStream bais=new ByteArrayInputStream(imgbytes);
						// A decoding failure is printed and leaves `_image` null.
						_image=LXImage.bufferedImageWithInputStream(bais);
					}
					catch(Exception ex) { System.out.println("Template Image Error "+ex.toString()); }
				}
			}
		}
	}

	public XMLObject xmlObject()
	{
		XMLObject root=new XMLObject("gobo");
		XMLObject inforoot=root.addChild("info");		
		Enumeration<String> ke;
		String ck;
		XMLObject propertyroot;
		ke=properties().keys();
		while(ke.hasMoreElements())
		{
			ck=ke.nextElement();
			propertyroot=inforoot.addChild("p");
			propertyroot.addAttributeChild("k",ck);
			propertyroot.addAttributeChild("v",properties().get(ck));
		}
		
		// The picture is redrawn onto an opaque RGB buffer before JPEG encoding, so transparency
		// is lost. Entries with a `gfile` reference save only the name.
		if(image()!=null && properties().get(LXGOBO_IMAGE_FILE)==null)
		{
			int biwidth=image().getWidth(null);
			int biheight=image().getHeight(null);
			BufferedImage buffimg=new BufferedImage(biwidth,biheight,BufferedImage.TYPE_INT_RGB);
			Graphics2D rg=buffimg.createGraphics();
			rg.drawImage(image(),0,0,biwidth,biheight,null);
			rg.dispose();
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			try
			{
				ImageIO.createImageOutputStream(baos);
				if ( ! (this.image() instanceof RenderedImage) ) return null;
				ImageIO.write(buffimg,"jpeg",baos);
			}
			catch(IOException ex) { System.out.println("io exception image output stream"); return null; }
			catch(ClassCastException cex) { System.out.println("class cast image exception"); cex.printStackTrace(System.out); return null; }
			
			byte[] bytes=baos.toByteArray();
			// An empty encoding adds no `<bitmap>` child.
			if(bytes.length>0) root.addChild("bitmap",CTBase64Codec.encodeBytesToBase64(bytes));
			return root;
		}
		return root;
	}
	
	public Hashtable<String, String> properties() { return _properties; }
	
	public String name() { return _properties.get(LXGOBO_NAME); }
	public void setName(String name) { properties().put(LXGOBO_NAME,name); }
	public String category() { return _properties.get(LXGOBO_CATEGORY); }
	public void setCategory(String cat) { properties().put(LXGOBO_CATEGORY,cat); }
	/**
	 * Returns true when `s` equals the name or, failing that, the `gsku` value.
	 */
	public boolean matchesID(String s)
	{
		String name=name();
		if(name!=null && name.equals(s)) return true;
		name=_properties.get(LXGOBO_SKU);
		if(name!=null && name.equals(s)) return true; 
		return false;
	}
	
	public Image image() { return _image; }
	/**
	 * Loads lazily and caches the result. It tries the user template images folder first, then the
	 * bundled resource. If both fail, `_image` stays null and the next call tries again.
	 */
	public Image getImage()
	{
		String fpath;
		if(_image==null)
		{
			fpath=properties().get(LXGOBO_IMAGE_FILE);
			if(fpath!=null)
			{
				boolean loaded;
				loaded=loadImageFrom(pathToUserTemplateImages(),fpath);
				// fall back to the images bundled with the application
				if(!loaded) this.loadImageFrom(this.getClass().getResourceAsStream("/templates/images/"+fpath));
			}
		}
		return _image;
	}
	/**
	 * A null `dpath` uses `fpath` as given. A file that cannot be opened yields false.
	 */
	public boolean loadImageFrom(String dpath,String fpath)
	{
		InputStream istr;
		String ipath;
		if(dpath!=null)
			ipath=dpath+System.getProperty("file.separator")+fpath;
		else
			ipath=fpath;
		try
		{
			istr=new FileInputStream(ipath); return loadImageFrom(istr);
		}
		catch(Exception e) { return false; }
	}
	/**
	 * Returns true whenever the decoder returns without throwing, and `_image` is replaced by its
	 * result.
	 */
	public boolean loadImageFrom(InputStream istr)
	{
		boolean imageloaded=false;
		try
		{
			_image=LXImage.bufferedImageWithInputStream(istr);
			imageloaded=true;
		}
		catch(Exception eV) { ; }
		
		return imageloaded;
	}
	/**
	 * After a successful load, the file reference is kept only when the file's folder is the user
	 * template images folder. Otherwise `gfile` is removed, so the picture gets embedded on save.
	 */
	public boolean loadImageFrom(String path)
	{
		boolean loaded=loadImageFrom(null,path);
		if(loaded)
		{
			int lpi=path.lastIndexOf(System.getProperty("file.separator"));
			String d=path.substring(0,lpi);
			if(d.equals(pathToUserTemplateImages()))
				_properties.put(LXGOBO_IMAGE_FILE,path.substring(lpi));
			else
				_properties.remove(LXGOBO_IMAGE_FILE);
		}
		return loaded;
	}
	/**
	 * Both sizes are 0 when no picture is loaded.
	 */
	public int patternWidth() { if(_image!=null) return _image.getWidth(null); else return 0; }
	public int patternHeight() { if(_image!=null) return _image.getHeight(null); else return 0; }
	/**
	 * Here `y` counts up from the bottom: with height 100, y=1 reads row 99. A pixel is shadow
	 * when its HSB brightness (largest channel/255) is below 0.5, e.g. (100,100,100) gives 0.39,
	 * which is true. A missing picture or an out-of-range coordinate throws, and the method
	 * returns false.
	 */
	public boolean shadowAt(int x,int y)
	{
		boolean rb=false;
		try
		{
			int fy=_image.getHeight()-y;
			int pxci=_image.getRGB(x,fy);
			
			float hsbvals[]={0,0,0};
			hsbvals=Color.RGBtoHSB((pxci&0xff0000)>>16,(pxci&0xff00)>>8,pxci&0xff,hsbvals);
			rb=hsbvals[2]<0.5;
		}
		catch(Exception e) {}
		return rb;
	}
	
	public static String pathToUserTemplateImages()
	{
		// Gives `<user dir>/templates/images` with the platform separator. `JLXFrame.masterFrame`
		// must already be set.
		return JLXFrame.masterFrame.userDirectoryPath(true)+System.getProperty("file.separator")+"templates"+System.getProperty("file.separator")+"images";
	}
}
