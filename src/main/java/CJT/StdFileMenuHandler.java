package CJT;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

import jlx.CTStringUtil;

/**
 * Main frame with the standard File menu: new, open, save, save as, close and quit, with a prompt
 * before unsaved changes are dropped. The subclass reads and writes its documents through the
 * hooks below.
 */
public abstract class StdFileMenuHandler extends StdMainFrame {
	private static final long serialVersionUID = 1L;

	// the last folder used by a chooser; the next chooser starts there
	static File lastDirectory = null;

	protected String startupFilePath = null;	// the file named on the command line, or null
	/**
	 * Null means untitled; Save then goes through Save As.
	 */
	File documentFile = null;
	/**
	 * Set by the subclass when the document is edited. It is cleared only after a new, open or
	 * save that succeeds.
	 */
	boolean wantsSave = false;

	protected JMenu jMenuFile;
	protected fileCommandAction newAction = new fileCommandAction("newItem");
	protected fileCommandAction openAction = new fileCommandAction("openItem");
	protected fileCommandAction closeAction = new fileCommandAction("closeItem");
	protected fileCommandAction saveAction = new fileCommandAction("saveItem");
	protected fileCommandAction saveAsAction = new fileCommandAction("saveAsItem");
	protected fileCommandAction quitAction = new fileCommandAction("quitItem");

