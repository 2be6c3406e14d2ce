/*
 * Edits a table cell in a JTextArea that uses the renderer's font and the table's focus border.
 * Plain Enter commits the edit. Alt+Enter inserts a newline at the caret, then opens a
 * CTTextEntryDialog with the full text and caret position. A non-null result from the dialog
 * replaces the text and commits it. A null result keeps the inserted newline and leaves the cell
 * still being edited.
 */
package jlx;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

public class LXTableCellEditor extends AbstractCellEditor
implements TableCellEditor {

    private static final long serialVersionUID = 1L;
    private static final String COMMIT_ACTION = "commit";
    private static final String NEWLINE_ACTION = "newline";
    
    JTextArea textArea;
    JFrame jframe;

    public LXTableCellEditor(LXTableCellRenderer tcr, JFrame jf)
    {
        jframe = jf;
        textArea = new JTextArea();
        textArea.setFont(tcr.getFont());
        textArea.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        InputMap im = textArea.getInputMap();
        ActionMap am = textArea.getActionMap();
        // Binding Enter to commit replaces the text area's usual Enter behaviour of inserting a
        // newline. Alt+Enter is bound separately so that multi-line text remains possible.
        im.put(KeyStroke.getKeyStroke("ENTER"), COMMIT_ACTION);
        am.put(COMMIT_ACTION, new CommitAction());
        im.put(KeyStroke.getKeyStroke("alt ENTER"), NEWLINE_ACTION);
        am.put(NEWLINE_ACTION, new NewlineAction());
    }
    
    public Component getComponent() { return textArea; }
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // The cell value is cast to String, so non-string cell values cannot be edited with this
        // editor.
        textArea.setText((String)value);
        return textArea;
    }
    
    public Object getCellEditorValue() {
        return textArea.getText();
    }
    
    private class CommitAction extends AbstractAction {
           private static final long serialVersionUID = 1L;

           public void actionPerformed(ActionEvent ev) {
                    stopCellEditing();
               }
           }
    
    private class NewlineAction extends AbstractAction {
           private static final long serialVersionUID = 1L;

           public void actionPerformed(ActionEvent ev) {
              textArea.insert("\n", textArea.getCaretPosition());
              // The caret position passed to the dialog is the one after the newline that was just
              // inserted.
              String newValue = CTTextEntryDialog.showTextEntryDialog(jframe, "Enter ", textArea.getText(), textArea.getCaretPosition());
              if (newValue!=null) {
                  textArea.setText(newValue);
                  stopCellEditing();
              }
           }
    }
 }
