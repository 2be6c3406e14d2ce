/*
 * Reads UDP datagrams from the interface's listen socket in a loop and turns the DMX data in them
 * into LXDMXReceivedMessage objects for the shared LXDMXInputCenter. The interface's
 * portIsArtNet() decides whether each packet is parsed as Art-Net or as sACN (E1.17 framing).
 * Art-Net ArtPoll packets are answered with an ArtPollReply sent back through the same socket.
 * Packets whose subnet nibble or universe high byte does not match inSubnet() are dropped. When
 * listen() turns false the loop ends, the listener detaches from the interface, and the shared
 * input center is closed, which also stops the receive queue.
 */
package jlx;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class LXDMXEthernetListener implements Runnable {

	public static final int ARTNET_PORT = 6454;
	/**
	 * Equals 18 header bytes plus 512 slots, the size of an ArtDmx packet that carries a full
	 * universe.
	 */
	public static final int ARTNET_BUFFER_MAX  = 530;
	/**
	 * Byte length of the reply built in sendArtPollReply; every offset written there is below it.
	 */
	public static final int ARTNET_REPLY_SIZE = 239;
	public static final int ARTNET_POLL_SIZE = 14;
	public static final int ARTNET_ART_ADDRESS_SIZE = 108;
	
	public static final int ARTNET_ART_POLL = 0x2000;
	public static final int ARTNET_ART_POLL_REPLY = 0x2100;
	public static final int ARTNET_ART_DMX = 0x5000;
	public static final int ARTNET_ART_ADDRESS = 0x6000;
	public static final int ARTNET_NOP = 0x0000;
	
	/**
	 * Byte offsets into a received sACN packet; the slot data starts right after the start code at
	 * 125.
	 */
	public static final int SACN_INDEX_CID =  22;
	public static final int SACN_INDEX_SRC_NAME = 44;
	public static final int SACN_INDEX_PRIORITY = 108; 
	public static final int SACN_INDEX_SEQUENCE = 111;
	public static final int SACN_INDEX_UNIVERSE_MSB = 113;
	public static final int SACN_INDEX_UNIVERSE_LSB = 114;
	public static final int SACN_INDEX_DMX_STARTCODE = 125;
	public static final int SACN_INDEX_SLOTS_START = 126;
	public static final int SACN_INDEX_ADDR_INCREMENT = 122;

	/**
	 * Byte offsets into an Art-Net packet; the opcode is stored low byte first and the data length
	 * high byte first.
	 */
	public static final int ARTNET_INDEX_OPCODE_LSB = 8;
	public static final int ARTNET_INDEX_OPCODE_MSB = 9;
	public static final int ARTNET_INDEX_SEQUENCE = 12;
	public static final int ARTNET_INDEX_UNIVERSE_SUBNET = 14;
	public static final int ARTNET_INDEX_DATALEN_MSB = 16;
	public static final int ARTNET_INDEX_DATALEN_LSB = 17;
	public static final int ARTNET_INDEX_SLOTS_START = 18;
	
	public static final int ARTNET_INDEX_UBEA_FIRMWARE = 22;
	
	LXDMXEthernetInterface dmxinterface;
	/**
	 * Shared by every receive: 650 bytes holds a full 512-slot sACN packet (638 bytes) and a full
	 * Art-Net one (530). Each message copies its slots out in readFrom, so the next receive can
	 * overwrite this buffer.
	 */
	byte[] receiveData = new byte[650]; 
		
	public LXDMXEthernetListener (LXDMXEthernetInterface mi) {
		dmxinterface = mi;
	}
	public void run() {
		// One packet object over this buffer is reused for every receive.
		DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
		// listen() is checked only between receives, so a stop request takes effect after the next
		// datagram or receive error.
		while (dmxinterface.listen()) {
			// Any exception, including one from a closed socket or a malformed packet, is
			// swallowed, and the loop goes on to check listen() again.
			try {
				dmxinterface.listenSocket().receive(receivePacket);
				processDatagramPacket(receivePacket);
			} catch (Exception e) {
			}
		}
		// Runs once the loop ends: the interface forgets this listener, and closing the shared
		// input center also stops the receive queue.
		dmxinterface.setListener(null);
		LXDMXInputCenter.closeSharedLXDMXInputCenter();
	}
	
	/**
	 * Both branches hand a finished message to LXDMXInputCenter.processDMXMessageFromInterface on
	 * this listener's thread; a packet that fails any check is dropped without notice.
	 */
	public void processDatagramPacket (DatagramPacket receivePacket) {
		byte[] receivedData = receivePacket.getData();
		int receivedDataLength = receivePacket.getLength();
		if (dmxinterface.portIsArtNet()) {
			// Ten bytes are needed so that the opcode bytes at 8 and 9 can be read.
			if (receivedDataLength >= 0xA) {
				String header = new String(receivedData, 0, 7);
				if (header.equals("Art-Net")) {
					// The opcode is formed by adding the two bytes and shifting left by 8. With a
					// zero low byte, a high byte of 0x50 gives 0x5000 (ArtDmx) and 0x20 gives
					// 0x2000 (ArtPoll).
					int opcode = receivedData[ARTNET_INDEX_OPCODE_LSB] +
						         receivedData[ARTNET_INDEX_OPCODE_MSB];
					opcode <<= 8;
					 
					if (opcode == ARTNET_ART_DMX) {
						// The packet must reach the first slot, and the high nibble of the
						// universe/subnet byte must equal inSubnet(). The byte is read as
						// unsigned, so values 0x80 and up give nibbles 8 to 15.
						if (receivedDataLength > (ARTNET_INDEX_SLOTS_START) &&
								((receivedData[ARTNET_INDEX_UNIVERSE_SUBNET] & 0xFF) >> 4) == dmxinterface.inSubnet()) {
							// Slot count, high byte first: 0x02 then 0x00 gives 512.
							int dmxmaxin = (receivedData[ARTNET_INDEX_DATALEN_MSB] & 0xFF) * 256 + 
										   (receivedData[ARTNET_INDEX_DATALEN_LSB] & 0xFF);
							// The packet must hold every announced slot after the 18 header bytes,
							// so 512 slots need 530 bytes.
							if (receivedDataLength >= dmxmaxin + 18) {
								// The whole subnet/universe byte becomes the message universe, so
								// subnet 1, universe 2 (0x12) is universe 18.
								LXDMXReceivedMessage dmxMessage = new LXDMXReceivedMessage();
								dmxMessage.readFrom(receivedData, dmxmaxin, 
										ARTNET_INDEX_SLOTS_START, receivedData[ARTNET_INDEX_UNIVERSE_SUBNET] & 0xFF);
								// Art-Net has no source id, so the sender's address identifies the
								// source for the per-source matching in the input center.
								dmxMessage.setSourceIDForArtNet(receivePacket.getAddress());
								dmxMessage.sequence = receivedData[ARTNET_INDEX_SEQUENCE];
								// Art-Net carries no priority. A fixed 100 lets these sources
								// merge at equal priority with sACN sources that send 100.
								dmxMessage.priority = 100;
								LXDMXInputCenter.processDMXMessageFromInterface(dmxMessage, dmxinterface);
							}	
							
						}
						
					} else if (opcode == ARTNET_ART_POLL) {
						// The reply goes out through the listen socket to the poller's address on
						// port 6454.
						sendArtPollReply(dmxinterface.listenSocket(), receivePacket.getAddress());
					}
					
				}
				
			}
		} else {
			// A positive result is the validated property count, which includes the start code
			// byte.
			int addresscount = testSACNHeaders(receivedData, receivedDataLength);
			if (addresscount > 0) {
				// Only the universe high byte is compared with inSubnet(); the low byte carries
				// the universe within it.
				if ((receivedData[SACN_INDEX_UNIVERSE_MSB] & 0xFF) == dmxinterface.inSubnet()) {
					// Only start code 0, which marks level data, is passed on; packets with other
					// start codes are ignored.
					if (receivedData[SACN_INDEX_DMX_STARTCODE] == 0) {
						LXDMXReceivedMessage dmxMessage = new LXDMXReceivedMessage();
						// The universe is the low byte minus one, so sACN universe 1 maps to 0 and
						// universe 2 maps to 1.
						dmxMessage.readFrom(receivedData, addresscount, SACN_INDEX_SLOTS_START,
								(receivedData[SACN_INDEX_UNIVERSE_LSB] & 0XFF) - 1);
						// The 16-byte CID at offset 22 becomes a UUID string that identifies this
						// source.
						dmxMessage.setSourceIDFromCIDBytes(receivedData, SACN_INDEX_CID);
						dmxMessage.sequence = receivedData[SACN_INDEX_SEQUENCE];
						// Priority is read as an unsigned byte, so values up to 200 stay positive.
						dmxMessage.priority = receivedData[SACN_INDEX_PRIORITY] & 0xFF;
						LXDMXInputCenter.processDMXMessageFromInterface(dmxMessage, dmxinterface);			
					}
				}
			}
		}		
	}
	
	/**
	 * Returns the property count when every length field agrees with the datagram length, else -1.
	 * Each flags-and-length field must equal 0x7000 plus the bytes from its own offset to the end.
	 * For a full 638-byte packet that is 0x726E at 16, 0x7258 at 38, 0x720B at 115, and a count of
	 * 513 at 123.
	 */
	public int testSACNHeaders(byte[] receivedData, int receivedDataLength) {
		// Shorter packets are rejected before any field beyond the start code offset is read.
		if (receivedDataLength < (SACN_INDEX_DMX_STARTCODE)) {
			return -1;
		}
		// Byte 1 is the low byte of the preamble size, which must be 0x10.
		if ((receivedData[1] & 0xFF) != 0x10) {
			return -1;
		}
		String header = new String(receivedData, 4, 9);
		if (!header.equals("ASC-E1.17")) {
			return -1;
		}
		int rootsizeflags = (receivedData[16] & 0xFF) * 256 + (receivedData[17] & 0xFF);
		if (0x7000 + receivedDataLength - 16 != rootsizeflags) {
			return -1;
		}
		int framingsizeflags = (receivedData[38] & 0xFF) * 256 + (receivedData[39] & 0xFF);
		if (0x7000 + receivedDataLength - 38 != framingsizeflags) {
			return -1;	
		}
		int dmpsizeflags = (receivedData[115] & 0xFF) * 256 + (receivedData[116] & 0xFF);
		if (0x7000 + receivedDataLength - 115 != dmpsizeflags) {
			return -1;
		}
		int addresscount = (receivedData[123] & 0xFF) * 256 + (receivedData[124] & 0xFF);
		if (receivedDataLength - SACN_INDEX_DMX_STARTCODE != addresscount) {
			return -1;
		}
		return addresscount;
	}
	
	/**
	 * Builds a 239-byte ArtPollReply with this node's names, its IPv4 address, port 6454 and two
	 * universes, and sends it to to_ip on port 6454. Send failures are printed, not thrown.
	 */
	public void sendArtPollReply(DatagramSocket socket, InetAddress to_ip) {
		byte[] replyBuffer = new byte[ARTNET_REPLY_SIZE];
		
		// Fields not written below stay zero.
		for (int i = 0; i < ARTNET_REPLY_SIZE; i++)
			replyBuffer[i] = 0;
		replyBuffer[0] = 'A';
		replyBuffer[1] = 'r';
		replyBuffer[2] = 't';
		replyBuffer[3] = '-';
		replyBuffer[4] = 'N';
		replyBuffer[5] = 'e';
		replyBuffer[6] = 't';
		replyBuffer[7] = 0;
		// Opcode 0x2100, stored low byte first.
		replyBuffer[8] = 0;
		replyBuffer[9] = 33;
		// my ip: a socket on the wildcard address reports 0.0.0.0 or ::, so the address that
		// reaches the poller is taken then
		InetAddress myip = dmxinterface.listenSocket().getLocalAddress();
		if (myip.isAnyLocalAddress()) {
			try (DatagramSocket route = new DatagramSocket()) {
				// Connecting a UDP socket sends nothing; it only makes the system pick the local
				// address that is routed toward the poller.
				route.connect(new InetSocketAddress(to_ip, ARTNET_PORT));
				myip = route.getLocalAddress();
			} catch (SocketException sx) {
				// no route to the poller: the wildcard address stays
			}
		}
		// Only the first four bytes are copied, which is the whole address for IPv4.
		byte[] IParray = myip.getAddress();
		replyBuffer[0xA] = (byte) (IParray[0] & 0xFF);
		replyBuffer[0xB] = (byte) (IParray[1] & 0xFF);
		replyBuffer[0xC] = (byte) (IParray[2] & 0xFF);
		replyBuffer[0xD] = (byte) (IParray[3] & 0xFF);
		// port # -- ALWAYS 6454
		replyBuffer[0xE] = 0x36;
		replyBuffer[0xF] = 0x19;
		// firmware -- none
		replyBuffer[0x10] = 0;
		replyBuffer[0x11] = 0;
		replyBuffer[0x12] = 0;
		replyBuffer[0x13] = 0;
		replyBuffer[0x14] = 0;
		replyBuffer[0x15] = 0;
		replyBuffer[0x16] = 0;
		replyBuffer[0x17] = 0;
		replyBuffer[0x18] = 0x50;
		replyBuffer[0x19] = 0x12;
		// short name
		replyBuffer[0x1A] = 0x4C;
		replyBuffer[0x1B] = 0x58;
		replyBuffer[0x1C] = 0x53;
		replyBuffer[0x1D] = 0x65;
		replyBuffer[0x1E] = 0x72;
		replyBuffer[0x1F] = 0x69;
		replyBuffer[0x20] = 0x65;
		replyBuffer[0x21] = 0x73;
		replyBuffer[0x22] = 0x46;
		replyBuffer[0x23] = 0x6F;
		replyBuffer[0x24] = 0x72;
		replyBuffer[0x25] = 0x4A;
		replyBuffer[0x26] = 0x61;
		replyBuffer[0x27] = 0x76;
		replyBuffer[0x28] = 0x61;
		replyBuffer[0x29] = 0;
		
		// long name (64 bytes)
		replyBuffer[0x2C] = 'L';
		replyBuffer[0x2D] = 'X';
		replyBuffer[0x2E] = 'S';
		replyBuffer[0x2F] = 'e';
		replyBuffer[0x30] = 'r';
		replyBuffer[0x31] = 'i';
		replyBuffer[0x32] = 'e';
		replyBuffer[0x33] = 's';
		replyBuffer[0x34] = 'F';
		replyBuffer[0x35] = 'o';
		replyBuffer[0x36] = 'r';
		replyBuffer[0x37] = 'J';
		replyBuffer[0x38] = 'a';
		replyBuffer[0x39] = 'v';
		replyBuffer[0x3A] = 'a';
		replyBuffer[0x3B] = 0;
		
		// number of ports
		replyBuffer[0xAD] = 2;
		// port types and output status
		replyBuffer[0xAE] = (byte)0x80;
		replyBuffer[0xAF] = (byte)0x80;
		replyBuffer[0xB6] = (byte)0x80;  
		replyBuffer[0xB7] = (byte)0x80;
		
		// universe indexes
		replyBuffer[0xBE] = (byte)(dmxinterface.inUniverse() & 0xF);
		replyBuffer[0xBF] = (byte)(1 + (dmxinterface.inUniverse() & 0xF));
		
		// sent back to polling device
		InetAddress destination = null; // no particular destination here...
		if (destination == null) destination = to_ip;
		
		DatagramPacket sendPacket = new DatagramPacket(replyBuffer, replyBuffer.length, destination, ARTNET_PORT);
		try {
			socket.send(sendPacket);
		} catch (Exception e) {
			System.out.println("send poll reply exception " + e);
		}
	}
}
