/*
 * Reads a comma-delimited file chosen by the user and turns each row into drawing objects on the
 * document's current layer. importDictionary reads each row's Name and Distance. A few reserved
 * names only update the importer's running state: the Y offset, the start and end X, and the label
 * X and its side. Any other row draws a border, drop, legs or named position at that distance,
 * using whatever state earlier rows set. So rows that set state must come before the rows that
 * depend on it in the file.
 */
package jlx;

import CJT.StdFileMenuHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Hashtable;

public class LXFlyImporter {
	LXDocument _doc;
	/**
	 * Y offset added to every row's distance before it is flipped into drawing Y; it accumulates
	 * across OFFSET_Y rows.
	 */
	float _y;
	/**
	 * Start and end X of drawn lines, each stored as a distance from the world origin's X.
	 */
	float _x1;
	float _x2;
	float _label_x;
	/**
	 * _label_is_left is only ever set to true, by a negative LABEL_X, and is never cleared for the
	 * rest of the import.
	 */
	boolean _label_x_exists;	boolean _label_is_left;
	/**
	 * Added to each drawn line's Y; createPositionNamed subtracts it again so that labels centre
	 * on the unadjusted row Y.
	 */
	public static float FlyLabelYAdjust = 3.0f;

	public LXFlyImporter(LXDocument doc) {
		super();
		_doc= doc;
		_label_x_exists = false;
	}
	
	public static void importToLXDocument(LXDocument doc) {
		File f = StdFileMenuHandler.Choose_File_To_Open(null, doc.frame());
		// When no file is returned, nothing is created.
		if (f != null) {
			LXFlyImporter importer = new LXFlyImporter(doc);
			CTDelimitedData data = CTDelimitedData.delimitedDataFromFileUsingDelimiter(f, ',');
			importer.importDelimitedData(data);
		}
	}
	
		/**
		 * Rows are handled in file order, which matters because reserved rows change the state
		 * that later rows read; null data or a null row is skipped.
		 */
		public void importDelimitedData(CTDelimitedData data) {
		if (data != null) {
			int rc = data.numberOfRows();
			for(int ri=0;ri<rc;ri++) {
				Hashtable<String, String> rd = data.dictionaryForRow(ri);
				if (rd != null) {
					importDictionary(rd);
				}					
			}
		}
	}
	
	public void importDictionary(Hashtable<String, String> rd) {
		String name = rd.get("Name");
		// Rows with no Name, or with an empty Distance, produce nothing.
		if (name != null) {
			String dist = rd.get("Distance");
			if (CTStringUtil.isNotEmptyString(dist)) {
				// if Name is special, then save it 
				LXDocumentWorldSpace world = _doc.world();
				float d = world.floatWithUnitsString(dist);
				if (name.equals("OFFSET_Y")) {
					// OFFSET_Y adds to the current offset rather than replacing it, so rows of 2
					// and then 3 leave an offset of 5.
					setY(d + y());
				} else if (name.equals("START_X")) {
					// START_X and END_X are measured from the world origin: an origin X of 100 and
					// a distance of 10 give 110.
					setX1(d + world.origin().x);
				} else if (name.equals("END_X")) {
					setX2(d + world.origin().x);
				} else if (name.equals("LABEL_X")) {
					// A negative LABEL_X puts labels on the left, so their right edge, not their
					// left edge, is moved onto the label X.
					if (d < 0) {
						_label_is_left = true;
					}
					setLabelX(d + world.origin().x);
					_label_x_exists = true;
				} else {
					// The Create column chooses the object; an empty or unrecognised value falls
					// through to a position named by the row's Name.
					String typestr = rd.get("Create");
					if (CTStringUtil.isNotEmptyString(typestr)) {
						if (typestr.equals("Border")) {
							createBorderAtDistance(d,rd);
							return;
						} else if (typestr.equals("Drop")) {
							createDropAtDistance(d,rd);
							return;
						} else if (typestr.equals("Legs")) {
							createLegsAtDistance(d,rd);
							return;
						}
					}
					createPositionNamed(name,d,rd);
				}	
			}	
		}	
	}

	public float y() {
		return _y;
	}

