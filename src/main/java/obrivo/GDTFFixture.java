/*
 * Loads a fixture description. fixtureWithGDTFFile takes description.xml out of the archive at a
 * path, and the constructor reads it into header strings, a children flag, attribute definitions
 * and DMX modes. Nothing is read unless the root is GDTF with a FixtureType child. In that case
 * the string fields keep their empty defaults, and thumbnail, refFT and the parsed sections stay
 * null.
 */
package obrivo;

import ALVIDOR.XMLObject;

/**
 * configuration of fixtures
 */
public class GDTFFixture {

	public String name = "";
	public String shortname = "";
	public String longname = "";
	public String manufacturer = "";
	public String fixtureDescription = "";
	public String fixtureTypeID = "";
	public String thumbnail = null;
	public String refFT = null;
	public boolean canHaveChildren = false;
	public GDTFAttributeDefinitions attributeDefinitions = null;
	public GDTFGeometries geometries = null;
	public GDTFModes dmxModes = null;

	public GDTFFixture(XMLObject root) {
		if (root.getIdent().equals("GDTF")) {
			XMLObject xr = root.oneChildWithIdent("FixtureType");
			if (xr!=null) {
				XMLObject xo = xr.oneChildWithIdent("Name");
				if (xo!=null) name = xo.getData();
				xo = xr.oneChildWithIdent("LongName");
				if (xo!=null) longname = xo.getData();
				xo = xr.oneChildWithIdent("ShortName");
				if (xo!=null) shortname = xo.getData();
				xo = xr.oneChildWithIdent("Manufacturer");
				if (xo!=null) manufacturer = xo.getData();
				xo = xr.oneChildWithIdent("Description");
				if (xo!=null) fixtureDescription = xo.getData();
				xo = xr.oneChildWithIdent("FixtureTypeID");
				if (xo!=null) fixtureTypeID = xo.getData();
				xo = xr.oneChildWithIdent("Thumbnail");
				if (xo!=null) thumbnail = xo.getData();
				xo = xr.oneChildWithIdent("RefFT");
				if (xo!=null) refFT = xo.getData();
				xo = xr.oneChildWithIdent("CanHaveChildren");
				// Only the text YES, in any letter case, sets the flag; any other value leaves it
				// false.
				if (xo!=null) canHaveChildren = xo.getData().equalsIgnoreCase("YES");
				xo = xr.oneChildWithIdent("AttributeDefinitions");
				if (xo!=null) {
					attributeDefinitions = new GDTFAttributeDefinitions(xo);
				}
				xo = xr.oneChildWithIdent("Geometries");
				xo = xr.oneChildWithIdent("DMXModes");
				if (xo!=null) {
					dmxModes = new GDTFModes(xo);
				}
			}
		}
	}

	/**
	 * Returns null whenever the zip helper does, which happens on a read error or when the archive
	 * has no description.xml.
	 */
	public static GDTFFixture fixtureWithGDTFFile(String path) {
		XMLObject xo = CTZipUtilities.rootWithContentsOfFileInZippedArchive("description.xml",path);
		if (xo!=null) {
			return new GDTFFixture(xo);
		}
		return null;
	}

}
