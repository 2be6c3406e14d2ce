/*
 * Keeps one shared pair of symbol libraries: a standard one read from a classpath resource and a
 * custom one filled from user-supplied file paths. The static accessors all go through the shared
 * instance, so initSharedLXSymbolManagerWithResourceAndCustomDirectory must run before any of
 * them. Lookups try the standard library first.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.io.File;

public class LXSymbolManager
{
	static LXSymbolManager _sharedSymbolManager;
	
	LXSymbolLibrary _standard;
	LXSymbolLibrary _custom;
	
	public LXSymbolManager(String rn,String ud[])
	{
		XMLObject lroot = XMLObject.readXML(this.getClass().getResourceAsStream(rn),null);

		_standard = new LXSymbolLibrary(lroot);
		_custom = new LXSymbolLibrary();
		
		if (ud != null)
		{
			int udl = ud.length;
			
			for (int ui=0;ui<udl;++ui)
			{
				String uipath = ud[ui];
				
				// Only paths ending in ".lxsymbols" are read; other paths, and files whose XML
				// read gives null, are skipped. A null ud leaves the custom library empty.
				if (uipath.endsWith(".lxsymbols"))
				{
					File cfile = new File(uipath);
				
					XMLObject croot = XMLObject.readXML(cfile,null);
					
					if (croot != null) customLibrary().addSymbolsWithXMLRoot(croot);
				}
			}
		}
	}
	
	public static void initSharedLXSymbolManagerWithResourceAndCustomDirectory(String rn,String ud[])
	{
		_sharedSymbolManager = new LXSymbolManager(rn,ud);
	}
	
	public static LXSymbolManager sharedSymbolManager()			{ return _sharedSymbolManager; }
	
	public static LXSymbol sharedLibrarySymbolForID(String sid)
	{
		return sharedSymbolManager().librarySymbolForID(sid);
	}

	/**
	 * Unlike sharedLibrarySymbolForID, this does not return null for an unknown ident but falls
	 * back to LXSymbol.defaultSymbol().
	 */
	public static LXSymbol symbolForID(String sid)
	{
		LXSymbol rs = sharedSymbolManager().librarySymbolForID(sid);
		if (rs != null) return rs;
		return LXSymbol.defaultSymbol();
	}

	public static LXSymbol customSymbolForID(String sid)
	{
		return sharedSymbolManager().customLibrary().symbolForID(sid);
	}
	
	/**
	 * On an ident present in both libraries, the standard symbol wins.
	 */
	public LXSymbol librarySymbolForID(String sid)
	{
		LXSymbol rs = standardLibrary().symbolForID(sid);
		if (rs != null) return rs;
		return customLibrary().symbolForID(sid);
	}
	
	public LXSymbolLibrary standardLibrary()					{ return _standard; }
	public LXSymbolLibrary customLibrary()						{ return _custom; }
}
