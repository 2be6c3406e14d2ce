/*
 * A report table that marks the document as changed when a column really moves, and that ends
 * editing by committing the edit and reloading the report.
 */
package jlx;

import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class LXReportTable extends LXTable
{	
	private static final long serialVersionUID = 1L;
	
	public void columnMoved(TableColumnModelEvent e)
	{
		super.columnMoved(e);
		// Events with equal from and to indices are ignored, so only an actual move flags a save,
		// and only for reports that allow adding and deleting columns.
		if (e.getFromIndex() != e.getToIndex())
		{
			TableModel tm = getModel();
			if (tm instanceof LXReport)
			{
				LXReport r = (LXReport)tm;
				if (r != null && r.canAddDeleteColumn())
					r.document().frame().setWantsSave(true);
			}
		}
	}
	
	public boolean endSelection()
	{
		TableCellEditor editor = getCellEditor();
		if (editor != null)
		{
			// Stopping the editor commits the typed value to the model before the reload.
			editor.stopCellEditing();
		}
			
		TableModel tm = getModel();
		if (tm instanceof LXReport)
		{
			((LXReport)tm).reloadReport();
			return true;
		}
		else
		{
			// For other models only the selection is cleared, and false tells the caller no report
			// was reloaded.
			clearSelection();
			return false;
		}
	}
}
