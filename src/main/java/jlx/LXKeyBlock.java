/*
 * Builds, saves and resizes a key block: a group that lays each key entry used in the document
 * next to its name, in columns, inside an outline box, beside a second box that holds a title
 * label and an example light or group. keyBlockWithLXDocument drives the build. It picks an
 * example source with exampleSourceForDocument, measures the symbols to size the columns, places
 * symbols and labels, then builds the example through exampleForDocument and
 * exampleGroupForDocument and adds both boxes. The label and the two boxes are members of
 * objects(); xmlobject saves them by index, and the XML constructor restores them. setBounds
 * stretches the plain boxes but only moves the other members.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * a group of objects to use as a key block, with its own setBounds() method.
 */

public class LXKeyBlock extends LXGroup {

	/**
	 * The example shown in the example box. It is restored from the XML under example or
	 * exampleGrp, and a later rebuild reads it through exampleSourceForDocument.
	 */
	LXLight exampleLight = null;
	LXGroup exampleGroup = null;
	/**
	 * These three point into objects(), so they are saved as indexes rather than as nested shapes.
	 */
	LXTextField labelTextField = null;
	LXShape entriesBox = null;
	LXShape exampleBox = null;

	/**
	 * Set when the key_block_rows property parses to zero or less, which puts every entry in one
	 * column; positionKeyBlockAccordingToOutlineInDocument checks it.
	 */
	boolean vertical = false;
	
	/**
	 * Each source has its own bit, but the code here only compares them with ==.
	 */
	public static int EXAMPLE_SOURCE_NONE = 0;
	public static int EXAMPLE_SOURCE_SELECTED_LIGHT = 1;
	public static int EXAMPLE_SOURCE_SELECTED_GROUP = 1<<1;
	public static int EXAMPLE_SOURCE_PREV_LIGHT = 1<<2;
	public static int EXAMPLE_SOURCE_PREV_GROUP = 1<<3;
	
	/**
	 * Result of exampleSourceForDocument: a light source fills ilm and exampleID, a group source
	 * fills exampleGroup, and NONE fills neither.
	 */
	public static class LXKeyBlockExampleInfo {
		public int exampleSource = EXAMPLE_SOURCE_NONE;
		public LXInfoLocationsManager ilm = null;
		public String exampleID = null;
		public LXGroup exampleGroup = null;
		public LXKeyBlockExampleInfo(int src) {
			this.exampleSource = src;
		}
		public LXKeyBlockExampleInfo(int src,LXGroup grp) {
			this.exampleSource = src;
			this.exampleGroup = grp;
		}
		public LXKeyBlockExampleInfo(int src, LXInfoLocationsManager imgr,String kid) {
			this.exampleSource = src;
			this.ilm = imgr;
			this.exampleID = kid;
		}
	}

	public LXKeyBlock(LXShapeContainer c) {
		super(c);
	}
	
	public LXKeyBlock(XMLObject r,LXShapeContainer c) {
		// super builds objects() first, so the index lookups below can resolve.
		super(r,c);
		XMLObject px = r.queryOne("<shape><example><shape>");
		if (px != null) {
			this.exampleLight = new LXLight(px,this);
		}
		px = r.queryOne("<shape><exampleGrp><shape>");
		if (px != null) {
			this.exampleGroup = new LXGroup(px,this);
		}
		px = r.queryOne("<shape><txtlabel_index>");
		if (px != null) {
			// The index is the position that xmlobject wrote with indexOf.
			this.labelTextField = (LXTextField)objects().elementAt(px.getIntData());
			if (!(this.labelTextField instanceof LXTextField)) {
				this.labelTextField = null;
			}
		}
		
		px = r.queryOne("<shape><examplebox_index>");
		if (px != null) {
			this.exampleBox = objects().elementAt(px.getIntData());
			// Only an object whose class is exactly LXShape is accepted as a box; subclasses are
			// dropped.
			if (this.exampleBox.getClass() != LXShape.class) {
				this.exampleBox = null;
			}
		}
		
		px = r.queryOne("<shape><entriesbox_index>");
		if (px != null) {
			this.entriesBox = objects().elementAt(px.getIntData());
			if (this.entriesBox.getClass() != LXShape.class) {
				this.entriesBox = null;
			}
		}
		px = r.queryOne("<shape><vertical>");
		if (px != null) {
			this.vertical = px.getBooleanData();
		}
	}

