/*
 * Describes one control channel of a device profile: its DMX offset, subindex, value range, key,
 * slot count and a DMX table of named levels. It converts between percent levels, 16-bit DMX
 * values and device values in the light's own units, sends levels through the shared OSC interface
 * and stores the resulting value back on the light. The owning LXDeviceChannels list supplies the
 * path to the key entry and its database manager, and decides which channel is the fine half of a
 * 16-bit pair.
 */
package jlx;

import ALVIDOR.XMLObject;

import javax.swing.undo.UndoManager;

public class LXDeviceChannel
{
	int _offset = 0;
	/**
	 * -1 marks an unset subindex; modifySubindexForFine passes negative values through unchanged
	 * and xmlobject writes "si" only when it is positive.
	 */
	int _subindex = -1;
	/**
	 * Number of DMX slots the channel takes; LXDeviceChannels.autoAssignOffsets advances the
	 * offset by this amount, and a value above 1 makes the list write an extra fine channel.
	 */
	int resolution = 1;
	String _key;
	boolean fine_flag = false;
	float _minv = (float)0.0;
	float _maxv =  (float)100.0;
	
	LXDMXTable _dmxtable;
	LXDeviceChannels _owner;
	
	public LXDeviceChannel(LXDeviceChannels owner)
	{
		_owner = owner;
		setDMXTable( new LXDMXTable(this) );
	}
	
	/**
	 * The copy gets a new empty DMX table instead of the source's entries, and fine_flag is not
	 * copied, so it starts false.
	 */
	public LXDeviceChannel(LXDeviceChannel dc)
	{
		_owner = dc._owner;
		setDMXTable( new LXDMXTable( this ) );
		setOffset(dc.offset());
		setSubindex(dc.subindex());
		setMin(dc.min());
		setMax(dc.max());
		setKey( dc.key());
		this.resolution = dc.resolution;
	}
	
	/**
	 * Any child that is absent leaves the field default, and a missing "dmxtable" gives an empty
	 * table. The key is passed through convertColorMixKey only after every field has been read.
	 */
	public LXDeviceChannel(LXDeviceChannels owner, XMLObject r)
	{
		XMLObject vo;
		
		_owner = owner;
		vo = r.oneChildWithIdent("os");
		if (vo != null)
			setOffset( vo.getIntData() );
		vo = r.oneChildWithIdent("si");
		if (vo != null)
			setSubindex( vo.getIntData() );
		vo = r.oneChildWithIdent("min");
		if (vo != null)
			setMin( vo.getFloatData() );
		vo = r.oneChildWithIdent("max");
		if (vo != null)
			setMax( vo.getFloatData() );
		vo = r.oneChildWithIdent("key");
		if (vo != null)
			setKey( vo.getData() );
		vo = r.oneChildWithIdent("fine");
		if (vo != null)
			fine_flag = vo.getBooleanData();
		vo = r.oneChildWithIdent("bytes");
		if (vo != null)
			resolution = vo.getIntData();
		vo = r.oneChildWithIdent("dmxtable");
		if (vo != null)
			setDMXTable(new LXDMXTable( this, vo ));
		else
			setDMXTable(new LXDMXTable( this )); 
		
		_key = convertColorMixKey(_key);
	}
	
	public XMLObject xmlobject()
	{
		XMLObject root = new XMLObject("devicechan");
		
		root.addChild("os", offset());
		if (subindex() > 0)
			root.addChild("si", subindex());
		
		root.addChild("min", min());
		root.addChild("max", max());
		root.addChild("key", key());
		root.addChild("bytes", resolution);
		if (fine_flag)
			root.addChild("fine", fine_flag);
		if (dmxTable() != null)
			root.adoptChild(dmxTable().xmlobject());
		return root;
	}
	
	public boolean isFine()
	{
		return fine_flag;
	}
	
	public LXDeviceChannels owner()
	{
		return _owner;
	}
	
	public void setOwner(LXDeviceChannels dcs)
	{
		_owner = dcs;
	}
	
	public LXKeyEntry keyEntry()
	{
		// Walks owner list, then its device info, then that info's key entry, so every link must
		// be set.
		return owner().owner().owner();
	}
	
	public int offset()
	{
		return _offset;
	}
	
	public void setOffset( int oi)
	{
		_offset = oi;
	}
	
	public int subindex()
	{
		return _subindex;
	}
	
	public void setSubindex(int si)
	{
		_subindex = si;
	}
	
	public void checkSubindex()
	{
		// check validity of subindex number
		_subindex = keyEntry().databaseManager().checkSubindex(_subindex, _key);
	}
	
