/*
 * Sends lighting levels as OSC messages over UDP and keeps an optional process-wide shared
 * instance. A caller begins collecting, adds channel or dimmer levels, which are merged by channel
 * number, then ends collecting to send one message per entry in the format of the chosen target:
 * generic DMX, EOS or the default /lxchannel/ form. Further methods send EOS ping, version and
 * patch queries. Listening runs through an LXOSCListener, which close stops before the socket is
 * closed.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.EventQueue;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.UndoManager;

//-----------------------------------------------------------------------
//LXOSCInterface class.
//-----------------------------------------------------------------------

public class LXOSCInterface extends LXOSC
{
/**
 * Set by initSharedOSCInterface and cleared by releaseSharedOSCInterface; the static helpers all
 * go through it.
 */
static LXOSCInterface _sharedOSCInterface = null;
LXOSCListener _listener;
/**
 * Non-null only between beginCollectingChannelsWithUndo and
 * endCollectingChannelsAndSendCommandWithUndo; addChannelLevel ignores input while it is null.
 */
Vector<LXOSCChannelLevel> _channels = null;
/**
 * Distinct levels built by findLevels; null until then and again after sending.
 */
Vector<Float> _levels = null;
String _dname;
/**
 * One of the LXOSCTARGET constants; the default 0 selects the /lxchannel/ message format.
 */
int _cmdtype;

int _send_port = 7688;
String _send_address = "localhost";
/**
 * Resolved form of _send_address; level messages are sent only once this is non-null.
 */
InetAddress _send_ipaddress;

public static final int LXOSCTARGET_LXCONSOLE = 0;
public static final int LXOSCTARGET_EOS_FAMILY = 1;
public static final int LXOSCTARGET_GENERIC_DMX = 2;

/**
 * Builds an interface that receives on the given port, or returns null if the address or socket
 * cannot be opened.
 */
public static LXOSCInterface createLXOSCInterface( String networkInterface, String networkAddress, int port )
	{
	LXOSCInterface osc = null;
	String myNetworkAddress = networkAddress;
	
	// When a NIC name is given, its last address without a colon, so not in IPv6 notation,
	// replaces networkAddress; an unmatched name leaves networkAddress as passed.
	if( networkInterface != null )
		{
		try
			{
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces( );
			while( nets.hasMoreElements( ) )
				{
				NetworkInterface nic = nets.nextElement( );
				if( nic.getName( ).equals( networkInterface ) )
					{
					List<InterfaceAddress> interfaceAddresses = nic.getInterfaceAddresses( );
					Iterator<InterfaceAddress> inetAddresses = interfaceAddresses.iterator( );
					while( inetAddresses.hasNext( ) )
						{
						InterfaceAddress addr = inetAddresses.next( );
						String astr = addr.getAddress( ).getHostAddress( );
						if( astr.indexOf( ":" ) < 0 )
							{
							myNetworkAddress = astr;
							}
						}
					}
				}
			}
		catch( Exception e )
			{
			System.out.println( "Could not get address for " + networkInterface );
			}
		}
 
	try
		{
		InetAddress nicAddress = InetAddress.getByName( myNetworkAddress );
		osc = new LXOSCInterface( );
		osc.receivePort = port;
		// Created unbound so address reuse can be enabled before bind, letting another socket
		// share the port.
		osc.oscsocket = new DatagramSocket( null );
		osc.oscsocket.setReuseAddress( true );
		if( networkAddress.equals( "0.0.0.0" ) )
			{
			osc.oscsocket.bind( new InetSocketAddress( InetAddress.getByName( "0.0.0.0" ), port ) );
			}
		else
			{
			osc.oscsocket.bind( new InetSocketAddress( nicAddress, port ) );
			}
		// A receive then returns with a timeout after 50 ms when nothing arrives instead of
		// blocking indefinitely.
		osc.oscsocket.setSoTimeout( 50 );
		if( osc != null )
			{
			System.out.println( "Created osc interface using: " + myNetworkAddress );
			}
		}
	catch( Exception e )
		{
		System.out.println( "Can't open socket " + e );
		osc = null;
		}
	return osc;
	}

