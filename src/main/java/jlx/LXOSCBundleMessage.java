package jlx;

import java.util.Enumeration;
import java.util.Vector;

//-----------------------------------------------------------------------
//LXOSCBundleMessage class.
//-----------------------------------------------------------------------

public class LXOSCBundleMessage extends LXOSCMessage
{

Vector<LXOSCMessage> msgs;

public LXOSCBundleMessage( Vector<LXOSCMessage> v )
	{
	super( );
	msgs = v;
	}

//{code}:int addOSCMessageToBytes( byte[] buffer, int si ){code}
//{header}
// Description: Add the osc bundle to the buffer.
// args:
// buffer: The complete buffer.
// si: The start index.
// returns: The end index.<BR>
//{comment}
public int addOSCMessageToBytes( byte[] buffer, int si )
	{
	// address pattern: #bundle
	buffer[si] = (byte)'#';
	buffer[si+1] = (byte)'b';
	buffer[si+2] = (byte)'u';
	buffer[si+3] = (byte)'n';
	buffer[si+4] = (byte)'d';
	buffer[si+5] = (byte)'l';
	buffer[si+6] = (byte)'e';
	buffer[si+7] = 0;
	// timetag: current time (now)
	long time = LXOSC.toNtpTime( System.currentTimeMillis( ) );
	buffer[si+8] = (byte)((time>>56)&0xFF);
	buffer[si+9] = (byte)((time>>48)&0xFF);
	buffer[si+10] = (byte)((time>>40)&0xFF);
	buffer[si+11] = (byte)((time>>32)&0xFF);
	buffer[si+12] = (byte)((time>>24)&0xFF);
	buffer[si+13] = (byte)((time>>16)&0xFF);
	buffer[si+14] = (byte)((time>>8)&0xFF);
	buffer[si+15] = (byte)(time&0xFF);
	// skip the size bytes of the first message
	int msgsize;
	int s = si + 8 + 8 + 4;
	Enumeration<LXOSCMessage> en = msgs.elements( );
	int t = s;
	while( en.hasMoreElements( ) )
		{
		LXOSCMessage msg = en.nextElement( );
		t = msg.addOSCMessageToBytes( buffer, s );
		msgsize = t - s;
		// A non-positive size from an element is passed straight back to the caller instead of an
		// end index.
		if( msgsize <= 0 )
			{
			return msgsize; 
			}
		// set the message size
		buffer[s-4] = (byte)((msgsize>>24)&0xFF);
		buffer[s-3] = (byte)((msgsize>>16)&0xFF);
		buffer[s-2] = (byte)((msgsize>>8)&0xFF);
		buffer[s-1] = (byte)(msgsize&0xFF);
		// This leaves room for the next element's size field.
		s = t + 4;
		}
	return t;
	}

}
