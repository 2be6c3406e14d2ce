package jlx;

/*
 * 	classes which implement LXReportRow
 * 	can be used as the row object in an LXReport/table model
 */
public interface LXReportRow 
{
	public String infoForKey(String key);// colkey
	public String reportInfoForKey(String key);
	public boolean canEditCellForKey(String key);
	public void setReportValueForKey(String key, String svalue);
}
