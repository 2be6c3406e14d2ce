/*
 * Holds one lighting key: an ordered list of key entries, each with a symbol, plus the database
 * and the lamp, frame, color and gobo libraries those entries draw on. A key is built either fresh
 * from the shared database or from an XML tree, and xmlobject writes the same sections back out,
 * so clone is an XML round trip. Lookups for colors, gobos and frames try this key's own libraries
 * first and fall back to the shared static ones. Selection, reordering, search and symbol editing
 * all work on the entries vector by index, and changes are reported to the owner. Static helpers
 * list the built-in and user key files and let the user pick one to load.
 */
package jlx;

import CJT.StdFileMenuHandler;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JOptionPane;

public class LXKey implements LXSymbolProvider{
	/**
	 * Order here is the display order: index lookups, the selection index, moves and the grid
	 * layout in pathArray all follow it.
	 */
	Vector<LXKeyEntry>	_entries = new Vector<LXKeyEntry>();
	LXDatabaseManager		_database;
	/**
	 * Index into _entries; it starts at 0 and is not bounds-checked when set, so readers go
	 * through entryAtIndex, which yields null when it is out of range.
	 */
	int						_selectedindex;
		LXKeyOwner				_owner;
	LXLampManager			_lamps;
	LXFrameManager			_frames;
	LXColorLibrary			_colors;
	/**
	 * Plain strings; entries added through the LXColorEntry overloads take the form "name |
	 * fullName".
	 */
	Vector<String>			_favcolors;
	LXGoboLibrary			_gobos;
	
	/**
	 * Starts from a clone of the shared database, so edits to this key's database do not touch the
	 * shared one.
	 */
	public LXKey(LXKeyOwner boss){
		_lamps = new LXLampManager();
		_frames = new LXFrameManager();
		_favcolors = new Vector<String>();
		setOwner(boss);
		_database = (LXDatabaseManager) LXDatabaseManager.sharedLXDatabaseManager().clone();
		_colors = new LXColorLibrary();
		_gobos = new LXGoboLibrary();
	}
	
	/**
	 * Reads each section from its own child of the root, and every missing section falls back to
	 * an empty or shared default. No owner is set here, so owner() stays null until setOwner is
	 * called.
	 */
	public LXKey(XMLObject xr){
		_lamps = new LXLampManager();
		_frames = new LXFrameManager();
		_favcolors = new Vector<String>();
		XMLObject xo = xr.oneChildWithIdent("lxdb");
		XMLObject dbr = XMLObject.oneChildWithIdent(xo, "lxdatabase");
		if(dbr != null){
			_database = new LXDatabaseManager(dbr);
			// Fills the file's database with what the shared database has; the meaning of the two
			// flags lies in LXDatabaseManager.
			_database.mergeDatabase(LXDatabaseManager.sharedLXDatabaseManager(), false, true);
		} else {
			_database = (LXDatabaseManager) LXDatabaseManager.sharedLXDatabaseManager().clone();
		}
		
		xo = xr.oneChildWithIdent("lamps");
		dbr = XMLObject.oneChildWithIdent(xo, "properties");
		if(dbr != null){
			_lamps.addToPropertiesFromXMLObject(dbr);
		}
		xo = xr.oneChildWithIdent("frames");
		dbr = XMLObject.oneChildWithIdent(xo, "properties");
		if(dbr != null){
			_frames.addToPropertiesFromXMLObject(dbr);
		}
		_colors = null;
		xo = xr.oneChildWithIdent("colors");
		dbr = XMLObject.oneChildWithIdent(xo, "color_library");
		if(dbr != null){
			_colors = new LXColorLibrary(dbr);
		} else {
			_colors = new LXColorLibrary();
		}
		_gobos = null;
		xo = xr.oneChildWithIdent("gobos");
		dbr = XMLObject.oneChildWithIdent(xo, "gobo_library");
		if(dbr != null){
			_gobos = new LXGoboLibrary(dbr);
		} else {
			_gobos = new LXGoboLibrary();
		}
		// Reads each "c" child's text as one favorite color, in file order.
		xo = xr.oneChildWithIdent("fav_colors");
		Vector<XMLObject> xa = XMLObject.allChildrenWithIdent(xo, "c");
		Enumeration<XMLObject> en = xa.elements();
		while(en.hasMoreElements()){
			XMLObject nx = en.nextElement();
			String s = nx.getData();
			favoriteColors().addElement(s);
		}
		
		// Must come last: each entry is built against databaseManager(), which has to be loaded
		// first.
		setEntriesWithXMLRoot(xr);
		
		
	}
	
	
	
