/*
 * Keeps a list of info-field keys and an optional saved set of info locations that can be applied
 * to lights as defaults. The keys and locations are captured from a model light, applied to
 * another light, and round-tripped through a "default_fields" XML element whose "df" children
 * carry the keys and whose optional "infoLocations" child carries the locations.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

public class LXDefaultInfoFields
{
	Vector<String> _fields;
	
	/**
	 * Null means no default locations are saved, and then addDefaultFieldsToLight leaves the
	 * light's locations untouched.
	 */
	LXInfoLocationsManager locationMgr = null;
	
	public LXDefaultInfoFields()
	{
		_fields = new Vector<String>();
	}
	
	public Vector<String> fields()
	{
		return _fields;
	}
	
	public void setFields(Vector<String> v)
	{
		_fields = v;
	}
	
	public int numberOfFields()
	{
		return fields().size();
	}
		
	/**
	 * A key is added only when the light already has info for it, so default keys the light lacks
	 * are skipped.
	 */
	public void addDefaultFieldsToLight(LXLight light)
	{
		Enumeration<String> en = fields().elements();
		while (en.hasMoreElements())
		{
			String dfs = en.nextElement();
			
			if (light.hasInfoKey(dfs))
				light.fields().addFieldForKey(dfs);
		}
		
		if (locationMgr != null)
			light.pasteLocationsFrom(locationMgr);
	}
	
	public void setDefaultFieldsWithLight(LXLight light)
	{
		setFields(light.fields().allFieldKeys());
		resetDefaultLocations();
	}
	
	public void setDefaultLocationsWithLight(LXLight light)
	{
		locationMgr = new LXInfoLocationsManager();
		light.copyLocationsTo(locationMgr);
	}
	
	public void resetFields()
	{
		_fields = new Vector<String>();
	}
	
	public void resetDefaultLocations()
	{
		locationMgr = null;
	}
	
	public XMLObject xmlobject()
	{
		XMLObject xr = new XMLObject("default_fields");
		
		Enumeration<String> en = fields().elements();
		while (en.hasMoreElements())
		{
			String dfs = en.nextElement();
			xr.addChild("df", dfs);
		}
		
		if (locationMgr != null)
			xr.adoptChild( locationMgr.xmlobject() );
		return xr;
	}
	
	public void addFieldsFromXMLObject(XMLObject xr)
	{
		Vector<XMLObject> xarr = xr.query("<default_fields><df>");
		Enumeration<XMLObject> en = xarr.elements();
		while (en.hasMoreElements())
		{
			XMLObject xo = en.nextElement();
			fields().add( xo.getData() );
		}
		
		XMLObject xo = xr.queryOne("<default_fields><infoLocations>");
		if (xo != null)
		{
			locationMgr = LXInfoLocationsManager.infoLocationsManagerWithXMLObject(xo);
		}
	}
}
