/*
 * Gathers every DMXMode child into GDTFMode objects and can emit them all under one "profiles"
 * element.
 */
package obrivo;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

public class GDTFModes {


	public Vector<GDTFMode> modes = new Vector<GDTFMode>();

	public GDTFModes(XMLObject xr) {
		// Modes keep the document order of the DMXMode elements, and an element without any gives
		// an empty list.
		Vector<XMLObject> xarr = xr.allChildrenWithIdent("DMXMode");
		Enumeration<XMLObject> en = xarr.elements();
		while(en.hasMoreElements()) {
			XMLObject xo = en.nextElement();
			GDTFMode xm = new GDTFMode(xo);
			modes.add(xm);
		}
	}
	
	public XMLObject deviceProfilesXML() {
		XMLObject root = new XMLObject("profiles");
		Enumeration<GDTFMode> en = modes.elements();
		while(en.hasMoreElements()) {
			GDTFMode mode = en.nextElement();
			// One "dchans" child is added per mode, in the same order as the list.
			root.adoptChild(mode.deviceChannelXML());
		}
		return root;
	}

}
