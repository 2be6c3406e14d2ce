package jlx;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

/**
 * An AdditiveComposite is a Java2D Composite class that causes overlapping
 * graphic elements to sum their colors, which tend to produce luminous
 * images on a dark background.
 */

public class AdditiveComposite implements Composite {
	// ivars
	static AdditiveComposite _sharedInstance = null;
	
	// public methods

	/**
	 * standarize Composite interface
	 * @param srcColorModel
	 * @param dstColorModel
	 * @param hints
	 * @return the composite context 
	 */
	public CompositeContext createContext (ColorModel srcColorModel,
										   ColorModel dstColorModel,
										   RenderingHints hints) {
		// A fresh context is made on every call, so the shared composite keeps no per-use state.
		return new AdditiveCompositeContext();
	}
	
	/**
	 * get the shared instance to save creation time for multiple uses
	 * @return the single instance
	 */
	public static AdditiveComposite sharedComposite () {
		// Lazy creation is unsynchronized, so concurrent first calls may each create an instance.
		if (_sharedInstance == null) {
			_sharedInstance = new AdditiveComposite();
		}
		return _sharedInstance;
	}

}
