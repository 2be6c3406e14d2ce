/*
 * Keeps a device's list of control profiles, each an LXDeviceChannels, with one of them active.
 * Everything about channels, keys, offsets and DMX tables is served through that active profile.
 * Profiles are read from and written to XMLObject trees. The active profile is stored first and
 * its position is recorded, so a round trip keeps the order. The popup builder and the profile
 * add, delete and keep operations change the profile list or the active profile. The channel
 * insert, remove and move methods change the active profile's channel vector and re-run offset
 * assignment afterwards. Static helpers convert between flat DMX addresses and
 * universe-and-address notation at 512 channels per universe.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.undo.UndoManager;

/* 
 * Holds the control profiles (LXDeviceChannels) of a device; one of them is selected as the active set of channels.
 */

public class LXDeviceInfo {
   
	/**
	 * Back-reference used to store the mix type in selectDeviceChannels and to reach the database
	 * manager.
	 */
	LXKeyEntry _owner;					// the owning key entry
	/**
	 * Expected to be an element of profiles; the passthrough accessors read it without a null
	 * check.
	 */
	LXDeviceChannels deviceChannels;	// this is the *active* device channels culled from profiles
	/**
	 * Order matters: an unnamed profile is titled by its 1-based position in this list.
	 */
	Vector<LXDeviceChannels>profiles;	// all profiles of this device
   
	/* CONSTRUCTORS */
   
	public LXDeviceInfo (LXKeyEntry ke) {
		_owner = ke;
		profiles = new Vector<LXDeviceChannels>();
		
		// A new device starts with one empty profile that is also active, so the passthrough
		// accessors have something to work on.
		LXDeviceChannels dchannels = new LXDeviceChannels(this);
		addDeviceChannelsToProfiles(dchannels);
		deviceChannels = dchannels;
	}
	
	/*
	 * LXDeviceInfo objects serialize as &<device>, containing the selected &<dchans> and, when there is more than one profile,
	 * a &<profiles> which tracks the selected index and holds the other &<dchans> objects.
	 * A &<device> with only a single &<dchans> is read as a single profile.
	 */
	public LXDeviceInfo (LXKeyEntry ke, XMLObject xr) {
		_owner = ke;
		profiles = new Vector<LXDeviceChannels>();
		LXDeviceChannels dchannels = null;
		// The first dchans child is the profile that was active when the device was saved.
		XMLObject xd = xr.oneChildWithIdent("dchans");
		if (xd != null) {
			dchannels = new LXDeviceChannels(this, xd);
			xd = xr.oneChildWithIdent("profiles");
			if (xd != null) { 
				XMLObject vxd = xd.oneChildWithIdent("selected");
				if (vxd != null) {
					// Position the active profile held in the saved list.
					int si = vxd.getIntData();
					// Only the dchans inside profiles are read here; they are the inactive
					// profiles, in saved order.
					Vector<XMLObject> varr = xd.allChildrenWithIdent("dchans");
					Enumeration<XMLObject> en = varr.elements();
					while (en.hasMoreElements()) {
						vxd = en.nextElement();
						LXDeviceChannels pchannels = new LXDeviceChannels(this, vxd);
						addDeviceChannelsToProfiles(pchannels);
					}
					/* check bounds */
					if (si > profiles.size()) {
						si = profiles.size();
					}
					if (si < 0) {
						si = 0;
					}
					// Clamping to 0..size keeps Vector.add(index, ...) from throwing. For example,
					// selected 1 with saved A and B rebuilds A, active, B, while selected 5 with
					// two saved profiles appends the active one at the end.
					addDeviceChannelsToProfiles(dchannels,si);
					deviceChannels = dchannels;
					// Clearing dchannels stops the fallback below from adding the active profile a
					// second time.
					dchannels = null;
				}
			}
		}
		else {
			/* no existing first dchans, make a new one */
			dchannels = new LXDeviceChannels(this);
		}
		
		/* check to see if single dchans needs to be added blindly */
		if (dchannels != null) {
			// Reached when there was no profiles child, when profiles had no selected child (its
			// dchans are then not read), or when a new empty profile was made; the single profile
			// becomes active.
			addDeviceChannelsToProfiles(dchannels);
			deviceChannels = dchannels;
		}
	}
		
