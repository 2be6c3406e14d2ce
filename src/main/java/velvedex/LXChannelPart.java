/*
 * Models one part of a numbered channel: a list of subchannels plus descriptive strings, a base
 * address and a back-reference to the owning template, which supplies the channel and part
 * numbers. Report rows read it through infoForKey, patch export walks its subchannels through
 * addPatchToArray and addExtendedPatchToArray, and lookups find subchannels by subindex, with
 * subindex 0 acting as the intensity subchannel throughout.
 */
package velvedex;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import jlx.LXDatabaseManager;

public class LXChannelPart {
	public LXChannelTemplate owner;
	public Vector<LXSubchannel> subchannels = new Vector<LXSubchannel>();
	public String kind = null;
	public String modelMode = null;
	public String typeName = null;
	public int baseAddress = 0;
	public String mixType = null;
	public String group = null;
	public String note = null; // this is effectively where we save the color
	
	public boolean intensityIsVirtual = false;

	/**
	 * Copies the subchannel list element by element through each subchannel's clone, while the
	 * owner reference is shared, so the copy reports the same template until a caller reassigns
	 * owner.
	 */
	@Override
	public Object clone() {
		LXChannelPart ncp = new LXChannelPart();
		ncp.owner = owner;

		Enumeration<LXSubchannel> en = subchannels.elements();
		while (en.hasMoreElements()) {
			LXSubchannel sc = en.nextElement();
			ncp.subchannels.add((LXSubchannel) sc.clone());
		}

		ncp.kind = kind;
		ncp.modelMode = modelMode;
		ncp.typeName = typeName;
		ncp.baseAddress = baseAddress;
		ncp.mixType = mixType;
		ncp.group = group;
		ncp.note = note;
		ncp.intensityIsVirtual = intensityIsVirtual;
		return ncp;
	}

	public int partNumber() {
		return owner.numberForPart(this);
	}

	public String partNumberString() {
		return Integer.toString(partNumber());
	}

	/**
	 * With several parts the part number follows a "p", e.g. channel 12 part 2 gives "12p2"; a
	 * single-part channel gives just "12".
	 */
	public String channelPartString() {
		if (owner.numberOfParts() > 1) {
			return owner.channelNumberString() + "p" + partNumberString();
		} else
			return owner.channelNumberString();
	}

	/**
	 * Prefers the use of subindex 0, then the first non-null use in list order; with more than one
	 * subchannel and no use anywhere, sc ends at the last element and null is returned. With
	 * exactly one subchannel, that one's use is returned whatever its subindex.
	 */
	public String use() {
		if (subchannels.size() > 0) {
			LXSubchannel sc = null;
			if (subchannels.size() > 1) {
				sc = subchannelForSubindex(0);
				if (sc != null && sc.use != null)
					return sc.use;
				Enumeration<LXSubchannel> en = subchannels.elements();
				while (en.hasMoreElements()) {
					sc = en.nextElement();
					if (sc.use != null)
						return sc.use;
				}
			}

			if (sc == null) {
				sc = subchannels.firstElement();
			}

			return sc.use;
		}
		return null;
	}

	/**
	 * Joins one label per subchannel with ", ": the database abbreviation if non-empty, else use
	 * or key for non-zero subindexes, else use or "Intensity" for subindex 0. A lone subindex-0
	 * subchannel with no use yields just "Intensity".
	 */
	public String useStringForSummary(LXDatabaseManager dbm) {
		boolean first = true;
		String rs = "";
		Enumeration<LXSubchannel> en = subchannels.elements();
		while (en.hasMoreElements()) {
			LXSubchannel sc = en.nextElement();
			if (first)
				first = false;
			else
				rs = rs + ", ";
			String value;
			if (subchannels.size() == 1 && sc.subindex == 0)
				value = null; // special case, a lone intensity subchannel gets no abbreviation
			else
				value = dbm.abbreviationForSubindex(sc.subindex);
			if (value != null && value.length() > 0) {
				rs = rs + value;
			} else if (sc.subindex != 0) {
				if (sc.use != null)
					rs = rs + sc.use;
				else if (sc.key != null)
					rs = rs + sc.key;
			} else {
				if (sc.use != null)
					rs = rs + sc.use;
				else
					rs = rs + "Intensity";
			}
		}
		return rs;
	}

