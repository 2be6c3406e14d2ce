/*
 * Drops in a layers table move the dragged row to the drop row through the table model.
 */
package jlx;

import javax.swing.JTable;

public class LXLayersListTransferHandler extends LXJTableTransferHandler {
	private static final long serialVersionUID = 1L;

	public LXLayersListTransferHandler(JTable table) {
		super(table);
	}
	
	@Override
	public void handleDrop(JTable.DropLocation droploc, LXCellData celldata) {
		// Drops on tables backed by any other model are ignored.
		if (_table.getModel() instanceof LXLayersTableModel) {
			LXLayersTableModel ltm = (LXLayersTableModel) (_table.getModel());
			ltm.moveRowToRow(celldata.row(), droploc.getRow());
		}
	}
}
