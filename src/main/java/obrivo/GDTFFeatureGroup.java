/*
 * Reads a feature group's Name and Pretty text and collects the text of every Name under the
 * Feature child returned by oneChildWithIdent. Only that one Feature child is read, and features
 * stays empty when it is absent.
 */
package obrivo;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * configuration of feature groups
 */
public class GDTFFeatureGroup {

	public String name = null;
	public String pretty = null;	
	public Vector<String> features;

	public GDTFFeatureGroup(XMLObject xr) {
		features = new Vector<String>();
		XMLObject xo;
		xo = xr.oneChildWithIdent("Name");
		if (xo!=null) name = xo.getData();
		xo = xr.oneChildWithIdent("Pretty");
		if (xo!=null) pretty = xo.getData();
		xo = xr.oneChildWithIdent("Feature");
		if (xo!=null) {
			Vector<XMLObject> xarr = xo.allChildrenWithIdent("Name");
			Enumeration<XMLObject> en = xarr.elements();
			while (en.hasMoreElements()) {
				XMLObject xoa = en.nextElement();
				features.add(xoa.getData());
			}
		}
	}

}
