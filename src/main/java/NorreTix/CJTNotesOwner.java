/*
 * Callbacks through which an owner supplies its notes and hears of changes and closing.
 */
package NorreTix;

public interface CJTNotesOwner {
	CJTNotes notes();
	public void notesFrameClosed();
	void notesChanged();
}