public static LXOSCInterface sharedOSCInterface( )
	{
	return _sharedOSCInterface;
	}
	
public static void initSharedOSCInterface( String sendAddress, int sendPort, int receivePort )
	{
	// Only the first call creates the interface; later calls leave its send settings unchanged.
	if( _sharedOSCInterface == null )
		{
		// The shared interface receives on all local addresses.
		_sharedOSCInterface = createLXOSCInterface( null, "0.0.0.0", receivePort );
		if( _sharedOSCInterface != null )
			{
			_sharedOSCInterface.setSendAddress( sendAddress );
			_sharedOSCInterface.setSendPort( sendPort );
			}
		}
	}
	
public static void releaseSharedOSCInterface( )
	{
	// Requires a shared interface to exist.
	_sharedOSCInterface.close( );
	_sharedOSCInterface = null;
	}
	
public static boolean hasSharedInterface( )
	{
	if( sharedOSCInterface( ) != null )
		{
		return true;
		}
	else
		{
		return false;
		}
	}
	
public static boolean getSendDimmers( )
	{
	// Requires the shared interface to exist.
	return sharedOSCInterface( ).sendDimmers( );
	}
	
public boolean sendDimmers( )
	{
	if( _cmdtype == LXOSCTARGET_GENERIC_DMX )
		{
		return true;
		}
	return false;
	}
	
public boolean targetEOS( )
	{
	if( _cmdtype == LXOSCTARGET_EOS_FAMILY )
		{
		return true;
		}
	return false;
	}
	
public void sendEOSPing( )
	{
	LXOSCMessage pingMessage = new LXOSCMessage( "/eos/ping" );
	sendOSC( pingMessage, _send_ipaddress, _send_port );
	// send a second ping later on the event queue
	EventQueue.invokeLater( new LXEOSPinger( this ) );
	}
	
/**
 * Sends the follow-up ping when the event queue runs it, using the send address and port current
 * at that time.
 */
public class LXEOSPinger implements Runnable
	{
	LXOSCInterface osc;
	
	LXEOSPinger( LXOSCInterface iface )
		{
		osc = iface;
		}
		
	public void run( )
		{
		LXOSCMessage pingMessage = new LXOSCMessage( "/eos/ping" );
		osc.sendOSC( pingMessage, osc._send_ipaddress, osc._send_port );
		}
	}
	
public void doImportEOSPatch( )
	{
	// Sends only the version query; patch count and entries are requested through the separate
	// methods below.
	LXOSCMessage versionMessage = new LXOSCMessage( "/eos/get/version" );
	sendOSC( versionMessage, _send_ipaddress, _send_port );
	}
	
public void sendEOSGetPatchCount( )
	{
	LXOSCMessage patchMessage = new LXOSCMessage( "/eos/get/patch/count" );
	sendOSC( patchMessage, _send_ipaddress, _send_port );
	}
	
public void sendEOSGetPatchIndex( int i )
	{
	// The index becomes a path segment, so 4 gives /eos/get/patch/index/4.
	LXOSCMessage patchMessage = new LXOSCMessage( "/eos/get/patch/index/" + i );
	sendOSC( patchMessage, _send_ipaddress, _send_port );
	}
	
public static void setSharedOSCOutputTarget( int t )
	{
	if( sharedOSCInterface( ) != null )
		{
		sharedOSCInterface( ).setOSCOutputTarget( t );
		}
	}
	
public void setOSCOutputTarget( int t )
	{
	// Takes effect on the next end of collection; a value matching neither the DMX nor the EOS
	// constant behaves like the default target.
	_cmdtype = t;
	}
	
//
// this will terminate the threads
//

public void close( )
	{
	// The listener is stopped before the superclass closes the socket.
	stopListening( );
	super.close( );
	}
 
