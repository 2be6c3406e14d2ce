/*
 * Holds the field tables of an lxdatabase (graphic, report and key fields, kinds, subindices,
 * light and position info fields, and category names), reads them from an XML tree and writes them
 * back. The XML constructor fills each table from its own section, xmlobject rebuilds that tree,
 * clone round-trips through it, and mergeDatabase folds another manager's tables into this one.
 * Most other methods translate between keys, human keys and subindex numbers, usually asking the
 * light info table before the others. Light info fields number a subindex one higher than the
 * subindex table does, so lookups that cross between the two add or subtract one.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

import obrivo.GDTFSubindexProvider;

public class LXDatabaseManager implements GDTFSubindexProvider {
	/**
	 * Written as the "v" element; mergeDatabase keeps the larger of the two versions.
	 */
	float _version;
	LXPropertyFields _graphicFields;
	LXPropertyFields _reportFields;
	LXPropertyFields _keyFields;
	LXKindList _kinds;
	LXSubindexFields _subindices;
	LXInfoPropertyFields _lightInfoFields;
	LXInfoPropertyFields _positionInfoFields;
	/**
	 * Category names in file order; categoryIndexForName returns a position one lower than the
	 * index in this vector.
	 */
	Vector<String> _categories;
	/**
	 * Read only by xmlobject: when true, only marked subindex fields are encoded.
	 */
	boolean saveOnlyMarkedSubindexes = false;

	/**
	 * Values for the type argument of stringArrayForAddReportColumn; any other value leaves the
	 * array null.
	 */
	static final int LIGHT_AND_KEY_FIELDS = 2;
	static final int KEY_FIELDS = 1;
	static final int POSITION_FIELDS = 0;



	/**
	 * Only the category list is created here; every field table stays null until its setter is
	 * called.
	 */
	public LXDatabaseManager() {
		super();
		
		_categories = new Vector<String>();
	}
	
	/**
	 * Each section is optional, and a missing one leaves its table null, except subindices, which
	 * always get a table.
	 */
	public LXDatabaseManager(XMLObject root) {
		super();
		
		XMLObject xo;
		xo = root.queryOne("<lxdatabase><v>");
		// safeParseFloat is used so that bad version text does not stop the load.
		if (xo != null) setVersion( XMLObject.safeParseFloat(xo.getData()) );
		
		xo = root.queryOne("<lxdatabase><graphic_fields><fields>");
		if (xo != null) setGraphicFields( new LXPropertyFields(xo) );
		
		xo = root.queryOne("<lxdatabase><report_fields><fields>");
		if (xo != null) setReportFields( new LXPropertyFields(xo) );
		
		xo = root.queryOne("<lxdatabase><key_fields><fields>");
		if (xo != null) setKeyFields( new LXPropertyFields(xo) );

		xo = root.queryOne("<lxdatabase><kinds><fields>");
		if (xo != null) setKinds( new LXKindList(xo) );
		
		xo = root.queryOne("<lxdatabase><subindices><fields>");
		if (xo != null) 
			setSubindexFields( new LXSubindexFields(xo) );
		else
			setSubindexFields( new LXSubindexFields() ); //set to something when none defined in file

		xo = root.queryOne("<lxdatabase><lt_info_fields><fields>");
		if (xo != null) setLightInfoFields( new LXInfoPropertyFields(xo) );

		xo = root.queryOne("<lxdatabase><pos_info_fields><fields>");
		if (xo != null) setPositionInfoFields( new LXInfoPropertyFields(xo) );

		_categories = new Vector<String>();
		Vector<XMLObject> xv = root.query("<lxdatabase><categories><c>");
		Enumeration<XMLObject> en = xv.elements();
		while (en.hasMoreElements()) {
			XMLObject vx = en.nextElement();
			
			_categories.add(vx.getData());
		}
		// Runs last because it needs the category count and both info tables, so the XML must
		// supply lt_info_fields and pos_info_fields.
		removeCategoryNamedNew();

	}
	
	/**
	 * Stays null until initSharedLXDatabaseManagerWithResource runs; each later call replaces it.
	 */
	static LXDatabaseManager _sharedDatabaseManager;

	public static void initSharedLXDatabaseManagerWithResource(InputStream instream) {
		XMLObject lroot = XMLObject.readXML(instream, null);
		_sharedDatabaseManager = new LXDatabaseManager(lroot);
	}
	
	public static LXDatabaseManager sharedLXDatabaseManager() {
		return _sharedDatabaseManager;
	}
	
	public String toString() {
		String r = "LXDatabaseManager\n   Graphic Fields\n";
		r += graphicFields().toString();
		r += "   Report Fields\n";
		r += reportFields().toString();
		r += "   Key Fields\n";
		r += keyFields().toString();
		r += "   Kinds\n";
		r += kinds().toString();
		r += "   Light Info Fields\n";
		r += lightInfoFields().toString();
		r += "   Position Info Fields\n";
		r += positionInfoFields().toString();
		r += "***** lxdatabase *****";
		
		return r;
	}

	/**
	 * Categories and subindices are written only when non-empty, so reading the result back gives
	 * an empty category list and a fresh subindex table, the same as before.
	 */
	public XMLObject xmlobject() {
		XMLObject root = new XMLObject("lxdatabase");
		root.addChild("v", version());
		XMLObject child = root.addChild("graphic_fields");
		child.adoptChild(graphicFields().xmlobject());
		child = root.addChild("report_fields");
		child.adoptChild(reportFields().xmlobject());
		child = root.addChild("key_fields");
		child.adoptChild(keyFields().xmlobject());
		child = root.addChild("kinds");
		child.adoptChild(kinds().xmlobject());
		if (categories().size() > 0) {
			child = root.addChild("categories");
			Enumeration<String> en = categories().elements();
			while (en.hasMoreElements()) {
				String cs = en.nextElement();
				child.addChild("c", cs);
			}
		}
		if (subindexFields().fields().size() > 0) {
			child = root.addChild("subindices");
			// The marked-only flag is set just for this encode and then put back to false, so
			// later encodes (clone included) write every subindex unless the flag is set again.
			subindexFields().encodeMarkedOnly = saveOnlyMarkedSubindexes;
			child.adoptChild(subindexFields().xmlobject());
			subindexFields().encodeMarkedOnly = false;
		}
		child = root.addChild("lt_info_fields");
		child.adoptChild(lightInfoFields().xmlobject());
		child = root.addChild("pos_info_fields");
		child.adoptChild(positionInfoFields().xmlobject());
		
		return root;
	}

	/**
	 * @param dbm			The database from which to merge a new database
	 */
	public void mergeDatabase(LXDatabaseManager dbm, boolean replace, boolean update) {
		setVersion(Math.max(version(), dbm.version()));
		graphicFields().mergeFieldsFromLXPropertyFields(dbm.graphicFields(), replace, update);
		reportFields().mergeFieldsFromLXPropertyFields(dbm.reportFields(), replace, update);
		keyFields().mergeFieldsFromLXPropertyFields(dbm.keyFields(), replace, update);
		kinds().mergeFieldsFromLXPropertyFields(dbm.kinds(), replace, update);
		subindexFields().mergeFieldsFromLXPropertyFields(dbm.subindexFields(), replace, update, true);
		lightInfoFields().mergeFieldsFromLXPropertyFields(dbm.lightInfoFields(), replace, update);
		positionInfoFields().mergeFieldsFromLXPropertyFields(dbm.positionInfoFields(), replace, update);
		Enumeration<String> en = dbm.categories().elements();
		while (en.hasMoreElements()) {
			String cc = en.nextElement();
			if (categoryIndexForName(cc) < -1) {
				categories().addElement(cc);
			}
		}
		
	}
	
	/**
	 * Copies by writing to XML and reading it back, so with saveOnlyMarkedSubindexes set the copy
	 * keeps only marked subindices, and a "new" category is dropped.
	 */
	public Object clone() {
		LXDatabaseManager ndbm = new LXDatabaseManager(this.xmlobject());
		return ndbm;
	}
	
	public float version() {
		return _version;
	}

	public void setVersion(float v) {
		_version = v;
	}

	public LXPropertyFields graphicFields() {
		return _graphicFields;
	}

	public void setGraphicFields(LXPropertyFields gflds) {
		_graphicFields = gflds;
	}

	public LXPropertyFields reportFields() {
		return _reportFields;
	}

	public void setReportFields(LXPropertyFields rflds) {
		_reportFields = rflds;
	}

	public LXPropertyFields keyFields() {
		return _keyFields;
	}

	public void setKeyFields(LXPropertyFields kflds) {
		_keyFields = kflds;
	}
	
	public LXSubindexFields subindexFields() {
		return _subindices;
	}
	
	public void setSubindexFields(LXSubindexFields sflds) {
		_subindices = sflds;
	}

	public LXInfoPropertyFields lightInfoFields() {
		return _lightInfoFields;
	}
	
	public void setLightInfoFields(LXInfoPropertyFields iflds) {
		_lightInfoFields = iflds;
	}
	
	public LXInfoPropertyFields positionInfoFields() {
		return _positionInfoFields;
	}
	
	public void setPositionInfoFields(LXInfoPropertyFields iflds) {
		_positionInfoFields = iflds;
	}

	public LXKindList kinds() {
		return _kinds;
	}

	public void setKinds(LXKindList kinds) {
		_kinds = kinds;
	}
	public Vector<String> categories() {
		return _categories;
	}
	
	public void setCategories(Vector<String> cats) {
		_categories = cats;
	}

	/**
	 * Removes only the first entry equal to "new", then has both info tables make sure a category
	 * exists for the remaining count; for example, ["a","new","b"] becomes ["a","b"] and 2 is
	 * passed on.
	 */
	public void removeCategoryNamedNew() {
		int ncats = _categories.size();
		int newindex = -1;
		for (int i = 0; i < ncats; i++) {
			if (_categories.elementAt(i).equals("new")) {
				newindex = i;
				break;
			}
		}
		if (newindex >= 0) {
			_categories.remove(newindex);
		}
		
		ncats = _categories.size();
		
		lightInfoFields().insureCategoryExists(ncats);
		
		positionInfoFields().insureCategoryExists(ncats);
	}
	/**
	 * Puts the light info field "chans" into category 0.
	 */
	public void hideLXLightChannelsField() {
		LXInfoPropertyField pf = (LXInfoPropertyField) lightInfoFields().fieldForKey("chans");
		pf.setCategory(0);
	}
	
	/**
	 * Gives human key hk to k in the first table that knows k, in this order: light info, position
	 * info, key fields, graphic, report. If none knows k, nothing changes.
	 */
	public void localizeHumanKeyForKey(String hk, String k) {
		String ek = null;
		
		ek = humanKeyForLightInfoKey(k);

		if (ek != null) {
			lightInfoFields().setHumanKeyForKey(hk, k);
			return;
		}
		
		ek = humanKeyForPositionInfoKey(k);
		
		if (ek != null) {
			positionInfoFields().setHumanKeyForKey(hk, k);
			return;
		}
		
		
		ek = humanKeyForKeyFieldKey(k);
		if (ek != null) {
			keyFields().setHumanKeyForKey(hk, k);
			return;
		}
				
		// The table itself is asked, as humanKeyForGraphicKey falls back to k itself.
		ek = graphicFields().humanKeyForKey(k);
		if (ek != null) {
			graphicFields().setHumanKeyForKey(hk, k);
			return;
		}

		ek = humanKeyForReportKey(k);
		if (ek != null) {
			reportFields().setHumanKeyForKey(hk, k);
			return;
		}

	}
	
	/**
	 * Unlike the other humanKeyFor methods, this one never returns null for a non-null k: an
	 * unknown key comes back as itself.
	 */
	public String humanKeyForGraphicKey(String k) {
		String hk = graphicFields().humanKeyForKey(k);
		if (hk != null) return hk;
		return k;
	}

	public String humanKeyForReportKey(String k) {
		String hk = reportFields().humanKeyForKey(k);

		return hk;
	}

	public String humanKeyForKeyFieldKey(String k) {
		String hk = keyFields().humanKeyForKey(k);

		return hk;
	}

	public String humanKeyForSubindexKey(String k) {
		String hk = subindexFields().humanKeyForKey(k);
		return hk;
	}
	
	/**
	 * sc is the subindex-table number; the light info table is asked for sc + 1, so sc = 5 looks
	 * up light info subindex 6 first and then subindex 5 in the subindex table.
	 */
	public String humanKeyForSubindex(int sc) {
		String k;
		
		k = lightInfoFields().humanKeyForSubindex(sc + 1);
		if (k != null) return k;
		
		return  subindexFields().humanKeyForSubindex(sc);
	}

	/**
	 * Tries the light info abbreviation at sc + 1, then the subindex-table abbreviation, and
	 * finally falls back to the subindex human key.
	 */
	public String abbreviationForSubindex(int sc) {
		String k;
		k = lightInfoFields().abbreviationForSubindex(sc + 1);
		if (k != null) return k;
		k = subindexFields().abbreviationForSubindex(sc);
		if (k != null) return k;
		return  subindexFields().humanKeyForSubindex(sc);
	}

	public String humanKeyForLightInfoKey(String k) {
		String hk = lightInfoFields().humanKeyForKey(k);
		return hk;
	}

	public String humanKeyForPositionInfoKey(String k) {
		String hk = positionInfoFields().humanKeyForKey(k);
		return hk;
	}

	
	/**
	 * "Frame" is mapped to "color" before any table is asked; after that only light info and
	 * subindex human keys are searched.
	 */
	public String keyForHumanKey(String hk) {
		String rs;
		
		if (hk.equals("Frame")) return "color";
		
		rs = keyForLightInfoHumanKey(hk);
		
		if (rs == null ) {
			rs = keyForSubindexHumanKey(hk);
		}
		
		return rs;
	}

	public String keyForLightInfoHumanKey(String hk) {
		LXPropertyField kf = lightInfoFields().fieldForHumanKey(hk);
		if (kf != null) return kf.key();
		return null;
	}
	public String keyForKeyFieldHumanKey(String hk) {
		LXPropertyField kf = keyFields().fieldForHumanKey(hk);
		if (kf != null) return kf.key();
		return null;
	}

	public String keyForReportFieldHumanKey(String hk) {
		LXPropertyField kf = reportFields().fieldForHumanKey(hk);
		if (kf != null) return kf.key();
		return null;
	}

	public String keyForPositionInfoHumanKey(String hk) {
		return positionInfoFields().fieldForHumanKey(hk).key();
	}
	

	public String keyForSubindex(int si) {
		return subindexFields().keyForSubindex(si);
	}
	
	public String keyForSubindexHumanKey(String hk) {
		LXPropertyField kf = subindexFields().fieldForHumanKey(hk);
		if (kf != null) return kf.key();
		return null;
	}

	/**
	 * The result uses light info numbering: a light info hit is returned as is, and a
	 * subindex-table hit of 1002 becomes 1003. A result of zero or less from the subindex table is
	 * returned unchanged.
	 */
	public int subindexForKey(String k) {
		int rsi = lightInfoFields().subindexForKey(k);
		
		if (rsi > 0 ) return rsi;
		
		rsi = subindexFields().subindexForKey(k);
		
		if (rsi  > 0) // correct for ltinfo offset
			return rsi + 1;

		return rsi;
	}
	
	public int categoryForLightInfoKey(String k) {
		return lightInfoFields().categoryForKey(k);
	}
	
	/**
	 * Subtracts one from the vector index, so with ["a","b"], "b" gives 0, "a" gives -1 and an
	 * unknown name gives -2.
	 */
	public int categoryIndexForName(String cn) {
		return categories().indexOf(cn) - 1;
	}
	
	public boolean hiddenForLightInfoKey(String k) {
		return lightInfoFields().hiddenForKey(k);
	}
	
	public boolean hiddenForPositionInfoKey(String k) {
		return positionInfoFields().hiddenForKey(k);
	}

	public boolean singleForLightInfoKey(String k) {
		return lightInfoFields().singleForKey(k);
	}

	public boolean numericForLightInfoKey(String k) {
		return lightInfoFields().numericForKey(k);
	}


	public boolean singleForPositionInfoKey(String k) {
		return positionInfoFields().singleForKey(k);
	}

	public LXInfoPropertyField fieldForLightInfoKey(String k) {
		return (LXInfoPropertyField) lightInfoFields().fieldForKey(k);
	}

	public LXInfoPropertyField fieldForPositionInfoKey(String k) {
		return (LXInfoPropertyField) positionInfoFields().fieldForKey(k);
	}
	
	
	/**
	 * Builds a map with one entry for each position info field key, taking the value from d or
	 * using "" when d is null or has no entry. Control fields are included only when path is true.
	 */
	public Hashtable<String, String> positionInfoDictionaryWithDictionary(Hashtable<String, String> d, boolean path) {
		Hashtable<String, String> r = new Hashtable<String, String>();
		
		Vector<LXPropertyField> flist = positionInfoFields().fields();
		Enumeration<LXPropertyField> en = flist.elements();
		while (en.hasMoreElements()) { 
			LXInfoPropertyField f = ( LXInfoPropertyField) en.nextElement();
			String ob;
			String fid = f.key();
			
			if (f.control() != true || path == true) {
				if (d == null || (ob = d.get(fid)) == null) {
					ob = "";
				}
				r.put(fid, ob );
				
			}
		}
	
		return r;
	}
	
	public LXKind kindForID(String kid) {
		return (LXKind) kinds().fieldForKey(kid);
	}
	
	public LXKind kindForHumanKey(String hk) {
		return (LXKind) kinds().fieldForHumanKey(hk);
	}
	
	/**
	 * Light info and key-field human keys take precedence over the "space" special case, which
	 * gives "" in a header and "Space" elsewhere. An unknown key comes back as itself, and a null
	 * key gives "".
	 */
	public String titleForReportColumnKey(String key, boolean inHeader) {
		String rs;
		
		if (key != null) {
			rs = humanKeyForLightInfoKey(key);
			if (rs != null) return rs;
			rs = humanKeyForKeyFieldKey(key);
			if (rs != null) return rs;
			if (key.equals("space")) {
				if (inHeader == true) {
					return "";
				} else {
					return "Space";
				}
			}
			rs = humanKeyForReportKey(key);
			if (rs != null) return rs;
			return key;
		} else {
			return "";
		}
		
	}
	
	/**
	 * The array is laid out in blocks: with 3 light info, 2 key and 4 report fields, type
	 * LIGHT_AND_KEY_FIELDS fills 0-2, 3-4 and 5-8. KEY_FIELDS leaves ltinfct at 0, so key fields
	 * start at 0. POSITION_FIELDS holds only position info human keys.
	 */
	public String[] stringArrayForAddReportColumn(int type) {
		String[] rsa = null;
		int rptinfct = reportFields().fields().size();
		int keyfct = keyFields().fields().size();
		int ltinfct = 0;
		int posinfct = positionInfoFields().fields().size();
	

		switch (type) {
		case POSITION_FIELDS:
			rsa = new String[posinfct];
			break;
			
		case KEY_FIELDS:
			rsa = new String[keyfct + rptinfct];
			break;
			
		case LIGHT_AND_KEY_FIELDS:
			ltinfct = lightInfoFields().fields().size();
			rsa = new String[ltinfct + keyfct + rptinfct];
			break;
		}

		if (type > POSITION_FIELDS) {
			
			
			if (type > KEY_FIELDS) {
				for (int i = 0; i < ltinfct; i++) {
					
					rsa[i] = ((lightInfoFields().fields().elementAt(i))).humanKey();
				}
			}
			
			for (int i = 0; i < keyfct; i++) {
				
				rsa[i + ltinfct] = ((keyFields().fields().elementAt(i))).humanKey();
			}
			
			for (int i = 0; i < rptinfct; i++) {
				rsa[i + ltinfct + keyfct] = ((reportFields().fields().elementAt(i))).humanKey();
			}
		} else {
			for (int i = 0; i < posinfct; i++) {
				rsa[i] = ((positionInfoFields().fields().elementAt(i))).humanKey();
			}
		}
		
		return rsa;
	}
	
	/**
	 * Search order matches humanKeyForReportOptionKey (light info, key fields, report fields), so
	 * a name found in both directions resolves through the same table.
	 */
	public String keyForReportOptionHumanKey(String s) {
		String key = null;
		if (s != null) {
			key = keyForLightInfoHumanKey(s);
			if (key == null) {
				key = keyForKeyFieldHumanKey(s);
				if (key == null) {
					key = keyForReportFieldHumanKey(s);
				}
			}
		}
		
		return key;
	}
	
	public String humanKeyForReportOptionKey(String k) {
		String hk = null;
		if (k != null) {
			hk = humanKeyForLightInfoKey(k);
			if (hk == null) {
				hk = humanKeyForKeyFieldKey(k);
				if (hk == null) {
					hk = humanKeyForReportKey(k);
				}
			}
		}
		
		return hk;
	}
	
	public String[] stringArrayOfKindNames() {
		String[] rsa = null;
		int kindsct = kinds().fields().size();
		
		rsa = new String[kindsct];
				
		for (int i = 0; i < kindsct; i++) {
			rsa[i] = ((kinds().fields().elementAt(i))).humanKey();
		}
		
		return rsa;
	}

	/**
	 * Opens a modal dialog that lists kind human keys, with the first one preselected, so at least
	 * one kind must exist. Cancelling returns null.
	 */
	public LXKind getChoiceOfKind() {
		String[] choices = stringArrayOfKindNames();
		Object	selectedValue = JOptionPane.showInputDialog(null,
				"Choose Kind of Key Entry", "Input",
				JOptionPane.INFORMATION_MESSAGE, null,
				choices, choices[0]);
				
		if (selectedValue != null) {
			return kindForHumanKey((String) selectedValue);
		}
		
		return null;
	}
	
	public int nextAvailableCustomSubindex() {
		return subindexFields().nextAvailableCustomSubindex();
	}
	
	/**
	 * Returns the zero-based subindex to use for key, given a suggested si. A light info field at
	 * si + 1 keeps si. A custom field at si keeps si when si is below 1001 or the keys match.
	 * Otherwise the existing subindex for key (looked up directly or through its human key) is
	 * returned.
	 */
	public int checkSubindex(int si, String key) {
		
		LXSubindexField test = lightInfoFields().fieldForSubindex(si + 1);
		if (test != null) {
			return si;
		}
		int nsi = si;
		test = subindexFields().fieldForSubindex(si);
		if (test != null) {
			if (si < 1001) return si;
			if (test.key().equals(key)) return si;
			test = (LXSubindexField) subindexFields().fieldForKey(key);
			if (test != null) {
				return test.subindex();
			}
			String keyUsingHuman = keyForSubindexHumanKey(key);
			if (keyUsingHuman != null) {
				test = (LXSubindexField) subindexFields().fieldForKey(keyUsingHuman);
				if (test != null) return test.subindex();
			}
			// None of the lookups matched, so a fresh custom number is taken and a field for key
			// is created there below.
			nsi = subindexFields().nextAvailableCustomSubindex();
		} else {
			// subindexForKey uses light info numbering, so one is subtracted to get back to this
			// method's numbering.
			int ksi = subindexForKey(key);
			if (ksi > 0) {
				return ksi - 1;
			}
			String keyUsingHuman = keyForSubindexHumanKey(key);
			if (keyUsingHuman != null) {
				ksi = subindexForKey(keyUsingHuman);
				if (ksi > 0) {
					return ksi -1;
				}
			}
			
		}
		// Reached when nothing matched: in the else branch nsi is still si, so the new field takes
		// the free slot that was suggested.
		LXSubindexField nsf = new LXSubindexField();
		nsf.setKey(key);
		nsf.setHumanKey(key);
		nsf.attribute_names = key;
		nsf.setSubindex(nsi);
		subindexFields().addCustomSubindexField(nsf);
		
		return nsi;
	}
	
	public void markSubchannelsUnsaved() {
		subindexFields().markAllUnsaved();
	}
	
	public void markToSaveSubchannelWithKey(String key) {
		subindexFields().markToSaveFieldWithKey(key);
	}
	
	/**
	 * Builds display names (human key, or key when there is none), skipping nameless entries
	 * without counting them. selectIndex is set to the entry whose subindex matches
	 * selectSubindex; light info subindices are compared after subtracting one. It stays unchanged
	 * when nothing matches. "NEW..." is always the last entry.
	 */
	public Vector<String> listOfKnownSubchannels(AtomicInteger selectIndex, int selectSubindex) {
		Vector<String> rv = new Vector<String>();
		
		// Every light info field is cast to LXSubindexField, and those with subindex 0 or below
		// are left out of the list.
		Enumeration<LXPropertyField> en = lightInfoFields().fields().elements();
		int index = 0;
		while (en.hasMoreElements()) {
			LXSubindexField sif = (LXSubindexField) en.nextElement();
			if (sif.subindex() > 0) {
				String hk = sif.humanKey();
				if (hk != null) {
					rv.add(hk);
					if (sif.subindex() - 1 == selectSubindex) selectIndex.set(index);
					index++;
				} else {
					hk = sif.key();
					if (hk!= null) {
						rv.add(hk);
						if (sif.subindex() - 1  == selectSubindex) selectIndex.set(index);
						index++;
					}
				}
			}
		}
		en = subindexFields().fields().elements();
		while (en.hasMoreElements()) {
			LXSubindexField sif = (LXSubindexField) en.nextElement();
			String hk = sif.humanKey();
			if (hk != null) {
				rv.add(hk);
				if (sif.subindex() == selectSubindex) selectIndex.set(index);
				index++;
			} else {
				hk = sif.key();
				if (hk!= null) {
					rv.add(hk);
					if (sif.subindex() == selectSubindex) selectIndex.set(index);
					index++;
				}
			}
		}
		
		rv.add("NEW...");
		
		return rv;
	}
	
	/**
	 * Matches value against each field's human key, or against its key when there is no human key,
	 * searching light info fields first. isInfoField is set to 1 for a light info match and to 0
	 * for a subindex-table match, and is left unchanged when null is returned.
	 */
	public LXSubindexField knownSubindexFieldForValue(String value, AtomicInteger isInfoField) {
		Enumeration<LXPropertyField> en = lightInfoFields().fields().elements();
		while (en.hasMoreElements()) {
			LXSubindexField sif = (LXSubindexField) en.nextElement();
			if (sif.subindex() > 0) {
				String hk = sif.humanKey();
				if (hk != null) {
					if (hk.equals(value) == true) {
						isInfoField.set(1);
						return sif;
					}
				} else {
					hk = sif.key();
					if (hk != null) {
						if (hk.equals(value) == true) {
							isInfoField.set(1);
							return sif;
						}
					}
				}
			}
		}
		en = subindexFields().fields().elements();
		while (en.hasMoreElements()) {
			LXSubindexField sif = (LXSubindexField) en.nextElement();
			String hk = sif.humanKey();
			if (hk != null) {
				if (hk.equals(value) == true) {
					isInfoField.set(0);
					return sif;
				}
			} else {
				hk = sif.key();
				if (hk != null) {
					if (hk.equals(value) == true) {
						isInfoField.set(0);
						return sif;
					}
				}
			}
		}
	
		
		return null;
	}

	@Override
	public int subindexForGDTFAttributeName(String aname) {
		

		int si = _lightInfoFields.subindexForGDTFAttribute(aname);
		if (si>0) return si-1;          //beware, custom subindices start at 1001
		
	   	si=subindexFields().subindexForGDTFAttribute(aname);
	   	if (si>=0) return si;
	   	
	   	LXSubindexField nsf = new LXSubindexField();
	   	nsf.setKey(aname);
	   	nsf.setHumanKey(aname);
	   	int nsi = subindexFields().nextAvailableCustomSubindex();
	   	nsf._subindex=nsi;
	   	nsf.attribute_names = aname;
	   	subindexFields().addCustomSubindexField(nsf);
	   		
	   	return nsi;
	}


	@Override
	public String keyForStandardSubindex(int si) {
		
		String k = lightInfoFields().keyForSubindex(si + 1);
		if (k != null) return k;
		
		return  keyForSubindex(si);
	}


	@Override
	public LXSubindexRef subindexRefForGDTFAttributeName(String aname) {
		
		System.out.println("_ subindexRefForGDTFAttributeName was called, please implement");
		return null;
	}


}
