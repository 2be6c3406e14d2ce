package telsaria;

import java.util.Enumeration;
import java.util.Vector;

/**
 * DXFSection represents a section of the dxf file
 * it encapsulates name and a vector of objects
 *
 */
public class DXFSection implements DXFObject
{
    String      _name;
    /**
     * Starts empty, so objects() is never null unless setObjects is given null.
     */
    Vector<DXFObject> _objects = new Vector<DXFObject>();


    /**
     * _name stays null with this constructor.
     */
    public DXFSection ()
    { }

    public DXFSection ( String name )
    {
	this();
        _name = name;
    }

    public String name() { return _name; }
    public void setName( String n ) { _name = n; }

    public Vector<DXFObject> objects() { return _objects; }
    /**
     * This list replaces the current one and is used directly, so later adds change the caller's
     * vector.
     */
    public void setObjects( Vector<DXFObject> v ) { _objects = v; }

    /**
     * Subclasses override this to route pairs into nested objects. The addObjectWithCode overloads
     * call it, so they follow the override too.
     */
    public void addObject( String value, int code )
    {
        DXFPair obj = new DXFPair(code, value);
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
        // Example: 0.5 becomes "0.5", while 1e10 keeps Java's exponent form "1.0E10".
        addObject(Double.toString(value), code);
    }

    /**
     * Returns the first match, or null when no pair has the code. Every element is cast to
     * DXFPair, so an element of another type throws ClassCastException.
     */
    public String valueForCode( int c )
    {
        Enumeration<DXFObject> en = objects().elements();
        while (en.hasMoreElements())
        {
            DXFPair cp = (DXFPair)en.nextElement();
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
        // Matches keep file order, and the result is an empty vector, never null, when nothing
        // matches.
        Vector<String> rv = new Vector<String>();

        Enumeration<DXFObject> en = objects().elements();
        while (en.hasMoreElements())
        {
            DXFPair cp = (DXFPair)en.nextElement();
            if (cp.code() == c)
            {
                rv.addElement(cp.value());
            }
        }

        return rv;
    }

    /**
     * Casts each element to DXFPair just like valueForCode.
     */
    public void printObjects()
    {
	System.out.println("SECTION " + name());
        Enumeration<DXFObject> en = objects().elements();
        while (en.hasMoreElements())
        {
            DXFPair cp = (DXFPair)en.nextElement();
            System.out.println(cp.code() + " " + cp.value() );
        }

    }

    /**
     * Goes through the interface, so nested objects write their own pairs.
     */
    public void appendInnerDXFToStringBuffer(StringBuffer sb)
    {
        Enumeration<DXFObject> en = objects().elements();
        while (en.hasMoreElements())
        {
            DXFObject cp = en.nextElement();
            cp.appendDXFStringToStringBuffer(sb);
        }
    }

    /**
     * Writes the same 0 SECTION, 2 name ... 0 ENDSEC framing that addPair consumes when reading.
     */
    public void appendDXFStringToStringBuffer(StringBuffer sb)
    {
        sb.append("0\nSECTION\n");
        // A section built with the no-argument constructor writes the text "null" as its name.
        sb.append("2\n"+name()+"\n");

        appendInnerDXFToStringBuffer(sb);

        sb.append("0\nENDSEC\n");
    }

}