// start / stop listening
 
public void startListening( LXOSCListenerDelegate delegate )
	{
	// A second call while listening is ignored and keeps the first delegate.
	if( _listener == null )
		{
		_listener = new LXOSCListener( this, delegate );
		_listener.startListening( );
		}
	}
	
public void stopListening( )
	{
	if( _listener != null )
		{
		_listener.stopListening( );
		_listener = null;
		}
	}
	
public static void startSharedListening( LXOSCListenerDelegate delegate )
	{
	if( sharedOSCInterface( ) != null )
		{
		sharedOSCInterface( ).startListening( delegate );
		}
	}
	
public static void stopSharedListening( )
	{
	if( sharedOSCInterface( ) != null )
		{
		sharedOSCInterface( ).stopListening( );
		}
	}
	
// addresses
	
public String address( )
	{
	return _send_address;
	}
	
public void setSendAddress( String a )
	{
	_send_address = a;
	// Resolves immediately; if resolution fails the previously resolved address stays in use.
	resolveAddress( );
	}
	
public void resolveAddress( )
	{
	try
		{
		_send_ipaddress = InetAddress.getByName( _send_address );
		}
	catch( Exception e )
		{
		System.out.println( "Could not resolve address: " + e );			
		}
	}
	
public int sendPort( )
	{
	return _send_port;
	}
	
public void setSendPort( int p )
	{
	_send_port = p;
	}
	
public void changeSendPort( int p )
	{
	setSendPort( p );
	}
	
// message sending
	
public void sendMessage( String message, float value )
	{
	// Dropped silently when no address has resolved yet.
	if( _send_ipaddress != null )
		{
		sendOSCMessage( message, value, _send_ipaddress, _send_port );
		}
	}
	
public void sendMessage( String message, int value )
	{
	if( _send_ipaddress != null )
		{
		sendOSCMessage( message, value, _send_ipaddress, _send_port );
		}
	}
	
public Vector<LXOSCChannelLevel> channels( )
	{
	return _channels;
	}

public Vector<Float> levels( )
	{
	return _levels;
	}

public void addLevel( float level )
	{
	// Adds the level only if no equal float is already listed; the list must exist, as findLevels
	// ensures.
	Enumeration<Float> en;
	boolean found = false;
	
	en = levels( ).elements( );
	while( en.hasMoreElements( ) )
		{
		Float tln = en.nextElement( );
		if( tln.floatValue( ) == level )
			{
			found = true;
			break;
			}
		}
	if( ! found )
		{
		levels( ).add( Float.valueOf( level ) );
		}
	}
	
public void findLevels( )
	{
	// Rebuilt from scratch on each call, listing each distinct collected level in first-seen
	// order.
	_levels = new Vector<Float>( );
	Enumeration<LXOSCChannelLevel> enn = channels( ).elements( );
	while( enn.hasMoreElements( ) )
		{
		LXOSCChannelLevel tch = enn.nextElement( );
		addLevel( tch.level( ) );
		}
	}
	
/**
 * Expands entries of the form low>high into every integer between them and copies other entries
 * unchanged.
 */
public Vector<String> expandThruInChannelArray( Vector<String> charr )
	{
	String cchan;
	Vector<String> rarr = new Vector<String>( );
	
	Enumeration<String> en = charr.elements( );
	while( en.hasMoreElements( ) )
		{
		cchan = en.nextElement( );
		// A > at index 0 does not count as a range.
		if( cchan.indexOf( ">" ) > 0 )
			{
			String low = CTStringUtil.substringBeforeSeperator( cchan, ">" );
			String high = CTStringUtil.substringAfterSeperator( cchan, ">" );
			int lo = XMLObject.safeParseInt( low );
			int hi = XMLObject.safeParseInt( high );
			// Reversed bounds are swapped, so 5>3 yields 3, 4, 5.
			if( hi < lo )
				{
				int t = hi;
				hi = lo;
				lo = t;
				}
			for( int i = lo; i <= hi; i++ )
				{
				rarr.add( Integer.toString( i ) );
				}
			}
		else
			{
			rarr.add( cchan );
			}
		}
	return rarr;
	}
	
