/*
 * Builds a count report of lights grouped by their key entries and keeps the rows in the document
 * key's entry order. reloadReport collects lights from the layers, counts each light's info string
 * for the report key under that light's key entry, sorts the items with this class's compare, may
 * add a heading row, then publishes the rows and notifies the table. Row moves do not touch the
 * report directly: they reorder the key, mark it changed and reload, so the new order comes from
 * re-sorting.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

public class LXSymbolCountReport extends LXLightCountReport implements Comparator<LXLightCountItem>
{
	private static final long serialVersionUID = 1L;

	public LXSymbolCountReport(XMLObject root,LXDocument doc)	{ super(root,doc); }
	
	public void addClassToXML(XMLObject r)		{ r.addChild("class","LXSymbolCountReport"); }
	
	public int compare(LXLightCountItem item1,LXLightCountItem item2)
	{
		// Both items are cast to LXSymbolCountItem, so only such items may be sorted; their order
		// follows the key's own entry index comparison.
		return document().key().compareEntryIndexes(((LXSymbolCountItem)item1).keyEntry(),((LXSymbolCountItem)item2).keyEntry());
	}

	public void reloadReport()
	{
		setItems(new LXLightCountItems());
		
		LXLayerManager lm = document().layers();
		Vector<LXLight> lv = new Vector<LXLight>();

		// With fixturesOnly the layers are asked for lights with the "hang" argument; otherwise
		// null is passed in its place.
		if (fixturesOnly()) lm.addLightsToVector(lv,false,"hang",false);
		else lm.addLightsToVector(lv,false,null,false);

		Enumeration<LXLight> en = lv.elements();
		
		while (en.hasMoreElements())
		{
			LXLight cl = en.nextElement();
			
			String ctstr = cl.infoForKey(key());
			
			if (shouldCountString(ctstr)) items().countKeyEntryString(cl.keyEntry(),ctstr);
		}
		
		// Sorting runs before headings are added, so the comparator never sees the heading row.
		Collections.sort(items().items(),this);
		
		if (addHeadings()) items().addRowOfHeadingsForReport(this);

		setRows(items().reportRows());
		fireTableDataChanged();
	}

	public boolean canAddDeleteColumn()	{ return true; }

	public LXReportColumn getColumnToAdd()
	{
		String choices[] = databaseManager().stringArrayForAddReportColumn(1);

		// choices[0] is read as the default, so the choice array must not be empty.
		Object selectedValue = JOptionPane.showInputDialog(null,"Choose Column to Add","Input",JOptionPane.INFORMATION_MESSAGE,null,choices,choices[0]);
			
		if (selectedValue != null)
		{
			// The chosen label is tried against three human-key tables in turn and the first
			// non-null key wins; a label none of them knows, or a cancelled dialog, gives null.
			String key = databaseManager().keyForLightInfoHumanKey((String)selectedValue);
			if (key == null) key = databaseManager().keyForKeyFieldHumanKey((String)selectedValue);
			if (key == null) key = databaseManager().keyForReportFieldHumanKey((String)selectedValue);
			
			if (key != null)
			{
				return new LXReportColumn(key,50,0);
			}
		}

		return null;
	}

	public boolean canMoveRow()				{ return true; }
	public boolean canMoveAnyRow()			{ return true; }

	public void moveRowUp(int row)
	{
		Vector<LXKeyEntry> v = document().key().entries();
		
		LXSymbolCountItem sci = (LXSymbolCountItem)items().items().elementAt(row);
		
		// The report row index can differ from the key index, because a heading row may come first
		// and only entries with counted lights have rows, so the key entry is looked up in the
		// key's list.
		int moveindex = v.indexOf(sci.keyEntry());

		// reloadReport re-sorts by key order, which is what makes the moved row appear in its new
		// place.
		document().key().moveUpEntryAtIndex(moveindex);
		document().keyHasChanged();
		reloadReport();
	}	
	public void moveRowDown(int row)
	{
		Vector<LXKeyEntry> v = document().key().entries();
		
		LXSymbolCountItem sci = (LXSymbolCountItem)items().items().elementAt(row);
		
		int moveindex = v.indexOf(sci.keyEntry());

		document().key().moveDownEntryAtIndex(moveindex);
		document().keyHasChanged();
		reloadReport();
	}
}
