/*
 * Encodes messages with LXOSCMessage and LXOSCBundleMessage and decodes them with
 * LXOSCPacketReader. The tests cover int, float, string and blob arguments, a bundle of two
 * messages, and damaged input.
 */
package jlx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class LXOSCMessageTest {

	@Test
	public void encodedMessageDecodesToTheSameAddressAndArguments () {
		LXOSCMessage msg = new LXOSCMessage("/eos/chan/12/dmx");
		msg.addArgument(Integer.valueOf(255));
		msg.addArgument(Float.valueOf(0.5f));
		msg.addArgument("Chan 12");
		msg.addArgument(new byte[] {1, 2, 3, 4, 5});
		byte[] buffer = new byte[512];
		int end = msg.addOSCMessageToBytes(buffer, 0);
		// OSC pads every field to a 4-byte boundary, so a whole message ends on a multiple of 4.
		assertEquals(0, end % 4);

		Vector<LXOSCMessage> rv = LXOSCPacketReader.messagesFromBytes(buffer, 0, end);
		assertEquals(1, rv.size());
		LXOSCMessage r = rv.elementAt(0);
		// "/eos/chan/12/dmx" splits into eos, chan, 12 and dmx; index 4 is past the end and gives
		// "".
		assertEquals(4, r.addressPatternCount());
		assertEquals("eos", r.addressPartAt(0));
		assertEquals("12", r.addressPartAt(2));
		assertEquals("", r.addressPartAt(4));
		assertEquals(4, r.argumentCount());
		assertEquals(255, r.intAt(0));
		assertEquals(0.5f, r.floatAt(1), 0.0f);
		assertEquals("Chan 12", r.stringAt(2));
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, r.byteArrayAt(3));
	}

	@Test
	public void bundleDecodesToItsMessages () {
		Vector<LXOSCMessage> v = new Vector<LXOSCMessage>();
		LXOSCMessage a = new LXOSCMessage("/lxchannel/3");
		a.addArgument(Float.valueOf(0.25f));
		v.addElement(a);
		v.addElement(new LXOSCMessage("/eos/ping"));
		byte[] buffer = new byte[512];
		int end = new LXOSCBundleMessage(v).addOSCMessageToBytes(buffer, 0);

		Vector<LXOSCMessage> rv = LXOSCPacketReader.messagesFromBytes(buffer, 0, end);
		assertEquals(2, rv.size());
		assertEquals("3", rv.elementAt(0).addressPartAt(1));
		assertEquals(0.25f, rv.elementAt(0).floatAt(0), 0.0f);
		assertEquals("ping", rv.elementAt(1).addressPartAt(1));
		assertEquals(0, rv.elementAt(1).argumentCount());
	}

	@Test
	public void aTruncatedArgumentDropsTheMessageAndAnUnknownTagDropsWhatFollows () {
		LXOSCMessage msg = new LXOSCMessage("/lxchannel/2");
		msg.addArgument(Float.valueOf(0.5f));
		msg.addArgument(Float.valueOf(0.25f));
		byte[] buffer = new byte[512];
		int end = msg.addOSCMessageToBytes(buffer, 0);
		// Cutting the last 3 bytes truncates the second float, and the whole message is dropped.
		assertEquals(0, LXOSCPacketReader.messagesFromBytes(buffer, 0, end - 3).size());
		// "/lxchannel/2" is 12 bytes plus a NUL, padded to 16, so ",ff" starts at byte 16 and byte
		// 18 is the second f.
		buffer[18] = 'x';	// the second type tag, after ",f"
		LXOSCMessage r = LXOSCPacketReader.messagesFromBytes(buffer, 0, end).elementAt(0);
		// The float before the unknown tag still decodes; nothing after it does.
		assertEquals(1, r.argumentCount());
		assertEquals(0.5f, r.floatAt(0), 0.0f);
	}
}
