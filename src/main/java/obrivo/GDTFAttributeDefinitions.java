/*
 * Builds up to three parts of an attribute definitions node: activation groups, feature groups and
 * the attribute list. Each part is parsed only if its child node exists, and otherwise its field
 * stays null.
 */
package obrivo;

import ALVIDOR.XMLObject;

/**
 * configuration of attributes
 */
public class GDTFAttributeDefinitions {

	public GDTFActivationGroups activationGroups;
	public GDTFFeatureGroups featureGroups;
	public GDTFAttributeList attributes;
	
	public GDTFAttributeDefinitions(XMLObject xr) {
		XMLObject xo = xr.oneChildWithIdent("ActivationGroups");
		if (xo!=null) activationGroups = new GDTFActivationGroups(xo);
		xo = xr.oneChildWithIdent("FeatureGroups");
		if (xo!=null) featureGroups = new GDTFFeatureGroups(xo);
		xo = xr.oneChildWithIdent("Attributes");
		if (xo!=null) attributes = new GDTFAttributeList(xo);
	}
	
}
