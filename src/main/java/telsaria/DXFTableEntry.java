/*
 * One entry of a DXF symbol table, with a name, a handle and an owner handle, where the handle and
 * owner handle default to 0. On output it writes its handle as a code 5 pair and then its inner
 * pairs; the table writes the 0 line before it.
 */
package telsaria;

import java.util.Enumeration;

public class DXFTableEntry extends DXFAcDbEntity {

	int _ownerHandle;

	public DXFTableEntry(String name) {
		this(name,0,0);
	}

	public DXFTableEntry(String name,int handle,int owner) {
		super(name,handle);
		_ownerHandle = owner;
	}

	public void printObjects() {
		System.out.println("Entry "+name());
		Enumeration<DXFObject> en = objects().elements();
		while (en.hasMoreElements()) {
			DXFPair cp = (DXFPair) en.nextElement();
			System.out.println(""+cp.code()+" "+cp.value());
		}
		System.out.println("---");
	}

	public void appendDXFStringToStringBuffer(StringBuffer sb) {
		sb.append("5\n"+handleHexString()+"\n");
		appendInnerDXFToStringBuffer(sb);
	}


}