	/**
	 * Writes the database section, then the library sections, then one child per entry in list
	 * order, then the file version if there is an owner. The constructor that takes an XMLObject
	 * reads back the same sections.
	 */
	public XMLObject xmlobject(boolean includeDatabase, boolean includeLibraries){
		XMLObject root = new XMLObject("key");
		XMLObject dbchild = null;
		if(includeDatabase){
			boolean saveOnlyMarkedSubindexFields = true;
			if(saveOnlyMarkedSubindexFields){
				// Clears every subchannel mark, then lets each entry mark the subindexes it uses,
				// so only those are written below.
				databaseManager().markSubchannelsUnsaved();
				Enumeration<LXKeyEntry> en = entries().elements();
				while(en.hasMoreElements()){
					LXKeyEntry lxke = en.nextElement();
					lxke.markSubindexes();
					}
			}
			dbchild = root.addChild("lxdb");
			// The flag is on only while the database writes itself and is reset right after, so
			// later saves of the shared manager are not limited.
			databaseManager().saveOnlyMarkedSubindexes = saveOnlyMarkedSubindexFields;
			dbchild.adoptChild(databaseManager().xmlobject());
			databaseManager().saveOnlyMarkedSubindexes = false;
		}
		if (includeLibraries){
			dbchild = root.addChild("lamps");
			dbchild.adoptChild(lamps().xmlobject());
			dbchild = root.addChild("frames");
			dbchild.adoptChild(frames().xmlobject());
			dbchild = root.addChild("colors");
			dbchild.adoptChild(colors().xmlObject());
			dbchild = root.addChild("gobos");
			dbchild.adoptChild(gobos().xmlObject());
			// The fav_colors child is left out when the list is empty; the reader then gets no "c"
			// children and leaves the list empty.
			if(favoriteColors().size() > 0){
				dbchild = root.addChild("fav_colors");
				Enumeration<String> fen = favoriteColors().elements();
				while(fen.hasMoreElements()){
					String nfc = fen.nextElement();
					dbchild.addChild("c", nfc);
				}
			}
		}
		Enumeration<LXKeyEntry> en = entries().elements();
		while(en.hasMoreElements()){
			LXKeyEntry nke = en.nextElement();
			root.adoptChild(nke.xmlobject());
		}
		if(owner() != null){
			root.addChild("filevers", owner().fileVersion());
		}
		return root;		
	} //end xmlobject(boolean, boolean)
	
	/**
	 * A file name ending in "svg" exports only the selected entry's symbol. A file named "Symbols"
	 * is taken as a folder of per-entry SVG files.
	 */
	public void exportSymbolsSVG(File sfile){
		String fn = sfile.getName();
		
		if(fn.endsWith("svg")){//its a svg file
			LXKeyEntry ke = selectedEntry();
			if (ke != null) ke.exportSymbolSVG(sfile, owner().defaultLayer());
		} else if(fn.equals("Symbols")){ //its a Symbols folder
			// If the chosen "Symbols" already sits inside a folder of that name, it writes into
			// the parent rather than nesting a second folder; otherwise it creates the folder when
			// missing.
			File sdir = sfile.getParentFile();
			if(sdir.getName().equals("Symbols"))
				sfile = sdir;
			else if(!sfile .exists())
				sfile.mkdir();
			if(sfile.exists()){
				Enumeration<LXKeyEntry> en = entries().elements();
				while(en.hasMoreElements()){
					LXKeyEntry nke = en.nextElement();
					// Only entries the owner reports as in use are exported, each to
					// "<keyID>.svg".
					if(owner().includesKeyID(nke.keyID())){						
						File kefile = new File(sfile,nke.keyID() + ".svg");
						nke.exportSymbolSVG(kefile, owner().defaultLayer());
					}
				}
			}
		}
	}
	
	public static LXKey keyWithFile(String fp){
		XMLObject lroot = XMLObject.readXML(fp, null);
		LXKey nk = new LXKey(lroot);
		return nk;
	}
	public static LXKey keyWithStream(InputStream instream){
		XMLObject lroot = XMLObject.readXML(instream, null);
		LXKey nk = new LXKey(lroot);
		return nk;
	}
	
	/**
	 * Copies by writing and re-reading the full XML, database and libraries included; the copy has
	 * no owner.
	 */
	public Object clone(){
		return new LXKey(xmlobject(true, true));
	}
	
	public String toString(){
		String r = super.toString() + "____\n";
		
		Enumeration<LXKeyEntry> en = entries().elements();
		while(en.hasMoreElements()){
			LXKeyEntry nke = en.nextElement();
			r += nke.toString() + "\n";}
		r += "____ end LXKey ___\n";
		return r;
	}
	
	
	public LXKeyOwner owner(){return _owner;}
	public void setOwner(LXKeyOwner boss){_owner = boss;}
	
	public LXDatabaseManager databaseManager(){return _database;}
	public void setDatabaseManager(LXDatabaseManager dbm){_database = dbm;}
	
