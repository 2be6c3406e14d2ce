/*
 * Parses one DMXChannel node, reading DMXBreak as an int, Offset as text and each LogicalChannel
 * child, and renders the result as a devicechan XML node. deviceChannelXML uses the basic form for
 * one logical channel and the composite form for more than one. The composite form runs the basic
 * form for the first logical channel, then adds the other channels' sets to the same dmxtable.
 */
package obrivo;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

import jlx.CTStringUtil;

/**
 * configuration of DMX channels
 */
public class GDTFDMXChannel {

	public int dmxBreak = 0;
	public String offset = null;
	public Vector<GDTFLogicalChannel> logicalChannels;
	
	public GDTFDMXChannel(XMLObject xr) {
		logicalChannels = new Vector<GDTFLogicalChannel>();
		
		XMLObject xo = xr.oneChildWithIdent("DMXBreak");
		if (xo!=null) dmxBreak = xo.getIntData();
		
		xo = xr.oneChildWithIdent("Offset");
		if (xo!=null) offset = xo.getData();
		
		Vector<XMLObject> xarr = xr.allChildrenWithIdent("LogicalChannel");
		Enumeration<XMLObject> en = xarr.elements();
		while (en.hasMoreElements()) {
			XMLObject xoa = en.nextElement();
			GDTFLogicalChannel lch = new GDTFLogicalChannel(xoa);
			logicalChannels.add(lch);
		}		
	}
	
	/**
	 * Returns -1 when there are no logical channels; GDTFDMXChannels matches colour subindices
	 * against this value.
	 */
	public int firstSubindex() {
		if (logicalChannels.size()>0) return logicalChannels.firstElement().subindex;
		return -1;
	}
	
	public XMLObject deviceChannelXML() {
        int deviceCount = logicalChannels.size();
        XMLObject root = new XMLObject("devicechan");
        if (deviceCount==1) {
        	addBasicDeviceChannelToXML(root);
        } else
        if (deviceCount>1) {
        	addCompositeDeviceChannelToXML(root);
        }
        return root;
	}
	
	public XMLObject addBasicDeviceChannelToXML(XMLObject root) {
        GDTFLogicalChannel lchan = logicalChannels.firstElement();
        if (lchan.subindex>=0) {
        	root.addChild("si",lchan.subindex);
        	root.addChild("key",GDTFSubindexList.keyForStandardSubindex(lchan.subindex));
        } else {
        	root.addChild("si",9999);
        	if (lchan.attribute!=null) {
        		root.addChild("key",lchan.attribute);
        	} else {
        		root.addChild("key","?");
        	}
        }
        // Offset is split on commas and the first part is written as os. Two parts, such as "1,2",
        // give bytes 2, and any other count gives bytes 1.
        Vector<String> offsets = CTStringUtil.substringsUsingSeperator(offset,",");
        int r = offsets.size();
        if (r>0) {
        	root.addChild("os",offsets.firstElement());
        	if (r==2) {
        		root.addChild("bytes","2");
        	} else {
            	root.addChild("bytes","1");
        	}
        }
        float m;
        m = XMLObject.safeParseFloat(lchan.function.physicalFrom);
	    if (m!=0.0f) {
	    	root.addChild("min",m);
	    } else {
	    	root.addChild("min",0.0f);
	    }
        m = XMLObject.safeParseFloat(lchan.function.physicalTo);
	    // max falls back to 100 when PhysicalTo is missing or parses to 1, so a 0 to 1 range is
	    // written as 0 to 100.
	    if (m!=1.0 && lchan.function.physicalTo!=null) {
	    	root.addChild("max",m);
	    } else {
	    	root.addChild("max",100.0f);
	    }
        // Returns the dmxtable made here, or null when this function has no sets, so the composite
        // form can keep adding rows to it.
        return lchan.function.addDMXTableXMLTo(root,null);
	}
		
	/**
	 * Only the first logical channel writes si, key, os, bytes, min and max. Later channels only
	 * add their sets, into the table from earlier channels or into a new table if none had sets
	 * yet.
	 */
	public void addCompositeDeviceChannelToXML(XMLObject root) {
		XMLObject dmxTableXML = null;
		boolean first=true;
		Enumeration<GDTFLogicalChannel> en = logicalChannels.elements();
		while (en.hasMoreElements()) {
			GDTFLogicalChannel lchan = en.nextElement();
			if (first) {
				dmxTableXML = addBasicDeviceChannelToXML(root);
				first = false;
			} else {
				dmxTableXML = lchan.function.addDMXTableXMLTo(root,dmxTableXML);
			}
		}
	}
	
}