	public StdFileMenuHandler() {
		super();
		// Closing the window is a quit, which may be cancelled at the unsaved-changes prompt.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				doQuit();
			}
		});
	}

	public StdFileMenuHandler(String path) {
		this();
		startupFilePath = path;
	}

	/** Replaces the current document with a new empty one. */
	public abstract void newDocument();
	/** Replaces the current document with the one in f. Returns false, keeping the current document, if f cannot be read. */
	public abstract boolean readDocument(File f);
	/** Writes the current document to f and returns whether that succeeded. */
	public abstract boolean writeDocument(File f);
	/** Releases the windows of the current document before it is replaced or the program quits. */
	public abstract void closeDocument();

	/** The extension offered by the Open dialog and added by Save As, or null for all files. */
	public String documentExtension() {
		return null;
	}

	public File defaultFileForSave() {
		return documentFile;
	}

	public File documentFile() { return documentFile; }
	public void setDocumentFile(File f) { documentFile = f; }

	public boolean wantsSave() { return wantsSave; }
	public void setWantsSave(boolean b) { wantsSave = b; }

	/**
	 * Builds the File menu with New, Open, Close, Save and Save As. The subclass adds its own items
	 * and then the Quit item (quitAction).
	 */
	public JMenu initFileMenu() {
		jMenuFile = new JMenu(GlobalResource.getResource("fileMenuItem"));
		jMenuFile.add(menuItemFromAcceleratedAction(newAction));
		jMenuFile.add(menuItemFromAcceleratedAction(openAction));
		jMenuFile.add(new JSeparator());
		jMenuFile.add(menuItemFromAcceleratedAction(closeAction));
		jMenuFile.add(menuItemFromAcceleratedAction(saveAction));
		jMenuFile.add(menuItemFromAcceleratedAction(saveAsAction));
		return jMenuFile;
	}

	/**
	 * Returns true when the current document may be dropped: it has no unsaved changes, the user
	 * chose not to save them, or saving them succeeded.
	 */
	public boolean okToCloseDocument() {
		// The prompt appears only when there are unsaved changes.
		if (!wantsSave) return true;
		// Cancel and closing the dialog both return false, which keeps the current document.
		int r = JOptionPane.showConfirmDialog(this, GlobalResource.getResource("saveChangesMessage"), getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
		// Yes drops the document only if the save succeeds. A cancelled Save As chooser keeps it.
		if (r == JOptionPane.YES_OPTION) return doSave();
		return r == JOptionPane.NO_OPTION;
	}

	public void doNew() {
		if (okToCloseDocument()) {
			newDocument();
			// The file and the flag are reset after newDocument, so nothing done while the new
			// document is built leaves it named or marked unsaved.
			setDocumentFile(null);
			setWantsSave(false);
		}
	}

	public void doOpen() {
		if (okToCloseDocument()) {
			// Cancelling the chooser keeps the current document, even after the user answered No.
			File f = Choose_File_To_Open(null, documentExtension(), this);
			if (f != null) openFile(f);
		}
	}

	/** Opens f without asking about the current document; the caller has done that. */
	public void openFile(File f) {
		// On failure the document, its file and wantsSave are left as they were.
		if (readDocument(f)) {
			setDocumentFile(f);
			setWantsSave(false);
		} else {
			JOptionPane.showMessageDialog(this, GlobalResource.getResource("openErrorMessage") + "\n" + f.getPath());
		}
	}

	public boolean doSave() {
		if (documentFile == null) return doSaveAs();
		return saveToFile(documentFile);
	}

	public boolean doSaveAs() {
		File f = Choose_File_To_Save(defaultFileForSave(), this);
		if (f == null) return false;
		// The extension is added when the name lacks it, e.g. "plan" becomes "plan.lxxplot". The
		// replace check below then asks about the file actually written.
		if (documentExtension() != null && !CTStringUtil.pathExtensionMatches(f.getName(), documentExtension())) f = new File(f.getPath() + "." + documentExtension());
		// The chooser never asks about replacing, so it is asked here. Closing this dialog counts
		// as cancel.
		if (f.exists() && JOptionPane.showConfirmDialog(this, GlobalResource.getResource("replaceFileMessage") + "\n" + f.getName(), getTitle(), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return false;
		}
		if (saveToFile(f)) {
			// The document takes the new file only on success. A failed Save As keeps the previous
			// name.
			setDocumentFile(f);
			return true;
		}
		return false;
	}

	boolean saveToFile(File f) {
		if (writeDocument(f)) {
			// On failure the flag stays set, so a later close still prompts.
			setWantsSave(false);
			return true;
		}
		JOptionPane.showMessageDialog(this, GlobalResource.getResource("saveErrorMessage") + "\n" + f.getPath());
		return false;
	}

	/** Closing the single document window leaves it with a new empty document. */
	public void doClose() {
		doNew();
	}

	public void doQuit() {
		if (okToCloseDocument()) {
			// saveProperties runs before dispose, because the subclass reads the window's
			// visibility and bounds there.
			closeDocument();
			saveProperties();
			dispose();
			System.exit(0);
		}
	}

	public static File Choose_File_To_Open(File dflt, Component parent) {
		return Choose_File_To_Open(dflt, null, parent);
	}

	/**
	 * ext, when not null, is offered as a filter beside "all files". Returns null on cancel.
	 */
	public static File Choose_File_To_Open(File dflt, String ext, Component parent) {
		JFileChooser fc = createChooser(dflt);
		if (ext != null) fc.setFileFilter(new CTSingleExtensionFileFilter(ext));
		if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return null;
		// The remembered folder changes only when the user approves.
		lastDirectory = fc.getCurrentDirectory();
		return fc.getSelectedFile();
	}

	/**
	 * Returns null on cancel. An existing file is returned without asking; callers that replace
	 * files confirm that themselves.
	 */
	public static File Choose_File_To_Save(File dflt, Component parent) {
		JFileChooser fc = createChooser(dflt);
		if (fc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) return null;
		lastDirectory = fc.getCurrentDirectory();
		return fc.getSelectedFile();
	}

	static JFileChooser createChooser(File dflt) {
		JFileChooser fc = new JFileChooser(lastDirectory);
		if (dflt != null) {
			// a bare name is put in the folder the chooser opens in
			if (dflt.getParentFile() == null) dflt = new File(fc.getCurrentDirectory(), dflt.getName());
			fc.setSelectedFile(dflt);
		}
		return fc;
	}

	public class fileCommandAction extends AcceleratedAction {
		private static final long serialVersionUID = 1L;
		String command;

		public fileCommandAction(String key) {
			super(key);
			command = key;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// command is the resource key given to the constructor. An unknown key does nothing.
			if (command.equals("newItem")) doNew();
			else if (command.equals("openItem")) doOpen();
			else if (command.equals("closeItem")) doClose();
			else if (command.equals("saveItem")) doSave();
			else if (command.equals("saveAsItem")) doSaveAs();
			else if (command.equals("quitItem")) doQuit();
		}
	}
}
