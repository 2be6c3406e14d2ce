/*
 * Drives the beam window's network features, the rendering window, the notes window and net
 * sharing through the Window menu, with real sockets on loopback. A light is drawn on a position,
 * and its channel and address feed Art-Net input, OSC output and input against a ConsoleStandIn,
 * and an Eos patch import. The console field is set only by startOSC, and the @After method closes
 * it and then opens a new document. Items that open a modal dialog are clicked with invokeLater,
 * and press answers the dialog. Results that arrive asynchronously are polled with waitFor, whose
 * lambda returns null or false while it should keep waiting.
 */
package jlx;

import static jlx.LXPlanRunner.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Test;

import ALVIDOR.XMLObject;
import CJT.GlobalResource;
import stubs.ConsoleStandIn;
import stubs.DMXSource;

public class NetworkAndWindowsTest {

	/**
	 * Null until a test calls startOSC; release closes it after every test.
	 */
	ConsoleStandIn console;

	@After
	public void release() throws Exception {
		if (console != null) console.close();
		newDocument();	// closes the beam window, which ends the DMX input and the OSC link
	}

	/** The item of the Window menu with the text of this bundle key. */
	static JMenuItem windowItem(JLXFrame f, String key) {
		for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
			JMenu m = f.getJMenuBar().getMenu(i);
			// Menus are matched by their bundle text from GlobalResource rather than by position;
			// a null slot, which getMenu gives for a non-JMenu component, is skipped.
			if (m == null || !m.getText().equals(GlobalResource.getResource("windowMenuItem"))) continue;
			for (Component c : m.getMenuComponents()) {
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(GlobalResource.getResource(key))) return (JMenuItem) c;
			}
		}
		// A missing item fails the test with the bundle key in the message.
		throw new AssertionError("no item " + key);
	}

	static void click(JLXFrame f, String key) throws Exception {
		// doClick runs synchronously on the EDT, so items that open a modal dialog are instead
		// posted with invokeLater by their callers.
		onEDT(() -> { windowItem(f, key).doClick(); return null; });
	}

	/** A light with this channel, drawn with the tools on a new position. */
	static LXLight drawnLight(JLXFrame f, String chan) throws Exception {
		// The position spans x 100 to 400 at y 100, and the light is placed at (250,90), 10 units
		// from it.
		JLXFrameTest.drawWithTool(f, 4, 100, 100, 400, 100);
		LXLight l = (LXLight) JLXFrameTest.drawWithTool(f, 1, 250, 90, 250, 90);
		onEDT(() -> { l.setInfoForKey(chan, "chan"); return null; });
		return l;
	}

	static int freePort() throws Exception {
		// Binding to port 0 lets the system choose a free UDP port, which is released when the
		// socket closes at the end of the try.
		try (DatagramSocket s = new DatagramSocket(0)) { return s.getLocalPort(); }
	}

	/** Turns OSC on in the beam window's Network tab, aimed at a console stand-in; returns the receive port. */
	int startOSC(JLXFrame f, int target) throws Exception {
		int out = freePort();
		int in = freePort();
		console = new ConsoleStandIn(out);
		onEDT(() -> {
			// The target address, the target port and the receive port are set as frame properties
			// before OSC is enabled in the beam panel.
			f.setProperty("osc_target_address", "127.0.0.1");
			f.setProperty("osc_target_port", Integer.toString(out));
			f.setProperty("osc_recv_port", Integer.toString(in));
			windowItem(f, "beamControlsItem").doClick();
			// The tests pass 0 when they check level messages and 1 before the Eos patch import.
			f._beampanel._jcbOSCOutOptions.setSelectedIndex(target);
			f._beampanel._jcbOSCEnable.doClick();
			return null;
		});
		return in;
	}

	static float level(LXLight l) {
		// -1 stands for no beam, so a light without a beam never passes a level check.
		return (l.beam() == null) ? -1 : l.beam().level();
	}

	@Test
	public void artNetInputSetsThePatchedLightsLevel() throws Exception {
		JLXFrame f = newDocument();
		LXLight l = drawnLight(f, "5");
		onEDT(() -> {
			l.setInfoForKey("9", "dim");
			windowItem(f, "beamControlsItem").doClick();
			f._beampanel._jcbDMXin.doClick();
			return null;
		});
		byte[] levels = new byte[512];
		// The light's dim is 9, and the levels array starts at 0, so address 9 is index 8; 255 is
		// full, which the check reads as a level above 0.99.
		levels[8] = (byte) 255;
		waitFor(() -> {
			// The packet is resent on every poll, so a packet sent before the input is listening
			// does not fail the test.
			DMXSource.sendArtNet(6454, 0, levels);
			Thread.sleep(100);
			return onEDT(() -> level(l) > 0.99f);
		});
		// an ArtPoll from a second loopback address is answered there with this node's address
		try (DatagramSocket poller = new DatagramSocket(null)) {
			poller.setReuseAddress(true);
			poller.bind(new InetSocketAddress("127.0.0.2", 6454));
			poller.setSoTimeout(5000);
			byte[] poll = {'A', 'r', 't', '-', 'N', 'e', 't', 0, 0x00, 0x20, 0, 14, 0, 0};
			poller.send(new DatagramPacket(poll, poll.length, new InetSocketAddress("127.0.0.1", 6454)));
			DatagramPacket reply = new DatagramPacket(new byte[300], 300);
			poller.receive(reply);
			assertEquals("127.0.0.1", InetAddress.getByAddress(Arrays.copyOfRange(reply.getData(), 10, 14)).getHostAddress());
		}
	}

	@Test
	public void levelChangesGoOutAndOscLevelsComeIn() throws Exception {
		JLXFrame f = newDocument();
		LXLight l = drawnLight(f, "12");
		int in = startOSC(f, 0);
		onEDT(() -> { f.selectionManager().selectShape(l); return null; });
		// Creating the beam sends channel 12's level out at full, 1.0.
		click(f, "createBeamsItem");
		ConsoleStandIn.Message m = console.waitFor("/lxchannel/12", 5000);
		assertNotNull(m);
		assertEquals(1.0f, (Float) m.args.get(0), 0.001f);
		// Clearing drops the first message, so the next wait sees only the message for the level
		// change.
		console.clear();
		// A level of 30 goes out as 30 / 100 = 0.3.
		onEDT(() -> { f.selectionManager().setLevelOfSelectedLights(30); return null; });
		assertEquals(0.3f, (Float) console.waitFor("/lxchannel/12", 5000).args.get(0), 0.001f);
		// A 0.5 sent to the receive port must reach the beam level, within 0.01.
		console.send(in, "/lxchannel/12", 0.5f);
		waitFor(() -> onEDT(() -> Math.abs(level(l) - 0.5f) < 0.01f));
	}

	@Test
	public void eosPatchImportFillsTheLightsAddress() throws Exception {
		JLXFrame f = newDocument();
		LXLight l = drawnLight(f, "7");
		startOSC(f, 1);
		console.addPatch(7, 1, 101, "Wash");
		assertTrue(onEDT(() -> f.jmiImportOSCEOSPatch.isEnabled()));
		// Posted with invokeLater because the import ends in a dialog that press("OK") closes.
		SwingUtilities.invokeLater(f.jmiImportOSCEOSPatch::doClick);
		press("OK");
		assertEquals("101", onEDT(() -> l.infoForKey("dim")));
	}

	@Test
	public void theRenderingWindowDrawsThePlot() throws Exception {
		JLXFrame f = newDocument();
		// a light with a beam angle, hung above the stage and focused downstage
		onEDT(() -> { LXKey key = f.document().key(); key.setIndexOfSelectedSymbol(key.entries().indexOf(key.entryWithKeyID("E26"))); return null; });
		LXLight l = drawnLight(f, "1");
		// adj_z 300 raises the light above the focus point at (250,250,0), so the beam has a
		// length to draw.
		onEDT(() -> { l.setInfoForKey("300", "adj_z"); l.setFocusPoint3d(new LXPoint3d(250, 250, 0)); f.selectionManager().selectShape(l); return null; });
		click(f, "createBeamsItem");
		click(f, "renderingItem");
		BufferedImage img = waitFor(() -> onEDT(() -> {
			Object mf = f.document().modelFrame();
			// The model frame's private lxglView and its image are read by reflection; a null
			// keeps waitFor polling until the window exists.
			return (mf == null) ? null : (BufferedImage) field(field(mf, "lxglView"), "image");
		}));
		Set<Integer> colours = new HashSet<>();
		// Every fourth pixel in each direction is sampled, and more than 10 distinct colours shows
		// that the image holds more than a plain fill.
		for (int x = 0; x < img.getWidth(); x += 4) {
			for (int y = 0; y < img.getHeight(); y += 4) colours.add(img.getRGB(x, y));
		}
		assertTrue("distinct colours: " + colours.size(), colours.size() > 10);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only in the object's own class, not in its superclasses.
		Field fd = o.getClass().getDeclaredField(name);
		fd.setAccessible(true);
		return fd.get(o);
	}

	@Test
	public void notesAreSavedWithThePlot() throws Exception {
		JLXFrame f = newDocument();
		File file = File.createTempFile("notes", ".lxxplot");
		click(f, "notesItem");
		onEDT(() -> {
			JEditorPane p = editorPane(f._notesFrame.getContentPane());
			p.getDocument().insertString(0, "Rig call at nine\nCheck R26 stock", null);
			// The file is set before doSave so the save goes to the temp file; openFile then
			// reloads it, and the notes window is opened again to read the text back.
			f.setDocumentFile(file);
			assertTrue(f.doSave());
			f.openFile(file);
			return null;
		});
		click(f, "notesItem");
		String text = onEDT(() -> { Document d = editorPane(f._notesFrame.getContentPane()).getDocument(); return d.getText(0, d.getLength()); });
		// startsWith lets other text follow the saved notes.
		assertTrue(text, text.startsWith("Rig call at nine\nCheck R26 stock"));
	}

	static JEditorPane editorPane(Container c) {
		for (Component cc : c.getComponents()) {
			// Depth-first: a JEditorPane is returned at once, any other container is searched
			// recursively, and the first match wins.
			JEditorPane p = (cc instanceof JEditorPane) ? (JEditorPane) cc : (cc instanceof Container) ? editorPane((Container) cc) : null;
			if (p != null) return p;
		}
		return null;
	}

	@Test
	public void netSharingServesATornOffReport() throws Exception {
		JLXFrame f = newDocument();
		drawnLight(f, "12");
		LXReport r = onEDT(() -> {
			LXReport rr = LXReport.reportWithXMLRoot(XMLObject.readXML(JLXFrame.class.getResourceAsStream("/reports/Channel Hookup.lxxreport"), null), f.document());
			f.document().reports().addReport(rr);
			new LXReportFrame(f, rr).setVisible(true);
			// Port 0 asks for a port chosen by the system, which is read back through port().
			f.setProperty("netSharingPort", "0");
			return rr;
		});
		SwingUtilities.invokeLater(windowItem(f, "netSharingItem")::doClick);
		press("OK");
		waitFor(() -> onEDT(() -> f._netSharing != null && f._netSharing.isSharing()));
		// The thread serving the current connection is remembered so that a new one can be
		// recognised after the request.
		Thread served = onEDT(() -> f._netSharing._currentconnection);
		String response;
		try (Socket s = new Socket("127.0.0.1", f._netSharing.port())) {
			OutputStream out = s.getOutputStream();
			// The path is the report's index in the document's reports; under HTTP/1.0 the
			// connection closes after the reply, which lets readAllBytes return.
			out.write(("GET /" + f.document().reports().indexOfReport(r) + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			InputStream in = s.getInputStream();
			response = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// After the request a new connection thread is expected; null keeps polling until it
		// differs from the one that served.
		Thread waiting = waitFor(() -> onEDT(() -> (f._netSharing._currentconnection != served) ? f._netSharing._currentconnection : null));
		SwingUtilities.invokeLater(windowItem(f, "netSharingItem")::doClick);
		// only the stop's own message is answered: the thread that waited for a client ends without an alert
		Window stopped = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Only a showing JDialog whose first content component is a JOptionPane with a
				// message starting "Sharing stopped" counts.
				Component c = (w instanceof JDialog && w.isShowing()) ? ((JDialog) w).getContentPane().getComponent(0) : null;
				if (c instanceof JOptionPane && String.valueOf(((JOptionPane) c).getMessage()).startsWith("Sharing stopped")) return w;
			}
			return null;
		});
		SwingUtilities.invokeLater(button(stopped, "OK")::doClick);
		// The thread that waited for a client must end within 5 seconds of the stop.
		waiting.join(5000);
		assertFalse(waiting.isAlive());
		assertTrue(response, response.startsWith("HTTP/1.0 200"));
		assertTrue(response, response.contains("<title>" + r.title() + "</title>"));
	}
}
