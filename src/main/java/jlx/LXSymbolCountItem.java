/*
 * Pairs a symbol's key entry with its use count and serves it as a report row: reportInfoForKey
 * reads a column, canEditCellForKey says which columns take edits, and setReportValueForKey writes
 * edits back to the key entry. Most columns read straight from the entry, while qty, item,
 * balance, have and keep are derived or renamed.
 */
package jlx;

import ALVIDOR.XMLObject;

public class LXSymbolCountItem extends LXLightCountItem {

    public LXSymbolCountItem(LXKeyEntry keyentry, int count){
        super((String)keyentry.objectForKey("id"), count);
        _keyentry = keyentry;
    }
    
    public LXKeyEntry keyEntry(){ return _keyentry; }
    
    /**
     * balance is have, parsed from the entry, minus the count, e.g. have "12" with count 5 gives
     * "7"; keep reads "x" when set and empty otherwise; other keys read the entry.
     */
    public String reportInfoForKey(String key){
        if (key.equals("qty")){
            return countString();
        } else if (key.equals("item")){
            return (String)keyEntry().objectForKey("name");
        } else if (key.equals("balance")){
            int have = XMLObject.safeParseInt((String)keyEntry().objectForKey("have"));
            int used = count();
            return Integer.toString(have-used);
        } else if (key.equals("have")){
            int have = XMLObject.safeParseInt((String)keyEntry().objectForKey("have"));
            return Integer.toString(have);
        } else if (key.equals("keep")){
            if (keyEntry().keepInKey()){
                return "x";
            }
            return "";
        }
        return (String)keyEntry().objectForKey(key);
    }
    
    /**
     * qty is computed and never editable; item and keep always are; any other key only if the
     * entry already holds a value for it.
     */
    public boolean canEditCellForKey(String key){
        if (key.equals("qty")) return false;
        else if (key.equals("item")) return true;
        else if (key.equals("keep")) return true;
        else if (keyEntry().objectForKey(key) != null) return true;
        return false;
    }

    /**
     * Changing the id keeps the original entry and adds a second one copied from its XML under the
     * new id, then tells the key's owner it changed. For keep, any non-empty value turns it on and
     * the code falls through, storing the text only if the entry already has keep; item writes to
     * name, and keys with no existing value are ignored.
     */
    public void setReportValueForKey(String value, String key){
        if (key.equals("id")){  // renaming the symbol adds a copy of the key entry under the new id
            LXKey boss = keyEntry().owner();
            XMLObject xo = keyEntry().xmlobject();
            LXKeyEntry nke = new LXKeyEntry(xo, boss.databaseManager());
            boss.entries().add(nke);
            nke.setObjectForKey(value, key);
            boss.owner().keyHasChanged();
            return;
        } else if (key.equals("keep")){
            if (value.length()>0){
                keyEntry().setKeepInKey(true);
            } else {
                keyEntry().setKeepInKey(false);
            }
        }
        String skey = key;
        if (key.equals("item")){
            skey = "name";
        }
        if (keyEntry().objectForKey(skey)!=null){
            keyEntry().setObjectForKey(value, skey);
        }
    }

    LXKeyEntry _keyentry;
}
