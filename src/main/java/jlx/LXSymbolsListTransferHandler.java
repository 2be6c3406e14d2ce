/*
 * Finishes a drag-and-drop row move in a key symbols table by handing the dragged row and the drop
 * row to the model's moveRowToRow.
 */
package jlx;

import javax.swing.JTable;

public class LXSymbolsListTransferHandler extends LXJTableTransferHandler 
{
	private static final long serialVersionUID = 1L;

	public LXSymbolsListTransferHandler(JTable t)
	{
		super(t);
	}

	public void handleDrop(JTable.DropLocation droploc,LXCellData celldata)
	{
		// Drops onto tables with any other model are ignored.
		if (_table.getModel() instanceof LXSymbolsTableModel)
		{
			LXSymbolsTableModel stm = (LXSymbolsTableModel)_table.getModel();
						
			stm.moveRowToRow(celldata.row(),droploc.getRow());
		}
	}
}
