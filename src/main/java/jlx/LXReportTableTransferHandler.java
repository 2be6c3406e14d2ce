package jlx;

import javax.swing.JTable;

// on drop, moves the dragged row to the drop row in the report
public class LXReportTableTransferHandler extends LXJTableTransferHandler 
{
	private static final long serialVersionUID = 1L;
	
	public LXReportTableTransferHandler(JTable t)
	{
		super(t);
	}

	public void handleDrop(JTable.DropLocation droploc, LXCellData celldata)
	{
		// Only tables backed by an LXReport handle drops; others ignore them.
		if (_table.getModel() instanceof LXReport)
		{
			LXReport r = (LXReport)_table.getModel();
			r.moveRowToRow(celldata.row(), droploc.getRow());
		}
	}
}
