package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;
import javax.swing.undo.AbstractUndoableEdit;

import velvedex.LXChannelPart;
import velvedex.LXSubchannel;
import velvedex.VelveDexSetup;

/**
 * A lighting unit placed on the plot. Like LXPosition it keeps an info dictionary (the set of keys
 * comes from its key entry's kind) and a set of info text fields. Its location is the insertion
 * point (centre) of the symbol drawn from the key entry. Coordinates and distances in info are
 * stored as plain float strings and converted to display strings in infoForKey and
 * setInfoStringForKey. The beam, position, owner and key entry are re-resolved after loading.
 */
public class LXLight extends LXShape implements LXReportRow, LXComparableToLXLight, LXInfoTextFieldOwner {

	Hashtable<String, String> _info = new Hashtable<String, String>();
	LXInfoTextFields _fields;
	String _keyID;
	String _uuid;
	LXKeyEntry _keyEntry;
	LXPosition _position;
	LXBeam _beam;
	LXLight _owner;
	Vector<LXLight> _devices;
	/** The instantiated symbol when the symbol is a group rather than a path. */
	public LXGroup _group;

	public LXLight(LXShapeContainer c) {
		super(c);
		setFields(new LXInfoTextFields(this));
		_uuid = UUID.randomUUID().toString();
	}

	/** A new light of the key entry selected in the key, with the document's default fields. */
	public LXLight(LXShapeContainer c, LXInspectorPanel clouseau) {
		super(c, clouseau);
		setFields(new LXInfoTextFields(this));
		_uuid = UUID.randomUUID().toString();
		// Info takes the kind's keys before the default fields are added.
		setKeyID(document().key().keyIDOfSelectedSymbol());
		connectKeyEntry();
		document().defaultFields().addDefaultFieldsToLight(this);
	}

	public LXLight(XMLObject r, LXShapeContainer c) {
		super(r, c);
		Enumeration<XMLObject> en = r.query("<shape><info>").elements();
		while (en.hasMoreElements()) {
			XMLObject x = en.nextElement();
			XMLObject kxo = x.queryOne("<info><k>");
			XMLObject vxo = x.queryOne("<info><v>");
			if (kxo != null) {
				// The value comes first in this call. A missing <v> stores "", so the key still
				// counts as present.
				setXMLInfoForKey(vxo == null ? "" : vxo.getData(), kxo.getData());
			}
		}
		XMLObject x = r.queryOne("<shape><kid>");
		if (x != null) {
			_keyID = x.getData();
		}
		x = r.queryOne("<shape><uuid>");
		// A light read without a uuid gets a new one, so owner links by uuid can always resolve.
		_uuid = (x != null) ? x.getData() : UUID.randomUUID().toString();
		x = r.queryOne("<shape><fields>");
		if (x != null) {
			setFields(new LXInfoTextFields(x, this));
		} else {
			setFields(new LXInfoTextFields(this));
		}
		// Without a key yet, keyEntry() resolves the entry lazily later.
		if (document().key() != null) {
			connectKeyEntry();
		}
	}

	public XMLObject xmlobject() {
		XMLObject root = super.xmlobject();
		if (keyID() != null) {
			root.addChild("kid", keyID());
		}
		// The uuid is always written so that owner links survive saving.
		root.addChild("uuid", uuid());
		Enumeration<String> en = info().keys();
		while (en.hasMoreElements()) {
			String ck = en.nextElement();
			XMLObject cxo = root.addChild("info");
			cxo.addAttributeChild("k", ck);
			cxo.addAttributeChild("v", infoForXMLforKey(ck));
		}
		root.adoptChild(fields().xmlobject());
		return root;
	}

	public void addClassToXML(XMLObject r) {
		r.addChild("class", "LXLight");
	}

	/** A clone keeps the uuid; wasDuplicated gives a duplicate a new one. */
	public void setWithShape(LXShape s) {
		LXLight sl = (LXLight) s;
		// Fields must exist before super.setWithShape, because overrides here such as
		// offsetLocation and allBounds dereference fields(); the source's fields are copied in
		// afterwards.
		setFields(new LXInfoTextFields(this));
		_keyID = sl.keyID();
		_uuid = sl.uuid();
		super.setWithShape(s);
		// The clone keeps later edits to this light out of the source's dictionary.
		setInfoDictionary((Hashtable<String, String>) sl.info().clone());
		fields().setWithFields(sl.fields());
		// Runs after info is copied, so info is reshaped to the entry's kind and the symbol is
		// rebuilt at the copied location.
		connectKeyEntry();
	}

	/** Shape constructors call this before the fields of this class are initialised. */
	public void setContainer(LXShapeContainer c) {
		super.setContainer(c);
		// _info is still null when the superclass constructor makes this call, so the key entry is
		// connected only on later calls, once the info dictionary exists.
		if (_info != null && document().key() != null) {
			connectKeyEntry();
		}
	}

	/** Resolves the key entry and shapes info to the keys its kind defines. */
	public void connectKeyEntry() {
		if (document().key() == null) {
			return;
		}
		_keyEntry = document().key().entryWithKeyID(keyID());
		if (_keyEntry != null && _keyEntry.kind() != null) {
			setInfoDictionary(_keyEntry.kind().lightInfoDictionaryWithDictionary(info(),
					(String) _keyEntry.objectForKey("mixtype"), document().databaseManager().lightInfoFields()));
		}
		createPath();
	}

	public void scalarChanged(double ratio) {
		String[] dk = {"foc_x", "foc_y", "foc_z", "adj_x", "adj_y", "adj_z"};
		for (String k : dk) {
			// Only keys with a value are scaled; an empty value keeps meaning "unset".
			if (!CTStringUtil.isEmptyString(info().get(k))) {
				LXShape.changeDistanceInDictionary(_info, k, ratio);
			}
		}
	}

	// ---------------------------------------------------------------- info

	public Hashtable<String, String> info() {
		return _info;
	}

	public void setInfoDictionary(Hashtable<String, String> hd) {
		_info = hd;
	}

	public LXInfoTextFields fields() {
		return _fields;
	}

	public void setFields(LXInfoTextFields flds) {
		_fields = flds;
	}

	/** True for any key present in info, even with an empty value. */
	public boolean hasInfoKey(String k) {
		return info().get(k) != null;
	}

	/**
	 * foc_x and foc_y are coordinates formatted per axis, not ruler distances.
	 */
	static boolean isDistanceKey(String k) {
		return k.equals("foc_z") || k.equals("adj_x") || k.equals("adj_y") || k.equals("adj_z");
	}

	/** Display string: focus x/y through the axis formatting, distances in ruler units. */
	public String infoForKey(String k) {
		String rs = info().get(k);
		if (rs == null && k.equals("id")) {
			// the key entry's id, as the symbol count report matches it
			return keyID();
		}
		if (rs != null && rs.length() > 0) {
			if (k.equals("foc_x")) {
				return document().world().stringFromX(XMLObject.safeParseFloat(rs));
			} else if (k.equals("foc_y")) {
				return document().world().stringFromY(XMLObject.safeParseFloat(rs));
			} else if (isDistanceKey(k)) {
				return document().world().rulerStringFromFloatString(rs);
			}
		}
		// null for an absent key; callers such as setInfoStringForKey use this as "not present".
		return rs;
	}

	public String infoForXMLforKey(String k) {
		String ob = info().get(k);
		// setXMLInfoForKey passes foc_y through the same layer flip on reading, so the two
		// conversions must change together.
		if (k.equals("foc_y") && ob.length() > 0) {
			return Float.toString(layer().flipIfNeeded(XMLObject.safeParseFloat(ob)));
		}
		return ob;
	}

	public void setXMLInfoForKey(String info, String key) {
		if (key.equals("foc_y") && info.length() > 0) {
			info().put(key, Float.toString(layer().flipIfNeeded(XMLObject.safeParseFloat(info))));
		} else {
			info().put(key, info);
		}
	}

	/** Raw store, no notifications. */
	public void setInfoForKey(String value, String key) {
		info().put(key, value);
	}

