/*
 * Keeps every DMXChannel of a mode and writes them into a device channels XML node. It first adds
 * a mixtype attribute, found from which colour subindices are present, then one devicechan child
 * per channel in document order. A channel counts as present only through the subindex of its
 * first logical channel.
 */
package obrivo;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * configuration of DMX channels
 */
public class GDTFDMXChannels {

	public Vector<GDTFDMXChannel> channels;
	
	public GDTFDMXChannels(XMLObject xr) {
		channels = new Vector<GDTFDMXChannel>();
		Vector<XMLObject> xarr = xr.allChildrenWithIdent("DMXChannel");
		Enumeration<XMLObject> en = xarr.elements();
		while (en.hasMoreElements()) {
			XMLObject xoa = en.nextElement();
			GDTFDMXChannel ch = new GDTFDMXChannel(xoa);
			channels.add(ch);
		}
	}

	/**
	 * Scans all channels and returns true on the first whose firstSubindex equals the given value.
	 */
	public boolean hasChannelForSubindex(int subindex) {
		Enumeration<GDTFDMXChannel> en = channels.elements();
		while (en.hasMoreElements()) {
			GDTFDMXChannel channel = en.nextElement();
			if (channel.firstSubindex()==subindex) return true;
		}
		return false;
	}
	
	public void addStringToStringBuffer(String cstr,StringBuffer ms,int subindex) {
		if (hasChannelForSubindex(subindex)) ms.append(cstr);
	}
	
	//x, y, h, s, c, m, y, r, g, b, o, a, i, w, ww/cw, l, +uv
	public String mixTypeString() {
        // Letters are appended in fixed subindex order from 16 to 33. For example, channels with
        // subindices 23, 24 and 25 give "rgb", which no rule below maps, so it is returned as is.
        StringBuffer ms = new StringBuffer();
        //16..33
        addStringToStringBuffer("x",ms,16);
        addStringToStringBuffer("y",ms,17);
        addStringToStringBuffer("h",ms,18);
        addStringToStringBuffer("s",ms,19);
        addStringToStringBuffer("c",ms,20);
        addStringToStringBuffer("m",ms,21);
        addStringToStringBuffer("y",ms,22);
        addStringToStringBuffer("r",ms,23);
        addStringToStringBuffer("g",ms,24);
        addStringToStringBuffer("b",ms,25);
        addStringToStringBuffer("o",ms,26);
        addStringToStringBuffer("a",ms,27);
        addStringToStringBuffer("i",ms,28);
        addStringToStringBuffer("w",ms,29);
        addStringToStringBuffer("ww",ms,30);
        addStringToStringBuffer("cw",ms,31);
        addStringToStringBuffer("l",ms,32);
        addStringToStringBuffer("+uv",ms,33);
        
        String rstr = ms.toString();
        // Prefix rules are checked first, so subindices 16 and 17 give "cie_xy" whatever else is
        // present. Exact matches then rename some fixed sets; for example, subindices 23, 24, 25,
        // 27, 28 and 29 spell "rgbaiw", which becomes "rgbawv".
        if (rstr.startsWith("xy")) return "cie_xy";
        if (rstr.startsWith("hs")) return "hsi";
        if (rstr.startsWith("cmy")) return "cmy";
        if (rstr.equals("crgboai")) return "7led";
        if (rstr.equals("crgbaiw")) return "7led+";
        if (rstr.equals("crgbail")) return "7led2";
        if (rstr.equals("rgbaiw")) return "rgbawv";
 return rstr;
	}
	
	public void addToDeviceChannelsXML(XMLObject root) {
		root.addAttributeChild("mixtype",mixTypeString());
		Enumeration<GDTFDMXChannel> en = channels.elements();
		while (en.hasMoreElements()) {
			GDTFDMXChannel channel = en.nextElement();
			root.adoptChild(channel.deviceChannelXML());
		}
	}
	
}
