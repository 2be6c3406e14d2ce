package jlx;

import java.util.Hashtable;

/**
	LXBasicReportRow is a basic report row implementation specifically used for LXReports.
	It simply stores its values in a hash table by key.
*/
public class LXBasicReportRow implements LXReportRow
{

	/**
	 * Hashtable rejects null keys and values, so storing null throws NullPointerException.
	 */
	Hashtable<String,String> _hash;						// the hash table of info for infoForKey
	boolean _border;									// whether to show a border above this element or just text
	
	public LXBasicReportRow()
		{
		_hash = new Hashtable<String,String>();
		_border = false;
		}

	/**
		Creates a report row holding one value at one key.
	*/
	static public LXBasicReportRow basicReportRowWithValueForKey(String value,String key)
		{
		// Note the argument order: value first, then key.
		LXBasicReportRow rbrr = new LXBasicReportRow();
		rbrr.setInfoForKey(value,key);
		return(rbrr);
		}


	/**
	 * Delegates, so overriding reportInfoForKey changes both lookups.
	 */
	public String infoForKey(String key)
		{ return(reportInfoForKey(key)); }

	/** Return null if no report value exists for this key. Returns the hash table value. */
	public String reportInfoForKey(String key)
		{ return(_hash.get(key)); }


	/** Determines whether a cell for key can be edited. Default is no. */
	public boolean canEditCellForKey(String key)
		{ return(false); }


	/** Must be overriden from subclass to force a change in value for keyPath.  */
	public void setReportValueForKey(String value,String key)
		{ }


	/**
		Stores value in the hash under key.
	*/
	public void setInfoForKey(String value,String key)
		{
		// Replaces any earlier value under the same key.
		_hash.put(key,value);
		}


	/** Accessors */
	public boolean hasBorder() { return(_border); }
	public void setHasBorder(boolean border) { _border = border; }

}
