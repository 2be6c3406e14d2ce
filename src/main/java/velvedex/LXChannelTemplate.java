/*
 * Holds the ordered parts of one channel; a part's number is its 1-based position in parts, and
 * the channel number is this template's position in the owning setup. Lookups, patch export and
 * address maximums iterate the parts in order, and resizing rebuilds the list from clones, so
 * callers must re-fetch parts after setNumberOfParts.
 */
package velvedex;

import java.util.Enumeration;
import java.util.Vector;

import jlx.LXChannelSummaryReport;

public class LXChannelTemplate {
	public VelveDexSetup owner;
	public Vector<LXChannelPart> parts = new Vector<LXChannelPart>();

	public boolean highlight;

	/**
	 * The copy's parts are re-owned by the new template, but the template's own owner is left null
	 * for the caller to set.
	 */
	@Override
	public Object clone() {
		LXChannelTemplate ct = new LXChannelTemplate();
		Enumeration<LXChannelPart> en = parts.elements();
		while (en.hasMoreElements()) {
			LXChannelPart cp = en.nextElement();
			ct.addChannelPart((LXChannelPart) cp.clone());
		}
		return ct;
	}

	/**
	 * Parts with no subchannels get no report row.
	 */
	public void addToDataRowArray(Vector<LXChannelSummaryRow> drarr, LXChannelSummaryReport csr) {
		Enumeration<LXChannelPart> en = parts.elements();
		while (en.hasMoreElements()) {
			LXChannelPart cp = en.nextElement();
			if (cp.subchannels.size() > 0)
				drarr.add(LXChannelSummaryRow.channelSummaryRowWithPart(cp, csr));
		}
	}

	public String channelNumberString() {
		int cn = owner.numberOfChannelTemplate(this);
		return Integer.toString(cn);
	}

	public void addPatchToArray(Vector<String> arr, Vector<String> larr, int cn, boolean hex) {
		Enumeration<LXChannelPart> en = parts.elements();
		while (en.hasMoreElements()) {
			LXChannelPart cp = en.nextElement();
			cp.addPatchToArray(arr, larr, cn, hex);
		}

	}

	public void addExtendedPatchToArray(Vector<String> arr, Vector<String> larr, int cn, boolean hex) {
		Enumeration<LXChannelPart> en = parts.elements();
		while (en.hasMoreElements()) {
			LXChannelPart cp = en.nextElement();
			cp.addExtendedPatchToArray(arr, larr, cn, hex);
		}

	}

	public int numberOfParts() {
		return parts.size();
	}

	public LXChannelPart newPart() {
		LXChannelPart ncp = new LXChannelPart();
		ncp.owner = this;
		return ncp;
	}

	/**
	 * Existing parts up to nc are replaced by clones re-owned by this template and extra slots get
	 * fresh parts; parts beyond nc are dropped, e.g. 3 parts resized to 2 keeps clones of parts 1
	 * and 2.
	 */
	public void setNumberOfParts(int nc) {
		Vector<LXChannelPart> newparts = new Vector<LXChannelPart>();
		int nexisting = numberOfParts();
		for (int i = 0; i < nc; i++) {
			if (i < nexisting) {
				LXChannelPart ect = (LXChannelPart) parts.elementAt(i).clone();
				ect.owner = this;
				newparts.add(ect);
			} else {
				newparts.add(newPart());
			}
		}
		parts = newparts;
	}

	public void addChannelPart(LXChannelPart cp) {
		cp.owner = this;
		parts.add(cp);
	}

	/**
	 * Reuses the first part with no subchannels, otherwise appends a new one.
	 */
	public LXChannelPart emptyChannelPart() {
		Enumeration<LXChannelPart> en = parts.elements();
		while (en.hasMoreElements()) {
			LXChannelPart cp = en.nextElement();
			if (cp.subchannels.size() == 0)
				return cp;
		}
		LXChannelPart cp = newPart();
		addChannelPart(cp);
		return cp;
	}

	public int numberForPart(LXChannelPart p) {
		int pindex = parts.indexOf(p);
		if (pindex >= 0)
			return pindex + 1;
		return -1;
	}

	/**
	 * Matches on base address and type name only; cn is not consulted, and a part with null
	 * typeName never matches.
	 */
	public LXChannelPart existingPartForChannelNumber(int cn, String typeName, int baseAddress) {
		Enumeration<LXChannelPart> en = parts.elements();
		while (en.hasMoreElements()) {
			LXChannelPart cp = en.nextElement();
			if (cp.baseAddress == baseAddress) {
				if (cp.typeName != null && cp.typeName.equals(typeName)) {
					return cp;
				}
			}
		}
		return null;
	}

	public LXChannelPart partForNumber(int pn) {
		if (pn > 0 && pn <= numberOfParts())
			return parts.elementAt(pn - 1);
		return null;
	}

	/**
	 * A positive pn past the end grows the list to pn parts when create is set; -1 reuses an empty
	 * part; any other non-positive pn with create appends a new part. Without create, missing
	 * parts give null.
	 */
	public LXChannelPart partForNumber(int pn, boolean create) {
		LXChannelPart rp = null;
		if (pn > 0) { // "normal" part
			rp = partForNumber(pn);
			if (rp != null)
				return rp;
			else if (create) {
				setNumberOfParts(pn);
				rp = partForNumber(pn);
			}
		} else if (create) {

			if (pn == -1) { // -1 requests the first empty part or a new one if none empty
				return emptyChannelPart();
			} else {
				rp = newPart();
				addChannelPart(rp);
			}
		}

		return rp;
	}

	public boolean patchAddress(int address, double level, LXSubchannel sc) {
		boolean rv = true;
		Enumeration<LXChannelPart> en = parts.elements();
		while (en.hasMoreElements()) {
			LXChannelPart ccp = en.nextElement();
			if (!ccp.patchAddress(address, level, sc))
				rv = false;
		}

		return rv;
	}

	/**
	 * Counts an intensity address only if it exceeds lower and, when lower is non-negative, is at
	 * most lower + maxAddresses; e.g. lower 512, max 512 accepts 513 to 1024. With lower -1 every
	 * non-negative address qualifies; -1 means none did.
	 */
	public int highestIntensityAddressForUniverseStartingAddress(int lower, int maxAddresses) {
		int highest = -1;
		int current = 0;
		int upper = lower + maxAddresses;
		Enumeration<LXChannelPart> en = parts.elements();
		while (en.hasMoreElements()) {
			LXChannelPart ccp = en.nextElement();
			current = ccp.intensityAddress();
			if (current > highest && current > lower) {
				if (lower < 0 || current <= upper) {
					highest = current;
				}
			}
		}
		return highest;
	}
	
}
