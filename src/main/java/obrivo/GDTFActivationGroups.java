/*
 * Collects the Name text of each ActivationGroup child into groups, in document order. A group
 * without a Name child is skipped rather than stored as null.
 */
package obrivo;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * configuration of activation groups
 */
public class GDTFActivationGroups {

	public Vector<String> groups;
	
	public GDTFActivationGroups(XMLObject xr) {
		groups = new Vector<String>();
		java.util.Vector<XMLObject> xarr = xr.allChildrenWithIdent("ActivationGroup");
		Enumeration<XMLObject> en = xarr.elements();
		while (en.hasMoreElements()) {
			XMLObject xo = en.nextElement();
			XMLObject xoa = xo.oneChildWithIdent("Name");
			if (xoa!=null) {
				groups.add(xoa.getData());
			}
		}
	}

}
