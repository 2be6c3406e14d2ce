package jlx;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Vector;

//-----------------------------------------------------------------------
//LXOSC class: OSC 1.0 over UDP on one socket, used both to send and to receive.
//The socket is opened by the subclass's factory (LXOSCInterface.createLXOSCInterface),
//never by the constructor.
//-----------------------------------------------------------------------

public class LXOSC
{
/**
 * The largest UDP payload over IPv4: 65535 minus the 20-byte IP and 8-byte UDP headers.
 */
static final int OSC_MAX_PACKET = 65507;

DatagramSocket oscsocket;
int receivePort;
byte[] _receiveBuffer;

public LXOSC( )
	{
	;
	}

public void close( )
	{
	if( oscsocket != null )
		{
		oscsocket.close( );
		}
	}

//
// sending: any failure (no socket, unresolved address, network error) is reported and dropped
//

public void sendOSC( LXOSCMessage msg, InetAddress address, int port )
	{
	try
		{
		// Sized for the largest datagram; nothing checks that a message fits.
		byte[] buffer = new byte[OSC_MAX_PACKET];
		int length = msg.addOSCMessageToBytes( buffer, 0 );
		// addOSCMessageToBytes returns the start index 0 when an argument cannot be written, so
		// such a message is never sent.
		if( length > 0 )
			{
			oscsocket.send( new DatagramPacket( buffer, length, address, port ) );
			}
		}
	catch( Exception e )
		{
		System.out.println( "OSC send failed: " + e );
		}
	}

public void sendOSCMessage( String address, float value, InetAddress ipaddress, int port )
	{
	LXOSCMessage msg = new LXOSCMessage( address );
	msg.addArgument( Float.valueOf( value ) );
	sendOSC( msg, ipaddress, port );
	}

public void sendOSCMessage( String address, int value, InetAddress ipaddress, int port )
	{
	LXOSCMessage msg = new LXOSCMessage( address );
	msg.addArgument( Integer.valueOf( value ) );
	sendOSC( msg, ipaddress, port );
	}

//
// receiving: one datagram, decoded into its messages (bundles unwrapped);
// empty when the socket's receive timeout passes without a packet
//

public Vector<LXOSCMessage> readPacket( ) throws Exception
	{
	// Allocated once and reused; decoding copies strings and blobs out of it, so earlier results
	// stay valid.
	if( _receiveBuffer == null )
		{
		_receiveBuffer = new byte[OSC_MAX_PACKET];
		}
	DatagramPacket packet = new DatagramPacket( _receiveBuffer, _receiveBuffer.length );
	try
		{
		oscsocket.receive( packet );
		}
	catch( SocketTimeoutException e )
		{
		// A timeout only happens when the socket has one set; otherwise receive blocks.
		return new Vector<LXOSCMessage>( );
		}
	// Only the received bytes are decoded, not the whole buffer.
	return LXOSCPacketReader.messagesFromBytes( packet.getData( ), packet.getOffset( ), packet.getOffset( ) + packet.getLength( ) );
	}

//
// OSC/NTP timetag: seconds since 1900 in the high 32 bits, fraction of a second in the low 32 bits
//

public static long toNtpTime( long millis )
	{
	// 2208988800 is the number of seconds from 1900 to the Unix epoch of 1970.
	long seconds = millis / 1000 + 2208988800L;
	// Shifted before dividing to keep precision: 500 ms gives 2^31, half a second.
	long fraction = ( ( millis % 1000 ) << 32 ) / 1000;
	return ( seconds << 32 ) | fraction;
	}
}
