// Stand-in for a lighting console speaking OSC 1.0 over UDP, used by the tests: it records the
// OSC messages the program sends to it and answers the EOS-style queries (ping, version, patch
// count, patch index) from a patch list it is given. OSC is encoded and decoded here by hand, apart
// from the program's own OSC classes.

package stubs;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConsoleStandIn implements AutoCloseable {

	/** One received OSC message: address and arguments (Integer, Float, String, byte[]). */
	public static class Message {
		public final String address;
		public final List<Object> args;
		Message(String a, List<Object> l) { address = a; args = l; }
		public String toString() { return address + " " + args; }
	}

	/** One patch entry; index is its position in the patch list. */
	static class Patch {
		int channel, part, address;
		String label;
		Patch(int c, int p, int a, String l) { channel = c; part = p; address = a; label = l; }
	}

	final DatagramSocket socket;
	final List<Message> received = new ArrayList<>();
	final List<Patch> patch = new ArrayList<>();
	final Thread thread;

	/** Listens on 127.0.0.1:port (the program's osc_target_port) until close(). */
	public ConsoleStandIn(int port) throws Exception {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		thread = new Thread(this::run, "ConsoleStandIn");
		thread.setDaemon(true);
		thread.start();
	}

	/** Adds a patch entry (part 1.. within its channel; address 1-based across universes). */
	public synchronized void addPatch(int channel, int part, int address, String label) {
		patch.add(new Patch(channel, part, address, label));
	}

	/** Copy of the messages received so far, oldest first. */
	public synchronized List<Message> messages() { return new ArrayList<>(received); }

	public synchronized void clear() { received.clear(); }

	/** Waits up to timeoutMillis for a message with this address; returns the latest one, or null. */
	public synchronized Message waitFor(String address, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			for (int i = received.size() - 1; i >= 0; i--)
				if (received.get(i).address.equals(address)) return received.get(i);
			long left = end - System.currentTimeMillis();
			if (left <= 0) return null;
			wait(left);
		}
	}

	/** Sends one OSC message to 127.0.0.1:port (the program's osc_recv_port). */
	public void send(int port, String address, Object... args) throws Exception {
		send(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), address, args);
	}

	public void close() { socket.close(); }

	void run() {
		byte[] buf = new byte[65536];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				Message m = decode(Arrays.copyOf(p.getData(), p.getLength()));
				synchronized (this) {
					received.add(m);
					notifyAll();
				}
				answer(m, p.getSocketAddress());
			} catch (Exception e) {
				// closed, or a packet this stand-in cannot read
			}
		}
	}

	// The program sends from the socket it listens on, so replies go back to the sender.
	void answer(Message m, SocketAddress to) throws Exception {
		String a = m.address;
		if (a.equals("/eos/ping")) {
			send(to, "/eos/out/ping");
		} else if (a.equals("/eos/get/version")) {
			// The version is always "3.0.0" here. A real Eos console reports its own software
			// version.
			send(to, "/eos/out/get/version", "3.0.0");
		} else if (a.equals("/eos/get/patch/count")) {
			send(to, "/eos/out/get/patch/count", patchSize());
		} else if (a.startsWith("/eos/get/patch/index/")) {
			int i = Integer.parseInt(a.substring("/eos/get/patch/index/".length()));
			Patch e;
			int parts = 0;
			synchronized (this) {
				e = patch.get(i);
				for (Patch q : patch)
					if (q.channel == e.channel) parts++;
			}
			// /eos/out/get/patch/<chan>/<part>/list/<list index>/<list count>, 20 arguments:
			// index, uid, label, manufacturer, model, address, intensity address, level, gel,
			// text 1..10, part count
			Object[] args = {i, "uid" + i, e.label, "Generic", "Dimmer", e.address, e.address, 0, "",
					"", "", "", "", "", "", "", "", "", "", parts};
			// Every reply says Generic Dimmer at level 0 with an empty gel and empty texts, and
			// always list 0 of 1. A real console reports the fixture that is actually patched.
			send(to, "/eos/out/get/patch/" + e.channel + "/" + e.part + "/list/0/1", args);
		}
	}

	synchronized int patchSize() { return patch.size(); }

	void send(SocketAddress to, String address, Object... args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder tags = new StringBuilder(",");
		for (Object o : args)
			tags.append(o instanceof Integer ? 'i' : o instanceof Float ? 'f' : o instanceof String ? 's' : 'b');
		writeString(out, address);
		writeString(out, tags.toString());
		for (Object o : args) {
			if (o instanceof Integer) {
				out.write(ByteBuffer.allocate(4).putInt((Integer) o).array());
			} else if (o instanceof Float) {
				out.write(ByteBuffer.allocate(4).putFloat((Float) o).array());
			} else if (o instanceof String) {
				writeString(out, (String) o);
			} else {
				byte[] b = (byte[]) o;
				out.write(ByteBuffer.allocate(4).putInt(b.length).array());
				out.write(b);
				while (out.size() % 4 != 0) out.write(0);
			}
		}
		byte[] p = out.toByteArray();
		socket.send(new DatagramPacket(p, p.length, to));
	}

	// an OSC string: bytes, a NUL, then NULs up to a multiple of 4
	static void writeString(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(b, 0, b.length);
		do out.write(0); while (out.size() % 4 != 0);
	}

	// reads one OSC message (types i, f, s, b); the program sends no bundles
	static Message decode(byte[] d) {
		ByteBuffer bb = ByteBuffer.wrap(d);
		String address = readString(bb);
		List<Object> args = new ArrayList<>();
		if (bb.hasRemaining()) {
			String tags = readString(bb);
			for (char t : tags.substring(1).toCharArray()) {
				if (t == 'i') args.add(bb.getInt());
				else if (t == 'f') args.add(bb.getFloat());
				else if (t == 's') args.add(readString(bb));
				else if (t == 'b') {
					byte[] b = new byte[bb.getInt()];
					bb.get(b);
					bb.position((bb.position() + 3) & ~3);
					args.add(b);
				}
			}
		}
		return new Message(address, args);
	}

	static String readString(ByteBuffer bb) {
		int start = bb.position();
		int z = start;
		while (bb.get(z) != 0) z++;
		bb.position((z + 4) & ~3);
		return new String(bb.array(), start, z - start, StandardCharsets.UTF_8);
	}
}
