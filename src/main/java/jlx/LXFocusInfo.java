/*
 * Holds a focus point as unit strings, along with deltas, a use string, and a channel and address
 * counter. A shared instance is made lazily and can be replaced. offsetUsingInspector moves the
 * focus X and Y; the two next methods hand out successive channel and address values.
 */
package jlx;

import java.awt.geom.Point2D;

public class LXFocusInfo {
	String _fx,_fy,_fz;
	float _dx,_dy,_dz;
	String _use;
	int _channel,_address;
	/**
	 * Created by the first sharedFocusInfo call when nothing has been set; setSharedFocusInfo can
	 * swap it.
	 */
	public static LXFocusInfo _sharedFocusInfo = null;
	public static final int HOW_RELATIVE=0;
	public static final int HOW_FLIPX=1;
	public static final int HOW_FLIPY=2;
	
	public LXFocusInfo() {
		super();
		_fx = _fy = _fz = "0";		
	}

	public String focusX() {
		return _fx;
	}

	public void setFocusX(String x) {
		_fx = x;
	}

	public String focusY() {
		return _fy;
	}

	public void setFocusY(String y) {
		_fy = y;
	}

	public String focusZ() {
		return _fz;
	}

	public void setFocusZ(String z) {
		_fz = z;
	}

	public float deltaX() {
		return _dx;
	}

	public void setDeltaX(float x) {
		_dx = x;
	}

	public float deltaY() {
		return _dy;
	}

	public void setDeltaY(float y) {
		_dy = y;
	}

	public float deltaZ() {
		return _dz;
	}

	public void setDeltaZ(float z) {
		_dz = z;
	}

	public String use() {
		 return _use;
	}
	
	public void setUse(String u) {
		 _use = u;
	}
	
	public int channel() {
		return _channel ;
	}
	
	public void setChannel(int c) {
		_channel = c;
	}
	
	public int address() {
		return _address;
	}
	
	public void setAddress(int a) {
		_address = a;
	}

	public static LXFocusInfo sharedFocusInfo() {
		if (_sharedFocusInfo == null) {
			_sharedFocusInfo = new LXFocusInfo();
		}
		return _sharedFocusInfo;
	}
	
	public static void setSharedFocusInfo(LXFocusInfo fi) {
		_sharedFocusInfo = fi;
	}

	/**
	 * Turns the inspector's distance and direction into an offset from (0,0), adds the parsed
	 * focus X and Y, and writes the sums back as ruler strings; Z is left unchanged.
	 */
	public void offsetUsingInspector(LXInspectorPanel insp,String units) {
		float distance = insp.multiDistance();
		float direction = insp.multiDirection();		
		Point2D.Float offset = GraphicUtil.pointFromStartWithLengthDirection(new Point2D.Float(0,0), distance, direction);
		LXDocumentWorldSpace w = insp.document().world();
		offset.x += w.floatWithUnitsString(focusX());
		offset.y += w.floatWithUnitsString(focusY());	
		setFocusX(w.rulerStringFromFloat(offset.x));
		setFocusY(w.rulerStringFromFloat(offset.y));
	}

	/**
	 * Increments before returning, so a channel of 5 yields "6".
	 */
	public String nextChannel() {
		_channel++;
		return Integer.toString(_channel);
	}

	
	/**
	 * Returns the current address and then advances it: an address of 10 with an increment of 2
	 * returns the encoding of 10 and leaves 12.
	 */
	public String nextAddressByIncrement(int i,boolean use_one_dot) {
		String rs = CTStringUtil.encodeUniverseNotation(_address,use_one_dot);
		_address += i;
		return rs;
	}

	
}
