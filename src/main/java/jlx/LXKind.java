/*
 * Describes one kind of light as a property field that carries two lists of field ids: the key
 * fields that define the kind, and the info fields shown for a light of that kind. The lists are
 * read from the "keyfields" and "infofields" children of a pfield XML element and written back
 * under the same names by xmlobject. A colour mix type selects a fixed list of "mix" field ids
 * through mixFieldsForMixType. lightInfoFields(mixtype), hasLightField and
 * lightInfoDictionaryWithDictionary then swap the stored "mix" ids for that list. The capability
 * shortcuts at the end only test which key fields are present.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LXKind extends LXPropertyField {
	/**
	 * Ordered info field ids. A mix type can replace the entries that start with "mix".
	 */
	Vector<String> _lightInfoFields = new Vector<String>();
	/**
	 * Ordered key field ids. Capability checks and mix type inference search this list.
	 */
	Vector<String> _keyFields = new Vector<String>();
	
	public LXKind() {
		super();
	}
	
	public LXKind(XMLObject x) {
		super(x);
		// Each matching fid element adds its text in document order, so duplicates are kept.
		Vector<XMLObject> vx = x.query("<pfield><keyfields><fid>");
		XMLObject fx;
		int e, n = vx.size();
		
		for (e = 0; e < n; e++) {
			fx = vx.elementAt(e);
			keyFields().addElement(fx.getData());
		}
		vx = x.query("<pfield><infofields><fid>");
		n = vx.size();
		for (e = 0; e < n; e++) {
			fx = vx.elementAt(e);
			lightInfoFields().addElement(fx.getData());
		}
	}
	
	public XMLObject xmlobject() {
		XMLObject	root = super.xmlobject();
		XMLObject xo;
		
		Enumeration<String> en;
		String fid;
		
		// Key fields come before info fields, matching the order the XML constructor reads them
		// back.
		xo = root.addChild("keyfields");
		en = keyFields().elements();
		while (en.hasMoreElements()) {
			fid = en.nextElement();
			xo.addChild("fid",fid);
		}
		xo = root.addChild("infofields");
		en = lightInfoFields().elements();
		while (en.hasMoreElements()) {
			fid = en.nextElement();
			xo.addChild("fid",fid);
		}
		return root;
	}
	
	public Vector<String> lightInfoFields() {
		return _lightInfoFields;
	}
	
	public void setLightInfoFields(Vector<String> v) {
		_lightInfoFields = v;
	}
	
	/**
	 * If the mix type resolves to a field list, the result is a new vector: all stored ids that do
	 * not start with "mix", followed by the mix fields. For example, [name, mixCy, mixMg, mixYl]
	 * with "rgb" gives [name, mixRd, mixGn, mixBl]. Otherwise it returns the stored vector itself,
	 * so changing that result changes this kind.
	 */
	public Vector<String> lightInfoFields(String mixtype) {
		Vector<String> mta = mixFieldsForMixType(mixtype);
		if (mta != null) {
			String fid;
			Enumeration<String> en;
			Vector<String> rv = new Vector<String>();
			
			en = lightInfoFields().elements();
			while (en.hasMoreElements()) {
				fid = en.nextElement();
				if (! fid.startsWith("mix")) {
					rv.add(fid);
				}
			}
			en = mta.elements();
			while (en.hasMoreElements()) {
				fid = en.nextElement();
				rv.add(fid);
			}
			return rv;
		}
		return _lightInfoFields;
	}
	
	public Vector<String> keyFields() {
		return _keyFields;
	}
	
	public void setKeyFields(Vector<String> v) {
		_keyFields = v;
	}
	
	
	/**
	 * Builds a field-id-to-value table from d and fills in "" when d is null or lacks the id. The
	 * mix fields for the mix type are always added, even if they are not among the info fields.
	 */
	public Hashtable<String, String> lightInfoDictionaryWithDictionary(Hashtable<String, String> d, String mixtype, LXInfoPropertyFields fields) {
		Vector<String> mta = mixFieldsForMixType(mixtype);
		Hashtable<String, String> r = new Hashtable<String, String>();
		String fid, ob;
		int n = lightInfoFields().size();
		
		for (int i=0;i<n;i++) {
			fid = lightInfoFields().elementAt(i);
			// A stored "mix" id is skipped only when a mix type resolved, because the mix list
			// replaces it below.
			if (mta == null || (! fid.startsWith("mix") )) {
				if(d == null || (ob = d.get(fid)) == null) {
					ob = "";
				}
				
				// Ids starting with "user" are kept only for "user1" or when fields gives a
				// non-zero category. So fields is consulted only for those other user ids.
				if ((!fid.startsWith("user")) || fid.equals("user1") || (fields.categoryForKey(fid) != 0)) {
					r.put(fid,ob);
				}
			}
		}
		if (mta != null) {
			n = mta.size();
			for (int i=0;i<n;i++) {
				fid = mta.elementAt(i);
				if(d == null || (ob = d.get(fid)) == null) {
					ob = "";
				}
				r.put(fid,ob);
			}
		}
		return r;
	}
	
	/**
	 * Maps a mix type to a fresh list of mix field ids, so callers may change it. An unknown type
	 * gives null.
	 */
	public Vector<String> mixFieldsForMixType(String mixtype) {
		Vector<String> rv;
		String mixType = mixtype;
		
		// An empty type is inferred from this kind's key only when "mixtype" is one of its key
		// fields. If no key matches, mixType stays as passed and the result is null.
		if (CTStringUtil.isEmptyString(mixType)) {
			if (hasKeyField("mixtype") == false) {
				return null;
			} else if (key().equals("cmymvr")) {
				mixType = "cmy";
			} else if (key().equals("rgb")) {
				mixType = "rgb";
			} else if (key().equals("rgba")) {
				mixType = "rgba";
			} else if (key().equals("led7")) {
				// Both LED key variants map to the same constant.
				mixType = LXConstants.LXColorMixType7LED;
			} else if (key().equals("led7s")) {
				mixType = LXConstants.LXColorMixType7LED;
			} else if (key().equals("led7+")) {
				mixType = LXConstants.LXColorMixType7LEDPlus;
			}
			
		}
		if(mixType == null) {
			return null;
		} else if(mixType.equals("cmy")) {
			rv = new Vector<String>();
			rv.add("mixCy");
			rv.add("mixMg");
			rv.add("mixYl");
			return rv;
		} else if(mixType.equals("hsi")) {
			rv = new Vector<String>();
			rv.add("mixHue");
			rv.add("mixSat");
			return rv;
		} else if(mixType.equals("3led") || mixType.equals("rgb")) {
			rv = new Vector<String>();
			rv.add("mixRd");
			rv.add("mixGn");
			rv.add("mixBl");
			return rv;
		} else if(mixType.equals("7led")) {
			rv = new Vector<String>();
			rv.add("mixCy");
			rv.add("mixRd");
			rv.add("mixGn");
			rv.add("mixBl");
			rv.add("mixRo");
			rv.add("mixAm");
			rv.add("mixIn");
			return rv;
		} else if(mixType.equals("7led+")) {
			rv = new Vector<String>();
			rv.add("mixCy");
			rv.add("mixRd");
			rv.add("mixGn");
			rv.add("mixBl");
			rv.add("mixWh");
			rv.add("mixAm");
			rv.add("mixIn");
			return rv;
		} else if(mixType.equals("7led2")) {
			rv = new Vector<String>();
			rv.add("mixCy");
			rv.add("mixRd");
			rv.add("mixGn");
			rv.add("mixBl");
			rv.add("mixAm");
			rv.add("mixIn");
			rv.add("mixLm");
			return rv;
		} else if(mixType.equals("rgbl")) {
			rv = new Vector<String>();
			rv.add("mixRd");
			rv.add("mixGn");
			rv.add("mixBl");
			rv.add("mixLm");
			return rv;
		} else if(mixType.equals("rgbal")) {
			rv = new Vector<String>();
			rv.add("mixRd");
			rv.add("mixGn");
			rv.add("mixBl");
			rv.add("mixAm");
			rv.add("mixLm");
			return rv;
		} else if(mixType.equals("rgbcla")) {
			rv = new Vector<String>();
			rv.add("mixRd");
			rv.add("mixGn");
			rv.add("mixBl");
			rv.add("mixCy");
			rv.add("mixLm");
			rv.add("mixAm");
			return rv;
		} else if(mixType.equals("rgbil")) {
			rv = new Vector<String>();
			rv.add("mixRd");
			rv.add("mixGn");
			rv.add("mixBl");
			rv.add("mixIn");
			rv.add("mixLm");
			return rv;
		} else if(mixType.equals("rgba")) {
			rv = new Vector<String>();
			rv.add("mixRd");
			rv.add("mixGn");
			rv.add("mixBl");
			rv.add("mixAm");
			return rv;
		} else if(mixType.equals("rgbw")) {
			rv = new Vector<String>();
			rv.add("mixRd");
			rv.add("mixGn");
			rv.add("mixBl");
			rv.add("mixWh");
			return rv;
		} else if(mixType.equals("rgbaw")) {
			rv = new Vector<String>();
			rv.add("mixRd");
			rv.add("mixGn");
			rv.add("mixBl");
			rv.add("mixAm");
			rv.add("mixWh");
			return rv;
		} else if(mixType.equals("rgbawv")) {
			rv = new Vector<String>();
			rv.add("mixRd");
			rv.add("mixGn");
			rv.add("mixBl");
			rv.add("mixAm");
			rv.add("mixWh");
			rv.add("mixIn");
			return rv;
		} else if(mixType.equals("wwc")) {
			rv = new Vector<String>();
			rv.add("mixWW");
			rv.add("mixWh");
			return rv;
		} else if(mixType.equals("ccw")) {
			rv = new Vector<String>();
			rv.add("mixCW");
			rv.add("mixWh");
			return rv;
		}else if(mixType.equals("wwcwa")) {
			rv = new Vector<String>();
			rv.add("mixWW");
			rv.add("mixCW");
			rv.add("mixAm");
			return rv;
		} else {
			return null;
		}
	}
	
	/**
	 * Maps subindexes 18 through 32 to mix field ids, for example 25 to "mixBl". Any other index
	 * gives null.
	 */
	public static String colorMixKeyForSubindex(int index) {
		switch (index) {
			case 18: return "mixHue";
			case 19: return "mixSat";
			case 20: return "mixCy";
			case 21: return "mixMg";
			case 22: return "mixYl";
			case 23: return "mixRd";
			case 24: return "mixGn";
			case 25: return "mixBl";
			case 26: return "mixRo";
			case 27: return "mixAm";
			case 28: return "mixIn";
			case 29: return "mixWh";
			case 30: return "mixWW";
			case 31: return "mixCW";
			case 32: return "mixLm";
			default: return null;
		}
	}
	
	/**
	 * Maps each key field id to "". Duplicate ids collapse into one entry.
	 */
	public Hashtable<String, Object> keyDictionary() {
		Hashtable<String, Object> r = new Hashtable<String, Object>();
		String fid;
		int n = keyFields().size();
		
		for (int i=0;i<n;i++) {
			fid = keyFields().elementAt(i);
			r.put(fid,"");
		}
		return r;
	}
	
	/**
	 * Searches the mix-adjusted info field list, so a "mix" id that the mix type replaces is
	 * reported as absent.
	 */
	public boolean hasLightField(String fk, String mt) {
		Vector<String> fv = lightInfoFields(mt);
		String fid;
		int n = fv.size();
		
		for (int i=0;i<n;i++) {
			fid = fv.elementAt(i);
			if (fk.equals(fid)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Linear search by equals. fk must be non-null.
	 */
	public boolean hasKeyField(String fk) {
		String fid;
		int n = keyFields().size();
		
		for (int i=0;i<n;i++) {
			fid = keyFields().elementAt(i);
			if (fk.equals(fid)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * mf must be an LXKind or the cast fails. Both vectors are shared by reference with mf, not
	 * copied.
	 */
	public void mergeFieldProperties(LXPropertyField mf) {
		super.mergeFieldProperties(mf);
		setKeyFields(((LXKind) mf).keyFields());
		setLightInfoFields(((LXKind) mf).lightInfoFields());
	}
	
	/**
	 * Same as mergeFieldProperties but without the superclass merge, so only the two field lists
	 * are replaced.
	 */
	public void updateFieldProperties(LXPropertyField mf) {
		setKeyFields(((LXKind) mf).keyFields());
		setLightInfoFields(((LXKind) mf).lightInfoFields());
	}
	
	
	/*  Shortcuts to decode capabilities  */
	public boolean beamIsFixed() {
		// Each shortcut is true when the named key field is present.
		return hasKeyField("beam");
	}
	public boolean beamIsOval() {
		return hasKeyField("bm_x");
	}
	public boolean beamIsVariable() {
		return hasKeyField("bm_t");
	}
	public boolean isStrip() {
		return hasKeyField("lpc");
	}
	public boolean isSoftEdged() {
		// Soft edged when either "ers" or "zers" is a key field.
		if ((hasKeyField("ers") == false) && (hasKeyField("zers") == false)) {
			return false;
		}
		return true;
	}
	public boolean isFocusPoint() {
		return key().equals("focus");
	}
	public boolean isMisc() {
		return key().equals("misc");
	}
	/**
	 * True when any of "beam", "bm_x" or "bm_t" is a key field.
	 */
	public boolean beamCapable() {
		if (hasKeyField("beam")) {
			return true;
		} else if (hasKeyField("bm_x")) {
			return true;
		} else if (hasKeyField("bm_t")) {
			return true;
		} else if (hasKeyField("beam")) {
			return true;
		}
		return false;
	}
	
}