	public XMLObject xmlobject () {
		LXDeviceChannels dchannels;
		XMLObject droot = new XMLObject("device");
		// The active profile is written first, which is what the reading constructor takes as the
		// active one.
		droot.adoptChild(this.deviceChannels().xmlobject());
		// A single profile needs no profiles element; the reader then treats the lone dchans as
		// the only profile.
		if (profiles.size() > 1) {
			XMLObject proot = droot.addChild("profiles");
			// This index is into the full list, so removing the active entry and reinserting it at
			// this index on reading restores the original order.
			proot.addAttributeChild("selected", profiles.indexOf(deviceChannels));
			Enumeration<LXDeviceChannels> en = profiles.elements();
			while (en.hasMoreElements()) {
				dchannels = en.nextElement();
				// Skip the active profile, which is already written above.
				if (dchannels != this.deviceChannels) {
					proot.adoptChild(dchannels.xmlobject());
				}
			}
		}
		return droot;
	}
	
	/**
	 * Appends every dchans child of proot as a new profile, then makes the first profile in the
	 * list active.
	 */
	public void importProfilesFromXMLObject (XMLObject proot) {
		XMLObject vxxo;
		Vector<XMLObject> varr = proot.allChildrenWithIdent("dchans");
		boolean removeFirst = false;
		// A lone profile with no channels is treated as a placeholder, such as the one a new
		// device starts with.
		if (profiles.size() == 1 && profiles.firstElement()._channels.size() == 0) {
			removeFirst = true;
		}
		Enumeration<XMLObject> en = varr.elements();
		while (en.hasMoreElements()) {
			vxxo = en.nextElement();
			LXDeviceChannels pchannels = new LXDeviceChannels(this, vxxo);
			addDeviceChannelsToProfiles(pchannels);
		}
		// The placeholder is dropped only if something was imported, so a call with no dchans
		// children keeps it.
		if (removeFirst && profiles.size() > 1) {
			profiles.remove(0);
		}

		deviceChannels = profiles.firstElement();
	}
	
	public Object clone () {
		// Copies by writing to XML and reading back, so the copy gets its own profile objects
		// rebuilt from the serialized form but shares the same owner entry.
		return new LXDeviceInfo(this.owner(), this.xmlobject());
	}
		
	/* ACCESSORS */
	
	public LXKeyEntry owner () {
		return _owner;
	}
	
	public void setOwner (LXKeyEntry ke) {
		_owner = ke;
	}
	
	public void addDeviceChannelsToProfiles (LXDeviceChannels dchannels) {
		// Each profile is pointed back at this object before it joins the list.
		dchannels.setOwner(this);
		profiles.add(dchannels);
	}
	
	public void addDeviceChannelsToProfiles (LXDeviceChannels dchannels, int index) {
		dchannels.setOwner(this);
		// index may equal the current size, which appends.
		profiles.add(index,dchannels);
	}
	
	public String titleForDeviceChannels (LXDeviceChannels dchannels) {
		if (!CTStringUtil.isEmptyString(dchannels.profileName)) {
			return dchannels.profileName;
		}
		// Unnamed profiles are titled by 1-based position, so the third is profile-3; a profile
		// not in the list gives profile-0.
		int si = profiles.indexOf(dchannels);
		return new StringBuilder("profile-").append(Integer.toString(si + 1)).toString();
	}
	
	public String titleForDeviceChannels () {
		return titleForDeviceChannels(deviceChannels);
	}
	
