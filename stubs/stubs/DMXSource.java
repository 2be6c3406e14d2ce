// Stand-in for a DMX-over-Ethernet source (a lighting desk or node), used by the tests: it sends
// Art-Net ArtDmx frames and sACN (E1.31) data packets with given levels to 127.0.0.1.

package stubs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class DMXSource {

	// The receiver rejects a frame whose sequence does not advance (a step of -19..0 from the
	// source's previous frame), so each protocol and universe keeps its own counter for the life
	// of the JVM. 0 is never sent.
	static int[] artnetSequence = new int[256];
	static int[] sacnSequence = new int[256];

	// sACN CID (the receiver's source id); fixed, so every sACN frame from here is one source.
	static final byte[] CID = {0x53, 0x54, 0x55, 0x42, 0x2d, 0x44, 0x4d, 0x58, 0x2d, 0x53, 0x4f, 0x55, 0x52, 0x43, 0x45, 0x01};

	static byte nextSequence(int[] counters, int universe) {
		// Runs 1..255 and wraps from 255 back to 1. Real sACN sources also count through 0. In
		// Art-Net, 0 would turn sequencing off.
		int s = counters[universe & 0xFF] % 255 + 1;
		counters[universe & 0xFF] = s;
		return (byte) s;
	}

	/**
	 * Sends one ArtDmx frame. universe is the 15-bit Port-Address (Net in byte 15, Sub-Net and
	 * Universe in byte 14); levels holds the slot values from slot 1 (2..512 bytes).
	 */
	public static void sendArtNet(int port, int universe, byte[] levels) throws Exception {
		byte[] p = new byte[18 + levels.length];
		byte[] id = "Art-Net".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(id, 0, p, 0, id.length);	// [7] = 0
		p[8] = 0x00;	// OpDmx 0x5000, low byte first
		p[9] = 0x50;
		p[10] = 0;		// protocol version 14, high byte first
		p[11] = 14;
		p[12] = nextSequence(artnetSequence, universe);
		p[13] = 0;		// physical port
		p[14] = (byte) (universe & 0xFF);	// SubUni
		p[15] = (byte) ((universe >> 8) & 0x7F);	// Net
		p[16] = (byte) (levels.length >> 8);	// length, high byte first
		p[17] = (byte) levels.length;
		System.arraycopy(levels, 0, p, 18, levels.length);
		send(p, port);
	}

	/**
	 * Sends one E1.31 data packet (priority 100, start code 0) unicast. universe is the sACN
	 * universe (1..63999); levels holds the slot values from slot 1 (up to 512 bytes).
	 */
	public static void sendSACN(int port, int universe, byte[] levels) throws Exception {
		int len = 126 + levels.length;
		byte[] p = new byte[len];
		// root layer
		p[1] = 0x10;	// preamble size
		byte[] id = "ASC-E1.17".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(id, 0, p, 4, id.length);	// [13..15] = 0
		putFlagsAndLength(p, 16, len - 16);
		p[21] = 0x04;	// VECTOR_ROOT_E131_DATA
		System.arraycopy(CID, 0, p, 22, 16);
		// framing layer
		putFlagsAndLength(p, 38, len - 38);
		p[43] = 0x02;	// VECTOR_E131_DATA_PACKET
		byte[] name = "DMXSource stand-in".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(name, 0, p, 44, name.length);	// 64-byte source name, NUL padded
		p[108] = 100;	// priority; [109-110] sync address 0
		p[111] = nextSequence(sacnSequence, universe);
		p[112] = 0;		// options
		p[113] = (byte) (universe >> 8);
		p[114] = (byte) universe;
		// DMP layer
		putFlagsAndLength(p, 115, len - 115);
		p[117] = 0x02;	// VECTOR_DMP_SET_PROPERTY
		p[118] = (byte) 0xA1;	// address type and data type
		p[122] = 0x01;	// first property address 0, address increment 1
		p[123] = (byte) ((levels.length + 1) >> 8);	// property value count (start code + slots)
		p[124] = (byte) (levels.length + 1);
		p[125] = 0;		// DMX start code
		System.arraycopy(levels, 0, p, 126, levels.length);
		send(p, port);
	}

	static void putFlagsAndLength(byte[] p, int at, int length) {
		p[at] = (byte) (0x70 | (length >> 8));
		p[at + 1] = (byte) length;
	}

	static void send(byte[] p, int port) throws Exception {
		try (DatagramSocket s = new DatagramSocket()) {
			s.send(new DatagramPacket(p, p.length, InetAddress.getByName("127.0.0.1"), port));
		}
	}
}