public void addChannelLevel( String chan, float level, float undolevel, UndoManager um )
	{
	Enumeration<LXOSCChannelLevel> enn;
	LXOSCChannelLevel tch;
	String cchan;
	Vector<String> carr;
	float channumber;
	boolean found;
	
	// Outside a begin/end collection _channels is null and the call does nothing.
	if( chan == null || _channels == null || CTStringUtil.isEmptyString( chan ) )
		{
		return;
		}
	// Splits on & and expands ranges, so 1>3&7 gives 1, 2, 3, 7.
	carr = CTStringUtil.substringsUsingSeperator( chan, "&" );
	carr = expandThruInChannelArray( carr );
	tch = null;
	found = false;
	Enumeration<String> en = carr.elements( );
	while( en.hasMoreElements( ) )
		{
		cchan = en.nextElement( );
		// Entries match by the decoded number, not by string equality; a match gets its level
		// overwritten, so the last level given for a channel wins, and otherwise a new entry is
		// appended.
		channumber = (float)CTStringUtil.decodeNumericPropertyForKey( cchan, "chan" );
		found = false;
		enn = channels( ).elements( );
		while( enn.hasMoreElements( ) )
			{
			tch = enn.nextElement( );
			if( CTStringUtil.decodeNumericPropertyForKey( tch.channel( ), "chan" ) == channumber )
				{
				found = true;
				break;
				}
			}
		if( found )
			{
			tch.setLevel( level );
			}
		else
			{
			channels( ).add( new LXOSCChannelLevel( cchan, level ) );
			}
		}
	}
	
public void addDimmerLevel( String dimmer, float level, float undolevel, UndoManager um )
	{
	// The decoded dimmer number becomes the channel string, with the offset added in the second
	// form.
	addChannelLevel( Integer.toString( CTStringUtil.decodeDimmerString( dimmer ) ), level, undolevel, um );
	}
public void addDimmerLevel( String dimmer, int offset, float level, float undolevel, UndoManager um )
	{
	addChannelLevel( Integer.toString( CTStringUtil.decodeDimmerString( dimmer ) + offset ), level, undolevel, um );
	}

public void beginCollectingChannelsWithUndo( UndoManager um )
	{
	// Starts a fresh collection, discarding any earlier one.
	_channels = new Vector<LXOSCChannelLevel>( );
	}

