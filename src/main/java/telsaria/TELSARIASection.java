package telsaria;

import java.util.Enumeration;
import java.util.Vector;

/**
 * TELSARIASection represents a section of the dxf file
 * it encapsulates name and a vector of objects
 *
 */
public class TELSARIASection implements TELSARIAObject
{
    String      _name;
    Vector<TELSARIAObject> _objects = new Vector<TELSARIAObject>();


    /**
     * _name stays null with this constructor.
     */
    public TELSARIASection ()
    { }

    public TELSARIASection ( String name )
    {
	this();
        _name = name;
    }

    public String name() { return _name; }
    public void setName( String n ) { _name = n; }

    public Vector<TELSARIAObject> objects() { return _objects; }
    /**
     * This list replaces the current one and is used directly, so later adds change the caller's
     * vector.
     */
    public void setObjects( Vector<TELSARIAObject> v ) { _objects = v; }

    public void addObject( String value, int code )
    {
        TELSARIAPair obj = new TELSARIAPair(code, value);
        objects().addElement( obj );
    }

    public void addObjectWithCode( int code, String value)
    {
        addObject(value, code);
    }

    public void addObjectWithCode( int code, int value)
    {
        addObject(Integer.toString(value), code);
    }

    public void addObjectWithCode( int code, double value)
    {
        addObject(Double.toString(value), code);
    }

    /**
     * Returns the first match, or null when no pair has the code. Every element is cast to
     * TELSARIAPair, so an element of another type throws ClassCastException.
     */
    public String valueForCode( int c )
    {
        Enumeration<TELSARIAObject> en = objects().elements();
        while (en.hasMoreElements())
        {
            TELSARIAPair cp = (TELSARIAPair)en.nextElement();
            if (cp.code() == c)
            {
                return cp.value();
            }
        }

        return null;
    }

    // return all objects with code
    public Vector<String> valuesForCode( int c )
    {
        Vector<String> rv = new Vector<String>();

        Enumeration<TELSARIAObject> en = objects().elements();
        while (en.hasMoreElements())
        {
            TELSARIAPair cp = (TELSARIAPair)en.nextElement();
            if (cp.code() == c)
            {
                rv.addElement(cp.value());
            }
        }

        return rv;
    }

    /**
     * Casts each element to TELSARIAPair just like valueForCode.
     */
    public void printObjects()
    {
	System.out.println("SECTION " + name());
        Enumeration<TELSARIAObject> en = objects().elements();
        while (en.hasMoreElements())
        {
            TELSARIAPair cp = (TELSARIAPair)en.nextElement();
            System.out.println(cp.code() + " " + cp.value() );
        }

    }

    /**
     * Goes through the interface, so nested objects write their own pairs.
     */
    public void appendInnerDXFToStringBuffer(StringBuffer sb)
    {
        Enumeration<TELSARIAObject> en = objects().elements();
        while (en.hasMoreElements())
        {
            TELSARIAObject cp = (TELSARIAObject)en.nextElement();
            cp.appendDXFStringToStringBuffer(sb);
        }
    }

    /**
     * Writes the same 0 SECTION, 2 name ... 0 ENDSEC framing that addPair consumes when reading.
     */
    public void appendDXFStringToStringBuffer(StringBuffer sb)
    {
        sb.append("0\nSECTION\n");
        sb.append("2\n"+name()+"\n");

        appendInnerDXFToStringBuffer(sb);

        sb.append("0\nENDSEC\n");
    }

}
