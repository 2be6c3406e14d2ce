/*
 * A property library that maps a frame key to its frames-per-sheet string, with one shared
 * instance. The instance is loaded from a standard stream, then optionally overlaid with the
 * entries of a custom properties file.
 */
package jlx;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

public class LXFrameManager extends LXPropertyListLibrary {
    static LXFrameManager _sharedFrameManager;
    public LXFrameManager() {
         super();
    
    }

    public LXFrameManager(InputStream instream) {
        super(instream);
    }

    public LXFrameManager(String srep) {
        super(srep);
    }

    /**
     * Custom entries replace standard ones that have the same key; a missing custom file is
     * silently skipped.
     */
    public static void initSharedFrameManagerWithResourceAndCustomFile(InputStream std,String cpath) {
        _sharedFrameManager = new LXFrameManager(std);
        if (cpath!=null) {
            try {
                Properties cp = loadPropertiesFromStream(null, new FileInputStream(cpath));
                _sharedFrameManager.properties().putAll(cp);
            }
            catch (FileNotFoundException e) {
            }
        }
    }

    /**
     * Returns null until initSharedFrameManagerWithResourceAndCustomFile has run.
     */
    public static LXFrameManager sharedLXFrameManager() {
        return _sharedFrameManager;
    }
    
    public static String sharedFramesPerSheetForFrame(String fs) {
        return sharedLXFrameManager().framesPerSheet(fs);
    }

    
    public String framesPerSheet(String fs) {
        return properties().getProperty(fs);
    }

}