	public void markSubindex()
	{
		keyEntry().databaseManager().markToSaveSubchannelWithKey(key());
	}
	
	public String key()
	{
		return _key;
	}
	
	public void setKey(String k)
	{
		_key = k;
	}
	
	public float min()
	{
		return _minv;
	}
	
	public void setMin(float mv)
	{
		_minv = mv;
	}
	
	public float max()
	{
		return _maxv;
	}
	
	public void setMax(float mv)
	{
		_maxv = mv;
	}
	
	public LXDMXTable dmxTable()
	{
		return _dmxtable;
	}
	
	public void setDMXTable(LXDMXTable dmxt)
	{
		_dmxtable = dmxt;
	}
	
	
	/**
	 * Color and gobo channels take their values as strings from the DMX table; all other keys are
	 * numeric ranges.
	 */
	public boolean setsLevelsForDeviceByString()
	{
		if (key().equals("color"))
			return true;
		else if (key().equals("gobo"))
			return true;
		return false;
	}
	
	/**
	 * -1 appends. Otherwise the entry is inserted just after index insert and given the level of
	 * that entry plus one, e.g. insert 2 with level 40 at index 2 puts a level-41 entry at index
	 * 3.
	 */
	public void addNewTableEntry( int insert )
	{
		LXDMXTableEntry nte = new LXDMXTableEntry();
		if (insert == -1)
		{
			dmxTable().entries().addElement(nte);
		}
		else
		{
			dmxTable().entries().insertElementAt(nte, insert+1);
			if (insert < dmxTable().entries().size())
			{
				nte.setLevel( dmxTable().entries().elementAt(insert).level() +1);
			}
		}
	}
	
	public void removeTableEntryAtIndex( int di )
	{
		dmxTable().entries().removeElementAt(di);
	}
	
	public void moveUpTableEntryAtIndex( int di)
	{
		if (di > 0)
		{
			LXDMXTableEntry te = dmxTable().dmxTableEntryAtIndex(di);
			
			dmxTable().entries().removeElementAt(di);
			dmxTable().entries().insertElementAt(te, di-1);
		}
	}
	
	public void moveDownTableEntryAtIndex( int di)
	{
		if (di < dmxTable().numberOfDMXEntries()-1)
		{
			LXDMXTableEntry te = dmxTable().dmxTableEntryAtIndex(di);
			
			dmxTable().entries().removeElementAt(di);
			dmxTable().entries().insertElementAt(te, di+1);
		}
	}
	
	/**
	 * Fine subindexes are the coarse ones plus 500, with 3 and 5 as special cases: 7 becomes 507,
	 * 3 becomes 502 and 5 becomes 504. With f false, 507 goes back to 7.
	 */
	public static int modifySubindexForFine(int si, boolean f)
	{
		if (si < 0)
			return si;
		if (f)
		{
			if (si < 500)
			{
				if (si == 3) return (502);
				else if (si == 5) return (504);
				return si + 500;
			}
		}
		else
		{
			if (si > 499)
				return si - 500;
		}
		return si;
	}
	
