/*
 * Reads a channel set's Name and DMXFrom as raw text; either field stays null when its child is
 * absent.
 */
package obrivo;

import ALVIDOR.XMLObject;

/**
 * configuration of channel sets
 */
public class GDTFChannelSet {

	public String name = null;
	public String dmxFrom = null;

	public GDTFChannelSet(XMLObject xr) {
		XMLObject xo = xr.oneChildWithIdent("Name");
		if (xo!=null) name = xo.getData();
		xo = xr.oneChildWithIdent("DMXFrom");
		if (xo!=null) dmxFrom = xo.getData();
	}

}
