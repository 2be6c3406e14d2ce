/*
 * Info property for lights whose display name comes from the database's mapping of light info
 * keys.
 */
package jlx;

public class LXLightInfoProperty extends LXSelectionInfoProperty {
	
	public LXLightInfoProperty(String key, String value, boolean hasField) {
		super(key, value, hasField);
	}
	
	public LXLightInfoProperty(LXLightInfoProperty sp) {
		super(sp);
	}

	public String humanKeyUsingDatabase(LXDatabaseManager dbm) {
		return dbm.humanKeyForLightInfoKey(key());
	}

}
