/*
 * Serves a network port one connection at a time: each accepted client's first request line and
 * streams go to the provider on the Swing event thread, and when that thread ends a new one starts
 * for as long as sharing is on. createSharingThread opens the server socket once and starts an
 * LXHTTPConnection, which accepts a single client, runs an LXHTTPResponseRunner through
 * invokeAndWait, closes the client and calls threadFinished. stopSharing clears the current
 * connection before closing the socket, so the accept that then fails in the waiting thread shows
 * no alert and threadFinished starts nothing.
 */
package jlx;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

//-----------------------------------------------------------------------
//LXNetSharing class.
//-----------------------------------------------------------------------

public class LXNetSharing
{

/**
 * Supplies both the HTTP responses and the frame that every alert dialog here is attached to.
 */
LXNetSharingProvider _provider;
ServerSocket _socket;
/**
 * Non-null exactly while sharing is on; isSharing reads only this field.
 */
LXHTTPConnection _currentconnection = null;
int _port;

public LXNetSharing( int port, LXNetSharingProvider provider )
	{
	_provider = provider;
	setPort( port );
	}
	
public LXNetSharingProvider sharingProvider( )
	{
	return _provider;
	}

public int port( )
	{
	return _port;
	}
	
public void setPort( int p )
	{
	_port = p;
	}

public void createSharingThread( )
	{
	try
		{
		if( _socket == null )
			{
			// The socket is kept across threads, so each new thread accepts on the same port; a
			// port of 0 lets the system choose one.
			_socket = new ServerSocket( port( ) );
			}
		_currentconnection = new LXHTTPConnection( _socket, this );
		_currentconnection.start( );
		// Records the port actually bound, which differs from the requested one when 0 was asked
		// for.
		setPort( _socket.getLocalPort( ) );
		}
	catch( IOException iox )
		{
		JOptionPane.showMessageDialog( sharingProvider( ).frameForAlert( ), "There was an error starting connection." );
		System.out.println( iox );
		// Failure leaves sharing off, so threadFinished will not retry.
		_currentconnection = null;
		_socket = null;
		}
	}
	
public void threadFinished( )
	{
	if( isSharing( ) )
		{
		// Chains the next single-connection thread; after stopSharing has cleared the connection
		// this does nothing.
		createSharingThread( );
		}
	}
	
public void startSharing( )
	{
	createSharingThread( );
	// The message appears only if the socket opened and the thread is running.
	if( isSharing( ) && _currentconnection.isAlive( ) )
		{
		JOptionPane.showMessageDialog( sharingProvider( ).frameForAlert( ), "Sharing started on network port " + port( ) );
		}
	}

public void stopSharing( )
	{
	if( isSharing( ) )
		{
		// interrupt thread
		_currentconnection.interrupt( );
		// Cleared before the socket is closed so that, when the waiting accept fails,
		// threadFinished sees sharing as stopped and starts no new thread.
		_currentconnection = null;
		// close socket
		if( ! _socket.isClosed( ) )
			{
			try
				{
				_socket.close( );
				}
			catch( IOException iox )
				{
				JOptionPane.showMessageDialog( sharingProvider( ).frameForAlert( ), "There was an exception closing the socket." );
				System.out.println( iox );
				}
			}
		_socket = null;
		JOptionPane.showMessageDialog( sharingProvider( ).frameForAlert( ), "Sharing stopped on network port " + port( ) );
		}
	}
	
public void toggleSharing( )
	{
	if( isSharing( ) )
		{
		stopSharing( );
		}
	else
		{
		startSharing( );
		}
	}
	
public boolean isSharing( )
	{
	if( _currentconnection != null )
		{
		return true;
		}
	else
		{
		return false;
		}
	}
	
//-----------------------------------------------------------------------
//LXHTTPConnection thread class.
//-----------------------------------------------------------------------

class LXHTTPConnection extends Thread
	{
	ServerSocket _serversocket;
	LXNetSharing boss;
	
	LXHTTPConnection( ServerSocket ss, LXNetSharing lxns ) throws SocketException
		{
		_serversocket = ss;
		boss = lxns;
		}
		
	public void run( )
		{
		try
			{
			// Blocks until one client connects; each thread serves only this one client.
			Socket client = _serversocket.accept( );
			BufferedReader in = new BufferedReader( new InputStreamReader( client.getInputStream( ), "8859_1" ) ); // ISO-8859-1
			OutputStream out = client.getOutputStream( );
			DataOutputStream dout = new DataOutputStream( new BufferedOutputStream( out ) );
			// Only the first line is read here; the provider gets the reader to consume any
			// headers or body.
			String request = in.readLine( );
			LXNetSharingProvider lxnsp = boss.sharingProvider( );
			if( lxnsp != null )
				{
				LXHTTPResponseRunner runner = new LXHTTPResponseRunner( lxnsp, request, in, dout );
				try
					{
					// Runs the provider on the Swing event thread and waits, so the streams are
					// flushed and closed only after the response is written.
					SwingUtilities.invokeAndWait( runner );
					}
				catch( Exception excp )
					{
					}
				dout.flush( );
				dout.close( );
				}
			else
				{
				System.out.println( "Request: " + request );
				}
			client.close( );
			}
		catch( IOException e )
			{
			// A stop closes the server socket, which ends a waiting accept here as expected.
			if( ! _serversocket.isClosed( ) )
				{
				JOptionPane.showMessageDialog( sharingProvider( ).frameForAlert( ), "There was an exception in the LXHTTP thread." );
				System.out.println( e );
				}
			}
		// Reached after a served request or a caught IOException, so the next connection thread
		// starts while sharing stays on.
		boss.threadFinished( );
		}
	}

//-----------------------------------------------------------------------
//LXHTTPResponseRunner class.
//-----------------------------------------------------------------------
	
class LXHTTPResponseRunner extends Thread
	{
	LXNetSharingProvider provider;
	String request;
	BufferedReader brs;
	DataOutputStream dout;
	
	LXHTTPResponseRunner( LXNetSharingProvider lxnsp, String rqs, BufferedReader br, DataOutputStream dos )
		{
		provider = lxnsp;
		request = rqs;
		brs = br;
		dout = dos;
		}
		
	public void run( )
		{
		// Called on the event thread by invokeAndWait rather than started as a thread of its own.
		provider.respondToHTTPRequest( request, brs, dout );
		}
	}

}