	public void setY(float fy) {
		_y = fy;
	}

	public float x1() {
		return _x1;
	}

	public void setX1(float fx) {
		_x1 = fx;
	}

	public float x2() {
		return _x2;
	}

	public void setX2(float fx) {
		_x2 = fx;
	}

	public float labelX() {
		return _label_x;
	}

	public void setLabelX(float fx) {
		_label_x = fx;
	}
	
	/**
	 * Draws one curtain-style, darker-filled line, plus a label when LABEL_X is set. A Size of the
	 * form WxH gives a line W wide centred between x1 and x2. Its top and bottom Z come from
	 * Opening (bottom at Opening, top at Opening plus H) or, with no Opening, from Height (top at
	 * Height, bottom at Height minus H).
	 */
	public void createBorderAtDistance(float d,Hashtable<String, String> rd) {
		LXDocumentWorldSpace world = _doc.world();
		LXLayer currLayer = _doc.layers().currentLayer();
		LXLine3d p = new LXLine3d(currLayer);		
		currLayer.addObject(p);
		p.setLineStyle(LXShape.LXLineStyleCurtain);
		p.setStrokeTransparency(0.3f);
		p.setFillColor(Color.darkGray);
		createLabelAtDistance(d,rd);
		String htstr = rd.get("Height");
		String ostr = rd.get("Opening");
		String szstr = rd.get("Size");
		if (CTStringUtil.isNotEmptyString(szstr)) {
			String wstr = CTStringUtil.substringBeforeSeperator(szstr, "x");
			if (CTStringUtil.isNotEmptyString(wstr)) {
				String hstr = CTStringUtil.substringAfterSeperator(szstr, "x");
				if (CTStringUtil.isNotEmptyString(hstr)) {
					float w = world.floatFromRulerString(wstr);
					// Example: x1 0, x2 40 and width 10 give cx 20, so the line runs from 15 to
					// 25.
					float cx = (x1()+x2())/2.0f;
					float ptx = cx + (-(w)/2.0f);
					float pty = world.yFromFlippedFloat(d + y())+FlyLabelYAdjust;
					p.setStart(ptx,pty);
					ptx = cx + ((w)/2.0f);
					p.setEnd(ptx,pty);
					float h = world.floatFromRulerString(hstr);
					if (CTStringUtil.isNotEmptyString(ostr)) {
						float z = world.floatFromRulerString(ostr);
						p.setStartZ(z+h);
						p.setEndZ(z);							
					} else {
						float z = world.floatFromRulerString(htstr);
						p.setStartZ(z);
						p.setEndZ(z-h);							
					}
					return;
				}
			} 	
			// Reached when Size lacks a usable width or height part; the whole Size is then read
			// as the height, and the line spans x1 to x2.
			float h = world.floatFromRulerString(szstr);
			float ptx = x1();
			float pty = world.yFromFlippedFloat(d + y())+FlyLabelYAdjust;
			p.setStart(ptx,pty);
			ptx = x2();
			p.setEnd(ptx,pty);
			if (CTStringUtil.isNotEmptyString(ostr)) {
				float z = world.floatFromRulerString(ostr);
				p.setStartZ(z+h);
				p.setEndZ(z);							
			} else {
				float z = world.floatFromRulerString(htstr);
				p.setStartZ(z);
				p.setEndZ(z-h);							
			}
			return;
 		}
		// With no Size, Height and Opening are passed on unparsed under the start_z and end_z
		// keys.
		float ptx = x1();
		float pty = world.yFromFlippedFloat(d + y())+FlyLabelYAdjust;
		p.setStart(ptx,pty);
		ptx = x2();
		p.setEnd(ptx,pty);
		if (htstr != null) {
			p.setValueForKey(htstr, "start_z");
		}
		if (ostr != null) {
			p.setValueForKey(ostr, "end_z");
		}
	}
	
