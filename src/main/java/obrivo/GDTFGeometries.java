package obrivo;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * configuration of geometries
 */
public class GDTFGeometries {

	/**
	 * This field is never set by the constructor, so it stays null.
	 */
	public Vector<Object> geometries;

	public GDTFGeometries(XMLObject xr) {	
		java.util.Vector<XMLObject> xarr = xr.allChildrenWithIdent("Geometry");
		Enumeration<XMLObject> en = xarr.elements();
		while (en.hasMoreElements()) {
			// geometry entries are skipped, not parsed
			en.nextElement();
		}
	}

}