	/**
	 * Keeps only groupable shapes from v, unlocks them, then builds the outline path around them.
	 */
	public LXKeyBlock(LXShapeContainer c,Vector<LXShape> v) {
		super(c);
		Vector<LXShape> nv = new Vector<LXShape>();
		Enumeration<LXShape> en = v.elements();
		while (en.hasMoreElements()) {
			LXShape cs = en.nextElement();
			if (cs.isGroupable()) {
				nv.addElement(cs);
				cs.setLocked(false);
			}
		}
		setObjects(nv);
		createPath();
	}
		
	

	@Override
	public void addClassToXML(XMLObject r) {
		r.addChild("class","LXKeyBlock");
	}
	
	@Override public XMLObject xmlobject() {
		// The super result gets extra children. The three *_index values are positions in
		// objects(), which the XML constructor reads back.
		XMLObject r = super.xmlobject();
		if (this.exampleLight != null) {
			XMLObject c = r.addChild("example");
			c.adoptChild(this.exampleLight.xmlobject());
		}
		if (this.exampleGroup != null) {
			XMLObject c = r.addChild("exampleGrp");
			c.adoptChild(this.exampleGroup.xmlobject());
		}
		if (this.labelTextField != null) {
			r.addChild("txtlabel_index",this.objects().indexOf(this.labelTextField));
		}
		if (this.exampleBox != null) {
			r.addChild("examplebox_index",this.objects().indexOf(this.exampleBox));
		}
		if (this.entriesBox != null) {
			r.addChild("entriesbox_index",this.objects().indexOf(this.entriesBox));
		}
		if (this.vertical == true) {
			r.addChild("vertical", true);
		}
		return r;
	}
	
	/**
	 * Only the example light is connected; an example group is not.
	 */
	@Override public void connectKeyEntry() {
		if (this.exampleLight != null)
			this.exampleLight.connectKeyEntry();
	}
	
//
//  creates a key block from this document.
//

