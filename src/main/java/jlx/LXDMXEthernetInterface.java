package jlx;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

/**
	DMX Ethernet interface
*/
public class LXDMXEthernetInterface
{
	//////////////////////////////////////////////////////////////////////
	///							CONSTANTS								//
	/////////////////////////////////////////////////////////////////////

	public static final int ARTNET_PORT = 6454;
	public static final int SACN_PORT = 5568;

	//////////////////////////////////////////////////////////////////////
	///							VARIABLES								//
	/////////////////////////////////////////////////////////////////////

	/** Socket we listen on (may be null) */
	DatagramSocket _listensock = null;
	
	/** Whether listening */
	boolean _listen;
	
	/** Listener run by the listening thread */
	LXDMXEthernetListener _listener;

	/** Incoming subnet we listen to */
	int _insubnet = 0;
	
	/** Incoming universe */
	int _inuniverse = 0;
	
	/** Port we listen to */
	int _port = ARTNET_PORT;
	
	/** Main frame */
	JLXFrame mainframe;

	public LXDMXEthernetInterface(JLXFrame frame) { mainframe = frame; }

	/** Returns the socket we listen to. May be null */
	public DatagramSocket listenSocket() { return _listensock; }

	/** Create the listen socket */
	public void createListenSocket() {
		if (listenSocket() == null) {
			try {
				// Port 5568 is the sACN port; it gets a multicast socket that joins two groups on
				// one network interface, while any other port uses a plain datagram socket.
				if (_port == 5568) {
					_listensock = new MulticastSocket(_port);
					// The one-second timeout keeps the listener's receive from blocking forever,
					// so it can see that stopping was requested.
					_listensock.setSoTimeout(1000);
					_listensock.setReuseAddress(true);
					String niname = mainframe.getProperty("LXDMX_NETWORK_INTERFACE_NAME");
					// If no interface name is configured, "wlan0" is used; if that interface is
					// not found, the socket stays open but joins no group.
					if (niname == null)
						niname = "wlan0";
					NetworkInterface ni = null;
					try {
						ni = NetworkInterface.getByName(niname);
					} catch (Exception ex) {
						System.out.println("Could not get network interface " + niname);
					}
					if (ni != null) {
						InetAddress group = InetAddress.getByName("239.255.0.1");
						((MulticastSocket)_listensock).joinGroup(new InetSocketAddress(group, 5568), ni);
						group = InetAddress.getByName("239.255.0.2");
						((MulticastSocket)_listensock).joinGroup(new InetSocketAddress(group, 5568), ni);
					}
				} else {
					_listensock = new DatagramSocket(_port);
					_listensock.setSoTimeout(1000);
					_listensock.setReuseAddress(true);
				}
                System.out.println("Opened socket " + _listensock.getLocalAddress() + ":" + _listensock.getLocalPort());
            } catch (Exception e) {
				_listensock = null;
                System.out.println("Exception creating socket: " + e);
            }
		}
	}
	
	/** Close listen socket if exists */
	public void closeListenSocket() {
		if (_listensock != null) {
			_listensock.close();
			_listensock = null;
		}
	}

	/** Layer manager */
	public LXLayerManager layers() { return mainframe.document().layers(); }

	/** Listener */
	public LXDMXEthernetListener listener() { return _listener; }
	public void setListener(LXDMXEthernetListener l) { _listener = l; }
	
	/** Subnet listening on */
	public int inSubnet() { return _insubnet; }
	
	/** Universe listening on (within subnet) */
	public int inUniverse() { return _inuniverse; }
	
	/** Port listening on */
	public int port() { return _port; }
	public void setPort(int port) { _port = port; }

	/** Change the port, restarting the socket and listener if they were active */
	public void changeSettingsLive(int port) {
		// The listener is stopped before its socket is closed, then both are recreated only if
		// they were active before.
		boolean wasListening = false, hadSocket = false;
		if (listen()) {
			stopListening();
			wasListening = true;
		}
		if (listenSocket() != null) {
			closeListenSocket();
			hadSocket = true;
		}
		setPort(port);
		if (hadSocket)
			createListenSocket();
		if (wasListening)
			startListening();
	}
	
	/** Return true if port is ArtNet */
	public boolean portIsArtNet() { return (_port == ARTNET_PORT); }

	/** Start listening on socket */
	public void startListening() {
		if (! _listen) {
			createListenSocket();
			if (listenSocket() != null) {
				setListener(new LXDMXEthernetListener(this));
				Thread runner = new Thread(listener());
				// The flag is set before the thread starts, so a second call cannot start another
				// listener.
				_listen = true;
				runner.start();
			}
		}
	}

	/** Stop listening */
	public void stopListening() {
		// This blocks, polling every 200 ms, until _listener is set to null; if nothing ever
		// clears it, the call never returns.
		_listen = false;
		while (_listener != null) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {}
		}
	}

	/** Returns true if listening */
	public boolean listen() { return _listen; }
}