public void endCollectingChannelsAndSendCommandWithUndo( LXLayerManager layerMgr, UndoManager um )
	{
	// Requires beginCollectingChannelsWithUndo first.
	Enumeration<LXOSCChannelLevel> en = _channels.elements( );
	LXOSCChannelLevel cl;
	if( sendDimmers( ) )
		{
		while( en.hasMoreElements( ) )
			{
			cl = en.nextElement( );
			
			int address = XMLObject.safeParseInt( cl.channel( ) );
			// split the 1-based address into universe and 0-based address within it
			int universe = ( address - 1 ) / 512;
			// Address 513 gives universe 1 and address 0; address 512 gives universe 0 and address
			// 511.
			address = address - ( universe * 512 ) - 1;

			// The level goes out as a fraction, so 50 becomes 0.5.
			sendMessage( "/" + Integer.toString( universe ) + "/dmx/" + Integer.toString( address ), cl.level( ) / 100 );
			}
		}
	else
		{
		while( en.hasMoreElements( ) )
			{
			cl = en.nextElement( );
			
			if( targetEOS( ) )
				{
				String cstr = cl.channel( );
				// A channel like 12.3 names subindex 3 of channel 12; subindex 0 goes to the
				// channel's own dmx path.
				int doti = cstr.indexOf( "." );
				if( doti > 0 )
					{
					int c = XMLObject.safeParseInt( CTStringUtil.substringBeforeSeperator( cstr, "." ) );
					int sc = XMLObject.safeParseInt( CTStringUtil.substringAfterSeperator( cstr, "." ) );
					// Percent scaled to 0..255 and truncated: 50 gives 127.
					int clv = (int)( ( cl.level( ) / 100.0f ) * 255.0f );
					if( sc == 0 )
						{
						String mstr = "/eos/chan/" + c + "/dmx";
						sendMessage( mstr, clv );
						}
					else if( sc < 500 )
						{
						// If the fine part c.(sc+500) was collected, the value becomes coarse*255
						// + fine: coarse 127 with fine 0 gives 32385. Subindexes of 500 and up
						// send nothing themselves.
						int sclv = channelsContainsFineForSubindex( sc, c );
						if( sclv >= 0 )
							{
							clv = ( clv * 255 ) + sclv;
							// Inversion uses the 16-bit range when a fine part exists and the
							// 8-bit range otherwise.
							if( layerMgr.shouldInvertDeviceOSC( sc, c ) ) { clv = 65535 - clv; }
							}
						else
							{
							if( layerMgr.shouldInvertDeviceOSC( sc, c ) ) { clv = 255 - clv; }
							}
						// The database name for the subindex becomes the EOS parameter, with two
						// names mapped to Iris and Zoom.
						String paramName = paramNameOfSubchannel( sc );
						if( paramName.equals( "Iris%" ) )
							{
							paramName = "Iris";
							}
						else if( paramName.equals( "Spot/Flood" ) )
							{
							paramName = "Zoom";
							}
						String mstr = "/eos/chan/" + c + "/param/" + paramName + "/dmx";
						sendMessage( mstr, clv );
						}
					}
				else
					{
					// A plain channel number gets the truncated 8-bit level: 50 gives 127.
					sendMessage( "/eos/chan/" + cstr + "/dmx", (int)( ( cl.level( ) * 255 ) / 100 ) );
					}
				}
			else
				{
				// The default target receives the fraction, so 75 becomes 0.75.
				sendMessage( "/lxchannel/" + cl.channel( ), cl.level( ) / 100 );
				}
			}
		}
	_levels = null;
	// This ends the collection; later addChannelLevel calls do nothing until a new begin.
	_channels = null;
	}
	
/**
 * The fine part for subindex si of channel c is the channel c whose subindex is si+500. This
 * returns its level scaled to 0..255, or -1 if there is none.
 */
public int channelsContainsFineForSubindex( int si, int c )
	{
	String schPart;
	int doti, sc;
	Vector<LXOSCChannelLevel> chanscopy;
	LXOSCChannelLevel tch;
	Enumeration<LXOSCChannelLevel> en;
	
	// Returns the first match found in a copy of the list, so 3 and 12 look for an entry named
	// 12.503.
	chanscopy = (Vector)channels( ).clone( );
	en = chanscopy.elements( );
	while( en.hasMoreElements( ) )
		{
		tch = en.nextElement( );
		doti = tch.channel( ).indexOf( "." );
		if( doti > 0 )
			{
			schPart = CTStringUtil.substringAfterSeperator( tch.channel( ), "." );
			sc = XMLObject.safeParseInt( schPart );
			if( sc == si + 500 && XMLObject.safeParseInt( CTStringUtil.substringBeforeSeperator( tch.channel( ), "." ) ) == c )
				{
				return (int)( ( tch.level( ) / 100.0f ) * 255.0f );
				}
			}
		}
	return -1;
	}
	
public static String paramNameOfSubchannel( int sc )
	{
	// The database name wins; subindex 26 falls back to Red-Orange and any other unknown subindex
	// to an empty name.
	String hk = LXDatabaseManager.sharedLXDatabaseManager( ).humanKeyForSubindex( sc );
	if( hk != null )
		{
		return hk;
		}
	else if( sc == 26 )
		{
		return "Red-Orange";
		}
	else
		{
		return "";
		}
	}

}
