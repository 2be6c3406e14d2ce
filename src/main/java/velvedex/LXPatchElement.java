/*
 * Pairs a patch address with a level starting at 100; clone copies both.
 */
package velvedex;

public class LXPatchElement {
	public int address;
	public double level = 100;

	@Override
	public Object clone() {
		LXPatchElement npe = new LXPatchElement();
		npe.address = address;
		npe.level = level;
		return npe;
	}
}