	public void addTitlesToPopupMenu (JPopupMenu popup, LXFixtureInfoPanel panel) {
		while (popup.getSubElements().length > 0) {
			popup.remove(popup.getSubElements().length - 1);
		}
		popup.add(new JSeparator());
		Enumeration<LXDeviceChannels> en = profiles.elements();
		while (en.hasMoreElements()) {
			LXDeviceChannels dchannels = en.nextElement();
			
			JCheckBoxMenuItem jcbmi = new JCheckBoxMenuItem("");
			// Each profile gets a check item whose action carries that profile; only the active
			// one is shown checked.
			jcbmi.setAction(new LXFixtureInfoPanelAction(titleForDeviceChannels(dchannels),dchannels,panel,0));
			if (dchannels == this.deviceChannels) {
				jcbmi.setSelected(true);
			}
			else {
				jcbmi.setSelected(false);
			}
			popup.add(jcbmi);
		}
		
		popup.add(new JSeparator());
		LXFixtureInfoPanelAction dipanelAction = new LXFixtureInfoPanelAction("Add Control Profile",null,panel,1);
		popup.add(new JMenuItem(dipanelAction));
		
		// The delete, rename and keep-only labels name the active profile, so the menu has to be
		// rebuilt after the selection changes.
		dipanelAction = new LXFixtureInfoPanelAction(new StringBuilder("Delete ").append(titleForDeviceChannels(this.deviceChannels)).toString(),null,panel,2);
		popup.add(new JMenuItem(dipanelAction));
		
		dipanelAction = new LXFixtureInfoPanelAction(new StringBuilder("Rename ").append(titleForDeviceChannels(this.deviceChannels)).toString(),null,panel,3);
		popup.add(new JMenuItem(dipanelAction));

		dipanelAction = new LXFixtureInfoPanelAction(new StringBuilder("Keep Only ").append(titleForDeviceChannels(this.deviceChannels)).toString(),null,panel,4);
		popup.add(new JMenuItem(dipanelAction));

		dipanelAction = new LXFixtureInfoPanelAction("Import GDTF... ",null,panel,5);
		popup.add(new JMenuItem(dipanelAction));
	}
	
	public void selectDeviceChannels (LXDeviceChannels dchannels) {
		/* make the profile active and carry its color mix type over to the owner */
		deviceChannels = dchannels;
		// A profile without a mix type leaves the owner's current mixtype value in place.
		if (this.deviceChannels.colorMixType != null) {
			_owner.setObjectForKey(deviceChannels.colorMixType, "mixtype");
		}
	}
	
	public void addNewDeviceControlProfile () {
		LXDeviceChannels dchannels = new LXDeviceChannels(this);
		addDeviceChannelsToProfiles(dchannels);
		deviceChannels = dchannels; // select it right away
	}
	
	public void deleteSelectedDeviceControlProfile () {
		// The last remaining profile is never deleted.
		if (profiles.size() > 1) {
			int si = profiles.indexOf(deviceChannels);
			if (si >= 0) {				
				profiles.remove(si);
				// set secondary selected index
				if (si < profiles.size()) {
					// Selection moves to the profile that slid into the removed slot, or to the
					// new last one. Deleting S at index 1 of A, S, B selects B; deleting B at
					// index 2 selects S.
					deviceChannels = profiles.elementAt(si);
				}
				else {
					deviceChannels = profiles.lastElement();
				}
			}
		}
	}
	
	/* discards every profile except the selected one */
	public void keepOnlySelectedDeviceControlProfile () {
		// A new vector is assigned, so a caller still holding the old vector keeps the full list.
		profiles = new Vector <LXDeviceChannels>();
		profiles.add(deviceChannels);
	}
	
	public void removeAllProfiles() {
		profiles.removeAllElements();
		// Afterwards the passthrough methods have no active profile until one is added and
		// selected, or profiles are imported.
		deviceChannels = null;
	}
	
	/* other profile-wide checks */
	public void checkSubindexes () {
		// Runs over every profile, not only the active one; markSubindexes does the same.
		Enumeration<LXDeviceChannels> en = profiles.elements();
		LXDeviceChannels dchannels;
		
		while (en.hasMoreElements()) {
			dchannels = en.nextElement();
			dchannels.checkSubindexes();
		}
	}
	
