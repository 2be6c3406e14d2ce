/*
 * Reads the TABLES section of a DXF file pair by pair. It creates one DXFTable per TABLE to ENDTAB
 * block and passes the pairs inside that block to it. A lookup finds a table by name without
 * regard to case, then an entry and a code inside it.
 */
package telsaria;

import java.util.Enumeration;

public class DXFTables extends DXFSection {

	DXFTable _current;
	boolean should_add_table = false;

	public DXFTables(String name) {
		super(name);
	}

	public void addObject(String value,int code) {

		// TABLE only sets the flag, and the table is created at the next code 2, whose value is
		// its name. After ENDTAB, pairs are ignored until the next table starts.
		if (code==0) {
			if (value.equals("TABLE")) should_add_table=true;
			else if (value.equals("ENDTAB")) _current = null;
			return;
		}

		if (should_add_table && code==2) {
			_current = new DXFTable(value);
			this.objects().addElement(_current);
			should_add_table = false;
			return;
		}
		
		if (_current!=null) _current.addObject(value, code);

	}

	public String valueForTableEntryAndCode(String table,String name,int code) {
		Enumeration<DXFObject> en = objects().elements();
		while (en.hasMoreElements()) {
			DXFTable c = (DXFTable) en.nextElement();
			if (table.compareToIgnoreCase(c.name())==0) {
				return c.valueForEntry(name, code);
			}
		}
		return null;
	}

	public void printObjects() {
		System.out.println("TABLES "+name());
		Enumeration<DXFObject> en = objects().elements();
		while (en.hasMoreElements()) {

			DXFTable c = (DXFTable) en.nextElement();
			System.out.println("table class-> "+c.getClass());
			c.printObjects();
		}
	}

}