	public LXLampManager lamps(){return _lamps;}
	public LXFrameManager frames(){return _frames;}
	public LXColorLibrary colors(){return _colors;}
	public LXGoboLibrary gobos(){return _gobos;}
	
	public Vector<String> favoriteColors(){return _favcolors;}
	/**
	 * Adds the string only if no equal string is already listed, and returns true when it was
	 * added.
	 */
	public boolean addFavoriteColor(String fav){
		boolean found = false;
		for(String tf : _favcolors) {
			if (tf.equals(fav)){
				found = true;
				break;
			}
		}
		if(!found) _favcolors.addElement(fav);
		return !found;
	}
	/**
	 * Returns the index the string was removed from, or -1 when it was not listed; for
	 * ["a","b","c"] and "b" it removes index 1 and returns 1.
	 */
	public int deleteFavoriteColor(String fav){
		boolean found = false;
		int i =0;
		for(String tf : _favcolors) {
			if (tf.equals(fav)){
				found = true;
				break;
			}
			i++;
		}
		if(found)
			_favcolors.remove(i);
		else
			i = -1;
		return i;
	}
	public boolean addFavoriteColor(LXColorEntry fav){
		// Stores colors as "name | fullName", so the delete overload must build the same string to
		// find it.
		return addFavoriteColor(fav.name() + " | " + fav.fullName());
	}
	public int deleteFavoriteColor(LXColorEntry fav){
		return deleteFavoriteColor(fav.name() + " | " + fav.fullName());
	}
	
	
	/**
	 * Tries this key's frame table first, then the shared one.
	 */
	public String framesPerSheet(String f){
		String s =  frames().framesPerSheet(f);
		if(s != null)
			return s;
		else
			return LXFrameManager.sharedFramesPerSheetForFrame(f);
	}
	
	public Color colorForColorName(String cname){
		Color c = colors().colorForName(cname);
		if(c != null)
			return c;
		else
			return LXColorLibrary.sharedColorForName(cname);
	}
	public Color transmissionColorForName(String cname){
		Color c = colors().transmissionColorForName(cname);
		if(c != null)
			return c;
		else
			return LXColorLibrary.sharedTransmissionColorForName(cname);
	}
	
	/**
	 * An empty or null name gives null without any lookup; otherwise the local gobo library wins
	 * over the shared one.
	 */
	public LXGoboEntry goboEntryForID(String name){
		if(!CTStringUtil.isEmptyString(name)){
			LXGoboEntry ge = gobos().entryForID(name);
			if(ge != null)
				return ge;
			else
				return LXGoboLibrary.sharedGoboEntryForID(name);
		} else
			return null;
		
	}
	/**
	 * A negative value from a library means the name was not found there. When neither library
	 * knows the name, 1.0 is returned.
	 */
	public float transmissionForColorName(String cname){
		float tf = colors().transmissionForName(cname);
		if(tf >= 0.f)
			return tf;
		else {
			tf = LXColorLibrary.sharedTransmissionForName(cname);
			if(tf >= 0.f)
				return tf;
		}
		return (float) 1.0; //assume not transparent
	}
	public String fullColorNameForColorName(String cname){
		String fcn = colors().fullColorNameForName(cname);
		if(fcn != null)
			return fcn;
		else
			return LXColorLibrary.sharedFullColorNameForName(cname);
	}
	
	
	public Vector<LXKeyEntry> entries(){return _entries;}
	public void setEntries(Vector<LXKeyEntry> v){_entries = v;}
	
	
	/**
	 * Appends to the current list rather than replacing it, and sets each new entry's owner to
	 * this key.
	 */
	public  void setEntriesWithXMLRoot(XMLObject root){
		Vector<XMLObject> xa = root.allChildrenWithIdent("kentry");
		Enumeration<XMLObject> en = xa.elements();
		while(en.hasMoreElements()){
			XMLObject nx = en.nextElement();
			LXKeyEntry nke = new LXKeyEntry(nx, databaseManager());
			nke.setOwner(this);
			entries().addElement(nke);
		}
	}
	
	/**
	 * Returns the first entry whose keyID matches exactly, or null.
	 */
	public LXKeyEntry entryWithKeyID(String kid){
		Enumeration<LXKeyEntry> en = entries().elements();
		while(en.hasMoreElements()){
			LXKeyEntry ke = en.nextElement();
			if (ke.keyID().equals(kid))
				return ke;
		}
		return null;
	}
	