	/**
	 * Three paths: string channels look up a named value in the DMX table; a 16-bit pair
	 * (fineOffset >= 0) splits the level over coarse and fine slots; other channels map the
	 * percent straight onto min..max. OSC is sent only when chan is non-null and a shared
	 * interface exists, and the light's value is written last.
	 */
	public void setDeviceChannelLevel(LXLight ld, String chan, float ilv, int fineOffset, float max, float min, UndoManager um)
	{
		float lv = ilv;
		String dv = null;
		if (setsLevelsForDeviceByString())
		{
			dv = definedValueForLevel(lv);
			if (dv != null)
			{
				if ((chan != null) && LXOSCInterface.hasSharedInterface())
				{
					// The current percent is read before the light's value changes, so the OSC
					// call gets both the new and the old level.
					float clv = getDevicePercent(ld);
					if (LXOSCInterface.getSendDimmers())
					{
						LXOSCInterface.sharedOSCInterface().addDimmerLevel(ld.infoForKey("dim"), offset(), lv, clv, null);
					}
					else
					{
						LXOSCInterface.sharedOSCInterface().addChannelLevel(chan, lv, clv, null);
					}
				}
			}

		}
		else
		{
			boolean iv = ld.invertDeviceParameterForKey(key());
			if (fineOffset >= 0)
			{
				// cv is the light's present value as a 16-bit number over the coarse channel's
				// range, so the half not being set can keep its byte.
				int cv = doubleHexLevelForFloatValue(XMLObject.safeParseFloat( ld.deviceValueForKey(key())), max, min, iv);
				if ((chan != null) && LXOSCInterface.hasSharedInterface())
				{
					if (isFine())
					{
						// A fine channel sends only the low byte of cv, to the channel whose part
						// after "." is raised by 500, e.g. "12.4" becomes "12.504".
						float clv = CTStringUtil.integer2level((cv & 0xFF));
						int siint = XMLObject.safeParseInt(CTStringUtil.substringAfterSeperator(chan, "."))+500;
						String fchan = CTStringUtil.substringBeforeSeperator(chan, ".")+"."+Integer.toString(siint);
						if (LXOSCInterface.getSendDimmers())
						{
							LXOSCInterface.sharedOSCInterface().addDimmerLevel(ld.infoForKey("dim"), offset(), lv, clv, null);
						}
						else
						{
							LXOSCInterface.sharedOSCInterface().addChannelLevel(fchan, lv, clv, um);
						}
					}
					else
					{
						// A coarse channel of a pair sends the high byte to chan and the low byte
						// to the fine channel or fineOffset; cv 0x1234 gives 0x12 and 0x34.
						float clv = CTStringUtil.integer2level((cv >> 8));
						if (LXOSCInterface.getSendDimmers())
						{
							LXOSCInterface.sharedOSCInterface().addDimmerLevel(ld.infoForKey("dim"), offset(),
									CTStringUtil.msbComponentOfLevel(lv), clv, um);
						}
						else
						{
							LXOSCInterface.sharedOSCInterface().addChannelLevel(chan, CTStringUtil.msbComponentOfLevel(lv), clv, um);
						}
						clv = CTStringUtil.integer2level((cv & 0xFF));
						// fine channel
						int siint = XMLObject.safeParseInt(CTStringUtil.substringAfterSeperator(chan, "."))+500;
						String fchan = CTStringUtil.substringBeforeSeperator(chan, ".")+"."+Integer.toString(siint);
						if (LXOSCInterface.getSendDimmers())
						{
							LXOSCInterface.sharedOSCInterface().addDimmerLevel(ld.infoForKey("dim"), fineOffset,
										CTStringUtil.lsbComponentOfLevel(lv), clv, um);
						}
						else
						{
							LXOSCInterface.sharedOSCInterface().addChannelLevel(fchan, CTStringUtil.lsbComponentOfLevel(lv), clv, um);
						}
					}
				}
				// For coarse pan and tilt the value comes from the plain percent mapping,
				// discarding the fine byte; other keys merge the new byte into cv.
				if (key().equals("mpan") || key().equals("mtilt"))
				{
					if ( isFine())
					{
						dv = Float.toString( valueForLevelPercentAndCurrentDoubleValue(lv, cv, max, min, iv) );
					}
					else
					{
						dv = Float.toString( valueForLevelPercent(lv, iv) );
					}
				}
				else
					dv = Float.toString( valueForLevelPercentAndCurrentDoubleValue(lv, cv, max, min, iv) );
			}
			else
			{

				if ((chan != null) && LXOSCInterface.hasSharedInterface())
				{
					float clv = getDevicePercent(ld);
					if (LXOSCInterface.getSendDimmers())
					{
						LXOSCInterface.sharedOSCInterface().addDimmerLevel(ld.infoForKey("dim"), offset(), lv, clv, null);
					}
					else
					{
						LXOSCInterface.sharedOSCInterface().addChannelLevel(chan, lv, clv, null);
					}
				}
				dv = Float.toString( valueForLevelPercent(lv, iv) );
			}

		}
		if (dv != null)
		{
			ld.setDeviceValueForKey(dv, key());
		}
	}
	
	/**
	 * Returns null when the table is empty. Color and gobo get the raw table value; other keys get
	 * a value only when it is wrapped in double quotes and longer than two characters, with the
	 * quotes removed.
	 */
	public String definedValueForLevel(float lv)
	{
		if (dmxTable().entries().size() > 0)
		{
			String dv = dmxTable().valueForLevel(lv);
			
			if (key().equals("color"))
				return (dv);
			else if (key().equals("gobo"))
				return (dv);
			
			// strip quotes
			int dvl = dv.length();
			if (dvl > 2)
			{
				if ( (dv.charAt(0) == '\"') && (dv.charAt(dvl-1) == '\"'))
				{
					return (dv.substring(1, dvl-1));
				}
			}
		}
		return null;
	}
	