	/**
	 * Only the subindex-0 subchannel contributes; create is false, so a part without one adds
	 * nothing and is left unchanged.
	 */
	public void addPatchToArray(Vector<String> arr, Vector<String> larr, int cn, boolean hex) {
		AtomicBoolean created = new AtomicBoolean(false);
		LXSubchannel sc = subchannelForSubindex(0, false, null, created);
		if (sc != null)
			sc.addPatchToArray(arr, larr, cn, hex);
	}

	/**
	 * Takes every subchannel except subindex 0, the reverse of addPatchToArray.
	 */
	public void addExtendedPatchToArray(Vector<String> arr, Vector<String> larr, int cn, boolean hex) {
		Enumeration<LXSubchannel> en = subchannels.elements();
		while (en.hasMoreElements()) {
			LXSubchannel sc = en.nextElement();
			if (sc.subindex != 0)
				sc.addExtendedPatchToArray(arr, larr, cn, hex);
		}
	}

	/**
	 * Unknown or null keys, or "INPUT" on a part lacking subindex 0, give an empty string; "grp"
	 * and "color" return null when those fields are unset.
	 */
	public String infoForKey(String key, LXDatabaseManager dbm) {
		if (key != null) {
			if (key.equals("chan")) {
				return channelPartString();
			} else if (key.equals("grp")) {
				return group;
			} else if (key.equals("use")) {
				return useStringForSummary(dbm);
			} else if (key.equals("color")) {
				return note;
			} else if (key.equals("patch")) {
				return Integer.toString(baseAddress);
			} else if (key.equals("INPUT")) {
				LXSubchannel sc = subchannelForSubindex(0);
				if (sc != null) {
					return("<input type=text size=4>");
				}
			}
		}
		return "";
	}

	public LXSubchannel subchannelForSubindex(int si) {
		Enumeration<LXSubchannel> en = subchannels.elements();
		while (en.hasMoreElements()) {
			LXSubchannel sc = en.nextElement();
			if (sc.subindex == si) {
				return sc;
			}
		}
		return null;
	}

	public LXSubchannel addSubchannelWithSubindex(int si, String k) {
		LXSubchannel sc = LXSubchannel.subchannelWithSubindex(si);
		sc.key = k;
		subchannels.add(sc);
		return sc;
	}

	public boolean containsSubindex(int si) {
		if (subchannelForSubindex(si) != null)
			return true;
		return false;
	}

	public boolean containsSubchannel(LXSubchannel sc) {
		if (subchannels.indexOf(sc) >= 0)
			return true;
		return false;
	}

	/**
	 * created must be non-null because every path sets it, true only when a subchannel was added.
	 */
	public LXSubchannel subchannelForSubindex(int si, boolean create, String k, AtomicBoolean created) {
		LXSubchannel sc = subchannelForSubindex(si);
		if (sc != null) {
			created.set(false);
			return sc;
		} else if (create) {
			created.set(true);
			return addSubchannelWithSubindex(si, k);
		}
		created.set(false);
		return null;
	}

	public void moveIntensitySubchannelToTop() {
		LXSubchannel isc = subchannelForSubindex(0);
		if (isc != null) {
			subchannels.remove(isc);
			subchannels.add(0,isc);
		}
	}
	
	public void sortSubchannels() {
		Collections.sort(subchannels, new LXSubchannelComparator());
	}
	
	/**
	 * Every subchannel is offered the address even after one returns false; the result is true
	 * only if all accept.
	 */
	public boolean patchAddress(int address, double level, LXSubchannel sc) {
		boolean rv = true;
		Enumeration<LXSubchannel> en = subchannels.elements();
		while (en.hasMoreElements()) {
			LXSubchannel csc = en.nextElement();
			if (!csc.patchAddress(address, level, sc))
				rv = false;
		}
		return rv;
	}
	
	/**
	 * Returns the first subindex-0 address, or -1 when none exists, which the template-level
	 * maximum search never counts.
	 */
	int intensityAddress() {
		Enumeration<LXSubchannel> en = subchannels.elements();
		while (en.hasMoreElements()) {
			LXSubchannel csc = en.nextElement();
			if (csc.subindex == 0) {
				return csc.address;
			}
		}
		return -1;
		
	}

}
