/*
 * Wraps every Attribute child in a GDTFAttribute, keeping document order. The vector is always
 * created, so a node with no Attribute children gives an empty list rather than null.
 */
package obrivo;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * configuration of attribute lists
 */
public class GDTFAttributeList {

	public Vector<GDTFAttribute> attributes;
	
	public GDTFAttributeList(XMLObject xr) {
		attributes = new Vector<GDTFAttribute>();
		java.util.Vector<XMLObject> xarr = xr.allChildrenWithIdent("Attribute");
		Enumeration<XMLObject> en = xarr.elements();
		while (en.hasMoreElements()) {
			XMLObject xo = en.nextElement();
			GDTFAttribute attr = new GDTFAttribute(xo);
			attributes.add(attr);
		}		
	}
	
}