	/**
	 * Draws two curtain lines, one on each side of the world origin's X, leaving a gap of twice
	 * the Opening centred on the origin. With no Opening, neither line nor label is made.
	 */
	public void createLegsAtDistance(float d, Hashtable<String, String> rd) {
		String ostr = rd.get("Opening");
		if (CTStringUtil.isNotEmptyString(ostr)) {
			LXDocumentWorldSpace world = _doc.world();
			LXLayer currLayer = _doc.layers().currentLayer();
			LXLine3d p = new LXLine3d(currLayer);	
			currLayer.addObject(p);
			p.setLineStyle(LXShape.LXLineStyleCurtain);
			p.setFillColor(Color.darkGray);		
			LXLine3d q = new LXLine3d(currLayer);	
			currLayer.addObject(q);
			q.setLineStyle(LXShape.LXLineStyleCurtain);
			q.setFillColor(Color.darkGray);		
			
			createLabelAtDistance(d, rd);
			
			float o = world.floatFromRulerString(ostr);
			String htstr = rd.get("Height");
			String szstr = rd.get("Size");
			if (CTStringUtil.isNotEmptyString(szstr)) {
				// w is first the whole Size, then replaced by the part before x when Size has the
				// WxH form.
				float w = world.floatFromRulerString(szstr);
				String wstr = CTStringUtil.substringBeforeSeperator(szstr, "x");
				if (CTStringUtil.isNotEmptyString(wstr)) {
					String hstr = CTStringUtil.substringAfterSeperator(szstr, "x");
					if (CTStringUtil.isNotEmptyString(hstr)) {
						w = world.floatFromRulerString(wstr);
					}
				}
				// Example: origin X 0, Opening 20 and width 10 give a left leg from -30 to -20 and
				// a right leg from 20 to 30.
				float ptx = world.origin().x - o - w;
				float pty = world.yFromFlippedFloat(y() + d)+FlyLabelYAdjust;
				p.setStart(ptx,pty);
				ptx = world.origin().x - o;
				p.setEnd(ptx,pty);
				ptx = world.origin().x + o;
				q.setStart(ptx,pty);
				ptx = world.origin().x + o + w;
				q.setEnd(ptx,pty);
				if (CTStringUtil.isNotEmptyString(htstr)) {
					p.setValueForKey(htstr, "start_z");
					q.setValueForKey(htstr, "start_z");
				}
				return;
			}
			float lx,rx;
			// With no Size, the outer ends come from x1 and x2, ordered so that the left leg
			// always starts at the smaller of the two.
			if (x1()<x2()) {
				lx = x1();
				rx = x2();
			} else {
				lx = x2();
				rx = x1();
			}
			float ptx = lx;
			float pty = world.yFromFlippedFloat(y() + d)+FlyLabelYAdjust;
			p.setStart(ptx,pty);		
			ptx = world.origin().x - o;
			p.setEnd(ptx,pty);
			ptx = world.origin().x + o;
			q.setStart(ptx,pty);		
			ptx = rx;
			q.setEnd(ptx,pty);
			if (htstr != null) {
				p.setValueForKey(htstr, "start_z");
				q.setValueForKey(htstr, "start_z");
			}
		}	
	}
	
