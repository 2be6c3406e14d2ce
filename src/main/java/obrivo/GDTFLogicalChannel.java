/*
 * Reads one logical channel from parsed XML, taking its Attribute text and nested ChannelFunction;
 * absent children leave the matching defaults.
 */
package obrivo;

import ALVIDOR.XMLObject;

import jlx.CTStringUtil;

public class GDTFLogicalChannel {
	public int subindex = -1;
	public String attribute = null;
	public GDTFChannelFunction function;
	
	public GDTFLogicalChannel(XMLObject xr) {
		XMLObject xo;
		xo = xr.oneChildWithIdent("Attribute");
		if(xo!=null) {
			attribute = xo.getData();
			if(!CTStringUtil.isEmptyString(attribute)) {
				// Stays -1 when the attribute is empty or no shared provider is registered.
				subindex = GDTFSubindexList.subindexForGDTFAttributeName(attribute);
			}
		}
		xo = xr.oneChildWithIdent("ChannelFunction");
		if(xo!=null) {
			function = new GDTFChannelFunction(xo);
		}
	}
}
