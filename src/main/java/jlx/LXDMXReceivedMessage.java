/*
 * Holds one universe of DMX slot values, up to 512 bytes, together with the source id, sequence
 * number, priority and arrival time that are used when sources are merged. Slots are filled from a
 * packet buffer or from another message, merged by highest value, and read back as percentage
 * levels by absolute DMX address.
 */
package jlx;

import java.net.InetAddress;
import java.util.UUID;

public class LXDMXReceivedMessage {

	public static final int MAX_DMX_SIZE = 512;
	
	byte[] msg = new byte[MAX_DMX_SIZE];
	int msglen;
	int _universe;
	public String sourceID;
	public byte sequence;
	public int priority;
	public long timestamp;
	
	public void readFrom(byte[] mbytes, int length, int offset, int universe) {
		// Longer lengths are cut to 512; mbytes must hold offset plus that many bytes.
		msglen = Math.min(length, MAX_DMX_SIZE);
		for (int i = 0; i < msglen; i++) {
			msg[i] = mbytes[i + offset];
		}
		_universe = universe;
	}
	
	public void readFrom(LXDMXReceivedMessage rmsg) {
		readFrom(rmsg.message(), rmsg.length(), 0, rmsg.universe());
	}
	
	/**
	 * Copies up to 512 bytes and returns the count; msglen is left unchanged.
	 */
	public int copyBytes(byte[] bytes, int len) {
		int nm = len;
		if (nm > MAX_DMX_SIZE) nm = MAX_DMX_SIZE;
		for (int n = 0; n < nm; n++) {
			msg[n] = bytes[n];
		}
		return nm;
	}
	
	public void mergeMessage (LXDMXReceivedMessage dmxmsg) {
		byte[] msgdata = dmxmsg.message();
		for (int n = 0; n < MAX_DMX_SIZE; n++) {
			// Casting a byte to char sign-extends it, so 0x80 to 0xFF become 0xFF80 to 0xFFFF and
			// the comparison keeps unsigned order: 200 beats 100. All 512 slots are compared,
			// whatever the lengths.
			if ((char)msgdata[n] > (char)msg[n]) msg[n] = msgdata[n];
		}
	}
	
	public byte[] message() {
		return msg;
	}
	
	public int length() {
		return msglen;
	}
	
	public int universe() {
		return _universe;
	}
	
	public void setReceivedUniverse(int u) {
		_universe = u;
	}
	
	/**
	 * The 16 bytes from offset become the high and low 64-bit halves of a UUID, each read high
	 * byte first, and are returned in the UUID's hyphenated text form.
	 */
	public static String cidBytesToString(byte[] data, int offset) {
		long msb = 0L;
		long lsb = 0L;
		for (int i = 0; i < 8; i++)
			msb = (msb << 8) | (data[i + offset] & 0xFF);
		for (int i = 8; i < 16; i++)
			lsb = (lsb << 8) | (data[i + offset] & 0xFF);
		UUID uuid = new UUID(msb, lsb);
		return uuid.toString();
	}
	
	public void setSourceIDFromCIDBytes (byte[] mbytes, int offset) {
		sourceID = cidBytesToString(mbytes, offset);
	}
	
	public void setSourceIDForArtNet(InetAddress ipaddr) {
		sourceID = "Art-Net" + ipaddr.toString();
	}
	
	public float levelForAddress(int address) {
		// Addresses count from 1 across universes: in universe 1, address 513 is slot 0. Returns a
		// percentage from 0 to 100 (255 gives 100, 128 about 50.2), or -1 outside the slots held.
		int index = address - _universe * 512 - 1;
		if (index >= 0 && index < msglen) {
			float rv = (float)(msg[index] & 0x00FF);
			return 100F * (rv/255F);
		}
		return -1;
	}
	
	public float levelForAddressPlusFine(int address) {
		int index = address - _universe * 512 - 1;
		// Uses two slots, coarse then fine: 0x80 then 0x00 gives 32768 of 65535, about 50.0
		// percent. Both slots must lie within msglen.
		if (index >= 0 && index + 1 < msglen) {
			double rv = (float)(msg[index] & 0x00FF) * 256F;
			double rvf =(float)(msg[index + 1] & 0x00FF);
			rvf = 100.0 * ((rv + rvf)/65535.0);
			return (float) rvf;
		}
		return -1;
	}
	
	public void zeroDMXData() {
		for (int i = 0; i < MAX_DMX_SIZE; i++)
			msg[i] = 0;
		// Length becomes a full 512, so merged results report every slot.
		msglen = MAX_DMX_SIZE;
	}
	
	public boolean outOfSequenceForLastMessage(LXDMXReceivedMessage last) {
		if (last == null) {
			return true;
		}
		// four delta ranges: 
		// <= -20 -> range reset, return false
		// > -20 and < 0 -> out of sequence, return true
		// == 0 - out of sequence, return true
		// > 0 -> okay, return false
		int delta_seq = sequence - last.sequence;
		// Bytes are signed, so delta runs from -255 to 255. 255 (stored as -1) then 0 gives 1 and
		// passes; 127 then 128 (stored as -128) gives -255 and passes as a reset; 10 then 10 gives
		// 0 and fails.
		if (delta_seq > -20 && delta_seq <= 0) {
			return true;
		} 
		return false;
	}
}
