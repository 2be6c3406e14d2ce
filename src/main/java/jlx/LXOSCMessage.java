package jlx;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

//-----------------------------------------------------------------------
//LXOSCMessage class: one OSC 1.0 message, an address pattern and its arguments.
//Arguments are held as Integer (i), Float (f), String (s) and byte[] (b); messages read
//from the network may also hold Long (h), Double (d), Boolean (T/F) and null (N/I).
//-----------------------------------------------------------------------

public class LXOSCMessage
{

String _address;
Vector<String> _addressParts = new Vector<String>( );
Vector<Object> _arguments = new Vector<Object>( );

public LXOSCMessage( )
	{
	// An empty address pattern has no parts.
	this( "" );
	}

public LXOSCMessage( String addressPattern )
	{
	_address = addressPattern;
	// Empty pieces are dropped, so leading, trailing and doubled slashes add no parts: "/a//b/"
	// has a and b.
	for( String p : addressPattern.split( "/" ) )
		{
		if( p.length( ) > 0 )
			{
			_addressParts.addElement( p );
			}
		}
	}

public String addressPattern( )
	{
	return _address;
	}

// the parts of the address between '/', e.g. "/eos/out/ping" has eos, out, ping
public int addressPatternCount( )
	{
	return _addressParts.size( );
	}

// "" when i is out of range
public String addressPartAt( int i )
	{
	if( i >= 0 && i < _addressParts.size( ) )
		{
		return _addressParts.elementAt( i );
		}
	return "";
	}

public void addArgument( Object a )
	{
	_arguments.addElement( a );
	}

public int argumentCount( )
	{
	return _arguments.size( );
	}

// null when i is out of range
public Object argumentAt( int i )
	{
	if( i >= 0 && i < _arguments.size( ) )
		{
		return _arguments.elementAt( i );
		}
	return null;
	}

public String stringAt( int i )
	{
	Object a = argumentAt( i );
	if( a == null )
		{
		return null;
		}
	// Any argument type is turned into text, e.g. Float 1.5 gives "1.5".
	return a.toString( );
	}

// numbers are converted between types; anything else gives 0
public int intAt( int i )
	{
	Object a = argumentAt( i );
	if( a instanceof Number )
		{
		// Fractions are truncated toward zero, e.g. 2.7f gives 2.
		return ( (Number)a ).intValue( );
		}
	return 0;
	}

public float floatAt( int i )
	{
	Object a = argumentAt( i );
	if( a instanceof Number )
		{
		return ( (Number)a ).floatValue( );
		}
	return 0.0f;
	}

// the blob at i, or null when that argument is not a blob
public byte[] byteArrayAt( int i )
	{
	Object a = argumentAt( i );
	if( a instanceof byte[] )
		{
		return (byte[])a;
		}
	return null;
	}

//{code}:int addOSCMessageToBytes( byte[] buffer, int si ){code}
// Writes the message (address, type tags, big-endian arguments, each padded to 4 bytes)
// into buffer from si and returns the end index; returns si when an argument has a type
// that cannot be written.
public int addOSCMessageToBytes( byte[] buffer, int si )
	{
	// An OSC type tag string always begins with ','.
	StringBuilder tags = new StringBuilder( "," );
	for( Object a : _arguments )
		{
		if( a instanceof Integer )
			{
			tags.append( 'i' );
			}
		else if( a instanceof Float )
			{
			tags.append( 'f' );
			}
		else if( a instanceof String )
			{
			tags.append( 's' );
			}
		else if( a instanceof byte[] )
			{
			tags.append( 'b' );
			}
		else
			{
			// Types are checked before anything is written, so an unwritable argument leaves the
			// buffer untouched.
			return si;
			}
		}
	// The buffer must have room for the whole message; no bounds are checked here.
	int t = addStringToBytes( _address, buffer, si );
	t = addStringToBytes( tags.toString( ), buffer, t );
	for( Object a : _arguments )
		{
		if( a instanceof Integer )
			{
			t = addIntToBytes( ( (Integer)a ).intValue( ), buffer, t );
			}
		else if( a instanceof Float )
			{
			// A float is sent as its IEEE 754 bit pattern in the same big-endian form as an int.
			t = addIntToBytes( Float.floatToIntBits( ( (Float)a ).floatValue( ) ), buffer, t );
			}
		else if( a instanceof String )
			{
			t = addStringToBytes( (String)a, buffer, t );
			}
		else
			{
			byte[] b = (byte[])a;
			// A blob is its int32 length, its bytes, then zero padding; padding follows the
			// absolute index, so si is expected to be a multiple of 4.
			t = addIntToBytes( b.length, buffer, t );
			System.arraycopy( b, 0, buffer, t, b.length );
			t += b.length;
			while( ( t & 3 ) != 0 )
				{
				buffer[t++] = 0;
				}
			}
		}
	return t;
	}

// a string ends with at least one NUL and is padded with NULs to a multiple of 4
static int addStringToBytes( String s, byte[] buffer, int si )
	{
	// The byte length in UTF-8 counts, not the character count.
	byte[] b = s.getBytes( StandardCharsets.UTF_8 );
	System.arraycopy( b, 0, buffer, si, b.length );
	int t = si + b.length;
	// The do-while writes a NUL even when the length is already a multiple of 4: "abc" takes 4
	// bytes, "abcd" takes 8.
	do
		{
		buffer[t++] = 0;
		}
	while( ( t & 3 ) != 0 );
	return t;
	}

static int addIntToBytes( int v, byte[] buffer, int si )
	{
	// Most significant byte first, as OSC requires.
	buffer[si] = (byte)( ( v >> 24 ) & 0xFF );
	buffer[si+1] = (byte)( ( v >> 16 ) & 0xFF );
	buffer[si+2] = (byte)( ( v >> 8 ) & 0xFF );
	buffer[si+3] = (byte)( v & 0xFF );
	return si + 4;
	}

}
