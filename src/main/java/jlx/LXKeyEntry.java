/*
 * Holds one key entry: a kind, a string-keyed dictionary of field values, a symbol and optional
 * device info, and converts all of it to and from XML. Values written through setObjectForKey pass
 * through unit conversions: amps@volts becomes watts, footcandles or lux at a distance become
 * candelas, and diameter@distance becomes a beam angle. A "sid" value reselects the symbol.
 * setSymbolID keeps the symbol, the custom flag and the dictionary's "sid" in step, so the
 * dictionary must be set before it runs. Rendering and SVG export use the symbol's group when one
 * exists, else a rotated path.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LXKeyEntry {

	LXKey _owner;
	LXKind _kind;
	Hashtable<String, Object> _dict;
	LXSymbol _symbol;
	boolean _custom = false;
	LXDeviceInfo _device = null;
	boolean _keepInKey = false;

	/**
	 * Sets the dictionary first because both setSymbolID and initDeviceInfo read or write it.
	 * Starts with symbol "1" from the symbol manager and creates device info only when the kind's
	 * dictionary has a "scroll" value.
	 */
	public LXKeyEntry(LXKind k) {
		_kind = k;
		setDictionary(k.keyDictionary());
		setSymbolID("1", null);
		initDeviceInfo();
	}

	/**
	 * Rebuilds an entry from XML in the shape xmlobject() writes. A missing or unknown kind falls
	 * back to "misc". Only keys already in the kind's key dictionary are read, and each goes
	 * through setObjectForKey so conversions and symbol lookup apply. A symbol under "custom" then
	 * overrides whatever "sid" selected.
	 */
	public LXKeyEntry(XMLObject x, LXDatabaseManager dbm) {
		// kind
		_kind = null;
		XMLObject xc = x.oneChildWithIdent("kind");
		if (xc != null) {
			_kind = dbm.kindForID(xc.getData());
		}
		if (_kind == null) {
			_kind = dbm.kindForID("misc");
		}
		// fields
		setDictionary(kind().keyDictionary());
		Enumeration<String> keys = dictionary().keys();
		while (keys.hasMoreElements()) {
			String ki = keys.nextElement();
			xc = x.oneChildWithIdent(ki);
			if (xc != null) {
				setObjectForKey(xc.getData(), ki);
			}
		}
		// symbol
		XMLObject xo = x.oneChildWithIdent("custom");
		xc = XMLObject.oneChildWithIdent(xo, "symbol");
		if (xc != null) {
			LXSymbol s = new LXSymbol(xc);
			String sid = s.ident();
			// A custom symbol without an ident is filed as "custom", so symbolID() still gets a
			// string.
			if (sid == null) {
				sid = "custom";
				s.setIdent(sid);
			}
			setSymbolID(sid, s);
			setHasCustomSymbol(true);
		}
		// fixture info
		xc = x.oneChildWithIdent("device");
		if (xc != null) {
			setDeviceInfo(new LXDeviceInfo(this, xc));
		}
		// keep
		xc = x.oneChildWithIdent("keep");
		if (xc != null) {
			setKeepInKey(xc.getBooleanData());
		}
	}

	/**
	 * Each dictionary value is cast to String, so the dictionary must hold only strings here. The
	 * custom symbol is nested under a "custom" child, matching the reader in the XML constructor.
	 * "keep" is written only when true because the reader leaves it false when absent.
	 */
	public XMLObject xmlobject() {
		// _dict & kind
		XMLObject root = new XMLObject("kentry");
		XMLObject child = root.addChild("kind", kind().key());
		Enumeration<String> keys = dictionary().keys();
		while (keys.hasMoreElements()) {
			String ki = keys.nextElement();
			child = root.addChild(ki, (String)objectForKey(ki));
		}
		// symbol
		if (hasCustomSymbol()) {
			child = root.addChild("custom");
			child.adoptChild(symbol().xmlobject());
		}
		// device information
		if (deviceInfo() != null) {
			root.adoptChild(deviceInfo().xmlobject());
		}
		// keep
		if (keepInKey()) {
			root.addChild("keep", true);
		}
		return root;
	}

	/**
	 * Copies into a fresh Hashtable so the two entries do not share one table, and resolves the
	 * kind by key through the given database manager. Copying "sid" through setObjectForKey
	 * already picks a symbol, but the step after replaces it. A custom symbol object is reused as
	 * is, while a standard one is looked up again by id.
	 */
	public void setWithKeyEntryAndDatabase(LXKeyEntry ke, LXDatabaseManager dbm) {
		// kind
		_kind = dbm.kindForID(ke.kind().key());
		// _dict
		setDictionary(new Hashtable<String, Object>());
		Enumeration<String> en = ke.dictionary().keys();
		while (en.hasMoreElements()) {
			String key = en.nextElement();
			setObjectForKey(ke.objectForKey(key), key);
		}
		// symbol
		String s = ke.symbolID();
		if (ke.hasCustomSymbol()) {
			setSymbolID(s, ke.symbol());
		}
		else {
			setSymbolID(s, null);
		}
		// device
		LXDeviceInfo di = ke.deviceInfo();
		if (di != null) {
			// The clone must be re-owned, or its owner would still be the source entry.
			setDeviceInfo((LXDeviceInfo)di.clone());
			deviceInfo().setOwner(this);
		}
		// keep
		setKeepInKey(ke.keepInKey());
	}

	public String toString() {
		return labelText(false);
	}

	public LXKey owner() { return _owner; }	// LXKey
	public void setOwner(LXKey ko) { _owner = ko; }
	/**
	 * Fails unless setOwner was called first.
	 */
	public LXDatabaseManager databaseManager() { return owner().databaseManager(); }
	public LXKind kind() { return _kind; }
	public void setKind(LXKind k) { _kind = k; }
	public boolean keepInKey() { return _keepInKey; }
	public void setKeepInKey(boolean k) { _keepInKey = k; }
	public Hashtable<String, Object> dictionary() { return _dict; }
	public void setDictionary(Hashtable<String, Object> d) { _dict = d; }
	public LXSymbol symbol() { return _symbol; }
	public void setSymbol(LXSymbol s) { _symbol = s; }
	public boolean hasCustomSymbol() { return _custom; }
	public void setHasCustomSymbol(boolean c) { _custom = c; }

	/**
	 * When the symbol has a group for this container, places the group at the location with the
	 * rotation in degrees. Otherwise it builds a path turned by rotation-90 in radians, so a
	 * rotation of 90 gives 0 radians. The return is Object because either kind of result can come
	 * back.
	 */
	public Object getSectionDrawingRefForSymbol(Point2D.Float location, float rotation, LXShapeContainer c) {
		LXGroup g = symbol().group(c);
		if (g != null) {
			Object result = symbol().group(location, rotation, c);
			return result;
		}
		else {
			Object result = symbol().pathAtPointWithRotation(location,
				(Math.toRadians(rotation-90)));
			return result;
		}
	}

	public LXDeviceInfo deviceInfo() { return _device; }
	public void setDeviceInfo(LXDeviceInfo dinf) { _device = dinf; }

	/**
	 * Device info is created only for entries with a "scroll" field.
	 */
	public void initDeviceInfo() {
		// create appropriate device if they have color scrolls
		String dtable = (String)objectForKey("scroll");
		if (dtable != null) {
			setDeviceInfo(new LXDeviceInfo(this));
		}
	}

	/**
	 * Both subindex calls do nothing when there is no device info.
	 */
	public void checkSubindexes() {
		if (_device != null) {
			_device.checkSubindexes();
		}
	}

	public void markSubindexes() {
		if (_device != null) {
			_device.markSubindexes();
		}
	}

	public String symbolID() { return (String)dictionary().get("sid"); }
	/**
	 * A non-null cs marks the entry custom. Otherwise the symbol is looked up by id and the custom
	 * flag is cleared. Hashtable rejects null, so a null sid throws NullPointerException.
	 */
	public void setSymbolID(String sid, LXSymbol cs) {
		dictionary().put("sid", sid);
		if (cs != null) {
			setSymbol(cs);
			setHasCustomSymbol(true);
		}
		else {
			setSymbol(LXSymbolManager.symbolForID(sid));
			setHasCustomSymbol(false);
		}
	}


	/*
	watts
	*/
	public void setWattsForKey(Object obj, String key) {
		// convert amperage * voltage to watts
		if (obj instanceof String) {
			String value = (String)obj;
			int ai = value.indexOf("@");
			if (ai > 0) {
				String ampstr = CTStringUtil.substringBeforeSeperator(value, "@");
				String voltstr = CTStringUtil.substringAfterSeperator(value, "@");
				// strip trailing units if present
				if (ampstr.endsWith("a")) ampstr = ampstr.substring(0, ampstr.length()-1);
				if (voltstr.endsWith("v")) voltstr = voltstr.substring(0, voltstr.length()-1);
				int watts = (int)( XMLObject.safeParseFloat(ampstr)	* XMLObject.safeParseFloat(voltstr) );
				dictionary().put(key, Integer.toString(watts));
				return;
			}
		}
		// best option: store regular value
		dictionary().put(key, obj);
	}

	/**
	 * Candelas are d*d*i, truncated to an int, so 50 at a distance of 10 stores "5000".
	 */
	public void setIlluminationDistanceForKey(String istr, String dstr, String key) {
		float i = XMLObject.safeParseFloat(istr);
		float d = LXDocumentWorldSpace.floatWithAnnotatedString(dstr, false);
		int cd = (int)(d * d * i);
		dictionary().put(key, Integer.toString(cd));
	}

	/**
	 * "fc@" is checked before "lux@", and both feed the same formula with no conversion between
	 * footcandles and lux.
	 */
	public void setCandelaForKey(Object obj, String key) {
		// convert footcandle * distance^2 to candelas
		if (obj instanceof String) {
			String value = (String)obj;
			int fci = value.indexOf("fc@");
			if (fci > 0) {
				setIlluminationDistanceForKey(CTStringUtil.substringBeforeSeperator(value, "fc@"),
					CTStringUtil.substringAfterSeperator(value, "fc@"), key);
				return;
			}
			fci = value.indexOf("lux@");
			if (fci > 0) {
				setIlluminationDistanceForKey(CTStringUtil.substringBeforeSeperator(value, "lux@"),
					CTStringUtil.substringAfterSeperator(value, "lux@"), key);
				return;
			}
		}
		// best option: store regular value
		dictionary().put(key, obj);
	}

	/**
	 * The full cone angle is 2*atan(dia/(2*dist)) in degrees, rounded to two decimals. "10@10"
	 * gives 2*26.565 = 53.13, stored as "53.13". Both sides are parsed by the same function, so
	 * matching units cancel.
	 */
	public void setAngleForKey(Object obj, String key) {
		// convert diameter@distance to theta
		if (obj instanceof String) {
			String value = (String)obj;
			int ai = value.indexOf("@");
			if (ai > 0) {
				float dia = LXDocumentWorldSpace.floatWithAnnotatedString(
					CTStringUtil.substringBeforeSeperator(value, "@"), false);
				float dist = LXDocumentWorldSpace.floatWithAnnotatedString(
					CTStringUtil.substringAfterSeperator(value, "@"), false);
				float theta = (float) Math.toDegrees(2*Math.atan(dia/(2*dist)));
				theta = (float) Math.round(100 * theta);
				dictionary().put(key, Float.toString(theta/100));
				return;
			}
		}
		// best option: store regular value
		dictionary().put(key, obj);
	}

	public Object objectForKey(String k) {
		return dictionary().get(k);
		}
	/**
	 * "sid" stores the id and picks the symbol, treated as custom when the symbol manager has a
	 * custom symbol for it. "lamp" also sets "watts" from the lamp manager and then falls through
	 * to store the lamp name. The candela, beam-angle and watts keys go through their converters
	 * and return early.
	 */
	public void setObjectForKey(Object ob, String k) {
		// handle special key events
		// symbol
		if (k.equals("sid")) {
			String sid = (String)ob;
			setSymbolID(sid, LXSymbolManager.customSymbolForID(sid));
			return;
			}
		// watts
		if (k.equals("lamp")) {
			String ws = LXLampManager.wattStringForLamp((String)ob);
			if (ws != null) {
				// Stored directly, bypassing setWattsForKey.
				dictionary().put("watts", ws);
				}
			}
		if (k.equals("cd")) { setCandelaForKey(ob, k); return;}
		if (k.equals("cd_t")) { setCandelaForKey(ob, k); return;}
		if (k.equals("cd_w")) { setCandelaForKey(ob, k); return;}
		if (k.equals("beam")) { setAngleForKey(ob, k); return;}
		if (k.equals("abm")) { setAngleForKey(ob, k); return;}
		if (k.equals("bm_x")) { setAngleForKey(ob, k); return;}
		if (k.equals("abm_x")) { setAngleForKey(ob, k); return;}
		if (k.equals("bm_y")) { setAngleForKey(ob, k); return;}
		if (k.equals("abm_y")) { setAngleForKey(ob, k); return;}
		if (k.equals("bm_w")) { setAngleForKey(ob, k); return;}
		if (k.equals("abm_w")) { setAngleForKey(ob, k); return;}
		if (k.equals("bm_t")) { setAngleForKey(ob, k); return;}
		if (k.equals("abm_t")) { setAngleForKey(ob, k); return;}
		if (k.equals("watts")) { setWattsForKey(ob, k); return;}
		// generic event
		if (k.equals("mixtype")) {
				// Keeps the device's colour mix type in step with the stored "mixtype".
				if (deviceInfo() != null) deviceInfo().deviceChannels.colorMixType = (String)ob;
				}
			dictionary().put(k, ob);
			}

	/**
	 * A null key returns false instead of reaching Hashtable.get, which would throw on null.
	 */
	public boolean hasKey(String k) {
		if (k != null) {
			return(dictionary().get(k) != null);
			}
		else return false;
		}

	/**
	 * Whether a light field applies depends on both the kind and the entry's current "mixtype".
	 */
	public boolean hasLightInfoKey(String k) {
		if (kind() != null) {
			return( kind().hasLightField(k, (String) objectForKey("mixtype")) );
		 }
		 else return false;
		}

	public String keyID() { return (String)objectForKey("id"); }

	public String labelText(boolean multiple) {
		// A missing name or fname shows as "null" through string concatenation.
		String klabel = objectForKey("name") + " / " + objectForKey("fname");
		if (multiple) klabel = klabel + "...";
		return klabel;
	}

	/**
	 * The three beam tests check fixed kind keys, and kinds outside those pairs answer false to
	 * all three.
	 */
	public boolean beamIsFixed() {
		if ((kind().key().equals("ers")) ||
			(kind().key().equals("fl"))) {
			return true;
			}
		return false;
		}

	public boolean beamIsOval() {
		if ((kind().key().equals("par")) ||
			(kind().key().equals("strip"))) {
			return true;
			}
		return false;
		}

	public boolean beamIsVariable() {
		if ((kind().key().equals("zers")) ||
			(kind().key().equals("fres"))) {
			return true;
			}
		return false;
		}

	public boolean isStrip() { return kind().isStrip(); }
	public boolean isSoftEdged() { return kind().isSoftEdged(); }
	public boolean isFocusPoint() { return kind().isFocusPoint(); }
	public boolean isMisc() { return kind().isMisc(); }

	/**
	 * An entry counts as a scroller only when its device has exactly one channel and that
	 * channel's key is "color".
	 */
	public boolean isScroller() {
		LXDeviceInfo di = deviceInfo();
		if (di != null) {
			if ((di.deviceChannels().numberOfChannels() == 1)
				&& (di.deviceChannelAtIndex(0).key().equals("color"))) {
				return true;
				}
			}
		return false;
	}

	public Vector<String> lightInfoFields() {
		return kind().lightInfoFields((String) objectForKey("mixtype"));
	}

	public boolean hasLightField(String kf) {
		return kind().hasLightField(kf, (String) objectForKey("mixtype"));
		}

	public boolean hasKeyField(String kf) { return kind().hasKeyField(kf); }


	/* SVG */
	public void exportSymbolSVG(File sfile, LXShapeContainer c) {
		LXSymbol symbol = symbol();
		float scale = 4.0f;	// export is at 4 * actual size
		float rotation = 180.0f;
		LXGroup g = symbol.group(new Point2D.Float(0f, 0f), rotation, c);
		if (g != null) {
			XMLObject svgxml = LXSVG.svgSymbolFromGroup(g, scale, symbol.ident());
			svgxml.writeXML(sfile, null);
		} else {
			double theta = Math.toRadians(rotation-90);
			GeneralPath path = symbol.pathAtPointWithRotationAndScale(
				new Point2D.Float(0f, 0f), theta, scale);
			XMLObject svgxml = LXSVG.svgSymbolFromPath(path, symbol.ident());
			svgxml.writeXML(sfile, null);
		}
	}

	/**
	 * Repeats the export's scale, rotation and branch choice so the size reported matches the
	 * exported drawing. The group is first passed through LXSVG.prepareGroup at that scale before
	 * measuring.
	 */
	public Dimension sizeForSVG(LXShapeContainer c) {
		LXSymbol symbol = symbol();
		float scale = 4.0f;	// export is at 4 * actual size
		float rotation = 180.0f;
		Dimension rd = new Dimension();
		LXGroup g = symbol.group(new Point2D.Float(0f, 0f), rotation, c);
		if (g != null) {
			LXGroup group = LXSVG.prepareGroup(g, scale);
			Rectangle gr = group.bounds();
			rd.setSize(gr.getWidth(), gr.getHeight());
		} else {
			double theta = Math.toRadians(rotation-90);
			GeneralPath path = symbol.pathAtPointWithRotationAndScale(
				new Point2D.Float(0f, 0f), theta, scale);
			Rectangle br = path.getBounds();
			rd.setSize(br.getWidth(), br.getHeight());
		}
		return rd;
	}


}
