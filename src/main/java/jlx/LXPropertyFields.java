/*
 * Holds an ordered list of property fields alongside a dictionary keyed by each field's key. Both
 * are filled from the "<fields><pfield>" children of an XML object, and the list is written back
 * as a "fields" element. The vector keeps the order used for display and serialization, and the
 * hashtable gives direct key lookup for fieldForKey and humanKeyForKey. The two must be kept in
 * step: the XML constructor fills both together, and a merge rebuilds the dictionary from the
 * vector after appending. Lookup by human key scans the vector instead.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * <p> JLX - LXPropertyFields
 * The LXPropertyFields encapsulate a set of properties fields.
 * The field contains the property key and human-readable names.
 */
public class LXPropertyFields
{
  /**
   * Gives the order for toString, xmlobject and fieldForHumanKey; the table model also reads its
   * rows from this vector by index.
   */
  Vector<LXPropertyField> _propertyFields	= new Vector<LXPropertyField>();
  /**
   * Keyed by LXPropertyField.key(). A later field with the same key replaces the earlier entry
   * here, while the vector keeps both.
   */
  Hashtable<String, LXPropertyField> _fdict		= new Hashtable<String, LXPropertyField>();

  public LXPropertyFields() {}

  public LXPropertyFields (XMLObject x)
    {
      Vector<XMLObject>vx = x.query("<fields><pfield>");

    for (Enumeration<XMLObject> en = vx.elements(); en.hasMoreElements(); )
      {
        XMLObject e = en.nextElement();

        // Goes through propertyFieldWithXMLObject, which a subclass can override to build a
        // different field type.
        LXPropertyField pf = propertyFieldWithXMLObject(e);

        fields().addElement(pf);
        fieldDictionary().put(pf.key(), pf);
      }
    }

  public LXPropertyField propertyFieldWithXMLObject(XMLObject x)
    {
    return new LXPropertyField(x);
    }


  public String toString()
    {
    String r = "LXPropertyFields " + super.toString() + "...\n";

    for (Enumeration<LXPropertyField> en = fields().elements(); en.hasMoreElements(); )
      {
      LXPropertyField pf = en.nextElement();
      r += pf.toString() + "\n";
      }

    r += "---- end fields ----\n";

    return r;
    }

  public XMLObject xmlobject()
    {
    XMLObject root = new XMLObject("fields");

    for (Enumeration<LXPropertyField> en = fields().elements(); en.hasMoreElements(); )
      {
      LXPropertyField pf = en.nextElement();
      root.adoptChild(pf.xmlobject());
      }

    return root;
    }


  public Vector<LXPropertyField> fields()
    {
    return _propertyFields;
    }

  /**
   * The dictionary is not refreshed here; call setFieldDictionaryWithFieldsArray afterwards so key
   * lookups see the new vector.
   */
  public void setFields(Vector<LXPropertyField>flds)
    {
    _propertyFields = flds;
    }

  public Hashtable<String, LXPropertyField> fieldDictionary()
    {
    return _fdict;
    }

  public void setFieldDictionary(Hashtable<String, LXPropertyField>fd)
    {
    _fdict = fd;
    }

  /**
   * Builds a new hashtable and then swaps it in, so the previous dictionary object is not changed.
   * With duplicate keys, the last field in vector order is kept.
   */
  public void setFieldDictionaryWithVector(Vector<LXPropertyField>fv)
    {
    Hashtable<String, LXPropertyField> fd = new Hashtable<String, LXPropertyField>();

    for (Enumeration<LXPropertyField> en = fv.elements(); en.hasMoreElements(); )
      {
      LXPropertyField pf = en.nextElement();
      fd.put(pf.key(), pf);
      }

    _fdict = fd;
    }

  public void setFieldDictionaryWithFieldsArray()
    {
    setFieldDictionaryWithVector(fields());
    }

  /**
   * Replace takes precedence over update, and with both false an existing field is left alone.
   * Unknown keys are appended as the same object. Example: existing keys a,b and incoming b,c with
   * replace=false and update=true: b is updated, c is appended, and the vector becomes a,b,c.
   */
  public void mergeFieldsFromLXPropertyFields(	LXPropertyFields mflds,
						boolean replace,
						boolean update)
    {
    for (Enumeration<LXPropertyField> en = mflds.fields().elements(); en.hasMoreElements(); )
      {
      LXPropertyField pf = en.nextElement();

      // Uses the dictionary from before this call, because it is rebuilt only after the loop. Two
      // incoming fields with the same new key are therefore both appended, and the later one ends
      // up in the dictionary.
      LXPropertyField ef = fieldForKey(pf.key());

      if (ef!= null)
	{
	if (replace)
	  {
	  ef.mergeFieldProperties(pf);
	  }
	else if (update)
	  {
	  ef.updateFieldProperties(pf);
	  }
	}
      else
	{
	fields().addElement(pf);
	}
      }

    setFieldDictionaryWithFieldsArray();
    }


  public LXPropertyField fieldForKey(String k)
    {
      return fieldDictionary().get(k);
    }


  public String humanKeyForKey(String k)
    {
      // A null key returns null here instead of reaching Hashtable.get, which throws on null.
      if (k != null)
	{
	  LXPropertyField pf = fieldForKey(k);
	  if (pf != null)
	    {
	      return pf.humanKey();
	    }
	}

      return null;
    }

  /**
   * k must name an existing field; otherwise fieldForKey returns null and this call throws
   * NullPointerException.
   */
  public void setHumanKeyForKey(String hk, String k)
    {
      fieldForKey(k).setHumanKey(hk);
    }


  /**
   * Returns the first match in vector order, or null. Every field's human key must be non-null,
   * since equals is called on it.
   */
  public LXPropertyField fieldForHumanKey(String hk)
    {
      for (Enumeration<LXPropertyField> en = fields().elements(); en.hasMoreElements();)
	{
	  LXPropertyField pf = en.nextElement();
	  if (pf.humanKey().equals(hk))
	    {
	      return pf;
	    }
	}

      return null;
    }

}