	/**
	 * The keyID test uses fstr as given, so it is case-sensitive, while the "fname" and "name"
	 * tests are not. When nothing matches from startIndex on, it searches once more from 0: with
	 * five entries, start 3 and the only match at 1, it scans 3 and 4, then returns 1.
	 */
	public int indexOfEntryWith(String fstr, int startIndex){
		String findstr = fstr.toLowerCase();
		int kcount = entries().size();
		for(int index = startIndex; index < kcount;index++) {
					LXKeyEntry ke = entries().elementAt(index);
					if(ke.keyID().indexOf(fstr) >= 0)
						return index;
					String test = ((String)ke.objectForKey("fname")).toLowerCase();
					if(test.indexOf(findstr) >= 0)
						return index;
					test = ((String)ke.objectForKey("name")).toLowerCase();
					if(test.indexOf(findstr) >= 0)
						return index;
				}
		// The restart from 0 happens only when startIndex is above 0, so the recursion goes at
		// most one level deep.
		if(startIndex > 0)
			return indexOfEntryWith(fstr, 0);
		else
			return -1;
	}
	public int indexOfEntryWith(String fstr){
		return indexOfEntryWith(fstr, 0);
	}
	/**
	 * Appends one "title: fname" line for each entry that matches on keyID, fname or name; the
	 * continue statements keep an entry that matches on several fields from being listed twice.
	 */
	public void listEntriesWith(String fstr, String title, StringBuffer results){
		String findstr = fstr.toLowerCase();
		int kcount = entries().size();
		for(int index = 0; index < kcount;index++) {
					LXKeyEntry ke = entries().elementAt(index);
					if(ke.keyID().indexOf(fstr) >= 0){
						results.append(title + ": " + ke.objectForKey("fname") + "\n"); continue;
					}
					String test = ((String)ke.objectForKey("fname")).toLowerCase();
					if(test.indexOf(findstr) >= 0){
						results.append(title + ": " + ke.objectForKey("fname") + "\n"); continue;
					}
					test = ((String)ke.objectForKey("name")).toLowerCase();
					if(test.indexOf(findstr) >= 0)
						results.append(title + ": " + ke.objectForKey("fname") + "\n");
				}
		
	}
	
	/**
	 * Compares the name field exactly and returns that entry's keyID; entries with no name are
	 * skipped.
	 */
	public String keyIDForEntryWithName(String kid){
		Enumeration<LXKeyEntry> en = entries().elements();
		while(en.hasMoreElements()){
			LXKeyEntry ke = en.nextElement();
			String kename = (String)ke.objectForKey("name");
			if (kename != null){
				if ( kename.equals(kid))
					return ke.keyID();
			}		}
		return null;
	}
	
	public int indexOfEntryWithKeyID(String kid){
		int ks = entries().size();
		for(int i=0; i< ks; i++){
			LXKeyEntry ke = entries().elementAt(i);
			if (ke.keyID().equals(kid))
				return i;
		}
		return -1;
	}
	
	public LXKeyEntry entryAtIndex(int i){
		if ((i >= 0) && (i < entries().size()))
			return entries().elementAt(i);
		else
			return null;
	}
	
	/**
	 * Returns -1 when a comes before b and 1 otherwise, so 0 is never returned. An entry that is
	 * not in the list has index -1 and sorts first.
	 */
	public int compareEntryIndexes(LXKeyEntry a, LXKeyEntry b){
		int ia = entries().indexOf(a);
		int ib = entries().indexOf(b);
		if(ia < ib)
			return -1;
		else
			return 1;
	}
	
	
	/**
	 * Swaps the entry with the one before it; index 0 or an index out of range leaves the list
	 * unchanged.
	 */
	public void moveUpEntryAtIndex(int index){
		if((index > 0) && (index < entries().size()) ){
			LXKeyEntry obj = entries().elementAt(index);
			entries().removeElementAt(index);
			entries().insertElementAt(obj, index-1);
		}
	}
	
	/**
	 * Swaps the entry with the one after it; the last index has nothing after it and is left as
	 * is.
	 */
	public void moveDownEntryAtIndex(int index){
		if((index >= 0) && (index < entries().size()-1) ){
			LXKeyEntry obj = entries().elementAt(index);
			entries().removeElementAt(index);
			entries().insertElementAt(obj, index+1);
		}
	}

	
	
