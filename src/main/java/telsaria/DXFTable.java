/*
 * Models one DXF symbol table as an ordered list of objects: the table's own code 100 and code 70
 * pairs, followed by the entries created while a file is read. addObject starts a new entry at
 * each code 2 value and sends later pairs to it. On output, the code 70 pair is set to the entry
 * count, and each entry is written after a 0 line and the table name.
 */
package telsaria;

import java.util.Enumeration;

import jlx.CTStringUtil;

public class DXFTable extends DXFAcDbEntity implements DXFObject {

	/**
	 * This is the entry that receives pairs. It is null until the first code 2 value, so pairs
	 * that arrive before it are dropped.
	 */
	DXFTableEntry _current;

	public DXFTable(String name) {
		super(name,0);
		addDXFPairObjectWithCode(100,"AcDbSymbolTable");
		// The count is left empty here; appendInnerDXFToStringBuffer fills it in at write time.
		addDXFPairObjectWithCode(70,"");
	}

	public DXFTable(String name,int handle) {
		super(name,handle);
		addDXFPairObjectWithCode(100,"AcDbSymbolTable");
		addDXFPairObjectWithCode(70,"");
	}

	public void addObject(String value,int code) {
		if (code==2) {
			_current = new DXFTableEntry(value);
			this.objects().addElement(_current);
			return;
		}
		if (_current!=null) _current.addObject(value, code);
	}

	public void addDXFPairObjectWithCode(int c,String v) {
		DXFPair np = new DXFPair(c,v);
		this.objects().add(np);
	}

	public String valueForEntry(String name,int code) {
		Enumeration<DXFObject> en = objects().elements();
		DXFTableEntry te = null;
		while (en.hasMoreElements()) {
			// The table's own code 100 or 70 pairs are not entries, so they are skipped.
			Object o = en.nextElement();
			if (!(o instanceof DXFTableEntry)) continue;
			DXFTableEntry c = (DXFTableEntry) o;
			// Names match without regard to case and the first match wins, so a later entry with
			// the same name is never returned.
			if ( c.name().compareToIgnoreCase(name)==0) {
				te = c;
				break;
			}
		}
		if (te!=null) {
			return te.valueForCode(code);
		}
		return null;
	}

	public void printObjects() {
		System.out.println("TABLE "+name());
		Enumeration<DXFObject> en = objects().elements();
		while (en.hasMoreElements()) {
			// As in valueForEntry, the pairs a constructor adds are not entries and are skipped.
			Object o = en.nextElement();
			if (!(o instanceof DXFTableEntry)) continue;
			DXFTableEntry cp = (DXFTableEntry) o;
			System.out.println("table element-> "+cp.getClass()+" handle "+CTStringUtil.int2hexStr(cp.handle()));
			cp.printObjects();
		}
		System.out.println("===");
	}

	public int numberOfTableEntries() {
		int tec=0;
		Enumeration<DXFObject> en = objects().elements();
		while (en.hasMoreElements()) {
			Object cp = en.nextElement();
			if (cp instanceof DXFTableEntry) tec++;
		}
		return tec;
	}

	public void appendInnerDXFToStringBuffer(StringBuffer sb) {
		// The count is taken before the loop because the code 70 pair comes before the entries and
		// must already hold the final value, for example 3 when there are three entries.
		int ntes = numberOfTableEntries();
		Enumeration<DXFObject> en = objects().elements();
		while (en.hasMoreElements()) {
			Object cp = en.nextElement();
			if (cp instanceof DXFTableEntry) {
				sb.append("0\n"+name()+"\n");
				((DXFTableEntry)cp).appendDXFStringToStringBuffer(sb);
			} else {
				if (cp instanceof DXFPair) {
					if (((DXFPair)cp).code()==70) ((DXFPair)cp).setValue(ntes);
					((DXFPair)cp).appendDXFStringToStringBuffer(sb);
				} else {
					System.out.println("DXF Error: not recognized table element "+cp.getClass());
				}
			}
		}
	}

	public void appendDXFStringToStringBuffer(StringBuffer sb) {
		sb.append("0\nTABLE\n2\n"+name()+"\n5\n"+handleHexString()+"\n");
		appendInnerDXFToStringBuffer(sb);
		sb.append("0\nENDTAB\n");
	}
	
}