	public static LXGroup keyBlockWithLXDocument(LXDocument doc,LXKeyBlock ekb) {
	//
	// determine the size of the group.  first we need to know how wide each column is.
	//
		LXKeyBlockExampleInfo examplesource =  exampleSourceForDocument(doc,ekb,false);
		// The method returns null after a dialog when no example exists, and returns null again
		// later when no key entry is in use.
		if (examplesource.exampleSource == EXAMPLE_SOURCE_NONE) {
			JOptionPane.showMessageDialog(doc.frame(),"Example Light not Selected.");
			return null;
		}
		
		LXKey mykey = (LXKey)doc.key().clone();
		// Entries not in use in the document are removed from the clone, so only used entries get
		// rows.
		mykey.deleteEntriesNotInUseByLXDocument(doc);
		if (mykey.entries().size() > 0) {
			LXKeyBlock group = new LXKeyBlock(doc.layers().currentLayer());
		//
		//  determine which type of block it will be: a set number of rows per column (4 by default),
		//  or vertical (all entries in one column) when the row setting is not positive
		//
			Enumeration<LXKeyEntry> en = mykey.entries().elements();
			float maxh = 0.0f;		// wide symbols
			float maxv = 0.0f;		// tall symbols
			int n = 0;
			int numberOfRows;
			// With no property the block has 4 rows. A value of zero or less makes one column
			// holding every entry; for example, 10 entries and "0" give 10 rows and vertical =
			// true.
			String keyBlockRows = doc.frame().getProperty("key_block_rows");
			if (keyBlockRows != null) {
				numberOfRows = XMLObject.safeParseInt(keyBlockRows);
				if (numberOfRows <= 0) {
					numberOfRows = mykey.entries().size();
					group.vertical = true;
					System.out.println("key block number of rows <= 0 " + numberOfRows +", " + keyBlockRows);
				}
			} else {
				numberOfRows = 4;
			}
			Vector<Float> striphs = new Vector<Float>();
			
			// First pass. The longer side of each symbol counts as its width, because the layout
			// lays wide symbols on their side. maxh is the column width and is pushed to striphs
			// after every numberOfRows entries. maxv, the largest short side, is never reset. With
			// 6 entries and 4 rows, striphs gets 2 widths.
			while (en.hasMoreElements()) {
				LXKeyEntry ke = en.nextElement();
				Rectangle2D.Float sr = ke.symbol().rectangleEnclosingPoints(doc.layers().currentLayer());
				float srw = (float)sr.getWidth();
				float srh = (float)sr.getHeight();
				if (srw > srh) {
					maxh = Math.max(maxh,srw);
					maxv = Math.max(maxv,srh);
				} else {
					maxh = Math.max(maxh,srh);
					maxv = Math.max(maxv,srw);
				}
				n++;
				if (n == numberOfRows) {
					n = 0;
					striphs.addElement(maxh);
					maxh = 0.0f;
				}
				
			}
			if (n != 0) {
				striphs.addElement(maxh);
			}
			
			Font kfont = GraphicUtil.sansFontWithSize(9);
			// vsp is the row pitch. The first symbol centre sits half a column width plus 8 in
			// from the left and half a pitch down. striphs has at least one element because the
			// key has entries.
			float vsp = maxv + keyblockVerticalSpacing(doc);
			float hsp = striphs.elementAt(0).floatValue();
			Point2D.Float csp = new Point2D.Float(hsp/2.0f + 8,vsp/2);
			Point2D.Float ctp = new Point2D.Float(0.0f,0.0f);
			float tdx = 0.0f;
			
			n=1;
			// now, get new size for this thing
			en = mykey.entries().elements();
			while (en.hasMoreElements()) {
				LXKeyEntry ke = en.nextElement();
				LXSymbol kesym = ke.symbol();
			//
			// add symbol, then add label
			//
				GeneralPath kp = null;
				LXGroup symbolgroup = null;
				Rectangle2D.Float sr = kesym.rectangleEnclosingPoints(doc.layers().currentLayer());
				float srw = (float)sr.getWidth();
				float srh = (float)sr.getHeight();
				// Wider symbols are grouped with a 90 turn and taller ones with none. A raw path
				// is used only when group returns null.
				if (srw > srh) {
					symbolgroup = kesym.group(csp,90.0,doc.layers().currentLayer());
					if (symbolgroup == null) {
						kp = ke.symbol().pathAtPointWithRotation(csp,0.0);
					}
				} else {
					symbolgroup = kesym.group(csp,(double)0,doc.layers().currentLayer());
					if (symbolgroup == null) {
						kp = ke.symbol().pathAtPointWithRotation(csp,Math.toRadians(-90.0));
					}
				}
				
				if (kp != null) {
					group.addObject(new LXPathShape(group,kp));
				} else if (symbolgroup != null) {
					group.addObject(symbolgroup);
				}
				//
				// add text next to symbol
				//
				ctp = (Point2D.Float)csp.clone();
				// The label centre goes half a column width plus 6 to the right of the symbol
				// centre.
				ctp.x += hsp/2.0f + 6.0f;		// label center to the right of the symbol
				LXTextField knf = new LXTextField(group);
				knf.setText((String)ke.objectForKey("name"));
				knf.setFont(kfont);
				knf.setIsCreating(false);		// size to fit text
				knf.findBoundsIfNeeded();
				knf.centerOnPoint(ctp);			// center on point specified
				// tdx tracks the widest label in the current column and sets where the next column
				// starts.
				tdx = Math.max(tdx,(float)knf.bounds().getWidth());
				group.addObject(knf);

				//
				// next column?
				//
				csp.y += vsp;
				// Column wrap. With vsp 20 and 4 rows, the centres fall at 10, 30, 50 and 70, and
				// after the fourth y becomes 90 > 80. The next column then starts at the last
				// label centre plus the widest label width plus half the next column width. After
				// the last column n runs past striphs, so x and tdx are kept.
				if (csp.y > numberOfRows * vsp) {
					csp.y = vsp/2;
					if (striphs.size() > n) {
						hsp = striphs.elementAt(n).floatValue();
						csp.x = ctp.x + tdx + hsp/2;
						tdx = 0.0f;
					}
					n++;
				}
			}
			
		//
		//  Now have width of entries and current height set from bounds of last object
		//
			LXGroup exampleGroup = null;

			// A light source gets a new light wrapped in a group; any other source gives its group
			// straight from the example info.
			boolean usedExisting = (examplesource.exampleSource == EXAMPLE_SOURCE_PREV_LIGHT);
			boolean usedSelected = (examplesource.exampleSource == EXAMPLE_SOURCE_SELECTED_LIGHT);
		//
		// add example light, label
		//
			if (usedExisting || usedSelected) {
				LXLight eLight = exampleForDocument(doc,ekb,group,examplesource);
				exampleGroup = exampleGroupForDocument(doc,doc.layers().currentLayer(),eLight);
			} else { // either an existing group, or a selected group
				exampleGroup = examplesource.exampleGroup;
			}
			
			LXTextField label = new LXTextField(group);
			boolean usedExistingLabel = false;
			// The title copies the old block's font and text when it has a label; otherwise it is
			// "Key" at size 18.
			if ((ekb != null) && (ekb.labelTextField != null)) {
				label.setFont(ekb.labelTextField.font());
				label.setText(ekb.labelTextField.text());
				usedExistingLabel = true;
			}
			if (! usedExistingLabel) {
				label.setFont(GraphicUtil.sansFontWithSize(18));
				label.setText("Key");
			}
			label.setIsCreating(false);
			label.setAlignment(2);
			label.findBoundsIfNeeded();
			group.addObject(label);
			group.addObject(exampleGroup);
			
			// Room the example box needs. Width is the larger of example + 20 and title + 10;
			// height is example + 20 plus the title height.
			float minexamh = Math.max((float)exampleGroup.bounds().getWidth() + 20.0f,(float)label.bounds().getWidth() + 10.0f) ;
			float minexamv = (float)exampleGroup.bounds().getHeight() + 20.0f + (float)label.bounds().getHeight() ;
		//
		// outline time.  first, make outline rectangle.
		// Shape dictates orientation, though it won't matter.   If its not wide enough, make it wider.
		//
			float outwidth = Math.max(ctp.x + tdx + 1.0f,minexamh);
			float outheight = Math.max(vsp * numberOfRows,minexamv);
			// The example box goes above the entries when the outline is taller than wide or the
			// block is vertical; otherwise it goes to its left.
			boolean verticalExample = ((outwidth < outheight)||(group.vertical));
			float sidebar_hadj = 0.0f;
			// A vertical block is widened to the sidebar length. A horizontal one is made as tall
			// as the sidebar, and its contents move down by half the difference.
			if (group.vertical) {
				outwidth = Math.max(outwidth,doc.lengthOfSidebarInOutlineLayer());
			} else {
			// see if outheight surpasses the sidebar length.
				float sidebar_size = doc.lengthOfSidebarInOutlineLayer();
				if (outheight < sidebar_size){
					sidebar_hadj = (sidebar_size - outheight);
					outheight = sidebar_size;
				// move everything down so that its centered
					group.offsetLocation(0.0f,sidebar_hadj/2);
				}
			}
			LXShape outline = new LXShape(group);
			outline.setLocation(0,0);
			outline.setSize(outwidth,outheight);
			// The outline is inserted at index 0, before the entries.
			group.addObject(outline,0);
			group.entriesBox = outline;
			group.setBoundsFromObjects();
			// The entries move down or right by the example box size to leave room for that box.
			if (verticalExample) {
				group.offsetLocation(0,minexamv);
			} else {
				group.offsetLocation(minexamh,0);
			}
			LXShape box = new LXShape(group);
			// if its vertical, the box height is just minexamv.  otherwise, its outheight
			float boxSizeWidth;
			float boxSizeHeight;
			if (verticalExample) {
				boxSizeWidth = outwidth;
				boxSizeHeight = minexamv;
			} else {
				boxSizeWidth = minexamh;
				boxSizeHeight = outheight;
			}
			// The box spans the full outline width above the entries, or the full outline height
			// beside them.
			box.setSize(boxSizeWidth,boxSizeHeight);
			group.addObject(box,0);
			group.exampleBox = box;
			
			// The title is centred at the top of the box, 1 unit down. The example is centred in
			// the space below the title.
			label.centerOnPoint(new Point2D.Float(boxSizeWidth/2,(float)label.bounds().getHeight()/2 + 1));
			exampleGroup.centerOnPoint(new Point2D.Float(boxSizeWidth/2,(float)label.bounds().getHeight() + (boxSizeHeight - (float)label.bounds().getHeight())/2));
			
			group.exampleGroup = exampleGroup;		// this needs to be cloned if we think we'll use it more than once
			group.labelTextField = label;
			group.setBoundsFromObjects();
		//
		// we place it based on location of the old key block, or else based on the center of the document
			if (ekb != null) {
				// The block is centred on the old block if one exists, else on the centre of the
				// document world.
				float cx = ekb.centerX();
				float cy = ekb.centerY();
				group.centerOnPoint(new Point2D.Float(cx,cy));
			} else {
				float cx = doc.world().getWidth()/2;
				float cy = doc.world().getHeight()/2;
				group.centerOnPoint(new Point2D.Float(cx,cy));
			}
			return group;
		} else {
			System.out.println("No lights in use, key block not created");
			return null;
		}

	}
	
