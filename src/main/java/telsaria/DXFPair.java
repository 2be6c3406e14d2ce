/*
 * Leaf of the DXF tree that holds one group code and its value as text.
 */
package telsaria;

import java.util.Vector;

public class DXFPair implements DXFObject
{
    int _code;
    String _value;

    public DXFPair ( int code, String value)
    {
	_code = code;
	_value = value;
    }

    public String name() { return "";}

    public Vector<DXFObject> objects() { return null; }

    public int code() { return _code; }
    public void setCode( int c ) { _code = c; }

    public String value() { return _value; }
    public void setValue( String v ) { _value = v; }
    public void setValue( int v ) { _value = Integer.toString(v); }
    public void setValue( double v ) { _value = Double.toString(v); }

    public void appendDXFStringToStringBuffer(StringBuffer sb)
    {
        // Writes two newline-terminated lines; code 8 with value "0" gives "8\n0\n".
        sb.append(_code +"\n"+_value+"\n");
    }

    public void printObjects()
    {
	System.out.println(code() + " " + value() );
    }

}