	/** Parses a display string into the stored form, then updates the beam. */
	public void setInfoStringForKey(String value, String key) {
		// An empty value skips these parses, so it falls to the else branch and is stored as
		// given, clearing the key.
		if (value.length() > 0 && key.equals("foc_x")) {
			setInfoForKey(Float.toString(document().world().xFromString(value)), key);
		} else if (value.length() > 0 && key.equals("foc_y")) {
			setInfoForKey(Float.toString(document().world().yFromString(value)), key);
		} else if (value.length() > 0 && isDistanceKey(key)) {
			setInfoForKey(document().world().floatStringFromRulerString(value), key);
		} else {
			// A null display value means the key is absent, so this method never adds keys.
			String ci = infoForKey(key);
			if (ci == null) {
				return;
			}
			setInfoForKey(value, key);
			// A new hang moves the light to another position, which is then renumbered.
			if (key.equals("hang")) {
				connectPosition();
				if (position() != null) {
					position().autonumber();
				}
			}
		}
		// adj keys move the 3D location, so pan and tilt are recomputed for them as well as for
		// focus keys.
		if (key.startsWith("foc_") || key.startsWith("adj_")) {
			updatePanAndTiltWithFocusIfNeeded();
		}
		updateBeamIfItExists(layer());
	}

	public void getInfoProperty(LXSelectionInfoProperty sp) {
		sp.replyWithValue(infoForKey(sp.key()));
	}

	public LXSelectionInfoProperty selectionInfoPropertyWith(String value, String key, boolean hasField) {
		return new LXLightInfoProperty(key, value, hasField);
	}

	public void setWithInfoProperty(LXSelectionInfoProperty sp) {
		String k = sp.key();
		// Properties for keys the kind lacks are ignored; the field text is refreshed after the
		// change.
		if (hasInfoKey(k)) {
			setInfoStringForKey(sp.value(), k);
			fields().textChanged(k);
			document().frame().setWantsSave(true);
		}
	}

	public boolean canSetWithInfoProperty() {
		return true;
	}

	public void addToInfoProperties(LXSelectionInfoProperties sps, boolean multiple) {
		LXDatabaseManager dbm = document().databaseManager();
		Enumeration<LXPropertyField> en = dbm.lightInfoFields().fields().elements();
		while (en.hasMoreElements()) {
			String ck = ((LXInfoPropertyField) en.nextElement()).key();
			// Hidden keys are left out, as are single-value keys when several lights are selected.
			if (hasInfoKey(ck) && !dbm.hiddenForLightInfoKey(ck) && !(multiple && dbm.singleForLightInfoKey(ck))) {
				sps.addSelectionProperty(new LXLightInfoProperty(ck, infoForKey(ck), fields().hasFieldForKey(ck)));
			}
		}
	}

	public void addInfoFieldForKeyToVector(String key, Vector<LXShape> v) {
		LXInfoTextField itf = fields().fieldForKey(key);
		if (itf != null) {
			v.addElement(itf);
		}
	}

	public void copyLocationsTo(LXInfoLocationsManager ilm) {
		fields().copyLocationsTo(ilm);
	}

	public void pasteLocationsFrom(LXInfoLocationsManager ilm) {
		fields().pasteLocationsFrom(ilm);
	}

	public void resetInfoLocations() {
		fields().setDefaultLocations();
	}

	public void resetInfoLocation(String key) {
		fields().setDefaultLocationForKey(key);
	}

	public void addInfoTextFieldForKey(String key) {
		if (hasInfoKey(key)) {
			fields().addFieldForKey(key);
		}
	}

	public void removeInfoTextFieldForKey(String key) {
		if (fields().hasFieldForKey(key)) {
			fields().removeFieldForKey(key).repaint();
		}
	}

	public Font fontForKey(String key) {
		return fields().fontForKey(key);
	}

	public void setFontForKey(Font font, String key) {
		fields().setFontForKey(font, key);
	}

	public Color strokeColorForKey(String key) {
		return fields().strokeColorForKey(key);
	}

	public void setStrokeColorForKey(Color color, String key) {
		fields().setStrokeColorForKey(color, key);
	}

	public Color fillColorForKey(String key) {
		return fields().fillColorForKey(key);
	}

	public void setFillColorForKey(Color color, String key) {
		fields().setFillColorForKey(color, key);
	}

	public int fieldStyleForKey(String key) {
		return fields().fieldStyleForKey(key);
	}

	public void createPathsForFieldStyles() {
		fields().createPathsForFieldStyles();
	}

	public void changeTextFieldPropertyForKey(LXSelectionProperty sp, String key, LXCompoundSelectionEdit edit) {
		fields().changeTextFieldPropertyForKey(sp, key, edit);
	}

	public boolean shouldAddLightToListIfKey(String k, boolean notEmpty) {
		// A null key accepts every light; notEmpty also requires a non-empty value.
		if (k == null) {
			return true;
		}
		String v = info().get(k);
		return v != null && (!notEmpty || v.length() > 0);
	}

	public boolean shouldAddLightToListIfKeyID(String kid) {
		return kid == null || kid.equals(keyID());
	}