	/**
	 * Draws one line with no style set here. A WxH Size centres a line W wide between x1 and x2
	 * and stores H as start_z; otherwise the line spans x1 to x2 and Height is stored as start_z.
	 */
	public void createDropAtDistance(float d, Hashtable<String, String> rd) {
		LXLayer currLayer = _doc.layers().currentLayer();
		LXLine3d p = new LXLine3d(currLayer);	
		currLayer.addObject(p);
		createLabelAtDistance(d,rd);
		String szstr = rd.get("Size");
		if (CTStringUtil.isNotEmptyString(szstr)) {
			String wstr = CTStringUtil.substringBeforeSeperator(szstr, "x");
			if (CTStringUtil.isNotEmptyString(wstr)) {
				String hstr = CTStringUtil.substringAfterSeperator(szstr, "x");
				if (CTStringUtil.isNotEmptyString(hstr)) {
					float w = _doc.world().floatFromRulerString(wstr);
					float cx = (x1()+x2())/2.0f;
					float ptx = cx + (-(w)/2.0f);
					float pty = _doc.world().yFromFlippedFloat(d + y())+FlyLabelYAdjust;
					p.setStart(ptx,pty);
					ptx = cx + ((w)/2.0f);
					p.setEnd(ptx,pty);
					p.setValueForKey(hstr, "start_z");
					return;
				}
			} 
		}
		float ptx = x1();
		float pty = _doc.world().yFromFlippedFloat(d + y())+FlyLabelYAdjust;
		p.setStart(ptx,pty);
		ptx = x2();
		p.setEnd(ptx,pty);
		String htstr = rd.get("Height");
		if (htstr != null) {
			p.setValueForKey(htstr, "start_z");
		}
		
	}
	
	
	/**
	 * Draws a double-style position line from x1 to x2 at the row's Y, storing Name as pname, and
	 * Note and Height as pnote and ht when present.
	 */
	public void createPositionNamed(String pname,float d,Hashtable<String, String> rd) {
		LXDocumentWorldSpace world = _doc.world();
		LXLayer currLayer = _doc.layers().currentLayer();
		LXPosition p = new LXPosition(currLayer);
		currLayer.addObject(p);
		p.setLineStyle(LXShape.LXLineStyleDouble);
		float ptx = x1();
		float pty = world.yFromFlippedFloat(d + y())+FlyLabelYAdjust;
		p.setStart(ptx,pty);
		ptx = x2();
		p.setEnd(ptx,pty);
		p.setInfoForKey(pname,"pname");
		String note = rd.get("Note");
		if (note != null) {
			p.setInfoForKey(note, "pnote");
		}
		String htstr = rd.get("Height");
		if (htstr != null) {
			p.setInfoForKey(htstr, "ht");
		}
		if (_label_x_exists) {
			p.addInfoTextFieldForKey("pname");
			LXInfoTextField label = p.fields().fieldForKey("pname");
			// pty already includes FlyLabelYAdjust, so subtracting it again moves the label's
			// centre onto the unadjusted row Y.
			float dy =  pty - GraphicUtil.floatCenterOfRectangle(label.bounds()).y  - FlyLabelYAdjust;
			float dx;
			// The label is moved sideways so that its right edge (left-side labels) or left edge
			// (other labels) lands on the label X.
			if (_label_is_left) {
				label.setAlignment(1);
				dx = _label_x - GraphicUtil.RectMaxX(label.bounds());
			} else { 
				label.setAlignment(0);
				dx = _label_x - GraphicUtil.RectMinX(label.bounds());
			}
			label.offsetLocation(dx,dy);
		}

	}
	
	/**
	 * Adds a separate text label holding the row's Name, only once a LABEL_X row has been seen.
	 * Its font comes from the layers' pname font, or else from the database's pname field. It is
	 * centred vertically on the row Y without FlyLabelYAdjust, then shifted so that its right or
	 * left edge meets the label X, as in createPositionNamed.
	 */
	public void createLabelAtDistance(float d,Hashtable<String, String> rd){
		if (_label_x_exists) {
			String name = rd.get("Name");
			if (name != null) {	
				LXLayer currLayer = _doc.layers().currentLayer();
				LXTextField label = new LXTextField(currLayer);
				label.setText(name);
				label.setIsCreating(false);
				// Bounds must exist before the label is centred and its edges are measured below.
				label.findBoundsIfNeeded();
				Font pnFont = _doc.layers().fontForKey("pname");
				if (pnFont == null) {
					LXInfoPropertyField ipf = _doc.databaseManager().fieldForPositionInfoKey("pname");
					pnFont = ipf.font();
				}
				if (pnFont != null) {
					label.setFont(pnFont);
				}
				currLayer.addObject(label);
				Point2D.Float loc = label.location();
				// The label keeps its current X here; only its vertical centre is moved, and the
				// horizontal shift follows.
				label.centerOnPoint(new Point2D.Float(loc.x,_doc.world().yFromFlippedFloat(d + y())));
				float labelx = labelX();
				float dx;
				if (_label_is_left) {
					label.setAlignment(1);
					dx = labelx - GraphicUtil.RectMaxX(label.bounds());
				} else { 
					label.setAlignment(0);
					dx = labelx - GraphicUtil.RectMinX(label.bounds());
				}
				label.offsetLocation(dx,0);
			}
		}
	}
	
}
