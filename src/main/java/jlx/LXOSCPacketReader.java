package jlx;

import CJT.CTByteUtil;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

//-----------------------------------------------------------------------
//LXOSCPacketReader class: decodes one OSC 1.0 packet (a message or a bundle,
//bundles unwrapped recursively) into its messages. The big-endian number
//decoding is inherited from CTByteUtil.
//-----------------------------------------------------------------------

public class LXOSCPacketReader extends CTByteUtil
{

public static Vector<LXOSCMessage> messagesFromBytes( byte[] data, int start, int end )
	{
	Vector<LXOSCMessage> v = new Vector<LXOSCMessage>( );
	addMessagesFromBytes( data, start, end, v );
	return v;
	}

// a bundle is "#bundle", an 8-byte timetag (ignored) and elements each preceded by their int32 size
static void addMessagesFromBytes( byte[] data, int start, int end, Vector<LXOSCMessage> v )
	{
	// At least 16 bytes are needed: "#bundle" with its NUL (8) and the timetag (8).
	if( end - start >= 16 && "#bundle".equals( readString( data, start, end ) ) )
		{
		int i = start + 16;
		while( i + 4 <= end )
			{
			int size = decode_bytes_to_int( data, i, true );
			i += 4;
			// A non-positive or overrunning size ends the bundle; elements already read are kept.
			if( size <= 0 || i + size > end )
				{
				break;
				}
			// Elements may themselves be bundles, which are unwrapped the same way.
			addMessagesFromBytes( data, i, i + size, v );
			i += size;
			}
		}
	else if( end > start && data[start] == '/' )
		{
		LXOSCMessage msg = readMessage( data, start, end );
		if( msg != null )
			{
			v.addElement( msg );
			}
		}
	}

// returns null when the message is malformed; arguments after an unknown type tag are dropped
static LXOSCMessage readMessage( byte[] data, int start, int end )
	{
	String address = readString( data, start, end );
	if( address == null )
		{
		return null;
		}
	LXOSCMessage msg = new LXOSCMessage( address );
	int i = paddedEnd( data, start, end );
	// Type tags are optional, so a message without them is kept with no arguments.
	if( i >= end || data[i] != ',' )
		{
		return msg;   // no type tag string: no arguments
		}
	String tags = readString( data, i, end );
	if( tags == null )
		{
		return null;
		}
	i = paddedEnd( data, i, end );
	// Starts at 1 to skip the leading ','.
	for( int ti = 1; ti < tags.length( ); ti++ )
		{
		char tag = tags.charAt( ti );
		if( tag == 'i' && i + 4 <= end )
			{
			msg.addArgument( Integer.valueOf( decode_bytes_to_int( data, i, true ) ) );
			i += 4;
			}
		else if( tag == 'f' && i + 4 <= end )
			{
			msg.addArgument( decode_ieee_single( data, i, true ) );
			i += 4;
			}
		else if( tag == 'h' && i + 8 <= end )
			{
			msg.addArgument( Long.valueOf( decode_bytes_to_long( data, i, true ) ) );
			i += 8;
			}
		else if( tag == 'd' && i + 8 <= end )
			{
			msg.addArgument( decode_ieee_double( data, i, true ) );
			i += 8;
			}
		else if( tag == 's' )
			{
			String s = readString( data, i, end );
			if( s == null )
				{
				return null;
				}
			msg.addArgument( s );
			i = paddedEnd( data, i, end );
			}
		else if( tag == 'b' && i + 4 <= end )
			{
			int size = decode_bytes_to_int( data, i, true );
			i += 4;
			if( size < 0 || i + size > end )
				{
				return null;
				}
			byte[] b = new byte[size];
			System.arraycopy( data, i, b, 0, size );
			msg.addArgument( b );
			// Blob data is padded to 4 bytes: a size of 5 advances 8.
			i += ( size + 3 ) & ~3;
			}
		else if( tag == 'T' || tag == 'F' )
			{
			msg.addArgument( Boolean.valueOf( tag == 'T' ) );
			}
		else if( tag == 'N' || tag == 'I' )
			{
			msg.addArgument( null );
			}
		else if( "ifhdb".indexOf( tag ) >= 0 )
			{
			return null;   // a known argument that runs past the end
			}
		else
			{
			// An unknown tag has no known size, so reading stops and earlier arguments are kept.
			break;
			}
		}
	return msg;
	}

// the NUL-terminated string at start, or null when it has no NUL before end
static String readString( byte[] data, int start, int end )
	{
	int z = nextLocationOfChar( data, (char)0, start, end );
	if( z >= end )
		{
		return null;
		}
	// The bytes are decoded as UTF-8, the same charset the writer uses.
	return new String( data, start, z - start, StandardCharsets.UTF_8 );
	}

// the index after the NUL-terminated string at start and its padding to a multiple of 4
static int paddedEnd( byte[] data, int start, int end )
	{
	int z = nextLocationOfChar( data, (char)0, start, end );
	// At least one NUL, rounded up to 4: a 3-byte string ends 4 bytes on, a 4-byte string 8 bytes
	// on.
	return start + ( ( z - start ) / 4 + 1 ) * 4;
	}

}
