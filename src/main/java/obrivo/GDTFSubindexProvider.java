/*
 * Maps GDTF attribute names and standard subindex numbers to each other for the shared lookups.
 */
package obrivo;

import jlx.LXSubindexRef;

public interface GDTFSubindexProvider {
	public int subindexForGDTFAttributeName(String aname);
	public String keyForStandardSubindex(int si);
	public LXSubindexRef subindexRefForGDTFAttributeName(String aname);
}
