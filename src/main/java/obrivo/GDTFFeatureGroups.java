/*
 * Wraps every FeatureGroup child in a GDTFFeatureGroup, in document order. The vector always
 * exists, so a node without groups gives an empty list.
 */
package obrivo;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * configuration of feature groups
 */
public class GDTFFeatureGroups {

	public Vector<GDTFFeatureGroup> groups;

	public GDTFFeatureGroups(XMLObject xr) {
		groups = new Vector<GDTFFeatureGroup>();
		Vector<XMLObject> xarr = xr.allChildrenWithIdent("FeatureGroup");
		Enumeration<XMLObject> en = xarr.elements();
		while (en.hasMoreElements()) {
			XMLObject xo = en.nextElement();
			GDTFFeatureGroup fgrp = new GDTFFeatureGroup(xo);
			groups.add(fgrp);
		}
	}

}
