package jlx;

import ALVIDOR.XMLObject;

/**
 * Where an info field sits relative to its owner: the offset of the field's centre from the
 * owner's bounds centre, plus the field's rotation and alignment. The key is kept by
 * LXInfoLocationsManager.
 */
public class LXInfoLocation {

	float _dx;
	float _dy;
	float _rotation;
	int _alignment;

	public LXInfoLocation(float dx, float dy, float rotation, int alignment) {
		_dx = dx;
		_dy = dy;
		_rotation = rotation;
		_alignment = alignment;
	}

	/**
	 * Reads an iloc element as written by xmlobjectWithKey. Returns null when dx or dy is
	 * missing. Rotation and alignment default to 0.
	 */
	public static LXInfoLocation locationWithXMLObject(XMLObject iloc) {
		// dx and dy are both required; without either there is no location.
		XMLObject dxo = iloc.queryOne("<iloc><dx>");
		XMLObject dyo = iloc.queryOne("<iloc><dy>");
		if ((dxo == null) || (dyo == null))
			return null;
		XMLObject ro = iloc.queryOne("<iloc><r>");
		XMLObject ao = iloc.queryOne("<iloc><a>");
		// A missing rotation or alignment reads as 0, which is left alignment.
		return new LXInfoLocation(dxo.getFloatData(), dyo.getFloatData(),
				(ro != null) ? ro.getFloatData() : 0, (ao != null) ? ao.getIntData() : 0);
	}

	public XMLObject xmlobjectWithKey(String key) {
		XMLObject root = new XMLObject("iloc");
		root.addAttributeChild("k", key);
		root.addAttributeChild("dx", Float.toString(_dx));
		root.addAttributeChild("dy", Float.toString(_dy));
		root.addAttributeChild("r", Float.toString(_rotation));
		root.addAttributeChild("a", Integer.toString(_alignment));
		return root;
	}

	public float dx() { return _dx; }
	public float dy() { return _dy; }
	public float rotation() { return _rotation; }
	public int alignment() { return _alignment; }

	/**
	 * Mirrors the offset about an axis through the owner centre at ra degrees from the +x axis,
	 * the convention of the rotation (90 mirrors left-right, 0 top-bottom). The rotation is
	 * reflected the same way and kept upright; left and right alignment swap when the mirror
	 * turns x around. Changes this location in place.
	 */
	public void reflectUsingAngle(float ra) {
		// Mirroring about a line at angle ra maps polar angle a to 2*ra - a and keeps the length.
		// Example: ra 90 with (3, 4) gives (-3, 4).
		double len = Math.hypot(_dx, _dy);
		double t = Math.toRadians(2 * ra) - Math.atan2(_dy, _dx);
		_dx = (float) (len * Math.cos(t));
		_dy = (float) (len * Math.sin(t));
		_rotation = LXTextField.uprightAngle(GraphicUtil.angleFromAngleReflected(_rotation, ra));
		// cos(2*ra) < 0 when the mirror line is closer to the y axis than to the x axis (45 < ra <
		// 135, modulo 180), which flips x.
		if (Math.cos(Math.toRadians(2 * ra)) < 0) {
			// Only the values 0 and 1 swap; any other alignment is kept.
			if (_alignment == 0)
				_alignment = 1;
			else if (_alignment == 1)
				_alignment = 0;
		}
	}
}