	public void markSubindexes () {
		Enumeration<LXDeviceChannels> en = profiles.elements();
		LXDeviceChannels dchannels;
		
		while (en.hasMoreElements()) {
			dchannels = en.nextElement();
			dchannels.markSubindexes();
		}
	}
	
	/* passthrough to selected profile */
	public LXDeviceChannels deviceChannels () {
		return deviceChannels;
	}
	
	public Vector<LXDeviceChannel> deviceChannelVector () {
		return this.deviceChannels().channels();
	}
	
	public int numberOfDeviceChannels() {
		return deviceChannels().numberOfChannels();
	}
	
	public LXDeviceChannel deviceChannelAtIndex (int i) {
		return deviceChannels().channelAtIndex(i);
	}
	
	/* asks the user for an attribute and adds a channel for it after index insert, or at the end when insert is -1 */
	public void addNewDeviceChannel (int insert, JFrame parent) {
		if (owner() != null) {
			LXDatabaseManager dbm = owner().databaseManager();
			
			// Filled in by listOfKnownSubchannels and used as the index of the preselected choice
			// in the dialog.
			AtomicInteger selectIndex = new AtomicInteger(0);
			int selectSubindex = 0;
			
			// The reference channel is the one the new channel will follow. Its subindex, or the
			// profile default when that is negative, guides which attribute is preselected.
			if (this.deviceChannels().channels().size() > 0) {
				LXDeviceChannel dc;
				if (insert == -1) {
					dc = this.deviceChannels().channels().lastElement();
				}
				else {
					dc = this.deviceChannels().channels().elementAt(insert);
				}
				selectSubindex = dc.subindex();
				if (selectSubindex < 0) {
					selectSubindex = deviceChannels().defaultSubindexForDeviceChannel(dc);
				}
			}
			
			Vector<String> fnames = dbm.listOfKnownSubchannels(selectIndex, selectSubindex);
			Object[] choices = fnames.toArray();
			// Returns null when the user cancels, and then nothing is added.
			Object selectedValue = JOptionPane.showInputDialog(parent,"Choose an Attribute", "Input", 
						JOptionPane.INFORMATION_MESSAGE, null, choices, choices[selectIndex.get()]);
			if (selectedValue != null) {
				AtomicInteger isInfoField =  new AtomicInteger(0);
				// A null field means the chosen text is not a known subindex, so the new channel
				// gets the next custom subindex and no key.
				LXSubindexField sif = dbm.knownSubindexFieldForValue((String)selectedValue,isInfoField);
				LXDeviceChannel ndc = new LXDeviceChannel(this.deviceChannels());
				if (sif == null) { // this is a "custom" index
					ndc.setSubindex(dbm.nextAvailableCustomSubindex());
				}
				else { // this is a "known" index
					ndc.setOffset(this.numberOfDeviceChannels()); // blindly set offset to "next available", but it won't check to ensure it's free
					ndc.setKey(sif.humanKey());
					if (isInfoField.get() == 1) { // in-descriptor, so backup one
						ndc.setSubindex(sif.subindex() - 1);
					}
					else { // regular, assign directly
						ndc.setSubindex(sif.subindex());
					}
				}
				if (insert == -1) {
					deviceChannels().channels().addElement(ndc);
				}
				else {
					// insert + 1 places the new channel right after the reference channel.
					deviceChannels().channels().insertElementAt(ndc,insert+1);
				}
				// Offsets are reassigned after every change of channel order, here and in the
				// remove and move methods.
				deviceChannels().autoAssignOffsets();
			}
		}
	}
	
	public void removeDeviceChannelAtIndex (int di) {
		deviceChannels().channels().removeElementAt(di);
		this.deviceChannels().autoAssignOffsets();
	}
	