	/**
	 * Lays the symbols out in a grid, left to right, width per row, space apart. With ip (0,0),
	 * width 3 and space 20, entries go to (0,0), (20,0), (40,0), then (0,20).
	 */
	public Vector<Object> pathArray(Point2D ip, int width, double space, double scale){
		Vector<Object> pa = new Vector<Object>();
		Point2D.Float cp = new Point2D.Float();
		cp.setLocation(ip.getX(), ip.getY());
		Dimension dm = new Dimension((int)space,(int)space);
		int cc = 0;

		Enumeration<LXKeyEntry> en = entries().elements();
		while(en.hasMoreElements()){
			LXKeyEntry ke = en.nextElement();
			
			// A symbol with a group is added as that group; otherwise a path of the cell size is
			// built for it.
			LXGroup sg = ke.symbol().group(cp, dm, owner().defaultLayer());
			if (sg != null)
				pa.addElement(sg);
			else
				pa.addElement(ke.symbol().pathAtPointWithSize(cp, dm));
			cc++;
			// After width cells the point returns to ip's x and moves down one row.
			if (cc == width){
				cp.setLocation(ip.getX(), cp.getY() + space);
				cc = 0;
			} else
				cp.setLocation(cp.getX() + space, cp.getY());
		}
				return pa;
	}
	
	
	public int indexOfSelectedSymbol(){return _selectedindex;}
	public void setIndexOfSelectedSymbol(int i){
		_selectedindex = i;
	}
	public LXKeyEntry selectedEntry(){return entryAtIndex(indexOfSelectedSymbol());}
	/**
	 * Vector.set throws if the selection index is outside the list, so a valid selection is
	 * required.
	 */
	public void replaceSelectedEntry(LXKeyEntry ke){
		entries().set(_selectedindex, ke);
		ke.setOwner(this);
	}
	public String keyIDOfSelectedSymbol(){
		// No selected entry gives null.
		LXKeyEntry ske = selectedEntry();
		return (ske == null) ? null : ske.keyID();
	}
	public void toggleKeepInKeyForSelectedSymbol(){
		LXKeyEntry ske = selectedEntry();
		if(ske != null)
			ske.setKeepInKey(!ske.keepInKey());
	}
	public boolean keepSelectedSymbolInKey(){
		LXKeyEntry ske = selectedEntry();
		if((ske != null ) && (ske.keepInKey()) )
			return true;
		return false;
	}
	/**
	 * Reports the entry's keyID to the owner; an index with no entry sends nothing.
	 */
	public void symbolSelectionChanged(int index){
		LXKeyEntry ske = entryAtIndex(index);
		if(ske != null)
			owner().updateKeyEntrySelection(entryAtIndex(index).keyID(), true, false);
	}
	public void symbolDoubleClicked(){
		owner().editKeyEntryProperties(this);		
	}
	/**
	 * Shows "name, fname" when both are non-empty, otherwise name, or fname when name is empty. An
	 * index with no entry gives null.
	 */
	public String toolTipTextForIndex(int index){
		if(index < entries().size()){
		    LXKeyEntry ke = entryAtIndex(index);
		    if(ke != null){
		    	String name = (String)ke.objectForKey("name");
		    	String fname = (String)ke.objectForKey("fname");
		    	if(!CTStringUtil.isEmptyString(name)){
		    		if(!CTStringUtil.isEmptyString(fname)){
		    			return name +", " + fname;
		    		} else
		    			return name;
		    	} else
		    		return fname;
		    }
		   }
		return null ;
	}
	
	/**
	 * A new keyID is appended. An existing keyID has its current entry updated in place from the
	 * incoming one, and the incoming entry goes into the returned vector. Every incoming entry
	 * gets this key as owner, even one that was not added.
	 */
	public Vector<LXKeyEntry> addEntriesFromVector(Vector<LXKeyEntry> v){ //returns vector of entries that have IDs that match existing
		Vector<LXKeyEntry> rv = new Vector<LXKeyEntry>();
		Enumeration<LXKeyEntry> en = v.elements();
		while (en.hasMoreElements()){
			LXKeyEntry ke = en.nextElement();
			LXKeyEntry eke = entryWithKeyID(ke.keyID());
			if(eke == null){
				entries().addElement(ke);
			} else {
				eke.setWithKeyEntryAndDatabase(ke, databaseManager());
				rv.add(ke);
			}
			ke.setOwner(this);
		}
		return rv;
	}
	
	public Vector<LXKeyEntry> addEntriesFromKey(LXKey key){ //returns vector of entries that have IDs that match existing
		return addEntriesFromVector(key.entries());
	}
	
	/**
	 * Entries marked keep-in-key are never removed; others are removed only when the document does
	 * not use their keyID.
	 */
	public boolean deleteEntryAtIndexIfUnusedByDocument(int i, LXDocument lxd){ //doesnt inform observers of deletions
		LXKeyEntry kei = entryAtIndex(i);
		if(kei.keepInKey())
			return false;
		if(!lxd.includesKeyID(kei.keyID())){
			entries().removeElement(kei);
			return true;
		} 
		return false;
	
	}
	
	public void deleteEntriesNotInUseByLXDocument(LXDocument lxd){ //doesnt inform observers of deletions
		
		int i = 0;
		// i advances only when nothing was removed, because a removal shifts the next entry into
		// index i.
		while(i < entries().size()){
			if(!deleteEntryAtIndexIfUnusedByDocument(i, lxd))
				i++;
		}
		// Resets the selection to the first slot because removals can leave the old index past the
		// end.
		setIndexOfSelectedSymbol(0);
	}
	