	/**
	 * Object 0 of the outline layer is taken as the outline and object 1 as the sidebar. A
	 * vertical sidebar (equal x ends) matches a vertical block, aligning the top-right of
	 * exampleBox with the outline. A horizontal sidebar matches a non-vertical block, aligning the
	 * bottom-right of entriesBox. The offset is only written to vcr. True is returned whenever the
	 * sidebar is an LXLineShape, even if a mismatch leaves vcr unchanged.
	 */
	public static boolean positionKeyBlockAccordingToOutlineInDocument(LXKeyBlock kb, LXDocument doc, Point2D.Float vcr) {
		boolean placedByOutline = false;
		LXLayer ol = doc.layers().outlineLayer();
		if ((ol != null) && (ol.objects().size() > 1)) {
			LXShape sidebarShape = ol.objects().elementAt(1);
			if (sidebarShape.getClass() == LXLineShape.class) {
				LXLineShape sidebarLine = (LXLineShape)sidebarShape;
				Rectangle outlineBounds = ol.objects().elementAt(0).bounds();
				if (sidebarLine.end().x == sidebarLine.start().x) {
				// key block is vertical
					if (kb.vertical) {
						float x = GraphicUtil.RectMaxX(outlineBounds) - GraphicUtil.RectMaxX(kb.exampleBox.bounds());
						float y = GraphicUtil.RectMinY(outlineBounds) - GraphicUtil.RectMinY(kb.exampleBox.bounds());
						vcr.setLocation(x,y);
					}
				} else {
					if (! kb.vertical) {
						float x = GraphicUtil.RectMaxX(outlineBounds) - GraphicUtil.RectMaxX(kb.entriesBox.bounds());
						float y = GraphicUtil.RectMaxY(outlineBounds) - GraphicUtil.RectMaxY(kb.entriesBox.bounds());
						vcr.setLocation(x,y);
					}
				}
				placedByOutline = true;
			}
		}
		return placedByOutline;
	}
	
	
	// returns the vertical spacing between entries -- 12 points by default
	public static int keyblockVerticalSpacing(LXDocument doc) {
		String sstr = doc.frame().getProperty("key_block_spacing");
		// A value of zero or less gives 12.
		int rv = XMLObject.safeParseInt(sstr);
		if (rv > 0) {
			return rv;
		} else {
			return 12;
		}
	}

