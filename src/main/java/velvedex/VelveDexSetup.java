/*
 * Holds an ordered list of channel templates whose 1-based positions are the channel numbers. It
 * builds report rows from all parts, resolves or creates parts by channel and part number, applies
 * address patches to every template, and renders the patch as text: a basic listing of every
 * address up to the highest intensity address, followed by an extended listing, built from
 * non-intensity subchannels, that prints only slots no longer "0".
 */
package velvedex;

import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import jlx.CTStringUtil;
import jlx.LXChannelSummaryReport;

public class VelveDexSetup {
	public static final String DIMMER_TYPE = "dimmer";
	public static final String DEVICE_TYPE = "device";
	public Vector<LXChannelTemplate> templates = new Vector<LXChannelTemplate>();
	public int numberOfSubchannelRefs;

	/**
	 * Each template is deep-copied and re-owned by the new setup; numberOfSubchannelRefs is not
	 * carried over.
	 */
	@Override
	public Object clone() {
		VelveDexSetup ncs = new VelveDexSetup();
		Enumeration<LXChannelTemplate> en = templates.elements();
		while (en.hasMoreElements()) {
			LXChannelTemplate ct = en.nextElement();
			LXChannelTemplate nct = (LXChannelTemplate) ct.clone();
			nct.owner = ncs;
			ncs.templates.add(nct);
		}
		return ncs;
	}

	public Vector<LXChannelSummaryRow> dataRowItemsWithOwner(LXChannelSummaryReport csr) {
		Vector<LXChannelSummaryRow> drarr = new Vector<LXChannelSummaryRow>();
		Enumeration<LXChannelTemplate> en = templates.elements();
		while (en.hasMoreElements()) {
			LXChannelTemplate ct = en.nextElement();
			ct.addToDataRowArray(drarr, csr);
		}
		return drarr;
	}

	/**
	 * Both listings are empty when no intensity address is positive, so an empty setup yields an
	 * empty string.
	 */
	public String asciiString(String page, boolean zero, boolean hex) {
		StringBuffer sb = new StringBuffer(ASCIIString(page, zero, hex));
		addExtendedASCIIToStringBuffer(sb, page, zero, hex);
		return sb.toString();
	}
	
	public void addExtendedASCIIToStringBuffer(StringBuffer rsb, String page, boolean zero, boolean hex) {
		// With lower -1 this is the highest intensity address over all channels; slots 0 to h-1
		// stand for addresses 1 to h.
		int h = highestIntensityAddressForUniverseStartingAddress(-1,0);
		if (h>0) {
			Vector<String> lvarray = new Vector<String>();
			Vector<String> dimarray = new Vector<String>();
			int n;
			for (n=0;n<h;n++) {
				dimarray.add("0");
				if (zero)
					lvarray.add("0");
				else if (hex) 
					lvarray.add("Hff");
				else
					lvarray.add("100");
			}
			
			n=1;
			int ni = numberOfChannels();
			for(n=0; n<ni; n++) {
				LXChannelTemplate ct = templates.elementAt(n);
				ct.addExtendedPatchToArray(dimarray,  lvarray, n+1, hex);
			}
			
			// Only slots changed from "0" are printed, four per line, each line opened with
			// "$$sPatch" and the page; e.g. six filled slots give a line of four and a line of
			// two.
			int rn = 0;
			for (n=0;n<h;n++) {
				String ds = dimarray.elementAt(n);
				if (!ds.equals("0")) {
					if (rn == 0)
						rsb.append("$$sPatch "+page);
					rn++;
					rsb.append(" "+ds+"<"+Integer.toString(n+1)+"@"+lvarray.elementAt(n));
					if (rn == 4) {
						rsb.append("\n");
						rn = 0;
					}
				}
			}
			
			if (rn > 0) {
				rsb.append("\n");
			}
			
		}
	}