	public void moveUpDeviceChannelAtIndex (int di) {
		// Moving the first channel up is ignored.
		if (di > 0) {
			LXDeviceChannel dc = deviceChannelAtIndex(di);
			deviceChannels().channels().removeElementAt(di);
			deviceChannels().channels().insertElementAt(dc, di-1);
			deviceChannels().autoAssignOffsets();
		}
	}
	
	public void moveDownDeviceChannelAtIndex (int di) {
		// Moving the last channel down is ignored.
		if (di < (numberOfDeviceChannels() - 1)) {
			LXDeviceChannel dc = deviceChannelAtIndex(di);
			deviceChannels().channels().removeElementAt(di);
			deviceChannels().channels().insertElementAt(dc, di+1);
			deviceChannels().autoAssignOffsets();
		}
	}
	
	public float devicePercentForKey(LXLight d, String k) {
		return deviceChannels().devicePercentForKey(d, k);
	}
	
	public LXDeviceChannel deviceChannelForKey (String k) {
		return deviceChannels().deviceChannelForKey(k);
	}
	
	public LXDeviceChannel deviceChannelForKey(String k, boolean fine) {
		return deviceChannels().deviceChannelForKey(k, fine);
	}
	
	/**
	 * Uses the channel's own subindex when it is non-negative, otherwise the profile default.
	 */
	public int subIndexForDeviceChannelIndex (int dci) {
		LXDeviceChannel dc = deviceChannelAtIndex(dci);
		if (dc != null) {
			int dcsi = dc.subindex();
			if (dcsi >= 0)
				return dcsi;
			else {
				// return the default
				return deviceChannels().defaultSubindexForDeviceChannel(dc);
			}
		}
		return dci; /* no device channel at that index */
	}
		
	public int indexOfKey (String k) {
		return deviceChannels().indexOfChannelForKey(k);
	}
	
	/**
	 * Turns universe-and-address text into a flat address. With separator ":", 2:10@x gives (2 -
	 * 1) * 512 + 10 = 522, returned as 522@x; a part after @ is split off and re-appended.
	 */
	public static String resolveUniverseNotation (String dstr, String usep) {
		if (dstr.length() > 0) {
			int colonrng = dstr.indexOf(usep);
			// Text without the separator, or starting with it, is returned unchanged. So is text
			// whose separator is the last character before any @.
			if (colonrng > 0) {
				String string = dstr, atstr = null, ss = CTStringUtil.substringBeforeSeperator(string, "@");
				if (ss != null) {
					atstr = CTStringUtil.substringAfterSeperator(string, "@");
					string = ss;
				}
				if (colonrng < (string.length() - 1)) {
					ss = CTStringUtil.substringBeforeSeperator(string, usep);
					int universe = XMLObject.safeParseInt(ss) - 1;
					ss = CTStringUtil.substringAfterSeperator(string, usep);
					int address = XMLObject.safeParseInt(ss);
					ss = Integer.toString((universe * 512) + address);
					if (atstr != null) {
						ss = new StringBuilder(ss).append("@").append(atstr).toString();
					}
					return ss;
				}
			}
		}
		return dstr;
	}
	
	/**
	 * Inverse of resolveUniverseNotation for addresses above 512. 522 gives u = 521 / 512 + 1 = 2
	 * and a = 521 % 512 + 1 = 10, so 2:10; 1024 gives 2:512, and 512 or less stays plain.
	 */
	public static String encodeUniverseNotation (int addr, boolean shouldEncode, String usep) {
		if (shouldEncode && (addr > 512)) {
			int u = ((addr - 1) / 512) + 1;
			int a = ((addr - 1) % 512) + 1;
			return new StringBuilder(Integer.toString(u)).append(usep).append(Integer.toString(a)).toString();
		}
		return Integer.toString(addr);
	}
		