	//
	// get the source of the example, from the existing selection or the old key block
	//

	public static LXKeyBlockExampleInfo exampleSourceForDocument(LXDocument doc,LXKeyBlock ekb,boolean autoupdate) {
		// autoupdate needs a non-null ekb. The old example group is copied through an XML round
		// trip and centred at the origin.
		if (autoupdate && (ekb.exampleGroup != null)) {
			LXGroup g = new LXGroup(ekb.exampleGroup.xmlobject(),ekb.container());
			g.centerOnPoint(new Point2D.Float(0.0f,0.0f));
			
			return new LXKeyBlockExampleInfo(EXAMPLE_SOURCE_PREV_GROUP,g);
		}
		
	//
	// take the selected object in the current document as the example light. We can drag in examples or
	// put them in the document to try them out
	//
		if (!autoupdate) {
			// Only a single selected shape counts. A light has its info locations copied and is
			// deselected. A plain group, not a key block, is copied through XML and reported as
			// PREV_GROUP.
			Vector<LXShape> selarray = doc.view().selectionManager().selection();
			if (selarray.size() == 1) {
				LXShape sshape = selarray.elementAt(0);
				if (sshape instanceof LXLight) {
					LXInfoLocationsManager ilm = new LXInfoLocationsManager();
					ilm.resetLocations();
					((LXLight)sshape).copyLocationsTo(ilm);
					doc.view().selectionManager().deselectShape(sshape);
					return new LXKeyBlockExampleInfo(EXAMPLE_SOURCE_SELECTED_LIGHT,ilm,((LXLight)sshape).keyID());
				} else if ((sshape instanceof LXGroup) && (! (sshape instanceof LXKeyBlock))) {
					LXGroup g = new LXGroup(sshape.xmlobject(),sshape.container());
					g.setContainer(sshape.container());
					g.centerOnPoint(new Point2D.Float(0.0f,0.0f));
					doc.view().selectionManager().deselectShape(sshape);
					return new LXKeyBlockExampleInfo(EXAMPLE_SOURCE_PREV_GROUP,g);
				}
			}
		}
	//
	// reuse previous example light
	//
		if (ekb != null) {
			if (ekb.exampleLight != null) {
				LXInfoLocationsManager ilm = new LXInfoLocationsManager();
				ilm.resetLocations();
				ekb.exampleLight.copyLocationsTo(ilm);
				return new LXKeyBlockExampleInfo(EXAMPLE_SOURCE_PREV_LIGHT,ilm,ekb.exampleLight.keyID());
			} else if (ekb.exampleGroup != null) {
				LXGroup g = new LXGroup(ekb.exampleGroup.xmlobject(),ekb.container());
				g.centerOnPoint(new Point2D.Float(0.0f,0.0f));
				return new LXKeyBlockExampleInfo(EXAMPLE_SOURCE_PREV_GROUP,g);
			}
		}
		return new LXKeyBlockExampleInfo(EXAMPLE_SOURCE_NONE);
	}