	public String ASCIIString(String page, boolean zero, boolean hex) {
		int h = highestIntensityAddressForUniverseStartingAddress(-1,0);
		if (h>0) {
			Vector<String> lvarray = new Vector<String>();
			Vector<String> dimarray = new Vector<String>();
			int n;
			for (n=0;n<h;n++) {
				dimarray.add("0");
				if (zero)
					lvarray.add("0");
				else if (hex) 
					lvarray.add("Hff");
				else
					lvarray.add("100");
			}
			
			
			// Channel numbers passed to the templates are their 1-based positions.
			n=1;
			Enumeration<LXChannelTemplate> en = templates.elements();
			while (en.hasMoreElements()) {
				LXChannelTemplate ct = en.nextElement();
				ct.addPatchToArray(dimarray,  lvarray, n, hex);
				n++;
			}
			int rn = 0;
			StringBuffer rsb = new StringBuffer();
			// Every slot is printed, unfilled "0" ones included, six per line as
			// value<address@level; e.g. h = 7 gives one line of six entries and one of one.
			for (n=0;n<h;n++) {
				String ds = dimarray.elementAt(n);
				if (rn==0) {
					rsb.append("Patch "+page);
				}
				rn++;
				rsb.append(" "+ds+"<"+Integer.toString(n+1)+"@"+lvarray.elementAt(n));
				if (rn == 6) {
					rsb.append("\n");
					rn = 0;
				}
					
			}
			
			if (rn > 0) {
				rsb.append("\n");
			}
			
			return rsb.toString();
		} else
			return "";
	}
	
	public int numberOfChannels() {
		return templates.size();
	}

	public LXChannelTemplate newChannel() {
		LXChannelTemplate nct = new LXChannelTemplate();
		nct.owner = this;
		return nct;
	}

	/**
	 * Same rebuild as setNumberOfParts: kept templates are replaced by clones, so references to
	 * the old templates no longer point into this setup.
	 */
	public void setNumberOfChannels(int nc) {
		Vector<LXChannelTemplate> newchans = new Vector<LXChannelTemplate>();
		int nexisting = numberOfChannels();
		for (int i = 0; i < nc; i++) {
			if (i < nexisting) {
				LXChannelTemplate ect = (LXChannelTemplate) templates.elementAt(i).clone();
				ect.owner = this;
				newchans.add(ect);
			} else {
				newchans.add(newChannel());
			}
		}
		templates = newchans;
	}

	public LXChannelTemplate channelTemplateForNumber(int cn) {
		if (cn > 0 && cn <= numberOfChannels())
			return templates.elementAt(cn - 1);
		return null;
	}

	/**
	 * Returns 0, not -1, for a template not in this setup.
	 */
	public int numberOfChannelTemplate(LXChannelTemplate ct) {
		int cti = templates.indexOf(ct);
		if (cti >= 0)
			return cti + 1;
		return 0;
	}

	/**
	 * With create, a missing channel number first grows the channel list to cn, then the part
	 * lookup may create the part too; cn of 0 or less never creates.
	 */
	public LXChannelPart partForAnyChannelNumber(int cn, int partNumber, boolean create) {
		LXChannelTemplate myct = channelTemplateForNumber(cn);
		if (myct != null) {
			return myct.partForNumber(partNumber, create);
		} else if (create && cn > 0) {
			// make new
			setNumberOfChannels(cn);
			myct = channelTemplateForNumber(cn);
			return myct.partForNumber(partNumber, create);
		}
		return null;
	}

	public LXChannelPart existingPartForChannelNumber(int cn, String typeName, int baseAddress) {
		LXChannelTemplate myct = channelTemplateForNumber(cn);
		if (myct != null) {
			return myct.existingPartForChannelNumber(cn, typeName, baseAddress);
		}
		return null;
	}

	/**
	 * Address and level start at 0 and 100 before decoding; every template is visited, and the
	 * result is false if any refuses.
	 */
	public boolean patchAddressString(String addrStr, LXSubchannel sc) {
		boolean rv = true;
		AtomicInteger address = new AtomicInteger(0);
		AtomicInteger level = new AtomicInteger(100);
		CTStringUtil.decodeAddressLevelString(addrStr, address, level);
		Enumeration<LXChannelTemplate> en = templates.elements();
		while (en.hasMoreElements()) {
			LXChannelTemplate cct = en.nextElement();
			if (!cct.patchAddress(address.get(), level.get(), sc))
				rv = false;
		}
		return rv;
	}
	
	/**
	 * Takes the maximum of each template's filtered result, so -1 means no template had a
	 * qualifying intensity address.
	 */
	public int highestIntensityAddressForUniverseStartingAddress(int lower, int maxAddresses) {
		int highest = -1;
		int current = 0;
		Enumeration<LXChannelTemplate> en = templates.elements();
		while (en.hasMoreElements()) {
			LXChannelTemplate ct = en.nextElement();
			current = ct.highestIntensityAddressForUniverseStartingAddress(lower, maxAddresses);
			if (current > highest)
				highest = current;
		}
		return highest;
	}
	
}
