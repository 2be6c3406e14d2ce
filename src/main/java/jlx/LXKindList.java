/*
 * A property field collection whose entries are built as LXKind objects from XML, with a lookup
 * that returns a kind's blank key-field table.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Hashtable;

public class LXKindList extends LXPropertyFields {
	
	LXKindList(XMLObject x) {
		super(x);
	}
	public LXPropertyField propertyFieldWithXMLObject(XMLObject x) {
		return new LXKind(x);
	}
	/**
	 * Returns null when no field matches k. A match must be an LXKind for the cast.
	 */
	public Hashtable<String, Object> keyDictionaryForKind(String k) {
		LXKind f = (LXKind) fieldForKey(k);
		if (f != null) {
			return f.keyDictionary();
		}
		return null;
	}
	
}