	/**
	 * Requires the owner to be an LXDocument; a cancelled or failed choice adds nothing.
	 */
	public void loadKey(){
		
		LXKey nkey = LXKey.selectKey(((LXDocument) owner()).frame());
		
		if(nkey != null){
			((LXDocument)owner()).addEntriesFromKey(nkey, true);
		}
		return;
	}
	
	
	/**
	 * Lists user key files first, as full paths with a "~" prefix, then the sorted resource key
	 * names. Only names ending in ".lxkey" are kept, and the array is trimmed to that count. It
	 * returns null when there are none.
	 */
	public static String[] allKeys(JLXFrame parent){
        //handle resources first
        String[] jrlist = JLXFrame.resourceNamesInFolder(parent.getClass(), "keys", false);
        Vector<String> jrv = new Vector<String>(Arrays.asList(jrlist));
        Collections.sort(jrv);
        String rstr;
        int lused = jrlist.length;
        //then handle user keys
		String userKeysPath = parent.userDirectoryPath(true) + System.getProperty("file.separator") + "keys";
        String[] urlist = JLXFrame.filePathsFromFolder(userKeysPath, false);
        int ulused = 0;
        if(urlist != null)
        	ulused = urlist.length;
        
        if((lused + ulused) == 0)
        	return null;
		String[] klist = new String[lused + ulused];
        int li = 0;
        if(ulused > 0){
        	for (int ri=0; ri<ulused;ri++){
        	
	        	if(urlist[ri].endsWith(".lxkey")){
	        		klist[li] = "~" + urlist[ri];
	        		li++;
	        	}
	        	
	        }
        }
        if(lused > 0){
        	for (int ri=0; ri<lused;ri++){
        		rstr = jrv.elementAt(ri);
	        	if(rstr.endsWith(".lxkey")){
	        		klist[li] = rstr;
	        		li++;
	        	}
	        	
	        }
        }
        if(li ==0)
        	return null;
        String[] slist = new String[li];
        for (int ri=0; ri < li; ri++){
        	slist[ri] = klist[ri];
        }
			
		return slist;
	}
	
	/**
	 * Builds the same list as allKeys but with extensions stripped, and with "-" and "Import..."
	 * added when includeUserOptions is true, then shows it in a choice dialog. Returns the chosen
	 * string, or null when the dialog is cancelled or nothing is found.
	 */
	public static String selectKeyFile(JLXFrame parent, boolean includeUserOptions){
        //handle resources first
        String[] jrlist = JLXFrame.resourceNamesInFolder(parent.getClass(), "keys", false);
        Vector<String> jrv = new Vector<String>(Arrays.asList(jrlist));
        Collections.sort(jrv);
        String rstr;
        int lused = jrlist.length;
        //then handle user keys
        int ulused = 0;
		String[] urlist = null;
		String userKeysPath;
        
        if(includeUserOptions){
	        userKeysPath = parent.userDirectoryPath(true) + System.getProperty("file.separator") + "keys";
	        urlist = JLXFrame.filePathsFromFolder(userKeysPath, false);
	        if(urlist != null)
	        	ulused = urlist.length;
    	}
        
        if((lused + ulused) == 0) {
        	JOptionPane.showMessageDialog(parent, "Key Directories Not Found");
        	return null;
        }
        
		String[] klist = new String[lused + ulused];
        int li = 0;
        if(ulused > 0){
        	for (int ri=0; ri<ulused;ri++){
        	
	        	if(urlist[ri].endsWith(".lxkey")){
	        		klist[li] = "~" + CTStringUtil.pathDeletingExtension(urlist[ri]);
	        		li++;
	        	}
	        	
	        }
        }
        if(lused > 0){
        	for (int ri=0; ri<lused;ri++){
        		rstr = jrv.elementAt(ri);
	        	if(rstr.endsWith(".lxkey")){
	        		klist[li] = CTStringUtil.pathDeletingExtension(rstr);
	        		li++;
	        	}
	        	
	        }
        }
        int inclOffset = 0;
        if(includeUserOptions)
        	inclOffset = 2;
        String[] slist = new String[li+inclOffset];
        for (int ri=0; ri < li; ri++){
        	slist[ri] = klist[ri];
        }
			
		if (includeUserOptions){
			slist[li] = "-";
			slist[li+1] = "Import...";
		}
		//display panel
		String selectedString = (String)JOptionPane.showInputDialog(parent, "Choose Key", "Input", JOptionPane.INFORMATION_MESSAGE, null, slist, slist[0]);
			
		return selectedString;
	}
		
