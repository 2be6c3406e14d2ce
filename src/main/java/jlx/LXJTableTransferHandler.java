/*
 * Swing drag-and-drop handler for a JTable. Dragging exports the selected row index, wrapped in an
 * LXCellData, as a move. A drop is accepted only for that cell-data flavor over a real row, and
 * then the drop location and data go to handleDrop, which does nothing here and is left to
 * subclasses.
 */
package jlx;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class LXJTableTransferHandler
extends TransferHandler
{
	private static final long serialVersionUID = 1L;
	JTable _table;
	

	public LXJTableTransferHandler( JTable t )
	{
		_table = t;
	}


	public boolean canImport( TransferSupport info )
	{
		if ( !info.isDataFlavorSupported( LXCellDataTransferable.CELL_DATA_FLAVOR ) ) {
			return false;
		}
        JTable.DropLocation dl = (JTable.DropLocation)info.getDropLocation();
        // Row -1 means the pointer is not over any table row, so the drop is refused.
        if ( dl.getRow() == -1 ) {
            return false;
        }
        return true;
    }


    public boolean importData(TransferSupport info)
    {
        if ( !info.isDrop() ) {
            return false;
        }
    	// Check for the data format
        LXCellData mycd = null;
        Transferable t = info.getTransferable();
        // Any failure while extracting the data leaves mycd null, so importData returns false
        // instead of throwing.
        try {
        	mycd = (LXCellData)t.getTransferData( LXCellDataTransferable.CELL_DATA_FLAVOR );
        }
        catch ( Exception e ) { }
        if ( mycd != null ) {
        	JTable.DropLocation dl = (JTable.DropLocation)info.getDropLocation();
        	handleDrop( dl, mycd );
        	return true;
        }        
        return false;
    }

    
    public void handleDrop( JTable.DropLocation droploc, LXCellData celldata )
    {
    	// OVERRIDE
    }
    

	/**
	 * Return that we support Move.
	 */
	public int getSourceActions( JComponent c )
	{
		return TransferHandler.MOVE;
	}
	

	/**
	 * Return our LXCellData transferrable.
	 */
	protected Transferable createTransferable( JComponent c )
	{
		// JTable returns -1 from getSelectedRow when nothing is selected, and that value is
		// wrapped unchanged.
		LXCellData cd = new LXCellData( _table.getSelectedRow() );
		return new LXCellDataTransferable( cd );
	}


}
