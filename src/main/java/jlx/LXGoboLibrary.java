/*
 * Keeps an ordered list of gobo entries read from `.lxgobos` XML files and writes them back as one
 * `<gobo_library>` element. Bundled classpath files load first, then user files from disk, and
 * both pass through `addEntriesFromVector`. There, a later entry matching an earlier one on name,
 * maker and sku replaces it. A static shared instance, built by the `init` method, serves lookups
 * by name or sku elsewhere.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class LXGoboLibrary
{
	/**
	 * Stays null until `initSharedLXGoboLibraryWithResourceAndCustomDirectory` runs.
	 * `sharedGoboEntryForID` depends on it.
	 */
	static LXGoboLibrary _sharedGoboLibrary;
	Vector<LXGoboEntry> _entries=new Vector<LXGoboEntry>();
	
	public LXGoboLibrary()
	{
		;
	}

	public LXGoboLibrary(XMLObject xr)
	{
		addEntriesWithXMLRoot(xr);
	}

	/**
	 * `cd` holds classpath resource paths and `ud` holds file system paths. Paths not ending in
	 * `.lxgobos` are skipped, as are files that parse to null.
	 */
	public LXGoboLibrary(String[] cd,String[] ud)
	{
		int cdl,ci,udl,ui;
		String cipath;
		String uipath;
		
		if(cd!=null)
		{
			cdl=cd.length;
			for(ci=0;ci<cdl;ci++)
			{
				cipath=cd[ci];
				if(cipath.endsWith(".lxgobos"))
				{
					XMLObject croot=XMLObject.readXML(this.getClass().getResourceAsStream(cipath),null);
					if(croot!=null) addEntriesWithXMLRoot(croot);
				}
			}
		}
		
		// User files load after bundled ones, so a user entry matching a bundled one replaces it.
		if(ud!=null)
		{
			udl=ud.length;
			for(ui=0;ui<udl;ui++)
			{
				uipath=ud[ui];
				if(uipath.endsWith(".lxgobos"))
				{
					File cfile=new File(uipath);
					XMLObject croot=XMLObject.readXML(cfile,null);
					if(croot!=null) addEntriesWithXMLRoot(croot);
				}
			}
		}
	
		// Only prints a warning, and the library stays usable while empty.
		if(entries().size()==0) System.out.println("Warning:  No template libraries found.");
	}
	
	public XMLObject xmlObject()
	{
		XMLObject root=new XMLObject("gobo_library");
		XMLObject entroot;
		LXGoboEntry ce;
		
		for(Enumeration<LXGoboEntry> en=_entries.elements();en.hasMoreElements();)
		{
			ce=en.nextElement();
			entroot=ce.xmlObject();
			root.adoptChild(entroot);
		}
		return root;
	}
	
	public Vector<LXGoboEntry> entries() { return _entries; }
	
	public int numberOfEntries() { return entries().size(); }
	public void addNewEntry() { entries().add(new LXGoboEntry()); }
	public void removeEntryAtIndex(int i) { entries().remove(i); }
	public LXGoboEntry entryAtIndex(int index) { return entries().elementAt(index); }
	public int indexOfEntry(LXGoboEntry ge) { return entries().indexOf(ge); }
	
	public LXGoboEntry entryForName(String name)
	{
		LXGoboEntry ce;
		for(Enumeration<LXGoboEntry> en=entries().elements();en.hasMoreElements();)
		{
			ce=en.nextElement();
			// Returns the first entry whose name equals `name`. A null `name` throws.
			if(name.equals(ce.name()))
				return ce;
		}
		return null;
	}

	public LXGoboEntry entryForID(String name)
	{
		LXGoboEntry ce;
		for(Enumeration<LXGoboEntry> en=entries().elements();en.hasMoreElements();)
		{
			ce=en.nextElement();
			// The first entry whose name or sku equals the argument wins.
			if(ce.matchesID(name))
				return ce;
		}
		return null;
	}

	public void addEntriesFromVector(Vector<LXGoboEntry> v)
	{
		LXGoboEntry ce,ece;
		String pstr;

		for(Enumeration<LXGoboEntry> en=v.elements();en.hasMoreElements();)
		{
			ce=en.nextElement();
			// An existing entry is dropped only when name, `gmfg` and `gsku` all match and the new
			// values are non-null. If only the name matches, both entries are kept.
			ece=(ce.name()!=null)?entryForName(ce.name()):null;
			if(ece!=null)
			{
				pstr=ce.properties().get(LXGoboEntry.LXGOBO_MFG);
				if(pstr!=null && (pstr.equals(ece.properties().get(LXGoboEntry.LXGOBO_MFG))))
				{
					pstr=ce.properties().get(LXGoboEntry.LXGOBO_SKU);
					if(pstr!=null && (pstr.equals(ece.properties().get(LXGoboEntry.LXGOBO_SKU))))
						entries().remove(ece);
				}
			}
			// The new entry always goes to the end, so a replaced entry moves from its old
			// position.
			entries().addElement(ce);
		}
	}
	
	public void addEntriesWithXMLRoot(XMLObject root)
	{
		XMLObject nx;
		// Only `<gobo>` children of a `<gobo_library>` root are read, and the whole batch is
		// merged at once.
		Vector<XMLObject> xa=root.query("<gobo_library><gobo>");
		Vector<LXGoboEntry> vr=new Vector<LXGoboEntry>();
		
		for(Enumeration<XMLObject> en=xa.elements();en.hasMoreElements();)
		{
			nx=en.nextElement();
			vr.addElement(new LXGoboEntry(nx));
		}
		addEntriesFromVector(vr);
	}
	
	public static void initSharedLXGoboLibraryWithResourceAndCustomDirectory(String[] cd,String[] ud)
	{
		_sharedGoboLibrary=new LXGoboLibrary(cd,ud);
	}
	
	static LXGoboLibrary sharedGoboLibrary() { return _sharedGoboLibrary; }
	
	public static LXGoboEntry sharedGoboEntryForID(String name) { return _sharedGoboLibrary.entryForID(name); }
}