	/**
	 * Turns the chosen string into a key. "-" is the separator and gives null, and "Import..."
	 * opens a file chooser. A "~" name is read from the user keys folder, and any other name from
	 * the "/keys/" resources. Each path adds ".lxkey" back. A file that fails to read gives null.
	 */
	public static LXKey selectKey(JLXFrame parent){
		String  selectedString = selectKeyFile(parent, true);
			
		if(selectedString != null){
			
			if(selectedString.equals("-")){
				return null;
			} else if(selectedString.equals("Import...")){
				File kfile = StdFileMenuHandler.Choose_File_To_Open(null, null, parent);
				if(kfile == null)
					return null;
				XMLObject kroot = XMLObject.readXML(kfile, null);
				if(kroot != null)
					return new LXKey(kroot);
	 		} else 	if(selectedString.startsWith("~")){
				String userKeysPath = parent.userDirectoryPath(true)  + System.getProperty("file.separator") + "keys";
				File kfile = new File(userKeysPath + System.getProperty("file.separator") + selectedString.substring(1, selectedString.length()) + ".lxkey");
				XMLObject kroot = XMLObject.readXML(kfile, null);
				if(kroot != null)
					return new LXKey(kroot);
			} else {
				String kipath = "/keys/" + selectedString + ".lxkey";
				XMLObject kroot = XMLObject.readXML(parent.getClass().getResourceAsStream(kipath), null);
				if(kroot != null)
					return new LXKey(kroot);
			} 
		}
		return null;
	}
	
	/**
	 * Does the same as selectKeyFile followed by selectKey, but compares the choice against the
	 * two extra slots by position rather than by text, and only when includeUserKeys is true.
	 */
	public static LXKey selectKey(JLXFrame parent, boolean includeUserKeys){
        //handle resources first
        String[] jrlist = JLXFrame.resourceNamesInFolder(parent.getClass(), "keys", false);
		Vector<String> jrv = new Vector<String>(Arrays.asList(jrlist));
		Collections.sort(jrv);
		String rstr;
        int lused = jrlist.length;
        //then handle user keys
		int ulused = 0;
		String[] urlist = null;
		String userKeysPath = parent.userDirectoryPath(true)  + System.getProperty("file.separator") + "keys";
        // The user folder path is built even when user keys are excluded, because a "~" choice
        // still needs it below.
        if(includeUserKeys){
			urlist = JLXFrame.filePathsFromFolder(userKeysPath, false);
			if(urlist != null)
				ulused = urlist.length;
		}
        if((lused + ulused) == 0){
        	JOptionPane.showMessageDialog(parent, "Key Directories Not Found");
        	return null;
        }
        String[] klist = new String[lused + ulused];
        int li = 0;
        if(ulused > 0){
        	for (int ri=0; ri<ulused;ri++){
        	
	        	if(urlist[ri].endsWith(".lxkey")){
	        		klist[li] = "~" + CTStringUtil.pathDeletingExtension(urlist[ri]);
	        		li++;
	        	}
	        	
	        }
        }
        if(lused > 0){
        	for (int ri=0; ri<lused;ri++){
        		rstr = jrv.elementAt(ri);
	        	if(rstr.endsWith(".lxkey")){
	        		klist[li] = CTStringUtil.pathDeletingExtension(rstr);
	        		li++;
	        	}
	        	
	        }
        }
        int inclOffset = 0;
        if(includeUserKeys)
        	inclOffset = 2;
        String[] slist = new String[li+inclOffset];
        int ri=0;
		for (; ri < li; ri++){
			slist[ri] = klist[ri];
        }
			
		if (includeUserKeys){
			slist[li] = "-";
			slist[li+1] = "Import...";
		}
			
		Object selectedValue = JOptionPane.showInputDialog(parent, "Choose Key", "Input", JOptionPane.INFORMATION_MESSAGE, null, slist, slist[0]);
			
		if(selectedValue != null){
			
			String selectedString = (String) selectedValue;
			if(includeUserKeys && selectedString.equals(slist[li])){
				return null;
			} else if(includeUserKeys && selectedString.equals(slist[li + 1])){
				File kfile = StdFileMenuHandler.Choose_File_To_Open(null, null, parent);
				if(kfile == null)
					return null;
				XMLObject kroot = XMLObject.readXML(kfile, null);
				if(kroot != null)
					return new LXKey(kroot);
	 		} else 	if(selectedString.startsWith("~")){
				File kfile = new File(userKeysPath + System.getProperty("file.separator") + selectedString.substring(1, selectedString.length()) + ".lxkey");
				XMLObject kroot = XMLObject.readXML(kfile, null);
				if(kroot != null)
					return new LXKey(kroot);
			} else {
				String kipath = "/keys/" + selectedString + ".lxkey";
				XMLObject kroot = XMLObject.readXML(parent.getClass().getResourceAsStream(kipath), null);
				if(kroot != null)
					return new LXKey(kroot);
			} 
		}
		return null;
	}
	

	
	/**
	 * Asks the user for a kind, then gives the new entry a random UUID as its "id". Returns false
	 * when the user picks no kind.
	 */
	public boolean addNewKeyEntry(){
		LXKind nk = databaseManager().getChoiceOfKind();
		if (nk != null){
			LXKeyEntry nke = new LXKeyEntry(nk);
			nke.setObjectForKey(java.util.UUID.randomUUID().toString(), "id");
			entries().addElement(nke);
			nke.setOwner(this);
			return true;	
		}
		return false;
	}
	public boolean duplicateKeyEntry(){
		LXKeyEntry nk = selectedEntry();
		if (nk != null){
			// Copies the selected entry through XML, then gives the copy a new random "id" so it
			// does not share the original's.
			LXKeyEntry nke = new LXKeyEntry(nk.xmlobject(), databaseManager());
			nke.setObjectForKey(java.util.UUID.randomUUID().toString(), "id");
			entries().addElement(nke);
			nke.setOwner(this);
			return true;	
		}
		return false;
	}
	
