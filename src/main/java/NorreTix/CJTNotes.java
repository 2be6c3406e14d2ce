/*
 * Keeps an ordered list of notes with a current index that wraps at both ends, plus the notes
 * window's saved position, size and visibility, and reads and writes all of it as a "CTNotes" XML
 * element. The constructors and deleteNote each leave at least one note and an index inside the
 * list, so currentNote can be called after them; setNotes and setCurrentIndex do not check either.
 */
package NorreTix;

import ALVIDOR.XMLObject;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

public class CJTNotes{
	Vector<CJTNote> _notes = new  Vector<CJTNote> ();
	int _currentindex=0; 
	int _wframe_x;
	int _wframe_y;
	int _wframe_w;
	int _wframe_h;
	boolean _wshowing;
	public CJTNotes() {
		notes().add(new CJTNote());
	}	
	public CJTNotes(XMLObject r) {
		// Each note tries pdf, then png, then text, taking the first found; checking text last
		// matters since image notes also carry placeholder text, and a note with none of the three
		// is skipped.
		Vector<XMLObject> narr=r.query("<CTNotes><note>");
		if(narr.size() > 0) {
			Enumeration<XMLObject> en = narr.elements();
			while(en.hasMoreElements()) {
				XMLObject cnx = en.nextElement();
				XMLObject ctx =cnx.queryOne("<note><pdf>");
				if(ctx != null) {
					CJTNote nn = new CJTNote(ctx.getData(),1);
					notes().add(nn);
					
					continue;
				}
				 ctx =cnx.queryOne("<note><png>");
				if(ctx != null) {
					CJTNote nn = new CJTNote(ctx.getData(),2);
					notes().add(nn);
					
					continue;
				}
				
				ctx =cnx.queryOne("<note><text>");
				if(ctx != null) {
					CJTNote nn = new CJTNote(ctx.getData());
					notes().add(nn);
				}

			}
				
		}
		if(notes().size() == 0) {
			notes().add(new CJTNote());
		}
		XMLObject xo = r.queryOne("<CTNotes><current>");
		// A saved index past the notes kept, as after skipped notes, goes back to the first note.
		if(xo != null) setCurrentIndex(xo.getIntData());
		if(_currentindex < 0 || _currentindex >= notes().size()) _currentindex = 0;
		xo= r.queryOne("<CTNotes><frame_x>");
		// Frame values are read as floats and truncated, so 120.7 becomes 120.
		if(xo != null) setFrameX((int)xo.getFloatData());
		xo= r.queryOne("<CTNotes><frame_y>");
		if(xo != null) setFrameY((int)xo.getFloatData());
		xo= r.queryOne("<CTNotes><frame_w>");
		if(xo != null) setFrameW((int)xo.getFloatData());
		xo= r.queryOne("<CTNotes><frame_h>");
		if(xo != null) setFrameH((int)xo.getFloatData());
		xo = r.queryOne("<CTNotes><show_window>");
		if(xo != null) setWindowShowing(xo.getBooleanData());
	}
	public XMLObject xmlobject() {  XMLObject r = new XMLObject("CTNotes");
		// The notes child is written empty; each note element goes straight under CTNotes, where
		// the reading constructor's query finds it.
		XMLObject kid = r.addChild("notes");
		Enumeration<CJTNote> en = notes().elements();
		while(en.hasMoreElements()) {  CJTNote cn = en.nextElement();
			r.adoptChild(cn.xmlobject());
		}
		kid = r.addChild("current"); kid.setIntData(currentIndex());
		kid = r.addChild("frame_x"); kid.setIntData(frameX());
		kid = r.addChild("frame_y"); kid.setIntData(frameY());
		kid = r.addChild("frame_w"); kid.setIntData(frameW());
		kid = r.addChild("frame_h"); kid.setIntData(frameH());
		kid = r.addChild("show_window"); kid.setBooleanData(this.windowShowing());
		return r;}
	public Vector<CJTNote> notes() {return _notes;}
	public void setNotes(Vector<CJTNote> nts) {_notes = nts;}
	public int currentIndex() {return _currentindex;}
	public void setCurrentIndex(int ci) {_currentindex = ci;}
	public CJTNote currentNote() {return notes().elementAt(currentIndex());}
	public boolean windowShowing() {return _wshowing;}
	public void setWindowShowing(boolean ws) {_wshowing = ws;}
	public int frameX() {return _wframe_x;}
	public void setFrameX(int fx) {_wframe_x= fx;}
	public int frameY() {return _wframe_y;}
	public void setFrameY(int fy) {_wframe_y= fy;}
	public int frameW() {return _wframe_w;}
	public void setFrameW(int fw) {_wframe_w= fw;}
	public int frameH() {return _wframe_h;}
	public void setFrameH(int fh) {_wframe_h= fh;}
	public void setNextNote() {
		_currentindex++;
		// With three notes, moving on from index 2 returns to 0.
		if(_currentindex >= notes().size()) _currentindex = 0;
	}
	public void setPrevNote() {
		_currentindex--;
		if(_currentindex < 0) _currentindex = notes().size()-1;
	}
	public void addNote() {
		// The new note goes right after the current one and becomes current: from index 1 of three
		// notes, it lands at 2 and the old third note moves to 3.
		int ii = this.currentIndex() + 1;
		notes().insertElementAt(new CJTNote(),ii);
		if(ii >= notes().size()) ii = notes().size()-1;
		_currentindex = ii;
	}
	public CJTNote addNote(Image img) {
		int ii = this.currentIndex() + 1;
		CJTNote nnote = new CJTNote(img);
		notes().insertElementAt(nnote,ii);
		if(ii >= notes().size()) ii = notes().size()-1;
		_currentindex = ii;
		return nnote;
	}
	
	public void deleteNote() {
		// After removal the previous note becomes current, wrapping from the first to the last:
		// deleting A from A, B, C at index 0 leaves index 1, on C; an emptied list gets a fresh
		// blank note at index 0.
		notes().removeElementAt(currentIndex());
		if(notes().size() == 0) {
			notes().add(new CJTNote());
		} else {
			setPrevNote();
		}
		
	} 
}
