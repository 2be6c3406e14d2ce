/*
 * Holds one process-wide provider behind static lookups, so parsing code can resolve attribute
 * names without being passed a provider.
 */
package obrivo;

import jlx.LXSubindexRef;

public class GDTFSubindexList {
	public GDTFSubindexProvider provider = null;
	/**
	 * Replaced by each shareSubindexProvider call, so only the most recent provider is used.
	 */
	public static GDTFSubindexList _shared_subindex_list = null;
	
	public GDTFSubindexList(GDTFSubindexProvider provider) {
		this.provider = provider;
	}
	
	public static void shareSubindexProvider(GDTFSubindexProvider provider) {
		_shared_subindex_list = new GDTFSubindexList(provider);
	}
	public static void stopSharingSubindexProvider() {
		_shared_subindex_list = null;
	}
	public static int subindexForGDTFAttributeName(String aname) {
		if(_shared_subindex_list!=null) {
			return _shared_subindex_list.provider.subindexForGDTFAttributeName(aname);
		}
		// Without a shared provider, the lookups give -1 or null instead of failing.
		return -1;
	}
	public static String keyForStandardSubindex(int si) {
		if(_shared_subindex_list!=null) {
			return _shared_subindex_list.provider.keyForStandardSubindex(si);
		}
		return null;
	}
	public static LXSubindexRef subindexRefForGDTFAttributeName(String aname) {
		if(_shared_subindex_list!=null) {
			return _shared_subindex_list.provider.subindexRefForGDTFAttributeName(aname);
		}
		return null;
	}
	
}