	public static LXLight exampleForDocument(LXDocument doc,LXKeyBlock ekb,LXKeyBlock nkb,LXKeyBlockExampleInfo exsrc) {

		LXLight example = null;
		// PREV_LIGHT rebuilds the old light from its XML in the current layer. SELECTED_LIGHT
		// makes a fresh light in nkb with the selected key ID and no rotation. Any other source
		// returns null.
		if (exsrc.exampleSource == EXAMPLE_SOURCE_PREV_LIGHT) {
			example = new LXLight(ekb.exampleLight.xmlobject(),doc.layers().currentLayer());
		} else if (exsrc.exampleSource == EXAMPLE_SOURCE_SELECTED_LIGHT) {
			example = new LXLight(nkb);
			example.setKeyID(exsrc.exampleID);
			example.setRotation(0.0f);
		}
		if (example != null) {
			// Each info key gets its readable name and a text field. The saved locations are
			// pasted only when their rotation is 0.
			Enumeration<String> ken = exsrc.ilm.locations().keys();
			while (ken.hasMoreElements()) {
				String key = ken.nextElement();
				example.setInfoForKey(doc.key().humanKeyForLightInfoKey(key),key);
				example.addInfoTextFieldForKey(key);
			}
			if (exsrc.ilm.rotation() == 0.0f) {
				example.pasteLocationsFrom(exsrc.ilm);
			}
			return example;
		}
		return example;
	}
	

	public static LXGroup exampleGroupForDocument(LXDocument doc,LXLayer layer, LXLight example) {
		// The light is wrapped in a one-member group and converted to simple. Bounds are taken
		// only after that conversion.
		Vector<LXShape> garr = new Vector<LXShape>();
		garr.add(example);
		
		LXGroup rgroup = new LXGroup(layer,garr);
		rgroup.setContainer(layer);
		example.convertToSimple();
		rgroup.setBoundsFromObjects();
		return rgroup;
	}

	@Override
	public void setBounds(float x,float y,float w,float h) {
		this.repaint();
		
		// The old bounds are read before any member moves, so every member scales between the same
		// two rectangles.
		Rectangle obr = this.bounds();
		Rectangle nbr = new Rectangle();
		nbr.setRect(x,y,w,h);
		
		Enumeration<LXShape> en = this.objects().elements();
		while (en.hasMoreElements()) {
			LXShape obj = en.nextElement();
			// Plain shapes (the boxes) are stretched. Other members keep their size, and only
			// their centres are scaled. From 0,0,100,100 to 0,0,200,100, a member centred at
			// (50,50) moves to (100,50).
			if (obj.getClass() == LXShape.class) {		// use scale rect to size for shape
				obj.scaleInGroupFromRectToRect(obr,nbr);	// of other objects, scale the locations (and so, their mutual distance apart)
			} else {
				Point2D.Float lpt = GraphicUtil.floatCenterOfRectangle(obj.bounds());
				Point2D.Float ncp = LXShape.scalePointFromRectToRect(lpt,obr,nbr);
				float dx = (float)ncp.getX() - lpt.x;
				float dy = (float)ncp.getY() - lpt.y;
				obj.offsetLocation(dx,dy);
			}
		}
		// The path is rebuilt from the moved members.
		createPath();
		repaintAll();
	}

	
	
	
}