	/**
	 * A value inside the range, in either order of min and max, is kept; otherwise 360 is
	 * subtracted, e.g. range -270..270 turns 300 into -60.
	 */
	public float normalizeDegreesForValue(float v)
	{
		if ((v >= min()) && (v <= max()))
		{
			return v;
		}
		if ((v >= max()) && (v <= min()))
		{
			return v;
		}
		return (v - (float)360.0);
	}
	
	/**
	 * Linear position of v in min..max as a percent; with min 0 and max 540, 135 gives 25, or 75
	 * when inverted.
	 */
	public float levelPercentageForFloatValue(float v, boolean iv)
	{
		if (iv)
		{
			return ((float)100.0*(max()-v)/(max() - min()));
		}
		return ((float)100.0*(v-min())/(max() - min()));
	}
	
	/**
	 * Maps v onto 0..65535 over min..max; with min 0, max 100 and v 50 this is round(32767.5) =
	 * 32768.
	 */
	public static int doubleHexLevelForFloatValue(float v, float max, float min, boolean invert)
	{
		if (invert)
		{
			return ((int)(Math.round(65535.0*(max-v)/(max - min))));
		}
		return (int)((Math.round(65535.0*(v-min)/(max - min))));
	}
	
	public float getDevicePercentForValue(LXLight ld, String value)
	{
		if (setsLevelsForDeviceByString())
		{
			if (dmxTable() != null)
			{
				// A negative result means the string was not found in the table, which falls
				// through to zero.
				float dlv = dmxTable().levelForDefinedValue(value, false);
				if (dlv >= 0)
					return dlv;
			}
			return (float)0.0; // could not parse string, so default to zero
		}
		else
		{
			boolean invert = false;
			float vf = XMLObject.safeParseFloat(value);
			// Only pan and tilt read the light's invert setting and fold degrees into range; other
			// keys are never inverted here.
			if (key().equals("mpan"))
			{
				invert = ld.invertDeviceParameterForKey(key());
				vf = normalizeDegreesForValue(vf);
			}
			if (key().equals("mtilt"))
			{
				invert = ld.invertDeviceParameterForKey(key());
				vf = normalizeDegreesForValue(vf);
			}
			return levelPercentageForFloatValue(vf, invert);
		}
	}
	
	public float getDevicePercent(LXLight ld)
	{
		String v = ld.deviceValueForKey(key());
		if (v != null)
			return getDevicePercentForValue(ld, v);
		return (float)0.0;
	}

	/**
	 * Inverse of levelPercentageForFloatValue: 25 percent over 0..540 gives 135, or 405 when
	 * inverted.
	 */
	public float valueForLevelPercent( float lv, boolean invert)
	{
		if (invert)
		{
			return (max() - (max()-min())*lv/(float)100.0);
		}
		else
		{
			return (min() + (max()-min())*lv/(float)100.0);
		}
	}
	
	public float valueForLevelPercentAndCurrentDoubleValue(float lv, int dv, float max, float min, boolean invert)
	{
		// The new level becomes one byte: a fine channel keeps dv's high byte and replaces the low
		// one, a coarse channel replaces the high byte and keeps dv's low one. Coarse byte 0x80
		// with dv 0x1234 gives 0x8034, about 0.5008 of 0xFFFF.
		int hl = CTStringUtil.level2integer(lv);
		if (isFine())
			hl = (0xFF00 & dv) + hl;
		else
			hl = (hl << 8) + (0xFF & dv);
		float cl = (float)hl/(float)0xFFFF;
		if (invert)
		{
			return (max - (max-min)*cl);
		}
		else
		{
			return (min + (max-min)*cl);
		}
	}
	
	/**
	 * Maps full color names to their mix keys; any other key is returned unchanged.
	 */
	public static String convertColorMixKey(String k)
	{
		if (k.equals("Red"))
			return "mixRd";
		else if (k.equals("Green"))
			return "mixGn";
		else if (k.equals("Blue"))
			return "mixBl";
		else if (k.equals("White"))
			return "mixWh";
		else if (k.equals("Cyan"))
			return "mixCy";
		else if (k.equals("Magenta"))
			return "mixMg";
		else if (k.equals("Yellow"))
			return "mixYl";
		else if (k.equals("Amber"))
			return "mixAm";
		else if (k.equals("Indigo"))
			return "mixIn";
		else if (k.equals("RedOrange"))
			return "mixRo";
		else if (k.equals("WarmWhite"))
			return "mixWW";
		else if (k.equals("CoolWhite"))
			return "mixCW";
		else if (k.equals("Lime"))
			return "mixLm";
		return k;
	}
}
