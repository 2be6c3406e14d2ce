/*
 * Holds the ordered channels of one device profile, with a profile name and an optional color mix
 * type. Loading from XML builds each channel and then folds separate fine entries into 16-bit
 * coarse channels; saving writes a fine entry back out for each 16-bit channel. Lookups by index,
 * key or key plus fine flag let callers find a channel, work out its subindex from the key entry's
 * database manager, and route a new level to it together with the offset of its fine partner.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.undo.UndoManager;

public class LXDeviceChannels
{
	LXDeviceInfo _owner;
	Vector<LXDeviceChannel> _channels = new Vector<LXDeviceChannel>();
	
	String profileName;
	/**
	 * Null means no mix type; it is written out only when set.
	 */
	String colorMixType;
	
	public LXDeviceChannels(LXDeviceInfo dinfo)
	{
		_owner = dinfo;
		
		profileName = "";
		colorMixType = null;
	}
	
	/**
	 * Fine entries read here are dropped by upgradeFromFineToResolution, which raises the matching
	 * coarse channel's resolution instead.
	 */
	public LXDeviceChannels(LXDeviceInfo dinfo, XMLObject xo)
	{
		XMLObject cx;
		_owner = dinfo;
		Vector<XMLObject> v = xo.allChildrenWithIdent("devicechan");
		if (v.size() > 0)
		{
			Enumeration<XMLObject> en = v.elements();
			while (en.hasMoreElements())
			{
				cx = en.nextElement();
				LXDeviceChannel nc = new LXDeviceChannel(this, cx);
				channels().addElement(nc);
			}
		}
		cx = xo.oneChildWithIdent("name");
		if (cx != null)
			profileName = cx.getData();
		else
			profileName = "";
		
		cx = xo.oneChildWithIdent("mixtype");
		if (cx != null)
			colorMixType = cx.getData();
		else
			colorMixType = null;
		
		upgradeFromFineToResolution();
	}
	
	public XMLObject xmlobject()
	{
		XMLObject root = new XMLObject("dchans");
		
		Enumeration<LXDeviceChannel> en = channels().elements();
		while (en.hasMoreElements())
		{
			LXDeviceChannel cc = en.nextElement();
			root.adoptChild(cc.xmlobject());
			// A 16-bit channel also gets a fine copy: subindex plus 500, fine flag set, resolution
			// 0 and max set to a 256th of the range, e.g. 0..540 gives max 2.109375. Loading folds
			// these copies back.
			if (cc.resolution > 1)
			{
				LXDeviceChannel fdc = new LXDeviceChannel(cc);
				fdc.setSubindex(fdc.subindex()+500); // "fine" subindice
				fdc.fine_flag = true;
				fdc.resolution = 0;
				fdc.setMax( (cc.max()-cc.min())*(float)1.0/(float)256.0);
				root.adoptChild(fdc.xmlobject());
			}
		}
		
		if (profileName.length() > 0)
			root.addAttributeChild("name", profileName);
		if (colorMixType != null)
			root.addAttributeChild("mixtype", colorMixType);
		
		return root;
	}
	
	public void upgradeFromFineToResolution()
	{
		Vector<LXDeviceChannel> newChannels = new Vector<>();
		LXDeviceChannel lastdc = null;
		Enumeration<LXDeviceChannel> en = channels().elements();
		while (en.hasMoreElements())
		{
			LXDeviceChannel lxdc = en.nextElement();
			// A fine entry only marks the most recent coarse channel when the keys match; a fine
			// entry with no matching coarse channel before it is dropped.
			if (lxdc.fine_flag)
			{
				if (lastdc != null)
				{
					if (lastdc.key().equals(lxdc.key()))
						lastdc.resolution = 2; // 16 bit
				}
			}
			else
			{
				newChannels.add(lxdc);
				lastdc = lxdc;
			}
		}
		setChannels(newChannels);
	}
	
	public LXDeviceInfo owner()
	{
		return _owner;
	}
	
	public LXKeyEntry keyEntry()
	{
		return _owner.owner();
	}
	
	public void setOwner(LXDeviceInfo boss)
	{
		_owner = boss;
	}
	
	public Vector<LXDeviceChannel> channels()
	{
		return _channels;
	}
	
	public void setChannels(Vector<LXDeviceChannel> v)
	{
		_channels = v;
	}
	
	public int numberOfChannels()
	{
		return channels().size();
	}
	
	/**
	 * Offsets run in list order, each channel taking resolution slots; resolutions 1, 2, 1 give
	 * offsets 0, 1, 3.
	 */
	public void autoAssignOffsets()
	{
		int n = 0;
		Enumeration<LXDeviceChannel> en = channels().elements();
		while (en.hasMoreElements())
		{
			LXDeviceChannel dc = en.nextElement();
			dc.setOffset(n);
			n += dc.resolution;
		}
	}
	
	public int offsetForIndex(int i)
	{
		if (i < channels().size())
		{
			return channelAtIndex(i).offset();
		}
		return -1;
	}
	
	public int indexOfOffset(int os)
	{
		int n = 0;
		Enumeration<LXDeviceChannel> en = channels().elements();
		while (en.hasMoreElements())
		{
			LXDeviceChannel dc = en.nextElement();
			if (dc.offset() == os)
				return n;
			n++;
		}
		return -1;
	}
	
	public LXDeviceChannel channelAtIndex(int i)
	{
		if ((i >= 0) && (i < numberOfChannels()))
		{
			return channels().elementAt(i);
		}
		return null;
	}

	public String keyForIndex(int i)
	{
		if ((i >= 0) && (i < numberOfChannels()))
		{
			return channelAtIndex(i).key();
		}
		return "";
	}

	public int indexOfChannelForKey(String k)
	{
		int ic = channels().size();
		for (int i = 0; i<ic; i++)
		{
			LXDeviceChannel dc = channels().elementAt(i);
			if (dc.key().equals(k))
				return i;
		}
		return -1;
	}
	
	public int indexOfChannelForKey(String k, boolean fine)
	{
		int ic = channels().size();
		for (int i = 0; i<ic; i++)
		{
			LXDeviceChannel dc = channels().elementAt(i);
			if ((dc.key().equals(k)) && (dc.isFine() == fine))
				return i;
		}
		return -1;
	}
	
	/**
	 * Returns -1 rather than 0 when the light has no value for the key or no channel has it, so
	 * callers can tell missing from zero.
	 */
	public float devicePercentForKey( LXLight ld, String k)
	{
		String v = ld.deviceValueForKey(k);
		if (v != null)
		{
			LXDeviceChannel dc = deviceChannelForKey(k);
			if (dc != null)
			{
				return dc.getDevicePercentForValue(ld, v);
			}
		}
		return ((float)-1.0);
	}
	
	public LXDeviceChannel deviceChannelForKey(String k)
	{
		int i = indexOfChannelForKey(k);
		if (i >= 0)
			return channelAtIndex(i);
		return null;
	}
	
	public LXDeviceChannel deviceChannelForKey(String k, boolean fine)
	{
		int i = indexOfChannelForKey(k, fine);
		if (i >= 0)
			return channelAtIndex(i);
		return null;
	}
	
	/**
	 * A positive subindex from the database is reduced by one. Otherwise the subindex of the first
	 * channel with the same key is reused if it is set and that channel is not dc, and failing
	 * that the next free custom subindex is taken.
	 */
	public int defaultSubindexForDeviceChannel( LXDeviceChannel dc )
	{
		LXKeyEntry ke = keyEntry();
		int si = ke.databaseManager().subindexForKey(dc.key());
		if (si > 0)
		{
			return (si-1);
		}
		LXDeviceChannel cdc = deviceChannelForKey(dc.key());
		if (cdc != dc)
		{
			if (cdc.subindex() >= 0)
				return cdc.subindex();
		}
		si = ke.databaseManager().nextAvailableCustomSubindex();
		return si;
	}
	
	/**
	 * Like the one-argument form, but a newly taken custom subindex is also registered as a custom
	 * field under key, used as both key and human key.
	 */
	public int defaultSubindexForDeviceChannel(LXDeviceChannel dc, String key)
	{
		LXKeyEntry ke = keyEntry();
		int si = ke.databaseManager().subindexForKey(dc.key());
		if (si > 0)
		{
			return (si-1);
		}
		LXDeviceChannel cdc = deviceChannelForKey(dc.key());
		if (cdc != dc)
		{
			if (cdc.subindex() >= 0)
				return cdc.subindex();
		}
		si = ke.databaseManager().nextAvailableCustomSubindex();
		LXSubindexField sf = new LXSubindexField();
		sf.setKey(key);
		sf.setHumanKey(key);
		sf.setSubindex(si);
		ke.databaseManager().subindexFields().addCustomSubindexField(sf);
		return si;
	}
	
	public void checkSubindexes()
	{
		Enumeration<LXDeviceChannel> en = _channels.elements();
		while (en.hasMoreElements())
		{
			LXDeviceChannel dchannel = en.nextElement();
	    	dchannel.checkSubindex();
		}
	}
	
	public void markSubindexes()
	{
		Enumeration<LXDeviceChannel> en = _channels.elements();
		while (en.hasMoreElements())
		{
			LXDeviceChannel dchannel = en.nextElement();
			dchannel.markSubindex();
		}
	}
	
	/**
	 * os is an index into the list, not a DMX offset. A fine channel takes its range from the
	 * coarse channel with the same key; fineOffset stays -1 when a coarse channel has no fine
	 * partner, which selects the single-slot path.
	 */
	public void setDeviceChannelLevel(LXLight ld, String channel, int os, float lv, UndoManager um)
	{
		Vector<LXDeviceChannel> channels =  channels();
		int fineOffset = -1;
		LXDeviceChannel cdc = channels.elementAt(os);
		LXDeviceChannel mmdc = cdc;
		if (cdc.isFine())
		{
			mmdc = deviceChannelForKey(cdc.key(), false);
			fineOffset = cdc.offset();
		}
		else
		{
			LXDeviceChannel fdc = deviceChannelForKey(cdc.key(), true);
			if (fdc != null)
				fineOffset = fdc.offset();
		}
		cdc.setDeviceChannelLevel(ld, channel, lv, fineOffset, mmdc.max(), mmdc.min(), um);
	}
}
