package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps one LXInfoLocation per info key, plus a rotation that is stored but not applied to the
 * locations here.
 */
public class LXInfoLocationsManager {
    // locations is a hashtable whose elements are LXInfoLocations.
    // The hash is keyed by the info key of the symbol (e.g. color, symbolName)
    Hashtable<String,LXInfoLocation> _locations = new Hashtable<String,LXInfoLocation>();
    float _rotation;
    static LXInfoLocationsManager _sharedLocationManager;
    
    public LXInfoLocationsManager() {}

    /**
     * Builds entries from infoLocations/keys/iloc elements. An iloc without a k child, or one
     * LXInfoLocation cannot parse, is skipped. A repeated key keeps the last one read.
     */
    public LXInfoLocationsManager(XMLObject root) {
        Vector<XMLObject> xarr = root.query("<infoLocations><keys><iloc>"); // get all iloc elements that are children of keys child of infoLocations
        Enumeration<XMLObject> en = xarr.elements();
        while (en.hasMoreElements()) {
            XMLObject xo = en.nextElement();
            XMLObject kxo = xo.queryOne("<iloc><k>");
            if (kxo != null) {
                LXInfoLocation newil = LXInfoLocation.locationWithXMLObject(xo);
                if (newil != null) {
                    _locations.put(kxo.getData(),newil);
                }
            }
        }
    }
    
    public Hashtable<String,LXInfoLocation> locations() {
        return _locations;
    }
    
    /**
     * Adopts the caller's table as is, so later puts through this manager change that same table.
     */
    public void setLocations(Hashtable<String,LXInfoLocation> ht) {
        _locations = ht;
    }
    
    /**
     * Replaces the table instead of clearing it, so a table handed out earlier keeps its old
     * entries.
     */
    public void resetLocations() {
        _locations = new Hashtable<String,LXInfoLocation>();
    }

    public float rotation() {
        return _rotation;
    }
    
    public void setRotation(float r) {
        _rotation = r;
    }
    
    /**
     * Overwrites any existing location for the key. A null key throws, as Hashtable rejects null
     * keys.
     */
    public void setLocationForKey(String key,float dx,float dy,float rotation,int alignment) {
        LXInfoLocation nl = new LXInfoLocation(dx,dy,rotation,alignment);
        locations().put(key, nl);
    }
    
    /**
     * Returns null when the key has no location. A null key throws.
     */
    public LXInfoLocation locationForKey(String key) {
        return locations().get(key);
    }

    /**
     * Reflects every stored location in place by the same angle, so calling it twice passes the
     * angle to each location twice.
     */
    public void reflectLocationsUsingAngle(float ra) {
        Enumeration<String> en = locations().keys();
        while (en.hasMoreElements()) {
            String ck = en.nextElement();  // get the key for each location
            LXInfoLocation il = locations().get(ck); // get the location itself
            il.reflectUsingAngle(ra); // and reflect it with angle
        }
    }    
    
    /**
     * Writes the same infoLocations/keys/iloc layout the XML constructor reads back. Entry order
     * follows Hashtable enumeration, not insertion.
     */
    public XMLObject xmlobject() {
        XMLObject root = new XMLObject("infoLocations");
        XMLObject child = root.addChild("keys");
        Enumeration<String> en = locations().keys();
        while (en.hasMoreElements()) {
            String ck = en.nextElement();  // get the key for each location
            LXInfoLocation il = locations().get(ck); // get the location itself
            // adopt an iloc xml element which is fully formed for file writing
            child.adoptChild(il.xmlobjectWithKey(ck));  
        }
        return root;
    } 	
    
    /**
     * Lazily created and not synchronized, so two threads calling this first could each build a
     * separate instance.
     */
    public static LXInfoLocationsManager sharedInfoLocationsManager() {
        if (_sharedLocationManager == null) {
            _sharedLocationManager = new LXInfoLocationsManager();
        }
        return _sharedLocationManager;
    }
    
    /**
     * Starts empty and lets the shape fill it, so the result holds only what copyLocationsTo adds.
     */
    public static LXInfoLocationsManager infoLocationsManagerWithShape(LXShape s) {
        LXInfoLocationsManager nm = new LXInfoLocationsManager();
        s.copyLocationsTo(nm);
        return nm;
    }

    public static LXInfoLocationsManager infoLocationsManagerWithXMLObject(XMLObject xr) {
            return new LXInfoLocationsManager(xr);
 
    }
 
}