	/** True when the key ID or any info value contains the string. */
	public boolean shouldAddLightToListIfString(String find) {
		if (keyID() != null && keyID().contains(find)) {
			return true;
		}
		for (String v : info().values()) {
			if (v.contains(find)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- reports

	/** Info, else a key entry field, else a computed report field. */
	public String reportInfoForKey(String key) {
		if (hasInfoKey(key)) {
			return infoForKey(key);
		}
		if (key.equals("uuid")) {
			return uuid();
		} else if (key.equals("patch")) {
			return patchString();
		} else if (key.equals("accs")) {
			Vector<LXLight> dv = ownedDevices();
			StringBuilder sb = new StringBuilder();
			for (LXLight d : dv) {
				if (sb.length() > 0) sb.append(", ");
				sb.append(d.keyEntry() != null ? String.valueOf(d.keyEntry().objectForKey("name")) : d.keyID());
			}
			return sb.toString();
		} else if (key.equals("pdist")) {
			LXPoint3d lp = locationForBeam();
			LXDocumentWorldSpace w = document().world();
			return w.stringFromX(lp.x()) + ", " + w.stringFromY(lp.y()) + ", " + w.rulerStringFromFloat(lp.z());
		} else if (key.equals("foc_pt")) {
			return infoForKey("foc_x") + ", " + infoForKey("foc_y") + ", " + infoForKey("foc_z");
		} else if (key.equals("color+frame")) {
			String c = infoForKey("color"), f = infoForKey("color2");
			return (f == null || f.length() == 0) ? c : c + "+" + f;
		} else if (key.equals("color+type")) {
			Object n = keyEntry() == null ? null : keyEntry().objectForKey("name");
			return infoForKey("color") + " " + (n == null ? "" : n);
		}
		// Info keys and computed keys take precedence over key entry fields of the same name.
		if (keyEntry() != null) {
			Object ob = keyEntry().objectForKey(key);
			if (ob != null) {
				return ob.toString();
			}
		}
		return null;
	}

	String patchString() {
		String d = infoForKey("dim");
		if (d == null || d.length() == 0 || keyEntry() == null || keyEntry().deviceInfo() == null) {
			return d;
		}
		LXDeviceInfo di = keyEntry().deviceInfo();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < di.numberOfDeviceChannels(); i++) {
			String ps = di.patchStringForDimmer(d, i, false, CTStringUtil.universeSeparator());
			if (ps != null) {
				if (sb.length() > 0) sb.append(",");
				sb.append(ps);
			}
		}
		// Falls back to the raw dim when no device channel yields a patch string.
		return sb.length() > 0 ? sb.toString() : d;
	}

	public boolean canEditCellForKey(String key) {
		return hasInfoKey(key);
	}

	public void setReportValueForKey(String value, String key) {
		LXSelectionInfoProperty sp = new LXSelectionInfoProperty(key, value);
		layer().view().selectionManager().setInfoPropertyForShape(sp, this);
		layer().view().selectionManager().selectionChange();
	}

	public LXLight comparableLight() {
		return this;
	}

	/**
	 * Null reads as empty. Two non-empty values compare numerically first, so "9" sorts before
	 * "10". Equal numbers and empty values fall back to string order, where an empty value sorts
	 * first.
	 */
	static int compareStrings(String a, String b, String key) {
		if (a == null) a = "";
		if (b == null) b = "";
		if (a.length() > 0 && b.length() > 0) {
			double da = CTStringUtil.decodeNumericPropertyForKey(a, key);
			double db = CTStringUtil.decodeNumericPropertyForKey(b, key);
			if (da != db) {
				return da < db ? -1 : 1;
			}
		}
		return a.compareTo(b);
	}

	int positionIndex(Vector<LXPosition> positions) {
		// indexOf gives -1 for a position not in the list, so unlisted lights sort before listed
		// ones.
		return positions == null ? -1 : positions.indexOf(position());
	}

	int compareByPositionKey(LXLight o, String key, Vector<LXPosition> positions) {
		// hang sorts by the order of the position list rather than by name.
		if (key.equals("hang") && positions != null) {
			int a = positionIndex(positions), b = o.positionIndex(positions);
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return compareStrings(reportInfoForKey(key), o.reportInfoForKey(key), key);
	}

	public int compareToLXLightWithLightListReport(LXComparableToLXLight cmp, LXLightListReport rpt) {
		LXLight o = cmp.comparableLight();
		String[] keys = {rpt.keyOne(), rpt.keyTwo(), rpt.keyThree()};
		for (String k : keys) {
			// Null or empty report keys are skipped.
			if (k != null && k.length() > 0) {
				int r = compareByPositionKey(o, k, rpt.positions());
				if (r != 0) {
					return r;
				}
			}
		}
		return 0;
	}

	/** By position order, then unit number. */
	public int compareToLXLightWithBasicSortComparator(LXLight o, LXLightBasicSortComparator c) {
		int r = compareByPositionKey(o, "hang", c.positions());
		return r != 0 ? r : compareStrings(infoForKey("num"), o.infoForKey("num"), "num");
	}

	/** By channel, then by position order and unit number. */
	public int compareToLXLightWithBasicChannelSortComparator(LXLight o, LXLightBasicChannelSortComparator c) {
		int r = compareStrings(infoForKey("chan"), o.infoForKey("chan"), "chan");
		if (r != 0) {
			return r;
		}
		r = compareByPositionKey(o, "hang", c.positions());
		return r != 0 ? r : compareStrings(infoForKey("num"), o.infoForKey("num"), "num");
	}

	/** Each option character is tried in turn with LXShape.compareLocationTo. */
	public int compareToLightByLocation(LXLight o, String options) {
		if (options != null) {
			for (int i = 0; i < options.length(); i++) {
				int r = compareLocationTo(o, options.charAt(i));
				if (r != 0) {
					return r;
				}
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- identity, owner, position

	public String keyID() {
		return _keyID;
	}

	/**
	 * Clearing the cache makes keyEntry() look up the new ID on next use.
	 */
	public void setKeyID(String kid) {
		_keyID = kid;
		_keyEntry = null;
	}

	public LXKeyEntry keyEntry() {
		if (_keyEntry == null && document().key() != null) {
			_keyEntry = document().key().entryWithKeyID(keyID());
		}
		return _keyEntry;
	}

	public void updatedKeyEntry(LXKeyEntry ke) {
		// keyEntry() may resolve the entry lazily here. The repaint before and after covers both
		// the old and the new symbol extent, since the entry can change the symbol's size.
		if (ke == keyEntry() || (keyID() != null && keyID().equals(ke.keyID()))) {
			repaintAll();
			connectKeyEntry();
			updateBeamIfItExists(layer());
			repaintAll();
		}
	}

	public void updatedKeyEntryID(LXKeyEntry ke, String oldID) {
		if (keyID() != null && keyID().equals(oldID)) {
			// Only the ID is relabelled; the cleared entry is resolved again on demand.
			setKeyID(ke.keyID());
		}
	}

	public String uuid() {
		return _uuid;
	}

	public void setUUID(String u) {
		_uuid = u;
	}

	public boolean matchesUUID(String u) {
		return u != null && u.equals(uuid());
	}

	/** "hang#num", the owner ID format used by imports. */
	public String IDForOwner() {
		return infoForKey("hang") + "#" + infoForKey("num");
	}

	public boolean matchesOwnerID(String id) {
		// Both keys must be present, since IDForOwner would otherwise build from null.
		return id != null && hasInfoKey("hang") && hasInfoKey("num") && id.equals(IDForOwner());
	}

	public LXLight owner() {
		return _owner;
	}

	public void connectOwner() {
		String os = info().get("owner");
		// An empty or missing owner means none.
		_owner = (os == null || os.length() == 0) ? null : document().layers().lightForID(os);
	}

	public LXPosition position() {
		return _position;
	}

	public void setPosition(LXPosition p) {
		_position = p;
	}

	public void connectPosition() {
		setPosition(layer().getPositionForRectNamed(bounds(), infoForKey("hang")));
	}

	/** The lights whose owner is this light. */
	Vector<LXLight> ownedDevices() {
		Vector<LXLight> all = new Vector<LXLight>();
		Vector<LXLight> rv = new Vector<LXLight>();
		document().layers().addLightsToVector(all, false, "owner", true);
		// Each collected light is expected to carry an owner value, since os is used without a
		// null check.
		for (LXLight l : all) {
			String os = l.info().get("owner");
			// The owner value may name this light by uuid or, when it has a hang, by hang#num.
			if (os.equals(uuid()) || (hasInfoKey("hang") && os.equals(IDForOwner()))) {
				rv.add(l);
			}
		}
		return rv;
	}

	/** Collects owned devices so that moving or rotating this light moves them too. */
	public void findNearbyAccessoriesAndOwnedDevices() {
		// Collected for the length of a move or rotate; reset afterwards.
		_devices = ownedDevices();
	}

	public void resetNearbyAccessoriesAndOwnedDevices() {
		_devices = null;
	}

	/** Collected devices that are not selected themselves (the selection moves those). */
	Vector<LXLight> devicesToMove() {
		Vector<LXLight> v = new Vector<LXLight>();
		if (_devices != null) {
			for (LXLight d : _devices) {
				// Selected devices are skipped because the selection moves them itself; including
				// them would move them twice.
				if (d != this && !d.layer().view().selectionManager().selection().contains(d)) {
					v.add(d);
				}
			}
		}
		return v;
	}

	// ---------------------------------------------------------------- drawing and geometry

	/**
	 * The symbol at the location: a path, or a group kept in _group with the path null. Without a
	 * key entry the default square symbol is used.
	 */
	public void createPath() {
		// While _info is null (during superclass construction) keyEntry is not consulted and the
		// default symbol stands in until connectKeyEntry rebuilds the path.
		LXKeyEntry ke = (_info == null) ? null : keyEntry();
		if (ke == null || ke.symbol() == null) {
			_group = null;
			// The symbol path is turned by rotation - 90, which is why noseDirection maps rotation
			// 0 to compass 180.
			setPath(LXSymbol.defaultSymbol().pathAtPointWithRotation(location(), Math.toRadians(rotation() - 90)));
			return;
		}
		Object ref = ke.getSectionDrawingRefForSymbol(location(), rotation(), container());
		if (ref instanceof LXGroup) {
			_group = (LXGroup) ref;
			setPath(null);
		} else {
			_group = null;
			setPath((GeneralPath) ref);
		}
	}

	public Rectangle bounds() {
		if (_group != null) {
			return _group.bounds();
		}
		return super.bounds();
	}

	public Rectangle allBounds() {
		if (fields().fieldCount() > 0) {
			return GraphicUtil.combineRectangles(bounds(), fields().allBounds());
		}
		return bounds();
	}

	/** A light is its symbol at a point, so its zero size does not make it empty. */
	public boolean isNotEmptyObject() {
		return true;
	}

	public int numberOfHandles() {
		return 0;
	}

	/** The symbol; with the view's colour override, lights other than misc are filled white. */
	void drawSymbol(Graphics g, float ltf) {
		if (_group != null) {
			// A factor of 1 uses the plain draw call.
			if (ltf == 1) {
				_group.draw(g);
			} else {
				_group.draw(g, ltf);
			}
			return;
		}
		// The white fill is only for this draw; the saved fill colour is put back so the override
		// never reaches the stored shape.
		Color save = _fillColor;
		if (document().viewSettings().overrideColor() && keyEntry() != null && !keyEntry().isMisc()) {
			_fillColor = Color.white;
		}
		if (ltf == 1) {
			super.draw(g);
		} else {
			super.draw(g, ltf);
		}
		_fillColor = save;
	}

	public void draw(Graphics g) {
		drawSymbol(g, 1);
		fields().drawAll(g);
	}

	public void draw(Graphics g, float ltf) {
		drawSymbol(g, ltf);
		fields().drawAll(g, ltf);
	}

	public void drawInBlackAndWhite(Graphics g, float ltf) {
		if (_group == null) {
			super.drawInBlackAndWhite(g, ltf);
		} else {
			_group.drawInBlackAndWhite(g, ltf);
			fields().drawAll(g, ltf);
		}
	}

	/** Fill path for strip units: the symbol path, filled with the beam colour by exporters. */
	public GeneralPath pathForStripFill() {
		// Lights whose symbol is a group have a null path, so their bounds rectangle is used.
		if (path() != null) {
			return path();
		}
		GeneralPath p = new GeneralPath();
		p.append(bounds(), false);
		return p;
	}

	public XMLObject svgXML() {
		XMLObject root = new XMLObject("g");
		XMLObject s_svg = (_group != null) ? _group.svgXML() : LXSVG.svgPathFromPath(path(), LXSVG.shapeStyleString(this));
		if (s_svg != null) {
			root.adoptChild(s_svg);
		}
		fields().addSVGToXML(root);
		if (root.children().size() > 0) {
			return root;
		}
		return null;
	}

	public LXShape shapeAtPoint(float x, float y, boolean alt) {
		LXShape rs = fields().shapeAtPoint(x, y);
		if (rs == null) {
			return super.shapeAtPoint(x, y, alt);
		}
		// alt inverts the view setting: with field selection disabled, a click on a field selects
		// the light, unless alt is held.
		boolean ds = document().viewSettings().disableFieldSelection();
		if (alt ? !ds : ds) {
			return this;
		}
		return rs;
	}

	public void repaintAll() {
		repaint();
		fields().repaintAll();
	}

	public void offsetLocation(float fx, float fy) {
		super.offsetLocation(fx, fy);
		fields().offsetLocation(fx, fy);
		for (LXLight d : devicesToMove()) {
			d.offsetLocation(fx, fy);
		}
		updateBeamIfItExists(layer());
	}

	/** Moves the light and its stored focus point. */
	public void offsetAbsoluteLocation(float fx, float fy, boolean forduplicate) {
		// The focus moves by the same offset, keeping the aim relative to the light.
		offsetLocation(fx, fy);
		translateFocusPoint(fx, fy, 1.0f);
	}

	/**
	 * A light made or dropped, and each light dragged with it, is hung on the position it lands on
	 * and numbered, each position updated once; the inspector then shows the new values.
	 */
	public void mouseUp(float x, float y, LXView v) {
		boolean hang = isCreating() || LXView.mouseWasDragged();
		super.mouseUp(x, y, v);
		if (hang) {
			Vector<LXShape> moved = new Vector<LXShape>(v.selectionManager().selection());
			if (!moved.contains(this)) moved.add(this);
			Vector<LXPosition> vpos = new Vector<LXPosition>();
			for (LXShape cs : moved) {
				LXPosition p = (cs instanceof LXLight) ? cs.layer().getPositionForRect(cs.bounds()) : null;
				if (p != null && !vpos.contains(p)) vpos.add(p);
			}
			for (LXPosition p : vpos) p.updateLights();
			v.selectionManager().selectionChange();
		}
	}

	public void setRotation(float r) {
		if (!locked()) {
			// dr must be taken before super.setRotation changes rotation(); a locked light turns
			// neither its fields nor its devices.
			float dr = r - rotation();
			super.setRotation(r);
			fields().rotateAllAboutPointByDegrees(location(), dr);
			for (LXLight d : devicesToMove()) {
				d.rotateAboutPointByDegrees(location(), dr);
			}
		}
	}

	/** Mirrors the symbol, the field layout and the stored focus x. */
	public void mirrorAboutX(float mx) {
		LXInfoLocationsManager ilm = LXInfoLocationsManager.infoLocationsManagerWithShape(this);
		// The angle 90 reflects the field locations for a mirror about the vertical line x = mx.
		// They are captured before super mirrors the symbol and pasted back after.
		ilm.reflectLocationsUsingAngle(90);
		String fx = info().get("foc_x");
		super.mirrorAboutX(mx);
		pasteLocationsFrom(ilm);
		if (!CTStringUtil.isEmptyString(fx)) {
			// For example, mx 100 and foc_x 130 give 70.
			setInfoForKey(Float.toString(2 * mx - XMLObject.safeParseFloat(fx)), "foc_x");
			updateBeamIfItExists(layer());
		}
	}

	public void mirrorAboutY(float my) {
		LXInfoLocationsManager ilm = LXInfoLocationsManager.infoLocationsManagerWithShape(this);
		// The angle 0 reflects the field locations for a mirror about the horizontal line y = my.
		ilm.reflectLocationsUsingAngle(0);
		String fy = info().get("foc_y");
		super.mirrorAboutY(my);
		pasteLocationsFrom(ilm);
		if (!CTStringUtil.isEmptyString(fy)) {
			setInfoForKey(Float.toString(2 * my - XMLObject.safeParseFloat(fy)), "foc_y");
			updateBeamIfItExists(layer());
		}
	}

	public void scaleBoundsFromRectToRect(Rectangle obr, Rectangle nbr) {
		// Only the location is scaled; the symbol keeps its size.
		Point2D.Float np = LXShape.scalePointFromRectToRect(location(), obr, nbr);
		offsetLocation(np.x - getX(), np.y - getY());
	}

	public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt) {
		// Unlocked for the transform so that locked lights still follow a document rescale; the
		// lock is restored afterwards.
		boolean saveLock = locked();
		setLocked(false);
		if (sc != 1.0f) {
			fields().transformCoordinatesByScaleAndTranslate(sc, x, y, opt);
			// Location is scaled about the origin; super.offsetLocation then shifts only the
			// symbol, because the fields were already transformed and must not be moved a second
			// time.
			setLocation(getX() * sc, getY() * sc);
			super.offsetLocation(x, y);
		} else {
			offsetLocation(x, y);
		}
		// The focus is scaled and shifted like the location: sc 2, x 10 turns foc_x 50 into 110.
		translateFocusPoint(x, y, sc);
		setLocked(saveLock);
	}

	public void wasRemoved() {
		// The beam is removed from its layer before the light itself goes.
		setBeam(null);
		super.wasRemoved();
	}

	/** A duplicate is a new unit: new uuid; a plain duplicate takes the next channel. */
	public int wasDuplicated(boolean notMirrored, int number) {
		_uuid = UUID.randomUUID().toString();
		return super.wasDuplicated(notMirrored, number);
	}

	/** A copy mirrored across the centre of its position, for symmetric hangs; null without one. */
	public LXLight repeatAndReverse() {
		LXPosition p = position();
		if (p == null) {
			return null;
		}
		Point2D.Float c = GraphicUtil.centerOfPoints(p.start(), p.end());
		// The axis is perpendicular to the position, through its centre.
		float axis = GraphicUtil.degreesBetweenPoints(p.start(), p.end()) + 90;
		LXLight nl = new LXLight(xmlobject(), container());
		Point2D.Float np = reflectPoint(location(), c, axis);
		nl.offsetLocation(np.x - getX(), np.y - getY());
		nl.setRotation(GraphicUtil.angleFromAngleReflected(rotation(), 180 - axis));
		// The focus is reflected only when it has been set.
		if (!CTStringUtil.isEmptyString(info().get("foc_x"))) {
			LXPoint3d fp = focusForBeam();
			np = reflectPoint(fp.point2d(), c, axis);
			nl.setInfoForKey(Float.toString(np.x), "foc_x");
			nl.setInfoForKey(Float.toString(np.y), "foc_y");
		}
		return nl;
	}

	/** pt reflected about the line through c at compass direction axis. */
	static Point2D.Float reflectPoint(Point2D.Float pt, Point2D.Float c, float axis) {
		// The distance from c is kept and only the direction is reflected.
		return GraphicUtil.pointFromStartWithLengthDirection(c, GraphicUtil.distanceBetweenPoints(c, pt),
				GraphicUtil.angleFromAngleReflected(GraphicUtil.degreesBetweenPoints(c, pt), axis));
	}

	/** Replaces this light by its symbol shapes and plain text fields in the same container. */
	public void convertToSimple() {
		LXShapeContainer c = container();
		int index = c.indexOfShape(this);
		LXShape ns;
		if (_group != null) {
			ns = _group;
		} else {
			ns = LXPathShape.pathShapeWithShape(this);
		}
		fields().convertToTextFieldsInContainer(c, index);
		if (ns != null) {
			c.addObject(ns, index);
		}
		// The beam is dropped before the light leaves its container.
		setBeam(null);
		c.removeObject(this);
	}

	// ---------------------------------------------------------------- inspector values

	public String getValueForKey(String key) {
		if (key != null) {
			if (key.equals("intensity")) {
				// The level 0..1 is shown in percent: 0.75 gives "75.0".
				return beam() == null ? "0" : Float.toString(beam().level() * 100.0f);
			} else if (key.equals("vbm_per") || key.equals("iris_per") || key.equals("color")
					|| key.equals("mpan") || key.equals("mtilt") || key.equals("foc_a") || key.equals("id")) {
				return infoForKey(key);
			}
		}
		return super.getValueForKey(key);
	}

	public boolean setValueForKey(String key, String value) {
		if (key != null) {
			if (key.equals("intensity")) {
				float lv = XMLObject.safeParseFloat(value);
				// Zero or negative removes the beam rather than keeping a dark one.
				if (lv > 0) {
					setIntensityLevel(lv);
				} else {
					setBeam(null);
				}
				return true;
			} else if (key.equals("id")) {
				// another key entry: its symbol, size and info, as a new light takes them
				setKeyID(value);
				// keyEntry() re-resolves here, because setKeyID cleared the cached entry.
				updatedKeyEntry(keyEntry());
				return true;
			} else if (key.equals("vbm_per") || key.equals("iris_per") || key.equals("color")
					|| key.equals("mpan") || key.equals("mtilt") || key.equals("foc_a")) {
				// Keys that the kind does not define are refused, not added.
				if (!hasInfoKey(key)) {
					return false;
				}
				setInfoForKey(value, key);
				fields().textChanged(key);
				updateBeamIfItExists(layer());
				return true;
			}
		}
		return super.setValueForKey(key, value);
	}

	// ---------------------------------------------------------------- beam

	public LXBeam beam() {
		return _beam;
	}

	/** null removes the current beam from its layer. */
	public void setBeam(LXBeam b) {
		LXBeam old = _beam;
		_beam = b;
		// Only a beam that is still in a layer is removed from it.
		if (b == null && old != null && old.layer() != null) {
			old.layer().removeObject(old);
		}
	}

	public void createBeam() {
		if (beam() != null || keyEntry() == null) {
			return;
		}
		// The beam is added to the layer before its path and colour are made.
		LXBeam b = keyEntry().isStrip() ? new LXStripBeam(this) : new LXBeam(this);
		_beam = b;
		layer().addObject(b);
		b.createPath();
		b.setFillColorWithLightColor();
	}

	public void updateBeam(LXPosition p) {
		setPosition(p);
		updateBeamIfItExists(layer());
	}

	public void updateBeamIfItExists(LXLayer l) {
		if (beam() != null) {
			// Repainting both before and after the path rebuild clears the old beam area and draws
			// the new one.
			beam().repaint();
			beam().createPath();
			beam().setFillColorWithLightColor();
			beam().repaint();
		}
	}

	float keyFloat(String k) {
		Object ob = keyEntry() == null ? null : keyEntry().objectForKey(k);
		return ob == null ? 0 : XMLObject.safeParseFloat(ob.toString());
	}

	/** The zoom fraction from vbm_per (100 = wide); an empty value is wide. */
	float zoomFraction() {
		String p = info().get("vbm_per");
		if (p == null || p.length() == 0) {
			return 1.0f;
		}
		// The value is clamped to 0..100: "150" gives 1.0 and "25" gives 0.25.
		return Math.max(0, Math.min(100, XMLObject.safeParseFloat(p))) / 100.0f;
	}

	/** Angle for a prefix ("bm" field, "abm" beam): oval x, zoom interpolation or fixed. */
	float angleForPrefix(String pfx, boolean second) {
		if (keyEntry() == null) {
			return 0;
		}
		// Oval beams take the _x/_y pair, and second selects the y value.
		if (keyEntry().beamIsOval() && keyFloat(pfx + "_x") > 0) {
			return keyFloat(second ? pfx + "_y" : pfx + "_x");
		}
		float w = keyFloat(pfx + "_w"), t = keyFloat(pfx + "_t");
		if (w > 0 && t > 0) {
			// Linear in the zoom fraction: t 10, w 40 and vbm_per 50 give 10 + 30 * 0.5 = 25; a
			// fraction of 0 gives t and 1 gives w.
			return t + (w - t) * zoomFraction();
		}
		// The fixed-angle fallback key is "beam" for the bm prefix and "abm" otherwise.
		return keyFloat(pfx.equals("bm") ? "beam" : "abm");
	}

	public float beamWidth() {
		return angleForPrefix("bm", false);
	}

	public float beamLength() {
		return angleForPrefix("bm", true);
	}

	public float altBeamWidth() {
		return angleForPrefix("abm", false);
	}

	public float altBeamLength() {
		return angleForPrefix("abm", true);
	}

	public float beamRotation() {
		return XMLObject.safeParseFloat(info().get("foc_a"));
	}

	public boolean useOvalBeamMask() {
		return keyEntry() != null && keyEntry().beamIsOval();
	}

	public float ovalBeamRatio() {
		float w = beamWidth(), l = beamLength();
		// For example, width 40 and length 20 give 0.5; a zero on either side gives a round beam
		// of 1.
		return (w > 0 && l > 0) ? l / w : 1.0f;
	}

	public float ovalBeamRotation() {
		return beamRotation();
	}

	/** vcd if set, else the key entry candela (interpolated by zoom when cd_w and cd_t exist). */
	public double candela() {
		String v = info().get("vcd");
		if (v != null && v.length() > 0) {
			return XMLObject.safeParseFloat(v);
		}
		float w = keyFloat("cd_w"), t = keyFloat("cd_t");
		if (w > 0 && t > 0) {
			// Interpolated in the same way as angleForPrefix.
			return t + (w - t) * zoomFraction();
		}
		return keyFloat("cd");
	}

	public int edgeType() {
		return (keyEntry() != null && keyEntry().isSoftEdged()) ? 1 : 0;
	}

	Vector<String> mixKeys() {
		if (keyEntry() == null || keyEntry().kind() == null) {
			return null;
		}
		return keyEntry().kind().mixFieldsForMixType((String) keyEntry().objectForKey("mixtype"));
	}

	/** True when the light has colour mix keys and all of them are zero. */
	public boolean mixIsBlack() {
		Vector<String> mk = mixKeys();
		// A light without mix keys (gel only) is never reported black.
		if (mk == null || mk.size() == 0) {
			return false;
		}
		Color c = mixColor(mk);
		return c != null && GraphicUtil.colorIsBlack(c);
	}

	float mixValue(String k) {
		return Math.max(0, Math.min(100, XMLObject.safeParseFloat(info().get(k)))) / 100.0f;
	}

	/** The colour of the mix keys, or null when no mix value is set. */
	Color mixColor(Vector<String> mk) {
		boolean set = false;
		for (String k : mk) {
			String v = info().get(k);
			// Any non-empty mix value counts as set; the empty values then read as 0.
			if (v != null && v.length() > 0) set = true;
		}
		if (!set) {
			return null;
		}
		// Hue and saturation model; brightness is fixed at full.
		if (mk.contains("mixHue")) {
			return Color.getHSBColor(mixValue("mixHue"), mixValue("mixSat"), 1.0f);
		}
		if (mk.contains("mixMg") && mk.contains("mixYl")) {
			// Subtractive: mixCy 100 takes red to 0.
			return new Color(1 - mixValue("mixCy"), 1 - mixValue("mixMg"), 1 - mixValue("mixYl"));
		}
		// Additive: amber adds half to red and green, and cyan adds half to green and blue. mixRd
		// 100 with mixAm 100 gives r 1.5, capped to 1 below.
		float r = mixValue("mixRd") + mixValue("mixAm") * 0.5f + mixValue("mixRo"),
				g = mixValue("mixGn") + mixValue("mixAm") * 0.5f + mixValue("mixCy") * 0.5f,
				b = mixValue("mixBl") + mixValue("mixIn") + mixValue("mixCy") * 0.5f;
		return new Color(Math.min(1, r), Math.min(1, g), Math.min(1, b));
	}

	/** The beam colour from the mix keys, else from the gel name; white if neither gives one. */
	public Color colorForBeamUsingTransmission(boolean useTransmission) {
		Vector<String> mk = mixKeys();
		if (mk != null) {
			Color c = mixColor(mk);
			if (c != null) {
				return c;
			}
		}
		String cn = info().get("color");
		Color c = null;
		if (cn != null && cn.length() > 0) {
			c = useTransmission ? document().key().transmissionColorForName(cn) : document().key().colorForColorName(cn);
		}
		return c == null ? Color.white : c;
	}

	/** Sets the colour mix keys from a colour string; lights without mixing keep their gel. */
	public void colorizeBeamWith(String colorString) {
		Color c = LXColorEntry.colorWithString(colorString);
		Vector<String> mk = mixKeys();
		if (c == null || mk == null) {
			return;
		}
		// This is the inverse of mixColor, rounded to whole percent. RGB (255, 128, 0) gives mixCy
		// 0, mixMg 50 and mixYl 100.
		float[] rgb = c.getRGBColorComponents(null);
		if (mk.contains("mixHue")) {
			float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
			setInfoForKey(Integer.toString(Math.round(hsb[0] * 100)), "mixHue");
			setInfoForKey(Integer.toString(Math.round(hsb[1] * 100)), "mixSat");
		} else if (mk.contains("mixMg") && mk.contains("mixYl")) {
			setInfoForKey(Integer.toString(Math.round((1 - rgb[0]) * 100)), "mixCy");
			setInfoForKey(Integer.toString(Math.round((1 - rgb[1]) * 100)), "mixMg");
			setInfoForKey(Integer.toString(Math.round((1 - rgb[2]) * 100)), "mixYl");
		} else {
			String[] ks = {"mixRd", "mixGn", "mixBl"};
			for (int i = 0; i < 3; i++) {
				// Only the mix keys the kind has are written; other additive keys keep their
				// values.
				if (mk.contains(ks[i])) setInfoForKey(Integer.toString(Math.round(rgb[i] * 100)), ks[i]);
			}
		}
		updateBeamIfItExists(layer());
	}

	/** The parsed glr model data, or null if there is none. */
	public Hashtable<String, String> modelDataDictionary() {
		String s = info().get("glr");
		if (s == null || s.length() == 0) {
			return null;
		}
		return CTPropertiesFileParser.dictionaryWithStringAcceptingSemicolonSeparator(s);
	}

	public String goboString() {
		return info().get("gobo");
	}

	public LXKey modelPatternSource() {
		return document().key();
	}

	float infoFloat(String k) {
		return XMLObject.safeParseFloat(info().get(k));
	}

	/** The light in 3D: plan location mapped through its position (height) plus adj_x/y/z. */
	public LXPoint3d locationForBeam() {
		LXPoint3d adj = new LXPoint3d(infoFloat("adj_x"), infoFloat("adj_y"), infoFloat("adj_z"));
		if (position() != null) {
			String hang = info().get("hang");
			// The flag tells mapPoint whether the light has a non-empty hang.
			return position().mapPoint(location(), hang != null && hang.length() > 0, adj);
		}
		// Without a position, z is adj_z alone.
		return new LXPoint3d(getX() + adj.x(), getY() + adj.y(), adj.z());
	}

	/** The focus point; a missing x or y is taken from the location. */
	public LXPoint3d focusForBeam() {
		String fx = info().get("foc_x"), fy = info().get("foc_y");
		// An empty focus x or y falls back to the light's own location.
		float x = CTStringUtil.isEmptyString(fx) ? getX() : XMLObject.safeParseFloat(fx);
		float y = CTStringUtil.isEmptyString(fy) ? getY() : XMLObject.safeParseFloat(fy);
		return new LXPoint3d(x, y, infoFloat("foc_z"));
	}

	public void setFocusPoint3d(LXPoint3d pt) {
		setInfoForKey(Float.toString(pt.x()), "foc_x");
		setInfoForKey(Float.toString(pt.y()), "foc_y");
		setInfoForKey(Float.toString(pt.z()), "foc_z");
		updatePanAndTiltWithFocusIfNeeded();
		fields().textChanged("foc_x");
		fields().textChanged("foc_y");
		fields().textChanged("foc_z");
	}

	/** For moving lights (with mpan and mtilt keys) recompute pan and tilt from location to focus. */
	public void updatePanAndTiltWithFocusIfNeeded() {
		if (hasInfoKey("mpan") && hasInfoKey("mtilt") && !CTStringUtil.isEmptyString(info().get("foc_x"))) {
			LXPoint3d lp = locationForBeam(), fp = focusForBeam();
			// Pan is measured from the nose direction. Tilt is atan2(horizontal distance, height
			// difference), so 0 points straight down: a light 6 above its focus and 6 away gives
			// 45.
			float pan = GraphicUtil.normalizeDegrees(GraphicUtil.degreesBetweenPoints(lp.point2d(), fp.point2d()) - noseDirection());
			float hd = GraphicUtil.distanceBetweenPoints(lp.point2d(), fp.point2d());
			float tilt = (float) Math.toDegrees(Math.atan2(hd, lp.z() - fp.z()));
			setInfoForKey(Integer.toString(Math.round(pan)), "mpan");
			setInfoForKey(Integer.toString(Math.round(tilt)), "mtilt");
			fields().textChanged("mpan");
			fields().textChanged("mtilt");
		}
	}

	/** Scales the stored focus about the origin by sc, then shifts it by (x, y). */
	public void translateFocusPoint(float x, float y, float sc) {
		String fx = info().get("foc_x"), fy = info().get("foc_y");
		if (!CTStringUtil.isEmptyString(fx)) {
			setInfoForKey(Float.toString(XMLObject.safeParseFloat(fx) * sc + x), "foc_x");
		}
		if (!CTStringUtil.isEmptyString(fy)) {
			setInfoForKey(Float.toString(XMLObject.safeParseFloat(fy) * sc + y), "foc_y");
		}
		updateBeamIfItExists(layer());
	}

	/** Compass direction of the symbol's front: rotation 0 faces 180 (the symbol path is turned by rotation-90). */
	float noseDirection() {
		// Rotation 0 gives 180 and rotation 90 gives 90.
		return GraphicUtil.normalizeDegrees(180 - rotation());
	}

	/** Turns the symbol to face its focus point, recording the change in edit. */
	public void rotateToFocus(LXCompoundSelectionEdit edit) {
		if (CTStringUtil.isEmptyString(info().get("foc_x"))) {
			return;
		}
		// This is the inverse of noseDirection, so after rotating, noseDirection() equals the
		// direction to the focus. The edit is recorded before the property is applied.
		float r = GraphicUtil.normalizeDegrees(180 - GraphicUtil.degreesBetweenPoints(location(), focusForBeam().point2d()));
		LXSelectionProperty sp = new LXSelectionProperty("rotate", Float.toString(r));
		edit.addEdit(new LXSelectionPropertyEdit(this, sp));
		setWithSelectionProperty(sp);
		updateBeamIfItExists(layer());
	}

	/** Sets the focus x/y from raw document coordinate strings. */
	public void mapFocusToClick(String x, String y) {
		// The strings are stored as given, without the display parsing of setInfoStringForKey.
		setInfoForKey(x, "foc_x");
		setInfoForKey(y, "foc_y");
		updatePanAndTiltWithFocusIfNeeded();
		fields().textChanged("foc_x");
		fields().textChanged("foc_y");
		updateBeamIfItExists(layer());
	}

	public boolean copyFocusInfoTo(LXFocusInfo fi) {
		if (!hasInfoKey("foc_x")) {
			return false;
		}
		fi.setFocusX(infoForKey("foc_x"));
		fi.setFocusY(infoForKey("foc_y"));
		fi.setFocusZ(infoForKey("foc_z"));
		LXPoint3d fp = focusForBeam();
		// The deltas are taken from the light's location; deltaZ is the absolute foc_z.
		fi.setDeltaX(fp.x() - getX());
		fi.setDeltaY(fp.y() - getY());
		fi.setDeltaZ(fp.z());
		fi.setUse(infoForKey("use"));
		fi.setChannel(channelNumber());
		fi.setAddress(CTStringUtil.decodeDimmerString(infoForKey("dim") == null ? "" : infoForKey("dim")));
		return true;
	}

	/** Focus and use as copied; chan and dim continue the copied numbering. */
	void pasteCommonFocusInfo(LXFocusInfo fi) {
		if (hasInfoKey("use") && fi.use() != null) {
			setInfoForKey(fi.use(), "use");
		}
		if (hasInfoKey("chan") && fi.channel() > 0) {
			setInfoForKey(fi.nextChannel(), "chan");
		}
		if (hasInfoKey("dim") && fi.address() > 0) {
			String od = document().frame().getProperty("use_one_dot");
			// A use_one_dot value of "y" is passed on to address numbering.
			setInfoForKey(fi.nextAddressByIncrement(addressIncrement(), od != null && od.equals("y")), "dim");
		}
		updatePanAndTiltWithFocusIfNeeded();
		// Every info key's field is refreshed, since use, chan, dim, focus, pan and tilt may all
		// have changed.
		Enumeration<String> en = info().keys();
		while (en.hasMoreElements()) {
			fields().textChanged(en.nextElement());
		}
		updateBeamIfItExists(layer());
	}

	public void pasteFocusInfoFrom(LXFocusInfo fi) {
		if (!hasInfoKey("foc_x")) {
			return;
		}
		// copyFocusInfoTo stores display strings from infoForKey, so the paste parses them back
		// through setInfoStringForKey.
		setInfoStringForKey(fi.focusX(), "foc_x");
		setInfoStringForKey(fi.focusY(), "foc_y");
		setInfoStringForKey(fi.focusZ(), "foc_z");
		pasteCommonFocusInfo(fi);
	}

	/** The focus relative to the light, mirrored in x or y for HOW_FLIPX / HOW_FLIPY. */
	public void pasteFocusInfoDelta(LXFocusInfo fi, int how) {
		if (!hasInfoKey("foc_x")) {
			return;
		}
		float dx = fi.deltaX(), dy = fi.deltaY();
		if (how == LXFocusInfo.HOW_FLIPX) dx = -dx;
		if (how == LXFocusInfo.HOW_FLIPY) dy = -dy;
		// The delta is relative to this light: a light at x 100 with deltaX 20 and HOW_FLIPX gets
		// foc_x 80. foc_z is copied as an absolute value.
		setInfoForKey(Float.toString(getX() + dx), "foc_x");
		setInfoForKey(Float.toString(getY() + dy), "foc_y");
		setInfoForKey(Float.toString(fi.deltaZ()), "foc_z");
		pasteCommonFocusInfo(fi);
	}

	// ---------------------------------------------------------------- control, levels, devices

	LXDeviceInfo deviceInfo() {
		return keyEntry() == null ? null : keyEntry().deviceInfo();
	}

	/** The whole channel number of chan ("12.3" gives 12), 0 if none. */
	int channelNumber() {
		String chan = info().get("chan");
		// The appended "." ensures a separator exists, so "12" parses as 12 and "12.3" also gives
		// 12.
		return CTStringUtil.isEmptyString(chan) ? 0 : XMLObject.safeParseInt(CTStringUtil.substringBeforeSeperator(chan + ".", "."));
	}

	/** "intensity" gives chan; a device key gives chan.subindex. */
	public String channelStringForKey(String k) {
		String chan = info().get("chan");
		if (k.equals("intensity")) {
			return chan;
		}
		LXDeviceInfo di = deviceInfo();
		if (di == null || CTStringUtil.isEmptyString(chan) || di.indexOfKey(k) < 0) {
			return null;
		}
		// For example, chan "12" with subindex 3 gives "12.3".
		return chan + "." + di.subIndexForDeviceChannelIndex(di.indexOfKey(k));
	}

	/** The channel and every device subchannel. */
	public Vector<String> arrayOfChannels() {
		Vector<String> v = new Vector<String>();
		String chan = info().get("chan");
		if (CTStringUtil.isEmptyString(chan)) {
			return v;
		}
		LXDeviceInfo di = deviceInfo();
		if (di != null) {
			for (int i = 0; i < di.numberOfDeviceChannels(); i++) {
				v.add(chan + "." + di.subIndexForDeviceChannelIndex(i));
			}
		}
		// A light without device channels is listed by its plain channel.
		if (v.size() == 0) {
			v.add(chan);
		}
		return v;
	}

	/** The DMX footprint: the highest device channel offset, at least 1. */
	public int addressIncrement() {
		LXDeviceInfo di = deviceInfo();
		int n = 1;
		if (di != null) {
			for (int i = 0; i < di.numberOfDeviceChannels(); i++) {
				// Offsets 0, 1 and 4 give a footprint of 5.
				n = Math.max(n, di.deviceChannels().offsetForIndex(i) + 1);
			}
		}
		return n;
	}

	/** lv in percent; chan is the light's channel (intensity) or chan.subindex (device). */
	public void setLevelForChannel(float lv, String chan) {
		String mc = info().get("chan");
		if (CTStringUtil.isEmptyString(mc) || chan == null) {
			return;
		}
		// The intensity can be addressed as "12" or as "12.0".
		if (chan.equals(mc) || chan.equals(mc + ".0")) {
			setIntensityLevel(lv);
			// collected only while a level change gathers channels for the console
			if (LXOSCInterface.hasSharedInterface()) LXOSCInterface.sharedOSCInterface().addChannelLevel(chan, lv, 0, null);
			return;
		}
		LXDeviceInfo di = deviceInfo();
		if (di != null && chan.startsWith(mc + ".")) {
			// For mc "12" and chan "12.3" this gives subindex 3; "120.3" does not match because of
			// the dot in the prefix.
			int si = XMLObject.safeParseInt(chan.substring(mc.length() + 1));
			for (int i = 0; i < di.numberOfDeviceChannels(); i++) {
				if (di.subIndexForDeviceChannelIndex(i) == si) {
					di.setDeviceChannelLevel(this, null, i, lv, null);
					updateBeamIfItExists(layer());
				}
			}
		}
	}

	void setIntensityLevel(float lv) {
		if (lv > 0) {
			createBeam();
			if (beam() != null) {
				beam().setLevel(lv / 100.0f);
			}
		} else if (beam() != null) {
			beam().setLevel(0);
		}
	}

	/** Levels are keyed by channel strings; a trailing ".0" is dropped as in LXChannelTextField. */
	public void setChannelLevelsFromDictionary(Hashtable<String, Float> dict) {
		for (String ch : arrayOfChannels()) {
			// "12.0" is looked up first as "12" and then as "12.0".
			String cch = ch.endsWith(".0") ? ch.substring(0, ch.length() - 2) : ch;
			Float lv = dict.get(cch);
			if (lv == null) {
				lv = dict.get(ch);
			}
			if (lv != null) {
				setLevelForChannel(lv, ch);
			}
		}
	}

	int baseAddress() {
		String d = info().get("dim");
		// 0 means no dim, which the level readers treat as unpatched.
		return CTStringUtil.isEmptyString(d) ? 0 : CTStringUtil.decodeDimmerString(d);
	}

	/** Applies an incoming level (0..1) addressed to this light's dimmer or a device offset. */
	public void setLevelFromDimmerRef(LXIndexedLevelRef ref) {
		int ba = baseAddress();
		if (ba <= 0) {
			return;
		}
		LXDeviceInfo di = deviceInfo();
		if (di == null || di.numberOfDeviceChannels() == 0) {
			if (ref.index() == ba) {
				setIntensityLevel(ref.level() * 100.0f);
			}
			return;
		}
		for (int i = 0; i < di.numberOfDeviceChannels(); i++) {
			// The address is the base plus the channel offset: dim 101 with offset 2 answers index
			// 103.
			if (ba + di.deviceChannels().offsetForIndex(i) == ref.index()) {
				di.setDeviceChannelLevel(this, null, i, ref.level() * 100.0f, null);
				// A device channel with subindex 0 also sets the beam intensity.
				if (di.subIndexForDeviceChannelIndex(i) == 0) {
					setIntensityLevel(ref.level() * 100.0f);
				}
				updateBeamIfItExists(layer());
			}
		}
	}

	public void readFromDMXMessage(LXDMXReceivedMessage dmsg) {
		int ba = baseAddress();
		if (ba <= 0) {
			return;
		}
		LXDeviceInfo di = deviceInfo();
		if (di == null || di.numberOfDeviceChannels() == 0) {
			float lv = dmsg.levelForAddress(ba);
			// A negative level means the message holds no value for this address, and the light is
			// left unchanged.
			if (lv >= 0) {
				setIntensityLevel(lv);
			}
			return;
		}
		for (int i = 0; i < di.numberOfDeviceChannels(); i++) {
			LXDeviceChannel dc = di.deviceChannelAtIndex(i);
			// Fine channels are skipped on their own; their coarse partner reads both addresses
			// through levelForAddressPlusFine.
			if (dc.isFine()) {
				continue;
			}
			int addr = ba + di.deviceChannels().offsetForIndex(i);
			boolean fine = di.deviceChannelForKey(dc.key(), true) != null;
			float lv = fine ? dmsg.levelForAddressPlusFine(addr) : dmsg.levelForAddress(addr);
			if (lv >= 0) {
				// Subindex 0 is the intensity and drives the beam level, not a device parameter.
				if (di.subIndexForDeviceChannelIndex(i) == 0) {
					setIntensityLevel(lv);
				} else {
					di.setDeviceChannelLevel(this, null, i, lv, null);
				}
			}
		}
		updateBeamIfItExists(layer());
	}

	/** null unless channel is this light's channel and subchannel one of its device subchannels. */
	public Boolean shouldInvertDeviceOSC(int subchannel, int channel) {
		LXDeviceInfo di = deviceInfo();
		// null means the message is not for this light; a Boolean says whether to invert.
		if (di == null || channelNumber() != channel) {
			return null;
		}
		for (int i = 0; i < di.numberOfDeviceChannels(); i++) {
			if (di.subIndexForDeviceChannelIndex(i) == subchannel) {
				return Boolean.valueOf(invertDeviceParameterForKey(di.keyForIndex(i)));
			}
		}
		return null;
	}

	Hashtable<String, String> deviceTable() {
		String s = info().get("dtable");
		if (s == null || s.length() == 0) {
			// A new empty table on each call; changes persist only through setDeviceValueForKey.
			return new Hashtable<String, String>();
		}
		return CTPropertiesFileParser.dictionaryWithStringAcceptingSemicolonSeparator(s);
	}

	public String deviceValueForKey(String k) {
		return deviceTable().get(k);
	}

	/** Stores k=v in dtable in the "key=value;..." form of LXParametersTableModel. */
	public void setDeviceValueForKey(String v, String k) {
		Hashtable<String, String> t = deviceTable();
		// null removes the key, which undo relies on when there was no previous value.
		if (v == null) {
			t.remove(k);
		} else {
			t.put(k, v);
		}
		StringBuilder sb = new StringBuilder();
		for (String ck : t.keySet()) {
			if (sb.length() > 0) sb.append(";");
			sb.append(ck).append("=").append(t.get(ck));
		}
		setInfoForKey(sb.toString(), "dtable");
	}

	/** A device parameter is inverted when the parameters hold inv_key=y. */
	public boolean invertDeviceParameterForKey(String k) {
		String v = deviceValueForKey("inv_" + k);
		return v != null && (v.equals("y") || v.equals("1"));
	}

	public void setDeviceInfoProperty(LXSelectionInfoProperty sp, LXCompoundSelectionEdit edit) {
		// The old value is read before the change so that undo can restore it.
		final String k = sp.key(), nv = sp.value(), ov = deviceValueForKey(k);
		edit.addEdit(new AbstractUndoableEdit() {
			public void undo() {
				super.undo();
				setDeviceValueForKey(ov, k);
				updateBeamIfItExists(layer());
			}

			public void redo() {
				super.redo();
				setDeviceValueForKey(nv, k);
				updateBeamIfItExists(layer());
			}
		});
		setDeviceValueForKey(nv, k);
		updateBeamIfItExists(layer());
		document().frame().setWantsSave(true);
	}

	/** Adds this light's channel part and subchannels to the setup and patches its addresses. */
	public boolean addToChannelsSetup(VelveDexSetup s, boolean b) {
		int cn = channelNumber();
		// A light without a channel adds nothing but counts as success.
		if (cn <= 0) {
			return true;
		}
		LXChannelPart part = s.partForAnyChannelNumber(cn, XMLObject.safeParseInt(info().get("chpt")), b);
		if (part == null) {
			return false;
		}
		if (keyEntry() != null) {
			part.typeName = String.valueOf(keyEntry().objectForKey("name"));
			part.kind = keyEntry().kind() == null ? null : keyEntry().kind().key();
		}
		part.note = info().get("color");
		String d = info().get("dim");
		if (!CTStringUtil.isEmptyString(d)) {
			part.baseAddress = baseAddress();
		}
		boolean ok = true;
		LXDeviceInfo di = deviceInfo();
		if (di == null || di.numberOfDeviceChannels() == 0) {
			// An existing subchannel is reused so that lights sharing a part do not duplicate it.
			LXSubchannel sc = part.containsSubindex(0) ? part.subchannelForSubindex(0) : part.addSubchannelWithSubindex(0, "intensity");
			if (!CTStringUtil.isEmptyString(d)) {
				ok = s.patchAddressString(Integer.toString(CTStringUtil.decodeDimmerString(d)), sc);
			}
		} else {
			for (int i = 0; i < di.numberOfDeviceChannels(); i++) {
				int si = di.subIndexForDeviceChannelIndex(i);
				LXSubchannel sc = part.containsSubindex(si) ? part.subchannelForSubindex(si) : part.addSubchannelWithSubindex(si, di.keyForIndex(i));
				sc.use = di.useStringForIndex(i, document().key());
				if (!CTStringUtil.isEmptyString(d)) {
					String ps = di.patchStringForDimmer(d, i, true, CTStringUtil.universeSeparator());
					// A failed patch makes the result false, but the remaining channels are still
					// patched.
					if (ps != null && !s.patchAddressString(ps, sc)) {
						ok = false;
					}
				}
			}
			part.sortSubchannels();
		}
		return ok;
	}

	// ---------------------------------------------------------------- export and accessories

	/** One console row: Channel, Address, Device Type, Instrument Type, Purpose, Color. */
	public void addToEOSConsoleData(StringBuffer sb) {
		String chan = info().get("chan");
		if (CTStringUtil.isEmptyString(chan)) {
			return;
		}
		Object name = keyEntry() == null ? null : keyEntry().objectForKey("name");
		String dtype = (deviceInfo() != null && deviceInfo().numberOfDeviceChannels() > 0) ? "Device" : "Dimmer";
		// One tab-separated row ending in CRLF; missing values are written as empty.
		sb.append(chan).append('\t').append(nz(info().get("dim"))).append('\t').append(dtype).append('\t')
				.append(name == null ? "" : name).append('\t').append(nz(info().get("use"))).append('\t')
				.append(nz(info().get("color"))).append("\r\n");
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	/** The symbol's bounds, which already carry its rotation, so the item is not rotated again. */
	public Dimension sizeForETCMagicRect() {
		return bounds().getSize();
	}

	public float rotationForETCMagic() {
		return 0;
	}

	/**
	 * The item targets the light's channel, with the channel field and a hidden second field placed
	 * as LXChannelTextField places its own; a light with no channel adds none.
	 */
	public void addToEOSMagicSheetItems(XMLObject itemsx, int symbolMode, String symdir) {
		String chan = info().get("chan");
		// Empty or non-positive channels add no item; "12.5" counts.
		if (XMLObject.safeParseFloat(chan) <= 0) {
			return;
		}
		_addToEOSMagicSheetItems(itemsx, symbolMode, symdir);
		// Relies on _addToEOSMagicSheetItems appending its item as the last child.
		XMLObject magicx = itemsx.children().lastElement().oneChildWithIdent("ITEMDATA").oneChildWithIdent("MAGICSHEET");
		magicx.oneChildWithIdent("TARGETID").setData(chan);
		magicx.oneChildWithIdent("TARGETTYPE").setData("20");
		magicx.oneChildWithIdent("MODE").setData("1");
		addChannelFieldsToMagicSheet(magicx, fillColor(), chan, document().world());
	}

	/**
	 * The channel field and a hidden second field. A fill whose channel sum exceeds 512, such as
	 * 200+200+200=600, counts as light and gets dark gray channel text; darker fills get white text.
	 */
	public static void addChannelFieldsToMagicSheet(XMLObject magicx, Color fillc, String chan, LXDocumentWorldSpace world) {
		String textColor = (fillc.getRed() + fillc.getGreen() + fillc.getBlue() > 512) ? LXSVG.colorToETC(Color.DARK_GRAY) : "4294967295";
		addFieldToMagicSheet(magicx, "0", "1", textColor, "1", "132", world.rectForETCField(1, chan));
		addFieldToMagicSheet(magicx, "1", "9", "4289986560", "0", "132", world.rectForETCField(9, ""));
	}

	/** Adds one text field element to an ETC MAGICSHEET node. */
	public static void addFieldToMagicSheet(XMLObject magicx, String index, String type, String color, String visible, String align, Rectangle2D.Float r) {
		XMLObject fx = magicx.addChild("FIELD");
		fx.addAttributeChild("INDEX", index);
		fx.addAttributeChild("TYPE", type);
		fx.addAttributeChild("COLOR", color);
		fx.addAttributeChild("VISIBLE", visible);
		fx.addAttributeChild("ALIGNMENT", align);
		fx.addAttributeChild("X", Float.toString(r.x));
		fx.addAttributeChild("Y", Float.toString(r.y));
		fx.addAttributeChild("W", Float.toString(r.width));
		fx.addAttributeChild("H", Float.toString(r.height));
	}

	/**
	 * Adds an accessory light (type 1 gobo, else iris) owned by this light, placed by the key
	 * field acc_loc (distance from the light along its rotation), optionally grouped with it.
	 */
	public LXShape addAccessorySymbol(int type, String keyID, boolean makeGroup) {
		LXLight acc = new LXLight(container());
		acc.setKeyID(keyID);
		acc.connectKeyEntry();
		float d = keyFloat("acc_loc");
		// Without acc_loc, the accessory sits half the symbol height from the centre, along the
		// nose direction.
		if (d == 0) {
			d = bounds().height / 2.0f;
		}
		Point2D.Float pt = GraphicUtil.pointFromStartWithLengthDirection(location(), d, noseDirection());
		acc.setRotation(rotation());
		acc.setLocation(pt.x, pt.y);
		LXShapeContainer c = container();
		LXShape rs = acc;
		if (makeGroup) {
			Vector<LXShape> gv = new Vector<LXShape>();
			// The index is taken before removal so that the group takes this light's place in the
			// container.
			int index = c.indexOfShape(this);
			c.removeObject(this);
			gv.add(this);
			gv.add(acc);
			rs = new LXGroup(c, gv);
			c.addObject(rs, index);
		} else {
			c.addObject(acc, -1);
		}
		// The owner is the uuid, which is how ownedDevices finds the accessory.
		acc.setInfoForKey(uuid(), "owner");
		return rs;
	}
}
