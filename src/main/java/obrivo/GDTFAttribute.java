/*
 * Copies seven optional children of one Attribute node into public string fields: Name, Pretty,
 * ActivationGroup, Feature, MainAttribute, PhysicalUnit and Color. A field stays null when its
 * child is absent, so callers must check for null. Every value is kept as raw text and is not
 * parsed.
 */
package obrivo;

import ALVIDOR.XMLObject;

/**
 * configuration attributes
 */
public class GDTFAttribute {

	public String name = null;
	public String pretty = null;
	public String activationGroup = null;
	public String feature = null;
	public String mainAttribute = null;
	public String physicalUnit = null;
	public String color = null;
	
	public GDTFAttribute(XMLObject xr) {
		XMLObject xo = xr.oneChildWithIdent("Name");
		if (xo!=null) name = xo.getData();
		xo = xr.oneChildWithIdent("Pretty");
		if (xo!=null) pretty = xo.getData();
		xo = xr.oneChildWithIdent("ActivationGroup");
		if (xo!=null) activationGroup = xo.getData();
		xo = xr.oneChildWithIdent("Feature");
		if (xo!=null) feature = xo.getData();
		xo = xr.oneChildWithIdent("MainAttribute");
		if (xo!=null) mainAttribute = xo.getData();
		xo = xr.oneChildWithIdent("PhysicalUnit");
		if (xo!=null) physicalUnit = xo.getData();
		xo = xr.oneChildWithIdent("Color");
		if (xo!=null) color = xo.getData();
	}

}