	/**
	 * Adds the active profile's offset for channel index to the base address in ds. The result
	 * keeps the notation ds used, or is flat when resolveUniverse is set; null when no positive
	 * base address is found or the index has a negative offset.
	 */
	public String patchStringForDimmer (String ds, int index, boolean resolveUniverse, String usep) {
		String dstr = ds;
		
		int colonrng = ds.indexOf(usep);
		boolean hascolon = (colonrng >= 0);
		if (hascolon) {
			dstr = resolveUniverseNotation (ds,usep);
		}
		
		// For example, if ds is 2:10 it resolves to 522; with an offset of 3, the result 525 is
		// written back as 2:13.
		int ba = CTStringUtil.addressOnly(dstr);
		if (ba > 0) {
			int oa = deviceChannels().offsetForIndex(index);				
			if (oa >= 0) {
				return encodeUniverseNotation(oa+ba,hascolon && !resolveUniverse,usep);
			}
		}
		return null;
	}
	
	public String keyForIndex (int i) {
		return deviceChannels().keyForIndex(i);
	}

	public String humanKeyForDeviceChannel (LXDeviceChannel dc) {
		if (dc != null) {
			String k = dc.key();
			String rs = k;
			if (k != null) {
				// color is always labelled Frame. Other keys try the light-info table, then the
				// subindex table, and fall back to the raw key.
				if (k.equals("color"))
					rs = "Frame";
				else {
					String hk = owner().owner().databaseManager().humanKeyForLightInfoKey(k);
					if (hk == null) {
						hk = owner().owner().databaseManager().humanKeyForSubindexKey(k);
					}
					if (hk != null)
						rs = hk;
				}
			}
			// Fine channels get a (fine) suffix unless the label already contains fine.
			if (rs != null && dc.isFine()) {
				int fr = rs.indexOf("fine");
				if (fr < 0) {
					rs = new StringBuilder(rs).append(" (fine)").toString();
				}
			}
			return rs;
		}
		return "";
	}
	
	public String humanKeyForIndex (int i) {
		LXDeviceChannel dc = deviceChannelAtIndex(i);
		if (dc != null) {
			return humanKeyForDeviceChannel(deviceChannels().channelAtIndex(i));
		}
		return "";
	}
	
	public String useStringForIndex(int i, LXKey lxkey) {
		LXDeviceChannel dc = deviceChannelAtIndex(i);
		if (dc != null) {
			String key = dc.key();
			String rs = key;
			if (key != null) {
				if (key.equals("color"))
					rs = "Frame";
				else {
					// Unlike humanKeyForDeviceChannel, only lxkey's light-info lookup is tried,
					// and a missing channel yields null with a console warning rather than an
					// empty string.
					String hkey = lxkey.humanKeyForLightInfoKey(key);
					if (hkey != null)
						rs = hkey;
				}
			}
			if (rs != null && dc.isFine()) {
				int fr = rs.indexOf("fine");
				if (fr < 0) {
					rs = new StringBuilder(rs).append(" (fine)").toString();
				}
			}
			return rs;
		}
		System.out.println("Warning:  useStringForIndex device channel does not exist.");
		return null;
	}

	public LXDMXTable dmxTableForIndex (int i) {
		LXDeviceChannel dc = deviceChannelAtIndex(i);
		if (dc != null) {
			LXDMXTable dt = dc.dmxTable();
			// A table with no entries counts as no table.
			if (dt != null && dt.entries().size() > 0) {
				return dt;
			}
		}
		return null;
	}
	
	public void setDeviceChannelLevel (LXLight ld, String channel, int os, float lv, UndoManager um) {
		deviceChannels().setDeviceChannelLevel(ld, channel, os, lv, um);
	}
	
	/* maps the value string to a level in the device table of the channel for key */
	public float levelForDefinedValue (String value, String key) {
		int ic = indexOfKey(key);
		LXDMXTable dt = dmxTableForIndex(ic);
		if (dt != null) {
			return dt.levelForDefinedValue(value,false);
		}
		// -1.0 means the key's channel has no usable DMX table.
		return -1.0f;
	}
}
