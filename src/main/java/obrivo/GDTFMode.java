/*
 * Reads one DMX mode's name, geometry and channel list from XML, then can emit them as a "dchans"
 * element.
 */
package obrivo;

import ALVIDOR.XMLObject;

public class GDTFMode {
	public String name = null;
	public String geometry = null;
	public GDTFDMXChannels dmxchannels;

	public GDTFMode(XMLObject xr) {
		XMLObject xo;
		xo = xr.oneChildWithIdent("Name");
		if(xo!=null) {
			name = xo.getData();
		}
		xo = xr.oneChildWithIdent("Geometry");
		if(xo!=null) {
			geometry = xo.getData();
		}
		xo = xr.oneChildWithIdent("DMXChannels");
		if(xo!=null) {
			dmxchannels = new GDTFDMXChannels(xo);
		}
	}
	
	public XMLObject deviceChannelXML() {
		XMLObject root = new XMLObject("dchans");
		root.addAttributeChild("name", name);
		// Needs a DMXChannels child to have been present when the mode was built, since
		// dmxchannels is only set then.
		dmxchannels.addToDeviceChannelsXML(root);
		return root;
	}
}