	public void checkSubindexes(){
		Enumeration<LXKeyEntry> en = entries().elements();
		while(en.hasMoreElements()){
			LXKeyEntry nke = en.nextElement();
			nke.checkSubindexes();
		}
	}
	
	/**
	 * When makeNewEntry is true, it adds an entry from the path shape or group and selects it as
	 * the last index. Otherwise, after a yes to the confirm dialog, it replaces the selected
	 * entry's symbol under a new random symbol ID.
	 */
	public void shapeToSymbol(LXShape shape, boolean makeNewEntry){
		if(makeNewEntry){
			//display kind panel
			if (shape instanceof LXPathShape){
				if(addNewKeyEntry((LXPathShape)shape))
					setIndexOfSelectedSymbol(entries().size()-1);
			} else if (shape instanceof LXGroup){
				if(addNewKeyEntry((LXGroup)shape))
					setIndexOfSelectedSymbol(entries().size()-1);			
			}
		} else {
			int result = JOptionPane.showConfirmDialog(owner().frame(), "Replace the symbol used by the current key entry?\nThis action is not undoable.", "Replace Symbol?", JOptionPane.YES_NO_OPTION);
			if(result == JOptionPane.YES_OPTION){
				LXKeyEntry ke = selectedEntry();
				if(ke != null){
					if(shape instanceof LXPathShape){
						LXSymbol ns = LXSymbol.symbolWithPathShape((LXPathShape) shape);
						ke.setSymbolID(java.util.UUID.randomUUID().toString(), ns);
					} else if(shape instanceof LXGroup){
						// A group keeps the current symbol's other settings by copying it and
						// swapping only the group in.
						LXSymbol newsymbol = new LXSymbol(ke.symbol());
						newsymbol.setGroup((LXGroup)shape);
						ke.setSymbolID(java.util.UUID.randomUUID().toString(), newsymbol);
					}
				}
			}
		}
		// The symbols panel is refreshed on every path, including a cancelled dialog or no kind
		// chosen.
		owner().frame().inspector().symbolsPanel().keyHasChanged(this);
		
	}
	
	public boolean addNewKeyEntry(LXPathShape ps){
		LXKind nk = databaseManager().getChoiceOfKind();
		if (nk != null){
			LXKeyEntry nke = new LXKeyEntry(nk);
			nke.setObjectForKey(java.util.UUID.randomUUID().toString(), "id");
			nke.setSymbolID(java.util.UUID.randomUUID().toString(), LXSymbol.symbolWithPathShape(ps));
			entries().addElement(nke);
			nke.setOwner(this);
			return true;	
		}
		return false;
	}
	public boolean addNewKeyEntry(LXGroup g){
		LXKind nk = databaseManager().getChoiceOfKind();
		if (nk != null){
			LXKeyEntry nke = new LXKeyEntry(nk);
			nke.setObjectForKey(java.util.UUID.randomUUID().toString(), "id");
			// Puts the group on the new entry's own symbol, then registers that symbol under a
			// fresh random ID.
			nke.symbol().setGroup(g);
			nke.setSymbolID(java.util.UUID.randomUUID().toString(), nke.symbol());
			entries().addElement(nke);
			nke.setOwner(this);
			return true;	
		}
		return false;
	}

	public String humanKeyForLightInfoKey(String s){return databaseManager().humanKeyForLightInfoKey(s);}
	public String humanKeyForKeyFieldKey(String s){return databaseManager().humanKeyForKeyFieldKey(s);}
	
	/**
	 * Passes entry changes up to the owner, which must be set, so it can refresh whatever uses
	 * this key.
	 */
	public void keyIDChanged(LXKeyEntry ke, String oldID){owner().keyIDHasChanged(ke, oldID);}
	public void symbolChanged(LXKeyEntry ke){owner().symbolHasChanged(ke);}

}
